/*
 * Binds search results to shop cards in a RecyclerView, each showing a logo, the shop name and its
 * goods count. The logo is loaded with Glide: an empty image path shows the bundled default logo.
 * A path without an "http" prefix has a fixed host put in front of it. Tapping a card hands its
 * adapter position to a ShopAdapterListener the caller sets, so the caller decides what the tap
 * does.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyShopDetailActivity;
import com.bravovan.bravovan.bean.SearchResultBean;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopHolder> {

    private Context context;
    private List<SearchResultBean> data;
    /**
     * May be null; clicks are ignored until setListener supplies one.
     */
    private ShopAdapterListener listener;

    public ShopAdapterListener getListener() {
        return listener;
    }

    public void setListener(ShopAdapterListener listener) {
        this.listener = listener;
    }

    public ShopAdapter(Context context, List<SearchResultBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the item's layout params come
        // from the RecyclerView and it is not added twice.
        return new ShopHolder(LayoutInflater.from(context).inflate(R.layout.item_classify_shop, parent, false));
    }

    @Override
    public void onBindViewHolder(final ShopHolder holder, final int position) {
        final SearchResultBean bean = data.get(position);
        String img = bean.img;
        if (TextUtils.isEmpty(img)) {
            Glide.with(context).load(R.mipmap.classify_shop_logo).into(holder.logoIV);
        } else {
            if (!img.startsWith("http")) {
                img = "http://www.shop-host.example" + img;
            }
            // The default logo is shown both while loading and if the load fails.
            Glide.with(context).load(img).
                    placeholder(R.mipmap.classify_shop_logo).
                    error(R.mipmap.classify_shop_logo).into(holder.logoIV);
        }
        holder.shopName.setText(bean.name);
        // store_goodsnum is concatenated as is, so 12 shows as "12个商品".
        holder.shopNum.setText(bean.store_goodsnum + "个商品");

        //进入商铺
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, ClassifyShopDetailActivity.class);
                i.putExtra("storeId", bean.id);
                context.startActivity(i);

            }
        });

        //执行跳转到商店
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is reported, and nothing happens when no
                // listener has been set.
                if (listener != null){
                    listener.executeSkip(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list passed to the constructor on every call, so it reflects changes made to
        // that list.
        return data.size();
    }

    private void setDrawTop(TextView tv, int rid) {
        // setCompoundDrawables draws using the drawable's own bounds, so they are set first from
        // its minimum size. The drawable is placed in the left slot.
        Drawable drawable = ContextCompat.getDrawable(context, rid);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    public class ShopHolder extends RecyclerView.ViewHolder {

        ImageView logoIV;
        TextView shopName, shopNum;
        TextView shopCollect;
        RecyclerView recyclerView;
        RelativeLayout relativeLayout;

        public ShopHolder(View itemView) {
            super(itemView);

            // Only the top card area receives the click handlers set in onBindViewHolder.
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rel_shop_top);
            logoIV = (ImageView) itemView.findViewById(R.id.iv_shop_logo);
            shopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            shopNum = (TextView) itemView.findViewById(R.id.tv_shop_num);


        }
    }

    /**
     * 跳转商店监听
     */
    public interface ShopAdapterListener{
        //执行跳转
        void executeSkip(int position);
    }
}
