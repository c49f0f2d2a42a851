/*
 * Binds shop entries to rows showing the shop's avatar, name, area plus formatted distance, and a
 * nested list of the shop's goods. The goods list is rebuilt on every bind. Tapping a goods entry
 * opens the goods detail screen with that goods id. Tapping elsewhere on the row opens the shop
 * detail screen with the store id. Both pass the fixed classify value "kxc".
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.CateringGoodsInfoActivity;
import com.bravovan.bravovan.activity.CateringShopInfoActivity;
import com.bravovan.bravovan.bean.CarShopGood;
import com.bravovan.bravovan.bean.CarShopListBean;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CarShopListAdapter extends BaseAdapter {

    private Context context;

    public List<CarShopListBean> objects;

    /**
     * Reassigned at the start of every getView, so it only carries the holder of the row being
     * bound.
     */
    private ListItemView listItemView;

    private String classify;

    public CarShopListAdapter(Context context,List<CarShopListBean> objects,String classify){
        this.context = context;
        this.objects = objects;
        this.classify = classify;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public CarShopListBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            listItemView = new ListItemView();
            convertView = View.inflate(context, R.layout.car_list_item,null);
            listItemView.cover = (ImageView) convertView.findViewById(R.id.cover);
            listItemView.goodsItemLayout = (LinearLayout) convertView.findViewById(R.id.goods_item_layout);
            listItemView.shopName = (TextView )convertView.findViewById(R.id.name);
            listItemView.address = (TextView) convertView.findViewById(R.id.address);
            convertView.setTag(listItemView);
        }else{
            listItemView = (ListItemView) convertView.getTag();
        }

        final CarShopListBean carShopListBean = objects.get(position);
        // With an empty avatar URL no load is started, and the image view is left as it was.
        if(!TextUtils.isEmpty(carShopListBean.getStore_avatar())){
            // Picasso loads asynchronously and shows good_default while loading and on failure.
            Picasso.with(context)
                    .load(carShopListBean.getStore_avatar())
                    .placeholder(R.mipmap.good_default)
                    .error(R.mipmap.good_default)
                    .into(listItemView.cover);
        }

        listItemView.shopName.setText(carShopListBean.getName());

        listItemView.address.setText(carShopListBean.getArea_info() + " " + Tool.formatDistance(carShopListBean.getDistance()));

        // Required because a recycled row still holds the previous shop's goods views. Without
        // clearing, they would pile up.
        listItemView.goodsItemLayout.removeAllViews();
        // getGoods() is called on every pass and must return a non-null list.
        for (int i = 0; i < carShopListBean.getGoods().size(); i++) {
            // Final so the click listener captures this goods entry rather than a later one.
            final CarShopGood carShopGood = carShopListBean.getGoods().get(i);

            // A new view is inflated for each goods entry on each bind; these nested views are
            // never recycled.
            View view = View.inflate(context, R.layout.life_services_shop_goods_item,null);

            TextView price = (TextView) view.findViewById(R.id.price);
            TextView priceAll = (TextView) view.findViewById(R.id.price_all);
            TextView saledCount = (TextView) view.findViewById(R.id.saledcount);
            TextView goodsName = (TextView) view.findViewById(R.id.goods_name);

            price.setText(carShopListBean.getGoods().get(i).getPrice() + "");
            // The goods' real amount is shown as the store price after the "门市价：￥" label.
            priceAll.setText("门市价：￥" + carShopListBean.getGoods().get(i).getReal_amount());
            saledCount.setText("已售 " + carShopListBean.getGoods().get(i).getSaled_count());
            goodsName.setText(carShopListBean.getGoods().get(i).getName());

            // A clickable goods view handles its own taps, so they open the goods screen rather
            // than the shop screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.putExtra("id",carShopGood.getId());
                    intent.putExtra("classify","kxc");
                    intent.setClass(context, CateringGoodsInfoActivity.class);
                    context.startActivity(intent);

                }
            });

            listItemView.goodsItemLayout.addView(view);
        }

        // The listener is replaced on every bind, so a recycled row opens the shop it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id",carShopListBean.getStoreId());
                intent.putExtra("classify","kxc");
                intent.setClass(context, CateringShopInfoActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ListItemView {
        private ImageView cover;
        private LinearLayout goodsItemLayout;
        private TextView shopName,address;
    }
}
