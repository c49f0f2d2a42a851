/*
 * Describes one product in a merchant's goods list: id, name and image, the price and promotion
 * price as doubles, and sales and stock as Strings.
 */
package com.bravovan.bravovan.bean;

/**
 * 商家商品管理中的商品。
 */
public class ShopGoodBean {
    private int id;
    private String goodsName;
    private String goodsImage;
    private double goodsPrice;
    private double goodsPromotionPrice;
    /**
     * Sales and stock are Strings, so a stock check or a sort by them needs a parse first.
     */
    private String goodsSalenum;
    private String goodsStorage;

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

    public double getGoodsPromotionPrice() {
        return goodsPromotionPrice;
    }

    public String getGoodsSalenum() {
        return goodsSalenum;
    }

    public String getGoodsStorage() {
        return goodsStorage;
    }
}
