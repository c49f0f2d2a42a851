/*
 * Binds a merchant's orders into list rows, each showing the buyer's phone, item count, total, one
 * subview per good, and action buttons whose visibility follows the order and refund state codes.
 * Every button gets an OrderListener holding that row's bean and an action string; it opens
 * another screen, dials, shows a confirmation dialog whose DiaListener sends the request, or posts
 * a refund decision at once. Requests go through Tool.getParams with the user's token and xUtils'
 * async post. On a response code of 1 they change orderList in place and call notifyDataSetChanged
 * so the rows redraw. The optional ShowDiaListener is asked to show and hide a busy state around
 * the balance lookup.
 */
package com.bravovan.bravovan.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.MineOrderDetailActivity;
import com.bravovan.bravovan.activity.MineSendCommentActivity;
import com.bravovan.bravovan.activity.OrderSportActivity;
import com.bravovan.bravovan.activity.ShopInfoActivity;
import com.bravovan.bravovan.activity.ShopingcarSubmitPayActivity;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.bean.MineAccontBean;
import com.bravovan.bravovan.bean.MineOrderDetailBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.ShopOrderListBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商家订单的适配器
 */

public class ShopOrderListAdapter extends BaseAdapter implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * The caller's own list object, not a copy; more, refresh and the request callbacks all change
     * it, so the caller sees those changes too. It must be non-null because getCount reads its
     * size.
     */
    List<ShopOrderListBean.DataBean.ListBean> orderList;
    /**
     * Supplies the token sent with every request and the user id that delOrder puts in its body.
     */
    private UserBean user;
    /**
     * May stay null; every use below checks it first.
     */
    private ShowDiaListener diaListener;
    private ShowPayListener payListener;
    /**
     * Request code matched by onRequestPermissionsResult; a result with any other code is ignored
     * there.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.CALL_PHONE
    };
    /**
     * Number that onRequestPermissionsResult dials once the call permission is granted.
     */
    private String tel;


    public ShopOrderListAdapter(Context context, List<ShopOrderListBean.DataBean.ListBean> orderList, UserBean user) {
        // The inflater is taken once here so getView can reuse it for every row and every good.
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.orderList = orderList;
        this.user = user;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not looked up through getItem or getItemId; each row's listeners carry their
        // bean directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final ShopOrderListBean.DataBean.ListBean bean = orderList.get(position);
        // The pattern "0.00" always prints two decimals, padding with zeros: 12.5 becomes "12.50"
        // and 3 becomes "3.00".
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
        // The view holder pattern: views are inflated and looked up only for a new row, while a
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.shop_order_list_item_layout, null);

            holder.contentLay = (LinearLayout) convertView.findViewById(R.id.contentLay);

            holder.storeNameTv = (TextView) convertView.findViewById(R.id.storeNameTv);
            holder.btmNumTv = (TextView) convertView.findViewById(R.id.btmNumTv);
            holder.tolMoneyTv = (TextView) convertView.findViewById(R.id.tolMoneyTv);
            holder.payBtn = (Button) convertView.findViewById(R.id.payBtn);
            holder.commBtn = (Button) convertView.findViewById(R.id.commBtn);
            holder.commedTv = (TextView) convertView.findViewById(R.id.commedTv);
            holder.outCommTv = (TextView) convertView.findViewById(R.id.outCommTv);
            holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);
            holder.telBtn = (Button) convertView.findViewById(R.id.telBtn);
            holder.shopLay = (LinearLayout) convertView.findViewById(R.id.shopLay);
            holder.celBtn = (Button) convertView.findViewById(R.id.celBtn);
            holder.conGoodBtn = (Button) convertView.findViewById(R.id.conGoodBtn);
            holder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
            holder.agreeBtn = (Button) convertView.findViewById(R.id.agreeBtn);
            holder.refuseBtn = (Button) convertView.findViewById(R.id.refuseBtn);
            holder.conBuyerBtn = (Button) convertView.findViewById(R.id.conBuyerBtn);
            holder.conBuyerBtn1 = (Button) convertView.findViewById(R.id.conBuyerBtn1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything below is set on every call, because a recycled view may still show a
        // different order.
        holder.storeNameTv.setText("购买人手机号:" + bean.getPhone());
        holder.btmNumTv.setText("共" + bean.getNum() + "件商品");
        holder.tolMoneyTv.setText(df.format(bean.getOrder_amount()));
        // Listeners are rebound on each bind so a recycled button acts on this row's bean, not on
        // the order it showed before.
        holder.payBtn.setOnClickListener(new OrderListener(bean, "pay"));
        holder.commBtn.setOnClickListener(new OrderListener(bean, "comm"));
        holder.delBtn.setOnClickListener(new OrderListener(bean, "del"));
        holder.telBtn.setOnClickListener(new OrderListener(bean, "tel"));
        holder.celBtn.setOnClickListener(new OrderListener(bean, "cel"));
        holder.conGoodBtn.setOnClickListener(new OrderListener(bean, "conGood"));
        holder.agreeBtn.setOnClickListener(new OrderListener(bean, "agree"));
        holder.refuseBtn.setOnClickListener(new OrderListener(bean, "refuse"));
        // Both contact-buyer buttons use the same "tel" action as telBtn, so they all open the
        // dialer with the buyer's phone.
        holder.conBuyerBtn.setOnClickListener(new OrderListener(bean, "tel"));
        holder.conBuyerBtn1.setOnClickListener(new OrderListener(bean, "tel"));
        // A recycled row still holds the goods subviews of its previous order; without this clear,
        // goods from several orders would pile up in one row.
        holder.contentLay.removeAllViews();
        List<ShopOrderListBean.DataBean.ListBean.GoodsListBean> goodList = bean.getGoodsList();
        for (int i = 0; i < goodList.size(); i++) {
            ShopOrderListBean.DataBean.ListBean.GoodsListBean goodBean = goodList.get(i);
            // Each good gets its own inflated subview, and tapping any of them opens the detail
            // screen for the whole order, not for that good.
            View view = mInflater.inflate(R.layout.mine_order_add_item, null);
            TextView goodNameTv = (TextView) view.findViewById(R.id.goodNameTv);
            TextView goodPriceTv = (TextView) view.findViewById(R.id.goodPriceTv);
            TextView goodNumTv = (TextView) view.findViewById(R.id.goodNumTv);
            ImageView orderGoodIv = (ImageView) view.findViewById(R.id.orderGoodIv);
            goodNameTv.setText(goodBean.getSku_name());
            double d = goodBean.getPrice();
            // Uses the same two-decimal format, so a price of 9.9 shows as "￥9.90".
            goodPriceTv.setText("￥" + df.format(d));
            goodNumTv.setText("x" + goodList.get(i).getNum());
            MineUtils.setImage(context, goodBean.getGoods_image(), orderGoodIv);
            view.setOnClickListener(new OrderListener(bean, "detail"));
            holder.contentLay.addView(view);
        }
        // These four layouts are looked up again on every bind rather than once at creation, then
        // stored into the holder.
        holder.btnPayLay = (LinearLayout) convertView.findViewById(R.id.btnPayLay);
        holder.btnReceiveLay = (LinearLayout) convertView.findViewById(R.id.btnReceiveLay);
        holder.btnCompleteLay = (LinearLayout) convertView.findViewById(R.id.btnCompleteLay);
        holder.btnPayBackLay = (LinearLayout) convertView.findViewById(R.id.btnPayBackLay);
        // Order state "10" (unpaid) shows only the pay layout. Each branch sets its layouts
        // explicitly because the view may be recycled; a state code matching no branch changes no
        // visibility or label.
        if (bean.getOrder_state().equals("10")) {
            holder.btnPayLay.setVisibility(View.VISIBLE);
            holder.btnReceiveLay.setVisibility(View.GONE);
            holder.btnCompleteLay.setVisibility(View.GONE);
            holder.btnPayBackLay.setVisibility(View.GONE);
            holder.stateTv.setText("未付款");
        } else if (bean.getOrder_state().equals("20")) {
            holder.btnPayLay.setVisibility(View.GONE);
            holder.btnReceiveLay.setVisibility(View.VISIBLE);
            holder.conGoodBtn.setVisibility(View.VISIBLE);
            holder.btnCompleteLay.setVisibility(View.GONE);
            if (bean.getRefund_state().equals("0")) {
                holder.stateTv.setText("待发货");
                holder.btnPayBackLay.setVisibility(View.GONE);
            } else if (bean.getRefund_state().equals("1")) {
                holder.stateTv.setText("申请退款");
                holder.btnReceiveLay.setVisibility(View.GONE);
                holder.btnPayBackLay.setVisibility(View.VISIBLE);
                holder.agreeBtn.setVisibility(View.VISIBLE);
                holder.refuseBtn.setVisibility(View.VISIBLE);
            } else if (bean.getRefund_state().equals("2")) {
                holder.stateTv.setText("已退款");
                holder.btnReceiveLay.setVisibility(View.VISIBLE);
                holder.btnPayBackLay.setVisibility(View.GONE);
            } else if (bean.getRefund_state().equals("3")) {
                holder.stateTv.setText("拒绝退款");
                holder.btnReceiveLay.setVisibility(View.VISIBLE);
                holder.btnPayBackLay.setVisibility(View.GONE);
            }
        } else if (bean.getOrder_state().equals("30")) {
            holder.btnPayBackLay.setVisibility(View.GONE);
            holder.btnPayLay.setVisibility(View.GONE);
            holder.btnReceiveLay.setVisibility(View.VISIBLE);
            holder.conGoodBtn.setVisibility(View.GONE);
            holder.btnCompleteLay.setVisibility(View.GONE);
            if (bean.getRefund_state().equals("0")) {
                holder.stateTv.setText("已发货");
            } else if (bean.getRefund_state().equals("1")) {
                //申请退款
                holder.stateTv.setText("申请退款");
            } else if (bean.getRefund_state().equals("2")) {
                holder.stateTv.setText("已退款");

            }

        } else if (bean.getOrder_state().equals("40")) {
            holder.btnPayBackLay.setVisibility(View.GONE);
            holder.btnPayLay.setVisibility(View.GONE);
            holder.conGoodBtn.setVisibility(View.GONE);
            holder.btnReceiveLay.setVisibility(View.VISIBLE);
            holder.btnCompleteLay.setVisibility(View.GONE);
            if (bean.getRefund_state().equals("0")) {
                holder.stateTv.setText("已完成");
            } else if (bean.getRefund_state().equals("1")) {
                holder.stateTv.setText("申请退款");
            } else if (bean.getRefund_state().equals("2")) {
                holder.stateTv.setText("已退款");
            }
        }


        // The comment button stays hidden in all three evaluation states; only the two labels
        // change, with "1" showing the reviewed label and "2" showing the other one.
        if (bean.getEvaluation_state().equals("0")) {
            //未评价
            holder.commBtn.setVisibility(View.GONE);
            holder.commedTv.setVisibility(View.GONE);
            holder.outCommTv.setVisibility(View.GONE);
        } else if (bean.getEvaluation_state().equals("1")) {
            //已评价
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
     * One instance is made per button per bind. The action is picked by comparing the type string,
     * so a type that matches no branch does nothing when tapped.
     */
    class OrderListener implements View.OnClickListener {
        ShopOrderListBean.DataBean.ListBean bean;
        String type;

        OrderListener(ShopOrderListBean.DataBean.ListBean bean, String type) {
            this.type = type;
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {
            // Asks the host to show the busy state first, because getAccont only reaches the pay
            // screen after an async balance request.
            if (type.equals("pay")) {
                if (diaListener != null) {
                    diaListener.showDia(true);
                }
                getAccont(bean);
            } else if (type.equals("sport")) {
                // Builds a detail bean that carries only the order number and express fields and
                // passes it to the tracking screen; any exception while doing so is printed and
                // the tap is dropped.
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
                Intent i = new Intent();
                // The extra type 1 is passed with the whole bean, for the comment screen to read.
                i.putExtra("type", 1);
                i.putExtra("bean", bean);
                i.setClass(context, MineSendCommentActivity.class);
                context.startActivity(i);
            } else if (type.equals("detail")) {
                Intent i = new Intent();
                // Passes only the order number; the detail screen gets the rest from that value.
                i.putExtra("orderSn", bean.getOrder_sn());
                i.putExtra("type", 1);
                i.setClass(context, MineOrderDetailActivity.class);
                context.startActivity(i);
            } else if (type.equals("tel")) {
                // A null or empty phone shows a toast instead. ACTION_DIAL only opens the dialer
                // with the number filled in, so it needs no call permission.
                if (bean.getPhone() != null && !bean.getPhone().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getPhone()));
                    context.startActivity(intent);
                } else
                    ToastUtils.showToast("没有预留联系方式");
            } else if (type.equals("shop")) {
                //进入店铺页面
                Log.e("TAG", "shopId===>" + bean.getStore_id());
                Intent i = new Intent();
                i.putExtra("id", Integer.valueOf(bean.getStore_id()));
                i.setClass(context, ShopInfoActivity.class);
                context.startActivity(i);

            } else if (type.equals("cel")) {
                // Cancel, ship and delete go through a confirmation dialog, and the request is
                // sent only when its DiaListener fires.
                MineUtils.showNormalDialog(context, "确认取消订单？", new DiaListener("cel", bean));
            } else if (type.equals("conGood")) {
                MineUtils.showNormalDialog(context, "确认发货？", new DiaListener("conGood", bean));
            } else if (type.equals("del")) {
                MineUtils.showNormalDialog(context, "确认删除订单？", new DiaListener("del", bean));
            } else if (type.equals("agree")) {
                // Refund decisions skip the dialog and post at once: state 2 agrees and state 3
                // refuses.
                goPayBack(bean.getId(), 2);
            } else if (type.equals("refuse")) {
                goPayBack(bean.getId(), 3);
            }
        }
    }

    //确认弹窗的回调
    class DiaListener implements DialogInterface.OnClickListener {
        /**
         * Connects a confirmation dialog to the matching request for one order. The which argument
         * is not checked, so the action runs whenever MineUtils.showNormalDialog calls this
         * listener.
         */
        ShopOrderListBean.DataBean.ListBean bean;
        String type;

        DiaListener(String type, ShopOrderListBean.DataBean.ListBean bean) {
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
                sendGood(bean);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
    String[] permissions, @NonNull int[] grantResults) {
        // Only the code this adapter defines is handled.
        if (requestCode != REQUEST_EXTERNAL_STORAGE) {
            return;
        }
        // An empty result array, as when the request is interrupted, falls to the failure toast.
        // On a grant, the permission is checked again before ACTION_CALL, which places the call
        // directly instead of opening the dialer.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //如果用户同意授权的话，直接打电话
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
            // 判断权限
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, "电话授权失败！", Toast.LENGTH_LONG).show();//获取授权失败的提示
        }
    }

    /**
     * Holds the view references found once per inflated row; the four button layouts are filled in
     * again on each bind.
     */
    static class ViewHolder {
        public ImageView img;
        public TextView btmNumTv;
        public LinearLayout shopLay;
        public LinearLayout contentLay;
        public TextView storeNameTv;
        public TextView tolMoneyTv;

        TextView stateTv;
        Button sportBtn;
        Button payBtn;
        Button commBtn;
        public LinearLayout btnPayLay;
        public LinearLayout btnReceiveLay;
        public LinearLayout btnCompleteLay;
        public LinearLayout btnPayBackLay;
        TextView commedTv;
        TextView outCommTv;
        Button conGoodBtn;
        Button agreeBtn;
        Button refuseBtn;
        Button delBtn;
        Button celBtn;
        Button telBtn;
        Button conBuyerBtn;
        Button conBuyerBtn1;

    }

    public void more(List<ShopOrderListBean.DataBean.ListBean> orderList) {
        // Appends after the rows already held, so existing rows keep their positions.
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }

    public void refresh(List<ShopOrderListBean.DataBean.ListBean> orderList) {
        // If the argument is this same list, clear empties it before addAll, which then adds
        // nothing.
        this.orderList.clear();
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }

    //确认发货
    private void sendGood(final ShopOrderListBean.DataBean.ListBean bean) {
        JSONObject ob = new JSONObject();
        // put only throws here for a null key or a non-finite number; the error is printed and the
        // request is still sent.
        try {
            ob.put("orderId", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        // The user's token goes with the request, so user must be set before any action runs.
        RequestParams params = Tool.getParams(data, context, "https://www.mall.example/rest/order/confirmSend.shtml", user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result", result);
                Gson gson = new Gson();
                // Parsed through BaseBean's own parser, while the other callbacks use Gson
                // directly.
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                // A ret of 1 means success. The shipped order is then taken out of this list and
                // the rows redraw; any other code only shows the server message.
                if (baseBean.getRet() == 1) {
                    if (diaListener != null)
                        diaListener.showDia(false);
                    ToastUtils.showToast(baseBean.getMsg());

                    for (int i = 0; i < orderList.size(); i++) {
                        if (orderList.get(i).getId() == bean.getId()) {
                            orderList.remove(i);
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取商家账户余额
    private void getAccont(final ShopOrderListBean.DataBean.ListBean bean) {
        // Sends an empty JSON object; the account comes from the token alone.
        JSONObject ob = new JSONObject();
        String data = ob.toString();
        RequestParams params = Tool.getParams(data, context, "https://www.mall.example/rest/appuser/getMyAccount.shtml", user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineAccontBean baseBean = gson.fromJson(result, MineAccontBean.class);
                if (baseBean.getRet() == 1) {
                    if (diaListener != null)
                        diaListener.showDia(false);
                    // The balance comes back inside the data object and is turned into a double
                    // before it goes to the pay screen.
                    double money = Double.valueOf(baseBean.getData().getAmount());
                    Intent i = new Intent();
                    // The pay screen gets the balance as amount and the order total as price, with
                    // a count of 1 and points "0". For example, a balance of 100 and an order of
                    // 35.5 give amount 100.0 and price 35.5. The extra "from" set to 5 tells that
                    // screen where the payment started.
                    GenerateOrderBean beany = new GenerateOrderBean();
                    beany.setAmount(money);
                    beany.setOrderCount(1);
                    beany.setOrderSn(bean.getOrder_sn());
                    beany.setPoints("0");
                    beany.setPrice(bean.getOrder_amount());
                    i.putExtra("bean", beany);
                    i.putExtra("from", 5);
                    i.setClass(context, ShopingcarSubmitPayActivity.class);
                    context.startActivity(i);
                } else {
                    ToastUtils.showToast(baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
                // Unlike the other requests, a failure here shows a toast.
                ToastUtils.showToast("获取账户余额失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the busy state is
                // hidden even when the request fails.
                if (diaListener != null)
                    diaListener.showDia(false);
            }
        });
    }

    //同意或拒绝退款
    private void goPayBack(final int orderId, final int state) {
        // The body carries the order id and the decision, 2 to agree or 3 to refuse.
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", orderId);
            ob.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        RequestParams params = Tool.getParams(data, context, "https://www.mall.example/rest/order/refound.shtml", user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(result, BaseBean.class);
                // On success the matching order's refund state is set locally, so the row redraws
                // without a reload. For example, refusing gives state 3 and refund state "3", and
                // a row in order state "20" then shows the refused label with its receive layout.
                if (baseBean.getRet() == 1) {
                    if (diaListener != null)
                        diaListener.showDia(false);
                    MineUtils.showToast(context, baseBean.getMsg());
                    for (int i = 0; i < orderList.size(); i++) {
                        if (orderList.get(i).getId() == orderId) {
                            orderList.get(i).setRefund_state(state == 2 ? "2" : "3");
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * showDia(true) and showDia(false) bracket the balance request; the adapter calls only
     * showDia.
     */
    public interface ShowDiaListener {
        void showDia(boolean isShow);

        void showPay(ShopOrderListBean.DataBean.ListBean bean);
    }

    /**
     * Has the same two methods as ShowDiaListener; the adapter only stores an instance, given
     * through setPayListener.
     */
    public interface ShowPayListener {
        void showDia(boolean isShow);

        void showPay(ShopOrderListBean.DataBean.ListBean bean);
    }

    public void setDiaListener(ShowDiaListener diaListener) {
        // Passing null is allowed, because every call site checks for it.
        this.diaListener = diaListener;
    }

    public void setPayListener(ShowPayListener payListener) {
        this.payListener = payListener;
    }

    //取消订单
    private void celOrder(final ShopOrderListBean.DataBean.ListBean bean) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        RequestParams params = Tool.getParams(data, context, "https://www.mall.example/rest/order/cancelOrder.shtml", user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // Parsed as MineReturnBean; only ret and msg are read.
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

            // Errors are only logged, and this request never touches the busy state.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //删除订单
    private void delOrder(final ShopOrderListBean.DataBean.ListBean bean) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", user.getId());
            ob.put("id", bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        RequestParams params = Tool.getParams(data, context, "https://www.mall.example/rest/order/delOrder.shtml", user.getTk());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);


                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context, baseBean.getMsg());
                    // On success the deleted order leaves the list and the rows redraw; otherwise
                    // only the server message is shown.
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
