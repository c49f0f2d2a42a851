/*
 * Base for the "mine" list fragments: onCreate keeps the host activity as context and reads the
 * current user from SqlUtil, and showToast shows a short toast but does nothing while context is
 * null.
 */
package com.bravovan.bravovan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.SqlUtil;

/**
 * “我的”列表碎片基类：当前用户和提示。
 */
public class MineBaseFragment extends Fragment {
    public Context context;
    public UserBean user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        user = SqlUtil.getUser();
    }

    public void showToast(String content) {
        if (context != null) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        }
    }
}
