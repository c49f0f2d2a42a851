/*
 * Reads the region JSON from assets and returns lists of provinces, cities or counties.
 * getTxtString returns the file text, and callers pass that text to the three parse methods. Each
 * parse method scans the array under its key and keeps items whose parentId equals the given id. A
 * caller therefore lists provinces, passes a province id to get its cities, then passes a city id
 * to get its counties.
 */
package com.bravovan.bravovan.utils;

import android.content.Context;

import com.bravovan.bravovan.bean.AddressBean;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市区数据，读自 assets 中的 JSON 文件：
 * {"province":[{id,name,code}], "city":[{id,name,code,parentId}], "county":[{id,name,code,parentId}]}，
 * 城市的 parentId 为省的 id，区县的 parentId 为城市的 id。
 */
public class AddressUtil {

    /** 读取 assets 中的文本文件，读不到时返回 "" */
    public static String getTxtString(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // The file is read into memory in 4 KB chunks and decoded as UTF-8 in one step at the
            // end, so multi-byte characters split across chunk borders stay intact.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static List<AddressBean> parseProvinceJSONObject(String json) {
        // A null parentId turns filtering off, so every province is returned.
        return parse(json, "province", null);
    }

    public static List<AddressBean> parseCityJSONObject(String json, String provinceId) {
        return parse(json, "city", provinceId);
    }

    public static List<AddressBean> parseCountyJSONObject(String json, String cityId) {
        return parse(json, "county", cityId);
    }

    private static List<AddressBean> parse(String json, String key, String parentId) {
        List<AddressBean> list = new ArrayList<AddressBean>();
        try {
            // A missing key gives an empty list instead of an error; invalid JSON is caught below
            // and returns whatever items were collected so far.
            JSONArray array = new JSONObject(json).optJSONArray(key);
            if (array == null) {
                return list;
            }
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Example: parseCityJSONObject(json, "3") keeps cities whose parentId is 3 or "3",
                // because optString turns a number into its text.
                if (parentId == null || parentId.equals(item.optString("parentId"))) {
                    list.add(gson.fromJson(item.toString(), AddressBean.class));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
