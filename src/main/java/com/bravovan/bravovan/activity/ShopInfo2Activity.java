/*
 * Shows one store's details from a ShopInfoBean passed in the "obj" intent extra: cover, name,
 * delivery fee, address, phone, notice and a row of images. onCreate reads the bean, binds the
 * views through initView, then fills them. Tapping the address opens MapActivity and the call
 * button opens the dialer. Each image opens ImageDetailActivity with its URL and on-screen
 * position and size.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.ShopInfoBean;

/**
 * 商家信息
 */
public class ShopInfo2Activity extends BaseActivity{

    private ImageView mCover;
    private TextView mShopName;
    private TextView mDelivery;
    private TextView mAddress;
    private TextView mPhone;
    private TextView mNotice;
    private Button mCallPhone;
    private LinearLayout mShopImgLayout;

    /**
     * Read in onCreate and again by the address and call handlers, so it must be set before any
     * click can arrive.
     */
    private ShopInfoBean shopInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityshop_info2);
        // Expects extras to exist and to hold a ShopInfoBean under "obj"; the cast assumes that
        // type.
        shopInfoBean = (ShopInfoBean) getIntent().getExtras().get("obj");
        // Must run before the setText calls below, because it assigns the view fields they use.
        initView();
        mAddress.setText("地址："+shopInfoBean.getStore().getAddress());
        // The avatar is loaded only when its URL is non-empty; otherwise the cover keeps whatever
        // the layout sets.
        if (!TextUtils.isEmpty(shopInfoBean.getStore().getStore_avatar())) {
            ImageLoader.getInstance().displayImage(shopInfoBean.getStore().getStore_avatar(),mCover);
        }
        mShopName.setText(shopInfoBean.getStore().getName());
        mDelivery.setText("配送费￥"+shopInfoBean.getStore().getDelivery());
        mPhone.setText("电话："+shopInfoBean.getStore().getTel());
        mNotice.setText("公告："+shopInfoBean.getStore().getNotice());
        if (!TextUtils.isEmpty(shopInfoBean.getStore().getMb_title_img())) {
            // The field holds URLs separated by semicolons, e.g. "a.jpg;b.jpg" gives two tiles.
            // String.split drops trailing empty entries, so "a.jpg;b.jpg;" also gives two.
            initShopImg(shopInfoBean.getStore().getMb_title_img().split(";"));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        mAddress = (TextView) findViewById(R.id.address);
        mAddress.setOnClickListener(this);
        mCover = (ImageView) findViewById(R.id.cover);
        mShopName = (TextView) findViewById(R.id.shop_name);
        mDelivery = (TextView) findViewById(R.id.delivery);
        mPhone = (TextView) findViewById(R.id.phone);
        mNotice = (TextView) findViewById(R.id.notice);
        mCallPhone = (Button)findViewById(R.id.call_phone);
        mShopImgLayout = (LinearLayout)findViewById(R.id.shop_img_layout);
        mCallPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.address:
                Intent intent = new Intent();
                intent.setClass(this, MapActivity.class);
                // Passes a from value of 3 together with the whole bean to the map screen.
                intent.putExtra("from", 3);
                intent.putExtra("bean", this.shopInfoBean);
                startActivity(intent);
                break;
            case R.id.call_phone:
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent2 = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+shopInfoBean.getStore().getTel()));
                startActivity(intent2);
                break;
        }
    }

    /**
     * 初始化加载图片
     */
    private void initShopImg(String[] imgs) {
        // Inflates one tile per URL and appends the tiles in array order.
        for (int i = 0; i < imgs.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.shop_img_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            ImageLoader.getInstance().displayImage(imgs[i],img);
            // The URL is kept as the tile's tag so the click handler reads it back from whichever
            // view was tapped.
            view.setTag(imgs[i]);
            mShopImgLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    // 计算被点击图片的坐标
                    int[] location = new int[2];
                    // Fills location with the tile's on-screen x and y, which are sent along with
                    // its width, height and URL.
                    v.getLocationOnScreen(location);
                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);
                    intent.putExtra("imgUrl", (String) v.getTag());
                    intent.putExtra("width", v.getWidth());
                    intent.putExtra("height", v.getHeight());
                    context.startActivity(intent);
                }
            });
        }
    }
}
