package com.bravovan.bravovan.bean;

/**
 * 首页店铺块（首页数据 HomeBean 中引用）。
 */
public class MainpageStoreBean {
}
