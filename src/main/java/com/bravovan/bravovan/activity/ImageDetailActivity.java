/*
 * Full-screen viewer that loads the passed URL with ImageLoader and, when the caller supplied the
 * tapped image's bounds, scales the view up from those bounds. A tap or Back finishes the screen
 * with no exit transition.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bravovan.bravovan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 大图查看：调用方（ShopInfo2Activity 店铺照片、EvaluateAdapter 评价图片）传 imgUrl，
 * 以及被点图片在屏幕上的位置和大小（locationX/locationY/width/height），从那里放大打开；点击关闭。
 */
public class ImageDetailActivity extends BaseActivity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        initView();
    }

    @Override
    protected void initView() {
        imageView = (ImageView) findViewById(R.id.image_detail_iv);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgUrl"), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });
        startZoomIn();
    }

    /** 从被点图片的位置和大小放大到全屏 */
    private void startZoomIn() {
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        // Missing size extras default to 0 and skip the animation; this check also keeps the
        // divisions below from using a zero screen size.
        if (width <= 0 || height <= 0 || screenW <= 0 || screenH <= 0) {
            return;
        }
        // The pivot is the centre of the tapped image in absolute pixels; for example, locationX
        // 100 with width 200 gives pivotX 200.
        float pivotX = getIntent().getIntExtra("locationX", 0) + width / 2f;
        float pivotY = getIntent().getIntExtra("locationY", 0) + height / 2f;
        // Starts at the image's fraction of the screen and grows to full size; for example, a
        // 270-pixel-wide thumbnail on a 1080-pixel-wide screen starts at 0.25 in X.
        ScaleAnimation animation = new ScaleAnimation((float) width / screenW, 1f, (float) height / screenH, 1f,
                Animation.ABSOLUTE, pivotX, Animation.ABSOLUTE, pivotY);
        animation.setDuration(300);
        imageView.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    public void exitActivity() {
        finish();
        // Passing 0 for both animations removes the default transition, so the viewer disappears
        // at once.
        overridePendingTransition(0, 0);
    }
}
