/*
 * Turns the push SDK's custom messages into one app broadcast with action Constants.INTENT_ACTION.
 * onReceive drops other actions, a missing bundle and empty messages. It then either tags the
 * broadcast as an account change or parses the text as an order, and sends a broadcast only when
 * one of these succeeds.
 */
package com.bravovan.bravovan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bravovan.bravovan.bean.TuiSongOrderBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.MyLog;

/**
 * 推送接收：JPush 自定义消息（action cn.jpush.android.intent.MESSAGE_RECEIVED，消息内容在
 * extra cn.jpush.android.MESSAGE）。消息是新订单（TuiSongOrderBean 的 JSON）时发 key=neworder +
 * order 的应用广播，是 "accountChange" 时发 receiverString=accountChange，都由 MainActivity 处理。
 */
public class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (!ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) || bundle == null) {
            return;
        }
        String message = bundle.getString(EXTRA_MESSAGE);
        MyLog.e("JIGUANG", "message ===> " + message);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Intent it = new Intent();
        it.setAction(Constants.INTENT_ACTION);
        // trim lets the account-change text match even with surrounding whitespace; any other
        // message is tried as an order.
        if (Constants.ACCOUNT_CHANGE.equals(message.trim())) {
            it.putExtra(Constants.INTENT_RECEIVER, Constants.ACCOUNT_CHANGE);
        } else {
            TuiSongOrderBean bean;
            try {
                bean = new Gson().fromJson(message, TuiSongOrderBean.class);
            } catch (RuntimeException e) {
                MyLog.e("JIGUANG", "not an order: " + e);
                return;
            }
            // Gson returns null for the JSON literal null, so that message is dropped as well.
            if (bean == null) {
                return;
            }
            it.putExtra("key", "neworder");
            // Putting the bean into an extra requires TuiSongOrderBean to be Serializable or
            // Parcelable.
            it.putExtra("order", bean);
        }
        context.sendBroadcast(it);
    }
}
