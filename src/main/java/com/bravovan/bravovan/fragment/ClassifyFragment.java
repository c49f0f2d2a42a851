/*
 * Shows a two-pane category browser: a vertical list of top-level categories on the left and a
 * three-column grid of their subcategories on the right. getClassifyList posts one request, and on
 * success replaces classifyLists and resets the selection state, after which the name adapter's
 * first bind of row 0 fills introList with that category's subcategories. Both adapters hold the
 * fragment's own list objects, so the code mutates those lists in place and then notifies the
 * adapter. Tapping a category swaps introList to its subcategories and moves the highlight;
 * tapping a subcategory opens ClassifyActivity with its id and name.
 */
package com.bravovan.bravovan.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyActivity;
import com.bravovan.bravovan.activity.ClassifySearchActivity;
import com.bravovan.bravovan.bean.ClassifyBean;
import com.bravovan.bravovan.bean.ClassifySubBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ClassifyFragment extends BaseFragment {
    private RecyclerView mNameRv;
    private RecyclerView mIntroRv;
    private ClassifyNameAdapter mNameAdapter ;
    private RightAdapter mRightAdapter ;
    private TextView mSearch;
    /**
     * Shared by reference with mRightAdapter, as classifyLists is with mNameAdapter; reassigning
     * either list instead of clearing and refilling it would detach the adapter from the data.
     */
    private List<ClassifySubBean> introList = new ArrayList<>();
    private List<ClassifyBean.ClassData> classifyLists = new ArrayList<>();
    /**
     * Holder currently drawn as selected, so a tap can restore its default look before
     * highlighting the new row.
     */
    private ClassifyNameAdapter.ClassifyNameHolder mLastItem ;
    /**
     * Lets the first bind of position 0 select the first category automatically, once per load of
     * the categories.
     */
    private boolean isFirstShow = true;
    /**
     * Position of the selected category; the name adapter uses it to redraw the highlight when
     * that row is bound again, and it is reset to 0 on each successful load.
     */
    private int mLastPosition;
    private TextView tvEmpty;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tool.translucentStatusBar(getActivity(), false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify_layout,container,false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvEmpty = (TextView) view.findViewById(R.id.tv_content_img);
        mSearch = (TextView) view.findViewById(R.id.et_class_keyword);
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), ClassifySearchActivity.class);
                i.putExtra("type", 1);
                getActivity().startActivity(i);
            }
        });
        mNameRv = (RecyclerView) view.findViewById(R.id.rv_classify_name);
        //创建默认的线性LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mNameRv.setLayoutManager(linearLayoutManager);
        mNameRv.setHasFixedSize(true);
        mNameAdapter = new ClassifyNameAdapter(classifyLists);
        mNameRv.setAdapter(mNameAdapter);

        mIntroRv = (RecyclerView) view.findViewById(R.id.rv_classify_intro);
        // Three columns; RightAdapter's padding rule relies on position modulo 3 matching the
        // column.
        GridLayoutManager layout = new GridLayoutManager(getActivity(), 3);
        mIntroRv.setLayoutManager(layout);
        mRightAdapter = new RightAdapter(introList);
        mIntroRv.setAdapter(mRightAdapter);

        // Loading starts as soon as the views exist; until it succeeds both lists are empty.
        getClassifyList();
    }

    /**
     * Decides from introList, the subcategory grid, not from the category list; an empty grid
     * shows the placeholder text, otherwise it is hidden.
     */
    private void showEmpty() {
        if (introList.size() <= 0) {
            tvEmpty.setText("不开心，什么内容都没有哦");
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);

        }
    }

    private void getClassifyList() {
        // When offline no request is made and the lists and empty view stay as they were.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            Tool.goNoNetWork(getActivity());
        }else {
            // The loading dialog is inherited from BaseFragment and is dismissed in every
            // callback, including onFinished, so repeated dismiss calls are expected.
            loadingDialog = createLoadingDialog("请稍等...");
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            String url = "https://www.mall.example/rest/goods/getGoodsClassList.shtml";
            // The request body is an empty JSON object.
            RequestParams params = Tool.getParams("{}", getActivity(), url, "");
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "http://www.mall.example/rest/goods/getGoodsClassList.shtml<<<<<<<<<<<<<<" + result);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    try {
                        JSONObject object = new JSONObject(result);
                        int ret = object.getInt("ret");
                        // Only ret 1 is treated as success, with the categories parsed from the
                        // data field by Gson; any other ret shows the server's msg text, but only
                        // while the fragment is still attached to an activity.
                        if (ret == 1) {
                            Gson gson = new Gson();
                            ClassifyBean bean = gson.fromJson(object.getString("data"), ClassifyBean.class);
                            // Results replace the current categories, so a second call does not
                            // duplicate them.
                            classifyLists.clear();
                            classifyLists.addAll(bean.classData);
                            // Resetting these makes the next bind of row 0 select the first
                            // category and load its subcategories, even after an earlier user
                            // selection.
                            isFirstShow = true;
                            mLastPosition = 0;
                            mNameAdapter.notifyDataSetChanged();
                        }else {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed response leaves the old lists in place and only refreshes
                        // the empty view.
                        e.printStackTrace();
                        showEmpty();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A failed request shows the placeholder only if the grid is still empty.
                    showEmpty();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Fills the subcategory grid from introList; each cell is a square image plus name that opens
     * ClassifyActivity with the subcategory's id and its name as the search text.
     */
    class RightAdapter extends RecyclerView.Adapter<RightAdapter.GoodsPhotoView>{
        private List<ClassifySubBean> data;
        public RightAdapter(List<ClassifySubBean> data) {
            this.data = data;
        }

        @Override
        public GoodsPhotoView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GoodsPhotoView(LayoutInflater.from(getActivity()).inflate(R.layout.item_classify_intro_content, parent, false));
        }

        @Override
        public void onBindViewHolder(GoodsPhotoView holder, int position) {
            final ClassifySubBean sub = data.get(position);
            holder.contentTv.setText(sub.name);
            // Padding by column: position 4 gives 4 % 3 = 1, the middle column, which gets 5 dp on
            // both sides, while the left column gets 10 dp on the left and the right column 10 dp
            // on the right.
            if (position % 3 == 0) {
                holder.item.setPadding(Tool.dip2px(getActivity(),10), 0, 0, 0);
            } else if (position % 3 == 1) {
                holder.item.setPadding(Tool.dip2px(getActivity(),5), 0, Tool.dip2px(getActivity(),5), 0);
            } else {
                holder.item.setPadding(0, 0,Tool.dip2px(getActivity(),10), 0);
            }
            ViewGroup.LayoutParams lp = holder.contentIv.getLayoutParams();
            // Each image is square and takes three quarters of the window width shared across
            // three columns; if getwindowWidth returns 1080, 1080 * 0.75 / 3 = 270 px per side.
            lp.width = (int) (Tool.getwindowWidth(getActivity()) * 0.75 / 3);
            lp.height = lp.width;
            holder.contentIv.setLayoutParams(lp);
            String img = sub.img;
            // An empty image path shows the default drawable; a path not starting with http is
            // treated as site-relative and prefixed with the site host, and the default drawable
            // also covers loading and errors.
            if (TextUtils.isEmpty(img)) {
                Glide.with(getActivity()).load(R.mipmap.classify_goods_default).error(R.mipmap.classify_goods_default)
                        .placeholder(R.mipmap.classify_goods_default).centerCrop().into(holder.contentIv);
            }else {
                if (!img.startsWith("http")) {
                    img = "http://www.mall.example" + img;
                }
                Glide.with(getActivity()).load(img).error(R.mipmap.classify_goods_default)
                        .placeholder(R.mipmap.classify_goods_default).centerCrop().into(holder.contentIv);
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("classId", sub.id);
                    i.putExtra("search", sub.name);
                    i.setClass(getActivity(), ClassifyActivity.class);
                    getActivity().startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
        public class GoodsPhotoView extends RecyclerView.ViewHolder{
            ImageView  contentIv ;
            TextView contentTv ;
            LinearLayout item;
            public GoodsPhotoView(View itemView) {
                super(itemView);
                contentIv = (ImageView) itemView.findViewById(R.id.iv_classify_intro);
                contentTv = (TextView) itemView.findViewById(R.id.tv_classify_text);
                item = (LinearLayout) itemView.findViewById(R.id.grid_classify_intro);
            }
        }
    }

    /**
     * Draws the category names and keeps the single selected row highlighted as holders are
     * recycled.
     */
    class ClassifyNameAdapter extends RecyclerView.Adapter<ClassifyNameAdapter.ClassifyNameHolder>{
        private List<ClassifyBean.ClassData> data;

        ClassifyNameAdapter(List<ClassifyBean.ClassData> data) {
            this.data = data;
        }

        @Override
        public ClassifyNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassifyNameHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_calssify_name, parent, false));
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder( final ClassifyNameHolder holder, final int position) {
            // Every bind first resets the row to its unselected look, since a recycled holder may
            // still carry another row's highlight.
            holder.indicatorV.setVisibility(View.GONE);
            holder.view.setBackgroundResource(R.color.white);
            holder.classifyRel.setBackgroundResource(R.color.classify_gray_bg);
            holder.classifyNameTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.classify_black_one));
            holder.classifyNameTv.setText(data.get(position).name);
            // Redraws the highlight for the selected row once the automatic first selection has
            // happened.
            if (position == mLastPosition && !isFirstShow) {
                holder.indicatorV.setVisibility(View.VISIBLE);
                holder.classifyRel.setBackgroundResource(R.color.white);
                holder.classifyNameTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.classify_red_one));
                mLastItem = holder;
            }
            // Flipping isFirstShow here sends later binds of row 0 to the branch above. Trace
            // after a load: mLastPosition is 0 and isFirstShow true, so the first bind of row 0
            // skips the check above, enters this one and loads category 0's subcategories; a later
            // rebind of row 0 only redraws the highlight.
            if (position == 0 && isFirstShow) {
                isFirstShow = !isFirstShow;
                holder.indicatorV.setVisibility(View.VISIBLE);
                holder.classifyRel.setBackgroundResource(R.color.white);
                holder.classifyNameTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.classify_red_one));
                mLastItem = holder;
                introList.clear();
                // Needs at least one category; with an empty list no row 0 is ever bound, so this
                // line does not run.
                introList.addAll(classifyLists.get(0).sub);
                mRightAdapter.notifyDataSetChanged();
                showEmpty();
            }
            holder.classifyRel.setOnClickListener(new View.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(View v) {
                    // Clears the previously highlighted holder before highlighting this one.
                    if (mLastItem != null) {
                        mLastItem.classifyRel.setBackgroundResource(R.color.classify_gray_bg);
                        mLastItem.classifyNameTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.classify_black_one));
                        mLastItem.indicatorV.setVisibility(View.GONE);
                    }
                    holder.indicatorV.setVisibility(View.VISIBLE);
                    holder.classifyRel.setBackgroundResource(R.color.white);
                    holder.classifyNameTv.setTextColor(ContextCompat.getColor(getActivity(),R.color.classify_red_one));
                    mLastItem = holder;
                    // position is the value captured when this holder was bound; it selects which
                    // category's subcategories replace the grid.
                    mLastPosition = position;
                    introList.clear();
                    ClassifyBean.ClassData classifyList = classifyLists.get(position);
                    introList.addAll(classifyList.sub);
                    mRightAdapter.notifyDataSetChanged();
                    showEmpty();
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class ClassifyNameHolder extends RecyclerView.ViewHolder{
            RelativeLayout classifyRel;
            TextView classifyNameTv;
            View indicatorV;
            View view;
            public ClassifyNameHolder(View itemView) {
                super(itemView);
                classifyRel = (RelativeLayout) itemView.findViewById(R.id.rel_item_classify);
                classifyNameTv = (TextView) itemView.findViewById(R.id.tv_classify_name);
                indicatorV = itemView.findViewById(R.id.v_left_indicator);
                view = itemView.findViewById(R.id.class_view_bg);
            }
        }
    }
}
