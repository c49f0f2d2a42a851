package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.TuiSongOrderBean;

/**
 * Pop-up for a pushed new order: shows the delivery address. The view button goes to the caller's
 * listener (which opens the store's order manager); the close button only dismisses.
 */
public class TuiSongOrderWindow extends PopupWindow {
	private View mMenuView = null;
	private TextView addressTv;
	private Button lookBtn;
	private TextView cancelTv;

	public TuiSongOrderWindow(Context context, View.OnClickListener itemsOnClick, TuiSongOrderBean bean) {
		super(context);
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.tui_song_order_window_layout, null);
		addressTv = (TextView) mMenuView.findViewById(R.id.address_tv);
		lookBtn = (Button) mMenuView.findViewById(R.id.look_btn);
		cancelTv = (TextView) mMenuView.findViewById(R.id.cancel_tv);

		addressTv.setText("收货地址：" + (bean == null || bean.getAddress() == null ? "" : bean.getAddress()));
		lookBtn.setOnClickListener(itemsOnClick);
		// 取消按钮
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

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
}
