/*
 * Fills a ListView with the items of a group-purchase detail; each row shows a name, a count
 * joined to its unit, and a price followed by 元. Each inflated row keeps its TextViews in a
 * ListViewItem stored as its tag, so recycled rows skip findViewById.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.ServiceGoodsDetailBean.DetailItem;

import java.util.ArrayList;

public class GroupPurchaseDetailsListAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<DetailItem> list;
    /**
     * Holds only the holder of the row bound most recently; every getView call reassigns it.
     */
    private ListViewItem listViewItem;

    public GroupPurchaseDetailsListAdapter(Context context, ArrayList<DetailItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public DetailItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            listViewItem = new ListViewItem();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.group_purchase_details_item, null);
            listViewItem.name = (TextView) convertView.findViewById(R.id.name);
            listViewItem.numUnit = (TextView) convertView
                    .findViewById(R.id.num_unit);
            listViewItem.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }
        DetailItem detailItem = list.get(position);
        listViewItem.name.setText(detailItem.getName());
        // Count and unit are joined with no space; for example, count 2 and unit 份 show 2份.
        listViewItem.numUnit.setText(detailItem.getCount() + detailItem.getUnit());
        // The price is shown exactly as getPrice returns it, with no rounding, and 元 is added
        // after it.
        listViewItem.price.setText(detailItem.getPrice() + "元");

        return convertView;
    }

    private class ListViewItem {
        private TextView name, numUnit, price;
    }
}
