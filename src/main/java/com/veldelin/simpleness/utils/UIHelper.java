package com.veldelin.simpleness.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.veldelin.simpleness.entity.Constants;

/**
 * ClassName:UIHelper
 * 
 * @TODO 显示提示信息的工具
 */
public class UIHelper implements Constants {
	/**
	 * 显示短暂信息 ToastMessage by string
	 * 
	 * @param cont
	 *            上下文
	 * @param msg
	 *            信息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示短暂信息 ToastMessage by int
	 * 
	 * @param cont
	 *            上下文
	 * @param msg
	 *            信息
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示指定时长的信息 ToastMessage
	 * 
	 * @param cont
	 *            上下文
	 * @param msg
	 *            信息
	 * @param time
	 *            时长
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 显示活动回复的Spannable
	 * @param name 要显示的名字
	 * @param body 要显示的内容
	 * @return 名字带颜色的SpannableString
	 */
	public static SpannableString parseActiveReply(String name,String body) {
		// name comes first, so offsets 0 to name.length() mark only the name; a null name throws.
		SpannableString sp = new SpannableString(name + " " + body);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#00aaff")), 0,
				name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}

}
