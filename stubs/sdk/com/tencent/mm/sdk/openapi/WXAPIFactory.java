// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.openapi.WXAPIFactory and the
// IWXAPI it makes. There is no WeChat app here: the stand-in plays a WeChat that supports pay and
// whose user always cancels, so WeChat Pay answers unpaid (errCode -2). Only a test may make it
// answer paid, with setPaidForTest(true).
// Like the real SDK, sendReq hands the answer to the app's "<package>.wxapi.WXPayEntryActivity"
// (if the manifest declares it) with an intent that this stand-in builds; that activity passes
// its intent to handleIntent, which calls the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** first WeChat version that supports pay (Build.PAY_SUPPORTED_SDK_INT in the real SDK) */
	private static final int PAY_SUPPORTED_SDK_INT = 570425345;

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	private static boolean paid = false;
	private static BaseReq lastSentReq;

	/** Tests only: makes the stand-in's WeChat Pay answer paid (errCode 0) instead of cancelled. */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	/** The last request the app sent to WeChat, for tests. */
	public static BaseReq getLastSentReq() {
		return lastSentReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	/**
	 * checkSignature is ignored in this stub; the WeChat SDK uses it to verify the WeChat app's
	 * signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private final Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return PAY_SUPPORTED_SDK_INT;
		}

		/** Records the (pay) request and hands WeChat's answer to the app's WXPayEntryActivity. */
		@Override
		public boolean sendReq(BaseReq req) {
			lastSentReq = req;
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (context.getPackageManager().resolveActivity(intent, 0) == null) {
				return false;
			}
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		/** Delivers the answer carried by an intent that sendReq built; any other intent: false. */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
				return false;
			}
			Resp resp = new Resp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}

	private static class Resp extends BaseResp {

		private final int type;

		Resp(int type) {
			this.type = type;
		}

		@Override
		public int getType() {
			return type;
		}
	}
}
