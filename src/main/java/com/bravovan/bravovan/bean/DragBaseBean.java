/*
 * Reads the paging envelope of a list response: current page, page count, total count, and the
 * item list kept as raw JSON text for a later typed parse. PraseJSONObject accepts several
 * spellings for each value, so one class serves responses that name them differently. Fields whose
 * keys are all absent keep their default, 0 or null.
 */
package com.bravovan.bravovan.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DragBaseBean {

    private int page;
    private int totalPage;
    private String list;
    private int total;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public static DragBaseBean PraseJSONObject(String data) {
        DragBaseBean page = new DragBaseBean();

        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.has("page")) {
                page.setPage(jsonObject.getInt("page"));
            }
            if (jsonObject.has("totalPage")){
                page.setTotalPage(jsonObject.getInt("totalPage"));
            }
            // Checked after totalPage, so pageTotal wins when both keys appear; for example,
            // totalPage 3 and pageTotal 5 leave 5.
            if (jsonObject.has("pageTotal")){
                page.setTotalPage(jsonObject.getInt("pageTotal"));
            }
            // the item list arrives under one of several keys, first match wins
            if(jsonObject.has("resultList"))
            {
                // The array is stored as its JSON text, not parsed, so the caller decides the
                // element type.
                page.setList( jsonObject.getString("resultList"));
            }
            else if (jsonObject.has("results"))
            {
                page.setList( jsonObject.getString("results"));
            }
            else if (jsonObject.has("goodsList"))
            {
                page.setList( jsonObject.getString("goodsList"));
            }
            else if(jsonObject.has("list")){
                page.setList(jsonObject.getString("list"));
            }
            else if(jsonObject.has("rows")){
                page.setList(jsonObject.getString("rows"));
            }
            if (jsonObject.has("total")) {
                page.setTotal(jsonObject.getInt("total"));
            }
            // Same last-wins rule: count overrides total when both are present.
            if (jsonObject.has("count")) {
                page.setTotal(jsonObject.getInt("count"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException, such as a non-object string or a page value that is not an
            // integer, makes the whole result null, even if some fields were already read.
            page = null;
        }
        return page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
