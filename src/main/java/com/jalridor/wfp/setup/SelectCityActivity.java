/*
 * Fills three chained wheels from the server. onCreate asks for the provinces. Each time the
 * province or city wheel settles on an item, onChanged loads that item's children into the next
 * wheel. show turns each wheel to the name saved from the last pick, so reopening starts at that
 * pick, and the submit button reads the names at the current positions. The contents of the wheels
 * live in the provinces, cities and districts lists, which are replaced as each reply arrives.
 */
package com.jalridor.wfp.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.myaddress.ListWheelAdapter;
import com.jalridor.wfp.myaddress.RegionRequest;
import com.jalridor.wfp.myaddress.RegionResult;
import com.jalridor.wfp.myaddress.RegionResult2;
import com.jalridor.wfp.widget.wheelview.OnWheelChangedListener;
import com.jalridor.wfp.widget.wheelview.WheelView;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Popup wheels for province, city and district over the regions the server gives. The names come in
 * and go back through AndroidMethod.mCurrentProviceName, mCurrentCityName and mCurrentDistrictName;
 * "确定" returns RESULT_OK.
 */
public class SelectCityActivity extends Activity implements OnWheelChangedListener {
	private WheelView province;
	private WheelView city;
	private WheelView district;
	private List<RegionResult.item> provinces = new ArrayList<RegionResult.item>();
	private List<RegionResult.item> cities = new ArrayList<RegionResult.item>();
	private List<RegionResult.item> districts = new ArrayList<RegionResult.item>();
	private WPService service;
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		province = (WheelView) findViewById(R.id.id_province);
		city = (WheelView) findViewById(R.id.id_city);
		district = (WheelView) findViewById(R.id.id_district);
		// The district wheel gets no listener because no level below it is loaded.
		province.addChangingListener(this);
		city.addChangingListener(this);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// name gives "" when a wheel's list has no item at its position, for example
				// before the districts have arrived.
				AndroidMethod.mCurrentProviceName = name(provinces, province);
				AndroidMethod.mCurrentCityName = name(cities, city);
				AndroidMethod.mCurrentDistrictName = name(districts, district);
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});

		SessionManager session = new SessionManager(getApplicationContext());
		sessionId = session.getUserDetails().get("SessionId");
		service = new RestAdapter.Builder().setEndpoint(session.getUserDetails().get("Domain")).build()
				.create(WPService.class);
		// region_type 1: the provinces
		RegionRequest request = new RegionRequest();
		request.setRegion_type("1");
		service.getCountry(sessionId, request, new Callback<RegionResult2>() {
			public void success(RegionResult2 result, Response response) {
				// Replacing the list and calling show turns the province wheel, which in turn
				// starts the city request.
				provinces = result.item;
				show(province, provinces, AndroidMethod.mCurrentProviceName);
			}

			public void failure(RetrofitError error) {
				Toast.makeText(SelectCityActivity.this, "获取地区失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Fills the wheel and turns it to the named item (else the first), which loads the next level. */
	private void show(WheelView wheel, List<RegionResult.item> items, String name) {
		wheel.setViewAdapter(new ListWheelAdapter(this, items));
		int index = 0;
		// There is no break, so if a name occurs twice the last match wins. A name that is not
		// found leaves index 0.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).region_name.equals(name)) {
				index = i;
			}
		}
		// setCurrentItem raises onChanged only when the index differs. Without this manual call, a
		// wheel already at the target (say 0 after a new adapter) would never load the next level.
		if (wheel.getCurrentItem() == index) {
			onChanged(wheel, index, index);
		} else {
			wheel.setCurrentItem(index);
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The size checks keep the lookup inside the list the wheel currently shows.
		if (wheel == province && newValue < provinces.size()) {
			load(city, provinces.get(newValue).region_id, AndroidMethod.mCurrentCityName);
		} else if (wheel == city && newValue < cities.size()) {
			load(district, cities.get(newValue).region_id, AndroidMethod.mCurrentDistrictName);
		}
	}

	private void load(final WheelView wheel, String regionId, final String name) {
		RegionRequest request = new RegionRequest();
		request.setRegion_id(regionId);
		service.getArea(sessionId, request, new Callback<RegionResult>() {
			public void success(RegionResult result, Response response) {
				if (wheel == city) {
					cities = result.child_items;
					// The district wheel is emptied before the new cities are shown, so a submit
					// before the districts reply gives "" rather than a district of the previous
					// city.
					districts = new ArrayList<RegionResult.item>();
					district.setViewAdapter(new ListWheelAdapter(SelectCityActivity.this, districts));
					show(city, cities, name);
				} else {
					districts = result.child_items;
					// The saved name is tried at every level. After the user turns to another
					// province, the old city name usually does not match, so index 0 is chosen.
					show(district, districts, name);
				}
			}

			public void failure(RetrofitError error) {
				Toast.makeText(SelectCityActivity.this, "获取地区失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static String name(List<RegionResult.item> items, WheelView wheel) {
		return wheel.getCurrentItem() < items.size() ? items.get(wheel.getCurrentItem()).region_name : "";
	}
}
