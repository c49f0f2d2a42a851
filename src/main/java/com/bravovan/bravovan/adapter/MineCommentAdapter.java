/*
 * Binds a list of bought items to rows that show either a write-comment area or the user's posted
 * comment, and lets the user open the comment screen or delete a comment. getView picks the
 * visible area from each item's evaluation state and sgeId, and attaches a CommListener per button
 * that carries that row's item. A delete first goes through the confirmation dialog in deleteGood.
 * del then posts the sgeId with the token of the user loaded in the constructor. On success the
 * item's sgeId is blanked and the list redrawn, which brings the write-comment area back for that
 * row.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.MineSendCommentActivity;
import com.bravovan.bravovan.bean.MineCommBean;
import com.bravovan.bravovan.bean.MineReturnBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.dialog.AAMyAlertDialog;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Besides binding rows, it serves as a click listener and an item-click listener; an item click
 * opens the goods detail for the tapped row.
 */
public class MineCommentAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private UserBean user;
    /**
     * Assigned directly rather than copied, so more and refresh also change the list the caller
     * passed in.
     */
    private List<MineCommBean.DataBean.ListBean> list;
    private Context context;

    public MineCommentAdapter(Context context, List<MineCommBean.DataBean.ListBean> list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        // The user is read once here, and its token is used for every delete request this adapter
        // sends.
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
        // Read on every call and handed to the listeners below, so each button acts on the item of
        // its current bind, even after the view is recycled.
        final MineCommBean.DataBean.ListBean bean = list.get(position);
        ViewHolder holder;
        // Only a new view is inflated and has its children looked up; a recycled view reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();


            convertView = mInflater.inflate(R.layout.mine_comment_item, null);
            holder.commIv = (ImageView) convertView.findViewById(R.id.commIv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.numTv = (TextView) convertView.findViewById(R.id.numTv);
            holder.goCommLay = (LinearLayout) convertView.findViewById(R.id.goCommLay);
            holder.commLay = (LinearLayout) convertView.findViewById(R.id.commLay);
            holder.deledTv = (TextView) convertView.findViewById(R.id.deledTv);
            holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);
            holder.commContectTv = (TextView) convertView.findViewById(R.id.commContectTv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are replaced on every bind because a recycled view would otherwise keep the
        // listener, and so the item, of its earlier row.
        holder.delBtn.setOnClickListener(new CommListener(bean, "del"));
        convertView.findViewById(R.id.goCommBtn).setOnClickListener(new CommListener(bean, "go"));
        holder.nameTv.setText(bean.getSku_name());
        holder.moneyTv.setText("￥ "+bean.getPay_price());
        // An empty payment time shows blank text; any other value goes through Long.valueOf before
        // formatting, so a non-numeric string throws NumberFormatException.
        if (!bean.getPayment_time().equals("")){
            holder.timeTv.setText(MineUtils.timeFormat(Long.valueOf(bean.getPayment_time())));
        }else {
            holder.timeTv.setText("");
        }
        holder.numTv.setText("x"+String.valueOf(bean.getNum()));
        holder.commContectTv.setText(bean.getGeval_content());

        MineUtils.setImage(context, bean.getGoods_image(), holder.commIv);
        // State "0" means not yet commented, so the write-comment area shows. State "1" shows the
        // comment when sgeId is present, and shows the write-comment area again when sgeId is
        // empty, as del leaves it.
        if (bean.getEvaluation_state().equals("0")){
            holder.goCommLay.setVisibility(View.VISIBLE);
            holder.commLay.setVisibility(View.GONE);
        }
        if(bean.getEvaluation_state().equals("1")){
        if (bean.getSgeId().equals("")){
            holder.goCommLay.setVisibility(View.VISIBLE);
            holder.commLay.setVisibility(View.GONE);
        }else{
            holder.goCommLay.setVisibility(View.GONE);
            holder.commLay.setVisibility(View.VISIBLE);
        }
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Handles views with id goCommBtn or moreLay; the moreLay case forwards to the
        // ShowPopListener only once one has been set.
        switch (v.getId()) {
            case R.id.goCommBtn:
                Intent i = new Intent();
                i.setClass(context, MineSendCommentActivity.class);
                context.startActivity(i);
                break;
            case R.id.moreLay:
                if (listener != null) {
                    listener.showPop();
                }
                break;
        }
    }

    /**
     * Null until setListener is called; onClick skips the popup while it is null.
     */
    ShowPopListener listener;

    public void setListener(ShowPopListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the backing list directly, and that item's goods id goes out as the
        // goodsId extra.
        MineCommBean.DataBean.ListBean bean = list.get(position);
        Intent i = new Intent();
        i.putExtra("goodsId", bean.getGoods_id());
        i.setClass(context, ClassifyGoodsDetailActivity.class);
        context.startActivity(i);
    }

    /**
     * Callback that the host implements to show its popup when moreLay is clicked.
     */
    public interface ShowPopListener {
        void showPop();
    }

    static class ViewHolder {
        public TextView moneyTv;
        public TextView nameTv;
        ImageView commIv;
        TextView timeTv;
        TextView numTv;
        LinearLayout goCommLay, commLay;
        TextView deledTv;
        Button delBtn;
        TextView commContectTv;
    }

    /**
     * Only the positive button calls del. del posts asynchronously and returns, so the dialog
     * closes before the server answers, and the outcome reaches the user as a toast.
     */
    public void deleteGood(final MineCommBean.DataBean.ListBean bean) {
        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(context);
        alertDialog.setMessage("确定要删除该条评论吗？");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    del(bean);
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        alertDialog.setNegativeButton("忽略", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        alertDialog.show();

    }

    /**
     * Appends the given items after the current ones and redraws; for example, 10 shown plus 10
     * loaded gives 20 rows.
     */
    public void more(List<MineCommBean.DataBean.ListBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the backing list, fills it with the given items and redraws.
     */
    public void refresh(List<MineCommBean.DataBean.ListBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 删除评论
     */
    private void del(final MineCommBean.DataBean.ListBean bean) {
        // The request body is a one-field JSON object holding the row's sgeId, e.g.
        // {"sgeId":"42"}.
        JSONObject ob = new JSONObject();
        try {
            ob.put("sgeId", bean.getSgeId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = ob.toString();
        x.http().post(Tool.getParams(data, context, "https://www.mall.example/rest/order/deleteEvaluate.shtml", user.getTk()), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                // A ret of 1 marks success; any other value only shows the server's message and
                // leaves the list as it is.
                MineReturnBean baseBean = gson.fromJson(result, MineReturnBean.class);
                if (baseBean.getRet() == 1) {
                    MineUtils.showToast(context, baseBean.getMsg());
                    // Only the tapped row loses its sgeId. It then renders as uncommented on the
                    // next bind.
                    for (MineCommBean.DataBean.ListBean b : list) {
                        if (b == bean) {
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
                // Network errors are logged and the user is told the delete failed. The row keeps
                // its comment.
                Log.i("error", ex.toString());
                MineUtils.showToast(context, "删除失败");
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
     * One instance per button per bind. Type "go" opens the comment screen, "del" opens the delete
     * confirmation, and any other string does nothing.
     */
    class CommListener implements View.OnClickListener {
        String type;

        MineCommBean.DataBean.ListBean bean;
        Intent i;

        CommListener(MineCommBean.DataBean.ListBean bean, String type) {
            this.bean = bean;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (type.equals("go")){
                i = new Intent();
                // Passes type 1 and the whole item to MineSendCommentActivity as extras.
                i.putExtra("type", 1);
                i.putExtra("bean", bean);
                i.setClass(context, MineSendCommentActivity.class);
                context.startActivity(i);
            }else if (type.equals("del")){
                deleteGood(bean);
            }

        }
    }
}
