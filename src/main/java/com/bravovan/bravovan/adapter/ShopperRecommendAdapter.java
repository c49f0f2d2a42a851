/*
 * Shows recommended goods as RecyclerView tiles, each with a square image one third of the window
 * wide, a price whose currency sign is drawn smaller, and a name. Tapping a tile's image requests
 * the goods detail from the server and reads buyType from the goodsDetail object in the reply. A
 * buyType of "1" opens ClassifyGoodsDetailActivity and any other value opens
 * ClassifyRobDetailActivity, both with the goods id. Network, parse and server failures produce no
 * navigation, and only the offline case shows anything to the user.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.ClassifyRobDetailActivity;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ClassifyRecommendBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.Tool;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopperRecommendAdapter extends RecyclerView.Adapter<ShopperRecommendAdapter.ShopperView>{
    private Context context;
    private List<ClassifyRecommendBean> list;
    public ShopperRecommendAdapter(Context context, List<ClassifyRecommendBean> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public ShopperView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopperView(LayoutInflater.from(context).inflate(R.layout.item_shopper_recommend, parent,false));
    }

    @Override
    public void onBindViewHolder(ShopperView holder, int position) {
        final ClassifyRecommendBean classifyRecommendBean =list.get(position);
        // The image is sized on every bind to a square of one third of the window width, for
        // example 360 by 360 on a 1080-pixel-wide screen.
        int width = Tool.getwindowWidth(context);
        ViewGroup.LayoutParams lp = holder.imgIV.getLayoutParams();
        lp.width = width/3;
        lp.height = lp.width;
        holder.imgIV.setLayoutParams(lp);

        String goodsImage = classifyRecommendBean.goodsImage;

        // An empty image path loads the bundled default picture; a failing URL also falls back to
        // it through error().
        if (TextUtils.isEmpty(goodsImage)) {
            Picasso.with(context).load(R.mipmap.classify_goods_default).
                    error(R.mipmap.classify_goods_default).placeholder(R.mipmap.classify_goods_default)
                    .into(holder.imgIV);
        } else {
            // Paths without "http" are treated as relative and prefixed with the server's base
            // address; "https" URLs contain "http" and are left as they are.
            if (!goodsImage.contains("http")){
                goodsImage = "http://www.shop-server.example"+goodsImage;
            }
            Picasso.with(context).load(goodsImage).
                    error(R.mipmap.classify_goods_default).placeholder(R.mipmap.classify_goods_default).
                    into(holder.imgIV);
        }

        DecimalFormat formatter = new DecimalFormat("0.00");
        double goodsPrice = classifyRecommendBean.goodsPrice;
        String format = formatter.format(goodsPrice);
        String source = "￥" + format;
        // The span covers only index 0, the "￥" sign, and sets it to 12dp in pixels; for example a
        // price of 12.5 renders as "￥12.50" with a smaller sign.
        SpannableString text = new SpannableString(source);
        int size = Tool.dip2px(context, 12);
        text.setSpan(new AbsoluteSizeSpan(size), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.priceTV.setText(text);
        holder.nameTV.setText(classifyRecommendBean.goodsName);

        holder.imgIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image is clickable, and it passes the goods id captured when the tile
                // was bound.
                getGoodsDetail(classifyRecommendBean.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks the goods up first because the detail screen to open depends on the buyType in the
     * server's reply.
     */
    private void getGoodsDetail(final int goodsId) {
        if (!HttpUtil.isNetworkConnected(context)) {
            Tool.goNoNetWork(context);
        } else {
            // 拼接json
            JSONObject ob = new JSONObject();
            String path = "https://www.shop-server.example/rest/goods/getGoodsDetail.shtml";
            try {
                ob.put("goodsId", goodsId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passes "0" where the cart requests in ShopInfoGoodsAdapter pass the logged-in user's
            // token.
            RequestParams requestParams = Tool.getParams(ob.toString(), context, path, "0");
            x.http().post(requestParams, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // 将json对象转换成bean对象
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    // A null bean or a ret other than 1 ends the tap with no navigation and no
                    // message.
                    if (bean != null) {

                        //商品信息请求成功
                        if (bean.getRet() == 1) {
                            String data = bean.getData();
                            try {
                                // 获取对应的字段
                                String goodsDetailStr = new JSONObject(data).getString("goodsDetail");
                                String buyType;
                                if (!TextUtils.isEmpty(goodsDetailStr)) {
                                    // 根据goodsDetail中的buyType跳转详情
                                    buyType = new JSONObject(goodsDetailStr).getString("buyType");
                                    // Only the exact string "1" opens the regular goods detail
                                    // screen; any other buyType opens ClassifyRobDetailActivity.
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
                }

                // The error, cancel and finish callbacks are empty, so a failed request ends
                // silently.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Caches the three child views once per inflated tile so onBindViewHolder can fill them
     * without further lookups.
     */
    public class ShopperView extends RecyclerView.ViewHolder{
        ImageView imgIV;
        TextView priceTV;
        TextView nameTV;
        public ShopperView(View itemView) {
            super(itemView);
            imgIV = (ImageView) itemView.findViewById(R.id.iv_shopper_recommend);
            nameTV = (TextView) itemView.findViewById(R.id.tv_recommend_goods_name);
            priceTV = (TextView) itemView.findViewById(R.id.tv_shopper_price);
        }
    }
}
