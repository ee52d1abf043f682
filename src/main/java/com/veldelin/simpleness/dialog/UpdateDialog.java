/*
 * An activity styled as a dialog that announces a new version read from the "updateContent" string
 * array. Depending on the is_install extra, it either starts UpdateService to download the update
 * or opens the system package installer on the intent's data URI.
 */
package com.veldelin.simpleness.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldelin.simpleness.activity.BaseActivityNotSwipe;
import com.veldelin.simpleness.service.UpdateService;
import com.huishijiaoyu.R;

public class UpdateDialog extends BaseActivityNotSwipe {
	private TextView dialog_text, cancel_update, confirm_update;
	private String[]update;
	private Uri uri;
	private boolean is_install = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		initView();
		initListener();

	}

	private void initView() {
		dialog_text = (TextView) findViewById(R.id.dialog_text);
		cancel_update = (TextView) findViewById(R.id.dialog_left);
		cancel_update.setText("以后再说");
		confirm_update = (TextView) findViewById(R.id.dialog_right);
		// The array needs at least five entries: index 1 is the version shown, index 4 the change
		// notes, and index 3 the APK name passed to the service.
		update = getIntent().getStringArrayExtra("updateContent");
		is_install = getIntent().getBooleanExtra("is_install", false);
		uri = getIntent().getData();
		if(is_install) {
			confirm_update.setText("马上安装");
		} else {
			confirm_update.setText("马上升级");
		}
		dialog_text.setText("检查到新版本！最新版本是V "+update[1]+"\n更新内容：\n"+update[4]);
	}

	private void initListener() {
		cancel_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining stops UpdateService and then closes this activity.
				stopService(new Intent(UpdateDialog.this,UpdateService.class));
				finish();
			}
		});
		confirm_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch is chosen by comparing the button's label, so the label set in
				// initView and this literal must stay identical.
				if("马上升级".equals(confirm_update.getText().toString())) {//升级
					Intent intent = new Intent(UpdateDialog.this,UpdateService.class);
					intent.putExtra("serviceType","Update");
					intent.putExtra("apkName", update[3]);
					startService(intent);
				}else{//安装
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");   
					startActivity(intent); 
				}
				finish();
			}
		});
	}
}
