/*
 * Shows a paged list of the stored user's settleable orders, fetched ten at a time from a server
 * endpoint. initView first checks for a logged-in user. It then binds each order to a row that
 * opens its detail screen when tapped, wires pull-to-refresh and load-more to getData, and loads
 * the first page. getData and its callbacks share the page and totalPage counters: refresh resets
 * page to 1, load-more advances it only while it is below totalPage, and a failure steps it back.
 * A response for page 1 replaces the list, and later pages are appended to it.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.BalanceOrderBean;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_balance_order)
public class BalanceOrderActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private MyListView listView;
    /**
     * Loaded from local storage in initView; its id and token go into every request.
     */
    private UserBean user;
    /**
     * One-based page to request next; it is sent as the "page" field and compared against
     * totalPage.
     */
    private int page=1;
    /**
     * Page count from the last successful response; until one arrives it stays 1, so load-more
     * only shows the no-more toast.
     */
    private int totalPage=1;
    private List<BalanceOrderBean> list=new ArrayList<>();
    private AAComAdapter<BalanceOrderBean> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, which uses titleTv, listView and refreshLayout.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        titleTv.setText("可结算订单");
        user=SqlUtil.getUser();
        // With no stored user the screen goes to login and closes; the return skips the adapter
        // and request setup, which would otherwise dereference the null user.
        if(user==null){
            Intent intent=new Intent(context,LoginActivity.class);
            enterActivity(intent);
            finish();
            return;
        }
        adapter=new AAComAdapter<BalanceOrderBean>(context,R.layout.balance_order_item,list) {
            @Override
            public void convert(AAViewHolder holder, final BalanceOrderBean mt) {
                holder.setText(R.id.money_tv,"¥"+mt.getGoodsamount());
                holder.setText(R.id.time_tv, Tool.formatDate(mt.getCreateDate(),"yyyy-MM-dd"));
                holder.setText(R.id.order_no_tv,mt.getOrdersn());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,MineOrderDetailActivity.class);
                        intent.putExtra("orderSn",mt.getOrdersn());
                        intent.putExtra("type",1);
                        enterActivity(intent);
                    }
                });


            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Restarting at page 1 makes the response replace the list instead of appending to
                // it.
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with page 2 and totalPage 3, page becomes 3 and is requested; at page 3
                // no request is made, and the footer is closed here because getData's onFinished
                // will not run.
                if(page<totalPage){
                    page++;
                    getData();
                }else {
                    refreshLayout.finishLoadmore();
                    ToastUtils.showToast(getString(R.string.no_more));
                }
            }
        });
        getData();

    }

    @Event(value = {R.id.back},type = View.OnClickListener.class)
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.back:
                exitActivity();
                break;
        }
    }

    /**
     * Posts a request for the current page. Without a connection it opens the no-network
     * screen, steps a load-more page back and closes the refresh indicators.
     */
    private void getData(){
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            // This undoes onLoadMore's increment so the next load-more asks for the same page
            // again; page 1 is never lowered.
            if(page>1){
                page--;
            }
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
        } else {
            JSONObject ob=new JSONObject();
            try {
                ob.put("userid",user.getId());
                ob.put("page",page);
                // The page size is fixed at 10. A JSONException is only printed, and the request
                // is still sent with whatever fields were added.
                ob.put("pagesize",10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss","herer is ob===>"+ob.toString());
            RequestParams params = Tool.getParams(ob.toString(), BalanceOrderActivity.this, "https://www.shop.example/rest/settle/orderList.shtml", user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功","成功"+result);
                    BaseBean bean= BaseBean.praseJSONObject(result);
                    if(bean!=null){
                        // A ret of 1 marks success; any other value shows the server's message and
                        // leaves the list as it was.
                        if(bean.getRet()==1){
                            DragBaseBean dragBaseBean=new DragBaseBean().PraseJSONObject(bean.getData());
                            // Refreshed on every success, so the load-more limit follows the
                            // server's current count.
                            totalPage=dragBaseBean.getTotalPage();
                            Gson gson=new Gson();
                            List<BalanceOrderBean> rs=new ArrayList<>();
                            Type type=new TypeToken<ArrayList<BalanceOrderBean>>(){}.getType();
                            // Gson turns the paged data's list field into order beans using the
                            // generic type built above.
                            rs=gson.fromJson(dragBaseBean.getList(),type);
                            if(page==1){
                                list=rs;
                                adapter.resetData(list);
                                adapter.notifyDataSetChanged();
                            }else {
                                list.addAll(rs);
                                adapter.addData(list);
                                adapter.notifyDataSetChanged();
                            }
                        }else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // Rolls back a failed load-more in the same way as the offline branch, so the
                    // page can be retried.
                    if(page>1){
                        page--;
                    }
                    ToastUtils.showToast(getString(R.string.data_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success and after error, so both indicators close whatever the
                    // outcome.
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefreshing();
                }
            });
        }
    }
}
