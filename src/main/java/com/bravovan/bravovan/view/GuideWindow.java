/*
 * Full-screen popup with a transparent background showing a single image. The image and its click
 * listener come from the constructor, and setImageResource can swap the picture later, so the same
 * window shows another image without being rebuilt.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bravovan.bravovan.R;

public class GuideWindow extends PopupWindow {
	private View mMenuView = null;
	private Context context;
	private  ImageView contentIv;

	public GuideWindow(Context context,int resourceId,View.OnClickListener onClickListener) {
		super(context);
		this.context = context;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.guide_window_layout, null);
		contentIv=(ImageView) mMenuView.findViewById(R.id.content_iv);
		contentIv.setImageResource(resourceId);
		contentIv.setOnClickListener(onClickListener);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	
	/**
	 * Replaces only the picture; the click listener set in the constructor stays attached.
	 */
	public void setImageResource(int resId){
		contentIv.setImageResource(resId);
	}
}
