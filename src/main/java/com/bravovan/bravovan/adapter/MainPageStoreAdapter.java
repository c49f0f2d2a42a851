/*
 * Binds a list of MainPageStoreItem to shop rows that show an avatar, a name, a rating shown as
 * stars and as text, a goods count, an address, a distance and a deposit icon. getView inflates
 * main_page_store_item only for a new row, keeps its eight views in a ListViewItem tag, and then
 * fills every view from the item at that position on each call. The deposit icon depends on the
 * item's baozhengjin_status. Tapping the icon opens BoundRulesActivity through the adapter's
 * context.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.BoundRulesActivity;
import com.bravovan.bravovan.bean.MainPageStoreItem;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;

public class MainPageStoreAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the holder of the row bound most recently; each getView call replaces it, so do not
     * read it outside that call.
     */
    private ListViewItem listViewItem;

    /** 店铺列表 数据源*/
    public ArrayList<MainPageStoreItem> list;

    /**
     * 构造函数
     * @param context  上下文
     * @param list 数据源
     */
    public MainPageStoreAdapter(Context context, ArrayList<MainPageStoreItem> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count comes straight from the public list, so changes to that list show up once the
        // view asks again, for example after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public MainPageStoreItem getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The lookups run once per inflated row; recycled rows reuse the holder attached with
        // setTag.
        if(convertView==null){
            listViewItem = new ListViewItem();
            convertView = LayoutInflater.from(context).inflate(R.layout.main_page_store_item, null);
            listViewItem.shopImg = (ImageView) convertView.findViewById(R.id.shop_img);
            listViewItem.name = (TextView) convertView.findViewById(R.id.name);
            listViewItem.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
            listViewItem.score = (TextView) convertView.findViewById(R.id.score);
            listViewItem.goodsNum = (TextView) convertView.findViewById(R.id.goods_num);
            listViewItem.address = (TextView) convertView.findViewById(R.id.address);
            listViewItem.distance=(TextView) convertView.findViewById(R.id.distance);
            listViewItem.boundIv=(ImageView) convertView.findViewById(R.id.is_pay_bound);//押金

            convertView.setTag(listViewItem);//赋值key
        }else{
            listViewItem = (ListViewItem) convertView.getTag();
        }
        //然后就是对控件进行赋值，举个简单点的例子,无非注意一下就是图片加载的问题
        MainPageStoreItem mainPageStoreItem = list.get(position);
        ImageLoader.getInstance().displayImage(mainPageStoreItem.getStore_avatar(), listViewItem.shopImg);
        //名称
        listViewItem.name.setText(  mainPageStoreItem.getName());
        //评分
        listViewItem.ratingBar.setRating(mainPageStoreItem.getGrade());
        //评分
        listViewItem.score.setText(mainPageStoreItem.getGrade()+"");
        //地址
        listViewItem.address.setText(mainPageStoreItem.getAddress());
        //商品种类
        listViewItem.goodsNum.setText(mainPageStoreItem.getStore_goodsnum()+"种商品");
        //距离
        listViewItem.distance.setText(Tool.formatDistance(mainPageStoreItem.getDistance()));
        //设置押金图片
        String baozhengjin_status =mainPageStoreItem.getBaozhengjin_status();
        // Only the exact string "2" selects paid_deposit; any other value, including null, selects
        // unpaid_deposit, because the call is made on the literal.
        listViewItem.boundIv.setImageResource("2".equals(baozhengjin_status)?R.mipmap.paid_deposit:R.mipmap.unpaid_deposit);
        //点击事件
        listViewItem.boundIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent();
                i.setClass(context, BoundRulesActivity.class);
                context.startActivity(i);
            }
        });

        return convertView;
    }


    /**
     * 内部类，用于存放Item的值，简化整个代码
     */
    private class ListViewItem {
        private ImageView shopImg;
        private TextView name;
        private RatingBar ratingBar;
        private TextView score;
        private TextView goodsNum;
        private TextView address;
        private TextView distance;
        private ImageView boundIv;
    }
}
