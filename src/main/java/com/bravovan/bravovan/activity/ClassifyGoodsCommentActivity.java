/*
 * Shows the paged list of comments for one goods item, loaded from the shop API with page and
 * goodsId as the request. The field list is changed in place (cleared or appended to), and the
 * adapter is then told to redraw, so the RecyclerView always shows its current contents.
 * Pull-to-refresh sets page back to 1, and load-more moves it forward before calling getComments.
 * A failed request steps page back, so the next load-more asks for the same page again. Tapping an
 * image in a comment opens ImageZoomDialog at the tapped index.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.CommentAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.EvaluatebBean;
import com.bravovan.bravovan.fragment.ImageZoomDialog;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class ClassifyGoodsCommentActivity extends BaseActivity {
    /**
     * Read from the launching Intent, or -1 when the extra is absent, and sent to the server
     * unchanged.
     */
    private int goodsId;
    private ImageView mIvBack00;
    private RecyclerView mRecyclerView;
    /**
     * Holds every page fetched so far, in order; page 1 replaces it and later pages are added to
     * the end.
     */
    private List<EvaluatebBean.Comment> list = new ArrayList<>();
    private CommentAdapter mCommentAdapter;
    private TwinklingRefreshLayout mRefresh;
    /**
     * The 1-based page the next request asks for; the rollbacks below only step it back while it
     * is above 1, so they never take it below 1.
     */
    private int page = 1;
    private TextView tvEmpty;
    private ImageZoomDialog imageZoomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clssify_goods_comment);
        initV();

    }
    private void initV() {
        goodsId = getIntent().getIntExtra("goodsId", -1);
        mIvBack00 = (ImageView) findViewById(R.id.iv_back00);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.trl_refresh);
        tvEmpty = (TextView) findViewById(R.id.tv_content_img);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_show_all_comments);
        mIvBack00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //显示所有评论
        mCommentAdapter = new CommentAdapter(ClassifyGoodsCommentActivity.this, list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ClassifyGoodsCommentActivity.this));
        mRecyclerView.setAdapter(mCommentAdapter);
        // The first load runs with page still 1, so its results fill an empty list.
        getComments();
        mCommentAdapter.setZoomImageCallBack(new CommentAdapter.ZoomImageCallBack() {
            @Override
            public void zoom(String path) {

            }

            @Override
            public void zoom(int index, ArrayList<String> list) {
                FragmentManager fm = getSupportFragmentManager();
                imageZoomDialog = new ImageZoomDialog();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("paths", list);
                // The dialog gets the full path list plus the start index through its arguments
                // Bundle.
                bundle.putInt("index", index);
                imageZoomDialog.setArguments(bundle);
                // Non-cancelable, so the back key or a touch outside does not close the zoom view.
                imageZoomDialog.setCancelable(false);
                imageZoomDialog.show(fm, "ClassifyGoodsCommentActivity");
            }
        });

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Going back to page 1 makes onSuccess clear the list instead of appending, so a
                // refresh replaces stale comments.
                page = 1;
                getComments();

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Advanced before the request. If it fails, the request rolls it back, e.g. page 3
                // fails and returns to 2, so the next load-more retries 3.
                page++;
                getComments();
            }
        });
    }

    private void showEmpty() {
        if (list.size() <= 0) {
            tvEmpty.setText("不开心，什么内容都没有哦");
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void getComments() {//显示所有评论
        // Offline, no request is sent and no callback will run, so the increment is undone here
        // and both spinners are stopped directly.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            if (page > 1) {
                page--;
            }
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        } else {
            // A new dialog is created on each call and replaces the field, so the callbacks
            // dismiss the newest one.
            loadingDialog = createLoadingDialog(this, "请稍等...");//数据加载对话框
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("page", page);
                ob.put("goodsId", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/gjgoods/getShopGoodsEvaluatePage.shtml", ""), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("CommentActivity", "商品评论" + result);
                    if (loadingDialog != null) {//关闭dg
                        loadingDialog.dismiss();
                    }
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // ret 1 marks success; data is then a JSON object whose pageTotal gives
                        // the page count and whose results holds the comment array parsed by Gson.
                        if (bean.getRet() == 1) {
                            try {
                                JSONObject j = new JSONObject(bean.getData());
                                int pageTotal = j.getInt("pageTotal");
                                String results = j.getString("results");
                                Gson gson = new Gson();
                                List<EvaluatebBean.Comment> temp = gson.fromJson(results, new TypeToken<List<EvaluatebBean.Comment>>() {
                                }.getType());
                                if (page == 1) {
                                    list.clear();
                                }
                                list.addAll(temp);
                                // Load-more stays on only while pages remain, e.g. page 2 with
                                // pageTotal 2 turns it off, and page 1 with pageTotal 3 keeps it
                                // on.
                                mRefresh.setEnableLoadmore(page < pageTotal);
                                mCommentAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (page > 1) {
                        page--;
                    }
                    showEmpty();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    // xUtils calls this after success, error or cancel, so the empty hint and the
                    // spinners are updated here whatever the outcome.
                    showEmpty();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();

                }
            });
        }
    }
}
