// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelpay.PayReq: the WeChat Pay
// order (from the server's payInfo) that the app sends with IWXAPI.sendReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	/** ConstantsAPI.COMMAND_PAY_BY_WX in the real SDK */
	public static final int COMMAND_PAY_BY_WX = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return COMMAND_PAY_BY_WX;
	}
}
