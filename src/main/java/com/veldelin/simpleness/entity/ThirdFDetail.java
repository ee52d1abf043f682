package com.veldelin.simpleness.entity;

/**
 * @description 三级分类
 */
public class ThirdFDetail extends Category {

}
