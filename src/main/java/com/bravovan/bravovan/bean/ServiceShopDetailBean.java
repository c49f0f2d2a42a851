/*
 * Holds a service shop page: the Store header, its GoodsItem list and an EvaluatebBean of reviews.
 * All of it is Serializable and read only through getters.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 生活服务店铺详情（餐饮、酒店）。
 */
public class ServiceShopDetailBean implements Serializable {
    private Store store;
    private ArrayList<GoodsItem> goods;
    private EvaluatebBean evs;

    public Store getStore() {
        return store;
    }

    public ArrayList<GoodsItem> getGoods() {
        return goods;
    }

    public EvaluatebBean getEvs() {
        return evs;
    }

    public static class Store implements Serializable {
        private String name;
        /** 多张图，以分号或逗号分隔 */
        private String mbSliders;
        /**
         * The sales count and the area are kept as display strings.
         */
        private String storeSalegoodsnum;
        private String areaInfo;
        /**
         * The follow state is an int flag, not a boolean.
         */
        private int isFollow;
        private String tel;

        public String getName() {
            return name;
        }

        /**
         * Returns the raw string; splitting it is left to callers, so "a.jpg;b.jpg" yields two
         * image addresses only after a split.
         */
        public String getMbSliders() {
            return mbSliders;
        }

        public String getStoreSalegoodsnum() {
            return storeSalegoodsnum;
        }

        public String getAreaInfo() {
            return areaInfo;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public String getTel() {
            return tel;
        }
    }

    /**
     * Holds one product of the shop. It carries the sold count twice, as the int saledCount and
     * the String saled_count; they are separate fields and nothing here keeps them equal.
     */
    public static class GoodsItem implements Serializable {
        private int id;
        private String name;
        private String img;
        /**
         * real_amount is a double but amount is a String, so comparing the two needs amount parsed
         * first.
         */
        private double real_amount;
        private String amount;
        private int saledCount;
        private String saled_count;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public double getReal_amount() {
            return real_amount;
        }

        public String getAmount() {
            return amount;
        }

        public int getSaledCount() {
            return saledCount;
        }

        public String getSaled_count() {
            return saled_count;
        }
    }
}
