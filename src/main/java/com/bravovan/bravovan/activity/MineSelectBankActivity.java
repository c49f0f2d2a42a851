/*
 * Shows the user's bank cards in a list that works in two modes, held in the type field. In pick
 * mode (0), tapping a card returns it to the caller. In manage mode (1), taps tick cards into
 * selectList for batch deletion. The right title-bar button flips the mode and clears any ticks.
 * setBtn and notifyDataSetChanged then relabel the bottom button and redraw the check marks. Cards
 * are fetched from the server on every onResume through getOrders, and a successful delete clears
 * the selection and fetches again.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.MineMyBankBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 选择银行卡
 */

public class MineSelectBankActivity extends MineBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView bankLv;
    private Context context;
    private RelativeLayout rightLay;
    private TextView rightTv;
    /**
     * Read by the adapter, onClick, onItemClick and setBtn; any value other than 0 acts as manage
     * mode.
     */
    private int type = 0;// 0是选择银行卡，1是管理银行卡
    /**
     * Replaced by each successful fetch; onItemClick indexes it by row position, so it must stay
     * the same list that was handed to adapter.resetData.
     */
    private List<MineMyBankBean.DataBean> list = new ArrayList<>();
    /**
     * Membership is tested with the bean's equals; the list is emptied when leaving manage mode
     * and after a successful delete.
     */
    private List<MineMyBankBean.DataBean> selectList = new ArrayList<>();//批量删除用的集合
    private AAComAdapter<MineMyBankBean.DataBean> adapter;
    /**
     * Holds the last parsed list response.
     */
    MineMyBankBean baseBean;
    private Button chargeBtn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_select_bank_layout);
        // Kept so the anonymous adapter, dialog and network callbacks can reach the activity.
        context = this;
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("选择银行卡");

        rightTv = (TextView) findViewById(R.id.right_tv);
        rightTv.setText("编辑");

        rightLay = (RelativeLayout) findViewById(R.id.rightLay);
        rightLay.setVisibility(View.VISIBLE);

        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        bankLv = (ListView) findViewById(R.id.bankLv);

        chargeBtn = (Button) findViewById(R.id.chargeBtn);
        chargeBtn.setOnClickListener(this);

        rightLay.setOnClickListener(this);

        adapter = new AAComAdapter<MineMyBankBean.DataBean>(context, R.layout.mine_select_bank_item, list) {
            @Override
            public void convert(AAViewHolder holder, MineMyBankBean.DataBean item) {

                // For example, a card_no of "1234" shows as "尾号1234储蓄卡".
                holder.setText(R.id.btmNoTv, "尾号" + item.getCard_no() + "储蓄卡");
                holder.setText(R.id.nameTv, item.getBank_name());
                MineUtils.setImage(context, item.getIcon(), holder.getImage(R.id.bankIv));
                // Check marks show only in manage mode, so the same selection draws nothing in
                // pick mode.
                if (type == 1 && selectList.contains(item)) {
                    holder.getImage(R.id.bank_check_iv).setVisibility(View.VISIBLE);
                } else {
                    holder.getImage(R.id.bank_check_iv).setVisibility(View.GONE);
                }
            }
        };

        bankLv.setAdapter(adapter);
        bankLv.setOnItemClickListener(this);

        // Sets the bottom button label to match the starting type before any click.
        setBtn();
    }

    private void setBtn() {
        if (type == 0) {
            chargeBtn.setText("添加银行卡");
        } else {
            chargeBtn.setText("删除");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the list after returning from
        // MineAddBankActivity.
        getOrders();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                onBackPressed();
                break;
            case R.id.chargeBtn:
                // The bottom button opens the add-card screen in pick mode and deletes in manage
                // mode.
                if (type == 0) {
                    Intent i = new Intent();
                    i.setClass(context, MineAddBankActivity.class);
                    startActivity(i);
                } else {
                    // Stops a delete request from being built with an empty id string.
                    if (selectList.size() == 0) {
                        showToast(context, "请选择要删除的银行卡");
                    } else {
                        Tool.createDialog("您确定要删除所选的银行卡？", context, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The dialog reports its choice through this handler; only code
                                // 102, one of the two codes passed in, runs delete, and any other
                                // code does nothing.
                                switch (msg.what) {

                                    case 102:
                                        delete();
                                        break;
                                    default:
                                        break;
                                }

                                super.handleMessage(msg);
                            }
                        }, 101, 102);
                    }

                }
                break;
            case R.id.rightLay:
                // Entering manage mode keeps the list unchanged and only relabels the title
                // button.
                if (type == 0) {
                    type = 1;
                    rightTv.setText("完成");
                } else {
                    if (selectList.size() != 0) {
                        // removeAll with the list itself empties it, so ticks do not carry over
                        // into the next manage session.
                        selectList.removeAll(selectList);
                    }
                    rightTv.setText("编辑");
                    type = 0;
                }
                setBtn();
                // Redraws every row so check marks appear or vanish with the new mode.
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * 删除银行卡
     */
    private void delete() {
        String id = "";
        // With one selection the string is just that id; with several, the ids are joined by
        // commas.
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.size() == 1) {
                id = id + selectList.get(0).getId();
            } else {
                id = id + (i == 0 ? "" : ",") + selectList.get(i).getId();
            }

        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        // Posts the ids with the user's token, and the reply is parsed as a BaseBean.
        x.http().post(Tool.getParams(data, context, Constants.MINE_BANK_DELETE, user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseBean bean = BaseBean.praseJSONObject(result);
                showToast(context, bean.getMsg());
                // The server message is toasted in every case, but the selection is cleared and
                // the list refetched only when ret is 1.
                if (bean.getRet() == 1) {
                    selectList.removeAll(selectList);
                    getOrders();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; the selection is kept, so the user can press delete
                // again.
                Log.i("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }


        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When no cards were loaded, result code 0 is set before finishing.
        if (list.size() == 0) {
            setResult(0);
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getOrders() {
        JSONObject ob = new JSONObject();
        String data = ob.toString();
        // Sends an empty JSON body; the user's token alone selects whose cards come back.
        x.http().post(Tool.getParams(data, context, "https://www.shop.example/rest/bank/getMyBanks.shtml", user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                baseBean = gson.fromJson(result, MineMyBankBean.class);
                // On ret 1 the returned data replaces list; otherwise the server message is shown
                // and the old rows stay.
                if (baseBean.getRet() == 1) {
                    list = baseBean.getData();
                    // resetData gives the adapter the new list, which must then be redrawn.
                    adapter.resetData(list);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }


        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == 0) {
            Intent mIntent = new Intent();
            // In pick mode, the tapped bean goes back as the "bean" extra with RESULT_OK, and the
            // screen closes.
            mIntent.putExtra("bean", list.get(position));
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            // In manage mode, a tap toggles the card in or out of the selection.
            if (!selectList.contains(list.get(position))) {
                selectList.add(list.get(position));
            } else {
                selectList.remove(list.get(position));
            }
            adapter.notifyDataSetChanged();
        }

    }
}
