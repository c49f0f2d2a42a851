/*
 * Shows a merchant's name and address taken from a Serializable bean supplied by the caller.
 * readBean picks the bean's class from the "from" extra, pulls out the two strings and normalises
 * them. initView then writes them into the layout, which is why readBean runs first.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.CarShopBean;
import com.bravovan.bravovan.bean.ServiceGoodsDetailBean;
import com.bravovan.bravovan.bean.ShopInfoBean;
import com.bravovan.bravovan.bean.ServiceShopDetailBean;

/**
 * 商家位置：显示商家名称和地址（不画地图）。
 * from（extra "bean"）：0 ServiceGoodsDetailBean（团购/酒店商品），1 ServiceShopDetailBean（团购/酒店店铺），
 * 2 CarShopBean（车服务店铺，type "kxc"），3 ShopInfoBean（店铺信息）。
 */
public class MapActivity extends BaseActivity {
    private TextView titleTv, nameTv, addressTv;
    /**
     * Start empty, so a missing bean or an unknown "from" still shows blank text.
     */
    private String name = "", address = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        readBean();
        initView();
    }

    private void readBean() {
        // Defaults to -1 when the extra is absent; that value, and anything outside 0 to 3,
        // matches no case and leaves both strings empty.
        int from = getIntent().getIntExtra("from", -1);
        Object bean = getIntent().getSerializableExtra("bean");
        // With no bean, the screen shows an empty name and only the 地址： prefix.
        if (bean == null) {
            return;
        }
        switch (from) {
            case 0:
                ServiceGoodsDetailBean goodsBean = (ServiceGoodsDetailBean) bean;
                if (goodsBean.getGoods() != null) {
                    name = goodsBean.getGoods().getStoreName();
                    address = goodsBean.getGoods().getAddress();
                }
                break;
            case 1:
                ServiceShopDetailBean shopBean = (ServiceShopDetailBean) bean;
                if (shopBean.getStore() != null) {
                    name = shopBean.getStore().getName();
                    address = shopBean.getStore().getAreaInfo();
                }
                break;
            case 2:
                // Car shops have no nested store object, so the area text and the street address
                // are joined directly; for example, area "A" and address "B" give "AB", and a null
                // part adds nothing.
                CarShopBean carShopBean = (CarShopBean) bean;
                name = carShopBean.getName();
                address = nullToEmpty(carShopBean.getArea_info()) + nullToEmpty(carShopBean.getAddress());
                break;
            case 3:
                ShopInfoBean shopInfoBean = (ShopInfoBean) bean;
                if (shopInfoBean.getStore() != null) {
                    name = shopInfoBean.getStore().getName();
                    address = shopInfoBean.getStore().getAddress();
                }
                break;
        }
        // Any null from the getters becomes an empty string here, so initView never displays the
        // text "null".
        name = nullToEmpty(name);
        address = nullToEmpty(address);
    }

    @Override
    protected void initView() {
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("商家位置");
        nameTv = (TextView) findViewById(R.id.map_name_tv);
        addressTv = (TextView) findViewById(R.id.map_address_tv);
        nameTv.setText(name);
        addressTv.setText("地址：" + address);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
