package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.R;

/**
 * Full-screen notice that the store is closed. Its button, and a tap anywhere on it, go to the
 * caller's listener (which leaves the page). A null message shows the default text.
 */
public class StoreClosedWindow extends PopupWindow {
	private View mMenuView = null;
	private TextView messageTv;
	private Button sureBtn;

	public StoreClosedWindow(Context context, View.OnClickListener itemsOnClick, String message) {
		super(context);
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.store_closed_window_layout, null);
		messageTv = (TextView) mMenuView.findViewById(R.id.message_tv);
		sureBtn = (Button) mMenuView.findViewById(R.id.sure_btn);
		if (!TextUtils.isEmpty(message)) {
			messageTv.setText(message);
		}
		sureBtn.setOnClickListener(itemsOnClick);
		mMenuView.setOnClickListener(itemsOnClick);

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
