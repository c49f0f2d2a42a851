/*
 * Shows two fixed strings in a list inside a pull-to-refresh layout. Load-more is disabled and
 * both refresh callbacks do nothing. The content view and fields are filled by xUtils annotation
 * injection. The inner adapter first looks up a per-position row view in a map and inflates a new
 * row only when none is found.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.test_refresh_more_activity)
public class T_RefreshMoreActivity extends BaseActivity {
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;
    @ViewInject(R.id.listview)
    ListView mListView;
    ListViewAdapter mListViewAdapter;
    ArrayList<String> strings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies @ContentView and fills the @ViewInject fields. refresh and mListView are null
        // until this call, so it must come before any use of them.
        x.view().inject(this);
        strings.add("1");
        strings.add("2");
        // Only the pull-down gesture stays active, and its callback is empty.
        refresh.setEnableLoadmore(false);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
            }
        });
        mListViewAdapter = new ListViewAdapter(context, strings);
        mListView.setAdapter(mListViewAdapter);
    }

    class ListViewAdapter extends BaseAdapter {

        /**
         * Maps a list position to a row view. getView reads it, and the getter and setter let
         * outside code read or replace it.
         */
        HashMap<Integer, View> hashMap = new HashMap<>();
        private LayoutInflater mInflater;
        public ArrayList<String> list;

        public ListViewAdapter(Context mContext, ArrayList<String> list) {
            mInflater = LayoutInflater.from(mContext);
            this.list = list;
        }

        public HashMap<Integer, View> getHashMap() {
            return hashMap;
        }

        public void setHashMap(HashMap<Integer, View> hashMap) {
            this.hashMap = hashMap;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The framework's recycled view is ignored; the map's entry for this position is used
            // instead, and a new row tagged with a fresh holder is inflated when the entry is
            // missing.
            convertView = hashMap.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so layout attributes on the row's root are not resolved
                // against the list.
                convertView = mInflater.inflate(R.layout.tese_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        class ViewHolder {
            ImageView tag_imageview;
            TextView time_textView, content_textView;

        }
    }
}
