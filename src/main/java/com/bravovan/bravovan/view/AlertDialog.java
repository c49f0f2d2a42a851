/*
 * Wraps an Android Dialog built from one inflated layout and offers setters that restyle its
 * title, message and edit fields, switch between its entry layouts and fill a row of buttons
 * created at run time. The constructor inflates the layout, shows the dialog at once and caches
 * the child views, so every other method works on a dialog that is already visible. The button
 * methods add Buttons to one shared LinearLayout and choose the insert index from its current
 * child count, so the order of calls decides the order of the buttons from left to right. The
 * isSendFlower flag, set by the two layout-switching methods, is read when setNegativeButton picks
 * its text colour.
 */
package com.bravovan.bravovan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bravovan.bravovan.R;

public class AlertDialog {
	Context context;
	Dialog ad;
	TextView titleView;
	TextView messageView;
	LinearLayout buttonLayout;
	EditText editText;
	EditText textEdTv;
	TextView my_flower_tv;
	View sendFlowerView;
	TextView scan_tv;
	TextView errorTv;
	/**
	 * Starts false and is set to true only by setFlowerLayout and showTextEdTv; nothing in this
	 * class resets it.
	 */
	private boolean isSendFlower = false;


	/**
	 * With a null context nothing is inflated and every view field stays null, so a later setter
	 * would throw NullPointerException. The dialog can't be cancelled by the back key or by
	 * touching outside it, so it closes only through dismiss().
	 */
	public AlertDialog(Context mContext) {
		context = mContext;
		if (context != null) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.alertdialog, null);

			ad = new Dialog(context);
			ad.setCanceledOnTouchOutside(false);
			ad.setCancelable(false);
			ad.setContentView(view);
			ad.show();

			Window window = ad.getWindow();
			// ColorDrawable(0) is fully transparent ARGB, so only the inflated layout's own
			// background shows.
			window.setBackgroundDrawable(new ColorDrawable(0));

			// 隐藏标题分割线
			try {
				// The null check and the catch let the dialog carry on when no divider view is
				// found or the lookup fails.
				int dividerID = context.getResources().getIdentifier(
						"android:id/titleDivider", null, null);
				View divider = ad.findViewById(dividerID);
				if (divider != null) {
					divider.setBackgroundColor(Color.TRANSPARENT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			titleView = (TextView) view.findViewById(R.id.title);
			messageView = (TextView) view.findViewById(R.id.message);
			buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
			editText = (EditText) view.findViewById(R.id.count_et);
			textEdTv = (EditText) view.findViewById(R.id.edit_tv);
			my_flower_tv = (TextView) view.findViewById(R.id.my_flower_tv);
			sendFlowerView = view.findViewById(R.id.send_flower_layout);
			scan_tv = (TextView) view.findViewById(R.id.scan_tv);
		}
	}

	
	public void setTitle(int resourceid) {
		titleView.setText(resourceid);
	}
	
	public void setTitle(String text) {
		titleView.setText(text);
	}

	public void setMessage(int resourceid) {
		messageView.setText(resourceid);
	}

	public void setMessage(String text) {
		messageView.setText(text);
		
	}
	public void setMessage1(String text) {
		// The text is parsed as HTML, so tags such as <b> become styled spans rather than literal
		// text.
		messageView.setText(Html.fromHtml(text));
        
	}
	
	/**
	 * The scan view is made visible only here, so a dialog that never registers a listener keeps
	 * the layout's default visibility for it.
	 */
	public void setScanLinstener(OnClickListener linstener){
		scan_tv.setVisibility(View.VISIBLE);
		scan_tv.setOnClickListener(linstener);
	}
	
	public void setEditTextNumberType(){
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	public void setTextEditNumberType(){
		textEdTv.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	public void setEditTextPasswordType(){
		// The password variation masks input and only works combined with the TEXT class, hence
		// the bitwise OR.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
	}
	public void setOneButton(){

	}
	
	public void setMessageLeft() {
		messageView.setGravity(Gravity.LEFT);	
	}


	
	/**
	 * The 4-character filter caps the count at four digits, so with the number type the largest
	 * entry is 9999.
	 */
	public void setFlowerLayout(){
		titleView.setVisibility(View.GONE);
		messageView.setVisibility(View.GONE);
		sendFlowerView.setVisibility(View.VISIBLE);
		editText.setFilters(new InputFilter[] { new  LengthFilter(4)});    
		isSendFlower=true;
	}
	
	public void setEditTextHint(String hintStr){
		textEdTv.setHint(hintStr);
	}
	public void setEditTextContent(String contentStr){
		textEdTv.setText(contentStr);
	}
	
	/**
	 * Also sets isSendFlower, so this mode and the flower layout share one flag.
	 */
	public void showTextEdTv(){
		textEdTv.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		sendFlowerView.setVisibility(View.GONE);
		isSendFlower=true;
	}
	
	
	/**
	 * Returns the raw text, which can be empty; callers do any parsing.
	 */
	public String getEditText(){
		return editText.getText().toString();
	}
	
	public String getEdTvText(){
		return textEdTv.getText().toString();
	}
	public boolean isShowing(){
		// Checks ad for null because a dialog built with a null context never creates it.
		return ad != null && ad.isShowing();
	}


	/**
	 * Always appended at the end with no margin; the equal weight of 1 gives every button in the
	 * row an equal share.
	 */
	public void setPositiveButton(String watch, OnClickListener newListener) {
		Button bt1 = new Button(context);
		LinearLayout.LayoutParams param_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		param_layout.weight = 1.0f;
		bt1.setLayoutParams(param_layout);
		bt1.setBackgroundResource(R.drawable.dialog_left);
		bt1.setText(watch);
		bt1.setTextSize(16);
		bt1.setTextColor(context.getResources().getColor(R.color.text_black));		
		bt1.setOnClickListener(newListener);
		buttonLayout.addView(bt1);

	}

	/**
	 * With exactly one button already present it goes to index 1 with a 1-pixel left margin;
	 * otherwise it is appended with no margin.
	 */
	public void setMiddleButton(String text, OnClickListener newListener) {
		Button bt1 = new Button(context);
		LinearLayout.LayoutParams param_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		param_layout.weight = 1.0f;
		bt1.setBackgroundResource(R.drawable.dialog_middle);
		bt1.setText(text);
		bt1.setTextSize(16);
		bt1.setTextColor(context.getResources().getColor(R.color.text_black));
		bt1.setOnClickListener(newListener);
		if (buttonLayout.getChildCount() == 1) {
			param_layout.setMargins(1, 0, 0, 0);
			bt1.setLayoutParams(param_layout);
			buttonLayout.addView(bt1, 1);
		} else {
			bt1.setLayoutParams(param_layout);
			buttonLayout.addView(bt1);
		}

	}

	/**
	 * Index depends on the row: with 1 child it goes to index 1 and with 2 children to index 2,
	 * both with a 1-pixel left margin, while with 0 or 3 or more children it is appended with no
	 * margin. Example: positive, then middle, then negative gives [positive, middle, negative].
	 */
	public void setNegativeButton(String content,
			OnClickListener newListener) {
		Button bt2 = new Button(context);
		LinearLayout.LayoutParams param_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		param_layout.weight = 1.0f;
		bt2.setLayoutParams(param_layout);
		bt2.setBackgroundResource(R.drawable.dialog_right);
		bt2.setText(content);
		if(isSendFlower){
			bt2.setTextColor(context.getResources().getColor(R.color.text_red));
		}else{
			bt2.setTextColor(context.getResources().getColor(R.color.text_black));
		}
		bt2.setTextColor(context.getResources().getColor(R.color.text_black));
		bt2.setTextSize(16);
		bt2.setOnClickListener(newListener);
		if (buttonLayout.getChildCount() == 1) {
			param_layout.setMargins(1, 0, 0, 0);
			bt2.setLayoutParams(param_layout);
			buttonLayout.addView(bt2, 1);
		} else {
			if (buttonLayout.getChildCount() == 2) {
				param_layout.setMargins(1, 0, 0, 0);
				bt2.setLayoutParams(param_layout);
				buttonLayout.addView(bt2, 2);
			} else {
				bt2.setLayoutParams(param_layout);
				buttonLayout.addView(bt2);
			}
		}
	}

	public void dismiss() {
		ad.dismiss();
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleSize(int size) {
		this.titleView.setTextSize(size);
	}

	public void setMessageColor(int color) {
		this.messageView.setTextColor(color);
	}

	public void setMessageSize(int size) {
		this.messageView.setTextSize(size);
	}

	/**
	 * A width of 0 with weight 1 lets LinearLayout split the row purely by weight, so buttons get
	 * equal widths whatever their text. No text colour is set, so the Button default applies.
	 */
	public void setPositiveButtonMy(String content, OnClickListener newListener) {
		Button bt1 = new Button(this.context);
		LayoutParams param_layout = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		param_layout.weight = 1.0F;
		bt1.setLayoutParams(param_layout);
		bt1.setBackgroundResource(R.drawable.bottomnormal);
		bt1.setText(content);
		bt1.setTextSize(14);
		bt1.setOnClickListener(newListener);
		this.buttonLayout.addView(bt1);
	}

	/**
	 * When any button exists it is inserted at index 1 with a 1-pixel left margin, so with [A, B]
	 * the row becomes [A, negative, B]; an empty row just gets it appended.
	 */
	public void setNegativeButtonMy(String content, OnClickListener newListener) {
		Button bt2 = new Button(this.context);
		LayoutParams param_layout = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		param_layout.weight = 1.0F;
		bt2.setLayoutParams(param_layout);
		bt2.setBackgroundResource(R.drawable.bottomnormal);
		bt2.setText(content);
		bt2.setTextColor(this.context.getResources().getColor(R.color.red));
		bt2.setTextSize(14);
		bt2.setOnClickListener(newListener);
		if (this.buttonLayout.getChildCount() > 0) {
			param_layout.setMargins(1, 0, 0, 0);
			bt2.setLayoutParams(param_layout);
			this.buttonLayout.addView(bt2, 1);
		} else {
			bt2.setLayoutParams(param_layout);
			buttonLayout.addView(bt2);
		}

	}
}
