package com.veldelin.simpleness.view.swipemenulistview;

/**
 * 为列表的每一行生成侧滑菜单
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
