/*
 * Shows one store's page. On every resume it posts the store id from the "id" extra, with the
 * stored user's token or "0" when no user is stored, then fills the header views from the returned
 * ShopInfoBean. The loaded bean is kept in shopInfoBean and passed to whichever of two tab
 * fragments the radio group selects. The tabs do nothing until a load has succeeded. The follow
 * button's label doubles as state: its text decides whether a tap sends a collect or a cancel
 * request, and each successful request flips it.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ShopInfoBean;
import com.bravovan.bravovan.fragment.ShopEvaluateFragment;
import com.bravovan.bravovan.fragment.ShopInfoGoodsFragment;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.StoreClosedWindow;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 商店数据页面
 */
public class ShopInfoActivity extends BaseActivity {

    private View mainView;
    /**
     * Popup shown over mainView when the store is not open; its only click listener is
     * itemLinstener, which leaves the page.
     */
    private StoreClosedWindow closedWindow;
    private ImageView mCover;
    private TextView mShopName;
    private TextView mDelivery;
    private TextView mNotice;
    private Button mFavShop;
    private RadioGroup mRadioGroup;
    private ShopInfoGoodsFragment mShopInfoGoods;
    private ShopEvaluateFragment mShopEvaluateFragment;
    public static int POSITION = 0;
    private FragmentManager fm;
    private FragmentTransaction ft;
    /**
     * Store id taken from the intent, 0 when the extra is absent; it is sent as storeId when
     * loading and as favId when following or unfollowing.
     */
    private int id;
    /**
     * Stays null until the first load succeeds, and is only replaced by a response whose store is
     * non-null, so a failed reload keeps the previous data on screen and in the tabs.
     */
    private ShopInfoBean shopInfoBean;
    private ImageView isPayBoundIv;//是否缴纳保证金
    private RelativeLayout arrowRel;//箭头


    /**
     * Listener handed to the closed-store popup, so tapping it leaves this activity.
     */
    private View.OnClickListener itemLinstener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exitActivity();
        }
    };

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        // With no "id" extra the store id is 0, and that value is still sent to the server.
        id = getIntent().getIntExtra("id", 0);

        initView();

        // A tab checked before any load has succeeded does nothing here; getShopInfo shows
        // whichever tab is checked once data arrives.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio1:
                        if (shopInfoBean != null) {
                            showFragment(0, shopInfoBean);
                        }
                        break;
                    case R.id.radio2:
                        if (shopInfoBean != null) {
                            showFragment(1, shopInfoBean);
                        }
                        break;
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The reload runs on every resume, not only at creation, so the follow label and the
        // closed-store check are refreshed after returning from login or another screen.
        getShopInfo();
    }

    @Override
    protected void initView() {
        super.initView();
        closedWindow = new StoreClosedWindow(context, itemLinstener, null);
        // The dialog must exist before onResume calls getShopInfo, which shows it.
        loadingDialog = createLoadingDialog(this, null);
        mainView = findViewById(R.id.main);
        mCover = (ImageView) findViewById(R.id.cover);
        mShopName = (TextView) findViewById(R.id.shop_name);
        mDelivery = (TextView) findViewById(R.id.delivery);
        mNotice = (TextView) findViewById(R.id.notice);
        mFavShop = (Button) findViewById(R.id.fav_shop);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        isPayBoundIv = (ImageView) findViewById(R.id.is_pay_bound);
        arrowRel = (RelativeLayout) findViewById(R.id.shop_name_ll);

        fm = getSupportFragmentManager();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        FrameLayout shoppingcar = (FrameLayout) findViewById(R.id.shoppingcart_layout);
        mFavShop.setOnClickListener(this);

        mShopName.setOnClickListener(this);

        isPayBoundIv.setOnClickListener(this);

        shoppingcar.setOnClickListener(this);
        arrowRel.setOnClickListener(this);

        TextView search = (TextView) findViewById(R.id.search);
        search.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below only adds this page's own
        // targets.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                Intent intent1 = new Intent();
                intent1.putExtra("type",1);
                intent1.setClass(this, ClassifySearchActivity.class);
                startActivity(intent1);
                break;
            case R.id.shoppingcart_layout:
                // Without a stored user the cart cannot be opened, so the login screen is started
                // instead and this page stays open.
                if (SqlUtil.getUser() == null) {
                    Intent intent = new Intent();
                    intent.setClass(ShopInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The broadcast goes out and this page finishes before MainActivity is started
                    // with type "cart". SINGLE_TOP lets a MainActivity already at the top of the
                    // task receive the intent instead of a new copy being created.
                    sendShoppingCarBrodCast();
                    finish();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setType("cart");
                    enterActivity(intent);//跳转到购物车
                }
                break;

            case R.id.shop_name_ll:
                // The detail screen needs the loaded bean, so taps before the first successful
                // load are ignored.
                if (shopInfoBean != null) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("obj", shopInfoBean);
                    intent2.setClass(ShopInfoActivity.this, ShopInfo2Activity.class);
                    startActivity(intent2);
                }
                break;
            case R.id.is_pay_bound://缴纳保证金
                Intent i = new Intent();
                i.setClass(this, BoundRulesActivity.class);
                enterActivity(i);
                break;
            case R.id.fav_shop://收藏店铺
                if (SqlUtil.getUser() == null) {
                    Intent intent = new Intent();
                    intent.setClass(ShopInfoActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The button's text is the follow state. "收藏店铺" means not yet followed, so a
                    // collect request is sent; any other text sends a cancel. The text is set from
                    // isFollow after each load and flipped by the request callbacks, so changing
                    // either label string breaks the toggle.
                    if (mFavShop.getText().toString().equals("收藏店铺")) {
                        collectShopGoods(id);
                    } else {
                        cancelShopCollect(id);
                    }
                }
            default:
                break;
        }

    }

    /**
     * 展示对应的fragment
     *
     * @param index
     */
    public void showFragment(int index, ShopInfoBean shopInfoBean) {
        // Each call builds a new transaction that hides both tabs, then adds or shows one. For
        // example, on the first load with radio1 checked, index is 0 and mShopInfoGoods is null,
        // so the goods fragment is created, given the bean and added with tag "main". Later loads
        // hand it the newer bean and show it. commitAllowingStateLoss lets this run from a network
        // callback even after the activity's state has been saved.
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(ft);
        switch (index) {
            case 0:
                if (mShopInfoGoods == null) {
                    mShopInfoGoods = new ShopInfoGoodsFragment();
                    mShopInfoGoods.setmShopInfoBean(shopInfoBean);
                    ft.add(R.id.fragment_content, mShopInfoGoods, "main");
                } else {
                    mShopInfoGoods.setmShopInfoBean(shopInfoBean);
                    ft.show(mShopInfoGoods);
                }
                break;
            case 1:
                if (mShopEvaluateFragment == null) {
                    mShopEvaluateFragment = new ShopEvaluateFragment();
                    mShopEvaluateFragment.setmShopInfoBean(shopInfoBean);
                    ft.add(R.id.fragment_content, mShopEvaluateFragment, "classify");
                } else {
                    // The evaluate fragment keeps the bean it was created with; only the goods
                    // fragment receives the newer bean on a reload.
                    ft.show(mShopEvaluateFragment);
                }
                break;
            default:
                break;
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Only fragments that have been created are hidden; a null one has never been added to the
     * container.
     */
    public void hideFragment(FragmentTransaction ft) {
        if (mShopInfoGoods != null) {
            ft.hide(mShopInfoGoods);
        }
        if (mShopEvaluateFragment != null) {
            ft.hide(mShopEvaluateFragment);
        }
    }

    private void getShopInfo() {
        // When offline, the no-network screen is opened and no request or loading dialog is
        // started.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            loadingDialog.show();
            JSONObject ob = new JSONObject();
            // Guests send the token "0"; a stored user's own token replaces it.
            String tk = "0";
            try {
                ob.put("storeId", id);
                if (SqlUtil.getUser() != null) {
                    tk = SqlUtil.getUser().getTk();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), this, "https://api.shop-mall.example/rest/home/getStoreHome.shtml", tk), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    loadingDialog.dismiss();
                    // If the response cannot be parsed into a BaseBean, nothing is updated and
                    // only the dialog is dismissed.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            ShopInfoBean loaded = new Gson().fromJson(bean.getData(), ShopInfoBean.class);
                            // An incomplete response shows a toast and returns before shopInfoBean
                            // is replaced, so the previous data and tabs stay as they were.
                            if (loaded == null || loaded.getStore() == null) {
                                ToastUtils.showToast("店铺信息不全，请到电脑端完善信息");
                                return;
                            }
                            shopInfoBean = loaded;
                            if (!TextUtils.isEmpty(shopInfoBean.getStore().getStore_avatar())) {
                                ImageLoader.getInstance().displayImage(shopInfoBean.getStore().getStore_avatar(), mCover);
                            }
                            mShopName.setText(shopInfoBean.getStore().getName());
                            // The delivery value is printed after the yen sign exactly as
                            // returned, with no formatting.
                            mDelivery.setText("配送费￥" + shopInfoBean.getStore().getDelivery());
                            mNotice.setText(shopInfoBean.getStore().getNotice());
                            // Only the status "2" shows the paid-deposit icon. Any other value,
                            // including null, shows the unpaid icon; calling equals on the literal
                            // keeps a null status from throwing.
                            isPayBoundIv.setImageResource("2".equals(shopInfoBean.getStore().getBaozhengjin_status()) ? R.mipmap.paid_deposit : R.mipmap.unpaid_deposit);

                            // The tab that is currently checked is shown after every successful
                            // load.
                            showFragment(mRadioGroup.getCheckedRadioButtonId() == R.id.radio2 ? 1 : 0, shopInfoBean);
                            ft = fm.beginTransaction();

                            /**
                             * 收藏店铺反显
                             */
                            if (shopInfoBean.getStore().getIsFollow() == 1) {
                                // isFollow 1 means the user already follows the store, so the
                                // button offers to cancel.
                                mFavShop.setText("取消收藏");
                            } else {
                                mFavShop.setText("收藏店铺");
                            }

                            if (shopInfoBean.getStore() != null) {
                                // Any store state other than "1" opens the closed popup centred
                                // over the page. Because loads repeat on resume, the popup is
                                // offered again each time.
                                if (!shopInfoBean.getStore().getStore_state().equals("1")) {
                                    closedWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
                                }
                            } else {
                                ToastUtils.showToast("店铺信息不全，请到电脑端完善信息");
                            }
                        } else {
                            // When ret is not 1, the server's own message is shown and no views
                            // change.
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    loadingDialog.dismiss();
                    // On a network failure a generic connection-error toast is shown, and the page
                    // keeps whatever data it already had.
                    ToastUtils.showToast(getString(R.string.connect_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel, so the dialog is dismissed
                    // in every outcome, even when an earlier callback already dismissed it.
                    loadingDialog.dismiss();
                }
            });
        }
    }


    /**
     * 收藏店铺
     */
    public void collectShopGoods(int favId) {
        // Sends the store id as favId with type 2. On ret 1 the label flips to "取消收藏", and the
        // server message is toasted whether or not it succeeded. onClick only calls this when a
        // user is stored, which the token lookup below relies on.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            loadingDialog.show();
            JSONObject ob = new JSONObject();
            try {
                ob.put("favId", favId);
                ob.put("type", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // SqlUtil.getUser() is dereferenced here, which depends on the caller's login check.
            x.http().post(Tool.getParams(ob.toString(), this, "https://api.shop-mall.example/rest/goods/addFavGoods.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "https://api.shop-mall.example/rest/goods/addFavGoods.shtml收藏店铺<<<<<<<" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            mFavShop.setText("取消收藏");
                        }
                        ToastUtils.showToast(getApplicationContext(), bean.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * 取消店铺收藏
     *
     * @param storeId
     */
    public void cancelShopCollect(final int storeId) {
        // Same request shape as collectShopGoods plus an empty favIds field; on ret 1 the label
        // returns to "收藏店铺", so the next tap sends a collect request again.
        if (!HttpUtil.isNetworkConnected(ShopInfoActivity.this)) {
            Tool.goNoNetWork(context);
        } else {
            loadingDialog.show();
            JSONObject ob = new JSONObject();
            try {
                ob.put("favIds", "");
                ob.put("favId", storeId);
                ob.put("type", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            x.http().post(Tool.getParams(ob.toString(), this, "https://api.shop-mall.example/rest/goods/cancelFavGoods.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    loadingDialog.dismiss();
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            mFavShop.setText("收藏店铺");
                        }
                        ToastUtils.showToast(getApplicationContext(),bean.getMsg());
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    loadingDialog.dismiss();
                }
            });
        }

    }


}
