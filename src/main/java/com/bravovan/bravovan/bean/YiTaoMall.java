/*
 * Turns a JSON string into a YiTaoMall holding recommendations, paged goods, stores, classes and
 * ads. praseGSON reads the top-level object with org.json and, for each key present, passes that
 * key's value as text to Gson to build a typed list, which replaces the empty default. Keys that
 * are missing leave their empty lists and a pageTotal of 0.
 */
package com.bravovan.bravovan.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YiTaoMall {
    /**
     * Every list starts empty, so getters return a non-null list when the matching JSON key was
     * absent.
     */
    private List<RecommendData> recommentData =new ArrayList<>();
    private List<RecommendData> goodList =new ArrayList<>();
    private List<StoreListBean> storeListBeen=new ArrayList<>();

    public List<RecommendData> getRecommentData() {
        return recommentData;
    }

    public void setRecommentData(List<RecommendData> recommentData) {
        this.recommentData = recommentData;
    }

    public List<RecommendData> getGoodList() {
        return goodList;
    }

    public void setGoodList(List<RecommendData> goodList) {
        this.goodList = goodList;
    }

    public List<StoreListBean> getStoreListBeen() {
        return storeListBeen;
    }

    public void setStoreListBeen(List<StoreListBean> storeListBeen) {
        this.storeListBeen = storeListBeen;
    }

    public List<MallClassBean> getClassList() {
        return classList;
    }

    public void setClassList(List<MallClassBean> classList) {
        this.classList = classList;
    }

    public List<AdsBean> getAdsBeen() {
        return adsBeen;
    }

    public void setAdsBeen(List<AdsBean> adsBeen) {
        this.adsBeen = adsBeen;
    }

    private List<MallClassBean> classList =new ArrayList<>();
    private List<AdsBean> adsBeen=new ArrayList<>();

    /**
     * Ignores this instance's fields and builds a new YiTaoMall; it returns null when data is not
     * a JSON object or a read fails with JSONException, so callers must null-check. Errors Gson
     * raises while converting a list are unchecked and are not caught here.
     */
    public YiTaoMall praseGSON(String data){

        YiTaoMall yiTaoMall =new YiTaoMall();

        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("recommendData")){
                Gson gson=new Gson();
                List<RecommendData> StoreListBeen=new ArrayList<RecommendData>();
                // The anonymous TypeToken subclass keeps the element type
                // ArrayList<RecommendData>, which Gson cannot learn from a plain class literal
                // because generics are erased at runtime.
                Type listType = new TypeToken< ArrayList<RecommendData> >(){}.getType();
                StoreListBeen = gson.fromJson(jsonObject.getString("recommendData"), listType);
                yiTaoMall.setRecommentData(StoreListBeen);
            }

            if (jsonObject.has("pageGoods")){
                // pageGoods is a wrapper: DragBaseBean parses it, yielding the total page count
                // stored in pageTotal and the list text that becomes goodList; only this branch
                // sets pageTotal.
                DragBaseBean dragBaseBean=DragBaseBean.PraseJSONObject(jsonObject.getString("pageGoods"));
                yiTaoMall.setPageTotal(dragBaseBean.getTotalPage());
                Gson gson=new Gson();
                List<RecommendData> StoreListBeen=new ArrayList<RecommendData>();
                Type listType = new TypeToken< ArrayList<RecommendData> >(){}.getType();
                StoreListBeen = gson.fromJson(dragBaseBean.getList(), listType);
                yiTaoMall.setGoodList(StoreListBeen);
            }

            // Key names differ from field names, so "storeList" fills storeListBeen, "advList"
            // fills adsBeen and "recommendData" fills recommentData.
            if (jsonObject.has("storeList")){
                Gson gson=new Gson();
                List<StoreListBean> StoreListBeen=new ArrayList<StoreListBean>();
                Type listType = new TypeToken< ArrayList<StoreListBean> >(){}.getType();
                StoreListBeen = gson.fromJson(jsonObject.getString("storeList"), listType);
                yiTaoMall.setStoreListBeen(StoreListBeen);
            }

            if (jsonObject.has("classList")){
                Gson gson=new Gson();
                List<MallClassBean> StoreListBeen=new ArrayList<MallClassBean>();
                Type listType = new TypeToken< ArrayList<MallClassBean> >(){}.getType();
                StoreListBeen = gson.fromJson(jsonObject.getString("classList"), listType);
                yiTaoMall.setClassList(StoreListBeen);
            }

            if (jsonObject.has("advList")){
                Gson gson=new Gson();
                List<AdsBean> StoreListBeen=new ArrayList<AdsBean>();
                Type listType = new TypeToken< ArrayList<AdsBean> >(){}.getType();
                StoreListBeen = gson.fromJson(jsonObject.getString("advList"), listType);
                yiTaoMall.setAdsBeen(StoreListBeen);
            }
        } catch (JSONException e) {
            // Returning null here discards any lists already parsed from earlier keys in the same
            // call.
            e.printStackTrace();
            return null;
        }
        return yiTaoMall;
    }

    /**
     * Stays 0 unless the parsed JSON contained pageGoods.
     */
    private int pageTotal;
    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }
}
