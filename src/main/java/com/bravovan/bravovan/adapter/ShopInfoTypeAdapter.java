/*
 * Binds brand categories into a side list of names in which exactly one position is marked as
 * selected, with its text set to the selected state and its left indicator visible. The selected
 * position starts at 0, and setSelectItem only stores a new one, so the host must call
 * notifyDataSetChanged for the rows to redraw.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.ShopInfoBean;

import java.util.ArrayList;

//商铺信息品牌类别Adapter
public class ShopInfoTypeAdapter extends BaseAdapter {
	
	
	private ArrayList<ShopInfoBean.ClassListItem>  list;
    private Context context;
    private ListViewItem listViewItem;
	 
	  public ShopInfoTypeAdapter(Context context, ArrayList<ShopInfoBean.ClassListItem> list) {
		  this.list = list;
		  this.context =  context;
		}
	  
	  /**
	   * Stores the position without refreshing; rows change only after the host calls
	   * notifyDataSetChanged.
	   */
	  public void  setSelectItem(int selectItem){
		  
		  this.selectItem = selectItem;
		  
	  }
		private int selectItem = 0;
	  
	  public int getCount() {
			return list.size();
		}
		
		public ShopInfoBean.ClassListItem getItem(int position) {
			return list.get(position);
		}
		
		public long getItemId(int position) {
			return 0;
		}

		
		/**
		 * View holder kept in the row's tag to avoid repeated findViewById lookups on recycled
		 * rows.
		 */
		private class ListViewItem{
			private TextView name;  //品牌类别
			private View v_left_indicator;  
			
			
			}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				listViewItem = new ListViewItem();
				convertView = LayoutInflater.from(context).inflate(R.layout.type_list_item, null);
				listViewItem.name = (TextView) convertView.findViewById(R.id.tv_classify_name);
				
				listViewItem.v_left_indicator = convertView.findViewById(R.id.v_left_indicator);
				//将ViewHolder存储在View中（即将控件的引用添加到View中） 
				convertView.setTag(listViewItem);
			}else{
				
				//从View中取出ViewHolder
				 listViewItem = (ListViewItem)convertView.getTag();
				 
			}
			
			// Each bind sets both states explicitly, so a recycled row that was previously
			// selected is cleared.
			if (selectItem ==position) {
				listViewItem.name.setSelected(true);
				listViewItem.v_left_indicator.setVisibility(View.VISIBLE);
			} else {
				listViewItem.name.setSelected(false);
				listViewItem.v_left_indicator.setVisibility(View.GONE);
			}
			
			
			ShopInfoBean.ClassListItem  dataBean = list.get(position);
			
			//设置类别名称
			listViewItem.name.setText(dataBean.getName());
			
			return convertView;
		}
		
		
	
}
