/*
 * Callback that fills in the SwipeMenu passed to create.
 */
package com.dalvilix.mybus.listview;

/**
 * 类描述：创建菜单的
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
