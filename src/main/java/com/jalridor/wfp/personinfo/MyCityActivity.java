/*
 * Lets the user set a city, either by picking one in SelectCityActivity or by taking it from the
 * current Baidu location, and shows it in textView_city. Province and city pass to and from the
 * picker through the static fields AndroidMethod.mCurrentProviceName, mCurrentCityName and
 * mCurrentDistrictName: popSelectCity writes them from the label, and onActivityResult reads them
 * back. The label holds "province city" separated by one space, or the city alone when the
 * province is "直辖市" or "特别行政区". Leaving the screen returns the trimmed label as "result", with
 * flag 0 for back and 1 for save.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidumap.MyBaiduLocation;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.setup.SelectCityActivity;
import com.jalridor.wfpapk.R;

public class MyCityActivity extends Activity implements OnClickListener {
	private LinearLayout back_actionBar;
	private LinearLayout title_linner;
	private LinearLayout ll_city;
	private ImageView imageView_pos;
	private TextView textView_city;
	private EditText editText_address;

	private MyBaiduLocation myBaiduLocation;
	private Intent intent;
	private Boolean selectCityPop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_city);

		intent = this.getIntent();
		// The "text" extra is the initial city; it may be null, which leaves
		// the label empty.
		String city = intent.getStringExtra("text");
		String actionBarTitle = intent.getStringExtra("actionBarTitle");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		// A missing or blank title leaves the title empty.
		if (actionBarTitle != null && actionBarTitle.trim().length() > 0) {
			title.setText(actionBarTitle);
		} else {
			title.setText("");
		}
		back_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		// The back arrow returns flag 0, and the save area below returns flag 1; both results are
		// RESULT_OK.
		back_actionBar.setOnClickListener(new OnClickListener() {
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

		TextView textView11 = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title11);
		textView11.setText("保存");
		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.title_linner);
		title_linner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});

		ll_city = (LinearLayout) findViewById(R.id.ll_city);
		textView_city = (TextView) findViewById(R.id.textView_city);
		imageView_pos = (ImageView) findViewById(R.id.imageView_pos);
		textView_city.setText(city);
		editText_address = (EditText) findViewById(R.id.editText_address);

		ll_city.setOnClickListener(this);
		imageView_pos.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_city:
			popSelectCity();
			break;
		case R.id.imageView_pos: {
			// addr is null until the location has a result, so the user is asked to wait and
			// nothing changes.
			String addr = MyBaiduLocation.getBaiduLocation(this).locationInfo.addr;
			if (addr == null) {
				// no fix has arrived yet
				Toast.makeText(this, "定位中，请稍后...", Toast.LENGTH_SHORT).show();
				break;
			}
			String provice = "";
			String city = "";
			// indexOf > 0 needs the marker past the first character. For example, "广东省深圳市南山区"
			// gives provice "广东省", temp "深圳市南山区" and city "深圳市". If no "市" follows "省", indexOf
			// returns -1, so the substring ends at 0 and city is "". Without "省", "北京市朝阳区" gives
			// city "北京市" and provice "".
			if (addr.indexOf("省") > 0) {
				provice = addr.substring(0, addr.indexOf("省") + 1);
				String temp = addr.substring(addr.indexOf("省") + 1);
				city = temp.substring(0, temp.indexOf("市") + 1);
			} else if (addr.indexOf("市") > 0) {
				city = addr.substring(0, addr.indexOf("市") + 1);
			}

			AndroidMethod.mCurrentProviceName = provice;
			AndroidMethod.mCurrentCityName = city;
			// For these cities the label shows the city alone, which is the one-token form that
			// popSelectCity maps back to "直辖市".
			if (addr.contains("北京市") || addr.contains("上海市")
					|| addr.contains("天津市") || addr.contains("重庆市")) {
				AndroidMethod.mCurrentProviceName = "直辖市";
				textView_city.setText(city);
			} else if (addr.contains("香港") || addr.contains("澳门")) {
				AndroidMethod.mCurrentProviceName = "特别行政区";
				textView_city.setText(city);
			} else {
				AndroidMethod.mCurrentProviceName = provice;
				AndroidMethod.mCurrentCityName = city;
				textView_city.setText(provice + " " + city);
			}

			editText_address.setText(addr);
			break;
		}
		}
	}

	private void popSelectCity() {
		selectCityPop = true;
		Intent intent = new Intent(this, SelectCityActivity.class);

		String curCity = textView_city.getText().toString();
		// A split on one space gives 3 tokens (province, city, district), 2 tokens (province,
		// city) or 1 token (city only). An empty label splits to [""], so the city name becomes
		// "".
		String[] sz = curCity.split(" ");
		if (sz.length == 3) {
			AndroidMethod.mCurrentProviceName = sz[0];
			AndroidMethod.mCurrentCityName = sz[1];
			AndroidMethod.mCurrentDistrictName = sz[2];
		} else if (sz.length == 2) {
			AndroidMethod.mCurrentProviceName = sz[0];
			AndroidMethod.mCurrentCityName = sz[1];
		} else if (sz.length == 1) {
			String cityName = sz[0];
			if (cityName.equals("北京市") || cityName.equals("上海市")
					|| cityName.equals("天津市") || cityName.equals("重庆市")) {
				AndroidMethod.mCurrentProviceName = "直辖市";
			}
			if (cityName.equals("香港") || cityName.equals("澳门")) {
				AndroidMethod.mCurrentProviceName = "特别行政区";
			}
			AndroidMethod.mCurrentCityName = sz[0];
		}
		// Request code 12 must match the check in onActivityResult.
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, for example when the picker is closed without one, leaves the label
		// unchanged.
		if (data == null) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		} else {
			data.getIntExtra("flag", 0);
			if (requestCode == 12
					&& resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "city change", Toast.LENGTH_SHORT).show();
				String userCity = "";
				// Province and city come from the AndroidMethod statics, not from data. The label
				// and CommonField.userCity become "province city", or the city alone for the two
				// special provinces.
				String provice = AndroidMethod.mCurrentProviceName;
				String city = AndroidMethod.mCurrentCityName;
				userCity = provice + " " + city;

				city.substring(city.length() - 1);
				if (provice.equals("直辖市") || provice.equals("特别行政区")) {
					userCity = city;
				}

				CommonField.userCity = userCity;
				textView_city.setText(userCity);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the same result as the back arrow. Every key reports
		// false, so the event counts as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		return false;
	}

	public void back(int flag) {
		Intent intent = new Intent();
		// The label is trimmed before it is returned, so a city alone carries no stray space.
		String result = textView_city.getText().toString().trim();
		intent.putExtra("flag", flag);
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}
}
