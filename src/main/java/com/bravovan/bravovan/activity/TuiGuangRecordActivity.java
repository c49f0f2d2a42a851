/*
 * Shows the signed-in user's promotion records as a paged list with pull-to-refresh and load-more.
 * initView wires the refresh listeners and requests page 1. Each request goes through getOrders,
 * which posts the user id and page number. Its shared success callback reads the isRefrsh and
 * isLoad flags, set by whichever gesture started the request, to decide whether to create the
 * adapter, replace its rows or append to them. The totalPage value from each response decides
 * whether later load-more gestures send a request at all.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.TuiguangRecordAdapter;
import com.bravovan.bravovan.bean.MineRecordBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 推广记录
 */

public class TuiGuangRecordActivity extends MineBaseActivity implements View.OnClickListener {


    private Context context;
    private ListView recordLv;
    private TwinklingRefreshLayout mRefresh;
    /**
     * When both isRefrsh and isLoad are false, the next successful response is treated as the
     * first load and builds a new adapter.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;
    private int page = 1;
    private int pageSize = 10;
    /**
     * totalPage stays 0 until the first successful response. A load-more before then moves page to
     * 2, fails 2 <= 0, and shows the no-more toast.
     */
    private int totalPage;
    private String url;
    private TuiguangRecordAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuiguang_record_layout);
        context = this;
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("推广记录");
        url = "https://www.app-server.example/rest/appuser/getMyExpense.shtml";
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        recordLv = (ListView) findViewById(R.id.recordLv);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh sets page back to 1, so the callback replaces the adapter's rows
                // instead of appending them.
                isLoad = false;
                isRefrsh = true;
                page = 1;
                getOrders(page);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                isLoad = true;
                isRefrsh = false;
                // page is incremented before the range check. For example, with totalPage 3 and
                // page 3, page becomes 4, fails 4 <= 3, and the loader is closed with a toast.
                page++;
                if (page <= totalPage) {
                    getOrders(page);
                } else {
                    mRefresh.finishLoadmore();
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The first request runs with both flags false, so the callback creates the adapter that
        // refresh and load-more later depend on.
        getOrders(page);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 获取推广记录
     */
    private void getOrders(int page) {
        // With no network the request is skipped, Tool.goNoNetWork is called instead and any pull ends.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            stopLoading();
        } else {
            String data = null;
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data = ob.toString();
            // The JSON body, endpoint and the user's token are handed to Tool.getParams to build
            // the posted request.
            x.http().post(Tool.getParams(data, context, url, user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MineRecordBean baseBean = gson.fromJson(result, MineRecordBean.class);
                    if (baseBean.getRet() == 1) {
                        // totalPage is updated on every successful page, not only the first.
                        totalPage = baseBean.getData().getTotalPage();
                        if (!isRefrsh && !isLoad) {
                            //首次加载
                            adapter = new TuiguangRecordAdapter(context, baseBean.getData().getList(),1);
                            recordLv.setAdapter(adapter);
                        } else {
                            if (isRefrsh) {
                                if (adapter == null) {
                                    adapter = new TuiguangRecordAdapter(context,
                                            baseBean.getData().getList(), 1);
                                    recordLv.setAdapter(adapter);
                                } else {
                                    adapter.refresh(baseBean.getData().getList());
                                }
                                mRefresh.finishRefreshing();
                            } else if (isLoad) {
                                adapter.more(baseBean.getData().getList());
                                mRefresh.finishLoadmore();
                            }
                            // Both flags are cleared after a refresh or load-more has been
                            // applied, ready for the next gesture.
                            isRefrsh = false;
                            isLoad = false;
                        }
                    } else {
                        // A ret other than 1 ends any pull in progress and shows the server's
                        // message; the list is left unchanged.
                        stopLoading();
                        showToast(context, baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Request errors are logged, shown and end any pull in progress.
                    Log.i("error", ex.toString());
                    showToast(context, "请求失败");
                    stopLoading();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        }
    }

    private void stopLoading() {
        if (isRefrsh) {
            mRefresh.finishRefreshing();
        } else if (isLoad) {
            mRefresh.finishLoadmore();
            page--;
        }
        isRefrsh = false;
        isLoad = false;
    }
}
