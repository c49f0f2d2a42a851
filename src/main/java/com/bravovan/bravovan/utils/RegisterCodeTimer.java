/*
 * Countdown for the resend-code button that turns CountDownTimer callbacks into Handler messages
 * carrying the button text, so the owning screen updates the button from its handleMessage.
 */
package com.bravovan.bravovan.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

/**
 * 验证码倒计时：每个间隔发 IN_RUNNING（obj 为按钮文字），结束时发 END_RUNNING。
 */
public class RegisterCodeTimer extends CountDownTimer {
    public static final int IN_RUNNING = 1001;
    public static final int END_RUNNING = 1002;
    private final Handler mHandler;

    public RegisterCodeTimer(int millisInFuture, int countDownInterval, Handler handler) {
        super(millisInFuture, countDownInterval);
        mHandler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // With a null handler the timer still runs but sends nothing.
        if (mHandler != null) {
            // Integer division truncates, so 59999 ms left shows 59, and the first tick of a 60000
            // ms timer may already show 59.
            Message msg = mHandler.obtainMessage(IN_RUNNING, (millisUntilFinished / 1000) + "秒后重新获取");
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFinish() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(END_RUNNING, "重新获取验证码");
            mHandler.sendMessage(msg);
        }
    }
}
