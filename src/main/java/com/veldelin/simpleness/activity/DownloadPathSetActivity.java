/*
 * Shows the stored download path name and lets the user change it in a CheckDownloadPathDialog.
 * The label is read from the "downloadPathName" preference, with an empty default, both in
 * onResume and when the dialog is dismissed, so a change made in the dialog shows as soon as it
 * closes.
 */
package com.veldelin.simpleness.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.dialog.CheckDownloadPathDialog;
import com.veldelin.simpleness.utils.SpUtils;
import com.huishijiaoyu.R;

public class DownloadPathSetActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {

	private TextView title;
	private ImageView img_back;
	private RelativeLayout rl_setting_sd;
	private TextView setting_sd;
	/**
	 * Rebuilt on each tap of the path row, with this activity as its dismiss listener.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_download_path_set);
		
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("下载路径");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);

		rl_setting_sd = (RelativeLayout) findViewById(R.id.rl_setting_sd);
		setting_sd = (TextView) findViewById(R.id.setting_sd);
		rl_setting_sd.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String pathName = SpUtils.getInstance(this).get("downloadPathName", "");
		setting_sd.setText(pathName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;

		case R.id.rl_setting_sd:
			dialog = new CheckDownloadPathDialog(this, R.style.my_dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(this);
			Window dialogWindow = dialog.getWindow();
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
			WindowManager.LayoutParams params = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			// The width is 85% of the screen width, cast down to an int: a 1080-pixel-wide display
			// gives 918, while the height keeps the dialog's own value.
			params.width = (int) (display.getWidth() * 0.85); // 宽度设置为屏幕的0.85
			
			dialogWindow.setAttributes(params);
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		String pathName = SpUtils.getInstance(this).get("downloadPathName", "");
		setting_sd.setText(pathName);
	}
}
