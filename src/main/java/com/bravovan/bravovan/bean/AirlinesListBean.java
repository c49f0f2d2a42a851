/*
 * Groups two nested data shapes for a flight search: a flight with its carrier, number, times and
 * cities, and a cabin seat with its carrier code, seat text, par price and discount. The outer
 * class has no fields of its own.
 */
package com.bravovan.bravovan.bean;

/**
 * 航班查询结果中的航班与舱位。
 */
public class AirlinesListBean {

    /**
     * Times are kept as plain strings; this class does no parsing.
     */
    public static class AirLineItem {
        private String flightCompanyCode;
        private String flightCompanyName;
        private String flightNo;
        private String depTime;
        private String arriTime;
        private String orgCityName;
        private String dstCityName;

        public String getFlightCompanyCode() {
            return flightCompanyCode;
        }

        public String getFlightCompanyName() {
            return flightCompanyName;
        }

        public String getFlightNo() {
            return flightNo;
        }

        public String getDepTime() {
            return depTime;
        }

        public String getArriTime() {
            return arriTime;
        }

        public String getOrgCityName() {
            return orgCityName;
        }

        public String getDstCityName() {
            return dstCityName;
        }
    }

    /**
     * One cabin choice; parPrice is text while discount is numeric, so price arithmetic needs the
     * caller to parse parPrice.
     */
    public static class AirSeat {
        private String airlineCode;
        private String seatMsg;
        private String parPrice;
        /** 折扣，1.0 为全价 */
        private double discount;

        public String getAirlineCode() {
            return airlineCode;
        }

        public String getSeatMsg() {
            return seatMsg;
        }

        public String getParPrice() {
            return parPrice;
        }

        public double getDiscount() {
            return discount;
        }
    }
}
