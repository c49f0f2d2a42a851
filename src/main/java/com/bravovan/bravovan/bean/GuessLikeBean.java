package com.bravovan.bravovan.bean;

import java.util.ArrayList;

/**
 * 猜你喜欢的一页商品。
 */
public class GuessLikeBean {
    /**
     * Holds one page of guessed-like goods items as a results list, which has a getter and no
     * setter.
     */
    private ArrayList<GoodsItemBean> results;

    public ArrayList<GoodsItemBean> getResults() {
        return results;
    }
}
