package com.bravovan.bravovan.view.wheel;

/**
 * Called by LoopView when the wheel settles on an item.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
