/*
 * Binds a user's service orders to rows that show status, price, date and image, with comment
 * controls that depend on order status and evaluation state. getView first hides every comment
 * control, then shows the ones that fit, and attaches BtnListener instances that carry the row's
 * item. goComm packs the order into a MineServiceCommBean and opens the service comment screen.
 * del posts the comment's sgeId at once, with no confirmation. After a successful delete, every
 * row sharing that sgeId is blanked and the list is redrawn, so those rows switch to the deleted
 * layout. Tapping a row opens the order detail with the whole item.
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
import com.bravovan.bravovan.activity.MineCoolCarDetailActivity;
import com.bravovan.bravovan.activity.MineServieCommentActivity;
import com.bravovan.bravovan.bean.MineCoolCarBean;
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

public class MineCoolCarAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private UserBean user;
    /**
     * Held by reference, so more and refresh change the caller's list as well.
     */
    private List<MineCoolCarBean.DataBean.ListBean> list;
    private Context context;
    /**
     * Holds only the item of the latest getView call. Each listener keeps its own reference, so
     * later binds don't redirect an earlier row's buttons.
     */
    private MineCoolCarBean.DataBean.ListBean bean;

    public MineCoolCarAdapter(Context context, List<MineCoolCarBean.DataBean.ListBean> list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        // Delete requests use this user's token; the user is read once, at construction.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        bean = list.get(position);
        ViewHolder holder;
        // Only a new view is inflated and looked up; a recycled one reuses the holder kept in its
        // tag.
        if (convertView == null) {
            holder = new ViewHolder();


            convertView = mInflater.inflate(R.layout.mine_cool_car_item, null);
            holder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
            holder.carTimeTv = (TextView) convertView.findViewById(R.id.carTimeTv);
            holder.carTv = (TextView) convertView.findViewById(R.id.carTv);
            holder.carIv = (ImageView) convertView.findViewById(R.id.carIv);
            holder.goCommBtn = (Button) convertView.findViewById(R.id.goCommBtn);
            holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);
            holder.commConTv = (TextView) convertView.findViewById(R.id.commConTv);
            holder.commLay = (LinearLayout) convertView.findViewById(R.id.commLay);
            holder.deledLay = (LinearLayout) convertView.findViewById(R.id.deledLay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // New listeners on each bind, since a recycled view would otherwise act on the item of its
        // previous row.
        holder.goCommBtn.setOnClickListener(new BtnListener(bean, "goComm"));
        holder.delBtn.setOnClickListener(new BtnListener(bean, "del"));
        // Status 1 (paid) hides all comment controls. Status 2 (done) decides them by evaluation
        // state. Other statuses clear the state text and hide all comment controls.
        holder.stateTv.setText("");
        holder.commLay.setVisibility(View.GONE);
        holder.goCommBtn.setVisibility(View.GONE);
        holder.deledLay.setVisibility(View.GONE);
        if (bean.getStatus() == 1) {
            holder.stateTv.setText("已付款");
            holder.stateTv.setTextColor(Color.parseColor("#e15656"));
            holder.commLay.setVisibility(View.GONE);
            holder.goCommBtn.setVisibility(View.GONE);
            holder.deledLay.setVisibility(View.GONE);
        }
        if (bean.getStatus() == 2) {
            holder.stateTv.setText("已完成");
            holder.stateTv.setTextColor(Color.parseColor("#a5a5a5"));

            // Evaluation 0 offers the comment button. Evaluation 1 shows the comment text while
            // sgeId is present, and shows the deleted layout once sgeId is empty, as del leaves
            // it. Any other evaluation value keeps everything hidden, as set above.
            if (bean.getEvaluationState() == 0) {
                holder.commLay.setVisibility(View.GONE);
                holder.goCommBtn.setVisibility(View.VISIBLE);
                holder.deledLay.setVisibility(View.GONE);
            } else if (bean.getEvaluationState() == 1) {
                if (bean.getSgeId().equals("")) {
                    holder.deledLay.setVisibility(View.VISIBLE);
                    holder.commLay.setVisibility(View.GONE);
                    holder.goCommBtn.setVisibility(View.GONE);
                } else {
                    // Text is set only when the comment area is shown; hidden rows may keep older
                    // text, which stays invisible.
                    holder.commConTv.setText(bean.getGeval_content());

                    holder.commLay.setVisibility(View.VISIBLE);
                    holder.goCommBtn.setVisibility(View.GONE);
                    holder.deledLay.setVisibility(View.GONE);
                }
            }
        }

        // The yuan sign is prefixed with no space, so an amount of 25.5 shows as ￥25.5.
        holder.moneyTv.setText("￥" + bean.getReal_amount());
        // create_date goes straight to MineUtils.timeFormat with no empty check.
        holder.carTimeTv.setText(MineUtils.timeFormat(bean.getCreate_date()));
        holder.carTv.setText(bean.getGoods_name());


        MineUtils.setImage(context, bean.getGoods_img(), holder.carIv);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Sends the whole item at position as the bean extra to the order detail screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        i.putExtra("bean", list.get(position));
        i.setClass(context, MineCoolCarDetailActivity.class);
        context.startActivity(i);
    }

    static class ViewHolder {
        TextView stateTv;
        TextView moneyTv;
        TextView carTimeTv;
        TextView carTv;
        ImageView carIv;
        Button goCommBtn, delBtn;
        TextView commConTv;
        LinearLayout commLay;
        LinearLayout deledLay;
    }

    /**
     * Appends the given items after the current ones and redraws.
     */
    public void more(List<MineCoolCarBean.DataBean.ListBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the backing list, fills it with the given items and redraws.
     */
    public void refresh(List<MineCoolCarBean.DataBean.ListBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 删除评论
     */
    private void del(final MineCoolCarBean.DataBean.ListBean bean) {
        // The body is the row's sgeId in a one-field JSON object.
        JSONObject ob = new JSONObject();
        try {
            ob.put("sgeId", bean.getSgeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        // Authorized with the token of the constructor's user; a ret of 1 in MineReturnBean counts
        // as success.
        x.http().post(Tool.getParams(data, context, "https://www.mall.example/rest/order/deleteEvaluate.shtml", user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context, baseBean.getMsg());
                    // The id is read before the loop because the loop may blank the tapped item's
                    // own sgeId. Matching is by value, so two rows holding "42" both become "".
                    String deletedId = bean.getSgeId();
                    for (MineCoolCarBean.DataBean.ListBean b : list) {
                        // Clears sgeId on the rows holding the deleted comment, so the next bind
                        // shows them as deleted.
                        if (deletedId.equals(b.getSgeId())) {
                            b.setSgeId("");
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    MineUtils.showToast(context, baseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged; no message is shown, and the row keeps its comment.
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

    /**
     * Type "del" sends the delete at once, and "goComm" opens the service comment screen; any
     * other string does nothing.
     */
    class BtnListener implements View.OnClickListener {
        String type;

        MineCoolCarBean.DataBean.ListBean bean;


        BtnListener(MineCoolCarBean.DataBean.ListBean bean, String type) {
            this.bean = bean;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (type.equals("del")) {
                del(bean);
            } else if (type.equals("goComm")) {
                Intent i = new Intent();
                // Passes type 2 and a MineServiceCommBean built from the order; the order and sog
                // ids are turned into strings, so an order id of 1001 becomes "1001".
                i.putExtra("type", 2);
                MineServiceCommBean comBean = new MineServiceCommBean();
                comBean.setGoodImage(bean.getGoods_img());
                comBean.setGoodName(bean.getGoods_name());
                comBean.setOrderId(String.valueOf(bean.getOrder_id()));
                comBean.setSogId(String.valueOf(bean.getSogId()));
                comBean.setVoucherId(bean.getVoucherId());
                i.putExtra("bean", comBean);
                i.setClass(context, MineServieCommentActivity.class);
                context.startActivity(i);
            }

        }
    }

}
