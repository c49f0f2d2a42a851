/*
 * Popup that fills editable price, promotion price and storage fields from one ShopGoodBean and
 * loads its image with Picasso. Cancel and confirm clicks both go to the caller's listener, which
 * reads the edited values back through the getters as raw strings and identifies the good through
 * getGoodId. The bean itself is never written to, and outside touches do not dismiss the window.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.ShopGoodBean;
import com.squareup.picasso.Picasso;

public class EditGoodWindow extends PopupWindow {
	private View mMenuView = null;
	private TextView nameTv;
	private ImageView coverIv;
	private EditText priceTv;
	private EditText realPriceTv;
	private EditText storageTv;
	private Button cancelBtn;
	private Button sureBtn;
	private Context context;
	private ShopGoodBean bean;

	public EditGoodWindow(Context context, View.OnClickListener itemsOnClick,
			ShopGoodBean bean) {
		super(context);
		this.context = context;
		this.bean = bean;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.edit_good_window_layout, null);
		nameTv = (TextView) mMenuView.findViewById(R.id.name_tv);

		coverIv = (ImageView) mMenuView.findViewById(R.id.cover_iv);

		priceTv = (EditText) mMenuView.findViewById(R.id.price_et);
		realPriceTv = (EditText) mMenuView
				.findViewById(R.id.real_price_et);
		storageTv = (EditText) mMenuView.findViewById(R.id.storage_et);
		cancelBtn = (Button) mMenuView.findViewById(R.id.cancel_btn);
		sureBtn = (Button) mMenuView.findViewById(R.id.sure_btn);

		// default_good_ic shows while the image loads and stays if the load fails.
		Picasso.with(context).load(bean.getGoodsImage())
				.placeholder(R.mipmap.default_good_ic)
				.error(R.mipmap.default_good_ic).into(coverIv);
		nameTv.setText(bean.getGoodsName());
		// Concatenating with "" turns the value into text whatever its type; for an int,
		// setText(int) would instead treat it as a string resource id.
		priceTv.setText(""+ bean.getGoodsPrice());
		// Putting the cursor at the end of the text lets the user edit from the last digit.
		priceTv.setSelection(priceTv.getText().length());
		realPriceTv.setText(""+ bean.getGoodsPromotionPrice());
		realPriceTv.setSelection(realPriceTv.getText().length());
		storageTv.setText(""+ bean.getGoodsStorage());
		storageTv.setSelection(storageTv.getText().length());

		// One listener serves both buttons, so it must tell cancel from confirm by the clicked
		// view.
		cancelBtn.setOnClickListener(itemsOnClick);
		sureBtn.setOnClickListener(itemsOnClick);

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

	/**
	 * Returns the unparsed text, which may be empty; the same holds for the next two getters.
	 */
	public String getPrice() {
		return priceTv.getText().toString();
	}

	public String getRealPrice() {
		return realPriceTv.getText().toString();
	}

	public String getStorage() {
		return storageTv.getText().toString();
	}

	/**
	 * Comes from the bean passed at construction, not from any field the user edited.
	 */
	public int getGoodId() {
		return bean.getId();
	}

}
