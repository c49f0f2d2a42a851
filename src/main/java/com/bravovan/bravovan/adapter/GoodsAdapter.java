/*
 * Binds goods cards into a two-column RecyclerView grid from one of two sources chosen at
 * construction. The two-argument constructor leaves type at 0 and reads ClassifyGoodsBean items
 * from data; the three-argument one stores a type and reads SearchResultBean items from list. Each
 * bind sizes the image as a square of about half the window width, loads it with Picasso and shows
 * the price with a smaller currency sign. Tapping the image with type 1 passes the position to the
 * registered GoodsAdapterClickListener. With type 0 it posts the goods id to the server and opens
 * one of two detail activities, chosen by the returned buyType.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.ClassifyRobDetailActivity;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ClassifyGoodsBean;
import com.bravovan.bravovan.bean.SearchResultBean;
import com.bravovan.bravovan.utils.Constants;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsView> {
    private Context context;
    private List<ClassifyGoodsBean> data;
    private List<SearchResultBean> list;
    /**
     * Selects the source: 0 makes binding and counting read data, and any other value makes them
     * read list.
     */
    private int type = 0;
    /**
     * Gets the tapped position only when type is 1; if it is never set, taps in that mode do
     * nothing.
     */
    private GoodsAdapterClickListener listener;

    /**
     * Callback for image taps in search-result mode; doSkip gets the adapter position of the
     * tapped item.
     */
    public interface GoodsAdapterClickListener {
        void doSkip(int position);
    }

    public GoodsAdapterClickListener getListener() {
        return listener;
    }

    public void setListener(GoodsAdapterClickListener listener) {
        this.listener = listener;
    }

    /**
     * Search-result mode: data stays null, so type must be non-zero, because with 0 both binding
     * and getItemCount read data.
     */
    public GoodsAdapter(int type, Context context, List<SearchResultBean> list) {
        this.context = context;
        this.type = type;
        this.list = list;
    }

    /**
     * Category mode: type keeps its default 0 and list stays null.
     */
    public GoodsAdapter(Context context, List<ClassifyGoodsBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public GoodsAdapter.GoodsView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; attachToRoot is false because RecyclerView attaches the
        // view itself.
        return new GoodsAdapter.GoodsView(LayoutInflater.from(context).inflate(R.layout.item_classify_goods, parent, false));
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(GoodsAdapter.GoodsView holder, final int position) {
        // Exactly one of goodsBean and bean is set below, depending on type; the other stays null
        // for the whole bind.
        ClassifyGoodsBean goodsBean = null;
        SearchResultBean bean = null;
        if (type == 0) {
            goodsBean = data.get(position);
        } else {
            bean = list.get(position);
        }
        holder.goodsNameTv.setText(type == 0 ? goodsBean.goodsName : bean.name);
        ViewGroup.LayoutParams lp = holder.goodsImg.getLayoutParams();
        // Example: with a 1080px window and dip2px(context, 3) giving 9, the image is 540 - 9 =
        // 531px wide, and the next line makes it 531px tall.
        lp.width = Tool.getwindowWidth(context) / 2 - Tool.dip2px(context, 3);
        lp.height = lp.width;
        // Even positions are the left column and get 6dp of right padding as the gap between
        // columns. Odd positions reset the padding to zero, so a recycled holder does not keep
        // padding it had before.
        if (position % 2 == 0) {
            holder.relativeLayout.setPadding(0, 0, Tool.dip2px(context, 6), 0);
        } else {
            holder.relativeLayout.setPadding(0, 0, 0, 0);
        }
        holder.goodsImg.setLayoutParams(lp);
        String path = null;
        if (type == 0) {
            path = goodsBean.goodsImage;
        } else {
            path = bean.img;
        }
        // A null or empty path shows the default image directly, without making a network request.
        if (TextUtils.isEmpty(path)) {
            Picasso.with(context).load(R.mipmap.classify_goods_default).into(holder.goodsImg);
        } else {
            // A path without "http" counts as relative and gets Constants.BASE_PATH in front, so
            // "img/a.jpg" becomes BASE_PATH + "img/a.jpg".
            if (!path.contains("http")) {
                path = (Constants.BASE_PATH + path);
            }
            // The default image is the placeholder while loading and also the fallback if the load
            // fails.
            Picasso.with(context).load(path).error(R.mipmap.classify_goods_default).placeholder(R.mipmap.classify_goods_default).into(holder.goodsImg);
        }
        DecimalFormat formatter = new DecimalFormat("0.00");
        // An empty price becomes "0.00". The text is then parsed and formatted to two decimals
        // twice, so "12.5" ends as "12.50" and "3" as "3.00". A non-numeric price throws
        // NumberFormatException.
        String format = formatter.format(Double.parseDouble(type == 0 ? formatter.format(Double.parseDouble(TextUtils.isEmpty(goodsBean.goodsPrice) ? "0.00" : goodsBean.goodsPrice)) : formatter.format(Double.parseDouble(TextUtils.isEmpty(bean.amount) ? "0.00" : bean.amount))));
        String s = "￥" + format;
        SpannableString text = new SpannableString(s);
        // Only the first character, the currency sign, gets this absolute size; the digits keep
        // the TextView's own text size.
        int size = Tool.dip2px(context,12);
        text.setSpan(new AbsoluteSizeSpan(size), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.goodsPrice.setText(text);

        // Copied into a final local so the anonymous listener can capture it; for non-zero type it
        // is null.
        final ClassifyGoodsBean finalGoodsBean = goodsBean;
        holder.goodsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search-result taps only report the position; the caller's listener decides where
                // to go.
                if (type == 1) {
                    if (listener != null) {
                        listener.doSkip(position);
                    }
                } else {
                    getGoodsDetail(finalGoodsBean.id);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts whichever list type selects, so the count matches the list that binding reads.
        return type == 0 ? data.size() : list.size();
    }

    /**
     * Looks up the container, image, name and price views once for each inflated row, so rebinding
     * does not search the view tree again.
     */
    public class GoodsView extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        ImageView goodsImg;
        TextView goodsNameTv;
        TextView goodsPrice;
        View line;

        public GoodsView(View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rel_top_div);
            goodsImg = (ImageView) itemView.findViewById(R.id.iv_goods_img);
            goodsNameTv = (TextView) itemView.findViewById(R.id.tv_goods_name);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
        }
    }

    /**
     * 前往商品详情
     *
     * @param goodsId
     */
    private void getGoodsDetail(final int goodsId) {
        // With no connection, no request is made and Tool.goNoNetWork handles the user feedback.
        if (!HttpUtil.isNetworkConnected(context)) {
            Tool.goNoNetWork(context);
        } else {
            JSONObject ob = new JSONObject();
            try {
                // The body is a one-field JSON object; for example, id 42 gives {"goodsId":42}.
                ob.put("goodsId", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            x.http().post(Tool.getParams(ob.toString(), context, "https://www.shop-api.example/rest/goods/getGoodsDetail.shtml", "0"), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    BaseBean bean = BaseBean.praseJSONObject(s);
                    // Continues only for a non-null bean with ret equal to 1; any other result
                    // leaves the screen unchanged.
                    if (bean != null && bean.getRet() == 1) {
                        String data = bean.getData();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // The goodsDetail field is itself JSON text and is parsed a second
                            // time. getString throws JSONException if a key is missing, and the
                            // catch below logs it.
                            String goodsDetailStr = jsonObject.getString("goodsDetail");
                            if (!TextUtils.isEmpty(goodsDetailStr)) {
                                JSONObject goodsDetailOb = new JSONObject(goodsDetailStr);
                                String buyType = goodsDetailOb.getString("buyType");
                                // buyType "1" opens ClassifyGoodsDetailActivity; any other value
                                // opens ClassifyRobDetailActivity. Both get the id as an int extra
                                // named goodsId.
                                if ("1".equals(buyType)) {
                                    Intent i = new Intent();
                                    i.putExtra("goodsId", goodsId);
                                    i.setClass(context, ClassifyGoodsDetailActivity.class);
                                    context.startActivity(i);
                                } else {
                                    Intent i = new Intent();
                                    i.putExtra("goodsId", goodsId);
                                    i.setClass(context, ClassifyRobDetailActivity.class);
                                    context.startActivity(i);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("JSONException", e.toString());
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

}
