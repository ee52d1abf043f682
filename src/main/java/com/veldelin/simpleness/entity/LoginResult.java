package com.veldelin.simpleness.entity;

/**
 * @description 登录之后返回的内容
 */
public class LoginResult {
	
	/**
	 * sS, iP and iI keep their short names. Their meaning rests only on the comments beside them.
	 */
	public boolean success;
	/**
	 * Id
	 */
	public int id;
	/**
	 * 注册验证
	 */
	public int sS;
	/**
	 * 注册返回的消息
	 */
	public String message;
	
	public String alertMessage;
	/**
	 * 是否手机验证过
	 */
	public boolean iP;
	/**
	 * 信息是否完整
	 */
	public boolean iI;
	/**
	 * 用户名
	 */
	public String username;
	
	public String screenName;
	
	
}
