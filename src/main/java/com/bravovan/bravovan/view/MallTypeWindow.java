/*
 * Popup grid of mall categories that is filled by setContnetView rather than the constructor, so
 * the grid stays empty until that is called. The selected category shows its base image and the
 * others their normal image. Tapping a cell stores it in selectedBean, sends message 1 to the
 * handler and dismisses the window. The constructor's listener is attached only to the cancel
 * icon, and outside touches do not dismiss the window.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.MallClassBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MallTypeWindow extends PopupWindow {
	private View mMenuView = null;

	private MyGridView gridView = null;

	private LinearLayout priceLayout = null;
	private EditText phoneEt = null;
	private ImageView mCancel = null;
	private List<MallClassBean> typeBeen = new ArrayList<>();
	private Handler handler=null;
	/**
	 * Starts null and is read by the adapter's convert to choose which cell shows the base image.
	 */
	public MallClassBean selectedBean;

	private Context context;

	public MallTypeWindow(Context context, View.OnClickListener itemsOnClick,Handler handler) {
		super(context);
		this.context = context;
		this.handler=handler;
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
	 * Each call builds a new adapter and sets it on the grid, so calling again with another list
	 * or selection rebinds every cell.
	 */
	public void setContnetView(List<MallClassBean> beens,MallClassBean bean) {
		typeBeen = beens;
		selectedBean=bean;
		// The adapter is created without data; the list reaches it through resetData after it is
		// attached to the grid.
		adapter = new AAComAdapter<MallClassBean>(context,
				R.layout.mall_type_layout_1) {

			@Override
			public void convert(AAViewHolder holder, final MallClassBean mt) {
				holder.setText(R.id.tv,
						mt.getName());
				// 选中项显示选中图标，其余显示普通图标
				if(selectedBean!=null&&selectedBean.getId()==(mt.getId())){
					// With an empty URL no load runs, so the cell is reset to the default image.
					if(!TextUtils.isEmpty(mt.getBaseImg())){
						// Uses the selected cell's base image, with good_default as both
						// placeholder and error image.
						Picasso.with(context)
						.load(mt.getBaseImg())
						.placeholder(R.mipmap.good_default)
						.error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
					}else{
						// Grid cells are reused, so a pending load started for an earlier item is
						// cancelled first; otherwise it could finish later and overwrite the
						// default image.
						Picasso.with(context).cancelRequest(holder.getImage(R.id.cover));
						holder.getImage(R.id.cover).setImageResource(R.mipmap.good_default);
					}
				}else{
					// Cells that aren't selected show their normal image, and an empty URL gets
					// the same cancel-and-reset handling.
					if(!TextUtils.isEmpty(mt.getImg())){
						Picasso.with(context)
						.load(mt.getImg())
						.placeholder(R.mipmap.good_default)
						.error(R.mipmap.good_default).into(holder.getImage(R.id.cover));
					}else{
						Picasso.with(context).cancelRequest(holder.getImage(R.id.cover));
						holder.getImage(R.id.cover).setImageResource(R.mipmap.good_default);
					}
				}
				
				
				
				
				holder.getConvertView().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// selectedBean is updated before the message, so the handler can read the
						// new choice through getSelectedBean.
						selectedBean=mt;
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

	private AAComAdapter<MallClassBean> adapter;

}
