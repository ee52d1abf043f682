/*
 * Holds shared string constants and, in a nested class, integer result codes for login, user info
 * and list loading.
 */
package com.veldelin.simpleness.utils;

/**
 * 常量定义
 */
public class ConstantUtils {
	public static final String USER_AGENT = "";
	public final static String MSG_UPDATE_FAIL = "msg.update.fail";

	
	/**
	 * The six codes are distinct, with only login failure negative, so one switch can tell every
	 * result apart.
	 */
	public static class HandlerConstance{
		//登录成功
		public static final int LOGIN_SUCCESS = 1;
		//登录失败
		public static final int LOGIN_FAIL = -1;
		//获取用户信息成功
		public static final int GET_USERINFO_SUCCESS = 2;
		//用户信息获取失败
		public static final int GET_USERINFO_FAIL = 3;
		//获取列表成功
		public static final int LOAD_NETSCHOOL_LIST_SUCCESS = 4;
		//获取列表失败
		public static final int LOAD_NETSCHOOL_LIST_FAIL = 5;
	}
	
}
