// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask. There is no Alipay app here: pay
// answers at once as if the user cancelled (resultStatus 6001), in the result format of the real
// SDK. Only a test may make it answer paid (resultStatus 9000), with setPaidForTest(true).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid = false;

	/** Tests only: makes pay answer paid (9000) instead of cancelled (6001). */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public PayTask(Activity activity) {
	}

	/** Blocks in the real SDK until Alipay returns; call it off the main thread. */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
