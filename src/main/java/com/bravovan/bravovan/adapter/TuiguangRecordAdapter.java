/*
 * Binds record rows to a ListView. Each row shows a fixed label, the amount with a minus sign in
 * front and the formatted time. more and refresh grow or replace the shown records.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineRecordBean;
import com.bravovan.bravovan.utils.MineUtils;

import java.util.List;

/**
 * Record list adapter: one row per entry of recList (the getMyExpense reply), filled as
 * CashRecordAdapter fills it.
 */
public class TuiguangRecordAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater mInflater;
    private List<MineRecordBean.DataBean.ListBean> recList;
    private int type;

    /**
     * Keeps the caller's list itself, not a copy, so more and refresh change the caller's list
     * too.
     */
    public TuiguangRecordAdapter(Context context, List<MineRecordBean.DataBean.ListBean> recList, int type) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.recList = recList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return recList.size();
    }

    @Override
    public Object getItem(int position) {
        return recList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per new row and kept in a ViewHolder tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.tuiguang_record_item, null);

            holder.txTV = (TextView) convertView.findViewById(R.id.txTV);
            holder.numTV = (TextView) convertView.findViewById(R.id.numTV);
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MineRecordBean.DataBean.ListBean bean = recList.get(position);
        // Every row gets the same fixed label, whatever the bean holds.
        holder.txTV.setText("账户提现");
        // The minus sign is prefixed to the amount's string form.
        holder.numTV.setText("-" + bean.getPdc_amount());
        holder.timeTv.setText(MineUtils.timeFormat(bean.getPdc_add_time()));
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    static class ViewHolder {
        public TextView txTV, numTV;
        TextView timeTv;
    }

    /**
     * Appends a page of records after the current ones and redraws.
     */
    public void more(List<MineRecordBean.DataBean.ListBean> list){
        recList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Replaces all records; passing the adapter's own list leaves it empty, since it is cleared
     * before the copy.
     */
    public void refresh(List<MineRecordBean.DataBean.ListBean> list){
        recList.clear();
        recList.addAll(list);
        notifyDataSetChanged();
    }

}
