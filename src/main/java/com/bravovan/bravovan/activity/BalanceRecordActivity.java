/*
 * Shows a paged list of the stored user's settlement records, each with an amount, a date and a
 * status label. initView needs a logged-in user. It builds row bindings that map the settle-state
 * code to a label and colour, connects pull-to-refresh and load-more to getData, and requests the
 * first page. The page and totalPage fields are shared by the listeners, getData and the HTTP
 * callbacks. Refresh sets page to 1, load-more increments it while it is below totalPage, and a
 * failed request decrements it again. A first-page response replaces the list, and later responses
 * are appended to it.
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
import com.bravovan.bravovan.bean.BalanceRecordBean;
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

/**
 * The annotation supplies the layout, and the injection call in onCreate binds the annotated view
 * fields.
 */
@ContentView(R.layout.activity_balance_record)
public class BalanceRecordActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.listview)
    private MyListView listView;
    /**
     * Read from local storage in initView; its id is sent as "userid" and its token is passed with
     * each request.
     */
    private UserBean user;
    /**
     * Current one-based page; totalPage caps load-more and is updated from each successful
     * response.
     */
    private int page=1;
    private int totalPage=1;
    /**
     * Backing list for the adapter; it is replaced when page 1 loads and extended when later pages
     * load.
     */
    private List<BalanceRecordBean> list=new ArrayList<>();
    private AAComAdapter<BalanceRecordBean> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // initView relies on the views injected on the line above.
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        titleTv.setText("结算记录");
        user=SqlUtil.getUser();
        // Without a stored user it opens login and finishes; returning here keeps getData from
        // running with a null user.
        if(user==null){
            Intent intent=new Intent(context,LoginActivity.class);
            enterActivity(intent);
            finish();
            return;
        }
        adapter=new AAComAdapter<BalanceRecordBean>(context,R.layout.balance_record_item,list) {
            @Override
            public void convert(AAViewHolder holder, BalanceRecordBean mt) {
                holder.setText(R.id.money_tv,"¥"+mt.getSettleAmount());
                holder.setText(R.id.time_tv, Tool.formatDate(mt.getCreateDate(),"yyyy-MM-dd"));
                // The colour is reset to the default first because rows are reused: a row that
                // last showed a red state would otherwise keep red for states 3 and 4.
                holder.getTextView(R.id.status_tv).setTextColor(getResources().getColor(R.color.text_dark));
                // States "1" and "2" get their label in red. States "3" and "4" get their label in
                // the default colour. Any other code leaves the status text as the row already had
                // it.
                if(mt.getSettleState().equals("1")){
                    holder.setText(R.id.status_tv,"审核中");
                    holder.getTextView(R.id.status_tv).setTextColor(getResources().getColor(R.color.red));
                }else if(mt.getSettleState().equals("2")){
                    holder.setText(R.id.status_tv,"结算中");
                    holder.getTextView(R.id.status_tv).setTextColor(getResources().getColor(R.color.red));
                }else if(mt.getSettleState().equals("3")){
                    holder.getTextView(R.id.status_tv).setText("已结算");
                }else if(mt.getSettleState().equals("4")){
                    holder.getTextView(R.id.status_tv).setText("结算失败");
                }


            }
        };
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Back to page 1 so the next response replaces rather than extends the list.
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: page 1 with totalPage 2 requests page 2; once page equals totalPage, no
                // request is sent, and the footer is closed here since no onFinished will follow.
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
     * Fetches the current page. When offline it steps back a load-more page, closes the refresh
     * indicators and opens the no-network screen.
     */
    private void getData(){
        if (!HttpUtil.isNetworkConnected(this)) {
            // Reverses the increment from onLoadMore, so that page 3 becomes 2 and the next
            // load-more retries page 3; the first page stays at 1.
            if(page>1){
                page--;
            }
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob=new JSONObject();
            try {
                ob.put("userid",user.getId());
                ob.put("page",page);
                // Every request asks for 10 records. A failing put is only logged, and the request
                // proceeds with the fields set so far.
                ob.put("pagesize",10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss","herer is ob===>"+ob.toString());
            RequestParams params = Tool.getParams(ob.toString(), BalanceRecordActivity.this, "https://www.shop.example/rest/settle/record.shtml", user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功","成功"+result);
                    BaseBean bean= BaseBean.praseJSONObject(result);
                    if(bean!=null){
                        // ret equal to 1 means success; otherwise the server's msg is toasted, and
                        // a null bean shows the generic data-error toast.
                        if(bean.getRet()==1){
                            DragBaseBean dragBaseBean=new DragBaseBean().PraseJSONObject(bean.getData());
                            // Taken from each successful page so the load-more check uses the
                            // latest count from the server.
                            totalPage=dragBaseBean.getTotalPage();
                            Gson gson=new Gson();
                            List<BalanceRecordBean> rs=new ArrayList<>();
                            Type type=new TypeToken<ArrayList<BalanceRecordBean>>(){}.getType();
                            // The list field of the paged payload is parsed by Gson into record
                            // beans via the TypeToken type.
                            rs=gson.fromJson(dragBaseBean.getList(),type);
                            // Page 1 swaps in the new list object; any later page adds its records
                            // to the existing list.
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
                    // A failed load-more is rolled back the same way as when offline.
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
                    // Called after both onSuccess and onError, closing whichever indicator started
                    // the request.
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefreshing();
                }
            });
        }
    }
}
