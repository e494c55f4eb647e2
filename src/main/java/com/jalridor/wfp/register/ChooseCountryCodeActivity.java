/*
 * Shows a fixed list of country/region dial codes and hands the tapped code back to the activity
 * that started this screen. setData fills the shared list, initData wraps it in a
 * ChooseCountryCodeAdapter, and the item click listener reads the code at the tapped position,
 * returns it as the "second" extra with RESULT_CODE, and finishes. The back area in the custom
 * action bar finishes without setting a result.
 */
package com.jalridor.wfp.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseCountryCodeActivity extends Activity {
	ListView listview_newgroup;
	ChooseCountryCodeAdapter adapter;
	/**
	 * Filled once by setData and handed to the adapter by reference, so a tapped row's position
	 * indexes straight into this list.
	 */
	List<ChooseCountry> list = new ArrayList<ChooseCountry>();
	/**
	 * Passed to setResult with the chosen code; the starting activity checks for this value to
	 * read the "second" extra.
	 */
	public static final int RESULT_CODE = 1;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newgroup_listview);

		listview_newgroup = (ListView) findViewById(R.id.listview_newgroup);
		listview_newgroup.setDivider(new ColorDrawable(Color
				.parseColor("#D0CFCF")));
		listview_newgroup.setDividerHeight(2);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common4);
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText("请选择国家和地区");
		// The back view is looked up inside the custom view, so this call has to come after
		// setCustomView.
		setActionBar(actionBar);
		initData();
		listview_newgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter shows the list in order, so position 0 gives "86" and position 1
				// gives "852".
				String country_code = list.get(position).getCountry_code();
				Intent intent = new Intent();
				// 把返回数据存入Intent
				intent.putExtra("second", country_code);
				// 设置返回数据
				setResult(RESULT_CODE, intent);
				finish();
			}

		});
		super.onCreate(savedInstanceState);
	}

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	View.OnClickListener actionBarListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private void initData() {
		setData();
		adapter = new ChooseCountryCodeAdapter(ChooseCountryCodeActivity.this,
				list);
		listview_newgroup.setAdapter(adapter);
	}

	/**
	 * Each pass of the two-step loop builds one entry, index 0 with code 86 and index 1 with code
	 * 852, so the list order matches the branch order; calling this again would append duplicates.
	 */
	private void setData() {
		// 中国 86
		// 香港行政区 852
		for (int i = 0; i < 2; i++) {
			ChooseCountry item = new ChooseCountry();
			if (i == 0) {
				item.setCountry_name("中国");
				item.setCountry_code("86");
			} else if (i == 1) {
				item.setCountry_name("香港行政区");
				item.setCountry_code("852");
			}
			list.add(item);
		}
	}
}
