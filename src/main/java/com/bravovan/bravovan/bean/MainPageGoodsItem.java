/*
 * Has the same four fields as GoodsItemBean, id, name, image and price, but has no setter at all,
 * so its values cannot be changed through this class.
 */
package com.bravovan.bravovan.bean;

/**
 * 首页精选、热门商品中的一项。
 */
public class MainPageGoodsItem {
    private int id;
    private String goodsName;
    private String goodsImage;
    private double goodsPrice;

    public int getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }
}
