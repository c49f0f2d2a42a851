/*
 * Holds one page of life-service store items together with the total page count.
 */
package com.bravovan.bravovan.bean;

import java.util.ArrayList;

/**
 * 生活服务店铺的一页。
 */
public class LifeServicesBean {
    private ArrayList<LifeServicesItemBean> results;
    /**
     * pageTotal stays 0 unless filled, so a caller must handle 0 as a valid value.
     */
    private int pageTotal;

    public ArrayList<LifeServicesItemBean> getResults() {
        return results;
    }

    public int getPageTotal() {
        return pageTotal;
    }
}
