/*
 * Shows the shipment tracking timeline for an order passed in as a serialized MineOrderDetailBean
 * under "bean". onCreate sets the layout and calls getDetail, which queries an external tracking
 * service with the order's express code and shipping code. On status "200" the callback stores the
 * response in baseBean and its steps in list, then calls initView. initView fills the header from
 * detailBean and baseBean and builds one timeline row per step. If the order data is missing, the
 * screen shows a toast and closes.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineOrderDetailBean;
import com.bravovan.bravovan.bean.MineOrderListBean;
import com.bravovan.bravovan.bean.MineSportBean;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderSportActivity extends MineBaseActivity implements View.OnClickListener{


    /**
     * Container for the timeline rows; it is cleared before each rebuild.
     */
    private LinearLayout addItemLay;
    private ImageView topLine;
    private ImageView btmLine;
    private TextView sportNoTv;
    private TextView exNameTv;
    private TextView shopingNoTv;
    private TextView stateTv;
    private LayoutInflater mInflater;

    /**
     * The last parsed tracking response; it stays null until a request succeeds.
     */
    MineSportBean baseBean;
    private Context context;

    /**
     * Tracking steps in the order the service returned them, one timeline row each.
     */
    private List<MineSportBean.DataBean> list;

    MineOrderListBean.DataBean.ListBean bean;
    private MineOrderDetailBean detailBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_sport_layout);
        context = this;
        mInflater = LayoutInflater.from(context);
        // Null is handled in getDetail, which closes the screen.
        detailBean = (MineOrderDetailBean)getIntent().getSerializableExtra("bean");
        getDetail();
    }

    @Override
    public void initView() {

        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("物流详情");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        addItemLay = (LinearLayout) findViewById(R.id.addItemLay);
        sportNoTv = (TextView)findViewById(R.id.sportNoTv);
        sportNoTv.setText(detailBean.getData().getOrder_sn());
        exNameTv = (TextView)findViewById(R.id.exNameTv);
        exNameTv.setText(detailBean.getData().getExpress_name());
        shopingNoTv = (TextView)findViewById(R.id.shopingNoTv);
        shopingNoTv.setText(detailBean.getData().getShipping_code());
        stateTv = (TextView) findViewById(R.id.stateTv);
        // State strings "0" to "6" map to status labels. Any other value leaves stateTv as the
        // layout set it.
        if(baseBean != null) {
            if (baseBean.getState().equals("0")) {
                stateTv.setText("在途");
            } else if (baseBean.getState().equals("1")) {
                stateTv.setText("揽件");
            } else if (baseBean.getState().equals("2")) {
                stateTv.setText("疑难");
            } else if (baseBean.getState().equals("3")) {
                stateTv.setText("签收");
            } else if (baseBean.getState().equals("4")) {
                stateTv.setText("退签");
            } else if (baseBean.getState().equals("5")) {
                stateTv.setText("派件");
            } else if (baseBean.getState().equals("6")) {
                stateTv.setText("退回");
            }
        }
        if(list != null){

            // Clearing first keeps a repeated initView from appending a second copy of the rows.
            addItemLay.removeAllViews();

            for(int i = 0 ;i<list.size();i++){

                MineSportBean.DataBean n = list.get(i);
                // Inflating with a null parent means the item root's layout params are ignored;
                // addView then applies the container's defaults.
                View view = mInflater.inflate(R.layout.mine_order_sport_item,null);
                ImageView topLine = (ImageView)view.findViewById(R.id.topLine);
                ImageView btmLine = (ImageView)view.findViewById(R.id.btmLine);

                TextView contentTv = (TextView)view.findViewById(R.id.contentTv);
                TextView dateTv = (TextView) view.findViewById(R.id.dateTv);
                // The first row hides its upper connector and the last hides its lower one. With a
                // single step, i = 0 meets both checks, so both lines are hidden.
                if(i == 0){
                    topLine.setVisibility(View.INVISIBLE);
                }
                if(i == list.size()-1){
                    btmLine.setVisibility(View.INVISIBLE);
                }


                contentTv.setText(n.getContext());
                dateTv.setText(n.getTime());


                addItemLay.addView(view);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backLay:
                finish();
                break;
        }
    }


    private void getDetail(){
        // With no order data, no request is sent: the user sees a toast and the screen finishes.
        if(detailBean == null){
            showToast(context,"物流信息异常");
           finish();
        }else {
            // The express company code and shipping number are sent as query parameters, and the
            // reply is parsed as JSON into MineSportBean.
            String url="http://www.kuaidi100.com/query?type="+detailBean.getData().getExpress_code()+"&postid="+ detailBean.getData().getShipping_code();
            RequestParams  params = new RequestParams(url);

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    baseBean = gson.fromJson(result,MineSportBean.class);
                    // Any status other than "200" shows a toast, and the views are not built.
                    if(baseBean.getStatus().equals("200")) {
                        list = baseBean.getData();
                        initView();
                    }else {
                        showToast(context,"物流信息异常");
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Request errors are logged, a toast is shown, and the header and back button are set up.
                    Log.i("error", ex.toString());
                    showToast(context,"物流信息异常");
                    initView();
                }

                @Override
                public void onFinished() {

                }


            });
        }
    }

}
