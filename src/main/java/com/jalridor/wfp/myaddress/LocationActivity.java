/*
 * Lets the user pick a location on an AMap 2D map and returns it to the calling activity. It takes
 * one device fix, retrying once, and marks it with a marker and a 500 m circle. That fix becomes
 * row 0 of a list. After the first fix, each camera stop clears the list, runs a paged POI search
 * within 1000 m of the map centre, and starts a reverse geocode that refreshes the address and
 * area code. Map taps, list taps and coordinates returned from SearchLocationActivity move or set
 * the selection. The save button returns address, adCode and an "xy" coordinate string as the
 * result.
 */
package com.jalridor.wfp.myaddress;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.model.GaodePositionListItem;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own location source and listener, map, list, click and geocode listener, and as the
 * Runnable that the location timeout handler runs.
 */
public class LocationActivity extends Activity implements LocationSource,AMapLocationListener,AMap.OnMapClickListener,Runnable,AMap.OnMarkerClickListener,AMap.OnInfoWindowClickListener,AMap.OnMapLoadedListener,View.OnClickListener,AMap.InfoWindowAdapter,DoneListener,AMap.OnCameraChangeListener,AdapterView.OnItemClickListener,GeocodeSearch.OnGeocodeSearchListener{
	/**
	 * Current load mode: FIRST_LOAD, LOAD_MORE or LOAD_REFRESH. It is static, so every instance of
	 * this activity shares one value.
	 */
	private static int loadMoreType ;
	/**
	 * Message codes sent to myHandler to end the list's load-more or refresh animation.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH=11;
	//No.10、11 用于异步加载
	private static final int LOAD_MORE=20;
	private static final int FIRST_LOAD=21;
	private static final int LOAD_REFRESH=22;
	//区别触发 数据的请求 机制
	private static final int SEARCH_REQUEST=31;

    private AMap aMap;
    private MapView mapView;
    /**
     * stopLocation sets this to null after a fix or a timeout. onCreate, run and activate each
     * obtain a fresh instance before requesting updates.
     */
    private LocationManagerProxy mAMapLocManager = null; 
    /**
     * Stays null until the first fix arrives, which is what run() tests.
     */
    private AMapLocation aMapLocation;//用于判断定位超时
    private Circle circle;
    private LocationSource.OnLocationChangedListener mListener;
    private UiSettings uiSettings;

	private LinearLayout title_linner;//设置点击事件
	private LinearLayout ll_search;
	private LinearLayout back_actionBar;
    private CustomListView listView;
    /**
     * Static, so the chosen row outlives this instance. jobDone and list taps set it, and its
     * select flag is cleared when another row is picked.
     */
    public static GaodePositionListItem selectedPostion;//对象传递
    private LocationAdapter positionAdapter;
    /**
     * Placeholder row with load=true. jobDone appends it, and makeListItems removes it when the
     * first page arrives.
     */
    private GaodePositionListItem load;
    private GaodePositionListItem noPosition;
	private String selectString;
	
	/**
	 * Used to post this activity's run() as the location timeout. A plain message to it would only
	 * stop location.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLocation();
		}
	};
	private LatLng myPosition;//用于定位，加载摄影点
	/**
	 * Latitude and longitude pair returned by SearchLocationActivity, later read by handler2.
	 */
	private double[] doubles;
	
	/**
	 * Gate for load-more. It is cleared when a next-page search starts and set again in
	 * makeListItems when results arrive, so repeated scrolls don't start overlapping page
	 * requests.
	 */
	private Boolean loadKey=true;
	/**
	 * Address returned on save. It is overwritten by the fix, by reverse geocoding and by list
	 * taps.
	 */
	private String text="";
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				listView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				listView.onRefreshComplete();
				break;
			}
		}
	};
	private String adCode;
	private Marker maker;
	private Double x0;
	private Double y0;
	private String addr;
	private LatLng latLng;
	/**
	 * Zero-based page number for the POI search. A refresh or camera stop resets it to 0, and
	 * load-more increments it.
	 */
	private int page=0;
	private final int pageLimit=20;
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Replaced by every doSearchPOI call. The result listener accepts only results whose query
	 * equals it, so pages from an older search are ignored.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private GeocodeSearch geocoderSearch;
    private RegeocodeQuery query2;
	private double lat;
	private double lon;
	private PoiSearch poiSearch;
	private int topIndex;
	private int  lastIndex;
	private int  itemCount;
	private boolean hasNextPage=true;

	//修改列表数据
	private GaodePositionListItem item;
	/**
	 * Holds one page of POI rows before they are appended.
	 */
	private ArrayList<GaodePositionListItem> businesses_temp = new  ArrayList<GaodePositionListItem>();
	/**
	 * Rows given to the adapter, with the own-location row kept at index 0.
	 */
	private ArrayList<GaodePositionListItem> businesses = new  ArrayList<GaodePositionListItem>();
	private Boolean isCallback=false;
	/**
	 * Index in businesses of the last tapped row, or -1 before any tap.
	 */
	private int selectIndex=-1;
	private GaodePositionListItem position;
    /**
     * Current search centre. Its coordinates are updated by the fix, by map taps and by camera
     * stops.
     */
    private MyCode myCode;
    /**
     * Coordinate string returned on save. When it is empty, save rebuilds it from myCode.
     */
    private String xy = "";
    private boolean isMyposition = false;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        
        // Missing extras read as 0. A 0 in either value makes setUpMap and the first fix ignore
        // the pair.
        x0 = getIntent().getDoubleExtra("x", 0);
        y0 = getIntent().getDoubleExtra("y", 0);
        // 纬度应小于经度，顺序颠倒时交换
        if(x0 > y0)
        {
        	// With x=116.4 and y=39.9 the swap gives x0=39.9 and y0=116.4, used as LatLng(x0, y0).
        	double x = x0;
        	x0 = y0;
        	y0 = x;
        }
        
        //页面初始化
        geocoderSearch = new GeocodeSearch(this);
        mapView = (MapView) findViewById(R.id.mapView);
        listView = (CustomListView) findViewById(R.id.search_listView);
        mAMapLocManager = LocationManagerProxy.getInstance(LocationActivity.this);
        // Called before init(), which calls getMap() on this view.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        init();
        //定位
    	mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
    	// Runs run() after 1000 ms as the timeout check.
    	handler.postDelayed(this, 1000);
    	
        myCode =  new MyCode();
    	setActionBar();
    	ll_search = (LinearLayout) this.findViewById(R.id.ll_search);
    	ll_search.setOnClickListener(this);
    	
        // Each load-more call advances page before loadData(1) searches with it.
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				//加载下一页数据
				if (hasNextPage) {
					page++;
					loadData(1);
				} else
					listView.onLoadMoreComplete();
				
			}
        });
        
        
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				//加载新的数据
				loadData(0);
			}
		});
		
		
    	listView.setOnItemClickListener(this);
    	// Set last, so the first result page goes through the FIRST_LOAD branch in makeListItems
    	// and jobDone.
    	loadMoreType = FIRST_LOAD;
    }

	/**
	 * Replaces the action bar with a custom layout. The back area finishes the activity, and the
	 * save area is routed to onClick.
	 */
	public void setActionBar() {
		final ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common6);
		TextView texview = (TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		texview.setText("位置信息");
		back_actionBar=(LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;
				}
			}
		});
		
		TextView texview2 = (TextView)actionBar.getCustomView().findViewById(R.id.textView_title11);
		texview2.setText("保存");
		title_linner=(LinearLayout)actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(this);
	}
	
    /**
     * 初始化AMap对象
     */
    private void init() {
        // getMap and setUpMap run only on the first call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();// 设置地图
        }
        // Makes this activity the map's location source, so the map calls activate when the
        // location layer is enabled.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnCameraChangeListener(this);
        uiSettings = aMap.getUiSettings();// 设置地图UI

        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setLogoPosition(0);
        uiSettings.setScrollGesturesEnabled(true);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }
    
    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
    	// With a non-zero starting pair, the camera centres on it at the default zoom. Otherwise
    	// only zoom 14 is set, and the first fix supplies the centre.
    	if(x0 != 0 && y0 != 0)
    	{
    		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(x0,y0)));
    	}
    	else
    	{
    		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));// 设置缩放级别
    	}
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapClickListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }
    
    /**
     * Appends one page of rows, creating the adapter over businesses on first use. On the first
     * page (21, FIRST_LOAD) it removes the load placeholder and switches the mode to 20
     * (LOAD_MORE), so later pages only append. It then reopens the load-more gate. Exceptions are
     * caught and dropped, leaving the list as it was when the failure happened.
     */
    private void makeListItems(ArrayList<GaodePositionListItem> businesses_temp){
		try{
			if(positionAdapter == null){
				positionAdapter = new LocationAdapter(LocationActivity.this,businesses);
				listView.setAdapter(positionAdapter);
			}
			if(loadMoreType == 21 ){
				topIndex=0;
				positionAdapter.remove(load);//LOAD_MORE,LOAD_REFRESH
				loadMoreType=20;//只限第一次加载
			}
			positionAdapter.addAll(businesses_temp);
			positionAdapter.notifyDataSetChanged();
			loadKey=true;
		}
		catch(Exception ex){
			ex.getMessage();
		}
    }
    
    /**
     * The mode argument is not read; the call just forwards the rows to makeListItems.
     */
    private void setListView(int i,ArrayList<GaodePositionListItem> listdata){ 
	    makeListItems(listdata);
    }
    
    /**
     * Requires myPosition, so it only runs after a fix. Hue 210 tints the default marker, and
     * setCircle adds the accuracy circle.
     */
    public void drawMarker(){
    	maker=aMap.addMarker(new MarkerOptions().position(
				new LatLng(myPosition.latitude,
						myPosition.longitude)).icon(
				BitmapDescriptorFactory.defaultMarker(210.0F)));
    	setCircle(myPosition.latitude,
				myPosition.longitude);
    	
    }
    
    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle step forwarded to it.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // deactivate has an empty body, so pausing does not stop updates; only stopLocation does
        // that.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Plain Android callback. Fixes are handled by the AMapLocation overload instead.
     */
    @Override
    public void onLocationChanged(Location location) {
       
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * 显示定位的位置和精度的圈
     * 
     * @param latitude 纬度
     * @param longitude 经度
     */
    public void setCircle(double latitude, double longitude) 
    {
        // Radius of 500 m; stroke and fill use light blue at alpha 50 out of 255.
        circle = aMap.addCircle(new CircleOptions()
        .center(new LatLng(latitude, longitude)).radius(500).strokeColor(Color.argb(50, 0x87, 0xce, 0xfa)).fillColor(Color.argb(50, 0x87, 0xce, 0xfa)).strokeWidth(3));
    }
    
    //标记是否获得了定位
    private boolean isFirstLocation = true;
    //标记是否定位成功（区别于地图模式）
    private boolean isSuccess = false;
    private boolean isChanged = false;
	/**
	 * Handles the one fix this activity uses. It builds the own-location row and centres the
	 * camera. It then redraws the marker and circle, stops updates, and starts a reverse geocode
	 * within 200 m that fills in address and adCode.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		isSuccess = true;
		item = new GaodePositionListItem();
		item.itemDetail = new PoiItemDetail("0",new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude()), "test", aLocation.getAddress());
		item.address = aLocation.getAddress();
		text=aLocation.getAddress();
		adCode = aLocation.getAdCode();
		item.itemDetail.setAdCode(adCode);
		item.name = "testName";
		item.latitude = aLocation.getLatitude();
		item.lontitude = aLocation.getLongitude();
		item.select = false;
		// headerAddedFlag keeps the own-location row from being inserted twice.
		if(!headerAddedFlag)
		{
			businesses.add(0,item);
			headerAddedFlag = true;
		}
        if (aLocation != null) 
        {
            aMapLocation = aLocation;
            double geoLat = aLocation.getLatitude();
            double geoLng = aLocation.getLongitude();
            myPosition = new LatLng(geoLat, geoLng);
            //区分手动选定
            if (x0 != 0  && y0 !=0 && isFirstLocation) 
            {
            	aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(x0, y0)));
			}
            else 
            {
              	aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(geoLat,geoLng)));
			}
			// clear removes every overlay, including any earlier marker and circle, before
			// drawMarker draws the new ones.
			aMap.clear();
			myCode.latitude = geoLat;
			myCode.lontitude = geoLng;
			stopLocation();
			latLng = new LatLng(geoLat, geoLng);
			drawMarker();
        }
        // Cleared after the first fix, which allows onCameraChangeFinish to start POI searches.
        isFirstLocation = false;
    	query2 = new RegeocodeQuery(new LatLonPoint(myCode.latitude,myCode.lontitude),  
			 200,GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query2);
	}
    
    /**
     * 激活定位
     */
	@Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Re-requests updates only once a fix has been seen; the first request is made in
        // onCreate.
        if (myPosition != null) {
            mAMapLocManager = LocationManagerProxy.getInstance(this);
            mAMapLocManager.requestLocationUpdates(
                    "lbs", 5000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
   
    }

	@Override
	public void onMapClick(LatLng point) {
		// Before the first fix, only a toast is shown. After it, the list is reset to the selected
		// own-location row and the camera is centred on the tapped point. The search for that
		// centre is left to the camera-change callback.
		if (isSuccess) {
			businesses.clear();
			if(item != null)
			{
				item.select = true;
				businesses.add(0,item);
			}
				
			businesses_temp.clear();
			lat = point.latitude;
			lon = point.longitude;
			AMapLocation aLocation = new AMapLocation("test");
			aLocation.setLatitude(lat);
			aLocation.setLongitude(lon);
			latLng = new LatLng(lat, lon);
	
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			myCode.latitude = lat;
			myCode.lontitude = lon;
		}
		else
		Toast.makeText(this, "定位中，请稍后...", Toast.LENGTH_SHORT).show();
	}
	
	private int retries=0;
	private boolean headerAddedFlag=false;
	/**
	 * Message 1 is sent 1500 ms after a search-screen result. It replays the returned pair as a
	 * map tap at doubles[0] (latitude), doubles[1] (longitude).
	 */
	private Handler handler2=new Handler(){
        @SuppressWarnings("deprecation")
        @Override
		public void handleMessage(Message msg) {
        	switch(msg.what)
        	{
        	case 1:
        		onMapClick(new LatLng(doubles[0], doubles[1]));
        		break;
        	}
		}
	};
	
	@Override
	public void run() 
	{
        // No fix yet: retry once (retries goes 0 to 1) with a 2000 ms wait, then give up with a toast.
        if(aMapLocation == null)
        {//此时说明定位超时或者定位失败（无坐标）
        	// Also reached when no fix came in time; if a fix arrived, aMapLocation is set and
        	// this method does nothing.
        	stopLocation();
        	if(retries<1)
        	{
        		retries++;
        		// 防止初次数据未加载
        		mAMapLocManager = LocationManagerProxy.getInstance(LocationActivity.this);
        		mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
        		handler.postDelayed(this, 2000);
        	}
        	else
        	{
        		Toast.makeText(this, "定位失败，请稍后重试...", Toast.LENGTH_SHORT).show();
        		stopLocation();//定位失败就不进行后面的动作了
        	}
        }
	}
	
	/**
	 * Removes this listener and destroys the proxy. Because the field is nulled, repeated calls
	 * from the timeout and fix paths skip that block.
	 */
	private void stopLocation()
	{
		if(mAMapLocManager != null)
		{
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	
	 /**
	  * 动画更改
	  */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
    	aMap.moveCamera(update);
    }

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		Toast.makeText(LocationActivity.this, "当前位置", Toast.LENGTH_SHORT).show();
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker
						.getPosition()));
		return true;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both methods leaves the map's default info window in use.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// RESULT_OK is set only after a fix and a camera change or list pick. Otherwise the
		// activity finishes with no result set.
		case R.id.title_linner:
			//没定位成功！返回为空,否则有问题哦
			if(isSuccess && isChanged)
			{
				// A list pick sets xy and a map move clears it, so only when no row was picked since
				// the map last moved is the pair rebuilt from the current map centre.
				if("".equals(xy))
				{
				// The larger value goes first: latitude 39.9 and longitude 116.4 give "116.4
				// 39.9".
				if(myCode.latitude < myCode.lontitude)
				{
					xy = myCode.lontitude + " " + myCode.latitude;
				}
				else
				{
					xy = myCode.latitude + " " + myCode.lontitude;
				}
				}
				intent.putExtra("address", text);
				intent.putExtra("adCode", adCode);
				intent.putExtra("xy", xy);
				setResult(RESULT_OK,intent);
			}
		     finish();
		     break;
		case R.id.ll_search:
			intent.setClass(LocationActivity.this, SearchLocationActivity.class);
			// The chosen place comes back through onActivityResult.
			startActivityForResult(intent,SEARCH_REQUEST);
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back(0);
			break;
		}
		return false;
	}
	
	/**
	 * Holds the current search centre and, when passed to jobDone, an address label.
	 */
	class MyCode{
		public Double latitude;
		public Double lontitude;
		public String addr;
	}
	
	/**
	 * Runs the request on a worker thread, then sleeps 2000 ms and posts REFRESH_DATA_FINISH (type
	 * 0) or LOAD_DATA_FINISH (type 1). The list's spinner therefore ends 2 s after the request,
	 * whenever results actually arrive. Any other type only sleeps.
	 */
	public void loadData(final int type)
	{
		new Thread(){
			public void run() {

				
				switch (type) {
				case 0:
					// The adapter reads businesses on the main thread, so a refresh changes it there.
					runOnUiThread(new Runnable() {
						public void run() {
							// A refresh starts again at the first page; only load-more increments it.
							page = 0;
							loadMoreType = LOAD_REFRESH;
							
							businesses.clear();
							if(item != null)
							{
								item.select = true;
								businesses.add(0,item);
							}
							doSearchPOI(myCode);
						}
					});
					break;
				case 1:
					// Unlike a refresh, load-more sets loadKey and loadMoreType and starts the
					// search on this worker thread. While the gate is closed, the call only waits
					// and ends the spinner.
					if (loadKey) {
						loadMoreType = LOAD_MORE;
						loadKey = false;
						doSearchPOI(myCode);
					}
					break;
				}

				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (type == 0)
					myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
				else if (type == 1)
					myHandler.sendEmptyMessage(LOAD_DATA_FINISH);
			};
		}.start();
	}
	

	/**
	 * The flag is not read; the method just finishes the activity.
	 */
	public void back(int flag){
		finish();
	}
	
	/**
	 * Replaces myCode with the passed object, so later searches centre on its coordinates. It
	 * appends a special row (spec=true) and then the load placeholder. On the first load the row
	 * starts selected. It expects positionAdapter to exist already; any exception, including a
	 * failed cast, is caught and dropped.
	 */
	@Override
	public void jobDone(Object object) 
	{
		try{
			myCode = (MyCode)object;
			position = new GaodePositionListItem();
			position.name = myCode.addr;
			position.latitude = myCode.latitude;
			position.lontitude = myCode.lontitude;
			position.spec=true;
			selectedPostion = position;
			//初次加载，要搜索
			if(loadMoreType == 21 )
			{
				position.select =  true;
				selectString=position.name;
			}
			positionAdapter.add(position);
			load = new GaodePositionListItem();
			load.load = true;
			positionAdapter.add(load);
			positionAdapter.notifyDataSetChanged();
			}
			catch(Exception ex){
				ex.getMessage();
			}
			
	}
	
	@Override
	public void jobDone(int position, String from, String sortId) {

	}

	@Override
	public void jobDone() {

	}
	
	/**
	 * Builds a new nearby-POI query with no keyword, the listed categories and no city. It asks
	 * for 20 rows at the current page, bounded to 1000 m around mycode. The listener is set before
	 * searchPOIAsyn, so the reply reaches it.
	 */
	public void doSearchPOI(MyCode mycode) {
		try {

			// 第一个参数表示检索关键字，第二个参数表示检索分类，第三个参数表示检索区域城市
			query = new PoiSearch.Query("",
					"餐饮|景区|酒店|影院|娱乐|购物|超市|医院|学校|电影院|商场|银行|地铁|KTV|美容|美发|养生|健身|场馆|会所|中心", "");
			query.setPageSize(pageLimit);// 设置每页最多返回多少条poi item
			query.setPageNum(page);// 设置查询的页码

			if (poiSearch == null) {
				poiSearch = new PoiSearch(this, query);
			} else {
				poiSearch.setQuery(query);
			}
			LatLonPoint lp = new LatLonPoint(mycode.latitude, mycode.lontitude);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 1000));// 设置周边搜索的中心点以及区域
			poiSearch.setOnPoiSearchListener(poiSearchListener);// 设置数据返回的监听器
			// 调用POI搜索
			poiSearch.searchPOIAsyn();

		} catch (Exception e) {
			e.getMessage();
		}

	}
	
	 /**
	  * Accepts only code 0 results for the current query. Each POI becomes a row carrying name,
	  * address, detail and coordinates, and the page is appended through setListView. Any other
	  * outcome is dropped without a message.
	  */
	 PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {

			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (rCode == 0) {
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						if (result.getQuery().equals(query)) {// 是否是同一条

							poiResult = result;

							poiResult.getPageCount(); // 得到总页数
							List poiItems = poiResult.getPois(); // 取得当前页的poiitem数据，页数从数字0开始
							poiResult.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会有搜索关键字相关的城市

							// Emptied first, so each append carries only the current page.
							businesses_temp.clear();
							for (Object poiItem : poiItems) {
								position = new GaodePositionListItem();
								PoiItemDetail itemDetail = (PoiItemDetail) poiItem;
								position.name=itemDetail.getTitle();//名字
								position.address=itemDetail.getSnippet();
								position.itemDetail = itemDetail;
								position.latitude=itemDetail.getLatLonPoint().
										getLatitude();
								position.lontitude=itemDetail.getLatLonPoint().
										getLongitude();
								
								businesses_temp.add(position);
							}

							setListView(loadMoreType,businesses_temp);

							return;
						}
					}
			}
		}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
				
			}
		};

	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		// Camera moves before the first fix do nothing; afterwards each move clears the list,
		// keeps the own-location row selected at index 0 and searches around the new centre from
		// the first page.
		if(isSuccess)
		{
			if(businesses != null)
			{
				businesses.clear();
				if(item != null)
				{
					item.select = true;
					businesses.add(0,item);
				}
					
				businesses_temp.clear();
				page = 0;
				myCode.latitude = arg0.target.latitude;
				myCode.lontitude = arg0.target.longitude;
				if(!isFirstLocation)
					doSearchPOI(myCode);
			}
			// Any camera stop marks the selection as changed, so save becomes possible.
			isChanged = true;
			xy = "";
	    	// The reverse geocode result overwrites text and adCode with the new centre's address.
	    	query2 = new RegeocodeQuery(new LatLonPoint(myCode.latitude,myCode.lontitude),  
				 200,GeocodeSearch.AMAP);
	        geocoderSearch.getFromLocationAsyn(query2);
		}
	}

	/**
	 * List positions run one ahead of businesses indices: tapping position 3 selects
	 * businesses.get(2) and stores selectIndex 2. The tap deselects the previous selection, then
	 * copies the row's name, address, adCode and coordinates for save.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isChanged = true;
		if(businesses != null && businesses.size() >0)
		{
			// A tap on any position other than 0 deselects the own-location row.
			if(position != 0)
				businesses.get(0).select = false;
			else
			{
				if(selectIndex !=-1)
					businesses.get(selectIndex).select = false;
			}
			if(businesses.size() >0 && selectedPostion != null)
			    selectedPostion.select = false;
			businesses.get(position-1).select = true;
			selectedPostion = businesses.get(position-1);
			selectIndex = position -1;
			positionAdapter.updateListView(businesses);
			selectString = businesses.get(position-1).name;//地址描述
			text=businesses.get(position-1).address;
			adCode = businesses.get(position-1).itemDetail.getAdCode();
			// Stored as latitude then longitude, e.g. "39.9 116.4". Save sends a non-empty xy
			// unchanged.
			xy = businesses.get(position-1).latitude + " " + businesses.get(position-1).lontitude;
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
		// Only code 0 with a result updates adCode and text, which save returns.
		if (arg1 == 0 && arg0 != null) 
		{
			adCode = arg0.getRegeocodeAddress().getAdCode();
			text=arg0.getRegeocodeAddress().getFormatAddress();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Takes the pair and adCode from the search screen. After 1500 ms, handler2 treats the
    	// pair as a map tap.
    	if((requestCode == SEARCH_REQUEST) && resultCode == RESULT_OK)
    	{
    		doubles = data.getDoubleArrayExtra("doubles");
    		adCode = data.getStringExtra("adCode");
    		handler2.sendEmptyMessageDelayed(1,1500);
    	}
    }
}
