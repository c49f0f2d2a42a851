/*
 * Lets the user pick a city from the server's list of usable cities. onCreate builds the list with
 * an empty adapter, then getCities posts an empty JSON body to Constants.FIND_USEABLE_CITY. On ret
 * 1 it replaces the adapter data with each non-empty "name" from the returned array. Tapping a row
 * returns that name in the "name" extra with result code 1 and finishes; the back button goes
 * through exitActivity instead.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：列出 findUseableCity 返回的可用城市，点选后以结果码 1、extra "name" 返回（PersonRoleActivity 请求码 1）。
 */
public class SelectCityActivity extends BaseActivity {
    private static final String TAG = "SelectCityActivity";
    private TextView titleTv;
    private ListView listView;
    private AAComAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initView();
        // Runs after initView because the callback writes to adapter and the dialog calls use
        // loadingDialog, both created there.
        getCities();
    }

    @Override
    protected void initView() {
        titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("选择城市");
        findViewById(R.id.back).setOnClickListener(this);
        loadingDialog = createLoadingDialog(context, "请稍等...");
        listView = (ListView) findViewById(R.id.city_listview);
        // Starts with no data, so until the reply arrives the adapter shows its one no-data row.
        adapter = new AAComAdapter<String>(context, R.layout.item_select_city) {
            @Override
            public void convert(AAViewHolder holder, final String name) {
                holder.setText(R.id.city_name_tv, name);
                // The listener is set again on each bind because rows are recycled; the final name
                // captured here belongs to this position.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("name", name);
                        // The result code and the chosen name are set before finish so the
                        // caller's onActivityResult receives them.
                        setResult(1, intent);
                        finish();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                exitActivity();
                break;
        }
    }

    private void getCities() {
        // Offline, no request is sent and the dialog is never shown, so there is nothing to
        // dismiss.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(context);
        } else {
            dialogShow();
            JSONObject ob = new JSONObject();
            x.http().post(Tool.getParams(ob.toString(), context, Constants.FIND_USEABLE_CITY), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e(TAG, "请求成功" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 1) {
                            List<String> cities = new ArrayList<>();
                            try {
                                // bean.getData() must be a JSON array of objects; e.g.
                                // [{"name":"A"},{"name":""},{}] yields just ["A"], since optString
                                // gives "" for a missing key and empty names are skipped.
                                JSONArray array = new JSONArray(bean.getData());
                                for (int i = 0; i < array.length(); i++) {
                                    String name = array.getJSONObject(i).optString("name");
                                    if (!TextUtils.isEmpty(name)) {
                                        cities.add(name);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse error still falls through to resetData, so names read
                                // before the bad element stay in the list.
                                ToastUtils.showToast(getString(R.string.data_error));
                            }
                            // Replaces rather than appends, so a repeated call never duplicates
                            // cities.
                            adapter.resetData(cities);
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.data_error));
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    ToastUtils.showToast(getString(R.string.net_hint));
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the loading
                    // dialog closes in each case.
                    dialogDismiss();
                }
            });
        }
    }
}
