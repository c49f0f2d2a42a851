/*
 * Shows a full-screen, semi-transparent share sheet and sends a link to one of five ShareSDK
 * platforms. The constructor inflates the layout, wires every button to one click listener, and
 * copies the bundled icon.png asset into the directory chosen by getRootFilePath. Callers must
 * call setShareContent before a share button is tapped, because goShare(String) reads name, data
 * and img to choose between an invite link and a product link. The chosen platform name then goes
 * to the five-argument goShare, which builds the ShareSDK parameters and reports the outcome with
 * toasts.
 */
package com.bravovan.bravovan.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class SharePopupWindow extends PopupWindow {

    private View mMenuView = null;

    private TextView shareQQBtn = null;
    private TextView shareQzoneBtn = null;
    private TextView shareWxBtn = null;
    private TextView shareSinaBtn = null;
    public TextView shareCircleBtn = null;
    private ImageView mCancel = null;
    /**
     * Directory last returned by getRootFilePath, always ending in a slash; the five-argument
     * goShare takes its own imagePath parameter and does not read this field.
     */
    private String imagePath;
    private Context context;
    /**
     * data, name and img are assigned only in setShareContent and read by goShare(String); until
     * that call they are null.
     */
    private String data;
    private String name;
    private String img;
    private UserBean user;

    public SharePopupWindow(Context context) {
        super(context);
        this.context = context;
        mMenuView = ((LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.share_popup_layout, null);
        shareQQBtn = (TextView) mMenuView.findViewById(R.id.share_qq_btn);
        shareQzoneBtn = (TextView) mMenuView.findViewById(R.id.share_qzone_btn);
        shareWxBtn = (TextView) mMenuView.findViewById(R.id.share_wx_btn);
        shareSinaBtn = (TextView) mMenuView.findViewById(R.id.share_sina_btn);
        shareCircleBtn = (TextView) mMenuView.findViewById(R.id.share_circle_btn);
        mCancel = (ImageView) mMenuView.findViewById(R.id.cancel_btn);
        // 设置按钮监听
        shareQQBtn.setOnClickListener(itemsOnClick);
        shareQzoneBtn.setOnClickListener(itemsOnClick);
        shareWxBtn.setOnClickListener(itemsOnClick);
        shareSinaBtn.setOnClickListener(itemsOnClick);
        shareCircleBtn.setOnClickListener(itemsOnClick);
        mCancel.setOnClickListener(itemsOnClick);

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 触摸弹出框背景即销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only touches that reach the content view itself close the sheet, since each
                // button handles its own clicks; returning true consumes the event.
                dismiss();

                return true;
            }
        });
        // Runs on every construction so that the default image path set by setShareContent, the
        // share directory plus icon.png, points at an existing file; copy failures are only
        // printed, so the sheet still opens.
        String path = getRootFilePath();
        copyBigDataToSD(path);
    }


    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Every branch except default closes the sheet after acting; the two WeChat entries
            // first check that the WeChat client is present and show a toast instead of sharing
            // when it is not.
            switch (v.getId()) {
                // 取消
                case R.id.cancel_btn:
                    dismiss();
                    break;
                case R.id.share_qq_btn:
                    goShare(QQ.NAME);
                    dismiss();
                    break;
                case R.id.share_qzone_btn:
                    goShare(QZone.NAME);
                    dismiss();
                    break;
                case R.id.share_wx_btn:
                    if (Tool.isWeixinAvilible(context)) {
                        goShare(Wechat.NAME);
                    }else {
                        Toast.makeText(context,context.getString(R.string.wechat_client_inavailable),Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                    break;
                case R.id.share_circle_btn:
                    if (Tool.isWeixinAvilible(context)) {
                        goShare(WechatMoments.NAME);
                    }else {
                        Toast.makeText(context,context.getString(R.string.wechat_client_inavailable),Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                    break;
                case R.id.share_sina_btn:
                    goShare(SinaWeibo.NAME);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    //点击分享方式
    private void goShare(String platform) {
        // The stored user is read on each share so the invite link carries the current account
        // code, or a fixed code when no user is stored.
        user = SqlUtil.getUser();
        // A title equal to the share_title string, which is also what setShareContent stores for a
        // null name, selects the invite branch; any other title shares the product page built from
        // data. Example: setShareContent("123", null, null) leads to the invite link, while
        // setShareContent("123", "Shoes", null) leads to the product link ending in s=123.
        if (name.equals(context.getString(R.string.share_title))) {
            String uid;
            if (user != null) {
                uid = user.getCode();
            }else {
                uid = "450";
            }
            goShare(name, context.getString(R.string.share_content_1),
                    "http://www.mall.example/common/share/reg.jsp?code=" + uid, img, platform);
        } else {
            goShare(name, context.getString(R.string.share_content),
                    "http://t.mall.example/hot/product.html?s=" + data, img, platform);
        }
    }


    /**
     * 分享
     */
    public void goShare(final String title, String content, String titleUrl, String imagePath, String platform) {
        ShareSDK.initSDK(context);
        Platform.ShareParams sp = new Platform.ShareParams();
        // Image choice: empty or the literal text null falls back to a fixed image URL, a value
        // starting with http is sent as a remote URL, and anything else is treated as a local file
        // path such as the copied icon.png.
        if (TextUtils.isEmpty(imagePath) || imagePath.equals("null")) {
            sp.setImageUrl("http://www.mall.example/common/mobel/terminal-language.jsp");
        } else {
            if (imagePath.startsWith("http")) {
                sp.setImageUrl(imagePath);
            } else {
                sp.setImagePath(imagePath);
            }
        }
        sp.setText(content);
        sp.setTitle(title);
        sp.setTitleUrl(titleUrl);
        // QZone additionally receives the title and link as its site name and site URL.
        if (platform.equals(QZone.NAME)) {
            sp.setSite(title);
            sp.setSiteUrl(titleUrl);
        }
        // Both WeChat targets are sent as web page shares with the link as their URL; the other
        // platforms get only the title URL set above.
        if (platform.equals(Wechat.NAME) || platform.equals(WechatMoments.NAME)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(titleUrl);
            sp.setExtInfo("extInfo");
        }
        // 启动分享
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtils.showToast(context, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Only the Wechat platform name gets the client-unavailable message; errors from
                // WechatMoments and the other platforms show the generic failure text.
                if (platform.getName().equals(Wechat.NAME)) {
                    ToastUtils.showToast(context, context.getString(R.string.wechat_client_inavailable));
                }else {
                    ToastUtils.showToast(context, "分享失败,请重新分享");
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                ToastUtils.showToast(context, "分享被取消");
            }
        });
        plat.share(sp);
    }

    public void copyBigDataToSD(String strOutFileName) {
        try {
            // The target file is opened for writing from the start, so each call replaces any
            // earlier copy of icon.png in that directory.
            OutputStream myOutput = new FileOutputStream(strOutFileName + "/icon.png");
            InputStream myInput = null;
            myInput = context.getResources().getAssets().open("icon.png");
            byte[] buffer = new byte[512];
            int length;
            // Copies in 512-byte chunks until read returns -1 at the end of the asset.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取存放分享图标的目录，必要时创建
    public String getRootFilePath() {
        // Returns the external share icon directory when storage is mounted writable, otherwise
        // the app's internal files directory; both results end in a slash and are also stored in
        // imagePath.
        if (hasSDCard()) {// 优先保存到SD卡中
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/shangchaoshijie/");
            // 如果目标文件夹不存在,则先新建这个文件夹
            if (!file.exists())
                file.mkdirs();
            // 如果是在SDCard中则新建一个存放图标的文件夹
            File fileMakePhoto = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/shangchaoshijie/icon/");
            if (!fileMakePhoto.exists()) {
                fileMakePhoto.mkdirs();
            }
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shangchaoshijie/icon/";
            return imagePath;
        } else {
            // Without mounted external storage this falls back to the app's internal files
            // directory.
            imagePath = context.getFilesDir().getAbsolutePath() + "/";
            return imagePath;
        }
    }

    /**
     * 判断手机是否有SD卡。
     *
     * @return 有SD卡返回true，没有返回false。
     */
    public boolean hasSDCard() {
        // Only the MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public void setShareContent(String data, String name, String img) {
        this.data = data;
        // A null name is replaced by the share_title string, which later makes goShare(String)
        // build the invite link.
        if (name != null) {
            this.name = name;
        } else {
            this.name = context.getString(R.string.share_title);
        }
        // A null image defaults to the icon.png the constructor copied into the share directory.
        if (img == null) {
            this.img = getRootFilePath() + "/icon.png";
        } else {
            this.img = img;
        }
    }
}
