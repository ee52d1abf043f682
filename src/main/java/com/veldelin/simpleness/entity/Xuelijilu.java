/*
 * Plain record of five public string fields: course type, study length, end time, title and item
 * id.
 */
package com.veldelin.simpleness.entity;

/***************************************************
 * 学习记录
 ***************************************************/
public class Xuelijilu{
	public String coursetype;
	public String studylength;
	public String endtime;
	public String title;
	public String itemid;

}
