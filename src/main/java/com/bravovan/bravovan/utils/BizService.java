/*
 * A lazily created singleton whose getBucketUrl returns BUCKET_URL; instance() is synchronized so
 * that concurrent first calls share one object.
 */
package com.bravovan.bravovan.utils;

import android.content.Context;

/**
 * 对象存储（COS）上传的配置：存储桶地址。
 */
public class BizService {
    /** 存储桶地址，文件上传到 BUCKET_URL + cosPath */
    public static final String BUCKET_URL = "http://bucket.shop.example";
    private static BizService instance;

    public static synchronized BizService instance() {
        if (instance == null) {
            instance = new BizService();
        }
        return instance;
    }

    public void init(Context context) {
    }

    public String getBucketUrl() {
        return BUCKET_URL;
    }
}
