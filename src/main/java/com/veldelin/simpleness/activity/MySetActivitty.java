/*
 * Settings screen with links to network settings, download-path settings and feedback, plus a
 * version label, an update check and logout. The update-check row hands the work to UpdateService
 * with check_update and isfromSetting set. updateSoft is a separate in-activity path that fetches
 * update.xml on a pool thread, stores the parsed fields in update and signals handler. handler
 * closes the loading dialog and, on success, calls updateData, which compares the installed
 * versionCode with update[0] and opens updateDialog when a newer build exists. Logout clears
 * credentials and returns to LoginActivity.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.EnvirUtils;
import com.veldelin.simpleness.utils.ExitAppUtils;
import com.veldelin.simpleness.utils.HandlerTypeUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.XmlUtil;
import com.huishijiaoyu.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MySetActivitty extends BaseActivity{

	private RelativeLayout rel_net_set;
	private RelativeLayout rel_download_path;
	private RelativeLayout rel_check_update;
	private TextView title;
	private ImageView img_back;
	private RelativeLayout rel_feedback;
	private AppContext appContext;
	private Button btn_logout;
	private TextView txt_version_code;
	/**
	 * Stays null if the package lookup fails. updateData then throws, and that exception is caught
	 * there, so neither a dialog nor a toast appears.
	 */
	private PackageInfo pinfo = null;
	/**
	 * Filled on a worker thread by updateSoft and read on the main thread only after the success
	 * message arrives. As used below, index 0 is compared with versionCode, index 1 is shown as
	 * the version name, index 3 is the apk name and index 4 holds the change notes.
	 */
	private String[] update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_myset);
		appContext = (AppContext) getApplication();
		initView();
		initData();
		initListener();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("设置");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		rel_net_set = (RelativeLayout) findViewById(R.id.rel_net_set);
		rel_download_path = (RelativeLayout) findViewById(R.id.rel_download_path);
		rel_check_update = (RelativeLayout) findViewById(R.id.rel_check_update);
		rel_feedback = (RelativeLayout) findViewById(R.id.rel_feedback);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		txt_version_code=(TextView) findViewById(R.id.txt_version_code);
		// versionCode, which updateData reads, is filled in PackageInfo whatever flag is passed
		// here.
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	private void initData() {
		txt_version_code.setText("v"+EnvirUtils.getAppVersionName(this));
	}
	private void initListener() {
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rel_net_set.setOnClickListener(new View.OnClickListener() {//设置网络模式
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySetActivitty.this, NetWorkSetActivity.class));
			}
		});
		rel_download_path.setOnClickListener(new View.OnClickListener() {//下载路径设置
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySetActivitty.this, DownloadPathSetActivity.class));
			}
		});
		rel_check_update.setOnClickListener(new View.OnClickListener() {//检查更新
			@Override
			public void onClick(View v) {
				 // Without a network the service is never started and only a long toast is shown.
				 // With a network, the loading dialog stays until something dismisses it.
				 if(UIUtils.isNetworkAvailable()){
						DialogUtils.loading(MySetActivitty.this, "正在检查中");
						Intent updateIntent = new Intent(MySetActivitty.this, UpdateService.class);
						updateIntent.putExtra("serviceType", "check_update");
						updateIntent.putExtra("isfromSetting", true);
						startService(updateIntent);
				 }else{
					ToastUtils.makeText(MySetActivitty.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG);
				 }
			}
		});
		rel_feedback.setOnClickListener(new View.OnClickListener() {//吐槽
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MySetActivitty.this, FankuiActivity.class));
			}
		});
		btn_logout.setOnClickListener(new View.OnClickListener() {//退出登录
			@Override
			public void onClick(View v) {
				// Same steps as the switch-account action in MyNetSchoolActivity: the saved
				// password is blanked, the static Cookie and userInfo are cleared, DownloadService
				// is started, CheckOnlineService is stopped, other activities are cleared and
				// login is opened.
				SpUtils.getInstance(MySetActivitty.this).put("password", "");
				AppContext.Cookie=null;
				appContext.userInfo=null;				
				Intent downloadIntent = new Intent(MySetActivitty.this,DownloadService.class);
				startService(downloadIntent);
				stopService(new Intent(MySetActivitty.this, CheckOnlineService.class));
				ExitAppUtils.getInstance().clearAllActiviy();
				Intent intent= new Intent(MySetActivitty.this, LoginActivity.class);
				startActivity(intent);
			}
		});
	}
	
	public void updateSoft() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpParams params = httpclient.getParams();
					HttpPost httpPost = new HttpPost(UrlHelper.UPDATE_HTTP_HEADER + "client/android/customApps/app/update.xml");//请求连接
					// Limits connection setup to 5 seconds; the request is a POST with no body.
					HttpConnectionParams.setConnectionTimeout(params, 5000);
					HttpResponse response = httpclient.execute(httpPost);
					// A status other than 200, or any exception including a parse error, ends as
					// ASC_CHECK_UPDATE_FAIL and a "检查失败" toast.
					if (response.getStatusLine().getStatusCode() == 200) {
						// The whole body is buffered in memory before XmlUtil parses it from a
						// byte stream.
						byte[] xml = EntityUtils.toByteArray(response.getEntity());
						InputStream is = new ByteArrayInputStream(xml);
						update = XmlUtil.updateXml(is);
						handler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_SUCCESS);
					} else {
						handler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL);
				}
			}
		});
	}
	/**
	 * 根据消息中的数据，刷新UI
	 */
	private void updateData() {
		try {
			int versionCode = pinfo.versionCode;// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			// The dialog is shown only when the installed code is strictly lower. For example,
			// installed 12 with update[0] "13" opens the dialog, while "12" or "11" shows the
			// up-to-date tip. A non-numeric value throws NumberFormatException, which is caught
			// below with no message.
			if (versionCode < Integer.parseInt(update[0])) {
				updateDialog();
			} else {
				ToastUtils.makeTip(this,"当前已经是最新版本!", Toast.LENGTH_SHORT, false);
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}
	/**
	 * 处理检查更新的结果
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerTypeUtils.ASC_CHECK_UPDATE_SUCCESS:
				DialogUtils.dismissLoading();
				updateData();
				break;
			case HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(MySetActivitty.this, "检查失败", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 升级提示弹窗
	 */
	private void updateDialog() {
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_ok("马上升级");
		dialogUtils.setDialog_cancel("以后再说");
		// With update[1] "2.3", the text reads "检查到新版本！最新版本是V 2.3", followed by the 更新内容 label and
		// update[4] on separate lines.
		dialogUtils.setDialog_text("检查到新版本！" + "最新版本是V " + update[1]+ "\n" + "更新内容：" +"\n"+ update[4]);
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();		
			}
		});
		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent updateIntent = new Intent(MySetActivitty.this, UpdateService.class);
				// Passes update[3] as apkName. Unlike the check started from the settings row, no
				// serviceType extra is set here.
				updateIntent.putExtra("apkName", update[3]);
				startService(updateIntent);
				dialogUtils.dismiss();
			}
		});
		dialogUtils.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
