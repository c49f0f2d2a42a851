/*
 * Lets the user pick a personal or company identity; each choice opens PersonRoleActivity or
 * CompanyRoleActivity and closes this screen, so Back from there does not return here.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravovan.bravovan.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_choose_role)
public class ChooseRoleActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills titleTv, which initView needs before setting the title.
		x.view().inject(this);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		titleTv.setText("选择身份");
	}

	@Event(
			value = {R.id.back,R.id.personal_role_layout,R.id.company_role_layout},
			type = View.OnClickListener.class)
	private void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;
		case R.id.personal_role_layout:
			Intent intent = new Intent(context, PersonRoleActivity.class);
			enterActivity(intent);
			// finish after starting the next screen removes this chooser from the back stack.
			finish();
			break;
		case R.id.company_role_layout:
			Intent intent2 = new Intent(context, CompanyRoleActivity.class);
			enterActivity(intent2);
			finish();
			break;
		}
	}
}
