/*
 * Binds groups of score entries, one row per group, each showing the group's date and total above
 * a nested list of single score changes. Each bind clears the row's inner layout and inflates one
 * sub-view per entry. more appends groups and refresh replaces them; both change the list the
 * caller passed in, since it is held by reference.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineScoreBean;

import java.util.List;

public class MineScoreAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<MineScoreBean.DataBean.ListBean> list;
    private Context context;

    public MineScoreAdapter(Context context, List<MineScoreBean.DataBean.ListBean> list) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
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
        final MineScoreBean.DataBean.ListBean bean = list.get(position);
        ViewHolder holder;
        // Only a new row is inflated and looked up; a recycled row reuses the holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mine_score_item, null);
            holder.contentLay = (LinearLayout) convertView.findViewById(R.id.contentLay);
            holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            holder.tolScoreTV = (TextView) convertView.findViewById(R.id.tolScoreTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dateTv.setText(bean.getDate());
        holder.tolScoreTV.setText(String.valueOf(bean.getMonthTotal()));
        List<MineScoreBean.DataBean.ListBean.ScoreListBean> sl = bean.getScoreList();

        // Needed because a recycled row still holds the sub-views of its previous group; without
        // this, entries would pile up on every rebind.
        holder.contentLay.removeAllViews();
        // An empty score list leaves the inner layout empty; each entry gets a freshly inflated
        // view, none are reused.
        for (int i = 0; i < sl.size(); i++) {
            MineScoreBean.DataBean.ListBean.ScoreListBean sb = sl.get(i);
            View view = mInflater.inflate(R.layout.mine_score_add_item, null);
            TextView scoreTv, timeTv, noteTv;
            scoreTv = (TextView) view.findViewById(R.id.scoreTv);
            timeTv = (TextView) view.findViewById(R.id.timeTv);
            noteTv = (TextView) view.findViewById(R.id.noteTv);
            // Positive scores show in red with a plus sign; all others show in grey with a minus
            // and the absolute value. So 5 gives "+5", -3 gives "-3" and 0 gives "-0".
            if (sb.getScore() > 0) {
                scoreTv.setText("+" + String.valueOf(sb.getScore()));
                scoreTv.setTextColor(Color.parseColor("#e15656"));
            } else {
                scoreTv.setText("-" + String.valueOf(Math.abs(sb.getScore())));
                scoreTv.setTextColor(Color.parseColor("#505050"));
            }
            timeTv.setText(sb.getDate());
            noteTv.setText(sb.getNote());
            // Each entry view gets this adapter as its listener, whose onClick is empty, so a tap
            // on an entry is taken by the entry view.
            view.setOnClickListener(this);
            holder.contentLay.addView(view);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
    }

    static class ViewHolder {
        TextView dateTv;
        TextView tolScoreTV;
        LinearLayout contentLay;
    }

    /**
     * Appends groups after the current ones and redraws.
     */
    public void more(List<MineScoreBean.DataBean.ListBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the backing list, fills it with the given groups and redraws.
     */
    public void refresh(List<MineScoreBean.DataBean.ListBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
}
