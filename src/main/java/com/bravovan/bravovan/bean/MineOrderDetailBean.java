/*
 * Models one order's detail response: ret and msg, then a data block with order number, store,
 * contact, address, dispatch type, refund and shipping details, invoice, message, amount, states,
 * express details and goods lines. The outer class, the data block and the goods lines are each
 * marked Serializable. Only data, order_sn and the three express fields have setters, so a loaded
 * order can be replaced whole or have its number and shipping details updated in place.
 */
package com.bravovan.bravovan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情的返回结果。
 */
public class MineOrderDetailBean implements Serializable {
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
     * Replacing data swaps the whole order block, so references held to the old block no longer
     * match this bean.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private int id;
        private String order_sn;
        private int store_id;
        private String store_name;
        private String tel;
        private String name;
        private String phone;
        private String area_info;
        private String address;
        /** 1 配送，2 自提 */
        private int dispatch_type;
        private String refund_reason;
        /** 毫秒时间 */
        private String refund_date;
        /**
         * shipping_fee is text, while order_amount is a double, so parse the fee before adding the
         * two.
         */
        private String shipping_fee;
        /** 无发票时为 null */
        private FaPiaoBean invoice_info;
        /** "1"-"3" */
        private String invoice_type;
        private String order_message;
        private double order_amount;
        /**
         * order_state, refund_state and evaluation_state are Strings, so compare them with equals
         * and not with ==.
         */
        private String order_state;
        private String refund_state;
        private String evaluation_state;
        private String baozhengjin_status;
        private String express_code;
        private String express_name;
        private String shipping_code;
        private List<GoodsListBean> goodsList;

        public int getId() {
            return id;
        }

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }

        public int getStore_id() {
            return store_id;
        }

        public String getStore_name() {
            return store_name;
        }

        public String getTel() {
            return tel;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getArea_info() {
            return area_info;
        }

        public String getAddress() {
            return address;
        }

        /**
         * Branch on the documented codes, 1 for delivery and 2 for pickup; 0 remains if the value
         * is never filled.
         */
        public int getDispatch_type() {
            return dispatch_type;
        }

        public String getRefund_reason() {
            return refund_reason;
        }

        /**
         * The millisecond value is held as a String, so parse it with Long.parseLong before
         * building a Date; null or "" makes that parse throw.
         */
        public String getRefund_date() {
            return refund_date;
        }

        public String getShipping_fee() {
            return shipping_fee;
        }

        /**
         * Check the result for null before reading any invoice detail from it.
         */
        public FaPiaoBean getInvoice_info() {
            return invoice_info;
        }

        /**
         * Returns the type as the text "1" to "3", while InvoiceBean keeps its type as an int, so
         * either compare with equals or parse first.
         */
        public String getInvoice_type() {
            return invoice_type;
        }

        public String getOrder_message() {
            return order_message;
        }

        /**
         * This is a double, so a sum such as 0.1 + 0.2 shows rounding error unless it is
         * formatted, for example to two decimals.
         */
        public double getOrder_amount() {
            return order_amount;
        }

        public String getOrder_state() {
            return order_state;
        }

        public String getRefund_state() {
            return refund_state;
        }

        public String getEvaluation_state() {
            return evaluation_state;
        }

        public String getBaozhengjin_status() {
            return baozhengjin_status;
        }

        public String getExpress_code() {
            return express_code;
        }

        /**
         * The three express setters change the shipping details of a loaded order in place.
         */
        public void setExpress_code(String express_code) {
            this.express_code = express_code;
        }

        public String getExpress_name() {
            return express_name;
        }

        public void setExpress_name(String express_name) {
            this.express_name = express_name;
        }

        public String getShipping_code() {
            return shipping_code;
        }

        public void setShipping_code(String shipping_code) {
            this.shipping_code = shipping_code;
        }

        /**
         * Returns the stored list object itself, which is null until it is filled.
         */
        public List<GoodsListBean> getGoodsList() {
            return goodsList;
        }

        /**
         * Describes one goods line with goods id, SKU name, unit price, quantity as text, image,
         * prop and pvalue.
         */
        public static class GoodsListBean implements Serializable {
            private int goods_id;
            private String sku_name;
            private double price;
            /**
             * num is a String while price is a double, so multiplying them needs
             * Integer.parseInt(num) first; for example "3" and 2.5 give 7.5.
             */
            private String num;
            private String goods_image;
            private String prop;
            private String pvalue;

            public int getGoods_id() {
                return goods_id;
            }

            public String getSku_name() {
                return sku_name;
            }

            public double getPrice() {
                return price;
            }

            public String getNum() {
                return num;
            }

            public String getGoods_image() {
                return goods_image;
            }

            public String getProp() {
                return prop;
            }

            public String getPvalue() {
                return pvalue;
            }
        }
    }
}
