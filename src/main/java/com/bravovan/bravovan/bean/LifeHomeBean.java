package com.bravovan.bravovan.bean;

import java.util.ArrayList;

/**
 * Combines three parts of one response: a LifeServicesBean under goods, a RecommendBean list, and
 * a GoodsClassItemBean list under typelist. Each getter and setter returns and stores the same
 * object without copying.
 */
public class LifeHomeBean {

    private LifeServicesBean goods;
    private ArrayList<RecommendBean> recommend;
    private ArrayList<GoodsClassItemBean> typelist;

    public ArrayList<GoodsClassItemBean> getTypelist() {
        return typelist;
    }

    public void setTypelist(ArrayList<GoodsClassItemBean> typelist) {
        this.typelist = typelist;
    }

    public LifeServicesBean getGoods() {
        return goods;
    }

    public void setGoods(LifeServicesBean goods) {
        this.goods = goods;
    }

    public ArrayList<RecommendBean> getRecommend() {
        return recommend;
    }

    public void setRecommend(ArrayList<RecommendBean> recommend) {
        this.recommend = recommend;
    }
}
