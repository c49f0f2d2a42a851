/*
 * Binds a list of MineCollectBean.DataBean.ListBean to rows with a name, an image, a more button
 * and either a price or a deposit icon. The int type chosen at construction decides both the row
 * layout and where an item click leads. Type 0 shows the price and opens
 * ClassifyGoodsDetailActivity with "goodsId". Type 1 shows the deposit icon and opens
 * ShopInfoActivity with "id". The more button forwards its row bean to a ShowPopListener
 * registered through setListener, and more and refresh change the held list before asking for a
 * redraw.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.BoundRulesActivity;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.ShopInfoActivity;
import com.bravovan.bravovan.bean.MineCollectBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.MineUtils;
import com.bravovan.bravovan.utils.SqlUtil;

import java.util.List;

/**
 * 我的收藏列表适配器
 */

public class MineCollectAdapter extends BaseAdapter implements View.OnClickListener,AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    private Context context;
    private List<MineCollectBean.DataBean.ListBean> list;
    /**
     * Fixed for the adapter's lifetime; only 0 and 1 have branches, so any other value leaves the
     * price and the icon with the visibility the inflated or recycled row already had.
     */
    private int type;
    private UserBean user;
    public MineCollectAdapter(Context context,List<MineCollectBean.DataBean.ListBean> list,int type) {
        mInflater = LayoutInflater.from(context);
        this.context=context;
        this.list=list;
        this.type=type;
        user= SqlUtil.getUser();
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
        // The holder is created with the view and stored as its tag, so recycled rows skip the
        // lookups below.
        ViewHolder holder = null;
        MineCollectBean.DataBean.ListBean bean = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.mine_collect_item ,null);
            holder.moreLay =(RelativeLayout) convertView.findViewById(R.id.moreLay);
            holder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
            holder.nameTv =(TextView) convertView.findViewById(R.id.nameTv);
            holder.collectIv = (ImageView) convertView.findViewById(R.id.collectIv);
            holder.payBoundIv = (ImageView) convertView.findViewById(R.id.is_pay_bound);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call so a recycled row's more button reports the bean now shown rather
        // than the earlier one.
        holder.moreLay.setOnClickListener(new CelListener(bean,"more"));
        if(type==0){
            // The price is shown with String.valueOf, so it uses Java's default number text rather
            // than a fixed number of decimals.
            holder.priceTv.setText(String.valueOf(bean.getFav_price()));
            holder.priceTv.setVisibility(View.VISIBLE);
            holder.payBoundIv.setVisibility(View.GONE);
        }
        if(type==1){
            holder.priceTv.setVisibility(View.GONE);
            holder.payBoundIv.setVisibility(View.VISIBLE);
            String baozhengjin_status = bean.getBaozhengjin_status();
            // Only the exact string "2" gives the paid image; null or any other value gives the
            // unpaid one.
            holder.payBoundIv.setImageResource("2".equals(baozhengjin_status)?R.mipmap.paid_deposit:R.mipmap.unpaid_deposit);
            // Attached only in type 1. In type 0 the icon is hidden, so a listener left over from
            // recycling cannot be reached.
            holder.payBoundIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent();
                    i.setClass(context, BoundRulesActivity.class);
                    context.startActivity(i);
                }
            });
        }

        holder.nameTv.setText(bean.getGoods_name());

        MineUtils.setImage(context,bean.getGoods_image(),holder.collectIv);
        return convertView;
    }

    /**
     * Pairs a bean with an action string. Only "more" acts, and only when a ShowPopListener is
     * set; otherwise the click is ignored.
     */
    class CelListener implements View.OnClickListener{
        MineCollectBean.DataBean.ListBean bean;
        String type;
        CelListener(MineCollectBean.DataBean.ListBean bean,String type){
            this.bean=bean;
            this.type=type;
        }

        @Override
        public void onClick(View v) {
            if(type.equals("more")){
                if(listener!=null){
                    // Always passes true, so this path only asks the listener to show its popup
                    // for this bean.
                    listener.showPop(true,bean);
                }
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
        // The position indexes the held list directly. Both types pass getGoods_id, but under
        // different extra keys for different screens.
        if(type==0){
            Intent i =new Intent();
            i.putExtra("goodsId",list.get(position).getGoods_id());
            i.setClass(context,ClassifyGoodsDetailActivity.class);
            context.startActivity(i);
        }else if(type==1){
            Intent i =new Intent();
            i.putExtra("id",list.get(position).getGoods_id());
            i.setClass(context,ShopInfoActivity.class);
            context.startActivity(i);
        }

    }

    public interface ShowPopListener{
        void showPop(boolean isShow,MineCollectBean.DataBean.ListBean bean);
    }
    /**
     * Stays null until setListener is called, and CelListener checks for that before each use.
     */
    ShowPopListener listener;

    public void setListener(ShowPopListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the new items to the end of the held list, the same object given to the constructor,
     * then redraws.
     */
    public void more(List<MineCollectBean.DataBean.ListBean> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Empties the held list and copies the new items into it, keeping the same list reference.
     */
    public void refresh(List<MineCollectBean.DataBean.ListBean> list){
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    static class ViewHolder {
        public TextView priceTv;
        public TextView nameTv;
        RelativeLayout moreLay;
        ImageView collectIv;
        ImageView payBoundIv;//判断是否交押金
    }
}
