/*
 * Lists one hotel store's room offers in a ListView, and each row's reservation button starts the
 * order flow. Store name and classify come from the constructor. Stay time, leave time and number
 * of nights are set later through setters and are read only when a button is tapped, so values set
 * after the list is drawn still reach the order screen. If there is no stored user, a tap opens
 * LoginActivity; otherwise HotelConfirmOrderActivity gets the store, goods and stay details as
 * extras.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.HotelConfirmOrderActivity;
import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.bean.ServiceShopDetailBean.GoodsItem;
import com.bravovan.bravovan.utils.SqlUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GroupPurchaseHotelListAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<GoodsItem> list;
    /**
     * Holds only the holder of the row bound most recently; every getView call reassigns it.
     */
    private ListItemView listItemView;

    private String storeName;

    /**
     * Passed unchanged to the confirm screen as the classify extra.
     */
    private String classify;
    /**
     * 住店时间
     */
    private String stayTime;

    /**
     * 离店时间
     */
    private String leaveTime;

    /**
     * 住店天数
     */
    private int stayNum;


    /**
     * Read at tap time; until this is called the value stays 0.
     */
    public void setStayNum(int stayNum) {
        this.stayNum = stayNum;
    }

    public int getStayNum() {
        return stayNum;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public String getStayTime() {
        return stayTime;
    }

    public void setStayTime(String stayTime) {
        this.stayTime = stayTime;
    }

    public GroupPurchaseHotelListAdapter(Context context, ArrayList<GoodsItem> list, String storeName, String classify) {
        this.context = context;
        this.list = list;
        this.storeName = storeName;
        this.classify = classify;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.live_services_hotel_item, null);

            listItemView.buy = (Button) convertView.findViewById(R.id.reservation);

            listItemView.name = (TextView) convertView.findViewById(R.id.goods_name);

            listItemView.priceAll = (TextView) convertView.findViewById(R.id.price_all);

            listItemView.price = (TextView) convertView.findViewById(R.id.price);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final GoodsItem goodsItem = list.get(position);

        listItemView.name.setText(goodsItem.getName());
        // The list price is shown as getAmount returns it, while the price below formats
        // getReal_amount to two decimals, so 88 shows as 88.00 and 99.5 as 99.50.
        listItemView.priceAll.setText("门市价：" + goodsItem.getAmount());
        DecimalFormat df=new DecimalFormat("0.00");
        listItemView.price.setText(df.format(goodsItem.getReal_amount()));

        // A new listener is set on every bind and replaces the one from the row's earlier item, so
        // a recycled button books the item it now shows.
        listItemView.buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A null user from SqlUtil means no one is signed in; the login screen opens and
                // no order extras are sent.
                if (SqlUtil.getUser() == null) {
                    Intent intent1 = new Intent();
                    intent1.setClass(context, LoginActivity.class);
                    context.startActivity(intent1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("storeName", storeName);
                    intent.putExtra("goodsImg", goodsItem.getImg());
                    intent.putExtra("goodsName", goodsItem.getName());
                    // goodsPrice carries the raw real amount, not the two-decimal text shown in
                    // the row.
                    intent.putExtra("goodsPrice", goodsItem.getReal_amount());
                    intent.putExtra("goodsId", goodsItem.getId());
                    intent.putExtra("classify", classify);

                    // These three values are read from the fields when tapped; if their setters
                    // were never called, the times are null and the day count is 0.
                    intent.putExtra("stayInTime", stayTime);
                    intent.putExtra("leaveTime", leaveTime);
                    intent.putExtra("stayInday",stayNum);

                    intent.setClass(context, HotelConfirmOrderActivity.class);
                    context.startActivity(intent);
                }

            }
        });

        return convertView;
    }

    private class ListItemView { // 自定义控件集合
        private Button buy;


        private TextView name, priceAll, price;

    }

}
