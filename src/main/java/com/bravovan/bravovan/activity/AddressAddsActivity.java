/*
 * Lets the user add a delivery address or edit an existing one, depending on the "from" intent
 * extra, and posts the form to one of two server endpoints. On start, a background thread parses a
 * bundled area JSON into province, city and district lists while a loading dialog shows. The three
 * lists and the chosen names and codes are shared fields that the picker popup, its wheel
 * listeners and the submit step all read and write. Moving the province wheel reloads cities and
 * districts, moving the city wheel reloads districts, and Confirm copies the selected names and
 * codes into fields and the label. Submit checks the inputs in a fixed order, builds a JSON body
 * from those fields, and on a reply with ret 1 sets result 1 and closes.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.AddressBean;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MyAddressBean;
import com.bravovan.bravovan.utils.AddressUtil;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.wheel.LoopView;
import com.bravovan.bravovan.view.wheel.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加地址和编辑地址界面
 */
@ContentView(R.layout.activity_address_add)
public class AddressAddsActivity extends BaseActivity {

	private static String TAG = AddressAddsActivity.class.getSimpleName();

	@ViewInject(R.id.name_et)
	EditText name_et; // 收货人姓名

	@ViewInject(R.id.phone_et)
	EditText phone_et; // 收货人手机号

	@ViewInject(R.id.select_address_tv)
	TextView select_address_tv; // 省市区

	@ViewInject(R.id.address_detail_et)
	EditText address_detail_et; // 详细地址

	@ViewInject(R.id.rl2)
	RelativeLayout rl2;

	@ViewInject(R.id.rl4)
	RelativeLayout rl4; // 设为默认地址区域

	@ViewInject(R.id.iv_default)
	ImageView iv_default; // 设为默认图片

	@ViewInject(R.id.default_tv)
	TextView default_tv; // 设为默认标题

	@ViewInject(R.id.submit_btn)
	Button submit_btn;

	@ViewInject(R.id.app_title_back)
	ImageView app_title_back;

	@ViewInject(R.id.app_title_text)
	TextView app_title_text; // 标题

	/**
	 * Toggled by taps on iv_default and sent as "isDefault" in both add and edit requests.
	 */
	private boolean isDefault; // 是否默认地址
	/**
	 * 1 means edit mode (title, prefill, edit endpoint, "修改成功"); any other value, including the
	 * default 0 when the extra is absent, means add mode.
	 */
	private int mFrom; // 从哪里跳转过来
	
	/**
	 * The wheel listeners replace these lists with new objects rather than changing them, so a
	 * wheel shows a new list only after setItems is called with it.
	 */
	private List<AddressBean> mPrivceList = new ArrayList<>();
	private List<AddressBean> mCityList = new ArrayList<>();
	private List<AddressBean> mDistricList = new ArrayList<>();

	private String mprovinceName;
	/**
	 * Codes are sent as provinceId, cityId and countyId; names only build the label text.
	 */
	private String mprovinceCode;

	private String mCityName;
	private String mCityCode;

	private String mDistricName;
	private String mDistricCode;
	

	/**
	 * Built on the first open and reused afterwards, so the wheels keep their positions between
	 * opens.
	 */
	private PopupWindow popupWindowAddress;

	private LoopView loopView1;
	private LoopView loopView2;
	private LoopView loopView3;

	/**
	 * The raw JSON text is kept so the listeners can re-parse cities or districts for any parent
	 * id.
	 */
	private String addressjson;
	private LinearLayout.LayoutParams mlayoutParams;
	private MyAddressBean myAddressBean;
	/**
	 * Created during construction on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	@Override
	protected void initView() {
		
		dialogType = 1;// 加载对话框
		loadingDialog = createLoadingDialog(context, "请稍等...");
		mlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mFrom = getIntent().getIntExtra("from", 0); // 0表示添加，1表示跟新

		if (mFrom == 1) {
			app_title_text.setText("修改地址");
			// Edit mode expects a MyAddressBean under the "bean" extra; the lines below read it
			// without a check.
			myAddressBean = (MyAddressBean) getIntent().getSerializableExtra("bean");
			name_et.setText(myAddressBean.getName());
			phone_et.setText(myAddressBean.getPhone());
			select_address_tv.setText(myAddressBean.getArea_info());
			address_detail_et.setText(myAddressBean.getAddress());
			// 提交修改需要省市区的id
			mDistricCode = myAddressBean.getCounty_id();
			mprovinceCode = myAddressBean.getProvince_id();
			mCityCode = myAddressBean.getCity_id();

			if (!myAddressBean.is_default()) {
				isDefault = false;
				iv_default.setImageResource(R.mipmap.address_no_check);
				default_tv.setText("设为默认地址");
				default_tv.setTextColor(getResources().getColor(R.color.text_default));
			} else {
				isDefault = true;
				iv_default.setImageResource(R.mipmap.address_check);
				default_tv.setText("默认地址");
				default_tv.setTextColor(getResources().getColor(R.color.main_text_pressed_color));
			}
		} else {
			app_title_text.setText("添加地址");
			isDefault = false;
			// Add mode hides the set-as-default row, so isDefault stays false unless iv_default is
			// tapped.
			rl4.setVisibility(View.GONE);
		}

		// The initial lists are the first province's cities and the first city's districts,
		// matching the wheels' starting position 0; get(0) assumes the file yields at least one
		// province and one city.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// 读取json内容，转成String
				addressjson = AddressUtil.getTxtString(context, "areaJson.json");
				mPrivceList = AddressUtil.parseProvinceJSONObject(addressjson);
				mCityList = AddressUtil.parseCityJSONObject(addressjson, mPrivceList.get(0).getId());
				mDistricList = AddressUtil.parseCountyJSONObject(addressjson, mCityList.get(0).getId());
				handler.post(new Runnable() {

					@Override
					public void run() {
						loadingDialog.dismiss();
					}
				});
			}
		});

		thread.start();
		// The dismiss is posted to the same main-thread queue, so it runs only after initView
		// returns; this show therefore always comes first, even if parsing ends quickly.
		loadingDialog.show();
	}

	@Event({ R.id.app_title_back, R.id.submit_btn, R.id.iv_default, R.id.rl2 })
	private void setClick(View v) {
		switch (v.getId()) {
		case R.id.app_title_back:
			finish();
			break;
		case R.id.rl2:
			// Hides the soft keyboard from the window before the picker appears over the screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(AddressAddsActivity.this.getWindow().getDecorView().getWindowToken(), 0);

			}
			showAddressWindow(rl2); // 显示省市区popupwindow
			break;
		case R.id.iv_default:
			// Only the icon changes here; default_tv keeps the text and colour set in initView.
			if (!isDefault) {
				isDefault = true;
				iv_default.setImageResource(R.mipmap.address_check);
			} else {
				isDefault = false;
				iv_default.setImageResource(R.mipmap.address_no_check);
			}
			break;
		case R.id.submit_btn:
			httpPost();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Assigned when the popup is first built; their click listeners are set again on every open,
	 * replacing the previous ones.
	 */
	TextView tv_cancel = null;
	TextView tv_sure = null;

	private void showAddressWindow(View v) {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Each wheel gets its listener and items before it is added to its container; setwheelCity
		// also fills mCityName and mCityCode from the first city. The popup is sized to the full
		// display width and height.
		if (popupWindowAddress == null) {
			loopView1 = new LoopView(this);
			loopView2 = new LoopView(this);
			loopView3 = new LoopView(this);

			View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_address, null, true);
			tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			tv_sure = (TextView) view.findViewById(R.id.tv_sure);
			LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
			LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
			LinearLayout l3 = (LinearLayout) view.findViewById(R.id.l3);

			setwheelPrivince(l1, l2, l3);
			setwheelCity(l1, l2, l3);
			setwheelDistrict(l1, l2, l3);

			l1.addView(loopView1, mlayoutParams);
			l2.addView(loopView2, mlayoutParams);
			l3.addView(loopView3, mlayoutParams);
			popupWindowAddress = new PopupWindow(view, windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());

		}
		popupWindowAddress.setFocusable(true);
		popupWindowAddress.setOutsideTouchable(true);
		// A non-null background together with outside-touchable lets a touch outside the content
		// dismiss the popup.
		popupWindowAddress.setBackgroundDrawable(new BitmapDrawable());
		popupWindowAddress.showAtLocation(v, Gravity.CENTER, 0, 0);

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel clears every name and code, including the ids loaded from the bean in
				// edit mode. The label text is cleared as well.
				select_address_tv.setText("");
				mprovinceName = "";
				mprovinceCode = "";
				mCityCode = "";
				mCityName = "";
				mDistricCode = "";
				mDistricName = "";
				if (popupWindowAddress != null) {
					popupWindowAddress.dismiss();
				}

			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Values are read from the wheels' current indices; for example province index 2
				// and city index 0 take the names and codes of those entries. An empty district
				// list blanks the district, so the label shows only "province city".
				if (mPrivceList.size() > 0) {
					mprovinceName = mPrivceList.get(loopView1.getSelectedItem()).getName();
					mprovinceCode = mPrivceList.get(loopView1.getSelectedItem()).getCode();
				}

				if (mCityList.size() > 0) {
					mCityName = mCityList.get(loopView2.getSelectedItem()).getName();
					mCityCode = mCityList.get(loopView2.getSelectedItem()).getCode();
				}

				if (mDistricList.size() > 0) {
					mDistricName = mDistricList.get(loopView3.getSelectedItem()).getName();
					mDistricCode = mDistricList.get(loopView3.getSelectedItem()).getCode();
				} else {
					mDistricName = "";
					mDistricCode = "";
				}
				
				if (TextUtils.isEmpty(mDistricName)) {
					select_address_tv.setText(mprovinceName + " " + mCityName);
				} else {
					select_address_tv.setText(mprovinceName + " " + mCityName + " " + mDistricName);
				}

				if (popupWindowAddress != null) {
					popupWindowAddress.dismiss();
				}
			}

		});
	}

	/**
	 * On a province change the city list is re-parsed for that province, the city wheel returns to
	 * 0, and the first city's districts fill the district wheel. A negative index leaves both
	 * lists empty without updating the wheels. Only the province name is stored here; the code is
	 * taken at Confirm.
	 */
	public void setwheelPrivince(LinearLayout l1, LinearLayout l2, LinearLayout l3) {// 加载省的选择器

		loopView1.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				mCityList = new ArrayList<>();
				mDistricList = new ArrayList<>();
				if (index >= 0) {
					mprovinceName = mPrivceList.get(index).getName();
					mCityList = AddressUtil.parseCityJSONObject(addressjson, mPrivceList.get(index).getId());
					loopView2.setItems(mCityList);
					loopView2.setInitPosition(0);

					if (mCityList.size() > 0) {
						mDistricList = AddressUtil.parseCountyJSONObject(addressjson, mCityList.get(0).getId());
					}

					loopView3.setItems(mDistricList);
					loopView3.setInitPosition(0);
				}
			}
		});
		loopView1.setItems(mPrivceList);
		loopView1.setInitPosition(0);
		loopView1.setInitPosition(0);
		// 设置字体大小
		loopView1.setTextSize(13);
		loopView1.setNotLoop();
	}

	/**
	 * Selecting a city re-parses districts for that city and resets the district wheel to 0; the
	 * city code is taken at Confirm.
	 */
	public void setwheelCity(LinearLayout l1, LinearLayout l2, LinearLayout l3) {// 加载市的选择器

		loopView2.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				mDistricList = new ArrayList<>();
				if (index >= 0) {
					mCityName = mCityList.get(index).getName();
					mDistricList = AddressUtil.parseCountyJSONObject(addressjson, mCityList.get(index).getId());
					loopView3.setItems(mDistricList);
					loopView3.setInitPosition(0);
				}
			}
		});
		loopView2.setItems(mCityList);
		loopView2.setInitPosition(0);
		// 设置字体大小
		loopView2.setTextSize(13);
		loopView2.setNotLoop();

		// Gives the city name and code a value before any wheel is moved or confirmed.
		if (mCityList.size() > 0) {
			mCityName = mCityList.get(0).getName();
			mCityCode = mCityList.get(0).getCode();
		}

	}

	public void setwheelDistrict(LinearLayout l1, LinearLayout l2, LinearLayout l3) {// 加载区的选择器

		// No action on district changes; the district is read only when Confirm is pressed.
		loopView3.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
			}
		});
		loopView3.setItems(mDistricList);
		loopView3.setInitPosition(0);
		// 设置字体大小
		loopView3.setTextSize(13);
		loopView3.setNotLoop();
	}

	/**
	 * Checks run in order, and the first failure shows its toast and stops; with an empty name and
	 * a bad phone, only the name message appears. The network check is last, so field errors are
	 * reported even when offline. Both name and detail are capped at 50 trimmed characters.
	 */
	private void httpPost() {
		if (TextUtils.isEmpty(name_et.getText().toString().trim())) {
			ToastUtils.showToast("请填写收货人姓名");
		} else if (name_et.getText().toString().trim().length() > 50) {
			ToastUtils.showToast("收货人姓名15个字以内");
		} else if (TextUtils.isEmpty(phone_et.getText().toString().trim())) {
			ToastUtils.showToast("请填写手机号");
		} else if (!Tool.isMobileNO(phone_et.getText().toString().trim())) {
			ToastUtils.showToast("手机号格式不正确");
		} else if (TextUtils.isEmpty(select_address_tv.getText().toString().trim())) {
			ToastUtils.showToast("请填写省市区");
		} else if (TextUtils.isEmpty(address_detail_et.getText().toString().trim())) {
			ToastUtils.showToast("请填写详细地址");
		} else if (address_detail_et.getText().toString().trim().length() > 50) {
			ToastUtils.showToast("详细地址100个字以内");
		} else if (!HttpUtil.isNetworkConnected(this)) {
			Tool.goNoNetWork(context);
		} else {
			dialogShow(); // 加载对话框弹起
			JSONObject ob = new JSONObject();
			String url = "";
			try {
				// Only the edit request carries the existing address id; both variants carry
				// isDefault.
				if (mFrom == 1) {
					url = "https://www.shop-api.example/rest/appuser/address/editAddress.shtml";
					ob.put("id", myAddressBean.getAddress_id());
					ob.put("isDefault", isDefault);
				} else {
					url = "https://www.shop-api.example/rest/appuser/address/addAddress.shtml";
					ob.put("isDefault", isDefault);
				}
				// The user id here and the token below both come from SqlUtil.getUser().
				ob.put("userId", SqlUtil.getUser().getId());
				// The label must be non-empty to reach this point; the label is filled only by
				// Confirm or the edit prefill, and Cancel clears it together with the codes.
				ob.put("provinceId", mprovinceCode);
				ob.put("cityId", mCityCode);
				ob.put("countyId", mDistricCode);
				// Name, label, detail and phone are sent untrimmed, although they were checked in
				// trimmed form.
				ob.put("name", name_et.getText().toString());
				ob.put("areaInfo", select_address_tv.getText().toString());
				ob.put("address", address_detail_et.getText().toString());
				ob.put("phone", phone_et.getText().toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			String data = ob.toString();
			// mStr serves only the log line; the request itself is built by the overload that also
			// takes the token.
			String mStr = Tool.getParams(data, context, url).toString();
			Log.d(TAG, "服务器请求地址：" + url + "?" + mStr);
			x.http().post(Tool.getParams(data, context, url, SqlUtil.getUser().getTk()), new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					Log.d(TAG, "请求成功" + result);
					dialogDismiss();
					// A ret of 1 counts as success; any other value shows the server's msg and
					// keeps the screen open. A null bean only closes the dialog.
					BaseBean bean = BaseBean.praseJSONObject(result);
					if (bean != null) {
						if (bean.getRet() == 1) {
							if (mFrom == 1) {
								ToastUtils.showToast("修改成功");
							} else {
								ToastUtils.showToast("添加成功");
							}
							// Result code 1 is set before finish so the calling screen receives
							// it.
							setResult(1);
							finish();
						} else {
							ToastUtils.showToast(bean.getMsg());
						}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					MyLog.e(TAG, "http请求失败：" + ex.toString());
					dialogDismiss();
				}

				@Override
				public void onCancelled(CancelledException cex) {
					dialogDismiss();
				}

				@Override
				public void onFinished() {
					// Runs after every outcome, so dialogDismiss is called twice on each completed
					// request.
					dialogDismiss();
				}
			});
		}
	}

}
