/*
 * Shows one store's goods split by category: a list of categories, a list of goods for the chosen
 * category, and a footer with the item count and total. The host must hand in a ShopInfoBean
 * through setmShopInfoBean before the view is built, because onCreateView and onActivityCreated
 * read it to fill the footer and the category adapter. Picking a category stores its index in the
 * static ShopInfoActivity.POSITION, then posts the store and category ids to fetch that category's
 * goods, which replace the goods adapter's list. The buy button fetches the user's cart for this
 * store and opens the order submit screen when the cart is non-empty.
 */
package com.bravovan.bravovan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.activity.ShopInfoActivity;
import com.bravovan.bravovan.activity.ShopingcarSubmitActivity;
import com.bravovan.bravovan.adapter.ShopInfoGoodsAdapter;
import com.bravovan.bravovan.adapter.ShopInfoTypeAdapter;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ShopInfoBean;
import com.bravovan.bravovan.bean.ShopingCarBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 商店商品
 */
public class ShopInfoGoodsFragment extends BaseFragment implements View.OnClickListener {

    private ListView mTypeListView;
    private ListView mGoodsListView;
    private TextView mGoodsNum;
    private TextView mGoodsPrice;
    private TextView mBuy;

    private ShopInfoBean mShopInfoBean;
    private ShopInfoTypeAdapter mShopInfoTypeAdapter;
    private ShopInfoGoodsAdapter mShopInfoGoodsAdapter;

    /**
     * Can be called before the view exists and again later with fresh data. Before onCreateView
     * the text views are null, so setText throws, the catch drops the exception, and only the
     * field is updated. Once the goods adapter exists, the category selection is restored from
     * ShopInfoActivity.POSITION and that category's goods are fetched again.
     */
    public void setmShopInfoBean(ShopInfoBean mShopInfoBean) {
        this.mShopInfoBean = mShopInfoBean;
        int num = 0;
        double price = 0;
        try {
            // Count and total come from the category entries, not from the goods list: categories
            // with num 2 and 3 and price 10.0 and 5.5 give 5 items and 15.50.
            for (ShopInfoBean.ClassListItem goodItem : mShopInfoBean.getClassList()) {
                num = num + goodItem.getNum();
                price = price + goodItem.getPrice();
            }
            mGoodsNum.setText("商品" + num + "个");
            // The pattern forces two decimals, so 15.5 prints as 15.50 and 0 as 0.00.
            DecimalFormat fnum = new DecimalFormat("0.00");
            mGoodsPrice.setText("金额￥" + fnum.format(price));

            // The goods adapter is only built in onActivityCreated or after a fetch, so this check
            // also tells whether the lists are already on screen.
            if (mShopInfoGoodsAdapter != null) {
                mShopInfoTypeAdapter.setSelectItem(ShopInfoActivity.POSITION);
                mShopInfoTypeAdapter.notifyDataSetChanged();
                getShopInfo(mShopInfoBean.getStore().getId(),
                        mShopInfoTypeAdapter.getItem(ShopInfoActivity.POSITION).getId());
                // The bean's goods are shown at once; the asynchronous fetch started above
                // replaces them again when it succeeds.
                mShopInfoGoodsAdapter.list = mShopInfoBean.getGoods();
                mShopInfoGoodsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loading dialog is created here, so getShopInfo and the goods adapter must not run
        // before this method.
        View view = inflater.inflate(R.layout.fragment_shop_info_goods, container, false);
        loadingDialog = createLoadingDialog("");
        mTypeListView = (ListView) view.findViewById(R.id.type_list);
        mGoodsListView = (ListView) view.findViewById(R.id.goods_list);
        mGoodsNum = (TextView) view.findViewById(R.id.goods_num);
        mGoodsPrice = (TextView) view.findViewById(R.id.goods_price);
        mBuy = (TextView) view.findViewById(R.id.buy);


        mBuy.setOnClickListener(this);
        int num = 0;
        double price = 0;
        // mShopInfoBean must already be set, since it is dereferenced without a null check.
        for (ShopInfoBean.ClassListItem goodItem : mShopInfoBean.getClassList()) {
            num = num + goodItem.getNum();
            price = price + goodItem.getPrice();
        }
        mGoodsNum.setText("商品" + num + "个");
        DecimalFormat fnum = new DecimalFormat("0.00");
        mGoodsPrice.setText("金额￥" + fnum.format(price));

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The category adapter is built on the bean's class list. The goods adapter is only built
        // now when the bean already has goods; otherwise the first successful fetch in getShopInfo
        // builds it.
        mShopInfoTypeAdapter = new ShopInfoTypeAdapter(getContext(), mShopInfoBean.getClassList());
        mTypeListView.setAdapter(mShopInfoTypeAdapter);

        if (mShopInfoBean.getGoods() != null) {
            createGoodsAdapter(mShopInfoBean.getGoods());
        }
        mTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is kept in a static field of the activity so that setmShopInfoBean can
                // reselect the same category after the bean is replaced.
                ShopInfoActivity.POSITION = position;
                mShopInfoTypeAdapter.setSelectItem(position);
                mShopInfoTypeAdapter.notifyDataSetChanged();
                //重新获取数据
                getShopInfo(mShopInfoBean.getStore().getId(), mShopInfoTypeAdapter.getItem(position).getId());
            }
        });
    }

    private void createGoodsAdapter(ArrayList<ShopInfoBean.GoodsItem> goods) {
        // The adapter receives the footer text views and the loading dialog, so it can update the
        // count and total itself; it is seeded with the same totals the footer shows.
        mShopInfoGoodsAdapter = new ShopInfoGoodsAdapter(getContext(),
                goods, mGoodsNum, mGoodsPrice, loadingDialog);
        int num = 0;
        double price = 0;
        for (ShopInfoBean.ClassListItem goodItem : mShopInfoBean.getClassList()) {
            num = num + goodItem.getNum();
            price = price + goodItem.getPrice();
        }
        mShopInfoGoodsAdapter.setGoodsNumCount(num);
        mShopInfoGoodsAdapter.setGoodsPrice(price);
        mGoodsListView.setAdapter(mShopInfoGoodsAdapter);
    }

    /**
     * 按分类获取店铺商品
     */
    private void getShopInfo(int storeId, int classId) {
        // Without a network it goes to the no-network screen and sends nothing, so the dialog is
        // never shown.
        if (!HttpUtil.isNetworkConnected(getContext())) {
            Tool.goNoNetWork(getActivity());
        } else {
            loadingDialog.show();
            JSONObject ob = new JSONObject();
            // A token of "0" is sent when no user is logged in.
            String tk = "0";
            try {
                ob.put("storeId", storeId);
                ob.put("classId", classId);
                if (SqlUtil.getUser() != null) {
                    tk = SqlUtil.getUser().getTk();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            x.http().post(Tool.getParams(ob.toString(), getContext(), "https://www.mallserver.example/rest/goods/getStoreGoods.shtml", tk), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    loadingDialog.dismiss();
                    // A null parsed bean leaves the goods list unchanged, and a ret other than 1
                    // only shows the server message. The list is replaced only when the parsed
                    // data carries a non-null goods array.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            ShopInfoBean info = new Gson().fromJson(bean.getData(), ShopInfoBean.class);
                            if (info.getGoods() != null) {
                                // Builds the adapter here when onActivityCreated skipped it
                                // because the bean had no goods.
                                if (mShopInfoGoodsAdapter == null) {
                                    createGoodsAdapter(info.getGoods());
                                }
                                mShopInfoGoodsAdapter.list = info.getGoods();
                                mShopInfoGoodsAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    loadingDialog.dismiss();
                    ToastUtils.showToast(getString(R.string.connect_error));
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel, so the dialog is closed on
                    // every path.
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy:
                // Buying needs a logged-in user; otherwise the login screen opens and no request
                // is sent.
                if (SqlUtil.getUser() == null) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    getData();
                }
                break;
            default:
                break;
        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            Tool.goNoNetWork(getActivity());
        } else {
            JSONObject ob = new JSONObject();
            try {
                // Only the store id goes in the body; the user is identified by the token passed
                // to getParams.
                ob.put("storeId", mShopInfoBean.getStore().getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String data = ob.toString();
            Tool.getParams(data, getActivity(), "https://www.mallserver.example/rest/cart/myCartList.shtml").toString();
            // SqlUtil.getUser() is not null-checked here; onClick only calls getData after
            // checking it.
            x.http().post(Tool.getParams(data, getActivity(), "https://www.mallserver.example/rest/cart/myCartList.shtml", SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject object = new JSONObject(result);
                        int ret = object.getInt("ret");
                        if (ret == 1) {
                            ArrayList<ShopingCarBean> mShopingCarList = new ArrayList<>();
                            JSONArray jsonArray = (JSONArray) object.get("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ShopingCarBean model = new ShopingCarBean();
                                model = new Gson().fromJson(jsonObject.toString(), ShopingCarBean.class);
                                mShopingCarList.add(model);
                            }
                            // The cart list goes to the submit screen as an intent extra; an empty
                            // cart shows a prompt to pick goods instead.
                            if (mShopingCarList.size() > 0) {
                                Intent intent = new Intent();
                                intent.putExtra("list", mShopingCarList);
                                intent.setClass(getContext(), ShopingcarSubmitActivity.class);
                                startActivity(intent);
                            } else {
                                ToastUtils.showToast("请选择要购买的商品");
                            }
                        } else {
                            ToastUtils.showToast(object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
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
}
