/*
 * Wraps a plain Dialog around an inflated layout and keeps references to its message view, number
 * field and two buttons, so each setter changes only those views. Callers build it, set the
 * message and the buttons they need, optionally reveal the number field, and then call show(). The
 * same instance can be shown and dismissed more than once.
 */
package com.bravovan.bravovan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravovan.bravovan.R;

/**
 * Confirm dialog with a message, up to two buttons and an optional number field (num_edittext,
 * hidden until setEditTextVisiable(true)). Unlike view.AlertDialog it is shown only by show().
 * Button listeners must call dismiss() themselves.
 */
public class AAMyAlertDialog {
	private Dialog ad;
	private TextView messageView;
	private Button positiveBtn;
	private Button negativeBtn;
	/**
	 * This field is public, so callers can read or change it directly, for example to get the
	 * typed number.
	 */
	public EditText num_edittext;

	public AAMyAlertDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.aa_alert_dialog_layout, null);
		ad = new Dialog(context);
		// This must run before setContentView, because Android rejects a window feature that is
		// requested after the content is set.
		ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside does not close the dialog; the back key still can, because setCancelable
		// is left at its default.
		ad.setCanceledOnTouchOutside(false);
		ad.setContentView(view);
		Window window = ad.getWindow();
		if (window != null) {
			// A transparent window background lets the layout's own background show instead of the
			// default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(0));
		}
		messageView = (TextView) view.findViewById(R.id.message_tv);
		num_edittext = (EditText) view.findViewById(R.id.num_edittext);
		positiveBtn = (Button) view.findViewById(R.id.positive_btn);
		negativeBtn = (Button) view.findViewById(R.id.negative_btn);
	}

	public void setMessage(String text) {
		messageView.setText(text);
	}

	public void setEditTextVisiable(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden field takes no space; focus moves to the field
		// only when it is shown.
		num_edittext.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			num_edittext.requestFocus();
		}
	}

	public void setPositiveButton(String text, OnClickListener listener) {
		positiveBtn.setText(text);
		positiveBtn.setOnClickListener(listener);
		// Setting a button also makes it visible, so each button a caller configures is shown.
		positiveBtn.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String text, OnClickListener listener) {
		negativeBtn.setText(text);
		negativeBtn.setOnClickListener(listener);
		negativeBtn.setVisibility(View.VISIBLE);
	}

	public void show() {
		ad.show();
	}

	public void dismiss() {
		ad.dismiss();
	}
}
