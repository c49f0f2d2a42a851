/*
 * Fills the supplies screen from lists built in memory rather than from a request. Twelve
 * BannerItem rows sharing one image URL go into the list view through an AAComAdapter, and three
 * GoodsItemBean items go into the hot-goods grid through O2OHotGoodsAdapter. init must run before
 * getData, since getData pushes its list into the adapter that init creates. Back is the only
 * click that has an action.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.adapter.AAComAdapter;
import com.bravovan.bravovan.adapter.AAViewHolder;
import com.bravovan.bravovan.adapter.O2OHotGoodsAdapter;
import com.bravovan.bravovan.bean.BannerItem;
import com.bravovan.bravovan.bean.GoodsItemBean;
import com.bravovan.bravovan.view.MyGridView;
import com.bravovan.bravovan.view.MyListView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_car_supplies)
public class CarSuppliesActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private MyListView listView;
    /**
     * Built over the same list field that getData later fills.
     */
    private AAComAdapter<BannerItem> adapter;
    @ViewInject(R.id.hot_goods_gridview)
    private MyGridView mHotGoodsGridView;
    private O2OHotGoodsAdapter mO2OHotGoodsAdapter;
    private ArrayList<BannerItem> list = new ArrayList<>();
    @ViewInject(R.id.sort_radio)
    private RadioGroup sortRadio;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        init();
        getData();
    }

    private void init(){
        adapter = new AAComAdapter<BannerItem>(context,R.layout.o2o_list_item,list) {
            @Override
            public void convert(AAViewHolder holder, BannerItem bean) {

            }
        };
        listView.setAdapter(adapter);
        sortRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Both lists are built locally, so the screen shows the same 12 rows and 3 grid items on every
     * launch.
     */
    private void getData(){
        for (int i = 0; i < 12; i++) {
            BannerItem item = new BannerItem();
            item.setImageUrl("http://203.0.113.10:82/banner/nichousha.jpg");
            list.add(item);
        }
        // resetData receives the very list the adapter was built with, and notifyDataSetChanged
        // then redraws the rows.
        adapter.resetData(list);
        adapter.notifyDataSetChanged();


        ArrayList<GoodsItemBean> list2 = new ArrayList<>();

        for (int i = 0; i < 3; i++) {
            GoodsItemBean item = new GoodsItemBean();
            item.setGoodsImage("http://203.0.113.10:82/banner/nichousha.jpg");
            list2.add(item);
        }
        // The grid adapter is created after its data is ready, so it needs no notify call.
        mO2OHotGoodsAdapter = new O2OHotGoodsAdapter(this, list2);
        mHotGoodsGridView.setAdapter(mO2OHotGoodsAdapter);


    }


    /**
     * xUtils binds this method to the back view and to five more views given as raw numeric ids.
     * Only back has a case, so clicks on the others do nothing.
     */
    @Event(value = {R.id.back, 2131755262, 2131755273, 2131755274, 2131755275, 2131755276})
    private void onBtnClick(View v){
        switch (v.getId()){
            case R.id.back:
                exitActivity();

                break;
        }
    }


}
