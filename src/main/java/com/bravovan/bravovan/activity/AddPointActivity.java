/*
 * Collects a user's employer details and a work ID photo, validates them, and submits them as a
 * credit-bonus request. The photo is picked from the album or taken with the camera through a
 * bottom popup. On API 24+ it is uploaded directly; on older versions it is cropped first.
 * Uploading is a chain: getSign fetches an upload prefix, upload runs a background thread to store
 * the file, and the main-thread handler turns the stored key into a public URL in image. The
 * submit button only sends the form once image holds that URL and every text field passes its
 * check.
 */
package com.bravovan.bravovan.activity;

import android.Manifest;
import android.app.Activity;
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
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MineSignBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.FileUtils;
import com.bravovan.bravovan.utils.GlideLoader;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Layout is bound by xUtils from the annotations. Click handling is split: the annotated
 * onBtnClick serves form views, while onClick serves the photo popup whose views are inflated at
 * runtime.
 */
@ContentView(R.layout.activity_add_point)
public class AddPointActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.company_name_tv)
    private EditText companyNameTv;
    @ViewInject(R.id.work_rg)
    private RadioGroup workRg;
    @ViewInject(R.id.company_address_tv)
    private EditText companyAddressTv;
    @ViewInject(R.id.work_time_tv)
    private TextView workTimeTv;
    @ViewInject(R.id.contect_phone_tv_1)
    private EditText companyPhoneTv;
    @ViewInject(R.id.pay_day_tv)
    private TextView payDayTv;
    @ViewInject(R.id.tao_bao_account_tv)
    private EditText tbAccountTv;
    @ViewInject(R.id.email_tv)
    private EditText emailTv;
    @ViewInject(R.id.qq_account_tv)
    private EditText qqAccountTv;
    @ViewInject(R.id.wx_account_tv)
    private EditText wxAccountTv;
    @ViewInject(R.id.work_id_card_ic)
    private ImageView workIdCardIv;
    @ViewInject(R.id.id_card_iv)
    private ImageView idCardIv;

    /**
     * Job category sent as "joblx". It is 0, 1 or 2 for rb_1, rb_2 and rb_3, and stays 0 until the
     * radio group reports a change.
     */
    private int workType = 0;
    /**
     * Public URL of the uploaded work ID photo. It stays empty until an upload succeeds, and the
     * submit button refuses to send while it is empty.
     */
    private String image = "";
    /**
     * Local path of the last image picked from the album.
     */
    private String picPath = "";
    /**
     * Side length in pixels of both square photo views, also used as the Picasso resize target;
     * computed in initView.
     */
    private int width = 0;
    /**
     * Object key of the last upload, beginning with the prefix returned by getSign. It is written
     * on the upload thread and read by the handler after the success message.
     */
    private String cosPath;
    /**
     * 悬浮框
     */
    private PopupWindow mPopupWindow;
    @ViewInject(R.id.rootLayout)
    private LinearLayout rootLayout;
    /**
     * Absolute path of the file the camera was asked to write; read back when the capture result
     * arrives.
     */
    private String imagePath;

    private final static int TAKE_PHOTO_REQUEST_CODE = 100;
    /**
     * Used both as the camera capture request code and as the handler's upload-success message
     * code.
     */
    private final static int MSG_TAKE_PHOTO = 1;
    /**
     * Directory for camera captures, ending with a separator; set in initView after
     * FileUtils.init().
     */
    private String mFilePath;
    /**
     * Permissions requested when the album is chosen without storage access.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /* 请求识别码 */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code handed to ImageSelector; its result comes back with the "select_result" extra.
     */
    public static final int REQUEST_CODE = 1000;
    private String mFileName;
    /**
     * Previous album selection, passed back to the selector so it opens with that picture
     * preselected.
     */
    private ArrayList<String> path = new ArrayList<>();
    /**
     * Logged-in user. Its token signs the submit request and its id forms part of the upload key.
     */
    private UserBean user;
    /**
     * Target file for the cropped bitmap on pre-API-24 devices.
     */
    private File headFile;

    /**
     * user is loaded after initView, so nothing in initView may read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        user = SqlUtil.getUser();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("加分认证");
        // Half the screen width minus 30dp of padding, capped at 498. For example, 1080px at
        // density 3 gives (1080 - 90) / 2 = 495, while 1440px at density 4 gives 660, which is
        // capped to 498.
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
        if (width >= 498)
            width = 498;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.setMargins(2, 2, 2, 2);
        workIdCardIv.setLayoutParams(lp);
        idCardIv.setLayoutParams(lp);

        loadingDialog = createLoadingDialog(context, "请稍等...");
        FileUtils.init();
        // FileUtils.init() runs first so that getFileDir returns the prepared directory.
        mFilePath = FileUtils.getFileDir() + File.separator;
        // Keeps workType in step with the checked radio button; any other id leaves it unchanged.
        workRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    case R.id.rb_1:
                        workType = 0;
                        break;
                    case R.id.rb_2:
                        workType = 1;
                        break;
                    case R.id.rb_3:
                        workType = 2;
                        break;
                }
            }
        });
    }

    /**
     * Routes the form's clicks. The two chooser rows open the same picker with a type tag, and
     * their results come back under request codes 1102 and 1101.
     */
    @Event(value = {R.id.back, R.id.id_card_iv, R.id.next_btn, R.id.pay_day_layout,
            R.id.work_time_layout}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.work_time_layout:
                Intent workTimeIntent = new Intent(context, ChooseEducationActivity.class);
                workTimeIntent.setType("workTime");
                enterActivity(workTimeIntent, 1102);
                break;
            case R.id.pay_day_layout:
                Intent payDayIntent = new Intent(context, ChooseEducationActivity.class);
                payDayIntent.setType("payDay");
                enterActivity(payDayIntent, 1101);
                break;
            case R.id.id_card_iv:
                initCameraPop();
                break;
            case R.id.next_btn:
                // Validation stops at the first failing field: each check shows its own toast and
                // breaks out of the switch, so goCommit is reached only when all pass.
                if (TextUtils.isEmpty(companyNameTv.getText())) {
                    ToastUtils.showToast(getString(R.string.company_name_hint_1));
                    break;
                }
                // Rejects a company name made only of digits. Emptiness is checked just before, so
                // the digits test always sees text.
                if (TextUtils.isDigitsOnly(companyNameTv.getText())) {
                    ToastUtils.showToast(getString(R.string.company_name_error_hint));
                    break;
                }
                if (TextUtils.isEmpty(companyAddressTv.getText())) {
                    ToastUtils.showToast(getString(R.string.company_address_hint_1));
                    break;
                }
                if (TextUtils.isDigitsOnly(companyAddressTv.getText())) {
                    ToastUtils.showToast(getString(R.string.address_error_hint));
                    break;
                }
                if (TextUtils.isEmpty(companyPhoneTv.getText())) {
                    ToastUtils.showToast(getString(R.string.contect_phone_hint_2));
                    break;
                }
                // The phone is accepted if it matches either the mobile or the landline format.
                if (!Tool.isMobileNO(companyPhoneTv.getText().toString()) &&
                        !Tool.isTelePhoneNO(companyPhoneTv.getText().toString())) {
                    ToastUtils.showToast(getString(R.string.contect_phone_hint_3));
                    break;
                }
                if (TextUtils.isEmpty(workTimeTv.getText())) {
                    ToastUtils.showToast(getString(R.string.work_time_hint));
                    break;
                }
                if (TextUtils.isEmpty(payDayTv.getText())) {
                    ToastUtils.showToast(getString(R.string.pay_day_hint));
                    break;
                }
                if (TextUtils.isEmpty(tbAccountTv.getText())) {
                    ToastUtils.showToast(getString(R.string.tao_bao_account_hint));
                    break;
                }
                if (TextUtils.isEmpty(emailTv.getText())) {
                    ToastUtils.showToast(getString(R.string.email_hint));
                    break;
                }
                if (!Tool.isEmail(emailTv.getText().toString())) {
                    ToastUtils.showToast(getString(R.string.email_error_hint));
                    break;
                }
                if (TextUtils.isEmpty(qqAccountTv.getText())) {
                    ToastUtils.showToast(getString(R.string.qq_account_hint));
                    break;
                }
                // The QQ value must be all digits and at least 5 characters; "1234" and "12a45"
                // both fail.
                if (!TextUtils.isDigitsOnly(qqAccountTv.getText()) ||
                        qqAccountTv.getText().toString().length() < 5) {
                    ToastUtils.showToast(getString(R.string.qq_account_hint_1));
                    break;
                }
                if (TextUtils.isEmpty(wxAccountTv.getText())) {
                    ToastUtils.showToast(getString(R.string.wx_account_hint));
                    break;
                }
                // Requires a finished upload; a picked but not yet uploaded photo leaves image
                // empty.
                if (TextUtils.isEmpty(image)) {
                    ToastUtils.showToast(getString(R.string.work_id_card_hint));
                    break;
                }
                goCommit();
                break;
        }
    }

    /**
     * Handles the popup's buttons, which initCameraPop wires to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumTv:
                // The album needs both storage permissions; if either is missing, the request
                // result is handled under REQUEST_EXTERNAL_STORAGE in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    ActivityCompat.requestPermissions((Activity) context,
                            PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }
                break;
            case R.id.photoTv:
                Log.i("error", "camera");
                // Only the camera permission is tested here, but the request asks for four; the
                // result is handled under TAKE_PHOTO_REQUEST_CODE.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                            , Manifest.permission.RECORD_AUDIO}, TAKE_PHOTO_REQUEST_CODE);
                } else {
                    jump2Camera();
                }
                break;
            case R.id.delIb:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
        }
        // videoTv has no case here, so its clicks reach only the superclass handler.
        super.onClick(v);
    }

    /**
     * 提交请求
     */
    private void goCommit() {
        // Without a connection it only opens the no-network screen, and no dialog is shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
            // JSON keys are fixed by the server endpoint. identity 0 and plus 1 are constant for
            // every submission from this screen.
            JSONObject ob = new JSONObject();
            try {
                ob.put("identity", 0);
                ob.put("plus", 1);
                ob.put("joblx", workType);
                // Requires the launching intent to carry a numeric string extra "id".
                // Integer.valueOf throws NumberFormatException otherwise, and only JSONException
                // is caught here.
                ob.put("id", Integer.valueOf(getIntent().getStringExtra("id")));
                ob.put("company", companyNameTv.getText());
                ob.put("jobTime", workTimeTv.getText());
                ob.put("gsAdr", companyAddressTv.getText());
                ob.put("gsPhone", companyPhoneTv.getText());
                ob.put("salaryDate", payDayTv.getText());
                ob.put("jobPhoto", image);
                ob.put("taobao", tbAccountTv.getText());
                ob.put("email", emailTv.getText());
                ob.put("qq", qqAccountTv.getText());
                ob.put("wx", wxAccountTv.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            Log.e("TAG", data);
            String url = "https://www.app.example/rest/appuser/getTcredit.shtml";
            // Unlike getSign, this request passes the user's token to Tool.getParams.
            x.http().post(Tool.getParams(data, context, url, user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("TAG", result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    ToastUtils.showToast(context, baseBean.getMsg() + "。");
                    // The server message is shown whatever the result, and the screen closes only
                    // when ret is 1.
                    if (baseBean.getRet() == 1) {
                        exitActivity();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("error", ex.toString());
                    ToastUtils.showToast("提交失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * 初始化选择相机
     */
    public void initCameraPop() {
        // The window is dimmed to half opacity while the popup shows; popupDismissListener
        // restores full opacity.
        backgroundAlpha(0.5f);
        View mlayoutPay = View.inflate(context, R.layout.dyn_write_type_pop, null);
        TextView albumTv = (TextView) mlayoutPay.findViewById(R.id.albumTv);
        TextView photoTv = (TextView) mlayoutPay.findViewById(R.id.photoTv);
        TextView videoTv = (TextView) mlayoutPay.findViewById(R.id.videoTv);

        albumTv.setOnClickListener(this);
        photoTv.setOnClickListener(this);
        videoTv.setOnClickListener(this);
        ImageButton delIb = (ImageButton) mlayoutPay.findViewById(R.id.delIb);
        delIb.setOnClickListener(this);
        // A new PopupWindow replaces mPopupWindow on each tap, and onActivityResult dismisses
        // whichever one is current.
        mPopupWindow = new PopupWindow(mlayoutPay, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new popupDismissListener());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    public void openAlbum() {
        // Single selection of at most one image, preselected from path; the result arrives in
        // onActivityResult under REQUEST_CODE.
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.title_bg))
                .titleBgColor(getResources().getColor(R.color.title_bg))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .singleSelect()
                .mutiSelectMaxSize(1)
                .pathList(path)
                .filePath("/ImageSelector/Pictures")
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(this, imageConfig);
    }

    /**
     * Does nothing but log when external storage is not mounted; any exception is printed and
     * swallowed.
     */
    public void jump2Camera() {
        try {
            // 判断内存卡是否可用
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File path = new File(mFilePath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                // The millisecond timestamp gives each capture a new name; any same-named file is
                // deleted before capture.
                mFileName = System.currentTimeMillis() + ".jpg";
                File file = new File(path, mFileName);
                imagePath = file.getAbsolutePath();
                if (file.exists()) {
                    file.delete();
                }
                // Request code 1 equals MSG_TAKE_PHOTO, which is how onActivityResult recognises
                // the capture result.
                FileUtils.startActionCapture(this, file, 1);
            } else {
                Log.e("main", "sdcard not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the dimming from initCameraPop however the popup closes.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Dims or restores the whole activity window by setting its alpha attribute; 1 means fully
     * opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * The request-code checks are separate ifs, not an else chain, so each result is tested
     * against every branch before super is called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // Assumes the popup was created, which holds because album and camera are only
                // launched from it.
                if (mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                List<String> pathList = data.getStringArrayListExtra("select_result");
                path.clear();
                path.addAll(pathList);
                // With single selection the list has one entry; taking the last one keeps this
                // working if more were returned.
                picPath = path.get(path.size() - 1);
                try {
                    // Set before the crop is launched so the crop result in branch 200 can write
                    // to it.
                    headFile = new File(MineUtils.IMAGE_PATH + "/crop");
                    Uri sourceUri = Uri.fromFile(new File(picPath));
                    if (picPath != null && !picPath.equals("")) {
                        // On API 24 (N) and above the picked file is uploaded uncropped; below
                        // that it first goes through the system crop.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            getSign(picPath);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.android.camera.action.CROP"); //打开系统自带的裁剪图片的intent
                            intent.setDataAndType(sourceUri, "image/*");
                            intent.putExtra("crop", "true");
                            // aspectX aspectY 是宽高的比例
                            intent.putExtra("aspectX", 1);
                            intent.putExtra("aspectY", 1);
                            // outputX,outputY 是剪切图片的宽高
                            intent.putExtra("outputX", 150);
                            intent.putExtra("outputY", 150);
                            intent.putExtra("return-data", true);
                            // Asks for a 1:1 crop scaled to 150x150 returned as a bitmap in the
                            // "data" extra; handled in the requestCode 200 branch below.
                            startActivityForResult(intent, 200);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The choosers answer with result code 101 and put the chosen text under the same key as
        // their type tag.
        if (requestCode == 1102 && resultCode == 101) {
            workTimeTv.setText(data.getStringExtra("workTime"));
        }
        if (requestCode == 1101 && resultCode == 101) {
            payDayTv.setText(data.getStringExtra("payDay"));
        }
        // The capture has already been written to imagePath, so it is uploaded from there after
        // the media scan request.
        if (requestCode == MSG_TAKE_PHOTO && resultCode == RESULT_OK) {
            if (mPopupWindow.isShowing())
                mPopupWindow.dismiss();
            // 通知系统去扫描SD卡
            MediaScannerConnection.scanFile(context, new String[]{MineUtils.IMAGE_PATH}, null, null);
            if (!imagePath.equals("")) {
                getSign(imagePath);
            }
        }
        // The popup is dismissed even if the crop was cancelled.
        if (200 == requestCode) {
            if (mPopupWindow.isShowing())
                mPopupWindow.dismiss();
            if (resultCode == RESULT_OK) {
                // The cropped bitmap is saved as PNG into headFile and that file is uploaded; the
                // stream is closed in finally even if compression fails.
                Bitmap bitmap = data.getParcelableExtra("data");
                FileOutputStream fileOutput = null;
                try {
                    fileOutput = new FileOutputStream(headFile.getAbsolutePath());
                    // 将bitmap压缩成PNG编码，质量为100%存储
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
                    if (headFile != null) {
                        Log.e("TAG", "here is file path ====>" + headFile.getAbsolutePath());
                        getSign(headFile.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutput != null) {
                        try {
                            fileOutput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The superclass sees every result after the branches above have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Step one of the upload chain. On success the loading dialog is left open for upload to
     * finish, and the handler closes it.
     */
    private void getSign(final String picPath) {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
        JSONObject ob = new JSONObject();
        try {
            // Type 100 identifies this kind of upload to the signing endpoint; no user token is
            // sent.
            ob.put("type", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        String url = "https://www.app.example/file/getSign.shtml";//获取签名
        x.http().post(Tool.getParams(data, context, url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineSignBean baseBean = gson.fromJson(result, MineSignBean.class);
                // The returned data is used as the key prefix for the uploaded object.
                if (baseBean.getRet() == 1) {
                    Log.e("TAG", "her is back===>" + baseBean.getData());
                    upload(picPath, baseBean.getData());
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    ToastUtils.showToast(context, baseBean.getMsg() + "。");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("error", ex.toString());
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            // Left empty so the dialog survives a successful signature while the upload thread
            // runs.
            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Step two of the upload chain. An empty path only shows a toast; otherwise the file is stored
     * from a background thread.
     */
    public void upload(final String imagePath, final String bucket) {
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload runs off the main thread, and the result is reported only through handler
        // messages, never by touching views here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BosClient client;
                try {
                    client = Tool.getBosClient();
                    File file = new File(imagePath);
                    // For example, prefix "/pics", user id 42 and time 123456 give
                    // "/pics/42_123456.jpg".
                    cosPath = bucket + "/" + user.getId() + "_" + System.currentTimeMillis() + ".jpg";
                    Log.e("TAG", cosPath);
                    // substring(1) drops the first character of the key, so the prefix "/pics"
                    // above becomes the object key "pics/42_123456.jpg".
                    Log.e("TAG", client.appendObject("scsj-v2-bos", cosPath.substring(1), file).getETag());
                    // Success is reported with MSG_TAKE_PHOTO and either kind of failure with 2;
                    // the handler dismisses the dialog in both cases.
                    handler.sendEmptyMessage(MSG_TAKE_PHOTO);
                } catch (BceServiceException e) {
                    System.out.println("Error ErrorCode: " + e.getErrorCode());
                    System.out.println("Error RequestId: " + e.getRequestId());
                    System.out.println("Error StatusCode: " + e.getStatusCode());
                    System.out.println("Error Message: " + e.getMessage());
                    System.out.println("Error ErrorType: " + e.getErrorType());
                    handler.sendEmptyMessage(2);
                } catch (BceClientException e) {
                    handler.sendEmptyMessage(2);
                    System.out.println("Error Message: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread and finishes the upload chain. Message 1 records and shows the
     * photo, and message 2 reports failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAKE_PHOTO:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // cosPath still starts with "/", so joining it to the host gives a well-formed
                    // URL; this value is what the submit check requires.
                    image = "http://scsj-v2-bos.bj.bcebos.com" + cosPath;
                    Picasso.with(context).load(image).placeholder(R.mipmap.default_good_ic)
                            .error(R.mipmap.default_good_ic).resize(width, width).into(idCardIv);
                    break;
                // The failure path leaves image unchanged, so an earlier successful upload still
                // counts for submission.
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    ToastUtils.showToast("上传失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Re-enters the camera or album flow only when the permission request succeeds; otherwise it
     * shows a failure toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //调用照相机
                jump2Camera();
            } else {
                Toast.makeText(this, "相机授权失败！", Toast.LENGTH_LONG).show();
            }
        }

        // Only the first result, READ_EXTERNAL_STORAGE, is checked before the album opens.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                Toast.makeText(this, "文件读写授权失败！", Toast.LENGTH_LONG).show();
            }
        }
    }
}
