/*
 * Binds a list of bank entries to rows showing each bank's name. A ViewHolder kept in each row's
 * tag lets recycled rows skip findViewById.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineUseBankBean;

import java.util.List;

/**
 * 可选银行列表适配器: one row per bank name.
 */
public class MineUseBankAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<MineUseBankBean.DataBean> list;

    public MineUseBankAdapter(Context context, List<MineUseBankBean.DataBean> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before the data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public MineUseBankBean.DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null root the row layout's own layout_* attributes are not applied from a
            // parent.
            convertView = mInflater.inflate(R.layout.item_mine_use_bank, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.bank_name_tv);
            // The holder in the tag is what the else branch reads back when the row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the same element getItem returns; the list must cover this position.
        holder.nameTv.setText(list.get(position).getName());
        return convertView;
    }

    /**
     * Holds the one TextView each bank row needs.
     */
    static class ViewHolder {
        TextView nameTv;
    }
}
