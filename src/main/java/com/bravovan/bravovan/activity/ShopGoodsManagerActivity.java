/*
 * Shows a store owner's goods by class: a left list of classes and a right list of goods, filtered
 * by a radio group whose state is 1 for goods on sale and 2 for goods taken off sale. Each resume
 * calls getData, which loads the classes and a first goods list. Picking a class or switching tabs
 * calls getClassData, which refetches goods for selectedClass and state. Row buttons either toggle
 * a good's sale state through operation or open an EditGoodWindow whose confirm handler validates
 * input and calls editGood. Both post to the same edit endpoint and, when ret is 1, refresh the
 * list through getClassData.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ShopGoodBean;
import com.bravovan.bravovan.bean.ShopGoodClassBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.EditGoodWindow;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_shop_goods_manager)
public class ShopGoodsManagerActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView titleTv;


    /**
     * Used only as the anchor view when the edit popup is shown centered.
     */
    @ViewInject(R.id.main)
    private View mainView;

    @ViewInject(R.id.radiogroup)
    private RadioGroup radioGroup;


    @ViewInject(R.id.class_listview)
    private ListView classListView;

    @ViewInject(R.id.good_listview)
    private ListView goodListView;

    /**
     * adapter1 draws the class list from classBeen and adapter2 draws the goods list from
     * goodBeen; both lists are replaced wholesale by the network callbacks.
     */
    private AAComAdapter<ShopGoodClassBean> adapter1;
    private AAComAdapter<ShopGoodBean> adapter2;

    /**
     * 1 means the on-sale tab and 2 the off-sale tab. It is sent as "state" in getClassData and
     * sets each goods row's button text when the row is bound. operation sends the opposite value
     * as the new goodsState.
     */
    private int state = 1;
    private List<ShopGoodClassBean> classBeen = new ArrayList<>();
    private List<ShopGoodBean> goodBeen = new ArrayList<>();
    /**
     * Stays null until the first getData result or a class click. getData sets it only while it is
     * null, so a choice made earlier survives later resumes.
     */
    private ShopGoodClassBean selectedClass = null;

    private UserBean user;
    /**
     * Holds the most recently opened popup; itemListener reads its inputs and dismisses it.
     */
    private EditGoodWindow window;
    /**
     * Keeps two decimals and at least one integer digit, e.g. 12.5 gives "12.50" and 0.5 gives
     * "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which uses the injected views such as titleTv and radioGroup.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // The stored user supplies the id for getData and the token sent with every request.
        user = SqlUtil.getUser();
        titleTv.setText("商品管理");

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.sort_item1://在售商品
                        state = 1;
                        // Rows read state only when they are bound, so the goods must be refetched
                        // for the new tab. With no class chosen yet, this waits for getData to
                        // pick one.
                        if (null != selectedClass) {
                            getClassData();
                        }
                        break;
                    case R.id.sort_item2://下架商品
                        state = 2;
                        if (null != selectedClass) {
                            getClassData();
                        }
                        break;
                }
            }
        });

        // The highlight compares ids, not references, because getData replaces classBeen with new
        // objects on every resume while selectedClass may still point into an older list.
        adapter1 = new AAComAdapter<ShopGoodClassBean>(context, R.layout.shop_good_class_item, classBeen) {
            @Override
            public void convert(AAViewHolder holder, final ShopGoodClassBean item) {
                holder.setText(R.id.name_tv, item.getName());
                if (null != selectedClass && selectedClass.getId() == item.getId()) {
                    holder.getImage(R.id.left_iv).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.name_tv).setBackgroundResource(R.color.white);
                } else {
                    holder.getImage(R.id.left_iv).setVisibility(View.GONE);
                    holder.getTextView(R.id.name_tv).setBackgroundResource(R.color.gray_bg);
                }
                // A click stores the class, fetches its goods for the current tab, then redraws
                // the class rows so the highlight moves to the new row.
                holder.getConvertView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedClass = item;
                        getClassData();
                        adapter1.notifyDataSetChanged();
                    }
                });
            }
        };
        adapter1.setNotShowNoData();
        classListView.setAdapter(adapter1);

        adapter2 = new AAComAdapter<ShopGoodBean>(context, R.layout.shop_good_item, goodBeen) {
            @Override
            public void convert(AAViewHolder holder, final ShopGoodBean item) {
                // ORs in the strike-through flag so the original price is drawn crossed out while
                // the paint's other flags are kept.
                holder.getTextView(R.id.price_tv).getPaint().setFlags(holder.getTextView(R.id.price_tv).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.setText(R.id.name_tv, item.getGoodsName());
                Picasso.with(context).load(item.getGoodsImage())
                        .placeholder(R.mipmap.default_good_ic)
                        .error(R.mipmap.default_good_ic).into(holder.getImage(R.id.cover_iv));
                holder.setText(R.id.store_count_tv, "库存:" + item.getGoodsStorage());
                holder.setText(R.id.price_tv, "￥" + df.format(item.getGoodsPrice()));
                holder.setText(R.id.real_price_tv, "￥" + df.format(item.getGoodsPromotionPrice()));
                holder.setText(R.id.saled_count_tv, "销量:" + item.getGoodsSalenum());
                // On the on-sale tab the button takes a good off sale and editing is hidden. On
                // the off-sale tab it puts the good back on sale and the edit button shows, so
                // only off-sale goods can be edited.
                if (state == 1) {
                    holder.setText(R.id.oper_btn, "下架");
                    holder.setVisiable(R.id.edit_btn, View.GONE);
                } else {
                    holder.setText(R.id.oper_btn, "上架");
                    holder.setVisiable(R.id.edit_btn, View.VISIBLE);
                }

                holder.getBtn(R.id.edit_btn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window = new EditGoodWindow(context, itemListener, item);
                        window.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                    }
                });

                holder.getBtn(R.id.oper_btn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A plain string comparison: putting a good back on sale is refused only
                        // when its storage text is exactly "0".
                        if (state == 2 && item.getGoodsStorage().equals("0")) {
                            ToastUtils.showToast("库存不足，无法上架");
                        } else {
                            operation(item);
                        }
                    }
                });

                holder.getConvertView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Details open only for on-sale goods, passing the good's id under
                        // "goodsId".
                        if (state == 1) {
                            Intent intent = new Intent(context, ClassifyGoodsDetailActivity.class);
                            intent.putExtra("goodsId", item.getId());
                            enterActivity(intent);
                        } else {
                            ToastUtils.showToast(context,"下架商品无法查看详情");
                        }
                    }
                });
            }
        };
        adapter2.setNotShowNoData();
        goodListView.setAdapter(adapter2);
    }

    @Override
    protected void onResume() {
        // Reloads classes and goods each time the screen returns, for example after the goods
        // detail page.
        getData();
        super.onResume();
    }

    /**
     * Passed into every EditGoodWindow; it tells its cancel and confirm buttons apart by view id.
     */
    private View.OnClickListener itemListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    window.dismiss();
                    break;
                case R.id.sure_btn:
                    try {
                        // Checks run in order: price empty, discount price empty, storage empty,
                        // then discount not above price. For example, price "10" with discount
                        // "12" is refused, while "10" with "10" or "8" passes. Text that is not a
                        // number makes Double.valueOf throw, which the catch below reports.
                        if (TextUtils.isEmpty(window.getPrice())) {
                            ToastUtils.showToast("请输入价格");
                        } else if (TextUtils.isEmpty(window.getRealPrice())) {
                            ToastUtils.showToast("请输入折扣价");
                        } else if (TextUtils.isEmpty(window.getStorage())) {
                            ToastUtils.showToast("请输入库存");
                        } else if (Double.valueOf(window.getPrice()) < Double.valueOf(window.getRealPrice())) {
                            ToastUtils.showToast("折扣价不能大于价格");
                        } else {
                            // Storage is not parsed here; editGood parses it and may still refuse
                            // it after this window has already been dismissed.
                            editGood(window.getGoodId(), window.getPrice(), window.getRealPrice(), window.getStorage());
                            window.dismiss();
                        }
                    } catch (NumberFormatException e) {
                        ToastUtils.showToast("请输入正确的价格");
                    }
                    break;
            }
        }
    };


    /**
     * Sends the edited storage (as an int), price and discount price (as doubles) for one good. A
     * storage value such as "3.5" or "abc" fails Integer.valueOf, shows a toast and returns before
     * any request is sent.
     */
    private void editGood(int goodId, String price, String realPrice, String storage) {
        // With no connection it only calls Tool.goNoNetWork and sends nothing; the same guard
        // opens every request method here.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsStorage", Integer.valueOf(storage));
                ob.put("goodsPrice", Double.valueOf(price));
                ob.put("goodsPromotionPrice", Double.valueOf(realPrice));
                ob.put("id", goodId);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                ToastUtils.showToast("请输入正确的库存");
                return;
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());

            // Tool.getParams combines the JSON body, the endpoint and the user's token into the
            // request parameters.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/goods/editGoods.shtml", user.getTk()), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {

                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        ToastUtils.showToast(bean.getMsg());
                        // The server message is shown in either case. Only ret 1 refetches the
                        // current class and tab so the new values appear.
                        if (bean.getRet() == 1) {
                            getClassData();
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.showToast("操作失败，请稍后重试");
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
     * 上架 下架 操作
     */
    private void operation(ShopGoodBean bean) {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                // Sends the opposite of the current tab: on the on-sale tab (1) it sends 2, on the
                // off-sale tab (2) it sends 1. It uses the same endpoint as editGood but carries
                // only the state and id.
                ob.put("goodsState", state == 1 ? 2 : 1);
                ob.put("id", bean.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());

            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/goods/editGoods.shtml", user.getTk()), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {

                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        ToastUtils.showToast(bean.getMsg());
                        if (bean.getRet() == 1) {
                            // Refetching the current tab drops the good that just changed state
                            // from the visible list.
                            getClassData();
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.showToast("操作失败，请稍后重试");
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

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
            default:
                break;
        }
    }


    /**
     * Posts the user's id. The returned data may hold a "classList" and a "goods" array, and each
     * one is applied only if present.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", user.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());

            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/goods/getStoreForManager.shtml", user.getTk()), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {

                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 1) {
                            try {
                                JSONObject ob = new JSONObject(bean.getData());
                                if (ob.has("classList")) {
                                    Gson gson = new Gson();
                                    List<ShopGoodClassBean> rs = new ArrayList<>();
                                    Type type = new TypeToken<ArrayList<ShopGoodClassBean>>() {
                                    }.getType();
                                    rs = gson.fromJson(ob.getString("classList"), type);
                                    // The class list is replaced outright. Only on the first load,
                                    // or while nothing is selected, does the first class become
                                    // selected; otherwise the earlier choice is kept.
                                    classBeen = rs;
                                    if (null == selectedClass && classBeen.size() > 0) {
                                        selectedClass = classBeen.get(0);
                                    }
                                    // Starts a second request for the selected class. Its reply
                                    // arrives after this callback, so it replaces the "goods" list
                                    // set below once it lands.
                                    if (null != selectedClass) {
                                        getClassData();
                                    }

                                    // The adapter is handed the new list object because classBeen
                                    // now points to a different list than the one given at
                                    // construction.
                                    adapter1.resetData(classBeen);
                                    adapter1.notifyDataSetChanged();
                                }
                                if (ob.has("goods")) {
                                    Gson gson = new Gson();
                                    List<ShopGoodBean> rs = new ArrayList<>();
                                    Type type = new TypeToken<ArrayList<ShopGoodBean>>() {
                                    }.getType();
                                    rs = gson.fromJson(ob.getString("goods"), type);
                                    goodBeen = rs;

                                    adapter2.resetData(goodBeen);
                                    adapter2.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even after a parse failure. If "classList" is absent, classBeen
                            // keeps its previous contents, so the toast depends on what was loaded
                            // before.
                            if (classBeen == null || classBeen.size() == 0) {
                                ToastUtils.showToast(context, "您的店铺是空的");
                            }
                        } else {
                            // A ret other than 1 shows the server's message and changes nothing.
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Load failures are only printed; unlike the edit requests, no toast is shown.
                    ex.printStackTrace();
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
     * Reads the store id and id from selectedClass, so it needs a selected class; the tab listener
     * and getData check for one before calling. Replaces only the goods list and leaves the
     * classes untouched.
     */
    private void getClassData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("storeId", selectedClass.getStore_id());
                ob.put("classId", selectedClass.getId());
                ob.put("state", state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());

            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/goods/getStoreGoodsForManager.shtml", user.getTk()), new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {

                    MyLog.e("请求成功", "成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (null != bean) {
                        if (bean.getRet() == 1) {
                            try {
                                JSONObject ob = new JSONObject(bean.getData());

                                // Without a "goods" key the previous goods list stays on screen.
                                if (ob.has("goods")) {
                                    Gson gson = new Gson();
                                    List<ShopGoodBean> rs = new ArrayList<>();
                                    Type type = new TypeToken<ArrayList<ShopGoodBean>>() {
                                    }.getType();
                                    rs = gson.fromJson(ob.getString("goods"), type);
                                    goodBeen = rs;

                                    adapter2.resetData(goodBeen);
                                    adapter2.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
}
