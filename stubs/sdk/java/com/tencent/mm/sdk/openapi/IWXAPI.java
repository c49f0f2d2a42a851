/*
 * Small stand-in for the old WeChat open SDK's IWXAPI (com.tencent.mm.sdk.openapi), written from
 * this app's callers. Not a WeChat link: the WeChat app is never installed here.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();
}
