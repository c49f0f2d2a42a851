/*
 * Shows a list of fixed choices chosen by the intent's type string and returns the tapped choice
 * to the caller. The type selects one of four string-array resources and the matching title, and
 * the picked string goes back as an extra keyed by the type itself with result code 101. Views are
 * injected by xUtils, so injection must happen before initView uses them.
 */
package com.bravovan.bravovan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravovan.bravovan.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_choose_education)
public class ChooseEducationActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView titleTv;
	@ViewInject(R.id.listview)
	private ListView listView;
	private String[] educations = new String[0];
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, since titleTv and listView stay null until injected.
		x.view().inject(this);
		initView();
	}

	@Override
	protected void initView() {
		// getType() may return null, which is treated as an unknown kind; an unknown kind
		// leaves the list empty.
		type = getIntent().getType() == null ? "" : getIntent().getType();
		if (type.equals("education")) {
			educations = getResources().getStringArray(R.array.education);
			titleTv.setText("选择学历");
		} else if (type.equals("liveTime")) {
			educations = getResources().getStringArray(R.array.live_time);
			titleTv.setText("选择居住时长");
		} else if (type.equals("workTime")) {
			educations = getResources().getStringArray(R.array.work_time);
			titleTv.setText("选择工作时长");
		} else if (type.equals("payDay")) {
			educations = getResources().getStringArray(R.array.pay_day);
			titleTv.setText("选择发薪日期");
		}
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.education_item_layout, R.id.textview, educations));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The extra key is the type, so a caller that launched with "education" reads the
				// choice under "education".
				intent.putExtra(type, educations[position]);
				// Callers must check for result code 101 rather than RESULT_OK.
				setResult(101, intent);
				exitActivity();
			}
		});

		super.initView();
	}

	@Event(value = {R.id.back}, type = View.OnClickListener.class)
	private void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exitActivity();
			break;
		}
	}
}
