/*
 * Lists a store's orders page by page in a pull-to-refresh list, filtered by the tab type: 0 asks
 * for state 20, 1 for state 30, and any other value for refund orders. getOrders serves three
 * modes chosen by the isRefrsh and isLoad flags: a plain load that rebuilds the adapter, a refresh
 * that replaces the rows, and a load more that appends the next page. Each successful reply also
 * pushes today's and overall figures to the host ShopOrderManagerActivity. As the adapter's pay
 * listener, showPay confirms an order on the server and drops it from the list.
 */
package com.bravovan.bravovan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ShopOrderManagerActivity;
import com.bravovan.bravovan.adapter.MineOrderListAdapter;
import com.bravovan.bravovan.adapter.ShopOrderListAdapter;
import com.bravovan.bravovan.bean.MineOrderListBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.ShopOrderListBean;
import com.bravovan.bravovan.dialog.PassValitationPopwindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 店铺订单列表
 */
public class ShopOrderListFragment extends MineBaseFragment implements MineOrderListAdapter.ShowPayListener {
    private View view;
    private ShopOrderManagerActivity activity;
    /**
     * context and user come from MineBaseFragment and must be set before this runs; page is the
     * 1-based page number sent to the server.
     */
    private void getOrders(int page) {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            // The no-network path still calls stopLoading, so a pull gesture does not keep
            // spinning and a failed load more rolls its page back.
            Tool.goNoNetWork(context);
            stopLoading();
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
                ob.put("page", page);
                // type comes from the arguments and defaults to -1, which falls through to the
                // refund filter.
                if (type == 0) {
                    ob.put("state", 20);
                }
                else if (type == 1) {
                    ob.put("state", 30);
                } else {
                    ob.put("refound", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://www.mallserver.example/rest/order/getStoreOrders.shtml", user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("result", result);
                    Gson gson = new Gson();
                    ShopOrderListBean baseBean = gson.fromJson(result, ShopOrderListBean.class);
                    if (baseBean.getRet() == 1) {
                        // The host activity's counters are updated on every successful reply,
                        // whatever the mode.
                        activity.setToday(baseBean.getData().getToday());
                        activity.setAll(baseBean.getData().getAll());
                        // totalPage bounds onLoadMore and stays 0 until the first successful
                        // reply.
                        totalPage = baseBean.getData().getTotalPage();
                        // Neither flag set means the call came from onResume or a tab switch, so
                        // the adapter is rebuilt from scratch with page 1.
                        if (!isRefrsh && !isLoad) {
                            list = baseBean.getData().getList();
                            adapter = new ShopOrderListAdapter(context, list,user);
                            adapter.setDiaListener((ShopOrderManagerActivity) getActivity());
                            orderLv.setAdapter(adapter);
                        } else {
                            if (isRefrsh) {
                                // A refresh can arrive before any adapter exists, for example when
                                // the first load failed, so it builds one in that case.
                                if (adapter == null) {
                                    list = baseBean.getData().getList();
                                    adapter = new ShopOrderListAdapter(context, list,user);
                                    adapter.setDiaListener(activity);
                                    orderLv.setAdapter(adapter);
                                } else {
                                    adapter.refresh(baseBean.getData().getList());
                                }
                                mRefresh.finishRefreshing();
                            } else if (isLoad) {
                                // Load more appends the new page to the rows the adapter already
                                // holds.
                                adapter.more(baseBean.getData().getList());
                                mRefresh.finishLoadmore();
                            }
                            // Both flags are cleared after a refresh or load more, so the mode
                            // does not carry over to a later reply.
                            isRefrsh = false;
                            isLoad = false;
                        }
                    } else {
                        // A ret other than 1 ends any running animation and shows the server
                        // message.
                        stopLoading();
                        showToast(baseBean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("error", ex.toString());
                    showToast("请求失败");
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
    }

    /**
     * Ends whichever animation is running. A failed load more decrements page: if the request for
     * page 3 fails, page drops back to 2 and the next pull asks for 3 again.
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

    /**
     * The type picks the order filter in getOrders; both values travel in the arguments bundle, so
     * they are restored when the fragment is recreated.
     */
    public static ShopOrderListFragment newInstance(int type, String url) {
        ShopOrderListFragment fragment = new ShopOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }
    private int type;
    private ListView orderLv;
    private TwinklingRefreshLayout mRefresh;
    private boolean isRefrsh = false;
    private boolean isLoad = false;
    private ShopOrderListAdapter adapter;
    private int page = 1;
    private int pageSize = 10;
    private int totalPage;
    private List<ShopOrderListBean.DataBean.ListBean> list;
    private PassValitationPopwindow mPassValitationPopwindow;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The host must be a ShopOrderManagerActivity, because this cast and the counter updates
        // in getOrders rely on it.
        type = getArguments().getInt("type", -1);
        activity= (ShopOrderManagerActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mine_order_list_frag, container, false);
        mRefresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always restarts at page 1 and clears the load-more flag, so the reply
                // replaces rows instead of appending.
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
                // page is raised before the check. With totalPage 3 and page 3, page becomes 4, no
                // request is sent and the no-more-data toast shows; page is not rolled back here,
                // only a refresh or reload resets it to 1.
                page++;
                if (page <= totalPage) {
                    getOrders(page);
                } else {
                    mRefresh.finishLoadmore();
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                }
            }
        });


        orderLv = (ListView) view.findViewById(R.id.orderLv);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads page 1 as a plain load, replacing the adapter.
        isLoad = false;
        isRefrsh = false;
        page = 1;
        getOrders(page);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() keeps this from firing before the view and list exist, since the hint can be
        // set before onCreateView.
        if (isVisibleToUser && isVisible()) {
            isLoad = false;
            isRefrsh = false;
            page = 1;
            getOrders(page);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void showDia(boolean a) {

    }
    @Override
    public void showPay(MineOrderListBean.DataBean.ListBean bean) {
        // Here showPay confirms the order rather than opening a payment; the order id is sent as a
        // string.
        conOrders(String.valueOf(bean.getId()));
    }
    private void conOrders(final String orderId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, "https://www.mallserver.example/rest/order/confirmOrder.shtml", user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    // On success, entries whose id matches the confirmed order are removed from
                    // the list before the adapter is redrawn.
                    for (int i = 0;i<list.size();i++){
                        if (String.valueOf(list.get(i).getId()).equals(orderId)){
                            list.remove(i);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    showToast(baseBean.getMsg());
                } else {
                    showToast(baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged, and the list is left as it was.
                Log.i("error", ex.toString());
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
