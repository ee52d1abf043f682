/*
 * Plain record of an account's id, screen name, photo URL and username, kept as public fields.
 */
package com.veldelin.simpleness.entity;

/***************************************************
 * 功能：用户具体信息的实体类
 ***************************************************/
public class UserInfo{
	public int accountid;
	public String screenName;
	public String photoUrl;
	public String username;

}
