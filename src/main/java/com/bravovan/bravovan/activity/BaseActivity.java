/*
 * Shared base for the app's screens. It keeps the activity as a context and gives subclasses an
 * optional loading dialog, which they create themselves and then show or hide through guarded
 * helpers. It also has thin wrappers for starting and finishing activities, a keyboard hider, and
 * three app-wide broadcasts. All broadcasts use the single action from Constants and differ only
 * in the "key" extra, so a receiver registered for that action tells them apart by that string.
 */
package com.bravovan.bravovan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.Constants;

/**
 * 所有页面的基类：上下文、加载对话框、页面跳转和广播。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Context context;
    /**
     * Null until a subclass assigns it, usually with createLoadingDialog in initView; dialogShow
     * and dialogDismiss do nothing while it is null.
     */
    protected Dialog loadingDialog;
    /** 对话框类型，子类按需设置 */
    protected int dialogType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after the framework call, so subclass code that follows super.onCreate can
        // pass context to dialogs and helpers.
        context = this;
    }

    /** 初始化界面，子类重写 */
    protected void initView() {
    }

    @Override
    public void onClick(View v) {
    }

    public void enterActivity(Intent intent) {
        startActivity(intent);
    }

    public void enterActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void exitActivity() {
        finish();
    }

    /**
     * 创建加载对话框，msg 为空时只显示进度圈。
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.loading_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.loading_dialog_text);
        if (TextUtils.isEmpty(msg)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(msg);
        }
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Back can close the dialog, but a touch outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void dialogShow() {
        // Skipped when already showing, so overlapping requests do not open it twice, and skipped
        // while the activity is finishing, so no window is shown over a screen that is going away.
        if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dialogDismiss() {
        // Safe to call repeatedly: a hidden or absent dialog is left alone, which lets several
        // callbacks of one request each call this.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** 隐藏软键盘 */
    public void hinKkeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 退出登录，通知主界面回到首页 */
    public void logoutBrodCast() {
        sendKeyBroadcast("logout");
    }

    /** 去购物车：主界面切到购物车，商品/店铺页关闭 */
    public void sendShoppingCarBrodCast() {
        sendKeyBroadcast("shoppingcar");
    }

    /** 购物车数量变化，相关页面刷新 */
    public void updateShoppingcarNum() {
        sendKeyBroadcast("shoppingcarNum");
    }

    /**
     * Receivers filter on Constants.INTENT_ACTION and read the "key" extra, for example "logout",
     * "shoppingcar" or "shoppingcarNum".
     */
    private void sendKeyBroadcast(String key) {
        Intent intent = new Intent();
        intent.setAction(Constants.INTENT_ACTION);
        intent.putExtra("key", key);
        sendBroadcast(intent);
    }
}
