/*
 * Holds a success flag and Dtos wrapping a list of ThirdF entries.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 获取旗下所有课和班开课的标题
 */
public class OtherFSubCategory {
	
	public Dtos dtos;
	public boolean success;
	
	public class Dtos{
			public ArrayList<ThirdF> list;
	}

}
