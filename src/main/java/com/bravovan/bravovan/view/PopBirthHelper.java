/*
 * Wraps a PopupWindow holding year and month NumberPickers that start at the current year and
 * month. Callers set a listener with setOnClickOkListener and then call show. The OK text closes
 * the popup before passing the chosen year and month as a zero-padded string. Cancel only closes
 * it, and with no listener OK also just closes it.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.R;

import java.util.Calendar;

/**
 * Year/month picker shown from the bottom of the screen. OK hands the choice to the listener as
 * "yyyy-MM" (the month filter of the balance details) and closes the popup.
 */
public class PopBirthHelper {

	/** Earliest year offered. */
	private static final int FIRST_YEAR = 2015;

	private PopupWindow popupWindow;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	/**
	 * Optional; read only when OK is tapped, so it may be set before or after show.
	 */
	private OnClickOkListener onClickOkListener;

	public interface OnClickOkListener {
		void onClickOk(String birthday);
	}

	public PopBirthHelper(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_birth_layout, null);
		yearPicker = (NumberPicker) view.findViewById(R.id.year_picker);
		monthPicker = (NumberPicker) view.findViewById(R.id.month_picker);
		TextView cancelTv = (TextView) view.findViewById(R.id.cancel_tv);
		TextView sureTv = (TextView) view.findViewById(R.id.sure_tv);

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Math.min keeps the minimum no higher than the maximum, even if the device clock reports
		// a year before FIRST_YEAR.
		yearPicker.setMinValue(Math.min(FIRST_YEAR, year));
		yearPicker.setMaxValue(year);
		yearPicker.setValue(year);
		// The year list stops at both ends instead of wrapping from the newest to the oldest year.
		yearPicker.setWrapSelectorWheel(false);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Calendar.MONTH counts from 0, so adding 1 maps the months to the picker's 1..12.
		monthPicker.setValue(now.get(Calendar.MONTH) + 1);

		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		sureTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (onClickOkListener != null) {
					// Months below 10 gain a leading zero, so 3 is sent as 03 and 11 as 11.
					onClickOkListener.onClickOk(yearPicker.getValue() + "-"
							+ (monthPicker.getValue() < 10 ? "0" : "") + monthPicker.getValue());
				}
			}
		});

		// Width fills the screen and height fits the pickers. Focus and a background let a tap
		// outside or the back key close it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public void setOnClickOkListener(OnClickOkListener onClickOkListener) {
		this.onClickOkListener = onClickOkListener;
	}

	/** Shows the picker at the bottom of the window that holds the given view. */
	public void show(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}
}
