/*
 * Lists the user's vouchers page by page. onResume always reloads page 1 with both flags false,
 * which makes the success handler build a new adapter and set it as the list's item-click
 * listener. Refresh and load-more set isRefrsh or isLoad instead, so their responses go to the
 * existing adapter's refresh or more method and close the matching indicator. finishPull clears
 * the flags and closes whichever indicator is active on the failure paths.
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
import com.bravovan.bravovan.adapter.MineCardAdapter;
import com.bravovan.bravovan.bean.MineCardBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineCardActivity extends MineBaseActivity implements View.OnClickListener {
    private Context context;
    private ListView recordLv;
    private MineCardAdapter adapter;
    private TwinklingRefreshLayout mRefresh;
    /**
     * Page count from the latest successful response. It is 0 until the first one arrives.
     */
    private int totalPage;
    /**
     * At most one of these flags is true at a time. Both false marks a full reload that builds a
     * new adapter.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;
    private int page = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_card_layout);
        context = this;
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("亿淘劵");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        recordLv = (ListView) findViewById(R.id.recordLv);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                isLoad = false;
                isRefrsh = true;
                page = 1;
                getOrders(page);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                isLoad = true;
                isRefrsh = false;
                // page is raised before the check, so past the end it stays one beyond totalPage.
                // For example, totalPage 2 and page 2 becomes 3, no request is made, and a toast
                // is shown. Refresh or resume later resets it to 1.
                page++;
                if (page <= totalPage) {
                    getOrders(page);
                } else {
                    mRefresh.finishLoadmore();
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so the first load happens here and not in initView.
        // Coming back to this screen reloads page 1 as well.
        isLoad = false;
        isRefrsh = false;
        page = 1;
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

    /**
     * The parameter shadows the page field. The offline branch changes the field through
     * this.page.
     */
    private void getOrders(int page) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            // Undoes load-more's increment, so the same page is asked for again next time.
            if (this.page > 1)
                this.page--;
            finishPull();
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://www.mall.example/rest/lifeApi/getMyVoucher.shtml",user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    // The whole body is parsed into MineCardBean, and a ret of 1 means success.
                    MineCardBean baseBean = gson.fromJson(result, MineCardBean.class);
                    if (baseBean.getRet() == 1) {
                        totalPage = baseBean.getData().getTotalPage();
                        // Full reload: the new adapter is both the list's adapter and its
                        // item-click listener.
                        if (!isRefrsh && !isLoad) {
                            adapter = new MineCardAdapter(context, baseBean.getData().getList());
                            recordLv.setOnItemClickListener(adapter);
                            recordLv.setAdapter(adapter);
                        } else {
                            if (isRefrsh) {
                                adapter.refresh(baseBean.getData().getList());
                                mRefresh.finishRefreshing();
                            } else if (isLoad) {
                                adapter.more(baseBean.getData().getList());
                                mRefresh.finishLoadmore();
                            }
                            isRefrsh = false;
                            isLoad = false;
                        }

                    } else {
                        // Server refusal: shows its message and releases any active pull
                        // indicator.
                        showToast(context, baseBean.getMsg());
                        finishPull();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors are only logged. finishPull does nothing for a full reload, since
                    // neither flag is set then.
                    Log.i("error", ex.toString());
                    finishPull();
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

    private void finishPull() {
        if (isRefrsh) {
            mRefresh.finishRefreshing();
        } else if (isLoad) {
            mRefresh.finishLoadmore();
        }
        isRefrsh = false;
        isLoad = false;
    }

}
