/*
 * Shows custom-layout toasts through two static Toast objects reused across calls. makeText shows
 * full-width text near the top; makeTip shows centered text with an optional coin icon. Each call
 * inflates a fresh view and sets it on the existing Toast, so a new message replaces the one on
 * screen. cancleToast cancels both.
 */
package com.veldelin.simpleness.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huishijiaoyu.R;

/**
 * 
 * 项目名称   SimpleNess
 * 功能描述:Toast工具类
 * 文件地址:com.veldelin.simpleness.utils.ToastUtils.java
 */
@SuppressLint("InflateParams") 
public class ToastUtils {
	
	//显示在上方的Toast
	private static Toast mErrorToast = null;
	//显示在中心、黑色背景的Toast
	private static Toast mToast = null;

	/**
	 * @func 自定义Toast
	 * @param con　上下文
	 * @param str 要显示的内容
	 * @param duration 时长
	 */
	public static void makeText(Context con, String str,int duration) {
		// A null message shows nothing; an empty string still shows an empty toast.
		if(str==null)
			return;
		LayoutInflater inflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The text view spans the full screen width in pixels and is dp50 high.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                calcScreenSize(con), con.getResources().getDimensionPixelSize(R.dimen.dp50));  
           
      //自定义toast.xml页面  
        View mLayout = inflater.inflate(R.layout.public_toast, null);  
  
        TextView mText = (TextView) mLayout.findViewById(R.id.toast_text);  
        mText.setLayoutParams(params);  
        mText.setText(str);  
        
        // Gravity, offset and duration are set only when the Toast is first created, so the
        // duration passed on later calls is ignored.
        if(mErrorToast == null){
			mErrorToast = new Toast(con);
			mErrorToast.setGravity(Gravity.TOP, 0, con.getResources().getDimensionPixelSize(R.dimen.dp100));
			mErrorToast.setDuration(duration);
		}
		
		mErrorToast.setView(mLayout);
		mErrorToast.show();
	}
	
	/**
	 * @func 提示（正确响应时的提示，黑色背景)
	 * @param con　上下文
	 * @param str 要显示的内容
	 * @param duration 时长
	 * @param isCoins 是否显示金币图标
	 */
	public static void makeTip(Context con, String str,int duration , boolean isCoins) {
		if (str == null)
			return;
		LayoutInflater inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 自定义toast.xml页面
		View mLayout = inflater.inflate(R.layout.public_in_toast, null);
		ImageView mCoins = (ImageView) mLayout.findViewById(R.id.coins);
		TextView mText = (TextView) mLayout.findViewById(R.id.tip_msg);
		if(isCoins){
			mCoins.setVisibility(View.VISIBLE);
		}else{
			// GONE takes the icon out of the layout rather than only hiding it.
			mCoins.setVisibility(View.GONE);
		}
		mText.setText(str);

		// Same reuse as mErrorToast: only the first call's duration applies.
		if (mToast == null) {
			mToast = new Toast(con);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.setDuration(duration);
		}

		mToast.setView(mLayout);
		mToast.show();
	}
	
	public static void cancleToast(){
		if(mErrorToast!=null)
			mErrorToast.cancel();
		if(mToast!=null)
			mToast.cancel();
	}
	
	private static int calcScreenSize(Context con) {
        // Width comes from the application context's display metrics, in pixels.
        return con.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	}
}
