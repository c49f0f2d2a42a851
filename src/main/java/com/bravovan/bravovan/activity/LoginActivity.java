/*
 * Drives the phone, WeChat and QQ sign-in screen, plus a registration form that shares the same
 * activity by swapping which of two layouts is visible. Phone login and registration check the
 * inputs locally, then post JSON to the server through xUtils. A successful reply is parsed with
 * Gson and replaces the locally stored user row, a login broadcast is sent, and the activity
 * finishes. The third-party paths first authorize through ShareSDK, and QQ also fetches a unionid.
 * Each then ends in goLoginByThird. The `isClick` flag, the shared `handler` and the `platform`
 * field carry state between the SDK callbacks and the network calls.
 */
package com.bravovan.bravovan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.User;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.service.RegisterCodeTimerService;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.RegisterCodeTimer;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.top_layout)
    private RelativeLayout topLayout;
    @ViewInject(R.id.login_layout)
    private View loginLayout;
    @ViewInject(R.id.top_iv)
    private ImageView topIv;
    @ViewInject(R.id.register_cancel_btn)
    private ImageView cancelBtn;
    @ViewInject(R.id.phone_et_1)
    private EditText loginPhoneEt;
    @ViewInject(R.id.psw_et)
    private EditText loginPswEt;
    @ViewInject(R.id.register_layout)
    private View registerLayout;
    @ViewInject(R.id.register_phone_et)
    private EditText registerPhoneEt;
    @ViewInject(R.id.register_code_et)
    private EditText registerCodeEt;
    @ViewInject(R.id.register_psw_et)
    private EditText registerPswEt;
    @ViewInject(R.id.send_code_btn)
    private Button mSendCode;
    @ViewInject(R.id.checkbox)
    private CheckBox checkBox;
    @ViewInject(R.id.xieyi)
    private TextView xieyi;
    @ViewInject(R.id.tuijian_code_et)
    private EditText tuijianCodeEt;
    /**
     * Guards both third-party login buttons against double taps. It is set when an authorization
     * starts and cleared on SDK error, on cancel, on client-unavailable messages and on every
     * onResume.
     */
    private boolean isClick = false;
    /**
     * These are filled only by the third-party path (`thirdType`, `clentId`, `openId`) and by the
     * phone-login button (`loginPhone`, `loginPassword`), and start as empty strings.
     */
    private String thirdType = "", clentId = "", loginPhone = "", loginPassword = "", openId = "";
    /**
     * Request codes for the camera and phone-state permission prompts. onRequestPermissionsResult
     * tells the two replies apart by these values.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 101;
    private static final int PHONE_REQUEST_CODE = 102;
    private static String TAG = "LoginActivity";
    /**
     * Created during field setup, so it binds to the activity's main-thread looper. ShareSDK
     * callbacks post here so that the dialog, toasts and follow-up requests run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by the QQ onComplete callback with the authorized Platform as `obj`. Its
                // access token is exchanged for a unionid before the server login.
                case 101:
                    if (loadingDialog != null && !LoginActivity.this.isFinishing()) {
                        loadingDialog.show();
                    }
                    platform=(Platform) msg.obj;
                    getUnionid(platform.getDb().getToken());
                    break;
                // Logs in with WeChat using the platform's stored user id as the open id, instead
                // of the unionid used by WEIXINLogin's own callback.
                case 102:
                    if (loadingDialog != null && !LoginActivity.this.isFinishing()) {
                        loadingDialog.show();
                    }
                    platform=(Platform) msg.obj;
                    thirdType="wx";
                    goLoginByThird(platform.getDb().getUserId().toString(), "user_wxopenid");
                    break;
                // Sent by WeChat onError when the client is missing or the timeline is
                // unsupported. Both cases show the same toast and re-enable the buttons.
                case 103:
                case 104:
                    ToastUtils.showToast(getString(R.string.wechat_client_inavailable));
                    isClick=false;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Platform platform;
    /**
     * When true, leaving this screen opens MainActivity on a fresh task instead of just closing.
     * It is reloaded from shared preferences on each resume.
     */
    private boolean isLoginBack = false;
    /**
     * Stays empty until READ_PHONE_STATE is granted, so a request sent before that carries an
     * empty `clientId`.
     */
    private String jpushid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window up when the keyboard opens instead of resizing it, so the
        // fixed-height header keeps its size.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN);
        // Must run before initView, which reads the injected views and would otherwise fail on
        // null fields.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onResume() {
        // Read again on every resume because another screen may have changed the flag while this
        // one was in the background.
        isLoginBack = Tool.getBooleanShared(context, "isLoginBack");
        isClick=false;
        super.onResume();
    }

    @Override
    protected void initView() {
        // The timer service and the local RegisterCodeTimer both report to `mCodeHandler`, which
        // rewrites the send-code button text. The timer is built with 60000 and 1000 as its two
        // durations.
        RegisterCodeTimerService.setHandler(mCodeHandler);
        mCodeTimer = new RegisterCodeTimer(60000, 1000, mCodeHandler);
        loginPhoneEt.requestFocus();
        loadingDialog = createLoadingDialog(context, "请稍等...");
        // Sizes the header to the full window width with a 3:2 ratio. For example, a width of 1080
        // gives a height of 1080 * 2 / 3 = 720.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        lp.width = Tool.getwindowWidth(context);
        lp.height = lp.width * 2 / 3;
        topLayout.setLayoutParams(lp);
        // The JPush registration id is read only once this permission is held. If it has to be
        // requested, the id is fetched in onRequestPermissionsResult instead.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_REQUEST_CODE);
        } else {
            jpushid = JPushInterface.getRegistrationID(this);
        }
    }

    /**
     * xUtils routes clicks from every listed view id to this method. A view id not in this list
     * never reaches the switch.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.register_cancel_btn, R.id.login_btn, R.id.register_tv, R.id.forget_psw_tv,
                    R.id.register_btn, R.id.login_right_now, R.id.send_code_btn, R.id.wx_login_iv,
                    R.id.qq_login_iv, R.id.xieyi, R.id.scan_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.register_cancel_btn:
                // On the registration form the close button returns to the login form. On the
                // login form it leaves the screen the same way the back key does.
                if (registerLayout.isShown()) {
                    registerLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                    loginPhoneEt.requestFocus();
                    topIv.setImageResource(R.mipmap.login_top_ic);
                    cancelBtn.setImageResource(R.mipmap.white_login_cancel_ic);
                } else {
                    if (isLoginBack) {
                        isLoginBack = false;
                        Tool.setBooleanShared(context, "isLoginBack", isLoginBack);
                        Intent intent = new Intent(context, MainActivity.class);
                        // CLEAR_TASK with NEW_TASK drops every activity in the current task, so
                        // MainActivity becomes the only screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        exitActivity();
                    }
                }
                break;
            case R.id.login_btn:
                // Checks run in order: empty phone, phone format, then empty password. Only the
                // first failing check shows a toast, and nothing is sent until all pass.
                loginPhone = loginPhoneEt.getText().toString().trim();
                loginPassword = loginPswEt.getText().toString().trim();
                if (TextUtils.isEmpty(loginPhone)) {
                    ToastUtils.showToast("请输入手机号");
                } else if (!Tool.isPhoneNO(loginPhone)) {
                    ToastUtils.showToast("手机号码输入有误");
                } else if (TextUtils.isEmpty(loginPassword)) {
                    ToastUtils.showToast("请输入密码");
                } else {
                    phoneLogin(loginPhone, loginPassword);
                }
                break;
            case R.id.xieyi:
                Intent intent1 = new Intent();
                intent1.setClass(this, RegisterAgreementActivity.class);
                // The agreement screen gets the type string "xieyi" on the intent rather than an
                // extra.
                intent1.setType("xieyi");
                startActivity(intent1);
                break;
            case R.id.scan_iv:
                // Without camera permission the scanner is started later from
                // onRequestPermissionsResult, and only if the permission is granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE);
                } else {
                    jump2Scan();
                }
                break;
            // Shows the registration form and swaps the header and close icons. The red close icon
            // marks this mode until the user returns to login.
            case R.id.register_tv:
                loginPhoneEt.requestFocus();
                registerLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                topIv.setImageResource(R.mipmap.register_top_ic);
                cancelBtn.setImageResource(R.mipmap.red_login_cancel_ic);
                break;
            case R.id.forget_psw_tv:
                Intent intent = new Intent(context, ForgetPasswordActivity.class);
                enterActivity(intent);
                break;
            case R.id.wx_login_iv:
                WEIXINLogin();
                break;
            case R.id.qq_login_iv:
                QQLogin();
                break;
            // Returns to the login form and restores the login header and white close icon.
            case R.id.login_right_now:
                registerLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                registerPhoneEt.requestFocus();
                topIv.setImageResource(R.mipmap.login_top_ic);
                cancelBtn.setImageResource(R.mipmap.white_login_cancel_ic);
                break;
            case R.id.send_code_btn:
                // A code is requested only for a non-empty phone number that passes
                // Tool.isPhoneNO.
                String phone = registerPhoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号");
                } else if (!Tool.isPhoneNO(phone)) {
                    ToastUtils.showToast("手机号码输入有误");
                } else {
                    getCode(phone);
                }
                break;
            case R.id.register_btn:
                String phoneStr = registerPhoneEt.getText().toString().trim();
                String code = registerCodeEt.getText().toString().trim();
                String password = registerPswEt.getText().toString().trim();
                // Agreement consent is checked first, then phone, code and password. The phone
                // format is not checked here, unlike in the send-code branch, and the password
                // must also pass Tool.isPassWord.
                if (!checkBox.isChecked()) {
                    ToastUtils.showToast("请勾选商超世界注册协议");
                } else if (TextUtils.isEmpty(phoneStr)) {
                    ToastUtils.showToast("请输入手机号");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast("请输入验证码");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast("请输入密码");
                } else if (!Tool.isPassWord(password)) {
                    ToastUtils.showToast("密码必须大于6位，数字，字母或者符号中至少两种组合");
                } else {
                    register(phoneStr, password, code);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity while some view has focus only hides the keyboard
        // and returns whether it was hidden. The event goes to the superclass only when nothing
        // has focus.
        boolean is = false;
        if (this.getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) this
                    .getSystemService(INPUT_METHOD_SERVICE);
            is = mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        } else {
            is = super.onTouchEvent(event);
        }
        return is;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running countdown so it stops posting ticks to `mCodeHandler` after the
        // activity is gone.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }

    /**
     * Starts WeChat authorization through ShareSDK. The callback's unionid is then used as the
     * open id for the server login.
     */
    private void WEIXINLogin() {
        if (isClick) {
            ToastUtils.showToast("您已经点过了，请稍后");
        } else {
            isClick = true;
            // Closes any leftover loading dialog before the external WeChat screen appears.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Platform weibo1 = ShareSDK.getPlatform(Wechat.NAME);
            // Removing a still-valid stored account forces a new authorization each time instead
            // of reusing the cached token.
            if (weibo1.isAuthValid()) {
                weibo1.removeAccount(true);
            }
            // Passing false to SSOSetting keeps client-based authorization enabled, which is why a
            // missing WeChat client shows up as WechatClientNotExistException.
            weibo1.SSOSetting(false);
            weibo1.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    MyLog.e(TAG, "here is third Login==>" + hashMap.toString());
                    thirdType = "wx";
                    // Logs in with the "unionid" entry from the user-info map under the
                    // "user_wxopenid" type and records "wx" as the third-party type.
                    goLoginByThird(hashMap.get("unionid").toString(), "user_wxopenid");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    MyLog.e(TAG, "here is third Login11111==>" + i);
                    isClick = false;
                    // Only the two client-availability errors reach the handler to show a toast.
                    // Any other error just clears `isClick` silently.
                    if (throwable instanceof WechatClientNotExistException) {
                        handler.sendEmptyMessage(103);
                    } else if (throwable instanceof WechatTimelineNotSupportedException) {
                        handler.sendEmptyMessage(104);
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    MyLog.e(TAG, "here is third Login cancel==>");
                    ToastUtils.showToast("微信登录已取消");
                    isClick=false;
                }
            });

            weibo1.authorize();
            // The null argument asks for the currently authorized user, and the reply arrives in
            // onComplete.
            weibo1.showUser(null);//授权并获取用户信息
        }
    }

    /**
     * Mirrors WEIXINLogin but hands the whole Platform to the handler. The QQ unionid must be
     * fetched with the access token before goLoginByThird can run.
     */
    private void QQLogin() {
        if (isClick) {
            ToastUtils.showToast("您已经点过了，请稍后");
        } else {
            isClick = true;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Platform QQPlate = ShareSDK.getPlatform(QQ.NAME);
            if (QQPlate.isAuthValid()) {
                QQPlate.removeAccount(true);
            }
            QQPlate.SSOSetting(false);
            QQPlate.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    MyLog.e(TAG, "here is third Login==>" + hashMap.toString());
                    MyLog.e(TAG, "here is third openid==>" + platform.getDb().getUserId());
                    Message message = new Message();
                    message.obj = platform;
                    message.what = 101;
                    handler.sendMessage(message);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    isClick = false;
                    // Only a missing QQ client gives feedback. Other errors just re-enable the
                    // buttons.
                    if (throwable instanceof QQClientNotExistException) {
                        ToastUtils.showToast(getString(R.string.qq_client_inavailable));
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastUtils.showToast("QQ登录已取消");
                    isClick=false;
                }
            });
            // Unlike the WeChat path there is no separate authorize() call. showUser triggers
            // authorization and returns the user in onComplete.
            QQPlate.showUser(null);
        }
    }

    /**
     * Requests an SMS code with type 1. On success the send button stays disabled until the
     * countdown posts its end message to `mCodeHandler`.
     */
    private void getCode(String phone) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", phone);
                ob.put("type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-server.example/rest/appuser/getCode.shtml", ""),
                    new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MyLog.e("请求成功", "成功" + result);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                // A `ret` of 1 means the code was sent. Any other value shows the
                                // server message and leaves the button enabled for another try.
                                if (bean.getRet() == 1) {
                                    mSendCode.setEnabled(false);
                                    mCodeTimer.start();
                                } else {
                                    ToastUtils.showToast(bean.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFinished() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Registers and signs in at once. A successful reply carries the same user payload as login,
     * which is stored the same way before the activity closes.
     */
    private void register(final String phone, final String password, String code) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", phone);
                ob.put("userPasswd", password);
                ob.put("code", code);
                ob.put("clientId", jpushid);
                ob.put("userLoginIp", "192.168.0.1");
                // The referral code can be typed or filled in by the QR scanner through
                // onActivityResult. It may be empty.
                ob.put("inviterCode",tuijianCodeEt.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is phone===>" + phone);
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-server.example/rest/appuser/register.shtml", ""),
                    new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MyLog.e("请求成功", "成功" + result);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                if (bean.getRet() == 1) {
                                    // The `data` field is parsed into the User wrapper, whose
                                    // getUser() holds the UserBean row to store.
                                    User userBean = new Gson().fromJson(bean.getData(), User.class);
                                    if (userBean != null) {
                                        ToastUtils.showToast(getString(R.string.register_success));
                                        try {
                                            // Dropping the table before saving leaves exactly one
                                            // stored user, the one just registered. A DbException
                                            // here skips the broadcast and finish, leaving the
                                            // screen open.
                                            SqlUtil.db.dropTable(UserBean.class);
                                            SqlUtil.db.save(userBean.getUser());
                                            sendLoginSuccessBrodCast();
                                            ToastUtils.showToast(getString(R.string.login_success));
                                            // The password argument is stored in shared
                                            // preferences under "password", and no login type is
                                            // stored on this path.
                                            Tool.setStringShared(context, "password", password);
                                            finish();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(bean.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFinished() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Phone login uses the BaseActivity dialog helpers to show the dialog, and it is the only
     * request here that shows a connect-error toast on failure.
     */
    private void phoneLogin(String phone, final String password) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            dialogShow();
            JSONObject ob = new JSONObject();
            try {
                ob.put("phone", phone);
                ob.put("userPasswd", password);
                ob.put("clientId", jpushid);
                ob.put("userLoginIp", "192.168.0.1");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is phone===>" + phone);
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-server.example/rest/appuser/login2.shtml", ""),
                    new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MyLog.e("请求成功", "成功" + result);
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                if (bean.getRet() == 1) {
                                    User userBean = new Gson().fromJson(bean.getData(), User.class);
                                    if (userBean != null) {
                                        try {
                                            SqlUtil.db.dropTable(UserBean.class);
                                            SqlUtil.db.save(userBean.getUser());
                                            sendLoginSuccessBrodCast();
                                            ToastUtils.showToast(getString(R.string.login_success));
                                            // "loginType" is "phone" here, while the third-party
                                            // path stores its type key, such as "user_wxopenid",
                                            // under the same name.
                                            Tool.setStringShared(context, "loginType", "phone");
                                            // This stores the `loginPassword` field set by the
                                            // login button, not the `password` parameter. Both
                                            // hold the same text when the call comes from
                                            // onBtnClick.
                                            Tool.setStringShared(context, "password", loginPassword);
                                            finish();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(bean.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            ToastUtils.showToast(getString(R.string.connect_error));
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFinished() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Shared end point of both third-party flows. `type` names which open-id column the server
     * matches, "user_wxopenid" or "user_qqopenid", and it is stored as the login type on success.
     */
    private void goLoginByThird(final String openId, final String type) {
        this.openId = openId;
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            // The push registration id doubles as the client id, so it is empty if the phone-state
            // permission was never granted.
            clentId = jpushid;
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
            // Built only for the debug log line below; the request itself calls Tool.getParams
            // again with the same data.
            String paramString = Tool.getParams(data, this, "https://www.shop-server.example/rest/appuser/loginBythred.shtml").toString();
            MyLog.d(TAG, "服务器请求地址：http://www.shop-server.example/rest/appuser/loginBythred.shtml?"+paramString);
            x.http().post(
                    Tool.getParams(data, this, "https://www.shop-server.example/rest/appuser/loginBythred.shtml"),
                    new org.xutils.common.Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            MyLog.d(TAG, "请求成功" + result);
                            // This success path never dismisses the dialog itself. It relies on
                            // onFinished, which calls dialogDismiss after every outcome.
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                if (bean.getRet() == 1) {
                                    User userBean = new Gson().fromJson(bean.getData(), User.class);
                                    if (userBean != null) {
                                        try {
                                            SqlUtil.db.dropTable(UserBean.class);
                                            SqlUtil.db.save(userBean.getUser());
                                            sendLoginSuccessBrodCast();
                                            ToastUtils.showToast(getString(R.string.login_success));
                                            Tool.setStringShared(context, "loginType", type);
                                            // The open id is saved alongside the login type so the
                                            // same third-party identity can be found again later.
                                            Tool.setStringShared(context, "openId", openId);
                                            finish();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    ToastUtils.showToast(bean.getMsg());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            MyLog.e(TAG, "http请求失败：" + ex.toString());
                            dialogDismiss();
                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                            dialogDismiss();
                        }

                        @Override
                        public void onFinished() {
                            dialogDismiss();
                        }
                    });
        }

    }

    /**
     * Other components listening for this action get "loginSuccess" in the "key" extra. It is sent
     * after the user row is saved and before finish().
     */
    private void sendLoginSuccessBrodCast() {
        Intent intent = new Intent();
        intent.setAction("com.yitaohui.yitaogou");
        intent.putExtra("key", "loginSuccess");
        sendBroadcast(intent);
    }

    private RegisterCodeTimer mCodeTimer;
    /**
     * A message with `what` 1001 carries the countdown text for each tick. The END_RUNNING message
     * re-enables the button and sets its final text, ending the lock set in getCode.
     */
    Handler mCodeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                mSendCode.setText(msg.obj.toString());
            } else if (msg.what == RegisterCodeTimer.END_RUNNING) {
                mSendCode.setEnabled(true);
                mSendCode.setText(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one jump2Scan passes when starting the scanner.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String result = bundle.getString("result");
                // Keeps the text after the first "?" and then after the first "=". For example,
                // "a/b?code=XY12" becomes "code=XY12" and then "XY12". If either character is
                // missing, indexOf returns -1, so the substring starts at 0 and that step keeps
                // the whole string.
                result=result.substring(result.indexOf("?")+1);
                result=result.substring(result.indexOf("=")+1);
                Log.e(TAG, "result===>"+result);
                tuijianCodeEt.setText(result);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied camera permission only shows a toast, and the scanner is not opened.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jump2Scan();
            } else {
                Toast.makeText(this, "相机授权失败！", Toast.LENGTH_LONG).show();
            }
        }
        // Denying phone-state permission closes the login screen entirely, so the screen is used
        // only once the push id can be read.
        if (requestCode == PHONE_REQUEST_CODE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jpushid = JPushInterface.getRegistrationID(this);
            } else {
                Toast.makeText(this, "读取手机串号失败！", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Opens the QR scanner for a result, which arrives in onActivityResult under request code 100.
     */
    private void jump2Scan() {//启动扫描器
        Intent intent = new Intent(this, CaptureActivity.class);
        enterActivity(intent, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same exit rule as the close button on the login form, but it
        // ignores whether the registration form is showing. It returns true so the default back
        // handling never runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (isLoginBack) {
                isLoginBack = false;
                Tool.setBooleanShared(context, "isLoginBack", isLoginBack);
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                exitActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exchanges a QQ access token for a unionid with a GET request. The query's `unionid=1` asks
     * for the unionid to be included in the reply.
     */
    private void getUnionid(String token) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            String url="https://graph.qq.com/oauth2.0/me?access_token="+token+"&unionid=1";
            RequestParams params=new RequestParams(url);
            x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The reply comes wrapped as a callback call, so the wrapper is stripped
                    // before parsing. For example, `callback({"openid":"A","unionid":"B"})`
                    // becomes `{"openid":"A","unionid":"B"}`, and "B" is then sent with the type
                    // "user_qqopenid".
                    String s = result.replace("callback(", "").replace(")", "");
                    MyLog.d(TAG, "请求成功" + s);
                    try {
                        JSONObject ob=new JSONObject(s);
                        // A reply without a unionid ends the flow silently. The dialog still
                        // closes in onFinished, but `isClick` stays set until the next onResume.
                        if(ob.has("unionid")){
                            String unionid = ob.getString("unionid");
                            thirdType = "qq";
                            goLoginByThird(unionid, "user_qqopenid");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    MyLog.e(TAG, "http请求失败：" + ex.toString());
                    dialogDismiss();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    dialogDismiss();
                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }
}
