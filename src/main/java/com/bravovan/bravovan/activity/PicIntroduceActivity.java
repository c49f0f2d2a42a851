/*
 * Lists pictures one per row. onCreate copies the String[] "pic" extra into a list, that list
 * backs an AAComAdapter, and each row hands its URL to Universal Image Loader. A missing extra
 * leaves the list empty, so the adapter shows its single no-data row.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 图片介绍：团购/酒店的店铺或商品轮播图点开后，按顺序列出调用方给的全部图片（extra "pic"，String[]）。
 */
public class PicIntroduceActivity extends BaseActivity {
    private TextView titleTv;
    private ListView listView;
    private List<String> pics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_introduce);
        String[] pic = getIntent().getStringArrayExtra("pic");
        if (pic != null) {
            // Filled before initView builds the adapter, which keeps this same list object, so
            // every URL is there on the first draw.
            pics.addAll(Arrays.asList(pic));
        }
        initView();
    }

    @Override
    protected void initView() {
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("图片详情");
        // The activity is the click listener itself; its onClick handles only the back button.
        findViewById(R.id.back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.pic_listview);
        AAComAdapter<String> adapter = new AAComAdapter<String>(context, R.layout.item_pic_introduce, pics) {
            @Override
            public void convert(AAViewHolder holder, String url) {
                ImageView imageView = holder.getImage(R.id.pic_iv);
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }
}
