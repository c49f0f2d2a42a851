/*
 * Lists goods categories with an image and a name. At most one row is highlighted, by setting the
 * selected state on its image container. selectItem holds that row's position.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.GoodsClassItemBean;

import java.util.ArrayList;

public class VenuseClassifyListAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<GoodsClassItemBean> objects;
    private ListViewItem listViewItem;
    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    private int selectItem = -1;

    public VenuseClassifyListAdapter(Context context, ArrayList<GoodsClassItemBean> objects) {
        this.context = context;
        this.objects = objects;
    }

    /**
     * Only stores the position; the list shows the change after the caller calls
     * notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public GoodsClassItemBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view and its holder are made only when nothing is recycled; the holder rides in the
        // view's tag.
        if(convertView == null) {
            listViewItem = new ListViewItem();
            convertView = View.inflate(context, R.layout.venuse_classify_item, null);
            listViewItem.imgLayout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
            listViewItem.img = (ImageView) convertView.findViewById(R.id.img);
            listViewItem.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(listViewItem);
        }else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        GoodsClassItemBean goodsClassItemBean = objects.get(position);
        ImageLoader.getInstance().displayImage(goodsClassItemBean.getImg(),
                listViewItem.img);

        listViewItem.name.setText(goodsClassItemBean.getName());
        // Both branches set the state, so a recycled view never keeps another row's highlight.
        if(selectItem == position){
            listViewItem.imgLayout.setSelected(true);
        }else {
            listViewItem.imgLayout.setSelected(false);
        }

        return convertView;
    }

    private class ListViewItem {
        private ImageView img;
        private TextView name;
        private RelativeLayout imgLayout;
    }
}
