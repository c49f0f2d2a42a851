/*
 * Declares one callback, create, which hands a SwipeMenu to the implementing class.
 */
package com.bravovan.bravovan.swipemenulistview;

/**
 * SwipeMenuListView的menu创造者接口
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
