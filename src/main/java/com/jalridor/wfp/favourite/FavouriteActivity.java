/*
 * Shows the user's favourites in four tabs (all, goods, stores, feeds) over one pull-to-refresh
 * list, and loads each tab page by page from the server through Retrofit. The static
 * position_segmentView picks the tab. initData builds a request, doneFavourateInterface sends it,
 * and doneData turns each reply item into a Favourite in the tab's temp list, which is then
 * appended to that tab's adapter. Feed entries are also kept as raw maps, and each successful
 * reply rebuilds the static merchantsPushItems from all of them, sizing their images against the
 * screen. A tap opens goods and stores in WebActivity and hands feeds to BusinessActivity; a
 * delete is sent to the server first, then removed from both the tab list and the all list.
 */
package com.jalridor.wfp.favourite;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.SegmentViewFour;
import com.jalridor.wfp.entity.FavouriteDelRequest;
import com.jalridor.wfp.entity.FavouriteDelResponse;
import com.jalridor.wfp.entity.FavouriteRequest;
import com.jalridor.wfp.entity.FavouriteResponse;
import com.jalridor.wfp.entity.FavouriteResponse.FavouriteItem;
import com.jalridor.wfp.entity.FavouriteResponse.Next;
import com.jalridor.wfp.inter_face.SegmentViewListener;
import com.jalridor.wfp.merchantspush.MerchantsPushItem;
import com.jalridor.wfp.merchantspush.MerchantsPushItem.Image;
import com.jalridor.wfp.merchantspush.MyScale;
import com.jalridor.wfp.model.GetNewsFeedListResult.Collection1;
import com.jalridor.wfp.model.GetNewsFeedListResult.Elem;
import com.jalridor.wfp.model.GetNewsFeedListResult.Feed;
import com.jalridor.wfp.model.GetNewsFeedListResult.TheRefUser;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfpapk.R;
import com.special.ResideMenu.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavouriteActivity extends Activity implements SegmentViewListener{

	/**
	 * Selected tab: 0 all, 1 goods, 2 stores, 3 feeds. It is static, so every instance shares it,
	 * and the click handler, the refresh code and the reply callbacks all read it.
	 * doneFavourateInterface points it at the requesting tab while it handles a reply, then puts
	 * it back.
	 */
	public static int position_segmentView = 0;
	private WPService restService;
	private SessionManager session;
	private String endpoint, sessionId;
	private SegmentViewFour segmentView_favourite;	
	private XListView mListView;
	private Handler handler;
	/**
	 * One adapter per tab. Each is created when its tab's reply arrives while it is null or empty,
	 * and only the shown tab's adapter is attached to mListView.
	 */
	FavouriteAdapter adapter, adapter_goods, adapter_store, adapter_feed;
	List<Favourite> list1 = new ArrayList<Favourite>();
	List<Favourite> list2 = new ArrayList<Favourite>();
	List<Favourite> list3 = new ArrayList<Favourite>();
	private ArrayList<Feed> feeds = new ArrayList<Feed>();
	/**
	 * Raw feed maps from every successful reply, in arrival order, appended to by doneData. The
	 * location stored on a feed Favourite is its index here, and initData(ArrayList) rebuilds
	 * merchantsPushItems from this list in the same order.
	 */
	private ArrayList<HashMap<String, Object>> lsit_treeMap = new ArrayList<HashMap<String,Object>>();
	/**
	 * initData reads this flag: "0" asks for the tab's first page, "1" asks for the page after the
	 * tab's stored cursor.
	 */
	private String flag = "0"; // 0为下拉 1 为上拉
	/**
	 * Holds the last match found by delItem. As a field it keeps its value between calls.
	 */
	Favourite temp_favourite;
	
	private View theView;
	private View rootView;

	/**
	 * Backing lists the tab adapters are built over. chooseData and the delete helpers remove
	 * entries from them.
	 */
	private List<Favourite> list = new ArrayList<Favourite>();
	private List<Favourite> list_goods = new ArrayList<Favourite>();
	private List<Favourite> list_store = new ArrayList<Favourite>();
	private List<Favourite> list_feed = new ArrayList<Favourite>();
	
	/**
	 * Favourites parsed from the latest reply, one list per tab. initData clears them before each
	 * request, and doneFavourateInterface appends the requesting tab's list to its adapter.
	 */
	private List<Favourite> templist = new ArrayList<Favourite>();
	private List<Favourite> templist_goods = new ArrayList<Favourite>();
	private List<Favourite> templist_store = new ArrayList<Favourite>();
	private List<Favourite> templist_feed = new ArrayList<Favourite>();
	
	/**
	 * next_* is the paging cursor from the tab's latest successful reply (null when the server
	 * sent none) and drives the next load-more request. nextLoadMore_* is reset before each
	 * load-more and set only when a reply carries a cursor; it decides whether the footer shows
	 * after a tab switch.
	 */
	private Next next, nextLoadMore;
	private Next next_goods, nextLoadMore_goods;
	private Next next_store, nextLoadMore_store;
	private Next next_feed, nextLoadMore_feed;
	
	private View mLoginStatusView;
	private MyScale myScale;
	/**
	 * Running count of parsed feed entries. It becomes each feed Favourite's index into
	 * lsit_treeMap and merchantsPushItems.
	 */
	int location = 0;
		
	@Override
	protected void onDestroy() {
		
		// The tab index is static and shared, so closing the screen resets it to the "all" tab,
		// which the next instance shows first; a page opened from a tab leaves the tab as it is.
		position_segmentView = 0;
		super.onDestroy();
				
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourites);
		
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					
		session = new SessionManager(getApplicationContext());
		// The server base URL and session id come from the stored login. addToPushItemImages also
		// cuts this endpoint at "/site/" to build image URLs.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		
		// Every restService call goes to this endpoint with logging off. Retrofit 1 delivers
		// Callback results on the Android main thread, so the callbacks below update views
		// directly.
		RestAdapter restAdapter = new RestAdapter.Builder()
        .setLogLevel(RestAdapter.LogLevel.NONE)
        .setEndpoint(endpoint)
        .build();
		restService = restAdapter.create(WPService.class);

		// 设置抬头
		ActionBar actionBar = getActionBar();
		// Custom action bar layout; the title and the back button are looked up inside it.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		tv.setText("收藏");
		setActionBar(actionBar);
		
		// segment
		segmentView_favourite = (SegmentViewFour) findViewById(R.id.segmentView_favourite);
		// Tab taps come back through onSegmentViewClick.
		segmentView_favourite.setClickListner(this);
				
		mListView = (XListView) findViewById(R.id.xListView);
		
				
		// 填充数据
		initData();
				
		// 下拉刷新 上拉加载
		setFreshAndLoadMore();
		
		// Positions include the XListView header above the first entry, so the entry's index in
		// the tab list is arg2-1.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				String urlLink = null;
				
				// Takes the link from the shown tab's list. Tab 3 has no branch here, so its
				// entries always take the feed path below.
				if(position_segmentView == 0){
					
					// 所有的收藏
					urlLink = list.get(arg2-1).getUrlLink();
					
				}else if (position_segmentView == 1){
					
					// 收藏的物品
					urlLink = list_goods.get(arg2-1).getUrlLink();
				}else if(position_segmentView == 2){
					
					// 收藏的商店
					urlLink = list_store.get(arg2-1).getUrlLink();
				}
				
				// 如果是物，店 才跳转
				if(urlLink != null && urlLink.length() >0){
					// Only goods and stores get a urlLink in doneData, so a non-empty link opens
					// the entry in the web view.
					Intent intent = new Intent();
		    		intent.setClass(FavouriteActivity.this,WebActivity.class);
		    		intent.putExtra("url", urlLink);
		    		startActivity(intent);
					
				}else {
					
					// 如果是其他两种情况
					// 所有的收藏 或者 收藏的对话
					if(position_segmentView == 0){
						// 所有的收藏
						BusinessActivity.clickPostion = list.get(arg2-1).getLocation();
						// location was set in doneData as the entry's index in lsit_treeMap. That
						// matches merchantsPushItems, which is rebuilt from lsit_treeMap in order.
						// The item is handed over through BusinessActivity's static fields rather
						// than the intent.
						BusinessActivity.merchantsPushItem = merchantsPushItems.get(list.get(arg2-1).getLocation());
						BusinessActivity.merchantsPushItem.isShareContent = false;
						Intent intent = new Intent();
			    		intent.setClass(FavouriteActivity.this,BusinessActivity.class);
			    		startActivity(intent);
					}
										
					if(position_segmentView == 3){
						// 收藏的动态
						BusinessActivity.clickPostion = list_feed.get(arg2-1).getLocation();
						BusinessActivity.merchantsPushItem = merchantsPushItems.get(list_feed.get(arg2-1).getLocation());
						// hasRef is set only on feeds built by done_Ref_feed, which are posts
						// sharing another post, and that alone marks the item as shared content.
						if(BusinessActivity.merchantsPushItem.feed.hasRef){
							BusinessActivity.merchantsPushItem.isShareContent = true;
						}else {
							BusinessActivity.merchantsPushItem.isShareContent = false;
						}
						
						
						Intent intent = new Intent();
			    		intent.setClass(FavouriteActivity.this,BusinessActivity.class);
			    		startActivity(intent);
					}
				}
				
			}
		});
		
	}

	private void setFreshAndLoadMore() {
		
		// The Handler is created here on the main thread, so the delayed runnables run there and
		// may touch the list view.
		handler = new Handler();
		
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {

				// Waits 3000 ms before asking the server. stopRefresh runs as soon as the request
				// is sent, not when its reply arrives.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						flag = "0";
						if(position_segmentView == 0 && adapter != null){
							// Clearing empties the adapter, so doneFavourateInterface sees a count
							// of 0 and builds a fresh adapter for the first page.
							adapter.clear();
						}else if(position_segmentView == 1 && adapter_goods != null){
							adapter_goods.clear();
						}else if(position_segmentView == 2 && adapter_store != null){
							adapter_store.clear();
						}else if(position_segmentView == 3 && adapter_feed != null){
							adapter_feed.clear();
						}
						
						initData();
						mListView.stopRefresh();
					}
				}, 3000);
			}

			@Override
			public void onLoadMore() {

				// Same 3000 ms delay. The request goes out only if the tab holds a cursor from an
				// earlier reply (see nextDoneFavourateInterface).
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						
						flag = "1";											
						initData();
						mListView.stopLoadMore();
									
					}
				}, 3000);
				
			}
		});
	}


	// 删除接口
	protected void delInterface(final Favourite item) {

		// Asks the server to delete the favourite by its id. The local lists change only after the
		// server reports success, so a failed call leaves the screen as it was.
		FavouriteDelRequest request = new  FavouriteDelRequest();
		request.setId(item.getId());
		
		restService.delFavouriteById(sessionId,request, new Callback<FavouriteDelResponse>() {
			
			@Override
			public void failure(retrofit.RetrofitError arg0) {
			
				Toast.makeText(FavouriteActivity.this, "删除失败！"+arg0.getCause(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(FavouriteDelResponse arg0, Response arg1) {
			
				if(arg0.isSuccess()){
					
					// chooseData works on the tab shown when the reply arrives, not the one shown
					// when the delete started.
					chooseData(item);
					
					Toast.makeText(FavouriteActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
				}else {
					// The server refused the delete; its message is shown and the lists stay
					// unchanged.
					Toast.makeText(FavouriteActivity.this, "删除失败！"+arg0.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}

	/**
	 * Removes a deleted favourite from the shown tab's list and from the list that mirrors it. The
	 * all tab mirrors into the per-type list named by item.getType(), and each type tab mirrors
	 * into the all list. The tab's adapter is then redrawn.
	 */
	protected void chooseData(Favourite item) {
		
		// 所有的收藏
		if(position_segmentView == 0){
			 // remove relies on Favourite.equals. The copy in the other list comes from a
			 // different reply and is a different object, so it is found by id instead.
			 list.remove(item);
			 delItemFromOther(item);
			 adapter.updateListView(list);
			 
		}else if (position_segmentView == 1){
			 list_goods.remove(item);
			 delItemFromList(item);
			 adapter_goods.updateListView(list_goods);
					 
		}else if(position_segmentView == 2){
			 list_store.remove(item);
			 delItemFromList(item);
			 adapter_store.updateListView(list_store);
					 
		}else if(position_segmentView == 3){
			list_feed.remove(item);
			delItemFromList(item);
			adapter_feed.updateListView(list_feed);
		}
		
	}
	

	/**
	 * type is "good", "store" or "feed" as set in doneData. Any other value, or an empty target
	 * list, leaves the other lists alone.
	 */
	private void delItemFromOther(Favourite item) {
				
		String type = item.getType();
		String id = item.getId();
		
		if(type.equals("good") && list_goods.size()>0){
			
			delItem(id, list_goods);			
			
		}else if (type.equals("store") && list_store.size()>0) {
			
			delItem(id, list_store);			
				
		}else if (type.equals("feed") && list_feed.size()>0) {
			
			delItem(id, list_feed);			
				
		}
		
	}


	/**
	 * Finds the first entry with this id and removes it after the loop. If nothing matches, remove
	 * is called with whatever temp_favourite already held, which is null before the first match.
	 */
	private void delItem(String id, List<Favourite> listFavourite) {
		
		for(Favourite f:listFavourite){
			if(f.getId().equals(id)){
				temp_favourite= f;
				break;
			}
		}
		listFavourite.remove(temp_favourite);
		
	}
	
	/**
	 * Used from the type tabs: the all list holds every type, so the entry is searched for there
	 * by id.
	 */
	private void delItemFromList(Favourite item) {
		
		String id = item.getId();
		delItem(id, list);
	}


	/**
	 * Wires the custom action bar's back button, which closes the screen.
	 */
	private void setActionBar(ActionBar actionBar) {
		
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar); 
		contact_linear.setOnClickListener(actionBarListener);
		
	}
	
	View.OnClickListener actionBarListener = new View.OnClickListener(){

		@Override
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

	/**
	 * Clears the per-tab temp lists, then asks for the shown tab's first page (flag "0") or the
	 * page after its stored cursor (flag "1"). The loading animation is shown only for the all
	 * tab, though every reply hides it.
	 */
	private void initData() {
				
		templist.clear();
		templist_goods.clear();
		templist_store.clear();
		templist_feed.clear();
				
		FavouriteRequest request = new FavouriteRequest();
		
		if(flag.equals("0")){
			
			if(position_segmentView == 0){
				
				// 所有的收藏
				// 加载数据 
				AndroidMethod.doGifView(rootView, true);
				request.setSearch_type("all_type");	
				
			}else if (position_segmentView == 1){
				
				request.setSearch_type("goods");	
				
			}else if(position_segmentView == 2){
				
				request.setSearch_type("stores");	
				
			}else if(position_segmentView == 3){
				
				request.setSearch_type("feeds");	
				
			}
			
			// doneFavourateInterface captures the tab at this moment, so a later tab switch does
			// not redirect the reply.
			doneFavourateInterface(request);
			
			
		}else {
			
			if(position_segmentView == 0){
				
				// Reset so the footer stays hidden on a later switch back unless this load-more
				// reply carries another cursor. If next is null no request is sent, and this stays
				// null.
				nextLoadMore = null; // 所有的收藏更多
				nextDoneFavourateInterface(request, next);
				
			}else if (position_segmentView == 1){
				
				nextLoadMore_goods = null; // 收藏的物品更多
				nextDoneFavourateInterface(request, next_goods);
				
			}else if(position_segmentView == 2){
				
				nextLoadMore_store = null; // 收藏的商店更多
				nextDoneFavourateInterface(request, next_store);
				
			}else if(position_segmentView == 3){
				
				nextLoadMore_feed = null; // 收藏的动态更多
				nextDoneFavourateInterface(request, next_feed);
			}
			
					
		}
		
		
	}

	
	/**
	 * Fills the request from the cursor the server returned: search type, page size and starting
	 * index. Nothing is sent when next is null, and doneData leaves next null after the last page,
	 * so load-more stops there.
	 */
	private void nextDoneFavourateInterface(FavouriteRequest request,
			Next next) {
		
		if(flag.equals("1")){
			
			if(next != null){
				request.setSearch_type(next.getSearch_type());				
				request.setItemsLimit(next.getItemsLimit());
				request.setItemsIndexMin(next.getItemsIndexMin());
				
				doneFavourateInterface(request);
			}
			
		}
		
	
	}
	
		
	// 完成 收藏数据 接口
	private void doneFavourateInterface(FavouriteRequest request) {
		
		// The reply belongs to the tab that asked for it, even when another tab is chosen by then;
		// only the chosen tab's adapter and footer are shown.
		final int tab = position_segmentView;
		restService.getFavourites(sessionId, request, new Callback<FavouriteResponse>() {

			
			@Override
			public void success(FavouriteResponse arg0, Response arg1) {
				
				// shown is the tab on screen now. position_segmentView is pointed at the
				// requesting tab so that every branch below, and doneData, work on that tab's
				// adapter, lists and cursors; it is restored at the end.
				int shown = position_segmentView;
				position_segmentView = tab;
				// 初始化 适配器
				
				if(position_segmentView == 0){
					// A new adapter is made when the tab has none or a refresh emptied it;
					// otherwise the page is appended to the existing one. It is attached only if
					// its tab is still on screen, so another tab's list never replaces the shown
					// one.
					if(adapter == null || adapter.getCount() == 0){
						
						adapter = new FavouriteAdapter(FavouriteActivity.this, list);
						if(tab == shown) mListView.setAdapter(adapter);
					}
				}else if(position_segmentView == 1){
					if(adapter_goods == null || adapter_goods.getCount() == 0){
						adapter_goods = new FavouriteAdapter(FavouriteActivity.this, list_goods);
						if(tab == shown) mListView.setAdapter(adapter_goods);
					}
				}else if(position_segmentView == 2){
					if(adapter_store == null || adapter_store.getCount() == 0){
						adapter_store = new FavouriteAdapter(FavouriteActivity.this, list_store);
						if(tab == shown) mListView.setAdapter(adapter_store);
					}
				}else if(position_segmentView == 3){
					if(adapter_feed == null || adapter_feed.getCount() == 0){
						adapter_feed = new FavouriteAdapter(FavouriteActivity.this, list_feed);
						if(tab == shown) mListView.setAdapter(adapter_feed);
					}
				}
				
				// 数据处理
				if(arg0.isSuccess()){
					// doneData fills the requesting tab's temp list, which addAll then appends.
					// When isSuccess is false nothing is parsed, yet the cursor below is still
					// read from the reply.
					doneData(arg0);
					
					// 适配 数据
					if(position_segmentView == 0){
						
						adapter.addAll(templist);
						adapter.notifyDataSetChanged();
					}else if(position_segmentView == 1){
						
						adapter_goods.addAll(templist_goods);
						adapter_goods.notifyDataSetChanged();
					}else if(position_segmentView == 2){
						
						adapter_store.addAll(templist_store);
						adapter_store.notifyDataSetChanged();
						
					}else if(position_segmentView == 3){
						
						adapter_feed.addAll(templist_feed);
						adapter_feed.notifyDataSetChanged();
						
					}
					
					Toast.makeText(FavouriteActivity.this, "成功！", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(FavouriteActivity.this, "没有记录！", Toast.LENGTH_LONG).show();
				}
			
				// 上拉加载更多 数据处理
				Next n = arg0.getNext();
				// Only a non-null cursor is kept, so nextLoadMore_* stays null after a load-more
				// whose reply ends paging. updateAdapterData uses it to restore the footer when
				// the user returns to this tab.
				if(position_segmentView == 0){
					if(n != null){
						nextLoadMore = n;
					}
				}else if(position_segmentView == 1){
					if(n != null){
						nextLoadMore_goods = n;
					}
				}else if(position_segmentView == 2){
					if(n != null){
						nextLoadMore_store = n;
					}
				}else if(position_segmentView == 3){
					if(n != null){
						nextLoadMore_feed = n;
					}
				}
				
				// 加载更多footer
				if(tab == shown){
					// The footer follows the reply only for the tab on screen, and shows when the
					// server sent a next cursor.
					if(n != null){
						mListView.setFootViewStatus(true);
					}else {
						mListView.setFootViewStatus(false);
					}
				}
				position_segmentView = shown;
				 
				// 关闭菊花
				AndroidMethod.doGifView(rootView, false);
			}
			
			@Override
			public void failure(RetrofitError arg0) {

				// On failure the lists, adapters and cursors are left as they were.
				Toast.makeText(FavouriteActivity.this, "失败！"+arg0.getCause(), Toast.LENGTH_LONG).show();
				// 关闭菊花
				AndroidMethod.doGifView(rootView, false);
			}
		});
		
	}
	
	// 填充数据
	@SuppressWarnings({ "unchecked" })
	protected void doneData(FavouriteResponse arg0) {
		
		//上拉加载更多
		if(position_segmentView == 0){
			// The cursor is stored even when null, so the last page leaves next_* null and
			// nextDoneFavourateInterface then sends nothing.
			next = arg0.getNext();
		}else if(position_segmentView == 1){
			next_goods = arg0.getNext();
		}else if(position_segmentView == 2){
			next_store = arg0.getNext();
		}else if(position_segmentView == 3){
			next_feed = arg0.getNext();
		}
		 
		List<FavouriteItem> items = arg0.getItems();
		// Each item's maps are checked in order feed, good, store. If several are present, later
		// blocks overwrite type and the shared fields, so store wins over good and good over feed.
		for(FavouriteItem item : items){
			String id = item.getId();		// 每条收藏的id
			Favourite fovourite = new Favourite();
			fovourite.setId(id);
			
			HashMap<String, Object> feed_favourite = item.getFeed(); // 收藏的动态
			HashMap<String, Object> storeMap = item.getStore(); // 收藏的店
			HashMap<String, Object> goodMap = item.getGood();	// 收藏的物				

			if(feed_favourite != null){
				
				fovourite.setType("feed");
				
				// 名称
				if(feed_favourite.get("sender_name") != null){
					
					String name = feed_favourite.get("sender_name").toString();
					fovourite.setName(name);
				}
				
				// 收藏动态的icon
				List<LinkedTreeMap<String, Object>> hashmap_collections = (List<LinkedTreeMap<String, Object>>)feed_favourite.get("collections");
				if(hashmap_collections != null && hashmap_collections.size() > 0){
					LinkedTreeMap<String, Object> hashmap_collection_first = hashmap_collections.get(0);
					List<LinkedTreeMap<String, Object>> hashmap_elems =  (List<LinkedTreeMap<String, Object>>) hashmap_collection_first.get("elems");
					if(hashmap_elems != null && hashmap_elems.size() > 0){
						LinkedTreeMap<String, Object> hashmap_elems_first = hashmap_elems.get(0);
						if(hashmap_elems_first.get("wfeml_url") != null){
							String iconUrl = hashmap_elems_first.get("wfeml_url").toString();
							fovourite.setIconUrl(iconUrl);
						}
					}
				}
				
				// 日期
				if(feed_favourite.get("last_save_date") != null){
					String last_save_date = feed_favourite.get("last_save_date").toString();
					fovourite.setFeed_time(last_save_date);
				}
				try{
					if(feed_favourite.get("msubject") != null){
						String msubject = feed_favourite.get("msubject").toString();
						// msubject fills the text column that goods use for their price and stores
						// for their mark.
						fovourite.setPriceOrMark(msubject);
					}
				}catch (Exception e) {
				}
				
				// The raw map is kept, and location is read before the increment, so the first
				// feed gets index 0 in lsit_treeMap and later in merchantsPushItems, the second
				// index 1, and so on.
				lsit_treeMap.add(feed_favourite);
				
				fovourite.setLocation(location);
				location ++ ;
			}
			
			// Goods and stores set urlLink when their map has a URL, which sends a tap to
			// WebActivity; feeds never set one.
			if(goodMap != null){
				
				fovourite.setType("good");
				
				// // 商品的名称
				if(goodMap.get("goods_name") != null){
					
					String name = goodMap.get("goods_name").toString();
					fovourite.setName(name);
				}
				
				// 商品的价格
				if(goodMap.get("shop_price") != null){
					
					String shop_price = goodMap.get("shop_price").toString();
					fovourite.setPriceOrMark(shop_price);
				}
				
				// 商品的url
				if(goodMap.get("goods_url") != null){
					
					String goods_url = goodMap.get("goods_url").toString();
					fovourite.setUrlLink(goods_url);
				}
				
				// 商品的icon
				if(goodMap.get("goods_logo_url") != null){
					
					String iconUrl = goodMap.get("goods_logo_url").toString();
					fovourite.setIconUrl(iconUrl);
				}
				
				
			}
			
			if(storeMap != null){
				
				fovourite.setType("store");
				
				// 店名
				if(storeMap.get("stores_name") != null){
					
					String name = storeMap.get("stores_name").toString();
					fovourite.setName(name);
				}
				
				// 店 简介
				if(storeMap.get("stores_mark") != null){
					
					String shop_price = storeMap.get("stores_mark").toString();
					fovourite.setPriceOrMark(shop_price);
				}
				
				// 店 icon
				if(storeMap.get("stores_logo_url") != null){
					
					String iconUrl = storeMap.get("stores_logo_url").toString();
					fovourite.setIconUrl(iconUrl);
				}
				
				// 店 url
				if(storeMap.get("stores_url") != null){
					
					String stores_url = storeMap.get("stores_url").toString();
					fovourite.setUrlLink(stores_url);
				}
				
			}
			
			// Goes into the temp list of the tab that asked, because doneFavourateInterface has
			// set position_segmentView to that tab for the duration of the reply.
			if(position_segmentView == 0){				
				templist.add(fovourite);
				
			}else if(position_segmentView == 1){				
				templist_goods.add(fovourite);
				
			}else if(position_segmentView == 2){
				
				templist_store.add(fovourite);
				
			}else if (position_segmentView == 3) {
				templist_feed.add(fovourite);
			}
			
		}
		
		//数据处理 merchantsPushItem 
		initData(lsit_treeMap);
		
	}
	
	/**
	 * Built from lsit_treeMap by initData(ArrayList) and read by the list's click handler through
	 * a Favourite's location. It is static, so it outlives this screen.
	 */
	private static ArrayList<MerchantsPushItem> merchantsPushItems = new ArrayList<MerchantsPushItem>();
			
	/**
	 * Rebuilds merchantsPushItems from every stored feed map. Each map's fields go into a Feed,
	 * its collections and elements into Collection1 and Elem objects, and a referenced post or
	 * user is added when present. The whole loop sits in one try, so an exception in any item ends
	 * the rebuild and keeps only the items added before it.
	 */
	@SuppressWarnings("unchecked")
	private void initData(ArrayList<HashMap<String, Object>> lsit_treeMap) {

		try {
			MerchantsPushItem pushItem = null;
			
			merchantsPushItems.clear();
			for (HashMap<String, Object> item : lsit_treeMap) {
			
				Feed feed = new Feed();
				
				Favourite favourite = (Favourite)item.get("my_favourite");
				
				
				Object obj = item.get("formdocid");
				if (obj != null) {
					// delZero turns number-valued fields such as ids, counts and flags back into
					// integer text.
					feed.formdocid = delZero(obj.toString());
				}
				obj = item.get("senderid");
				if (obj != null) {
					feed.senderid = delZero(obj.toString());
				}
				obj = item.get("formtypeid");
				if (obj != null) {
					feed.formtypeid = delZero(obj.toString());
				}
				obj = item.get("changedate");
				if (obj != null) {
					feed.changedate = delZero(obj.toString());
				}
				obj = item.get("msubject");
				if (obj != null) {
					feed.msubject = delZero(obj.toString());
				}
				obj = item.get("message_body");
				if (obj != null) {
					feed.message_body = delZero(obj.toString());
				}
				obj = item.get("last_save_date");
				if (obj != null) {
					feed.last_save_date = delZero(obj.toString());
				}
				obj = item.get("sender_name");
				if (obj != null) {
					feed.sender_name = delZero(obj.toString());
				}
				obj = item.get("sender_pic");
				if (obj != null) {
					feed.sender_pic = delZero(obj.toString());
				}
				obj = item.get("actiontoken");
				if (obj != null) {
					feed.actiontoken = delZero(obj.toString());				
				}				
				obj = item.get("likeCount");
				if (obj != null) {
					feed.likeCount = delZero(obj.toString());				
				}
				obj = item.get("commentCount");
				if (obj != null) {
					feed.commentCount = delZero(obj.toString());				
				}				
				obj = item.get("isLiked");
				if (obj != null) {
					// isLiked must arrive as a JSON boolean; any other type makes the cast throw
					// and ends the rebuild.
					feed.isLiked = (Boolean)obj;				
				}
				obj = item.get("UserVarcharField1");
				if (obj != null) {
					feed.UserVarcharField1 = delZero(obj.toString());				
				}
				obj = item.get("UserIntField4");
				if (obj != null) {
					feed.UserIntField4 = delZero(obj.toString());				
				}
				obj = item.get("UserIntField5");
				if (obj != null) {
					feed.UserIntField5 = delZero(obj.toString());				
				}
				obj = item.get("loc_locname");
				if (obj != null) {
					feed.loc_locname = delZero(obj.toString());				
				}
				obj = item.get("loc_shopname");
				if (obj != null) {
					feed.loc_shopname = delZero(obj.toString());				
				}
				

				// Each feed map must carry a collections list, and each collection an elems list.
				// Neither is null-checked here, so a missing one ends the rebuild through the
				// outer catch.
				List<LinkedTreeMap<String, Object>> alCollections = (List<LinkedTreeMap<String, Object>>) item
						.get("collections");
				List<LinkedTreeMap<String, Object>> tempObject;
				for (LinkedTreeMap<String, Object> collectionitem : alCollections) {
					Collection1 collection = new Collection1();
					if (collectionitem.get("collect_id") != null) {
						collection.collect_id = delZero(collectionitem.get("collect_id").toString());
					}
					if (collectionitem.get("col_subject") != null) {
						collection.col_subject = collectionitem.get("col_subject").toString();
					}
					if (collectionitem.get("col_body") != null) {
						collection.col_body = collectionitem.get("col_body").toString();
					}
					if (collectionitem.get("to_ref_url") != null) {
						collection.to_ref_url = collectionitem.get("to_ref_url").toString();
					}
					if (collectionitem.get("enterdate") != null) {
						collection.enterdate = collectionitem.get("enterdate").toString();
					}
					tempObject = (List<LinkedTreeMap<String, Object>>) collectionitem.get("elems");
					Elem elem;
					for(LinkedTreeMap<String, Object> object : tempObject){						
						elem = new Elem();
						
						if (object.get("id") != null) {
							elem.id = delZero(object.get("id").toString());
						}
						if (object.get("collect_id") != null) {
							elem.collect_id = delZero(object.get("collect_id").toString());
						}
						if (object.get("sortorder") != null) {
							elem.sortorder = delZero(object.get("sortorder").toString());
						}
						if (object.get("creatoruserid") != null) {
							elem.creatoruserid = delZero(object.get("creatoruserid").toString());
						}
						if (object.get("subject") != null) {
							elem.subject = object.get("subject").toString();
						}
						if (object.get("messagebody") != null) {
							elem.messagebody = object.get("messagebody").toString();
						}
						
						if (object.get("wfemltableid") != null) {
							elem.wfemltableid = delZero(object.get("wfemltableid").toString());
						}
						if (object.get("geoloc") != null) {
							elem.geoloc = object.get("geoloc").toString();
						}
						if (object.get("geoname") != null) {
							elem.geoname = object.get("geoname").toString();
						}
						if (object.get("enterdate") != null) {
							elem.enterdate = object.get("enterdate").toString();
						}
						if (object.get("deleted") != null) {
							elem.deleted = delZero(object.get("deleted").toString());
						}
						if (object.get("wffilename") != null) {
							elem.wffilename = object.get("wffilename").toString();
						}
						if (object.get("wfextension") != null) {
							elem.wfextension = object.get("wfextension").toString();
						}
						if (object.get("wfsize") != null) {
							elem.wfsize = delZero(object.get("wfsize").toString());
						}
						if (object.get("wfeml_url") != null) {
							elem.url = object.get("wfeml_url").toString();
						}
						if (object.get("picwidth") != null) {
							// Gson gives JSON numbers as Double; rounding yields integer text,
							// e.g. 640.0 becomes "640", which getNewsListImageViewScale later
							// parses.
							elem.picwidth = String.valueOf(Math.round(((Double)object.get("picwidth")).doubleValue()));
						}
						if (object.get("picheight") != null) {
							elem.picheight = String.valueOf(Math.round(((Double)object.get("picheight")).doubleValue()));
						}
						
						collection.elems.add(elem);
					}
					
					
					feed.feed_collections.add(collection);
				}

				pushItem = new MerchantsPushItem();			
				
				// The bitmap stays null; the Image objects carry only their URL.
				Bitmap bitmap = null;
				
				// Ref_feed decides whether this is a shared post. Only a map is treated as a
				// referenced feed; a String or List value, or no value, keeps the feed as it is.
				Object objRef_Feed = item.get("Ref_feed");

				if (objRef_Feed != null) {
					if (objRef_Feed instanceof String) {
						pushItem.feed = feed;
						addToPushItemImages(bitmap, feed, pushItem);
					}
					
					if (objRef_Feed instanceof List) {
						pushItem.feed = feed;
						addToPushItemImages(bitmap, feed, pushItem);
					}
				
					if (objRef_Feed instanceof LinkedTreeMap) {
						done_Ref_feed(bitmap, feed, pushItem, objRef_Feed);					
					}
					
				} else {

					pushItem.feed = feed;
					addToPushItemImages(bitmap, feed, pushItem);

				}

				// Attached to whichever Feed pushItem now holds. When Ref_feed was a map, that is
				// the wrapping feed built by done_Ref_feed.
				Object objRef_User = item.get("Ref_user");
				if (objRef_User != null && objRef_User instanceof LinkedTreeMap) {
					TheRefUser theRefUser = new TheRefUser();
					LinkedTreeMap<String, Object> alObject_user = (LinkedTreeMap<String, Object>) objRef_User;
					if (alObject_user.get("viewUserName") != null) {
						theRefUser.viewUserName = alObject_user.get("viewUserName").toString();
					}
					if (alObject_user.get("profile_pic") != null) {
						theRefUser.profile_pic = alObject_user.get("profile_pic").toString();
					}
					pushItem.feed.theRefUser = theRefUser;
				}

				merchantsPushItems.add(pushItem);			
				
			}
		} catch (Exception e) {
			e.getMessage();
		}

		
	}
	
	// 处理Ref_feed
	@SuppressWarnings("unchecked")
	private void done_Ref_feed(Bitmap bitmap, Feed feed,
			MerchantsPushItem pushItem, Object objRef_Feed) {
		// Builds the Feed shown for a shared post. Its own fields and collections come from the
		// referenced post in Ref_feed, while theFeed keeps the sharer's fields copied from feed.
		// The sharer's own collections are not carried over, so its images come only from the
		// referenced post.
		Feed feedRef = new Feed();
	
		feedRef.hasRef = true;
		feedRef.theFeed.formdocid = feed.formdocid;
		feedRef.theFeed.sender_name = feed.sender_name;
		feedRef.theFeed.sender_pic = feed.sender_pic;
		feedRef.theFeed.senderid = feed.senderid;
		feedRef.theFeed.isLiked = feed.isLiked;
		feedRef.theFeed.formtypeid = feed.formtypeid;
		feedRef.theFeed.msubject = feed.msubject;
		feedRef.theFeed.message_body = feed.message_body;
		feedRef.theFeed.commentCount = feed.commentCount;
		feedRef.theFeed.likeCount = feed.likeCount;
		feedRef.theFeed.last_save_date = feed.last_save_date;
		feedRef.theFeed.UserIntField4 = feed.UserIntField4;
		feedRef.theFeed.UserIntField5 = feed.UserIntField5;

		LinkedTreeMap<String, Object> alObject = (LinkedTreeMap<String, Object>) objRef_Feed;
		if (alObject.get("formdocid") != null) {
			feedRef.formdocid = delZero(alObject.get("formdocid").toString());
		}
		
		if (alObject.get("senderid") != null) {
			feedRef.senderid = delZero(alObject.get("senderid").toString());
		}
		
		if (alObject.get("changedate") != null) {
			feedRef.changedate = alObject.get("changedate").toString();
		}
		
		if (alObject.get("msubject") != null) {
			feedRef.msubject = alObject.get("msubject").toString();
		}
		
		if (alObject.get("message_body") != null) {
			feedRef.message_body = alObject.get("message_body").toString();
		}
		
		if (alObject.get("last_save_date") != null) {
			feedRef.last_save_date = alObject.get("last_save_date").toString();
		}
		
		if (alObject.get("UserVarcharField1") != null) {
			feedRef.UserVarcharField1 = alObject.get("UserVarcharField1").toString();
		}
		
		if (alObject.get("UserIntField4") != null) {
			feedRef.UserIntField4 = alObject.get("UserIntField4").toString();
		}
		
		if (alObject.get("sender_name") != null) {
			feedRef.sender_name = alObject.get("sender_name").toString();
		}
		
		if (alObject.get("sender_pic") != null) {
			feedRef.sender_pic = alObject.get("sender_pic").toString();
		}		

		List<LinkedTreeMap<String, Object>> ref_collections = (List<LinkedTreeMap<String, Object>>) alObject.get("collections");
		
		// Unlike the outer feed, a missing collections or elems list here is skipped instead of
		// ending the rebuild.
		if (ref_collections != null) {
						
			if(ref_collections != null && ref_collections.size() > 0){
				Collection1 collection;
				Elem elem;
				for (LinkedTreeMap<String, Object> treeMap : ref_collections) {
					collection = new Collection1();
					
					if (treeMap.get("collect_id") != null) {
						collection.collect_id = delZero(treeMap.get("collect_id").toString());
					}
					
					if (treeMap.get("col_subject") != null) {
						collection.col_subject = treeMap.get("col_subject").toString();
					}
					
					if (treeMap.get("to_ref_url") != null) {
						collection.to_ref_url = treeMap.get("to_ref_url").toString();
					}
					
					if(treeMap.get("enterdate") != null){					
							collection.enterdate = treeMap.get("enterdate").toString();						
					}					
					
					List<LinkedTreeMap<String, Object>> ref_elems = (List<LinkedTreeMap<String, Object>>) treeMap.get("elems");
					if(ref_elems != null && ref_elems.size() > 0){
						
						for (LinkedTreeMap<String, Object> treeMap1 : ref_elems) {

							elem = new Elem();
							
							if (treeMap1.get("id") != null) {
								elem.id = delZero(treeMap1.get("id").toString());
							}
							
							if (treeMap1.get("collect_id") != null) {
								elem.collect_id = delZero(treeMap1.get("collect_id").toString());
							}
							
							if (treeMap1.get("sortorder") != null) {
								elem.sortorder = delZero(treeMap1.get("sortorder").toString());
							}
							
							if (treeMap1.get("creatoruserid") != null) {
								elem.creatoruserid = delZero(treeMap1.get("creatoruserid").toString());
							}
							
							if (treeMap1.get("subject") != null) {
								elem.subject = treeMap1.get("subject").toString();
							}
							
							if (treeMap1.get("messagebody") != null) {
								elem.messagebody = treeMap1.get("messagebody").toString();
							}
							
							if (treeMap1.get("wfemltableid") != null) {
								elem.wfemltableid = delZero(treeMap1.get("wfemltableid").toString());
							}
							
							if (treeMap1.get("geoloc") != null) {
								elem.geoloc = treeMap1.get("geoloc").toString();
							}
							
							if (treeMap1.get("geoname") != null) {
								elem.geoname = treeMap1.get("geoname").toString();
							}
							
							if (treeMap1.get("enterdate") != null) {
								elem.enterdate = treeMap1.get("enterdate").toString();
							}
							
							if (treeMap1.get("deleted") != null) {
								elem.deleted = delZero(treeMap1.get("deleted").toString());
							}
							
							if (treeMap1.get("wffilename") != null) {
								elem.wffilename = treeMap1.get("wffilename").toString();
							}
							
							if (treeMap1.get("wfextension") != null) {
								elem.wfextension = treeMap1.get("wfextension").toString();
							}
							
							if (treeMap1.get("wfsize") != null) {
								elem.wfsize = delZero(treeMap1.get("wfsize").toString());
							}
							
							// Elements of a referenced post take their address from the "url" key,
							// while the outer feed's elements use "wfeml_url".
							if (treeMap1.get("url") != null) {
								elem.url = treeMap1.get("url").toString();
							}
							
							if (treeMap1.get("picwidth") != null) {
								elem.picwidth = String.valueOf(Math.round(((Double)treeMap1.get("picwidth")).doubleValue()));
							}
							
							if (treeMap1.get("picheight") != null) {
								elem.picheight = String.valueOf(Math.round(((Double)treeMap1.get("picheight")).doubleValue()));
							}
														
							collection.elems.add(elem);
						}
				
					}
					feedRef.feed_collections.add(collection);
				}
				
			}
			
		}		
	
		// Replaces the feed on pushItem. addToPushItemImages then builds images from the
		// referenced post's collections.
		pushItem.feed = feedRef;
		addToPushItemImages(bitmap, feedRef, pushItem);	
					
	}
	
	
	// 删除字符串中的 .0
	private String delZero(String id) {
		// Numeric JSON values reach here as doubles: "12.0" gives "12"; other text stays as it is.
		if (id.matches("-?\\d+\\.0+")) {
			// The regex already ensures only zeros follow the point, so the first ".0" is the
			// decimal point. For example, "-7.00" is cut at index 2 and gives "-7", while "1.05"
			// does not match and comes back unchanged.
			int index = id.indexOf(".0");
			id = id.substring(0, index);
		}
		return id;
	}
			
	private int listType;
	/**
	 * Walks every element of every collection and adds each one to pushItem.elems. For each
	 * element whose size can be computed, it also builds a resized image URL and adds an Image to
	 * pushItem.images. index counts from 1 within each collection and, together with the
	 * collection size, picks the grid slot.
	 */
	private void addToPushItemImages(Bitmap bitmap, Feed feed, MerchantsPushItem pushItem) {
		
		int elemsNum;
		String url;
		String imgId;
		int index; 
		MyScale scale;
		for (Collection1 collection : feed.feed_collections) {
			elemsNum = collection.elems.size();
			index = 0;
			for(Elem elem : collection.elems){
				index++;
				pushItem.elems.add(elem);				
				url = elem.url;
				
				scale = getContainerScale(elemsNum, index, listType, elem);
				if (scale != null) {
					
					// The image id is the text after the first "id=" in the element URL. The
					// endpoint must contain "/site/", since the part before it becomes the base of
					// the resize URL. Type 1 is used for a lone image and type 3 for grid images.
					imgId = url.substring(url.indexOf("id=") + 3);
					url += "&width=" + scale.width;
					String temp = endpoint;
					temp = temp.substring(0, temp.indexOf("/site/"));
					temp += "/estores/Store/public/img/id/";
					if (elemsNum == 1) {
						url = temp + imgId + "/width/" + scale.width + "/height/" + scale.height + "/type/1";
					} else {
						url = temp + imgId + "/width/" + scale.width + "/height/" + scale.height + "/type/3";
					}
					
					elem.smallUrl = url;
					
					Image image = new Image();
					image.bitmap = bitmap;
					image.smallUrl = url;
					
					pushItem.images.add(image);
				}
				
			}

		}
	}
	
	/**
	 * Starts from no scale, so a null result means imgNum was 0 and addToPushItemImages adds no
	 * Image for the element.
	 */
	private MyScale getContainerScale(int imgNum, int index, int listType, Elem elem) {
		MyScale scale = null;
		
		scale = getNewsListScale(imgNum, index, scale, elem);
		
		return scale;
	
	}
	
	
	
	/**
	 * Inflates the layout for the image count only to read its ImageViews' layout params: one
	 * layout for 1 image, one for 4, and the nine-slot one for any other count. A new view is
	 * inflated for every element.
	 */
	public MyScale getNewsListScale(int imgNum, int index, MyScale scale, Elem elem) {

		if (imgNum > 0) {
			switch (imgNum) {
			case 1:
				theView = View.inflate(this, R.layout.newslist_groupimg_item1, null);
				break;
			case 4:
				theView = View.inflate(this, R.layout.newslist_groupimg_item4, null);
				break;
			default:
				theView = View.inflate(this, R.layout.newslist_groupimg_item9, null);
				break;
			}
			
			scale = getNewsListImageViewScale(theView, imgNum, index, elem);
		}

		return scale;
	}

	public MyScale getNewsListImageViewScale(View theView, int imgNum, int index, Elem elem) {

		// Half the screen width and height in pixels, found by converting to dp, halving and
		// converting back. They cap the size of a single image.
		int dpDeviceWidth = AndroidMethod.px2dip(this, CommonField.deviceWidth);
		int deviceWidth = CommonField.deviceWidth;
		int dpDeviceWidth_half = dpDeviceWidth/2;
		int pxDeviceWidth_half = AndroidMethod.dip2px(this, dpDeviceWidth_half);
		
		int dpDeviceHeight = AndroidMethod.px2dip(this, CommonField.deviceHeight);
		int deviceHeight = CommonField.deviceHeight;
		int dpDeviceHeight_half = dpDeviceHeight / 2;
		int pxDeviceHeight_half = AndroidMethod.dip2px(this, dpDeviceHeight_half);
		
		try {

			// picwidth and picheight must be integer text, as initData's rounding makes them. Any
			// other value throws, and the catch below returns the myScale field unchanged, which
			// may still hold the previous element's scale.
			int picWidth = Integer.valueOf(elem.picwidth);
			int picHeight = Integer.valueOf(elem.picheight);
			double double_picWidth =  picWidth;
			double double_picHeight = picHeight;
			
			
			int imageViewWidth_tmp = 0;
			int imageViewHeight_tmp = 0;
			
			if (imgNum == 1) {
								
				// A single image is capped at half the screen width when landscape and at half the
				// screen height when portrait or square, keeping its aspect ratio; smaller images
				// keep their size. Example: with a 540 px width cap, 1600x900 gives rate 0.3375
				// and 540x303; with a 960 px height cap, 1200x1600 gives rate 0.6 and 720x960.
				int direction;
				// 计算 最终显示的图像的尺寸
				if (picWidth > picHeight) {
					// 横向
					direction = 0;

				} else if (picWidth < picHeight) {
					// 纵向
					direction = 1;

				} else {
					// 正方形
					direction = 2;

				}

				imageViewWidth_tmp = picWidth;
				imageViewHeight_tmp = picHeight;

				if (direction == 0) {
					if(picWidth<= pxDeviceWidth_half){
						imageViewWidth_tmp = picWidth;
						imageViewHeight_tmp = picHeight;
						
					}else {
						// Dividing by a double keeps the fraction. The int cast then truncates the
						// height, e.g. 303.75 becomes 303.
						double rate = (double) (pxDeviceWidth_half / double_picWidth);
						imageViewWidth_tmp = pxDeviceWidth_half;
						imageViewHeight_tmp = (int) (double_picHeight * rate);
					}
					
				}

				// direction of 1 or more covers both portrait (1) and square (2).
				if (direction >= 1) {
					
					if(picHeight <= pxDeviceHeight_half){
						imageViewWidth_tmp = picWidth;
						imageViewHeight_tmp = picHeight;
						
					}else {
						double rate = (double)  pxDeviceHeight_half / double_picHeight;
						imageViewHeight_tmp = pxDeviceHeight_half;
						imageViewWidth_tmp = (int) (double_picWidth * rate);
					}
					
				}

			} else if (imgNum > 1) {

				// Grid images become squares a quarter of the screen width across, e.g. 270x270
				// for a 540 px half width, whatever their own size.
				imageViewWidth_tmp = pxDeviceWidth_half/2;
				imageViewHeight_tmp = pxDeviceWidth_half/2;

			}

			// The element's size is overwritten with the display size, so after this picwidth and
			// picheight no longer hold the source size.
			elem.picheight = String.valueOf(imageViewHeight_tmp);
			elem.picwidth = String.valueOf(imageViewWidth_tmp);

			// Only the ImageView at this element's position gets the size. The single layout
			// reacts to index 1 only, and in the nine-slot layout an index above 9 matches
			// nothing, so the previous myScale is returned.
			switch (imgNum) {
			case 1:
				
				ImageView imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);
				if (index == 1) {
					try {
						myScale = makeMyScale(imageView_1, imageViewWidth_tmp, imageViewHeight_tmp);
						
					} catch (Exception e) {
						
						e.getMessage();
					}

				}
				break;
			case 4:

					ImageView imageView_1_p = (ImageView) theView.findViewById(R.id.imageView_1);
					ImageView imageView_2_p = (ImageView) theView.findViewById(R.id.imageView_2);
					ImageView imageView_3_p = (ImageView) theView.findViewById(R.id.imageView_3);
					ImageView imageView_4_p = (ImageView) theView.findViewById(R.id.imageView_4);
					
					if (index == 1) {
						myScale = makeMyScale(imageView_1_p, imageViewWidth_tmp, imageViewHeight_tmp);
					}

					if (index == 2) {
						myScale = makeMyScale(imageView_2_p, imageViewWidth_tmp, imageViewHeight_tmp);
					}
					if (index == 3) {
						myScale = makeMyScale(imageView_3_p, imageViewWidth_tmp, imageViewHeight_tmp);
					}
					if (index == 4) {
						myScale = makeMyScale(imageView_4_p, imageViewWidth_tmp, imageViewHeight_tmp);
					}
				
				break;
			default:
				
				ImageView imageView_1_t = (ImageView) theView.findViewById(R.id.imageView_1);
				ImageView imageView_2_t = (ImageView) theView.findViewById(R.id.imageView_2);
				ImageView imageView_3_t = (ImageView) theView.findViewById(R.id.imageView_3);
				ImageView imageView_4_t = (ImageView) theView.findViewById(R.id.imageView_4);
				ImageView imageView_5_t = (ImageView) theView.findViewById(R.id.imageView_5);
				ImageView imageView_6_t = (ImageView) theView.findViewById(R.id.imageView_6);
				ImageView imageView_7_t = (ImageView) theView.findViewById(R.id.imageView_7);
				ImageView imageView_8_t = (ImageView) theView.findViewById(R.id.imageView_8);
				ImageView imageView_9_t = (ImageView) theView.findViewById(R.id.imageView_9);
				if (index == 1) {
					myScale = makeMyScale(imageView_1_t, imageViewWidth_tmp, imageViewHeight_tmp);
				}
				if (index == 2) {
					myScale = makeMyScale(imageView_2_t, imageViewWidth_tmp, imageViewHeight_tmp);
				}
				if (index == 3) {
					myScale = makeMyScale(imageView_3_t, imageViewWidth_tmp, imageViewHeight_tmp);
				}
				if (index == 4) {
					myScale = makeMyScale(imageView_4_t, imageViewWidth_tmp, imageViewHeight_tmp);

				}
				if (index == 5) {
					myScale = makeMyScale(imageView_5_t, imageViewWidth_tmp, imageViewHeight_tmp);
				}
				if (index == 6) {
					myScale = makeMyScale(imageView_6_t, imageViewWidth_tmp, imageViewHeight_tmp);
				}
				if (index == 7) {
					myScale = makeMyScale(imageView_7_t, imageViewWidth_tmp, imageViewHeight_tmp);
				}
				if (index == 8) {
					myScale = makeMyScale(imageView_8_t, imageViewWidth_tmp, imageViewHeight_tmp);
				}
				if (index == 9) {
					myScale = makeMyScale(imageView_9_t, imageViewWidth_tmp, imageViewHeight_tmp);
				}
				break;
			}

		} catch (Exception e) {

		}
		return myScale;
	}


	/**
	 * Writes the size into the ImageView's LinearLayout params, so each ImageView in these layouts
	 * must sit in a LinearLayout or the cast throws. The returned scale is also kept in the
	 * myScale field.
	 */
	private MyScale makeMyScale(ImageView imageView, int imageViewWidth_tmp, int imageViewHeight_tmp) {

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearParams.width = imageViewWidth_tmp;
		linearParams.height = imageViewHeight_tmp;

		myScale = new MyScale(linearParams.width, linearParams.height);

		return myScale;

	}
	
	private int oldListType = -1;
	@Override
	public void onSegmentViewClick(int positon) {
		
		// Stored first, because updateAdapterData and any reply that arrives later read the static
		// tab index. Any exception from showing the tab is swallowed.
		position_segmentView = positon;
		
		try{
			updateAdapterData(position_segmentView);
		}catch (Exception e) {
			
		}
		
	}

	
	/**
	 * Shows a tab. If its adapter is missing or empty, a first page is requested; otherwise a new
	 * adapter is built over the list already held and the footer is restored from nextLoadMore_*,
	 * without contacting the server. flag is set to "0" first so that initData asks for the first
	 * page and not the next one.
	 */
	private void updateAdapterData(int positon) {
		
		if(positon == 0){
			
			flag = "0";
			// list
					
				if(adapter == null || adapter.getCount() == 0){
					
					// 加载数据 
					initData();
					
					} else {
						adapter = new FavouriteAdapter(FavouriteActivity.this, list);
						mListView.setAdapter(adapter);
						hideShowFooter(nextLoadMore);
					}
			
		}else if (positon == 1) {
			
			flag = "0";
			// list_goods
			if(adapter_goods == null || adapter_goods.getCount() == 0){
				
				// 加载数据 
				initData();
			} else {
				adapter_goods = new FavouriteAdapter(FavouriteActivity.this, list_goods);
				mListView.setAdapter(adapter_goods);
				hideShowFooter(nextLoadMore_goods);
			}
			
		}else if(positon == 2){
			flag = "0";
			// list_store
			if(adapter_store == null || adapter_store.getCount() == 0){
				
				// 加载数据 
				initData();
				
					
			} else {
				adapter_store = new FavouriteAdapter(FavouriteActivity.this, list_store);
				mListView.setAdapter(adapter_store);
				hideShowFooter(nextLoadMore_store);
			}
			
		}else if(positon == 3){
			flag = "0";
			// list_feed
			if(adapter_feed == null || adapter_feed.getCount() == 0){
				
				// 加载数据 
				initData();
		
					
			} else {
				adapter_feed = new FavouriteAdapter(FavouriteActivity.this, list_feed);
				mListView.setAdapter(adapter_feed);
				hideShowFooter(nextLoadMore_feed);
			}
			
		}
				
	}

	/**
	 * Shows the load-more footer only when the tab has a cursor for another page.
	 */
	private void hideShowFooter(Next nextMore) {
		
		// 加载更多footer
		if(nextMore != null){
			mListView.setFootViewStatus(true);
		}else {
			mListView.setFootViewStatus(false);
		}
		
		
	}
  
}
