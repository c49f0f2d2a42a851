/*
 * Shows a paged list of panic-buy goods loaded from the server and opens a goods detail screen
 * when a row is tapped. A pull-down refresh sets the page back to 1. A load-more raises the page
 * first. Both then call getPanicBuyGoodsPage, which posts the page number. Its callbacks replace
 * the list on page 1, append it on later pages, or undo the page increment on any failure. The
 * page counter and mAllList are the state shared by the listeners, the request callbacks and the
 * adapter.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.SnaUpListAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GoodsItemBean;
import com.bravovan.bravovan.bean.GuessLikeBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class SnapUpListActivity extends BaseActivity {
    private TwinklingRefreshLayout mRefresh;
    private ListView mListView;
    /**
     * 1-based page number sent with every request. After a failure it goes back to the last page
     * that loaded, so the next load-more asks for that page again.
     */
    private int page = 1;
    private SnaUpListAdapter mSnaUpListAdapter;
    /**
     * Rows shown by the adapter. A page-1 response replaces this reference with the server's
     * result list, so the adapter's own list field must be pointed at it again after each load.
     */
    private ArrayList<GoodsItemBean> mAllList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_up_list);
        initView();
        mSnaUpListAdapter = new SnaUpListAdapter(this, mAllList);
        mListView.setAdapter(mSnaUpListAdapter);
        mRefresh.startRefresh();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page is raised before the request goes out; each failure path lowers it
                // again so the next load-more asks for the same page.
                page = page + 1;
                getPanicBuyGoodsPage();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-down always starts again from page 1, which tells the success handler to
                // replace the list instead of appending to it.
                page = 1;
                getPanicBuyGoodsPage();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent in = new Intent();
                in.setClass(SnapUpListActivity.this, ClassifyRobDetailActivity.class);
                // The tapped position is looked up in the adapter, and that item's id travels to
                // the detail screen as the "goodsId" extra.
                in.putExtra("goodsId", mSnaUpListAdapter.getItem(i).getId());
                enterActivity(in);// 跳转详情界面
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mListView = (ListView) findViewById(R.id.listview);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("免单抢购");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                // 返回界面
                finish();
                break;
        }
    }
    /**
     * Undoes a load-more increment but never goes below 1. A failed page 3 returns to 2, and a
     * failed refresh at page 1 stays at 1.
     */
    private void rollBackPage() {
        if (page > 1) {
            page = page - 1;
        }
    }

    //发送网络请求
    private void getPanicBuyGoodsPage() {

        // With no network no request is sent, so the indicator is finished and the page restored
        // on this path.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            rollBackPage();
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            JSONObject ob = new JSONObject();
            try {
                // The body holds only the page number, for example {"page":2}.
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // Tool.getParams wraps the JSON text and the endpoint URL into request params. The
            // outcome arrives in the callback methods below.
            x.http().post(Tool.getParams(ob.toString(), this,
                    "https://api.shop.example/rest/home/getPanicBuyGoodsPage.shtml"),
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            // Both indicators are stopped before parsing, so they end whether the
                            // body parses or not.
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                // A ret of 1 marks success. Any other value shows the server
                                // message and undoes the page increment.
                                if (bean.getRet() == 1) {
                                    GuessLikeBean homeBean = new Gson().fromJson(bean.getData(),GuessLikeBean.class);
                                    if (page == 1) {
                                        // Page 1 replaces the whole list; later pages append. A
                                        // refresh followed by one load-more shows the page-1
                                        // items, then the page-2 items.
                                        mAllList = homeBean.getResults();
                                    } else {
                                        mAllList.addAll(homeBean.getResults());
                                    }
                                    // The page-1 branch can swap the list object, so the adapter
                                    // is re-pointed at mAllList before it is told to redraw.
                                    mSnaUpListAdapter.list = mAllList;
                                    mSnaUpListAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showToast(bean.getMsg());
                                    rollBackPage();
                                }
                            } else {
                                // A body that BaseBean cannot parse counts as a failed load.
                                rollBackPage();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            // Network errors undo the page increment so the same page can be asked
                            // for again.
                            rollBackPage();
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                            // A cancelled request is handled like an error: the page is restored
                            // and the indicators are closed.
                            rollBackPage();
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }

                        @Override
                        public void onFinished() {
                            // Runs after every outcome and stops both indicators once more.
                            mRefresh.finishLoadmore();
                            mRefresh.finishRefreshing();
                        }
                    });
        }
    }
}
