/*
 * Shows one order's details and lets the user act on it according to its order state, refund
 * state, review state and the screen mode passed in. onCreate reads the order number and mode from
 * the Intent, and initView binds the views. onResume calls getOrders, so every return to the
 * screen reposts the detail request and rebuilds the page from the fresh MineOrderDetailBean kept
 * in baseBean. That response fills the texts, starts the express lookup in getDetail, and binds
 * each action button to an OrderListener that carries the order data and an action key. Actions
 * that change the order go through a DiaListener confirmation or the refund popups, then post to
 * the order service with the user's token and close the screen on success. Paying first loads the
 * account balance and then hands off to the payment screen.
 */
package com.bravovan.bravovan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.MineOrderListAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.FaPiaoBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.bean.MineAccontBean;
import com.bravovan.bravovan.bean.MineOrderDetailBean;
import com.bravovan.bravovan.bean.MineOrderListBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.MineSportBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.GoPayBackWindow;
import com.bravovan.bravovan.view.PayBackWindow;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles clicks for the views wired in initView: back, logistics row, shop row, invoice row and
 * deposit icon. The shop row and deposit icon listeners are replaced by OrderListener instances
 * once an order loads.
 */
public class MineOrderDetailActivity extends MineBaseActivity implements View.OnClickListener{
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Last parsed detail response. It is null until getOrders first parses a reply and is replaced
     * on every reload. The shop and invoice clicks read it, and getDetail depends on it being set
     * before it runs.
     */
    private MineOrderDetailBean baseBean;
    /**
     * Action rows and page sections whose visibility is worked out again from order state, refund
     * state and type each time the detail loads.
     */
    private LinearLayout sportLay,shopLay,btnPayLay,btnSendLay,btnReceiveLay,btnPayBackLay,btnCompleteLay,conSellerLay,goodLay,infoLay,refound_top_layout,address_layout,pay_back_layout,order_top_layout;
    private ImageView refoundIcIv,fapiaoIv;
    /**
     * Texts filled from the detail response. The pay_back_* views show the refund request,
     * payBackStateTv the refund-mode header and payback_state_tv the refund status line.
     */
    private TextView exStateTv,exTimeTv,storeNameTv,stateTv,receNameTv,mDispatchType,phoneTv,addressTv,orderNoTv,yunfeiTv,fapiaoTv,liuyanTv,jineTv
           ,pay_back_money_tv,pay_back_resion_tv,pay_back_time_tv,payBackStateTv,payback_state_tv,refusedresion_tv;
    private TextView conSellerTv;
    private Button payBackBtn;
    private Button commBtn;
    private TextView commedTv,outCommTv;
    private RelativeLayout fapiao_layout;
    private View mainView;
    //发票
    private FaPiaoBean faPiaoBean;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.CALL_PHONE" };
    /**
     * Request code that onRequestPermissionsResult matches to dial tel; 1010 is the other code it
     * handles, which dials phone.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * orderSn comes from the Intent and is sent as orderId in getOrders. phone is stored by the
     * phone action so a later permission result can dial the same number.
     */
    private String orderSn, tel,phone;
    /**
     * Screen mode from the Intent, default 0. Mode 0 offers the refund request. Any other value
     * makes payBackBtn call the buyer. Mode 1 swaps the seller-contact button for shipment
     * confirmation, and mode 2 shows the refund header in place of the order sections.
     */
    private int type = 0;
    /**
     * Refund popups. payBackWindow opens first, and its click closes it and opens goPayBackWindow
     * to collect a reason. They are fields so the inner listeners can reach and dismiss them.
     */
    private PayBackWindow payBackWindow;
    private GoPayBackWindow goPayBackWindow;
    /**
     * Deposit-status icon. Its image is chosen from baozhengjin_status after each load.
     */
    private ImageView isPayBond;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_detail_layout);
        context = this;
        mInflater = LayoutInflater.from(context);
        orderSn = getIntent().getStringExtra("orderSn");
        // A missing extra gives 0, the mode with the refund-request button.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }
    /**
     * Spinner shown while the account balance for payment loads. It is created in initView, shown
     * by the pay action and closed by getAccont.
     */
    public Dialog loadingDialog;
    @Override
    public void initView(){
        loadingDialog = createLoadingDialog(context,"请稍等...");
        mainView = findViewById(R.id.main_ly);
        titleTv = (TextView)findViewById(R.id.titleTv);
        titleTv.setText("订单详情");
        backLay = (RelativeLayout)findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        sportLay = (LinearLayout)findViewById(R.id.sportLay);
        sportLay.setOnClickListener(this);
        goodLay = (LinearLayout)findViewById(R.id.goodLay);
        infoLay = (LinearLayout)findViewById(R.id.infoLay);
        yunfeiTv = (TextView)findViewById(R.id.yunfeiTv);
        fapiaoTv = (TextView)findViewById(R.id.fapiaoTv);
        fapiaoIv = (ImageView)findViewById(R.id.fapiao_right_iv);
        liuyanTv = (TextView)findViewById(R.id.liuyanTv);
        jineTv = (TextView)findViewById(R.id.jineTv);
        fapiao_layout = (RelativeLayout)findViewById(R.id.fapiao_layout);
        pay_back_resion_tv = (TextView)findViewById(R.id.pay_back_resion_tv);
        pay_back_money_tv = (TextView)findViewById(R.id.pay_back_money_tv);
        pay_back_time_tv = (TextView)findViewById(R.id.pay_back_time_tv);
        refusedresion_tv = (TextView)findViewById(R.id.refusedresion_tv);
        stateTv = (TextView)findViewById(R.id.stateTv);
        orderNoTv = (TextView)findViewById(R.id.orderNoTv);
        receNameTv = (TextView)findViewById(R.id.receNameTv);
        phoneTv = (TextView)findViewById(R.id.phoneTv);
        addressTv = (TextView)findViewById(R.id.addressTv);
        conSellerTv = (TextView)findViewById(R.id.conSellerTv);
        shopLay = (LinearLayout)findViewById(R.id.shopLay);
        // Before the first load, the baseBean null check in onClick is all that guards this row.
        // After loading, OrderListener replaces the listener.
        shopLay.setOnClickListener(this);
        fapiao_layout.setOnClickListener(this);
        storeNameTv = (TextView)findViewById(R.id.storeNameTv);
        btnPayLay = (LinearLayout)findViewById(R.id.btnPayLay);
        btnSendLay = (LinearLayout)findViewById(R.id.btnSendLay);
        btnReceiveLay = (LinearLayout)findViewById(R.id.btnReceiveLay);
        btnPayBackLay = (LinearLayout)findViewById(R.id.btnPayBackLay);
        btnCompleteLay = (LinearLayout)findViewById(R.id.btnCompleteLay);
        order_top_layout = (LinearLayout)findViewById(R.id.order_top_layout);
        address_layout = (LinearLayout)findViewById(R.id.address_layout);
        pay_back_layout = (LinearLayout)findViewById(R.id.pay_back_layout);
        refound_top_layout = (LinearLayout)findViewById(R.id.refound_top_layout);
        conSellerLay = (LinearLayout)findViewById(R.id.conSellerLay);
        commBtn = (Button)findViewById(R.id.commBtn);
        commedTv = (TextView)findViewById(R.id.commedTv);
        outCommTv = (TextView)findViewById(R.id.outCommTv);
        exStateTv = (TextView)findViewById(R.id.exStateTv);
        exTimeTv = (TextView)findViewById(R.id.exTimeTv);
        mDispatchType = (TextView) findViewById(R.id.dispatchtype);
        refoundIcIv = (ImageView)findViewById(R.id.refound_ic_iv);
        payBackStateTv = (TextView)findViewById(R.id.pay_back_state_tv);
        payback_state_tv = (TextView)findViewById(R.id.payback_state_tv);
        isPayBond = (ImageView) findViewById(R.id.is_pay_bound);
        isPayBond.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so changes made on screens opened from here, such as paying or
        // commenting, show when the user comes back.
        super.onResume();
        getOrders();
    }

    /**
     * Rebuilds the goods rows from the response. Each item gets one inflated row with name, price,
     * quantity, image and first spec, and a click on the row opens that product.
     */
    private void initGoodView(List<MineOrderDetailBean.DataBean.GoodsListBean> goodList){
        // Clearing first matters because onResume reloads the page. Without it, each reload would
        // append another copy of every item.
        if(goodLay.getChildCount()>0){
            goodLay.removeAllViews();
        }
        for(int i=0;i<goodList.size();i++){
            MineOrderDetailBean.DataBean.GoodsListBean mbean = goodList.get(i);
            // Inflated with no parent, so the row root's layout_ attributes are dropped and
            // addView gives it default params.
            View view = mInflater.inflate(R.layout.mine_order_add_item, null);
            TextView goodNameTv = (TextView)view.findViewById(R.id.goodNameTv);
            TextView goodPriceTv = (TextView)view.findViewById(R.id.goodPriceTv);
            TextView goodNumTv = (TextView)view.findViewById(R.id.goodNumTv);
            ImageView orderGoodIv = (ImageView)view.findViewById(R.id.orderGoodIv);
            TextView proNameTv = (TextView)view.findViewById(R.id.proNameTv);
            TextView proValueTv = (TextView)view.findViewById(R.id.proValueTv);
            goodNameTv.setText(mbean.getSku_name());
            double dd = mbean.getPrice();
            // String.valueOf on a double: 12.5 shows as ￥12.5, and 12 shows as ￥12.0.
            goodPriceTv.setText("￥"+String.valueOf(dd));
            goodNumTv.setText("x"+goodList.get(i).getNum());
            MineUtils.setImage(context,mbean.getGoods_image(),orderGoodIv);
            view.setOnClickListener(new GoodListener(mbean));
            // Only the first comma-separated spec name and value are shown. For example, prop
            // "a,b" with pvalue "x,y" shows 规格： a and x. With an empty prop, the two spec views
            // keep their layout text.
            if(!mbean.getProp().equals("")){
                String namestr[] = mbean.getProp().split(",");
                String valuestr[] = mbean.getPvalue().split(",");
                proNameTv.setText("规格： "+namestr[0].toString());
                proValueTv.setText(valuestr[0]);
            }
            goodLay.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the same rules screen as the "bound" OrderListener. This path only runs before
            // the first load replaces the listener.
            case R.id.is_pay_bound:
                Intent i = new Intent();
                i.setClass(this, BoundRulesActivity.class);
                enterActivity(i);
                break;
            case R.id.backLay:
                finish();
                break;
            case R.id.sportLay:
                Intent i_2 = new Intent();
                // Passes the whole detail bean to the logistics screen.
                i_2.putExtra("bean", baseBean);
                i_2.setClass(context, OrderSportActivity.class);
                startActivity(i_2);
                break;
            case R.id.shopLay:
                if(baseBean != null){
                    Intent i_3 = new Intent();
                    i_3.putExtra("id", baseBean.getData().getStore_id());
                    i_3.setClass(context, ShopInfoActivity.class);
                    startActivity(i_3);
                }
                break;
            case R.id.fapiao_layout:
                // Opens invoice details only after a load has set faPiaoBean, and passes the order
                // amount along with it.
                if(faPiaoBean!=null){
                    Intent intent = new Intent(context,FaPiaoDetailActivity.class);
                    intent.putExtra("bean",faPiaoBean);
                    intent.putExtra("money",baseBean.getData().getOrder_amount());
                    enterActivity(intent);
                }
                break;
        }
    }
    /**
     * Posts the order number and rebuilds the whole page from the reply. It is called from
     * onResume.
     */
    private void getOrders(){
        // When offline it hands off to Tool.goNoNetWork and sends nothing, so the page keeps
        // whatever it showed before.
        if(!HttpUtil.isNetworkConnected(this)){
            Tool.goNoNetWork(context);
        }else{
            JSONObject ob = new JSONObject();
            try {
                ob.put("orderId", orderSn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String data = ob.toString();

            // Tool.getParams wraps the JSON body, the endpoint and the user's token. Every order
            // request in this class is built the same way.
            RequestParams params = Tool.getParams(data, context, "https://api.shop.example/rest/order/orderDetail.shtml",user.getTk());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("order"," order sn====>"+orderSn);
                    Log.e("result",result);
                    Gson gson = new Gson();
                    // Stored in the field so the click handlers, getDetail and the invoice row see
                    // this response.
                    baseBean = gson.fromJson(result, MineOrderDetailBean.class);
                    final MineOrderDetailBean.DataBean bean = baseBean.getData();
                    if(baseBean.getRet()==1){
                        // Started before the views are filled. It reads baseBean, fetches tracking
                        // asynchronously and fills exStateTv and exTimeTv when its reply arrives.
                        getDetail();
                        // Overwritten further down by the order number, so orderNoTv ends up
                        // showing order_sn.
                        orderNoTv.setText(baseBean.getData().getShipping_code());
                        storeNameTv.setText(baseBean.getData().getStore_name());
                        initGoodView(baseBean.getData().getGoodsList());
                        // Dispatch type 1 shows supermarket delivery; every other value shows self
                        // pickup.
                        if (baseBean.getData().getDispatch_type()==1){
                            mDispatchType.setText("超市配送");
                        }else {
                            mDispatchType.setText("自提");
                        }
                        pay_back_resion_tv.setText(baseBean.getData().getRefund_reason());
                        // The refund date must be a numeric string for Long.valueOf. An empty one
                        // leaves the time text as it was.
                        if (!TextUtils.isEmpty(baseBean.getData().getRefund_date())) {
                            pay_back_time_tv.setText(Tool.formatDate(Long.valueOf(baseBean.getData().getRefund_date()), "yyyy-MM-dd HH:mm"));
                        }
                        yunfeiTv.setText("￥"+baseBean.getData().getShipping_fee());
                        // Kept for the invoice row click. Invoice type codes 1, 2 and 3 show
                        // personal, company and VAT; anything else shows none.
                        faPiaoBean = baseBean.getData().getInvoice_info();
                        fapiaoIv.setVisibility(View.VISIBLE);
                        if(baseBean.getData().getInvoice_type().equals("1")){
                            fapiaoTv.setText("个人");
                        }else if(baseBean.getData().getInvoice_type().equals("2")){
                            fapiaoTv.setText("单位");
                        }else if(baseBean.getData().getInvoice_type().equals("3")){
                            fapiaoTv.setText("增值税");
                        }else{
                            fapiaoTv.setText("无");
                        }
                        liuyanTv.setText(baseBean.getData().getOrder_message());
                        jineTv.setText("￥"+baseBean.getData().getOrder_amount());
                        // The refund amount shown is the whole order amount.
                        pay_back_money_tv.setText("￥"+baseBean.getData().getOrder_amount() );
                        // Order state codes are 10 awaiting payment, 20 awaiting shipment, 30
                        // shipped and 40 completed. The first two hide the logistics row, and any
                        // other code leaves stateTv unchanged.
                        if(baseBean.getData().getOrder_state().equals("10")){
                            stateTv.setText("待付款");
                            sportLay.setVisibility(View.GONE);
                        }else if(baseBean.getData().getOrder_state().equals("20")){
                            stateTv.setText("待发货");
                            sportLay.setVisibility(View.GONE);
                        }else if(baseBean.getData().getOrder_state().equals("30")){
                            stateTv.setText("已发货");
                        }else if(baseBean.getData().getOrder_state().equals("40")){
                            stateTv.setText("已完成");
                        }
                        orderNoTv.setText(baseBean.getData().getOrder_sn());
                        receNameTv.setText(baseBean.getData().getName());
                        phoneTv.setText(baseBean.getData().getPhone());
                        addressTv.setText("收货地址： "+baseBean.getData().getArea_info()+baseBean.getData().getAddress());
                        //保证金标识
                        if ("2".equals(baseBean.getData().getBaozhengjin_status())) {
                            isPayBond.setImageResource(R.mipmap.paid_deposit);
                        } else {
                            isPayBond.setImageResource(R.mipmap.unpaid_deposit);
                        }
                        // Buttons are rebound on every load so each OrderListener holds this
                        // response's data. The action key picks the branch in
                        // OrderListener.onClick.
                        Button payBtn = (Button)findViewById(R.id.payBtn);
                        payBtn.setOnClickListener(new OrderListener(bean,"pay"));
                        Button sportBtn = (Button)findViewById(R.id.sportBtn);
                        // The logistics button stays hidden, though its listener is still set.
                        sportBtn.setVisibility(View.GONE);
                        sportBtn.setOnClickListener(new OrderListener(bean,"sport"));
                        commBtn = (Button)findViewById(R.id.commBtn);
                        commBtn.setOnClickListener(new OrderListener(bean,"comm"));
                        commedTv = (TextView)findViewById(R.id.commedTv);
                        outCommTv = (TextView)findViewById(R.id.outCommTv);
                        payBackBtn = (Button)findViewById(R.id.payBackBtn);
                        Button delBtn = (Button)findViewById(R.id.delBtn);
                        delBtn.setOnClickListener(new OrderListener(bean,"del"));
                        Button telBtn = (Button)findViewById(R.id.telBtn);
                        telBtn.setOnClickListener(new OrderListener(bean,"tel"));
                        // Replaces the listener set in initView, so the shop click now uses the
                        // store id from the bean captured here.
                        LinearLayout shopLay = (LinearLayout)findViewById(R.id.shopLay);
                        shopLay.setOnClickListener(new OrderListener(bean,"shop"));
                        Button celBtn = (Button)findViewById(R.id.celBtn);
                        celBtn.setOnClickListener(new OrderListener(bean,"cel"));
                        Button conGoodBtn = (Button)findViewById(R.id.conGoodBtn);
                        conGoodBtn.setOnClickListener(new OrderListener(bean,"conGood"));
                        Button agreeBtn = (Button)findViewById(R.id.agreeBtn);
                        agreeBtn.setOnClickListener(new OrderListener(bean,"agree"));
                        Button refuseBtn = (Button)findViewById(R.id.refuseBtn);
                        refuseBtn.setOnClickListener(new OrderListener(bean,"refuse"));
                        Button conBuyerBtn = (Button)findViewById(R.id.conBuyerBtn);
                        conBuyerBtn.setOnClickListener(new OrderListener(bean,"phone"));
                        // Replaces the activity's own listener on the deposit icon; both open the
                        // deposit rules screen.
                        isPayBond.setOnClickListener(new OrderListener(bean,"bound"));
                        // In mode 0 payBackBtn sends a refund request. In any other mode it dials
                        // the buyer's phone.
                        if(type == 0) {
                            payBackBtn.setText("申请退款");
                            payBackBtn.setOnClickListener(new OrderListener(bean, "payback"));
                        }else {
                            payBackBtn.setText("联系买家");
                            payBackBtn.setOnClickListener(new OrderListener(bean, "phone"));
                        }
                        Button conSellerBtn = (Button)findViewById(R.id.conSellerBtn);
                        //显示隐藏
                        if (type != 1) {
                            conSellerBtn.setText("联系卖家");
                            conSellerBtn.setOnClickListener(new OrderListener(bean,"tel"));
                        } else {
                            conSellerBtn.setText("确认发货");
                            conSellerBtn.setOnClickListener(new OrderListener(bean,"sureSend"));
                        }

                        conSellerTv.setOnClickListener(new OrderListener(bean,"tel"));
                          // Sections are reset to their defaults first, because a reload after a
                          // refund change may need sections that the previous pass hid.
                          infoLay.setVisibility(View.VISIBLE);
                        order_top_layout.setVisibility(View.VISIBLE);
                        address_layout.setVisibility(View.VISIBLE);
                        refound_top_layout.setVisibility(View.GONE);
                        refusedresion_tv.setVisibility(View.GONE);
                        // Chooses the action row from order state. Inside states 20, 30 and 40,
                        // the mode and the refund state refine that choice.
                        if (bean.getOrder_state().equals("10")) {
                            btnPayLay.setVisibility(View.VISIBLE);
                            btnReceiveLay.setVisibility(View.GONE);
                            btnCompleteLay.setVisibility(View.GONE);
                            btnSendLay.setVisibility(View.GONE);
                            btnPayBackLay.setVisibility(View.GONE);
                            conSellerLay.setVisibility(View.GONE);
                        } else if (bean.getOrder_state().equals("20")) {
                            btnPayLay.setVisibility(View.GONE);
                            btnReceiveLay.setVisibility(View.GONE);
                            btnCompleteLay.setVisibility(View.GONE);
                            btnSendLay.setVisibility(View.VISIBLE);
                            btnPayBackLay.setVisibility(View.GONE);
                            conSellerLay.setVisibility(View.GONE);
                            // An awaiting-shipment order outside modes 0 and 2: refund state 0
                            // shows payBackBtn, and refund state 1 replaces the send row with the
                            // agree/refuse row.
                            if (type != 0 && type != 2) {
                                pay_back_layout.setVisibility(View.VISIBLE);
                                if (bean.getRefund_state().equals("0")) {
                                    payBackBtn.setVisibility(View.VISIBLE);
                                    pay_back_layout.setVisibility(View.GONE);
                                } else if (bean.getRefund_state().equals("1")) {
                                    btnPayBackLay.setVisibility(View.VISIBLE);
                                    btnSendLay.setVisibility(View.GONE);
                                } else if (bean.getRefund_state().equals("2")) {
                                    btnPayBackLay.setVisibility(View.GONE);
                                } else if (bean.getRefund_state().equals("3")) {
                                    btnPayBackLay.setVisibility(View.GONE);
                                }
                            } else {
                                // In modes 0 and 2, any refund state other than 0 hides the send
                                // row and payBackBtn and shows the seller-contact row.
                                if (bean.getRefund_state().equals("0")) {
                                    pay_back_layout.setVisibility(View.GONE);
                                    payBackBtn.setVisibility(View.VISIBLE);
                                } else {
                                    btnSendLay.setVisibility(View.GONE);
                                    payBackBtn.setVisibility(View.GONE);
                                    pay_back_layout.setVisibility(View.VISIBLE);
                                    conSellerLay.setVisibility(View.VISIBLE);
                                    // Example: mode 2, state 20, refund 3. This hides the info,
                                    // top and address sections and shows the refund header with
                                    // the failure icon and the refusal reason. It also shows
                                    // payBackBtn again, which in mode 2 dials the buyer.
                                    if (type == 2) {//退款
                                        infoLay.setVisibility(View.GONE);
                                        order_top_layout.setVisibility(View.GONE);
                                        address_layout.setVisibility(View.GONE);
                                        if (bean.getRefund_state().equals("1")) {
                                            refound_top_layout.setVisibility(View.VISIBLE);
                                            refoundIcIv.setImageResource(R.mipmap.pay_back_ing);
                                            payBackStateTv.setText("申请退款中");
                                        } else if (bean.getRefund_state().equals("2")) {
                                            refound_top_layout.setVisibility(View.VISIBLE);
                                            refoundIcIv.setImageResource(R.mipmap.pay_back_success);
                                            payBackStateTv.setText("退款成功");
                                        } else if (bean.getRefund_state().equals("3")) {
                                            refound_top_layout.setVisibility(View.VISIBLE);
                                            refoundIcIv.setImageResource(R.mipmap.pay_back_fail);
                                            payBackStateTv.setText("退款失败");
                                            refusedresion_tv.setVisibility(View.VISIBLE);
                                            payBackBtn.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        } else if (bean.getOrder_state().equals("30")) {
                            btnPayLay.setVisibility(View.GONE);
                            btnCompleteLay.setVisibility(View.GONE);
                            btnSendLay.setVisibility(View.GONE);
                            btnPayBackLay.setVisibility(View.GONE);
                            conSellerLay.setVisibility(View.GONE);
                            // Shipped order: modes 0 and 2 get the receive row. Other modes show
                            // the send row with payBackBtn and hide conSellerBtn.
                            if (type == 0 || type == 2) {
                                btnReceiveLay.setVisibility(View.VISIBLE);
                            } else {
                                btnReceiveLay.setVisibility(View.GONE);
                                btnSendLay.setVisibility(View.VISIBLE);
                                payBackBtn.setVisibility(View.VISIBLE);
                                conSellerBtn.setVisibility(View.GONE);
                            }
                        } else if (bean.getOrder_state().equals("40")) {
                            conSellerLay.setVisibility(View.GONE);
                            btnSendLay.setVisibility(View.GONE);
                            btnPayLay.setVisibility(View.GONE);
                            btnReceiveLay.setVisibility(View.GONE);
                            btnPayBackLay.setVisibility(View.GONE);
                            btnCompleteLay.setVisibility(View.VISIBLE);
                            // For a completed order, modes other than 0 and 2 swap the completed
                            // row for the send row, with payBackBtn shown and conSellerBtn hidden.
                            if (type != 0 && type != 2) {
                                btnCompleteLay.setVisibility(View.GONE);
                                btnSendLay.setVisibility(View.VISIBLE);
                                payBackBtn.setVisibility(View.VISIBLE);
                                conSellerBtn.setVisibility(View.GONE);
                            }
                        }
                        // Runs after the state branches and sets pay_back_layout for every order
                        // state, so its final visibility is decided here. Refund states 1, 2 and 3
                        // show it with a status text; anything else hides it.
                        if (bean.getRefund_state().equals("1")) {
                            pay_back_layout.setVisibility(View.VISIBLE);
                            payback_state_tv.setText("申请退款中");
                        } else if (bean.getRefund_state().equals("2")) {
                            pay_back_layout.setVisibility(View.VISIBLE);
                            payback_state_tv.setText("退款成功");
                        } else if (bean.getRefund_state().equals("3")) {
                            pay_back_layout.setVisibility(View.VISIBLE);
                            payback_state_tv.setText("退款失败");
                        } else {
                            pay_back_layout.setVisibility(View.GONE);
                        }

                        // Review state 0 offers the comment button, 1 shows the reviewed label and
                        // 2 the other label. Any other value leaves the three views as they were.
                        if(bean.getEvaluation_state().equals("0")){
                            commBtn.setVisibility(View.VISIBLE);
                            commedTv.setVisibility(View.GONE);
                            outCommTv.setVisibility(View.GONE);
                        }else if(bean.getEvaluation_state().equals("1")){
                            commBtn.setVisibility(View.GONE);
                            commedTv.setVisibility(View.VISIBLE);
                            outCommTv.setVisibility(View.GONE);
                        }else if(bean.getEvaluation_state().equals("2")){
                            commBtn.setVisibility(View.GONE);
                            commedTv.setVisibility(View.GONE);
                            outCommTv.setVisibility(View.VISIBLE);
                        }

                    }else{
                        // A ret other than 1 only shows the server message and leaves every view
                        // untouched.
                        showToast(context,baseBean.getMsg());
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("error", ex.toString());
                    // A network or parse failure shows a retry hint. The page keeps its previous
                    // content.
                    showToast(context,"订单详情加载失败，请稍后重试");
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
     * Opens the product detail page for the goods id of the clicked row.
     */
    class GoodListener implements View.OnClickListener {
        MineOrderDetailBean.DataBean.GoodsListBean goodBean;
        GoodListener(MineOrderDetailBean.DataBean.GoodsListBean bb){
            this.goodBean = bb;
        }
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.putExtra("goodsId", goodBean.getGoods_id());
            i.setClass(context, ClassifyGoodsDetailActivity.class);
            context.startActivity(i);
        }
    }
    /**
     * One listener per button, dispatched on an action key. Every action is skipped when the
     * captured bean is null. Its type field is the action key and hides the activity's screen mode
     * inside this class.
     */
    class OrderListener implements View.OnClickListener{
        String type;
        MineOrderDetailBean.DataBean bean;
        OrderListener(MineOrderDetailBean.DataBean bean,String type){
            this.type = type;
            this.bean = bean;
        }
        @Override
        public void onClick(View v) {
            if(bean != null){
                // Checked apart from the else-if chain below; no branch of that chain matches
                // "bound".
                if ("bound".equals(type)) {
                    Intent i = new Intent();
                    i.setClass(MineOrderDetailActivity.this, BoundRulesActivity.class);
                    enterActivity(i);
                }
                if(type.equals("pay")){
                    // Shown here and closed by getAccont, either on success or in onFinished.
                    if (loadingDialog != null) {
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                    getAccont(bean);
                }else if(type.equals("sport")){
                    try{
                        // Copies only the order number and the three tracking fields into a fresh
                        // bean, so the logistics screen gets no other order data. Any exception is
                        // only printed.
                        MineOrderDetailBean mBean = new MineOrderDetailBean();
                        MineOrderDetailBean.DataBean exBean = new MineOrderDetailBean.DataBean();
                        exBean.setOrder_sn(bean.getOrder_sn());
                        exBean.setExpress_code(bean.getExpress_code());
                        exBean.setExpress_name(bean.getExpress_name());
                        exBean.setShipping_code(bean.getShipping_code());
                        mBean.setData(exBean);
                        Intent i = new Intent();
                        i.putExtra("bean", mBean);
                        i.setClass(context, OrderSportActivity.class);
                        context.startActivity(i);
                    }catch (Exception ee){
                        ee.printStackTrace();
                    }

                }else if(type.equals("comm")){
                    Intent i = new Intent();
                    Gson gson = new Gson();
                    // A Gson round trip turns the detail bean into the list item type the comment
                    // screen takes. Fields are matched by JSON name, and fields the list type
                    // lacks are dropped.
                    String json = gson.toJson(bean);
                    MineOrderListBean.DataBean.ListBean comBean = gson.fromJson(json, MineOrderListBean.DataBean.ListBean.class);
                    i.putExtra("type",1);
                    i.putExtra("bean",comBean);
                    i.setClass(context, MineSendCommentActivity.class);
                    context.startActivity(i);
                }else if(type.equals("detail")){
                    // Opens another detail screen for the same order number without a type extra,
                    // so that screen starts in mode 0.
                    Intent i = new Intent();
                    i.putExtra("orderSn",bean.getOrder_sn());
                    i.setClass(context, MineOrderDetailActivity.class);
                    context.startActivity(i);
                }else if(type.equals("tel")){
                    if(bean.getTel()!=null&&!bean.getTel().equals("")){
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed. A null or empty tel does nothing.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+bean.getTel()));
                        startActivity(intent);
                    }
                }else if(type.equals("phone")){
                    if(bean.getPhone()!=null&&!bean.getPhone().equals("")){
                        // Stored so a permission result with code 1010 can dial the same number.
                        phone = bean.getPhone();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+bean.getPhone()));
                        startActivity(intent);
                    }
                }else if(type.equals("shop")){
                    Intent i = new Intent();
                    i.putExtra("id", bean.getStore_id());
                    i.setClass(context, ShopInfoActivity.class);
                    context.startActivity(i);
                }else if(type.equals("cel")){
                    // Cancel, receipt, delete and shipment each go through a confirmation dialog.
                    // The DiaListener sends the matching request.
                    MineUtils.showNormalDialog(context,"确认取消订单？",new DiaListener("cel",bean));
                }else if(type.equals("conGood")){
                    MineUtils.showNormalDialog(context,"确认收货？",new DiaListener("conGood",bean));
                }else if(type.equals("del")){
                    MineUtils.showNormalDialog(context,"确认删除？",new DiaListener("del",bean));
                }else if(type.equals("sureSend")){
                    MineUtils.showNormalDialog(context,"确认发货？",new DiaListener("sureSend",bean));
                }else if(type.equals("payback")){
                    // Two-step refund. The first popup, given the seller's tel, opens the reason
                    // popup. The reason popup rejects an empty reason with a toast; otherwise it
                    // calls refund and closes.
                    payBackWindow = new PayBackWindow(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payBackWindow.dismiss();
                            goPayBackWindow = new GoPayBackWindow(context, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(TextUtils.isEmpty(goPayBackWindow.getResion())){
                                        ToastUtils.showToast("请先填写或输入原因");
                                    }else{
                                        refund(bean, goPayBackWindow.getResion());
                                        goPayBackWindow.dismiss();
                                    }
                                }
                            });
                            goPayBackWindow.showAtLocation(mainView, Gravity.CENTER, 0,0);
                        }
                    }, bean.getTel());
                    payBackWindow.showAtLocation(mainView,Gravity.CENTER, 0,0);
                }else if(type.equals("sureSend")){
                    MineUtils.showNormalDialog(context,"确认发货？",new DiaListener("sureSend",bean));
                }else if(type.equals("agree")){
                    // Agree sends state 2 and refuse sends 3, the same codes the page shows as
                    // refund succeeded and refund failed.
                    goPayBack(bean.getId(),2);
                }else if(type.equals("refuse")){
                    goPayBack(bean.getId(),3);
                }
            }

        }
    }

    /**
     * Sends the request for a confirmed dialog action, keyed by the same strings OrderListener
     * uses. It does not look at which dialog button was pressed.
     */
    class DiaListener implements DialogInterface.OnClickListener{
        MineOrderDetailBean.DataBean bean;
        String type;
        DiaListener(String type,MineOrderDetailBean.DataBean bean){
            this.bean=bean;
            this.type = type;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(type.equals("cel")){
                celOrder(bean);
            }else if(type.equals("del")){
                delOrder(bean);
            }else if(type.equals("conGood")){
                // Receipt sends the id as a string. The other requests put it in the JSON as a
                // number.
                conOrders(String.valueOf(bean.getId()));
            }else if(type.equals("sureSend")){
                sendGood(bean.getId());
            }
        }
    }
    /**
     * Payment and dialog callbacks declared here. The fields below use the same-named interfaces
     * from MineOrderListAdapter instead.
     */
    public interface ShowPayListener {
        void showPay(MineOrderListBean.DataBean.ListBean bean);
        void showDia(boolean show);
    }
    public interface ShowDiaListener {
        void showPay(MineOrderListBean.DataBean.ListBean bean);
        void showDia(boolean show);
    }

    /**
     * Optional. When it is set, sendGood and goPayBack call showDia(false) before leaving the
     * screen.
     */
    private MineOrderListAdapter.ShowDiaListener diaListener;
    public void setDiaListener(MineOrderListAdapter.ShowDiaListener diaListener) {
        this.diaListener = diaListener;
    }

    private MineOrderListAdapter.ShowPayListener payListener;
    public void setPayListener(MineOrderListAdapter.ShowPayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Loads the user's balance, then opens the payment screen for this single order with the
     * balance, the order number and the order amount.
     */
    private void getAccont(final MineOrderDetailBean.DataBean bean){
        JSONObject ob = new JSONObject();
        // The request body is an empty JSON object; the token passed to Tool.getParams identifies
        // the user.
        String data = ob.toString();
        RequestParams params = Tool.getParams(data,context, "https://api.shop.example/rest/appuser/getMyAccount.shtml",user.getTk());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // This local baseBean hides the activity's detail field inside the callback.
                MineAccontBean baseBean = gson.fromJson(result, MineAccontBean.class);
                if (baseBean.getRet() == 1) {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    // Double.valueOf throws on a non-numeric amount, so the payment screen opens
                    // only when the balance parses.
                    double money = Double.valueOf(baseBean.getData().getAmount());
                    Intent i = new Intent();
                    GenerateOrderBean beany = new GenerateOrderBean();

                    beany.setAmount(money);
                    // One order, points fixed at "0", and the order amount as price.
                    beany.setOrderCount(1);
                    beany.setOrderSn(String.valueOf(bean.getOrder_sn()));
                    beany.setPoints("0");
                    beany.setPrice(bean.getOrder_amount());
                    i.putExtra("bean", beany);
                    i.putExtra("from", 5);
                    i.setClass(context, ShopingcarSubmitPayActivity.class);
                    context.startActivity(i);
                } else {
                    // A ret other than 1 only toasts; onFinished still closes the spinner.
                    showToast(context,"获取账户信息失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
                showToast(context,"获取账户信息失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs for every outcome, so the spinner also closes on errors and on a ret other
                // than 1.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });


    }

    /**
     * Confirms shipment for the order id. On success it notifies diaListener if set, shows the
     * server message and leaves through exitActivity. On failure it toasts the message, and
     * network errors are only logged.
     */
    private void sendGood(int id){
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        RequestParams params = Tool.getParams(data,context,"https://api.shop.example/rest/order/confirmSend.shtml",user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result",result);
                Gson gson = new Gson();
                // Parsed through BaseBean.praseJSONObject rather than the Gson instance above.
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean.getRet() == 1) {
                    if(diaListener!=null){
                        diaListener.showDia(false);
                    }
                    ToastUtils.showToast(baseBean.getMsg());
                    exitActivity();

                }else{
                    ToastUtils.showToast(baseBean.getMsg());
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
     * Cancels the order. The server message is shown either way, and success closes the screen.
     */
    private void celOrder(MineOrderDetailBean.DataBean bean){
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId",bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = ob.toString();
        // The order is identified by its numeric id, not the order number used to load the page.
        RequestParams params = Tool.getParams(data,context,"https://api.shop.example/rest/order/cancelOrder.shtml",user.getTk());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context,baseBean.getMsg());
                    finish();
                }else{
                    MineUtils.showToast(context,baseBean.getMsg());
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
     * Deletes the order. It sends the user id plus the order id under the key id, unlike the
     * orderId key of the other requests, and success closes the screen.
     */
    private void delOrder(MineOrderDetailBean.DataBean bean){
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId",user.getId());
            ob.put("id",bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = ob.toString();
        RequestParams params = Tool.getParams(data,context,"https://api.shop.example/rest/order/delOrder.shtml",user.getTk());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context,baseBean.getMsg());
                    finish();
                }else{
                    MineUtils.showToast(context,baseBean.getMsg());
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
     * Confirms receipt. Success finishes without a message, a ret other than 1 toasts the server
     * message, and network errors are only logged.
     */
    private void conOrders(String orderId){
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        RequestParams params = Tool.getParams(data,context,"https://api.shop.example/rest/order/confirmOrder.shtml",user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    finish();
                } else {
                    showToast(context,baseBean.getMsg());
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
     * 申请退款
     */
    private void refund(MineOrderDetailBean.DataBean bean,String reason){
        // Sends the order id with the reason typed in the second refund popup.
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", bean.getId());
            ob.put("reason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = ob.toString();
        RequestParams params = Tool.getParams(data,context,"https://api.shop.example/rest/order/applyRefund.shtml",user.getTk());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result",result);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(result, BaseBean.class);
                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context, baseBean.getMsg());
                    // Only the refund button is hidden. The rest of the page keeps its old refund
                    // state until the next reload from onResume.
                    payBackBtn.setVisibility(View.GONE);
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
     * 同意退款/拒绝退款
     */
    private void goPayBack(int orderId,int state){
        // state carries the seller's decision: 2 from the agree button, 3 from refuse.
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId",orderId);
            ob.put("state",state);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = ob.toString();
        RequestParams params = Tool.getParams(data,context,"https://api.shop.example/rest/order/refound.shtml",user.getTk());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(result, BaseBean.class);
                if (baseBean.getRet() == 1) {
                    if(diaListener!=null){
                        diaListener.showDia(false);
                    }
                    MineUtils.showToast(context, baseBean.getMsg());
                    // Success leaves the screen, so the new refund state is seen when the order is
                    // opened again.
                    exitActivity();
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
     * Dials for either request code without reading grantResults; ACTION_DIAL itself needs no
     * permission. Code 1 uses tel and 1010 uses phone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(requestCode == REQUEST_EXTERNAL_STORAGE){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel));
            startActivity(intent);
        }else if(requestCode==1010){
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
            startActivity(intent);
        }

    }
    /**
     * Looks up express tracking for the order's carrier code and shipping number, and shows a
     * state label and the time of the first tracking entry. Nothing is requested when the shipping
     * number is empty.
     */
    private void getDetail(){
        if(!baseBean.getData().getShipping_code().equals("")){
            // The query uses express_code as type and shipping_code as postid. It is sent with GET
            // and without the user token.
            String url = "http://www.kuaidi100.com/query?type="+baseBean.getData().getExpress_code()+"&postid="+baseBean.getData().getShipping_code();
            RequestParams params = new RequestParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    MineSportBean baseBean = gson.fromJson(result, MineSportBean.class);
                    // Only status "200" is treated as success. The first element of data supplies
                    // the time shown.
                    if (baseBean.getStatus().equals("200")) {
                        MineSportBean.DataBean eb = baseBean.getData().get(0);
                        if(baseBean!=null){
                            // State codes 0 to 6 map to in transit, collected, problem, signed,
                            // returned after signing, out for delivery and returned. Other codes
                            // leave exStateTv unchanged, while exTimeTv is still set.
                            if(baseBean.getState().equals("0")){
                                exStateTv.setText("在途");
                            }else if(baseBean.getState().equals("1")){
                                exStateTv.setText("揽件");
                            }else if(baseBean.getState().equals("2")){
                                exStateTv.setText("疑难");
                            }else if(baseBean.getState().equals("3")){
                                exStateTv.setText("签收");
                            }else if(baseBean.getState().equals("4")){
                                exStateTv.setText("退签");
                            }else if(baseBean.getState().equals("5")){
                                exStateTv.setText("派件");
                            }else if(baseBean.getState().equals("6")){
                                exStateTv.setText("退回");
                            }
                            exTimeTv.setText(eb.getTime());
                        }
                    }else{
                        // A status other than "200" shows a logistics error toast and leaves both
                        // tracking texts as they were.
                        showToast(context,"物流信息异常");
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
    }
}
