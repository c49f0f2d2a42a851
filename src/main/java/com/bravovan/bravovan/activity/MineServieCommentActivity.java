/*
 * Lets the user rate one purchased service item, write a comment and attach photos, then posts the
 * evaluation. onCreate reads the MineServiceCommBean from the intent, and initGoodView builds one
 * MineCommentBean that the rating bar and text watcher write into directly. Picking images goes
 * through a popup opened by initPop. onActivityResult records local paths in the bean, getSign
 * fetches a signature, and upload hands the file to PutObjectSample on a worker thread, whose
 * uploadSuc callback adds the returned path to the bean's server list. initPop must run before any
 * picker result arrives, because it sets locBean, imageAdapter and mPopupWindow, which the result
 * handlers read.
 */
package com.bravovan.bravovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.DynWriteImageAdapter;
import com.bravovan.bravovan.bean.MineCommentBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.MineServiceCommBean;
import com.bravovan.bravovan.bean.MineSignBean;
import com.bravovan.bravovan.utils.BizService;
import com.bravovan.bravovan.utils.FileUtils;
import com.bravovan.bravovan.utils.GlideLoader;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.PutObjectSample;
import com.bravovan.bravovan.utils.Tool;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Implements AlbumInter so image adapters can open the picker popup (initPop, openAlbum) and
 * report removed images (delImage), and UploadSucListener so finished uploads report back through
 * uploadSuc.
 */
public class MineServieCommentActivity extends MineBaseActivity implements View.OnClickListener,DynWriteImageAdapter.AlbumInter, PutObjectSample.UploadSucListener {
    private Context context;
    private LayoutInflater mInflater;
    private LinearLayout contentLay;

    private LinearLayout rootLayout;

    private Button nextBtn;
    private Button conBtn;


    /**
     * Current image selection, handed to the picker as pre-selected paths and to the adapter built
     * in initGoodView; it is cleared and refilled in place rather than reassigned.
     */
    private ArrayList<String> path = new ArrayList<>();

    private PopupWindow mPopupWindow;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both storage permissions are requested together under REQUEST_EXTERNAL_STORAGE before the
     * album is opened.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private DynWriteImageAdapter imageAdapter;

    private RecyclerView imageRecycler;

    /**
     * Bean of the item whose images are being edited; set only by initPop, from commList at the
     * same index as imageAdapter.
     */
    MineCommentBean locBean;

    /**
     * Absolute path of the file jump2Camera asks the camera to write, read back in the
     * request-code-1 branch of onActivityResult.
     */
    private String imagePath;
    /**
     * Target file chosen by startPhoto, read back in the CAMERA_RESULT branch of onActivityResult.
     */
    private String picPath;
    private static final int CAMERA_RESULT = 0;
    private static final int TAKE_PHOTO_REQUEST_CODE = 100;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;

    private String mFileName;
    private String mFilePath;
    
    /**
     * Request code passed to FileUtils.startActionCapture by jump2Camera; its value 1 is the code
     * the imagePath branch of onActivityResult checks.
     */
    private static final int MSG_TAKE_PHOTO = 1;
    Map adm=new HashMap();
    /**
     * Image adapters indexed in step with commList; initGoodView puts its only adapter at index 0.
     */
    List<DynWriteImageAdapter> adList = new ArrayList<>();

    BizService bizService;

    /**
     * One comment bean per reviewed item; initGoodView fills index 0 and uploadImage reads index
     * 0.
     */
    private List<MineCommentBean> commList;

    private List<String> locList;

    /**
     * Request code of the image picker, matched in onActivityResult.
     */
    public static final int REQUEST_CODE = 1000;

    private TextView nameTv;

    private ImageView picIv;

    MineServiceCommBean orderBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_service_comm_layout);
        context = this;
        mInflater = LayoutInflater.from(context);
        commList = new ArrayList<>();
        FileUtils.init();

        mFilePath = FileUtils.getFileDir() + File.separator;

        bizService = BizService.instance();
        bizService.init(getApplicationContext());

        initView();
        orderBean = (MineServiceCommBean) getIntent().getSerializableExtra("bean");
        initGoodView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("发表评价");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
        conBtn = (Button) findViewById(R.id.conBtn);
        conBtn.setOnClickListener(this);

        // The loading dialog created here is shown by getSign and dismissed by uploadSuc or a failed signature request.
        loadingDialog = createLoadingDialog(context,"请稍等...");

    }

    @Override
    public void onClick(View v) {
        // The album, photo and delete views live in the popup built by initPop, so those cases
        // fire only while it is shown; when permissions are missing, the action resumes in
        // onRequestPermissionsResult instead.
        switch (v.getId()) {

            case R.id.albumTv: {
                int p1= ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int p2=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

                if (p1!= PackageManager.PERMISSION_GRANTED||p2!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions((Activity) context,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
                }else {
                    openAlbum();
                }

                break;
            }
            case R.id.photoTv: {
                int p3= ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                int p4= ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (p3!= PackageManager.PERMISSION_GRANTED||p4!= PackageManager.PERMISSION_GRANTED){
                    // Storage permissions are requested with the camera ones because the photo is
                    // written to a file.
                    ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            TAKE_PHOTO_REQUEST_CODE);
                }else {
                    jump2Camera();
                }
                break;
            }
            case R.id.delIb:
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.backLay:
                finish();
                break;
            case R.id.conBtn:
                uploadImage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: the selection is replaced by the returned list, which is mirrored in the
        // adapter and in locBean's local list, and only the last path is signed and uploaded; for
        // example, a result of [a, b] sets path to [a, b] and calls getSign(b).
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            //获取选择器返回的数据
            List<String> pathList = data.getStringArrayListExtra("select_result");
            for (String path: pathList) {
                Log.i("ImagePathList", path);
            }
            path.clear();
            path.addAll(pathList);
            imageAdapter.notifyData(path);
            locBean.getLocList().clear();
            locBean.getLocList().addAll(path);

            // The index is valid for pathList because path was just filled from it, so both lists
            // have the same size.
            String selectPath = pathList.get(path.size() - 1);
            if (!selectPath.equals("")) {
                getSign(selectPath);
            }
        }
        // Photo taken through startPhoto: the new file goes to position 0 in both the adapter and
        // locBean's local list, then is signed and uploaded.
        if (requestCode == CAMERA_RESULT&&resultCode == RESULT_OK) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            //更新一下相册
            MediaScannerConnection.scanFile(context, new String[]{ MineUtils.IMAGE_PATH}, null
                    , null);
            imageAdapter.addData(0,picPath);
            locBean.getLocList().add(0,picPath);
            if (!picPath.equals("")) {
                getSign(picPath);
            }
        }
        // MSG_TAKE_PHOTO is jump2Camera's request code, so this branch handles photos
        // written to imagePath.
        if (requestCode == MSG_TAKE_PHOTO&&resultCode == RESULT_OK) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            //更新一下相册
            MediaScannerConnection.scanFile(context, new String[]{ MineUtils.IMAGE_PATH}, null
                    , null);
            imageAdapter.addData(0,imagePath);
            locBean.getLocList().add(0,imagePath);
            if (!imagePath.equals("")) {
                getSign(imagePath);
            }
        }
    }

    @Override
    public void openAlbum() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                // GlideLoader 可用自己用的缓存库
                new GlideLoader())
                // 修改状态栏颜色
                .steepToolBarColor(getResources().getColor(R.color.title_bg))
                // 标题的背景颜色
                .titleBgColor(getResources().getColor(R.color.title_bg))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                // 标题颜色
                .titleTextColor(getResources().getColor(R.color.white))
                // 开启单选
                .singleSelect()
                // 图片选中最大数量
                .mutiSelectMaxSize(5)
                // 已选择的图片路径
                .pathList(path)
                // 拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")
                .requestCode(REQUEST_CODE)
                .build();

// 打开相册
        ImageSelector.open(MineServieCommentActivity.this, imageConfig);
    }

    @Override
    public void initPop(int index) {

        if (index<adList.size()) {
            imageAdapter = adList.get(index);
            locBean = commList.get(index);
            List<String> list= imageAdapter.getImages();
            if (list.size()==0) {
                path.clear();
            }else {
                path.clear();
                path.addAll(list);
            }
        }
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

        mPopupWindow = new PopupWindow(mlayoutPay,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new popupDismissListener());
        mPopupWindow.setOutsideTouchable(true);
        // Shown full width at the bottom of the root layout.
        mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets the whole window's alpha (0.0 to 1.0); it is 0.5 while the popup is up and 1 again
     * after it closes.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Restores full opacity however the popup closes, including touches outside it, since
     * setOutsideTouchable is on.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "相机授权失败！", Toast.LENGTH_LONG).show();
            } else {
                jump2Camera();
            }
        }
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "文件读写授权失败！", Toast.LENGTH_LONG).show();
            } else {
                openAlbum();
            }
        }
    }

    /**
     * Creates the image directory if needed, names the file by the current time in milliseconds
     * with a .png suffix, and launches the system camera to write there; the result returns under
     * CAMERA_RESULT.
     */
    private void startPhoto()
    {
        try
        {
            /*可以指定响应的Action为android.media.action.IMAGE_CAPTURE,
            即跳转到相机Activity,也可以直接使用MediaStore.ACTION_IMAGE_CAPTURE这个常量.
            MediaStore主要用来存储多媒体信息,其中就包含指定了调用系统相机的Activity的Action*/
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (!new File (MineUtils.IMAGE_PATH).exists()){
                new File (MineUtils.IMAGE_PATH).mkdirs();
            }
            picPath = MineUtils.IMAGE_PATH + "/" + System.currentTimeMillis() + ".png";
            Uri uri = Uri.fromFile(new File(picPath));
//此行用于指定拍照后图片的路径和文件名。
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            startActivityForResult(intent,CAMERA_RESULT);//一定要使用startActivityForResult，否则不会有回调
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the evaluation JSON with the user's token. When ret is 1, the server message is shown
     * and the screen closes; any other ret shows the message and keeps the screen open so the user
     * can send again. Network errors are only logged.
     */
    private void sendComm(JSONObject obj) {

        String data = obj.toString();

        x.http().post(Tool.getParams(data, context, "https://www.shop.example/rest/lifeApi/addVoucherEvals.shtml",user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    showToast(context, baseBean.getMsg());
                    finish();
                } else {
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the single review form with index fixed at 0. The bean starts with an empty comment
     * and image, and its score is the bar's initial rating cut to an int, so 3.5 becomes "3". The
     * listeners hold this bean, so edits land in it without reading the views again.
     */
    private void initGoodView() {
        int i=0;

        final MineCommentBean comBean = new MineCommentBean();
        comBean.setSogId(String.valueOf(orderBean.getSogId()));
        comBean.setComment("");
        comBean.setImg("");
        TextView nameTv = (TextView) findViewById(R.id.nameTv);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBarChangeLister(comBean));
        comBean.setScores((String.valueOf((int)ratingBar.getRating())));
        EditText dynTxtEt = (EditText) findViewById(R.id.dynTxtEt);
        dynTxtEt.addTextChangedListener(new ComTextWatcher(comBean));
        ImageView picIv = (ImageView) findViewById(R.id.picIv);
        RecyclerView imageRecycler = (RecyclerView) findViewById(R.id.imageRecycler);
        // Attached images are laid out five per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        imageRecycler.setLayoutManager(gridLayoutManager);
        DynWriteImageAdapter adapter = new DynWriteImageAdapter(this, path, i);
        adList.add(i, adapter);
        adapter.setAlbumInter(this);
        imageRecycler.setAdapter(adapter);
        imageRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 4-pixel gap on every side of each image cell.
                outRect.set(4, 4, 4, 4);
            }
        });
        nameTv.setText(orderBean.getGoodName());
        MineUtils.setImage(context, orderBean.getGoodImage(), picIv);
        // Stored at the same index as its adapter, so initPop(0) pairs them.
        commList.add(i,comBean);
    }

    /**
     * Copies the full text into the bean on every change, so the bean always holds the latest
     * comment when it is sent.
     */
    class ComTextWatcher implements TextWatcher {
        MineCommentBean comBean;

        ComTextWatcher(MineCommentBean comBean) {
            this.comBean = comBean;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            comBean.setComment(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Stores the rating cut to an int, so 4.5 stars is sent as "4".
     */
    class RatingBarChangeLister implements RatingBar.OnRatingBarChangeListener {

        MineCommentBean comBean;

        RatingBarChangeLister(MineCommentBean comBean) {
            this.comBean = comBean;
        }

        @Override

        public void onRatingChanged(RatingBar ratingBar, float rating,
                                    boolean fromUser) {
            System.out.println("rating:" + rating + " fromUser:" + fromUser);
            comBean.setScores(String.valueOf((int)rating));
        }
    }

    /**
     * An empty path only shows a toast. Otherwise the upload runs on a new thread using the
     * cosPath value read when upload is called, which getSign sets for this file.
     */
    public void upload(final String picPath,final String sign) {
        // upload file to bucket
        if (TextUtils.isEmpty(picPath)) {
            Toast.makeText(context, "请选择文件", Toast.LENGTH_SHORT).show();
        } else {
            final String remotePath = cosPath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PutObjectSample put = new PutObjectSample(sign);
                    put.setSucListener(MineServieCommentActivity.this);
                    put.putObjectForSamllFile(bizService, remotePath, picPath);
                }
            }).start();
        }

    }

    /**
     * Remote path "/headImg/" plus the local file name, set by getSign and read by upload.
     */
    String cosPath;
    @Override
    public void uploadSuc(String path,String srcPath) {
        if (loadingDialog!=null&&loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        for (int i=0;i<commList.size();i++) {
            List<String> pathList = commList.get(i).getLocList();
            List<String> uploadList = commList.get(i).getSerList();
            for (int j=0;j<pathList.size();j++) {
                if (pathList.get(j).equals(path)) {
                    if (!uploadList.contains(srcPath)) {
                        uploadList.add(srcPath);
                    }
                }
            }
        }
    }

    @Override
    public void delImage(String path) {
        File imageFile = new File(path);
        for (int i=0;i<commList.size();i++) {
            List<String> uploadList = commList.get(i).getSerList();
            for (int j=0;j<uploadList.size();j++) {
                File upFile = new File(uploadList.get(j));
                if (upFile.getName().equals(imageFile.getName())) {
                    uploadList.remove(uploadList.get(j));
                }
            }
        }
    }

    /**
     * listToString runs on every bean before any field is read, so whatever it derives is in
     * place. The request takes its fields from bean 0 and orderBean. A JSONException is only
     * printed, so a partly filled object is still sent.
     */
    public void uploadImage() {
        for (int i=0;i<commList.size();i++) {
            commList.get(i).listToString();
        }
        MineCommentBean b = commList.get(0);
        JSONObject obj = new JSONObject();
        try {
            obj.put("voucherId",orderBean.getVoucherId());
            obj.put("userId",user.getId());
            obj.put("sogId",b.getSogId());
            obj.put("scores",b.getScores());
            obj.put("comment",b.getComment());
            obj.put("img",b.getImg());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        sendComm(obj);
    }

    private void getSign(final String picPath) {
        // The dialog stays up until uploadSuc dismisses it or the signature request fails.
        if (loadingDialog!=null&&!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        String filename = com.tencent.cos.utils.FileUtils.getFileName(picPath);
        // The remote path keeps only the local file name, so two files with the same name map to
        // the same remote path.
        cosPath = "/headImg/" + filename;
        final String signPath = cosPath;
        JSONObject ob = new JSONObject();
        try {
            ob.put("fileName",cosPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();

        x.http().post(Tool.getParams(data,context,"https://www.shop.example/file/getSign.shtml"),new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineSignBean baseBean = gson.fromJson(result, MineSignBean.class);
                if (baseBean.getRet()==1) {
                    // On ret 1 the returned data is passed to upload as the signature.
                    cosPath = signPath;
                    upload(picPath,baseBean.getData());
                }else {
                    if (loadingDialog!=null&&loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showToast(context,baseBean.getMsg()+"。");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (loadingDialog!=null&&loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Log.i("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Works only when external storage is mounted; otherwise the attempt is just logged. The file
     * is named by the current time in milliseconds with a .jpg suffix under mFilePath, and any
     * file already there is deleted. imagePath is set before the capture starts so
     * onActivityResult can find the photo under MSG_TAKE_PHOTO.
     */
    public void jump2Camera() {
        try {
            // 判断存储卡是否可以用，可用进行存储
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 开启摄像头（相机）
                File path = new File(mFilePath);
                if (!path.exists()) {
                    path.mkdirs();
                }
                mFileName = System.currentTimeMillis() + ".jpg";
                File file = new File(path, mFileName);
                imagePath = file.getAbsolutePath();
                if (file.exists()) {
                    file.delete();
                }
                FileUtils.startActionCapture(this, file, MSG_TAKE_PHOTO);
            } else {
                Log.e("main", "sdcard not exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
