package com.veldelin.simpleness.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat Pay result (WeChat starts it as <package>.wxapi.WXPayEntryActivity, an alias
 * in the manifest); onResp passes the error code on as the "wxpay" broadcast that
 * CourseDetailActivity_New listens for, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// WeChat can deliver a new result to an existing instance. setIntent keeps getIntent() in
		// step with the intent being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("resp", "wxpay errCode " + resp.errCode);
		// 支付结果：0 成功，-1 错误，-2 用户取消
		Intent intent = new Intent("wxpay");
		// The code is put as an int extra under "errCode", and receivers must read it with that
		// key and type.
		intent.putExtra("errCode", resp.errCode);
		sendBroadcast(intent);
		// Nothing is shown, so the activity closes as soon as the result is passed on.
		finish();
	}
}
