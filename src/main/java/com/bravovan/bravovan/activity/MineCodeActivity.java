/*
 * Shows the stored user's invitation code as text and as a QR code. The QR code encodes a
 * share-registration link ending in that code, rendered at 180dp converted to pixels. On success
 * the bitmap goes into codeIv, and on failure a toast is shown. The share icon opens a
 * SharePopupWindow at the bottom of the main view, and back leaves through exitActivity.
 */
package com.bravovan.bravovan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.SCSJApplication;
import com.bravovan.bravovan.dialog.SharePopupWindow;
import com.bravovan.bravovan.utils.QRCodeEncoder;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_code_layout)
public class MineCodeActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.share)
    private ImageView shareIv;
    @ViewInject(R.id.code_iv)
    private ImageView codeIv;
    @ViewInject(R.id.code_tv)
    private TextView codeTv;
    private SharePopupWindow sharePopupWindow;
    @ViewInject(R.id.main)
    private View mainView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // The link is the share-registration address with the user's invitation code as its code
        // parameter.
        String code="http://www.mall.example/common/share/reg.jsp?code="+ SqlUtil.getUser().getCode();

        // dip2px turns 180dp into the pixel size the encoder expects for the bitmap.
        QRCodeEncoder.encodeQRCode(code,   Tool.dip2px(context,180), new QRCodeEncoder.Delegate() {
            @Override
            public void onEncodeQRCodeSuccess(Bitmap bitmap){
                codeIv.setImageBitmap(bitmap);
            }

            @Override
            public void onEncodeQRCodeFailure() {
                Toast.makeText(MineCodeActivity.this, "生成中文二维码失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // Built with the application instance, not this activity.
        sharePopupWindow =new SharePopupWindow(SCSJApplication.getInstance());
        shareIv.setVisibility(View.VISIBLE);
        shareIv.setImageResource(R.mipmap.share_icon);
        titleTv.setText("我的邀请码");
        codeTv.setText("我的邀请码:"+ SqlUtil.getUser().getCode());
    }


    @Event(value = {R.id.back,R.id.share},type = View.OnClickListener.class)
    private void onBtnClick(View v){
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.share:
                // All three share-content arguments are passed as null before the popup is shown.
                sharePopupWindow.setShareContent(null,null,null);
                sharePopupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0,0);
                break;
        }
    }
}
