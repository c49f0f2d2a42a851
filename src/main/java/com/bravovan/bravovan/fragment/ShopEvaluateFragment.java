/*
 * Shows a store's overall grade and a paged list of its evaluations inside a pull-to-refresh
 * ListView. The caller must pass the store data through setmShopInfoBean before onActivityCreated,
 * which reads the grade from it, binds the adapter to mAllComment and starts the first refresh.
 * Pull-down and pull-up both call getStoreEvs after setting the page field to 1 or advancing it by
 * one. The response then either replaces or extends mAllComment, which is reassigned to the
 * adapter before redrawing.
 */
package com.bravovan.bravovan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.EvaluateAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.EvaluatebBean;
import com.bravovan.bravovan.bean.ShopInfoBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 店铺评价
 */

public class ShopEvaluateFragment extends BaseFragment {

    private TextView mScore;

    private RatingBar mRatingBar;

    private ListView mEvsList;

    private EvaluateAdapter mEvaluateAdapter;

    /**
     * Must be set before onActivityCreated, because that method and getStoreEvs read the store's
     * grade and id from it.
     */
    private ShopInfoBean mShopInfoBean;

    private TwinklingRefreshLayout mRefresh;
    /**
     * The page to request next. It is set before each request and stepped back when a load-more
     * cannot be completed.
     */
    private int page = 1;

    public void setmShopInfoBean(ShopInfoBean shopInfoBean) {
        mShopInfoBean = shopInfoBean;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_evaluate, container, false);
        loadingDialog = createLoadingDialog("");
        mRefresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        mEvsList = (ListView) view.findViewById(R.id.evs_list);
        mScore = (TextView) view.findViewById(R.id.score);
        mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pattern 0.0 shows the grade with exactly one decimal; for example, a grade of 4 displays
        // as 4.0 and 4.26 as 4.3.
        DecimalFormat df = new DecimalFormat("0.0");
        mScore.setText(df.format(mShopInfoBean.getStore().getGrade()));
        mRatingBar.setRating(mShopInfoBean.getStore().getGrade());
        mEvaluateAdapter = new EvaluateAdapter(getContext(), mAllComment);
        mEvsList.setAdapter(mEvaluateAdapter);
        // The first load of page 1 relies on this refresh reaching the onRefresh handler
        // registered just below.
        mRefresh.startRefresh();
        // Refresh restarts from page 1 so the response replaces mAllComment; load-more asks for
        // the next page so the response is appended.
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

                page += 1;
                getStoreEvs();
            }
        });
    }


    /**
     * The list the adapter displays. On page 1 it is replaced by the response's list and then
     * reassigned to the adapter field, so both refer to the same list after every successful load.
     */
    private List<EvaluatebBean.Comment> mAllComment = new ArrayList<>();

    private void getStoreEvs() {


        // 判断网络
        if (!HttpUtil.isNetworkConnected(getContext())) {
            Tool.goNoNetWork(getActivity());
            if (page > 1) {
                page -= 1;
            }
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            return;
        }


        JSONObject ob = new JSONObject();
        try {
            ob.put("storeId", mShopInfoBean.getStore().getId());
            ob.put("page", page);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        MyLog.e("ssss", "herer is ob===>" + ob.toString());

        // Uses the three-argument Tool.getParams, so unlike the order list request no user token
        // is passed.
        RequestParams params = Tool.getParams(ob.toString(), getContext(), "https://api.shop.example/rest/goods/getStoreEvaluate.shtml");
        x.http().post(params, new Callback.CommonCallback<String>() {
            // result为服务器返回的数据
            @Override
            public void onSuccess(String result) {
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
                MyLog.e("请求成功", "成功" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // On ret 1 the data field holds the evaluation JSON. A null bean changes
                    // nothing, and any other ret shows the server message and dismisses the
                    // loading dialog if it is showing.
                    if (bean.getRet() == 1) {
                        EvaluatebBean evaluatebBean = new Gson().fromJson(bean.getData(), EvaluatebBean.class);

                        // Page 1 takes the response list as it is, and later pages append to it;
                        // for example, a first page of 10 items becomes 20 after one load-more
                        // that also returns 10.
                        if (page == 1) {
                            mAllComment = evaluatebBean.getList();
                        } else {
                            mAllComment.addAll(evaluatebBean.getList());
                        }
                        mEvaluateAdapter.list = mAllComment;
                        mEvaluateAdapter.notifyDataSetChanged();
                        // Recomputes the ListView's height from its rows after the data change.
                        Tool.setListViewHeightBasedOnChildren(mEvsList);

                    } else {
                        ToastUtils.showToast(bean.getMsg());
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // A failed request undoes the page increment, so the next load-more asks for the
                // same page again.
                if (page > 1) {
                    page -= 1;
                }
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
