/*
 * Shows a paged list of the users the signed-in user has invited, along with their total count,
 * fetched from the server by the user's code and a page number. A pull-down refresh resets to page
 * one and replaces the list. A pull-up load-more advances the page until it reaches the server's
 * total page count, and each new page is appended to the list. The fields page, totalPage and
 * userBeen are shared between the refresh listener and the HTTP callback. The header's right
 * button opens the rules page in MineWebActivity with type "users".
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.bean.MineUserBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_user_layout)
public class MineUsersActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private MyListView listView;
    @ViewInject(R.id.null_layout)
    private RelativeLayout nullLayout;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.count_tv)
    private TextView countTv;
    @ViewInject(R.id.save)
    private TextView rightTv;

    /**
     * The adapter renders userBeen, but that reference is replaced when page one arrives, so the
     * new list is handed back through resetData each time.
     */
    private AAComAdapter<MineUserBean> adapter;
    private List<MineUserBean> userBeen = new ArrayList<>();

    private UserBean user;
    /**
     * The page number is 1-based. totalPage starts at 1, so a load-more before the first response
     * reports that there is no more data.
     */
    private int page = 1;
    private int pageSize = 10;
    private int totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initView, because initView dereferences the injected views.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        // The stored user supplies the code and token sent with every request.
        user = SqlUtil.getUser();
        titleTv.setText(getString(R.string.mine_user));
        rightTv.setText("规则说明");
        rightTv.setVisibility(View.VISIBLE);

        adapter = new AAComAdapter<MineUserBean>(context, R.layout.mine_user_item_layout, userBeen) {
            @Override
            public void convert(AAViewHolder holder, MineUserBean mt) {
                holder.setText(R.id.phone_tv, mt.getPhone());
                holder.setText(R.id.time_tv, mt.getZcTime());
            }
        };
        listView.setAdapter(adapter);

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes onSuccess replace the list rather than append to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                // With totalPage 3, load-more fetches page 2 and then page 3; on page 3 it only
                // stops the spinner and shows the toast.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    mRefresh.finishLoadmore();
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The first load uses page 1.
        getData();
    }

    /**
     * Requests the current page. With no network it undoes the page increment and stops both
     * spinners itself, because no callback will fire. Otherwise the result is merged in onSuccess
     * and cleanup happens in onFinished.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            // onLoadMore has already incremented page, so a failed load from 2 goes back to 1 and
            // a retry asks for page 2 again.
            if (page > 1)
                page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // The dialog is only shown if it is not already up; onFinished dismisses it.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }

            JSONObject ob = new JSONObject();
            try {
                ob.put("code", user.getCode());
                ob.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // Tool.getParams builds the request from the JSON body, the endpoint and the user's
            // token.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.mall.example/rest/appuser/getMyInvite.shtml", user.getTk()),
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            MyLog.e("请求成功", "成功" + result);
                            BaseBean bean = BaseBean.praseJSONObject(result);
                            if (bean != null) {
                                // Only ret 1 is a success; any other value shows the server's
                                // message and leaves the list unchanged.
                                if (bean.getRet() == 1) {
                                    DragBaseBean bean1 = DragBaseBean.PraseJSONObject(bean.getData());
                                    // Refreshed on every success, so it drives the next onLoadMore
                                    // check.
                                    totalPage = bean1.getTotalPage();

                                    // The counter shows the server's total, not the number of rows
                                    // loaded so far.
                                    countTv.setText(bean1.getTotal() + "");

                                    Gson gson = new Gson();
                                    List<MineUserBean> rs = new ArrayList<MineUserBean>();
                                    // TypeToken keeps the generic element type so Gson builds
                                    // MineUserBean objects instead of maps.
                                    java.lang.reflect.Type type = new TypeToken<ArrayList<MineUserBean>>() {
                                    }.getType();

                                    rs = gson.fromJson(bean1.getList(), type);
                                    // Page 1 replaces the list and later pages append, so after
                                    // pages 1 and 2 of 10 rows each the list holds 20 rows.
                                    if (page == 1) {
                                        userBeen = rs;
                                    } else {
                                        userBeen.addAll(rs);
                                    }

                                    adapter.resetData(userBeen);
                                    adapter.notifyDataSetChanged();

                                    // The empty placeholder and the list are swapped so that
                                    // exactly one of them is visible.
                                    if (userBeen.size() == 0) {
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
                            // Rolls back the increment from onLoadMore so the same page is
                            // requested again.
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.showToast(getString(R.string.data_error));
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // xUtils calls onFinished after success, error or cancel, so both
                            // spinners and the dialog are cleared on every path.
                            mRefresh.finishRefreshing();
                            mRefresh.finishLoadmore();

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    @Event(value = {R.id.back, R.id.save}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            case R.id.save:
                Intent intent = new Intent(context, MineWebActivity.class);
                // "users" selects the rules page in MineWebActivity.
                intent.putExtra("type", "users");
                enterActivity(intent);
                break;
        }
    }
}
