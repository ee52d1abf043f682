/*
 * Defines integer result codes for data loading, login, chat and course operations. Codes 0 to 7,
 * 98 to 109 and 200 are each used once, so any two constants here can be told apart by value.
 */
package com.veldelin.simpleness.utils;

public class HandlerTypeUtils {
	/**
	 * 加载网校列表基类
	 */
	public static final int HZ_HANDLER_TYPE_LOAD_DATA = 0;
	public static final int HZ_HANDLER_TYPE_LOAD_DATA_FAIL = 1;
	public static final int HZ_HANDLER_TYPE_REFRESH = 2;
	public static final int HZ_HANDLER_FAIL_HTTP_EXCEPTION = 3;
	public static final int HZ_HANDLER_TYPE_LOAD_DATA_EMPTY = 4;

	/**
	 * Login and chat codes continue straight after the loading codes 0 to 4.
	 */
	public static final int LOGIN_SUCCESS = 5;// 登录成功
	public static final int CHAT_ACCEPT_FRIEND_MESSAGE_SUCCESS = 6;
	public static final int CHAT_SEND_FRIEND_MESSAGE_SUCCESS = 7;
	
	/**
	 * Course codes 100 to 109 come in fail and success pairs, but only this first pair puts
	 * failure on the even number; the later pairs put success first.
	 */
	public static final int ASC_LOAD_COURSE_COMMENT_FAIL = 100;
	public static final int ASC_LOAD_COURSE_COMMENT_SUCESS = 101;
	
	public static final int ASC_ADD_COURSE_FAVORITE_SUCESS = 102;

	public static final int ASC_ADD_COURSE_FAVORITE_FAIL = 103;
	
	public static final int ASC_GET_COURSE_URL_SUCESS = 104;

	public static final int ASC_GET_COURSE_URL_FAIL = 105;
	
	public static final int ASC_LOAD_COURSE_INFO_PIC_ICON_SUCESS = 106;

	public static final int ASC_LOAD_COURSE_INFO_PIC_ICON_FAIL = 107;
	
	public static final int ASC_CHECK_UPDATE_SUCCESS = 108;
	
	public static final int ASC_CHECK_UPDATE_FAIL = 109;
	
	/**
	 * Course info codes sit at 99 and 98, just below the 100 range, so they clash with no other
	 * code here.
	 */
	public static final int ASC_LOAD_COURSE_INFO_FAIL = 99;
	
	public static final int ASC_LOAD_COURSE_INFO_SUCESS = 98;
	
	public final static int GETUSERINFO_SUCCESS = 200;
}
