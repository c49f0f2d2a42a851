/*
 * Base ListView adapter that binds each item through the subclass's convert via AAViewHolder.
 * isNoDataRow drives count, item, view type, enabled state and view creation together, so the
 * placeholder row is a disabled row of its own view type that never reaches convert.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类只需实现 convert。列表为空时显示“暂无数据”一行，setNotShowNoData 后不显示。
 */
public abstract class AAComAdapter<T> extends BaseAdapter {
    protected Context context;
    /**
     * The constructor keeps the caller's list object, so changes to it show on the next notify;
     * after resetData the adapter holds its own copy instead.
     */
    private List<T> mDatas;
    private final int layoutId;
    private boolean showNoData = true;

    public AAComAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public AAComAdapter(Context context, int layoutId, List<T> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.mDatas = list != null ? list : new ArrayList<T>();
    }

    public abstract void convert(AAViewHolder holder, T item);

    /** 用新数据替换当前数据 */
    public void resetData(List<T> data) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the
        // adapter; null gives an empty list.
        mDatas = new ArrayList<T>();
        if (data != null) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** 追加数据，已在列表中的对象不会重复加入 */
    public void addData(List<T> data) {
        if (data != null) {
            List<T> add = new ArrayList<T>();
            for (T item : data) {
                // Identity check against current data, equals check within the batch: with data
                // [a, b] and input [a, c, c], only one c is added.
                if (!containsSame(item) && !add.contains(item)) {
                    add.add(item);
                }
            }
            mDatas.addAll(add);
        }
        notifyDataSetChanged();
    }

    private boolean containsSame(T item) {
        for (T t : mDatas) {
            if (t == item) {
                return true;
            }
        }
        return false;
    }

    public void setNotShowNoData() {
        showNoData = false;
    }

    private boolean isNoDataRow() {
        return showNoData && mDatas.isEmpty();
    }

    @Override
    public int getCount() {
        // Empty data with the row enabled reports 1 instead of 0, and getItem then returns null.
        return isNoDataRow() ? 1 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return isNoDataRow() ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycled placeholder TextViews apart from item rows: type 1 is the
        // no-data row, type 0 each item.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isNoDataRow() ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isNoDataRow();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isNoDataRow()) {
            // The ListView offers only a convertView of the same type, so a TextView here is an
            // earlier no-data row and can be reused.
            if (convertView instanceof TextView) {
                return convertView;
            }
            TextView tv = new TextView(context);
            tv.setText("暂无数据");
            tv.setGravity(Gravity.CENTER);
            // 20dp in pixels, e.g. 40px at density 2.0.
            int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return tv;
        }
        AAViewHolder holder = AAViewHolder.get(context, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
