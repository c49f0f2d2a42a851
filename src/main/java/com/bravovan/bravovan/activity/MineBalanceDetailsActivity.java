/*
 * Shows the stored user's wallet bill entries as a paged list, filtered by an entry type and a
 * time. Changing either filter, pulling to refresh, or the first setup resets page to 1 and calls
 * getData, which posts uuid, time, state and page to the bill query. Load-more raises page only
 * while it is below the server's total page count. A page-1 response replaces the list the adapter
 * shows, later pages are appended, and an empty result swaps in the null layout. With no stored
 * user the screen opens login and finishes before any of this is set up.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.BalanceDetailAdapter;
import com.bravovan.bravovan.bean.BalanceBean;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.BalanceTypeWindow;
import com.bravovan.bravovan.view.MyListView;
import com.bravovan.bravovan.view.PopBirthHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_balance_details)
public class MineBalanceDetailsActivity extends BaseActivity {

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout refreshLayout;

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.right_tv)
    private TextView rightTv;
    @ViewInject(R.id.top_layout)
    private RelativeLayout topLayout;
    @ViewInject(R.id.listview)
    private MyListView listView;
    @ViewInject(R.id.null_layout)
    private RelativeLayout nullLayout;

    private PopBirthHelper popBirthHelper;
    private BalanceTypeWindow typeWindow;

    private BalanceDetailAdapter adapter;

    private UserBean user;


    /**
     * page is the 1-based page to request next, and pageTotal is the page count from the last
     * successful response. Because pageTotal starts at 1, load-more is refused until a response
     * raises it.
     */
    private int page = 1;
    private int pageTotal = 1;
    private String type = "";//查询类型，空为全部
    /**
     * Holds the string returned by the date popup, sent unchanged as "time". It stays empty until
     * the user picks a date.
     */
    private String time = "";

    /**
     * On a page-1 response this field is replaced by the freshly parsed list, so the adapter's
     * list has to be reassigned after every response, not only filled.
     */
    private List<BalanceBean> balanceBeen = new ArrayList<>();

    /**
     * Built without a Looper, so it runs on the thread that creates the activity. typeWindow is
     * given this handler, and message 1 is taken as a new type choice whose label is then read
     * back from the window.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The chosen label sets both the filter code and the title. For example, "提现"
                    // gives state "21" and the title "提现明细".
                    type = getType(typeWindow.getResion());
                    titleTv.setText(typeWindow.getResion() + "明细");

                    page = 1;
                    getData();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Maps a type label to the server's state code. "全部" and any label not listed give an empty
     * string, which means no filter. A null label would throw on equals.
     */
    private String getType(String resion) {
        if (resion.equals("全部")) {
            return "";
        } else if (resion.equals("分成收益")) {
            return "10";
        } else if (resion.equals("提现")) {
            return "21";
        } else if (resion.equals("充值")) {
            return "11";
        } else if (resion.equals("余额消费")) {
            return "20";
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();

    }

    @Override
    protected void initView() {
        super.initView();
        // This check runs before anything else. On return no adapter, listeners or windows are
        // created and no request is made.
        user = SqlUtil.getUser();
        if (user == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            enterActivity(intent);
            finish();
            return;
        }

        popBirthHelper = new PopBirthHelper(this);
        popBirthHelper.setOnClickOkListener(new PopBirthHelper.OnClickOkListener() {
            @Override
            public void onClickOk(String birghday) {
                // The picked date string becomes the time filter and is shown on the right text.
                // The list then restarts from page 1.
                time = birghday;
                rightTv.setText(birghday);

                page = 1;
                getData();
            }
        });


        // The adapter starts over the empty initial list, and getData later replaces or extends
        // that list.
        adapter = new BalanceDetailAdapter(context, balanceBeen);
        listView.setAdapter(adapter);


        typeWindow = new BalanceTypeWindow(context, handler);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // For example, with pageTotal 3 and page 3 no request is made. The indicator must
                // then be closed here, because onFinished will not run.
                if (page < pageTotal) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(context, "没有更多了");
                    refreshLayout.finishLoadmore();
                }
            }
        });

        // First load, with an empty type and time, which means all entries and no date filter.
        getData();
    }

    /**
     * xUtils binds this method as the click handler for the title, back and right-text views.
     */
    @Event(value = {R.id.title, R.id.back, R.id.right_tv}, type = View.OnClickListener.class)
    private void OnBtnClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                typeWindow.showAsDropDown(topLayout);
                break;
            case R.id.back:
                exitActivity();
                break;
            case R.id.right_tv:
                popBirthHelper.show(v);
                break;
        }
    }

    private void getData() {
        // Offline, the page is stepped back to undo load-more's increment, so the next load-more
        // asks for the same page again. For example, page 2 returns to 1. Page 1 is never lowered.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            if (page > 1) {
                page--;
            }
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        } else {
            // The dialog is shown only if it is not already up. onFinished dismisses it after
            // success or error.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            JSONObject ob = new JSONObject();
            try {
                ob.put("uuid", user.getUuid());
                ob.put("time", time);
                ob.put("state", type);
                ob.put("page", page);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss","herer is ob===>"+Tool.getWalletParams(ob.toString(), this, "http://www.mall.example/acctcenter/rest/bill/querybill.cs", user.getTk()));


            x.http().post(Tool.getWalletParams(ob.toString(), this, "https://www.mall.example/acctcenter/rest/bill/querybill.cs", user.getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    // A null parse result means the body could not be read and gives the generic
                    // data-error toast. A ret other than 1 shows the server's own message, and the
                    // list is left unchanged.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {

                            DragBaseBean baseBean = DragBaseBean.PraseJSONObject(bean.getData());
                            // The total is refreshed on every successful response, so later
                            // load-more checks use the newest count.
                            pageTotal = baseBean.getTotalPage();

                            Gson gson = new Gson();
                            List<BalanceBean> rs = new ArrayList<>();
                            // A TypeToken is needed because Gson cannot get the element type of a
                            // generic list from a class literal. This local `type` hides the state
                            // filter field only inside this block.
                            Type type = new TypeToken<ArrayList<BalanceBean>>() {
                            }.getType();
                            rs = gson.fromJson(baseBean.getList(), type);


                            // Page 1 discards earlier rows, which covers filter changes and
                            // refresh. Any other page adds its rows to the end of the current
                            // list.
                            if (page == 1) {
                                balanceBeen = rs;
                                adapter.list = balanceBeen;
                                adapter.notifyDataSetChanged();
                            } else {
                                balanceBeen.addAll(rs);
                                adapter.list = balanceBeen;
                                adapter.notifyDataSetChanged();
                            }

                            // The empty check runs on the merged list, so the null layout appears
                            // only when no rows are held at all.
                            if (balanceBeen.size() == 0) {
                                nullLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                nullLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }

                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // As in the offline path, a failed load-more steps page back so that it can be
                    // retried. The rows already shown are kept.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showToast(context, "加载失败，请重试");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefreshing();
                }
            });


        }
    }

}
