/*
 * Runs a four-step identity verification form and submits it to a server. Step 1 collects name,
 * city, education, address, residence time and marital status. Step 2 collects two ID-card photos;
 * step 3 collects two contact names and phones. A successful commit moves to step 4. The `step`
 * field drives which layout `setViewShow` shows, and `next_btn` advances it only after the
 * matching `isAllRight*` check passes. Each photo goes from album or camera, through an optional
 * crop, to `getSign` and then `upload` on a worker thread; the shared `handler` then stores the
 * resulting URL in `image1` or `image2` according to `photoType`.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_person_role)
public class PersonRoleActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.next_btn)
    private Button nextBtn;
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.city_name_tv)
    private TextView cityTv;
    @ViewInject(R.id.marry_rg)
    private RadioGroup marryRg;
    @ViewInject(R.id.demo_iv_1)
    private ImageView demoIv1;
    @ViewInject(R.id.demo_iv_2)
    private ImageView demoIv2;
    @ViewInject(R.id.id_card_iv)
    private ImageView idCardIv;
    @ViewInject(R.id.id_card_iv_2)
    private ImageView idCardIv2;
    @ViewInject(R.id.step_iv)
    private ImageView stepIv;
    @ViewInject(R.id.step_1_layout)
    private LinearLayout stepLayout1;
    @ViewInject(R.id.step_2_layout)
    private LinearLayout stepLayout2;
    @ViewInject(R.id.step_3_layout)
    private LinearLayout stepLayout3;
    @ViewInject(R.id.step_4_layout)
    private LinearLayout stepLayout4;
    @ViewInject(R.id.step_1_tv)
    private TextView stepTv1;
    @ViewInject(R.id.step_2_tv)
    private TextView stepTv2;
    @ViewInject(R.id.step_3_tv)
    private TextView stepTv3;
    @ViewInject(R.id.step_4_tv)
    private TextView stepTv4;
    @ViewInject(R.id.line_1)
    private ImageView stepLine1;
    @ViewInject(R.id.line_2)
    private ImageView stepLine2;
    @ViewInject(R.id.line_3)
    private ImageView stepLine3;
    @ViewInject(R.id.step_1)
    private TextView step1Tv;
    @ViewInject(R.id.step_2)
    private TextView step2Tv;
    @ViewInject(R.id.step_3)
    private TextView step3Tv;
    @ViewInject(R.id.step_4)
    private TextView step4Tv;
    @ViewInject(R.id.name_tv)
    private EditText nameTv;
    @ViewInject(R.id.education_tv)
    private TextView educationTv;
    @ViewInject(R.id.live_address_tv)
    private EditText liveAddressTv;
    @ViewInject(R.id.live_time_tv)
    private TextView liveTimeTv;
    @ViewInject(R.id.education_layout)
    private RelativeLayout educationLayout;
    @ViewInject(R.id.live_time_layout)
    private RelativeLayout liveTimeLayout;
    @ViewInject(R.id.lineal_relative_name_tv)
    private EditText linealRelativeNameTv;
    @ViewInject(R.id.lineal_relative_phone_tv)
    private EditText linealRelativePhoneTv;
    @ViewInject(R.id.emergency_contact_name_tv)
    private EditText emergencyContactNameTv;
    @ViewInject(R.id.emergency_contact_phone_tv)
    private EditText emergencyContactPhoneTv;
    @ViewInject(R.id.rootLayout)
    private LinearLayout rootLayout;

    /**
     * Current wizard page, from 1 to 4; `onBtnClick` advances it, `goBack` lowers it, and only a
     * successful `goCommit` sets it to 4.
     */
    private int step = 1;

    /**
     * Tracks the radio group, which the listener in `initView` updates; `goCommit` sends it as
     * marriage 1 or 0.
     */
    private boolean isMarried = false;
    /**
     * Chooses the photo slot the next upload fills: 1 means `idCardIv`/`image1`, anything else
     * means `idCardIv2`/`image2`. It is read when the upload message arrives, not when the upload
     * starts.
     */
    private int photoType = 1;
    /**
     * Stays empty until an upload finishes, so `isAllRight2` uses emptiness to mean the photo is
     * still missing.
     */
    private String image1 = "";
    private String image2 = "";
    private UserBean user;

    private PopupWindow mPopupWindow;
    /**
     * Used both as the request code for the four-permission prompt and as the key that
     * `onRequestPermissionsResult` checks.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE = 100;
    /**
     * Permission request code; it shares the value 1 with the city-picker activity request, but
     * the two arrive through different callbacks.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /* 拍照的请求码 */
    private static final int MSG_TAKE_PHOTO = 2;
    /**
     * Last path returned by the image selector, read in `onActivityResult`.
     */
    private String picPath = "";
    public static final int REQUEST_CODE = 1000;
    /**
     * Holds the previous selection and is passed back to the selector through `pathList`, so it
     * reopens with that image marked.
     */
    private ArrayList<String> path = new ArrayList<>();// 图片地址集合
    /**
     * Object key built by `upload` on its worker thread and read later on the main thread by
     * `handler` when building the image URL.
     */
    private String cosPath;
    /**
     * Target file for the crop result; `onActivityResult` assigns it before starting the crop so
     * that request 200 can write the bitmap there.
     */
    private File headFile;

    /**
     * Absolute path of the file the camera was asked to write, set in `jump2Camera` and read when
     * the `MSG_TAKE_PHOTO` result comes back.
     */
    private String imagePath;
    private String mFilePath;
    private String mFileName;

    /**
     * Receives messages from the upload thread so that UI work runs on the main thread. `what` 1
     * means the upload succeeded and `what` 2 means it failed; both close the loading dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Uses `photoType` to decide which slot gets the server URL (host plus
                    // `cosPath`) and the thumbnail, resized to the square `width` computed in
                    // `initView`.
                    if (photoType == 1) {
                        image1 = "http://bucket.shop.example" + cosPath;
                        Picasso.with(context)
                                .load(image1)
                                .placeholder(R.mipmap.default_good_ic)
                                .error(R.mipmap.default_good_ic)
                                .resize(width, width)
                                .into(idCardIv);
                    } else {
                        image2 = "http://bucket.shop.example" + cosPath;
                        Picasso.with(context)
                                .load(image2)
                                .placeholder(R.mipmap.default_good_ic)
                                .error(R.mipmap.default_good_ic)
                                .resize(width, width)
                                .into(idCardIv2);
                    }
                    break;

                // Failure path: nothing is stored, so the slot stays empty and step 2 cannot pass.
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    /**
     * Side length in pixels of the four square image views; 0 until `initView` runs.
     */
    private int width = 0;
    /**
     * Id returned in the commit response's data field; passed to `AddPointActivity` and null until
     * a commit succeeds.
     */
    private String cridateId;
    private String TAG = "PERSON_ROLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before `initView` touches any of the annotated fields.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("个人认证");

        // Shows the page for the initial `step` of 1.
        setViewShow();
        // Half of the window width after subtracting `Tool.dip2px(context, 30)`. For example, a
        // 1080 window with a 90 offset gives (1080 - 90) / 2 = 495; a 1440 window with 120 gives
        // 660, which the next check caps at 498.
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
        if (width >= 498) {
            width = 498;
        }
        // One params object is shared by both sample images and both ID images, so all four get
        // the same square size and 2-pixel margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.setMargins(2, 2, 2, 2);
        demoIv1.setLayoutParams(lp);
        demoIv2.setLayoutParams(lp);
        idCardIv.setLayoutParams(lp);
        idCardIv2.setLayoutParams(lp);

        loadingDialog = createLoadingDialog(context, "请稍等...");
        // Prepares the directory that `jump2Camera` later writes camera files into via
        // `mFilePath`.
        FileUtils.init();
        mFilePath = FileUtils.getFileDir() + File.separator;

        // Loaded user supplies the token for `goCommit`, the id for upload keys, and the record
        // updated after a successful commit.
        user = SqlUtil.getUser();
        cityTv.setText(Tool.getStringShared(context, "city"));
        marryRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.no_marry_rb:
                        isMarried = false;
                        break;
                    case R.id.marry_rb:
                        isMarried = true;
                        break;
                }
            }
        });
    }

    /**
     * Routes clicks from the annotated view ids; popup buttons use `onClick` instead, because they
     * live in a separately inflated layout.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.back, R.id.city_layout, R.id.live_time_layout, R.id.education_layout, R.id.id_card_iv_2, R.id.next_btn, R.id.id_card_iv,
                    R.id.add_point_btn, R.id.demo_iv_1})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.city_layout:
                Intent intent = new Intent(context, SelectCityActivity.class);
                // Request code 1 is matched in `onActivityResult` together with result code 1 to
                // fill the city.
                enterActivity(intent, 1);
                break;
            case R.id.id_card_iv:
                photoType = 1;
                initCameraPop();
                break;
            case R.id.id_card_iv_2:
                photoType = 2;
                initCameraPop();
                break;
            // Each step's check must pass before moving on; step 3 does not advance here, because
            // `goCommit` sets step 4 only on a server success.
            case R.id.next_btn:
                if (step == 1) {
                    if (isAllRight1()) {
                        step = 2;
                        setViewShow();
                    }
                } else if (step == 2) {
                    if (isAllRight2()) {
                        step = 3;
                        setViewShow();
                    }
                } else if (step == 3) {
                    if (isAllRight3()) {
                        goCommit();
                    }
                } else if (step == 4) {
                    exitActivity();
                }
                break;
            case R.id.live_time_layout:
                Log.e(TAG,"click!!!!!");
                Intent intent1 = new Intent(context, ChooseEducationActivity.class);
                // The intent type tells the shared chooser which list to show; request code 1102
                // and result 101 bring the value back into `liveTimeTv`.
                intent1.setType("liveTime");
                enterActivity(intent1, 1102);

                break;
            case R.id.education_layout:
                Intent intent2 = new Intent(context, ChooseEducationActivity.class);
                intent2.setType("education");
                // Request code 1101 with result 101 is matched in `onActivityResult` to fill
                // `educationTv`.
                enterActivity(intent2, 1101);

                break;
            //完成认证
            case R.id.add_point_btn:
                // Forwards the id from the commit response and finishes, so back does not return
                // to the completed form.
                Intent intent3 = new Intent(context, AddPointActivity.class);
                intent3.putExtra("id", cridateId);
                enterActivity(intent3);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.albumTv:
                mPopupWindow.dismiss();
                // The album needs both storage permissions; if either is missing it requests both,
                // and `onRequestPermissionsResult` opens the album only if the first result (read)
                // is granted.
                int permission = ContextCompat.checkSelfPermission(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                int permission2 = ContextCompat.checkSelfPermission(this,
                        "android.permission.READ_EXTERNAL_STORAGE");
                if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    openAlbum();
                }
                break;
            case R.id.photoTv:
                mPopupWindow.dismiss();
                Log.i("error", "camera");
                // Only the camera permission is checked, but four are requested together; CAMERA
                // sits at index 2 of this array, which is the index the result handler tests.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO}, TAKE_PHOTO_REQUEST_CODE);
                } else {
                    jump2Camera();
                }

                break;
            case R.id.delIb:
                mPopupWindow.dismiss();
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
        }
        // Every click, including ones matched above, is also passed on to the base class.
        super.onClick(v);
    }

    /**
     * Back navigation steps backwards through the wizard: pages 2 and 3 go back one page, while
     * page 1 or the finished page 4 closes the activity.
     */
    private void goBack() {
        if (step == 1 || step == 4) {
            exitActivity();
        } else {
            if (step == 2) {
                step = 1;
            } else if (step == 3) {
                step = 2;
            }
            setViewShow();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new bottom popup on each call and dims the window behind it; the dismiss listener
     * restores full opacity, whether the popup closes from a button or an outside touch.
     */
    public void initCameraPop() {
        backgroundAlpha(0.5f);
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

        // Assigning the field here is what lets `onClick` and `onActivityResult` dismiss the
        // current popup later.
        mPopupWindow.setOnDismissListener(new PersonRoleActivity.popupDismissListener());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }

    /**
     * Opens the image selector in single-select mode; its result arrives in `onActivityResult`
     * under `REQUEST_CODE`, with paths in the "select_result" list.
     */
    public void openAlbum() {
        ImageConfig imageConfig = new ImageConfig.Builder(
                new GlideLoader())
//                     状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.title_bg))
//                   标题的背景颜色
                .titleBgColor(getResources().getColor(R.color.title_bg))
//                    提交按钮字体的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
//                    标题颜色
                .titleTextColor(getResources().getColor(R.color.white))
//                   开启单选
                .singleSelect()
//                    图片选中最大数量
                .mutiSelectMaxSize(1)
//                    已选择的图片路径
                .pathList(path)
//                    拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")
                .requestCode(REQUEST_CODE)
                .build();

        ImageSelector.open(this, imageConfig);
    }

    /**
     * Starts the camera only when external storage is mounted; otherwise it just logs. The output
     * file is named from the current time in milliseconds, for example 1700000000000.jpg, and its
     * path is kept in `imagePath` for the result handler.
     */
    public void jump2Camera() {
        try {
            //检测是否有存储卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = new File(mFilePath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                mFileName = System.currentTimeMillis() + ".jpg";
                File file = new File(path, mFileName);
                imagePath = file.getAbsolutePath();
                Log.e("imagePath", "imagePath===>" + imagePath);
                // Clears any existing file with the same name so that the camera writes a fresh
                // one.
                if (file.exists()) {
                    file.delete();
                }
                // Request code `MSG_TAKE_PHOTO` (2) is matched in `onActivityResult`, which then
                // reads `imagePath`.
                FileUtils.startActionCapture(this, file, MSG_TAKE_PHOTO);
            } else {
                Log.e("main", "sdcard not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits all three steps' data as one JSON body authorised with the user's token. Without a
     * network it only shows the no-network screen. Otherwise the dialog stays up until
     * `onFinished`, which runs after success, error or cancel.
     */
    private void goCommit() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                // Identity and plus are sent as fixed zeros; marriage is sent as 1 or 0, and the
                // two ID images as the URLs set by `handler`.
                ob.put("identity", 0);
                ob.put("plus", 0);
                ob.put("name", nameTv.getText());
                ob.put("nowAddr", cityTv.getText());
                ob.put("education", educationTv.getText());
                ob.put("liveAddr", liveAddressTv.getText());
                ob.put("liveTime", liveTimeTv.getText());
                ob.put("marriage", isMarried ? 1 : 0);
                ob.put("idcard", image1);
                ob.put("holdcard", image2);
                ob.put("relatives", linealRelativeNameTv.getText());
                ob.put("relPhone", linealRelativePhoneTv.getText());
                ob.put("urgentName", emergencyContactNameTv.getText());
                ob.put("ugPhone", emergencyContactPhoneTv.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            Log.e("TAG", data);
            RequestParams params = Tool.getParams(data, context, "https://www.shop.example/rest/appuser/getTcredit.shtml", user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("TAG", result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    ToastUtils.showToast(context, baseBean.getMsg() + "。");
                    // Only ret 1 advances: it stores the returned id, shows page 4, and saves the
                    // user with credit 0 in the local database. Any other ret just shows the
                    // server message, and the form stays on step 3.
                    if (baseBean.getRet() == 1) {
                        cridateId = baseBean.getData();
                        step = 4;
                        setViewShow();
                        user.setCredit(0);
                        try {
                            SqlUtil.db.saveOrUpdate(user);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network errors are only logged; the user sees only the dialog close in
                    // `onFinished`.
                    Log.e("error", ex.toString());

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
     * Changes the whole activity window's alpha; 0.5 while the photo popup is open and 1 once it
     * is dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 判断所有东西是否填写完毕1
     */
    private boolean isAllRight1() {
        // Checks run in order and only the first failure is reported. Name must be non-empty and
        // Chinese, education and residence time must be chosen, and the address must be non-empty
        // and not made only of digits, so "12345" is rejected.
        if (TextUtils.isEmpty(nameTv.getText())) {
            ToastUtils.showToast(getString(R.string.name_hint));
        } else if (!Tool.isChinese(nameTv.getText().toString().trim())) {
            ToastUtils.showToast(getString(R.string.name_not_chinese_hint));
        } else if (TextUtils.isEmpty(educationTv.getText())) {
            ToastUtils.showToast(getString(R.string.education_hint));
        } else if (TextUtils.isEmpty(liveAddressTv.getText())) {
            ToastUtils.showToast(getString(R.string.live_address_hint));
        } else if (TextUtils.isDigitsOnly(liveAddressTv.getText())) {
            ToastUtils.showToast(getString(R.string.address_error_hint));
        } else if (TextUtils.isEmpty(liveTimeTv.getText())) {
            ToastUtils.showToast(getString(R.string.live_time_hint));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 判断所有东西是否填写完毕2
     */
    private boolean isAllRight2() {
        // Both photos are required, and each counts as present only once its upload has set the
        // URL.
        if (TextUtils.isEmpty(image1)) {
            ToastUtils.showToast(getString(R.string.id_card_1_hint));
        } else if (TextUtils.isEmpty(image2)) {
            ToastUtils.showToast(getString(R.string.id_card_2_hint));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 判断所有东西是否填写完毕3
     */
    private boolean isAllRight3() {
        // Each contact name must be non-empty and Chinese. Each phone passes if either
        // `Tool.isMobileNO` or `Tool.isTelePhoneNO` accepts it, so a number rejected by both fails
        // with the same message for either contact.
        if (TextUtils.isEmpty(linealRelativeNameTv.getText())) {
            ToastUtils.showToast(getString(R.string.linear_name_hint));
        } else if (!Tool.isChinese(linealRelativeNameTv.getText().toString())) {
            ToastUtils.showToast(getString(R.string.name_not_chinese_hint));
        } else if (TextUtils.isEmpty(linealRelativePhoneTv.getText())) {
            ToastUtils.showToast(getString(R.string.linear_phone_hint));
        } else if (!Tool.isMobileNO(linealRelativePhoneTv.getText().toString()) && !Tool.isTelePhoneNO(linealRelativePhoneTv.getText().toString())) {
            ToastUtils.showToast(getString(R.string.contect_phone_hint_3));
        } else if (TextUtils.isEmpty(emergencyContactNameTv.getText())) {
            ToastUtils.showToast(getString(R.string.emergency_name_hint));
        } else if (!Tool.isChinese(emergencyContactNameTv.getText().toString())) {
            ToastUtils.showToast(getString(R.string.name_not_chinese_hint));
        } else if (TextUtils.isEmpty(emergencyContactPhoneTv.getText())) {
            ToastUtils.showToast(getString(R.string.emergency_phone_hint));
        } else if (!Tool.isMobileNO(emergencyContactPhoneTv.getText().toString()) && !Tool.isTelePhoneNO(emergencyContactPhoneTv.getText().toString())) {
            ToastUtils.showToast(getString(R.string.contect_phone_hint_3));
        } else {
            return true;
        }
        return false;
    }

    /**
     * Hides all four pages and resets the next button, then reveals only the page for `step`. Any
     * value other than 1 to 3 is shown as the final page, with the next button hidden.
     */
    private void setViewShow() {
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setText("下一步");
        if (step == 1) {
            stepLayout1.setVisibility(View.VISIBLE);
            stepIv.setImageResource(R.mipmap.persion_step_1);
        } else if (step == 2) {
            stepLayout2.setVisibility(View.VISIBLE);
            stepIv.setImageResource(R.mipmap.persion_step_2);
        } else if (step == 3) {
            stepLayout3.setVisibility(View.VISIBLE);
            stepIv.setImageResource(R.mipmap.persion_step_3);
        } else {
            nextBtn.setVisibility(View.GONE);
            stepLayout4.setVisibility(View.VISIBLE);
            stepIv.setImageResource(R.mipmap.persion_step_4);
            nextBtn.setText("完成");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // City picker result; request code 1 and result code 1 together identify it.
        if (requestCode == 1 && resultCode == 1) {
            cityTv.setText(data.getStringExtra("name"));
        }
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                // In single-select mode the list holds one path, so the last element is that
                // selection; `path` is replaced so the next album open shows it.
                List<String> pathList = data.getStringArrayListExtra("select_result");
                path.clear();
                path.addAll(pathList);
                picPath = path.get(path.size() - 1);
                try {
                    headFile = new File(MineUtils.IMAGE_PATH + "/crop");
                    Uri sourceUri = Uri.fromFile(new File(picPath));
                    if (picPath != null && !picPath.equals("")) {
                        // On API 24 and above the selected file is uploaded directly. Below that
                        // it is sent through the system crop action with a 5:5 ratio and 250x250
                        // output, which returns a bitmap handled under request code 200.
                        if (Build.VERSION.SDK_INT >= 24) {
                            getSign(picPath);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.android.camera.action.CROP");
                            intent.setDataAndType(sourceUri, "image/*");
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

        if (requestCode == MSG_TAKE_PHOTO && resultCode == RESULT_OK) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            // Asks the media scanner to index `MineUtils.IMAGE_PATH` after a camera shot.
            MediaScannerConnection.scanFile(context, new String[]{MineUtils.IMAGE_PATH}, null, null);
            try {
                headFile = new File(MineUtils.IMAGE_PATH + "/crop");
                Uri sourceUri = Uri.fromFile(new File(imagePath));
                if (imagePath != null && !imagePath.equals("")) {
                    // Same split as the album path: direct upload on API 24 and above, otherwise
                    // crop first. The difference is that the source here is the file `jump2Camera`
                    // prepared.
                    if (Build.VERSION.SDK_INT >= 24) {
                        getSign(imagePath);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.android.camera.action.CROP");
                        intent.setDataAndType(sourceUri, "image/*");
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
        /**
         * 回调处理
         */
        if (requestCode == 1101 && resultCode == 101) {
            educationTv.setText(data.getStringExtra("education"));
        }
        if (requestCode == 1102 && resultCode == 101) {
            liveTimeTv.setText(data.getStringExtra("liveTime"));
        }
        // Crop result: the popup is closed even if the crop was cancelled, but a bitmap is saved
        // and uploaded only when `RESULT_OK` comes with a "data" bitmap.
        if (200 == requestCode) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("data") != null) {
                Bitmap bmap = data.getParcelableExtra("data");
                // 输出图像
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(headFile.getAbsolutePath());
                    // The bitmap is written as PNG at quality 100 into `headFile`, and that file
                    // is then sent through `getSign` and `upload`.
                    bmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    if (headFile != null) {
                        Log.e("TAG", "here is file path ====>" + headFile.getAbsolutePath());
                        getSign(headFile.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether writing succeeded or not.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First half of the upload chain: posts type 100 to the sign endpoint and, on ret 1, hands the
     * returned string to `upload` as the key prefix. On failure, error or cancel it closes the
     * loading dialog; on success the dialog stays open until `handler` closes it.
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
        RequestParams params = Tool.getParams(data, context, "https://www.shop.example/file/getSign.shtml");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineSignBean baseBean = gson.fromJson(result, MineSignBean.class);
                if (baseBean.getRet() == 1) {
                    Log.e("TAG", "her is back===>" + baseBean.getData());
                    upload(picPath, baseBean.getData());
                } else {
                    ToastUtils.showToast(context, baseBean.getMsg() + "。");
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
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
     * Runs the storage upload off the main thread and reports back through `handler` with message
     * 1 on success or 2 on service or client errors. An empty path only shows a toast, and nothing
     * is sent to `handler`.
     */
    public void upload(final String imagePath, final String bucket) {
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT)
                    .show();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        BosClient client = Tool.getBosClient();
                        File file = new File(imagePath);
                        // Key is prefix + "/" + user id + "_" + time + ".jpg"; for example, prefix
                        // "/p", user 7 and time 1000 give "/p/7_1000.jpg". The key always ends in
                        // .jpg, even when the crop step wrote a PNG.
                        cosPath = bucket + "/" + user.getId() + "_" + System.currentTimeMillis() + ".jpg";
                        Log.e("TAG", cosPath);

                        // `substring(1)` drops the first character, so "/p/7_1000.jpg" is stored
                        // under "p/7_1000.jpg", while `handler` builds the URL from the full
                        // `cosPath`.
                        Log.e("TAG", client.appendObject("example-bucket", cosPath.substring(1), file).getETag());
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
    }

    /**
     * The camera result checks index 2, which is CAMERA in the array requested from `onClick`; the
     * storage result checks only index 0, which is the read permission in `PERMISSIONS_STORAGE`.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            if (grantResults.length > 2
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                jump2Camera();
            } else {
                Toast.makeText(this, "相机授权失败！", Toast.LENGTH_LONG).show();
            }
        }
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
