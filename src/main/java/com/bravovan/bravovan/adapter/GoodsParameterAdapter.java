/*
 * Shows name/value pairs in a RecyclerView, one row per ParamBean, writing name and intro into two
 * TextViews of the item_goods_parameter layout.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovan.bravovan.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsParameterAdapter extends RecyclerView.Adapter<GoodsParameterAdapter.ParameterView> {
    private Context context;
    /**
     * The initial empty list is replaced in the constructor, so the adapter reads and counts the
     * caller's list.
     */
    private List<ParamBean> data = new ArrayList<>();
    /**
     * One row's data: name fills tv_parameter_name and intro fills tv_parameter_value.
     */
    public static class ParamBean{
        public String name;
        public String intro;
    }

    public GoodsParameterAdapter(Context context, List<ParamBean> data){
        this.context = context;
        this.data = data;
    }

    @Override
    public ParameterView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ParameterView(LayoutInflater.from(context).inflate(R.layout.item_goods_parameter, parent, false));
    }

    @Override
    public void onBindViewHolder(ParameterView holder, int position) {
        // The position indexes straight into the list, so the list must not shrink between
        // getItemCount and binding.
        ParamBean paramBean = data.get(position);
        holder.name.setText(paramBean.name);
        holder.value.setText(paramBean.intro);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ParameterView extends RecyclerView.ViewHolder{

        public TextView name,value;

        public ParameterView(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_parameter_name);
            value = (TextView) itemView.findViewById(R.id.tv_parameter_value);
        }
    }
}
