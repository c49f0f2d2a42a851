/*
 * Lists the stores of one service class, paged and sorted, for the class id and classify value
 * passed in the starting intent. Pull-to-refresh reloads page 1, and load-more requests the next
 * page. The sort radio buttons and the price button reset to page 1 with a new orderType before
 * calling getServiceGoods. That method posts page, city, coordinates, orderType and class id; its
 * callback replaces or extends mAllGoodsItem, hands it to the adapter and toggles the empty view.
 * Each request snapshots page and orderType so a late reply can be matched against the current
 * state.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.O2OGoodsListAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.LifeServicesBean;
import com.bravovan.bravovan.bean.LifeServicesItemBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.DrawableCenterRadioButton;
import com.bravovan.bravovan.view.DrawableCenterTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.x;

/**
 * o2o商品列表页面
 * 
 */
public class O2OShopListActivity extends BaseActivity implements
        OnCheckedChangeListener
{

    private TwinklingRefreshLayout mRefresh;
    private ListView mListView;
    /**
     * Next page to request, 1-based. It is reset to 1 by refresh and by every sort change, raised
     * by load-more, and lowered again when that load fails.
     */
    private int page = 1;
    /**
     * Items shown by the list. A page-1 reply replaces this field with the reply's results list,
     * so the adapter's objects field is reassigned after each load.
     */
    private ArrayList<LifeServicesItemBean> mAllGoodsItem = new ArrayList<LifeServicesItemBean>();
    private O2OGoodsListAdapter mO2OGoodsListAdapter;
    /**
     * Service class id from the starting intent, sent as serviceClassId.
     */
    private int id;
    private RadioGroup mSortRadioGroup;
    private DrawableCenterRadioButton mRadioButton;
    /**
     * Category key from the intent. "lyjd" sends item taps to the hotel store screen; any other
     * value sends them to the catering one.
     */
    private String classify;
    /**
     * Sort sent to the server: 1, 2 and 5 come from the radio buttons, 3 and 4 from the price
     * button.
     */
    private int orderType = 1;
    /**
     * Shown when a successful load leaves the list empty, hidden otherwise.
     */
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o2o_shop_list);
        // getExtras() must be non-null, so the screen has to be started with an intent carrying id
        // and classify.
        id = getIntent().getExtras().getInt("id");
        classify = getIntent().getExtras().getString("classify");
        initView();
        // The adapter starts with the current list object; later loads pass the new list through
        // its objects field.
        mO2OGoodsListAdapter = new O2OGoodsListAdapter(O2OShopListActivity.this,
                mAllGoodsItem, classify);
        mListView.setAdapter(mO2OGoodsListAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Intent intent = new Intent();
                // The tapped item's store id becomes the "id" extra of the store screen, and
                // classify is passed on unchanged.
                intent.putExtra("id",
                        mO2OGoodsListAdapter.getItem(position).getStoreId());
                intent.putExtra("classify", classify);
                if (classify.equals("lyjd"))
                {
                    intent.setClass(O2OShopListActivity.this,
                            HotelShopInfoActivity.class);
                }
                else
                {
                    intent.setClass(O2OShopListActivity.this,
                            CateringShopInfoActivity.class);
                }
                startActivity(intent);
            }
        });
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter()
        {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout)
            {
                super.onRefresh(refreshLayout);
                page = 1;
                getServiceGoods();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout)
            {
                super.onLoadMore(refreshLayout);
                // page is incremented before the request and is rolled back in onError when the
                // request fails, so a failed load-more retries that page on the next try.
                page++;
                getServiceGoods();
            }
        });
        // Starts a refresh without a pull, so the first page loads through the onRefresh listener
        // above.
        mRefresh.startRefresh();
    }

    /**
     * 寻找ID
     */
    @Override
    protected void initView()
    {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        // back, the price button and search share this activity's onClick; the other sort buttons
        // report through onCheckedChanged.
        back.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        mSortRadioGroup = (RadioGroup) findViewById(R.id.sort_radio);
        mSortRadioGroup.setOnCheckedChangeListener(this);
        mRadioButton = (DrawableCenterRadioButton) findViewById(R.id.sort_item3);
        mEmpty = (TextView) findViewById(R.id.empty);
        mRadioButton.setOnClickListener(this);
        DrawableCenterTextView search = (DrawableCenterTextView) findViewById(R.id.search);
        search.setOnClickListener(this);
    }

    /**
     * 点击监听器
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.back:
            {
                finish();
                break;
            }
            case R.id.sort_item3:
            {
                // The price button toggles between 3 and 4. From 1, 2 or 5 a tap gives 3 with
                // price_sort_2; a second tap gives 4 with price_sort_3; a third tap gives 3 again,
                // since 4 is not 3.
                page = 1;
                if (orderType != 3)
                {
                    orderType = 3;
                    Drawable img_off = getResources().getDrawable(
                            R.mipmap.price_sort_2);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                            img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }
                else
                {
                    orderType = 4;
                    Drawable img_off = getResources().getDrawable(
                            R.mipmap.price_sort_3);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                            img_off.getMinimumHeight());
                    mRadioButton.setCompoundDrawables(null, null, img_off, null);
                }
                // Loads page 1 with the new price order; the list is replaced only when the reply
                // arrives.
                getServiceGoods();
                break;
            }
            case R.id.search:
            {
                Intent intent = new Intent();
                intent.setClass(O2OShopListActivity.this,
                        ClassifySearchActivity.class);
                // Opens the search screen with type 2.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * 服务项目商品列表接口
     */
    private void getServiceGoods()
    {
        // Offline, no request is sent. A pending load-more gives back its increment (for example
        // page 3 back to 2), and both refresh animations are stopped so the layout does not keep
        // spinning.
        if (!HttpUtil.isNetworkConnected(O2OShopListActivity.this))
        {
            Tool.goNoNetWork(context);
            if (page > 1)
                page--;
            mRefresh.finishLoadmore();
            mRefresh.finishRefreshing();
        }
        else
        {
            if (loadingDialog != null && !loadingDialog.isShowing())
            {
                loadingDialog.show();
            }
            // Snapshots for the callback, which compares them with the fields because those may
            // change while the request is in flight.
            final int requestPage = page;
            final int requestOrderType = orderType;
            JSONObject ob = new JSONObject();
            try
            {
                ob.put("page", page);
                ob.put("city", Tool.getStringShared(O2OShopListActivity.this,
                        "city"));
                // Missing coordinates are sent as the number 0; stored ones are sent as the stored
                // strings.
                if (TextUtils.isEmpty(Tool.getStringShared(
                        O2OShopListActivity.this, "long")))
                {
                    ob.put("longitude", 0);
                }
                else
                {
                    ob.put("longitude", Tool.getStringShared(
                            O2OShopListActivity.this, "long"));
                }
                if (TextUtils.isEmpty(Tool.getStringShared(
                        O2OShopListActivity.this, "lat")))
                {
                    ob.put("latitude", 0);
                }
                else
                {
                    ob.put("latitude", Tool.getStringShared(
                            O2OShopListActivity.this, "lat"));
                }
                ob.put("orderType", orderType);
                ob.put("serviceClassId", id);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http()
                    .post(
                            Tool.getParams(
                                    ob.toString(),
                                    this,
                                    "https://www.mall.example/rest/lifeApi/getServiceGoodsByClass.shtml"),
                            new CommonCallback<String>()
                            {
                                @Override
                                public void onSuccess(String result)
                                {
                                    mRefresh.finishLoadmore();
                                    mRefresh.finishRefreshing();
                                    MyLog.e("请求成功", "成功" + result);
                                    BaseBean bean = BaseBean
                                            .praseJSONObject(result);
                                    if (bean != null)
                                    {
                                        if (bean.getRet() == 1)
                                        {
                                            Gson gson = new Gson();
                                            LifeServicesBean lifeHomeBean = gson
                                                    .fromJson(bean.getData(),
                                                            LifeServicesBean.class);
                                            // A reply made for an orderType the user has since
                                            // left is dropped. For example, a request sent with
                                            // orderType 1 whose reply arrives after switching to 5
                                            // changes nothing.
                                            if (lifeHomeBean != null
                                                    && requestOrderType == orderType)
                                            {
                                                // Page 1 replaces the list with the reply's results.
                                                // Later pages append, and a toast appears when the
                                                // requested page reaches pageTotal, for example page
                                                // 4 of 4.
                                                if (requestPage == 1)
                                                {

                                                    mAllGoodsItem = lifeHomeBean
                                                            .getResults();

                                                }
                                                else
                                                {
                                                    mAllGoodsItem
                                                            .addAll(lifeHomeBean
                                                                    .getResults());
                                                    if (requestPage >= lifeHomeBean
                                                            .getPageTotal())
                                                    {
                                                        ToastUtils
                                                                .showToast("没有更多了");
                                                    }
                                                }
                                                // The empty view is hidden when the list has items
                                                // and shown again when it is empty.
                                                if (mAllGoodsItem.size() > 0)
                                                {
                                                    mEmpty.setVisibility(View.GONE);
                                                }
                                                else
                                                {
                                                    mEmpty.setVisibility(View.VISIBLE);
                                                }

                                                // The adapter reads its items from objects, and page
                                                // 1 swaps in a new list, so the field is set before
                                                // notifying.
                                                mO2OGoodsListAdapter.objects = mAllGoodsItem;
                                                mO2OGoodsListAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        }
                                        else
                                        {
                                            ToastUtils.showToast(bean.getMsg());
                                            // The dialog is dismissed here on a server-side
                                            // failure and in onFinished for every request.
                                            if ((loadingDialog != null)
                                                    && loadingDialog
                                                            .isShowing())
                                            {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable ex,
                                        boolean isOnCallback)
                                {
                                    ex.printStackTrace();
                                    // Rolls back only while page still equals the page requested.
                                    // A refresh or re-sort since then has set page to 1, and that
                                    // value is left alone.
                                    if (requestPage > 1 && page == requestPage)
                                    {
                                        page--;
                                    }
                                    mRefresh.finishLoadmore();
                                    mRefresh.finishRefreshing();
                                }

                                @Override
                                public void onCancelled(CancelledException cex)
                                {
                                    // A cancelled request still stops both animations so the
                                    // layout returns to rest.
                                    mRefresh.finishLoadmore();
                                    mRefresh.finishRefreshing();
                                }

                                @Override
                                public void onFinished()
                                {
                                    if ((loadingDialog != null)
                                            && loadingDialog.isShowing())
                                    {
                                        loadingDialog.dismiss();
                                    }
                                    mRefresh.finishLoadmore();
                                    mRefresh.finishRefreshing();
                                }
                            });
        }
    }

    /**
     * 选择监听器
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Each radio selection sets orderType to 1, 2 or 5, reloads from page 1 and resets the
        // price button's icon to price_sort_1. Because orderType is then not 3, the next price tap
        // starts at 3.
        switch (checkedId)
        {
            case R.id.sort_item1:
            {
                orderType = 1;
                page = 1;
                getServiceGoods();
                Resources res = getResources();
                Drawable img_off = res.getDrawable(R.mipmap.price_sort_1);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                        img_off.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off, null);
                break;
            }
            case R.id.sort_item2:
            {
                orderType = 2;
                page = 1;
                getServiceGoods();
                Resources res2 = getResources();
                Drawable img_off2 = res2.getDrawable(R.mipmap.price_sort_1);
                img_off2.setBounds(0, 0, img_off2.getMinimumWidth(),
                        img_off2.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off2, null);
                break;
            }
            case R.id.sort_item4:
            {
                orderType = 5;
                page = 1;
                getServiceGoods();
                Resources res3 = getResources();
                Drawable img_off3 = res3.getDrawable(R.mipmap.price_sort_1);
                img_off3.setBounds(0, 0, img_off3.getMinimumWidth(),
                        img_off3.getMinimumHeight());
                mRadioButton.setCompoundDrawables(null, null, img_off3, null);
                break;
            }

            default:
                break;
        }
    }

}
