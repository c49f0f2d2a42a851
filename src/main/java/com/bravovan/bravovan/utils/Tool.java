/*
 * Static helpers used across screens: xUtils request parameters, one private SharedPreferences
 * file, dp and screen sizes, status bar and ListView layout changes, date, distance and price
 * formatting, regex validators, system state checks, Handler-driven dialogs and a BOS client. The
 * dialog helpers report clicks only as Handler messages with caller-chosen what codes, so the
 * caller's handleMessage must switch on those codes. The only mutable shared state is the cached
 * BosClient, created on first request under the class lock.
 */
package com.bravovan.bravovan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidubce.services.bos.BosClient;

import org.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具：请求参数、本地存储、尺寸、格式化、校验和对话框。
 */
public class Tool {
    /**
     * Every preference helper reads and writes this one file, so keys must be unique across all
     * callers.
     */
    private static final String SHARED_NAME = "yitaohui_config";
    /** 百度 BOS 服务地址，文件上传到 http://<bucket>.bj.bcebos.com/<key> */
    private static final String BOS_ENDPOINT = "https://bj.bcebos.com";
    /**
     * Created by getBosClient on first use and reused for the rest of the process.
     */
    private static BosClient bosClient;

    // ---------------- 请求参数 ----------------

    /**
     * 接口请求：POST，表单参数 data 为 JSON 字符串。
     */
    public static RequestParams getParams(String data, Context context, String url) {
        return getParams(data, context, url, null);
    }

    /**
     * 接口请求：POST，表单参数 data 为 JSON 字符串，tk 为用户令牌（为空时不传）。
     */
    public static RequestParams getParams(String data, Context context, String url, String tk) {
        // The context argument is not read; the JSON text goes under the single body field "data".
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("data", data);
        // A null or empty token omits the tk field entirely rather than sending an empty value.
        if (!TextUtils.isEmpty(tk)) {
            params.addBodyParameter("tk", tk);
        }
        return params;
    }

    /** 钱包接口请求，参数形式与 getParams 相同 */
    public static RequestParams getWalletParams(String data, Context context, String url, String tk) {
        // Delegates unchanged, so wallet requests carry the same data and tk fields.
        return getParams(data, context, url, tk);
    }

    public static void goNoNetWork(Context context) {
        ToastUtils.showToast(context, "网络连接不可用，请检查网络设置");
    }

    // ---------------- 本地存储 ----------------

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringShared(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk asynchronously, so a get
        // right after a set already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    /** 没有保存过时返回 "" */
    public static String getStringShared(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void setIntShared(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /** 没有保存过时返回 0 */
    public static Integer getIntShared(Context context, String key) {
        // A stored 0 and a missing key read the same; the int default is boxed into the Integer
        // return value.
        return sp(context).getInt(key, 0);
    }

    public static void setBooleanShared(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanShared(Context context, String key) {
        // Missing keys read as false.
        return sp(context).getBoolean(key, false);
    }

    // ---------------- 尺寸和界面 ----------------

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: 1dp at density
        // 2.75 is 2.75, plus 0.5 gives 3.25, cast to 3.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getwindowWidth(Context context) {
        // Reads the current display metrics, so width and height swap when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getwindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 透明状态栏，内容延伸到状态栏下。hideStatusBarBackground 为 false 时状态栏留一层半透明底色。
     */
    public static void translucentStatusBar(Context context, boolean hideStatusBarBackground) {
        // setStatusBarColor exists only from Lollipop and only an Activity has a window, so every
        // other case returns without changes.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        // The translucent flag must be cleared for the colour set below to take effect, and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 0x33000000 is black with alpha 0x33, about 20% opacity.
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x33000000);
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps the
        // insets steady as system bars show and hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** 嵌在滚动布局里的 ListView 按全部子项计算高度 */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflates a fresh view for every item with no recycling; measure(0, 0) passes
            // UNSPECIFIED specs, so each item reports its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between items: 5 items of 100px with 2px dividers give 500 + 2*4 =
        // 508, and an empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    // ---------------- 格式化 ----------------

    public static String formatDate(long time, String pattern) {
        // pattern goes straight to SimpleDateFormat, so an invalid pattern throws
        // IllegalArgumentException; times use the default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** time 为毫秒数的文本；不是数字时原样返回 */
    public static String formatDate(String time, String pattern) {
        // Null or empty text becomes "", and non-numeric text such as "abc" is returned as given.
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            return formatDate(Long.parseLong(time.trim()), pattern);
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /** 距离（米）：不足 1 公里显示米，否则显示公里 */
    public static String formatDistance(double meters) {
        // Below 1000 the value is truncated to whole metres, e.g. 999.9 gives "999m"; from 1000 up
        // one decimal of kilometres is shown, e.g. 1234 gives "1.2km".
        if (meters < 1000) {
            return (int) meters + "m";
        }
        // Locale.US forces a dot as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%.1fkm", meters / 1000);
    }

    public static String formatDistance(int meters) {
        return formatDistance((double) meters);
    }

    public static String formatDistance(String meters) {
        if (TextUtils.isEmpty(meters)) {
            return "";
        }
        try {
            // Unparseable text is returned unchanged so the caller can still display it.
            return formatDistance(Double.parseDouble(meters.trim()));
        } catch (NumberFormatException e) {
            return meters;
        }
    }

    /** 金额保留两位小数 */
    public static String priceFormat(double price) {
        // Always two decimals with a dot separator: 3.1 gives "3.10" and 2.999 gives "3.00".
        return String.format(Locale.US, "%.2f", price);
    }

    /** 四舍五入到分 */
    public static String getRoundingPrice(double price) {
        return priceFormat(price);
    }

    /** 带颜色的 Html 文本，colorRes 为颜色资源 */
    public static String getColorHtmlText(Context context, int colorRes, String text) {
        // Masking with 0xFFFFFF drops the alpha byte so the colour fits the #RRGGBB form of a font
        // tag; text is inserted as is and read as HTML markup.
        int color = ContextCompat.getColor(context, colorRes) & 0xFFFFFF;
        return "<font color=\"#" + String.format("%06X", color) + "\">" + text + "</font>";
    }

    // ---------------- 校验 ----------------

    /** 手机号：1 开头的 11 位数字 */
    public static boolean isPhoneNO(String phone) {
        // After trimming, any 11 digits starting with 1 pass, e.g. "12345678901"; isMobileNO is
        // stricter about the second digit.
        return phone != null && Pattern.matches("^1\\d{10}$", phone.trim());
    }

    /** 手机号：13x-19x 号段的 11 位数字 */
    public static boolean isMobileNO(String mobile) {
        // Requiring a second digit of 3-9 rejects numbers such as "12012345678".
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile.trim());
    }

    /** 固定电话：可带 3-4 位区号（可用 - 分隔），号码 7-8 位 */
    public static boolean isTelePhoneNO(String tel) {
        // Accepts "010-12345678", "02112345678" or a bare "1234567"; the local number itself
        // cannot start with 0.
        return tel != null && Pattern.matches("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$", tel.trim());
    }

    /** 密码：6-20 位，数字、字母、符号中至少两种 */
    public static boolean isPassWord(String password) {
        // The lookaheads reject all digits, all letters or all symbols, and \S forbids whitespace:
        // "abc123" passes, "123456" and "abc 12" fail; unlike the other checks the input is not
        // trimmed.
        return password != null
                && Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)(?![^0-9a-zA-Z]+$)\\S{6,20}$", password);
    }

    public static boolean isEmail(String email) {
        return email != null
                && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email.trim());
    }

    /** 全为汉字（允许少数民族姓名中的间隔号） */
    public static boolean isChinese(String text) {
        // 4E00-9FA5 is the common CJK ideograph range; the middle dot may only join two runs of
        // characters, so a leading, trailing or doubled dot fails.
        return text != null && Pattern.matches("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$", text.trim());
    }

    /** 居民身份证号：18 位（校验末位）或 15 位 */
    public static boolean isCardId(String id) {
        if (id == null) {
            return false;
        }
        // Upper-casing lets a lowercase x check character match.
        id = id.trim().toUpperCase(Locale.US);
        // The 15-digit form is accepted on format alone, with no date or checksum test.
        if (Pattern.matches("^[1-9]\\d{14}$", id)) {
            return true;
        }
        if (!Pattern.matches("^[1-9]\\d{16}[0-9X]$", id)) {
            return false;
        }
        // Characters 7-14 hold the birth date as yyyyMMdd; non-lenient parsing rejects impossible
        // dates such as month 13, and a date later than now also fails.
        String birth = id.substring(6, 14);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        df.setLenient(false);
        try {
            Date d = df.parse(birth);
            if (d.getTime() > System.currentTimeMillis()) {
                return false;
            }
        } catch (java.text.ParseException e) {
            return false;
        }
        // The weighted sum modulo 11 indexes the table of expected last characters, e.g. a
        // remainder of 2 requires the check character X.
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] check = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Only the first 17 characters are weighted; the regex above guarantees they are
            // digits, so subtracting '0' yields 0-9.
            sum += (id.charAt(i) - '0') * weight[i];
        }
        return check[sum % 11] == id.charAt(17);
    }

    // ---------------- 系统状态 ----------------

    public static boolean isGPSOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // Either the GPS or the network provider counts as location being on, so a device with
        // only network location enabled reports true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** 是否安装了微信 */
    public static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact match on the WeChat package name.
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        if (infos != null) {
            for (PackageInfo info : infos) {
                if ("com.tencent.mm".equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 应用是否在后台（没有前台进程运行本应用） */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager is treated as background.
        if (am == null) {
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a foreground-importance process whose package list includes this app's
                // package means foreground; anything else, including a null process list, returns
                // true.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** className 指定的页面是否在最前面 */
    @SuppressWarnings("deprecation")
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // getRunningTasks is deprecated and since Lollipop reports only the caller's own tasks, so
        // another app's activity at the top is not seen here.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            // Compares the fully qualified class name, not the simple name.
            return className.equals(tasks.get(0).topActivity.getClassName());
        }
        return false;
    }

    // ---------------- 对话框 ----------------

    /**
     * 确认对话框：点“取消”发 cancelWhat，点“确定”发 okWhat 给 handler。
     */
    public static void createDialog(String msg, Context context, Handler handler, int cancelWhat, int okWhat) {
        // Cancelable, so pressing back closes the dialog without sending either message.
        showTwoButtonDialog(msg, context, handler, cancelWhat, okWhat, "确定", true);
    }

    /**
     * 不可取消的提示对话框（如账号在别处登录），两个按钮分别发 cancelWhat / okWhat。
     */
    public static void createDialog2(String msg, Context context, Handler handler, int cancelWhat, int okWhat) {
        // Not cancelable, so the dialog closes only through one of its two buttons.
        showTwoButtonDialog(msg, context, handler, cancelWhat, okWhat, "重新登录", false);
    }

    private static void showTwoButtonDialog(String msg, Context context, final Handler handler,
                                            final int cancelWhat, final int okWhat, String okText, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // handler must not be null; each button dismisses first and then sends
                        // only the what code, with no arg or obj.
                        handler.sendEmptyMessage(cancelWhat);
                    }
                })
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(okWhat);
                    }
                })
                .show();
    }

    /**
     * 输入对话框：“取消”发 cancelWhat；“确定”发 okWhat，输入内容在 msg.getData() 的 "content"；
     * “扫一扫”发 scanWhat。
     */
    public static void createEditDialog(String hint, Context context, final Handler handler,
                                        final int cancelWhat, final int okWhat, final int scanWhat) {
        final EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setSingleLine(true);
        new AlertDialog.Builder(context)
                .setTitle(hint)
                .setView(editText)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(cancelWhat);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank entry shows a toast and sends cancelWhat instead of okWhat;
                        // AlertDialog closes the dialog after any button click anyway.
                        String content = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.showToast(editText.getContext(), "请输入内容");
                            handler.sendEmptyMessage(cancelWhat);
                            return;
                        }
                        dialog.dismiss();
                        // The text travels in the Message's data Bundle under "content", not in
                        // obj.
                        Message msg = handler.obtainMessage(okWhat);
                        Bundle bundle = new Bundle();
                        bundle.putString("content", content);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                })
                .setNeutralButton("扫一扫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(scanWhat);
                    }
                })
                .show();
    }

    // ---------------- 上传 ----------------

    /** 百度 BOS 上传客户端 */
    public static synchronized BosClient getBosClient() {
        // Synchronized on the class, so concurrent first calls still create only one client,
        // configured only by the endpoint string.
        if (bosClient == null) {
            bosClient = new BosClient(BOS_ENDPOINT);
        }
        return bosClient;
    }
}
