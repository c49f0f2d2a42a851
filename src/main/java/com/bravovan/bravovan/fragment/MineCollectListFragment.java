/*
 * Shows the user's favorites list for one tab, loaded page by page from the server, and lets each
 * row open a bottom menu to unfavorite or share the item. onCreateView sets up a pull-to-refresh
 * layout and requests the first page. getOrders posts page requests, and its callback builds,
 * replaces or extends the adapter according to the isRefrsh/isLoad flags that the refresh listener
 * sets. The adapter calls showPop with the tapped item, which is kept in bean for the menu buttons
 * handled in onClick. Sharing either asks a second server for share data through OkHttp and then
 * shows the share popup through the handler, or shows that popup at once with null content.
 */
package com.bravovan.bravovan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MineCollectAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MineCollectBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.dialog.SharePopupWindow;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.Tool;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Serves as the adapter's row-menu listener and as the click listener for the menu's three
 * buttons, so button ids are dispatched in onClick.
 */
public class MineCollectListFragment extends MineBaseFragment implements MineCollectAdapter.ShowPopListener, View.OnClickListener {
    private View view;
    private ListView orderLv;
    /**
     * Tab index from the arguments. getOrders maps 0 to request type 1 and 1 to request type 2,
     * and onClick uses 0 to choose the server-side share path.
     */
    private int type;
    private MineCollectAdapter adapter;
    private TwinklingRefreshLayout mRefresh;
    /**
     * isRefrsh and isLoad record which gesture started the request in flight. The success callback
     * reads them to choose between replacing and appending rows, and both are cleared afterwards.
     * Both false means the first load from onCreateView.
     */
    private boolean isRefrsh = false;
    private boolean isLoad = false;
    /**
     * 1-based index of the last page requested. Load-more increments it before requesting, and
     * stopLoading rolls it back when that request fails.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Page count from the latest successful response. It stays 0 until the first reply, so a
     * load-more before then stops at once.
     */
    private int totalPage;
    private PopupWindow mPopupWindow;
    private LinearLayout rootLayout;
    /**
     * Same list object that was given to the adapter when it was built, so unfavoriting removes
     * rows from it before notifying the adapter.
     */
    private List<MineCollectBean.DataBean.ListBean> list;
    /**
     * Item whose menu was opened last; both cancel and share act on it.
     */
    private MineCollectBean.DataBean.ListBean bean;
    private OkHttpClient client = new OkHttpClient();

    private SharePopupWindow sharePopupWindow;

    /**
     * Stores both values in the arguments; only "type" is read back, in onCreate, which uses -1
     * when it is absent.
     */
    public static MineCollectListFragment newInstance(int type, String url) {
        MineCollectListFragment frag = new MineCollectListFragment();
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
        view = inflater.inflate(R.layout.mine_collect_list_frag, container, false);
        rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
        sharePopupWindow= new SharePopupWindow(context);
        orderLv = (ListView) view.findViewById(R.id.orderLv);
        mRefresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        // Refresh resets to page 1. Load-more advances the page and requests it only while it is
        // within totalPage. Example: with totalPage 3, page 2 becomes 3 and is fetched; from page
        // 3 it becomes 4, no request is sent, and the footer is closed with a toast.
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
        // Initial load with both flags false, so the callback builds a new adapter instead of
        // refreshing one.
        getOrders(page);
        return view;
    }

    @Override
    public void showPop(boolean b, MineCollectBean.DataBean.ListBean bean) {
        if (b) {
            this.bean = bean;
            initPop();
        } else {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }

    /**
     * pop 取消/转发/取消
     */
    public void initPop() {
        // Dims the activity window to half opacity; popupDismissListener restores full opacity
        // however the popup closes.
        backgroundAlpha(0.5f);
        View mlayoutPay = View.inflate(context, R.layout.mine_collect_pop, null);
        Button celBtn = (Button) mlayoutPay.findViewById(R.id.celBtn);
        celBtn.setOnClickListener(this);
        Button dissBtn = (Button) mlayoutPay.findViewById(R.id.dissBtn);
        dissBtn.setOnClickListener(this);
        Button shareBtn = (Button) mlayoutPay.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        // A new popup is built on every call and replaces the field, so showPop(false) only ever
        // closes the latest one.
        mPopupWindow = new PopupWindow(mlayoutPay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOnDismissListener(new popupDismissListener());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Changes the alpha of the whole host activity window, not just this fragment's views.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.celBtn:
                celCollectSer(bean);
                break;
            // Closes the menu first, so the window alpha returns to 1 before the share popup
            // appears. Type 0 fetches share data from the server; other tabs show the share popup
            // with all-null content.
            case R.id.shareBtn:
                showPop(false, null);
                if(type==0){
                    post();
                }else{
                    sharePopupWindow.setShareContent(null,null,null);
                    // Message 1 makes the handler show the share popup at the bottom of
                    // rootLayout.
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.dissBtn:
                showPop(false, null);
                break;
            default:
                break;
        }
    }

    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * 获取收藏列表
     */
    private void getOrders(int page) {
        // With no network, opens the no-network screen and closes any running refresh or load
        // indicator, rolling page back if it was a load.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            Tool.goNoNetWork(context);
            stopLoading();
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
                ob.put("page", page);
                // Tab 0 sends type 1 and tab 1 sends type 2; any other tab value leaves out the
                // key.
                if (type == 0) {
                    ob.put("type", 1);
                }
                if (type == 1) {
                    ob.put("type", 2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();
            RequestParams params = Tool.getParams(data, context, "https://www.app-host.example/rest/appuser/getMyFavorite.shtml", user.getTk());
            // The request carries the JSON built above plus the user token through Tool.getParams,
            // and the reply is parsed with Gson into MineCollectBean.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MineCollectBean baseBean = gson.fromJson(result, MineCollectBean.class);
                    // ret 1 means success; otherwise the indicators are stopped and the server's
                    // message is shown.
                    if (baseBean.getRet() == 1) {
                        totalPage = baseBean.getData().getTotalPage();
                        // A refresh with an existing adapter replaces its rows. A refresh before
                        // any adapter exists builds one, as the first load does. Load-more appends
                        // to the existing adapter.
                        if (isRefrsh || isLoad) {
                            if (isRefrsh) {
                                if (adapter == null) {
                                    list = baseBean.getData().getList();
                                    adapter = new MineCollectAdapter(context, list,type);
                                    adapter.setListener(MineCollectListFragment.this);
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
                            // First load: creates the adapter, registers this fragment for row
                            // menus and lets the adapter handle item clicks.
                            list = baseBean.getData().getList();
                            adapter = new MineCollectAdapter(context, list,type);
                            adapter.setListener(MineCollectListFragment.this);
                            orderLv.setAdapter(adapter);
                            orderLv.setOnItemClickListener(adapter);
                        }
                    } else {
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
     * Closes whichever indicator is active and clears both flags. A failed load-more steps page
     * back by one; for example page 4 fails and returns to 3, so the next pull asks for 4 again.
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
     * 取消收藏
     */
    private void celCollectSer(MineCollectBean.DataBean.ListBean bean) {
        // favIds carries the item id, and type is the raw tab value, unlike getOrders, which maps
        // it.
        JSONObject ob = new JSONObject();
        try {
            ob.put("favIds", bean.getId());
            ob.put("favId", "");
            ob.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        RequestParams params = Tool.getParams(data, context, "https://www.app-host.example/rest/goods/cancelFavGoods.shtml", user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                // On success, closes the menu, removes entries with the same id from the shared
                // list and redraws the rows.
                if (baseBean.getRet() == 1) {
                    showPop(false, null);
                    MineUtils.showToast(context, baseBean.getMsg());
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId() == bean.getId()) {
                            list.remove(i);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    MineUtils.showToast(context, baseBean.getMsg());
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
     * A no-argument Handler binds to the looper of the thread that creates the fragment. Message 1
     * shows the share popup anchored at the bottom of rootLayout, so callers on other threads can
     * trigger this UI work through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sharePopupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Asks the crypt endpoint for share data for the current item, sending the user id and the
     * item's goods id as form fields.
     */
    public void post() {
        String uid=""+user.getId();
        RequestBody formBody = new FormBody.Builder()
                .add("type", "encrypt")
                .add("rid", "0")
                .add("uid",uid)
                .add("goodsId",""+bean.getGoods_id())
                .build();
        Request request = new Request.Builder()
                .url("https://t.app-host.example/admin/API/crypt.php")
                .post(formBody)
                .build();
        // Runs asynchronously, and the response callback runs on an OkHttp worker thread, which is
        // why the popup is shown through the handler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取结果实体
                String result=response.body().string();
                Log.e("okHttp","post="+ result);
                // Parsed with BaseBean.praseJSONObject; a null result skips both branches.
                BaseBean bean=BaseBean.praseJSONObject(result);
                if(bean!=null) {
                    if (bean.getRet() == 1) {
                        // The share content is the returned data plus the name and image of the
                        // item in the outer bean field, not those of the local response bean.
                        sharePopupWindow.setShareContent(bean.getData(),MineCollectListFragment.this.bean.getGoods_name(), MineCollectListFragment.this.bean.getGoods_image());
                        handler.sendEmptyMessage(1);
                    } else {
                        showToast(bean.getMsg());
                    }
                }
            }
        });
    }
}
