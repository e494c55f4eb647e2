/*
 * Lets the user pick a city and returns the chosen text to the caller. onCreate shows the passed
 * text and at once opens SelectCityActivity, first seeding AndroidMethod's static province, city
 * and district from that text. When the picker returns OK, the display is rebuilt from those
 * statics and also stored in CommonField.userCity. The location icon instead fills the city from
 * the current street address. Back, from the action bar or the key, returns flag 0, and save
 * returns flag 1; both send RESULT_OK with the trimmed displayed text.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidumap.MyBaiduLocation;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.setup.SelectCityActivity;
import com.jalridor.wfpapk.R;

public class EditCityActivity extends Activity implements View.OnClickListener {
	private LinearLayout title_linner;
	private LinearLayout back_actionBar;
	private Intent intent;

	private TextView textView_city;
	private ImageView imageView_pos;
	private MyBaiduLocation myBaiduLocation;
	private Boolean selectCityPop = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_city);
		intent = getIntent();
		String text = intent.getStringExtra("text");
		// A missing or blank extra is shown as an empty city.
		if (text == null || text.trim().length() == 0) {
			text = "";
		}
		String actionBarTitle = intent.getStringExtra("actionBarTitle");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		View view = actionBar.getCustomView();
		TextView textView_title = (TextView) view
				.findViewById(R.id.textView_title);
		if (actionBarTitle != null && actionBarTitle.trim().length() > 0) {
			textView_title.setText(actionBarTitle);
		} else {
			textView_title.setText("");
		}

		back_actionBar = (LinearLayout) view.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;
				default:
					break;
				}
			}
		});

		TextView textView_title11 = (TextView) view
				.findViewById(R.id.textView_title11);
		textView_title11.setText("保存");

		title_linner = (LinearLayout) view.findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Save differs from back only in the flag it returns.
				back(1);
			}
		});

		// 初始化位置
		textView_city = (TextView) findViewById(R.id.textView_city);
		imageView_pos = (ImageView) findViewById(R.id.imageView_pos);
		textView_city.setText(text);
		textView_city.setOnClickListener(this);
		imageView_pos.setOnClickListener(this);

		// The picker opens as soon as the screen is created, so the user goes straight to
		// choosing.
		popSelectCity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_city:
			popSelectCity();
			break;

		case R.id.imageView_pos:

			String s_address = MyBaiduLocation.getBaiduLocation(this).locationInfo.addr;
			// A null address means the location helper has no fix yet, so only a wait message is
			// shown.
			if (s_address == null) {
				// no fix has arrived yet
				Toast.makeText(this, "定位中，请稍后...", Toast.LENGTH_SHORT).show();
				break;
			}
			
			
			String pos_province = "";
			String pos_city = "";

			// indexOf > 0 requires the marker after the first character. For "浙江省杭州市西湖区" the
			// province is "浙江省" and the city "杭州市". If no 市 follows the 省, indexOf gives -1, and
			// -1 + 1 = 0 leaves the city empty.
			if (s_address.indexOf("省") > 0) {
				pos_province = s_address.substring(0, s_address.indexOf("省") + 1);
				
				String s_temp = s_address.substring(s_address.indexOf("省") + 1);
				pos_city = s_temp.substring(0, s_temp.indexOf("市") + 1);		
				
			} else if (s_address.indexOf("市") > 0) {
				
				pos_city = s_address.substring(0, s_address.indexOf("市") + 1);				
			}
			AndroidMethod.mCurrentProviceName = pos_province;
			AndroidMethod.mCurrentCityName = pos_city;

			// For the four municipalities the province becomes the municipality label and only the
			// city is shown. For example, "北京市海淀区" shows "北京市".
			if (s_address.contains("北京市") || s_address.contains("上海市")
					|| s_address.contains("天津市") || s_address.contains("重庆市")) {
				AndroidMethod.mCurrentProviceName = "直辖市";

				textView_city.setText(pos_city);
			} else if (s_address.contains("香港") || s_address.contains("澳门")) {
				// Only pos_city is shown here, and it is empty when the address holds no 市.
				AndroidMethod.mCurrentProviceName = "特别行政区";

				textView_city.setText(pos_city);
			} else {
				AndroidMethod.mCurrentProviceName = pos_province;
				AndroidMethod.mCurrentCityName = pos_city;
				textView_city.setText(pos_province + " " + pos_city);
			}

			break;
		}
	}

	private void popSelectCity() {
		selectCityPop = true;
		Intent intent = new Intent(this, SelectCityActivity.class);
		String temp_city = textView_city.getText().toString();
		
		// The display text is split on single spaces, and the part count decides which statics are
		// seeded. Three parts set province, city and district, and two set province and city. One
		// part sets the city and, for a municipality or special region, the province label. Empty
		// text gives one empty part, so the city becomes "".
		String[] arr_user_city = temp_city.split(" ");

		
		if (arr_user_city.length == 3) {
			AndroidMethod.mCurrentProviceName = arr_user_city[0];
			AndroidMethod.mCurrentCityName = arr_user_city[1];
			AndroidMethod.mCurrentDistrictName = arr_user_city[2];
		} else if (arr_user_city.length == 2) {
			AndroidMethod.mCurrentProviceName = arr_user_city[0];
			AndroidMethod.mCurrentCityName = arr_user_city[1];
		} else if (arr_user_city.length == 1) {
			
			String cityName = arr_user_city[0];
			if(cityName.equals("北京市") 		    || cityName.equals("上海市")
					|| cityName.equals("天津市") || cityName.equals("重庆市")){
				AndroidMethod.mCurrentProviceName = "直辖市";
			}
			if (cityName.equals("香港")|| cityName.equals("澳门")) {
				AndroidMethod.mCurrentProviceName = "特别行政区";
			}
			
			AndroidMethod.mCurrentCityName = arr_user_city[0];
		}
		// Request code 12 is the one onActivityResult matches.
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data intent is ignored completely, so the display stays unchanged.
		if (data != null) {
			data.getIntExtra("flag", 0);

			if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "city change", Toast.LENGTH_SHORT).show();
				// Builds "province city" from the statics, which must hold the picker's choice by
				// now. Municipalities and special regions show only the city.
				String strUserCity = AndroidMethod.mCurrentProviceName + " " +   AndroidMethod.mCurrentCityName;
				AndroidMethod.mCurrentCityName.substring(
						AndroidMethod.mCurrentCityName.length() - 1);
				
				if (AndroidMethod.mCurrentProviceName.equals("直辖市") || AndroidMethod.mCurrentProviceName.equals("特别行政区")) {
					strUserCity = AndroidMethod.mCurrentCityName;
				} 
				// The shared user city is updated only on a successful pick, not by the location
				// icon.
				CommonField.userCity = strUserCity;
				textView_city.setText(strUserCity);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back(0) already sets the result and finishes the screen.
			back(0);
		}
		return false;
	}

	/**
	 * Both flags return RESULT_OK with the same text; the caller tells save (1) from back (0) only
	 * by the flag.
	 */
	public void back(int flag) {
		Intent intent = new Intent();
		String result = textView_city.getText().toString().trim();// 返回内容
		intent.putExtra("flag", flag);
		intent.putExtra("result", result);
		this.setResult(RESULT_OK, intent);
		this.finish();

	}

}
