package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.MallClassBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen category grid of the procurement page (same layouts as MallTypeWindow). The cancel
 * icon goes to the caller's listener; picking a category stores it, sends message 1 to the
 * handler and dismisses. setContnetView must be called before showing.
 */
public class ProcurementTypeWindow extends PopupWindow {
	private View mMenuView = null;
	private MyGridView gridView = null;
	private ImageView mCancel = null;
	private List<MallClassBean> typeBeen = new ArrayList<>();
	private Handler handler = null;
	private MallClassBean selectedBean;
	private Context context;
	private AAComAdapter<MallClassBean> adapter;

	public ProcurementTypeWindow(Context context, View.OnClickListener itemsOnClick, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mall_type_window_layout, null);
		gridView = (MyGridView) mMenuView.findViewById(R.id.type_gv);
		mCancel = (ImageView) mMenuView.findViewById(R.id.cancel_iv);
		mCancel.setOnClickListener(itemsOnClick);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Replaces the list and the selection; a null bean means no item is highlighted.
	 */
	public void setContnetView(List<MallClassBean> beens, MallClassBean bean) {
		typeBeen = beens;
		selectedBean = bean;
		adapter = new AAComAdapter<MallClassBean>(context, R.layout.mall_type_layout_1) {

			@Override
			public void convert(AAViewHolder holder, final MallClassBean mt) {
				holder.setText(R.id.tv, mt.getName());
				// 选中项显示选中图标，其余显示普通图标
				String img = selectedBean != null && selectedBean.getId() == mt.getId()
						? mt.getBaseImg() : mt.getImg();
				if (!TextUtils.isEmpty(img)) {
					Picasso.with(context).load(img)
							.placeholder(R.mipmap.good_default)
							.error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
				} else {
					holder.getImage(R.id.cover).setImageResource(R.mipmap.good_default);
				}
				holder.getConvertView().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						selectedBean = mt;
						handler.sendEmptyMessage(1);
						dismiss();
					}
				});
			}
		};
		gridView.setAdapter(adapter);
		adapter.resetData(typeBeen);
	}

	public MallClassBean getSelectedBean() {
		return selectedBean;
	}
}
