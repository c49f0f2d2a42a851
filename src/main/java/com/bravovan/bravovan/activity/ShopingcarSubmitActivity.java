/*
 * Turns a shop-grouped cart passed in by intent into a server order. Each shop is shown as an
 * expanded group of goods, and the user picks delivery or pickup, an invoice and a remark per
 * shop, plus a shipping address from the server or the address screen. getPrice (flat or stepped
 * pricing) and getoneShopData (goods, shipping and shop totals) produce the money values, which
 * getAllShopData, the list footers and generateOrderHttp add up. The shop beans in mShopingCarList
 * are the shared state: list bindings, popup clicks and activity results write to them, and
 * generateOrderHttp reads them to build the request. A successful order opens the payment screen
 * and finishes this one.
 */
package com.bravovan.bravovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.bean.GoodsBean;
import com.bravovan.bravovan.bean.InvoiceBean;
import com.bravovan.bravovan.bean.MyAddressBean;
import com.bravovan.bravovan.bean.ShopingCarBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SoftHideKeyBoardUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.CustomExpandableListView;
import com.bravovan.bravovan.view.DispatchTypePop;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields are filled by
 * x.view().inject in onCreate, so they stay null until that call has run.
 */
@ContentView(R.layout.activity_shopingcar_submit)
public class ShopingcarSubmitActivity extends BaseActivity {

    private static String TAG = "ShopingcarSubmitActivity";

    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;

    @ViewInject(R.id.app_title_text)
    TextView app_title_text;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;

    /**
     * Only one of no_address_ly and address_ly is made visible at a time; refreshAddressUi chooses
     * which one from mMyAddressBean.
     */
    @ViewInject(R.id.no_address_ly)
    RelativeLayout no_address_ly;

    @ViewInject(R.id.address_ly)
    RelativeLayout address_ly;

    @ViewInject(R.id.name_tv)
    TextView name_tv;

    @ViewInject(R.id.phone_tv)
    TextView phone_tv;

    @ViewInject(R.id.address_tv)
    TextView address_tv;

    @ViewInject(R.id.is_default_tv)
    TextView is_default_tv;

    /**
     * 底部合计
     */
    @ViewInject(R.id.tv_fact_monery)
    TextView tv_fact_monery;


    /**
     * Made visible only when the cart holds more than one shop, both in initView and after an
     * invoice comes back.
     */
    @ViewInject(R.id.tip_tv)
    TextView tip_tv;

    /**
     * Group index of the shop whose invoice is being edited. It is written when rl_invoice is
     * tapped and read when InvoiceActivity returns with request code 3.
     */
    private int position;

    /**
     * Replaced in initView by the list from the intent. The adapter and click handlers then change
     * each bean's dispatch type, invoice and remark, and generateOrderHttp reads the final state.
     */
    private ArrayList<ShopingCarBean> mShopingCarList = new ArrayList<ShopingCarBean>();

    private MyListAdapter mExpendableAdapter;

    /**
     * Goods lists indexed by group position, filled by getAllShopData. The adapter reads its
     * children from this list, not from the shop beans.
     */
    private ArrayList<ArrayList<GoodsBean>> mChildList = new ArrayList<ArrayList<GoodsBean>>();

    /**
     * Null until the default-address request or the address screen supplies one; an id of 0 is
     * also shown as no address.
     */
    private MyAddressBean mMyAddressBean;

    /**
     * Last invoice returned by InvoiceActivity, after it has been marked as required.
     */
    private InvoiceBean mIncoiceBean;

    /**
     * Created in registerSuccessBroadcast and released in onDestroy.
     */
    private MyBroadcastReciver receiver;

    private int mFrom;

    @ViewInject(R.id.expandable_listview)
    CustomExpandableListView mexpandableListView;

    /**
     * Popup offering delivery or pickup for one shop. Its choices reach onClick as dispatchtype1
     * and dispatchtype2, and each of those branches dismisses it.
     */
    private DispatchTypePop mDispatchTypePop;

    /**
     * Views must be injected before initView uses them. The receiver is registered last so that a
     * payment-success broadcast closes this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        SoftHideKeyBoardUtil.assistActivity(this);
        // Only this action is listened for; MyBroadcastReciver calls finish when it arrives.
        registerSuccessBroadcast("pay_success");
    }

    /**
     * 注册成功广播器
     */
    public void registerSuccessBroadcast(String action) {
        // Each call creates a new receiver and stores it in the field, and onDestroy unregisters
        // only that one, so this must be called at most once per activity.
        receiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Builds the screen from the intent's shop list. It computes totals, attaches the adapter,
     * sets invoice defaults and expands every group, then starts the default-address request.
     */
    @Override
    protected void initView() {
        super.initView();
        // The same dialog is shown and hidden around both network requests through dialogShow and
        // dialogDismiss.
        loadingDialog = createLoadingDialog(context, "请稍等...");
        refresh.setPureScrollModeOn(true);
        app_title_text.setText("确认订单");
        // The caller must pass an ArrayList of ShopingCarBean under "list". A missing extra leaves
        // null here, and the size calls below would throw.
        mShopingCarList = (ArrayList<ShopingCarBean>) getIntent().getSerializableExtra("list");
        mDispatchTypePop = new DispatchTypePop(this, this);
        // Must run before the adapter is created, because it adds each shop's goods list to
        // mChildList and getChildrenCount indexes that list by group.
        double[] data = getAllShopData();

        // The first footer value is data[2], goods plus shipping for every shop whatever its
        // dispatch type. Binding a pickup shop's last row later overwrites it.
        tv_fact_monery.setText(Html.fromHtml(Tool.getColorHtmlText(context,
                R.color.text_default, "实付金额：")
                + Tool.getColorHtmlText(
                context,
                R.color.main_text_pressed_color,
                "¥" + Tool.priceFormat(data[2]))));//实付金额

        mexpandableListView.setGroupIndicator(null);
        mExpendableAdapter = new MyListAdapter(context, mShopingCarList, mChildList);
        mexpandableListView.setAdapter(mExpendableAdapter);
        // With an empty list neither branch runs, and tip_tv keeps the visibility from the layout.
        if (mShopingCarList.size() == 1) {
            tip_tv.setVisibility(View.GONE);
        } else if (mShopingCarList.size() > 1) {
            tip_tv.setVisibility(View.VISIBLE);
        }
        // Each shop starts with an invoice bean marked not required, so getChildView can call
        // isRequ without a null check. Every group is expanded so all goods are visible.
        for (int i = 0; i < mShopingCarList.size(); i++) {
            InvoiceBean bean = new InvoiceBean();
            bean.setRequ(false);
            mShopingCarList.get(i).setInvoiceBean(bean);
            mexpandableListView.expandGroup(i);
        }

        // Returning true consumes the click, so the user cannot collapse a shop group.
        mexpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                //返回true表示不能点击，返回false表示可点击
                return true;
            }
        });

        // Runs last. Until the reply arrives mMyAddressBean is null, and submitting shows the
        // select-address toast.
        addressDefaultHttp();

    }

    /**
     * Bound by the xUtils Event annotation. Both address layouts open AddressMangerActivity with
     * request code 1, and onActivityResult branches on the result code it returns.
     */
    @Event(value = {R.id.no_address_ly, R.id.address_ly, R.id.tv_submit, R.id.app_title_back})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.no_address_ly://如果没有地址获取地址
                Intent intent1 = new Intent();
                intent1.setClass(context, AddressMangerActivity.class);
                startActivityForResult(intent1, 1);

                break;
            case R.id.address_ly://如果有地址跳转到地址列表
                Intent intent2 = new Intent();
                intent2.setClass(context, AddressMangerActivity.class);
                startActivityForResult(intent2, 1);
                break;
            // All checks and the request body are handled inside generateOrderHttp.
            case R.id.tv_submit: //提交订单
                generateOrderHttp();
                break;
            case R.id.app_title_back://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Calls BaseActivity's handler first, then handles the two popup choices. The tapped view's
     * tag must be an Integer group index, since every branch casts it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Delivery is allowed when the shop's originPrice is 0, or when that shop's goods
            // total (slot 4 of getoneShopData) is at least originPrice.
            case R.id.dispatchtype1: { //超市配送
                mDispatchTypePop.dismiss();
                // data[2] is the total across all shops; the tapped shop's own goods total is what
                // gets compared with that shop's threshold below.
                double[] data = getAllShopData();

                //判断如果该分组的原始金额等于0，说明不存在免配送金额
                if (mShopingCarList.get((Integer) v.getTag()).getOriginPrice() == 0) {
                    tv_fact_monery.setText(Html.fromHtml(Tool.getColorHtmlText(context,
                            R.color.text_default, "实付金额：")
                            + Tool.getColorHtmlText(
                            context,
                            R.color.main_text_pressed_color,
                            "¥" + Tool.priceFormat(data[2]))));//实付金额

                    // The rebind redraws the last row of the group, where the dispatch label and
                    // shipping line live. getChildView can still switch the shop back to pickup if
                    // its goods total is below the threshold.
                    mShopingCarList.get((Integer) v.getTag()).setDispatchType(1);
                    mExpendableAdapter.notifyDataSetChanged();
                } else { //说明存在免配送金额
                    // Example: threshold 50 and shop goods total 48 shows "50.0元起超市配送" and
                    // leaves the dispatch type as it was.
                    int group = (Integer) v.getTag();
                    // Compares goods only; shipping is not part of the threshold. Example:
                    // threshold 50 and goods 50 passes, because the test is greater than or equal.
                    if (getoneShopData(mShopingCarList.get(group).getGoodsList(), mShopingCarList.get(group), group)[4] >= mShopingCarList.get(group).getOriginPrice()) {
                        tv_fact_monery.setText(Html.fromHtml(Tool.getColorHtmlText(context,
                                R.color.text_default, "实付金额：")
                                + Tool.getColorHtmlText(
                                context,
                                R.color.main_text_pressed_color,
                                "¥" + Tool.priceFormat(data[2]))));//实付金额
                        mShopingCarList.get((Integer) v.getTag()).setDispatchType(1);
                        mExpendableAdapter.notifyDataSetChanged();
                    } else {
                        // originPrice is joined as a raw double, so a threshold of 50 prints as
                        // "50.0".
                        ToastUtils.showToast(mShopingCarList.get((Integer) v.getTag()).getOriginPrice() + "元起超市配送");
                    }
                }
                break;
            }
            // Pickup always succeeds, with no threshold check.
            case R.id.dispatchtype2: { //自提
                mDispatchTypePop.dismiss();
                double[] data = getAllShopData();
                // Sets the footer to data[1], goods of all shops without any shipping. The rebind
                // that follows then replaces it with the mixed total computed in the pickup branch
                // of getChildView.
                tv_fact_monery.setText(Html.fromHtml(Tool.getColorHtmlText(context,
                        R.color.text_default, "实付金额：")
                        + Tool.getColorHtmlText(
                        context,
                        R.color.main_text_pressed_color,
                        "¥" + Tool.priceFormat(data[1])))); //实付金额
                mShopingCarList.get((Integer) v.getTag()).setDispatchType(2);
                mExpendableAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }


    /***
     * 得到商品的价格
     * @return double[] sumprice[0] 总价，sumprice[1] 单价
     */
    private double[] getPrice(GoodsBean bean) {

        // Slot 0 is quantity times unit price and slot 1 is the unit price. Both stay 0 when a
        // stepped item has an empty tier string or no tier matches its quantity.
        double sumprice[] = new double[2];

        // priceType is compared as a string; any value other than "2" uses the flat price.
        if ("2".equals(bean.getPriceType())) { //如果是阶梯商品

            try {
                // An empty step-price string skips parsing, so the item is priced at 0.
                if (!TextUtils.isEmpty(bean.getStepPrice())) {
                    JSONObject ob = new JSONObject(bean.getStepPrice());
                    Iterator<String> sterPriceIterator = ob.keys();
                    // Every tier that matches overwrites both slots, so with overlapping tiers the
                    // last match in JSONObject key order wins. Example: {"1-2":"10","3+":"8"} with
                    // quantity 4 matches only "3+", giving 32 and 8; with quantity 2 it gives 20
                    // and 10.
                    while (sterPriceIterator.hasNext()) {
                        String key = sterPriceIterator.next().toString();
                        // Tier prices are read as strings and parsed. A non-numeric price or bound
                        // throws NumberFormatException, which this method does not catch; only
                        // JSONException is caught.
                        double value = Double.parseDouble(ob.optString(key));
                        int num = bean.getNum();
                        //如果返回2-3
                        if (key.contains("-")) {
                            // Keys with a dash are inclusive ranges: "2-3" matches quantities 2
                            // and 3.
                            String[] numArray = key.split("-");
                            if (Integer.parseInt(numArray[0]) <= num && num <= Integer.parseInt(numArray[1])) {
                                sumprice[0] = num * value;
                                sumprice[1] = value;
                            }
                        }
                        //如果数量3+
                        else {
                            // Other keys drop their last character and are treated as a lower
                            // bound, so "3+" matches any quantity of 3 or more.
                            String num1 = key.substring(0, key.length() - 1);
                            if (Integer.parseInt(num1) <= num) {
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
            // Flat pricing parses getPrice each time. Example: quantity 3 at "2.5" gives 7.5 and
            // 2.5; a price that is not a number throws.
            sumprice[0] = bean.getNum() * Double.parseDouble(bean.getPrice());
            sumprice[1] = Double.parseDouble(bean.getPrice());
        }
        return sumprice;

    }

    /**
     * 计算整个商家订单商品的价格模型
     *
     * @return double[] data[0] 总计数量，data[1] 商品总计运费
     * data[3] 运费(商品总运费+商家配置的运费)
     * data[4] 商品总计金额, data[6] 该商家的总金额
     */
    public double[] getoneShopData(ArrayList<GoodsBean> list, ShopingCarBean shopbean, int groupPosition) {

        // Only slots 0, 1, 3, 4 and 6 are written here, so slots 2 and 5 read 0 in the sums below.
        // Example: item A with quantity 3, expFee "2", flat price 10; item B with quantity 1,
        // empty expFee, flat price 4; delivery 5. That gives count 4, item shipping 6, shipping
        // 11, goods 34 and shop total 45.
        double data[] = new double[7];

        // An empty free-price string leaves 0, which goes to the first branch; only a negative
        // parsed value reaches the second.
        double storeFreePrice = 0;

        if (!TextUtils.isEmpty(shopbean.getStoreFreePrice())) {
            storeFreePrice = Double.parseDouble(shopbean.getStoreFreePrice());
        }

        if (storeFreePrice >= 0) {

            for (int i = 0; i < list.size(); i++) {
                double num = list.get(i).getNum(); //得到购买的数量
                data[0] += num;
                data[4] += getPrice(list.get(i))[0];
                // Items with an empty expFee add nothing. The fee is per unit, so it is multiplied
                // by the quantity.
                if (!TextUtils.isEmpty(list.get(i).getExpFee())) {
                    double fee = Double.parseDouble(list.get(i).getExpFee()); //得到商品费用
                    data[1] += fee * num;
                }
            }

            //商家配送费 + 商品的运费   //商家配送费 + 商品的运费+ 加收配送费
            if (storeFreePrice > data[5]) {
                // Because slot 2 is 0 in this method, this and the other assignments to slot 3 all
                // come to item shipping plus the shop's delivery fee.
                data[3] = data[1] + data[2] + shopbean.getDelivery();
            } else {
                data[3] = data[1] + shopbean.getDelivery();
            }

        } else {

            for (int i = 0; i < list.size(); i++) {
                double num = list.get(i).getNum(); //得到购买的数量
                data[0] += num;
                data[4] += getPrice(list.get(i))[0];
                if (!TextUtils.isEmpty(list.get(i).getExpFee())) {
                    double fee = Double.parseDouble(list.get(i).getExpFee()); //得到商品费用
                    data[1] += fee * num;
                }
            }
            data[3] = data[1] + data[2] + shopbean.getDelivery();

        }

        // Goods plus shipping. Delivery shops send this value as orderAmount, and pickup shops
        // send slot 4 instead.
        data[6] = data[4] + data[3];

        return data;
    }

    /**
     * 返回全部店铺的配送费,
     *
     * @return double[] data[0] 运费，data[1] 商品金额总价,
     *         data[2] 总金额
     */
    public double[] getAllShopData() {
        // Adds shipping (slot 3) and goods (slot 4) over all shops, counting shipping even for
        // pickup shops. Example: shops with shipping 11 and 0 and goods 34 and 20 give {11, 54,
        // 65}.
        double[] sumdata = new double[3];
        for (int m = 0; m < mShopingCarList.size(); m++) {
            // Side effect: each call adds every shop's goods list to mChildList; the adapter reads
            // entries by group index.
            mChildList.add(mShopingCarList.get(m).getGoodsList());
            double[] oneshop = getoneShopData(mShopingCarList.get(m).getGoodsList(), mShopingCarList.get(m), m);
            sumdata[0] += oneshop[3];
            sumdata[1] += oneshop[4];
        }
        sumdata[2] = sumdata[1] + sumdata[0];
        return sumdata;
    }

    /**
     * True as soon as one shop is set to delivery (type 1); an empty cart gives false.
     */
    private boolean hasDeliveryShop() {
        for (ShopingCarBean bean : mShopingCarList) {
            if (bean.getDispatchType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 生成订单
     */
    private void generateOrderHttp() {
        // With no connection it only calls Tool.goNoNetWork and sends nothing.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            return;
        }
        // An address is required when any shop uses delivery; an address
        // with id 0 is treated as none.
        if (mMyAddressBean == null || (mMyAddressBean.getId() == 0 && hasDeliveryShop())) {
            ToastUtils.showToast("请选择收货地址");
            return;
        }
        // The dialog stays up while the body is built; the request callbacks close it.
        dialogShow();
        JSONObject ob = new JSONObject();
        try {
            double orderMonery = 0;//订单总金额
            JSONArray array = new JSONArray();
            // Example: shop A on delivery with goods 34 and total 45, and shop B on pickup with
            // goods 20. orderPrice is then 65, and the shippingFee entries are 11 and 0.
            for (int i = 0; i < mShopingCarList.size(); i++) {
                double[] d = getoneShopData(mShopingCarList.get(i).getGoodsList(), mShopingCarList.get(i), i);

                // The requested orderPrice and each shop entry count shipping only for delivery
                // shops (d[6]).
                if (mShopingCarList.get(i).getDispatchType() == 1) {
                    orderMonery += d[6];
                } else {
                    orderMonery += d[4];
                }
                JSONObject ob1 = new JSONObject();
                ob1.put("storeId", mShopingCarList.get(i).getStoreId());
                ob1.put("storeName", mShopingCarList.get(i).getStoreName());
                ob1.put("dispatchType", mShopingCarList.get(i).getDispatchType());
                // SqlUtil.getUser must return a logged-in user, since its id, name and token are
                // read here and in the request below.
                ob1.put("buyerId", SqlUtil.getUser().getId());
                ob1.put("buyerName", SqlUtil.getUser().getUserName());
                ob1.put("goodsAmount", d[4]);
                ob1.put("shippingFee", mShopingCarList.get(i).getDispatchType() == 1 ? d[3] : 0);
                ob1.put("orderAmount", mShopingCarList.get(i).getDispatchType() == 1 ? d[6] : d[4]);
                // Every shop entry is sent with the fixed order source "2".
                ob1.put("orderFrom", "2");

                JSONObject ob2 = new JSONObject();
                // A null or empty remark is sent as an empty string rather than being left out.
                if (TextUtils.isEmpty(mShopingCarList.get(i).getRemark())) {
                    ob2.put("orderMessage", "");
                } else {
                    ob2.put("orderMessage", mShopingCarList.get(i).getRemark());
                }
                //发票信息
                if (mShopingCarList.get(i).getInvoiceBean() != null && mShopingCarList.get(i).getInvoiceBean().isRequ()) {

                    // Built only when the shop's invoice is marked required. The fields come from
                    // the bean returned by InvoiceActivity, and a bean created by the radio
                    // buttons carries only its defaults.
                    JSONObject ob4 = new JSONObject();
                    ob4.put("type", mShopingCarList.get(i).getInvoiceBean().getType());
                    ob4.put("title", mShopingCarList.get(i).getInvoiceBean().getTitle());
                    ob4.put("company", mShopingCarList.get(i).getInvoiceBean().getCompany());
                    ob4.put("code", mShopingCarList.get(i).getInvoiceBean().getCode());
                    ob4.put("addr", mShopingCarList.get(i).getInvoiceBean().getReg_addr());
                    ob4.put("phone", mShopingCarList.get(i).getInvoiceBean().getReg_phone());
                    ob4.put("bname", mShopingCarList.get(i).getInvoiceBean().getReg_bname());
                    ob4.put("baccount", mShopingCarList.get(i).getInvoiceBean().getReg_baccount());
                    // invoiceInfo holds the invoice as a JSON string, not a nested object, and the
                    // type is also sent on its own. Shops without an invoice send empty strings
                    // for both.
                    ob2.put("invoiceInfo", ob4.toString());
                    ob2.put("invoiceType", mShopingCarList.get(i).getInvoiceBean().getType());
                } else {
                    ob2.put("invoiceInfo", "");
                    ob2.put("invoiceType", "");
                }

                //配送类型  1:超市配送, 2:上门自提

                if (mShopingCarList.get(i).getDispatchType() == 1) {
                    // Only delivery shops get an addressId; pickup entries leave the key out. The
                    // address was checked before the dialog was shown.
                    ob2.put("addressId", mMyAddressBean.getAddress_id());
                }
                ob1.put("orderCommon", ob2);

                JSONArray array1 = new JSONArray();

                // Each goods line sends only ids, quantity and buyer; money values are sent per
                // shop entry.
                for (int m = 0; m < mShopingCarList.get(i).getGoodsList().size(); m++) {
                    JSONObject ob3 = new JSONObject();
                    ob3.put("goodsId", mShopingCarList.get(i).getGoodsList().get(m).getGoodsId());
                    ob3.put("num", mShopingCarList.get(i).getGoodsList().get(m).getNum());
                    ob3.put("buyerId", SqlUtil.getUser().getId());
                    ob3.put("skuId", mShopingCarList.get(i).getGoodsList().get(m).getSkuId());
                    array1.put(ob3);
                }
                ob1.put("orderGoods", array1);
                array.put(ob1);
            }
            // The summed total is passed through Tool.getRoundingPrice before it is sent as
            // orderPrice.
            ob.put("orderPrice", Tool.getRoundingPrice(orderMonery));
            ob.put("order", array);

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the request below is still posted
            // with whatever the body held by then.
            e.printStackTrace();
        }
        Log.d("ssss", "请求数据" + ob.toString());

        // Tool.getParams combines the JSON body, the endpoint and the user's token into the xUtils
        // request.
        x.http().post(Tool.getParams(ob.toString(), this, "https://api.example/rest/order/generateOrder.shtml", SqlUtil.getUser().getTk()),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("请求成功", "请求成功" + result);
                        dialogDismiss();
                        // A null parse result does nothing beyond closing the dialog.
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.getRet() == 1) {
                                // The order data is parsed into GenerateOrderBean and passed to
                                // ShopingcarSubmitPayActivity under "bean", and this screen
                                // finishes.
                                GenerateOrderBean bean1 = new Gson().fromJson(bean.getData(), GenerateOrderBean.class);
                                Intent intent = new Intent();
                                intent.putExtra("bean", bean1);
                                intent.setClass(context, ShopingcarSubmitPayActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Any ret other than 1 shows the server's message and keeps the
                                // screen open, so the user can retry.
                                ToastUtils.showToast(bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    // xUtils calls onFinished after success, error or cancel, so the dialog is
                    // closed on every path even if an earlier call already closed it.
                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
    }


    /**
     * 默认地址
     */
    private void addressDefaultHttp() {
        // Called from initView and again when the address screen returns result 12.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
            return;
        }
        dialogShow();
        // The body is an empty JSON object; the user's token is passed through Tool.getParams.
        JSONObject ob = new JSONObject();
        Log.e("ssss", "herer is ob===>" + ob.toString());
        x.http().post(Tool.getParams(ob.toString(), this, "https://api.example/rest/appuser/address/getMyDefaultAddress.shtml", SqlUtil.getUser().getTk()),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("请求成功", "成功" + result);
                        dialogDismiss();
                        BaseBean bean = BaseBean.praseJSONObject(result);
                        if (bean != null) {
                            if (bean.getRet() == 1) {
                                // Replaces any address chosen earlier. A reply whose id is 0 still
                                // shows the no-address layout.
                                mMyAddressBean = new Gson().fromJson(bean.getData(), MyAddressBean.class);
                                refreshAddressUi();
                            } else {
                                ToastUtils.showToast(bean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
    }

    /**
     * 刷新收货地址信息
     */
    private void refreshAddressUi() {
        // Null and id 0 both show the empty-address layout; only a non-zero id fills the name,
        // phone and address views.
        if (mMyAddressBean != null) {
            if (mMyAddressBean.getId() != 0) {
                no_address_ly.setVisibility(View.GONE);
                address_ly.setVisibility(View.VISIBLE);
                name_tv.setText(mMyAddressBean.getName());
                phone_tv.setText(mMyAddressBean.getPhone());
                // The area text and the street address are joined with no separator.
                address_tv.setText(mMyAddressBean.getArea_info() + mMyAddressBean.getAddress());
                if (mMyAddressBean.is_default()) {
                    is_default_tv.setVisibility(View.VISIBLE);
                } else {
                    is_default_tv.setVisibility(View.GONE);
                }
            } else {
                no_address_ly.setVisibility(View.VISIBLE);
                address_ly.setVisibility(View.GONE);
            }

        } else {
            no_address_ly.setVisibility(View.VISIBLE);
            address_ly.setVisibility(View.GONE);
        }
    }

    /**
     * Request 1 is the address screen: result 1 carries the picked address under "bean", result 12
     * refetches the default, and result 0 changes nothing. Request 3 with result 2 is an invoice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) { //从地址管理回来
            mMyAddressBean = (MyAddressBean) data.getSerializableExtra("bean");
            refreshAddressUi();

        } else if (requestCode == 1 && resultCode == 12) { //从新增地址界面回来
            // The address screen returns result 12 without an address, so the default address is
            // fetched again.
            addressDefaultHttp();

        } else if (requestCode == 1 && resultCode == 0) { //从编辑地址回来

        } else if (requestCode == 3 && resultCode == 2) { //发票回来
            // The returned invoice is marked required and stored on the shop saved in position.
            // The rebind then shows rl_invoice with its type label.
            mIncoiceBean = (InvoiceBean) data.getSerializableExtra("bean");
            mIncoiceBean.setRequ(true);
            mShopingCarList.get(position).setInvoiceBean(mIncoiceBean);
            if (mExpendableAdapter == null) {
                mExpendableAdapter = new MyListAdapter(context, mShopingCarList, mChildList);
                mexpandableListView.setAdapter(mExpendableAdapter);
            } else {
                mExpendableAdapter.grouplist = mShopingCarList;
                mExpendableAdapter.childlist = mChildList;
                mExpendableAdapter.notifyDataSetChanged();
            }
            if (mShopingCarList.size() == 1) {
                tip_tv.setVisibility(View.GONE);
            } else if (mShopingCarList.size() > 1) {
                tip_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate before the activity is torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Shops are the groups and their goods are the children. The activity can reassign grouplist
     * and childlist before calling notifyDataSetChanged. Binding a shop's last child can change
     * that shop's dispatch type and the screen footer.
     */
    class MyListAdapter extends BaseExpandableListAdapter {

        public ArrayList<ShopingCarBean> grouplist;

        public ArrayList<ArrayList<GoodsBean>> childlist;

        private LayoutInflater mInflater;

        public MyListAdapter(Context mContext,
                             ArrayList<ShopingCarBean> groupList, ArrayList<ArrayList<GoodsBean>> childList) {
            mInflater = LayoutInflater.from(mContext);
            grouplist = groupList;
            childlist = childList;
        }

        @Override
        public int getGroupCount() {
            return grouplist.size();
        }

        /**
         * Reads childlist by group index, so childlist must hold at least as many lists as there
         * are shops.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return childlist.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return grouplist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childlist.get(groupPosition).get(childPosition);
        }

        /**
         * Positions are used as ids, and hasStableIds returns false to match.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Uses the view-holder pattern. The divider above a shop is hidden for the first shop, and
         * only the store name is bound.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_shopingcar_submit_shop, null);
                holder = new ViewHolder();
                holder.line_view = convertView.findViewById(R.id.line_view);
                holder.shop_rl = (RelativeLayout) convertView.findViewById(R.id.shop_rl);
                holder.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
                holder.shoptextView = (TextView) convertView.findViewById(R.id.tv_shop_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (groupPosition == 0) {
                holder.line_view.setVisibility(View.GONE);
            } else {
                holder.line_view.setVisibility(View.VISIBLE);
            }

            holder.shoptextView.setText(grouplist.get(groupPosition).getStoreName());
            return convertView;
        }

        /**
         * Binds one goods row. The last row of each shop also shows that shop's totals, dispatch
         * choice and invoice state, and every bind attaches fresh listeners that write back into
         * the shop bean.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ViewHolder holder1;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_shopingcar_submit_goods, null);
                holder1 = new ViewHolder();
                holder1.white_view = convertView.findViewById(R.id.white_view);
                holder1.good_rl = (RelativeLayout) convertView.findViewById(R.id.good_rl);
                holder1.imageview = (ImageView) convertView.findViewById(R.id.imageview);
                holder1.tv_good_name = (TextView) convertView.findViewById(R.id.tv_good_name);
                holder1.tv_spec = (TextView) convertView.findViewById(R.id.tv_spec);
                holder1.tv_monery = (TextView) convertView.findViewById(R.id.tv_monery);
                holder1.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder1.remark_et = (EditText) convertView.findViewById(R.id.remark_et);
                holder1.rl_invoice = (RelativeLayout) convertView.findViewById(R.id.rl_invoice);
                holder1.invoice_type_tv = (TextView) convertView.findViewById(R.id.invoice_type_tv);

                holder1.radiogroup = (RadioGroup) convertView.findViewById(R.id.radiogroup);
                holder1.radiogroup_invoice_no = (RadioButton) convertView.findViewById(R.id.radiogroup_invoice_no);
                holder1.radiogroup_invoice_yes = (RadioButton) convertView.findViewById(R.id.radiogroup_invoice_yes);

                holder1.ly_sum = (LinearLayout) convertView.findViewById(R.id.ly_sum);
                holder1.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
                holder1.tv_ems = (TextView) convertView.findViewById(R.id.tv_ems);
                holder1.tv_ems_hint = (TextView) convertView.findViewById(R.id.tv_ems_hint);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder) convertView.getTag();
            }

            // Views are reused, so every listener below is attached again on each bind; the
            // remark watcher from an earlier bind is removed first.
            final GoodsBean goodsBean = childlist.get(groupPosition).get(childPosition);

            // The image is loaded through the ImageLoader singleton into the recycled ImageView.
            ImageLoader.getInstance().displayImage(goodsBean.getGoods_image(), holder1.imageview);
            holder1.tv_good_name.setText(goodsBean.getGoodsName());
            holder1.tv_num.setText("x" + goodsBean.getNum());

            // Shows the unit price from getPrice, so a stepped item shows the tier price for its
            // current quantity.
            holder1.tv_monery.setText("¥" + Tool.priceFormat(getPrice(goodsBean)[1]));

            // The white spacer is hidden only above a shop's first item.
            if (childPosition == 0) {
                holder1.white_view.setVisibility(View.GONE);
            } else {
                holder1.white_view.setVisibility(View.VISIBLE);
            }
            // The totals block is shown only on a shop's last item, so each shop shows it once.
            if (childPosition == childlist.get(groupPosition).size() - 1) {
                holder1.ly_sum.setVisibility(View.VISIBLE);
                double[] data = getoneShopData(childlist.get(groupPosition), grouplist.get(groupPosition), groupPosition);
                // When a shop has a free-delivery threshold, the hint shows it. A goods total
                // below the threshold switches the shop to pickup during binding, which also
                // changes what generateOrderHttp sends. Example: threshold 50 with goods 48
                // becomes pickup even if delivery was chosen.
                if (mShopingCarList.get(groupPosition).getOriginPrice() > 0) {//有免配送金额的情况
                    holder1.tv_ems_hint.setVisibility(View.VISIBLE);
                    holder1.tv_ems_hint.setText("(购物满" + Tool.priceFormat(mShopingCarList.get(groupPosition).getOriginPrice()) + "元，商家提供配送服务)");
                    // 如果小于该值就是自提
                    if (!(data[4] >= mShopingCarList.get(groupPosition).getOriginPrice())) {
                        mShopingCarList.get(groupPosition).setDispatchType(2);
                    }
                } else {
                    holder1.tv_ems_hint.setVisibility(View.GONE);
                }
                // Delivery shows the shop's shipping from getoneShopData; this branch does not
                // touch the screen footer.
                if (mShopingCarList.get(groupPosition).getDispatchType() == 1) {//超市配送
                    holder1.tv_ems.setText("超市配送");

                    holder1.tv_sum.setText(Html.fromHtml(Tool.getColorHtmlText(context,
                            R.color.text_default, "共" + (int) data[0] + "件      商品总额：")
                            + Tool.getColorHtmlText(
                            context,
                            R.color.main_text_pressed_color,
                            "¥" + Tool.priceFormat(data[4]))
                            + Tool.getColorHtmlText(context,
                            R.color.text_default, "\n运费：")
                            + Tool.getColorHtmlText(
                            context,
                            R.color.main_text_pressed_color,
                            "¥" + Tool.priceFormat(data[3]))));

                } else {//自提
                    // Pickup shows shipping as ¥0.00 and recomputes the whole footer.
                    holder1.tv_ems.setText("自提");
                    // The footer shows the sum of all shops: goods alone for pickup shops, goods
                    // and shipping for delivered ones.
                    double sum = 0;
                    for (int m = 0; m < grouplist.size(); m++) {
                        double[] one = getoneShopData(grouplist.get(m).getGoodsList(), grouplist.get(m), m);
                        sum += grouplist.get(m).getDispatchType() == 1 ? one[6] : one[4];
                    }
                    // Binding any pickup shop's last row overwrites the footer set by initView or
                    // onClick with this mixed sum.
                    tv_fact_monery.setText(Html.fromHtml(Tool.getColorHtmlText(context,
                            R.color.text_default, "实付金额：")
                            + Tool.getColorHtmlText(
                            context,
                            R.color.main_text_pressed_color,
                            "¥" + Tool.priceFormat(sum))));

                    holder1.tv_sum.setText(Html.fromHtml(Tool.getColorHtmlText(context,
                            R.color.text_default, "共" + (int) data[0] + "件      商品总额：")
                            + Tool.getColorHtmlText(
                            context,
                            R.color.main_text_pressed_color,
                            "¥" + Tool.priceFormat(data[4]))
                            + Tool.getColorHtmlText(context,
                            R.color.text_default, "\n运费：")
                            + Tool.getColorHtmlText(
                            context,
                            R.color.main_text_pressed_color,
                            "¥0.00")));
                }
            } else {
                holder1.ly_sum.setVisibility(View.GONE);
            }

            // Non-null because initView gives each shop a bean and every later assignment stores a
            // new or returned bean.
            final InvoiceBean invoiceBean = mShopingCarList.get(groupPosition).getInvoiceBean();
            if (!invoiceBean.isRequ()) {
                holder1.rl_invoice.setVisibility(View.GONE);
            } else {
                holder1.rl_invoice.setVisibility(View.VISIBLE);
                // Only types 1, 2 and 3 have labels; any other type leaves the text as it was.
                if (invoiceBean.getType() == 1) {
                    holder1.invoice_type_tv.setText("个人普通发票");
                } else if (invoiceBean.getType() == 2) {
                    holder1.invoice_type_tv.setText("单位发票");
                } else if (invoiceBean.getType() == 3) {
                    holder1.invoice_type_tv.setText("增值税发票");
                }
            }

            // Either choice replaces the shop's invoice with a new bean that sets only requ, so
            // details entered earlier are dropped. The refresh then shows or hides rl_invoice.
            holder1.radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                    switch (i) {
                        case R.id.radiogroup_invoice_no: //不需要发票
                            InvoiceBean invoiceBean1 = new InvoiceBean();
                            invoiceBean1.setRequ(false);
                            mShopingCarList.get(groupPosition).setInvoiceBean(invoiceBean1);
                            if (mExpendableAdapter == null) {
                                mExpendableAdapter = new MyListAdapter(context, mShopingCarList, mChildList);
                                mexpandableListView.setAdapter(mExpendableAdapter);
                            } else {
                                mExpendableAdapter.grouplist = mShopingCarList;
                                mExpendableAdapter.childlist = mChildList;
                                mExpendableAdapter.notifyDataSetChanged();
                            }
                            break;
                        case R.id.radiogroup_invoice_yes: //需要发票
                            InvoiceBean invoiceBean2 = new InvoiceBean();
                            invoiceBean2.setRequ(true);
                            mShopingCarList.get(groupPosition).setInvoiceBean(invoiceBean2);
                            if (mExpendableAdapter == null) {
                                mExpendableAdapter = new MyListAdapter(context, mShopingCarList, mChildList);
                                mexpandableListView.setAdapter(mExpendableAdapter);
                            } else {
                                mExpendableAdapter.grouplist = mShopingCarList;
                                mExpendableAdapter.childlist = mChildList;
                                mExpendableAdapter.notifyDataSetChanged();
                            }

                            break;
                    }
                }
            });


            // Saves the group in position before starting InvoiceActivity with request code 3, and
            // passes the shop's current invoice under "bean".
            holder1.rl_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = groupPosition;
                    Intent intent = new Intent();
                    intent.setClass(context, InvoiceActivity.class);
                    intent.putExtra("bean", invoiceBean);
                    startActivityForResult(intent, 3);
                }
            });

            // A recycled row's old watcher still writes to the group it was bound to, so it must
            // be detached before the new one is added.
            if (holder1.remarkWatcher != null) {
                holder1.remark_et.removeTextChangedListener(holder1.remarkWatcher);
            }
            // Every edit is stored as the remark of this row's shop, so all item rows of one shop
            // write the same remark field that generateOrderHttp sends.
            holder1.remarkWatcher = new TextWatcher() { // 输入框监听

                CharSequence temp;//监听前的文本
                int editStart;//光标开始位置
                int editEnd;//光标结束位置

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    temp = s;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    editStart = holder1.remark_et.getSelectionStart();
                    editEnd = holder1.remark_et.getSelectionEnd();
                    // Above 140 characters it shows a toast, deletes from just before the cursor
                    // to the end of the selection, puts the text back and restores the cursor.
                    if (temp.length() > 140) {
                        Toast.makeText(context, "输入的字数最多140个字！", Toast.LENGTH_SHORT).show();
                        s.delete(editStart - 1, editEnd);
                        int tempSelection = editStart;
                        holder1.remark_et.setText(s);
                        holder1.remark_et.setSelection(tempSelection);

                        mShopingCarList.get(groupPosition).setRemark(s.toString());
                    }
                    // Runs on both paths, so the stored remark always matches the latest text.
                    mShopingCarList.get(groupPosition).setRemark(s.toString());
                }
            };
            holder1.remark_et.addTextChangedListener(holder1.remarkWatcher);

            // The tag carries the group index to the click handler, which passes it to the popup
            // before showing it.
            holder1.tv_ems.setTag(groupPosition);
            holder1.tv_ems.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mDispatchTypePop.setGroupPosition((Integer) v.getTag());
                    // The popup is anchored to the view with id foot in this activity's layout.
                    mDispatchTypePop.showAtLocation(
                            (View) findViewById(R.id.foot),
                            0, 0, 0);

                }
            });


            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Shared by group and child rows. Group rows fill the first four fields and child rows
         * fill the rest.
         */
        class ViewHolder {
            View line_view;
            RelativeLayout shop_rl;
            TextView shoptextView;
            TextView tv_order;

            View white_view;//白色布局
            RelativeLayout good_rl;
            ImageView imageview;
            TextView tv_good_name;
            TextView tv_spec;
            TextView tv_monery;
            TextView tv_num;//购买的数量

            EditText remark_et;//备注
            /**
             * Kept so the next bind of this row can detach it.
             */
            TextWatcher remarkWatcher;

            RelativeLayout rl_invoice;
            TextView invoice_type_tv;
            RadioGroup radiogroup;
            RadioButton radiogroup_invoice_no;
            RadioButton radiogroup_invoice_yes;

            LinearLayout ly_sum;
            TextView tv_sum;
            TextView tv_ems;
            TextView tv_coupon;
            TextView tv_ems_hint;
        }
    }


    /**
     * Closes this screen when the payment-success broadcast arrives.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pay_success")) {
                finish();
            }
        }
    }


}
