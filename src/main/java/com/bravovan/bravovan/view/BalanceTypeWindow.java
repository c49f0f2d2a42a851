/*
 * Popup listing fixed balance-record type labels, copied from the resions array into resionList
 * before the adapter is built. Tapping a row stores its label in resion, sends message 1 to the
 * Handler given at construction and dismisses the window. The handler is expected to call
 * getResion() to read the choice; nothing else reports it.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BalanceTypeWindow extends PopupWindow {
	private View mMenuView = null;

	private ImageView cancelIv;
	private EditText other_resion;
	private Button commitBtn;
	/**
	 * Stays "" until a row is tapped, so getResion() before any tap returns an empty string.
	 */
	private String resion = "";
	private ListView listView;
	private Context context;
	private List<String> resionList = new ArrayList<>();
	private String resions[] = {"全部","分成收益", "提现","充值","余额消费" };

	public BalanceTypeWindow(Context context, final Handler handler) {
		super(context);
		this.context = context;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.balance_type_window_layout, null);

		listView = (ListView) mMenuView.findViewById(R.id.listview);
		for (int i = 0; i < resions.length; i++) {
			resionList.add(resions[i]);
		}

		// The adapter field is declared at the end of the class but assigned here. convert writes
		// each row's label into resion_tv and sets a fresh click listener on the row, replacing
		// any earlier one.
		adapter = new AAComAdapter<String>(context,
				R.layout.balance_type_resion_item, resionList) {

			@Override
			public void convert(AAViewHolder holder, final String mt) {
				holder.setText(R.id.resion_tv, mt);
				holder.getConvertView().setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// resion is set before the message is sent, so the handler reads
								// the new label when it runs.
								resion = mt;
								handler.sendEmptyMessage(1);
								dismiss();
							}
						});

			}
		};
		listView.setAdapter(adapter);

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

	/**
	 * Returns the most recently tapped label, or "" if none was tapped.
	 */
	public String getResion() {
		return resion;
	}

	private AAComAdapter<String> adapter;

}
