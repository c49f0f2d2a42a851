/*
 * Lists the current user's refund orders with pull-to-refresh and load-more. onResume, refresh and
 * load-more each set page and the isRefrsh/isLoad flags and call getOrders, which posts the user
 * id, page and refund flag with the user's token. The response handler uses those flags to choose
 * between creating a new adapter, replacing the rows and appending them. The activity also acts as
 * the adapter's listeners: showDia toggles the loading dialog, and showPay posts a confirm request
 * for an order and removes it from the list on success.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MineOrderListAdapter1;
import com.bravovan.bravovan.bean.MineOrderListBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.dialog.PassValitationPopwindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 退款售后
 */
@ContentView(R.layout.activity_pay_back)
public class PayBackActivity extends BaseActivity implements MineOrderListAdapter1.ShowDiaListener, MineOrderListAdapter1.ShowPayListener {

    @ViewInject(R.id.main_ly)
    private View mainView;

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.orderLv)
    private ListView orderLv;

    /**
     * Page count from the last successful response; onLoadMore compares the raised page against
     * it.
     */
    private int totalPage;
    /**
     * With both flags false the response creates a new adapter; isRefrsh makes it replace the rows
     * and isLoad makes it append them. Both are cleared once a response is handled.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;

    private MineOrderListAdapter1 adapter;
    private UserBean user;
    private int page = 1;
    private int pageSize = 10;
    private List<MineOrderListBean.DataBean.ListBean> list;
    private PassValitationPopwindow mPassValitationPopwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        titleTv.setText("退款");
        // The stored user's id and token go into every request, so this must run before onResume
        // triggers the first load.
        user = SqlUtil.getUser();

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
                // The page is raised before the check: with totalPage 2 and page already 2, it
                // becomes 3, nothing is requested and the no-more toast is shown.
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

    /**
     * Every return to the screen reloads page 1 with both flags false, so a new adapter and a new
     * list replace the old ones.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isLoad = false;
        isRefrsh = false;
        page = 1;
        getOrders(page);
    }

    /**
     * The parameter shadows the field, so the offline rollback below goes through this.page.
     */
    private void getOrders(int page) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            // When offline, the load-more increment is undone and both spinners are stopped, since
            // no callback will arrive.
            if (this.page > 1)
                this.page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
                ob.put("page", page);
                ob.put("refound", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            x.http().post(Tool.getParams(data, context, "https://www.shop.example/rest/order/myOrderList.shtml", user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {


                    Log.e("result", result);

                    final Gson gson = new Gson();
                    MineOrderListBean baseBean = MineOrderListBean.PraseJSONObject(result);

                    if (baseBean.getRet() == 1) {
                        totalPage = baseBean.getData().getTotalPage();

                        // Only the onResume load gets here; the list field kept here is the one
                        // conOrders later removes confirmed orders from.
                        if (!isRefrsh && !isLoad) {
                            list = baseBean.getData().getList();
                            adapter = new MineOrderListAdapter1(context, list, user);
                            adapter.setDiaListener(PayBackActivity.this);
                            adapter.setPayListener(PayBackActivity.this);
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
                        ToastUtils.showToast(baseBean.getMsg());
                        if (isRefrsh) {
                            mRefresh.finishRefreshing();
                        } else if (isLoad) {
                            mRefresh.finishLoadmore();
                        }
                        isRefrsh = false;
                        isLoad = false;
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("error", ex.toString());
                    if (isRefrsh) {
                        mRefresh.finishRefreshing();
                    } else if (isLoad) {
                        mRefresh.finishLoadmore();
                        // Only a failed load-more rolls the page back, so the next load-more
                        // retries the same page.
                        PayBackActivity.this.page--;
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

    /**
     * The dialog is shown or dismissed only when its state differs from the request; a null dialog
     * is ignored.
     */
    @Override
    public void showDia(boolean b) {
        if (b) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void showPay(MineOrderListBean.DataBean.ListBean bean) {
        conOrders(String.valueOf(bean.getId()));
    }

    /**
     * Posts the order id with the user's token; on ret 1 it removes the order with that id from
     * the list, refreshes the adapter and shows the server message. Any other ret shows only the
     * message.
     */
    private void conOrders(final String orderId) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, "https://www.shop.example/rest/order/confirmOrder.shtml", user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);

                if (baseBean.getRet() == 1) {
                    for (int i = 0; i < list.size(); i++) {
                        if (String.valueOf(list.get(i).getId()).equals(orderId)) {
                            list.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    ToastUtils.showToast(baseBean.getMsg());
                } else {
                    ToastUtils.showToast(baseBean.getMsg());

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


    /**
     * The back button is bound through the xUtils Event annotation and closes the screen.
     */
    @Event(type = View.OnClickListener.class, value = R.id.back)
    private void OnbtnClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                exitActivity();
            }

        }
    }

    public View getMainView() {
        return mainView;
    }
}
