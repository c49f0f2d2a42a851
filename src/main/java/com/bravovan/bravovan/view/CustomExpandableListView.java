/*
 * Makes an ExpandableListView report the height of all its rows, so a scrolling parent scrolls it
 * instead. The height spec is replaced by AT_MOST with a very large size, under which the list
 * measures every row.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that measures all its groups and children, for use inside a ScrollView.
 */
public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context) {
        super(context);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开全部行
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits the 30 size bits of a MeasureSpec; the width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
