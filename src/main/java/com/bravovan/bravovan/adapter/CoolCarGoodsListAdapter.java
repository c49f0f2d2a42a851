/*
 * Backs a ListView of goods. Each row shows a cover loaded through Universal Image Loader, the
 * name, a two-decimal price and a sold count. getView reuses row views by storing a ListItemView
 * holder as each view's tag.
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
import com.bravovan.bravovan.bean.CarsByClassListBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Description：酷车酷易购商品列表适配器
 */

public class CoolCarGoodsListAdapter extends BaseAdapter {
	private Context context;

	public ArrayList<CarsByClassListBean.CarItem> objects;
	// 当前类型
	private String classify;
	/**
	 * Holds only the holder from the most recent getView call; each row's own holder is read back
	 * from its tag.
	 */
	private ListItemView listItemView;

	public CoolCarGoodsListAdapter(Context context, ArrayList<CarsByClassListBean.CarItem> objects, String classify) {
		this.context = context;
		this.objects = objects;
		this.classify = classify;

	}

	/**
	 * Leaves classify null.
	 */
	public CoolCarGoodsListAdapter(Context context, ArrayList<CarsByClassListBean.CarItem> objects) {
		this.context = context;
		this.objects = objects;

	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public CarsByClassListBean.CarItem getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = View.inflate(context, R.layout.cool_car_goods_list_item, null);
			listItemView.cover = (ImageView) convertView.findViewById(R.id.cover);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.money = (TextView) convertView.findViewById(R.id.money);
			listItemView.sall_count_tv = (TextView) convertView.findViewById(R.id.sall_count_tv);
			convertView.setTag(listItemView);
		} else {

			listItemView = (ListItemView) convertView.getTag();
		}

		CarsByClassListBean.CarItem carItem = objects.get(position);
		ImageLoader.getInstance().displayImage(carItem.getImg(), listItemView.cover);
		listItemView.name.setText(carItem.getName());
		// Always two decimals, so an amount of 12.5 shows as 12.50 and 3 as 3.00.
		DecimalFormat df = new DecimalFormat("0.00");
		listItemView.money.setText(df.format(carItem.getAmount()));
		// The count is appended unformatted after a fixed sold-label prefix.
		listItemView.sall_count_tv.setText("已售：" + objects.get(position).getSaled_count());

		return convertView;
	}

	private class ListItemView {
		private TextView name;// 产品名称
		private TextView money;// 产品金额
		private ImageView cover;// 产品封面
		private TextView sall_count_tv;// 产品销量
	}
}
