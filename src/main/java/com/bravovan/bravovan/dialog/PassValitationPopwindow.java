package com.bravovan.bravovan.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.R;

/**
 * Pay-password pop-up with its own digit keypad; it shows itself at the bottom of parent when
 * built. When the sixth digit is typed the callback gets the six digits and the boxes are
 * cleared, so a rejected password can be typed again; the caller dismisses it on success.
 */
public class PassValitationPopwindow extends PopupWindow {

	private static final int LENGTH = 6;
	private static final int[] BOX_IDS = { R.id.pwd_1, R.id.pwd_2, R.id.pwd_3, R.id.pwd_4,
			R.id.pwd_5, R.id.pwd_6 };
	/** Keypad keys, key_0 .. key_9 in order. */
	private static final int[] KEY_IDS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3,
			R.id.key_4, R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9 };

	private final TextView[] boxes = new TextView[LENGTH];
	private final StringBuilder password = new StringBuilder();
	private final OnInputNumberCodeCallback callback;

	public interface OnInputNumberCodeCallback {
		void onSuccess(String password);
	}

	/**
	 * @param type callers pass 1 (the pay password)
	 */
	public PassValitationPopwindow(Context context, int type, View parent, OnInputNumberCodeCallback callback) {
		super(context);
		this.callback = callback;
		View view = LayoutInflater.from(context).inflate(R.layout.pass_valitation_pop_layout, null);
		for (int i = 0; i < LENGTH; i++) {
			boxes[i] = (TextView) view.findViewById(BOX_IDS[i]);
		}
		for (int i = 0; i < KEY_IDS.length; i++) {
			final String digit = String.valueOf(i);
			view.findViewById(KEY_IDS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					input(digit);
				}
			});
		}
		view.findViewById(R.id.key_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (password.length() > 0) {
					password.deleteCharAt(password.length() - 1);
					refreshBoxes();
				}
			}
		});
		view.findViewById(R.id.close_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void input(String digit) {
		if (password.length() >= LENGTH) {
			return;
		}
		password.append(digit);
		refreshBoxes();
		if (password.length() == LENGTH) {
			String psw = password.toString();
			password.setLength(0);
			refreshBoxes();
			if (callback != null) {
				callback.onSuccess(psw);
			}
		}
	}

	private void refreshBoxes() {
		for (int i = 0; i < LENGTH; i++) {
			boxes[i].setText(i < password.length() ? "●" : "");
		}
	}
}
