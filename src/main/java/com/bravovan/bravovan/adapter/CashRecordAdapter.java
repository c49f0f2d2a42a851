/*
 * Shows withdrawal or recharge records, chosen by the type fixed at construction. Type 0 reads the
 * withdrawal amount and time with a "-" sign; type 1 reads the recharge fields with a "+" sign.
 * more appends a page of records and refresh replaces them, and both then notify the list to
 * redraw. The list passed to the constructor is kept by reference, so these calls change the
 * caller's list too.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineRecordBean;
import com.bravovan.bravovan.utils.MineUtils;

import java.util.List;

public class CashRecordAdapter extends BaseAdapter implements View.OnClickListener {


	private LayoutInflater mInflater;
	private Context context;
	private List<MineRecordBean.DataBean.ListBean> recList;
	/**
	 * For any value other than 0 or 1, getView sets no text. A recycled row then keeps its old
	 * text, and a new row keeps the layout's defaults.
	 */
	private int type;//收支类型 0:提现 1:充值

	public CashRecordAdapter(Context context, List<MineRecordBean.DataBean.ListBean> recList, int type) {

		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.recList = recList;
		this.type = type;
	}

	@Override
	public int getCount() {
		return recList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so record data cannot be obtained through the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		final MineRecordBean.DataBean.ListBean bean = recList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cash_record_item, null);
			vh.txTV = (TextView) convertView.findViewById(R.id.txTV);
			vh.numTV = (TextView) convertView.findViewById(R.id.numTV);
			vh.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (type == 0) {
			vh.txTV.setText("账户提现");
			// The amount is concatenated as is, so an amount of "100.00" shows "-100.00".
			vh.numTV.setText("-" + bean.getPdc_amount());
			vh.timeTv.setText(MineUtils.timeFormat(bean.getPdc_add_time()));
		}
		if (type == 1) {
			vh.txTV.setText("账户充值");
			vh.numTV.setText("+" + bean.getPdr_amount());
			vh.timeTv.setText(MineUtils.timeFormat(bean.getPdr_add_time()));
		}

		return convertView;

	}

	static class ViewHolder {
		public TextView txTV;
		public TextView numTV;
		TextView timeTv;
	}

	@Override
	public void onClick(View v) {


	}

	public void more(List<MineRecordBean.DataBean.ListBean> recList) {
		// The argument must be non-null, and the backing list must allow addAll.
		this.recList.addAll(recList);
		notifyDataSetChanged();
	}

	public void refresh(List<MineRecordBean.DataBean.ListBean> recList) {
		// Clearing before adding makes the list hold exactly the new records rather than appending
		// to them.
		this.recList.clear();
		this.recList.addAll(recList);
		notifyDataSetChanged();
	}
}
