/*
 * Shows the browsing history kept for the session stored by SessionManager as a list that supports
 * pull-to-refresh and load-more. historyGet asks the history service through a Retrofit callback
 * for up to 80 items per page, and doneData turns each reply item into a Favourite row for a feed,
 * a good or a store. Feed items are also kept as raw maps, and initData rebuilds the static
 * merchantsPushItems list from all of them on every page, with image sizes and thumbnail URLs
 * worked out from the screen size. Tapping a row opens WebActivity when the row has a link, and
 * otherwise hands the matching item to BusinessActivity. Refresh and load-more start on a worker
 * thread, which waits two seconds and then sends a message to myHandler to stop the list's
 * animation. The cursor next and itemCount from the last reply drive paging, and loadKey keeps
 * load-more requests from overlapping.
 */
package com.jalridor.wfp.history;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.entity.HistoryRequest;
import com.jalridor.wfp.entity.HistoryResult;
import com.jalridor.wfp.favourite.Favourite;
import com.jalridor.wfp.merchantspush.MerchantsPushItem;
import com.jalridor.wfp.merchantspush.MyScale;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfpapk.R;
import com.special.ResideMenu.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsHistoryListActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Message codes that the worker thread in loadData sends to myHandler after its fixed wait: 10
	 * ends a load-more and 11 ends a refresh.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private HistoryAdapter historyAdapter;

	private Boolean isCallback = false;

	/**
	 * True when no load-more request is running; loadData clears it before a LOAD_MORE request,
	 * and both Retrofit callbacks and makeListItems set it back.
	 */
	private Boolean loadKey = true;

	private int topIndex;
	private CustomListView listView;

	private String endpoint;
	/**
	 * Stays 0 until the first load-more and is 1 from then on, so historyGet skips the loading
	 * animation for every later request, refreshes included.
	 */
	private int loadStatus = 0;
	private String sessionId;
	private WPService restService;

	/**
	 * Rows given to HistoryAdapter; the click listener reads them with a one-position offset.
	 */
	private ArrayList<Favourite> list = new ArrayList<Favourite>();
	/**
	 * Rows parsed from the latest reply only; historyGet empties it before each request and
	 * makeListItems appends it to the adapter.
	 */
	private ArrayList<Favourite> templist = new ArrayList<Favourite>();

	// 保存Json数据的list a *HashMap*
	private ArrayList<HashMap<String, Object>> lsit_treeMap = new ArrayList<HashMap<String, Object>>();

	/** 提供session的相关操作 */
	private SessionManager session;
	/** 未成功下载数据时，显示的进度对话框 */
	private LinearLayout mLoginStatusView;

	private RelativeLayout rl_main;
	/**
	 * Paging cursor from the latest successful reply. Its itemsIndexMin is the start index of the
	 * next load-more page, and while it is null the load-more listener sends no request.
	 */
	private HistoryResult.Next next;
	private int lastIndex;
	/**
	 * Total item count reported by the server; it is compared with next.itemsIndexMin to decide
	 * whether more pages exist.
	 */
	private int itemCount;

	public static ArrayList<MerchantsPushItem> merchantsPushItemsTemp = new ArrayList<MerchantsPushItem>();

	/**
	 * Static, so every instance shares it. initData clears and refills it in lsit_treeMap order,
	 * and BusinessActivity gets its item from here.
	 */
	private static ArrayList<MerchantsPushItem> merchantsPushItems = new ArrayList<MerchantsPushItem>();

	private static ArrayList<MerchantsPushItem> merchantsPushItems1 = new ArrayList<MerchantsPushItem>();

	private static final int LOAD_MORE = 20;

	/**
	 * loadData only ever sets this to false; nothing here sets it back to true, a refresh
	 * included.
	 */
	private Boolean canLoadMore = true; // 是否可以载入更多：=false没有更多数据，=true可加载

	private static final String TAG = NewsHistoryListActivity.class
			.getSimpleName();

	/** =20,载入更多; =21首次载入; =22刷新并载入 */
	private static int loadMoreType;

	/** =21首次载入; =22刷新并载入 */
	private static final int FIRST_LOAD = 21;
	private static final int LOAD_REFRESH = 22;

	private int oldListType = -1;

	/**
	 * Passed to AndroidMethod.doGifView, with true before a request and false when the request
	 * ends.
	 */
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_list);

		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		session = new SessionManager(getApplicationContext());
		// The domain serves as the Retrofit endpoint and is later cut at "/site/" to build image
		// URLs; the session id is sent with every history request.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		setActionBar(actionBar);

		listView = (CustomListView) findViewById(R.id.lv_listView);
		listView.setDividerHeight(0);

		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {

				// next is null before the first reply and whenever the server sends no cursor; the
				// footer is then stopped at once and no request is made.
				if (next != null) {
					Log.e(TAG, "onLoad");
					// loadData(1) calls historyGet from a worker thread, and loadStatus 1 keeps
					// historyGet from touching the loading view there.
					loadStatus = 1;
					loadData(1);
				} else {
					listView.onLoadMoreComplete();
				}
			}
		});
		// 设置下拉刷新监听器

		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			public void onRefresh() {

				Log.e(TAG, "onRefresh");
				// Resetting location and lsit_treeMap together keeps each new feed's location
				// equal to its index in lsit_treeMap, and so its index in merchantsPushItems.
				location = 0;
				lsit_treeMap.clear();
				loadData(0);

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions run one ahead of list indexes, so position 1 is list item 0.
				Favourite mFavourite = list.get(position - 1);

				String link = list.get(position - 1).getUrlLink();

				if (mFavourite.getType().equals("good")) {
					link = list.get(position - 1).getUrlLink();

				} else if (mFavourite.getType().equals("store")) {

					link = list.get(position - 1).getUrlLink();

				} else if (mFavourite.getType().equals("feed")) {

				}

				// Only doneData's good and store branches set a URL, so feed rows always go to
				// BusinessActivity.
				if (link != null && link.length() > 0) {
					Intent intent = new Intent();
					intent.setClass(NewsHistoryListActivity.this,
							WebActivity.class);
					intent.putExtra("url", link);
					NewsHistoryListActivity.this.startActivity(intent);

				} else {

					// BusinessActivity reads its item from static fields, so these must be set
					// before startActivity; location indexes merchantsPushItems.
					BusinessActivity.clickPostion = list.get(position - 1)
							.getLocation();

					BusinessActivity.merchantsPushItem = merchantsPushItems
							.get(list.get(position - 1).getLocation());

					// done_Ref_feed sets hasRef on forwarded feeds, so forwarded items open as
					// shared content.
					if (BusinessActivity.merchantsPushItem.feed.hasRef == true) {
						BusinessActivity.merchantsPushItem.isShareContent = true;

					} else {
						BusinessActivity.merchantsPushItem.isShareContent = false;
					}

					Intent intent = new Intent();
					intent.setClass(NewsHistoryListActivity.this,
							BusinessActivity.class);
					NewsHistoryListActivity.this.startActivity(intent);
				}

			}
		});

		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		/** 获取进度条 */
		mLoginStatusView = (LinearLayout) this.findViewById(R.id.progress_bar);

		// The first request uses FIRST_LOAD, so makeListItems clears the list before it adds rows.
		loadMoreType = FIRST_LOAD;
		historyGet(loadMoreType);

	}

	/**
	 * Makes the custom action bar's back area finish the activity and sets the title text.
	 */
	private void setActionBar(ActionBar actionBar) {

		LinearLayout ll = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		ll.setOnClickListener(actionBarListener);

		TextView myTextView = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		myTextView.setText("浏览记录");
	}

	View.OnClickListener actionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.back_actionBar:

				NewsHistoryListActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	/** 从服务器获取数据 */
	private void historyGet(int type) {

		// The loading view appears only while loadStatus is still 0, that is, before any
		// load-more.
		if (loadStatus == 0) {
			AndroidMethod.doGifView(rootView, true);
		}

		// Cleared before the request, so a failed request leaves templist empty.
		templist.clear();

		HistoryRequest historyRequest = new HistoryRequest();
		// set page information
		historyRequest.setSearch_type("all_type");
		// Each page asks for at most 80 items. Only LOAD_MORE sets a start index, taken from the
		// previous reply's cursor; first loads and refreshes send none.
		historyRequest.itemsLimit = "80";
		if (type == LOAD_MORE) {

			historyRequest.itemsIndexMin = next.itemsIndexMin;
			topIndex = Integer.valueOf(next.itemsIndexMin); // 更新头坐标
		}

		System.out.println("发出Rest请求");
		// Retrofit 1 on Android delivers these callbacks on the main thread, so they may touch
		// views; both paths hide the loading view and set loadKey back to true.
		restService.historyGet(sessionId, historyRequest,
				new Callback<HistoryResult>() {

					@Override
					public void failure(RetrofitError error) {

						// A failing toast is swallowed, so the lines after it still run.
						try {
							Toast.makeText(NewsHistoryListActivity.this,
									error.getMessage(), Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
						}
						AndroidMethod.doGifView(rootView, false);
						loadKey = true;

					}

					@Override
					public void success(HistoryResult result, Response response) {

						try {
							if (result != null) {

								if (result.isSuccess()) {
									// Paging state is stored before doneData, so makeListItems
									// compares the new cursor with the new itemCount. A
									// non-numeric itemIndexMin or itemCount throws into the catch
									// and the page is dropped.
									next = result.next;
									lastIndex = Integer
											.valueOf(result.itemIndexMin);
									itemCount = Integer
											.valueOf(result.itemCount);

									doneData(result);

								} else { // 服务器错误
									Toast.makeText(NewsHistoryListActivity.this,
											result.getMessage(),
											Toast.LENGTH_SHORT).show();
								}

							}
						} catch (Exception e) {

						}
						AndroidMethod.doGifView(rootView, false);
						loadKey = true;
					}
				});

	}

	/**
	 * Builds one Favourite per reply item into templist. When an item has more than one of feed,
	 * good and store, the later blocks overwrite the earlier fields, so store wins over good and
	 * good wins over feed for the type. Feed maps are also appended to lsit_treeMap, and initData
	 * and setListView then refresh the shared items and the adapter.
	 */
	protected void doneData(HistoryResult result) {
		Favourite fovourite;// 收藏/足迹 的实体

		for (HistoryResult.FavouriteItem item : result.getItems()) {

			fovourite = new Favourite(); // 初始化

			HashMap<String, Object> feed_favourite = item.getFeed();
			HashMap<String, Object> storeMap = item.getStore();
			HashMap<String, Object> goodMap = item.getGood();

			if (feed_favourite != null) {

				fovourite.setType("feed");

				String feed_name = null;
				String feed_pic = null;
				String feed_mag = null;

				if (feed_favourite.get("sender_name") != null) {
					feed_name = feed_favourite.get("sender_name").toString();
				}
				feed_favourite.get("sender_pic");

				try {
					if (feed_favourite.get("msubject") != null) {
						feed_mag = feed_favourite.get("msubject").toString();
						fovourite.setPriceOrMark(feed_mag);
					}
				} catch (Exception e) {
				}

				fovourite.setName(feed_name);
				// feed_pic is still null here; initData later sets the icon from the first image
				// URL of the feed.
				fovourite.setIconUrl(feed_pic);

				// The Favourite is stored inside its feed map, so initData can give it an icon
				// from the feed's images.
				feed_favourite.put("my_feed_favourite", fovourite);

				lsit_treeMap.add(feed_favourite); // 保存数据
				// location is the index this map gets in lsit_treeMap: with 3 maps already kept
				// since the last refresh, this feed gets location 3.
				fovourite.setLocation(location);

				location++;

			}

			if (goodMap != null) {

				fovourite.setType("good");

				if (goodMap.get("goods_name") != null) {
					String good_name = goodMap.get("goods_name").toString();
					fovourite.setName(good_name);
				}
				if (goodMap.get("shop_price") != null) {
					String price = goodMap.get("shop_price").toString();
					fovourite.setPriceOrMark(price);

				}
				if (goodMap.get("goods_url") != null) {
					String goods_url = goodMap.get("goods_url").toString();
					fovourite.setUrlLink(goods_url);

				}
				if (goodMap.get("goods_logo_url") != null) {
					String pic_url = goodMap.get("goods_logo_url").toString();
					fovourite.setIconUrl(pic_url);
				}

			}

			if (storeMap != null) {

				fovourite.setType("store");

				if (storeMap.get("stores_name") != null) {

					String store_name = storeMap.get("stores_name").toString();
					fovourite.setName(store_name);

				}
				if (storeMap.get("stores_mark") != null) {

					String mark = storeMap.get("stores_mark").toString();
					fovourite.setPriceOrMark(mark);

				}
				if (storeMap.get("stores_logo_url") != null) {

					String stores_logo_url = storeMap.get("stores_logo_url")
							.toString();
					fovourite.setIconUrl(stores_logo_url);
				}
				if (storeMap.get("stores_url") != null) {
					String stores_url = storeMap.get("stores_url").toString();
					fovourite.setUrlLink(stores_url);
				}

			}

			// A feed with an empty sender name is left out of the rows but stays in lsit_treeMap,
			// so later locations still line up. A null name throws here, and the catch lets that
			// row be added anyway.
			try { // 如果是草稿feed(无草稿数料则删除图标等数料)
				if (fovourite.getType().equals("feed")) {

					if (fovourite.getName().equals("")) {
						continue;
					}
				}
			} catch (Exception e) {
			}

			templist.add(fovourite);
		}

		// initData receives all of lsit_treeMap, not just this page, so merchantsPushItems is
		// rebuilt for every page loaded since the last refresh.
		this.initData(lsit_treeMap);

		setListView(0);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}

	}

	private void makeHeader() {
		View header = getLayoutInflater().inflate(R.layout.historylist_header,
				null);
		listView.addHeaderView(header);

	}

	// 对获取的数据进行处理
	@SuppressWarnings({ "unchecked", "unused" })
	private void initData(ArrayList<HashMap<String, Object>> al) {

		// One try wraps the whole loop. The first exception, such as an item without collections
		// or elems, or an element without a picture size, ends the rebuild and leaves
		// merchantsPushItems with only the items before it.
		try {

			Bitmap bitmap = null;

			merchantsPushItems.clear();

			Favourite mFavourite = null;

			for (HashMap<String, Object> item : al) {

				GetNewsFeedListResult.Feed feed = new GetNewsFeedListResult.Feed();

				Boolean isGotPic = false;

				// Every map here came from doneData's feed branch, so each one carries the
				// Favourite whose icon is set below.
				if (item.get("my_feed_favourite") != null) {
					mFavourite = (Favourite) item.get("my_feed_favourite");
				}

				if (item.get("formdocid") != null) {
					feed.formdocid = delZero(item.get("formdocid").toString());
				}

				if (item.get("senderid") != null) {
					feed.senderid = delZero(item.get("senderid").toString());
				}
				if (item.get("formtypeid") != null) {
					feed.formtypeid = delZero(item.get("formtypeid").toString());
				}
				if (item.get("changedate") != null) {
					feed.changedate = delZero(item.get("changedate").toString());
				}
				if (item.get("msubject") != null) {
					feed.msubject = delZero(item.get("msubject").toString());
				}

				if (item.get("message_body") != null) {
					feed.message_body = delZero(item.get("message_body")
							.toString());
				}

				if (item.get("last_save_date") != null) {
					feed.last_save_date = delZero(item.get("last_save_date")
							.toString());
				}
				if (item.get("sender_name") != null) {
					feed.sender_name = delZero(item.get("sender_name")
							.toString());
				}
				if (item.get("sender_pic") != null) {
					feed.sender_pic = delZero(item.get("sender_pic").toString());
				}
				if (item.get("actiontoken") != null) {
					feed.actiontoken = delZero(item.get("actiontoken")
							.toString());
				}
				if (item.get("likeCount") != null) {
					feed.likeCount = delZero(item.get("likeCount").toString());
				}
				if (item.get("commentCount") != null) {
					feed.commentCount = delZero(item.get("commentCount")
							.toString());
				}
				if (item.get("isLiked") != null) {
					// isLiked is cast rather than converted, so it must arrive as a JSON boolean.
					feed.isLiked = (Boolean) item.get("isLiked");
				}
				if (item.get("UserVarcharField1") != null) {
					feed.UserVarcharField1 = delZero(item
							.get("UserVarcharField1").toString());
				}
				if (item.get("UserIntField4") != null) {
					feed.UserIntField4 = delZero(item.get("UserIntField4")
							.toString());
				}
				if (item.get("UserIntField5") != null) {
					feed.UserIntField5 = delZero(item.get("UserIntField5")
							.toString());
				}
				if (item.get("loc_locname") != null) {
					feed.loc_locname = delZero(item.get("loc_locname")
							.toString());
				}
				if (item.get("loc_shopname") != null) {
					feed.loc_shopname = delZero(item.get("loc_shopname")
							.toString());
				}

				// 初始化 collections

				GetNewsFeedListResult.Collection1 collection;

				// Gson keeps nested JSON objects as LinkedTreeMap and arrays as lists, which is
				// why these casts are used.
				List<LinkedTreeMap<String, Object>> collections = (List<LinkedTreeMap<String, Object>>) item
						.get("collections");

				for (LinkedTreeMap<String, Object> collectionitem : collections) {

					collection = new GetNewsFeedListResult.Collection1();

					if (collectionitem.get("collect_id") != null) {
						collection.collect_id = delZero(collectionitem.get(
								"collect_id").toString());
					}
					if (collectionitem.get("col_subject") != null) {
						collection.col_subject = collectionitem.get(
								"col_subject").toString();
					}
					if (collectionitem.get("col_body") != null) {
						collection.col_body = collectionitem.get("col_body")
								.toString();
					}
					if (collectionitem.get("to_ref_url") != null) {
						collection.to_ref_url = collectionitem.get("to_ref_url")
								.toString();
					}
					if (collectionitem.get("enterdate") != null) {
						collection.enterdate = collectionitem.get("enterdate")
								.toString();
					}

					// 初始化elems======================================

					List<LinkedTreeMap<String, Object>> tempObject = (List<LinkedTreeMap<String, Object>>) collectionitem
							.get("elems");

					for (LinkedTreeMap<String, Object> object_elem : tempObject) {

						GetNewsFeedListResult.Elem elem = new GetNewsFeedListResult.Elem();

						if (object_elem.get("id") != null) {
							elem.id = delZero(object_elem.get("id").toString());
						}
						if (object_elem.get("collect_id") != null) {
							elem.collect_id = delZero(object_elem.get(
									"collect_id").toString());
						}

						if (object_elem.get("sortorder") != null) {
							elem.sortorder = delZero(object_elem.get(
									"sortorder").toString());
						}
						if (object_elem.get("creatoruserid") != null) {
							elem.creatoruserid = delZero(object_elem.get(
									"creatoruserid").toString());
						}
						if (object_elem.get("subject") != null) {
							elem.subject = object_elem.get("subject")
									.toString();
						}
						if (object_elem.get("messagebody") != null) {
							elem.messagebody = object_elem.get("messagebody")
									.toString();
						}
						if (object_elem.get("wfemltableid") != null) {
							elem.wfemltableid = delZero(object_elem.get(
									"wfemltableid").toString());
						}
						if (object_elem.get("geoloc") != null) {
							elem.geoloc = object_elem.get("geoloc").toString();
						}
						if (object_elem.get("geoname") != null) {
							elem.geoname = object_elem.get("geoname")
									.toString();
						}
						if (object_elem.get("enterdate") != null) {
							elem.enterdate = object_elem.get("enterdate")
									.toString();
						}
						if (object_elem.get("deleted") != null) {
							elem.deleted = delZero(object_elem.get("deleted")
									.toString());
						}
						if (object_elem.get("wffilename") != null) {
							elem.wffilename = object_elem.get("wffilename")
									.toString();
						}
						if (object_elem.get("wfextension") != null) {
							elem.wfextension = object_elem.get("wfextension")
									.toString();
						}
						if (object_elem.get("wfsize") != null) {
							elem.wfsize = delZero(object_elem.get("wfsize")
									.toString());
						}

						if (object_elem.get("wfeml_url") != null) {
							elem.url = object_elem.get("wfeml_url").toString();

							// isGotPic is reset for each feed, so the first element with a
							// wfeml_url across all of the feed's collections becomes the row icon.
							if (isGotPic == false) {
								mFavourite.setIconUrl(elem.url);
								isGotPic = true;
							}
						}

						if (object_elem.get("picwidth") != null) {
							// Gson parses numbers as Double; Math.round gives a long, so a width
							// of 640.0 is stored as "640", which getNewsListImageViewScale can
							// parse.
							elem.picwidth = String.valueOf(Math
									.round((Double) object_elem
											.get("picwidth")));
						}
						if (object_elem.get("picheight") != null) {
							elem.picheight = String.valueOf(Math
									.round((Double) object_elem
											.get("picheight")));
						}

						collection.elems.add(elem);
					}
					// 添加完毕 elems=============================

					feed.feed_collections.add(collection);
				}

				// 转换数据形式并保存
				MerchantsPushItem mp = new MerchantsPushItem();

				// A JSON object in Ref_feed marks a forwarded feed, and done_Ref_feed unpacks it.
				// A string or array leaves the item's own feed in place.
				Object feedObject = item.get("Ref_feed");

				if (feedObject != null) { // 转发feed

					if (feedObject instanceof String) {
						mp.feed = feed;
						this.addToPushItemImages(bitmap, feed, mp);
					}
					if (feedObject instanceof List<?>) {
						mp.feed = feed;
						this.addToPushItemImages(bitmap, feed, mp);
					}
					if (feedObject instanceof LinkedTreeMap) {

						done_Ref_feed(bitmap, feed, mp, feedObject);

					}

				} else { // feed没有被转发 直接添加

					mp.feed = feed;
					this.addToPushItemImages(bitmap, feed, mp);
				}

				Object refUserInfo = item.get("Ref_user");

				if (refUserInfo != null) {

					if (refUserInfo instanceof LinkedTreeMap) {

						GetNewsFeedListResult.TheRefUser theRefUser = new GetNewsFeedListResult.TheRefUser();

						LinkedTreeMap<String, Object> alObject = (LinkedTreeMap<String, Object>) refUserInfo;

						if (alObject.get("viewUserName") != null) {

							theRefUser.viewUserName = alObject.get(
									"viewUserName").toString();

						}

						if (alObject.get("profile_pic") != null) {

							theRefUser.profile_pic = alObject
									.get("profile_pic").toString();
						}

						// mp.feed is the forwarded wrapper when Ref_feed was an object, so the
						// user info goes onto whichever feed was chosen above.
						mp.feed.theRefUser = theRefUser;

					}

				}

				// One item per map, in lsit_treeMap order, which is the order Favourite locations
				// index.
				merchantsPushItems.add(mp);

			}

		} catch (Exception ex) {
			ex.getMessage();
		}

	}

	/**
	 * Builds the feed shown for a forwarded item. The history item's own fields go into
	 * refFeed.theFeed, while refFeed's top-level fields and its collections come from the Ref_feed
	 * object. The images are therefore those of the forwarded feed, and the outer feed's
	 * collections are not carried over.
	 */
	private void done_Ref_feed(Bitmap bitmap, GetNewsFeedListResult.Feed feed,
			MerchantsPushItem mp, Object feedObject) {
		GetNewsFeedListResult.Feed refFeed = new GetNewsFeedListResult.Feed();

		refFeed.hasRef = true;

		refFeed.theFeed.formdocid = feed.formdocid;
		refFeed.theFeed.sender_name = feed.sender_name;
		refFeed.theFeed.sender_pic = feed.sender_pic;
		refFeed.theFeed.senderid = feed.senderid;

		refFeed.theFeed.isLiked = feed.isLiked;
		refFeed.theFeed.formtypeid = feed.formtypeid;
		refFeed.theFeed.msubject = feed.msubject;
		refFeed.theFeed.message_body = feed.message_body;
		refFeed.theFeed.commentCount = feed.commentCount;
		refFeed.theFeed.likeCount = feed.likeCount;
		refFeed.theFeed.last_save_date = feed.last_save_date;
		refFeed.theFeed.UserIntField4 = feed.UserIntField4;
		refFeed.theFeed.UserIntField5 = feed.UserIntField5;

		LinkedTreeMap<String, Object> alObject = (LinkedTreeMap<String, Object>) feedObject;

		if (alObject.get("formdocid") != null) {
			refFeed.formdocid = delZero(alObject.get("formdocid").toString());
		}
		if (alObject.get("senderid") != null) {
			refFeed.senderid = delZero(alObject.get("senderid").toString());
		}
		if (alObject.get("changedate") != null) {
			refFeed.changedate = alObject.get("changedate").toString();
		}
		if (alObject.get("msubject") != null) {
			refFeed.msubject = alObject.get("msubject").toString();
		}
		if (alObject.get("message_body") != null) {
			refFeed.message_body = alObject.get("message_body").toString();
		}
		if (alObject.get("last_save_date") != null) {
			refFeed.last_save_date = alObject.get("last_save_date").toString();
		}
		if (alObject.get("UserVarcharField1") != null) {
			refFeed.UserVarcharField1 = alObject.get("UserVarcharField1")
					.toString();
		}
		if (alObject.get("UserIntField4") != null) {
			refFeed.UserIntField4 = alObject.get("UserIntField4").toString();
		}
		if (alObject.get("sender_name") != null) {
			refFeed.sender_name = alObject.get("sender_name").toString();
		}
		if (alObject.get("sender_pic") != null) {
			refFeed.sender_pic = alObject.get("sender_pic").toString();
		}

		// Missing or empty collections and elems are allowed here, unlike in initData, and just
		// give a feed with no images.
		List<LinkedTreeMap<String, Object>> ref_collections = (List<LinkedTreeMap<String, Object>>) alObject
				.get("collections");

		// 开始赋值
		if (ref_collections != null) {
			if (ref_collections.size() > 0) {

				for (LinkedTreeMap<String, Object> treeMap : ref_collections) {

					GetNewsFeedListResult.Collection1 ref_collection = new GetNewsFeedListResult.Collection1();

					if (treeMap.get("collect_id") != null) {
						ref_collection.collect_id = delZero(treeMap.get(
								"collect_id").toString());
					}
					if (treeMap.get("col_subject") != null) {
						ref_collection.col_subject = treeMap.get("col_subject")
								.toString();
					}
					if (treeMap.get("to_ref_url") != null) {
						ref_collection.to_ref_url = treeMap.get("to_ref_url")
								.toString();
					}
					if (treeMap.get("enterdate") != null) {
						ref_collection.enterdate = treeMap.get("enterdate")
								.toString();
					}

					List<LinkedTreeMap<String, Object>> ref_elems = (List<LinkedTreeMap<String, Object>>) treeMap
							.get("elems");

					// 开始赋值
					if (ref_elems != null) {
						if (ref_elems.size() > 0) {

							for (LinkedTreeMap<String, Object> treeMap1 : ref_elems) {

								GetNewsFeedListResult.Elem ref_elem = new GetNewsFeedListResult.Elem();

								if (treeMap1.get("id") != null) {
									ref_elem.id = delZero(treeMap1.get("id")
											.toString());
								}
								if (treeMap1.get("collect_id") != null) {
									ref_elem.collect_id = delZero(treeMap1.get(
											"collect_id").toString());
								}
								if (treeMap1.get("sortorder") != null) {
									ref_elem.sortorder = delZero(treeMap1.get(
											"sortorder").toString());
								}
								if (treeMap1.get("creatoruserid") != null) {
									ref_elem.creatoruserid = delZero(treeMap1
											.get("creatoruserid").toString());
								}
								if (treeMap1.get("subject") != null) {
									ref_elem.subject = treeMap1.get("subject")
											.toString();
								}
								if (treeMap1.get("messagebody") != null) {
									ref_elem.messagebody = treeMap1.get(
											"messagebody").toString();
								}
								if (treeMap1.get("wfemltableid") != null) {
									ref_elem.wfemltableid = delZero(treeMap1
											.get("wfemltableid").toString());
								}
								if (treeMap1.get("geoloc") != null) {
									ref_elem.geoloc = treeMap1.get("geoloc")
											.toString();
								}
								if (treeMap1.get("geoname") != null) {
									ref_elem.geoname = treeMap1.get("geoname")
											.toString();
								}
								if (treeMap1.get("enterdate") != null) {
									ref_elem.enterdate = treeMap1.get(
											"enterdate").toString();
								}
								if (treeMap1.get("deleted") != null) {
									ref_elem.deleted = delZero(treeMap1.get(
											"deleted").toString());
								}
								if (treeMap1.get("wffilename") != null) {
									ref_elem.wffilename = treeMap1.get(
											"wffilename").toString();
								}
								if (treeMap1.get("wfextension") != null) {
									ref_elem.wfextension = treeMap1.get(
											"wfextension").toString();
								}
								if (treeMap1.get("wfsize") != null) {
									ref_elem.wfsize = delZero(treeMap1.get(
											"wfsize").toString());
								}
								// Forwarded elements take their image address from url rather than
								// wfeml_url, and they never set the row icon.
								if (treeMap1.get("url") != null) {
									ref_elem.url = treeMap1.get("url")
											.toString();
								}
								if (treeMap1.get("picwidth") != null) {
									ref_elem.picwidth = String.valueOf(Math
											.round((Double) treeMap1
													.get("picwidth")));
								}
								if (treeMap1.get("picheight") != null) {
									ref_elem.picheight = String.valueOf(Math
											.round((Double) treeMap1
													.get("picheight")));
								}

								ref_collection.elems.add(ref_elem);
							}

						}

					}

					refFeed.feed_collections.add(ref_collection);
				}

			}
		}

		mp.feed = refFeed;
		this.addToPushItemImages(bitmap, refFeed, mp);
	}

	/**
	 * Gson reads JSON numbers as doubles, so 12 arrives as "12.0" and becomes "12"; other text
	 * stays as it is.
	 */
	private String delZero(String numString) {

		String result = numString;
		if (numString.matches("-?\\d+\\.0+")) {
			// The integer part has no dot, so the first ".0" is the decimal point: "12.00" becomes
			// "12", while "1.5" fails the pattern and stays as it is.
			result = numString.substring(0, numString.indexOf(".0"));
		}

		return result;
	}

	/**
	 * Adds every element of the feed to the item. Each element that gets a size from
	 * getContainerScale also gets a thumbnail URL built from the endpoint's base, the element id
	 * and that size. index counts elements from 1 within one collection, and imgNum is that
	 * collection's size, which picks the layout.
	 */
	@SuppressWarnings("unused")
	private void addToPushItemImages(Bitmap bitmap,
			GetNewsFeedListResult.Feed feed, MerchantsPushItem queryResult) {

		String endpoint;
		String wfeml_url;

		String new_url;

		for (GetNewsFeedListResult.Collection1 collection : feed.feed_collections) {

			int imgNum = collection.elems.size();
			int index = 0;

			for (GetNewsFeedListResult.Elem elem : collection.elems) {

				index++;

				queryResult.elems.add(elem);
				String url = elem.url;

				MyScale myScale = getContainerScale(imgNum, index, listType,
						elem); // 取大图排列所需信息

				if (myScale != null) {

					// The id is everything after the first "id=", so url must be non-null and
					// contain "id=".
					String wfeml_id = url.substring(url.indexOf("id=") + 3);
					wfeml_url = url + "&width=" + myScale.width;

					endpoint = this.endpoint;
					// The endpoint must contain "/site/", otherwise substring throws; an endpoint
					// of the form base/site/rest keeps only base.
					endpoint = endpoint.substring(0, endpoint.indexOf("/site/"));

					// This replaces the width-suffixed URL built above; only wfeml_id is carried
					// into new_url.
					wfeml_url = endpoint + "/estores/Store/public/img/id/";

					// Single images ask for type 1 and grids for type 3. For element 42 shown at
					// 540 by 360 the path ends in img/id/42/width/540/height/360/type/1.
					if (imgNum == 1) {
						new_url = wfeml_url + wfeml_id + "/width/"
								+ myScale.width + "/height/" + myScale.height
								+ "/type/1";
					} else {
						new_url = wfeml_url + wfeml_id + "/width/"
								+ myScale.width + "/height/" + myScale.height
								+ "/type/3";
					}

					// The same URL goes on the element and on a wrapper Image; bitmap is whatever
					// the caller passed, and initData passes null.
					elem.smallUrl = new_url;

					// 包一下ListItem
					MerchantsPushItem.Image image = new MerchantsPushItem.Image();
					image.bitmap = bitmap;
					image.smallUrl = new_url;

					queryResult.images.add(image);
				}

			}
		}

	}

	// 布局分配器
	private MyScale getContainerScale(int imgNum, int index, int listType,
			GetNewsFeedListResult.Elem elem) {

		MyScale myScale = null;
		myScale = getNewsListScale(imgNum, index, myScale, elem);

		return myScale;
	}

	/**
	 * Layout template last inflated by getNewsListScale. It is never shown and serves only to hold
	 * the image views whose layout params get sized.
	 */
	private View theView;
	/**
	 * Set by makeMyScale and returned by getNewsListImageViewScale, so a call that matches no
	 * image slot returns the scale from the previous call.
	 */
	private MyScale myScale;

	/**
	 * Picks the layout template from the collection size: 1 and 4 have their own layouts, and any
	 * other positive count uses the nine-slot layout. For imgNum 0 nothing is inflated and the
	 * given scale comes back unchanged.
	 */
	@SuppressLint("NewApi")
	public MyScale getNewsListScale(int imgNum, int index, MyScale myScale,
			GetNewsFeedListResult.Elem elem) {

		if (imgNum > 0) {

			switch (imgNum) {

			case 1:
				theView = View.inflate(this, R.layout.newslist_groupimg_item1,
						null);

				break;

			case 4:
				theView = View.inflate(this, R.layout.newslist_groupimg_item4,
						null);

				break;

			default:
				theView = View.inflate(this, R.layout.newslist_groupimg_item9,
						null);
				break;

			}

			myScale = getNewsListImageViewScale(theView, imgNum, index, elem);

		}

		return myScale;

	}

	/**
	 * Works out the display size of one element, writes it back into elem.picwidth and picheight,
	 * and records it on the matching image view of theView through makeMyScale.
	 */
	@SuppressLint("NewApi")
	public MyScale getNewsListImageViewScale(View theView, int imgNum,
			int index, GetNewsFeedListResult.Elem elem) {

		int deviceWidth = CommonField.deviceWidth;
		// The screen width goes to dip, is halved, and goes back to pixels. If both helpers
		// convert at density 3, 1080 px gives 360 dip, then 180 dip, then a 540 px cap, and highW
		// is 270.
		int maxWidth = AndroidMethod.px2dip(this, deviceWidth);
		int maxWidth_pix = AndroidMethod.dip2px(this, maxWidth / 2);
		int highW = maxWidth_pix / 2;

		int maxHeight = AndroidMethod.px2dip(this, CommonField.deviceHeight);
		int maxHeight_pix = AndroidMethod.dip2px(this,
				maxHeight / 2);

		int newWidth = 0;
		int newHeight = 0;

		// These are the original sizes that initData wrote as whole-number strings; a missing size
		// makes valueOf throw.
		int width = Integer.valueOf(elem.picwidth);
		int height = Integer.valueOf(elem.picheight);

		double width_double = width;
		double height_double = height;

		if (imgNum == 1) {

			int type = -1; // 判断是横向图还是纵图1

			if (width > height) {

				type = 0; // 横图
			} else if (width < height) {
				type = 1; // 纵图
			} else {
				type = 2; // 正方形图
			}

			// Wide images are capped at maxWidth_pix and keep their aspect ratio: with a 540 px
			// cap, 1200x800 becomes 540x360, while 500x300 is left as it is.
			if (type == 0) { // 横图

				if (width <= maxWidth_pix) {

					newWidth = width;
					newHeight = height;

				} else {

					double perW = maxWidth_pix / width_double;
					newWidth = maxWidth_pix;
					newHeight = (int) (height_double * perW);
				}

			}
			// Tall and square images are capped by height instead: with a 960 px cap, 800x1600
			// becomes 480x960.
			if (type >= 1) { // 纵图以及正方形图

				if (height <= maxHeight_pix) {

					newWidth = width;
					newHeight = height;
				} else {

					double perW = maxHeight_pix / height_double;
					newHeight = maxHeight_pix;
					newWidth = (int) (width_double * perW);

				}

			}
		} else if (imgNum > 1) {

			// Every image in a multi-image collection gets the same square, which is 270x270 with
			// the numbers above.
			newWidth = highW;
			newHeight = newWidth;

		}

		// Because the scaled size overwrites the original, a second pass over the same elem would
		// start from the scaled size.
		elem.picheight = String.valueOf(newHeight); // 高
		elem.picwidth = String.valueOf(newWidth); // 宽

		ImageView imageView_1;
		ImageView imageView_2;
		ImageView imageView_3;
		ImageView imageView_4;
		ImageView imageView_5;
		ImageView imageView_6;
		ImageView imageView_7;
		ImageView imageView_8;
		ImageView imageView_9;

		// Only the slot that matches index gets a size. A single-image collection only ever has
		// index 1, and in the nine-slot layout an index above 9 matches nothing.
		switch (imgNum) {

		case 1:

			imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);

			if (index == 1) {

				try {
					myScale = this.makeMyScale(imageView_1, newWidth, newHeight);
				} catch (Exception ex) {
					ex.getMessage();
				}
			}

			break;

		case 4:
			imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);
			imageView_2 = (ImageView) theView.findViewById(R.id.imageView_2);
			imageView_3 = (ImageView) theView.findViewById(R.id.imageView_3);
			imageView_4 = (ImageView) theView.findViewById(R.id.imageView_4);

			try {

				if (index == 1) {
					myScale = this.makeMyScale(imageView_1, newWidth, newHeight);
				}

				if (index == 2) {

					myScale = this.makeMyScale(imageView_2, newWidth, newHeight);
				}
				if (index == 3) {

					myScale = this.makeMyScale(imageView_3, newWidth, newHeight);
				}
				if (index == 4) {

					myScale = this.makeMyScale(imageView_4, newWidth, newHeight);
				}
			} catch (Exception ex) {
			}

			break;

		default:
			imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);
			imageView_2 = (ImageView) theView.findViewById(R.id.imageView_2);
			imageView_3 = (ImageView) theView.findViewById(R.id.imageView_3);
			imageView_4 = (ImageView) theView.findViewById(R.id.imageView_4);
			imageView_5 = (ImageView) theView.findViewById(R.id.imageView_5);
			imageView_6 = (ImageView) theView.findViewById(R.id.imageView_6);
			imageView_7 = (ImageView) theView.findViewById(R.id.imageView_7);
			imageView_8 = (ImageView) theView.findViewById(R.id.imageView_8);
			imageView_9 = (ImageView) theView.findViewById(R.id.imageView_9);

			try {

				if (index == 1) {

					myScale = this.makeMyScale(imageView_1, newWidth, newHeight);
				}

				if (index == 2) {

					myScale = this.makeMyScale(imageView_2, newWidth, newHeight);
				}
				if (index == 3) {
					myScale = this.makeMyScale(imageView_3, newWidth, newHeight);
				}
				if (index == 4) {
					myScale = this.makeMyScale(imageView_4, newWidth, newHeight);
				}
				if (index == 5) {
					myScale = this.makeMyScale(imageView_5, newWidth, newHeight);
				}
				if (index == 6) {
					myScale = this.makeMyScale(imageView_6, newWidth, newHeight);
				}
				if (index == 7) {
					myScale = this.makeMyScale(imageView_7, newWidth, newHeight);
				}
				if (index == 8) {
					myScale = this.makeMyScale(imageView_8, newWidth, newHeight);
				}
				if (index == 9) {
					myScale = this.makeMyScale(imageView_9, newWidth, newHeight);
				}

			} catch (Exception ex) {
			}
			break;
		}

		return myScale;
	}

	/**
	 * The cast needs each image view's parent in the inflated layout to be a LinearLayout. theView
	 * is never shown, so only the returned numbers are used.
	 */
	private MyScale makeMyScale(ImageView imageView, int newWidth,
			int newHeight) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		lp.width = newWidth;
		lp.height = newHeight;
		myScale = new MyScale(lp.width, lp.height);
		return myScale;
	}

	/**
	 * Passes straight on to makeListItems.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setListView(int listType) {

		this.makeListItems();

	}

	/**
	 * Reset to 0 only by the refresh listener.
	 */
	private int location = 0; // feed在merchantsPushItems中的序号
	private int listType;

	private void makeFooter() {

	}

	/**
	 * Adds the current page's rows to the adapter, which is created over list on first use. A
	 * first load clears the list first, a refresh relies on loadData having already cleared the
	 * adapter, and a load-more appends.
	 */
	private void makeListItems() {
		try {

			if (historyAdapter == null) {

				historyAdapter = new HistoryAdapter(this, list);
				listView.setAdapter(historyAdapter);
			}

			if (loadMoreType == FIRST_LOAD) {

				list.clear();
				historyAdapter.clear();
			}

			historyAdapter.addAll(templist);

			historyAdapter.notifyDataSetChanged();

			// Hides the footer once the next page would start at or past the last item: with
			// itemCount 120, a cursor of 119 hides it. A null next throws into the catch and skips
			// the loadKey line, but the Retrofit callback resets loadKey anyway.
			if (Integer.valueOf(next.itemsIndexMin) >= itemCount - 1) {

				listView.setFootViewStatus(false);
			}

			loadKey = true;

		} catch (Exception e) {

			e.getMessage();
		}

	}

	/**
	 * 异步载入更多的任务
	 * 
	 * @param i
	 *            0: 刷新; 1: 载入更多
	 */
	public void loadData(final int i) {

		// This runs on a worker thread; a refresh clears the adapter and may show the loading view,
		// so it does that on the main thread.
		new Thread() {

			// The switch starts the request. The sleep and message below only end the list's
			// animation two seconds after the start, whether or not a reply has arrived by then.
			public void run() {

				switch (i) {
				case 0:
					isCallback = true;
					topIndex = 0; // 头坐标设置为0
					runOnUiThread(new Runnable() {
						public void run() {
							if (historyAdapter != null) {
								historyAdapter.clear();
							}
							// 刷新
							historyGet(LOAD_REFRESH);
							// Set before the reply, which comes on this same thread later, so
							// makeListItems sees LOAD_REFRESH.
							loadMoreType = LOAD_REFRESH;
						}
					});

					break;

				// Unlike case 0, this branch calls historyGet directly on the worker thread.
				case 1:
					// 载入更多数据
					// 如果最后一个位置小于总长度，可以下载，否则只能等待 是否还可以尝试载入更多的数据

					if (Integer.valueOf(next.itemsIndexMin) >= itemCount) {

						// With a cursor of 120 and an itemCount of 120 no request is made, and
						// LOAD_DATA_FINISH then hides the footer.
						canLoadMore = false; // 不可以尝试载入更多 ，给服务器的压力

					} else {

						// loadKey lets only one load-more request run at a time; it is set back
						// to true when the request ends, whether it worked or not.
						if (loadKey) { // 启动线程

							// Set before historyGet so the request sends the cursor and
							// makeListItems appends instead of clearing.
							loadMoreType = LOAD_MORE;
							loadKey = false;
							historyGet(loadMoreType);

						}

					}

					break;
				}

				try {
					Thread.sleep(2000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (i == 0) {
					myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);

				} else if (i == 1) {

					myHandler.sendEmptyMessage(LOAD_DATA_FINISH);

				}
			}
		}.start();
	}

	/* 更新List的Handler */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// This Handler is created while the activity is built on the main thread and runs there,
		// so the worker thread in loadData ends the list animations through it.
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case LOAD_DATA_FINISH:
				listView.onLoadMoreComplete();
				// The footer follows canLoadMore, which only loadData's end-of-data check changes.
				if (!canLoadMore) { // 如果不能够载入更多
					listView.setFootViewStatus(false);
				} else {
					listView.setFootViewStatus(true);
				}
				break;

			case REFRESH_DATA_FINISH:

				listView.onRefreshComplete();

				break;
			default:
				break;

			}
		}

	};

}
