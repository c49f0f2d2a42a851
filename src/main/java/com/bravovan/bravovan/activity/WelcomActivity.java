/*
 * Shows a splash layout and, after a two-second delay, chooses the next screen. On first launch it
 * opens the guide screen. Otherwise it opens the main screen, first silently logging in again when
 * a user is stored locally. The phone login and the third-party login each post a JSON body and,
 * on success, replace the stored user table with the returned user. When the server rejects the
 * login, both clear the stored user, login type, password and openId, send a logout broadcast, and
 * then open the main screen. Pressing back and onDestroy both remove the pending runnable, so
 * navigation cannot fire after the screen has gone.
 */
package com.bravovan.bravovan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.SCSJApplication;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.User;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class WelcomActivity extends BaseActivity {
    /**
     * Preferences file holding the "isFirstIn" flag; a missing key reads as true, so a fresh
     * install always goes to GuideActivity. Nothing in this class writes the flag.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    /** 判断是否是第一次开启应用 */
    private boolean isFirstIn = false;
    /**
     * User read from the local database in onCreate; null means no saved login, so the runnable
     * skips any automatic login.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);// 初始化页面
        // Read once, before the delay; the runnable uses this snapshot, not a fresh read two
        // seconds later.
        userBean = SqlUtil.getUser();
        mStart = new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Read inside the runnable, so the flag reflects its value when the delay ends
                // rather than when onCreate ran.
                SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
                isFirstIn = preferences.getBoolean("isFirstIn", true);
                if (isFirstIn) {
                    // 如果是第一次开启应用,直接进入向导页
                    Intent intent = new Intent();
                    intent.setClass(WelcomActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (userBean == null) {
                        // 进入主页
                        goMian();
                    } else {
                        // Order matters: "phone" sends the stored phone and password; any other
                        // non-empty type is treated as a third-party provider and sends the stored
                        // openId; an empty type opens the main screen without logging in.
                        if (Tool.getStringShared(context, "loginType").equals("phone")) {
                            phoneLogin(userBean.getPhone(), Tool.getStringShared(context, "password"));
                        } else if (!TextUtils.isEmpty(Tool.getStringShared(context, "loginType"))) {
                            goLoginByThird(Tool.getStringShared(context, "openId"), Tool.getStringShared(context, "loginType"));
                        } else {
                            goMian();
                        }
                    }
                }
            }
        };
        // Posting with a 2000 ms delay and keeping the Runnable in mStart lets onKeyDown and
        // onDestroy cancel exactly this callback.
        handler.postDelayed(mStart, 2000);
    }

    /**
     * 进入主页
     */
    private void goMian() {
        // 进入主页
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Must be the same instance that was posted, because removeCallbacks matches by reference.
     */
    Runnable mStart = null;
    /**
     * Static, so it is shared by every instance of this activity; cleanup depends on each instance
     * removing its own mStart.
     */
    private static Handler handler = new Handler() {
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during the splash removes the pending runnable before finishing; otherwise it would
        // still start the next screen after the user left. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacks(mStart);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Covers teardown paths other than the back key, for example the system destroying the
        // activity during the delay.
        handler.removeCallbacks(mStart);
        super.onDestroy();
    }

    // 普通用户登录
    private void phoneLogin(String phone, String password) {
        // Without a connection, the no-network screen is opened and no request is sent; this
        // activity is not finished on that path.
        if (!HttpUtil.isNetworkConnected(WelcomActivity.this)) {
            Tool.goNoNetWork(context);
        } else {
            // 配置接口层数据
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", phone);
                ob.put("userPasswd", password);
                ob.put("clientId", SCSJApplication.getInstance().clientId);
                ob.put("userLoginIp", "192.168.0.1");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>phone=" + phone);
            // 调取接口
            x.http().post(Tool.getParams(ob.toString(), this, "https://api.shop.example/rest/appuser/login2.shtml", ""), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String ss) {
                    MyLog.e("请求成功", "成功" + ss);
                    BaseBean b = BaseBean.praseJSONObject(ss);
                    if (b != null) {
                        // A ret of 1 means success and data holds the User JSON. The UserBean
                        // table is dropped before saving, so only the freshly returned user
                        // remains stored.
                        if (b.getRet() == 1) {
                            User userBean = new Gson().fromJson(b.getData(),
                                    User.class);
                            if (userBean != null) {
                                try {
                                    SqlUtil.db.dropTable(UserBean.class);
                                    SqlUtil.db.save(userBean.getUser());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                goMian();
                            }
                        } else {
                            // Any non-1 ret is treated as a rejected login: the stored user and
                            // all saved credentials are cleared, so the next launch takes the
                            // plain goMian path instead of retrying.
                            try {
                                SqlUtil.db.dropTable(UserBean.class);
                                Tool.setStringShared(context, "loginType", "");
                                Tool.setStringShared(context, "password", "");
                                Tool.setStringShared(context, "openId", "");
                                SqlUtil.getUser();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            // Sent after local state is cleared, so other screens react to an
                            // already-emptied login state.
                            logoutBrodCast();
                            goMian();
                        }
                    } else {
                        // A response that cannot be parsed leaves stored credentials untouched and
                        // simply continues to the main screen.
                        goMian();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean b) {
                    ex.printStackTrace();
                    // A network or server error keeps the stored credentials, so the next launch
                    // retries the same login.
                    ToastUtils.showToast(getString(R.string.connect_error));
                    goMian();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    /**
     * 通过第三方登录登陆
     *
     */
    private void goLoginByThird(String openId, final String type) {

        String clentId = SCSJApplication.getInstance().clientId;
        JSONObject ob = new JSONObject();
        try {
            ob.put("openId", openId);
            ob.put("type", type);
            ob.put("clientId", clentId);
            ob.put("userLoginIp", "192.168.0.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        // This string is built only for the debug log; the post below builds its parameters again
        // from the same data and URL.
        String paramString = Tool.getParams(data, this, "https://api.shop.example/rest/appuser/loginBythred.shtml").toString();
        MyLog.d("Welcome", "服务器请求地址：http://api.shop.example/rest/appuser/loginBythred.shtml?" + paramString);
        x.http().post(Tool.getParams(data, this, "https://api.shop.example/rest/appuser/loginBythred.shtml"), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String ss) {
                MyLog.d("Welcome", "请求成功" + ss);
                BaseBean b = BaseBean.praseJSONObject(ss);
                if (b != null) {
                    // Same success handling as the phone path, except that goMian here runs inside
                    // the try, after the save.
                    if (b.getRet() == 1) {// 登陆成功
                        User userBean = new Gson().fromJson(b.getData(),
                                User.class);
                        if (userBean != null) {
                            try {
                                SqlUtil.db.dropTable(UserBean.class);
                                SqlUtil.db.save(userBean.getUser());
                                goMian();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Unlike the phone path, the server's message is shown before the login
                        // state is cleared.
                        ToastUtils.showToast(b.getMsg());
                        try {
                            SqlUtil.db.dropTable(UserBean.class);
                            Tool.setStringShared(context, "loginType", "");
                            Tool.setStringShared(context, "password", "");
                            Tool.setStringShared(context, "openId", "");
                            SqlUtil.getUser();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        logoutBrodCast();

                        goMian();
                    }
                } else {
                    goMian();
                }


            }

            @Override
            public void onError(Throwable ex, boolean b) {
                MyLog.e("Wwelcome", "http请求失败：" + ex.toString());
                // The error, cancel and finish callbacks all call dialogDismiss; onFinished also
                // follows a successful response, so the dialog is dismissed whatever the outcome.
                dialogDismiss();
                goMian();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }


}
