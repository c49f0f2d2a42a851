/*
 * Shows one list row per seat offer, filling flight details from the airline item whose company
 * code equals the seat's airline code. getView scans the airline list in order and uses the first
 * match only. If nothing matches, no text is set, so a recycled row keeps its previous content.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.AirlinesListBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AirPlanListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AirlinesListBean.AirSeat> airSeat;
	private ArrayList<AirlinesListBean.AirLineItem> airline;
	/**
	 * Reassigned at the start of every getView, so it only carries the holder of the row being
	 * bound.
	 */
	private ListViewItem listViewItem;

	public AirPlanListAdapter(Context context, ArrayList<AirlinesListBean.AirSeat> airSeat, ArrayList<AirlinesListBean.AirLineItem> airline){
		this.context = context;
		this.airSeat = airSeat;
		this.airline = airline;
	}
	@Override
	public int getCount() {
		return airSeat.size();
	}

	@Override
	public Object getItem(int position) {
		return airSeat.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			listViewItem = new ListViewItem();
			convertView  = LayoutInflater.from(context).inflate(R.layout.air_plan_list_item,null);
			listViewItem.startTime = (TextView) convertView.findViewById(R.id.start_time);
			listViewItem.startCity = (TextView) convertView.findViewById(R.id.start_city);
			listViewItem.endTime = (TextView) convertView.findViewById(R.id.end_time);
			listViewItem.endCity = (TextView) convertView.findViewById(R.id.end_city);
			listViewItem.type = (TextView) convertView.findViewById(R.id.type);
			listViewItem.airplanName = (TextView) convertView.findViewById(R.id.air_name);
			listViewItem.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(listViewItem);
		} else {
			listViewItem = (ListViewItem) convertView.getTag();
		}
		AirlinesListBean.AirSeat air = airSeat.get(position);
		// Linear search, repeated for every row bound; its cost grows with the airline list size.
		for(int i=0;i<airline.size();i++) {
			if(air.getAirlineCode().equals(airline.get(i).getFlightCompanyCode())){
				AirlinesListBean.AirLineItem airLineItem = airline.get(i);
				listViewItem.startTime.setText(airLineItem.getDepTime());
				listViewItem.startCity.setText(airLineItem.getOrgCityName());
				listViewItem.endTime.setText(airLineItem.getArriTime());
				listViewItem.endCity.setText(airLineItem.getDstCityName());
				// The price is turned into text by string concatenation, with no formatting.
				listViewItem.price.setText(air.getParPrice()+"");
				// A discount below 1.0 is shown scaled by ten with one decimal: 0.75 becomes
				// "7.5", appended after the seat message with "折". A discount of 1.0 or more shows
				// the seat message alone.
				if(air.getDiscount() < 1.0){
					DecimalFormat df = new DecimalFormat("0.0");
					listViewItem.type.setText(air.getSeatMsg() + df.format(air.getDiscount()*10) +"折");
				}else{
					listViewItem.type.setText(air.getSeatMsg());
				}
				listViewItem.airplanName.setText(airLineItem.getFlightCompanyName() + airLineItem.getFlightNo());
				break;
			}
		}
		return convertView;
	}

	private class ListViewItem {
		private TextView startTime,startCity,endTime,endCity,type,airplanName,price;
	}
}
