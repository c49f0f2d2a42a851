/*
 * Runs a four-step company verification form in which each press of the next button checks only
 * the current step's fields before moving on. The fourth step posts everything to the server.
 * Tapping one of the three image slots opens a bottom popup to choose the album or the camera. A
 * picked or captured picture may be cropped on older systems, then goes through getSign for a
 * storage prefix and is uploaded on a worker thread. The worker reports back through the handler,
 * which fills the slot chosen by photoType and stores the resulting URL for validation and commit.
 * The step counter, photoType and cosPath are shared state read across these callbacks.
 */
package com.bravovan.bravovan.activity;

import android.Manifest;
import android.app.ActionBar;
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
import android.view.KeyEvent;
import android.view.View;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is attached by xUtils from this annotation, and every ViewInject field below stays
 * null until x.view().inject(this) runs in onCreate.
 */
@ContentView(R.layout.activity_company_role)
public class CompanyRoleActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.title)
    private TextView titleTv;
    /**
     * Tapping this view sets photoType to 1 before opening the popup, so a finished upload lands
     * in image1 and is drawn here.
     */
    @ViewInject(R.id.id_card_iv)
    private ImageView idCardIv;
    @ViewInject(R.id.id_card_iv_2)
    private ImageView idCardIv2;
    @ViewInject(R.id.id_card_iv_3)
    private ImageView idCardIv3;
    @ViewInject(R.id.legal_person_name_tv)
    private EditText legalPersonNameTv;
    @ViewInject(R.id.legal_person_phone_tv)
    private EditText legalPersonPhoneTv;
    @ViewInject(R.id.legal_person_bank_tv)
    private EditText legalPersonBankTv;
    @ViewInject(R.id.contect_phone_tv)
    private EditText contectPhoneTv;

    /**
     * Loaded from the local database in initView. commit reads its token, upload builds the object
     * key from its id, and a successful commit writes its credit back.
     */
    private UserBean user;
    /**
     * Selects which slot an upload fills. It is set on a tap before the popup opens and read later
     * by the handler, so it must not change while an upload is running. Any value other than 1 or
     * 2 falls to slot 3.
     */
    private int photoType = 1;
    /**
     * Holds the full URL of the uploaded picture for slot 1. The empty string means nothing has
     * been uploaded yet, and isAllRight2 checks exactly that.
     */
    private String image1 = "";
    private String image2 = "";
    /**
     * Set for slot 3 and checked only in isAllRight4, so the step-2 check passes without it.
     */
    private String image3 = "";
    @ViewInject(R.id.company_name_tv)
    private EditText compayNameTv;
    @ViewInject(R.id.company_address_tv)
    private EditText companyAddressTv;
    @ViewInject(R.id.contect_phone_tv_1)
    private EditText contectPhoneTv1;
    @ViewInject(R.id.emergency_contact_name_tv)
    private EditText emergencyContactNameTv;
    @ViewInject(R.id.emergency_contact_phone_tv)
    private EditText emergencyContactPhoneTv;
    @ViewInject(R.id.next_btn)
    private Button nextBtn;
    @ViewInject(R.id.demo_iv_1)
    private ImageView demo_iv_1;
    @ViewInject(R.id.demo_iv_3)
    private ImageView demo_iv_3;
    @ViewInject(R.id.demo_iv_4)
    private ImageView demo_iv_4;
    /**
     * Ranges from 1 to 4. The next button raises it after validation, goBack lowers it, and
     * setViewShow turns it into visible layouts.
     */
    private int step = 1;
    @ViewInject(R.id.step_1_layout)
    private LinearLayout stepLayout1;
    @ViewInject(R.id.step_2_layout)
    private LinearLayout stepLayout2;
    @ViewInject(R.id.step_3_layout)
    private LinearLayout stepLayout3;
    @ViewInject(R.id.step_4_layout)
    private LinearLayout stepLayout4;
    @ViewInject(R.id.step_iv)
    private ImageView stepIv;

    @ViewInject(R.id.step_1_tv)
    private TextView stepTv1;
    @ViewInject(R.id.step_2_tv)
    private TextView stepTv2;
    @ViewInject(R.id.step_3_tv)
    private TextView stepTv3;
    @ViewInject(R.id.step_4_tv)
    private TextView stepTv4;

    @ViewInject(R.id.step_1)
    private TextView step1Tv;
    @ViewInject(R.id.step_2)
    private TextView step2Tv;
    @ViewInject(R.id.step_3)
    private TextView step3Tv;
    @ViewInject(R.id.step_4)
    private TextView step4Tv;

    @ViewInject(R.id.line_1)
    private ImageView stepLine1;
    @ViewInject(R.id.line_2)
    private ImageView stepLine2;
    @ViewInject(R.id.line_3)
    private ImageView stepLine3;

    /**
     * Target file for a cropped bitmap. It is set in onActivityResult before a crop is started and
     * written when the crop result (code 200) returns.
     */
    private File headFile;
    private static final int TAKE_PHOTO_REQUEST_CODE = 100;
    /**
     * The same value serves two roles: it is the camera request code passed to startActionCapture,
     * and it is the handler's success message code.
     */
    private static final int MSG_TAKE_PHOTO = 1;
    /**
     * mFilePath is the camera photo directory built in initView. imagePath keeps the captured
     * file's absolute path until the camera result returns.
     */
    private String mFilePath , mFileName , imagePath;
    /**
     * Request code for the storage permission prompt. It has the same value as MSG_TAKE_PHOTO, but
     * the two travel through different callbacks, so they do not collide.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Request code given to the image selector; onActivityResult matches on it to read the chosen
     * paths.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Rebuilt on every initCameraPop call. onActivityResult calls isShowing on it directly, so it
     * must have been created before any picture result arrives.
     */
    private PopupWindow mPopupWindow;
    @ViewInject(R.id.rootLayout)
    private LinearLayout rootLayout;

    // 裁剪
    private String picPath = "";
    /**
     * Cleared and refilled with each selector result, and also handed back to the selector as its
     * path list. Only the last entry is uploaded.
     */
    private ArrayList<String> path = new ArrayList<>();

    /**
     * Object key written by the upload thread just before it posts the success message. The
     * handler appends it to the image prefix, so each upload overwrites the previous key.
     */
    private String cosPath;
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread. That lets the upload thread touch views only through messages sent here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAKE_PHOTO:
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if(photoType == 1){
                        // For example, a cosPath ending in "/12_1600.jpg" yields a slot URL of the
                        // prefix followed by that key. Picasso then loads it into a square width
                        // by width cell.
                        image1 = "https://images.example" + cosPath;
                        Picasso.with(context).load(image1).placeholder(R.mipmap.default_good_ic).error(R.mipmap.default_good_ic).resize(width, width).into(idCardIv);
                    }else if(photoType == 2){
                        image2 = "https://images.example" + cosPath;
                        Picasso.with(context).load(image2).placeholder(R.mipmap.default_good_ic).error(R.mipmap.default_good_ic).resize(width, width).into(idCardIv2);
                    }else{
                        image3 = "https://images.example" + cosPath;
                        Picasso.with(context).load(image3).placeholder(R.mipmap.default_good_ic).error(R.mipmap.default_good_ic).resize(width, width).into(idCardIv3);
                    }
                    break;
                // Code 2 is sent by upload on either storage exception. It only clears the dialog
                // and shows a toast, and it leaves every image field unchanged.
                case 2:
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showToast("上传失败");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Side length in pixels of each square image cell. It is set once in initView and reused as
     * the Picasso resize target.
     */
    private int width = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before initView, because initView uses the injected views
        // straight away.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("公司认证");
        loadingDialog = createLoadingDialog(context, "请稍等...");
        // Half of the screen width minus a 30dp gutter. On a 1080px screen where the gutter is
        // 90px this gives (1080 - 90) / 2 = 495, which is kept; a 1440px screen with a 120px
        // gutter gives 660, which is capped at 498.
        width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 30)) / 2;
        if(width >= 498){
            width = 498;
        }
        // One LayoutParams instance is shared by the three upload slots and the three sample
        // images, so all six are the same square.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.setMargins(2, 2, 2, 2);
        idCardIv.setLayoutParams(lp);
        idCardIv2.setLayoutParams(lp);
        idCardIv3.setLayoutParams(lp);
        demo_iv_1.setLayoutParams(lp);
        demo_iv_3.setLayoutParams(lp);
        demo_iv_4.setLayoutParams(lp);

        user = SqlUtil.getUser();

        // FileUtils is initialised before its directory is read, and the trailing separator lets
        // jump2Camera use mFilePath as a directory.
        FileUtils.init();
        mFilePath = FileUtils.getFileDir() + File.separator;
    }

    /**
     * xUtils routes clicks on these five views here. Clicks inside the popup go to onClick
     * instead.
     */
    @Event(type = View.OnClickListener.class,value = {R.id.back, R.id.id_card_iv,R.id.next_btn,R.id.id_card_iv_2,R.id.id_card_iv_3})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                goBack();
                break;
            case R.id.id_card_iv:
                photoType = 1;
                initCameraPop();
                break;
            case R.id.next_btn:
                // Only the current step's validator runs. A failure leaves step unchanged and
                // shows the validator's toast.
                if(step == 1){
                    if(isAllRight1()){
                        step = 2;
                        setViewShow();
                    }
                }else if(step == 2){
                    if(isAllRight2()){
                        step = 3;
                        setViewShow();
                    }
                }else if(step == 3){
                    if(isAllRight3()){
                        step = 4;
                        setViewShow();
                    }
                }else if(step == 4){
                    // Step 4 does not advance the counter. A valid form is submitted, and commit's
                    // success callback closes the screen.
                    if(isAllRight4()){
                        commit();
                    }
                }

                break;
            case R.id.id_card_iv_2:
                photoType = 2;
                initCameraPop();
                break;
            case R.id.id_card_iv_3:
                photoType = 3;
                initCameraPop();
                break;
            default:
                break;
        }
    }

    /**
     * Receives clicks from the popup's buttons, which initCameraPop registers with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.albumTv:
                // The album opens straight away only when both storage permissions are held.
                // Otherwise the prompt result reaches onRequestPermissionsResult, and openAlbum is
                // called from there.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }else{
                    openAlbum();
                }
                break;
            case R.id.photoTv:
                Log.i("error", "camera");
                // Only the camera permission is checked, but storage and audio are requested with
                // it. The result handler looks at grantResults[2], which is the camera permission.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                    }, TAKE_PHOTO_REQUEST_CODE);
                }else{
                    jump2Camera();
                }
                break;
            // The close button only dismisses the popup. The dismiss listener then restores the
            // window alpha.
            case R.id.delIb:
                if (mPopupWindow != null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
                break;
            default:break;
        }
        // Forwarded to BaseActivity after local handling, so any click it handles for the popup
        // views still runs.
        super.onClick(v);
    }

    /**
     * Without a network connection it opens the no-network page and sends nothing. Otherwise it
     * builds one JSON body from all four steps and posts it with the user's token.
     */
    private void commit() {
        if(!HttpUtil.isNetworkConnected(this)){
            Tool.goNoNetWork(context);
        }else{
            if(loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // The values 1 for identity and 0 for plus are fixed and do not depend on anything the
            // user entered.
            JSONObject ob = new JSONObject();
            try {
                ob.put("identity", 1);
                ob.put("plus", 0);
                // Most fields are stored as Editable objects. Android's JSONObject writes such
                // values as quoted strings through toString when the body is serialized.
                ob.put("legal", legalPersonNameTv.getText()); //法人姓名
                ob.put("lePhone", legalPersonPhoneTv.getText()); //法人手机号
                ob.put("bankCard", legalPersonBankTv.getText()); //法人银行卡号
                ob.put("grzPhone", contectPhoneTv.getText()); //联系人电话
                ob.put("leCard", image1); //法人身份证
                ob.put("lefCard", image2); //法人身份证反面
                ob.put("license", image3); //营业执照
                ob.put("qyName", compayNameTv.getText()); //公司名称
                ob.put("qyAdr", companyAddressTv.getText()); //公司地址
                ob.put("qyPhone", contectPhoneTv1.getText().toString()); //公司电话
                ob.put("urgentName", emergencyContactNameTv.getText()); //紧急联系人
                ob.put("ugPhone", emergencyContactPhoneTv.getText()); //紧急联系人电话
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            Log.e("TAG", data);
            // Unlike getSign, this call passes the user's token to Tool.getParams.
            x.http().post(Tool.getParams(data, context, "https://api.example/rest/appuser/getTcredit.shtml", user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("TAG", result);
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    // The server message is shown whatever ret is. The following state changes
                    // happen only when ret equals 1.
                    ToastUtils.showToast(context,baseBean.getMsg()+"。");
                    if(baseBean.getRet() == 1) {
                        step = 4;
                        setViewShow();
                        // Credit is set to 0 and saved locally, so other screens reading the
                        // stored user see the change without a reload.
                        user.setCredit(0);
                        try {
                            SqlUtil.db.saveOrUpdate(user);
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        exitActivity();
                    }
                }

                @Override
                public void onCancelled(CancelledException arg0) {

                }

                @Override
                public void onError(Throwable ex, boolean arg1) {
                    Log.e("error", ex.toString());
                    ToastUtils.showToast("提交失败");
                }

                // Runs after both success and error, so this is the one place the submit dialog is
                // closed.
                @Override
                public void onFinished() {
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Mirrors the next button in reverse. Back on step 1 leaves the screen, and on steps 2 to 4 it
     * only moves back one step without clearing entered data.
     */
    private void goBack(){
        if(step == 1){
            exitActivity();
        }else if(step == 2){
            step = 1;
            setViewShow();
        }else if(step == 3){
            step = 2;
            setViewShow();
        }else if(step == 4){
            step = 3;
            setViewShow();
        }
    }

    /**
     * Routed through goBack so the system back button steps back through the form instead of
     * closing it.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Consumes the back key here; other keys go to the default handling. Back key
     * handling goes through goBack, the same as onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks fields in on-screen order and stops at the first failure, so only one toast shows per
     * press. The bank card number needs at least 14 characters: a 13-digit entry is rejected and a
     * 14-digit one passes this check.
     */
    private boolean isAllRight1(){
        boolean result = false;
        if(TextUtils.isEmpty(legalPersonNameTv.getText())){
            ToastUtils.showToast(getString(R.string.legal_person_name_hint));
        }else if(!Tool.isChinese(legalPersonNameTv.getText().toString())){
            ToastUtils.showToast(getString(R.string.name_not_chinese_hint));
        }else if(TextUtils.isEmpty(legalPersonPhoneTv.getText())){
            ToastUtils.showToast(getString(R.string.legal_person_phone_hint));
        }else if(!Tool.isMobileNO(legalPersonPhoneTv.getText().toString())){
            ToastUtils.showToast("法人手机号格式不正确");
        }else if(TextUtils.isEmpty(legalPersonBankTv.getText())){
            ToastUtils.showToast(getString(R.string.legal_person_bank_hint));
        }else if(legalPersonBankTv.getText().toString().length() < 14){
            ToastUtils.showToast(getString(R.string.legal_person_bank_error_hint));
        }else if(TextUtils.isEmpty(contectPhoneTv.getText())){
            ToastUtils.showToast(getString(R.string.contect_phone_hint));
        }else if(!Tool.isMobileNO(contectPhoneTv.getText().toString())){
            ToastUtils.showToast("联系人手机号格式不正确");
        }else {
            result = true;
        }
        return result;
    }

    /**
     * Checks only the two ID card pictures. An upload still running does not count, because image1
     * and image2 are set only when the handler receives success.
     */
    private boolean isAllRight2(){
        boolean result = false;
        if(TextUtils.isEmpty(image1)){
            ToastUtils.showToast(getString(R.string.id_card_3_hint));
        }else if(TextUtils.isEmpty(image2)){
            ToastUtils.showToast(getString(R.string.id_card_4_hint));
        }else {
            result = true;
        }
        return result;
    }

    /**
     * The emergency phone passes when it matches either the mobile format or the landline format.
     */
    private boolean isAllRight3(){
        boolean result = false;
        if(TextUtils.isEmpty(emergencyContactNameTv.getText())){
            ToastUtils.showToast(getString(R.string.emergency_name_hint));
        }else if(!Tool.isChinese(emergencyContactNameTv.getText().toString())){
            ToastUtils.showToast(getString(R.string.name_not_chinese_hint));
        }else if(TextUtils.isEmpty(emergencyContactPhoneTv.getText())){
            ToastUtils.showToast(getString(R.string.emergency_phone_hint));
        }else if(!Tool.isMobileNO(emergencyContactPhoneTv.getText().toString()) &&
                !Tool.isTelePhoneNO(emergencyContactPhoneTv.getText().toString())){
            ToastUtils.showToast(getString(R.string.contect_phone_hint_3));
        }else {
            result = true;
        }
        return result;
    }

    /**
     * Names and addresses made only of digits are rejected: "12345" fails and "12A" passes. The
     * business license picture is checked last, after the phone number.
     */
    private boolean isAllRight4(){
        boolean result = false;
        if(TextUtils.isEmpty(compayNameTv.getText())){
            ToastUtils.showToast(getString(R.string.company_name_hint));
        }else if(TextUtils.isDigitsOnly(compayNameTv.getText())){
            ToastUtils.showToast(getString(R.string.company_name_error_hint));
        }else if(TextUtils.isEmpty(companyAddressTv.getText())){
            ToastUtils.showToast(getString(R.string.company_address_hint));
        } else if(TextUtils.isDigitsOnly(companyAddressTv.getText())){
            ToastUtils.showToast(getString(R.string.address_error_hint));
        }else if(TextUtils.isEmpty(contectPhoneTv1.getText())){
            ToastUtils.showToast(getString(R.string.contect_phone_hint_1));
        } else if(!Tool.isMobileNO(contectPhoneTv1.getText().toString()) &&
                !Tool.isTelePhoneNO(contectPhoneTv1.getText().toString())){
            ToastUtils.showToast(getString(R.string.contect_phone_hint_3));
        } else if(TextUtils.isEmpty(image3)){
            ToastUtils.showToast(getString(R.string.company_license_hint));
        }else {
            result = true;
        }
        return result;
    }

    /**
     * Hides all four layouts first, so exactly one step is visible. The button is reset to its
     * default label each time, and only the last step relabels it as submit.
     */
    private void setViewShow(){
        stepLayout1.setVisibility(View.GONE);
        stepLayout2.setVisibility(View.GONE);
        stepLayout3.setVisibility(View.GONE);
        stepLayout4.setVisibility(View.GONE);

        nextBtn.setText("下一步");
        if(step == 1){
            stepLayout1.setVisibility(View.VISIBLE);
            stepIv.setImageResource(R.mipmap.company_step_1);
        }else if(step == 2){
            stepLayout2.setVisibility(View.VISIBLE);
            stepIv.setImageResource(R.mipmap.company_step_2);
        }else if(step == 3){
            stepLayout3.setVisibility(View.VISIBLE);
            stepIv.setImageResource(R.mipmap.company_step_3);
        }else{
            stepLayout4.setVisibility(View.VISIBLE);
            stepIv.setImageResource(R.mipmap.company_step_4); nextBtn.setText("提交");
        }

    }

    /**
     * Dims the activity window to half opacity while the bottom popup is shown.
     * popupDismissListener restores full opacity however the popup closes.
     */
    public void initCameraPop() {
        backgroundAlpha(0.5f);
        View popupView = View.inflate(context,R.layout.dyn_write_type_pop,null);
        TextView albumTv = (TextView) popupView.findViewById(R.id.albumTv);
        TextView photoTv = (TextView) popupView.findViewById(R.id.photoTv);
        TextView videoTv = (TextView) popupView.findViewById(R.id.videoTv);
        albumTv.setOnClickListener(this);
        photoTv.setOnClickListener(this);
        videoTv.setOnClickListener(this);
        ImageButton delIb = (ImageButton) popupView.findViewById(R.id.delIb);
        delIb.setOnClickListener(this);
        // Each call creates a new popup and stores it in mPopupWindow. Outside touches are allowed
        // to close it.
        mPopupWindow = new PopupWindow(popupView,ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new popupDismissListener());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        // Limits the picker to a single image. The chosen paths come back in onActivityResult
        // under REQUEST_CODE with the "select_result" extra.
        ImageConfig imageConfig = new ImageConfig.Builder(new GlideLoader())
                .steepToolBarColor(getResources().getColor( R.color.title_bg))
                .titleBgColor( getResources().getColor(R.color.title_bg))
                .titleSubmitTextColor( getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .singleSelect()
                .mutiSelectMaxSize(1)
                .pathList(path)
                .filePath("/ImageSelector/Pictures")
                .requestCode(REQUEST_CODE)
                .build();
        ImageSelector.open(CompanyRoleActivity.this, imageConfig);
    }

    /**
     * 拍照
     */
    public void jump2Camera() {
        // Proceeds only when external storage is mounted. Otherwise it logs and nothing opens, and
        // any exception is only printed.
        try {
            //判断SD卡状态是否正常可用
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //从手机相机拍照创建的照片存储路径
                File path = new File(mFilePath);
                //判断路径是否存在，如果不存在则创建
                if (!path.exists()) {
                    path.mkdirs();
                }
                //这里使用毫秒数作为图片名称（随意命名即可，只要不同就好）；
                mFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                //创建一个文件，用于存储拍摄好的图片
                File file = new File(path , mFileName);
                // Stored before the camera opens, because the camera result carries no path and
                // onActivityResult reads this field instead.
                imagePath = file.getAbsolutePath();
                // The name is taken from the current millisecond. A file already under that name
                // is removed so the capture writes a new one.
                if (file.exists()) file.delete();
                FileUtils.startActionCapture(this, file, MSG_TAKE_PHOTO);
            } else {
                Log.e("main", "sdcard not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the whole window's alpha. Values run from 0.0 (transparent) to 1.0 (opaque), and the
     * popup uses 0.5 and 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Restores full opacity whenever the popup closes, whether through the close button, an
     * outside touch or a result handler.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Three independent checks, one each for the album pick, the camera capture and the crop
     * result (200). Each reaches getSign directly or through a crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignored when the user cancels or no intent comes back, so the current slot keeps its
        // earlier image.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null){
            if(mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            List<String> pathList = data.getStringArrayListExtra("select_result");
            path.clear();
            path.addAll(pathList);
            // The last path is taken as the pick; with single select there is one entry.
            picPath = path.get(path.size() - 1);
            try {
                //剪裁图片
                headFile = new File(MineUtils.IMAGE_PATH + "/" + "crop");
                //图片路径 需要传入的Uri
                Uri sourceUri = Uri.fromFile(new File(picPath));
                if (picPath != null && !picPath.equals("")) {
                    // From API 24 on, the crop step is skipped and the original file is uploaded.
                    // Older systems start the crop intent, and its result returns under code 200.
                    if (Build.VERSION.SDK_INT >= 24) {
                        getSign(picPath);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.android.camera.action.CROP"); //com.android.camera.action.CROP
                        intent.setDataAndType(sourceUri, "image/*");
                        //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
                        intent.putExtra("crop", "true");
                        // aspectX , aspectY :宽高的比例
                        intent.putExtra("aspectX", 1);
                        // A 1:1 ratio with a 150 by 150 output, returned inline as a bitmap
                        // because return-data is true.
                        intent.putExtra("aspectY", 1);
                        // outputX , outputY : 裁剪图片宽高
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

        // MSG_TAKE_PHOTO is the request code passed to FileUtils.startActionCapture in jump2Camera.
        // imagePath was set there before the camera opened, so it names the captured file.
        if (requestCode == MSG_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            //通知图库更新
            MediaScannerConnection.scanFile(context, new String[]{MineUtils.IMAGE_PATH}, null, null);
            try {
                //剪裁图片
                headFile = new File(MineUtils.IMAGE_PATH + "/" + "crop");
                //图片路径 需要传入的Uri
                Uri sourceUri = Uri.fromFile(new File(imagePath));
                // Here, too, API 24 and later upload the original capture. Older systems request a
                // 250 by 250 square crop, also returned as an inline bitmap.
                if (imagePath != null && !imagePath.equals("")) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        getSign(imagePath);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.android.camera.action.CROP"); //com.android.camera.action.CROP
                        intent.setDataAndType(sourceUri, "image/*");
                        //下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
                        intent.putExtra("crop", "true");
                        // aspectX , aspectY :宽高的比例
                        intent.putExtra("aspectX", 5);
                        intent.putExtra("aspectY", 5);
                        // outputX , outputY : 裁剪图片宽高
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

        // Handles crops from both the album and camera flows, because both request code 200.
        // headFile was set by whichever flow started the crop.
        if (200 == requestCode) {
            if (mPopupWindow.isShowing()) {
                 mPopupWindow.dismiss();
            }
            if (resultCode == RESULT_OK) {//成功裁剪，并返回
                // The cropped image arrives as a Bitmap in the "data" extra, because the crop
                // intent asked for return-data.
                Bitmap photo = data.getParcelableExtra("data");
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(headFile.getAbsolutePath());
                    // PNG is lossless, so the quality argument of 100 has no effect. The bytes are
                    // written to the file named by headFile.
                    photo.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    if (headFile != null){
                        Log.e("TAG", "here is file path ====>" + headFile.getAbsolutePath());

                        getSign(headFile.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {

                    // The stream is closed whether the write succeeded or not. Upload of the file
                    // has already begun on its own thread.
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The result is always passed on to the superclass after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server for the storage prefix (type 100) before uploading. The loading dialog shown
     * here is dismissed on cancel or error here; on success it stays up until the upload thread's
     * message arrives. A non-1 ret shows a toast and dismisses the dialog.
     */
    private void getSign(final String picPath) {
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("type", 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        // No token is passed here, in contrast with the submit request.
        x.http().post(Tool.getParams(data, context,"https://api.example/file/getSign.shtml"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Gson maps the reply onto MineSignBean. Its data field is handed to upload as the
                // prefix for the object key.
                MineSignBean baseBean = gson.fromJson(result, MineSignBean.class);
                if(baseBean.getRet() == 1) {
                    Log.e("TAG", "her is back===>" + baseBean.getData());
                    upload(picPath, baseBean.getData());
                }else{
                    ToastUtils.showToast(context,baseBean.getMsg()+"。");
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onCancelled(CancelledException arg0) {
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                Log.e("error", ex.toString());
                if(loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Starts a plain thread so the blocking storage call stays off the UI thread. Success and
     * failure come back only as handler messages 1 and 2.
     */
    public void upload(final String imagePath, final String bucket) {
        // An empty path shows a toast and returns without a message, so a loading dialog left open
        // by getSign is not dismissed here.
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 初始化客户端配置
                    BosClient bosClient = Tool.getBosClient();
                    // 本地文件
                    File file = new File(imagePath);
                    //文件存储路径
                    cosPath = bucket + "/" + user.getId() + "_" +System.currentTimeMillis() + ".jpg";
                    // For example, a prefix "/p" with user id 12 at 1600 ms gives
                    // "/p/12_1600.jpg".
                    Log.e("TAG", cosPath);
                    // The object key drops the first character of cosPath, so "/p/12_1600.jpg" is
                    // stored as "p/12_1600.jpg". The ETag is only logged.
                    Log.e("TAG", bosClient.appendObject("scsj-v2-bos", cosPath.substring(1), file).getETag());
                    // Sent only after the append call returns, so the handler never sees a cosPath
                    // from before this upload's key was built.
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
                    // Local error.
                    System.out.println("Error Message: " + e.getMessage());
                }

            }
        }).start();
    }

    // 权限处理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Called after either prompt, and the request code picks the flow.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {//相机
            // The length guard treats an empty or short result array as a denial.
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                jump2Camera();
            } else {
                // Permission Denied
                Toast.makeText(CompanyRoleActivity.this, "相机授权失败！", Toast
                        .LENGTH_LONG).show();
            }
        }
        // Only the first entry is checked; given the PERMISSIONS_STORAGE order, that is the read
        // permission. The album opens from here after the prompt that onClick started.
        if(requestCode == REQUEST_EXTERNAL_STORAGE){//相册
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                openAlbum();
            } else {
                // Permission Denied
                Toast.makeText(CompanyRoleActivity.this, "文件读写授权失败！", Toast.LENGTH_LONG).show();
            }
        }

    }
}
