/*
 * Models the "my reviews" list response: ret and msg, then a data block with the total page count
 * and one page of order lines. Each line holds a review id, order and goods ids, SKU name, paid
 * price, payment time, quantity, review text, image and review state. Only the line class is
 * Serializable, and sgeId is its only settable field.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的评价的返回结果。
 */
public class MineCommBean {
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

        public static class ListBean implements Serializable {
            private String sgeId;
            /** 订单 id：去评价时 MineSendCommentActivity 从 JSON 读取 */
            private int order_id;
            private int goods_id;
            private String sku_name;
            private String pay_price;
            /** "" 或毫秒时间 */
            private String payment_time;
            /**
             * Quantity and paid price are both Strings, so each must be parsed before it is used
             * in arithmetic.
             */
            private String num;
            private String geval_content;
            private String goods_image;
            /**
             * evaluation_state is a String here, unlike the int evaluationState in MineCardBean
             * and MineCoolCarBean, so compare it with equals.
             */
            private String evaluation_state;

            public String getSgeId() {
                return sgeId;
            }

            /**
             * This is the only setter on a review line, so a review id can be written onto a
             * loaded line without rebuilding it.
             */
            public void setSgeId(String sgeId) {
                this.sgeId = sgeId;
            }

            public int getOrder_id() {
                return order_id;
            }

            public int getGoods_id() {
                return goods_id;
            }

            public String getSku_name() {
                return sku_name;
            }

            public String getPay_price() {
                return pay_price;
            }

            /**
             * The value may be "", so check for empty before parsing it as a millisecond long.
             */
            public String getPayment_time() {
                return payment_time;
            }

            public String getNum() {
                return num;
            }

            public String getGeval_content() {
                return geval_content;
            }

            public String getGoods_image() {
                return goods_image;
            }

            public String getEvaluation_state() {
                return evaluation_state;
            }
        }
    }
}
