/*
 * Groups everything a service product page shows: banner pictures, the main Goods record, a list
 * of DetailItem rows and an EvaluatebBean of reviews. Every field is read only through a getter.
 * Goods and DetailItem are Serializable, like the outer class, so they can be stored or passed
 * together with it.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 生活服务商品详情（餐饮、酒店）。
 */
public class ServiceGoodsDetailBean implements Serializable {
    private ArrayList<BannerItem> pics;
    private Goods goods;
    private ArrayList<DetailItem> detail;
    private EvaluatebBean evs;

    public ArrayList<BannerItem> getPics() {
        return pics;
    }

    public Goods getGoods() {
        return goods;
    }

    public ArrayList<DetailItem> getDetail() {
        return detail;
    }

    public EvaluatebBean getEvs() {
        return evs;
    }

    public static class Goods implements Serializable {
        private int id;
        private String name;
        /**
         * The sold count is a String, while the three amounts below are doubles.
         */
        private String saledCount;
        /**
         * realAmount, price and amount are three separate figures; nothing here relates them, so
         * callers decide which one to show and how.
         */
        private double realAmount;
        private double price;
        private double amount;
        private String address;
        /** html */
        private String note;
        /** html */
        private String notice;
        private String storeName;
        /** 店铺 id */
        private int store;
        /**
         * The store's phone number as a raw string, with no format check.
         */
        private String tel;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSaledCount() {
            return saledCount;
        }

        public double getRealAmount() {
            return realAmount;
        }

        public double getPrice() {
            return price;
        }

        public double getAmount() {
            return amount;
        }

        public String getAddress() {
            return address;
        }

        public String getNote() {
            return note;
        }

        public String getNotice() {
            return notice;
        }

        public String getStoreName() {
            return storeName;
        }

        public int getStore() {
            return store;
        }

        public String getTel() {
            return tel;
        }
    }

    /**
     * One line of the detail list. Price and count are both Strings, so a line total needs both
     * parsed first; for example "12.5" and "2" give 25.0.
     */
    public static class DetailItem implements Serializable {
        private String name;
        private String price;
        private String count;
        private String unit;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getCount() {
            return count;
        }

        public String getUnit() {
            return unit;
        }
    }
}
