/*
 * Runs the startup chain behind the splash screen: a network check, an update check, automatic
 * login, then choosing the next screen. Each step runs on the thread pool or after a delay and
 * reports back through mHandler by message code, and the handler starts the next step, so the
 * steps always run in a fixed order. The update check fills update, which updateData and
 * updateDialog read. requestNetSchool fills myNetSchoolInfo, which the handler reads. The handler
 * then compares the stored account and school with the fetched list to choose MainActivity,
 * MyNetSchoolActivity or LoginActivity.
 */
package com.veldelin.simpleness.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.ConstantUtils.HandlerConstance;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.HandlerTypeUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.utils.XmlUtil;
import com.huishijiaoyu.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SplashActivity extends BaseActivity {
	/**
	 * Filled on a worker thread by XmlUtil.updateXml before the success message is sent. Index 0
	 * is parsed as an int version code, 1 is shown as the version, 3 is sent as apkName and 4 is
	 * shown as the change notes.
	 */
	private String [] update;
	private AppContext appContext;
	/**
	 * Replaced on a worker thread by requestNetSchool and read only after
	 * LOAD_NETSCHOOL_LIST_SUCCESS arrives.
	 */
	private List<MyNetSchoolInfo> myNetSchoolInfo = new ArrayList<MyNetSchoolInfo>();
	/**
	 * Set only by the dialog's OK button and read by its dismiss listener to decide whether
	 * UpdateService starts.
	 */
	private boolean needUpdate = false;
	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it is
	 * bound to that thread's looper. Worker threads use it to get each result back onto the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerTypeUtils.ASC_CHECK_UPDATE_SUCCESS:
				updateData();
				break;
			case HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL:
				login();
				break;
			case HandlerConstance.LOGIN_SUCCESS:
				// 登录结果
				LoginResult loginResult = (LoginResult) msg.obj;
				if (loginResult.success) {
					// On a successful login the online-check service starts and user info is
					// fetched off the UI thread; the result returns here as GET_USERINFO_SUCCESS
					// or GET_USERINFO_FAIL.
					startService(new Intent(SplashActivity.this,
							CheckOnlineService.class));
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							JsonParse.getUserInfo(SplashActivity.this, mHandler);
						}
					});
				} else {
					ToastUtils.makeText(SplashActivity.this, "自动登录失败", Toast.LENGTH_LONG);
					gotoLogin();
				}
				break;
			case HandlerConstance.GET_USERINFO_SUCCESS:
				appContext.userInfo = (UserInfo) msg.obj;
				// Without network only a toast is shown, and no screen change follows.
				if (!UIUtils.isNetworkAvailable()) {
					ToastUtils.makeText(SplashActivity.this, "请检查网络", Toast.LENGTH_SHORT);
				} else {
					requestNetSchool();
				}
				break;
			case HandlerConstance.GET_USERINFO_FAIL:
				ToastUtils.makeText(SplashActivity.this, "自动登录失败，请手动登录", Toast.LENGTH_SHORT);
				gotoLogin();
				break;
			case HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS:
				// 登录完成获取完学校列表
				// 根据是否是之前的账户
				// 1.是，判断校园网列表是否是有该学校，没有就跳转到学校选择界面
				String accountid=SpUtils.getInstance(SplashActivity.this).get("accountid", "");
				// Converted to a String so it can be compared with the account id saved in
				// SpUtils.
				String  currentAccountid=String.valueOf(appContext.userInfo.accountid);
				
				Log.e("-----SplashActivity中的获取的网校个数", myNetSchoolInfo.size()+"");
				
				// Computed once here and used by both the same-account branch and the new-account
				// branch.
				boolean isExist = AppContext.isExistNetSchool(SplashActivity.this, myNetSchoolInfo);
				// The same account returns to its school without rewriting any stored preferences.
				if(accountid.equals(currentAccountid)){
					if(isExist){//当前网校已经存在列表中了不需要再做操作
						gotoMain();
					}else{
						gotoNetSchoolList(false);
					}
				}else{
					
					//如果校园列表个数是1或者当前网校号已经存在列表中 则直接进入这个网校
					if(myNetSchoolInfo.size()==1||isExist){
						// 当前网校在列表中时进入它，否则进入唯一的网校
						int index = 0;
						while (isExist && !String.valueOf(myNetSchoolInfo.get(index).getId()).equals(SpUtils.getInstance(SplashActivity.this).get("netschoolId", ""))) index++;
						// Saving the school, account and company name means the next launch with
						// this account takes the same-account branch.
						SpUtils.getInstance(SplashActivity.this).put("netschoolId",
								String.valueOf(myNetSchoolInfo.get(index).getId()));
						SpUtils.getInstance(SplashActivity.this).put("accountid", String.valueOf(appContext.userInfo.accountid));
						SpUtils.getInstance(SplashActivity.this).put("companyName",myNetSchoolInfo.get(index).getCompanyName());
						gotoMain();
					}else{
						Intent intent=new Intent(SplashActivity.this,MyNetSchoolActivity.class);
						// An empty list is marked with NOT_NET_SCHOOL. Two or more schools without
						// a stored match send the user to pick one.
						if(myNetSchoolInfo.size()==0){
							intent.putExtra("NOT_NET_SCHOOL", true);
						}
						startActivity(intent);
						finish();
					}
				}
				break;
			case HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL:
				ToastUtils.makeText(SplashActivity.this, "学校列表获取失败", Toast.LENGTH_SHORT);
				// On failure the user goes to the school list without any extras.
				gotoNetSchoolList();
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_splash);
		appContext=(AppContext) getApplication();
		// With no network only a toast appears, and the update check and login never start.
		if(!UIUtils.isNetworkAvailable()){
			ToastUtils.makeText(this,  "请检查网络", Toast.LENGTH_SHORT);
		}else{
			welcomeToMain();
		} 
	}

	/** 欢迎界面 */
	private void welcomeToMain() {
		// Waits 1000 ms on the UI thread before the update check starts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateSoft();
			}

		}, 1000);
	}

	/** 请求更新配置文件并解析 */
	private void updateSoft() {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpParams params = httpclient.getParams();
					HttpPost httpPost = new HttpPost(
							UrlHelper.UPDATE_HTTP_HEADER + "client/android/customApps/demo/update.xml");
					// Only the connection timeout is set here, at 5000 ms.
					HttpConnectionParams.setConnectionTimeout(params, 5000);
					HttpResponse response = httpclient.execute(httpPost);
					// Only status 200 is parsed. Any other status or any exception sends
					// ASC_CHECK_UPDATE_FAIL, and the handler goes on to login.
					if (response.getStatusLine().getStatusCode() == 200) {
						byte[] xml = EntityUtils.toByteArray(response.getEntity());
						InputStream is = new ByteArrayInputStream(xml);
						update = XmlUtil.updateXml(is);
						mHandler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL);
					}

				} catch (Exception e) {
					mHandler.sendEmptyMessage(HandlerTypeUtils.ASC_CHECK_UPDATE_FAIL);
				}
				
				
				
			}
		});
	}
	
	/**
	 * 自动登录
	 */
	private void login() {
		final String username = SpUtils.getInstance(this).get("username", "");
		final String password = SpUtils.getInstance(this).get("password", "");
		// If no credentials are saved, the network login is skipped and the user goes straight to
		// the login screen.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			gotoLogin();
			return;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				JsonParse.login(SplashActivity.this, username, password, mHandler);
			}
		});
	}


	/**跳转到登录界面*/
	private void gotoLogin(){
		startActivity(new Intent(SplashActivity.this, LoginActivity.class));
		finish();
	}
	
	
	
	/**跳转到主界面*/
	private void gotoMain(){
		// judgeDownloadService runs before MainActivity is started.
		appContext.judgeDownloadService(this);
		startActivity(new Intent(SplashActivity.this, MainActivity.class));
		finish();
	}
	
	/**跳转到我的网校列表*/
	private void gotoNetSchoolList(){
		startActivity(new Intent(SplashActivity.this, MyNetSchoolActivity.class));
		finish();
	}
	/**
	 * Passes the flag under the extra key "ISEXSIT_NET_SCHOOL", spelled as shown.
	 */
	private void gotoNetSchoolList(boolean isExist){
		Intent intent=new Intent(SplashActivity.this, MyNetSchoolActivity.class);
		intent.putExtra("ISEXSIT_NET_SCHOOL", isExist);
		startActivity(intent);
		finish();
	}

	/** 更新数据 */
	private void updateData() {
		// 获得当前应用存在的版本号，
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS);
			int versionCode = pinfo.versionCode;
			// Example: installed versionCode 5 with update[0] "6" shows the dialog, while "5" goes
			// to login. A non-numeric or missing entry throws, and the catch also goes to login.
			if (versionCode < Integer.parseInt(update[0])) {
				updateDialog();
			} else {
				login();
			}
		} catch (Exception e) {
			e.printStackTrace();
			login();
		}

	}

	/** 显示对话框 */
	private void updateDialog() {

		final DialogUtils dialogUtils = new DialogUtils(SplashActivity.this, R.style.dialog_user);
		dialogUtils.setDialog_ok("马上升级");
		dialogUtils.setDialog_cancel("以后再说");
		dialogUtils.setDialog_text("检查到新版本！最新版本是V " + update[1] + "\n更新内容："
				+ "\n" + update[4]);

		// Cancel closes the dialog without setting needUpdate, so the dismiss listener only logs
		// in.
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});

		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
				needUpdate = true;
			}
		});

		// However the dialog closes, login runs from here. If OK was pressed, UpdateService is
		// started first with the apk name from update[3].
		dialogUtils.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (needUpdate) {
					Intent updateIntent = new Intent(SplashActivity.this, UpdateService.class);
					updateIntent.putExtra("apkName", update[3]);
					startService(updateIntent);
				}
				login();
			}
		});

		dialogUtils.show();
		

	}
	
	
	
	
	
	/**
	 * 根据当前登录用户的用户名请求学校列表
	 */

	private void requestNetSchool() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("username", appContext.userInfo.username);
				params.put("isFromNetSchool", "true");
				// Sends the current user's name to fetch that user's school list.
				String  netSchoolListStr=HttpHelper.doCookiePost(SplashActivity.this, UrlHelper.netSchoolListUrl, params);
				Log.e("-----SplashActivity中的网络获取的网校列表", String.valueOf(netSchoolListStr));
				// A null response reports failure at once. Otherwise the list is replaced with
				// clear and addAll, and the success message is delayed by 3000 ms.
				if(netSchoolListStr!=null){
					myNetSchoolInfo.clear();
					myNetSchoolInfo.addAll(JsonParse.getNetSchoolList(netSchoolListStr));
					Message msg = new Message();
					msg.what = HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS;
					mHandler.sendMessageDelayed(msg, 3000);
				}else{
					Message msg = new Message();
					msg.what = HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL;
					mHandler.sendMessage(msg);
				}
				
			}
		});
	}

}
