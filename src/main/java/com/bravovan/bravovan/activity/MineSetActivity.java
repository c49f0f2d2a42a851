/*
 * Settings screen for the signed-in user, whose record is the inherited `user` field. On creation
 * it fills in the app version and the cache size, and shows the store open/closed switch only for
 * users of type "2". Taps go to one handler that opens the address, about and feedback screens or
 * asks before clearing the cache. The same handler sends a store-state toggle to the server and
 * asks the server for the current app version. Logging out drops the stored user table, blanks the
 * saved login fields and sends a logout broadcast before closing. The switch image always mirrors
 * `user.getStoreState()`, and the local record changes only after the server accepts a toggle.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.bean.VersionBean;
import com.bravovan.bravovan.utils.CleanMessageUtil;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MineSetActivity extends MineBaseActivity implements View
        .OnClickListener {

    private RelativeLayout addressLay;
    private RelativeLayout feedLay;
    private RelativeLayout versionLay;
    private RelativeLayout aboutUsLay;
    private RelativeLayout serviceLay;
    private Button loginOutBtn;
    private Context context;
    private TextView versionTv;
    private TextView cleanTv;
    private RelativeLayout cleanLay;
    private ImageView switchBtn;
    private UserBean bean;
    /**
     * Held in a field so the anonymous button listeners built in checkVersion can dismiss the same
     * dialog instance.
     */
    private AlertDialog mUpdateDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_set_layout);
        bean = SqlUtil.getUser();
        context = this;
        // The inherited loadingDialog is shown and dismissed only around the store toggle request
        // in goTraggerShop.
        loadingDialog = createLoadingDialog(context, "请稍后···");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("我的设置");
        addressLay = (RelativeLayout) findViewById(R.id.addressLay);
        addressLay.setOnClickListener(this);
        feedLay = (RelativeLayout) findViewById(R.id.feedLay);
        feedLay.setOnClickListener(this);
        versionLay = (RelativeLayout) findViewById(R.id.versionLay);
        versionLay.setOnClickListener(this);
        aboutUsLay = (RelativeLayout) findViewById(R.id.aboutUsLay);
        aboutUsLay.setOnClickListener(this);
        serviceLay = (RelativeLayout) findViewById(R.id.serviceLay);
        switchBtn = (ImageView) findViewById(R.id.switch_btn);
        serviceLay.setOnClickListener(this);
        // Only type "2" sees the store row; a stored state of 1 shows the "on" image and every
        // other value shows "off".
        if (user.getType().equals("2")) {
            serviceLay.setVisibility(View.VISIBLE);//只有商家可以显示营业状态
            if (user.getStoreState() == 1) {
                switchBtn.setImageResource(R.mipmap.switch_on_btn);
            } else {
                switchBtn.setImageResource(R.mipmap.switch_off_btn);
            }
        } else {
            serviceLay.setVisibility(View.GONE);//只有商家可以显示营业状态
        }
        loginOutBtn = (Button) findViewById(R.id.loginOutBtn);
        loginOutBtn.setOnClickListener(this);
        versionTv = (TextView) findViewById(R.id.versionTv);
        // The label keeps its layout text when no version string comes back.
        String version = MineUtils.getVersion(context);
        if (version != null) {
            versionTv.setText(version);
        }
        cleanTv = (TextView) findViewById(R.id.cleanTv);
        cleanLay = (RelativeLayout) findViewById(R.id.cleanLay);
        cleanLay.setOnClickListener(this);
        // Computing the cache size can throw, so on failure the label just keeps its layout text
        // and the screen still opens.
        try {
            cleanTv.setText(CleanMessageUtil.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.addressLay:
                Intent i = new Intent();
                // The address manager is opened with an int "type" of 1; the feedback and about
                // screens get different extras or none.
                i.putExtra("type", 1);
                i.setClass(context, AddressMangerActivity.class);
                startActivity(i);
                break;
            case R.id.serviceLay:
                // A stored state of 2 only sets the "off" image and sends nothing, while 0, 1 or
                // any other value sends a toggle request.
                if (user.getStoreState() == 2) {
                    switchBtn.setImageResource(R.mipmap.switch_off_btn);
                } else {
                    goTraggerShop();
                }
                break;
            case R.id.aboutUsLay:
                i = new Intent();
                i.setClass(context, MineWebActivity.class);
                i.putExtra("type", "about");
                startActivity(i);
                break;
            case R.id.versionLay:
                checkVersion();
                break;
            case R.id.feedLay:
                i = new Intent();
                i.setClass(context, MineFeedActivity.class);
                startActivity(i);
                break;
            case R.id.cleanLay:
                // The cache is cleared only from the dialog callback in DiaListener, not here.
                MineUtils.showNormalDialog(context, "确认清理缓存？", new
                        DiaListener());
                break;
            case R.id.loginOutBtn:
                // The table drop and the blanking of loginType, password and openId share one try,
                // so a DbException skips the three preference writes.
                try {
                    SqlUtil.db.dropTable(UserBean.class);
                    SqlUtil.getUser();
                    Tool.setStringShared(context, "loginType", "");
                    Tool.setStringShared(context, "password", "");
                    Tool.setStringShared(context, "openId", "");
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // These run outside the try, so the flag is set, the broadcast sent and the screen
                // closed even when the table drop failed.
                Tool.setBooleanShared(context, "isLoginBack", true);
                logoutBrodCast();
                finish();
                break;
        }
    }

    /**
     * Posts the opposite of the current store state with the user's token, then flips the switch
     * and saves the record only when the server returns ret 1. For example, a stored state of 1
     * sends {"state":0}, and on success the image turns "off" and the state becomes 0.
     */
    private void goTraggerShop() {
        if (!HttpUtil.isNetworkConnected
                (this)) {
            Tool.goNoNetWork(context);
        } else {
            // The check keeps repeated taps from calling show on a dialog that is already open;
            // onFinished hides it again.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put
                        ("state", user.getStoreState() == 1 ? 0 : 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool
                    .getParams(ob.toString(), this, "https://www.app.example/rest/home/storeTuened.shtml", user
                            .getTk()), new Callback
                    .CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    // If parsing gives null, no toast appears and nothing changes apart from the
                    // loading dialog closing.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        ToastUtils.showToast(bean.getMsg());
                        // The server message is shown whatever ret is, but only ret 1 changes the
                        // local state.
                        if (bean.getRet() == 1) {
                            // This mirrors the value sent in the request: 1 becomes 0 with the
                            // "off" image, and any other value becomes 1 with the "on" image.
                            if (user.getStoreState() == 1) {
                                switchBtn.setImageResource(R.mipmap
                                        .switch_off_btn);
                                user.setStoreState(0);
                            } else {
                                switchBtn.setImageResource(R.mipmap
                                        .switch_on_btn);
                                user.setStoreState(1);
                            }
                            // Saving the flipped state means a later SqlUtil.getUser() read
                            // returns the new value, not the one loaded at startup.
                            try {
                                SqlUtil.db.saveOrUpdate(user);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On a failed request the state and the switch image stay as they were.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {

                    // The loading dialog is hidden here for every outcome, including errors and
                    // cancellation.
                    if (loadingDialog != null && loadingDialog
                            .isShowing()) {
                        loadingDialog.dismiss();
                    }

                }
            });
        }
    }

    /**
     * Posts an empty JSON body without a token and compares the installed version string with the
     * server's. Any difference builds the update dialog from the server remark, so a server
     * version lower than the installed one also prompts.
     */
    private void checkVersion() {
        if (!HttpUtil.isNetworkConnected
                (this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams
                    (ob.toString(), this, "https://www.app.example/rest/appuser/getVersion.shtml"), new Callback
                    .CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 1) {
                            // Parses the data field of the response into a VersionBean that
                            // supplies the version, remark, compulsory flag and download URL.
                            final VersionBean versionBean = new Gson()
                                    .fromJson(bean.getData(), VersionBean
                                            .class);
                            // This is plain string inequality, so "1.2" against "1.3" prompts, and
                            // identical strings build no dialog at all.
                            if (!MineUtils.getVersion(context).equals
                                    (versionBean.getVersion())) {//需要升级
                                mUpdateDialog = new AlertDialog(MineSetActivity
                                        .this);
                                mUpdateDialog.setTitle("提示");
                                mUpdateDialog.setMessage(versionBean
                                        .getRemark());
                                // Only an optional update gets a cancel button, which is placed in
                                // the positive slot; a compulsory one offers just the confirm
                                // button.
                                if (!versionBean.isCompel()) {//不是强制更新
                                    mUpdateDialog.setPositiveButton(context
                                                    .getResources().getString
                                                            (R.string.cancel),
                                            new
                                                    View
                                                            .OnClickListener
                                                            () {
                                                        @Override
                                                        public void onClick
                                                                (View v) {
                                                            mUpdateDialog
                                                                    .dismiss();
                                                        }
                                                    }
                                    );
                                }
                                mUpdateDialog.setNegativeButton(context
                                                .getResources().getString(R
                                                        .string.sure),
                                        new View
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // For a compulsory update the dialog stays open
                                                // after the browser starts, so coming back to the
                                                // app still shows it.
                                                if (!versionBean.isCompel()) {
                                                    mUpdateDialog.dismiss();
                                                }
                                                // The download URL is handed to ACTION_VIEW, so the
                                                // system picks which app opens it.
                                                Uri uri = Uri.parse
                                                        (versionBean.getUrl());
                                                Intent intent = new Intent
                                                        (Intent.ACTION_VIEW,
                                                                uri);
                                                startActivity(intent);
                                            }
                                        }
                                );
                            }
                        } else {
                            // A ret other than 1 shows the server message as a short toast and
                            // builds no dialog.
                            Toast.makeText(MineSetActivity.this, bean.getMsg()
                                    , Toast
                                            .LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures are only logged and the user sees no message.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Handles the confirm dialog from the cache row: it clears the cache, then reads the size
     * again so the label shows what is left.
     */
    class DiaListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The cache is cleared through the application context, while the size below is read
            // through the activity context.
            CleanMessageUtil.clearAllCache(getApplicationContext());
            try {
                cleanTv.setText(CleanMessageUtil.getTotalCacheSize(context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
