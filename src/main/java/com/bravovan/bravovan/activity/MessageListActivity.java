/*
 * Shows the signed-in user's messages in a pull-to-refresh list, loads them one server page at a
 * time, and opens a detail screen when a row is tapped. init builds the row adapter and the
 * refresh listener, then starts a refresh. A refresh sets page back to 1 and calls getData, while
 * load-more raises page only while it is below totalPage. getData posts the page number and user
 * id, updates totalPage from the reply, and either replaces the list (page 1) or appends to it.
 * Coming back from the detail screen with result code 101 reloads from page 1.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.bean.MessageBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_message_list)
public class MessageListActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;//标题
    @ViewInject(R.id.listview)
    private ListView listView;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    private AAComAdapter<MessageBean> adapter;
    /**
     * 1-based page index sent to the server; refresh and a return from the detail screen set it
     * back to 1, and only load-more raises it.
     */
    private int page = 1;
    /**
     * Starts at 3 so load-more can go ahead before any reply; every successful reply overwrites it
     * with the server's count.
     */
    private int totalPage = 3;
    /**
     * Backing list given to the adapter; a page-1 reply replaces it with a new list instead of
     * clearing it.
     */
    private List<MessageBean> messages = new ArrayList<>();
    /**
     * Read again from SqlUtil on every request, so the id and token always come from the user
     * currently stored.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
    }

    private void init() {
        titleTv.setText(getString(R.string.message));
        // Binds one MessageBean per row: title, note and creation time formatted to the minute,
        // plus an unread badge.
        adapter = new AAComAdapter<MessageBean>(context, R.layout.system_message_item, messages) {
            @Override
            public void convert(AAViewHolder holder, final MessageBean mt) {
                holder.setText(R.id.name, mt.getTitle());
                holder.setText(R.id.last_message, mt.getNote());
                holder.setText(R.id.system_msg_time, Tool.formatDate(mt.getCreateDate(), "yyyy-MM-dd HH:mm"));
                // Any isRead value other than 1, including 0, shows the new-message badge.
                if (mt.getIsRead() == 1) {
                    holder.setVisiable(R.id.new_msg_1, View.GONE);
                } else {
                    holder.setVisiable(R.id.new_msg_1, View.VISIBLE);
                }
                // The listener is set again on every bind because rows are recycled; the final mt
                // ties the click to the bean bound at that moment.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MessageDetailActivity.class);
                        intent.putExtra("message", mt);
                        enterActivity(intent, 101);
                    }
                });

            }
        };
        listView.setAdapter(adapter);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Makes sure load-more is enabled whenever the list restarts from page 1.
                mRefresh.setEnableLoadmore(true);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: after a reply with totalPage 2, the first load-more moves page from 1
                // to 2; the next one finds 2 < 2 false and shows a toast instead.
                if (page < totalPage) {
                    page = page + 1;
                    getData();
                } else {
                    // No request is sent on this branch, so the load-more spinner has to be
                    // stopped here; no callback will stop it.
                    mRefresh.finishLoadmore();
                    ToastUtils.showToast(context, "没有更多了");
                }
            }
        });
        // Starting a refresh in code triggers onRefresh, so the first load follows the same path
        // as a manual pull.
        mRefresh.startRefresh();

    }

    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(MessageListActivity.this)) {
            if (page > 1) {
                page--;
            }
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            Tool.goNoNetWork(context);
        } else {
            userBean = SqlUtil.getUser();
            JSONObject ob = new JSONObject();
            try {
                ob.put("page", page);
                // getData needs SqlUtil to return a user; both the id in the body and the token
                // passed to Tool.getParams come from it.
                ob.put("userId", userBean.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            RequestParams params = Tool.getParams(ob.toString(), MessageListActivity.this, "https://api.shop.example/rest/appuser/getMyMsg.shtml", userBean.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The indicators are stopped here and again in onFinished, which also runs
                    // after an error or a cancel.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            DragBaseBean bean1 = new DragBaseBean();
                            bean1 = bean1.PraseJSONObject(bean.getData());
                            // totalPage is updated before the list is parsed, so the next
                            // load-more check uses the new count.
                            totalPage = bean1.getTotalPage();
                            Gson gson = new Gson();
                            List<MessageBean> rs = new ArrayList<>();
                            // The anonymous TypeToken subclass keeps the generic element type, so
                            // Gson builds MessageBean objects and not plain maps.
                            Type type = new TypeToken<ArrayList<MessageBean>>() {
                            }.getType();
                            rs = gson.fromJson(bean1.getList(), type);
                            // Page 1 swaps in the new list; later pages add rs to messages and
                            // then give that list to the adapter.
                            if (page == 1) {
                                messages = rs;
                                adapter.resetData(messages);
                                adapter.notifyDataSetChanged();
                            } else {
                                messages.addAll(rs);
                                adapter.addData(messages);
                                adapter.notifyDataSetChanged();
                            }


                        } else {
                            // A ret other than 1 shows the server's message and leaves the list as
                            // it was.
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Request failures are logged and the page index goes back; any data already
                    // shown stays.
                    ex.printStackTrace();
                    if (page > 1) {
                        page--;
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (page > 1) {
                        page--;
                    }
                }

                @Override
                public void onFinished() {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 101 reloads. messages becomes an empty list and page goes to 1, so
        // getData's page-1 branch replaces the adapter contents.
        if (resultCode == 101) {
            messages = new ArrayList<>();
            page = 1;
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
