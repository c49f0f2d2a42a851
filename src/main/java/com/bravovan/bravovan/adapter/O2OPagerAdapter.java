/*
 * Binds a list of goods categories to grid cells, each showing the category's image, loaded from
 * its URL by ImageLoader, and its name. Cell views are reused through a holder kept in the view's
 * tag, so child lookups happen once per cell view.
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
import com.bravovan.bravovan.bean.GoodsClassItemBean;

import java.util.ArrayList;

public class O2OPagerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsClassItemBean> objects;
    /**
     * Points at the holder of the cell being bound in the current getView call only.
     */
    private ListViewItem listViewItem;

    public O2OPagerAdapter(Context context, ArrayList<GoodsClassItemBean> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public GoodsClassItemBean getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a brand-new cell inflates the layout and finds its children; a recycled cell takes
        // them from its tag.
        if (convertView == null) {
            listViewItem = new ListViewItem();
            convertView = View.inflate(context, R.layout.o2o_gridview_item, null);
            listViewItem.cover = (ImageView) convertView.findViewById(R.id.cover);
            listViewItem.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        // The URL is passed on every bind, so a recycled cell is given the image of its new
        // position.
        ImageLoader.getInstance().displayImage(objects.get(position).getImg(), listViewItem.cover);
        listViewItem.name.setText(objects.get(position).getName());
        return convertView;
    }

    private class ListViewItem {
        private ImageView cover;
        private TextView name;

    }
}
