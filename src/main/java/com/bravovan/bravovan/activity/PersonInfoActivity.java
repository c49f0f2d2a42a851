/*
 * Shows and edits the signed-in user's profile: avatar, nickname, bound phone, login and payment
 * password entries, and the inviter code. onResume reloads the user from SqlUtil and rebuilds
 * every view through initView, so `user` is set before any click handler reads it. An avatar
 * change goes popup, then album or camera (after permission checks), then onActivityResult. On API
 * 24 and up the picked file goes straight to getSign; below that a crop intent returns a bitmap
 * first. getSign fetches a path prefix, upload appends the file to object storage on a worker
 * thread, and handler message 1 passes the resulting URL to setUserInfo, which saves it on the
 * server and in the local database. Nickname edits and inviter codes (typed, or scanned from a QR
 * code) take shorter paths to setUserInfo and goTuiJian.
 */
package com.bravovan.bravovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.AppendObjectResponse;
import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MineInfoBean;
import com.bravovan.bravovan.bean.MineSignBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.BizService;
import com.bravovan.bravovan.utils.FileUtils;
import com.bravovan.bravovan.utils.GlideLoader;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.PutObjectSample;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PersonInfoActivity extends MineBaseActivity implements View.OnClickListener {
    /**
     * Reassigned to `this` in both onCreate and initView; passed to every toast, dialog and
     * request helper.
     */
    private Context context;
    private RelativeLayout nickNameLay, phoneLay, modifyPwLay, headPicLay, payPwLay, myTuiJianLay;
    private Button conBtn;
    private TextView phoneNumTv, infoNickTv, pwTagTv, tuiJianCodeTv;
    private ImageView headPicIv, tuiJianRightIv;
    private UserBean user;
    /**
     * Last nickname read from the popup's EditText; only sent when non-empty.
     */
    private String nick = "";

    /**
     * Holds the last getSign response; its data string becomes the storage prefix handed to
     * upload.
     */
    MineSignBean baseBean;
    private LinearLayout rootLayout;
    /**
     * Shared by the nickname popup and the photo-source popup: whichever of initPop or
     * initCameraPop ran last owns this reference, and every dismiss call in onClick and
     * onActivityResult acts on that one.
     */
    private PopupWindow mPopupWindow;
    private EditText nickEt;
    /**
     * Request code for the camera capture started in jump2Camera; onActivityResult matches it to
     * find the photo written at imagePath.
     */
    private static final int MSG_TAKE_PHOTO = 0x01;

    /**
     * Permission request code for the camera path; onRequestPermissionsResult maps it back to
     * jump2Camera.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 100;
    private String mFileName;
    /**
     * Capture directory from FileUtils, ending in a separator, so jump2Camera can append a file
     * name directly.
     */
    private String mFilePath;
    /**
     * Absolute path of the pending camera photo, set by jump2Camera before the capture starts and
     * read when the result returns.
     */
    private String imagePath;
    /**
     * Target of the pre-API-24 crop: the returned bitmap is written here as PNG and then uploaded.
     */
    private File headFile;

    /**
     * Passed to the image selector as the already-selected list and refilled from its result; with
     * single select it holds one entry.
     */
    private ArrayList<String> path = new ArrayList<>();
    public static final int REQUEST_CODE = 1000;
    /**
     * Path of the last album pick; starts empty, which upload2 treats as "nothing chosen".
     */
    private String picPath = "";
    BizService bizService;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Permission request code for the QR scanner; the scanner's own result comes back under 0x6a
     * instead.
     */
    private int TAKE_SCAN_REQUEST_CODE = 0x65;


    //手机读写sd卡权限（储存权限）
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Written by upload's worker thread just before it posts message 1; the handler reads it on
     * the main thread to build the avatar URL.
     */
    String cosPath;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only the layout, loading dialog, inviter-code views and upload helpers are set up here;
        // the remaining views are found in initView, which onResume calls after onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_info_layout);
        context = this;
        // Shown by getSign, and dismissed by handler message 2 or by the request callbacks, so it
        // can span a network request plus a background upload.
        loadingDialog = createLoadingDialog(context, "请稍等...");
        // setTuiJianView uses these two views; it runs from initView during onResume, which always
        // follows onCreate.
        tuiJianCodeTv = findViewById(R.id.tuijian_code_tv);//推荐码
        tuiJianRightIv = findViewById(R.id.tuijian_right_iv);//向右的箭头
        FileUtils.init();
        // jump2Camera creates this directory if it is missing before writing a photo into it.
        mFilePath = FileUtils.getFileDir() + File.separator;
        bizService = BizService.instance();
        // The application context is given rather than the activity, so the singleton keeps no
        // reference to this screen.
        bizService.init(getApplicationContext());

    }

    /**
     * Runs on every onResume, so views are looked up again and listeners re-attached each time; it
     * requires `user` to be non-null.
     */
    @Override
    public void initView() {
        context = this;
        backLay = findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        titleTv = findViewById(R.id.titleTv);
        titleTv.setText("个人信息");

        headPicLay = findViewById(R.id.headPicLay);
        nickNameLay = findViewById(R.id.nickNameLay);
        phoneLay = findViewById(R.id.phoneLay);
        modifyPwLay = findViewById(R.id.modifyPwLay);
        myTuiJianLay = (RelativeLayout) findViewById(R.id.myTuiJianLay);

        conBtn = findViewById(R.id.conBtn);

        headPicIv = findViewById(R.id.headPicIv);
        phoneNumTv = findViewById(R.id.phoneNumTv);
        // Shows the phone from the copy just reloaded by onResume, so a number bound in another
        // screen appears on return.
        phoneNumTv.setText(user.getPhone());
        headPicLay.setOnClickListener(this);
        nickNameLay.setOnClickListener(this);
        phoneLay.setOnClickListener(this);
        modifyPwLay.setOnClickListener(this);
        conBtn.setOnClickListener(this);
        myTuiJianLay.setOnClickListener(this);

        rootLayout = findViewById(R.id.rootLayout);

        infoNickTv = findViewById(R.id.infoNickTv);
        infoNickTv.setText(user.getUserName());

        payPwLay = findViewById(R.id.payPwLay);
        payPwLay.setOnClickListener(this);

        pwTagTv = findViewById(R.id.pwTagTv);

        // Must follow setOnClickListener on myTuiJianLay: Android's setOnClickListener makes a
        // view clickable again, and setTuiJianView may need to switch that back off.
        setTuiJianView();

        // An empty avatar string means none is set, so the layout's default image stays.
        if (!user.getAvatar().equals("")) {
            MineUtils.setCircleImage(context, user.getAvatar(), headPicIv);
        }

        // The payment-password flag is stored as a string; the "not set" tag shows for any value
        // other than "true".
        if (user.getHasPaypwd().equals("true")) {
            pwTagTv.setVisibility(View.GONE);
        } else {
            pwTagTv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With no inviter code, the row shows an arrow and accepts taps that open the entry dialog.
     * Once a code exists, the code is shown and the row stops accepting clicks, so the code can be
     * bound only once from this screen.
     */
    private void setTuiJianView() {
        if (TextUtils.isEmpty(user.getInviterCode())) {
            tuiJianCodeTv.setVisibility(View.GONE);//推荐码的布局隐藏
            tuiJianRightIv.setVisibility(View.VISIBLE);//向右的箭头可见
            myTuiJianLay.setClickable(true);//可点击
        } else {
            tuiJianCodeTv.setVisibility(View.VISIBLE);//推荐码的布局可见
            tuiJianRightIv.setVisibility(View.GONE);//向右的箭头隐藏
            myTuiJianLay.setClickable(false);//不可点击
            tuiJianCodeTv.setText(user.getInviterCode());
        }
    }

    /**
     * The reload covers changes other screens saved in the local database, such as a new phone
     * number or payment password.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the `user` instance each time, so edits made through the old instance must
        // already be saved by SqlUtil.db.
        user = SqlUtil.getUser();
        initView();
    }

    /**
     * One dispatcher handles the activity rows and the buttons of both popups, told apart by view
     * id.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.albumTv://打开手机相册
                // mPopupWindow is the photo-source popup here; it is closed before either the
                // album or a permission dialog appears.
                mPopupWindow.dismiss();//跳转打开手机相册之前把弹框关闭
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    // The grant result returns through onRequestPermissionsResult under
                    // REQUEST_EXTERNAL_STORAGE, which opens the album if the first permission was
                    // granted.
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }
                break;
            case R.id.photoTv://打开相机，照相功能
                mPopupWindow.dismiss();
                Log.i("error", "camera");
                // Only CAMERA is checked, yet four permissions are requested together;
                // onRequestPermissionsResult again checks CAMERA alone before opening the camera.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, TAKE_PHOTO_REQUEST_CODE);

                } else {//已经获取权限
                    jump2Camera();
                }

                break;
            case R.id.delIb:
                if (mPopupWindow != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
                break;
            case R.id.backLay:
                finish();
                break;
            case R.id.celLay:
                // celLay belongs to the nickname popup, so mPopupWindow is that popup when this
                // runs.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.conLay:
                // An empty name stops here with a prompt; showToast in this class has an empty
                // body, so that prompt displays nothing.
                nick = nickEt.getText().toString();
                if (!nick.equals("")) {
                    // The empty first argument means no avatar change; setUserInfo's callback only
                    // updates the local fields whose argument is non-empty.
                    setUserInfo("", nick);
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                } else {
                    showToast(context, "请输入昵称");
                }
                break;
            case R.id.headPicLay:
                // Each tap builds a fresh popup and replaces mPopupWindow.
                initCameraPop();
                break;
            case R.id.nickNameLay:
                initPop();
                showToast(context, "昵称");
                break;
            case R.id.phoneLay:
                i = new Intent();
                i.setClass(context, MineModifyPhoneAActivity.class);
                startActivity(i);
                showToast(context, "手机号码");
                break;
            case R.id.myTuiJianLay:
                // Tool receives the handler along with codes 103, 104 and 105; this class handles
                // 104, which carries a typed code under "content", and 105, which starts a QR
                // scan.
                Tool.createEditDialog("请输入邀请人的邀请码", context, handler, 103, 104, 105);
                break;
            case R.id.modifyPwLay:
                // Without a bound phone this opens the phone-binding screen and finishes this one;
                // onResume reloads the user when the profile is opened again.
                if (!user.getPhone().equals("")) {
                    i = new Intent();
                    i.setClass(context, MineModifyPwActivity.class);
                    startActivity(i);
                    showToast(context, "修改密码");
                } else {
                    Toast.makeText(context, "请先绑定手机号",
                            Toast.LENGTH_SHORT).show();
                    i = new Intent();
                    i.setClass(context, MineModifyPhoneAActivity.class);
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.payPwLay:
                if (!user.getPhone().equals("")) {
                    // Two separate checks: "false" opens the set-payment-password screen with type
                    // "0", "true" opens the modify screen, and any other value opens nothing.
                    if (user.getHasPaypwd().equals("false")) {
                        i = new Intent();
                        i.putExtra("type", "0");
                        i.setClass(context, MineSetPayPwActivity.class);
                        startActivity(i);
                    }
                    if (user.getHasPaypwd().equals("true")) {
                        i = new Intent();
                        i.setClass(context, MineModifyPayPwActivity.class);
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(context, "请先绑定手机号",
                            Toast.LENGTH_SHORT).show();

                    i = new Intent();
                    i.setClass(context, MineModifyPhoneAActivity.class);
                    startActivity(i);
                    finish();
                }
                break;
        }
    }

    /**
     * Created while the activity is being built on the main thread, so messages from upload's
     * worker thread are handled on the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The URL is the fixed host prefix followed by cosPath unchanged, while upload
                    // stored the object under cosPath without its first character. Example: prefix
                    // "/img", user 42, time 1000 gives cosPath "/img/42_1000.jpg" and object key
                    // "img/42_1000.jpg".
                    String url = "http://demo-bos.bucket.example" + cosPath;
                    setUserInfo(url, "");
                    break;
                // Sent by upload on either storage exception; it ends the loading dialog that
                // getSign opened.
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showToast(context, "上传失败");
                    break;
                case 104:
                    // The code is displayed before the server confirms it; the row is only locked
                    // (by setTuiJianView) after a ret of 1.
                    String code = msg.getData().getString("content");
                    tuiJianCodeTv.setText(code);
                    goTuiJian(code);
                    break;
                case 105:
                    // Scanning needs the camera; if permission is missing, the grant returns under
                    // TAKE_SCAN_REQUEST_CODE and onRequestPermissionsResult calls jump2Scan.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PersonInfoActivity.this, new String[]{Manifest.permission.CAMERA}, TAKE_SCAN_REQUEST_CODE);
                    } else {
                        // 这里跳转页面
                        Log.e("TAG", "here is handler scan");
                        jump2Scan();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void jump2Scan() {
        Intent intent2 = new Intent(this, CaptureActivity.class);
        // 0x6a is the code onActivityResult checks to read the scanned text.
        enterActivity(intent2, 0x6a);
    }

    /**
     * 显示PopupWindow
     */
    public void initPop() {
        // Dims the whole activity window while the popup is open; popupDismissListener sets it
        // back to 1 however the popup closes.
        backgroundAlpha(0.5f);
        View mlayoutPay = View.inflate(context, R.layout.mine_modify_nick_pop, null);
        nickEt = (EditText) mlayoutPay.findViewById(R.id.nickEt);

        LinearLayout conLay = (LinearLayout) mlayoutPay.findViewById(R.id.conLay);
        LinearLayout celLay = (LinearLayout) mlayoutPay.findViewById(R.id.celLay);
        conLay.setOnClickListener(this);
        celLay.setOnClickListener(this);

        mPopupWindow = new PopupWindow(mlayoutPay,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable so nickEt can take keyboard input inside the popup.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOnDismissListener(new popupDismissListener());
        mPopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Shared by both popups so any dismissal, whether by button, outside touch or code, undoes the
     * dimming.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);

        }

    }

    /**
     * Changes the alpha of the activity's own window: 0.5 dims the screen behind a popup, 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Sends the file at picPath as multipart field "files", with a JSON body of type 1 built by
     * Tool.getParams. The success callback parses nothing and the other callbacks only log.
     */
    private void upImage() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {

            JSONObject ob = new JSONObject();
            List<File> files = new ArrayList<>();
            final File headFile = new File(picPath);
            // A one-element list; the loop below adds each entry under the same "files" field
            // name.
            files.add(headFile);

            try {
                ob.put("type", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //封装请求参数
            String data = ob.toString();
            RequestParams param = Tool.getParams(data, context, "http://203.0.113.10:8080/yth/file/uploadFile.shtml");
            for (int i = 0; i < files.size(); i++) {
                param.addBodyParameter("files", files.get(i));
            }
            param.setMultipart(true);
            //开始请求
            x.http().post(param, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("error", ex.toString());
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
     * Uploads picPath through BizService and PutObjectSample on a new thread. Its local cosPath
     * shadows the field, and no handler message is posted, so nothing here updates the profile.
     */
    public void upload2() {
        if (TextUtils.isEmpty(picPath)) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filename = com.tencent.cos.utils.FileUtils.getFileName(picPath);
                String cosPath = "/" + filename;
                PutObjectSample.putObjectForLargeFile(bizService, cosPath, picPath);
            }
        }).start();
    }

    /**
     * 上传文件
     *
     * @param imagePath 要上传的文件路径
     */
    public void upload(final String imagePath, final String bucket) {
        // An empty path stops with a toast before any thread starts.
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // The storage call blocks on the network, so it runs off the main thread; results come
        // back only as handler messages 1 or 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BosClient client = Tool.getBosClient();
                    File file = new File(imagePath); // 指定要上传的文件

                    // The key is the prefix from getSign, the user id and the current millisecond
                    // time, so repeated uploads by one user get distinct names.
                    cosPath = bucket + "/" + user.getId() + "_" + System.currentTimeMillis() + ".jpg";
                    Log.e("TAG", cosPath);
                    // Appends the whole file as an object in the fixed bucket named by the
                    // literal, using cosPath minus its first character as the key.
                    AppendObjectResponse response = client.appendObject("demo-bos", cosPath.substring(1), file);

                    Log.e("TAG", response.getETag());
                    // cosPath is assigned before this send, so the handler sees the new value when
                    // it builds the URL.
                    handler.sendEmptyMessage(1);

                } catch (BceServiceException e) {
                    // 返回包含在BOS中是错误信息和描述。
                    System.out.println("Error ErrorCode: " + e.getErrorCode());
                    System.out.println("Error RequestId: " + e.getRequestId());
                    System.out.println("Error StatusCode: " + e.getStatusCode());
                    System.out.println("Error Message: " + e.getMessage());
                    System.out.println("Error ErrorType: " + e.getErrorType());
                    // Service-side failure: the details are printed, and message 2 closes the
                    // loading dialog.
                    handler.sendEmptyMessage(2);
                } catch (BceClientException e) {
                    // 客户端错误
                    handler.sendEmptyMessage(2);
                    System.out.println("Error Message: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Binds an inviter code to the current user via the token-authenticated endpoint. On a ret of
     * 1 it saves the code in the local database and refreshes the row, which then shows the code
     * and ignores taps.
     */
    private void goTuiJian(final String code) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
                ob.put("inviterCode", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //封装请求参数
            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://api.shop.example/rest/appuser/linked.shtml", user.getTk()),
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("TAG", "result==>" + result);
                            BaseBean bean = new BaseBean();
                            bean = BaseBean.praseJSONObject(result);
                            // The server message goes through showToast, whose body in this class
                            // is empty.
                            showToast(context, bean.getMsg());
                            if (bean.getRet() == 1) {
                                user.setInviterCode(code);
                                try {
                                    // saveOrUpdate writes the changed `user` back, so the next
                                    // onResume reload keeps the bound code.
                                    SqlUtil.db.saveOrUpdate(user);
                                    setTuiJianView();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.i("error", ex.toString());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // Closes the loading dialog if some other flow left it open; goTuiJian
                            // itself never shows it.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * One edit request serves both nickname and avatar changes: the caller passes an empty string
     * for the field it is not changing. The server receives both fields as given.
     */
    private void setUserInfo(final String headPath, final String nick) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("id", user.getId());
                ob.put("userAvatar", headPath);
                ob.put("userName", nick);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //封装请求参数
            String data = ob.toString();
            Log.e("USER", data);
            x.http().post(Tool.getParams(data, context, "https://api.shop.example/rest/appuser/edit.shtml", user.getTk()),
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("TAG", "result==>" + result);
                            Gson gson = new Gson();
                            MineInfoBean baseBean = gson.fromJson(result, MineInfoBean.class);
                            // Only a ret of 1 updates local state; otherwise the server message is
                            // passed to showToast, whose body here is empty.
                            if (baseBean.getRet() == 1) {
                                Toast.makeText(context, baseBean.getMsg(),
                                        Toast.LENGTH_SHORT).show();
                                if (!nick.equals("")) {
                                    user.setUserName(nick);
                                    infoNickTv.setText(nick);
                                }
                                // An avatar change both redraws the circular head image and stores
                                // the new URL, so initView shows it on later visits.
                                if (!headPath.equals("")) {
                                    user.setAvatar(headPath);
                                    MineUtils.setCircleImage(context, headPath, headPicIv);
                                    Log.e("TAG", "url==>" + headPath);
                                }
                                if (user != null) {
                                    try {
                                        // update, not saveOrUpdate, is used here, since onResume
                                        // already loaded this user row from the database.
                                        SqlUtil.db.update(user);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                showToast(context, baseBean.getMsg() + "。");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.i("error", ex.toString());
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // End of the avatar flow: getSign opened this dialog, and it closes
                            // here after the edit request finishes either way.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * 自动弹出软键盘
     */
    private void popupInputMethodWindow() {
        // Posting with a zero delay runs the toggle after the current message, once the popup's
        // views are attached. It toggles the keyboard rather than forcing it to show.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        };
        handler.postDelayed(runnable, 0);
    }

    // 打开相册
    public void openAlbum() {
        // singleSelect limits the pick to one image, so the result list's last entry is the only
        // one. REQUEST_CODE (1000) routes the result to onActivityResult.
        ImageConfig imageConfig
                = new ImageConfig.Builder(new GlideLoader())

                .steepToolBarColor(getResources().getColor(R.color.title_bg))

                .titleBgColor(getResources().getColor(R.color.title_bg))

                .titleSubmitTextColor(getResources().getColor(R.color.white))

                .titleTextColor(getResources().getColor(R.color.white))

                // 开启多选   （默认为多选）  (单选 为 singleSelect)
                .singleSelect()
                // 多选时的最大数量
                .mutiSelectMaxSize(1)
                // 已选择的图片路径
                .pathList(path)
                // 拍照后存放的图片路径（默认 /temp/picture）
                .filePath("/ImageSelector/Pictures")
                .requestCode(REQUEST_CODE)
                .build();

        ImageSelector.open(this, imageConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Four independent checks follow, one per request code: 1000 album, MSG_TAKE_PHOTO camera,
        // 0x6a scan, 200 crop.
        super.onActivityResult(requestCode, resultCode, data);
        // 返回的结果存放的集合
        // 这个用来标记你打开imageSelector的返回码

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }

            // The selector returns paths under "select_result"; path is replaced rather than
            // appended to, so picPath is the new pick.
            List<String> pathList = data.getStringArrayListExtra("select_result");
            path.clear();
            path.addAll(pathList);
            picPath = path.get(path.size() - 1);
            try {

                headFile = new File(MineUtils.IMAGE_PATH + "/crop");
                Uri sourceUri = Uri.fromFile(new File(picPath));

                // From API 24 (Android 7.0) up, the picked file is uploaded as is. Below that, the
                // system crop intent returns a 150×150 square bitmap in the result extras
                // (return-data), handled under request code 200.
                if (picPath != null && !picPath.equals("")) {

                    // 选择图片后，开始剪裁
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // 7.0以及以上
                        getSign(picPath);
                    }else {
                        Intent intent = new Intent();
                        intent.setAction("com.android.camera.action.CROP");
                        intent.setDataAndType(sourceUri, "image/*");
                        intent.putExtra("crop", "true");
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra("outputX", 150);
                        intent.putExtra("outputY", 150);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, 200);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The photo was written to imagePath by the capture jump2Camera started; a media scan of
        // the image directory runs first.
        if (requestCode == MSG_TAKE_PHOTO && resultCode == RESULT_OK) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();//关闭拍照的弹框
            }
            //把照片插入到系统的图库
            MediaScannerConnection.scanFile(context, new String[]{MineUtils.IMAGE_PATH},
                    null, null);

            try {

                headFile = new File(MineUtils.IMAGE_PATH + "/crop");
                Uri sourceUri = Uri.fromFile(new File(imagePath));

                if (imagePath != null && !imagePath.equals("")) {

                    // 选择图片后，开始剪裁
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // 7.0以及以上
                        getSign(imagePath);
                    }else {
                        Intent intent = new Intent();
                        intent.setAction("com.android.camera.action.CROP");
                        intent.setDataAndType(sourceUri, "image/*");
                        intent.putExtra("crop", "true");
                        // 5:5 is a square ratio like the album's 1:1; only the output size differs
                        // (250 pixels).
                        intent.putExtra("aspectX", 5);
                        intent.putExtra("aspectY", 5);
                        intent.putExtra("outputX", 250);
                        intent.putExtra("outputY", 250);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, 200);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (requestCode == 0x6a && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String result = bundle.getString("result");
                // Keeps the text after the first "?" and then after the first "=". Example:
                // "x?code=AB12" becomes "code=AB12", then "AB12". With no "?", indexOf returns -1,
                // so substring(0) keeps the whole string.
                result = result.substring(result.indexOf("?") + 1);
                result = result.substring(result.indexOf("=") + 1);
                Log.e("scan", "result===>" + result);
                tuiJianCodeTv.setText(result);
                // The scanned code is displayed at once and then sent for binding, the same as a
                // typed code from handler message 104.
                goTuiJian(result);

            }
        }
        // Crop result from either pre-API-24 path; the popup is closed first, even when the crop
        // was cancelled.
        if (200 == requestCode) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (resultCode == RESULT_OK) {
                // Return-data mode delivers the cropped image as a Bitmap parcel under "data", not
                // as a file.
                Bitmap bmap = data.getParcelableExtra("data");

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(headFile.getAbsolutePath());
                    // PNG is lossless, so the quality value 100 has no effect. The "crop" file
                    // gets PNG bytes even though it has no extension.
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    if (headFile != null) {
                        Log.e("TAG", "here is file path ====>" + headFile.getAbsolutePath());
                        // The cropped PNG then takes the same getSign → upload → setUserInfo path
                        // as an API 24+ pick.
                        getSign(headFile.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed even if writing fails; it stays null when the file
                    // could not be opened.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * First step of every avatar upload: it asks the server, with type 101, for a storage prefix.
     * The loading dialog stays open across this request and the background upload, until
     * setUserInfo finishes or handler message 2 arrives.
     */
    private void getSign(final String picPath) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("type", 101);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //封装请求参数
            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://api.shop.example/file/getSign.shtml"),
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Gson gson = new Gson();

                            // Stored in the field; data is the prefix string upload uses as its
                            // bucket argument.
                            baseBean = gson.fromJson(result, MineSignBean.class);
                            if (baseBean.getRet() == 1) {
                                Log.e("TAG", "her is back===>" + baseBean.getData());
                                upload(picPath, baseBean.getData());
                            } else {
                                // On a non-1 ret the dialog closes here, since no upload will
                                // follow to close it.
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                showToast(context, baseBean.getMsg() + "。");
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.e("error", ex.toString());
                            // Failures and cancellations close the dialog here; onFinished is left
                            // empty so a success does not close it mid-upload.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
    }

    /**
     * Empty override: every showToast call in this class shows nothing, while direct
     * Toast.makeText calls still appear.
     */
    @Override
    public void showToast(Context context, String message) {

    }

    /**
     * 跳转相机
     */
    public void jump2Camera() {
        // 判断SD卡是否挂载
        try {
            // A photo is only taken when external storage is mounted. The file is named by
            // millisecond time, and its path is kept in imagePath for onActivityResult.
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(mFilePath);
                if (!dir.exists()) {
                    dir.mkdirs();// 创建文件夹
                }
                long time = System.currentTimeMillis();
                mFileName = time + ".jpg";
                File file = new File(dir, mFileName);
                imagePath = file.getAbsolutePath();
                // Removes any existing file of the same name so the capture writes a fresh one.
                if (file.exists()) { // 如果文件存在，则删除
                    file.delete();
                }
                // FileUtils starts the capture with MSG_TAKE_PHOTO as the request code that
                // onActivityResult matches.
                FileUtils.startActionCapture(this, file, MSG_TAKE_PHOTO);
            } else {
                Log.e("main", "sdcard not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示PopupWindow 上传图片
     */
    public void initCameraPop() {
        // Bottom-anchored chooser that dims the window. albumTv, photoTv and delIb are handled in
        // onClick; videoTv has a listener but no matching case, so tapping it does nothing.
        backgroundAlpha(0.5f);
        View mlayoutPay = View.inflate(context, R.layout.dyn_write_type_pop, null);
        TextView albumTv = (TextView) mlayoutPay.findViewById(R.id.albumTv);//相册
        TextView photoTv = (TextView) mlayoutPay.findViewById(R.id.photoTv);//拍照
        TextView videoTv = (TextView) mlayoutPay.findViewById(R.id.videoTv);//视频

        albumTv.setOnClickListener(this);
        photoTv.setOnClickListener(this);
        videoTv.setOnClickListener(this);//视频
        ImageButton delIb = (ImageButton) mlayoutPay.findViewById(R.id.delIb);
        delIb.setOnClickListener(this);
        mPopupWindow = new PopupWindow(mlayoutPay,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new PersonInfoActivity.popupDismissListener());
        // Outside touches close the popup, which also fires the dismiss listener that restores the
        // window alpha.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {//相机
            // Reads CAMERA's current state instead of grantResults, since that request covered
            // four permissions in a fixed order.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                jump2Camera();
            } else {
                Toast.makeText(this, "相机授权失败！", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == TAKE_SCAN_REQUEST_CODE) {//扫描
            // The scan request asked for CAMERA alone, so the first result decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jump2Scan();
            } else {
                Toast.makeText(this, "相机授权失败！", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {//相册文件读写权限
            // Only the first result, READ_EXTERNAL_STORAGE as listed in PERMISSIONS_STORAGE, is
            // checked before the album opens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                Toast.makeText(this, "文件读写授权失败！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
