/*
 * Binds a list of RecommendClassBean to rows with a round CircleImageView cover and a class name.
 * getView inflates main_page_tese_item only when no recycled row is given and caches both views in
 * a ListViewItem tag. On every call it loads the image through ImageLoader and sets the name from
 * the bean at that index.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.RecommendClassBean;
import com.bravovan.bravovan.view.CircleImageView;

import java.util.ArrayList;

public class MainPageTeseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the holder of the row bound last; getView reassigns it on every call.
     */
    private ListViewItem listViewItem;

    /**
     * 分类数据源
     */
    private ArrayList<RecommendClassBean> objects;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param objects 数据源
     */
    public MainPageTeseAdapter(Context context, ArrayList<RecommendClassBean> objects) {
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public RecommendClassBean getItem(int i) {
        return objects.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Inflation and the findViewById calls happen only for new rows; recycled rows recover
        // their views from the tag.
        if (convertView == null) {
            listViewItem = new ListViewItem();
            convertView = View.inflate(context, R.layout.main_page_tese_item, null);
            listViewItem.cover = (CircleImageView) convertView.findViewById(R.id.cover);
            listViewItem.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }
        //加载图片
        ImageLoader.getInstance().displayImage(objects.get(i).getImg(), listViewItem.cover);
        //设置分类名称
        listViewItem.name.setText(objects.get(i).getClassName());
        return convertView;
    }

    /**
     * 特色分类适配器内部类
     */
    private class ListViewItem {
        private CircleImageView cover;//封面
        private TextView name;//分类名的名称
    }
}
