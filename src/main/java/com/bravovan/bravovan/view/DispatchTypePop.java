/*
 * Full-screen popup offering two type choices over a translucent black background. Both text views
 * get the caller's single click listener, and each view's tag carries the group position, so the
 * listener works out which row and which choice a click came from.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.R;

public class DispatchTypePop extends PopupWindow {
	private TextView type1, type2;
	private Context context;
	private int groupPosition;
	
	
	/**
	 * Call after construction and before showing; until then both tags are null. The int is stored
	 * as a boxed Integer, so a listener reads it back with (Integer) v.getTag().
	 */
	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
		type1.setTag(groupPosition);
		type2.setTag(groupPosition);
	}

	public DispatchTypePop(Context context,
			View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		View mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dispatchtype, null);
		type1 = (TextView) mMenuView.findViewById(R.id.dispatchtype1);
		type2 = (TextView) mMenuView.findViewById(R.id.dispatchtype2);
		type1.setOnClickListener(itemsOnClick);
		type2.setOnClickListener(itemsOnClick);
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
