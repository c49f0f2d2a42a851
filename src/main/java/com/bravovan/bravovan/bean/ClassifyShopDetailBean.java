package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Aggregate for a store page; any list absent from the response stays null.
 */
public class ClassifyShopDetailBean implements Serializable {

    public ClassifyShopBean store;
    public PageGoods pageGoods;
    public List<ClassList> classList;
    public List<ClassifyAdvBean> advList;
    public List<ClassifyRecommendBean> recommendList;

    /**
     * Static nested classes that do not implement Serializable, so serializing a filled
     * ClassifyShopDetailBean fails on them.
     */
    public static class PageGoods {

        public int total;
        public List<ClassifyGoodsBean> results;

    }

    public static class ClassList {

        public String img;
        public String name;
        public int storeId;
        public int id;
    }

}
