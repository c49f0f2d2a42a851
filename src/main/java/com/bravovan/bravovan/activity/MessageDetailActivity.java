/*
 * Message detail screen. The MessageBean passed in is shown at once; then getMyMsgInfo is
 * requested for the same id and the logged-in user. A successful reply replaces the shown fields
 * with the server's copy and sets result code 101 for the caller. On failure the passed-in message
 * stays on screen: a non-1 ret or an unreadable reply shows a toast, while network errors are only
 * printed. No loading dialog is used.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MessageBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息详情：显示 MessageListActivity 传来的消息（extra "message"），并向服务器取详情（服务器同时标记已读）；
 * 成功后结果码 101，列表返回时重新加载。
 */
@ContentView(R.layout.activity_message_detail)
public class MessageDetailActivity extends BaseActivity {
    private static final String TAG = "MessageDetailActivity";
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.msg_title_tv)
    private TextView msgTitleTv;
    @ViewInject(R.id.msg_time_tv)
    private TextView msgTimeTv;
    @ViewInject(R.id.msg_content_tv)
    private TextView msgContentTv;
    private MessageBean message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Read before initView and getDetail, because both use it.
        message = (MessageBean) getIntent().getSerializableExtra("message");
        initView();
        // Called after the local copy is shown, so the screen has content while the request is
        // pending.
        getDetail();
    }

    @Override
    protected void initView() {
        titleTv.setText("消息详情");
        showMessage(message);
    }

    private void showMessage(MessageBean bean) {
        // A null bean, for example from Gson given an empty data string, leaves whatever is
        // already on screen.
        if (bean == null) {
            return;
        }
        msgTitleTv.setText(bean.getTitle());
        // createDate is passed to Tool.formatDate with a minutes pattern, so seconds are not
        // shown.
        msgTimeTv.setText(Tool.formatDate(bean.getCreateDate(), "yyyy-MM-dd HH:mm"));
        msgContentTv.setText(bean.getNote());
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    /** getMyMsgInfo：取消息详情，服务器把这条消息记为已读 */
    private void getDetail() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            return;
        }
        // The stored user supplies both the userId in the body and the token passed to
        // Tool.getParams.
        UserBean userBean = SqlUtil.getUser();
        JSONObject ob = new JSONObject();
        try {
            ob.put("id", message.getId());
            ob.put("userId", userBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e(TAG, "herer is ob===>" + ob.toString());
        x.http().post(Tool.getParams(ob.toString(), context, "https://api.shop.example/rest/appuser/getMyMsgInfo.shtml", userBean.getTk()),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e(TAG, "请求成功" + result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.getRet() == 1) {
                                // 101 is set only when ret is 1, so the list reloads only after
                                // the server has handled the read; backing out after a failure
                                // returns the default result.
                                setResult(101);
                                // data is parsed as a full MessageBean and shown over the copy
                                // that was passed in.
                                showMessage(new Gson().fromJson(bean.getData(), MessageBean.class));
                            } else {
                                ToastUtils.showToast(bean.getMsg());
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
                    }
                });
    }
}
