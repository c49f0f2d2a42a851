/*
 * Binds a list of GoodsItemBean to rows that show a cover image, a goods name and a price. getView
 * inflates guess_like_item only for a new row and caches its three views in a ListItemView stored
 * as the row's tag. On every call it fills those views from the bean at that position. The
 * constructor keeps the list reference in the public objects field, so the count and the rows
 * follow whatever that list holds when the view next redraws.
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
 * 您可能感兴趣的适配器
 */
public class MainPageGuessLikeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the holder of the row bound most recently; each getView call overwrites it, so it only
     * has meaning during that call.
     */
    private ListItemView listItemView;

    /** 商品列表 数据源*/
    public ArrayList<GoodsItemBean> objects;

    /**
     * 构造函数
     * @param context  上下文
     * @param objects 数据源
     */
    public MainPageGuessLikeAdapter(Context context,ArrayList<GoodsItemBean> objects){
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public GoodsItemBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a freshly inflated row pays for the findViewById lookups; a recycled row gets its
        // holder back from the tag set below.
        if(convertView==null){
            listItemView = new ListItemView();
            convertView = View.inflate(context, R.layout.guess_like_item,null);
            listItemView.cover = (ImageView) convertView.findViewById(R.id.cover);
            listItemView.name = (TextView) convertView.findViewById(R.id.good_name_tv);
            listItemView.price= (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(listItemView);//赋值key
        }else{
            listItemView = (ListItemView) convertView.getTag();
        }
        //然后就是对控件进行赋值
        GoodsItemBean goodsItemBean = objects.get(position);
        //设置图片地址

        ImageLoader.getInstance().displayImage(goodsItemBean.getGoodsImage(),listItemView.cover);
        //设置商品名
        listItemView.name.setText(goodsItemBean.getGoodsName());
        //设置商品单价
        DecimalFormat df = new DecimalFormat("0.00");
        // The pattern always prints two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
        listItemView.price.setText(df.format(goodsItemBean.getGoodsPrice()));
        return convertView;
    }

    /**
     * 您可能感兴趣的适配器内部类
     */
    private  class ListItemView{
        private ImageView cover;//商品图片
        private TextView name;//商品名称
        private TextView price;//商品单价
    }
}
