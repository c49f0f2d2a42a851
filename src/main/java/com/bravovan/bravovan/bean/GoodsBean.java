/*
 * Holds one shopping-cart line: cart id, goods id, name, image, quantity, price text, price type,
 * step-price JSON, stock, state, delivery fee text and SKU id. Only priceType is public; the rest
 * is read through getters.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;

/**
 * 购物车中的一件商品。
 */
public class GoodsBean implements Serializable {
    /** 购物车记录的 id */
    private int id;
    /**
     * Distinct from id, which identifies the cart record.
     */
    private int goodsId;
    private String goodsName;
    private String goods_image;
    private int num;
    /**
     * Price kept as text; any arithmetic needs the caller to parse it.
     */
    private String price;
    /** "2" 为阶梯价 */
    public String priceType;
    /** 阶梯价 JSON 文本，如 {"1-9":"10.0","10+":"9.0"} */
    private String stepPrice;
    /**
     * Stock count, compared by callers against num.
     */
    private int storage;
    /** 2、3 为失效 */
    private int goodsState;
    /**
     * Delivery fee kept as text.
     */
    private String expFee;
    private String skuId;

    public int getId() {
        return id;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public int getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getStepPrice() {
        return stepPrice;
    }

    public int getStorage() {
        return storage;
    }

    public int getGoodsState() {
        return goodsState;
    }

    public String getExpFee() {
        return expFee;
    }

    public String getSkuId() {
        return skuId;
    }
}
