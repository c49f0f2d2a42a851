/*
 * Shows the signed-in user's "cool car" orders as a paged list, fetched by xUtils POST requests
 * and shown in a ListView through MineCoolCarAdapter. onResume always loads page 1, pull-down on
 * the TwinklingRefreshLayout reloads page 1, and pull-up asks for the next page while it stays
 * within the totalPage from the last response. Every request shares one callback, and the isRefrsh
 * and isLoad flags tell it what to do with the result: replace the list, append to it, or, when
 * neither flag is set, build a new adapter. When loading more fails or there are no more pages,
 * page is stepped back, so the next pull-up asks for the same page again.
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
import com.bravovan.bravovan.adapter.MineCoolCarAdapter;
import com.bravovan.bravovan.bean.MineCoolCarBean;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineCoolCarActivity extends MineBaseActivity implements View.OnClickListener {


    private Context context;
    /**
     * Set from every successful response. It is 0 until the first one arrives, so a pull-up before
     * then takes page to 2, which fails 2 <= 0, and shows the no-more toast.
     */
    private int totalPage;
    private TwinklingRefreshLayout mRefresh;
    /**
     * Records which gesture started the request in flight; both false means a plain reload from
     * onResume. Both flags are cleared after a gesture's response or after an error.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;
    /**
     * Number of the last page requested; onLoadMore moves it forward, and it is rolled back when
     * that request cannot be served.
     */
    private int page = 1;
    private int pageSize = 10;
    private ListView recordLv;
    /**
     * Created on the first response and rebuilt on every plain reload.
     */
    private MineCoolCarAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_cool_car_layout);
        context = this;
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("我的酷炫车");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        recordLv = (ListView) findViewById(R.id.recordLv);

        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh restarts paging at page 1 and clears the load flag, so the callback
                // replaces the list instead of appending.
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
                // The page is incremented before the bounds check. With totalPage 3 and page 3, it
                // becomes 4, fails 4 <= 3, goes back to 3, and the spinner stops without a
                // request.
                page++;
                if (page <= totalPage) {
                    getOrders(page);
                } else {
                    page--;
                    mRefresh.finishLoadmore();
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets no gesture flag, so a success here builds a fresh adapter from page 1 and drops any
        // pages appended before the activity was paused.
        page = 1;
        getOrders(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
        }
    }

    /**
     * Sends userId and the requested page as a JSON body. The user object and its token come from
     * MineBaseActivity.
     */
    private void getOrders(int page) {  //需要 userId、tk 、page（页码）
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", user.getId());
            ob.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();

        // The JSON, the endpoint and the user's token go through Tool.getParams to build the
        // xUtils request.
        x.http().post(Tool.getParams(data, context, "https://www.mall.example/rest/lifeApi/getMyCar.shtml", user.getTk()), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineCoolCarBean baseBean = gson.fromJson(result, MineCoolCarBean.class);
                // Only ret 1 is treated as success; any other value shows the server's msg and
                // leaves the list unchanged.
                if (baseBean.getRet() == 1) {
                    totalPage = baseBean.getData().getTotalPage();
                    if (isRefrsh || isLoad) {
                        if (isRefrsh) {
                            // A pull-down can finish before any adapter exists, so one is created
                            // here instead of refreshing.
                            if (adapter == null) {
                                adapter = new MineCoolCarAdapter(context, baseBean.getData().getList());
                                recordLv.setOnItemClickListener(adapter);
                                recordLv.setAdapter(adapter);
                            } else {
                                adapter.refresh(baseBean.getData().getList());
                            }
                            mRefresh.finishRefreshing();
                        } else if (isLoad) {
                            // Appends this page's items after the ones already shown.
                            adapter.more(baseBean.getData().getList());
                            mRefresh.finishLoadmore();
                        }

                        isRefrsh = false;
                        isLoad = false;
                    } else {

                        // Plain reload: a new adapter replaces the old one, and the item click
                        // listener is set again to match it.
                        adapter = new MineCoolCarAdapter(context, baseBean.getData().getList());
                        recordLv.setOnItemClickListener(adapter);
                        recordLv.setAdapter(adapter);

                    }
                } else {
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
                // The spinner is stopped for whichever gesture was active; a failed load-more
                // rolls page back so the same page is retried.
                if (isRefrsh) {
                    mRefresh.finishRefreshing();
                } else if (isLoad) {
                    // Qualified with the outer class because the method parameter page shadows the
                    // field.
                    MineCoolCarActivity.this.page--;
                    mRefresh.finishLoadmore();
                }
                isRefrsh = false;
                isLoad = false;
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
