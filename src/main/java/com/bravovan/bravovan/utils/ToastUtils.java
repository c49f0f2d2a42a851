/*
 * Shows toasts centred on screen using the custom toast_layout view. Every text overload funnels
 * into showToast(Context, int, String). Overloads without a Context use
 * SCSJApplication.getContext(), and resource-id overloads turn the id into text first.
 * showToastImage keeps the platform view and swaps its background, and showToastOnUiThread moves
 * the call onto an activity's UI thread.
 */
package com.bravovan.bravovan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.SCSJApplication;

public class ToastUtils {
    public static void showToast(int resID) {
        showToast(SCSJApplication.getContext(), Toast.LENGTH_SHORT, resID);
    }

    public static void showToast(String text) {
        showToast(SCSJApplication.getContext(), Toast.LENGTH_SHORT, text);
    }

    public static void showToast(Context ctx, int resID) {
        showToast(ctx, Toast.LENGTH_SHORT, resID);
    }

    public static void showToast(Context ctx, String text) {
        showToast(ctx, Toast.LENGTH_SHORT, text);
    }

    public static void showLongToast(Context ctx, int resID) {
        showToast(ctx, Toast.LENGTH_LONG, resID);
    }

    public static void showLongToast(int resID) {
        showToast(SCSJApplication.getContext(), Toast.LENGTH_LONG, resID);
    }

    public static void showLongToast(Context ctx, String text) {
        showToast(ctx, Toast.LENGTH_LONG, text);
    }

    public static void showLongToast(String text) {
        showToast(SCSJApplication.getContext(), Toast.LENGTH_LONG, text);
    }

    public static void showToast(Context ctx, int duration, int resID) {
        // The string is looked up through ctx, so ctx must be non-null here, unlike the String
        // overload, which skips a null context.
        showToast(ctx, duration, ctx.getString(resID));
    }

    public static Toast showToastImage(Context ctx, int resID) {
        Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        View view = toast.getView();
        // When the toast has no view, only an empty centred toast is shown, with no image.
        if (view != null) {
            view.setBackgroundResource(resID);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }

    public static void showToast(Context ctx, int duration, String text) {
        if (ctx != null) {
            Toast toast = Toast.makeText(ctx, text, duration);
            // The text passed to makeText is not drawn, because setView replaces the default view;
            // the text is shown again through toast_name.
            View view = RelativeLayout.inflate(ctx, R.layout.toast_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.toast_name);
            toast.setView(view);
            textView.setText(text);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showToastOnUiThread(final Activity ctx, final String text) {
        if (ctx != null) {
            // Creating and showing the toast is posted to the UI thread, so worker threads can
            // call this; a null activity is ignored.
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(ctx, text);
                }
            });
        }
    }
}
