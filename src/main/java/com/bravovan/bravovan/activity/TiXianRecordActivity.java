/*
 * Pages through the current user's withdrawal records. initView loads the user, sets up the
 * adapter and pull-to-refresh, then fetches page 1; refresh resets page to 1, and load-more
 * advances it while page is below totalPage. getData posts {uuid, page}, takes totalPage from each
 * reply, and either replaces the list on page 1 or appends to it. A failed request rolls page back
 * so the next load-more retries the same page.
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
import com.bravovan.bravovan.bean.TiXianRecordBean;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提现记录：querydapply.cs {uuid,page}，10 条一页，下拉刷新、上拉加载。
 * drawstatus "0" 审核中，"1" 已到账，"2" 提现失败。
 */
@ContentView(R.layout.activity_tixian_record)
public class TiXianRecordActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private ListView listView;
    /**
     * Read once in initView; each request takes its uuid and getTk() value from it.
     */
    private UserBean user;
    /**
     * page is the last page requested; totalPage starts at 1 so load-more does nothing until a
     * reply has reported the real count.
     */
    private int page = 1;
    private int totalPage = 1;
    private List<TiXianRecordBean> list = new ArrayList<>();
    private AAComAdapter<TiXianRecordBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText("提现记录");
        user = SqlUtil.getUser();
        // No stored user: open login, finish, and return before the adapter and listeners are set,
        // so no request is made.
        if (user == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            enterActivity(intent);
            finish();
            return;
        }
        adapter = new AAComAdapter<TiXianRecordBean>(context, R.layout.tixian_record_item, list) {
            @Override
            public void convert(AAViewHolder holder, TiXianRecordBean mt) {
                holder.setText(R.id.money_tv, "¥" + Tool.priceFormat(mt.getDrawamount()));
                holder.setText(R.id.time_tv, Tool.formatDate(mt.getCreatedate(), "yyyy-MM-dd HH:mm"));
                // Color is reset to dark on each bind because row views are recycled, and a row
                // last used for a pending record would otherwise keep red text.
                holder.getTextView(R.id.status_tv).setTextColor(getResources().getColor(R.color.text_dark));
                // Any status other than "1" or "2", including null, shows as under review in red.
                if ("1".equals(mt.getDrawstatus())) {
                    holder.setText(R.id.status_tv, "已到账");
                } else if ("2".equals(mt.getDrawstatus())) {
                    holder.setText(R.id.status_tv, "提现失败");
                } else {
                    holder.setText(R.id.status_tv, "审核中");
                    holder.getTextView(R.id.status_tv).setTextColor(getResources().getColor(R.color.red));
                }
            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh always restarts from page 1, which makes the reply replace the list
                // instead of appending.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // E.g. page 2 of totalPage 3 requests page 3; at page 3 it only stops the spinner
                // and shows the no-more toast.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }
        });
        getData();
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            // Undoes the load-more increment so the same page is retried; page 1 stays 1.
            if (page > 1) {
                page--;
            }
            // Both spinners are stopped here because this early return skips the callback's
            // onFinished.
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("uuid", user.getUuid());
            ob.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        x.http().post(Tool.getParams(ob.toString(), this, "https://api.shop.example/acctcenter/rest/drawApply/querydapply.cs", user.getTk()),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        MyLog.e("请求成功", "成功" + result);
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean == null) {
                            ToastUtils.showToast(getString(R.string.data_error));
                        } else if (bean.getRet() == 1) {
                            DragBaseBean dragBaseBean = DragBaseBean.PraseJSONObject(bean.getData());
                            // Updated on each reply, so load-more uses the latest count the server
                            // reported.
                            totalPage = dragBaseBean.getTotalPage();
                            Type type = new TypeToken<ArrayList<TiXianRecordBean>>() {}.getType();
                            List<TiXianRecordBean> rs = new Gson().fromJson(dragBaseBean.getList(), type);
                            if (page == 1) {
                                // On page 1 the parsed list becomes the backing list, and
                                // resetData copies it into the adapter.
                                list = rs;
                                adapter.resetData(list);
                            } else {
                                list.addAll(rs);
                                // Passes the whole accumulated list; addData skips objects it
                                // already holds by identity, so in effect only the rows from rs
                                // are appended.
                                adapter.addData(list);
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // Same rollback as the offline case: a failed page 3 leaves page at 2 so
                        // the next load-more asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.showToast(getString(R.string.data_error));
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // Runs after success, error or cancel, stopping whichever spinner started
                        // this request.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }
                });
    }
}
