/*
 * Wraps a merchant's order list in the ret/msg envelope, together with today's and all-time order
 * counts as Strings, a page count and the order rows.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 商家订单列表的返回结果。
 */
public class ShopOrderListBean {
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
        /** 今日订单数 */
        private String today;
        /** 全部订单数 */
        private String all;
        private int totalPage;
        private List<ListBean> list;

        public String getToday() {
            return today;
        }

        public String getAll() {
            return all;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** 商家订单一行：同我的订单一行，另有购买人手机号 */
        public static class ListBean extends MineOrderListBean.DataBean.ListBean {
            /**
             * This is the only field the row adds. Every other order field and getter comes from
             * the parent MineOrderListBean row, so changes there also change this row.
             */
            private String phone;

            public String getPhone() {
                return phone;
            }
        }
    }
}
