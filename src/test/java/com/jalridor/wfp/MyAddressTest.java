/*
 * Robolectric tests that drive the address screens against a local BackendServer: the address
 * form, the map picker, the place search and the region wheels. setUp creates user alice, signs in
 * and opens the main screen. It also drops the static geocoder and seeds ShadowPlaces with two
 * places near one point, and tearDown undoes all of this. Each next screen is built from the
 * intent the previous screen started. The `started` map lets handBack pass a screen's result to
 * its caller. What a save stored is read back from the server over Retrofit, using the session id
 * from SessionManager.
 */
package com.jalridor.wfp;

import static com.jalridor.wfp.ChatTest.await;
import static com.jalridor.wfp.MeTest.find;
import static com.jalridor.wfp.MeTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.baidu.baidumap.MyBaiduLocation;
import com.jalridor.wfp.host.ShadowPlaces;
import com.jalridor.wfp.model.GaodePositionListItem;
import com.jalridor.wfp.myaddress.AddressRequest;
import com.jalridor.wfp.myaddress.GetAddressResult;
import com.jalridor.wfp.myaddress.LocationActivity;
import com.jalridor.wfp.myaddress.MyCityActivity2;
import com.jalridor.wfp.myaddress.SearchLocationActivity;
import com.jalridor.wfp.myaddress.UpdateLocationEntity;
import com.jalridor.wfp.myaddress.UpdateLocationEntityResult;
import com.jalridor.wfp.myaddress.UpdateMyCityActivity;
import com.jalridor.wfp.personinfo.BasicInfoActivity;
import com.jalridor.wfp.personinfo.EditCityActivity;
import com.jalridor.wfp.personinfo.UserSetupActivity;
import com.jalridor.wfp.setup.SelectCityActivity;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.widget.wheelview.WheelView;
import com.jalridor.wfpapk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** My address and its pickers: the form, the map, the place search and the region wheels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlaces.class)
public class MyAddressTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private ChatNewActivity main;
	/**
	 * Holds the intent of each activity built by open, so handBack can hand it back as the
	 * request. Screens built from peekNextStartedActivity are not in it; their intent is still
	 * queued on the caller's shadow.
	 */
	private final java.util.Map<Activity, Intent> started = new java.util.HashMap<Activity, Intent>();

	@Before
	public void setUp() throws Exception {
		// The login form and both Retrofit calls take their endpoint from server.domain().
		server = BackendServer.start(0);
		server.addUser("alice", "secret");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		// The click starts sign-in, and open below waits until the app starts its next screen, so
		// the login has to succeed first.
		login.findViewById(R.id.sign_in_button).performClick();
		main = open(ChatNewActivity.class);
		// Without this, a geocoder made earlier would be kept, and this test's ShadowPlaces setup
		// might not be used.
		newGeocoder();
		ShadowPlaces.places.clear();
		// The map fix used below is 30.27, 120.16. This place is 0.008 latitude and 0.003
		// longitude away, against 0.012 and 0.006 for the second one, so it is listed first as the
		// nearest.
		ShadowPlaces.places.add(place("西湖文化广场", "浙江省杭州市西湖区西湖文化广场", 30.278, 120.163, "330106"));
		ShadowPlaces.places.add(place("湖滨银泰", "浙江省杭州市上城区湖滨银泰", 30.258, 120.166, "330102"));
	}

	@After
	public void tearDown() throws Exception {
		// Resetting here too means the next test does not start with a geocoder or places left
		// over from this one.
		newGeocoder();
		ShadowPlaces.places.clear();
		server.stop();
	}

	/** The app's one Geocoder (a static) is made again, with the shadow of the test that uses it. */
	static void newGeocoder() throws Exception {
		// getDeclaredField throws NoSuchFieldException if the library has no field of this name,
		// which makes setUp fail.
		java.lang.reflect.Field f = com.amap.api.location.LocationManagerProxy.class.getDeclaredField("geocoder");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The screen started last, started as the phone does. */
	private <T extends Activity> T open(Class<T> type) throws Exception {
		// A one-element array, because the lambda passed to await cannot assign a local variable.
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// intent is opened only once. await keeps polling until one appears.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Fails at once if the app started some other screen.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		// The screen is built with the real intent, so its extras reach it, and setup takes it
		// through create, start and resume.
		T a = Robolectric.buildActivity(type, next[0]).setup().get();
		started.put(a, next[0]);
		return a;
	}

	/**
	 * The adcode travels in the extras Bundle under "adcode". The map and search tests expect it
	 * back as the screens' adCode result extra.
	 */
	static Address place(String name, String line, double lat, double lon, String adcode) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lon);
		Bundle extras = new Bundle();
		extras.putString("adcode", adcode);
		a.setExtras(extras);
		return a;
	}

	/** The address as the profile gets it (BasicInfoActivity.getAddress). */
	private GetAddressResult address() throws Exception {
		final GetAddressResult[] r = new GetAddressResult[1];
		AddressRequest request = new AddressRequest();
		request.setGeoloc_id(54);
		request.setUuid("DB92A2D0-520D-5A9E-B112-F596591704B6");
		// The call returns at once; await then polls until the success callback has stored the
		// result in r[0].
		new RestAdapter.Builder().setEndpoint(server.domain()).build().create(WPService.class).getAddress(
				(String) new SessionManager(app).getUserDetails().get("SessionId"), request, new Callback<GetAddressResult>() {
					public void success(GetAddressResult result, Response response) {
						r[0] = result;
					}

					public void failure(RetrofitError error) {
						throw error;
					}
				});
		await(() -> r[0] != null);
		return r[0];
	}

	/** The profile screen from the "我" page, once it has the rows and the address. */
	private BasicInfoActivity profile() throws Exception {
		main.findViewById(R.id.tab_me).performClick();
		tap(main.findViewById(R.id.listView_personinfo), "个人资料");
		BasicInfoActivity profile = open(BasicInfoActivity.class);
		await(() -> find(profile.getWindow().getDecorView(), "我的地址") != null);
		// The sleep lets background loading finish. idle then runs the main-thread work it posted,
		// so the address row is filled before any tap.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return profile;
	}

	/** My address, from the profile's "我的地址" row. */
	private MyCityActivity2 myAddress(BasicInfoActivity profile) throws Exception {
		tap(profile.getWindow().getDecorView(), "我的地址");
		return open(MyCityActivity2.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void save(Activity a) {
		// title_linner in the action bar's custom view acts as the save or confirm button on every
		// screen these tests use.
		a.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
	}

	/** Hands the started screen's result back to the screen that started it. */
	private void handBack(Activity from, Activity to) {
		// A result only counts once the screen has finished itself.
		assertTrue(from.isFinishing());
		// For screens built from peekNextStartedActivity, the intent is still queued on the
		// caller's shadow, and this call takes it off.
		Intent request = started.containsKey(from) ? started.remove(from) : shadowOf(to).getNextStartedActivity();
		// Calls the caller's onActivityResult with the code and intent set by setResult. The idle
		// then runs whatever that posted.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myAddressIsRefusedWithABadPhoneOrZipAndSavedOtherwise() throws Exception {
		BasicInfoActivity profile = profile();
		MyCityActivity2 a = myAddress(profile);
		type(a, R.id.editText_linkman, "王小明");
		// Seven digits, which is rejected as a phone number. The four-digit zip below is rejected
		// as well, and the screen stays open.
		type(a, R.id.editText_phonenumber, "1380013");
		type(a, R.id.editText_zipcode, "310000");
		type(a, R.id.edittext_particular_address, "文三路1号");
		save(a);
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.editText_phonenumber, "13800138000");
		type(a, R.id.editText_zipcode, "3100");
		save(a);
		assertEquals("邮政编码格式错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		type(a, R.id.editText_zipcode, "310000");
		save(a);
		await(() -> a.isFinishing());
		// A default of 0 makes a missing flag fail. Default 1 on the unchanged save below means
		// that extra must be present and equal to 0.
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("flag", 0));
		assertEquals("文三路1号", shadowOf(a).getResultIntent().getStringExtra("result"));
		handBack(a, profile);
		// the profile shows the street; the server keeps the address
		await(() -> find(profile.getWindow().getDecorView(), "文三路1号") != null);
		GetAddressResult saved = address();
		assertEquals("王小明", saved.item.contact_name);
		assertEquals("13800138000", saved.item.m_number);
		assertEquals("文三路1号", saved.item.street_name);
		// unchanged, the save only closes
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		MyCityActivity2 again = myAddress(profile);
		save(again);
		assertTrue(again.isFinishing());
		assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("flag", 1));
	}

	/** The map screen opened from my address, after the first fix (the places around it are listed). */
	private LocationActivity map(MyCityActivity2 a) throws Exception {
		a.findViewById(R.id.ll_location).performClick();
		// peek leaves the intent queued on the form's shadow, and handBack takes it from there
		// later.
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class, shadowOf(a).peekNextStartedActivity()).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.16);
		// This fix is the first one, and the list of places around it is built from it.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ListView list = (ListView) map.findViewById(R.id.search_listView);
		// Three data rows once headers and footers are left out: the own location and the two
		// seeded places.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
		return map;
	}

	@Test
	public void mapPickFillsTheStreetAndTheAreaOfItsAdcode() throws Exception {
		MyCityActivity2 a = myAddress(profile());
		LocationActivity map = map(a);
		ListView list = (ListView) map.findViewById(R.id.search_listView);
		// row 1 is the own location, then the places around it, nearest first
		assertEquals("西湖文化广场", ((GaodePositionListItem) list.getAdapter().getItem(2)).name);
		// Position 2 is the first place, 西湖文化广场, as checked just above.
		list.performItemClick(list.getChildAt(2), 2, 2);
		save(map);
		Intent picked = shadowOf(map).getResultIntent();
		assertEquals("浙江省杭州市西湖区西湖文化广场", picked.getStringExtra("address"));
		assertEquals("330106", picked.getStringExtra("adCode"));
		// After a pick from the list, xy holds latitude and then longitude, separated by one
		// space.
		assertEquals("30.278 120.163", picked.getStringExtra("xy"));
		handBack(map, a);
		// The area text starts with 中国 and is built from the picked place's adcode, 330106.
		await(() -> text(a, R.id.textView_area).equals("中国浙江省杭州市西湖区"));
		assertEquals("浙江省杭州市西湖区西湖文化广场", text(a, R.id.edittext_particular_address));
		type(a, R.id.editText_phonenumber, "13800138000");
		type(a, R.id.editText_zipcode, "310000");
		save(a);
		await(() -> a.isFinishing());
		GetAddressResult saved = address();
		assertEquals("1008", saved.item.district_id);
		assertEquals("104", saved.item.city_id);
		// The saved point is checked through Gson serialization, which shows the latitude is
		// stored as the string "30.278".
		assertTrue(new com.google.gson.Gson().toJson(saved).contains("\"latitude\":\"30.278\""));
	}

	@Test
	public void placeSearchReturnsTheAdcodeAndPointOfThePlacePicked() throws Exception {
		LocationActivity map = map(myAddress(profile()));
		// a row picked from the list first: the search's place, where the map then moves, replaces it
		ListView places = (ListView) map.findViewById(R.id.search_listView);
		// Picks the first nearby place, with adcode 330106, so the save below has to return the
		// searched place's 330102 instead.
		places.performItemClick(places.getChildAt(2), 2, 2);
		map.findViewById(R.id.ll_search).performClick();
		SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, shadowOf(map).peekNextStartedActivity()).setup().get();
		type(search, R.id.search_content, "湖");
		ListView list = (ListView) search.findViewById(R.id.search_listView);
		// "湖" matches both seeded places, so two rows are expected.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The order of the two rows is not fixed, so the row is chosen by its name text.
		int row = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name_textView)).getText().toString().equals("湖滨银泰") ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertTrue(search.isFinishing());
		Intent found = shadowOf(search).getResultIntent();
		assertEquals("330102", found.getStringExtra("adCode"));
		// The doubles extra holds latitude and then longitude.
		assertArrayEquals(new double[] {30.258, 120.166}, found.getDoubleArrayExtra("doubles"), 1e-9);
		// back on the map the place is centred, looked up and returned on save
		handBack(search, map);
		// Runs delayed main-thread work within 1.5 seconds, such as moving the map and starting
		// the lookup of the new centre.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
		// The lookup ends asynchronously, so save is repeated until the result carries 330102.
		// Until then it is null or still holds the earlier row.
		await(() -> {
			save(map);
			return "330102".equals(shadowOf(map).getResultIntent() == null ? null : shadowOf(map).getResultIntent().getStringExtra("adCode"));
		});
		String[] xy = shadowOf(map).getResultIntent().getStringExtra("xy").split(" ");
		// In this result, xy holds longitude first and latitude second.
		assertEquals(120.166, Double.parseDouble(xy[0]), 1e-5);
		assertEquals(30.258, Double.parseDouble(xy[1]), 1e-5);
	}

	/** The first place the map's list shows after the own location, or null. */
	private static String firstPlace(ListView list) {
		// Returns null while the adapter holds three or fewer entries, so an emptied list reads as
		// null instead of failing on getItem(2).
		return list.getAdapter().getCount() > 3 ? ((GaodePositionListItem) list.getAdapter().getItem(2)).name : null;
	}

	@Test
	public void mapListStartsAgainAtTheFirstPageAfterAMoveOrARefresh() throws Exception {
		LocationActivity map = map(myAddress(profile()));
		ListView list = (ListView) map.findViewById(R.id.search_listView);
		// after a load-more (its page is empty), a tap on the map lists the first page around that point
		tap(list, "加载更多");
		await(() -> find(list, "加载更多") != null);
		// Same point as the fix. The test passes only if the list is reloaded from its first page.
		map.onMapClick(new LatLng(30.27, 120.16));
		await(() -> "西湖文化广场".equals(firstPlace(list)));
		// so does a pull to refresh; until the main thread runs, the list view's rows are the adapter's
		tap(list, "加载更多");
		await(() -> find(list, "加载更多") != null);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag: down at y 10, moves to 150 and 400, up at 400. The 390-pixel pull
		// starts a refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		Thread.sleep(300);
		// Checked before the main loop is idled, while the refresh is still running.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		// The refresh ends once the "正在刷新…" text is no longer shown.
		await(() -> find(list, "正在刷新…") == null);
		assertEquals("西湖文化广场", firstPlace(list));
	}

	/** The wheel's row showing this text, or null. */
	private static View row(ViewGroup wheel, String text) {
		// Looks only at the wheel's current child views, so a row that is not laid out yet gives
		// null. That is why callers poll with await.
		for (int i = 0; i < wheel.getChildCount(); i++) {
			if (((TextView) wheel.getChildAt(i)).getText().toString().equals(text)) {
				return wheel.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void regionWheelsStartAtTheAddressRegionAndReturnThePick() throws Exception {
		// These region ids are stored first. The assertion below shows the form reads them as
		// 中国广东省深圳市福田区.
		UpdateLocationEntity region = new UpdateLocationEntity();
		region.item.country_id = "1";
		region.item.province_id = "11";
		region.item.city_id = "102";
		region.item.district_id = "1004";
		final boolean[] set = new boolean[1];
		new RestAdapter.Builder().setEndpoint(server.domain()).build().create(WPService.class).updateMyAddress(
				(String) new SessionManager(app).getUserDetails().get("SessionId"), region, new Callback<UpdateLocationEntityResult>() {
					public void success(UpdateLocationEntityResult result, Response response) {
						set[0] = true;
					}

					public void failure(RetrofitError error) {
						throw error;
					}
				});
		await(() -> set[0]);
		MyCityActivity2 a = myAddress(profile());
		assertEquals("中国广东省深圳市福田区", text(a, R.id.textView_area));
		// The first pass saves without touching the wheels and expects the stored region back. The
		// second pass picks 北京市 and then 朝阳区.
		for (String pick : new String[] {null, "朝阳区"}) {
			a.findViewById(R.id.ll_area2).performClick();
			UpdateMyCityActivity wheels = Robolectric.buildActivity(UpdateMyCityActivity.class, shadowOf(a).peekNextStartedActivity()).setup().get();
			WheelView district = (WheelView) wheels.findViewById(R.id.id_district);
			// 南山区 showing means the district wheel has been filled for 深圳市.
			await(() -> row(district, "南山区") != null);
			if (pick != null) {
				// a new province turns the city wheel from 深圳市 back to its first city
				row((ViewGroup) wheels.findViewById(R.id.id_province), "北京市").performClick();
				await(() -> row(district, pick) != null);
				row(district, pick).performClick();
				// a reload the pick started would turn the wheel back
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idle();
			}
			save(wheels);
			Intent result = shadowOf(wheels).getResultIntent();
			// The four extras are joined: for the first pass, 广东省 + 深圳市 + 福田区 + 1004.
			assertEquals(pick == null ? "广东省深圳市福田区1004" : "北京市北京市朝阳区1007", result.getStringExtra("province")
					+ result.getStringExtra("city") + result.getStringExtra("district") + result.getStringExtra("districtId"));
			handBack(wheels, a);
		}
		assertEquals("中国北京市北京市朝阳区", text(a, R.id.textView_area));
		type(a, R.id.editText_phonenumber, "13800138000");
		type(a, R.id.editText_zipcode, "310000");
		save(a);
		await(() -> a.isFinishing());
		assertEquals("1007", address().item.district_id);
	}

	@Test
	public void regionWheelsSavedBeforeTheyFillStayOpen() throws Exception {
		MyCityActivity2 a = myAddress(profile());
		a.findViewById(R.id.ll_area2).performClick();
		UpdateMyCityActivity wheels = Robolectric.buildActivity(UpdateMyCityActivity.class, shadowOf(a).peekNextStartedActivity()).setup().get();
		save(wheels);
		// The wheels have no rows yet, so the save does not close the screen.
		assertFalse(wheels.isFinishing());
	}

	@Test
	public void cityPickerHandsTheRegionBackAndTheLocateIconWaitsForAFix() throws Exception {
		// With the static location cleared, the locate icon has no fix to use.
		MyBaiduLocation.baiduLocation = null;
		main.findViewById(R.id.tab_me).performClick();
		main.findViewById(R.id.ll_userSetup).performClick();
		UserSetupActivity settings = open(UserSetupActivity.class);
		await(() -> find(settings.getWindow().getDecorView(), "地区") != null);
		tap(settings.getWindow().getDecorView(), "地区");
		EditCityActivity city = open(EditCityActivity.class);
		// No click comes in between: EditCityActivity starts the picker on its own.
		SelectCityActivity picker = open(SelectCityActivity.class);
		WheelView province = (WheelView) picker.findViewById(R.id.id_province);
		WheelView district = (WheelView) picker.findViewById(R.id.id_district);
		await(() -> row(district, "天河区") != null);
		// The child in the middle of the wheel is the current item, so the picker starts at 广东省.
		assertEquals("广东省", ((TextView) province.getChildAt(province.getChildCount() / 2)).getText().toString());
		row(province, "浙江省").performClick();
		await(() -> row(district, "西湖区") != null);
		picker.findViewById(R.id.submit).performClick();
		handBack(picker, city);
		// The picker returns the province and its first city, joined with one space.
		assertEquals("浙江省 杭州市", text(city, R.id.textView_city));
		// no fix yet: the icon only says so
		city.findViewById(R.id.imageView_pos).performClick();
		assertEquals("定位中，请稍后...", ShadowToast.getTextOfLatestToast());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.32);
		// Seeds a place at the coming fix, so the lookup of that point yields the Guangzhou
		// address.
		ShadowPlaces.places.add(place("天河城", "广东省广州市天河区天河路208号", 23.13, 113.32, "440106"));
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The icon fills the city only once the location holds an address.
		await(() -> MyBaiduLocation.baiduLocation.locationInfo.addr != null);
		city.findViewById(R.id.imageView_pos).performClick();
		assertEquals("广东省 广州市", text(city, R.id.textView_city));
		save(city);
		// The settings screen has to show the new region after the edit screen saves.
		handBack(city, settings);
		await(() -> find(settings.getWindow().getDecorView(), "广东省 广州市") != null);
	}
}
