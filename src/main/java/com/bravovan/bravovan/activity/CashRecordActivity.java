/*
 * Lists the user's withdrawal or recharge records page by page. The "type" extra picks the title
 * and endpoint: 0 for withdrawals, 1 for recharges. getOrders posts the user id and page number
 * together with the user's token. A TwinklingRefreshLayout drives the paging: pull-down resets to
 * page 1, and pull-up asks for the next page until the totalPage from the last reply is passed.
 * The isRefrsh and isLoad flags, set before each request and cleared after the reply, tell the
 * success callback whether to build the adapter, replace its rows or append to them, and tell
 * stopLoading which spinner to close on failure.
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
import com.bravovan.bravovan.adapter.CashRecordAdapter;
import com.bravovan.bravovan.bean.MineRecordBean;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class CashRecordActivity extends MineBaseActivity implements View.OnClickListener {
    private Context context;
    private ListView recordLv;
    private CashRecordAdapter adapter;
    private TwinklingRefreshLayout mRefresh;
    /**
     * Read from the "type" extra, -1 when absent; any value other than 0 or 1 leaves url and the
     * title unset.
     */
    private int type;
    /**
     * 1-based number of the page last asked for; stopLoading steps it back after a failed
     * load-more.
     */
    private int page;
    private int pageSize;
    private boolean isRefrsh = false;//是否是刷新
    private boolean isLoad = false;//是否是加载更多
    /**
     * Set from each successful reply and 0 until the first one, so a pull-up before then ends in
     * the "no more data" toast.
     */
    private int totalPage;
    private String url;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_record_layout);
        page = 1;
        pageSize = 10;
        context = this;
        type = getIntent().getIntExtra("type",-1);
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView)findViewById(R.id.titleTv);
        if (type == 0){
            titleTv.setText("提现记录");
            // The two types use different endpoints, but both replies are parsed as
            // MineRecordBean.
            url = "https://www.shopapp.example/rest/appuser/getMyExpense.shtml";
        }
        if (type == 1){
            titleTv.setText("充值记录");
            url = "https://www.shopapp.example/rest/appuser/getMyRecharge.shtml";
        }
        backLay = (RelativeLayout)findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        recordLv = (ListView)findViewById(R.id.recordLv);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Refresh starts again from page 1, and the flags make the reply replace the
                // adapter rows instead of appending to them.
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
                // With totalPage 3 and page 3, a pull-up makes page 4, skips the request and only
                // closes the load-more spinner with a toast.
                page ++ ;
                if (page <= totalPage){
                    getOrders(page);
                }else {
                    mRefresh.finishLoadmore();
                    Toast.makeText(context,"没有更多数据",Toast.LENGTH_LONG).show();
                }
            }
        });
        // The first load runs with both flags false, so its reply creates the adapter.
        getOrders(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay://返回
                finish();
                break;
        }

    }
    private void getOrders(int page) {
        JSONObject ob = new JSONObject();
        try {
            // user is inherited from the base activity; the body looks like
            // {"userId":..,"page":2}.
            ob.put("userId",user.getId());
            ob.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        // The user's token goes as the last argument to Tool.getParams.
        x.http().post(Tool.getParams(data, context, url, user.getTk()), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Gson maps the whole reply into MineRecordBean, whose data carries the page count
                // and the record list.
                MineRecordBean baseBean = gson.fromJson(result,MineRecordBean.class);
                if (baseBean.getRet() == 1){
                    totalPage = baseBean.getData().getTotalPage();
                    //请求成功
                    if (!isRefrsh && !isLoad){
                        // First load: a new adapter is built and set, and the flags are already
                        // false, so they need no reset.
                        adapter = new CashRecordAdapter(context,baseBean.getData().getList(),type);
                        recordLv.setAdapter(adapter);
                    }else {
                        if (isRefrsh) {
                            //结束刷新
                            if (adapter == null) {
                                // A refresh that arrives before any adapter exists builds one
                                // instead of calling refresh.
                                adapter = new CashRecordAdapter(context,baseBean.getData().getList(),type);
                                recordLv.setAdapter(adapter);
                            } else {
                                adapter.refresh(baseBean.getData().getList());
                            }
                            mRefresh.finishRefreshing();
                        } else if (isLoad) {
                            // Load-more appends the new page to the rows already shown.
                            adapter.more(baseBean.getData().getList());
                            mRefresh.finishLoadmore();
                        }
                        isRefrsh = false;
                        isLoad = false;
                    }

                }else{
                    // A ret other than 1 closes any open spinner, undoes the page step of a
                    // load-more and shows the server's message.
                    stopLoading();
                    showToast(context,baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
                // A network error closes the spinner without showing any toast.
                stopLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Closes whichever spinner the current request opened. page is stepped back only for a
     * load-more, so the next pull-up asks for the same page again.
     */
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
