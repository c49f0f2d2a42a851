package com.bravovan.bravovan.bean;

/**
 * 生活服务首页的推荐项（LifeHomeBean 中引用）。
 */
public class RecommendBean {
}
