/*
 * Runs an identity-verification screen in one of two modes set by the "isauthen" intent extra: a
 * form for front and back ID-card photos, name and card number, or a read-only view of the stored
 * record fetched from the server. A photo comes from the camera or an image picker and, below API
 * 24, passes through the system crop activity. getSign asks the server for a path prefix, upload
 * sends the file to object storage on a worker thread, and the handler builds the URL from the
 * shared cosPath and keeps it per photoType. goCommit submits both URLs with the typed fields.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.bravovan.bravovan.utils.MyLog;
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
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates the layout from the ContentView annotation, and x.view().inject in onCreate
 * fills every ViewInject field, so none of these views may be used before that call has run.
 */
@ContentView(R.layout.activity_wallet_renzheng)
public class WalletRenZhengActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.rootLayout)
    private LinearLayout rootLayout;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.step_2_layout)
    private LinearLayout step2Layout;
    @ViewInject(R.id.id_card_iv)
    private ImageView idCardIv;
    @ViewInject(R.id.id_card_iv2)
    private ImageView idCardIv2;
    @ViewInject(R.id.next_btn)
    private Button nextBtn;
    @ViewInject(R.id.real_name_tv)
    private TextView realNameTv;
    @ViewInject(R.id.real_name_et)
    private EditText realNameEt;
    @ViewInject(R.id.card_no_tv)
    private TextView cardNoTv;
    @ViewInject(R.id.card_no_et)
    private EditText cardNoEt;
    @ViewInject(R.id.step_3_layout)
    private LinearLayout step3Layout;
    @ViewInject(R.id.card_iv)
    private ImageView cardIv;
    @ViewInject(R.id.card_iv2)
    private ImageView cardIv2;
    /**
     * Holds the photo-source popup most recently built by initCameraPop; it stays null until a
     * photo slot is first tapped, and each tap replaces it with a new window.
     */
    private PopupWindow mPopupWindow;

    /**
     * Replaced in onCreate by the intent extra; "2" and "3" open the upload form, and any other
     * value opens the read-only view.
     */
    private String isauthen = "";
    /**
     * Public URL of the uploaded front photo, set only by handler message 1 while photoType is 1;
     * the next button refuses to submit while it is empty.
     */
    private String image1 = "";
    /**
     * Public URL of the uploaded back photo, set by handler message 1 while photoType is 2, with
     * the same submit check as image1.
     */
    private String image2 = "";
    private String image;
    private UserBean user;
    /**
     * Side length in pixels of each square photo slot, computed in initView and reused to resize
     * every loaded image to width - 2.
     */
    private int width = 0;
    /**
     * Written by the upload thread before it posts message 1; the handler reads it afterwards to
     * build the photo URL, so it holds the path of the latest finished upload.
     */
    private String cosPath;
    //弹出拍照控件----------------------
    private static final int TAKE_PHOTO_REQUEST_CODE = 100;
    /**
     * Used as the request code for the camera capture started in jump2Camera and matched again in
     * onActivityResult.
     */
    private static final int MSG_TAKE_PHOTO = 2;
    /**
     * Read when an upload finishes, not when it starts, so the slot that gets the URL is whichever
     * one was tapped last.
     */
    private int photoType = 1;// 1为正面照 2 为反面照
    /**
     * Paths returned by the image selector; also passed back to it as the preselected list, so the
     * last choice shows as selected when the album is reopened.
     */
    private ArrayList<String> path = new ArrayList<String>();
    public static final int REQUEST_CODE = 1000;
    /**
     * Destination for the cropped bitmap written after request 200; it is set just before the crop
     * intent starts.
     */
    private File headFile;
    private String picPath;
    private String imgFace = "";

    private String imgSide = "";

    private String cardNo = "";

    private String trueName = "";
    /**
     * Permission request code for the album path; onRequestPermissionsResult opens the album only
     * when the first entry, read access, is granted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so messages posted by the upload worker run where views may be touched. Message
     * 1 means the upload succeeded and message 2 that it failed; both close the loading dialog
     * that getSign opened.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // photoType picks the slot; the URL is the storage host followed by cosPath
                    // exactly as upload wrote it.
                    if (photoType == 1) {
                        image1 = "http://example-bucket.bj.bcebos.com" + cosPath;
                        Picasso.with(context).load(image1).placeholder(R.mipmap.default_good_ic).error(R.mipmap.default_good_ic).resize(width - 2, width - 2).into(idCardIv);
                    } else {
                        image2 = "http://example-bucket.bj.bcebos.com" + cosPath;
                        Picasso.with(context).load(image2).placeholder(R.mipmap.default_good_ic).error(R.mipmap.default_good_ic).resize(width - 2, width - 2).into(idCardIv2);
                    }
                    break;

                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    break;

            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        user = SqlUtil.getUser();
        // Must be read before initView, which branches on it.
        isauthen = getIntent().getStringExtra("isauthen");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, null);
        titleTv.setText("实名认证");
        // Half the screen width after a 30dp gutter, capped at 498px. Example: on a 1080px screen
        // where dip2px returns 90, width is (1080 - 90) / 2 = 495; on a 1440px screen where it
        // returns 120, (1440 - 120) / 2 = 660 is capped to 498.
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
        if (width >= 498) {
            width = 498;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.setMargins(2, 2, 2, 2);
        idCardIv.setLayoutParams(lp);
        idCardIv2.setLayoutParams(lp);
        // This call replaces the dialog created above, so the one kept is the dialog showing the
        // wait text.
        loadingDialog = createLoadingDialog(context, "请稍等...");
        FileUtils.init();
        // mFilePath must be set here before jump2Camera runs, because the camera file is created
        // inside this directory.
        mFilePath = FileUtils.getFileDir() + File.separator;
        // The upload form and next button show only for statuses "2" and "3"; otherwise the
        // read-only layout shows and only that mode fetches the stored record.
        if (isauthen.equals("2") || isauthen.equals("3")) {
            step2Layout.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
            step3Layout.setVisibility(View.GONE);
        } else {
            step2Layout.setVisibility(View.GONE);
            nextBtn.setVisibility(View.GONE);
            step3Layout.setVisibility(View.VISIBLE);
            getRenZheng();
        }

    }


    /**
     * xUtils binds this method to the listed ids, so these views need no listener set in code.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.id_card_iv, R.id.next_btn, R.id.id_card_iv2})
    private void OnBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;


            case R.id.id_card_iv:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                // photoType is set before the popup opens so that the upload, whenever it
                // finishes, fills the tapped slot.
                photoType = 1;
                initCameraPop();
                break;
            case R.id.id_card_iv2:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                photoType = 2;
                initCameraPop();
                break;
            case R.id.next_btn:
                // Checks run in order and stop at the first failure: front photo URL, back photo
                // URL, name, card number, then the number's format via Tool.isCardId. image1 and
                // image2 are only non-empty once an upload has completed.
                if (TextUtils.isEmpty(image1)) {
                    ToastUtils.showToast(context, "请添加身份证正面照");
                    return;
                }
                if (TextUtils.isEmpty(image2)) {
                    ToastUtils.showToast(context, "请添加身份证反面照");
                    return;
                }
                if (TextUtils.isEmpty(realNameEt.getText())) {
                    ToastUtils.showToast(context, "请输入您的真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(cardNoEt.getText())) {
                    ToastUtils.showToast(context, "请输入您的身份证号");
                    return;
                }
                if (!Tool.isCardId(cardNoEt.getText().toString())) {
                    ToastUtils.showToast(context, "请输入正确的身份证号码");
                    return;
                }
                goCommit();
                break;
        }


    }

    /**
     * 弹出框的点击事件
     */
    @Override
    public void onClick(View v) {
        // Handles clicks on the popup's options; videoTv is registered too but falls to the
        // default branch, and every click is then passed on to the base class's onClick.
        switch (v.getId()) {
            case R.id.photoTv: {// 打开本地相机拍照
                mPopupWindow.dismiss();
                Log.i("error", "camera");
                // When CAMERA is missing, four permissions are requested under
                // TAKE_PHOTO_REQUEST_CODE; the result callback then starts the camera only if
                // CAMERA itself was granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//若未授权相机权限，则请求授权
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, TAKE_PHOTO_REQUEST_CODE);
                } else {//若已授权相机权限，则直接拍照
                    jump2Camera();
                }


                break;
            }
            case R.id.delIb: {  // 取消按钮
                mPopupWindow.dismiss();
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            }
            case R.id.albumTv: {// 打开本地相册
                mPopupWindow.dismiss();
                // The album needs both storage permissions; if either is missing, both are
                // requested and openAlbum runs from the permission callback instead.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    openAlbum();
                }
                break;
            }
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * Dims the activity window to half opacity, builds a fresh popup from the options layout and
     * shows it along the bottom of rootLayout; popupDismissListener restores full opacity however
     * the popup closes, including an outside touch.
     */
    public void initCameraPop() {
        backgroundAlpha((float) 0.5);
        View mlayoutPay = View.inflate(context, R.layout.dyn_write_type_pop, null);
        TextView albumTv = (TextView) mlayoutPay.findViewById(R.id.albumTv);
        TextView photoTv = (TextView) mlayoutPay.findViewById(R.id.photoTv);
        TextView videoTv = (TextView) mlayoutPay.findViewById(R.id.videoTv);
        ImageButton cancel = (ImageButton) mlayoutPay.findViewById(R.id.delIb);
        albumTv.setOnClickListener(this);
        photoTv.setOnClickListener(this);
        cancel.setOnClickListener(this);
        videoTv.setOnClickListener(this);
        ImageButton delIb = (ImageButton) mlayoutPay.findViewById(R.id.delIb);
        delIb.setOnClickListener(this);
        mPopupWindow = new PopupWindow(mlayoutPay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new popupDismissListener());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    // 打开相册
    public void openAlbum() {
        // Configures the picker for a single image; its result comes back in onActivityResult
        // under REQUEST_CODE as the "select_result" string list.
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new GlideLoader())
                // 状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.title_bg))
                // 标题的背景颜色
                .titleBgColor(getResources().getColor(R.color.title_bg))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                // 标题颜色
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启单选
                .singleSelect()
                // 多选时的最大数量
                .mutiSelectMaxSize(1)
                // 已选择的图片路径
                .pathList(path)
                // 拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(this, imageConfig);
    }

    private String mFilePath; //保存文件夹路径
    private String mFileName; //文件名
    private String imagePath; //照片地址

    //调用相机拍照
    public void jump2Camera() {

        // Creates the capture directory if needed, names the file after the current time in
        // milliseconds and keeps its absolute path in imagePath, which onActivityResult reads
        // rather than the result data. If external storage is not mounted only a log line is
        // written, and any exception is printed and swallowed.
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                File path = new File(mFilePath);
                if (!path.exists()) {
                    path.mkdirs();
                }

                mFileName = System.currentTimeMillis() + ".jpg";
                File file = new File(path, mFileName);
                imagePath = file.getAbsolutePath();  //拿到图片所在地址
                Log.e("imagePath", "imagePath===>" + imagePath);
                FileUtils.startActionCapture(this, file, MSG_TAKE_PHOTO);

            } else {
                Log.e("main", "sdcard not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //设置屏幕背景的透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 while the popup shows and 1 after it
        // is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    // 选择相片后处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three independent checks follow, one per request code: 1000 for the picker, 2 for the
        // camera and 200 for the crop; the codes differ, so at most one branch runs per result.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    List<String> pathList = data.getStringArrayListExtra("select_result");
                    path.clear();
                    path.addAll(pathList);
                    // Only the last returned path is used; with single selection that is the one
                    // chosen image.
                    picPath = path.get(path.size() - 1);
                    try {
                        headFile = new File((MineUtils.IMAGE_PATH + "/crop"));

                        Uri sourceUri = Uri.fromFile(new File(picPath));


                        if (picPath != null && !picPath.equalsIgnoreCase("")) {

                            // On API 24 and newer the chosen file is uploaded as it is; older
                            // versions first go through the system crop activity, which returns a
                            // 250 by 250 bitmap in the result data under request code 200.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                getSign(picPath);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("com.android.camera.action.CROP");
                                intent.setDataAndType(sourceUri, "image/*");
                                // 设置裁剪

                                intent.putExtra("crop", "true");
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
            }
        }
        // 选择照相返回的数据

        if (requestCode == MSG_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                // Asks the media scanner to index MineUtils.IMAGE_PATH so files there show up in
                // galleries.
                MediaScannerConnection.scanFile(context, new String[]{MineUtils.IMAGE_PATH}, null, null);

                try {
                    headFile = new File((MineUtils.IMAGE_PATH + "/crop"));

                    Uri sourceUri = Uri.fromFile(new File(imagePath));
                    // Same split as the picker branch, applied to the file whose path jump2Camera
                    // stored in imagePath.
                    if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            getSign(imagePath);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.android.camera.action.CROP");
                            intent.setDataAndType(sourceUri, "image/*");
                            // 设置裁剪

                            intent.putExtra("crop", "true");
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
        }
        // 裁剪后写入文件
        if (200 == requestCode) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (resultCode == RESULT_OK) {
                // The cropped image arrives as a bitmap in the "data" extra because return-data
                // was set to true; it is written as a lossless PNG to headFile, and that file is
                // what gets uploaded.
                Bitmap bmap = data.getParcelableExtra("data");
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(headFile.getAbsolutePath());
                    // 把数据写入文件
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    if (headFile != null) {
                        Log.e("TAG", "here is file path ====>" + headFile.getAbsolutePath());
                        getSign(headFile.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(context, "图片保存失败");
                } finally {
                    // The stream is closed whether or not writing succeeded; a failure to close is
                    // only printed.
                    try {
                        // 关闭流
                        if (fileOutputStream != null)
                            fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Always forwarded to the base class after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 关闭Pop的监听器
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Runs however the popup closes, so the dimming set in initCameraPop never outlasts
            // it.
            backgroundAlpha(1f);
        }
    }

    /**
     * Opens the loading dialog and posts a request of type 100 to the signing endpoint. On ret 1
     * the returned data string goes to upload as the start of the object path, and the dialog
     * stays open until the handler gets the upload result; a non-1 ret, an error or a cancel
     * closes it here. onFinished is left empty because closing there would hide the dialog while
     * the upload still runs.
     */
    private void getSign(final String picPath) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("type", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, "https://www.api-host.example/file/getSign.shtml"), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineSignBean baseBean = gson.fromJson(result, MineSignBean.class);
                if (baseBean.getRet() == 1) {
                    Log.e("TAG", "her is back===>" + baseBean.getData());
                    upload(picPath, baseBean.getData());
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast(context, baseBean.getMsg() + "。");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("error", ex.toString());
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Rejects an empty path with a toast, otherwise uploads on a new thread because the storage
     * client call blocks. The object path is the signed prefix, a slash, the user id, an
     * underscore and the current milliseconds with a .jpg suffix whatever the file format; for
     * prefix "p" and user id 7 it is "p/7_<millis>.jpg".
     */
    public void upload(final String imagePath, final String bucket) {
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    BosClient client = Tool.getBosClient();

                    File file = new File(imagePath);

                    // 参数分别为 存储空间 上传的文件名
                    cosPath = bucket + "/" + user.getId() + "_" + System.currentTimeMillis() + ".jpg";
                    Log.e("TAG", cosPath);
                    // The storage key is cosPath without its first character, while the handler
                    // appends the full cosPath to the host; the returned ETag is only logged.
                    Log.e("TAG", client.appendObject("example-bucket", cosPath.substring(1), file).getETag());
                    // Posting the message hands control back to the UI thread; message 2 from
                    // either catch branch only closes the dialog and leaves the slot unchanged.
                    handler.sendEmptyMessage(1);
                } catch (BceServiceException e) {
                    System.out.println("Error ErrorCode: " + e.getErrorCode());
                    System.out.println("Error RequestId: " + e.getRequestId());
                    System.out.println("Error StatusCode: " + e.getStatusCode());
                    System.out.println("Error Message: " + e.getMessage());
                    System.out.println("Error ErrorType: " + e.getErrorType());
                    handler.sendEmptyMessage(2);
                } catch (BceClientException e) {
                    handler.sendEmptyMessage(2);
                    System.out.println("Error Message2: " + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the camera request only the current CAMERA state is checked, not each entry in
        // grantResults.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                jump2Camera();
            } else {
                Toast.makeText(WalletRenZhengActivity.this, "相机授权失败！", Toast.LENGTH_LONG).show();
            }

        }
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Only the first result, read access, decides whether the album opens.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum();
            } else {
                Toast.makeText(WalletRenZhengActivity.this, "文件读写授权失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    private String TAG = "WALLET";

    /**
     * Fetches the stored verification record for the user's uuid, sending the user token through
     * Tool.getWalletParams. Without a network connection it defers to Tool.goNoNetWork and sends
     * nothing. The server message is toasted whatever ret is, and onFinished closes the dialog
     * after success, error or cancel alike.
     */
    private void getRenZheng() {
        if (!HttpUtil.isNetworkConnected(WalletRenZhengActivity.this)) {
            Tool.goNoNetWork(context);
        } else {

            if (loadingDialog != null && !WalletRenZhengActivity.this.isFinishing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();

            try {
                ob.put("uuid", user.getUuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getWalletParams(ob.toString(), this, "https://www.api-host.example/acctcenter/rest/authen/show.cs", user.getTk()), new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {

                        ToastUtils.showToast(bean.getMsg());
                        if (bean.getRet() == 1) {
                            JSONObject ob = null;
                            try {
                                // Each field is copied only if present, so a missing one keeps its
                                // previous value, an empty string at first; setView runs only when
                                // the whole parse succeeds.
                                ob = new JSONObject(bean.getData());
                                if (ob.has("imgFace")) {
                                    imgFace = ob.getString("imgFace");
                                }
                                if (ob.has("imgSide")) {
                                    imgSide = ob.getString("imgSide");
                                }
                                if (ob.has("trueName")) {
                                    trueName = ob.getString("trueName");
                                }
                                if (ob.has("cardNo")) {
                                    cardNo = ob.getString("cardNo");
                                }
                                setView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Loads both stored photos into the read-only slots at the same resized size as the upload
     * slots and shows the name and card number as plain text.
     */
    private void setView() {
        Picasso.with(context).load(imgFace).placeholder(R.mipmap.default_good_ic).error(R.mipmap.default_good_ic).resize(width - 2, width - 2).into(cardIv);
        Picasso.with(context).load(imgSide).placeholder(R.mipmap.default_good_ic).error(R.mipmap.default_good_ic).resize(width - 2, width - 2).into(cardIv2);
        realNameTv.setText(trueName);
        cardNoTv.setText(cardNo);
    }

    /**
     * Submits the typed card number and name with the two uploaded photo URLs under the user's
     * uuid. As in getRenZheng, nothing is sent without a network connection, and onFinished closes
     * the dialog.
     */
    private void goCommit() {

        if (!HttpUtil.isNetworkConnected(WalletRenZhengActivity.this)) {
            Tool.goNoNetWork(context);
        } else {

            if (loadingDialog != null && !WalletRenZhengActivity.this.isFinishing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();

            try {
                ob.put("uuid", user.getUuid());
                ob.put("cardno", cardNoEt.getText().toString());
                ob.put("imgface", image1);
                ob.put("imgside", image2);
                ob.put("truename", realNameEt.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getWalletParams(ob.toString(), this, "https://www.api-host.example/acctcenter/rest/authen/replay.cs", user.getTk()), new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // On success the local user's isauthen becomes "0" and is saved, so later
                        // reads through SqlUtil see the new status; a save failure is only printed
                        // and the screen still closes.
                        if (bean.getRet() == 1) {
                            user.setIsauthen("0");
                            try {
                                SqlUtil.db.saveOrUpdate(user);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        ToastUtils.showToast(bean.getMsg());
                        if (bean.getRet() == 1) {
                            exitActivity();
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // A failed request only shows a retry toast; the form keeps its photos and
                    // typed values for another attempt.
                    ToastUtils.showToast("提交失败，请重试");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }
}
