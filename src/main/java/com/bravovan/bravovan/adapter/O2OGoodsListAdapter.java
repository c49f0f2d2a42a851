/*
 * Binds a list of stores, one row each, showing the store's name, formatted distance, avatar, sold
 * count and at most its first two goods. Each bind rebuilds the goods rows inside the row's goods
 * container. The classify value given at construction chooses between two layouts. "lyjd" gets
 * hotel-style goods rows with a base price and a reservation button; any other value gets plain
 * goods rows with a per-item sold count. Row views are reused through a holder kept in the view's
 * tag. Reserving checks SqlUtil.getUser() first and sends a user with no session to the login
 * screen instead.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.CateringConfirmOrderActivity;
import com.bravovan.bravovan.activity.CateringGoodsInfoActivity;
import com.bravovan.bravovan.activity.HotelConfirmOrderActivity;
import com.bravovan.bravovan.activity.HotelInfoActivity;
import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.bean.LifeServicesItemBean;
import com.bravovan.bravovan.bean.LifeServicesItemGoods;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class O2OGoodsListAdapter extends BaseAdapter {
    /**
     * Held by reference from the caller, not copied; getCount, getItem and getView all read this
     * same list.
     */
    public ArrayList<LifeServicesItemBean> objects;
    private Context context;
    /**
     * Shared across calls: it points at the holder of whichever row getView is binding right now,
     * so it is only meaningful inside one getView call.
     */
    private ListItemView listItemView;
    /**
     * Compared with "lyjd" while binding and in every click handler, so it must be non-null or
     * equals throws NullPointerException.
     */
    private String classify;

    public O2OGoodsListAdapter(Context context, ArrayList<LifeServicesItemBean> objects, String classify) {
        this.context = context;
        this.objects = objects;
        this.classify = classify;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public LifeServicesItemBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and looks up its child views once, caching them in a
        // holder set as the tag. A recycled row skips the lookups by reading that tag back.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = View.inflate(context, R.layout.o2o_list_item, null);
            listItemView.cover = (ImageView) convertView.findViewById(R.id.cover);
            listItemView.goodsItemLayout = (LinearLayout) convertView.findViewById(R.id.goods_item_layout);
            listItemView.shopName = (TextView) convertView.findViewById(R.id.name);
            listItemView.address = (TextView) convertView.findViewById(R.id.address);
            listItemView.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
            listItemView.sall_count_tv = (TextView) convertView.findViewById(R.id.sall_count_tv);
            listItemView.classify_layout = (LinearLayout) convertView.findViewById(R.id.classify_layout);
            listItemView.baseprice_layout = (LinearLayout) convertView.findViewById(R.id.baseprice_layout);
            listItemView.baseprice = (TextView) convertView.findViewById(R.id.baseprice);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final LifeServicesItemBean lifeServicesItemBean = objects.get(position);

        listItemView.shopName.setText(lifeServicesItemBean.getStoreName());
        listItemView.address.setText(Tool.formatDistance(lifeServicesItemBean.getDistance()));

        // With no avatar URL, any pending load for the cover is cancelled and the cover is
        // cleared, so a recycled row does not keep the previous store's image.
        if (!TextUtils.isEmpty(lifeServicesItemBean.getStoreAvatar())) {
            ImageLoader.getInstance().displayImage(lifeServicesItemBean.getStoreAvatar(), listItemView.cover);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(listItemView.cover);
            listItemView.cover.setImageDrawable(null);
        }
        listItemView.sall_count_tv.setText("已售 " + lifeServicesItemBean.getStoreSalegoodsnum());
        // A recycled row still holds the goods views of the store it last showed; clearing them
        // first stops rows from piling up across binds.
        listItemView.goodsItemLayout.removeAllViews();
        int listSize;
        // A null classify throws here; only the exact string "lyjd" selects the hotel layout.
        if (classify.equals("lyjd")) {
            listItemView.classify_layout.setVisibility(View.GONE);
            listItemView.baseprice_layout.setVisibility(View.VISIBLE);
            // An empty base price leaves the text untouched. A non-numeric one makes parseDouble
            // throw NumberFormatException. For example "120" is shown as "120.00起".
            if (!TextUtils.isEmpty(lifeServicesItemBean.getBasePrice())) {
                DecimalFormat df = new DecimalFormat("0.00");
                listItemView.baseprice.setText(df.format(Double.parseDouble(lifeServicesItemBean.getBasePrice())) + "起");
            }
            // Shows at most two goods: a store with 5 goods gives listSize 2, with 1 gives 1, and
            // with 0 gives no goods rows. getGoods() must not return null.
            listSize = lifeServicesItemBean.getGoods().size();
            if (lifeServicesItemBean.getGoods().size() > 2) {
                listSize = 2;
            }
            DecimalFormat df = new DecimalFormat("0.00");
            for (int i = 0; i < listSize; i++) {
                final LifeServicesItemGoods lifeServicesItemGoods = lifeServicesItemBean.getGoods().get(i);
                View view = View.inflate(context, R.layout.live_services_hotel_item, null);

                TextView price = (TextView) view.findViewById(R.id.price);
                TextView priceAll = (TextView) view.findViewById(R.id.price_all);
                TextView goodsName = (TextView) view.findViewById(R.id.goods_name);
                Button reservation = (Button) view.findViewById(R.id.reservation);

                // The "0.00" pattern always prints two decimals, so 99.5 becomes "99.50" and 3
                // becomes "3.00".
                price.setText(df.format(lifeServicesItemGoods.getRealAmount()));
                priceAll.setText("门市价：" + df.format(lifeServicesItemGoods.getPrice()));
                goodsName.setText(lifeServicesItemBean.getGoods().get(i).getName());

                //预订
                reservation.setOnClickListener(new View.OnClickListener() {
                    // The store and goods objects are final locals captured at bind time. Because
                    // goods views are rebuilt on each bind, every listener refers to the goods it
                    // was created with.
                    @Override
                    public void onClick(View view) {
                        // With no stored user, only the login screen is opened and no order extras
                        // are passed.
                        if (SqlUtil.getUser() == null) {
                            Intent intent = new Intent();
                            intent.setClass(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            // The confirm-order screen receives the store name, title image, goods
                            // name, real amount, id and classify as extras.
                            Intent intent = new Intent();
                            intent.putExtra("storeName", lifeServicesItemBean.getStoreName());
                            intent.putExtra("goodsImg", lifeServicesItemBean.getMbTitleImg());
                            intent.putExtra("goodsName", lifeServicesItemGoods.getName());
                            intent.putExtra("goodsPrice", lifeServicesItemGoods.getRealAmount());
                            intent.putExtra("classify", classify);
                            intent.putExtra("goodsId", lifeServicesItemGoods.getId());
                            if (classify.equals("lyjd")) {
                                intent.setClass(context, HotelConfirmOrderActivity.class);
                            } else {
                                intent.setClass(context, CateringConfirmOrderActivity.class);
                            }
                            context.startActivity(intent);
                        }
                    }
                });

                //商品详情
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen receives only the goods id and the classify value.
                        Intent intent = new Intent();
                        intent.putExtra("id", lifeServicesItemGoods.getId());
                        intent.putExtra("classify", classify);
                        if (classify.equals("lyjd")) {
                            intent.setClass(context, HotelInfoActivity.class);
                        } else {
                            intent.setClass(context, CateringGoodsInfoActivity.class);
                        }
                        context.startActivity(intent);
                    }
                });

                listItemView.goodsItemLayout.addView(view);
            }
        } else {
            // Same two-item cap as in the hotel branch: 3 goods give listSize 2.
            listSize = lifeServicesItemBean.getGoods().size();
            if (lifeServicesItemBean.getGoods().size() > 2) {
                listSize = 2;
            }
            DecimalFormat df = new DecimalFormat("0.00");
            for (int i = 0; i < listSize; i++) {
                final LifeServicesItemGoods lifeServicesItemGoods = lifeServicesItemBean.getGoods().get(i);
                // Written on every pass, so the last goods shown sets the text: with two goods the
                // second one's service class name remains.
                listItemView.type_tv.setText(lifeServicesItemGoods.getServiceClassName());
                View view = View.inflate(context, R.layout.life_services_shop_goods_item, null);

                TextView price = (TextView) view.findViewById(R.id.price);
                TextView priceAll = (TextView) view.findViewById(R.id.price_all);
                TextView saledCount = (TextView) view.findViewById(R.id.saledcount);
                TextView goodsName = (TextView) view.findViewById(R.id.goods_name);

                price.setText(df.format(lifeServicesItemGoods.getRealAmount()));
                priceAll.setText("门市价：" + df.format(lifeServicesItemGoods.getPrice()));
                // Here the sold count is per goods item, while the row header shows the store-wide
                // count.
                saledCount.setText("已售 " + lifeServicesItemGoods.getSaledCount());
                goodsName.setText(lifeServicesItemBean.getGoods().get(i).getName());

                //商品详情
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", lifeServicesItemGoods.getId());
                        intent.putExtra("classify", classify);
                        if (classify.equals("lyjd")) {
                            intent.setClass(context, HotelInfoActivity.class);
                        } else {
                            intent.setClass(context, CateringGoodsInfoActivity.class);
                        }
                        context.startActivity(intent);
                    }
                });

                listItemView.goodsItemLayout.addView(view);
            }
        }

        return convertView;
    }

    /**
     * Holds the looked-up child views of one row so a recycled row can be bound without calling
     * findViewById again.
     */
    private class ListItemView {
        private ImageView cover;
        private LinearLayout goodsItemLayout;
        private TextView shopName;
        private TextView type_tv;
        private TextView address;
        private TextView sall_count_tv;
        private LinearLayout classify_layout;

        private LinearLayout baseprice_layout;
        private TextView baseprice;

    }
}
