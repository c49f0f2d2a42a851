/*
 * Shows the signed-in user's header and the entry points to order, wallet, shop and service pages,
 * with unread order badges. onCreateView inflates the layout, and initView binds the widgets and
 * routes each listed click id to onClick, which fills one Intent per id and passes it to
 * enterActivity. Refreshing goes through init, which MainActivity calls through MineInitViewInter
 * and onResume also calls. init rereads the user from SqlUtil, fills the header with showUser and
 * requests counts with getUnreadOrder. That request's callback sets each badge through showNum.
 */
package com.bravovan.bravovan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.MainActivity;
import com.bravovan.bravovan.activity.MessageListActivity;
import com.bravovan.bravovan.activity.MineCollectListActivity;
import com.bravovan.bravovan.activity.MineCommentListActivity;
import com.bravovan.bravovan.activity.MineAccountActivity;
import com.bravovan.bravovan.activity.MineCardActivity;
import com.bravovan.bravovan.activity.MineCodeActivity;
import com.bravovan.bravovan.activity.MineCoolCarActivity;
import com.bravovan.bravovan.activity.MineOrderActivity;
import com.bravovan.bravovan.activity.MineScoreActivity;
import com.bravovan.bravovan.activity.MineSetActivity;
import com.bravovan.bravovan.activity.MineUsersActivity;
import com.bravovan.bravovan.activity.MineWebActivity;
import com.bravovan.bravovan.activity.MyWalletActivity;
import com.bravovan.bravovan.activity.OrderBalanceActivity;
import com.bravovan.bravovan.activity.PayBackActivity;
import com.bravovan.bravovan.activity.PersonInfoActivity;
import com.bravovan.bravovan.activity.ShopGoodsManagerActivity;
import com.bravovan.bravovan.activity.ShopOrderManagerActivity;
import com.bravovan.bravovan.activity.TuiGuangRecordActivity;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.UnreadOrderNumBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 我的：用户信息、订单入口（带未读数）、钱包等入口；卖家（type "2"）另有店铺管理区。
 * MainActivity 每次切回本页时调用 init() 刷新。
 */
public class MineFragment extends BaseFragment implements MainActivity.MineInitViewInter, View.OnClickListener {
    private static final String TAG = "MineFragment";

    private CircleImageView avatarIv;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView typeTv;
    private TextView payNumTv;
    private TextView sendNumTv;
    private TextView receiveNumTv;
    private TextView doneNumTv;
    private TextView shopOrderNumTv;
    /**
     * Seller-only section; showUser switches it between VISIBLE and GONE according to the user
     * type.
     */
    private View shopLy;

    /**
     * Reloaded from SqlUtil on each init; getUnreadOrder reads its id and token, so it must be set
     * before a request is sent.
     */
    private UserBean user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mine_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        avatarIv = (CircleImageView) view.findViewById(R.id.mine_avatar_iv);
        nameTv = (TextView) view.findViewById(R.id.mine_name_tv);
        phoneTv = (TextView) view.findViewById(R.id.mine_phone_tv);
        typeTv = (TextView) view.findViewById(R.id.mine_type_tv);
        payNumTv = (TextView) view.findViewById(R.id.mine_order_pay_num);
        sendNumTv = (TextView) view.findViewById(R.id.mine_order_send_num);
        receiveNumTv = (TextView) view.findViewById(R.id.mine_order_receive_num);
        doneNumTv = (TextView) view.findViewById(R.id.mine_order_done_num);
        shopOrderNumTv = (TextView) view.findViewById(R.id.mine_shop_order_num);
        shopLy = view.findViewById(R.id.mine_shop_ly);

        // Each id here must exist in the layout, since a null from findViewById would make
        // setOnClickListener throw; each id also needs a case in onClick, or the default branch
        // ignores the click.
        int[] clickIds = {R.id.mine_header_ly, R.id.mine_set_tv, R.id.mine_msg_tv, R.id.mine_all_order_tv,
                R.id.mine_order_pay_ly, R.id.mine_order_send_ly, R.id.mine_order_receive_ly, R.id.mine_order_done_ly,
                R.id.mine_pay_back_tv, R.id.mine_wallet_tv, R.id.mine_account_tv, R.id.mine_score_tv,
                R.id.mine_card_tv, R.id.mine_cool_car_tv, R.id.mine_code_tv, R.id.mine_users_tv,
                R.id.mine_tuiguang_tv, R.id.mine_shop_goods_tv, R.id.mine_balance_tv,
                R.id.mine_collect_tv, R.id.mine_comment_tv, R.id.mine_return_tv, R.id.mine_service_tv, R.id.mine_shop_order_ly};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    /** MainActivity 切回"我的"时调用：重读用户并刷新未读订单数 */
    @Override
    public void init() {
        // avatarIv is assigned only in initView, so null means the view has not been built and
        // there is no widget to fill.
        if (avatarIv == null) {
            return;
        }
        user = SqlUtil.getUser();
        // With no stored user nothing is drawn and no request is sent, since getUnreadOrder needs
        // the user's id and token.
        if (user == null) {
            return;
        }
        showUser();
        getUnreadOrder();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从个人信息等页面返回时刷新
        if (!isHidden() && avatarIv != null) {
            init();
        }
    }

    private void showUser() {
        // An empty name shows a placeholder label; an empty phone shows blank text.
        nameTv.setText(TextUtils.isEmpty(user.getUserName()) ? "未设置昵称" : user.getUserName());
        phoneTv.setText(TextUtils.isEmpty(user.getPhone()) ? "" : user.getPhone());
        // Type is compared as the string "2"; any other value, null included, shows the buyer
        // label and hides the shop section.
        boolean seller = "2".equals(user.getType());
        typeTv.setText(seller ? "卖家" : "买家");
        shopLy.setVisibility(seller ? View.VISIBLE : View.GONE);
        // With no avatar URL the default icon is set directly; otherwise Glide loads the URL with
        // animation off and the same icon as placeholder and error image.
        if (TextUtils.isEmpty(user.getAvatar())) {
            avatarIv.setImageResource(R.mipmap.mine_user_ic);
        } else {
            Glide.with(getActivity()).load(user.getAvatar()).dontAnimate().placeholder(R.mipmap.mine_user_ic)
                    .error(R.mipmap.mine_user_ic).into(avatarIv);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is filled per case and launched once after the switch; an id with no case
        // returns early, so an empty Intent is never launched.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.mine_header_ly:
                i.setClass(getActivity(), PersonInfoActivity.class);
                break;
            case R.id.mine_set_tv:
                i.setClass(getActivity(), MineSetActivity.class);
                break;
            case R.id.mine_msg_tv:
                i.setClass(getActivity(), MessageListActivity.class);
                break;
            case R.id.mine_all_order_tv:
                i.setClass(getActivity(), MineOrderActivity.class);
                // itemId tells MineOrderActivity which entry was pressed: 0 for all orders, and 1
                // to 4 for the pay, send, receive and done entries, in the same order as the u10
                // to u40 badges.
                i.putExtra("itemId", 0);
                break;
            case R.id.mine_order_pay_ly:
                i.setClass(getActivity(), MineOrderActivity.class);
                i.putExtra("itemId", 1);
                break;
            case R.id.mine_order_send_ly:
                i.setClass(getActivity(), MineOrderActivity.class);
                i.putExtra("itemId", 2);
                break;
            case R.id.mine_order_receive_ly:
                i.setClass(getActivity(), MineOrderActivity.class);
                i.putExtra("itemId", 3);
                break;
            case R.id.mine_order_done_ly:
                i.setClass(getActivity(), MineOrderActivity.class);
                i.putExtra("itemId", 4);
                break;
            case R.id.mine_pay_back_tv:
                i.setClass(getActivity(), PayBackActivity.class);
                break;
            case R.id.mine_wallet_tv:
                i.setClass(getActivity(), MyWalletActivity.class);
                break;
            case R.id.mine_account_tv:
                i.setClass(getActivity(), MineAccountActivity.class);
                break;
            case R.id.mine_score_tv:
                i.setClass(getActivity(), MineScoreActivity.class);
                break;
            case R.id.mine_card_tv:
                i.setClass(getActivity(), MineCardActivity.class);
                break;
            case R.id.mine_cool_car_tv:
                i.setClass(getActivity(), MineCoolCarActivity.class);
                break;
            case R.id.mine_code_tv:
                i.setClass(getActivity(), MineCodeActivity.class);
                break;
            case R.id.mine_users_tv:
                i.setClass(getActivity(), MineUsersActivity.class);
                break;
            case R.id.mine_tuiguang_tv:
                i.setClass(getActivity(), TuiGuangRecordActivity.class);
                break;
            case R.id.mine_shop_goods_tv:
                i.setClass(getActivity(), ShopGoodsManagerActivity.class);
                break;
            case R.id.mine_balance_tv:
                i.setClass(getActivity(), OrderBalanceActivity.class);
                break;
            case R.id.mine_collect_tv:
                i.setClass(getActivity(), MineCollectListActivity.class);
                break;
            case R.id.mine_comment_tv:
                i.setClass(getActivity(), MineCommentListActivity.class);
                break;
            case R.id.mine_return_tv:
                i.setClass(getActivity(), MineWebActivity.class);
                // Both entries open MineWebActivity and differ only in the type extra, "return" or
                // "service".
                i.putExtra("type", "return");
                break;
            case R.id.mine_service_tv:
                i.setClass(getActivity(), MineWebActivity.class);
                i.putExtra("type", "service");
                break;
            case R.id.mine_shop_order_ly:
                i.setClass(getActivity(), ShopOrderManagerActivity.class);
                break;
            default:
                return;
        }
        enterActivity(i);
    }

    /** 未读订单数：u10 待付款、u20 待发货、u30 待收货、u40 已完成，manager 为店铺新订单 */
    private void getUnreadOrder() {
        // When offline, Tool.goNoNetWork is called and no request is sent, so the badges keep
        // their previous values.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            Tool.goNoNetWork(getActivity());
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("userId", user.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON body {"userId": id}, the UNREAD_ORDER constant and the user's token are handed
        // to Tool.getParams to build the posted request.
        x.http().post(Tool.getParams(ob.toString(), getActivity(), Constants.UNREAD_ORDER, user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "unread===>" + result);
                // The reply can arrive after the fragment has been detached; this check stops the
                // callback from touching views or the activity then.
                if (!isAdded()) {
                    return;
                }
                BaseBean bean = BaseBean.praseJSONObject(result);
                // Badges change only when ret is 1 and data is non-empty; any other reply, and
                // onError, leave the shown counts as they were.
                if (bean != null && bean.getRet() == 1 && !TextUtils.isEmpty(bean.getData())) {
                    // data is a JSON object holding the u10 to u40 counts and manager; manager
                    // feeds the shop-order badge, which sits inside the seller-only section.
                    UnreadOrderNumBean num = new Gson().fromJson(bean.getData(), UnreadOrderNumBean.class);
                    showNum(payNumTv, num.getU10());
                    showNum(sendNumTv, num.getU20());
                    showNum(receiveNumTv, num.getU30());
                    showNum(doneNumTv, num.getU40());
                    showNum(shopOrderNumTv, num.getManager());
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

    /**
     * Hides the badge for zero or negative counts and caps the text: 5 shows "5", 99 shows "99",
     * 100 shows "99+".
     */
    private void showNum(TextView tv, int num) {
        if (num > 0) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(num > 99 ? "99+" : String.valueOf(num));
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
