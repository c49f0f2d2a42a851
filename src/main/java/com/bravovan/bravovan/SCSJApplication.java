/*
 * Application subclass that stores itself in a static field, so the static getters can hand out
 * the application and a Context, and sets up the libraries the activities rely on, including
 * ImageLoader with its default configuration.
 */
package com.bravovan.bravovan;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils 和 ImageLoader，并保存全局实例。
 */
public class SCSJApplication extends Application {
    private static SCSJApplication instance;
    /** 推送客户端 id，登录时随请求上送 */
    public String clientId = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any library setup, so getInstance and getContext return this object from
        // here on; before onCreate runs they return null.
        instance = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static SCSJApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }
}
