package com.bravovan.bravovan.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits one JSON response into four lists: goods from a paged block, stores, classes and adverts.
 * PraseGSON reads the text with org.json and routes pageData through DragBaseBean.PraseJSONObject,
 * which finds whichever key holds the goods array. Each raw array then goes to Gson with a
 * TypeToken to build a typed list. Every list field starts empty, so a missing key leaves that
 * list empty rather than null.
 */
public class ProcurementBean {


        private List<RecommendData> goodList = new ArrayList<>();
        private List<ProcurementStore> storeListBeen = new ArrayList<>();
        private List<MallClassBean> classList = new ArrayList<>();
        private List<AdsBean> adsBeen = new ArrayList<>();

        public List<RecommendData> getGoodList() {
            return goodList;
        }

        public void setGoodList(List<RecommendData> goodList) {
            this.goodList = goodList;
        }

        public List<ProcurementStore> getStoreListBeen() {
            return storeListBeen;
        }

        public void setStoreListBeen(List<ProcurementStore> storeListBeen) {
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

        /**
         * An instance method that builds and returns a new ProcurementBean rather than filling
         * this one, so it must be called on some existing object.
         */
        public ProcurementBean PraseGSON(String data) {
            ProcurementBean goodsList = new ProcurementBean();

            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("pageData")) {
                    DragBaseBean bean = DragBaseBean.PraseJSONObject(jsonObject.getString("pageData"));
                    // A null here means pageData failed to parse; the goods list keeps its empty
                    // default while the remaining keys are still read.
                    if (bean != null) {
                        Gson gson = new Gson();
                        List<RecommendData> mallGoodsList = new ArrayList<>();
                        Type type = new TypeToken<ArrayList<RecommendData>>() {
                        }.getType();
                        // If pageData held none of the list keys, getList is null, Gson returns
                        // null for it, and goodList becomes null instead of empty.
                        mallGoodsList = gson.fromJson(bean.getList(), type);
                        goodsList.setGoodList(mallGoodsList);
                    }
                }

                if (jsonObject.has("storeList")){
                    Gson gson = new Gson();
                    List<ProcurementStore> ProcurementStore = new ArrayList<>();
                    Type type = new TypeToken<ArrayList<ProcurementStore>>() {
                    }.getType();
                    ProcurementStore = gson.fromJson(jsonObject.getString("storeList"), type);
                    goodsList.setStoreListBeen(ProcurementStore);
                }

                if (jsonObject.has("classList")){
                    Gson gson = new Gson();
                    List<MallClassBean> MallClassBean = new ArrayList<>();
                    Type type = new TypeToken<ArrayList<MallClassBean>>() {
                    }.getType();
                    MallClassBean = gson.fromJson(jsonObject.getString("classList"), type);
                    goodsList.setClassList(MallClassBean);
                }

                if (jsonObject.has("advList")){
                    Gson gson = new Gson();
                    List<AdsBean> AdsBeens = new ArrayList<>();
                    Type type = new TypeToken<ArrayList<AdsBean>>() {
                    }.getType();
                    AdsBeens = gson.fromJson(jsonObject.getString("advList"), type);
                    goodsList.setAdsBeen(AdsBeens);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Only org.json failures land here, and they discard any lists already parsed,
                // returning null; errors raised inside Gson are not caught.
                goodsList = null;
            }
            return goodsList;
        }

}
