/*
 * Models the response for one service voucher's detail: ret, msg and a data block with goods id,
 * name and image, service class code, real amount, creation time, phone, order number, code, end
 * time and status. Every field is read through a getter and none can be set.
 */
package com.bravovan.bravovan.bean;

/**
 * 服务券详情的返回结果。
 */
public class MineCardDetailBean {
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
        private int goodsId;
        private String goodsName;
        private String goodsImg;
        /** 服务分类，如 "lyjd" */
        private String class_code;
        /**
         * realAmount is text, while createDate is already a long, so only the date can be used as
         * a number directly.
         */
        private String realAmount;
        /** 毫秒时间 */
        private long createDate;
        private String phone;
        private String orderSn;
        private String code;
        /** "" 或毫秒时间 */
        private String endTime;
        private int status;

        public int getGoodsId() {
            return goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public String getGoodsImg() {
            return goodsImg;
        }

        public String getClass_code() {
            return class_code;
        }

        public String getRealAmount() {
            return realAmount;
        }

        public long getCreateDate() {
            return createDate;
        }

        public String getPhone() {
            return phone;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public String getCode() {
            return code;
        }

        /**
         * Test for "" before parsing the result, because Long.parseLong("") throws
         * NumberFormatException.
         */
        public String getEndTime() {
            return endTime;
        }

        public int getStatus() {
            return status;
        }
    }
}
