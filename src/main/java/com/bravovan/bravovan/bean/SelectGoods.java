/*
 * Pairs a GoodsBean with the id of its shop; both are set through setters and start as 0 and null
 * until then.
 */
package com.bravovan.bravovan.bean;

/**
 * 购物车中勾选的商品及其店铺（页面内使用）。
 */
public class SelectGoods {
    private int shopId;
    private GoodsBean goodsBean;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public GoodsBean getGoodsBean() {
        return goodsBean;
    }

    public void setGoodsBean(GoodsBean goodsBean) {
        this.goodsBean = goodsBean;
    }
}
