/*
 * Lets the user pick a quantity for one goods item and add it to the cart. The item arrives as a
 * serialized GoodsDetailBean under the extra "bean". The EditText holds the quantity, and every
 * click reads it again through readNum, so typed edits and button edits both count. The add and
 * subtract buttons change it by one and write it back. Add-to-cart checks that it is at least 1,
 * then posts goodsId, a skuId of 1 and the number with the stored user token, and shows the
 * server's message as a toast.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.BaseBean;
import com.bravovan.bravovan.bean.GoodsDetailBean;
import com.bravovan.bravovan.bean.UserBean;
import com.bravovan.bravovan.utils.HttpUtil;
import com.bravovan.bravovan.utils.SqlUtil;
import com.bravovan.bravovan.utils.Tool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

public class ClassifyGoodsSkuActivity extends AppCompatActivity implements View.OnClickListener {
    private ConvenientBanner mBanner;
    private RelativeLayout relBack;
    private ImageView shouCang;
    private ImageView shareTv;
    private RecyclerView mSkuRecyclerView;
    private ImageView samllImg;
    private ImageView bigImg;
    private TextView priceTv;
    private TextView stockTv;
    private TextView guiGe;
    private TextView addCartTv;
    private EditText addNumEt;
    private Button addBtn;
    private Button reduceBtn;
    /**
     * Last quantity computed by a click; the EditText text, not this field, is what each click
     * reads.
     */
    private int shopNum;
    private TextView addToCart;
    private ArrayList<String> imgLis = new ArrayList<>();
    private GoodsDetailBean bean;
    private int goodsId;
    /**
     * Token sent with the cart request; "0" when SqlUtil has no stored user.
     */
    private String tk;
    private ImageView deleteIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_goods_sku);
        bean = (GoodsDetailBean) getIntent().getSerializableExtra("bean");
        mBanner = (ConvenientBanner) findViewById(R.id.sku_convenient_banner);
        ViewGroup.LayoutParams lp = mBanner.getLayoutParams();
        // Height is set equal to the window width, so the banner is a full-width square.
        lp.width = Tool.getwindowWidth(this);
        lp.height = lp.width;
        mBanner.setLayoutParams(lp);
        relBack = (RelativeLayout) findViewById(R.id.goods_detail_top_rel);
        relBack.setOnClickListener(this);
        shouCang = (ImageView) findViewById(R.id.iv_shop_cart);
        shouCang.setOnClickListener(this);

        samllImg = (ImageView) findViewById(R.id.iv_small_img);
        addCartTv = (TextView) findViewById(R.id.tv_add_to_cart);
        addBtn = (Button) findViewById(R.id.btn_add);
        addBtn.setOnClickListener(this);
        reduceBtn = (Button) findViewById(R.id.btn_plus);
        reduceBtn.setOnClickListener(this);
        addNumEt = (EditText) findViewById(R.id.et_textnum);
        addToCart = (TextView) findViewById(R.id.tv_add_to_cart0);
        addToCart.setOnClickListener(this);
        stockTv = (TextView) findViewById(R.id.tv_goods_stock);
        guiGe = (TextView) findViewById(R.id.tv_goods_stock);
        mSkuRecyclerView = (RecyclerView) findViewById(R.id.rv_sku_group);
        shareTv = (ImageView) findViewById(R.id.iv_share_detail);
        shareTv.setOnClickListener(this);
        deleteIv = (ImageView) findViewById(R.id.iv_delete_img);
        deleteIv.setOnClickListener(this);
        final UserBean user = SqlUtil.getUser();
        tk = "0";
        if (user != null) {
            tk = user.getTk();
        }
        // Falls back to 0 when no bean was passed, so a missing extra does not fail here.
        goodsId = bean == null ? 0 : bean.goodsDetail.id;
        showBanner();
        initSkuList();
    }

    private void initSkuList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mSkuRecyclerView.setHasFixedSize(true);
        mSkuRecyclerView.setLayoutManager(manager);
    }

    /**
     * Parses the trimmed field text; empty text, non-digits or a value outside int range throw
     * NumberFormatException and give 0, e.g. "" gives 0 and " 5 " gives 5.
     */
    private int readNum() {
        try {
            return Integer.parseInt(addNumEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void showBanner() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Lowers the quantity by one but will not go below 1, e.g. 3 becomes 2, while 1, 0 or
            // unreadable text only shows the toast.
            case R.id.btn_plus:
                int n = readNum();
                if (n <= 1) {
                    Toast.makeText(this, "数量不能小于1", Toast.LENGTH_LONG).show();
                } else {
                    shopNum = n - 1;
                    addNumEt.setText(shopNum + "");
                }
                break;
            case R.id.btn_add:
                // Raises the parsed value by one, so empty or unreadable text becomes 1; at
                // Integer.MAX_VALUE the sum wraps to a negative number, which the add-to-cart
                // check then rejects.
                shopNum = readNum() + 1;
                addNumEt.setText(shopNum + "");
                break;

            case R.id.goods_detail_top_rel:
                finish();
                break;
            case R.id.iv_delete_img:
                finish();
                break;

            case R.id.tv_add_to_cart0://加入购物车
                // Reads the field again so a typed number is used; anything under 1, including
                // unreadable text, is refused before any request.
                shopNum = readNum();
                if (shopNum < 1) {
                    Toast.makeText(this, "数量不能小于1", Toast.LENGTH_LONG).show();
                } else {
                    // The sku id is always passed as 1 here, whatever the user selected.
                    addGoodsToCart(goodsId, 1, shopNum);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加入购物车
     */
    private void addGoodsToCart(int goodsid, int skuId, int num) {
        // Offline, only the no-network screen is shown and nothing is sent.
        if (!HttpUtil.isNetworkConnected(this)) {
            Tool.goNoNetWork(this);
        } else {
            JSONObject ob = new JSONObject();
            try {
                ob.put("goodsId", goodsid);
                ob.put("skuId", skuId);
                ob.put("num", num);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Tool.getParams builds the request from the JSON body, the endpoint and the user
            // token.
            x.http().post(Tool.getParams(ob.toString(), this, "https://www.shop-api.example/rest/cart/addToCart.shtml", tk), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "http://www.shop-api.example/rest/cart/addToCart.shtml加入购物车<<<<<<<<<<<<" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    // Shows the server's message whatever ret it carries; a body that does not
                    // parse shows nothing.
                    if (bean != null) {
                        Toast.makeText(ClassifyGoodsSkuActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport errors get a fixed failure toast instead of a server message.
                    Toast.makeText(ClassifyGoodsSkuActivity.this, "加入购物车失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }


}
