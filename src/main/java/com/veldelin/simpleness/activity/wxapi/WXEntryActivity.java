/*
 * Receives callbacks from the WeChat SDK. onCreate builds an IWXAPI for APP_ID and passes it the
 * launching intent, so the SDK calls onReq or onResp on this activity. onResp sends type 2
 * responses to handleShareResp, which shows a toast for success, cancel or denial and then
 * finishes; any other type finishes at once. The handler finishes the activity on message 3 after
 * broadcasting a login-finished action, and on message 2 after a failure toast.
 */
package com.veldelin.simpleness.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.huishijiaoyu.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private String code;
	private String json;
	private SharedPreferences publicSp;
	private SharedPreferences.Editor sharedata;
	private Cursor cursor; 
	private String accountid;
	private String nickname;
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_activity);
		
		api = WXAPIFactory.createWXAPI(this, APP_ID,false);
		// The intent that started this activity is handed to the SDK, which reports its result
		// through onReq or onResp below; api must be assigned before this call.
		api.handleIntent(getIntent(), this);
		
		publicSp = getSharedPreferences("public_token",MODE_PRIVATE);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("resp", resp.getType()+"");
		// Only type 2 goes to the share handling (per the inline note); every other response type
		// just closes the activity.
		switch (resp.getType()) {
		case 2:// 分享到微信的回应
			handleShareResp(resp);
			break;
		default:
			this.finish();
			break;

		}

		

	}

	private static String deleteIt(String temp)
	{
		// replaceAll takes a regex, here a single literal space, so only plain spaces are removed
		// and tabs or other whitespace stay.
		temp = temp.replaceAll(" ", "");
		return temp;
	}
	private void handleShareResp(BaseResp resp)
	{
		// Every branch, unknown error codes included, finishes the activity; only the three known
		// codes also show a toast.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享取消！", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "分享拒绝！", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			finish();
			break;
		}
	}
	
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) 
			{
			case 3:
				// finish only schedules the activity's teardown, so the broadcast that follows
				// still goes out.
				finish();
				Intent intent = new Intent();
				intent.setAction("com.veldelin.weiXinLoginFinish.receiver");
				WXEntryActivity.this.sendBroadcast(intent);
				
				break;
				
			case 2:
				Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
				

			default:
				break;
			}
		}
	};
}
