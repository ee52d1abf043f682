/*
 * Network settings screen holding one checkbox bound to the SpUtils boolean netStatus. It starts
 * from the saved value, defaulting to false, and every toggle writes the new state straight back;
 * the back arrow just finishes.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.utils.SpUtils;
import com.huishijiaoyu.R;

public class NetWorkSetActivity extends BaseActivity  implements View.OnClickListener{
	private ImageView img_back;
	private TextView title;
	private CheckBox check_net;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_networkset);		
		title=(TextView) findViewById(R.id.txt_title);
		title.setText("网络设置");
		img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		check_net=(CheckBox) findViewById(R.id.check_net);
		settingNetCheck();
	}
	private void settingNetCheck() {
		// The saved state is set before the listener is attached, so restoring it does not trigger
		// a redundant write.
		check_net.setChecked(SpUtils.getInstance(this).get("netStatus", false));
		check_net.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SpUtils.getInstance(NetWorkSetActivity.this).put("netStatus", isChecked);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
}
