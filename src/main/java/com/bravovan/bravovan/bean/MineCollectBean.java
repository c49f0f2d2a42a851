/*
 * Models the favourites list response: ret and msg, then a data block with the total page count
 * and one page of saved goods. Each item has a favourite id and a goods id, the goods name and
 * image, a price kept as text and a baozhengjin_status string. All of these are read through
 * getters only.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 我的收藏的返回结果。
 */
public class MineCollectBean {
    private int ret;
    private String msg;
    private DataBean data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int totalPage;
        private List<ListBean> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int id;
            private int goods_id;
            private String goods_name;
            private String goods_image;
            /**
             * fav_price is a String, so it must be parsed before it is formatted numerically or
             * added to a total.
             */
            private String fav_price;
            private String baozhengjin_status;

            public int getId() {
                return id;
            }

            public int getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_image() {
                return goods_image;
            }

            public String getFav_price() {
                return fav_price;
            }

            public String getBaozhengjin_status() {
                return baozhengjin_status;
            }
        }
    }
}
