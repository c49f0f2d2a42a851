/*
 * Lists the reviews of a store or a service good, page by page, with pull-to-refresh and
 * load-more. The int extras "id" and "type" choose the target: type 1 sends storeId to the store
 * reviews endpoint, and type 2 sends goodsId to the service goods endpoint. onCreate builds the
 * views, attaches the adapter, starts a refresh and sets the listener. Refresh asks for page 1 and
 * load-more asks for the next page, both through getStoreEvs, which replaces or extends
 * mAllComment and hands it to the adapter.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.EvaluateAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.EvaluatebBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class AllEvaluateActivity extends BaseActivity {

    private ListView mEvsList;

    /**
     * Shared with the adapter by assigning it to mEvaluateAdapter.list after each successful
     * response.
     */
    private List<EvaluatebBean.Comment> mAllComment = new ArrayList<>();
    private EvaluateAdapter mEvaluateAdapter;
    private TwinklingRefreshLayout mRefresh;

    /**
     * 1-based; load-more increments it with no upper limit, and each failure path steps it back.
     */
    private int page = 1;
    /**
     * Read from the intent extras; type selects the endpoint and the id key.
     */
    private int id,type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_evaluate);
        id = getIntent().getExtras().getInt("id");
        type = getIntent().getExtras().getInt("type");
        initView();
        mEvaluateAdapter = new EvaluateAdapter(this, mAllComment);
        mEvsList.setAdapter(mEvaluateAdapter);
        mRefresh.startRefresh();

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getStoreEvs();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page = page + 1;
                getStoreEvs();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("全部评价");
        mEvsList = (ListView) findViewById(R.id.evs_list);
        // The back button is routed through onClick below, which finishes the screen.
        back.setOnClickListener(this);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
    private void getStoreEvs() {
        if (!HttpUtil.isNetworkConnected(this)) {
            // Without a network no request is sent, a load-more page is given back and both
            // spinners are stopped.
            Tool.goNoNetWork(context);
            if (page > 1)
                page = page - 1;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // Stays empty if type is neither 1 nor 2.
            String url = "";
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
            JSONObject ob = new JSONObject();
            try {
                if (type == 1) {
                    ob.put("storeId", id);
                    url = "https://www.api.example/rest/lifeApi/getStoreEvs.shtml";
                } else if (type == 2) {
                    ob.put("goodsId", id);
                    url = "https://www.api.example/rest/lifeApi/getServiceGoodsEvs.shtml";
                }
                // Every request sends type 2 and the current page alongside the target id.
                ob.put("type", 2);
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());

            x.http().post(Tool.getParams(ob.toString(), this, url), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            EvaluatebBean evaluatebBean = new Gson().fromJson(bean.getData(), EvaluatebBean.class);
                            // Page 1 replaces the list object, so the adapter's list is reassigned
                            // below rather than only notified.
                            if (page == 1)
                                mAllComment = evaluatebBean.getList();
                            else
                                mAllComment.addAll(evaluatebBean.getList());
                            mEvaluateAdapter.list = mAllComment;
                            mEvaluateAdapter.notifyDataSetChanged();
                            Tool.setListViewHeightBasedOnChildren(mEvsList);
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            // A ret other than 1 shows the server message, gives back a load-more
                            // page and closes the loading dialog.
                            if (page > 1)
                                page = page - 1;
                            if (loadingDialog != null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // A failed load-more page is given back so the next load-more asks for it
                    // again.
                    if (page > 1)
                        page = page - 1;
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

                @Override
                public void onFinished() {
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }

            });
        }
    }
}
