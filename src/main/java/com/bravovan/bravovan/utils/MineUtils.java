/*
 * Static helpers for the "mine" screens: app version lookup, loading plain or circle-cropped
 * images, tab-width adjustment for a TabLayout, a confirm dialog, short toasts and date
 * formatting. Apart from the constant image directory the helpers share no state. Each call builds
 * what it needs, including a fresh SimpleDateFormat, so no formatter is shared between calls.
 */
package com.bravovan.bravovan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * “我的”模块工具：图片、版本、时间格式、对话框和提示。
 */
public class MineUtils {
    /** 拍照、裁剪图片保存的目录 */
    public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/shangchaoshijie/image";

    /** 当前版本名，取不到时返回 "" */
    public static String getVersion(Context context) {
        // NameNotFoundException for the app's own package name is caught and mapped to the empty
        // string, so callers never receive null.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setImage(Context context, String url, ImageView imageView) {
        // A null or empty url leaves the ImageView untouched, keeping whatever it showed before,
        // instead of handing Picasso an empty path.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.with(context).load(url).into(imageView);
    }

    /** 圆形头像，url 可为网址或本地文件路径 */
    public static void setCircleImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // CropCircleTransformation from glide-transformations crops the loaded bitmap to a circle
        // before it is displayed.
        Glide.with(context).load(url)
                .bitmapTransform(new CropCircleTransformation(context)).into(imageView);
    }

    /** 设置 TabLayout 每个标签左右的外边距（dp），指示条随标签宽度变短 */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        // Relies on TabLayout's first child being the LinearLayout strip that holds the tab views;
        // if that child is absent or of another type the call does nothing.
        if (tabs.getChildCount() == 0 || !(tabs.getChildAt(0) instanceof LinearLayout)) {
            return;
        }
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        // Converts dp to pixels with the display density and truncates toward zero, e.g. 10dp at
        // density 3.0 gives 30px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip,
                tabs.getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip,
                tabs.getResources().getDisplayMetrics());
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Each tab gets width 0 and weight 1, so the tabs share the strip equally and the
            // margins are taken out of each tab's equal share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /** 确认对话框，点“确定”时回调 listener */
    public static void showNormalDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        // The negative button has no listener, so cancelling only closes the dialog; listener is
        // invoked only for the positive button.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .show();
    }

    public static void showToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** 毫秒时间 -> yyyy-MM-dd */
    public static String timeFormat(long time) {
        // The date uses the device's default time zone, so time 0 prints 1970-01-01 in UTC+8 but
        // 1969-12-31 in UTC-5.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** 毫秒时间 -> yyyy-MM-dd HH:mm */
    public static String timeFormatWithHM(long time) {
        // HH is the 24-hour clock, so 3 pm prints as 15:00.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
