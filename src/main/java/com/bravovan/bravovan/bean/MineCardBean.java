/*
 * Models the service-voucher list response: ret and msg, then a data block with the total page
 * count and one page of vouchers. Each voucher holds goods details, end time, use status, review
 * state and review text, plus review, order and sogId ids. Only the voucher class is Serializable,
 * and sgeId is the only field in the tree that has a setter.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的服务券的返回结果。
 */
public class MineCardBean {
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
        /**
         * totalPage is the page count and stays 0 unless filled.
         */
        private int totalPage;
        private List<ListBean> list;

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * The voucher class can be serialized on its own because all of its fields are primitives
         * or Strings; the outer classes are not Serializable.
         */
        public static class ListBean implements Serializable {
            private int id;
            private int goods_id;
            private String goods_name;
            private String goods_image;
            /** "" 或毫秒时间 */
            private String end_time;
            /** 1 未使用，2 已使用 */
            private int status;
            private int evaluationState;
            private String geval_content;
            private String sgeId;
            private int order_id;
            private int sogId;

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

            /**
             * Returns either "" or a millisecond count as text, so check for empty before calling
             * Long.parseLong, which throws NumberFormatException on "".
             */
            public String getEnd_time() {
                return end_time;
            }

            /**
             * Compare the status against the documented codes, 1 for unused and 2 for used; 0
             * remains if the status is never filled.
             */
            public int getStatus() {
                return status;
            }

            public int getEvaluationState() {
                return evaluationState;
            }

            public String getGeval_content() {
                return geval_content;
            }

            public String getSgeId() {
                return sgeId;
            }

            /**
             * This is the only setter in the tree, so sgeId is the one value that can be changed
             * on a voucher after it is loaded.
             */
            public void setSgeId(String sgeId) {
                this.sgeId = sgeId;
            }

            public int getOrder_id() {
                return order_id;
            }

            public int getSogId() {
                return sogId;
            }
        }
    }
}
