/*
 * Shows the signed-in user's cart as an expandable list, with one group per store and one child
 * row per cart item, and lets the user select, delete, change quantities and check out. getData
 * fetches the cart from the server and rebuilds mShopingCarList and mChildList; refreshUi then
 * points the adapter at them and clears every selection. Selection is kept in three places that
 * the click handlers update together: the adapter's store-id map, its cart-item-id map, and
 * mSelectGoods, which pairs each chosen item with its store id. Each shop's freight, total and
 * count are written onto its ShopingCarBean for the child footer, while the bottom total is
 * recomputed from the item map. Each successful delete or quantity change on the server ends by
 * calling getData again, so rows are never edited locally.
 */
package com.bravovan.bravovan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.BoundRulesActivity;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.ClassifyShopDetailActivity;
import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.activity.MainActivity;
import com.bravovan.bravovan.activity.ShopInfoActivity;
import com.bravovan.bravovan.activity.ShopingcarSubmitActivity;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GoodsBean;
import com.bravovan.bravovan.bean.SelectGoods;
import com.bravovan.bravovan.bean.ShopingCarBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.dialog.AAMyAlertDialog;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 购物车
 */

public class ShoppingCartFragment extends BaseFragment {
    private static String TAG = "ShoppingCartFragment";

    /**
     * These view fields are filled by x.view().inject in onCreateView, so they are null until that
     * call has run; the code reads them from onActivityCreated onward.
     */
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    /**
     * The button's text, "true" or "false", doubles as the select-all state: the click handler,
     * clearCheckHashMap and refreshBottomCheckboxState each read or write it together with the
     * matching check icon.
     */
    @ViewInject(R.id.all_checkbutton)
    Button mallCheckbutton;
    @ViewInject(R.id.tv_sum_monery)
    TextView tv_sum_monery;
    @ViewInject(R.id.tv_delete)
    TextView tv_delete;
    @ViewInject(R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(R.id.expandable_listview)
    ExpandableListView mExpandableListView;
    @ViewInject(R.id.no_data_rl)
    RelativeLayout no_data_rl;
    @ViewInject(R.id.data_rl)
    RelativeLayout data_rl;
    /**
     * Its text is the edit-mode flag. "编辑" means normal mode; "取消" means edit mode, where the
     * delete button replaces the total and submit views. Several handlers compare this text to
     * decide what to do.
     */
    @ViewInject(R.id.action_tv)
    TextView action_tv;
    @ViewInject(R.id.sum_ly)
    LinearLayout sum_ly;


    private MyListAdapter mExpendableAdapter;
    /**
     * getData replaces this with a new list before each request and again on success. The adapter
     * keeps the old reference until refreshUi or setShopingcarEdit assigns the new one to
     * grouplist.
     */
    private ArrayList<ShopingCarBean> mShopingCarList = new ArrayList<>();//购物车
    /**
     * Entry i is the same goods list object held by shop i in mShopingCarList. Both are added in
     * the same loop in getData, so group and child indexes line up.
     */
    private ArrayList<ArrayList<GoodsBean>> mChildList = new ArrayList<>();//购物车每个item的子数据

    /**
     * Holds one entry per checked cart item, with its store id. The per-store totals and the
     * per-store pay button read this list. Submit, delete and the bottom total read the adapter's
     * item map instead.
     */
    private ArrayList<SelectGoods> mSelectGoods = new ArrayList<>();//选中的商品


    private MyReiceiver mMyReiceiver;//购物车广播接收者,用于页面更新

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tool.translucentStatusBar(getActivity(), false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yitaohui.yitaogou");
        mMyReiceiver = new MyReiceiver();
        // The receiver is registered here and unregistered in onDestroy. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws.
        getContext().registerReceiver(mMyReiceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mMyReiceiver);
    }

    /**
     * 接收购物车数量变化的广播
     */
    private class MyReiceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose "key" extra equals "shoppingcarNum" trigger a reload. Other
            // intents with the same action are ignored, and a missing extra simply fails the
            // equals check.
            if ("shoppingcarNum".equals(intent.getStringExtra("key"))) {
                getData();//刷新数据
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoppingcart_layout, container, false);
        // Do what the annotation does.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows a zero total before any cart data arrives; refreshBottomSumMonery later rewrites
        // this text in the same two-color form.
        tv_sum_monery.setText(Html.fromHtml(Tool.getColorHtmlText(getActivity(), R.color.text_default, "合计：") + Tool.getColorHtmlText(getActivity(), R.color.main_text_pressed_color, "¥0.00")));
        // Pull-to-refresh reuses getData, whose onFinished calls finishRefreshing to stop the
        // spinner.
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getData();
            }
        });
        // Removes the default expand arrow; groups are kept expanded by code instead.
        mExpandableListView.setGroupIndicator(null);
        // getData shows this dialog, so it must exist before the first getData call. That call
        // comes from onResume, which runs after this method.
        loadingDialog = createLoadingDialog("请稍等...");
        mShopingCarList = new ArrayList<>();
        mChildList = new ArrayList<>();
        // The adapter starts on empty lists, so the expand loop below does nothing here; refreshUi
        // expands the groups once data has loaded.
        mExpendableAdapter = new MyListAdapter(getActivity(), mShopingCarList, mChildList);
        //将设置好的适配器设置到ExpandableListView中
        mExpandableListView.setAdapter(mExpendableAdapter);
        //默认显示
        for (int i = 0; i < mShopingCarList.size(); i++) {//缺省时展开指定的group
            mExpandableListView.expandGroup(i);
        }
        //返回true，则点击分组时不会自动展开
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Intent intent = new Intent();
                intent.setClass(getContext(), ClassifyShopDetailActivity.class);
                startActivity(intent);
                // Returning true consumes the click, so groups never collapse. The detail screen
                // opens without any store extra.
                return true;
            }
        });

        mallCheckbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fresh maps are built here and handed to the adapter at the end, replacing
                // whatever selection it held.
                Map<Integer, Boolean> isCheckMap = new HashMap<>();
                Map<Integer, Boolean> isCheckMap1 = new HashMap<>();
                boolean isChecked = true;
                // Text "false" means nothing is selected yet, so this click selects all. Any other
                // text deselects all, and the label and icon flip to match.
                if (mallCheckbutton.getText().equals("false")) {
                    isChecked = true;
                    mallCheckbutton.setText("true");
                    mallCheckbutton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.check_select), null, null, null);
                } else {
                    isChecked = false;
                    mallCheckbutton.setText("false");
                    mallCheckbutton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.check_no_select), null, null, null);
                }
                if (isChecked) {
                    // Select-all rebuilds mSelectGoods from scratch. It checks only items with
                    // stock above zero, not reported by isInValide, and with a goods state other
                    // than 2 or 3.
                    mSelectGoods.clear();
                    for (int i = 0; i < mShopingCarList.size(); i++) {
                        int temp = 0;
                        // Both the shop total and the freight start from the shop's delivery
                        // value. Example: delivery 5 and one item with num 2, price "10" and
                        // expFee "1" give price 5 + 20 + 2 = 27, expFree 5 + 2 = 7, and num 2.
                        double price = mShopingCarList.get(i).getDelivery();
                        double expFree = mShopingCarList.get(i).getDelivery();
                        int num = 0;
                        for (int j = 0; j < mShopingCarList.get(i).getGoodsList().size(); j++) {
                            GoodsBean bean = mShopingCarList.get(i).getGoodsList().get(j);
                            if (bean.getStorage() > 0 && !isInValide(bean) && bean.getGoodsState() != 2 && bean.getGoodsState() != 3) {
                                // The item map is keyed by cart id (getId), while the shop map is
                                // keyed by store id.
                                isCheckMap1.put(bean.getId(), isChecked);
                                SelectGoods item = new SelectGoods();
                                item.setShopId(mShopingCarList.get(i).getStoreId());
                                item.setGoodsBean(bean);
                                mSelectGoods.add(item);
                                num += bean.getNum();
                                price = price + bean.getNum() * Double.parseDouble(bean.getPrice());
                                if (!TextUtils.isEmpty(bean.getExpFee())) {
                                    double fee = Double.parseDouble(bean.getExpFee());
                                    // The per-item fee is multiplied by quantity and counted in
                                    // both the freight and the shop total. A blank expFee adds
                                    // nothing; a non-numeric price or fee string makes parseDouble
                                    // throw.
                                    expFree = expFree + bean.getNum() * fee;
                                    price = price + bean.getNum() * fee;
                                }
                            } else {
                                temp++;
                            }
                        }
                        // temp counts unselectable items. A shop whose items are all unselectable
                        // stays unchecked and keeps its previous totals.
                        if (temp != mShopingCarList.get(i).getGoodsList().size()) {
                            isCheckMap.put(mShopingCarList.get(i).getStoreId(), isChecked);
                            mShopingCarList.get(i).setPrice(price);
                            mShopingCarList.get(i).setExpFree(expFree);
                            mShopingCarList.get(i).setNum(num);
                        }
                    }
                    // The adapter gets the new maps before notifyDataSetChanged, so the rebind
                    // restores every checkbox from them.
                    mExpendableAdapter.setIsShopCheckMap(isCheckMap);
                    mExpendableAdapter.setIsGoodCheckMap(isCheckMap1);
                    mExpendableAdapter.notifyDataSetChanged();
                } else {
                    // Deselect-all zeroes every shop's totals. The removals below act on the
                    // freshly created, already empty maps, so the adapter ends up holding two
                    // empty maps.
                    mSelectGoods.clear();
                    for (int i = 0; i < mShopingCarList.size(); i++) {
                        isCheckMap.remove(mShopingCarList.get(i).getStoreId());
                        mShopingCarList.get(i).setPrice(0);
                        mShopingCarList.get(i).setExpFree(0);
                        mShopingCarList.get(i).setNum(0);
                        for (int j = 0; j < mShopingCarList.get(i).getGoodsList().size(); j++) {
                            isCheckMap1.remove(mShopingCarList.get(i).getGoodsList().get(j).getId());
                        }
                    }
                    mExpendableAdapter.setIsShopCheckMap(isCheckMap);
                    mExpendableAdapter.setIsGoodCheckMap(isCheckMap1);
                    mExpendableAdapter.notifyDataSetChanged();
                }
                // Both branches recompute the bottom total from the new item map.
                refreshBottomSumMonery();
            }
        });


    }

    /**
     * 清空选中的CHECKBOX(包括店铺和商品)
     */
    public void clearCheckHashMap() {
        // Does nothing before the adapter exists. Otherwise it clears both maps, resets the
        // select-all button, returns to normal mode and rebinds the adapter through
        // setShopingcarEdit. mSelectGoods and the per-shop totals are left as they are.
        if (mExpendableAdapter != null) {
            Map<Integer, Boolean> isCheckMap = new HashMap<>();
            Map<Integer, Boolean> isCheckMap1 = new HashMap<>();
            mExpendableAdapter.setIsShopCheckMap(isCheckMap);
            mExpendableAdapter.setIsGoodCheckMap(isCheckMap1);
            if (mallCheckbutton != null) {
                mallCheckbutton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.check_no_select), null, null, null);
                mallCheckbutton.setText("false");
            }
            // Puts the page back into normal mode, with the same view changes as tapping the
            // cancel action.
            action_tv.setText("编辑");
            tv_delete.setVisibility(View.GONE);
            sum_ly.setVisibility(View.VISIBLE);
            tv_submit.setVisibility(View.VISIBLE);
            setShopingcarEdit(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // No stored user means the user is not signed in: the login screen opens and no cart
        // request is made. With a user, selections and per-shop totals are reset before the
        // reload.
        UserBean user = SqlUtil.getUser();
        if (user == null) {
            Intent i = new Intent();
            i.setClass(getActivity(), LoginActivity.class);
            getActivity().startActivity(i);
        } else {
            //重置check的
            mExpendableAdapter.isShopCheckMap.clear();
            mExpendableAdapter.isGoodCheckMap.clear();
            mSelectGoods.clear();
            mExpendableAdapter.setIsShopCheckMap(mExpendableAdapter.isShopCheckMap);
            mExpendableAdapter.setIsGoodCheckMap(mExpendableAdapter.isGoodCheckMap);
            // Zeroing these keeps the child footers from showing totals for selections that were
            // just cleared.
            for (int i = 0; i < mExpendableAdapter.grouplist.size(); i++) {
                mExpendableAdapter.grouplist.get(i).setNum(0);
                mExpendableAdapter.grouplist.get(i).setExpFree(0);
                mExpendableAdapter.grouplist.get(i).setPrice(0);
            }
            // Reloads on every resume, including the return from the submit or login screens.
            getData();
        }

    }


    /**
     * xUtils binds these four view ids to this handler during the inject call in onCreateView.
     */
    @Event({R.id.go_main_btn, R.id.tv_submit, R.id.action_tv, R.id.tv_delete})
    private void setClick(View view) {
        Intent intent;
        StringBuffer sb;
        switch (view.getId()) {
            case R.id.go_main_btn:
                // The cast requires the host to be MainActivity. The handler switches to the first
                // tab by checking the radio group's first child.
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.radioGroup.check(mainActivity.radioGroup.getChildAt(0).getId());
                break;
            case R.id.action_tv:
                // Entering edit mode hides the total and submit views, shows delete, and clears
                // every selection and per-shop total, so choosing items to delete starts with
                // nothing checked.
                if (action_tv.getText().toString().equals("编辑")) {
                    action_tv.setText("取消");
                    tv_delete.setVisibility(View.VISIBLE);
                    sum_ly.setVisibility(View.GONE);
                    tv_submit.setVisibility(View.GONE);

                    setShopingcarEdit(true);
                    mExpendableAdapter.isShopCheckMap.clear();
                    mExpendableAdapter.isGoodCheckMap.clear();
                    mSelectGoods.clear();
                    mExpendableAdapter.setIsShopCheckMap(mExpendableAdapter.isShopCheckMap);
                    mExpendableAdapter.setIsGoodCheckMap(mExpendableAdapter.isGoodCheckMap);
                    mExpendableAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mExpendableAdapter.grouplist.size(); i++) {
                        mExpendableAdapter.grouplist.get(i).setNum(0);
                        mExpendableAdapter.grouplist.get(i).setExpFree(0);
                        mExpendableAdapter.grouplist.get(i).setPrice(0);
                    }
                    mExpendableAdapter.notifyDataSetChanged();
                } else if (action_tv.getText().toString().equals("取消")) {
                    // Leaving edit mode keeps whatever was checked for deletion and only
                    // recomputes the bottom total from it.
                    action_tv.setText("编辑");
                    tv_delete.setVisibility(View.GONE);
                    sum_ly.setVisibility(View.VISIBLE);
                    tv_submit.setVisibility(View.VISIBLE);

                    setShopingcarEdit(false);
                    refreshBottomSumMonery();
                }
                break;
            case R.id.tv_submit: //点击结算按钮(选中的全部商品结算)
                // Builds one copy of each shop that holds only the items whose cart id is in the
                // item map; shops with no checked item are left out.
                if (mExpendableAdapter != null) {
                    ArrayList<GoodsBean> list;
                    ArrayList<ShopingCarBean> selectShopingCarList = new ArrayList<>();
                    // This is the live map held by the adapter. Unavailable items never enter it,
                    // because every path that adds ids first tests stock, isInValide and goods
                    // state.
                    Map<Integer, Boolean> goodCheckMap = mExpendableAdapter.getIsGoodCheckMap();
                    for (int i = 0; i < mShopingCarList.size(); i++) {
                        list = new ArrayList<>();
                        for (int j = 0; j < mShopingCarList.get(i).getGoodsList().size(); j++) {
                            if (goodCheckMap.containsKey(mShopingCarList.get(i).getGoodsList().get(j).getId())) {
                                GoodsBean bean = mShopingCarList.get(i).getGoodsList().get(j);
                                list.add(bean);
                            }
                        }
                        if (list.size() > 0) {
                            // Copies the shop fields the submit screen needs into a new bean, so
                            // setting the reduced goods list leaves the displayed shop's own list
                            // unchanged.
                            ShopingCarBean bean = new ShopingCarBean();
                            bean.setStoreId(mShopingCarList.get(i).getStoreId());
                            bean.setStoreName(mShopingCarList.get(i).getStoreName());
                            bean.setStoreFreePrice(mShopingCarList.get(i).getStoreFreePrice());
                            bean.setId(mShopingCarList.get(i).getId());
                            bean.setInvoiceBean(mShopingCarList.get(i).getInvoiceBean());
                            bean.setDelivery(mShopingCarList.get(i).getDelivery());
                            bean.setOriginPrice(mShopingCarList.get(i).getOriginPrice());
                            bean.setGoodsList(list);
                            selectShopingCarList.add(bean);
                        }
                    }
                    if (selectShopingCarList.size() > 0) {
                        intent = new Intent();
                        intent.putExtra("list", selectShopingCarList);
                        intent.putExtra("from", 1);
                        intent.setClass(getActivity(), ShopingcarSubmitActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast("至少选择一个商品");
                    }
                } else {
                    ToastUtils.showToast("至少选择一个商品");
                }
                break;
            case R.id.tv_delete: //"删除"
                if (mExpendableAdapter != null) {
                    // Joins the checked cart ids with commas and counts them against the total
                    // number of items across every shop.
                    sb = new StringBuffer();
                    Map<Integer, Boolean> goodCheckMap = mExpendableAdapter.getIsGoodCheckMap();
                    int sumGoodCount = 0;
                    int selectCount = 0;
                    for (int i = 0; i < mShopingCarList.size(); i++) {
                        for (int j = 0; j < mShopingCarList.get(i).getGoodsList().size(); j++) {
                            if (goodCheckMap.containsKey(mShopingCarList.get(i).getGoodsList().get(j).getId())) {
                                // Ids are gathered from all shops, so one request can delete items
                                // from several stores.
                                sb.append(mShopingCarList.get(i).getGoodsList().get(j).getId() + ",");
                                selectCount++;
                            }
                        }
                        sumGoodCount = sumGoodCount + mShopingCarList.get(i).getGoodsList().size();
                    }
                    // Example: with ids 12 and 15 checked, sb holds "12,15,", and the trailing
                    // comma is cut to give "12,15".
                    String id = sb.toString();

                    if (!TextUtils.isEmpty(id)) {
                        if (id.endsWith(",")) {
                            id = id.substring(0, id.length() - 1);
                        }

                        // The message depends on how much of the cart is selected. With 5 items, 1
                        // checked asks about one item, 5 checked asks to clear the cart, and 2 to
                        // 4 ask about several. With a single-item cart, checking it matches the
                        // clear-cart case.
                        if (selectCount == 1 && selectCount < sumGoodCount) {
                            deleteGood(id, "确定要删除该商品吗？");
                        } else if (selectCount == sumGoodCount) {
                            deleteGood(id, "确定要清空购物车吗？");
                        } else if (selectCount > 1 && selectCount < sumGoodCount) {
                            deleteGood(id, "确定要删除这些商品吗？");
                        }
                        Log.d(TAG, "cardid==" + id);

                    } else {
                        ToastUtils.showToast("至少选择一个商品");
                    }
                } else {
                    ToastUtils.showToast("至少选择一个商品");
                }
                break;
        }
    }

    /**
     * 购物车子item设置是否可编辑
     *
     * @param isEdit
     */
    public void setShopingcarEdit(boolean isEdit) {
        // Creates the adapter if it does not exist yet; otherwise points it at the current lists.
        // getChildView reads isEdit to hide the quantity controls and show the delete button on
        // every row.
        if (mExpendableAdapter == null) {
            mExpendableAdapter = new MyListAdapter(getActivity(), mShopingCarList, mChildList);
            mExpendableAdapter.setEdit(isEdit);
            mExpandableListView.setAdapter(mExpendableAdapter);
        } else {
            mExpendableAdapter.grouplist = mShopingCarList;
            mExpendableAdapter.childlist = mChildList;
            mExpendableAdapter.setEdit(isEdit);
            mExpendableAdapter.notifyDataSetChanged();
        }
        // Expands every group after the rebind, so each shop shows its items.
        for (int i = 0; i < mShopingCarList.size(); i++) {//缺省时展开指定的group
            mExpandableListView.expandGroup(i);
        }
    }

    /**
     * 获取店铺的全选按钮是否选中
     *
     * @return
     */
    public boolean getBottomAllCheckState() {
        // True only when every shop's store id is in the shop map and there is at least one shop.
        // Example: 3 shops with 2 checked give false; an empty cart also gives false.
        boolean ischeck = false;
        int count = 0;
        for (int i = 0; i < mShopingCarList.size(); i++) {
            if (mExpendableAdapter.getIsShopCheckMap().containsKey(mShopingCarList.get(i).getStoreId())) {
                count++;
            }
        }
        if (count == mShopingCarList.size() && count != 0) {
            ischeck = true;
        }
        return ischeck;

    }

    /**
     * 商品是否失效
     *
     * @param bean
     * @return
     */
    private boolean isInValide(GoodsBean bean) {
        boolean isInValide = false;
        if ("2".equals(bean.priceType)) {
            try {
                List<Integer> list = new ArrayList<>();
                if (!TextUtils.isEmpty(bean.getStepPrice())) {
                    JSONObject object = new JSONObject(bean.getStepPrice());
                    Iterator<String> sterPriceIterator = object.keys();
                    while (sterPriceIterator.hasNext()) {
                        String key = sterPriceIterator.next().toString();
                        //从sterPrice中把数量对应的价格取出来
                        double value = Double.parseDouble(object.optString(key));
                        if (key.contains("-")) {
                            list.add(Integer.parseInt(key.split("-")[0]));
                        } else {
                            String numString = key.substring(0, key.length() - 1);
                            list.add(Integer.parseInt(numString));
                        }
                    }
                    Collections.sort(list);
                    int stock = bean.getStorage(); //库存
                    int minnum = list.get(0); //最小起订数量
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isInValide;
    }

    /**
     * 获取商品的最小起订数量
     *
     * @param bean
     * @return
     */
    private int getMinNum(GoodsBean bean) {
        // Returns the minimum order quantity for step-priced goods (priceType "2"), and 1 for all
        // other goods or when stepPrice is blank. For each key it takes the lower bound: the part
        // before "-" for a range, or the key without its last character otherwise. Example: keys
        // "5-9" and "10-19" give bounds 5 and 10, so the result is 5. A stepPrice that is not
        // valid JSON is logged and 1 is returned.
        int minNum = 1;
        if ("2".equals(bean.priceType)) {
            try {
                List<Integer> list = new ArrayList<>();
                if (!TextUtils.isEmpty(bean.getStepPrice())) {
                    JSONObject object = new JSONObject(bean.getStepPrice());
                    Iterator<String> sterPriceIterator = object.keys();
                    while (sterPriceIterator.hasNext()) {
                        String key = sterPriceIterator.next().toString();
                        //从sterPrice中把数量对应的价格取出来
                        double value = Double.parseDouble(object.optString(key));
                        if (key.contains("-")) {
                            list.add(Integer.parseInt(key.split("-")[0]));
                        } else {
                            String numString = key.substring(0, key.length() - 1);
                            list.add(Integer.parseInt(numString));
                        }
                    }
                    // Key order in the JSON does not matter, because the bounds are sorted before
                    // the first one is taken.
                    Collections.sort(list);
                    minNum = list.get(0); //最小起订数量
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return minNum;
    }

    /**
     * 商品的数量可以对应阶梯价，获取总价
     *
     * @param bean
     * @return
     */
    private double[] getPrice(GoodsBean bean) {
        //0 总价  1 单价
        double[] sumprice = new double[2];
        //如果是阶梯价
        if ("2".equals(bean.getPriceType())) {
            // For step pricing, each key is tested against the item's num, and a match sets total
            // = num × value and unit = value. When several keys match, the last one iterated wins;
            // when none match, both stay 0. Example: num 12, with "1-9" at 10 and an open key with
            // bound 10 at 8, gives total 96 and unit 8.
            try {
                if (!TextUtils.isEmpty(bean.getStepPrice())) {
                    JSONObject object = new JSONObject(bean.getStepPrice());
                    Iterator<String> sterPriceIterator = object.keys();
                    while (sterPriceIterator.hasNext()) {
                        String key = sterPriceIterator.next().toString();
                        //从sterPrice中把数量对应的价格取出来
                        double value = Double.parseDouble(object.optString(key));
                        //获取用户购买的商品数量,并判断数量是否大于stepPrice的最小的区间
                        int num = bean.getNum();
                        // A range key "a-b" matches when a <= num <= b, so both ends are
                        // inclusive.
                        if (key.contains("-")) {
                            String[] numArray = key.split("-");
                            if (Integer.parseInt(numArray[0]) <= num && num <= Integer.parseInt(numArray[1])) {
                                sumprice[0] = num * value;
                                sumprice[1] = value;
                            }
                        } else {
                            // A key without "-" drops its last character and matches any num at or
                            // above the number that remains.
                            String numString = key.substring(0, key.length() - 1);
                            if (Integer.parseInt(numString) <= num) {
                                sumprice[0] = num * value;
                                sumprice[1] = value;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // For a fixed price, the total is num times the parsed price string. Example: num 3 at
            // "2.50" gives total 7.5 and unit 2.5.
            sumprice[0] = bean.getNum() * Double.parseDouble(bean.getPrice());
            sumprice[1] = Double.parseDouble(bean.getPrice());
        }
        return sumprice;
    }

    /**
     * 获取一个店铺的全部数据
     *
     * @param list
     * @param shopbean
     * @param groupPosition
     */
    public double[] getoneShopData(ArrayList<GoodsBean> list, ShopingCarBean shopbean, int groupPosition) {
        //0 一个店铺总量 1总运费 2总价 3.店铺总计  4 商品总价
        double[] data = new double[6];
        // Only items whose cart id is in the adapter's item map are counted. Index 0 sums
        // quantities, index 4 sums getPrice totals so step pricing applies, and index 1 sums
        // expFee × num, skipping blank fees.
        for (int i = 0; i < list.size(); i++) {
            //判断哪个选中了
            if (mExpendableAdapter.getIsGoodCheckMap().containsKey(list.get(i).getId())) {
                double num = list.get(i).getNum();
                data[0] = data[0] + num;
                data[4] = data[4] + getPrice(list.get(i))[0];
                if (!TextUtils.isEmpty(list.get(i).getExpFee())) {
                    double fee = Double.parseDouble(list.get(i).getExpFee());
                    data[1] = data[1] + fee * num;
                }
            }
        }
        data[3] = data[1] + data[2];
        return data;
    }

    /**
     * 获取所有店铺的数据与总价
     *
     * @return
     */
    public double[] getAllShopData() {
        //0 店铺总计 1 所有商品总价 2 合计（店铺总计+所有商品总价）
        double[] sumdata = new double[3];
        // Each shop's figures come from getoneShopData, so only items in the item map count toward
        // these sums.
        for (int m = 0; m < mShopingCarList.size(); m++) {
            double[] oneshop = getoneShopData(mShopingCarList.get(m).getGoodsList(), mShopingCarList.get(m), m);
            //计算店铺总计
            sumdata[0] = sumdata[0] + oneshop[3];
            sumdata[1] = sumdata[1] + oneshop[4];
        }
        //计算合计
        sumdata[2] = sumdata[1] + sumdata[0];
        return sumdata;
    }

    /**
     * 重新设置底部全选按钮状态
     */
    public void refreshBottomCheckboxState() {
        // Runs after each selection click and after each reload, keeping the select-all label and
        // icon in line with the shop map.
        if (getBottomAllCheckState()) {
            mallCheckbutton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.check_select), null, null, null);
            mallCheckbutton.setText("true");
        } else {
            mallCheckbutton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.check_no_select), null, null, null);
            mallCheckbutton.setText("false");
        }
    }

    /**
     * 重新设置底部合计金额
     */
    public void refreshBottomSumMonery() {
        // Displays sumdata[1], the checked-goods total from getPrice, so freight is not included
        // here even though each shop footer shows it. Example: two shops with checked goods worth
        // 30 and 12.5 pass 42.5 to Tool.priceFormat.
        double[] sum = getAllShopData();
        tv_sum_monery.setText(Html.fromHtml(Tool.getColorHtmlText(getActivity(), R.color.text_default, "合计：")
                + Tool.getColorHtmlText(getActivity(), R.color.main_text_pressed_color, "¥" + Tool.priceFormat(sum[1]))));
    }


    /**
     * 购物车的ListAdapter
     */
    class MyListAdapter extends BaseExpandableListAdapter {
        /**
         * The fragment reassigns grouplist and childlist directly after each load. The two lists
         * must have the same length and order, because group counts come from grouplist and child
         * counts from childlist.
         */
        public ArrayList<ShopingCarBean> grouplist;
        public ArrayList<ArrayList<GoodsBean>> childlist;
        HashMap<Integer, View> hashMap = new HashMap<>();
        private LayoutInflater mInflater;
        /**
         * Maps store id to checked state. The code tests only whether the key is present, and
         * unchecking removes the key rather than storing false.
         */
        Map<Integer, Boolean> isShopCheckMap = new HashMap<>();
        /**
         * Maps cart item id to checked state and is used the same way. The submit, delete and
         * bottom-total paths read only this map.
         */
        Map<Integer, Boolean> isGoodCheckMap = new HashMap<>();

        private boolean isEdit;  //列表是否处于编辑状态

        public HashMap<Integer, View> getHashMap() {
            return hashMap;
        }//记录View

        public void setHashMap(HashMap<Integer, View> hashMap) {
            this.hashMap = hashMap;
        }

        public MyListAdapter(Context mContext, ArrayList<ShopingCarBean> groupList, ArrayList<ArrayList<GoodsBean>> childList) {
            super();
            mInflater = LayoutInflater.from(mContext);
            grouplist = groupList;
            childlist = childList;
        }

        public Map<Integer, Boolean> getIsShopCheckMap() {
            return isShopCheckMap;
        }

        public void setIsShopCheckMap(Map<Integer, Boolean> isShopCheckMap) {
            this.isShopCheckMap = isShopCheckMap;
        }

        public Map<Integer, Boolean> getIsGoodCheckMap() {
            return isGoodCheckMap;
        }

        public void setIsGoodCheckMap(Map<Integer, Boolean> isGoodCheckMap) {
            this.isGoodCheckMap = isGoodCheckMap;
        }

        public boolean isEdit() {
            return isEdit;
        }

        public void setEdit(boolean edit) {
            isEdit = edit;
        }

        /**
         * 获取分组的个数
         */
        @Override
        public int getGroupCount() {
            return grouplist.size();
        }

        /**
         * 获取指定分组中的子选项的个数
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return childlist.get(groupPosition).size();
        }

        /**
         * 获取指定的分组数据
         */
        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        /**
         * 获取指定分组中的指定子选项数据
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childlist.get(groupPosition).get(childPosition);
        }

        /**
         * 获取指定分组的ID
         */
        @Override
        public long getGroupId(int groupPosition) {
            // Positions double as ids, and hasStableIds returns false to match, since positions
            // shift after every reload.
            return groupPosition;
        }

        /**
         * 获取子选项的ID
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * 各组和子项的ID是否稳定
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * 组视图
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                final ViewGroup parent) {
            // When the list recycles a view, its ViewHolder is reused through the view tag, so
            // every field below has to be set on each call.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop_car_shop, null);
                holder = new ViewHolder();
                holder.line_view = convertView.findViewById(R.id.line_view);
                holder.shop_rl = (RelativeLayout) convertView.findViewById(R.id.shop_rl);
                holder.shop_checkbox = (CheckBox) convertView.findViewById(R.id.shop_checkbox);
                holder.shoptextView = (TextView) convertView.findViewById(R.id.tv_shop_name);
                holder.groupLinearlayout = (LinearLayout) convertView.findViewById(R.id.group_linearlayout);
                holder.isPayBond = (ImageView) convertView.findViewById(R.id.is_pay_bound);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The divider is hidden above the first shop only.
            if (groupPosition == 0) {
                holder.line_view.setVisibility(View.GONE);
            } else {
                holder.line_view.setVisibility(View.VISIBLE);
            }
            // The store id stored as the tag is read back and parsed as an int by the checkbox
            // click handler.
            holder.shop_checkbox.setTag(grouplist.get(groupPosition).getStoreId());
            holder.shoptextView.setText(grouplist.get(groupPosition).getStoreName());
            // Status "2" shows the paid-deposit icon; any other value shows the unpaid one.
            // Tapping the icon opens the rules screen through enterActivity.
            holder.isPayBond.setImageResource("2".equals(grouplist.get(groupPosition).getBaozhengjin_status()) ? R.mipmap.paid_deposit : R.mipmap.unpaid_deposit);
            holder.isPayBond.setOnClickListener(new View.OnClickListener() {//点击是否缴纳保证金
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), BoundRulesActivity.class);
                    enterActivity(i);
                }
            });
            // Counts unavailable items: no stock, reported by isInValide, or goods state 2 or 3.
            // If all items are unavailable, the shop checkbox gets the disabled drawable. A shop
            // with no items also matches, since 0 equals 0.
            int temp = 0;
            for (int j = 0; j < grouplist.get(groupPosition).getGoodsList().size(); j++) {
                GoodsBean bean = grouplist.get(groupPosition).getGoodsList().get(j);
                if (bean.getStorage() <= 0 || isInValide(bean) || bean.getGoodsState() == 2 || bean.getGoodsState() == 3) {
                    temp++;
                }
            }
            if (temp == grouplist.get(groupPosition).getGoodsList().size()) {
                holder.shop_checkbox.setButtonDrawable(R.mipmap.check_no_stack);
            } else {
                holder.shop_checkbox.setButtonDrawable(R.drawable.shopcar_check_box);
            }
            // Tapping the shop area opens the shop info screen, with the store id passed as "id".
            holder.shop_rl.setOnClickListener(new View.OnClickListener() {//点击店铺跳转到店铺详情界面
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", grouplist.get(groupPosition).getStoreId());
                    intent.setClass(getActivity(), ShopInfoActivity.class);
                    startActivity(intent);
                }
            });
            // The click arrives after the CheckBox has toggled itself, so isChecked below reads
            // the new state.
            holder.shop_checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //如果编辑按钮是取消状态点击店铺选择框切换编辑状态为编辑
                    if (action_tv.getText().toString().equals("取消")) {
                        // Tapping a checkbox while in edit mode first switches back to normal mode
                        // and then handles the check.
                        action_tv.setText("编辑");
                        tv_delete.setVisibility(View.GONE);
                        sum_ly.setVisibility(View.VISIBLE);
                        tv_submit.setVisibility(View.VISIBLE);

                        setShopingcarEdit(false);
                        refreshBottomSumMonery();
                    }
                    int temp = 0;
                    for (int j = 0; j < grouplist.get(groupPosition).getGoodsList().size(); j++) {
                        GoodsBean bean = grouplist.get(groupPosition).getGoodsList().get(j);
                        if (bean.getStorage() <= 0 || isInValide(bean) || bean.getGoodsState() == 2 || bean.getGoodsState() == 3) {
                            temp++;
                        }
                    }
                    // When every item is unavailable, the click changes no selection; the next
                    // bind resets the box from the shop map.
                    if (temp != grouplist.get(groupPosition).getGoodsList().size()) {
                        boolean isCheck = ((CheckBox) v).isChecked();
                        // The tag holds the store id set at bind time, so the handler acts on the
                        // shop of the row as last bound.
                        int radiaoId = Integer.parseInt(v.getTag().toString());
                        if (isCheck) {
                            // Checking a shop marks every available item and adds it to
                            // mSelectGoods unless an entry with the same cart id is already there,
                            // so items checked one by one earlier are not added twice.
                            isShopCheckMap.put(radiaoId, isCheck);
                            //遍历选中的条目
                            for (int i = 0; i < grouplist.get(groupPosition).getGoodsList().size(); i++) {
                                if (grouplist.get(groupPosition).getGoodsList().get(i).getStorage() > 0
                                        && !isInValide(grouplist.get(groupPosition).getGoodsList().get(i))
                                        && grouplist.get(groupPosition).getGoodsList().get(i).getGoodsState() != 2
                                        && grouplist.get(groupPosition).getGoodsList().get(i).getGoodsState() != 3) {
                                    if (mSelectGoods.size() > 0) {
                                        //判断用户去除哪个商品勾选又加上的情况
                                        boolean isHas = false;
                                        for (SelectGoods selectGoods : mSelectGoods) {
                                            if (selectGoods.getGoodsBean().getId() == grouplist.get(groupPosition).getGoodsList().get(i).getId()) {
                                                isHas = true;
                                                break;
                                            }
                                        }
                                        if (!isHas) {
                                            SelectGoods item = new SelectGoods();
                                            item.setShopId(grouplist.get(groupPosition).getStoreId());
                                            item.setGoodsBean((grouplist.get(groupPosition).getGoodsList().get(i)));
                                            mSelectGoods.add(item);
                                        }
                                    } else {
                                        SelectGoods item = new SelectGoods();
                                        item.setShopId(grouplist.get(groupPosition).getStoreId());
                                        item.setGoodsBean((grouplist.get(groupPosition).getGoodsList().get(i)));
                                        mSelectGoods.add(item);
                                    }
                                    // Every available item gets true in the item map, whether it
                                    // was already checked or not.
                                    isGoodCheckMap.put(grouplist.get(groupPosition).getGoodsList().get(i).getId(), isCheck);
                                }
                            }
                            mExpendableAdapter.setIsShopCheckMap(isShopCheckMap);
                            mExpendableAdapter.setIsGoodCheckMap(isGoodCheckMap);
                            mExpendableAdapter.notifyDataSetChanged();

                            // The shop's totals are recomputed from mSelectGoods for this store
                            // only, starting from delivery. Unlike the bottom total, this uses the
                            // plain price string, not step pricing. Example: delivery 0, with
                            // items 2 × "10" and 1 × "4", each with expFee "1", gives price 27,
                            // expFree 3 and num 3.
                            double price = grouplist.get(groupPosition).getDelivery();
                            double expFree = grouplist.get(groupPosition).getDelivery();
                            int num = 0;
                            for (int i = 0; i < mSelectGoods.size(); i++) {
                                // mSelectGoods entries are matched to this shop by store id.
                                if (mSelectGoods.get(i).getShopId() == grouplist.get(groupPosition).getStoreId()) {
                                    num += mSelectGoods.get(i).getGoodsBean().getNum();
                                    if (!TextUtils.isEmpty(mSelectGoods.get(i).getGoodsBean().getExpFee())) {
                                        double parseDouble = Double.parseDouble(mSelectGoods.get(i).getGoodsBean().getExpFee());
                                        expFree = expFree + mSelectGoods.get(i).getGoodsBean().getNum() * parseDouble;

                                        double parseDouble2 = Double.parseDouble(mSelectGoods.get(i).getGoodsBean().getPrice());
                                        price = price + mSelectGoods.get(i).getGoodsBean().getNum() * parseDouble2;
                                        double parseDouble3 = Double.parseDouble(mSelectGoods.get(i).getGoodsBean().getExpFee());
                                        price = price + mSelectGoods.get(i).getGoodsBean().getNum() * parseDouble3;
                                    } else {
                                        double parseDouble1 = Double.parseDouble(mSelectGoods.get(i).getGoodsBean().getPrice());
                                        price = price + mSelectGoods.get(i).getGoodsBean().getNum() * parseDouble1;
                                    }
                                }
                            }
                            grouplist.get(groupPosition).setPrice(price);
                            grouplist.get(groupPosition).setExpFree(expFree);
                            grouplist.get(groupPosition).setNum(num);

                        } else {
                            // Unchecking a shop drops its store id, all of its mSelectGoods
                            // entries, and every item id in it, available or not.
                            isShopCheckMap.remove(radiaoId);
                            // Walks backwards so that removing an entry does not shift the indexes
                            // still to be visited.
                            for (int i = mSelectGoods.size() - 1; i >= 0; i--) {
                                if (mSelectGoods.get(i).getShopId() == grouplist.get(groupPosition).getStoreId()) {
                                    mSelectGoods.remove(mSelectGoods.get(i));
                                }
                            }
                            for (int i = 0; i < grouplist.get(groupPosition).getGoodsList().size(); i++) {
                                isGoodCheckMap.remove(grouplist.get(groupPosition).getGoodsList().get(i).getId());
                            }
                            mExpendableAdapter.setIsShopCheckMap(isShopCheckMap);
                            mExpendableAdapter.setIsGoodCheckMap(isGoodCheckMap);
                            mExpendableAdapter.notifyDataSetChanged();

                            // An unchecked shop shows zero freight, total and count in its footer.
                            grouplist.get(groupPosition).setPrice(0);
                            grouplist.get(groupPosition).setExpFree(0);
                            grouplist.get(groupPosition).setNum(0);
                        }
                        // Redraws the rows, then syncs the select-all button and the bottom total
                        // with the updated maps.
                        notifyDataSetChanged();
                        //当全选监听时也要重新刷新商品
                        refreshBottomCheckboxState();
                        refreshBottomSumMonery();
                    }
                }
            });
            // Recomputes the bottom total on every group bind, not only on clicks.
            refreshBottomSumMonery();
            holder.groupLinearlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (grouplist.size() > 0) {
                        if (grouplist.get(groupPosition) != null) {
                        }
                    }
                }
            });
            // The checkbox state is restored from the map last, after the listener is set.
            // setChecked does not fire the click listener, so binding never changes the selection.
            if (isShopCheckMap != null && isShopCheckMap.containsKey(grouplist.get(groupPosition).getStoreId())) {
                holder.shop_checkbox.setChecked(isShopCheckMap.get(grouplist.get(groupPosition).getStoreId()));
            } else {
                holder.shop_checkbox.setChecked(false);
            }

            return convertView;
        }

        /**
         * 获取显示指定组中的指定子选项的视图
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // The row's data comes from childlist, while its shop comes from grouplist at the same
            // group index.
            final GoodsBean goodsBean = childlist.get(groupPosition).get(childPosition);//获取单个数据

            final ShopingCarBean shopBean = grouplist.get(groupPosition);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop_car_goods, null);
                holder = new ViewHolder();
                holder.white_view = convertView.findViewById(R.id.white_view);
                holder.good_rl = (RelativeLayout) convertView.findViewById(R.id.good_rl);
                holder.good_checkbox = (CheckBox) convertView.findViewById(R.id.good_checkbox);
                holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                holder.nostock_invalide_imageview = (ImageView) convertView.findViewById(R.id.nostock_invalide_imageview);
                holder.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
                holder.tv_monery = (TextView) convertView.findViewById(R.id.tv_monery);
                holder.edit_num_rl = (RelativeLayout) convertView.findViewById(R.id.edit_num_rl);
                holder.btn_plu = (Button) convertView.findViewById(R.id.btn_plus); //减
                holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);  //加号
                holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);  //删除
                holder.tv_textnum = (TextView) convertView.findViewById(R.id.et_textnum);
                holder.tv_sum_monery = (TextView) convertView.findViewById(R.id.tv_sum_monery);
                holder.sum_tv = (TextView) convertView.findViewById(R.id.sum_tv); //店铺运费、合计与件数
                holder.view = convertView.findViewById(R.id.view);
                holder.child_bottom_layout = (RelativeLayout) convertView.findViewById(R.id.child_bottom_layout);
                holder.pay = (Button) convertView.findViewById(R.id.pay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoader.getInstance().displayImage(goodsBean.getGoods_image(), holder.imageview);
            holder.tv_good_name.setText(goodsBean.getGoodsName());
            holder.tv_textnum.setText(goodsBean.getNum() + "");
            // Shows the unit price from getPrice, so step-priced goods display the tier price for
            // the current quantity, or 0 when no tier matches.
            holder.tv_monery.setText(Tool.priceFormat(getPrice(goodsBean)[1]));


            // A spacer appears above every item except the shop's first.
            if (childPosition == 0) {
                holder.white_view.setVisibility(View.GONE);
            } else {
                holder.white_view.setVisibility(View.VISIBLE);
            }

            // Only the shop's last row carries the footer with freight, total and count, read from
            // the values the selection handlers stored on the shop bean.
            if (isLastChild) {
                holder.view.setVisibility(View.VISIBLE);
                holder.child_bottom_layout.setVisibility(View.VISIBLE);

                // Freight and count use the default text color and the total uses the highlight
                // color, joined as HTML built by Tool.getColorHtmlText.
                holder.sum_tv.setText(Html.fromHtml(Tool.getColorHtmlText(getActivity(), R.color.text_default, "运费：¥" + Tool.priceFormat(grouplist.get(groupPosition).getExpFree()) + "   合计：")
                        + Tool.getColorHtmlText(getActivity(), R.color.main_text_pressed_color, "¥" + Tool.priceFormat(grouplist.get(groupPosition).getPrice()))
                        + Tool.getColorHtmlText(getActivity(), R.color.text_default, " | " + grouplist.get(groupPosition).getNum() + "件")));

            } else {
                holder.view.setVisibility(View.GONE);
                holder.child_bottom_layout.setVisibility(View.GONE);
            }
            //商品下架、失效或者没有库存的话，选择框是不可选的
            if (goodsBean.getGoodsState() == 2 || goodsBean.getGoodsState() == 3) {
                // Goods state 2 or 3 is tested first, so an item that has such a state and is also
                // out of stock shows the invalid image rather than the no-stock one.
                holder.good_checkbox.setButtonDrawable(R.mipmap.check_no_stack);
                holder.nostock_invalide_imageview.setImageResource(R.mipmap.shoppingcar_invalid);
                holder.nostock_invalide_imageview.setVisibility(View.VISIBLE);
                holder.edit_num_rl.setVisibility(View.GONE);
                holder.btn_delete.setVisibility(View.VISIBLE);
            } else if (goodsBean.getStorage() <= 0 || isInValide(goodsBean)) {
                holder.good_checkbox.setButtonDrawable(R.mipmap.check_no_stack);
                holder.nostock_invalide_imageview.setImageResource(R.mipmap.shoppingcar_no_storage);
                holder.nostock_invalide_imageview.setVisibility(View.VISIBLE);
                holder.edit_num_rl.setVisibility(View.GONE);
                holder.btn_delete.setVisibility(View.VISIBLE);
            } else {
                //如果商品没有失效并且没有下架设置选择框可选
                holder.good_checkbox.setButtonDrawable(R.drawable.shopcar_check_box);
                holder.nostock_invalide_imageview.setVisibility(View.GONE);
                holder.edit_num_rl.setVisibility(View.VISIBLE);
                holder.btn_delete.setVisibility(View.GONE);
            }
            // Edit mode overrides the branches above: every row hides its quantity editor and
            // shows its delete button.
            if (isEdit) {
                holder.edit_num_rl.setVisibility(View.GONE);
                holder.btn_delete.setVisibility(View.VISIBLE);
            }
            // The cart id tag is parsed back to an int when the box is clicked.
            holder.good_checkbox.setTag(goodsBean.getId());
            holder.good_checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //如果编辑按钮是取消状态点击商品选择框切换编辑状态为编辑
                    if (action_tv.getText().toString().equals("取消")) {
                        action_tv.setText("编辑");
                        tv_delete.setVisibility(View.GONE);
                        sum_ly.setVisibility(View.VISIBLE);
                        tv_submit.setVisibility(View.VISIBLE);

                        setShopingcarEdit(false);
                        refreshBottomSumMonery();
                    }
                    //商品失效或者下架禁选
                    if (goodsBean.getStorage() <= 0 || isInValide(goodsBean) || goodsBean.getGoodsState() == 2 || goodsBean.getGoodsState() == 3) {
                    } else {
                        // Unavailable items ignore the click; for other items, the box's new state
                        // drives the maps.
                        boolean isCheck = ((CheckBox) v).isChecked();
                        holder.good_checkbox.setChecked(isCheck);
                        //记录下当前选中的商品id
                        int radiaoId = Integer.parseInt(v.getTag().toString());
                        if (isCheck) {
                            isGoodCheckMap.put(radiaoId, isCheck);
                            // After an item is checked, the shop is marked when the checked items
                            // equal all items minus the unavailable ones. Example: 4 items, 1
                            // unavailable and 3 checked give 4 - 1 = 3, so the shop box turns on.
                            int normalcount = 0;//已选中
                            int abnormalcount = 0;//不可用
                            //如果同店可用商品都为选中状态那么店铺的选择框是选中的
                            SelectGoods selectGoods = new SelectGoods();
                            selectGoods.setShopId(shopBean.getStoreId());
                            selectGoods.setGoodsBean(goodsBean);
                            mSelectGoods.add(selectGoods);
                            for (int i = 0; i < shopBean.getGoodsList().size(); i++) {
                                // An item counts as checked when its cart id is a key in the item
                                // map.
                                if (isGoodCheckMap.containsKey(shopBean.getGoodsList().get(i).getId())) {
                                    normalcount++;
                                }
                                //没有库存、失效或者下架的商品不可用
                                if (shopBean.getGoodsList().get(i).getStorage() <= 0 || isInValide(shopBean.getGoodsList().get(i))
                                        || shopBean.getGoodsList().get(i).getGoodsState() == 2 || shopBean.getGoodsList().get(i).getGoodsState() == 3) {
                                    abnormalcount++;
                                }
                            }
                            if (shopBean.getGoodsList().size() - abnormalcount == normalcount) {
                                isShopCheckMap.put(grouplist.get(groupPosition).getStoreId(), isCheck);
                            }
                            mExpendableAdapter.setIsShopCheckMap(isShopCheckMap);
                            mExpendableAdapter.setIsGoodCheckMap(isGoodCheckMap);
                            mExpendableAdapter.notifyDataSetChanged();
                        } else {
                            // Unchecking removes the item and its mSelectGoods entry and always
                            // clears the shop's mark, since the shop is no longer fully checked.
                            isGoodCheckMap.remove(radiaoId);
                            //移除取消勾选的商品
                            for (int i = 0; i < mSelectGoods.size(); i++) {
                                // Matches on both store id and cart id, so only this item's entry
                                // is removed.
                                if (mSelectGoods.get(i).getShopId() == shopBean.getStoreId()) {
                                    if (mSelectGoods.get(i).getGoodsBean().getId() == goodsBean.getId()) {
                                        mSelectGoods.remove(i);
                                    }
                                }
                            }
                            if (isShopCheckMap.containsKey(grouplist.get(groupPosition).getStoreId())) {
                                isShopCheckMap.remove(grouplist.get(groupPosition).getStoreId());
                            }
                            mExpendableAdapter.setIsShopCheckMap(isShopCheckMap);
                            mExpendableAdapter.setIsGoodCheckMap(isGoodCheckMap);
                            mExpendableAdapter.notifyDataSetChanged();

                        }
                        //获取一个店铺的商品总量
                        double price = grouplist.get(groupPosition).getDelivery();
                        // Recomputes this shop's totals from mSelectGoods, using the same
                        // plain-price formula as the shop checkbox handler.
                        double expFree = grouplist.get(groupPosition).getDelivery();
                        int num = 0;
                        for (int i = 0; i < mSelectGoods.size(); i++) {
                            if (mSelectGoods.get(i).getShopId() == shopBean.getStoreId()) {
                                num += mSelectGoods.get(i).getGoodsBean().getNum();
                                if (!TextUtils.isEmpty(mSelectGoods.get(i).getGoodsBean().getExpFee())) {
                                    double parseDouble = Double.parseDouble(mSelectGoods.get(i).getGoodsBean().getExpFee());
                                    expFree = expFree + mSelectGoods.get(i).getGoodsBean().getNum() * parseDouble;
                                    double parseDouble1 = Double.parseDouble(mSelectGoods.get(i).getGoodsBean().getPrice());
                                    price = price + mSelectGoods.get(i).getGoodsBean().getNum() * parseDouble1;
                                    double parseDouble2 = Double.parseDouble(mSelectGoods.get(i).getGoodsBean().getExpFee());
                                    price = price + mSelectGoods.get(i).getGoodsBean().getNum() * parseDouble2;
                                } else {
                                    double parseDouble1 = Double.parseDouble(mSelectGoods.get(i).getGoodsBean().getPrice());
                                    price = price + mSelectGoods.get(i).getGoodsBean().getNum() * parseDouble1;
                                }
                            }
                        }
                        // This tests mSelectGoods across all shops. With nothing selected
                        // anywhere, the footer shows zeros. A shop with nothing selected, while
                        // another shop has a selection, gets its delivery value as both freight
                        // and total: delivery 5 gives 5 and 5, with count 0.
                        if (mSelectGoods.size() > 0) {
                            grouplist.get(groupPosition).setPrice(price);
                            grouplist.get(groupPosition).setExpFree(expFree);
                            grouplist.get(groupPosition).setNum(num);
                        } else {
                            grouplist.get(groupPosition).setPrice(0);
                            grouplist.get(groupPosition).setExpFree(0);
                            grouplist.get(groupPosition).setNum(0);
                        }
                        notifyDataSetChanged();
                        //当全选监听时也要重新刷新商品
                        refreshBottomCheckboxState();
                        refreshBottomSumMonery();
                    }
                }

            });

            // Bound last, as in getGroupView, so recycled rows show the stored state.
            if (isGoodCheckMap != null && isGoodCheckMap.containsKey(goodsBean.getId())) {
                holder.good_checkbox.setChecked(isGoodCheckMap.get(goodsBean.getId()));
            } else {
                holder.good_checkbox.setChecked(false);
            }

            holder.btn_delete.setOnClickListener(new View.OnClickListener() { //清除单个商品
                @Override
                public void onClick(View v) {
                    // Asks for confirmation, then deletes this single cart id on the server.
                    deleteGood(goodsBean.getId() + "", "确定要删除该商品吗？");
                }
            });

            holder.imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image and the name both open the goods detail screen with the goods id,
                    // not the cart id.
                    Intent intent = new Intent();
                    intent.putExtra("goodsId", goodsBean.getGoodsId());
                    intent.setClass(getActivity(), ClassifyGoodsDetailActivity.class);
                    startActivity(intent);
                }
            });

            holder.tv_good_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("goodsId", goodsBean.getGoodsId());
                    intent.setClass(getActivity(), ClassifyGoodsDetailActivity.class);
                    startActivity(intent);
                }
            });

            holder.btn_plu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quantity changes read the number shown in the row and send it to the server;
                    // the row changes only after the reload that follows a successful update.
                    String num = holder.tv_textnum.getText().toString();
                    if (!TextUtils.isEmpty(num)) {
                        int nums = Integer.parseInt(num);
                        // Decrease stops at the minimum order quantity from getMinNum. Example:
                        // with step keys starting at 5, a shown 5 gives the toast, while a shown 6
                        // sends 5.
                        if (nums <= getMinNum(goodsBean)) {
                            ToastUtils.showToast("已经无法再减少了哦！");
                        } else {
                            nums--;
                            //调用服务器接口修改购物车商品数量
                            updatenumHttpData(goodsBean.getId() + "", nums);
                        }
                    }
                }
            });

            holder.btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String num = holder.tv_textnum.getText().toString();
                    if (!TextUtils.isEmpty(num)) {
                        int nums = Integer.parseInt(num);
                        // Increase is refused once the new count would exceed storage. Example:
                        // storage 8 and a shown 8 give 9, so the toast appears and nothing is
                        // sent.
                        nums++;
                        //大于库存的时候提示
                        if (nums > goodsBean.getStorage()) {
                            ToastUtils.showToast("编辑的商品数量不能大于商品的库存");
                        } else {
                            //调用服务器接口修改购物车商品数量
                            updatenumHttpData(goodsBean.getId() + "", nums);
                        }
                    }

                }
            });

            holder.tv_textnum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the count opens the dialog for typing a number directly.
                    editGoodCount(goodsBean, "数量");
                }
            });

            // The group position is stored on the button at each bind, so a click on a recycled
            // row reads the position it was last bound to.
            holder.pay.setTag(groupPosition);
            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<ShopingCarBean> selectShopingCarList = new ArrayList<ShopingCarBean>();
                    int i = (Integer) holder.pay.getTag();
                    ShopingCarBean bean = new ShopingCarBean();
                    bean.setStoreId(grouplist.get(i).getStoreId());
                    bean.setStoreName(grouplist.get(i).getStoreName());
                    bean.setStoreFreePrice(grouplist.get(i).getStoreFreePrice());
                    bean.setId(grouplist.get(i).getId());
                    bean.setInvoiceBean(grouplist.get(i).getInvoiceBean());

                    bean.setDelivery(grouplist.get(i).getDelivery());
                    bean.setOriginPrice(grouplist.get(i).getOriginPrice());
                    ArrayList<GoodsBean> goodsList = new ArrayList<>();
                    // Collects this store's selected items from mSelectGoods; when there are none,
                    // the toast shows and no screen opens.
                    for (int k = 0; k < mSelectGoods.size(); k++) {
                        if (mSelectGoods.get(k).getShopId() == grouplist.get(i).getStoreId()) {
                            goodsList.add(mSelectGoods.get(k).getGoodsBean());
                        }
                    }

                    if (goodsList.size() > 0) {
                        bean.setGoodsList(goodsList);
                        selectShopingCarList.add(bean);
                    }
                    if (selectShopingCarList.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("list", selectShopingCarList);
                        intent.putExtra("from", 1);
                        intent.setClass(getActivity(), ShopingcarSubmitActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast("至少选择一个商品");
                    }
                }
            });

            // Records the first view bound at each child position. The key is the child position
            // only, so later binds at that position in any group leave the entry unchanged.
            if (!hashMap.containsKey(childPosition)) {
                hashMap.put(childPosition, convertView);
            }
            return convertView;
        }

        /**
         * 子选项是否可选中
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holds views for both row layouts: group rows fill only the shop fields, and child rows
         * only the goods fields.
         */
        class ViewHolder {
            TextView shoptextView;
            TextView sum_tv;
            TextView tv_monery;
            TextView tv_textnum;
            TextView tv_sum_monery;
            ImageView isPayBond;
            Button btn_plu;
            Button btn_add;
            Button btn_delete;
            ImageView imageview;
            ImageView nostock_invalide_imageview;
            TextView tv_good_name;
            RelativeLayout good_rl;

            CheckBox good_checkbox;
            View line_view;
            View view; //商品底部间隔的view
            RelativeLayout edit_num_rl;//编辑数量边框
            LinearLayout groupLinearlayout;
            CheckBox shop_checkbox;
            Button pay;
            View white_view;
            RelativeLayout shop_rl;//店铺信息边框
            RelativeLayout child_bottom_layout;//子条目底部结算栏

        }
    }


    /**
     * 删除一个或者多个商品，
     */
    public void deleteGood(String ids, String msg) {
        // Shows a confirm dialog; only the confirm button sends the delete. The dialog closes
        // right after the request is started, not after it returns.
        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(getActivity());
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //发送服务器请求进行删除并刷新数据
                    delateHttpData(ids);
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("忽略", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
    }

    public void delateHttpData(String ids) {
        // Without a network connection, the no-network screen opens and nothing is sent.
        if (!HttpUtil.isNetworkConnected(getActivity())) {//没网络情况下，直接进入没网页面
            Tool.goNoNetWork(getActivity());
        } else {//有网络的时候才去请求
//生成JSONObject对象，把参数放入JSONObject，作为JSONObject的参数请求服务器
            JSONObject ob = new JSONObject();
            try {
                // cartIds takes the comma-separated ids as a single string.
                ob.put("cartIds", ids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
//请求参数转为字符串
            String data = ob.toString();
            // This first parameter build feeds only the log line; the request itself uses the
            // overload that also passes the user token.
            String paramString = Tool.getParams(data, getActivity(), "https://www.shop.example/rest/cart/delCarts.shtml").toString();
            Log.d(TAG, "服务器请求地址：http://www.shop.example/rest/cart/delCarts.shtml?" + paramString);
            //url、参数、用户身份key值
            x.http().post(Tool.getParams(data, getActivity(), "https://www.shop.example/rest/cart/delCarts.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "请求成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        // ret 1 reloads the cart, which also clears selections. Other codes show
                        // the server message, and a null parsed bean shows nothing.
                        if (bean.getRet() == 1) {
                            getData();
                        } else {
                            //请求失败
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(TAG, "http请求失败：" + ex.toString());
                    // Errors are logged; no message is shown to the user.
                    dialogDismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    dialogDismiss();
                }

                //用于在成功和各种异常请求是做的相同操作
                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });

        }
    }


    /**
     * Loads the whole cart. Because the fields are replaced before the request, the adapter keeps
     * showing the old lists until onSuccess reaches refreshUi.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {//没网络情况下，直接进入没网页面
            Tool.goNoNetWork(getActivity());
        } else {//有网络的时候才去请求
            loadingDialog.show();
            // Both lists are replaced rather than cleared, so the adapter's current lists stay
            // intact until refreshUi swaps in the new ones.
            mShopingCarList = new ArrayList<>();
            mChildList = new ArrayList<>();
//生成JSONObject对象，作为请求服务器的参数
            JSONObject ob = new JSONObject();
//请求参数转为字符串
            String data = ob.toString();
            String paramString = Tool.getParams(data, getActivity(), "https://www.shop.example/rest/cart/myCartList.shtml").toString();
            Log.d(TAG, "服务器请求地址：http://www.shop.example/rest/cart/myCartList.shtml?" + paramString);
            //url、参数、用户身份key值
            x.http().post(Tool.getParams(data, getActivity(), "https://www.shop.example/rest/cart/myCartList.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e(TAG, "请求成功" + result);
                    // The dialog is dismissed first, so it closes even if parsing fails
                    // afterwards.
                    loadingDialog.dismiss();
                    try {
                        JSONObject object = new JSONObject(result);
                        // Any ret other than 1 shows the server's msg. A body that is not JSON, or
                        // one that lacks ret, is caught as JSONException and only logged.
                        if (object.getInt("ret") == 1) { // ret 1 为成功
                            mShopingCarList = new ArrayList<>();
                            JSONArray jsonArray = (JSONArray) object.get("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Gson maps each element of data onto a ShopingCarBean, and that
                                // bean's goods list becomes the shop's child list.
                                ShopingCarBean bean = new Gson().fromJson(jsonObject.toString(), ShopingCarBean.class);
                                mChildList.add(bean.getGoodsList());
                                mShopingCarList.add(bean);
                            }
                            // An empty cart hides the list and the edit action and shows the empty
                            // view; refreshUi runs only when at least one shop came back.
                            if (jsonArray.length() > 0) {
                                no_data_rl.setVisibility(View.GONE);
                                data_rl.setVisibility(View.VISIBLE);
                                action_tv.setVisibility(View.VISIBLE);
                                refreshUi();
                            } else {
                                no_data_rl.setVisibility(View.VISIBLE);
                                data_rl.setVisibility(View.GONE);
                                action_tv.setVisibility(View.GONE);
                            }
                            // The host's cart count is refreshed after every successful load,
                            // whether the cart is empty or not.
                            if (getActivity() instanceof MainActivity) {//更新底部图标商品数量信息
                                MainActivity mainActivity = (MainActivity) getActivity();
                                mainActivity.setCartNum();
                            }
                        } else {
                            //请求失败
                            ToastUtils.showToast(object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(TAG, "http请求失败：" + ex.toString());
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    loadingDialog.dismiss();
                }

                //用于在成功和各种异常请求是做的相同操作
                @Override
                public void onFinished() {
                    // Ends the pull-to-refresh animation whatever the outcome.
                    refresh.finishRefreshing();
                    loadingDialog.dismiss();
                }
            });

        }
    }

    /**
     * Points the adapter at the freshly loaded lists and expands every shop. It then clears both
     * maps, mSelectGoods and every shop's totals, so a reload always starts with nothing selected.
     */
    private void refreshUi() {
        if (mExpendableAdapter == null) {
            mExpendableAdapter = new MyListAdapter(getActivity(), mShopingCarList, mChildList);
            mExpandableListView.setAdapter(mExpendableAdapter);
        } else {
            // Assigning the fields directly is needed because getData created new list objects;
            // notifyDataSetChanged alone would keep showing the old ones.
            mExpendableAdapter.grouplist = mShopingCarList;
            mExpendableAdapter.childlist = mChildList;
            mExpendableAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < mShopingCarList.size(); i++) {//缺省时展开指定的group
            mExpandableListView.expandGroup(i);
        }
        mExpendableAdapter.isShopCheckMap.clear();
        mExpendableAdapter.isGoodCheckMap.clear();
        mSelectGoods.clear();
        mExpendableAdapter.setIsShopCheckMap(mExpendableAdapter.isShopCheckMap);
        mExpendableAdapter.setIsGoodCheckMap(mExpendableAdapter.isGoodCheckMap);
        for (int i = 0; i < mExpendableAdapter.grouplist.size(); i++) {
            mExpendableAdapter.grouplist.get(i).setNum(0);
            mExpendableAdapter.grouplist.get(i).setExpFree(0);
            mExpendableAdapter.grouplist.get(i).setPrice(0);
        }
        mExpendableAdapter.notifyDataSetChanged();

        // With both maps empty, this puts the select-all button into its unchecked state.
        refreshBottomCheckboxState();    //刷新底部全选按钮

    }

    /**
     * 修改购物车商品数量
     *
     * @param ids 购物车id
     * @param num 商品数量
     */
    public void updatenumHttpData(String ids, final int num) {
        // Sends the new quantity for one cart id, following the same network check, logging and
        // reload-on-success pattern as delateHttpData.
        if (!HttpUtil.isNetworkConnected(getActivity())) {//没网络情况下，直接进入没网页面
            Tool.goNoNetWork(getActivity());
        } else {//有网络的时候才去请求
//生成JSONObject对象，把参数放入JSONObject，作为JSONObject的参数请求服务器
            JSONObject ob = new JSONObject();
            try {
                // cartId is the id as a string, and num is the new count as an int.
                ob.put("cartId", ids);
                ob.put("num", num);
            } catch (JSONException e) {
                e.printStackTrace();
            }
//请求参数转为字符串
            String data = ob.toString();
            String paramString = Tool.getParams(data, getActivity(), "https://www.shop.example/rest/cart/updateCartCnt.shtml").toString();
            Log.d(TAG, "服务器请求地址：http://www.shop.example/rest/cart/updateCartCnt.shtml?" + paramString);
            //url、参数、用户身份key值
            x.http().post(Tool.getParams(data, getActivity(), "https://www.shop.example/rest/cart/updateCartCnt.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.d(TAG, "请求成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) { // ret 1 为成功
                            // A successful update reloads the cart, so selections are cleared
                            // after every quantity change.
                            getData();
                        } else {
                            //请求失败
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e(TAG, "http请求失败：" + ex.toString());
                    dialogDismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    dialogDismiss();
                }

                //用于在成功和各种异常请求是做的相同操作
                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });

        }
    }

    /**
     * @param bean 商品信息
     * @param msg  提示内容
     */
    public void editGoodCount(final GoodsBean bean, final String msg) {
        // Opens a dialog with a number field. Confirm checks the typed value against the minimum
        // and the storage before sending it.
        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(getActivity());
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String num = alertDialog.num_edittext.getText().toString();
                    // A blank field just closes the dialog without sending a request.
                    if (!TextUtils.isEmpty(num)) {
                        int nums = Integer.parseInt(num);
                        // Example: with a minimum of 5, input 3 shows the minimum toast and still
                        // closes the dialog.
                        if (nums < getMinNum(bean)) {
                            ToastUtils.showToast("商品数量不能小于" + getMinNum(bean) + "件");
                        } else {
                            if (nums > bean.getStorage()) {
                                ToastUtils.showToast("编辑的商品数量不能大于商品的库存");
                                // Exceeding storage returns before dismiss, so the dialog stays
                                // open for a corrected value.
                                return;
                            } else {
                                //调用服务器接口修改购物车商品数量
                                updatenumHttpData(bean.getId() + "", nums);
                            }
                        }
                    }
                    alertDialog.dismiss();
                } catch (Exception e) {
                    // Input that parseInt cannot read throws; the exception is caught and logged,
                    // and the dialog stays open.
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("忽略", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.show();
        // The number field is made visible only after show.
        alertDialog.setEditTextVisiable(true);
        //输入框输入内容监听
        alertDialog.num_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入数量大于库存时，设置为库存量
                if (!TextUtils.isEmpty(s.toString())) {
                    // Input above storage is replaced with the storage value. Example: with
                    // storage 8, typing 12 becomes "8"; setText fires this watcher again, but 8 is
                    // not above 8, so it stops there. A typed "0" is left as is for the confirm
                    // checks.
                    if (!s.toString().equals("0")) {
                        if (Integer.parseInt(s.toString()) > (bean.getStorage())) {
                            alertDialog.num_edittext
                                    .setText(bean.getStorage() + "");
                        }
                    }
                }
            }
        });

    }
}
