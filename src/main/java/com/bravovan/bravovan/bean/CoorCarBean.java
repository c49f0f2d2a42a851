/*
 * Turns a JSON string into two lists: recommended CarType items, and KxcClass groups that each
 * hold their own CarType list. PraseGSON first parses the text with org.json and then, for each
 * key that is present, hands that key's raw JSON text to Gson with a TypeToken, so the generic
 * list type survives erasure. A list whose key is absent stays null, and input that org.json
 * rejects makes the method return null rather than throw.
 */
package com.bravovan.bravovan.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoorCarBean implements Serializable{

    private List<KxcClass> kxcClassList;
    private List<CarType> recommendClassList;

    public List<KxcClass> getKxcClassList() {
        return kxcClassList;
    }

    public void setKxcClassList(List<KxcClass> kxcClassList) {
        this.kxcClassList = kxcClassList;
    }

    public List<CarType> getRecommendClassList() {
        return recommendClassList;
    }

    public void setRecommendClassList(List<CarType> recommendClassList) {
        this.recommendClassList = recommendClassList;
    }

    /**
     * An inner (non-static) class, so each KxcClass belongs to an enclosing CoorCarBean; its type
     * list is filled from the nested array in the same Gson pass.
     */
    public class KxcClass implements Serializable {

        private int id;
        private List<CarType> type;
        private String baseImg;
        private String img;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBaseImg() {
            return baseImg;
        }

        public void setBaseImg(String baseImg) {
            this.baseImg = baseImg;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public List<CarType> getType() {
            return type;
        }

        public void setType(List<CarType> type) {
            this.type = type;
        }
    }


    /**
     * baseImg and base_img are two separate fields with separate accessors; setting one never
     * changes the other.
     */
    public class CarType implements Serializable {
        private int id;
        private String baseImg;
        private String img;
        private String base_img;


        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBaseImg() {
            return baseImg;
        }

        public void setBaseImg(String baseImg) {
            this.baseImg = baseImg;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getBase_img() {
            return base_img;
        }

        public void setBase_img(String base_img) {
            this.base_img = base_img;
        }
    }


    public static CoorCarBean PraseGSON(String data) {
        CoorCarBean list = new CoorCarBean();

        try {
            JSONObject jsonObject = new JSONObject(data);
            // If the key is missing, recommendClassList is left null, not empty.
            if (jsonObject.has("class_kxc_recommend")) {
                Gson gson = new Gson();
                List<CarType> CarTypeList = new ArrayList<>();
                // The anonymous TypeToken subclass keeps ArrayList<CarType> as a full type at
                // runtime, which a plain class literal cannot express.
                Type type = new TypeToken<ArrayList<CarType>>() {
                }.getType();
                // getString hands back the array as text, which Gson parses a second time; a Gson
                // parse failure is not a JSONException, so the catch below does not handle it.
                CarTypeList = gson.fromJson(jsonObject.getString("class_kxc_recommend"), type);
                list.setRecommendClassList(CarTypeList);
            }

            // Same pattern for the groups; a missing kxcClass key leaves kxcClassList null.
            if (jsonObject.has("kxcClass")) {
                Gson gson = new Gson();
                List<KxcClass> kxcClasses = new ArrayList<>();
                Type type = new TypeToken<ArrayList<KxcClass>>() {
                }.getType();
                kxcClasses = gson.fromJson(jsonObject.getString("kxcClass"), type);
                list.setKxcClassList(kxcClasses);
            }
        } catch (JSONException e) {
            // Reached only on org.json failures, such as text that is not a JSON object; the
            // caller then receives null.
            e.printStackTrace();
            list = null;
        }
        return list;
    }

}
