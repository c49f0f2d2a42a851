/*
 * Feeds map-search suggestion entries into a list view, one row each, showing the entry's city
 * followed by its key. A recycled row's tagged holder is reused. Each position's row view is also
 * recorded in a map that callers can read or replace.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.bravovan.bravovan.R;

import java.util.HashMap;
import java.util.List;

public class AddressListAdapter extends BaseAdapter {

	/**
	 * Public, so callers may swap or change it. getCount and getView read it directly, so it must
	 * be non-null.
	 */
	public List<SuggestionResult.SuggestionInfo> vector;
	private Context context;               // 运行上下文
	private LayoutInflater listContainer;
	/**
	 * Maps position to the row view first returned for it. An existing entry is never overwritten,
	 * so later views bound to the same position are not stored.
	 */
	HashMap<Integer,View> hashMap = new HashMap<Integer, View>();

	public AddressListAdapter(Context context,List<SuggestionResult.SuggestionInfo> vector) {
		super();
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.vector = vector;
	}

	public HashMap<Integer,View> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<Integer,View> hashMap) {
		this.hashMap = hashMap;
	}

	@Override
	public int getCount() {
		return vector.size();
	}

	@Override
	public SuggestionResult.SuggestionInfo getItem(int arg0) {
		return vector.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call but is replaced by the tagged one when a view is
		// recycled.
		ListItemView listItemView = new ListItemView();
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.address_item, null);
			listItemView.name = (TextView) convertView.findViewById(R.id.items);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		SuggestionResult.SuggestionInfo suggestionInfo = vector.get(position);
		// No separator is added: city "A" and key "B" show as "AB".
		listItemView.name.setText(suggestionInfo.city+suggestionInfo.key);
		if(!hashMap.containsKey(position)){
			hashMap.put(position,convertView);
		}
		return convertView;
	}

	public class ListItemView { // 自定义控件集合
		private TextView name;
	}
}
