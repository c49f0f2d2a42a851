/*
 * Shows the user's evaluations list for one tab, loaded page by page from the server with
 * pull-to-refresh and load-more. onCreateView sets up the refresh layout and requests page 1.
 * getOrders posts page requests, and its callback creates, replaces or appends to the adapter
 * according to the isRefrsh/isLoad flags that the listener sets. The adapter can ask this fragment
 * to open a dimmed bottom popup, and closing that popup restores the window's opacity.
 */
package com.bravovan.bravovan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MineCommentAdapter;
import com.bravovan.bravovan.bean.MineCommBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements the adapter's popup request, which takes no arguments.
 */
public class MineCommentListFragment extends MineBaseFragment implements MineCommentAdapter.ShowPopListener{
    private View view;
    private ListView orderLv;
    /**
     * Tab index from the arguments; getOrders turns 1 into state 0 and 2 into state 1.
     */
    private int type;
    private MineCommentAdapter adapter;
    private TwinklingRefreshLayout mRefresh;
    /**
     * Mode flags for the request in flight, read by the success callback and cleared after it;
     * both false means the first load.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;
    /**
     * Page last requested, starting at 1; stopLoading steps it back after a failed load-more.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set from each successful reply and 0 before the first one; it decides whether load-more
     * sends a request.
     */
    private int totalPage;
    private PopupWindow mPopupWindow;
    private LinearLayout rootLayout;

    public static MineCommentListFragment newInstance(int type, String url) {
        MineCommentListFragment frag = new MineCommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("url", url);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        type = getArguments().getInt("type", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mine_comment_list_frag, container, false);
        rootLayout= (LinearLayout) view.findViewById(R.id.rootLayout);
        orderLv = (ListView) view.findViewById(R.id.orderLv);
        mRefresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        // Same paging rules as the favorites list. Example: with totalPage 2, page 1 becomes 2 and
        // is fetched; from page 2 it becomes 3, which is past the end, so no request is sent and a
        // "no more data" toast appears.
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
        getOrders(page);
        return view;
    }

    /**
     * Opens a new popup on each call; no item is passed.
     */
    @Override
    public void showPop() {
        initPop();
    }

    /**
     * pop 取消/转发/取消
     */
    public void initPop() {
        // Dims the window to 0.5; the dismiss listener sets it back to 1.
        backgroundAlpha(0.5f);
        // Inflates the mine_collect_pop layout as the popup content.
        View mlayoutPay = View.inflate(context, R.layout.mine_collect_pop, null);
        mPopupWindow = new PopupWindow(mlayoutPay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new popupDismissListener());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 获取评价列表
     */
    private void getOrders(int page) {
        // Offline: opens the no-network screen and stops any indicator instead of sending a
        // request.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            Tool.goNoNetWork(context);
            stopLoading();
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
                ob.put("page", page);
                // Tab 1 sends state 0 and tab 2 sends state 1; other tabs leave out state.
                if (type == 1) {
                    ob.put("state", 0);
                }
                if (type == 2) {
                    ob.put("state", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            RequestParams params = Tool.getParams(data, context, "https://www.app-host.example/rest/order/getMyEvaluates.shtml", user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Parsing is guarded: if Gson cannot read the body, baseBean stays null and
                    // the callback returns without touching the list or the indicators.
                    MineCommBean baseBean = null;
                    Gson gson = new Gson();
                    try {
                        baseBean = gson.fromJson(result, MineCommBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (baseBean == null) {
                        return;
                    }
                    if (baseBean.getRet() == 1) {
                        totalPage = baseBean.getData().getTotalPage();
                        // A refresh reuses the adapter if one exists and replaces its rows, and
                        // load-more appends. The first load, with both flags false, always builds
                        // a new adapter.
                        if (isRefrsh || isLoad) {
                            if (isRefrsh) {
                                if (adapter == null) {
                                    adapter = new MineCommentAdapter(context,
                                            baseBean.getData().getList());
                                    adapter.setListener(MineCommentListFragment.this);
                                    orderLv.setAdapter(adapter);
                                    orderLv.setOnItemClickListener(adapter);
                                } else {
                                    adapter.refresh(baseBean.getData().getList());
                                }
                                mRefresh.finishRefreshing();
                            } else if (isLoad) {
                                adapter.more(baseBean.getData().getList());
                                mRefresh.finishLoadmore();
                            }
                            isRefrsh = false;
                            isLoad = false;
                        } else {
                            adapter = new MineCommentAdapter(context, baseBean.getData().getList());
                            adapter.setListener(MineCommentListFragment.this);
                            orderLv.setAdapter(adapter);
                            orderLv.setOnItemClickListener(adapter);
                        }
                    } else {
                        // When ret is not 1, stops the indicators and shows the server's message.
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
     * Closes the active indicator and clears both flags; a failed load-more undoes its page++, for
     * example taking 3 back to 2.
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

}
