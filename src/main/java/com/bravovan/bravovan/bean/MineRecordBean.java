/*
 * Models a withdrawal or recharge record response: ret and msg, then a data block with the total
 * page count and one page of records. Each record carries a withdrawal amount and time and a
 * recharge amount and time.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 提现/充值记录的返回结果。
 */
public class MineRecordBean {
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
            /** 提现金额 */
            private String pdc_amount;
            private long pdc_add_time;
            /** 充值金额 */
            private String pdr_amount;
            private long pdr_add_time;

            public String getPdc_amount() {
                return pdc_amount;
            }

            public long getPdc_add_time() {
                return pdc_add_time;
            }

            public String getPdr_amount() {
                return pdr_amount;
            }

            public long getPdr_add_time() {
                return pdr_add_time;
            }
        }
    }
}
