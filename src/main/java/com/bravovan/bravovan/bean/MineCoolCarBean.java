/*
 * Models the cool-car order list response: ret and msg, then a data block with the total page
 * count and one page of orders. Each order item holds a code, status, real amount, creation time,
 * goods details, colour, phone, order, sogId and voucher ids, review state, review id and review
 * text. Only the item class is Serializable, and sgeId is its only setter.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的酷享车订单的返回结果。
 */
public class MineCoolCarBean {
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

        /**
         * The item can be serialized on its own because every field is a primitive or a String.
         */
        public static class ListBean implements Serializable {
            private String code;
            private int status;
            /**
             * real_amount is text, while create_date is a millisecond long that can go straight
             * into date formatting.
             */
            private String real_amount;
            /** 毫秒时间 */
            private long create_date;
            private int goods_id;
            private String goods_name;
            private String goods_img;
            private String color;
            private String phone;
            private int order_id;
            /**
             * sogId is an int here but a String in MineCommentBean, so passing it there needs
             * String.valueOf.
             */
            private int sogId;
            /**
             * voucherId is a String, while the order and goods ids are ints, so compare it with
             * equals.
             */
            private String voucherId;
            private int evaluationState;
            private String sgeId;
            private String geval_content;

            public String getCode() {
                return code;
            }

            public int getStatus() {
                return status;
            }

            public String getReal_amount() {
                return real_amount;
            }

            public long getCreate_date() {
                return create_date;
            }

            public int getGoods_id() {
                return goods_id;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getGoods_img() {
                return goods_img;
            }

            public String getColor() {
                return color;
            }

            public String getPhone() {
                return phone;
            }

            public int getOrder_id() {
                return order_id;
            }

            public int getSogId() {
                return sogId;
            }

            public String getVoucherId() {
                return voucherId;
            }

            public int getEvaluationState() {
                return evaluationState;
            }

            public String getSgeId() {
                return sgeId;
            }

            /**
             * Lets a review id be stored on a loaded order item; no other field of the item can be
             * changed.
             */
            public void setSgeId(String sgeId) {
                this.sgeId = sgeId;
            }

            public String getGeval_content() {
                return geval_content;
            }
        }
    }
}
