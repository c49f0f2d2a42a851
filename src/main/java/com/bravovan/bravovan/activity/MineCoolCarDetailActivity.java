/*
 * Shows the details of one cool-car order, received as the Serializable extra "bean". initView
 * fills every view once from that object. Tapping the top section opens
 * ClassifyGoodsDetailActivity for the order's goods.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.MineCoolCarBean;
import com.bravovan.bravovan.utils.MineUtils;

public class MineCoolCarDetailActivity extends MineBaseActivity implements View.OnClickListener {
    private Context context;
    private MineCoolCarBean.DataBean.ListBean bean;
    private TextView codeTv;
    private LinearLayout topLay;
    TextView stateTv;
    TextView moneyTv;
    TextView carTimeTv;
    TextView carTv;
    ImageView carIv;
    TextView carMoneyTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_cool_car_detail_layout);
        context = this;
        // initView reads this object right away, so the extra has to be present and must be read
        // before initView runs.
        bean = (MineCoolCarBean.DataBean.ListBean) getIntent().getSerializableExtra("bean");
        initView();
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("订单详情");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);

        codeTv = (TextView) findViewById(R.id.codeTv);
        codeTv.setText(bean.getCode());

        topLay = (LinearLayout) findViewById(R.id.topLay);
        topLay.setOnClickListener(this);

        stateTv = (TextView) findViewById(R.id.stateTv);
        moneyTv = (TextView) findViewById(R.id.moneyTv);
        carTimeTv = (TextView) findViewById(R.id.carTimeTv);
        carTv = (TextView) findViewById(R.id.carTv);
        carIv = (ImageView) findViewById(R.id.carIv);
        // Status 1 is shown as paid in red and 2 as completed in grey; any other value keeps the
        // layout's default text and colour.
        if (bean.getStatus() == 1) {
            stateTv.setText("已付款");
            stateTv.setTextColor(Color.parseColor("#e15656"));
        }
        if (bean.getStatus() == 2) {
            stateTv.setText("已完成");
            stateTv.setTextColor(Color.parseColor("#505050"));
        }
        // The same real_amount, prefixed with ￥, is shown both here and in carMoneyTv further
        // down.
        moneyTv.setText("￥" + bean.getReal_amount());
        // create_date is formatted by two MineUtils helpers, this one for the header and
        // timeFormatWithHM for the detail row.
        carTimeTv.setText(MineUtils.timeFormat(bean.getCreate_date()));
        carTv.setText(bean.getGoods_name());
        MineUtils.setImage(context, bean.getGoods_img(), carIv);

        carMoneyTv = (TextView) findViewById(R.id.carMoneyTv);
        carMoneyTv.setText("￥" + bean.getReal_amount());
        TextView colorTv = (TextView) findViewById(R.id.colorTv);
        colorTv.setText(bean.getColor());
        TextView typeTv = (TextView) findViewById(R.id.typeTv);
        // The type row repeats goods_name rather than showing a separate field.
        typeTv.setText(bean.getGoods_name());
        TextView timeTv = (TextView) findViewById(R.id.timeTv);
        timeTv.setText(MineUtils.timeFormatWithHM(bean.getCreate_date()));
        TextView phoneTv = (TextView) findViewById(R.id.phoneTv);
        phoneTv.setText(bean.getPhone());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.topLay:
                Intent i = new Intent();
                // goodsId goes as an extra, while the "kxc" marker is carried in the intent's MIME
                // type field through setType.
                i.putExtra("goodsId", bean.getGoods_id());
                i.setType("kxc");
                i.setClass(context, ClassifyGoodsDetailActivity.class);
                context.startActivity(i);
                break;
        }

    }


}
