/*
 * Holds a points response in three levels: the ret/msg envelope, a DataBean with the overall total
 * and a page count, and a list of month groups, each with its own month total and its single score
 * entries. Every member is a getter, so callers can read the data but cannot change it.
 */
package com.bravovan.bravovan.bean;

import java.util.List;

/**
 * 我的积分的返回结果。
 */
public class MineScoreBean {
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
        /** 积分总数 */
        private String total;
        private int totalPage;
        /**
         * Month groups; this stays null rather than empty if it was never assigned, so code that
         * loops over it must check for null first.
         */
        private List<ListBean> list;

        public String getTotal() {
            return total;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /** 月份 */
            private String date;
            /**
             * This total is a String, like the overall total, while each ScoreListBean.score is an
             * int, so comparing it with summed entry scores needs a parse first.
             */
            private String monthTotal;
            private List<ScoreListBean> scoreList;

            public String getDate() {
                return date;
            }

            public String getMonthTotal() {
                return monthTotal;
            }

            public List<ScoreListBean> getScoreList() {
                return scoreList;
            }

            public static class ScoreListBean {
                private int score;
                private String date;
                private String note;

                public int getScore() {
                    return score;
                }

                public String getDate() {
                    return date;
                }

                public String getNote() {
                    return note;
                }
            }
        }
    }
}
