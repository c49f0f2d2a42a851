/*
 * Shows the user's cards from a list of MineCardBean.DataBean.ListBean. Each row has a name, a
 * validity line, a state label, three comment layouts and an image. getView derives the label and
 * which layout is visible from status, evaluation state, sgeId and end_time, and gives the row's
 * comment and delete buttons a fresh BtnListener. A comment click opens MineServieCommentActivity
 * with the card's ids. A delete click posts the sgeId through x.http() and, on success, blanks
 * every matching sgeId so the next redraw shows the deleted layout. As the item-click listener it
 * opens MineCardDetailActivity, and more and refresh change the held list in place before asking
 * for a redraw.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.MineCardDetailActivity;
import com.bravovan.bravovan.activity.MineServieCommentActivity;
import com.bravovan.bravovan.bean.MineCardBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.MineServiceCommBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 我的会员卡列表适配器
 */

public class MineCardAdapter extends BaseAdapter implements View.OnClickListener,AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    private Context context;
    private List<MineCardBean.DataBean.ListBean> list;
    /**
     * Read once in the constructor; del takes its token from this object for every request.
     */
    private UserBean user;

    public MineCardAdapter(Context context,List<MineCardBean.DataBean.ListBean> list) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        this.list=list;
        user = SqlUtil.getUser();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Final so the BtnListener instances created below capture the bean for this position.
        final MineCardBean.DataBean.ListBean bean = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.mine_card_item ,null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.useTimeTv =(TextView) convertView.findViewById(R.id.useTimeTv);
            holder.stateTv =(TextView) convertView.findViewById(R.id.stateTv);
            holder.commLay =(LinearLayout) convertView.findViewById(R.id.commLay);
            holder.delCommLay =(LinearLayout) convertView.findViewById(R.id.delCommLay);
            holder.commContentTv = (TextView) convertView.findViewById(R.id.commContentTv);
            holder.goCommBtn = (Button) convertView.findViewById(R.id.goCommBtn);
            holder.cardIv = (ImageView) convertView.findViewById(R.id.cardIv);
            holder.deledLay = (LinearLayout) convertView.findViewById(R.id.deledLay);
            holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are replaced on every bind because a recycled row would otherwise keep buttons
        // tied to the card it showed before.
        holder.goCommBtn.setOnClickListener(new BtnListener(bean,"goComm"));
        holder.delBtn.setOnClickListener(new BtnListener(bean,"del"));

        holder.nameTv.setText(bean.getGoods_name());
        // An empty end_time means the card never expires. Any other value is parsed as epoch
        // milliseconds, and a non-numeric value makes Long.valueOf throw.
        if(bean.getEnd_time().equals("")){
            holder.useTimeTv.setText("长期有效");
        }else{
            holder.useTimeTv.setText("有效期至"+MineUtils.timeFormat(Long.valueOf(bean.getEnd_time())));
        }
        holder.commContentTv.setText(bean.getGeval_content());

        // Status 1 is unused and 2 is used. Other statuses clear the state text and hide the
        // three layouts.
        holder.stateTv.setText("");
        // Resetting first matters because a recycled row keeps the previous card's text and
        // visibility, and the branches below only set what they need.
        holder.commLay.setVisibility(View.GONE);
        holder.delCommLay.setVisibility(View.GONE);
        holder.deledLay.setVisibility(View.GONE);
        if(bean.getStatus()==1){
            holder.stateTv.setText("待使用");
            holder.stateTv.setTextColor(Color.parseColor("#e15656"));
            holder.commLay.setVisibility(View.GONE);
            holder.delCommLay.setVisibility(View.GONE);
            holder.deledLay.setVisibility(View.GONE);
        }else if(bean.getStatus()==2){
            holder.stateTv.setText("已使用");
            holder.stateTv.setTextColor(Color.parseColor("#505050"));
            // Evaluation state 0 means no comment yet, so the comment button is shown. With
            // neither 0 nor 1, the three layouts stay hidden.
            if(bean.getEvaluationState()==0){
                holder.commLay.setVisibility(View.VISIBLE);
                holder.delCommLay.setVisibility(View.GONE);
                holder.deledLay.setVisibility(View.GONE);
            }
            // With evaluation state 1, an empty sgeId means the comment is gone and shows
            // deledLay; del produces this after a successful delete. A non-empty sgeId shows
            // delCommLay.
            if(bean.getEvaluationState()==1){
                if(bean.getSgeId().equals("")){
                    holder.deledLay.setVisibility(View.VISIBLE);
                    holder.commLay.setVisibility(View.GONE);
                    holder.delCommLay.setVisibility(View.GONE);
                }else{
                    holder.commLay.setVisibility(View.GONE);
                    holder.delCommLay.setVisibility(View.VISIBLE);
                    holder.deledLay.setVisibility(View.GONE);
                }

            }

        }

        // Runs after the status branches, so a passed end_time overrides the state text for any
        // status. For example, end_time "1000" is earlier than the current millisecond clock, so
        // the row shows the expired text in grey. The layouts keep whatever the status branches
        // set.
        if(!bean.getEnd_time().equals("")){
            if(System.currentTimeMillis()>Long.valueOf(bean.getEnd_time())){
                holder.stateTv.setText("已过期");
                holder.stateTv.setTextColor(Color.parseColor("#a5a5a5"));
            }
        }

        MineUtils.setImage(context,bean.getGoods_image(),holder.cardIv);
        return convertView;
    }
    /**
     * Carries one card and an action string. "del" sends the delete request, "goComm" opens the
     * comment screen, and any other string does nothing.
     */
    class BtnListener implements View.OnClickListener{
        MineCardBean.DataBean.ListBean bean;
        String type;
        BtnListener(MineCardBean.DataBean.ListBean bean,String type){
            this.bean=bean;
            this.type=type;
        }
        @Override
        public void onClick(View v) {
            if(type.equals("del")){
                del(bean);
            }else if(type.equals("goComm")){
                Intent i = new Intent();
                MineServiceCommBean comBean = new MineServiceCommBean();
                comBean.setGoodImage(bean.getGoods_image());
                comBean.setGoodName(bean.getGoods_name());
                // The ids are passed as strings built with String.valueOf, so
                // MineServieCommentActivity receives text rather than numbers.
                comBean.setOrderId(String.valueOf(bean.getOrder_id()));
                comBean.setSogId(String.valueOf(bean.getSogId()));
                comBean.setVoucherId(String.valueOf(bean.getId()));
                i.putExtra("bean",comBean);
                i.setClass(context,MineServieCommentActivity.class);
                context.startActivity(i);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the card at the clicked position as the "bean" extra, which requires ListBean to
        // be storable in an Intent.
        Intent i = new Intent();
        MineCardBean.DataBean.ListBean card = list.get(position);
        i.putExtra("bean",card);
        i.setClass(context,MineCardDetailActivity.class);
        context.startActivity(i);
    }
    /**
     * Appends to the same list object the adapter holds, so a caller that passed that list in the
     * constructor sees the added rows too.
     */
    public void more(List<MineCardBean.DataBean.ListBean> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Replaces the contents but keeps the list reference; the new items are copied into the held
     * list.
     */
    public void refresh(List<MineCardBean.DataBean.ListBean> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    static class ViewHolder {
        public TextView nameTv;
        public TextView useTimeTv;
        public TextView stateTv;
        LinearLayout commLay;
        LinearLayout delCommLay;
        LinearLayout deledLay;
        TextView commContentTv;
        Button goCommBtn;
        Button delBtn;
        ImageView cardIv;
    }

    /**
     * Sends the sgeId to the delete endpoint. On ret 1, the rows holding the deleted comment get
     * an empty sgeId, which shows the deleted layout.
     */
    private void del(final MineCardBean.DataBean.ListBean bean){
        // A JSONException here is only printed, and the request is still sent with whatever the
        // object holds.
        JSONObject ob = new JSONObject();
        try {
            ob.put("sgeId",bean.getSgeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        // The result is reported only through the callbacks. A failed request is logged and the
        // user is told the delete failed; the rows are left unchanged.
        x.http().post(Tool.getParams(data, context, "https://www.shop-api.example/rest/order/deleteEvaluate.shtml", user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson=new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                // The server message is shown in both outcomes; only ret 1 changes local data.
                if(baseBean.getRet()==1){
                    MineUtils.showToast(context,baseBean.getMsg());
                    String deletedId = bean.getSgeId();
                    // Every row is checked because several rows may share one sgeId. Each match is
                    // blanked so the branch in getView that tests for an empty sgeId shows the
                    // deleted layout for all of them.
                    for(MineCardBean.DataBean.ListBean b : list){
                        if(deletedId.equals(b.getSgeId())) {
                            b.setSgeId("");
                        }
                    }
                    notifyDataSetChanged();
                }else{
                    MineUtils.showToast(context,baseBean.getMsg());
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("error",ex.toString());
                MineUtils.showToast(context,"删除失败");
            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {
            }
        });
    }
}
