/*
 * Runs a verification-code countdown in a service. Each start command cancels any running
 * RegisterCodeTimer and starts a new one of 60 s with 1 s ticks, which reports to the Handler
 * given to setHandler. The service stops itself when the timer finishes.
 */
package com.bravovan.bravovan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.bravovan.bravovan.utils.RegisterCodeTimer;

/**
 * 验证码倒计时服务：启动后计时 60 秒，把进度发给 setHandler 设置的 Handler，结束后停止自己。
 */
public class RegisterCodeTimerService extends Service {
    /**
     * Static, so it can be set before the service starts; it is read when each start command
     * builds the timer, so setHandler must be called first.
     */
    private static Handler mHandler;
    private RegisterCodeTimer mCodeTimer;

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
        mCodeTimer = new RegisterCodeTimer(60000, 1000, mHandler) {
            @Override
            public void onFinish() {
                super.onFinish();
                stopSelf();
            }
        };
        mCodeTimer.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
