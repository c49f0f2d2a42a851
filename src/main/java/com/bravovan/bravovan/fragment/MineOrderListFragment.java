/*
 * Shows a paged list of the current user's orders in a pull-to-refresh ListView, filtered by an
 * order state chosen from the type argument. onResume, becoming visible, pull-down refresh and
 * pull-up load-more all call getOrders. Each caller first sets the shared page, isRefrsh and
 * isLoad fields, and the async success handler reads them to decide whether to rebuild the
 * adapter, replace its data or append to it. The adapter's pay listener calls showPay, which posts
 * the order id to a confirm endpoint and removes that order from the list when the server reports
 * success.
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
import com.bravovan.bravovan.activity.MineOrderActivity;
import com.bravovan.bravovan.adapter.MineOrderListAdapter;
import com.bravovan.bravovan.bean.MineOrderListBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.dialog.PassValitationPopwindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MineOrderListFragment extends MineBaseFragment implements MineOrderListAdapter.ShowPayListener {
    /**
     * Selects the order-state filter: values 1 to 4 map to a state value in getOrders. Any other
     * value, including the -1 fallback used when the argument is missing, sends no state.
     */
    private int type;
    private View view;
    private TwinklingRefreshLayout mRefresh;
    /**
     * isRefrsh and isLoad tell the success handler how to merge the response: both false rebuilds
     * the adapter, isRefrsh replaces its data, and isLoad appends to it.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;
    private int page = 1;
    private int pageSize = 10;//每页10条
    /**
     * Taken from the last successful response and used to cap load-more. It is 0 until the first
     * response arrives, so a load-more before then only shows the no-more-data toast.
     */
    private int totalPage;
    private ListView orderLv;
    private MineOrderListAdapter adapter;
    /**
     * Holds the list handed to the adapter when it was last rebuilt; conOrders removes confirmed
     * orders from it and then notifies the adapter.
     */
    private List<MineOrderListBean.DataBean.ListBean> list;
    private PassValitationPopwindow mPassValitationPopwindow;

    /**
     * Stores type and url in the argument bundle so they survive fragment re-creation; onCreate
     * reads type back with -1 as the fallback.
     */
    public static MineOrderListFragment newInstance(int type, String url) {
        MineOrderListFragment mineOrderListFragment = new MineOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("url", url);
        mineOrderListFragment.setArguments(bundle);
        return mineOrderListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        type = getArguments().getInt("type", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mine_order_list_frag, container, false);
        mRefresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        // Pull-down restarts at page 1 with isRefrsh set, so the response replaces the adapter
        // data. Pull-up advances page and only sends a request while page stays within totalPage;
        // for example, with totalPage 3 a request for page 4 is refused and the spinner is closed.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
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
        isLoad = false;
        isRefrsh = false;
        page = 1;
        getOrders(page);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The isVisible check ignores visibility hints that arrive before the view is attached, so
        // getOrders only runs once the fragment's views exist.
        if (isVisibleToUser && this.isVisible()) {
            //可见
            isLoad = false;
            isRefrsh = false;
            page = 1;
            getOrders(page);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The parameter is the page to request, while this.page is the shared field. Without a network
     * the field is stepped back so that a failed load-more asks for the same page next time; for
     * example, 3 becomes 2 and the next pull-up requests 3 again.
     */
    private void getOrders(int page) {
        // 判断网络
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            Tool.goNoNetWork(context);
            if (this.page > 1)
                this.page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", user.getId());
            ob.put("page", page);
            // Maps type 1 to 4 onto state 10, 20, 30 and 40; any other type leaves state out of
            // the request body.
            if (type == 1) {
                //待付款
                ob.put("state", 10);
            } else if (type == 2) {
                //代发货
                ob.put("state", 20);
            } else if (type == 3) {
                //待收货
                ob.put("state", 30);
            } else if (type == 4) {
                //待评价
                ob.put("state", 40);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        Log.e("TAG", "request==>" + data);
        String url = "https://api.shop.example/rest/order/myOrderList.shtml";
        // Tool.getParams builds the POST request from the JSON body, the endpoint and
        // user.getTk().
        RequestParams params = Tool.getParams(data, context, url, user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            // result为服务器返回的数据
            @Override
            public void onSuccess(String result) {
                Log.e("result", "result==>" + result);
                Gson gson = new Gson();
                MineOrderListBean baseBean = MineOrderListBean.PraseJSONObject(result);
                // ret 1 marks success. A null bean or any other ret leaves the list untouched and
                // shows the server message only when a bean was parsed.
                if (baseBean != null && baseBean.getRet() == 1) {
                    totalPage = baseBean.getData().getTotalPage();
                    // 加载ListView
                    if (adapter == null || (!isRefrsh && !isLoad)) {
                        list = baseBean.getData().getList();
                        Log.e("listSize", "" + list.size());
                        adapter = new MineOrderListAdapter(context, list, user);
                        adapter.setDiaListener((MineOrderActivity) getActivity());
                        adapter.setPayListener(MineOrderListFragment.this);
                        orderLv.setAdapter(adapter);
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
                    Log.i("error", "解析失败");
                    if (baseBean != null) {
                        showToast(baseBean.getMsg());
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so both indicators are closed
                // even on the paths above that skip finishRefreshing or finishLoadmore.
                mRefresh.finishLoadmore();
                mRefresh.finishRefreshing();
            }
        });
    }

    @Override
    public void showDia(boolean b) {
    }

    @Override
    public void showPay(final MineOrderListBean.DataBean.ListBean bean) {
        // Forwards only the order id, as a string, to conOrders.
        conOrders(String.valueOf(bean.getId()));
    }

    /**
     * Posts the order id to the confirm endpoint. On ret 1 the matching entries are removed from
     * list and the adapter is redrawn; in both outcomes the server message is shown.
     */
    private void conOrders(final String orderId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        String url = "https://api.shop.example/rest/order/confirmOrder.shtml";
        RequestParams params = Tool.getParams(data, context, url, user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            // result为服务器返回的数据
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    for (int i = 0; i < list.size(); i++) {
                        // Ids are compared as strings because orderId was built with
                        // String.valueOf from the same id value.
                        if (String.valueOf(list.get(i).getId()).equals(orderId)) {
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
