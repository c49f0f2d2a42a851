/*
 * A full-screen, dimmed popup shows the store's phone number and offers to dial it, go on with the
 * refund, or cancel. The constructor inflates pay_back_window_layout, wires the three controls and
 * then sets up the window. The refund button's click goes straight to the supplied listener, which
 * does not dismiss this popup itself.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.utils.ToastUtils;

/**
 * Shown before a refund request: suggests calling the store first. The call button dials the
 * store's number; the refund button goes to the caller's listener, which opens the reason popup.
 */
public class PayBackWindow extends PopupWindow {
	private View mMenuView = null;
	private TextView telTv;
	private TextView cancelTv;
	private Button callBtn;
	private Button payBackBtn;
	private Context context;
	/**
	 * May be null or empty; both the label and the call button check for that.
	 */
	private String tel;

	public PayBackWindow(Context context, final View.OnClickListener itemsOnClick, String tel) {
		super(context);
		this.context = context;
		this.tel = tel;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pay_back_window_layout, null);
		telTv = (TextView) mMenuView.findViewById(R.id.tel_tv);
		cancelTv = (TextView) mMenuView.findViewById(R.id.cancel_tv);
		callBtn = (Button) mMenuView.findViewById(R.id.call_btn);
		payBackBtn = (Button) mMenuView.findViewById(R.id.pay_back_btn);

		// With no number, the label shows the no-phone text instead of a prefixed number.
		telTv.setText(TextUtils.isEmpty(tel) ? "商家未留电话" : "商家电话：" + tel);

		callBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the same no-phone text as a toast instead of dialing, and leaves the popup
				// open.
				if (TextUtils.isEmpty(PayBackWindow.this.tel)) {
					ToastUtils.showToast("商家未留电话");
					return;
				}
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PayBackWindow.this.tel));
				PayBackWindow.this.context.startActivity(intent);
				// Closes the popup only after the dialer was started.
				dismiss();
			}
		});
		payBackBtn.setOnClickListener(itemsOnClick);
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
		// Touches outside the content do not close it; cancel, a dial, or the caller's listener
		// closes it.
		this.setOutsideTouchable(false);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
