/*
 * Feeds a grid with one image per URL in a string array, loading each through the shared
 * ImageLoader. Row recycling stores the ImageView itself as the row tag.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;

/**
 * 评价图片 grid: one image per URL of a comment.
 */
public class EvaluatePicAdapter extends BaseAdapter {
    private Context context;
    private String[] urls;

    public EvaluatePicAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // The item count is the array length, so the array must be set before the grid asks for
        // items.
        return urls.length;
    }

    @Override
    public String getItem(int position) {
        return urls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_evaluate_pic, null);
            imageView = (ImageView) convertView.findViewById(R.id.pic_iv);
            // The tag is the ImageView itself, not a holder object, which is why the else branch
            // casts the tag straight to ImageView.
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }
        // This runs on every bind, recycled rows included, so a reused ImageView is pointed at
        // this position's URL.
        ImageLoader.getInstance().displayImage(urls[position], imageView);
        return convertView;
    }
}
