/*
 * Lets the user pick the download storage location from the volumes reported by SDPathUtil. Each
 * volume's used share appears as a bar and its total and free sizes as text. The first entry fills
 * the phone row and later entries fill the SD row. Picking a row writes downloadPathName and
 * downloadPath through SpUtils and closes the dialog. If reading the volumes fails, a default
 * entry is shown and saved as the choice.
 */
package com.veldelin.simpleness.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SDPath;
import com.veldelin.simpleness.utils.SDPathUtil;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.view.myProgressBar;
import com.huishijiaoyu.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedList;

public class CheckDownloadPathDialog extends Dialog implements
		android.view.View.OnClickListener {
	private TextView tv_phone, tv_sd;
	private File[] files;
	private Context context;
	private LinkedList<SDPath> sdList;
	private ImageView iv_phone, iv_sd;

	/**
	 * This constructor does not call initUI, so no content view is set and the row views stay
	 * null; only the two-argument constructor builds the UI.
	 */
	public CheckDownloadPathDialog(Context context) {
		super(context);
		this.context = context;
	}

	LinearLayout m_dialog_bottom_viewgroup;
	TextView m_text;

	View m_view;

	public CheckDownloadPathDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initUI();
	}

	private void initUI() {
		m_view = LayoutInflater.from(context).inflate(
				R.layout.setting_downloadpath, null);

		myProgressBar pb_phone = (myProgressBar) m_view.findViewById(R.id.pb_phone);
		myProgressBar pb_sd = (myProgressBar) m_view.findViewById(R.id.pb_sd);

		tv_phone = (TextView) m_view.findViewById(R.id.tv_phone);
		tv_sd = (TextView) m_view.findViewById(R.id.tv_sd);

		LinearLayout ll_phone = (LinearLayout) m_view.findViewById(R.id.ll_phone);
		LinearLayout ll_sd = (LinearLayout) m_view.findViewById(R.id.ll_sd);
		iv_phone = (ImageView) m_view.findViewById(R.id.iv_phone);
		iv_sd = (ImageView) m_view.findViewById(R.id.iv_sd);

		ll_sd.setOnClickListener(this);
		ll_phone.setOnClickListener(this);

		try {

			sdList = SDPathUtil.getInstance(context).getSDPaths();
			// With one volume, the SD row is hidden and the phone row is highlighted. With more
			// than one, the saved downloadPathName decides: if it equals the first entry's type,
			// the phone row and its tick are marked; any other value marks the SD row.
			if (sdList.size() == 1) {
				ll_sd.setVisibility(View.GONE);
				tv_phone.setTextColor(context.getResources().getColor(R.color.theme_color));
			} else {
				String pathName = SpUtils.getInstance(context).get("downloadPathName", "");
				if (pathName.equals(sdList.get(0).getPathType())) {
					tv_phone.setTextColor(context.getResources().getColor(R.color.theme_color));
					iv_sd.setVisibility(View.INVISIBLE);
					iv_phone.setVisibility(View.VISIBLE);
				} else {
					tv_sd.setTextColor(context.getResources().getColor(R.color.theme_color));
					iv_sd.setVisibility(View.VISIBLE);
					iv_phone.setVisibility(View.INVISIBLE);
				}
			}

			for (int i = 0; i < sdList.size(); i++) {

				// Index 0 always goes to the phone row and every other index to the SD row, so
				// with three or more volumes the SD row ends up showing the last one.
				if (i == 0) {
					tv_phone.setText(sdList.get(i).getPathType());
					// Used space as a per-mille of the volume, to match max 1000: a volume of 1000
					// with 250 available gives 750/1000*1000 = 750, a three-quarter bar.
					int progress = (int) ((double) (sdList.get(i).getVolume() - sdList.get(i).getAvailableCapacity()) / sdList.get(i).getVolume() * 1000);
					int max = 1000;
					String volumeStr = formatFileSize(sdList.get(i).getVolume());
					String availableStr = formatFileSize(sdList.get(i).getAvailableCapacity());
					System.out.println(sdList.get(i).getAvailableCapacity()+ "_________" + sdList.get(i).getVolume() );
					pb_phone.setText("总容量" + volumeStr + ", 可用空间" + availableStr);
					System.out.println("_________" + progress);
					pb_phone.setProgress(progress);
					pb_phone.setMax(max);
				} else {
					tv_sd.setText(sdList.get(i).getPathType());
					int progress = (int) ((double) (sdList.get(i).getVolume() - sdList.get(i).getAvailableCapacity()) / sdList.get(i).getVolume() * 1000);
					int max = 1000;
					String volumeStr = formatFileSize(sdList.get(i).getVolume());
					String availableStr = formatFileSize(sdList.get(i).getAvailableCapacity());
					pb_sd.setText("总容量" + volumeStr + ", 可用空间" + availableStr);
					pb_sd.setProgress(progress);
					pb_sd.setMax(max);
				}

			}

		} catch (Exception e) {
			// Any failure above, including one from getSDPaths, shows the default-storage label,
			// hides the SD row, and saves a default name with /mnt/sdcard as the path.
			e.printStackTrace();
			tv_phone.setText("默认存储空间");
			ll_sd.setVisibility(View.INVISIBLE);
			SpUtils.getInstance(context).put("downloadPathName", "默认存储空间");
			SpUtils.getInstance(context).put("downloadPath", "/mnt/sdcard");
		}
		setContentView(m_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Choosing a row moves the tick and highlight to it, turns the other row's text black,
		// saves that volume's type and path, and dismisses. The phone row maps to list entry 0 and
		// the SD row to entry 1.
		case R.id.ll_phone:
			iv_sd.setVisibility(View.INVISIBLE);
			iv_phone.setVisibility(View.VISIBLE);
			tv_phone.setTextColor(context.getResources().getColor(R.color.theme_color));
			tv_sd.setTextColor(Color.parseColor("#000000"));
			try {
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(0).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(0).getPath());
			} catch (Exception e) {
				e.printStackTrace();
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(0).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(0).getPath());
			}
			dismiss();
			break;
		case R.id.ll_sd:
			iv_sd.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.INVISIBLE);
			tv_sd.setTextColor(context.getResources().getColor(R.color.theme_color));
			tv_phone.setTextColor(Color.parseColor("#000000"));
			try {
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(1).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(1).getPath());
			} catch (Exception e) {
				e.printStackTrace();
				SpUtils.getInstance(context).put("downloadPathName", sdList.get(1).getPathType());
				SpUtils.getInstance(context).put("downloadPath", sdList.get(1).getPath());
			}
			dismiss();
			break;
		}
	}

	/**
	 * Sizes under 1024*1024 are divided by 1024 and suffixed M; larger ones are divided by
	 * 1024*1024 and suffixed G. So 2048 gives 2.00M and 3145728 gives 3.00G. The pattern #.00
	 * drops the leading zero, so 512 gives .50M.
	 */
	public String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (size < 1024 * 1024) {
			fileSizeString = df.format((double) size / 1024) + "M";
		} else {
			fileSizeString = df.format((double) size / (1024 * 1024)) + "G";
		}
		return fileSizeString;
	}

}
