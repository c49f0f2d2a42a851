/*
 * Lists shops near the device's location as a plain list rather than a drawn map. onCreateView
 * binds the list and a refresh button, then calls locate. locate builds a single location client
 * and listener on first use, and each fix stores the city, longitude and latitude in shared
 * preferences before calling getMapShops. getMapShops posts the stored values, replaces shops with
 * the reply and redraws ShopAdapter, whose rows lead through goShop to a shop page chosen by the
 * shop's code. onDestroyView unregisters and stops the client, so a new view starts with a fresh
 * one.
 */
package com.bravovan.bravovan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.CateringShopInfoActivity;
import com.bravovan.bravovan.activity.HotelShopInfoActivity;
import com.bravovan.bravovan.activity.ShopInfoActivity;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.DragBaseBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.MyLog;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 商家地图：定位后取周边店铺（getHomeInMap）。不画地图，按距离列出店铺，点开对应的店铺页。
 */
public class ShopMapFragment extends BaseFragment {
    private static final String TAG = "ShopMapFragment";

    private TextView locationTv;
    private TextView emptyTv;
    private ListView listView;
    private ShopAdapter adapter;
    private List<MapShop> shops = new ArrayList<>();
    /**
     * Created on the first locate call and released in onDestroyView; null means the next locate
     * must build it again.
     */
    private LocationClient mLocationClient;
    private BDLocationListener mLocationListener;

    /** 周边店铺。code 为空是商城店铺；生活服务店铺带分类 code（"lyjd" 为酒店） */
    public static class MapShop {
        /**
         * Gson fills these fields by name from the reply list, so each must match its JSON key;
         * distance stays a string for Tool.formatDistance.
         */
        public int id;
        public String name;
        public String storeAvatar;
        public String address;
        public String distance;
        public double latitude;
        public double longitude;
        public String code;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_map_layout, container, false);
        locationTv = (TextView) view.findViewById(R.id.shop_map_location_tv);
        emptyTv = (TextView) view.findViewById(R.id.shop_map_empty_tv);
        listView = (ListView) view.findViewById(R.id.shop_map_lv);
        adapter = new ShopAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shops directly, which holds because the adapter draws exactly
                // this list and no header rows are added.
                goShop(shops.get(position));
            }
        });
        view.findViewById(R.id.shop_map_refresh_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        locate();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The listener is unregistered before stop so that no late fix reaches views that are
        // gone; nulling both makes the next locate rebuild them.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient.stop();
            mLocationClient = null;
            mLocationListener = null;
        }
        super.onDestroyView();
    }

    /** 按店铺种类打开：商城店铺 ShopInfoActivity(id)；酒店 HotelShopInfoActivity、其它生活服务 CateringShopInfoActivity(id, classify) */
    private void goShop(MapShop shop) {
        // id is always sent; classify is added only for shops that have a code.
        Intent i = new Intent();
        i.putExtra("id", shop.id);
        if (TextUtils.isEmpty(shop.code)) {
            i.setClass(getActivity(), ShopInfoActivity.class);
        } else {
            i.putExtra("classify", shop.code);
            i.setClass(getActivity(), "lyjd".equals(shop.code) ? HotelShopInfoActivity.class : CateringShopInfoActivity.class);
        }
        enterActivity(i);
    }

    private void locate() {
        // The client and listener are built once and reused by later refreshes, so repeated taps
        // do not register duplicate listeners.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getActivity().getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            // A scan span of 0 asks for one fix per start or requestLocation call instead of
            // repeated updates.
            option.setScanSpan(0);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            mLocationClient.setLocOption(option);
            mLocationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // A fix can arrive after the fragment is detached, when getActivity would be
                    // null, so nothing is stored or shown then.
                    if (!isAdded()) {
                        return;
                    }
                    // A fix counts only if it carries a city; the stored city, longitude and
                    // latitude are then overwritten for getMapShops to read.
                    if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getCity())) {
                        Tool.setStringShared(getActivity(), "city", bdLocation.getCity());
                        Tool.setStringShared(getActivity(), "long", String.valueOf(bdLocation.getLongitude()));
                        Tool.setStringShared(getActivity(), "lat", String.valueOf(bdLocation.getLatitude()));
                        locationTv.setText(TextUtils.isEmpty(bdLocation.getAddrStr()) ? bdLocation.getCity() : bdLocation.getAddrStr());
                    } else {
                        // On failure the previously stored coordinates stay in place, and
                        // getMapShops still runs with them.
                        locationTv.setText("定位失败，按上次位置查找");
                    }
                    getMapShops();
                }
            };
            mLocationClient.registerLocationListener(mLocationListener);
        }
        locationTv.setText("定位中...");
        // A client that is already running only needs requestLocation for a new fix; otherwise
        // start triggers the first one.
        if (mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            mLocationClient.start();
        }
    }

    private void getMapShops() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            Tool.goNoNetWork(getActivity());
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            ob.put("city", Tool.getStringShared(getActivity(), "city"));
            String lng = Tool.getStringShared(getActivity(), "long");
            String lat = Tool.getStringShared(getActivity(), "lat");
            // Missing coordinates are sent as "0", for example on a first run whose fix failed.
            ob.put("longitude", TextUtils.isEmpty(lng) ? "0" : lng);
            ob.put("latitude", TextUtils.isEmpty(lat) ? "0" : lat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog shown here is dismissed through dialogDismiss in onFinished, which runs after
        // success and after error.
        loadingDialog = createLoadingDialog("请稍等...");
        loadingDialog.show();
        x.http().post(Tool.getParams(ob.toString(), getActivity(), Constants.MAP_SHOP), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e(TAG, "getHomeInMap===>" + result);
                if (!isAdded()) {
                    return;
                }
                BaseBean bean = BaseBean.praseJSONObject(result);
                // A null from praseJSONObject means the reply could not be parsed; a data-error
                // toast is shown and the old list stays.
                if (bean == null) {
                    ToastUtils.showToast(getString(R.string.data_error));
                    return;
                }
                if (bean.getRet() != 1) {
                    ToastUtils.showToast(bean.getMsg());
                    return;
                }
                DragBaseBean drag = DragBaseBean.PraseJSONObject(bean.getData());
                // The list is cleared before parsing, so a reply with ret 1 but no list shows the
                // empty text rather than stale shops.
                shops.clear();
                if (drag != null && drag.getList() != null) {
                    // getList holds a JSON array string, parsed with a TypeToken so that Gson
                    // builds MapShop items rather than untyped maps.
                    List<MapShop> list = new Gson().fromJson(drag.getList(), new TypeToken<List<MapShop>>() {}.getType());
                    if (list != null) {
                        shops.addAll(list);
                    }
                }
                adapter.notifyDataSetChanged();
                emptyTv.setVisibility(shops.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (!isAdded()) {
                    return;
                }
                ToastUtils.showToast("加载失败，请稍后重试");
                // On a request error the list is emptied and the empty text shown, unlike a reply
                // with ret other than 1, which keeps the old results.
                shops.clear();
                adapter.notifyDataSetChanged();
                emptyTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    private class ShopAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shops.size();
        }

        @Override
        public MapShop getItem(int position) {
            return shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled: a row is inflated and its views cached in a Holder tag only when
            // convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shop_map_layout, parent, false);
                holder = new Holder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.shop_map_avatar_iv);
                holder.name = (TextView) convertView.findViewById(R.id.shop_map_name_tv);
                holder.address = (TextView) convertView.findViewById(R.id.shop_map_address_tv);
                holder.distance = (TextView) convertView.findViewById(R.id.shop_map_distance_tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            MapShop shop = shops.get(position);
            holder.name.setText(shop.name);
            holder.address.setText(shop.address);
            holder.distance.setText(Tool.formatDistance(shop.distance));
            // Glide shows the logo as placeholder and error image, so a recycled row does not keep
            // the previous shop's avatar while loading.
            Glide.with(getActivity()).load(shop.storeAvatar).placeholder(R.mipmap.classify_shop_logo)
                    .error(R.mipmap.classify_shop_logo).into(holder.avatar);
            return convertView;
        }
    }

    private static class Holder {
        ImageView avatar;
        TextView name;
        TextView address;
        TextView distance;
    }
}
