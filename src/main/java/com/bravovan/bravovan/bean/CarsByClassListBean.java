/*
 * Holds one page of cars for a brand, the recommend images shown with it and the total page count
 * for paging.
 */
package com.bravovan.bravovan.bean;

import java.util.ArrayList;

/**
 * 按品牌查到的车辆及推荐图。
 */
public class CarsByClassListBean {
    private ArrayList<CarItem> list;
    private ArrayList<Recommend> recommend;
    /**
     * Lets a caller stop requesting pages once this count is reached.
     */
    private int totalPage;

    public ArrayList<CarItem> getList() {
        return list;
    }

    public ArrayList<Recommend> getRecommend() {
        return recommend;
    }

    public int getTotalPage() {
        return totalPage;
    }

    /**
     * One car in the page list; amount is a double while saled_count is text.
     */
    public static class CarItem {
        private int id;
        private String name;
        private String img;
        private double amount;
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

        public double getAmount() {
            return amount;
        }

        public String getSaled_count() {
            return saled_count;
        }
    }

    /**
     * Carries only an image path.
     */
    public static class Recommend {
        private String img;

        public String getImg() {
            return img;
        }
    }
}
