/*
 * Fills a ListView with sale goods. Each row shows the cover image, the name and a struck-through
 * price, and its button opens ClassifyRobDetailActivity for that goods. Row views are reused
 * through a holder kept in each view's tag, and a new click listener is attached on every bind.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyRobDetailActivity;
import com.bravovan.bravovan.bean.GoodsItemBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SnaUpListAdapter extends BaseAdapter {

    /**
     * Public and read on every call; after changing it, a caller needs notifyDataSetChanged for
     * the list to update.
     */
    public ArrayList<GoodsItemBean> list;
    private ListViewItem listViewItem;
    private Context context;

    public SnaUpListAdapter(Context context, ArrayList<GoodsItemBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GoodsItemBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row view and its holder are built only when no recycled view is offered; the holder
        // rides in the view's tag for later binds.
        if(convertView == null) {
            listViewItem = new ListViewItem();
            convertView = LayoutInflater.from(context).inflate(R.layout.snap_up_list_item, null);
            listViewItem.name = (TextView) convertView.findViewById(R.id.name);
            listViewItem.price = (TextView) convertView.findViewById(R.id.price);
            listViewItem.priceAll = (TextView) convertView.findViewById(R.id.price2);
            listViewItem.cover = (ImageView) convertView.findViewById(R.id.cover);
            listViewItem.snap = (Button) convertView.findViewById(R.id.snap);
            convertView.setTag(listViewItem);
        }else {
            listViewItem = (ListViewItem) convertView.getTag();
        }

        final GoodsItemBean goodsItemBean = list.get(position);

        // The image is loaded only for a non-empty URL; otherwise a recycled row's picture is
        // cleared.
        if(!TextUtils.isEmpty(goodsItemBean.getGoodsImage())) {
            ImageLoader.getInstance().displayImage(goodsItemBean.getGoodsImage(),
                    listViewItem.cover);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(listViewItem.cover);
            listViewItem.cover.setImageDrawable(null);
        }

        listViewItem.name.setText(goodsItemBean.getGoodsName());
        // Always two decimals: 12.5 shows as "12.50" after the currency sign.
        DecimalFormat df = new DecimalFormat("0.00");
        listViewItem.priceAll.setText("￥"+df.format(goodsItemBean.getGoodsPrice()));
        // Strike-through is added to the existing paint flags.
        listViewItem.priceAll.getPaint().setFlags(
                listViewItem.priceAll.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The listener captures this row's bean, so a recycled button opens the goods now shown;
        // the id travels in the "goodsId" extra.
        listViewItem.snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ClassifyRobDetailActivity.class);
                intent.putExtra("goodsId", goodsItemBean.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ListViewItem {
        private TextView name,price,priceAll;
        private ImageView cover;
        private Button snap;
    }
}
