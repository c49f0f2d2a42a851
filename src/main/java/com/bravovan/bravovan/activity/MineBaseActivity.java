/*
 * Base for the "mine" screens. On creation it sets a translucent status bar and loads the stored
 * user into the public user field, whose token and ids subclasses use in their requests.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

public class MineBaseActivity extends BaseActivity{
    public TextView titleTv;
    public RelativeLayout backLay;
    public UserBean user;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tool.translucentStatusBar(this,false);
        user = SqlUtil.getUser();

    }

    /**
     * Shows a short toast using whatever context is passed in.
     */
    public void showToast(Context context, String content){
        Toast.makeText(context,content,Toast.LENGTH_SHORT).show();
    }
}
