/*
 * Full-screen popup showing a fixed layout over a translucent black background (alpha 0xB0, about
 * 69% opaque); its cancel button, the only control given a listener here, dismisses it without
 * reporting anything to the caller.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bravovan.bravovan.R;

public class BalanceFinishWindow extends PopupWindow {
	private View mMenuView = null;
	private Context context;

	public BalanceFinishWindow(Context context) {
		super(context);
		this.context = context;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.balance_finish_window_layout, null);
		Button cacelBtn = (Button) mMenuView.findViewById(R.id.cancel_btn);
		cacelBtn.setOnClickListener(new OnClickListener() {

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
		// Being focusable and outside-touchable, together with the background drawable set below,
		// lets the back key or an outside touch dismiss the popup.
		this.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	
}
