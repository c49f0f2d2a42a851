/*
 * Wraps one page of goods items as a results list, which has a getter and no setter.
 */
package com.bravovan.bravovan.bean;

import java.util.ArrayList;

/**
 * 一页商品。
 */
public class GoodsListBean {
    private ArrayList<GoodsItemBean> results;

    public ArrayList<GoodsItemBean> getResults() {
        return results;
    }
}
