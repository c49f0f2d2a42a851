/*
 * Renders a user's shop orders as list rows. Each row shows the store name, goods lines, item
 * count, total and a status label, and shows action-button groups chosen from the order, refund
 * and evaluation state codes. getView gives each button an OrderListener holding the row's order
 * and an action keyword. That listener opens other screens, raises confirm dialogs whose
 * DiaListener runs the cancel or delete requests, or runs a two-popup refund flow. Paying first
 * fetches the account balance. The refund, cancel and delete requests post JSON with the user's
 * token and, when ret is 1, drop the order from the shared list and redraw.
 */
package com.bravovan.bravovan.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.MineOrderDetailActivity;
import com.bravovan.bravovan.activity.MineSendCommentActivity;
import com.bravovan.bravovan.activity.OrderSportActivity;
import com.bravovan.bravovan.activity.PayBackActivity;
import com.bravovan.bravovan.activity.ShopInfoActivity;
import com.bravovan.bravovan.activity.ShopingcarSubmitPayActivity;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.bean.MineAccontBean;
import com.bravovan.bravovan.bean.MineOrderDetailBean;
import com.bravovan.bravovan.bean.MineOrderListBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.GoPayBackWindow;
import com.bravovan.bravovan.view.PayBackWindow;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Also registered as a permission-result callback, where request code 1 opens the dialer for the
 * tel field. The class-level click handler has an empty body; row clicks go through OrderListener
 * instead.
 */
public class MineOrderListAdapter1 extends BaseAdapter implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private Context context;
    private LayoutInflater mInflater;

    /**
     * This is the caller's list itself, assigned in the constructor, so changes made by more,
     * refresh and the three request callbacks are seen by the caller too.
     */
    List<MineOrderListBean.DataBean.ListBean> orderList;
    /**
     * Supplies the token passed to every request and the user id sent by delOrder.
     */
    private UserBean user;

    /**
     * Popups are held in fields because the click handlers inside them dismiss or read the very
     * window they belong to.
     */
    private PayBackWindow payBackWindow;
    private GoPayBackWindow goPayBackWindow;
    /**
     * Weakly held activity, used only as the anchor view source for the refund popups.
     */
    private WeakReference<PayBackActivity> weak;

    public MineOrderListAdapter1(Context context, List<MineOrderListBean.DataBean.ListBean> orderList, UserBean user) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.orderList = orderList;
        this.user = user;
        // The cast requires context to be a PayBackActivity; any other Context throws
        // ClassCastException here, during construction.
        weak = new WeakReference<>((PayBackActivity) context);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    /**
     * getItem and getItemId return placeholders (null and 0), so code needing the order at a
     * position must read orderList directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses the holder, then rewires every button with a fresh OrderListener for this
     * order. It restores text that an earlier order may have changed, rebuilds the goods rows, and
     * picks visible layouts and labels from the state codes. Because rows are recycled, a
     * visibility or label set in one branch stays on the next bind unless another step resets it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Two fixed decimals with DecimalFormat's default half-even rounding: 12.5 formats as
        // "12.50" and 3 as "3.00".
        DecimalFormat df = new DecimalFormat("0.00");
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mine_order_list_item_layout, null);
            holder.contentLay = (LinearLayout) convertView.findViewById(R.id.contentLay);
            holder.storeNameTv = (TextView) convertView.findViewById(R.id.storeNameTv);
            holder.btmNumTv = (TextView) convertView.findViewById(R.id.btmNumTv);
            holder.tolMoneyTv = (TextView) convertView.findViewById(R.id.tolMoneyTv);
            holder.payBtn = (Button) convertView.findViewById(R.id.payBtn);
            holder.sportBtn = (Button) convertView.findViewById(R.id.sportBtn);
            holder.commBtn = (Button) convertView.findViewById(R.id.commBtn);
            holder.commedTv = (TextView) convertView.findViewById(R.id.commedTv);
            holder.outCommTv = (TextView) convertView.findViewById(R.id.outCommTv);
            holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);
            holder.telBtn = (Button) convertView.findViewById(R.id.telBtn);
            holder.shopLay = (LinearLayout) convertView.findViewById(R.id.shopLay);
            holder.celBtn = (Button) convertView.findViewById(R.id.celBtn);
            holder.conGoodBtn = (Button) convertView.findViewById(R.id.conGoodBtn);
            holder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
            holder.conBuyerBtn = (Button) convertView.findViewById(R.id.conBuyerBtn);
            // Keeps the button's label from the layout so every bind can put it back after refund
            // states relabel it to the view-details text.
            holder.conBuyerText = holder.conBuyerBtn.getText();
            holder.checkDetailBtn = (Button) convertView.findViewById(R.id.checkDetailBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MineOrderListBean.DataBean.ListBean bean = orderList.get(position);

        // Listeners are replaced on each bind so a recycled row never acts on the order it showed
        // before.
        holder.payBtn.setOnClickListener(new OrderListener(bean, "pay"));
        holder.sportBtn.setOnClickListener(new OrderListener(bean, "sport"));
        holder.commBtn.setOnClickListener(new OrderListener(bean, "comm"));
        holder.delBtn.setOnClickListener(new OrderListener(bean, "del"));
        holder.telBtn.setOnClickListener(new OrderListener(bean, "tel"));
        holder.shopLay.setOnClickListener(new OrderListener(bean, "shop"));
        holder.celBtn.setOnClickListener(new OrderListener(bean, "cel"));
        holder.conGoodBtn.setOnClickListener(new OrderListener(bean, "conGood"));
        // The contact-buyer button shares the dial action; some refund states below swap both its
        // listener and its label to the detail screen.
        holder.conBuyerBtn.setOnClickListener(new OrderListener(bean, "tel"));
        holder.conBuyerBtn.setText(holder.conBuyerText);
        // The tracking button is hidden on every bind, and no branch below shows it again.
        holder.sportBtn.setVisibility(View.GONE);

        holder.storeNameTv.setText(bean.getStore_name());
        // Shows the item count, e.g. getNum() of 3 gives "共3件商品".
        holder.btmNumTv.setText("共" + bean.getNum() + "件商品");
        // The total has no currency sign, unlike each goods price below.
        holder.tolMoneyTv.setText(df.format(bean.getOrder_amount()));

        // Cleared first because a recycled row still holds the goods views of the order it last
        // showed; without this they would stack up.
        holder.contentLay.removeAllViews();
        List<MineOrderListBean.DataBean.ListBean.GoodsListBean> goodList = bean.getGoodsList();
        for (int i = 0; i < goodList.size(); i++) {
            MineOrderListBean.DataBean.ListBean.GoodsListBean goodBean = goodList.get(i);
            // One child view per goods entry; an empty goods list leaves the content area blank.
            View view = mInflater.inflate(R.layout.mine_order_add_item, null);
            TextView goodNameTv = (TextView) view.findViewById(R.id.goodNameTv);
            TextView goodPriceTv = (TextView) view.findViewById(R.id.goodPriceTv);
            TextView goodNumTv = (TextView) view.findViewById(R.id.goodNumTv);
            ImageView orderGoodIv = (ImageView) view.findViewById(R.id.orderGoodIv);

            goodNameTv.setText(goodBean.getSku_name());
            double d = goodBean.getPrice();
            // A price of 9.9 shows as "￥9.90".
            goodPriceTv.setText("￥" + df.format(d));
            goodNumTv.setText("x" + goodList.get(i).getNum());
            MineUtils.setImage(context, goodBean.getGoods_image(), orderGoodIv);

            // Tapping any goods line opens the detail screen for the whole order, not for that
            // item.
            view.setOnClickListener(new OrderListener(bean, "detail"));
            holder.contentLay.addView(view);
        }

        // These four button groups are looked up on every bind rather than once when the holder is
        // made.
        holder.btnPayLay = (LinearLayout) convertView.findViewById(R.id.btnPayLay);
        holder.btnReceiveLay = (LinearLayout) convertView.findViewById(R.id.btnReceiveLay);
        holder.btnCompleteLay = (LinearLayout) convertView.findViewById(R.id.btnCompleteLay);
        holder.btnPayBackLay = (LinearLayout) convertView.findViewById(R.id.btnPayBackLay);
        // Order state codes pick one button group: "10" shows the pay group with the unpaid label,
        // "20" the refund group, "30" the receive group and "40" the complete group. A code
        // outside these four leaves the groups as the recycled row last had them.
        if (bean.getOrder_state().equals("10")) {

            holder.btnPayLay.setVisibility(View.VISIBLE);
            holder.btnReceiveLay.setVisibility(View.GONE);
            holder.btnCompleteLay.setVisibility(View.GONE);
            holder.btnPayBackLay.setVisibility(View.GONE);

            holder.stateTv.setText("未付款");

        } else if (bean.getOrder_state().equals("20")) {

            // Orders awaiting shipment branch again on refund_state. "0" offers the refund-request
            // button. "1" and "3" hide that button and turn the buyer button into a detail link.
            // "2" does the same and also gives the hidden button the delete text and delete
            // action.
            holder.btnPayLay.setVisibility(View.GONE);
            holder.btnReceiveLay.setVisibility(View.GONE);
            holder.btnCompleteLay.setVisibility(View.GONE);

            if (bean.getRefund_state().equals("0")) {
                holder.checkDetailBtn.setVisibility(View.VISIBLE);
                holder.stateTv.setText("待发货");
                holder.btnPayBackLay.setVisibility(View.VISIBLE);
                holder.checkDetailBtn.setText("申请退款");
                holder.checkDetailBtn.setOnClickListener(new OrderListener(bean, "refund"));
            } else if (bean.getRefund_state().equals("1")) {
                holder.stateTv.setText("申请退款中");
                holder.checkDetailBtn.setVisibility(View.GONE);
                holder.btnPayBackLay.setVisibility(View.VISIBLE);
                holder.conBuyerBtn.setText("查看详情");
                holder.conBuyerBtn.setOnClickListener(new OrderListener(bean, "detail"));
            } else if (bean.getRefund_state().equals("2")) {
                holder.stateTv.setText("退款成功");
                holder.btnPayBackLay.setVisibility(View.VISIBLE);
                holder.checkDetailBtn.setVisibility(View.GONE);
                holder.checkDetailBtn.setText("删除订单");
                holder.checkDetailBtn.setOnClickListener(new OrderListener(bean, "del"));
                holder.conBuyerBtn.setText("查看详情");
                holder.conBuyerBtn.setOnClickListener(new OrderListener(bean, "detail"));
            } else if (bean.getRefund_state().equals("3")) {
                holder.stateTv.setText("退款失败");
                holder.btnPayBackLay.setVisibility(View.VISIBLE);
                holder.checkDetailBtn.setVisibility(View.GONE);
                holder.conBuyerBtn.setText("查看详情");
                holder.conBuyerBtn.setOnClickListener(new OrderListener(bean, "detail"));
            }


        } else if (bean.getOrder_state().equals("30")) {

            holder.btnPayBackLay.setVisibility(View.GONE);
            holder.btnPayLay.setVisibility(View.GONE);
            holder.btnReceiveLay.setVisibility(View.VISIBLE);
            holder.btnCompleteLay.setVisibility(View.GONE);

            holder.stateTv.setText("待收货");

        } else if (bean.getOrder_state().equals("40")) {

            holder.btnPayBackLay.setVisibility(View.GONE);
            holder.btnPayLay.setVisibility(View.GONE);
            holder.btnReceiveLay.setVisibility(View.GONE);
            holder.btnCompleteLay.setVisibility(View.VISIBLE);

            holder.stateTv.setText("已完成");

        }
        // This applies to every order state: a refund_state of 1, 2 or 3 replaces the label set
        // above. For example, an order in state "30" with refund_state "2" shows the
        // refund-success label while its receive group stays visible.
        if (bean.getRefund_state().equals("1")) {
            holder.stateTv.setText("申请退款中");
        } else if (bean.getRefund_state().equals("2")) {
            holder.stateTv.setText("退款成功");
        } else if (bean.getRefund_state().equals("3")) {
            holder.stateTv.setText("退款失败");
        }

        // Evaluation state picks one of three widgets: "0" shows the comment button, "1" the
        // commented label and "2" the third label. Any other value leaves them as the recycled row
        // had them.
        if (bean.getEvaluation_state().equals("0")) {
            holder.commBtn.setVisibility(View.VISIBLE);
            holder.commedTv.setVisibility(View.GONE);
            holder.outCommTv.setVisibility(View.GONE);
        } else if (bean.getEvaluation_state().equals("1")) {
            holder.commBtn.setVisibility(View.GONE);
            holder.commedTv.setVisibility(View.VISIBLE);
            holder.outCommTv.setVisibility(View.GONE);
        } else if (bean.getEvaluation_state().equals("2")) {
            holder.commBtn.setVisibility(View.GONE);
            holder.commedTv.setVisibility(View.GONE);
            holder.outCommTv.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One instance is made per button per bind, holding the order and an action keyword. onClick
     * dispatches on the keyword through a chain of string comparisons, and an unknown keyword does
     * nothing.
     */
    class OrderListener implements View.OnClickListener {
        MineOrderListBean.DataBean.ListBean bean;
        String type;

        OrderListener(MineOrderListBean.DataBean.ListBean bean, String type) {
            this.type = type;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            if (type.equals("pay")) {
                // Shows progress through the optional dialog listener, then getAccont fetches the
                // balance. Its callbacks hide progress again after a success reply, a non-success
                // reply or a network error.
                if (diaListener != null)
                    diaListener.showDia(true);
                //若是待付款则跳转到余额提交订单界面
                getAccont(bean);

            } else if (type.equals("sport")) {
                // Copies only the order number and shipping fields into a new detail bean, so the
                // tracking screen receives them as one extra. Any exception while building or
                // starting is printed and the click is dropped.
                try {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equals("comm")) {
                // Putting the bean itself as an extra relies on it being Serializable or
                // Parcelable, as this putExtra overload requires.
                Intent i = new Intent();
                i.putExtra("type", 1);
                i.putExtra("bean", bean);
                i.setClass(context, MineSendCommentActivity.class);
                context.startActivity(i);
            } else if (type.equals("detail")) {
                // Only the order number is passed, together with type 2.
                Intent i = new Intent();
                i.putExtra("type", 2);
                i.putExtra("orderSn", bean.getOrder_sn());
                i.setClass(context, MineOrderDetailActivity.class);
                context.startActivity(i);
            } else if (type.equals("tel")) {
                // An empty phone string ends the click without opening the dialer.
                if (bean.getTel().equals(""))
                    return;
                // ACTION_DIAL only fills the number into the dialer, so no call permission is
                // needed on this path.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getTel()));
                context.startActivity(intent);
            } else if (type.equals("shop")) {
                Intent i = new Intent();
                // The store id is parsed to an Integer; a non-numeric id makes Integer.valueOf
                // throw NumberFormatException.
                i.putExtra("id", Integer.valueOf(bean.getStore_id()));
                i.setClass(context, ShopInfoActivity.class);
                context.startActivity(i);
            } else if (type.equals("cel")) {
                // Cancel, confirm-receipt and delete each ask first; the matching DiaListener does
                // the work once the dialog reports a click.
                MineUtils.showNormalDialog(context, "确认取消订单？", new DiaListener("cel", bean));
            } else if (type.equals("conGood")) {
                MineUtils.showNormalDialog(context, "确认收货？", new DiaListener("conGood", bean));
            } else if (type.equals("del")) {
                MineUtils.showNormalDialog(context, "确认删除订单？", new DiaListener("del", bean));
            } else if (type.equals("refund")) {
                // Refund uses two popups. The first is given the order's phone and, on click,
                // closes and opens a second that collects the reason. Only a non-empty reason
                // reaches refund, after which the second popup closes.
                payBackWindow = new PayBackWindow(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payBackWindow.dismiss();
                        goPayBackWindow = new GoPayBackWindow(context, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null or zero-length reason shows a toast and keeps the popup
                                // open.
                                if (TextUtils.isEmpty(goPayBackWindow.getResion())) {
                                    ToastUtils.showToast("请先填写或输入原因");
                                    return;
                                }
                                refund(bean, goPayBackWindow.getResion());
                                goPayBackWindow.dismiss();
                            }
                        });
                        // Both popups are centred on the activity's main view, read from the weak
                        // reference each time.
                        PayBackActivity activity = weak.get();
                        goPayBackWindow.showAtLocation(activity.getMainView(), Gravity.CENTER, 0, 0);


                    }
                }, bean.getTel());
                PayBackActivity activity = weak.get();
                payBackWindow.showAtLocation(activity.getMainView(), Gravity.CENTER, 0, 0);

            }
        }
    }

    /**
     * Stored as the inflated row's tag so a recycled row skips the view lookups.
     */
    static class ViewHolder {
        public LinearLayout contentLay;
        public TextView storeNameTv;
        public TextView btmNumTv;
        public TextView tolMoneyTv;
        public ImageView img;
        public LinearLayout btnPayLay;
        public LinearLayout btnReceiveLay;
        public LinearLayout btnCompleteLay;
        public LinearLayout btnPayBackLay;
        public LinearLayout shopLay;

        Button payBtn;
        Button sportBtn;
        Button commBtn;
        TextView commedTv;
        TextView outCommTv;
        Button delBtn;
        Button telBtn;
        Button celBtn;
        Button conGoodBtn;
        Button checkDetailBtn;
        TextView stateTv;
        Button conBuyerBtn;
        /**
         * Original label of the buyer button, restored on every bind.
         */
        CharSequence conBuyerText;


    }

    /**
     * Runs the confirmed action for the order it was built with, whatever which button is
     * reported. Confirm-receipt sends no request here; it hands the order to the pay listener if
     * one is set.
     */
    public class DiaListener implements DialogInterface.OnClickListener {
        MineOrderListBean.DataBean.ListBean bean;
        String type;

        DiaListener(String type, MineOrderListBean.DataBean.ListBean bean) {
            this.bean = bean;
            this.type = type;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (type.equals("cel")) {
                celOrder(bean);
            } else if (type.equals("del")) {
                delOrder(bean);
            } else if (type.equals("conGood")) {
                if (payListener != null)
                    payListener.showPay(bean);
            } else if (type.equals("refund")) {

            }
        }
    }

    /**
     * Appends a further page to the shared list and redraws.
     */
    public void more(List<MineOrderListBean.DataBean.ListBean> orderList) {
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place so the caller's list reference stays valid. Passing the
     * adapter's own list empties it, because clear runs before addAll.
     */
    public void refresh(List<MineOrderListBean.DataBean.ListBean> orderList) {
        this.orderList.clear();
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }

    /**
     * Sends the refund application with the order id and typed reason. On ret 1 the server message
     * is shown and the order leaves the list; otherwise only the message is shown. Network errors
     * are only logged.
     */
    private void refund(final MineOrderListBean.DataBean.ListBean bean, String resion) {
        // A JSONException from put is printed, and the request still goes out with whatever fields
        // were set.
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", bean.getId());
            ob.put("reason", resion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        String url = "https://www.shop.example/rest/order/applyRefund.shtml";
        // Tool.getParams builds the xUtils request from the JSON body, context, endpoint and the
        // user's token; the other three requests build theirs the same way.
        RequestParams params = Tool.getParams(data, context, url, user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context, baseBean.getMsg());
                    // Removes entries whose id equals the order's id, then notifies so the list
                    // redraws without it.
                    for (int i = 0; i < orderList.size(); i++) {
                        if (orderList.get(i).getId() == bean.getId()) {
                            orderList.remove(i);
                        }
                    }
                    notifyDataSetChanged();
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
     * Fetches the user's account balance before paying an order. On ret 1 it hides progress and
     * opens the submit-pay screen with a GenerateOrderBean. On any other ret or a network error it
     * hides progress and shows a failure toast.
     */
    private void getAccont(final MineOrderListBean.DataBean.ListBean bean) {
        JSONObject ob = new JSONObject();
        // The body is an empty JSON object, so only the token in the params identifies the
        // account.
        String data = ob.toString();
        String url = "https://www.shop.example/rest/appuser/getMyAccount.shtml";
        RequestParams params = Tool.getParams(data, context, url, user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineAccontBean baseBean = gson.fromJson(result, MineAccontBean.class);
                if (baseBean.getRet() == 1) {
                    if (diaListener != null)
                        diaListener.showDia(false);

                    // The balance becomes the bean's amount, while price is the order total, so
                    // the pay screen receives both. E.g. a balance of 50.00 and a total of 12.50
                    // give amount 50.0 and price 12.5.
                    double money = Double.valueOf(baseBean.getData().getAmount());

                    Intent i = new Intent();
                    GenerateOrderBean beany = new GenerateOrderBean();
                    beany.setAmount(money);
                    // A single existing order is paid by its number, with points fixed at "0".
                    beany.setOrderCount(1);
                    beany.setOrderSn(bean.getOrder_sn());
                    beany.setPoints("0");
                    beany.setPrice(bean.getOrder_amount());
                    i.putExtra("bean", beany);
                    i.putExtra("from", 5);
                    i.setClass(context, ShopingcarSubmitPayActivity.class);
                    context.startActivity(i);
                } else {
                    if (diaListener != null)
                        diaListener.showDia(false);
                    ToastUtils.showToast("获取账户信息失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
                if (diaListener != null)
                    diaListener.showDia(false);
                ToastUtils.showToast("网络异常，请稍后重试");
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
     * Request code matched in onRequestPermissionsResult; the array below holds only the
     * call-phone permission.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.CALL_PHONE
    };

    /**
     * Number dialled when a permission result with request code 1 arrives.
     */
    private String tel;


    /**
     * Progress hook for the pay flow; the adapter calls only showDia on this listener.
     */
    public interface ShowDiaListener {
        void showDia(boolean isShow);

        void showPay(MineOrderListBean.DataBean.ListBean bean);

    }

    private ShowDiaListener diaListener;

    public void setDiaListener(ShowDiaListener diaListener) {
        this.diaListener = diaListener;
    }

    /**
     * Has the same two methods as ShowDiaListener, but the adapter calls only showPay on it, when
     * a confirm-receipt dialog is clicked.
     */
    public interface ShowPayListener {
        void showDia(boolean isShow);

        void showPay(MineOrderListBean.DataBean.ListBean bean);
    }

    private ShowPayListener payListener;

    public void setPayListener(ShowPayListener payListener) {
        this.payListener = payListener;
    }


    /**
     * Cancels an order by id. Success handling matches refund: show the server message, drop the
     * order and redraw. Errors are only logged.
     */
    private void celOrder(final MineOrderListBean.DataBean.ListBean bean) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        String url = "https://www.shop.example/rest/order/cancelOrder.shtml";
        RequestParams params = Tool.getParams(data, context, url, user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context, baseBean.getMsg());
                    for (int i = 0; i < orderList.size(); i++) {
                        if (orderList.get(i).getId() == bean.getId()) {
                            orderList.remove(i);
                        }
                    }
                    notifyDataSetChanged();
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
     * Deletes an order, sending the user id plus the order id under the key "id" rather than the
     * "orderId" key the other requests use.
     */
    private void delOrder(final MineOrderListBean.DataBean.ListBean bean) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", user.getId());
            ob.put("id", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        String url = "https://www.shop.example/rest/order/delOrder.shtml";
        RequestParams params = Tool.getParams(data, context, url, user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context, baseBean.getMsg());
                    for (int i = 0; i < orderList.size(); i++) {
                        if (orderList.get(i).getId() == bean.getId()) {
                            orderList.remove(i);
                        }
                    }
                    notifyDataSetChanged();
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
     * Any request code other than 1 is ignored. Code 1 opens the dialer whatever grantResults
     * holds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                context.startActivity(intent);
                break;
        }
    }
}
