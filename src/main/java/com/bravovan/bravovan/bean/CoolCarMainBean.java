/*
 * Maps the home response of the car-sharing channel in three levels: ret and msg wrap a DataBean,
 * which holds a list of recommended images and a list of classes. Each class carries its own goods
 * list, so a screen can draw a section per class with its goods beneath it.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 酷享车首页的返回结果。
 */
public class CoolCarMainBean {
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

    /**
     * Both lists are read-only here.
     */
    public static class DataBean {
        private List<ClassKxcRecommendBean> class_kxc_recommend;
        private List<KxcClassBean> kxcClass;

        public List<ClassKxcRecommendBean> getClass_kxc_recommend() {
            return class_kxc_recommend;
        }

        public List<KxcClassBean> getKxcClass() {
            return kxcClass;
        }

        /**
         * A recommendation pairs an id with a base image.
         */
        public static class ClassKxcRecommendBean {
            private int id;
            private String base_img;

            public int getId() {
                return id;
            }

            public String getBase_img() {
                return base_img;
            }
        }

        /**
         * One class section; parentId is text while id is an int.
         */
        public static class KxcClassBean {
            private int id;
            private String name;
            private String img;
            private String baseImg;
            private String parentId;
            /**
             * Goods belonging to this class, read through getGoods.
             */
            private List<GoodsBean> goods;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public String getBaseImg() {
                return baseImg;
            }

            public String getParentId() {
                return parentId;
            }

            public List<GoodsBean> getGoods() {
                return goods;
            }

            /**
             * One car in a class section; amount is a double.
             */
            public static class GoodsBean {
                private int id;
                private String name;
                private String img;
                private double amount;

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
            }
        }
    }
}
