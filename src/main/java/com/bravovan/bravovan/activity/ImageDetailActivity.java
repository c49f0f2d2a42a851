package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图查看：调用方（ShopInfo2Activity 店铺照片、EvaluateAdapter 评价图片）传 imgUrl，
 * 以及被点图片在屏幕上的位置和大小（locationX/locationY/width/height），从那里放大打开；点击关闭。
 */
public class ImageDetailActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView countTv;
    private List<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        String imgUrl = getIntent().getStringExtra("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            urls.add(imgUrl);
        }
        initView();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.image_detail_vp);
        countTv = (TextView) findViewById(R.id.image_detail_count_tv);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitActivity();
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
        showCount(0);
        startZoomIn();
    }

    private void showCount(int position) {
        countTv.setText(urls.isEmpty() ? "0/0" : (position + 1) + "/" + urls.size());
    }

    /** 从被点图片的位置和大小放大到全屏 */
    private void startZoomIn() {
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        if (width <= 0 || height <= 0 || screenW <= 0 || screenH <= 0) {
            return;
        }
        float pivotX = getIntent().getIntExtra("locationX", 0) + width / 2f;
        float pivotY = getIntent().getIntExtra("locationY", 0) + height / 2f;
        ScaleAnimation animation = new ScaleAnimation((float) width / screenW, 1f, (float) height / screenH, 1f,
                Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
        animation.setDuration(300);
        viewPager.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    public void exitActivity() {
        finish();
        overridePendingTransition(0, 0);
    }
}
