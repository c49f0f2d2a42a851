/*
 * Shows a ListView of popular stores. Each row holds the store's avatar, name, goods count, an
 * enter-store button and a nested MyGridView of that store's goods. Each getView builds a new
 * StoreGoodsAdapter over the store's goods list and sets new click listeners, so a recycled row
 * shows and opens the store it is now bound to. The button opens ClassifyShopDetailActivity with
 * storeId, and a grid tap opens ClassifyGoodsDetailActivity with the tapped goods' id.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.ClassifyShopDetailActivity;
import com.bravovan.bravovan.bean.HotStoreBean;
import com.bravovan.bravovan.view.MyGridView;

import java.util.ArrayList;

public class HotShopAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds only the holder of the row bound most recently; every getView call reassigns it.
     */
    private ListViewItem listViewItem;
    public ArrayList<HotStoreBean> list;
    public HotShopAdapter(Context context, ArrayList<HotStoreBean> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public HotStoreBean getItem(int position) {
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
            // Inflating with a null parent means the inflater does not apply layout params from
            // the row layout's root element.
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_shop_layout, null);

            listViewItem.gridView = (MyGridView) convertView.findViewById(R.id.goods_gridview);
            listViewItem.shopImg = (ImageView) convertView.findViewById(R.id.shop_img);
            listViewItem.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            listViewItem.goodsNum = (TextView) convertView.findViewById(R.id.goods_num_tv);
            listViewItem.enterShop = (Button) convertView.findViewById(R.id.enter_store);
            convertView.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        final HotStoreBean goodsItemBean = list.get(position);

        // A new adapter on each bind replaces whatever goods a recycled row's grid showed before.
        StoreGoodsAdapter storeGoodsAdapter = new StoreGoodsAdapter(context, goodsItemBean.getGoodsList());
        listViewItem.gridView.setAdapter(storeGoodsAdapter);
        // The number comes from getStoreGoodsnum rather than from the size of the goods list; 24
        // shows as 24个商品.
        listViewItem.goodsNum.setText(goodsItemBean.getStoreGoodsnum() + "个商品");
        listViewItem.shopName.setText(goodsItemBean.getName());
        // ImageLoader.getInstance() must be initialised before this row is drawn.
        ImageLoader.getInstance().displayImage(goodsItemBean.getStoreAvatar(), listViewItem.shopImg);
        listViewItem.enterShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ClassifyShopDetailActivity.class);
                intent.putExtra("storeId", goodsItemBean.getId());
                context.startActivity(intent);
            }
        });

        // This position shadows getView's position: it is the grid cell index, used to pick goods
        // from the same list the grid adapter was given.
        listViewItem.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("goodsId", goodsItemBean.getGoodsList().get(position).getId());
                intent.setClass(context, ClassifyGoodsDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ListViewItem { // 自定义控件

        private TextView shopName,goodsNum;

        private ImageView shopImg;

        private Button enterShop;

        private MyGridView gridView;

    }
}
