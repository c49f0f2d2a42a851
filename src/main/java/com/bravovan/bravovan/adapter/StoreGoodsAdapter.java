/*
 * Renders the goods of one store as small cells of cover image and a price with two decimals after
 * a yuan sign. A null list gives zero cells. Each cell's ListItemView holder sits in its tag, so a
 * recycled cell is rebound without new view lookups.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.GoodsItemBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Goods grid inside a hot-store row: image and price per goods item.
 */
public class StoreGoodsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsItemBean> list;
    /**
     * Reassigned on every getView call to the holder of the cell being bound, so it carries no
     * state between calls.
     */
    private ListItemView listItemView;

    public StoreGoodsAdapter(Context context, ArrayList<GoodsItemBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Treating a null list as empty lets the grid render before goods are loaded.
        return list == null ? 0 : list.size();
    }

    @Override
    public GoodsItemBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            listItemView = new ListItemView();
            // Inflating with a null parent ignores the root element's layout_* attributes.
            convertView = View.inflate(context, R.layout.item_store_goods, null);
            listItemView.cover = (ImageView) convertView.findViewById(R.id.cover);
            listItemView.price = (TextView) convertView.findViewById(R.id.price);
            // The else branch relies on this tag holding a ListItemView.
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        GoodsItemBean goodsItemBean = list.get(position);
        ImageLoader.getInstance().displayImage(goodsItemBean.getGoodsImage(), listItemView.cover);
        // A fresh "0.00" format is built per bind; a price of 12.5 becomes ￥12.50.
        DecimalFormat df = new DecimalFormat("0.00");
        listItemView.price.setText("￥" + df.format(goodsItemBean.getGoodsPrice()));
        return convertView;
    }

    /**
     * Holds the two views of a cell; there is no name view in this layout.
     */
    private class ListItemView {
        private ImageView cover;
        private TextView price;
    }
}
