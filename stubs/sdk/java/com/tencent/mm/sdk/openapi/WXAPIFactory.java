/*
 * Small stand-in for the old WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written
 * from this app's callers: the API it makes accepts registerApp and reports WeChat as not
 * installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }
        };
    }
}
