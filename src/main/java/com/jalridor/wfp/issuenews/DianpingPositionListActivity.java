/*
 * Lets the user choose a place. It requests a location fix and shows a "no location" row; once the
 * fix arrives it adds the current address and runs an AMap POI search of fixed categories around
 * that point, 20 results per page. jobDone(Object) receives the fix and starts the first search.
 * Pull-to-refresh and load-more go through loadData, which sets the static loadMoreType and page
 * on a worker thread before calling doSearchPOI. poiSearchListener turns each result into a
 * GaodePositionListItem and passes the batch to makeListItems, which merges it into businesses
 * according to loadMoreType. A tapped row's name becomes selectString, which the confirm area
 * returns as the "result" extra.
 */
package com.jalridor.wfp.issuenews;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.baidumap.MyBaiduLocation;
import com.baidu.baidumap.MyBaiduUtil;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.model.GaodePositionListItem;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;

public class DianpingPositionListActivity extends Activity  implements
		View.OnClickListener, DoneListener {

	private static final String TAG = DianpingPositionListActivity.class.getSimpleName();
	/**
	 * Message codes posted to myHandler to end the list's load-more or refresh indicator; the next
	 * three constants are the values loadMoreType takes.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int LOAD_MORE=20;
	private static final int FIRST_LOAD=21;
	private static final int LOAD_REFRESH=22;

	private LinearLayout title_linner;
	private LinearLayout  back_actionBar ;
	private WPService restService;
	private SessionManager session;
	private String sessionId;
	private String endpoint;
	private Boolean isCallback=false;
	/**
	 * Gate for load-more: it is cleared when a next page is requested and set again when that page
	 * is merged or the search fails, so only one load-more request runs at a time.
	 */
	private Boolean loadKey=true;

	private int itemCount;
	private int lastIndex;
	private int topIndex;
	
	private CustomListView listView;
	private PositionAdapter positionAdapter;
	private ArrayList<GaodePositionListItem> businesses_temp = new ArrayList<GaodePositionListItem>();
	private ArrayList<GaodePositionListItem> businesses = new ArrayList<GaodePositionListItem>();
	private String selectString;
	/**
	 * Index into businesses of the row last tapped, or -1 when none has been tapped, or after a
	 * refresh removed that row.
	 */
	private int selectIndex = -1;

	/**
	 * Static, so it is shared by all instances and keeps the chosen or current-address row after
	 * this activity finishes.
	 */
	public static GaodePositionListItem selectedPostion ;

	private int page = 0;/**当前页**/
	/**
	 * Page size passed to the POI query; page numbers start at 0.
	 */
	private final int pageLimit = 20;/*一页条目数*/
	private boolean hasNextPage = true;

	/**
	 * Static mode flag, one of FIRST_LOAD, LOAD_MORE or LOAD_REFRESH, read by makeListItems and
	 * the search listener to decide how new results are merged; onCreate resets it to FIRST_LOAD.
	 */
	private static int loadMoreType = 0;

	//判断是否加入了第二个头标题栏
	private boolean header2AddedFlag = false;

	//是否需要增加header
	private boolean makeHeaderNeed = true;

	private View header1;

	private View header2;

	private View header3;

	private String addr;

	private MyBaiduLocation.LocationInfo locationInfo;

	public String latitude;
	public String longitude;

	GaodePositionListItem position;

	/**
	 * noPosition is the "no location" row; load is a placeholder row flagged load, added after the
	 * fix and removed when the first page of results arrives.
	 */
	GaodePositionListItem noPosition;
	GaodePositionListItem load;

	View.OnClickListener actionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				DianpingPositionListActivity.this.finish();
				break;
			}
		}
	};

	/**
	 * Created on the main thread and bound to its looper, so the worker thread in loadData posts
	 * here to close the list's indicators.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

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
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	private GeocodeSearch geocoderSearch;
	private PoiResult poiResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_list);

		MyBaiduLocation.baiduLocation = null;

		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		// The REST adapter is built against this fixed host; the Domain value read from the
		// session above is overwritten.
		endpoint = "http://api.map.baidu.com";
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		setActionBar(actionBar);

		listView = (CustomListView) findViewById(R.id.lv_listView);

		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// 判断是否有下一页
				if (hasNextPage) {
					Log.e(TAG, "onLoad");
					loadData(1);
				} else {
					// With no next page, the footer is closed at once and no request is made.
					listView.onLoadMoreComplete();

				}
			}
		});

		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				loadData(0);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {

				if (businesses != null && businesses.size() > 0) {
					if (selectIndex != -1) {
						businesses.get(selectIndex).select = false;
					}

					if (businesses.size() > 0) {
						// selectIndex only tracks taps, so the address row preselected in jobDone
						// is unmarked through selectedPostion instead; both are cleared before the
						// new row is marked.
						if (selectedPostion!=null) {
							selectedPostion.select = false;
						}
					}
					// The click position is shifted down by one to index businesses, so position 1
					// selects element 0.
					businesses.get(arg2 - 1).select = true;
					selectedPostion = businesses.get(arg2 - 1);
					selectIndex = arg2 - 1;
					positionAdapter.updateListView(businesses);
					selectString = businesses.get(arg2 - 1).name;
				}

			}

		});

		// Set before doFirstload so jobDone preselects the current address and makeListItems
		// removes the load placeholder when the first page arrives.
		loadMoreType = FIRST_LOAD ;

		doFirstload();

	}
	
	/**
	 * Empties the list, creates the adapter if needed, starts location with this activity as the
	 * callback for jobDone, and adds the "no location" row; that row is flagged spec so a refresh
	 * keeps it.
	 */
	private void doFirstload(){
		
		isCallback = true;

		topIndex=0;

		businesses.clear();

		if (positionAdapter==null) {
			positionAdapter = new PositionAdapter(this, businesses);
			listView.setAdapter(positionAdapter);
			positionAdapter.notifyDataSetChanged();
		}else{
			positionAdapter.notifyDataSetChanged();
		}

		MyBaiduLocation.getBaiduLocation(this).startLocate();
		MyBaiduLocation.getBaiduLocation(this).callBackListener = this;

		noPosition = new GaodePositionListItem();
		noPosition.name = "不显示位置";
		noPosition.spec=true;

		positionAdapter.add(noPosition);

		positionAdapter.notifyDataSetChanged();

	}

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);

		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		title.setText("所在位置");

		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title11);
		textView_title11.setText("确定");

		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.title_linner);
		// The confirm area returns the current selection through back().
		title_linner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back();
			}
		});

		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		// This listener replaces actionBarListener on the same view, so the back area clears
		// selectString and then finishes without a result.
		back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.back_actionBar:
					selectString=null;
					back();
					break;
				}
			}
		});
		
		
	}

	/**
	 * Only a non-empty selectString is returned, as the "result" extra with RESULT_OK; otherwise
	 * the activity finishes with no result set.
	 */
	public void back() {
		if (selectString != null && !selectString.isEmpty()) {

			Intent intent = new Intent();
			
			intent.putExtra("result", selectString);
			
			setResult(RESULT_OK, intent);
			
			finish();
		}
		
		
		
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates when the activity is destroyed.
		MyBaiduLocation.getBaiduLocation(this).stopLocate();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		}
	}

	/**
	 * Adds the "no location" header and then tries the address header, at most once, guarded by
	 * makeHeaderNeed.
	 */
	private void makeHeader() {
		if (makeHeaderNeed) {
			View header1 = LayoutInflater.from(this).inflate(
					R.layout.dianping_position_item, null);

			TextView header1_textView_title1 = (TextView) header1
					.findViewById(R.id.textView_title);
			TextView header1_textView_title2 = (TextView) header1
					.findViewById(R.id.textView_title2);
			
			header1_textView_title1.setText("不显示位置");
			header1_textView_title2.setVisibility(View.GONE);


			listView.addHeaderView(header1);

			addHeader2();
		}

		makeHeaderNeed = false;

	}

	/**
	 * Reads the address from the location helper's last fix; only a non-empty address builds the
	 * second row and sets header2AddedFlag.
	 */
	public void addHeader2() {

		addr=MyBaiduLocation.getBaiduLocation(this).locationInfo.addr;

		if (addr!=null && !addr.isEmpty()) {

			View header2 = LayoutInflater.from(this).inflate(
					R.layout.dianping_position_item, null);

			TextView header2_textView_title1 = (TextView) header2
					.findViewById(R.id.textView_title);
			TextView header2_textView_title2 = (TextView) header2
					.findViewById(R.id.textView_title2);
			
			header2_textView_title1.setText(addr);
			header2_textView_title2.setVisibility(View.GONE);

			header2AddedFlag = true;
			
		}
		


	}

	/**
	 * type is not used; the merge mode comes from the static loadMoreType.
	 */
	private void setListView(int type, ArrayList<GaodePositionListItem> result) {
		makeListItems(result);
	}

	private void makeFooter() {

	}

	/**
	 * Merges one page of search results into the adapter, first cleaning up according to
	 * loadMoreType.
	 */
	private void makeListItems(ArrayList<GaodePositionListItem> businesses_temp) {
		try {
			if (positionAdapter == null) {
				positionAdapter = new PositionAdapter(this, businesses);
				listView.setAdapter(positionAdapter);
			}

			// The first page removes the load placeholder and switches the mode to LOAD_MORE, so
			// later pages are appended.
			if (loadMoreType == FIRST_LOAD) {
				topIndex = 0;
				positionAdapter.remove(load);
				loadMoreType = LOAD_MORE;
			}


			// A refresh drops every non-spec row and keeps the "no location" and address rows;
			// walking from the end keeps the remaining indexes valid. With [no location, address,
			// 20 results], indexes 21 down to 2 are removed and a selectIndex of 5 falls back to
			// -1.
			if (loadMoreType == LOAD_REFRESH) {
				for (int k = businesses.size() - 1; k >= 0; k--) {
					if (!businesses.get(k).spec) {
						businesses.remove(k);
					}
				}
				if (selectIndex >= businesses.size()) {
					selectIndex = -1;
				}
			}

			positionAdapter.addAll(businesses_temp);
			positionAdapter.notifyDataSetChanged();
			// Reopens load-more now that this page is merged.
			loadKey = true;
		} catch (Exception e) {
			// Any exception is caught here and only its message is read, so a failed merge is not
			// reported.
			String msg = e.getMessage();
		}
	}

	/**
	 * Runs on a new thread. Type 0 refreshes from page 0; type 1 asks for the next page only if
	 * loadKey allows it; any other type sends no request and no message. For example, after page 0
	 * a load-more requests page 1.
	 */
	public void loadData(final int type) {

		new Thread() {
			public void run() {
				switch (type) {

				case 0:// refresh
					loadMoreType = LOAD_REFRESH;
					page = 0;

					doSearchPOI(locationInfo);
					break;
				case 1:// more

					if (loadKey) {
						loadMoreType = LOAD_MORE;
						loadKey = false;
						page++;
						doSearchPOI(locationInfo);
					}

					break;
				}
				// The finish message is sent after a fixed 2-second pause, not when the search
				// returns.
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (type == 0) {
					myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
				} else if (type == 1) {
					myHandler.sendEmptyMessage(LOAD_DATA_FINISH);
				}

			}
		}.start();

	}

	@Override
	public void jobDone() {

	}

	@Override
	public void jobDone(Object object) {
		try {

			// Only a MyBaiduLocation.LocationInfo is expected; any other object throws, and the
			// exception is caught below, leaving the list unchanged.
			locationInfo = (MyBaiduLocation.LocationInfo) object;
			// Only the first fix makes the address row and the search; later fixes are not heard.
			MyBaiduLocation.getBaiduLocation(this).callBackListener = null;

			position = new GaodePositionListItem();

			position.name = locationInfo.addr;

			position.latitude=locationInfo.latitude;
			position.lontitude=locationInfo.lontitude;

			// spec keeps this row through a refresh.
			position.spec=true;

			selectedPostion = position;
			// On the first load the address is preselected, so confirming without a tap returns
			// it.
			if (loadMoreType == FIRST_LOAD) {
				position.select = true;
				selectString = position.name;

			}
			positionAdapter.add(position);

			MyBaiduUtil myBaiduUtil = new MyBaiduUtil(this);
			myBaiduUtil.getLocationToAndroidMethod();
			
			
			if (AndroidMethod.mCurrentCityName != null) {
				String mCurrentCityName = AndroidMethod.mCurrentCityName;
			}

			// Placeholder row shown until makeListItems removes it on the first page of results.
			load = new GaodePositionListItem();
			load.load=true;
			positionAdapter.add(load);
			
			positionAdapter.notifyDataSetChanged();
			
			doSearchPOI(locationInfo);
			
		} catch (Exception e) {
			String msg = e.getMessage();
		}

	}

	/**
	 * Builds a new query on each call, with an empty keyword, the fixed category list, the current
	 * page and the page size, and searches within radius 1000 of the fix. The query is kept in a
	 * field so the listener can drop results from an older query. If locationInfo is null, reading
	 * its coordinates throws and the catch below skips the search.
	 */
	public void doSearchPOI(MyBaiduLocation.LocationInfo locationInfo) {
		try {
			query = new PoiSearch.Query("", "餐饮|景区|酒店|影院|娱乐|购物|超市|医院|学校|电影院|商场|银行|地铁|KTV|美容|美发|养生|健身|场馆|会所|中心", "");
			query.setPageSize(pageLimit);

			query.setPageNum(this.page);
			// The PoiSearch is created once and then reused with each new query.
			if(poiSearch == null){
				poiSearch = new PoiSearch(this, query);
			}else{
				poiSearch.setQuery(query);
			}

			LatLonPoint latLonPoint = new LatLonPoint(locationInfo.latitude, locationInfo.lontitude);

			poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000));

			poiSearch.setOnPoiSearchListener(poiSearchListener);
			poiSearch.searchPOIAsyn();
		} catch (Exception e) {
			String msg = e.getMessage();
		}
	}

	@Override
	public void jobDone(int postion, String json, String desc) {
	}

	PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiSearched(PoiResult poiResult, int i) {

			// A code of 0 is handled as success; any other code goes to the failure branch.
			if(i == 0){
				if(poiResult != null && poiResult.getQuery() != null){
					// Results whose query is not the current one, such as a page overtaken by a
					// refresh, are dropped.
					if(poiResult.getQuery().equals(query)){
						DianpingPositionListActivity.this.poiResult = poiResult;
						
						int count = DianpingPositionListActivity.this.poiResult.getPageCount();
						List datas = DianpingPositionListActivity.this.poiResult.getPois();
						DianpingPositionListActivity.this.poiResult.getSearchSuggestionCitys();
						
						// businesses_temp is rebuilt for each response before it is merged.
						businesses_temp.clear();
						
						for(Object obj :datas){
							// The position field is reused here, so after a search it no longer
							// refers to the address row.
							position = new GaodePositionListItem();
							PoiItemDetail itemDetail = (PoiItemDetail) obj;
							position.name=itemDetail.getTitle();
							position.address=itemDetail.getSnippet();
							position.itemDetail = itemDetail;
							businesses_temp.add(position);
						}
						
						setListView(loadMoreType, businesses_temp);
					}
				}
			} else {
				// the failed page is asked for again by the next load-more
				if (loadMoreType == LOAD_MORE) {
					page--;
				}
				loadKey = true;
			}
			
		}

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

		}
	};

}
