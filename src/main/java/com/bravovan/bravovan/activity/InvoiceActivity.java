/*
 * Lets the user pick one of three invoice kinds and fill in that kind's details, or shows a
 * received invoice read-only. initView reads the "from" and "bean" intent extras, then sets the
 * shared state field and decides which kind buttons, panels and editors show. The click handler
 * changes state when a kind button is tapped. On the title action, saveInvoice validates the
 * fields for the current state and copies them into the same InvoiceBean, which the activity
 * returns with result code 2. The state field is the only link between what the screen shows and
 * what gets saved.
 */
package com.bravovan.bravovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.InvoiceBean;
import com.bravovan.bravovan.utils.SoftHideKeyBoardUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invoice)
public class InvoiceActivity extends BaseActivity {
    @ViewInject(R.id.app_title_back)
    ImageView app_title_back;
    @ViewInject(R.id.app_title_text)
    TextView app_title_text;
    @ViewInject(R.id.app_title_action)
    TextView app_title_action;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refresh;

    @ViewInject(R.id.tv_personal)
    TextView tv_personal;
    @ViewInject(R.id.tv_company)
    TextView tv_company;
    @ViewInject(R.id.tv_added_tax)
    TextView tv_added_tax;
    @ViewInject(R.id.company_ly)
    RelativeLayout company_ly;
    @ViewInject(R.id.remark_et)
    EditText remark_et;
    @ViewInject(R.id.added_tax_ly)
    LinearLayout added_tax_ly;
    @ViewInject(R.id.addedtax_company_et)
    EditText addedtax_company_et;
    @ViewInject(R.id.addedtax_code_et)
    EditText addedtax_code_et;
    @ViewInject(R.id.addedtax_address_et)
    EditText addedtax_address_et;
    @ViewInject(R.id.addedtax_tel_et)
    EditText addedtax_tel_et;
    @ViewInject(R.id.addedtax_bank_et)
    EditText addedtax_bank_et;
    @ViewInject(R.id.addedtax_bank_code_et)
    EditText addedtax_bank_code_et;
    /**
     * A value of 1 means read-only display; any other value opens the editable form, including 0
     * when the extra is absent.
     */
    private int mFrom;
    /**
     * Holds the selected kind, 1, 2 or 3, matching InvoiceBean's type. It starts at 1, so saving
     * without tapping a kind button produces kind 1.
     */
    private int state = 1;
    /**
     * Holds either the bean passed in or a new one. saveInvoice writes into this same object, so
     * any value the chosen kind does not overwrite stays as it was.
     */
    private InvoiceBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, because initView dereferences the injected views.
        x.view().inject(this);
        initView();
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    @Override
    protected void initView() {
        super.initView();
        app_title_text.setText("发票信息");
        app_title_action.setText("确定");
        mFrom = getIntent().getIntExtra("from", 0);
        bean = (InvoiceBean) getIntent().getSerializableExtra("bean");
        // Turns on the refresh layout's pure-scroll mode, so the page only scrolls and offers no
        // refresh action.
        refresh.setPureScrollModeOn(true);
        // In read-only mode the action is hidden, so saveInvoice cannot be reached. Only the
        // button for the bean's kind stays visible, and that kind's fields are filled and
        // disabled.
        if (mFrom == 1) {
            //只读展示，不可修改
            app_title_action.setVisibility(View.GONE);
            // With no bean passed in, a new one is typed 1, but the views keep their layout
            // defaults.
            if (bean == null) {
                //没有带过来数据
                bean = new InvoiceBean();
                bean.setType(1);
            } else {
                // The bean's type selects the branch. A type outside 1 to 3 changes nothing and
                // leaves state at 1.
                if (bean.getType() == 1) {
                    state = 1;
                    tv_personal.setBackgroundResource(R.drawable.invoic_check);
                    tv_personal.setVisibility(View.VISIBLE);
                    tv_company.setVisibility(View.GONE);
                    tv_added_tax.setVisibility(View.GONE);
                    company_ly.setVisibility(View.GONE);
                    added_tax_ly.setVisibility(View.GONE);
                } else if (bean.getType() == 2) {
                    state = 2;
                    tv_personal.setVisibility(View.GONE);
                    tv_company.setBackgroundResource(R.drawable.invoic_check);
                    tv_company.setVisibility(View.VISIBLE);
                    tv_added_tax.setVisibility(View.GONE);
                    company_ly.setVisibility(View.VISIBLE);
                    added_tax_ly.setVisibility(View.GONE);
                    remark_et.setText(bean.getTitle());
                    // setEnabled(false) keeps the text visible while blocking edits.
                    remark_et.setEnabled(false);
                } else if (bean.getType() == 3) {
                    state = 3;
                    tv_personal.setVisibility(View.GONE);
                    tv_company.setVisibility(View.GONE);
                    tv_added_tax.setBackgroundResource(R.drawable.invoic_check);
                    tv_added_tax.setVisibility(View.VISIBLE);
                    company_ly.setVisibility(View.GONE);
                    added_tax_ly.setVisibility(View.VISIBLE);
                    addedtax_company_et.setText(bean.getCompany());
                    addedtax_code_et.setText(bean.getCode());
                    addedtax_address_et.setText(bean.getReg_addr());
                    addedtax_tel_et.setText(bean.getReg_phone());
                    addedtax_bank_et.setText(bean.getReg_bname());
                    addedtax_bank_code_et.setText(bean.getReg_baccount());
                    addedtax_company_et.setEnabled(false);
                    addedtax_code_et.setEnabled(false);
                    addedtax_address_et.setEnabled(false);
                    addedtax_tel_et.setEnabled(false);
                    addedtax_bank_et.setEnabled(false);
                    addedtax_bank_code_et.setEnabled(false);
                }
            }
        } else {
            //可编辑
            app_title_action.setVisibility(View.VISIBLE);
            // In edit mode all three kind buttons show, so the user can switch kinds at any time.
            tv_personal.setVisibility(View.VISIBLE);
            tv_company.setVisibility(View.VISIBLE);
            tv_added_tax.setVisibility(View.VISIBLE);
            // A new bean leaves state at 1 and the panels as laid out until a kind button is
            // tapped.
            if (bean == null) {
                //没有带过来数据，默认普通发票
                bean = new InvoiceBean();
            } else {
                // Uses the same type-to-panel mapping as read-only mode, but the other buttons get
                // the default background and the fields stay editable.
                if (bean.getType() == 1) {
                    state = 1;
                    tv_personal.setBackgroundResource(R.drawable.invoic_check);
                    tv_company.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                    tv_added_tax.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                    company_ly.setVisibility(View.GONE);
                    added_tax_ly.setVisibility(View.GONE);
                } else if (bean.getType() == 2) {
                    state = 2;
                    tv_personal.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                    tv_company.setBackgroundResource(R.drawable.invoic_check);
                    tv_added_tax.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                    company_ly.setVisibility(View.VISIBLE);
                    added_tax_ly.setVisibility(View.GONE);
                    remark_et.setText(bean.getTitle());
                } else if (bean.getType() == 3) {
                    state = 3;
                    tv_personal.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                    tv_company.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                    tv_added_tax.setBackgroundResource(R.drawable.invoic_check);
                    company_ly.setVisibility(View.GONE);
                    added_tax_ly.setVisibility(View.VISIBLE);
                    addedtax_company_et.setText(bean.getCompany());
                    addedtax_code_et.setText(bean.getCode());
                    addedtax_address_et.setText(bean.getReg_addr());
                    addedtax_tel_et.setText(bean.getReg_phone());
                    addedtax_bank_et.setText(bean.getReg_bname());
                    addedtax_bank_code_et.setText(bean.getReg_baccount());
                }
            }
        }
    }

    /**
     * xUtils binds this private method as the click listener for all five ids. The trailing comma
     * in the array literal is legal Java.
     */
    @Event(value = {R.id.tv_personal, R.id.tv_company, R.id.tv_added_tax, R.id.app_title_action, R.id.app_title_back,}, type = View
            .OnClickListener.class)
    private void getEvent(View v) {
        // Hands the click to BaseActivity.onClick before handling it here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_personal:
                // Each kind button sets state and repeats initView's pattern: it highlights only
                // itself and shows only its own panel. Text left in a hidden panel is not cleared,
                // but saveInvoice reads only the panel for the current state.
                state = 1;
                tv_personal.setBackgroundResource(R.drawable.invoic_check);
                tv_company.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                tv_added_tax.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                company_ly.setVisibility(View.GONE);
                added_tax_ly.setVisibility(View.GONE);
                break;
            case R.id.tv_company:
                state = 2;
                tv_personal.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                tv_company.setBackgroundResource(R.drawable.invoic_check);
                tv_added_tax.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                company_ly.setVisibility(View.VISIBLE);
                added_tax_ly.setVisibility(View.GONE);
                break;
            case R.id.tv_added_tax:
                state = 3;
                tv_personal.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                tv_company.setBackgroundResource(R.drawable.rect_invoice_default_btn);
                tv_added_tax.setBackgroundResource(R.drawable.invoic_check);
                company_ly.setVisibility(View.GONE);
                added_tax_ly.setVisibility(View.VISIBLE);
                break;
            case R.id.app_title_action:
                // A null result means validation failed and a toast was already shown, so the
                // activity stays open for correction.
                InvoiceBean beans = saveInvoice();
                if (beans != null) {
                    Intent data = new Intent();
                    data.putExtra("bean", beans);
                    // The caller gets result code 2, not RESULT_OK, with the bean under the "bean"
                    // key.
                    setResult(2, data);
                    finish();
                }
                break;
            case R.id.app_title_back:
                finish();
                break;
        }
    }


    /**
     * Kind 1 needs no input. Kind 2 needs non-empty title text. Kind 3 checks six fields in a
     * fixed order and stops at the first empty one. For example, with company and code filled but
     * address empty, it shows the address toast, returns null and leaves the bean untouched. A
     * state outside 1 to 3 returns the bean unchanged.
     */
    public InvoiceBean saveInvoice() {
        if (state == 1) {
            // 普通发票
            bean.setType(state);
        } else if (state == 2) {
            // 单位
            String company = remark_et.getText().toString();
            // TextUtils.isEmpty rejects only null or zero-length text, so a field holding only
            // spaces passes.
            if (TextUtils.isEmpty(company)) {
                Toast.makeText(getApplicationContext(), "单位名称不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
            bean.setType(state);
            bean.setTitle(company);
        } else if (state == 3) {
            // 增值税
            String company = addedtax_company_et.getText().toString();
            String code = addedtax_code_et.getText().toString();
            String address = addedtax_address_et.getText().toString();
            String tel = addedtax_tel_et.getText().toString();
            String bank = addedtax_bank_et.getText().toString();
            String bank_code = addedtax_bank_code_et.getText().toString();

            // The order of these checks decides which missing-field message the user sees first.
            if (TextUtils.isEmpty(company)) {
                Toast.makeText(getApplicationContext(), "公司名称不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(getApplicationContext(), "纳税人识别号不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (TextUtils.isEmpty(address)) {
                Toast.makeText(getApplicationContext(), "注册地址不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (TextUtils.isEmpty(tel)) {
                Toast.makeText(getApplicationContext(), "注册电话不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (TextUtils.isEmpty(bank)) {
                Toast.makeText(getApplicationContext(), "开户银行不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (TextUtils.isEmpty(bank_code)) {
                Toast.makeText(getApplicationContext(), "开户账号不能为空", Toast.LENGTH_SHORT).show();
                return null;
            }
            // Fields are copied only after all six checks pass, so partial input never reaches the
            // bean.
            bean.setType(state);
            bean.setCompany(company);
            bean.setCode(code);
            bean.setReg_addr(address);
            bean.setReg_phone(tel);
            bean.setReg_bname(bank);
            bean.setReg_baccount(bank_code);
        }
        return bean;
    }


    /**
     * 关闭键盘
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the activity leaves the foreground.
        closeKeyboard();
    }

    public void closeKeyboard() {
        // The decor view's window token identifies this window for hideSoftInputFromWindow, and
        // flag 0 requests no special behavior. The null check covers getSystemService returning
        // nothing.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }
}
