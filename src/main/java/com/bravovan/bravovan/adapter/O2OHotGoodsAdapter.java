/*
 * Renders goods as grid cells of cover image, name and a price with two decimals after a yuan
 * sign. The public list is the data source and may be null, giving zero cells. Each cell keeps a
 * ListItemView holder in its tag, so recycled cells reuse their child views and are simply rebound
 * with the item at the new position.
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
 * 热门商品 grid of the O2O channel pages: image, name and price per goods item.
 */
public class O2OHotGoodsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holder of the cell being bound; it is reassigned on every getView call, so it only means
     * something inside that call.
     */
    private ListItemView listItemView;

    /** 商品列表 数据源; callers may replace it, then call notifyDataSetChanged. */
    public ArrayList<GoodsItemBean> objects;

    public O2OHotGoodsAdapter(Context context, ArrayList<GoodsItemBean> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells; after replacing objects the grid needs
        // notifyDataSetChanged to see the new size.
        return objects == null ? 0 : objects.size();
    }

    @Override
    public GoodsItemBean getItem(int position) {
        return objects.get(position);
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
            convertView = View.inflate(context, R.layout.item_o2o_hot_goods, null);
            listItemView.cover = (ImageView) convertView.findViewById(R.id.cover);
            listItemView.name = (TextView) convertView.findViewById(R.id.good_name_tv);
            listItemView.price = (TextView) convertView.findViewById(R.id.price);
            // Later getView calls for this recycled cell take the holder back from this tag.
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        GoodsItemBean goodsItemBean = objects.get(position);
        ImageLoader.getInstance().displayImage(goodsItemBean.getGoodsImage(), listItemView.cover);
        listItemView.name.setText(goodsItemBean.getGoodsName());
        // The pattern always shows two decimals: a price of 12.5 shows as ￥12.50 and 3 as ￥3.00.
        DecimalFormat df = new DecimalFormat("0.00");
        listItemView.price.setText("￥" + df.format(goodsItemBean.getGoodsPrice()));
        return convertView;
    }

    /**
     * Keeps the cover, name and price views of one cell so rebinding skips the lookups.
     */
    private class ListItemView {
        private ImageView cover;
        private TextView name;
        private TextView price;
    }
}
