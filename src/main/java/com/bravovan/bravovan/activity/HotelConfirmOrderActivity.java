/*
 * Confirms a hotel-style service order. It shows the store, item and unit price passed in through
 * the launching Intent, lets the user change the room count and pick check-in and check-out dates,
 * and keeps the total label equal to unit price × count × nights. The count buttons and both date
 * listeners share mStayInDay, the count label and the two Calendar fields, so each recalculation
 * of the total uses whatever the others last stored. Submitting checks the phone and both date
 * labels, posts the order as JSON and, when the reply's ret is 1, hands the returned order to
 * ShopingcarSubmitPayActivity. A receiver registered in onCreate and unregistered in onDestroy
 * lets a broadcast close this screen.
 */
package com.bravovan.bravovan.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GenerateOrderBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 生活服务—确认订单
 */
public class HotelConfirmOrderActivity extends BaseActivity {
    private TextView mStoreName;
    private ImageView mGoodsImg;
    private TextView mGoodsName;
    private TextView mGoodsPriceTv;
    private TextView mGoodsNum;
    private TextView mRealAmount;
    private EditText mPhone;
    /**
     * Unit price per room per night, read once from the "goodsPrice" extra and multiplied by count
     * and nights wherever the total is rebuilt.
     */
    private double mGoodsPrice;
    private DecimalFormat df;
    private TextView mStayInTime;
    private TextView mLeaveTime;
    /**
     * Number of nights. It is overwritten in onCreate by the "stayInday" extra, forced to 1 when
     * that is 0, and recomputed by both date listeners once both dates are valid.
     */
    private int mStayInDay = 1;
    private MyBroadcastReciver receiver;
    private String classify;
    private int goodsId;
    /**
     * Used both to write the date labels and to parse the incoming date extras in setDay, so those
     * extras must use the same yyyy-MM-dd form.
     */
    private DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both calendars start at the moment of creation, and later code changes only their year,
     * month and day. The time of day therefore stays nearly the same in both, and their difference
     * stays close to a whole number of days.
     */
    private Calendar stayInDate = Calendar.getInstance(Locale.CHINA);
    private Calendar leaveDate = Calendar.getInstance(Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_confirm_order);
        // getExtras() is used without a null check, so this screen must be started with a Bundle.
        String storeName = getIntent().getExtras().getString("storeName");//商户名
        String goodsName = getIntent().getExtras().getString("goodsName");//商品名
        mGoodsPrice = getIntent().getExtras().getDouble("goodsPrice");//商品单价
        String goodsImage = getIntent().getExtras().getString("goodsImg");//商品图片地址
        classify = getIntent().getExtras().getString("classify");
        goodsId = getIntent().getExtras().getInt("goodsId");
        // Bundle.getInt returns 0 when the key is absent, which the branch below treats as one
        // night.
        mStayInDay = getIntent().getExtras().getInt("stayInday");
        initView();
        df = new DecimalFormat("0.00");
        // Each date label and its calendar are filled only when the extra is non-empty. Otherwise
        // the calendar stays at today and the label keeps its layout text.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("leaveTime"))) {
            mLeaveTime.setText(getIntent().getExtras().getString("leaveTime"));
            setDay(leaveDate, getIntent().getExtras().getString("leaveTime"));
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("stayInTime"))) {
            mStayInTime.setText(getIntent().getExtras().getString("stayInTime"));
            setDay(stayInDate, getIntent().getExtras().getString("stayInTime"));
        }
        // With 0 nights the total is just one unit price and the count is not applied. Otherwise
        // the count comes from the count label's initial layout text, which must parse as an
        // integer.
        if (mStayInDay == 0) {
            mStayInDay = 1;
            mRealAmount.setText(df.format(mGoodsPrice));
        } else {
            int count = Integer.parseInt(mGoodsNum.getText().toString().trim());
            mRealAmount.setText(df.format(mGoodsPrice * count * mStayInDay));
        }
        mStoreName.setText(storeName);
        mGoodsName.setText(goodsName);
        ImageLoader.getInstance().displayImage(goodsImage, mGoodsImg);
        mGoodsPriceTv.setText(df.format(mGoodsPrice));
        // Prefills the phone field from the stored user. The user can still edit it before
        // submitting.
        mPhone.setText(SqlUtil.getUser().getPhone());
        // Created once here and reused by genServiceOrder for every submit.
        loadingDialog = createLoadingDialog(HotelConfirmOrderActivity.this, null);
        registerBroadcast("finish_service_submit_order");
    }

    /**
     * Only broadcasts with exactly this action reach the receiver. The receiver is kept in a field
     * so onDestroy can unregister the same instance.
     */
    public void registerBroadcast(String action) {
        receiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);  //只有持有相同的action的接受者才能接收此广播
        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("确认订单");

        mStoreName = (TextView) findViewById(R.id.store_name);
        mGoodsImg = (ImageView) findViewById(R.id.cover);
        mGoodsName = (TextView) findViewById(R.id.goods_name);
        mGoodsPriceTv = (TextView) findViewById(R.id.goods_price);
        mRealAmount = (TextView) findViewById(R.id.real_amount);
        mGoodsNum = (TextView) findViewById(R.id.et_textnum);
        mPhone = (EditText) findViewById(R.id.phone);
        Button btn_plus = (Button) findViewById(R.id.btn_plus);
        Button btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        TextView commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(this);

        mStayInTime = (TextView) findViewById(R.id.stay_in_time);
        mLeaveTime = (TextView) findViewById(R.id.leave_time);
        mStayInTime.setOnClickListener(this);
        mLeaveTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Lowers the count but never below 1, then rebuilds the total. Example: price 100,
            // count 3 and 2 nights gives count 2 and total 100 × 2 × 2 = 400.00.
            case R.id.btn_plus:
                int count = Integer.parseInt(mGoodsNum.getText().toString().trim());
                if (count > 1) {
                    --count;
                    mGoodsNum.setText(count + "");
                    mRealAmount.setText(df.format(mGoodsPrice * count * mStayInDay));
                }
                break;
            // Raises the count with no upper limit and rebuilds the total from the new count and
            // the current nights.
            case R.id.btn_add: {
                int hotelCount = Integer.parseInt(mGoodsNum.getText().toString().trim());
                ++hotelCount;
                mGoodsNum.setText(hotelCount + "");
                mRealAmount.setText(df.format(mGoodsPrice * hotelCount * mStayInDay));
            }
            break;
            case R.id.commit:
                // Checks run in this order: phone, then check-in label, then check-out label. Only
                // the labels are checked, so a date label cleared by a listener after a rejected
                // pick blocks submission.
                if (TextUtils.isEmpty(mPhone.getText().toString().trim())) {
                    ToastUtils.showToast("请填写手机号码");
                } else if (TextUtils.isEmpty(mStayInTime.getText().toString().trim())) {
                    ToastUtils.showToast("请选择入住时间");
                } else if (TextUtils.isEmpty(mLeaveTime.getText().toString().trim())) {
                    ToastUtils.showToast("请选择离店时间");
                } else {
                    genServiceOrder();
                }
                break;
            case R.id.stay_in_time:
                // The picker opens at stayInDate's current day. Calendar months and DatePicker
                // months are both zero-based, so the month is passed straight through.
                DatePickerDialog stayInDateDlg = new DatePickerDialog(HotelConfirmOrderActivity.this, stayInTime,
                        stayInDate.get(Calendar.YEAR), stayInDate.get(Calendar.MONTH),
                        stayInDate.get(Calendar.DAY_OF_MONTH));
                stayInDateDlg.show();
                break;
            case R.id.leave_time:
                DatePickerDialog leaveDateDlg = new DatePickerDialog(HotelConfirmOrderActivity.this, leaveTime,
                        leaveDate.get(Calendar.YEAR), leaveDate.get(Calendar.MONTH),
                        leaveDate.get(Calendar.DAY_OF_MONTH));
                leaveDateDlg.show();
                break;
        }
    }

    DatePickerDialog.OnDateSetListener leaveTime = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // leaveDate is changed before validation, so it keeps a rejected date even though only
            // the label is cleared below.
            leaveDate.set(Calendar.YEAR, year);
            leaveDate.set(Calendar.MONTH, month);
            leaveDate.set(Calendar.DAY_OF_MONTH, day);
            mLeaveTime.setText(fmtDate.format(leaveDate.getTime()));
            if (!TextUtils.isEmpty(mStayInTime.getText().toString().trim())) {
                //时间差
                long days = leaveDate.getTime().getTime() - stayInDate.getTime().getTime();
                // A gap under 12 hours is rejected. Because both calendars hold nearly the same
                // time of day, this rejects a check-out on or before the check-in day.
                if (days < 12 * 60 * 60 * 1000) {
                    ToastUtils.showToast("日期选择有误");
                    mLeaveTime.setText("");
                } else {
                    GregorianCalendar cal1 = new GregorianCalendar();
                    GregorianCalendar cal2 = new GregorianCalendar();
                    cal1.setTime(leaveDate.getTime());
                    cal2.setTime(stayInDate.getTime());
                    //退房的时间减去入住时间再除于一天的毫秒数，就可以得到天数。
                    double dayCount = (cal1.getTimeInMillis() - cal2.getTimeInMillis()) / (1000 * 3600 * 24);
                    mStayInDay = (int) Math.ceil(dayCount);
                    int count = Integer.parseInt(mGoodsNum.getText().toString().trim());
                    mRealAmount.setText(df.format(mGoodsPrice * count * mStayInDay));
                }
            }
        }
    };

    DatePickerDialog.OnDateSetListener stayInTime = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Works on a copy, so a pick rejected below leaves stayInDate unchanged.
            Calendar selectDate = (Calendar) stayInDate.clone();
            selectDate.set(Calendar.YEAR, year);
            selectDate.set(Calendar.MONTH, month);
            selectDate.set(Calendar.DAY_OF_MONTH, day);
            // Compares year, then month, then day of the pick against today. Any earlier day is
            // rejected and today is accepted. Example: same year and month but a smaller day falls
            // into the third branch.
            String[] currentDay = fmtDate.format(System.currentTimeMillis()).split("-");
            String[] selectDay = fmtDate.format(selectDate.getTime()).split("-");
            if (Integer.parseInt(selectDay[0]) < Integer.parseInt(currentDay[0])) {
                ToastUtils.showToast("入住日期选择有误");
            } else if (Integer.parseInt(selectDay[0]) == Integer.parseInt(currentDay[0])
                    && Integer.parseInt(selectDay[1]) < Integer.parseInt(currentDay[1])) {
                ToastUtils.showToast("入住日期选择有误");
            } else if (Integer.parseInt(selectDay[0]) == Integer.parseInt(currentDay[0])
                    && Integer.parseInt(selectDay[1]) == Integer.parseInt(currentDay[1])
                    && Integer.parseInt(selectDay[2]) < Integer.parseInt(currentDay[2])) {
                ToastUtils.showToast("入住日期选择有误");
            } else {
                // Only an accepted pick reaches this point and updates stayInDate and its label.
                stayInDate.setTime(selectDate.getTime());
                mStayInTime.setText(fmtDate.format(stayInDate.getTime()));
                if (!TextUtils.isEmpty(mLeaveTime.getText().toString().trim())) {
                    //时间差
                    long days = leaveDate.getTime().getTime() - stayInDate.getTime().getTime();
                    if (days < 12 * 60 * 60 * 1000) {
                        ToastUtils.showToast("日期选择有误");
                        mStayInTime.setText("");
                    } else {
                        GregorianCalendar cal1 = new GregorianCalendar();
                        GregorianCalendar cal2 = new GregorianCalendar();
                        cal1.setTime(leaveDate.getTime());
                        cal2.setTime(stayInDate.getTime());
                        //退房的时间减去入住时间再除于一天的毫秒数，就可以得到天数。
                        double dayCount = (cal1.getTimeInMillis() - cal2.getTimeInMillis()) / (1000 * 3600 * 24);
                        mStayInDay = (int) Math.ceil(dayCount);
                        int count = Integer.parseInt(mGoodsNum.getText().toString().trim());
                        mRealAmount.setText(df.format(mGoodsPrice * count * mStayInDay));
                    }
                }
            }
        }
    };

    /**
     * Copies only year, month and day into target, so target keeps its own time of day. If parsing
     * fails, target is left unchanged even though the caller has already set the label text.
     */
    private void setDay(Calendar target, String text) {
        try {
            Calendar parsed = Calendar.getInstance(Locale.CHINA);
            parsed.setTime(fmtDate.parse(text));
            target.set(parsed.get(Calendar.YEAR), parsed.get(Calendar.MONTH), parsed.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the order from the current labels and posts it. The loading dialog stays up until a
     * callback closes it.
     */
    private void genServiceOrder() {
        if (!HttpUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(getString(R.string.net_hint));
        } else {
            // Avoids calling show twice when the dialog is already visible.
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject ob = new JSONObject();
            try {
                ob.put("userId", SqlUtil.getUser().getId());//用户id
                ob.put("type", classify);
                ob.put("goodsId", goodsId);//商品id
                // Count and total are sent as the label strings. The total therefore carries the
                // two-decimal "0.00" form.
                ob.put("count", mGoodsNum.getText().toString().trim());//购买件数
                ob.put("totalAmount", mRealAmount.getText().toString().trim());//总金额
                ob.put("phone", mPhone.getText().toString().trim());//用户手机号
                ob.put("reachTime", mStayInTime.getText().toString().trim());//到店时间
                ob.put("leaveTime", mLeaveTime.getText().toString().trim());//出店时间
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyLog.e("ssss", "herer is ob===>" + ob.toString());
            // The JSON body is wrapped by Tool.getParams together with the target address and the
            // stored user's token.
            x.http().post(Tool.getParams(ob.toString(),
                    HotelConfirmOrderActivity.this, "https://www.mall.example/rest/lifeApi/genServiceOrder.shtml",
                    SqlUtil.getUser().getTk()), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("请求成功", "成功" + result);
                    // When parsing yields null, nothing happens here, and onFinished still closes
                    // the dialog.
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            // The order's data payload becomes a GenerateOrderBean and is passed
                            // to the payment screen under "bean", with 3 under "from" as the order
                            // source.
                            GenerateOrderBean serviceOrderBean = new Gson().fromJson(bean.getData(), GenerateOrderBean.class);
                            Intent intent = new Intent();
                            intent.putExtra("bean", serviceOrderBean);
                            intent.putExtra("from", 3);//订单来源
                            intent.setClass(HotelConfirmOrderActivity.this, ShopingcarSubmitPayActivity.class);
                            startActivity(intent);
                            // finish removes this screen, so pressing back on the payment screen
                            // does not return here.
                            finish();
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCancelled(final CancelledException cex) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onFinished() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in onCreate through registerBroadcast.
        context.unregisterReceiver(receiver);
    }

    /**
     * Closes this screen when the "finish_service_submit_order" action is broadcast, the same
     * action registered in onCreate.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_service_submit_order")) {
                finish();
            }
        }
    }
}
