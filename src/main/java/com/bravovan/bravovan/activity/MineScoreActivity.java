/*
 * Lists the user's points history, grouped by month, under a header that shows the total, with
 * pull-to-refresh and load-more through TwinklingRefreshLayout. Every fetch goes through
 * getOrders. The isRefrsh and isLoad flags, set by the refresh listener, tell the response handler
 * whether to build the adapter, replace its data, or merge in another page. The right-hand title
 * button opens MineWebActivity with type score.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MineScoreAdapter;
import com.bravovan.bravovan.bean.MineScoreBean;
import com.bravovan.bravovan.utils.Tool;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class MineScoreActivity extends MineBaseActivity implements View.OnClickListener {

    private ListView  recordLv;
    private Context context;

    private TwinklingRefreshLayout mRefresh;


    private RelativeLayout rightLay;

    private TextView totalTv;
    private View view;

    /**
     * Both false means the first load from initView. Exactly one is true while a refresh or
     * load-more response is handled, and both are reset afterwards.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;  //判断是刷新数据还是加载数据

    /**
     * Page number sent to the server, starting at 1; refresh resets it to 1 and each load-more
     * increments it before checking.
     */
    private  int page = 1;
    private int pageSize = 10;
    /**
     * Updated from each successful response and 0 until the first one arrives. Example: a
     * load-more before then moves page to 2, and 2 > 0 gives the no-more-data path.
     */
    private int totalPage;

    private MineScoreAdapter adapter;


    /**
     * Built from the first page; load-more merges groups into it in place and then notifies the
     * adapter.
     */
    private List<MineScoreBean.DataBean.ListBean> list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_score_layout);

        context = this;

        // The header is inflated before initView, so totalTv exists when addHeaderView runs and
        // when the first response sets the total.
        view = LayoutInflater.from(context).inflate(R.layout.mine_score_head_layout,null);
        totalTv = (TextView) view.findViewById(R.id.totalTv);
        initView();
    }

    @Override
    public void initView() {


        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("我的积分");

        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        rightLay = (RelativeLayout) findViewById(R.id.rightLay);
        rightLay.setOnClickListener(this);
        rightLay.setVisibility(View.VISIBLE);

        recordLv = (ListView) findViewById(R.id.recordLv);
        // Added before setAdapter, which older ListView versions require for header views.
        recordLv.addHeaderView(view);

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
                // page is incremented even when there is no more data, so repeated pulls push it
                // further past totalPage until a refresh resets it to 1.
                page++;
                if ( page <= totalPage) {
                    getOrders(page);
                } else {
                    // 本次没有更多内容
                    mRefresh.finishLoadmore();
                    Toast.makeText(context,"没有更多数据",Toast.LENGTH_LONG).show();
                }
            }
        });

        // First fetch with both flags false, so the response handler creates the adapter.
        getOrders(page);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLay:
                this.finish();
                break;
            case R.id.rightLay:

                Intent i = new Intent();
                i.setClass(context,MineWebActivity.class);
                i.putExtra("type","score");
                startActivity(i);
                break;
            default:
                break;
        }
    }


    /**
     * 获取我的积分列表
     *
     */
    private void getOrders(final int page) {
        JSONObject ob = new JSONObject();


        try {
            ob.put("userId",user.getId());
            ob.put("page",page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = ob.toString();

        x.http().post(Tool.getParams(data, context, "https://www.shop.example/rest/appuser/getMyScore.shtml",user.getTk()), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();
                MineScoreBean baseBean = gson.fromJson(result,MineScoreBean.class);

                if (baseBean.getRet() == 1) {
                    // The total and totalPage are updated on every successful response, whatever
                    // the mode.
                    totalTv.setText(String.valueOf(baseBean.getData().getTotal()));
                    totalPage = baseBean.getData().getTotalPage();
                    // On the first load the adapter wraps list directly, so later in-place merges
                    // appear after notifyDataSetChanged.
                    if(!isRefrsh&&!isLoad){
                        list = baseBean.getData().getList();
                        adapter = new MineScoreAdapter(context,list);
                        recordLv.setAdapter(adapter);

                    }else{
                        if(isRefrsh){
                            // Refresh hands the new first page to the adapter and ends the pull
                            // animation.
                            if(adapter == null){
                                list = baseBean.getData().getList();
                                adapter = new MineScoreAdapter(context,list);
                                recordLv.setAdapter(adapter);
                            }else{
                                adapter.refresh(baseBean.getData().getList());
                            }
                            mRefresh.finishRefreshing();
                        }else if(isLoad){

                            List<MineScoreBean.DataBean.ListBean> moreList = baseBean.getData().getList();
                            // 同月份的记录并入已有分组，其余追加到列表
                            Iterator<MineScoreBean.DataBean.ListBean> it = moreList.iterator();
                            // Each incoming month group is compared by date with the existing
                            // groups. On a match, its scores are appended to that group and the
                            // incoming group is removed. For example, if the list has months A and
                            // B and the new page brings B and C, B's scores join the existing B
                            // and only C is left to append.
                            while (it.hasNext()){
                                MineScoreBean.DataBean.ListBean m = it.next();

                                String month = m.getDate();

                                for (MineScoreBean.DataBean.ListBean b : list){

                                    if(month.equals(b.getDate())){
                                        b.getScoreList().addAll(m.getScoreList());
                                        it.remove();
                                        break;
                                    }
                                }
                            }
                            // Only groups whose date matched none of the existing ones remain, and
                            // they are appended at the end.
                            list.addAll(moreList);
                            adapter.notifyDataSetChanged();
                            mRefresh.finishLoadmore();
                        }
                        isRefrsh = false;
                        isLoad = false;
                    }

                } else {
                    // Any ret other than 1 shows the server message and ends any pull in progress.
                    showToast(context, baseBean.getMsg());
                    endPullAfterFailure(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request errors are logged and end any pull in progress.
                Log.i("error", ex.toString());
                endPullAfterFailure(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void endPullAfterFailure(boolean restorePage) {
        if (isRefrsh) {
            mRefresh.finishRefreshing();
        } else if (isLoad) {
            if (restorePage) {
                page--;
            }
            mRefresh.finishLoadmore();
        }
        isRefrsh = false;
        isLoad = false;
    }
}
