/*
 * Refund-reason popup with three preset reasons shown with check icons and a free-text field, all
 * writing to the single resion field that getResion returns. Tapping a row sets resion to its
 * label and refreshes the list so only the matching row shows the selected icon. Typing replaces
 * resion with the typed text, which clears all checks unless it exactly equals a label. Commit is
 * passed to the caller's listener without closing the window, and the cancel icon dismisses it.
 */
package com.bravovan.bravovan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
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

public class GoPayBackWindow extends PopupWindow {
	private View mMenuView = null;

	private ImageView cancelIv;
	private EditText other_resion;
	private Button commitBtn;
	private String resion = "";
	private ListView listView;
	private Context context;
	private List<String> resionList = new ArrayList<>();
	private String resions[] = { "联系不上商家", "买多了/买错了", "商家停业/装修/转让" };

	public GoPayBackWindow(Context context,final View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.go_pay_back_window_layout, null);

		cancelIv = (ImageView) mMenuView.findViewById(R.id.cancel_iv);
		commitBtn = (Button) mMenuView.findViewById(R.id.commit_btn);
		listView = (ListView) mMenuView.findViewById(R.id.listview);
		other_resion = (EditText) mMenuView.findViewById(R.id.other_resion);
		for (int i = 0; i < resions.length; i++) {
			resionList.add(resions[i]);
		}

		adapter = new AAComAdapter<String>(context,
				R.layout.go_pay_back_resion_item, resionList) {

			@Override
			public void convert(AAViewHolder holder, final String mt) {
				holder.setText(R.id.resion_tv, mt);
				// The check icon depends only on equality with resion, so typing a preset label
				// exactly into the text box also checks that row.
				if (resion.equals(mt)) {
					holder.setImgResourceId(R.id.right_iv, R.mipmap.check_select);
				} else {
					holder.setImgResourceId(R.id.right_iv, R.mipmap.check_no_select);
				}
				holder.getConvertView().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						resion = mt;
						// Rebinds the visible rows so the previously checked row loses its icon;
						// the typed text in the box is left as it is.
						notifyDataSetChanged();	
					}
				});

			}
		};
		listView.setAdapter(adapter);

		
		  // afterTextChanged runs on every edit, including deleting to empty, which sets resion
		  // back to "" and unchecks every row.
		  other_resion.addTextChangedListener(new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count,
                      int after) {
              }

              @Override
              public void onTextChanged(CharSequence s, int start, int before,
                      int count) {

              }

              @Override
              public void afterTextChanged(Editable s) {
                  resion = s.toString();
                  adapter.notifyDataSetChanged();
              }
          });
		  
		  // The window stays open after commit; the caller must dismiss it.
		  commitBtn.setOnClickListener(itemsOnClick);

		// 取消按钮
		cancelIv.setOnClickListener(new OnClickListener() {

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
		this.setOutsideTouchable(false);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Returns whichever came last, the tapped label or the typed text, or "" if neither happened.
	 */
	public String getResion() {
		return resion;
	}
	
	
	private AAComAdapter<String> adapter;

}
