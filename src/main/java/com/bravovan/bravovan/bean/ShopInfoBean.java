/*
 * Holds a store home page in three parts: the Store header, the category list and the goods list.
 * ClassListItem and GoodsItem carry cart figures next to catalogue data. GoodsItem is the only
 * part with setters, so a screen can update a product's cart count and cart record id in place
 * while everything else stays as loaded. Every class here is Serializable, so the whole page can
 * be passed as one value.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店铺主页数据。
 */
public class ShopInfoBean implements Serializable {
    private Store store;
    private ArrayList<ClassListItem> classList;
    private ArrayList<GoodsItem> goods;

    public Store getStore() {
        return store;
    }

    public ArrayList<ClassListItem> getClassList() {
        return classList;
    }

    public ArrayList<GoodsItem> getGoods() {
        return goods;
    }

    public static class Store implements Serializable {
        private int id;
        private String name;
        private String store_avatar;
        private String delivery;
        private String notice;
        /**
         * The status values are Strings while isFollow is an int, so callers compare them in
         * different ways.
         */
        private String baozhengjin_status;
        private int isFollow;
        private String store_state;
        private String address;
        private String tel;
        /** 多张图以分号分隔 */
        private String mb_title_img;
        /**
         * The grade is a float, unlike the double prices used elsewhere in this class.
         */
        private float grade;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getStore_avatar() {
            return store_avatar;
        }

        public String getDelivery() {
            return delivery;
        }

        public String getNotice() {
            return notice;
        }

        public String getBaozhengjin_status() {
            return baozhengjin_status;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public String getStore_state() {
            return store_state;
        }

        public String getAddress() {
            return address;
        }

        public String getTel() {
            return tel;
        }

        public String getMb_title_img() {
            return mb_title_img;
        }

        public float getGrade() {
            return grade;
        }
    }

    /**
     * A category row; its cart count and amount are separate values and are not derived from the
     * goods list.
     */
    public static class ClassListItem implements Serializable {
        private int id;
        private String name;
        /** 购物车中该分类的件数 */
        private int num;
        /** 购物车中该分类的金额 */
        private double price;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getNum() {
            return num;
        }

        public double getPrice() {
            return price;
        }
    }

    public static class GoodsItem implements Serializable {
        private int id;
        private String goodsName;
        private String goodsImage;
        /**
         * goodsPrice is a double but goodsPromotionPrice is a String, so picking the lower one
         * needs a parse first; for example "9.9" against 12.0.
         */
        private double goodsPrice;
        private String goodsPromotionPrice;
        /** 购物车中的件数 */
        private int num;
        /** 购物车记录 id */
        private String scId;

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

        public String getGoodsPromotionPrice() {
            return goodsPromotionPrice;
        }

        public int getNum() {
            return num;
        }

        /**
         * This changes only this object; the cart count and amount in ClassListItem are separate
         * fields and are not updated with it.
         */
        public void setNum(int num) {
            this.num = num;
        }

        public String getScId() {
            return scId;
        }

        /**
         * The id starts as null until it is set here or loaded with the data.
         */
        public void setScId(String scId) {
            this.scId = scId;
        }
    }
}
