/*
 * Shows one saved address for editing and sends the changes to the server. The address arrives as
 * a serialized entity in the launching intent and fills the contact, phone, zip, street and region
 * fields. A map screen or a region picker can replace parts of it through onActivityResult. A map
 * result also queues an adcode lookup through the handler, which later rewrites the region text
 * and IDs. The save button validates the input and calls update. The screen's own exits all go
 * through back, which returns the trimmed street text and a flag showing whether a save succeeded.
 */
package com.jalridor.wfp.myaddress;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfpapk.R;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyCityActivity2 extends Activity implements View.OnClickListener{

	/**
	 * 我的地址(二)
	 **/
	private LinearLayout back_actionBar;
	private LinearLayout title_linner;
	private LinearLayout ll_location;
	private LinearLayout ll_more;
	private LinearLayout ll_area2;
	private LinearLayout ll_hide;
	private ImageView ll_more_img;
	private EditText linkman;
	private EditText phonenumber;
	private EditText zipcode;
	private EditText particular_address;
	private TextView hand_input;

	/**
	 * Toggle for the ll_more section: 0 means it is currently shown, 1 means it is collapsed.
	 */
	private int isHide = 0;

	private TextView area;
	private static final int XX_ADDRESS = 11;
	/**
	 * Request codes that onActivityResult uses to tell the map screen's result from the region
	 * picker's.
	 */
	private static final int GO_MODIFY_CODE = 12;
	private static final int GO_GET_AREA_CODE = 13;

	private GetAddressResult entity;
	private String text;
	/**
	 * Coordinate text sent with the update as two numbers separated by a space. It starts empty
	 * and is emptied again when the region changes.
	 */
	private String xy="";

	/**
	 * Region IDs sent by update(). They start null and are set only by the region picker result or
	 * by the adcode lookup.
	 */
	private String countryID;
	private String provinceId;
	private String cityId;
	private String districtId;

	private RestAdapter restAdapter;
	private WPService service;

	private String sessionId;
	private SessionManager session;
	private String domain;
	/**
	 * City code from the map result, read by the handler when message 1 arrives.
	 */
	private String adCode;
	/**
	 * Message 1 runs the adcode lookup later on the main thread, after onActivityResult has stored
	 * adCode. Any other message code is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getAreaByAdcode(adCode);
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// text is also overwritten later by the map result.
		entity = (GetAddressResult) intent.getSerializableExtra("entity");
		text = intent.getStringExtra("text");

		setContentView(R.layout.activity_my_city2);

		ll_location = (LinearLayout) findViewById(R.id.ll_location);
		ll_location.setOnClickListener(this);

		ll_area2 = (LinearLayout) findViewById(R.id.ll_area2);
		ll_area2.setOnClickListener(this);

		linkman = (EditText) findViewById(R.id.editText_linkman);
		phonenumber = (EditText) findViewById(R.id.editText_phonenumber);
		zipcode = (EditText) findViewById(R.id.editText_zipcode);
		particular_address = (EditText) findViewById(R.id.edittext_particular_address);
		area = (TextView) findViewById(R.id.textView_area);

		setActionBar();
		setMessage();
		
		// Builds the first xy from the stored point, with the larger value first: latitude 31.2
		// and longitude 121.5 give "121.5 31.2". parseDouble throws if either stored value is not
		// a number.
		if (entity.item.locgeo_baidu!=null && !"".equals(entity.item.locgeo_baidu)) {
			// 较大的值放在前面
			double latitude=Double.parseDouble(entity.item.locgeo_baidu.latitude);
			double longitude=Double.parseDouble(entity.item.locgeo_baidu.longitude);
			if (latitude>longitude) {
				xy=latitude+" "+longitude;
			}else {
				xy=longitude+" "+latitude;
			}
			
		}
	}

	public void setActionBar() {

		ActionBar actionBar = getActionBar();
		// 设置actionBar 可以自定义布局
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM); // actionbar
		// 要显示,必须
		// Provide a custom layout
		actionBar.setCustomView(R.layout.actionbar_common6);// 这就是那个“自定义布局”

		// 得到这个自定义布局上的组件
		TextView title =(TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText("我的地址");
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.back_actionBar);

		// The back bar closes without saving, with flag 0.
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;

				}
			}
		});

		TextView save =(TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		save.setText("保存");
		
		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.title_linner);
		title_linner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unchanged data just closes with flag 0. Changed data must pass the mobile-number
				// check and have a zip of exactly six characters: "100080" passes, while "10008"
				// shows an error and nothing is sent. Only the length is checked.
				if (isDataUpdated()) {
					// 验证手机号码格式是不是正确

					if (AndroidMethod.isMobileNO(phonenumber.getText()
							.toString())) {
						if (zipcode.getText().toString().length() == 6) {
							update();
						} else {
							Toast.makeText(MyCityActivity2.this, "邮政编码格式错误", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MyCityActivity2.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					}

				} else {
					back(0);
				}
			}

		});
	}

	public void setMessage() {
		if (entity != null) {

			// Each null stored value shows as an empty box.
			if (entity.item.contact_name != null) {
				linkman.setText(entity.item.contact_name + "");
			} else {
				linkman.setText("");
			}

			if (entity.item.m_number != null) {
				phonenumber.setText(entity.item.m_number + "");
			} else {
				phonenumber.setText("");
			}

			if (entity.item.zip_code != null) {
				zipcode.setText(entity.item.zip_code + "");
			} else {
				zipcode.setText("");
			}

			if (entity.item.street_name != null) {
				particular_address.setText(entity.item.street_name + "");
			} else {
				particular_address.setText("");
			}

			// The four region names are kept, with null replaced by "", because isDataUpdated
			// rebuilds the same joined text to detect a region change.
			countryname = entity.item.countryname;
			provincename = entity.item.provincename;
			cityname = entity.item.cityname;
			districtname = entity.item.districtname;

			if (countryname == null) {
				countryname = "";
			}
			if (provincename == null) {
				provincename = "";
			}
			if (cityname == null) {
				cityname = "";
			}
			if (districtname == null) {
				districtname = "";
			}

			area.setText(countryname + provincename + cityname + districtname);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// When a stored point exists, it is passed both as a LatLng and as separate x (latitude)
		// and y (longitude) doubles. Otherwise the map opens with no extras.
		case R.id.ll_location:
			// 进入地图界面

			if (entity.item.locgeo_baidu!=null && !"".equals(entity.item.locgeo_baidu)) {
				
				intent.putExtra("latlng", new LatLng(Double.parseDouble(entity.item.locgeo_baidu.latitude), Double.parseDouble(entity.item.locgeo_baidu.longitude))); 
				intent.putExtra("x", Double.parseDouble(entity.item.locgeo_baidu.latitude));
				intent.putExtra("y", Double.parseDouble(entity.item.locgeo_baidu.longitude));
			}
			
			intent.setClass(this, LocationActivity.class);
			startActivityForResult(intent, GO_MODIFY_CODE);
			break;
		case R.id.ll_more:

			// Flips between collapsed and expanded and swaps the arrow image to match.
			if (isHide == 0) {
				isHide = 1;
				ll_hide.setVisibility(View.GONE);
				ll_more_img.setImageResource(R.drawable.xiala_down);
			} else {
				isHide = 0;
				ll_hide.setVisibility(View.VISIBLE);
				ll_more_img.setImageResource(R.drawable.xiala_top);
			}
			break;
		case R.id.ll_area2:
			// The picker receives the entity's stored IDs, not any chosen since, and answers under
			// GO_GET_AREA_CODE.
			intent.setClass(this, UpdateMyCityActivity.class);
			intent.putExtra("country_id", entity.item.country_id);
			intent.putExtra("province_id", entity.item.province_id);
			intent.putExtra("city_id", entity.item.city_id);
			intent.putExtra("district_id", entity.item.district_id);
			startActivityForResult(intent, GO_GET_AREA_CODE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results that carry no intent are ignored.
		if (data != null) {
			// For a map result, the street field and xy change at once. The region text and IDs
			// wait for the adcode lookup queued through the handler.
			if (requestCode == GO_MODIFY_CODE && resultCode == RESULT_OK) {
				text = data.getStringExtra("address");// 地址
				adCode = data.getStringExtra("adCode");// 城市编码
				xy = data.getStringExtra("xy");// x轴y轴
				handler.sendEmptyMessage(1);
				particular_address.setText(text);

			}
			if (requestCode == GO_GET_AREA_CODE && resultCode == RESULT_OK) {
				countryID = data.getStringExtra("countryId");
				provinceId = data.getStringExtra("provinceId");
				cityId = data.getStringExtra("cityId");
				districtId = data.getStringExtra("districtId");

				String country = data.getStringExtra("country");
				String province = data.getStringExtra("province");
				String city = data.getStringExtra("city");
				String district = data.getStringExtra("district");

				String addr = country + province + city + district;

				// A new region makes the old street and point invalid: the street is blanked and
				// xy emptied, so update() sends no coordinates unless the map is used again.
				// Picking the same region keeps both.
				if (!area.getText().toString().equals(addr)) {
					area.setText(country + province + city + district);
					particular_address.setText("");
					xy="";
				}

			}
		}
	}

	/**
	 * 根据adcode获取地区
	 * 
	 * @param adCode
	 */
	public void getAreaByAdcode(String adCode) {
		session = new SessionManager(getApplicationContext());
		domain = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");

		restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(domain).build();

		service = restAdapter.create(WPService.class);
		AdCodeRequest request = new AdCodeRequest();
		request.adcode = adCode;

		service.getAreaByAdcode(sessionId, request, new retrofit.Callback<AdCodeResult>() {

			@Override
			public void success(AdCodeResult result, Response response) {
				// Only the first match is used. Its region_parent_ids are read with index 0 as the
				// city, 1 as the province and 2 as the country, so the array needs at least three
				// entries. region_id itself becomes the district. A null or empty item list leaves
				// the fields untouched.
				if (result.item != null && result.item.size() > 0) {
					area.setText(result.item.get(0).region_full_name);

					countryID = result.item.get(0).region_parent_ids[2] + "";
					provinceId = result.item.get(0).region_parent_ids[1] + "";
					cityId = result.item.get(0).region_parent_ids[0] + "";
					districtId = result.item.get(0).region_id + "";

				}

			}

			@Override
			public void failure(RetrofitError error) {
				// A failed lookup only shows a toast. The area text and the IDs keep their
				// previous values.
				Toast.makeText(MyCityActivity2.this, "failure", Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes through back(0), so the caller still receives the street text. The
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 响应返回
			back(0);
		}
		return false;
	}

	/**
	 * Always reports RESULT_OK. flag is 1 after a successful save and 0 otherwise, and result
	 * holds the trimmed street text.
	 */
	public void back(int flag) {

		Intent intent = new Intent();

		String text = particular_address.getText().toString().trim();
		intent.putExtra("flag", flag);
		intent.putExtra("result", text);
		setResult(RESULT_OK, intent);
		this.finish();

	}

	private String countryname;
	private String provincename;
	private String cityname;
	private String districtname;

	/**
	 * 更新我的地址
	 */
	private void update() {
		String str_linkman = linkman.getText().toString() + "";
		String str_phonenumber = phonenumber.getText().toString() + "";
		String str_zipcode = zipcode.getText().toString() + "";
		String str_particular_address = particular_address.getText().toString() + "";

		// Domain and SessionId are read from the session on every call, as in getAreaByAdcode.
		session = new SessionManager(getApplicationContext());
		domain = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");

		restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(domain).build();

		UpdateLocationEntity request = new UpdateLocationEntity();
		request.geoloc_id = "54";
		request.uuid = "DB92A2D0-520D-5A9E-B112-F596591704B6";
		request.item.m_number = str_phonenumber;
		request.item.zip_code = str_zipcode;
		request.item.contact_name = str_linkman;
		request.item.street_name = str_particular_address;
		request.item.country_id = countryID;
		request.item.province_id = provinceId;
		request.item.city_id = cityId;
		// Only an empty districtId becomes "-1". A null one, left when no region was picked or
		// looked up, is sent as null.
		if (!"".equals(districtId)) {
			request.item.district_id = districtId;
		} else {
			request.item.district_id = "-1";
			Log.e("msgmsg", "dfa");
		}

		request.xy = xy;

		service = restAdapter.create(WPService.class);

		service.updateMyAddress(sessionId, request, new retrofit.Callback<UpdateLocationEntityResult>() {

			@Override
			public void success(UpdateLocationEntityResult result, Response response) {

				// Success closes the screen with flag 1. Failure is only logged and leaves the
				// user on the form.
				back(1);
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e("text", "失败");
			}

		});
	}

	/**
	 * Compares each field with the loaded entity by exact string match. A null stored value counts
	 * as changed, because setMessage shows it as "" and "".equals(null) is false. So an address
	 * with no stored contact name always reports an update.
	 */
	public boolean isDataUpdated() {
		boolean isUpdated = false;

		String str = countryname + provincename + cityname + districtname;

		if (!linkman.getText().toString().equals(entity.item.contact_name) || !phonenumber.getText().toString().equals(entity.item.m_number) 
				|| !zipcode.getText().toString().equals(entity.item.zip_code) || !area.getText().toString().equals(str) 
				|| !particular_address.getText().toString().equals(entity.item.street_name)) {
			isUpdated = true;
		}
		return isUpdated;
	}

}
