/*
 * Shows the user's credit amount and credit status, with entry points to the rules page and to a
 * credit application. xUtils fills the layout from @ContentView and binds the @ViewInject fields
 * in x.view().inject, which has to run before initView uses them. onResume reads the stored user
 * again each time, so a status change made on another screen shows on return. Clicks reach
 * onBtnClick through the @Event binding.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.SqlUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的授信
 */
@ContentView(R.layout.activity_mine_cradite_layout)
public class MineCraditeActivity extends BaseActivity {

    /**
     * These fields stay null until x.view().inject runs in onCreate.
     */
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.save)
    private TextView topRightTv;// 规则说明
    @ViewInject(R.id.cradite_tv)
    private TextView craditeTv;// 授信额度
    @ViewInject(R.id.commit_btn)
    private TextView commitBtn;

    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("我的授信");
        topRightTv.setText("规则说明");
    }

    @Override
    protected void onResume() {
        super.onResume();
        userBean = SqlUtil.getUser();
        // getMoney is shown as the credit amount; the "" + concatenation turns the number into
        // text.
        craditeTv.setText("" + userBean.getMoney());
        // Credit -1 shows the apply button, 0 shows a disabled "pending" label with a transparent
        // background, 1 hides it, and any other value shows it. The other branches only change
        // visibility, so the text, background and disabled state set for 0 stay for the life of
        // this instance.
        if (userBean.getCredit() == -1) {
            commitBtn.setVisibility(View.VISIBLE);
        } else if (userBean.getCredit() == 0) {
            commitBtn.setVisibility(View.VISIBLE);
            commitBtn.setText("授信申请中， 请等待");
            commitBtn.setBackgroundResource(R.color.transparent);
            commitBtn.setEnabled(false);
        } else if (userBean.getCredit() == 1) {
            commitBtn.setVisibility(View.GONE);
        } else {
            commitBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * xUtils calls this private method by reflection for clicks on the three listed ids.
     */
    @Event(value = {R.id.back, R.id.save, R.id.commit_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.save:
                intent = new Intent(context, MineWebActivity.class);
                // The rules page is opened through MineWebActivity with the extra type set to
                // "cridate".
                intent.putExtra("type", "cridate");
                enterActivity(intent);
                break;
            case R.id.commit_btn:
                intent = new Intent(context, ChooseRoleActivity.class);
                enterActivity(intent);
                break;
        }
    }


}
