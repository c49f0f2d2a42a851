/*
 * Billing stand-in: none of the payment SDKs (Alipay, UnionPay, WeChat Pay) is available, so this
 * class is the boundary where orders would be handed to them, and it answers UNPAID:
 * - goAliPay sends the caller's handler what=10001 with "resultStatus={6001};..." (cancelled);
 * - goWxPay and goUnionPay only show a toast (nothing is paid, no success broadcast/result).
 * Only test code may set paidForTests = true; then goAliPay answers resultStatus 9000. WeChat and
 * UnionPay stay unpaid.
 */
package com.bravovan.bravovan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bravovan.bravovan.SCSJApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class PayUtil {
    /** Test switch only: true makes Alipay answer "paid". */
    public static volatile boolean paidForTests = false;

    /** 支付宝支付：结果以 what=10001、obj=结果文本发给 handler */
    public static void goAliPay(Context context, String orderInfo, final Handler handler) {
        final String result;
        if (paidForTests) {
            result = "resultStatus={9000};result={" + orderInfo + "};memo={}";
        } else {
            result = "resultStatus={6001};result={};memo={支付服务不可用}";
        }
        Message msg = handler.obtainMessage(10001, result);
        handler.sendMessage(msg);
    }

    /** 银联支付 */
    public static void goUnionPay(Context context, String tn) {
        ToastUtils.showToast(context, "银联支付不可用，支付未完成");
    }

    /** 微信支付 */
    public static void goWxPay(String payInfo, IWXAPI api) {
        ToastUtils.showToast(SCSJApplication.getContext(), "微信支付不可用，支付未完成");
    }
}
