/*
 * Feeds goods cells to an AdapterView and also serves as its item click listener. Each cell has a
 * square cover sized to half the window width minus 10dp, a two-decimal price and a name. A click
 * opens ClassifyGoodsDetailActivity with the item's id under "goodsId" and the intent type "kxc".
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.bean.CoolCarMainBean;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class CoolCarMainAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	List<CoolCarMainBean.DataBean.KxcClassBean.GoodsBean> objects;
	private ListItemView listItemView;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// kxc

		Intent intent = new Intent(context,ClassifyGoodsDetailActivity.class);
		// The click position indexes objects directly, so the list must be the one this adapter is
		// displaying.
		intent.putExtra("goodsId",objects.get(position).getId());
		intent.setType("kxc");
		context.startActivity(intent);

	}

	public CoolCarMainAdapter(Context context, List<CoolCarMainBean.DataBean.KxcClassBean.GoodsBean> objects) {
		this.context = context;
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public CoolCarMainBean.DataBean.KxcClassBean.GoodsBean getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = View.inflate(context, R.layout.cool_car_main_item, null);
			listItemView.cover = (ImageView) convertView.findViewById(R.id.cover);
			listItemView.price = (TextView) convertView.findViewById(R.id.price);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(listItemView);
		} else {

			listItemView = (ListItemView) convertView.getTag();
		}
		// Half the window width after subtracting 10dp. For example, in a 1080-pixel window where
		// 10dp converts to 30 pixels, this gives (1080 - 30) / 2 = 525.
		int width = (Tool.getwindowWidth(context) - Tool.dip2px(context, 10.0F)) / 2;
		ViewGroup.LayoutParams lp = listItemView.cover.getLayoutParams();
		lp.width = width;
		lp.height = width;

		listItemView.cover.setLayoutParams(lp);

		CoolCarMainBean.DataBean.KxcClassBean.GoodsBean goodsItemBean = objects.get(position);

		// With no image URL nothing is loaded, so the cover shows the default picture.
		if (!TextUtils.isEmpty(goodsItemBean.getImg())) {
			// Picasso resizes to the same square as the view, so the decoded bitmap matches the
			// cell.
			Picasso.with(context)
					.load(goodsItemBean.getImg())
					.centerCrop()
					.resize(width, width)
					.placeholder(R.mipmap.good_default)
					.error(R.mipmap.good_default)
					.into(listItemView.cover);
		} else {
			// Cancelling matters for recycled cells: a load started for an earlier item could
			// otherwise finish later and replace the default picture.
			Picasso.with(context).cancelRequest(listItemView.cover);
			listItemView.cover.setImageResource(R.mipmap.good_default);
		}
		// Prices always show two decimals, so 8 becomes 8.00.
		DecimalFormat df = new DecimalFormat("0.00");

		listItemView.price.setText(df.format(goodsItemBean.getAmount()));

		listItemView.name.setText(goodsItemBean.getName());
		return convertView;
	}

	private class ListItemView {
		private TextView name;
		private TextView price;
		private ImageView cover;
	}
}
