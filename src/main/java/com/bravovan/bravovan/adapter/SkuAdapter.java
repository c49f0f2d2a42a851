/*
 * Drives a product option picker in a RecyclerView. Each row is one attribute group: a name plus a
 * flow of value chips tagged "groupId:valueId". The code treats those tags as the parts of the
 * combination keys held in the skuJson maps. A click records the pick for its row in
 * prentAndChildId, then restyles every bound chip and greys out any value that appears in no key
 * at that row's position. The picks are then joined with ";" and looked up among the keys, and the
 * outcome goes to the SKUInterface listener. flags and childrenViews outlive rebinding and are
 * shared by the bind, click and reset paths.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.GoodsSkuBean;
import com.bravovan.bravovan.bean.SkuJson;
import com.bravovan.bravovan.utils.Tool;
import com.bravovan.bravovan.view.SKUViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SkuAdapter extends RecyclerView.Adapter<SkuAdapter.SkuView> {
    private Context context;
    private List<GoodsSkuBean> goodsAtrs;
    /**
     * Each map goes from a combination key to its SkuJson; the code expects a key to have one
     * ";"-separated segment per row, in row order, each segment a chip tag.
     */
    private List<HashMap<String, SkuJson>> skuJson;
    /**
     * Chips of each row by adapter position; every entry starts as an empty array, so the loops in
     * onClick and initTvClickable skip rows not yet bound.
     */
    private TextView childrenViews[][];
    /**
     * Selected state per chip tag, read on bind so a rebound chip shows its earlier state.
     */
    private HashMap<String, Boolean> flags;
    private SKUInterface myInterface;
    /**
     * Current pick per row by position: a chip tag, or "*" for none; null until the row is first
     * bound.
     */
    private String prentAndChildId[];
    private int total;
    private Drawable selectBg, cancelBg, unPressBg;

    private void initBg() {
        selectBg = ContextCompat.getDrawable(context, R.drawable.red_round_bg);
        cancelBg = ContextCompat.getDrawable(context, R.drawable.sku_can_select);
        unPressBg = ContextCompat.getDrawable(context, R.drawable.sku_cannot_select);
    }

    /**
     * Needs to be set before the first chip click, because callBack calls the listener without a
     * null check.
     */
    public void setMyInterface(SKUInterface myInterface) {
        this.myInterface = myInterface;
    }

    /**
     * The row-indexed arrays are sized from goodsAtrs here, so that list must keep its size for
     * the adapter's life.
     */
    public SkuAdapter(Context context, List<GoodsSkuBean> goodsAtrs, List<HashMap<String, SkuJson>> skuJson) {
        this.context = context;
        this.goodsAtrs = goodsAtrs;
        this.skuJson = skuJson;
        childrenViews = new TextView[goodsAtrs.size()][0];
        prentAndChildId = new String[goodsAtrs.size()];
        flags = new HashMap<>();
    }

    @Override
    public SkuView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SkuView(LayoutInflater.from(context).inflate(R.layout.item_shop_sku, parent, false));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final SkuView holder, final int position) {
        GoodsSkuBean goodsSkuBean = goodsAtrs.get(position);
        // The divider view is hidden on the last row only and shown on every other row.
        if (position == goodsAtrs.size() - 1)
            holder.view.setVisibility(View.GONE);
        else
            holder.view.setVisibility(View.VISIBLE);
        // The first bind sets this row to "*", meaning nothing is picked in it; a rebind keeps the pick.
        if (prentAndChildId[position] == null)
            prentAndChildId[position] = "*";
        holder.itemName.setText(goodsSkuBean.name);
        List<GoodsSkuBean.SubBean> childs = goodsSkuBean.data;
        int childsize = childs.size();
        SKUViewGroup skuVG = holder.itemAttr;
        skuVG.removeAllViews();
        TextView[] textViews = new TextView[childsize];
        total += childsize;
        for (int i = 0; i < childsize; i++) {
            GoodsSkuBean.SubBean subBean = childs.get(i);
            // With group id 3 and value id 7 the tag is "3:7"; the same string is matched against
            // key segments and stored as the row's pick.
            String tag = goodsSkuBean.id + ":" + subBean.id;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // four is 4dp in pixels, so margins are 12dp left, 4dp top and bottom, 20dp right, and
            // the padding below is 20dp across and 8dp up and down.
            int four = Tool.dip2px(context, 4);
            params.setMargins(four * 3, four, four * 5, four);
            final TextView textView = new TextView(context);
            textView.setText(childs.get(i).name);
            textView.setPadding(four * 5, four * 2, four * 5, four * 2);
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(params);
            textView.setTag(tag);
            // Every value starts unselected and keeps its state on rebind; flags is keyed by tag,
            // so two values sharing a tag share one flag.
            if (!flags.containsKey(tag))
                flags.put(tag, false);
            if (flags.get(tag)) {
                textView.setBackgroundResource(R.drawable.red_round_bg);
                textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                textView.setBackgroundResource(R.drawable.sku_can_select);
                textView.setTextColor(ContextCompat.getColor(context, R.color.sku_select));
            }
            // The listener keeps the position from bind time, so a click updates that row's pick.
            textView.setOnClickListener(new TvClickListener(position));
            textViews[i] = textView;
            // The holder's group is cleared before adding, so a rebound holder shows only this
            // row's values.
            skuVG.addView(textView);
        }
        // Replaces the row's earlier chips, so later restyling reaches the views now on screen.
        childrenViews[position] = textViews;
    }

    @Override
    public int getItemCount() {
        return goodsAtrs.size();
    }

    /**
     * Builds the key from every row's pick and reports it: f counts rows at "*", q counts rows
     * with a real pick. A match sends that key's SkuJson to selectedAttribute. Otherwise
     * noAttribute gets type 0 while some row is open, and type 1 when every row is picked yet
     * nothing matches or there are no keys at all.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void callBack(List<String> skuKeyList) {
        String sku = "";
        int f = 0, q = 0;
        int qf[] = new int[goodsAtrs.size()];
        for (int i = 0; i < prentAndChildId.length; i++) {
            // Picks "1:10" and "2:20" give "1:10;2:20"; picks "1:10" and "*" give "1:10;*".
            sku += prentAndChildId[i];
            if (i != prentAndChildId.length - 1)
                sku += ";";
            if ("*".equals(prentAndChildId[i])) {
                f += 1;
                qf[i] = 0;
            }
            if (TextUtils.isEmpty(prentAndChildId[i]) == false && "*".equals(prentAndChildId[i]) == false) {
                q += 1;
                qf[i] = 1;
            }
        }
        Log.i("sku", "sku组合=" + sku + "****");
        if (skuKeyList.contains(sku)) {
            SkuJson skuObj = getSkuObj(sku);
            myInterface.selectedAttribute(skuObj);
        } else {
            if (skuKeyList.size() > 0) {
                // Every row is at "*", so all chips are reset to selectable and unselected before
                // the type 0 notice.
                if (f == goodsAtrs.size()) {
                    initTvClickable();
                    myInterface.noAttribute("选择规格", 0);
                } else {
                    if (q == goodsAtrs.size()) {
                        myInterface.noAttribute("该规格商品缺货", 1);
                    } else
                        myInterface.noAttribute("选择规格", 0);
                }
            } else
                myInterface.noAttribute("该规格商品缺货", 1);

        }
    }

    /**
     * Sets every bound chip to clickable, unselected and default-styled, and clears its flag;
     * prentAndChildId is not touched here.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initTvClickable() {
        for (int i = 0; i < goodsAtrs.size(); i++) {
            TextView[] childrenView = childrenViews[i];
            for (int j = 0; j < childrenView.length; j++) {
                childrenView[j].setClickable(true);
                flags.put((String) childrenView[j].getTag(), false);
                childrenView[j].setBackgroundResource(R.drawable.sku_can_select);
                childrenView[j].setTextColor(ContextCompat.getColor(context, R.color.sku_select));
            }
        }
    }

    class TvClickListener implements View.OnClickListener {
        private int parentPosition;

        public TvClickListener(int position) {
            parentPosition = position;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View v) {
            String selectTag = (String) v.getTag();
            // Stored first; the scan below puts the row back to "*" when the chip was already
            // selected or appears in no key.
            prentAndChildId[parentPosition] = selectTag;
            for (int i = 0; i < goodsAtrs.size(); i++) {
                // Values found at position i of any key; picks in other rows do not narrow this
                // list. Keys "1:10;2:20" and "1:11;2:20" give row 1 the list ["2:20", "2:20"].
                List<String> skuCanUse = singleLineClick(i, getSkuKey());
                TextView[] views = childrenViews[i];
                for (int j = 0; j < views.length; j++) {
                    TextView tv = views[j];
                    String tag = (String) tv.getTag();
                    Boolean flag = flags.get(tag);
                    if (skuCanUse.contains(tag)) {
                        if (i == parentPosition) {
                            // Clicking the chip that is already selected toggles it off and leaves
                            // the row at "*".
                            if (selectTag.equals(tag)) {
                                if (!flag) {
                                    prentAndChildId[parentPosition] = selectTag;
                                    tv.setClickable(true);
                                    tv.setBackgroundResource(R.drawable.red_round_bg);
                                    tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                                    flags.put(tag, true);
                                } else {
                                    prentAndChildId[parentPosition] = "*";
                                    tv.setClickable(true);
                                    tv.setBackgroundResource(R.drawable.sku_can_select);
                                    tv.setTextColor(ContextCompat.getColor(context, R.color.sku_select));
                                    flags.put(tag, false);
                                }
                            } else {
                                // Any other chip in the clicked row is cleared, so a row holds at
                                // most one selected chip.
                                if (flag) {
                                    tv.setClickable(true);
                                    tv.setBackgroundResource(R.drawable.sku_can_select);
                                    tv.setTextColor(ContextCompat.getColor(context, R.color.sku_select));
                                    flags.put(tag, false);
                                } else {
                                    tv.setClickable(true);
                                    tv.setBackgroundResource(R.drawable.sku_can_select);
                                    tv.setTextColor(ContextCompat.getColor(context, R.color.sku_select));
                                }
                            }
                        } else {
                            // Chips in other rows keep the style their flag records.
                            if (flag) {
                                tv.setClickable(true);
                                tv.setBackgroundResource(R.drawable.red_round_bg);
                                tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                            } else {
                                tv.setClickable(true);
                                tv.setBackgroundResource(R.drawable.sku_can_select);
                                tv.setTextColor(ContextCompat.getColor(context, R.color.sku_select));
                            }
                        }
                    } else {
                        // A chip found in no key is greyed and made unclickable, and its flag is
                        // left as it was; if it is the chip just clicked, the row's pick goes back
                        // to "*".
                        if (i == parentPosition && selectTag.equals(tag))
                            prentAndChildId[parentPosition] = "*";
                        tv.setClickable(false);
                        tv.setBackgroundResource(R.drawable.sku_cannot_select);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.sku_cannot_select));
                    }
                }
            }
            // Keys are read again after restyling and handed to callBack, which reports the new
            // set of picks.
            List<String> skuKeyList = getSkuKey();
            callBack(skuKeyList);
        }
    }

    class SkuView extends RecyclerView.ViewHolder {
        TextView itemName;
        SKUViewGroup itemAttr;
        View view;

        public SkuView(View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.tv_ItemName);
            itemAttr = itemView.findViewById(R.id.vg_skuItem);
            view = itemView.findViewById(R.id.view_d);
        }
    }

    public interface SKUInterface {
        /**
         * Receives the SkuJson for the key that matches every row's pick.
         */
        void selectedAttribute(SkuJson skuJson);

        /**
         * type is 0 while the picks are incomplete or all cleared, and 1 when a full set of picks,
         * or an empty key list, has no match.
         */
        void noAttribute(String msg, int type);
    }

    /**
     * Gathers every key of every map, in list order and each map's own iteration order; a key
     * present in two maps appears twice.
     */
    public List<String> getSkuKey() {
        List<String> allSkuKey = new ArrayList<>();
        for (int i = 0; i < skuJson.size(); i++) {
            HashMap<String, SkuJson> map = skuJson.get(i);
            Set<String> keys = map.keySet();
            for (String t : keys) {
                allSkuKey.add(t);
            }
        }
        return allSkuKey;
    }

    /**
     * Scans every map for the exact key; the last match wins, and with no match a new SkuJson is
     * returned rather than null.
     */
    private SkuJson getSkuObj(String sku) {
        SkuJson skuObj = new SkuJson();
        for (int i = 0; i < skuJson.size(); i++) {
            HashMap<String, SkuJson> map = skuJson.get(i);
            Set<String> keys = map.keySet();
            for (String t : keys) {
                if (t.equals(sku))
                    skuObj = map.get(t);
            }
        }
        return skuObj;
    }

    /**
     * Returns segment p of each key in key order: "1:10;2:20" with p = 1 yields "2:20". A key with
     * fewer than p + 1 segments throws ArrayIndexOutOfBoundsException.
     */
    private List<String> singleLineClick(int p, List<String> allList) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            String[] split = allList.get(i).split(";");
            list.add(split[p]);
        }
        return list;
    }

    private void matchSku(int qf[]) {
        for (int i = 0; i < goodsAtrs.size(); i++) {
            String t = "";
            for (int j = 0; j < prentAndChildId.length; j++) {
                if (i == j)
                    t += "*";
                else {
                    if (qf[i] == 0)
                        t += "*";
                    else {
                        t += prentAndChildId[j];
                    }
                }
            }

            List<String> skuKey = getSkuKey();
            List<String> zh = new ArrayList<>();
            for (int j = 0; j < skuKey.size(); j++) {
                String[] split = skuKey.get(j).split(";");
                String temp = "";
                for (int k = 0; k < split.length; k++) {
                    if (k == i) {
                        temp += "*";
                    } else {
                        if (qf[i] == 0)
                            temp += "*";
                        else
                            temp += split[k];
                    }
                }
                zh.add(temp);
            }

            TextView[] views = childrenViews[i];
            for (int j = 0; j < views.length; j++) {
                TextView tv = views[j];
                String tag = (String) tv.getTag();
                boolean flag = flags.get(tag);
                if (zh.contains(t)) {
                    if (flag) {
                        tv.setClickable(true);
                        tv.setBackgroundResource(R.drawable.red_round_bg);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                    } else {
                        tv.setClickable(true);
                        tv.setBackgroundResource(R.drawable.sku_can_select);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.sku_select));
                    }
                } else {
                    tv.setClickable(false);
                    tv.setBackgroundResource(R.drawable.sku_cannot_select);
                    tv.setTextColor(ContextCompat.getColor(context, R.color.sku_cannot_select));
                }
            }
        }
    }
}
