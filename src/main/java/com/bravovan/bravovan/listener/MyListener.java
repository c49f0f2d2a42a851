/*
 * A single-method callback; the implementer decides what the index passed to showMessage selects.
 */
package com.bravovan.bravovan.listener;

/**
 * 页面通知主界面显示某个位置的内容。
 */
public interface MyListener {
    void showMessage(int index);
}
