/*
 * Parses the common response wrapper with org.json into ret, msg and a text form of data. It
 * returns null for null input or malformed JSON, so callers must check the result before use.
 */
package com.bravovan.bravovan.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的外层：ret、msg、data。data 保存为文本：对象/数组为其 JSON 文本，字符串为原值，缺省为 null。
 */
public class BaseBean {
    private int ret;
    private String msg;
    private String data;

    public static BaseBean praseJSONObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            BaseBean bean = new BaseBean();
            // optInt gives 0 when ret is missing or not numeric, and optString gives "" for a
            // missing msg.
            bean.setRet(object.optInt("ret"));
            bean.setMsg(object.optString("msg"));
            Object data = object.opt("data");
            // opt returns null for a missing key and JSONObject.NULL for an explicit JSON null;
            // both leave data null.
            if (data == null || data == JSONObject.NULL) {
                bean.setData(null);
            } else if (data instanceof JSONObject || data instanceof JSONArray) {
                bean.setData(data.toString());
            } else {
                // Other values are turned into text, so a number 5 becomes "5" and true becomes
                // "true".
                bean.setData(String.valueOf(data));
            }
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors are printed and swallowed, leaving null as the only sign of failure.
            return null;
        }
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
