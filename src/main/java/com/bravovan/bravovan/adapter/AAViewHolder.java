/*
 * Inflates a list row's layout once, tags the row with its holder, and caches child views by id so
 * later lookups skip findViewById. get() reuses the holder found in a recycled row's tag, updating
 * its position, or builds a new one. getView() fills the cache lazily, and the typed getters and
 * setters all go through it.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用列表项的 ViewHolder：按 id 缓存子控件。
 */
public class AAViewHolder {
    /**
     * Keyed by view id; if findViewById returned null, the null is stored and the id is searched
     * again on the next call.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private AAViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() finds the holder through this tag, so without it every bind would inflate a new
        // row.
        convertView.setTag(this);
    }

    public static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A row whose tag is not an AAViewHolder, such as one set up by another adapter's holder,
        // is not reused and a fresh layout is inflated.
        if (convertView == null || !(convertView.getTag() instanceof AAViewHolder)) {
            return new AAViewHolder(context, parent, layoutId, position);
        }
        AAViewHolder holder = (AAViewHolder) convertView.getTag();
        // One holder serves many positions over its life, so the position is refreshed on each
        // reuse.
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The caller's target type picks V; asking for a TextView at the id of an ImageView throws
        // ClassCastException at the caller's assignment.
        return (V) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImage(int viewId) {
        return getView(viewId);
    }

    public Button getBtn(int viewId) {
        return getView(viewId);
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setVisiable(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }

    public void setImgResourceId(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
    }
}
