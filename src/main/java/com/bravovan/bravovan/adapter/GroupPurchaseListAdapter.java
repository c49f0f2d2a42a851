/*
 * Lists one store's group-purchase deals in a ListView; each row has a cover image, name, sold
 * count, price and buy button. Each inflated row keeps its looked-up views in its tag and reuses
 * them when recycled. When SqlUtil returns no user, the buy button opens LoginActivity. Otherwise
 * it opens CateringConfirmOrderActivity with the store name, classify, and the item's image, name,
 * real price and id.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.CateringConfirmOrderActivity;
import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.bean.ServiceShopDetailBean.GoodsItem;
import com.bravovan.bravovan.utils.SqlUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GroupPurchaseListAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<GoodsItem> list;
    /**
     * Holds only the holder of the row bound most recently; every getView call reassigns it.
     */
    private ListItemView listItemView;

    private String storeName;

    private String classify;



    public GroupPurchaseListAdapter(Context context, ArrayList<GoodsItem> list, String storeName,String classify) {
        this.context = context;
        this.list = list;
        this.storeName = storeName;
        this.classify = classify;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.group_purchase_item, null);

            listItemView.buy = (Button) convertView.findViewById(R.id.buy);

            listItemView.name = (TextView) convertView.findViewById(R.id.name);

            listItemView.cover = (ImageView) convertView
                    .findViewById(R.id.cover);

            listItemView.saledCount = (TextView) convertView
                    .findViewById(R.id.saledcount);

            listItemView.price = (TextView) convertView.findViewById(R.id.price);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final GoodsItem goodsItem = list.get(position);
        // ImageLoader.getInstance() must be initialised before the first row is drawn; the cover
        // then loads into the reused ImageView.
        ImageLoader.getInstance().displayImage(goodsItem.getImg(), listItemView.cover);
        listItemView.name.setText(goodsItem.getName());
        // getSaledCount is shown unless it is 0, in which case getSaled_count is used. For
        // example, 0 and 15 shows 已售 15, while 7 shows 已售 7 whatever saled_count holds.
        if (goodsItem.getSaledCount() == 0) {
            listItemView.saledCount.setText("已售 " + goodsItem.getSaled_count());
        } else {
            listItemView.saledCount.setText("已售 " + goodsItem.getSaledCount());
        }

        DecimalFormat df=new DecimalFormat("0.00");
        // Two-decimal display of the real amount; 12.5 shows as 12.50.
        listItemView.price.setText(df.format(goodsItem.getReal_amount()));

        // A new listener is set on every bind, so a recycled button orders the item the row now
        // shows.
        listItemView.buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (SqlUtil.getUser() == null) {
                    Intent intent1 = new Intent();
                    intent1.setClass(context, LoginActivity.class);
                    context.startActivity(intent1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("storeName", storeName);
                    intent.putExtra("goodsImg", goodsItem.getImg());
                    intent.putExtra("goodsName", goodsItem.getName());
                    // The raw real amount is passed, not the formatted text shown in the row.
                    intent.putExtra("goodsPrice", goodsItem.getReal_amount());
                    intent.putExtra("goodsId", goodsItem.getId());
                    intent.putExtra("classify", classify);

                    intent.setClass(context, CateringConfirmOrderActivity.class);
                    context.startActivity(intent);
                }

            }
        });

        return convertView;
    }

    private class ListItemView { // 自定义控件集合

        private Button buy;

        private ImageView cover;

        private TextView name, price, saledCount;

    }

}
