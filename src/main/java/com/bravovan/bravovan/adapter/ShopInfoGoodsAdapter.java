/*
 * Binds a shop's goods into list rows that show name, image, a promotion or regular price, and a
 * minus button with a quantity label that are hidden while the quantity is zero. Tapping the row
 * or its image opens ClassifyGoodsDetailActivity with the goods id. The plus and minus buttons
 * require a logged-in user and otherwise open LoginActivity. Plus posts an add-to-cart request for
 * one unit, and minus posts a cart update for one unit fewer. On a reply with ret 1, each updates
 * the item's quantity, the running cart count and total, rewrites the two footer TextViews and
 * refreshes the list, with the shared loading dialog shown during each request.
 */
package com.bravovan.bravovan.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ClassifyGoodsDetailActivity;
import com.bravovan.bravovan.activity.LoginActivity;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.ShopInfoBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.ToastUtils;
import com.bravovan.bravovan.utils.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//商铺信息列表Adapter
public class ShopInfoGoodsAdapter extends BaseAdapter {
	
	
	/**
	 * The adapter keeps the caller's list reference rather than a copy, so the quantity and cart
	 * id changes made by the request callbacks are visible to the host as well.
	 */
	public ArrayList<ShopInfoBean.GoodsItem>  list;
	/**
	 * Holder of whichever row was bound last; getView reassigns it on every call, and the click
	 * listeners never read it, using the clicked view's tag instead.
	 */
	private ListViewItem listViewItem;
	private Context context;
	HashMap<Integer, View> hashMap = new HashMap<Integer, View>();
    
	public HashMap<Integer, View> getHashMap() {
		return hashMap;
	}
	
	public void setHashMap(HashMap<Integer, View> hashMap) {
		this.hashMap = hashMap;
	}

	/**
	 * Footer views owned by the host screen; they are rewritten only after a successful add or
	 * decrease.
	 */
	private TextView goodsNumTv;
	private TextView goodsPriceTv;
	//购物车商品总数
	private int goodsNumCount;
	//购物车商总价
	private double goodsPrice;
	private Dialog loadingDialog;
	
	/**
	 * Seeds the running count that the callbacks add to and subtract from; the field starts at 0,
	 * so a host that already has 3 items in the cart must call this first, or the first add would
	 * display 1 instead of 4.
	 */
	public void setGoodsNumCount(int goodsNumCount) {
		this.goodsNumCount = goodsNumCount;
	}

	/**
	 * Seeds the running total the same way; the callbacks adjust it by one unit price per tap.
	 */
	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	/**
	 * Takes the host's footer views and loading dialog so cart changes made here can be reflected
	 * and shown as busy outside the list.
	 */
	public ShopInfoGoodsAdapter(Context context, ArrayList<ShopInfoBean.GoodsItem> list, TextView goodsNum, TextView goodsPrice,Dialog loadingDialog) {
		this.context = context;
		this.list = list;
		this.goodsNumTv= goodsNum;
		this.goodsPriceTv = goodsPrice;
		this.loadingDialog = loadingDialog;
	}
	
	public int getCount() {
		return list.size();
	}
	
	public ShopInfoBean.GoodsItem getItem(int position) {
		return list.get(position);
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * View holder stored as the row view's tag, so a recycled row skips the findViewById lookups.
	 */
	private class ListViewItem{
		private TextView name;  //商品名称
		private ImageView cover;   //商品图片 
		private ImageView add; //加入购物车  
		private TextView price; //价格
		private TextView priceAll; //原价
		private ImageView minx;//减少数量
		private TextView num; //数量
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child views cached in a new holder.
		if(convertView==null){
			listViewItem = new ListViewItem();
			convertView = View.inflate(context,R.layout.shop_info_goods_item, null);
			listViewItem.cover = (ImageView) convertView.findViewById(R.id.cover);  //商品图片
			listViewItem.name = (TextView) convertView.findViewById(R.id.name); //商品名称
			listViewItem.price = (TextView) convertView.findViewById(R.id.price); //商品促销价格
			listViewItem.priceAll = (TextView) convertView.findViewById(R.id.price_all); //商品原价格
			listViewItem.minx = (ImageView) convertView.findViewById(R.id.minux);
			listViewItem.add = (ImageView) convertView.findViewById(R.id.add);
			listViewItem.num = (TextView) convertView.findViewById(R.id.goods_num);
			//将ViewHolder存储在View中（即将控件的引用添加到View中） 
			convertView.setTag(listViewItem);
		}else{
			
			//从View中取出ViewHolder
			 listViewItem = (ListViewItem)convertView.getTag();
			 
		}
		
		// Final so the click listeners below can capture the item bound to this row at bind time.
		final ShopInfoBean.GoodsItem dataBean = list.get(position);
		
		//商品名称
		listViewItem.name.setText(dataBean.getGoodsName());

		//商品数量
		listViewItem.num.setText(dataBean.getNum() + "");

		//根据商品数量显示view
		if (dataBean.getNum() == 0) {
			//隐藏减号和数量
			listViewItem.minx.setVisibility(View.GONE);
			// A zero quantity leaves only the plus button visible, so the minus button can never
			// be pressed for an item that is not in the cart.
			listViewItem.num.setVisibility(View.GONE);
		}else{
			//显示减号和数量
			listViewItem.minx.setVisibility(View.VISIBLE);
			listViewItem.num.setVisibility(View.VISIBLE);
		}
		
		//商品图片
		Glide.with(context).load(dataBean.getGoodsImage()).into(listViewItem.cover);
		// The minus and plus listeners read the item back from their own tag, so after recycling
		// they act on the item this row was last bound to.
		listViewItem.minx.setTag(dataBean);
		listViewItem.add.setTag(dataBean);
		
		// Two fixed decimals, for example 12.5 is shown as "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		
		// A non-empty promotion price string is parsed and shown as the selling price; otherwise
		// the regular price is shown and the original-price view is hidden.
		if(!TextUtils.isEmpty(dataBean.getGoodsPromotionPrice()))
		listViewItem.price.setText("￥"+df.format(Double.parseDouble(dataBean.getGoodsPromotionPrice())));
		else{
			listViewItem.price.setText("￥"+df.format(dataBean.getGoodsPrice()));
			listViewItem.priceAll.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(dataBean.getGoodsPromotionPrice())){
			
			// The regular price is shown struck through only when it differs from the promotion
			// price; for example a promotion of "9.9" against 12.0 shows "￥9.90" with "￥12.00"
			// crossed out, while equal values hide the second view.
			if(Double.parseDouble(dataBean.getGoodsPromotionPrice())!=dataBean.getGoodsPrice()){
				
				listViewItem.priceAll.setText("￥"+df.format(dataBean.getGoodsPrice()));
				listViewItem.priceAll.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);;
				listViewItem.priceAll.setVisibility(View.VISIBLE);
				
			}else{
				
				listViewItem.priceAll.setVisibility(View.GONE);
				
			}
			
		}
		
		
		// Tapping the row and tapping the image both open the same detail screen with the goods
		// id.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 商品id
				Intent intent1 = new Intent();
				intent1.putExtra("goodsId",dataBean.getId());
				intent1.setClass(context, ClassifyGoodsDetailActivity.class);
				context.startActivity(intent1);
				
			}
		});
		
		listViewItem.cover.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 商品id
				Intent intent1 = new Intent();
				intent1.putExtra("goodsId",dataBean.getId());
				intent1.setClass(context, ClassifyGoodsDetailActivity.class);
				context.startActivity(intent1);
				
			}
		});
		
		listViewItem.minx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// No logged-in user sends the tap to the login screen, so no cart request is made.
				if(SqlUtil.getUser() == null){
					Intent intent1 = new Intent();
					intent1.setClass(context, LoginActivity.class);
					context.startActivity(intent1);
				}else{
					
					ShopInfoBean.GoodsItem item = (ShopInfoBean.GoodsItem) v.getTag();
					updatenumHttpData(item);
				}
				
			}
		});
		
		// Plus is shown even at quantity zero; each tap adds exactly one unit.
		listViewItem.add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 加入购物车
				
				if(SqlUtil.getUser() == null){
					Intent intent1 = new Intent();
					intent1.setClass(context, LoginActivity.class);
					context.startActivity(intent1);
				}else{
					ShopInfoBean.GoodsItem item = (ShopInfoBean.GoodsItem) v.getTag();
					addGoodsToCart(item);
				}
				
				
			}
		});
		
		return convertView;
	}

	//添加商品到购物车
	private void  addGoodsToCart(final ShopInfoBean.GoodsItem item){
		
		// Without a network the tap goes to Tool.goNoNetWork, and no dialog or request is started.
		if(!HttpUtil.isNetworkConnected(context)){

			Tool.goNoNetWork(context);

		}else{
			
			// Shown before the request and dismissed in each callback, so the dialog closes
			// whichever way the request ends.
			loadingDialog.show();

			JSONObject ob = new JSONObject();

			try {
				// 描述商品Id
				ob.put("goodsId",item.getId());
				// 描述商品数量
				ob.put("num",  1);

			} catch (JSONException e) {


				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}

			// Reached only from the plus listener after it has confirmed a user, so getUser()
			// returns a user here and supplies the token.
			RequestParams	params = Tool.getParams(ob.toString(),context,"https://www.shop-server.example/rest/cart/addToCart.shtml",SqlUtil.getUser().getTk());
			x.http().post(params,new Callback.CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {

					Log.i("TAG", "http://www.shop-server.example/rest/cart/addToCart.shtml加入购物车<<<<<<<<<<<<" + result);

					loadingDialog.dismiss();
					
					BaseBean bean = BaseBean.praseJSONObject(result);
					
					// An unparseable reply leaves the item, count and total unchanged; only the
					// dialog is dismissed.
					if(bean!=null){
						// On success the quantity rises by one and the cart id returned in data is
						// stored as scId, which the minus path later sends as cartId. The same
						// object is inserted at its index and the old entry one slot further is
						// removed, so the list size and order stay the same. The count and total
						// rise by one unit at the promotion price if present, else the regular
						// price; for example a count of 3 and 20.00 with a promotion price of "5"
						// becomes 4 and 25.00.
						if (bean.getRet()==1) {
							
							// 获取item的数量+1
							int num = item.getNum() +1;
							// 获取item在列表的位置
							int index = list.indexOf(item);
							// 存放修改后的数量
							item.setNum(num);
							// 设置新的购物车id给item
							item.setScId(bean.getData());
							// 将修改过后的item存放到对应的位置
							list.add(index, item);
							// 移除旧的数据
							list.remove(index + 1);
							// 购物车商品总数+1
							goodsNumCount = goodsNumCount + 1;

							// 购物车加入商品计算总价
							goodsPrice = goodsPrice + (TextUtils.isEmpty(item.getGoodsPromotionPrice()) ? item.getGoodsPrice() : Double.parseDouble(item.getGoodsPromotionPrice()));


							// 显示添加后的商品总数
							goodsNumTv.setText("商品"+goodsNumCount+"个");
							// 显示添价后的总价格
							DecimalFormat df = new DecimalFormat("0.00");
							
							goodsPriceTv.setText("金额￥"+df.format(goodsPrice));
							notifyDataSetChanged();
						}else{
							
							// A non-success ret shows the server's message and changes nothing
							// locally.
							ToastUtils.showToast(bean.getMsg());
							
						}
					}
					
				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					 loadingDialog.dismiss();
				}
				
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					 loadingDialog.dismiss();
				}
				
				@Override
				public void onFinished() {
                        // The dialog is dismissed here too, in addition to the outcome-specific
                        // callbacks above.
                        loadingDialog.dismiss();
				}

			});
			
			
		}
		
	}

	//减少购物车中商品数量
	public void updatenumHttpData(final ShopInfoBean.GoodsItem item){

		if(!HttpUtil.isNetworkConnected(context)){

			Tool.goNoNetWork(context);

		}else{
			
			loadingDialog.show();

			JSONObject ob = new JSONObject();
			try {
				ob.put("cartId",item.getScId());
				ob.put("num", item.getNum() - 1);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String data = ob.toString();
			Tool.getParams(data,context,"https://www.shop-server.example/rest/cart/updateCartCnt.shtml").toString();

			// The token is read from SqlUtil.getUser(), which the minus listener checks before
			// calling.
			RequestParams	params = Tool.getParams(data,context,"https://www.shop-server.example/rest/cart/updateCartCnt.shtml",SqlUtil.getUser().getTk());
			x.http().post(params,new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {

					loadingDialog.dismiss();
					BaseBean bean = BaseBean.praseJSONObject(result);

					if(bean!=null){

						if(bean.getRet()==1){

							// The local quantity never drops below zero: 2 becomes 1, while 1 and
							// 0 both become 0, and 0 hides the minus button on the next bind.
							int num = item.getNum();
							if (num>1) {

								num = item.getNum() - 1;

							}else{

								num = 0;
							}

							// 获取item在列表的位置
							int index = list.indexOf(item);
							// 存放修改后的数量
							item.setNum(num);
							// 将修改过后的item存放到对应的位置
							list.remove(index);
							list.add(index, item);
							// 购物车商品总数-1
							goodsNumCount = goodsNumCount - 1;

							// 总价减去一件商品的促销价
							goodsPrice = goodsPrice-(TextUtils.isEmpty(item.getGoodsPromotionPrice()) ? item.getGoodsPrice() : Double.parseDouble(item.getGoodsPromotionPrice()));

							// 显示减少后的商品总数
							goodsNumTv.setText("商品"+goodsNumCount+"个");
							// 显示减少后的总价格
							DecimalFormat df = new DecimalFormat("0.00");

							goodsPriceTv.setText("金额￥"+df.format(goodsPrice));
							
							notifyDataSetChanged();

						}else{

							// A non-success ret shows the server's message and leaves the
							// quantity, count and total unchanged.
							ToastUtils.showToast(bean.getMsg());

						}

					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {

				    loadingDialog.dismiss();

				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
                      loadingDialog.dismiss();
				}

				@Override
				public void onFinished() {
                         loadingDialog.dismiss();
				}

			});


		}

	}
	
}
