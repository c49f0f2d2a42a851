/*
 * Binds balance records to list rows showing title, time, signed amount and, for bill type "10",
 * the trade user's name. A year-month header appears only on the first row, or when a record's
 * month differs from the previous record's month. The header therefore groups only records that
 * sit next to each other. Amounts are rounded by a tool call and then given a "+" unless they
 * already contain a minus sign.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BalanceBean;
import com.bravovan.bravovan.utils.Tool;

import java.util.List;

public class BalanceDetailAdapter extends BaseAdapter {

    private Context context;

    /**
     * Public; read by position on every bind, including the previous entry for the header check.
     */
    public List<BalanceBean> list;

    private ListViewItem listViewItem;

    public BalanceDetailAdapter(Context context,List<BalanceBean> list){
        this.list = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BalanceBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            listViewItem = new ListViewItem();
            convertView = LayoutInflater.from(context).inflate(R.layout.balance_detail_item_layout,null);

            listViewItem.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            listViewItem.monthTv = (TextView) convertView.findViewById(R.id.month_tv);
            listViewItem.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            listViewItem.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            listViewItem.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);

            convertView.setTag(listViewItem);
        }else{
            listViewItem = (ListViewItem) convertView.getTag();
        }

        BalanceBean bean = list.get(position);

        Log.e("TAG", "the position is ===>" + position);
        // The header text is always set. Visibility is set on every branch below because a
        // recycled row keeps whatever visibility it had before.
        listViewItem.monthTv.setText(Tool.formatDate(bean.getCreate_date(),"yyyy-MM"));

        if (position == 0){
            listViewItem.monthTv.setVisibility(View.VISIBLE);
        }else{
            BalanceBean bean1 = list.get(position - 1);
            // Only the month number is compared. Adjacent records with the same month in different
            // years count as the same month and hide the header.
            if (Tool.formatDate(bean1.getCreate_date(), "MM").equals(Tool.formatDate(bean.getCreate_date(),"MM"))){

                listViewItem.monthTv.setVisibility(View.GONE);

            }else{
                listViewItem.monthTv.setVisibility(View.VISIBLE);
            }
        }

        listViewItem.titleTv.setText(bean.getEbilltype());

        // getBilltype must not return null, or equals throws. Only "10" shows the name line; every
        // other value hides it.
        if (bean.getBilltype().equals("10")){
            listViewItem.nameTv.setVisibility(View.VISIBLE);
            listViewItem.nameTv.setText("来自" + bean.getTrade_user_name());
        }else{
            listViewItem.nameTv.setVisibility(View.GONE);
        }

        listViewItem.timeTv.setText(Tool.formatDate(bean.getCreate_date(),"yyyy-MM-dd HH:mm"));

        // The rounded amount string goes through getPrice, so a positive value gets a leading "+".
        listViewItem.moneyTv.setText(getPrice(Tool.getRoundingPrice(bean.getAmount())));

        return convertView;
    }
    /**
     * 不含负号的金额前加上 "+" 号
     */
    private String getPrice(String price) {
        // A minus sign anywhere in the string counts: "12.50" becomes "+12.50", while "-3.00"
        // stays as it is.
        if (!price.contains("-")) {
            price = "+" + price;
        }
        return price;
    }

    /**
     * Maps the four bill type codes to labels and returns an empty string for any other code.
     */
    private String getTitle(String type) {
        if (type.equals("10")) {
            return "分成";
        } else if (type.equals("11")) {
            return "充值";
        } else if (type.equals("20")) {
            return "消费";
        } else if (type.equals("21")) {
            return "提现";
        }
        return "";
    }

    private class ListViewItem {
        private TextView titleTv,timeTv,nameTv,monthTv,moneyTv;
    }
}
