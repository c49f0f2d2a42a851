/*
 * Models the order list response: ret and msg, then a data block with the total page count and one
 * page of orders, each with store, amount, states, express details and goods lines.
 * PraseJSONObject builds the whole tree from a JSON string with Gson, which matches JSON keys to
 * these field names. A renamed field therefore quietly keeps its default value. refund_state is
 * the only value that can be changed after parsing.
 */
package com.bravovan.bravovan.bean;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.List;

/**
 * 我的订单列表的返回结果。
 */
public class MineOrderListBean {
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

    /** 解析整个返回结果，解析失败返回 null */
    public static MineOrderListBean PraseJSONObject(String json) {
        // Builds a new Gson per call; malformed JSON or a type mismatch throws, and the catch
        // below turns that into null, while a null or empty string also yields null.
        try {
            return new Gson().fromJson(json, MineOrderListBean.class);
        } catch (Exception e) {
            // The error is only printed, so a parse failure and empty input both come back as
            // null, and callers must check for null.
            e.printStackTrace();
            return null;
        }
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
         * Each order item is Serializable, as are its goods lines, so one order can be serialized
         * without the outer classes.
         */
        public static class ListBean implements Serializable {
            private int id;
            private String order_sn;
            /**
             * store_id is a String here but an int in MineOrderDetailBean, so convert it when
             * matching the two.
             */
            private String store_id;
            private String store_name;
            /**
             * num is text and order_amount a double, so parse num before using it in arithmetic.
             */
            private String num;
            private double order_amount;
            /** "10" 待付款，"20" 待发货，"30" 待收货，"40" 已完成 */
            private String order_state;
            /** "0"-"3" */
            private String refund_state;
            private String evaluation_state;
            private String baozhengjin_status;
            private String tel;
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

            public String getStore_id() {
                return store_id;
            }

            public String getStore_name() {
                return store_name;
            }

            public String getNum() {
                return num;
            }

            public double getOrder_amount() {
                return order_amount;
            }

            /**
             * Compare with equals, for example "20".equals(getOrder_state()) for an order awaiting
             * shipment; == on Strings compares references.
             */
            public String getOrder_state() {
                return order_state;
            }

            public String getRefund_state() {
                return refund_state;
            }

            /**
             * Updates a listed order's refund state in place, for example to "1", within the
             * documented "0" to "3" range.
             */
            public void setRefund_state(String refund_state) {
                this.refund_state = refund_state;
            }

            public String getEvaluation_state() {
                return evaluation_state;
            }

            public String getBaozhengjin_status() {
                return baozhengjin_status;
            }

            public String getTel() {
                return tel;
            }

            public String getExpress_code() {
                return express_code;
            }

            public String getExpress_name() {
                return express_name;
            }

            public String getShipping_code() {
                return shipping_code;
            }

            public List<GoodsListBean> getGoodsList() {
                return goodsList;
            }

            /**
             * A lighter goods line than the detail bean's: no goods id, prop or pvalue, only SKU
             * name, price, quantity and image.
             */
            public static class GoodsListBean implements Serializable {
                private String sku_name;
                private double price;
                /**
                 * num is text, so parse it before multiplying it with price; for example "2" and
                 * 9.9 give 19.8.
                 */
                private String num;
                private String goods_image;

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
            }
        }
    }
}
