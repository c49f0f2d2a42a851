/*
 * Shows up to the first three goods of a list as cover images only, and reuses row views through a
 * holder kept in each view's tag.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.GoodsItemBean;

import java.util.ArrayList;

public class SnapUpAdapter extends BaseAdapter {

    private ListViewItem listViewItem;
    public ArrayList<GoodsItemBean> list;
    private Context context;

    public SnapUpAdapter(Context context, ArrayList<GoodsItemBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Caps the count at three: a list of 5 gives 3 rows and a list of 2 gives 2, so items past
        // the third are never bound.
        return list.size()<=3?list.size():3;
    }

    @Override
    public GoodsItemBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            listViewItem = new ListViewItem();
            convertView = LayoutInflater.from(context).inflate(R.layout.snap_up_item, null);
            listViewItem.cover = (ImageView) convertView.findViewById(R.id.cover);
            convertView.setTag(listViewItem);
        }else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        GoodsItemBean goodsItemBean = list.get(position);
        // Each bind requests this row's cover into the holder's ImageView, whether the view is new
        // or recycled.
        ImageLoader.getInstance().displayImage(goodsItemBean.getGoodsImage(),
                listViewItem.cover);

        return convertView;
    }

    private class ListViewItem {
        private TextView name;
        private ImageView cover;
    }
}
