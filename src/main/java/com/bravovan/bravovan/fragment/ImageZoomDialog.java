/*
 * Shows a set of images in a full-screen DialogFragment. onCreate reads the address list and the
 * start position from the arguments. onCreateView builds a ViewPager whose pages are ImageViews
 * loaded by Glide, and keeps a counter text in step with the current page. A tap on an image or on
 * the root view closes the dialog.
 */
package com.bravovan.bravovan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 评价图片放大：参数 "paths"（图片地址列表）和 "index"（点开的那张），全屏显示，点击关闭。
 */
public class ImageZoomDialog extends DialogFragment {
    /**
     * Starts empty rather than null, so getCount and showCount still work when no list was passed.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private int index;
    private TextView countTv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The empty list is kept when the argument is missing, so paths never becomes null.
            if (bundle.getStringArrayList("paths") != null) {
                paths = bundle.getStringArrayList("paths");
            }
            // Defaults to 0 when absent; its range is checked in onCreateView once the list size
            // is known.
            index = bundle.getInt("index", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_zoom, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.zoom_vp);
        countTv = (TextView) view.findViewById(R.id.zoom_count_tv);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so the view and the object returned by
                // instantiateItem are compared directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView is made for each page, and destroyItem removes it again, so only
                // the pages the pager keeps stay in the container.
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // If loading fails, error() shows the default picture instead of leaving the page
                // blank.
                Glide.with(ImageZoomDialog.this).load(paths.get(position))
                        .error(R.mipmap.classify_goods_default).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
            }
        });
        // An out-of-range index falls back to the first image; for example index 5 with 3 paths
        // opens image 0, and any index on an empty list also becomes 0.
        if (index < 0 || index >= paths.size()) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
        // The counter is set directly because ViewPager fires no page change when the start page
        // is already 0, so onPageSelected would not set it.
        showCount(index);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    private void showCount(int position) {
        // Shows the 1-based position over the total; for example position 1 of 3 paths shows
        // "2/3", and an empty list shows "0/0".
        countTv.setText(paths.isEmpty() ? "0/0" : (position + 1) + "/" + paths.size());
    }
}
