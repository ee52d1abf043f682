/*
 * Logs a user in through a chain of background steps whose results all come back as
 * HandlerConstance messages to one Handler: login, then user info, then the school list. Each step
 * runs on ThreadPoolUtil. The handler saves the credentials, starts CheckOnlineService and then
 * picks the next step or the next screen. The password is hashed once on click, and that same hash
 * is both sent and stored. Every failure branch dismisses the loading dialog opened on click, and
 * so does onDestroy.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.utils.ConstantUtils.HandlerConstance;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录界面：登录成功后与SplashActivity自动登录之后的流程相同（用户信息、网校列表、进入网校或主界面）。
 * 带"login_id"启动时登录后直接返回调用者；带"isOut"启动时先提示帐号已在别处登录。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText edt_username;
	private EditText edt_password;
	private Button btn_login;
	private AppContext appContext;
	/**
	 * Filled on a pool thread in requestNetSchool before LOAD_NETSCHOOL_LIST_SUCCESS is sent, then
	 * read by the handler; each request clears it and fills it again.
	 */
	private List<MyNetSchoolInfo> myNetSchoolInfo = new ArrayList<MyNetSchoolInfo>();
	/** 密码的MD5，登录成功后保存，SplashActivity与CheckOnlineService用它自动登录 */
	private String md5Password;
	/**
	 * Built on the thread that creates the activity, so handleMessage runs there and may update
	 * views; pool tasks only send messages here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HandlerConstance.LOGIN_SUCCESS:
				// 登录结果
				LoginResult loginResult = (LoginResult) msg.obj;
				if (loginResult.success) {
					// Saves the trimmed username, the same text that was sent, so onCreate can
					// prefill it next time.
					SpUtils.getInstance(LoginActivity.this).put("username", edt_username.getText().toString().trim());
					SpUtils.getInstance(LoginActivity.this).put("password", md5Password);
					HttpHelper.loginStat(LoginActivity.this, loginResult.id);
					startService(new Intent(LoginActivity.this, CheckOnlineService.class));
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							JsonParse.getUserInfo(LoginActivity.this, mHandler);
						}
					});
				} else {
					DialogUtils.dismissLoading();
					// Falls back to a fixed wrong-credentials message when the server returns no
					// message.
					ToastUtils.makeText(LoginActivity.this,
							TextUtils.isEmpty(loginResult.message) ? "用户名或密码错误" : loginResult.message, 0);
				}
				break;
			case HandlerConstance.LOGIN_FAIL:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT);
				break;
			case HandlerConstance.GET_USERINFO_SUCCESS:
				appContext.userInfo = (UserInfo) msg.obj;
				// Only whether "login_id" is present matters; its value is never read.
				if (getIntent().getStringExtra("login_id") != null) {
					// 从课程详情等页面来的登录，登录后返回原页面
					DialogUtils.dismissLoading();
					setResult(RESULT_OK);
					finish();
				} else {
					requestNetSchool();
				}
				break;
			case HandlerConstance.GET_USERINFO_FAIL:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(LoginActivity.this, "获取用户信息失败，请重新登录", Toast.LENGTH_SHORT);
				break;
			case HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS:
				// 与SplashActivity相同：同一帐号且当前网校仍在列表中则进入主界面，否则选择网校
				DialogUtils.dismissLoading();
				String accountid = SpUtils.getInstance(LoginActivity.this).get("accountid", "");
				// String.valueOf turns the numeric accountid into the text form that is stored
				// under "accountid" below, so the equals check compares values of the same form.
				String currentAccountid = String.valueOf(appContext.userInfo.accountid);
				boolean isExist = AppContext.isExistNetSchool(LoginActivity.this, myNetSchoolInfo);
				// For the same account as last time, the stored school is kept if it is still
				// listed; otherwise the user picks from the school list.
				if (accountid.equals(currentAccountid)) {
					if (isExist) {
						gotoMain();
					} else {
						gotoNetSchoolList(false);
					}
				} else {
					// For a different account, a school is chosen automatically and the account is
					// saved when there is exactly one school or the stored school is still listed.
					if (myNetSchoolInfo.size() == 1 || isExist) {
						// 当前网校在列表中时进入它，否则进入唯一的网校
						int index = 0;
						while (isExist && !String.valueOf(myNetSchoolInfo.get(index).getId()).equals(SpUtils.getInstance(LoginActivity.this).get("netschoolId", ""))) index++;
						SpUtils.getInstance(LoginActivity.this).put("netschoolId",
								String.valueOf(myNetSchoolInfo.get(index).getId()));
						SpUtils.getInstance(LoginActivity.this).put("accountid", currentAccountid);
						SpUtils.getInstance(LoginActivity.this).put("companyName", myNetSchoolInfo.get(index).getCompanyName());
						gotoMain();
					} else {
						Intent intent = new Intent(LoginActivity.this, MyNetSchoolActivity.class);
						// An empty list is flagged with "NOT_NET_SCHOOL"; when there are two or
						// more schools the extra is left out.
						if (myNetSchoolInfo.size() == 0) {
							intent.putExtra("NOT_NET_SCHOOL", true);
						}
						startActivity(intent);
						finish();
					}
				}
				break;
			case HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL:
				DialogUtils.dismissLoading();
				ToastUtils.makeText(LoginActivity.this, "学校列表获取失败", Toast.LENGTH_SHORT);
				// Even on failure the user moves on to MyNetSchoolActivity and does not stay on
				// the login form.
				startActivity(new Intent(LoginActivity.this, MyNetSchoolActivity.class));
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_login);
		appContext = (AppContext) getApplication();
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		edt_username.setText(SpUtils.getInstance(this).get("username", ""));
		btn_login.setOnClickListener(this);
		if (getIntent().getBooleanExtra("isOut", false)) {
			ToastUtils.makeText(this, "您的帐号已在其他地方登录，请重新登录", Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			final String username = edt_username.getText().toString().trim();
			// Unlike the username, the password is not trimmed, so leading and trailing spaces are
			// hashed as part of it.
			String password = edt_password.getText().toString();
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(this, "请检查网络", Toast.LENGTH_SHORT);
				return;
			}
			UIUtils.hideSoftInput(this, edt_password);
			DialogUtils.loading(this, "正在登录");
			// The hash is kept in a field so that the LOGIN_SUCCESS branch stores exactly the
			// value that was sent.
			md5Password = MD5Util.getMD5(password);
			ThreadPoolUtil.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					JsonParse.login(LoginActivity.this, username, md5Password, mHandler);
				}
			});
			break;
		default:
			break;
		}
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
				// A null reply counts as failure. Any other text is parsed and reported as
				// success, even if it yields no schools.
				String netSchoolListStr = HttpHelper.doCookiePost(LoginActivity.this, UrlHelper.netSchoolListUrl, params);
				if (netSchoolListStr != null) {
					myNetSchoolInfo.clear();
					myNetSchoolInfo.addAll(JsonParse.getNetSchoolList(netSchoolListStr));
					mHandler.sendEmptyMessage(HandlerConstance.LOAD_NETSCHOOL_LIST_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(HandlerConstance.LOAD_NETSCHOOL_LIST_FAIL);
				}
			}
		});
	}

	/**跳转到主界面*/
	private void gotoMain() {
		// finish removes the login screen, so back from MainActivity does not return here.
		appContext.judgeDownloadService(this);
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		finish();
	}

	/**
	 * The flag is sent under the key "ISEXSIT_NET_SCHOOL"; the only caller passes false.
	 */
	private void gotoNetSchoolList(boolean isExist) {
		Intent intent = new Intent(LoginActivity.this, MyNetSchoolActivity.class);
		intent.putExtra("ISEXSIT_NET_SCHOOL", isExist);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Closes a loading dialog that is still showing when the activity is destroyed during a
		// request.
		if (!DialogUtils.isDissMissLoading()) {
			DialogUtils.dismissLoading();
		}
		super.onDestroy();
	}
}
