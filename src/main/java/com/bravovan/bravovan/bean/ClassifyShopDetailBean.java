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
     * Static nested classes that implement Serializable, so a filled
     * ClassifyShopDetailBean can be serialized with them.
     */
    public static class PageGoods implements Serializable {

        public int total;
        public List<ClassifyGoodsBean> results;

    }

    public static class ClassList implements Serializable {

        public String img;
        public String name;
        public int storeId;
        public int id;
    }

}
