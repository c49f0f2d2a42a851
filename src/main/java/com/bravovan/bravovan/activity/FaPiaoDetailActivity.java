/*
 * Invoice of an order, opened from MineOrderDetailActivity with extras "bean" (the order's
 * FaPiaoBean, the invoice_info object {type,title,company,code,addr,phone,bname,baccount}) and
 * "money" (the order amount, double). Read-only.
 */
package com.bravovan.bravovan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.FaPiaoBean;
import com.bravovan.bravovan.utils.Tool;

/**
 * Inherits titleTv and backLay from MineBaseActivity and fills them in initView; everything shown
 * comes from the intent, and nothing is fetched from the network.
 */
public class FaPiaoDetailActivity extends MineBaseActivity implements View.OnClickListener {
    private TextView typeTv, titleNameTv, moneyTv, companyTv, codeTv, addrTv, phoneTv, bankTv, accountTv;
    /**
     * titleLay holds the invoice title row and addedTaxLay holds the company and tax rows;
     * showInvoice hides whichever one does not apply to the type.
     */
    private LinearLayout titleLay, addedTaxLay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fapiao_detail_layout);
        initView();
        // initView has to run first, because showInvoice writes into the views it looks up; if the
        // "money" extra is missing, the amount is 0.
        showInvoice((FaPiaoBean) getIntent().getSerializableExtra("bean"), getIntent().getDoubleExtra("money", 0));
    }

    @Override
    public void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("发票详情");
        backLay = (RelativeLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(this);
        typeTv = (TextView) findViewById(R.id.typeTv);
        titleNameTv = (TextView) findViewById(R.id.titleNameTv);
        moneyTv = (TextView) findViewById(R.id.moneyTv);
        companyTv = (TextView) findViewById(R.id.companyTv);
        codeTv = (TextView) findViewById(R.id.codeTv);
        addrTv = (TextView) findViewById(R.id.addrTv);
        phoneTv = (TextView) findViewById(R.id.phoneTv);
        bankTv = (TextView) findViewById(R.id.bankTv);
        accountTv = (TextView) findViewById(R.id.accountTv);
        titleLay = (LinearLayout) findViewById(R.id.titleLay);
        addedTaxLay = (LinearLayout) findViewById(R.id.addedTaxLay);
    }

    /** type 1 个人, 2 单位 (title), 3 增值税 (company details). */
    private void showInvoice(FaPiaoBean bean, double money) {
        // The amount is shown for every type, prefixed with ￥ after Tool.priceFormat.
        moneyTv.setText("￥" + Tool.priceFormat(money));
        // Company invoices show the title row with the company title, and the VAT detail block is
        // hidden.
        if (bean.getType() == 2) {
            typeTv.setText("单位");
            titleNameTv.setText(bean.getTitle());
            addedTaxLay.setVisibility(View.GONE);
        } else if (bean.getType() == 3) {
            typeTv.setText("增值税");
            // VAT invoices have no title row; the company, tax code, address, phone, bank name and
            // account rows take its place.
            titleLay.setVisibility(View.GONE);
            companyTv.setText(bean.getCompany());
            codeTv.setText(bean.getCode());
            addrTv.setText(bean.getAddr());
            phoneTv.setText(bean.getPhone());
            bankTv.setText(bean.getBname());
            accountTv.setText(bean.getBaccount());
        } else {
            typeTv.setText("个人");
            titleNameTv.setText("个人");
            addedTaxLay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
        }
    }
}
