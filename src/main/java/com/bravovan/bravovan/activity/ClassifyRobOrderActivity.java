/*
 * Checkout screen for buying one goods item at once: it shows the item passed in the intent extra
 * "bean" and sends a single order request with the chosen delivery address. initV fills the item
 * views once, and onResume sends the user to LoginActivity when no user is stored; otherwise it
 * reads the token and asks the server for the default address while none is chosen. The address
 * picker, started with request code 1, can replace that address through onActivityResult.
 * mMyAddressBean is the shared state: it is set by either path and must be non-null before the
 * commit button posts goodsId and addressId. A successful order opens the success screen with the
 * returned order number.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ClassifyGoodsBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.bean.GoodsDetailBean;
import com.bravovan.bravovan.bean.MyAddressBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class ClassifyRobOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView commitTv;
    private GoodsDetailBean bean;
    private TextView mTvRobOrder;
    private ImageView mIvOrderBack;
    private RelativeLayout mSelectAddress;
    private TextView mNameAndPhone, mTvMoRenAddress;
    private TextView addressTV;
    private ImageView mIvRobImg;
    private TextView mTvRobName;
    private TextView mTvRobGg;
    private TextView mTvRobNum;
    private TextView mTvRobPrice;
    /**
     * Always two decimals, so a price of 12.5 shows as 12.50 and 3 as 3.00.
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");
    private UserBean userBean;
    /**
     * Session token read from the stored user on each resume and passed to Tool.getParams with
     * every request; it stays null until a user is found.
     */
    private String tk;
    /**
     * Address the order ships to; null means none is chosen, which blocks submit and makes
     * onResume request the default again.
     */
    private MyAddressBean mMyAddressBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_rob_order);
        initV();
    }

    private void initV() {
        // The goods bean must be in the extra, and its image list must hold at least one entry,
        // because the first image is read below.
        bean = (GoodsDetailBean) getIntent().getSerializableExtra("bean");
        userBean = SqlUtil.getUser();
        /*头部返回*/
        mIvOrderBack = (ImageView) findViewById(R.id.iv_order_back);
        mIvOrderBack.setOnClickListener(this);
        /*查看地址*/
        mSelectAddress = (RelativeLayout) findViewById(R.id.rel_select_address);
        mSelectAddress.setOnClickListener(this);
        /*收货人地址*/
        addressTV = (TextView) findViewById(R.id.tv_xx_address);
        /*收货人*/
        mNameAndPhone = (TextView) findViewById(R.id.name_and_phone);
        /*默认*/
        mTvMoRenAddress = (TextView) findViewById(R.id.tv_mo_ren_address);
        /*抢购*/
        mTvRobOrder = (TextView) findViewById(R.id.tv_rob_order);
        /*商品图片*/
        mIvRobImg = (ImageView) findViewById(R.id.iv_rob_img);
        /*商品名称*/
        mTvRobName = (TextView) findViewById(R.id.tv_rob_name);
        /*描述*/
        mTvRobGg = (TextView) findViewById(R.id.tv_rob_gg);
        /*商品数量*/
        mTvRobNum = (TextView) findViewById(R.id.tv_rob_num);
        /*价格*/
        mTvRobPrice = (TextView) findViewById(R.id.tv_rob_price);
        commitTv = (TextView) findViewById(R.id.tv_commit_order);
        commitTv.setOnClickListener(this);

        ClassifyGoodsBean.Img img = bean.goodsDetail.goodsImg.get(0);
        String img1 = img.img;
        if ((img1.contains("http"))) {
        } else {
            img1 = "https://www.shop.example" + img1;
        }
        Glide.with(this).load(img1)
                .placeholder(R.mipmap.classify_goods_default)
                .error(R.mipmap.classify_goods_default)
                .into(mIvRobImg);
        mTvRobName.setText(bean.goodsDetail.goodsName);
        mTvRobNum.setText("x1");
        String goodsPrice = bean.goodsDetail.goodsPrice;
        mTvRobPrice.setText(getSpannableString(goodsPrice));

    }

    @NonNull
    private SpannableString getSpannableString(String price) {
        // A null or empty price shows ￥0.00, and "12.5" becomes ￥12.50; a price that is not a
        // number makes parseDouble throw.
        String s = "￥" + formatter.format(TextUtils.isEmpty(price) ? 0.0 : (Double.parseDouble(price)));
        SpannableString sps = new SpannableString(s);
        int size = Tool.dip2px(context, 10);
        // The span covers index 0 to 1, only the ￥ sign, which is drawn at 10dp converted to
        // pixels while the digits keep the TextView's own size.
        sps.setSpan(new AbsoluteSizeSpan(size), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//设置字体大小
        return sps;
    }

    /**
     * This runs on every return to the screen, including after the address picker closes. The
     * default address is fetched only while no address is chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // userBean is reloaded on each resume, so logging in from LoginActivity is picked up here.
        userBean = SqlUtil.getUser();
        if (userBean == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            // With no user there is no token, so the default address is not requested on this
            // pass.
            enterActivity(intent);
        } else {
            tk = userBean.getTk();
            /*是否有默认地址*/
            if (mMyAddressBean == null) {
                isHasMr();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_order_back:
                finish();
                break;
            case R.id.rel_select_address:
                Intent intent = new Intent();
                intent.setClass(context, AddressMangerActivity.class);
                // Request code 1 is the one onActivityResult checks for the picked address.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_commit_order:
                // Submit is ignored when there is no goods bean; without an address only a toast
                // is shown and no request is sent.
                if (bean != null) {
                    if (mMyAddressBean == null) {
                        ToastUtils.showToast(this, "请选择后货地址");
                    } else {
                        genrateOrder();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carries an address in the "bean" extra; any other result, such as
        // backing out of the picker, keeps the current address.
        if (requestCode == 1 && resultCode == 1) {
            mMyAddressBean = (MyAddressBean) data.getSerializableExtra("bean");
            // The default label is shown only when the picked address is the user's default one.
            mTvMoRenAddress.setVisibility(mMyAddressBean.is_default() ? View.VISIBLE : View.GONE);
            mNameAndPhone.setText(mMyAddressBean.getName() + "     " + mMyAddressBean.getPhone());
            // Street address and area info are joined with no separator.
            addressTV.setText(mMyAddressBean.getAddress() + mMyAddressBean.getArea_info());
        }
    }

    /**
     * Posts an empty JSON body with the token; when offline, only a hint toast is shown and the
     * address stays as it was.
     */
    private void isHasMr() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            dialogShow();
            JSONObject ob = new JSONObject();
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/appuser/address/getMyDefaultAddress.shtml", tk), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("请求成功", "成功" + result);
                    dialogDismiss();
                    // A response that cannot be parsed leaves the views and the address unchanged.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // When the id is 0, mMyAddressBean is reset to null, so submit shows
                            // the "select address" toast.
                            mMyAddressBean = new Gson().fromJson(bean.getData(), MyAddressBean.class);
                            if (mMyAddressBean.getId() != 0) {
                                mTvMoRenAddress.setVisibility(View.VISIBLE);
                                mNameAndPhone.setText(mMyAddressBean.getName() + "     " + mMyAddressBean.getPhone());
                                addressTV.setText(mMyAddressBean.getAddress() + mMyAddressBean.getArea_info());
                                mTvMoRenAddress.setVisibility(mMyAddressBean.is_default() ? View.VISIBLE : View.GONE);
                            } else {/*请求下来的数据里面的id为0， 说明列表里面没有默认地址*/
                                mMyAddressBean = null;
                                addressTV.setText("请选择收货地址");
                            }
                        } else {
                            // Any ret other than 1 only shows the server's message, so the address
                            // is left as it was.
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    // Errors are only logged; the address stays null, so the next resume requests
                    // it again.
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
    }

    /**
     * Sends the goods id and chosen address id; callers must have checked that mMyAddressBean is
     * non-null.
     */
    private void genrateOrder() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            // onFinished below dismisses this dialog.
            dialogShow();
            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsId", bean.goodsDetail.id);
                ob.put("addressId", mMyAddressBean.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop.example/rest/order/panicGenerateOrder.shtml", tk), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "抢购生成订单" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    // A null parse result is skipped. Any ret other than 1 shows the server's message.
                    if (bean != null && bean.getRet() == 1) {
                        // The data field is taken as the order number and is the only value set on
                        // the GenerateOrderBean.
                        String data = bean.getData();
                        Intent i1 = new Intent();
                        i1.setClass(ClassifyRobOrderActivity.this, ShopingcarSubmitSuccessActivity.class);
                        GenerateOrderBean b = new GenerateOrderBean();
                        b.setOrderSn(data);
                        i1.putExtra("bean", b);
                        i1.putExtra("from", 6);
                        // This screen is not finished here, so it stays on the back stack below
                        // the success screen.
                        startActivity(i1);
                    } else if (bean != null) {
                        ToastUtils.showToast(bean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Shows a generic failure toast; onFinished still dismisses the dialog
                    // afterwards.
                    ToastUtils.showToast("请求失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialogDismiss();
                }
            });
        }
    }


}
