/*
 * Shows a paged feed of posts in a pull-to-refresh list, switching between a post layout and a
 * merchant layout by the selected segment, and lets the user like and comment on rows.
 * getNewsFeedArray builds a request from listType and, when paging, from the server's next cursor.
 * Its reply lands in setListView, which turns the loosely typed JSON maps into MerchantsPushItem
 * rows in initData, works out image sizes and thumbnail URLs in addToPushItemImages, and hands the
 * rows to one of two adapters in makeListItems. Loads, paging and the two adapters share fields
 * such as listType, loadMoreType, loadKey, isCallback, next and itemCount, several of them static,
 * so the value a field holds when a reply arrives decides how that reply is shown. Likes and
 * comments go to the server first and change the counts in newsListItems only on success.
 * initRestService must run before any request, and the connectivity receiver registered in
 * onCreateView is unregistered in onDestroyView.
 */
package com.jalridor.wfp.news;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.common.CustomListView.OnLoadMoreListener;
import com.jalridor.wfp.common.CustomListView.OnRefreshListener;
import com.jalridor.wfp.common.NetUtils;
import com.jalridor.wfp.draft.DraftListActivity;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.inter_face.SegmentViewListener;
import com.jalridor.wfp.issuenews.IssueNewsActivity;
import com.jalridor.wfp.merchantspush.MerchantsPushAdapter;
import com.jalridor.wfp.merchantspush.MerchantsPushItem;
import com.jalridor.wfp.merchantspush.MerchantsPushItem.Image;
import com.jalridor.wfp.merchantspush.MyScale;
import com.jalridor.wfp.model.BaseResult;
import com.jalridor.wfp.model.GetNewsFeedListRequest;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfp.model.GetNewsFeedListResult.Collection1;
import com.jalridor.wfp.model.GetNewsFeedListResult.Elem;
import com.jalridor.wfp.model.GetNewsFeedListResult.Feed;
import com.jalridor.wfp.model.GetNewsFeedListResult.Next;
import com.jalridor.wfp.model.GetNewsFeedListResult.TheRefUser;
import com.jalridor.wfp.model.LogInformationRequest;
import com.jalridor.wfp.model.NewsFeedSetLikeRequest;
import com.jalridor.wfp.rest.CommentResponse;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsListFragment extends android.app.Fragment  implements SegmentViewListener, OnClickListener,DoneListener{
	private static final String TAG = NewsListFragment.class.getSimpleName();
	/**
	 * Message code that Thread_initData posts when parsing is done; handler answers it by building
	 * the list.
	 */
	public static final int INITDATAOVER = 1;

	// listView
	public static ArrayList<MerchantsPushItem> newsListItems = new ArrayList<MerchantsPushItem>();
	private static ArrayList<MerchantsPushItem> newsListItemsTemp = new ArrayList<MerchantsPushItem>();
	public static ArrayList<MerchantsPushItem> merchantsListItems = new ArrayList<MerchantsPushItem>();
	private static ArrayList<MerchantsPushItem> merchantsListItemsTemp = new ArrayList<MerchantsPushItem>();
	private NewListAdapter newListAdapter;
	private MerchantsPushAdapter merchantsListAdapter;
	LinearLayout net_linner;
	private View headerView;
	/**
	 * Static hooks. desListenerFragment receives like and comment changes from updateLike and
	 * updateComment, and listenerFragment is set to the fragment whose view was created last.
	 */
	public static DoneListener desListenerFragment;
	public static  DoneListener listenerFragment;
	/**
	 * Both are set from the last jobDone(int, String, String) call.
	 */
	public static String type;
	public static String from;
	private View footerView;
	/**
	 * List type the adapter was last set for; the starting value of -1 makes the first build
	 * always call setAdapter.
	 */
	private int oldListType = -1;
	/**
	 * Mode for the next reply. FIRST_LOAD clears the adapter before the new rows are added, while
	 * LOAD_MORE and LOAD_REFRESH append. The field is read when the reply arrives, not when the
	 * request is sent.
	 */
	private static int loadMoreType;
	/**
	 * Set by refresh, segment changes and the jobDone calls, and cleared in setListView when a
	 * list reply is built. While it is true, updateLike and updateComment forward their changes to
	 * desListenerFragment.
	 */
	private Boolean isCallback=false;
	/**
	 * 0 and 2 use the post adapter and 1 uses the merchant adapter. 10 (another user's posts, set
	 * from the intent) also reaches the merchant adapter through the else branches.
	 */
	private int listType;
	private int topIndex;
	private int lastIndex;
	private int itemCount;
	private CustomListView listView;
	public NewsListSegmentView segmentView;
	// other
	public static Boolean fromBodyInfo=false;
	private String loginName;
	private String headIcon;
	private ImageView icon_merchantspush;
	private String id_user;
	private LinearLayout ll_newsListSegment; 
	private String intentListType;
	private RelativeLayout rl_send;
	private int searchFlag;
	private MyScale myScale;
	private View theView;
	private RelativeLayout rl_main;
	private ImageView imageView_plus;
	private LinearLayout tv_timeout;
	private Intent intent;
	// 初始化
	private View rootView;
	private Activity activity;
	private SessionManager session;
	private String endpoint;
	private String docID;
	private String sessionId;
	private WPService restService;

	// 解析
	private ArrayList<Feed> feeds;
	/**
	 * Paging cursor from the last reply. Null means there is no further page, which onLoadMore
	 * checks before it calls loadData(1).
	 */
	private Next next;
	/**
	 * Message codes for myHandler. LOAD_DATA_FINISH shares the value 10 with ENTER_REVIEW, but the
	 * two travel on different channels and never meet.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;

	/**
	 * Reads the server domain, session id, user id, name and icon from SessionManager and builds
	 * the Retrofit service against that domain with logging off. Every request method uses
	 * restService and sessionId, so this has to run before the first request; onCreateView calls
	 * it right after fetching the activity. It also publishes the domain and activity to
	 * AndroidMethod's static fields, which onResume sets again.
	 */
	public void initRestService() {
		activity = getActivity();
		session = new SessionManager(activity.getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		AndroidMethod.requestDomain = endpoint;
		AndroidMethod.requestContext = activity;
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(LogLevel.NONE).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
	}
	/**
	 * Request code for the comment screen; onActivityResult reads its "result" extra.
	 */
	public static final int ENTER_REVIEW = 10;
	/**
	 * Load modes held in loadMoreType. Of the three, only LOAD_MORE changes the request, by adding
	 * the cursor from next.
	 */
	private static final int LOAD_MORE = 20;
	private static final int FIRST_LOAD = 21;
	private static final int LOAD_REFRESH = 22;
	private int loadStatus = 0; // 0：空白   1：加载更多  2：刷新
	/**
	 * Cleared by loadData(1) once next.itemsIndexMin reaches itemCount; after each load-more,
	 * myHandler hides the footer while it is false.
	 */
	private Boolean canLoadMore = true;
	private View mLoginStatusView;

	/**
	 * Pairs with the registerReceiver call in setnet, which runs in every onCreateView, so each
	 * created view registers and unregisters the receiver once.
	 */
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);//必须解绑
		super.onDestroyView();
	}
		 
	// 注册广播 
		IntentFilter mFilter =new IntentFilter();
		/**
		 * On each connectivity change, shows the offline banner when NetUtils reports no network
		 * and hides it otherwise; a tap on the banner opens the system settings screen. setnet
		 * looks up net_linner just before it registers this receiver, so the view exists by the
		 * time a broadcast arrives.
		 */
		private BroadcastReceiver  mReceiver =new BroadcastReceiver(){
      
			public void onReceive(Context context, Intent intent) {
				String action =intent.getAction();
   
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					boolean isConnected = NetUtils.isNetworkConnected(context);
					if(isConnected){
						net_linner.setVisibility(View.GONE);
					}else{
						net_linner.setVisibility(View.VISIBLE);
						net_linner.setOnClickListener(new OnClickListener() {
						
							public void onClick(View v) {
								 //点击开启网络 
                              Intent intent = new Intent(Settings.ACTION_SETTINGS);  
                              startActivity(intent); 								
							}
						});
					}
				}			
			}		
		};
		@Override
		public void onResume() {
			AndroidMethod.requestContext =activity;
			AndroidMethod.requestDomain = endpoint;
			AndroidMethod.wpserviceMethodFlag = 302;
		
			AndroidMethod.checkUrl("", true);
			if(fromBodyInfo){
				getNewsFeed_other();
				fromBodyInfo=false;
			}
			super.onResume();
		}

	/**
	 * Factory that passes the position to the new fragment as its "position" argument.
	 */
	public static Fragment instantiation(int position) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Hides the whole root view while the fragment is not menu-visible and shows it again when it
	 * is. Before onCreateView, getView() is null and only the superclass call runs.
	 */
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Inflates the layout, builds the REST service and reads the list type from the host
	 * activity's intent before the first request. Order matters here: initRestService must come
	 * before getNewsFeedArray. The "otheruserFeed" check must also come after the "listType"
	 * extra, so that it overrides that extra with 10. Each intent read sits in a try with an empty
	 * catch, so a missing extra leaves listType at its earlier value (0 on a new fragment).
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.newslist_fragment, container,
				false);
		
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Registers this instance in static slots of CommonField and of other screens, so those
		// screens call back into the list view created most recently.
		CommonField.newsListFragment = this;
		listenerFragment=this;
		IssueNewsActivity.listenerFragment = this;
		NewListMenuActivity.doneListener = this;
		DraftListActivity.listenerFragment  = this;
		CommonField.chatListener = null;
		// 进度条
		mLoginStatusView = (View) rootView.findViewById(R.id.progress_bar);
		activity = getActivity();
		initRestService();
		setTitleLayout();
		try{
			Intent intent = activity.getIntent();
			// A non-numeric extra throws NumberFormatException, which the empty catch swallows,
			// leaving listType unchanged.
			if(intent.getStringExtra("listType") != null){
				String strListType = intent.getStringExtra("listType");
				listType = Integer.valueOf(strListType);
			}
		}catch(Exception e){
			
		}
		setnet();
		imageView_plus = (ImageView) rootView.findViewById(R.id.imageView_plus);
		imageView_plus.setOnClickListener(this);
		
		listView = (CustomListView) rootView.findViewById(R.id.lv_listView);
		listView.setDividerHeight(0);
		listView.setOnLoadListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// next is null after a reply without a cursor, and then the footer spinner is
				// closed at once with no request.
				if(next!=null){
				Log.e(TAG, "onLoad");	
				loadStatus = 1;
				loadData(1);
				}else{
					listView.onLoadMoreComplete();
				}
				
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// loadStatus 2 keeps getNewsFeedArray from showing the full-screen progress view
				// while the pull header is visible.
				loadStatus = 2;
				Log.e(TAG, "onRefresh");
				loadData(0);
			}
		});

		// 如果是他人动态则隐藏底部上传按钮
		ll_newsListSegment= (LinearLayout) rootView.findViewById(R.id.ll_newsListSegment);
		rl_send = (RelativeLayout) rootView.findViewById(R.id.rl_send);
		
		try{
			intent = activity.getIntent();
			// Another user's feed: the send bar is hidden, and listType 10 makes getNewsFeedArray
			// ask for "otheruserFeed" with the id_user extra. intent is kept in a field because
			// getNewsFeedArray reads that extra again on every request.
			if(intent.getStringExtra("type").equals("otheruserFeed")){
				rl_send.setVisibility(View.GONE);
				listType=10;
			}
		}catch(Exception e){
			
		}
		rl_main = (RelativeLayout) rootView.findViewById(R.id.rl_main);
		makeSegment();
		loadMoreType = FIRST_LOAD;
		getNewsFeedArray(loadMoreType);
		return rootView;
	}

	/**
	 * Registers the connectivity receiver and finds the banner it toggles; onDestroyView undoes
	 * the registration.
	 */
	private void setnet() {
		 //用来实现网络监听 
		net_linner = (LinearLayout) rootView.findViewById(R.id.net_linner);
	    mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);		
	    getActivity().registerReceiver(mReceiver, mFilter);
	}

	/**
	 * Hides the back button and divider of the shared title bar and sets the title text.
	 */
	private void setTitleLayout() {
		LinearLayout back_actionBar = (LinearLayout) rootView.findViewById(R.id.back_actionBar);
		back_actionBar.setVisibility(View.GONE);
		ImageView imageView_divide =(ImageView) rootView.findViewById(R.id.imageView_divide);
		imageView_divide.setVisibility(View.INVISIBLE);//隐藏imageView_divide
		TextView textView_title = (TextView) rootView.findViewById(R.id.textView_title);
		textView_title.setText("动态");
		
	}

	/**
	 * Only ENTER_REVIEW is handled: a non-blank "result" extra is posted as a comment on the row
	 * last chosen in NewListAdapter. A null data intent throws inside the try and is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ENTER_REVIEW:
			try{
			String clickFormdocid = NewListAdapter.clickFormdocid;
			String text = data.getStringExtra("result");
			if (text != null && text.trim().length() > 0) {
				getAddComment(text);
			}
			}catch(Exception e){
				
			}
			
			break;
		}
	}

	/**
	 * Builds and sends one feed request. The request type comes from listType: 0 asks for
	 * "userFeed" and 1 for "epromoFeed", both with the session user, and 10 asks for
	 * "otheruserFeed" with the intent's id_user; listType 2 sets neither field. For LOAD_MORE, the
	 * id_user, type, start index and limit are overwritten from the server's next cursor, so a
	 * paged request repeats whatever the previous reply asked for.
	 */
	public void getNewsFeedArray(int type) {
		try {
			
			// The full-screen progress view appears only for loads started with loadStatus 0;
			// pull-to-refresh (2) and load-more (1) rely on the list's own header and footer.
			if(loadStatus==0){
				AndroidMethod.doGifView(rootView, true);
			}
		
			AndroidMethod.wpserviceMethodFlag = 302;
			AndroidMethod.checkUrl("", true);
			GetNewsFeedListRequest request = new GetNewsFeedListRequest();
			if (listType == 0) {
				request.type = "userFeed";
				request.id_user = id_user;
			} else if (listType == 1) {
				request.type = "epromoFeed";
				request.id_user = id_user;
			}
			if (listType == 10) {
				request.type = "otheruserFeed";
				request.id_user =intent.getStringExtra("id_user");
			}

			// Requires next to be non-null; onLoadMore and loadData(1) only reach this path when
			// it is.
			if (type == LOAD_MORE) {
				request.id_user = next.id_user;
				request.itemsIndexMin = next.itemsIndexMin;
				request.type = next.type;
				request.itemsLimit = next.itemsLimit;
				topIndex = Integer.valueOf(next.itemsIndexMin);
			}

			System.out.println("发出Rest请求");
			restService.getNewsFeedList(sessionId, request,
					new Callback<GetNewsFeedListResult>() {
						@Override
						public void failure(RetrofitError arg0) {
							Toast.makeText(activity, arg0.getMessage(),
									Toast.LENGTH_SHORT).show();
							AndroidMethod.doGifView(rootView, false);
							loadKey = true;
						}

						@Override
						public void success(GetNewsFeedListResult result,
								Response arg1) {
							// Replies that arrive after AndroidMethod has flagged a timeout are
							// dropped without touching the list. On success, the feeds, cursor and
							// counts are stored first, because setListView and makeListItems read
							// those fields instead of taking them as arguments. setListView
							// receives the field loadMoreType as it stands at this moment, not the
							// type this request was sent with.
							if (!AndroidMethod.requestTimeOut) {
								if (result != null && result.isSuccess) {
									feeds = result.feeds;
									next = result.next;
									lastIndex = Integer
											.valueOf(result.itemIndexMin);
									itemCount = Integer
											.valueOf(result.itemCount);
									AndroidMethod.doGifView(rootView, false);
									setListView(loadMoreType);
								} else {
									AndroidMethod.doGifView(rootView, false);
									Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
									loadKey = true;
								}
							}
						}
					});
		} catch (Exception e) {
			String toast = e.getMessage();
		}
	}

	/**
	 * 添加评论
	 */
	private void getAddComment(String text) {
		System.out.println("发出Rest请求");
		// The target document comes from NewListAdapter's static clickFormdocid, read when the
		// request is sent. The row comes from clickPostion, read when the reply arrives, and on
		// success updateComment bumps that row's count locally.
		restService.addComment(sessionId, text, NewListAdapter.clickFormdocid,
				new Callback<CommentResponse>() {

					@Override
					public void failure(RetrofitError arg0) {
						Toast.makeText(activity, arg0.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(CommentResponse result, Response arg1) {
						if (result != null && result.getIsSuccess()) {
							updateComment(NewListAdapter.clickPostion);
						} else {
							Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 喜欢
	 */
	public void getNewsFeedSetLike(int postion) {
		NewsFeedSetLikeRequest request = new NewsFeedSetLikeRequest();

		String formdocid = null;
		// Picks which object holds the like state. For shared content or a repost row (hasRef),
		// initData copied the outer post's own fields into feed.theFeed, so theFeed is used;
		// otherwise feed itself is used. Cases 1 and 2 are handled alike.
		int operFlag = 0;
		if (newsListItems.get(postion).isShareContent) {
			operFlag = 1;
		} else if (newsListItems.get(postion).feed.hasRef != null
				&& newsListItems.get(postion).feed.hasRef) {
			operFlag = 2;
		} else {
			operFlag = 3;
		}

		switch (operFlag) {
		case 1:
		case 2:
			formdocid = newsListItems.get(postion).feed.theFeed.formdocid;
			// Asks for the opposite of the current state, with null treated as not liked: null or
			// false sends setLike true, and true sends false. The local count changes only in
			// updateLike, after the server agrees.
			if (newsListItems.get(postion).feed.theFeed.isLiked == null) {
				request.setLike = true;
			} else {
				if (newsListItems.get(postion).feed.theFeed.isLiked) {
					request.setLike = false;
				} else {
					request.setLike = true;
				}
			}
			break;
		case 3:
			formdocid = newsListItems.get(postion).feed.formdocid;
			if (newsListItems.get(postion).feed.isLiked == null) {
				request.setLike = true;
			} else {
				if (newsListItems.get(postion).feed.isLiked) {
					request.setLike = false;
				} else {
					request.setLike = true;
				}
			}
			break;
		}

		request.formdocid = formdocid;
		// userid is the session user read in initRestService.
		request.userid = id_user;

		System.out.println("发出Rest请求");
		restService.newsFeedSetLike(sessionId, request,
				new Callback<BaseResult>() {

					@Override
					public void failure(RetrofitError arg0) {
						Toast.makeText(activity, arg0.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(BaseResult result, Response arg1) {
						if (result != null && result.isSuccess) {
							updateLike(postion);
						} else {
							Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 日志
	 */
	public void logInformation(LogInformationRequest request) {
		System.out.println("发出Rest请求"); 
		// Sends the log without any visible progress; a failed call is ignored, and only an
		// unsuccessful reply shows its message.
		restService.logInformation(sessionId, request,
				new Callback<BaseResult>() {

					@Override
					public void failure(RetrofitError arg0) {
					}

					@Override
					public void success(BaseResult result, Response arg1) {
						if (result == null || !result.isSuccess) {
							Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Adds one to the comment count held as a string, for example "4" becomes "5". A null count
	 * becomes "1". A non-numeric count throws, since this method has no catch.
	 */
	private void updateComment(int postion) {
		Toast.makeText(activity, "已评论", Toast.LENGTH_SHORT).show();

		// Same three-way choice as in getNewsFeedSetLike, so the count that changes lives on the
		// same object the like path uses.
		int operFlag = 0;
		if (newsListItems.get(postion).isShareContent) {
			operFlag = 1;
		} else if (newsListItems.get(postion).feed.hasRef != null
				&& newsListItems.get(postion).feed.hasRef) {
			operFlag = 2;
		} else {
			operFlag = 3;
		}

		int commentNum = 0;
		switch (operFlag) {
		case 1:
		case 2:
			if (newsListItems.get(postion).feed.theFeed.commentCount != null) {
				commentNum = Integer.valueOf(newsListItems.get(postion).feed.theFeed.commentCount);
			}
			newsListItems.get(postion).feed.theFeed.commentCount = String.valueOf(++commentNum);
			break;
		case 3:
			if (newsListItems.get(postion).feed.commentCount != null) {
				commentNum = Integer.valueOf(newsListItems.get(postion).feed.commentCount);
			}
			newsListItems.get(postion).feed.commentCount = String.valueOf(++commentNum);
			break;
		}
		newListAdapter.notifyDataSetChanged();
		
		// Forwards the change to the open detail (desListenerFragment) only after a
		// reload-triggered callback.
		if(isCallback&&desListenerFragment!=null){
			desListenerFragment.jobDone(postion, "updateComment","");
		}
	
	}

	/**
	 * Flips the local like state and count of one row after the server accepted the toggle.
	 * Unliking subtracts one but never goes below zero ("0" stays "0"), while liking adds one ("3"
	 * becomes "4"). Any exception is swallowed by the empty catch.
	 */
	private void updateLike(int postion) {
		int operFlag = 0;
		if (newsListItems.get(postion).isShareContent) {
			operFlag = 1;
		} else if (newsListItems.get(postion).feed.hasRef != null
				&& newsListItems.get(postion).feed.hasRef) {
			operFlag = 2;
		} else {
			operFlag = 3;
		}

		int likeNum = 0;
		try {
			switch (operFlag) {
			case 1:
			case 2:

				if (newsListItems.get(postion).feed.theFeed.isLiked) {
					Toast.makeText(activity, "已取消", Toast.LENGTH_SHORT).show();
					likeNum = Integer.valueOf(newsListItems.get(postion).feed.theFeed.likeCount);
					if (likeNum > 0) {
						--likeNum;
					}
					newsListItems.get(postion).feed.theFeed.isLiked = false;
				} else {
					Toast.makeText(activity, "已赞", Toast.LENGTH_SHORT).show();
					likeNum = Integer.valueOf(newsListItems.get(postion).feed.theFeed.likeCount);
					++likeNum;
					newsListItems.get(postion).feed.theFeed.isLiked = true;
				}
				newsListItems.get(postion).feed.theFeed.likeCount = String.valueOf(likeNum);
				newListAdapter.notifyDataSetChanged();

				// Forwarding happens only while isCallback is still set, for example after
				// jobDone(int, String, String) started this like.
				if(isCallback&&desListenerFragment!=null){
					desListenerFragment.jobDone(postion, "updateLike","");
				}
				
				break;
			case 3:
				if (newsListItems.get(postion).feed.isLiked) {
					Toast.makeText(activity, "已取消", Toast.LENGTH_SHORT).show();
					likeNum = Integer.valueOf(newsListItems.get(postion).feed.likeCount);
					if (likeNum > 0) {
						--likeNum;
					}
					newsListItems.get(postion).feed.isLiked = false;
				} else {
					Toast.makeText(activity, "已赞", Toast.LENGTH_SHORT).show();
					likeNum = Integer.valueOf(newsListItems.get(postion).feed.likeCount);
					++likeNum;
					newsListItems.get(postion).feed.isLiked = true;
				}
				newsListItems.get(postion).feed.likeCount = String.valueOf(likeNum);
				newListAdapter.notifyDataSetChanged();
				
				if(isCallback&&desListenerFragment!=null){
					desListenerFragment.jobDone(postion, "updateLike","");
				}

				break;
			}
		} catch (Exception e) {
		}

	}

	// 构建Header
	private void makeHeader() {
	}

	// 构建SegmentView
	private void makeSegment() {
		// Marks the tab for the listType read from the intent and routes later taps to
		// onSegmentViewClick.
		View view = rootView.findViewById(R.id.newsListSegmentView);
		segmentView = (NewsListSegmentView) view;
		// selected
		setSegmentSelect(listType);
		segmentView.setClickListner(NewsListFragment.this);
	}

	/**
	 * Selects exactly one of the three tabs for listType 0, 1 or 2; any other value, such as 10,
	 * leaves the selection as it was.
	 */
	public void setSegmentSelect(int listType) {
		if (listType == 0) {
			segmentView.getTextView1().setSelected(true);
			segmentView.getTextView2().setSelected(false);
			segmentView.getTextView3().setSelected(false);
		}
		if (listType == 1) {
			segmentView.getTextView2().setSelected(true);
			segmentView.getTextView1().setSelected(false);
			segmentView.getTextView3().setSelected(false);
		}
		if (listType == 2) {
			segmentView.getTextView3().setSelected(true);
			segmentView.getTextView1().setSelected(false);
			segmentView.getTextView2().setSelected(false);
		}
	}

	// 构建Footer
	private void makeFooter() {
	}

	// 构建ListView
	private void makeListItems() {
		// Chooses the adapter by listType, then hides the footer once no further page exists.
		// Example: with itemCount 20 and next.itemsIndexMin "19", the test 19 >= 19 hides the
		// footer here, while the check in makeNewsListItems (19 >= 20) would not. oldListType is
		// recorded so the next build only calls setAdapter when the type has changed.
		try {
			if (listType == 0 || listType == 2) {
				makeNewsListItems();
			} else {
				makeMerchantsListItems();
			}

			if (next == null
					|| Integer.valueOf(next.itemsIndexMin) >= itemCount - 1) {
				listView.setFootViewStatus(false);
			}

			oldListType = listType;
			loadKey = true;
		} catch (Exception e) {
			String toast = e.getMessage();
		}

	}

	/**
	 * Creates the post adapter once, over the static newsListItems, and reuses it afterwards.
	 * setAdapter runs only when the list type has changed since the last build. On FIRST_LOAD the
	 * adapter is emptied before the latest parsed page in newsListItemsTemp is added; the other
	 * modes append.
	 */
	private void makeNewsListItems() {
		if (newListAdapter == null) {
			newListAdapter = new NewListAdapter(activity, newsListItems);
			newListAdapter.setActivity(activity); 
			newListAdapter.restService = restService;
		}

		if (oldListType != listType) {
			listView.setAdapter(newListAdapter);
		}
		newListAdapter.placeholderFragment = this;
		if (loadMoreType == FIRST_LOAD) {
			newListAdapter.clear();
		}
		
		newListAdapter.addAll(newsListItemsTemp);
		newListAdapter.notifyDataSetChanged();
			
		if (next == null || Integer.valueOf(next.itemsIndexMin) >= itemCount) {
			listView.setFootViewStatus(false);
		}
		loadKey = true;
	}

	/**
	 * Merchant counterpart of makeNewsListItems, built over merchantsListItems and fed from
	 * merchantsListItemsTemp. It has no footer check of its own; makeListItems covers that.
	 */
	private void makeMerchantsListItems() {
		if (merchantsListAdapter == null) {
			merchantsListAdapter = new MerchantsPushAdapter(activity,
					merchantsListItems);
			merchantsListAdapter.placeholderFragment = this;
		}
		if (oldListType != listType) {
			listView.setAdapter(merchantsListAdapter);
		}
		merchantsListAdapter.placeholderFragment = this;
		if (loadMoreType == FIRST_LOAD) {
			merchantsListAdapter.clear();
		}
		merchantsListAdapter.addAll(merchantsListItemsTemp);
		merchantsListAdapter.notifyDataSetChanged();
		loadKey = true;
	}

	/**
	 * Cleared when a load-more request is sent and set again once its items are built or it fails.
	 * onSegmentViewClick also checks it, so a segment tap during paging doesn't reload.
	 */
	private Boolean loadKey=true;
	/**
	 * Receives the delayed finish messages from the worker thread in loadData, so the list's
	 * header and footer are reset on the thread whose looper the fragment was created on.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH: // 上拉加载更多

				listView.onLoadMoreComplete();
				if (!canLoadMore) {
					listView.setFootViewStatus(false);
				} else {
					listView.setFootViewStatus(true);
				}
				break;
			case REFRESH_DATA_FINISH: // 下拉刷新
				
				listView.onRefreshComplete();
				break;
			}
		}

	};

	// 后台解析数据，完成后构建列表
	Runnable Thread_initData = new Runnable() {

		@Override
		public void run() {
			initData(feeds);
			Message msg = new Message();
			msg.what = INITDATAOVER;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INITDATAOVER) {
				makeListItems();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts a worker thread for a pull (0) or a load-more (1), then waits two seconds before
	 * telling myHandler to close the pull header or footer. The wait is fixed and separate from
	 * the reply, which builds the list itself through the callback in getNewsFeedArray.
	 */
	public void loadData(final int type) {
		
		AndroidMethod.doGifView(rootView, false);
			
		new Thread() {
			public void run() {
				switch (type) {
				
				case 0: // 下拉刷新
					// With isCallback true, setListView skips makeHeader, and like and comment
					// changes are forwarded until the reply is built.
					isCallback = true;
					topIndex = 0;
					// Clears whichever adapter matches the list, if it exists yet. The list's
					// views may only be touched on the main thread, before the
					// reply (which also comes there) fills it again.
					activity.runOnUiThread(new Runnable() {
						public void run() {
					if(listType == 0 || listType == 2){
					if (newListAdapter != null) {
					newListAdapter.clear();
					}
					}else if (merchantsListAdapter != null) {
						merchantsListAdapter.clear();
					}
						}
					});
					// loadMoreType is set after the request is sent but read when its reply
					// arrives, so the reply normally builds in LOAD_REFRESH mode and appends to
					// the adapter already cleared above.
					getNewsFeedArray(NewsListFragment.FIRST_LOAD);
					loadMoreType = NewsListFragment.LOAD_REFRESH;
					
					break;

				case 1: // 加载更多
					// Stops paging once the cursor's start index reaches itemCount. Example: with
					// itemCount 57, next.itemsIndexMin "40" sends a request, while "60" sets
					// canLoadMore to false. loadKey blocks a second load-more while one is still
					// in flight, and the footer still closes after the wait.
					if (Integer.valueOf(next.itemsIndexMin)>=itemCount) {
						int second = lastIndex;
						canLoadMore = false;

					} else {
						 if(loadKey){
							 loadMoreType = NewsListFragment.LOAD_MORE;
								loadKey=false;
								getNewsFeedArray(loadMoreType);
						  }
					
				
					}
					break;

				}

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (type == 0) { // 刷新
					myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
				} else if (type == 1) { // 更多
					myHandler.sendEmptyMessage(LOAD_DATA_FINISH);
				}
			}

		}.start();

	}

	/**
	 * 解析返回的动态列表
	 */
	private void initData(ArrayList<Feed> al) {

		try {
			Bitmap bm = null;
			// Only the list that matches listType is emptied, so it holds just this page until the
			// make*ListItems methods add it to the adapter.
			if (listType == 0 || listType == 2) {
				newsListItemsTemp.clear();
			} else {
				merchantsListItemsTemp.clear();
			}
			// Each collection arrives as an untyped JSON map and is copied field by field into a
			// Collection1, and its elems list is copied the same way into Elem objects. A key that
			// is missing or null leaves the field unset.
			for (Feed feed : al) {
				for (Object object : feed.collections) {
					HashMap<String, Object> hashMap = (HashMap<String, Object>) object;
					Collection1 collection = new Collection1();
					if (hashMap.get("collect_id") != null) {
						collection.collect_id = hashMap.get("collect_id")
								.toString();
					}
					if (hashMap.get("col_subject") != null) {
						collection.col_subject = hashMap.get("col_subject")
								.toString();
					}
					if (hashMap.get("col_body") != null) {
						collection.col_body = hashMap.get("col_body")
								.toString();
					}
					if (hashMap.get("to_ref_url") != null) {
						collection.to_ref_url = hashMap.get("to_ref_url")
								.toString();
					}

					if (hashMap.get("col_body") != null) {
						collection.col_body = hashMap.get("col_body")
								.toString();
					}
					if (hashMap.get("enterdate") != null) {
						collection.enterdate = hashMap.get("enterdate")
								.toString();
					}
					if (hashMap.get("wfemltableid") != null) {
						collection.wfemltableid = hashMap.get("wfemltableid")
								.toString();
					}

					Object tempObject = hashMap.get("elems");
					ArrayList<HashMap<String, Object>> alObject = (ArrayList<HashMap<String, Object>>) tempObject;
					for (Object object_elem : alObject) {
						LinkedTreeMap<String, Object> treeMap1 = (LinkedTreeMap<String, Object>) object_elem;
						Elem elem = new Elem();
						if (treeMap1.get("id") != null) {
							elem.id = treeMap1.get("id").toString();
						}
						if (treeMap1.get("collect_id") != null) {
							elem.collect_id = treeMap1.get("collect_id")
									.toString();
						}
						if (treeMap1.get("sortorder") != null) {
							elem.sortorder = treeMap1.get("sortorder")
									.toString();
						}
						if (treeMap1.get("creatoruserid") != null) {
							elem.creatoruserid = treeMap1.get("creatoruserid")
									.toString();
						}
						if (treeMap1.get("subject") != null) {
							elem.subject = treeMap1.get("subject").toString();
						}
						if (treeMap1.get("messagebody") != null) {
							elem.messagebody = treeMap1.get("messagebody")
									.toString();
						}
						if (treeMap1.get("wfemltableid") != null) {
							elem.wfemltableid = treeMap1.get("wfemltableid")
									.toString();
						}
						if (treeMap1.get("geoloc") != null) {
							elem.geoloc = treeMap1.get("geoloc").toString();
						}
						if (treeMap1.get("geoname") != null) {
							elem.geoname = treeMap1.get("geoname").toString();
						}
						if (treeMap1.get("enterdate") != null) {
							elem.enterdate = treeMap1.get("enterdate")
									.toString();
						}
						if (treeMap1.get("deleted") != null) {
							elem.deleted = treeMap1.get("deleted").toString();
						}

						if (treeMap1.get("wffilename") != null) {
							elem.wffilename = treeMap1.get("wffilename")
									.toString();
						}
						if (treeMap1.get("wfextension") != null) {
							elem.wfextension = treeMap1.get("wfextension")
									.toString();
						}
						if (treeMap1.get("wfsize") != null) {
							elem.wfsize = treeMap1.get("wfsize").toString();
						}
						if (treeMap1.get("url") != null) {
							elem.url = treeMap1.get("url").toString();
						}
						// Gson delivers JSON numbers as Double, so the size is rounded to a
						// whole-number string; for example, 1279.6 becomes "1280".
						if (treeMap1.get("picwidth") != null) {
							elem.picwidth = Math.round((Double) treeMap1
									.get("picwidth")) + "";
						}
						if (treeMap1.get("picheight") != null) {
							elem.picheight = Math.round((Double) treeMap1
									.get("picheight")) + "";
						}
						// The element whose wfemltableid equals the collection's becomes
						// firstElem, which addToPushItemImages uses to pick the merchant list's
						// lead image.
						if (collection.wfemltableid
								.equals(elem.wfemltableid)) {
							collection.firstElem = elem;
						}
						collection.elems.add(elem);
					}
					feed.feed_collections.add(collection);
				}

				MerchantsPushItem pushItem = new MerchantsPushItem();

				// A row without Ref_feed shows the post itself. A row with one becomes a repost:
				// sf gets hasRef true, and sf.theFeed gets the reposting post's own sender, text,
				// counts and like state. sf itself gets the referenced post's fields and
				// collections from the map.
				if (feed.Ref_feed.size() == 0) {
					pushItem.feed = feed;

					addToPushItemImages(bm, feed, pushItem);
				} else {
					Feed sf = new Feed();
					sf.hasRef = true; // 共享动态
					sf.theFeed.formdocid = feed.formdocid;
					sf.theFeed.sender_name = feed.sender_name;
					sf.theFeed.sender_pic = feed.sender_pic;
					sf.theFeed.senderid = feed.senderid;
					sf.theFeed.isLiked = feed.isLiked;
					sf.theFeed.formtypeid = feed.formtypeid;
					sf.theFeed.msubject = feed.msubject;
					sf.theFeed.message_body = feed.message_body;
					sf.theFeed.commentCount = feed.commentCount;
					sf.theFeed.likeCount = feed.likeCount;
					sf.theFeed.last_save_date = feed.last_save_date;
					sf.theFeed.UserIntField4 = feed.UserIntField4;
					sf.theFeed.UserIntField5 = feed.UserIntField5;
					sf.theFeed.loc_shopname = feed.loc_shopname;
					sf.theFeed.loc_locname = feed.loc_locname;

					if (feed.Ref_feed.get("formdocid") != null) {
						sf.formdocid = feed.Ref_feed.get("formdocid")
								.toString();
					}
					if (feed.Ref_feed.get("senderid") != null) {
						sf.senderid = feed.Ref_feed.get("senderid")
								.toString();
					}
					if (feed.Ref_feed.get("loc_shopname") != null) {
						sf.loc_shopname = feed.Ref_feed.get("loc_shopname")
								.toString();
					}
					if (feed.Ref_feed.get("loc_locname") != null) {
						sf.loc_locname = feed.Ref_feed.get("loc_locname")
								.toString();
					}
					if (feed.Ref_feed.get("changedate") != null) {
						sf.changedate = feed.Ref_feed.get("changedate")
								.toString();
					}
					if (feed.Ref_feed.get("msubject") != null) {
						sf.msubject = feed.Ref_feed.get("msubject").toString();
						if (sf.msubject.equals("Working")) {
						}
					}
					if (feed.Ref_feed.get("message_body") != null) {
						sf.message_body = feed.Ref_feed.get("message_body")
								.toString();
					}
					if (feed.Ref_feed.get("last_save_date") != null) {

						sf.last_save_date = feed.Ref_feed.get("last_save_date")
								.toString();
					}
					if (feed.Ref_feed.get("UserVarcharField1") != null) {
						sf.UserVarcharField1 = feed.Ref_feed
								.get("UserVarcharField1").toString();
					}
					if (feed.Ref_feed.get("UserIntField4") != null) {
						sf.UserIntField4 = feed.Ref_feed.get("UserIntField4")
								.toString();
					}
					if (feed.Ref_feed.get("sender_name") != null) {
						sf.sender_name = feed.Ref_feed.get("sender_name")
								.toString();
					}
					if (feed.Ref_feed.get("sender_pic") != null) {
						sf.sender_pic = feed.Ref_feed.get("sender_pic")
								.toString();
					}

					// Referenced collections are parsed like the post's own, except that no
					// firstElem is chosen and col_body and wfemltableid are not read.
					if (feed.Ref_feed.get("collections") != null) {
						feed.Ref_collections = (ArrayList) feed.Ref_feed
								.get("collections");
						for (Object object : feed.Ref_collections) {
							LinkedTreeMap<String, Object> treeMap = (LinkedTreeMap<String, Object>) object;
							Collection1 collection1 = new Collection1();
							if (treeMap.get("collect_id") != null) {
								collection1.collect_id = treeMap
										.get("collect_id").toString();
							}
							if (treeMap.get("col_subject") != null) {
								collection1.col_subject = treeMap
										.get("col_subject").toString();
							}
							if (treeMap.get("to_ref_url") != null) {
								collection1.to_ref_url = treeMap
										.get("to_ref_url").toString();
							}
							if (treeMap.get("enterdate") != null) {
								collection1.enterdate = treeMap
										.get("enterdate").toString();
							}

							if (treeMap.get("elems") != null) {
								feed.Ref_elems = (ArrayList) treeMap
										.get("elems");
								for (Object object1 : feed.Ref_elems) {
									LinkedTreeMap<String, Object> treeMap1 = (LinkedTreeMap<String, Object>) object1;
									Elem elem = new Elem();
									if (treeMap1.get("id") != null) {
										elem.id = treeMap1.get("id").toString();
									}
									if (treeMap1.get("collect_id") != null) {
										elem.collect_id = treeMap1
												.get("collect_id").toString();
									}
									if (treeMap1.get("sortorder") != null) {
										elem.sortorder = treeMap1
												.get("sortorder").toString();
									}
									if (treeMap1.get("creatoruserid") != null) {
										elem.creatoruserid = treeMap1
												.get("creatoruserid").toString();
									}
									if (treeMap1.get("subject") != null) {
										elem.subject = treeMap1.get("subject")
												.toString();
									}
									if (treeMap1.get("messagebody") != null) {
										elem.messagebody = treeMap1.get(
												"messagebody").toString();
									}
									if (treeMap1.get("wfemltableid") != null) {
										elem.wfemltableid = treeMap1
												.get("wfemltableid").toString();
									}
									if (treeMap1.get("geoloc") != null) {
										elem.geoloc = treeMap1.get("geoloc")
												.toString();
									}
									if (treeMap1.get("geoname") != null) {
										elem.geoname = treeMap1.get("geoname")
												.toString();
									}
									if (treeMap1.get("enterdate") != null) {
										elem.enterdate = treeMap1
												.get("enterdate").toString();
									}
									if (treeMap1.get("deleted") != null) {
										elem.deleted = treeMap1.get("deleted")
												.toString();
									}
									if (treeMap1.get("wffilename") != null) {
										elem.wffilename = treeMap1
												.get("wffilename").toString();
									}
									if (treeMap1.get("wfextension") != null) {
										elem.wfextension = treeMap1
												.get("wfextension").toString();
									}
									if (treeMap1.get("wfsize") != null) {
										elem.wfsize = treeMap1.get("wfsize")
												.toString();
									}
									if (treeMap1.get("url") != null) {
										elem.url = treeMap1.get("url")
												.toString();
									}
									if (treeMap1.get("picwidth") != null) {
										elem.picwidth = Math.round((Double) treeMap1
												.get("picwidth")) + "";
									}
									if (treeMap1.get("picheight") != null) {
										elem.picheight = Math.round((Double) treeMap1
												.get("picheight")) + "";
									}
									collection1.elems.add(elem);
								}
							}
							sf.feed_collections.add(collection1);
						}

					}
					pushItem.feed = sf;

					addToPushItemImages(bm, sf, pushItem);
				}
				// The referenced user's name and picture are attached to whichever feed the row
				// shows, either the post itself or the repost wrapper.
				if (feed.Ref_user != null) {
					TheRefUser sfTheRefUser = new TheRefUser();
					if (feed.Ref_user.get("viewUserName") != null) {
						sfTheRefUser.viewUserName = feed.Ref_user.get(
								"viewUserName").toString();
					}
					if (feed.Ref_user.get("profile_pic") != null) {
						sfTheRefUser.profile_pic = feed.Ref_user.get(
								"profile_pic").toString();
					}
					pushItem.feed.theRefUser = sfTheRefUser;
				}

				// listType is read here, at parse time, so it decides which Temp list receives the
				// row.
				if (listType == 0 || listType == 2) {
					newsListItemsTemp.add(pushItem);
				} else {
					merchantsListItemsTemp.add(pushItem);
				}

			}

		} catch (Exception e) {
			String toast = e.getMessage();
		}
	}

	/**
	 * Adds every element of every collection to the row. For each element that gets a size, it
	 * builds a thumbnail URL and an Image entry. The URL is the server root (endpoint up to
	 * "/site/") plus "/estores/Store/public/img/id/", followed by the text after "id=" in the
	 * element URL, the width and height, and a type: 1 for a single post image, 3 otherwise.
	 * Example: id 42 at 540 by 303 in a one-image post ends in "42/width/540/height/303/type/1".
	 */
	private void addToPushItemImages(Bitmap bm, Feed feed,
			MerchantsPushItem pushItem) {

		for (Collection1 collection : feed.feed_collections) {
			int elemsNum = collection.elems.size();
			int index = 0;
			String wfemltableid = "";
			if (listType == 1 && collection.firstElem != null) {
				// Only the merchant list reads firstElem. Collections without one, such as
				// reposted ones, keep an empty id.
				wfemltableid = collection.firstElem.wfemltableid;
			}

			for (Elem elem : collection.elems) {
				++index;
				pushItem.elems.add(elem);
				String url = elem.url;
				String smallUrl = null;
				MyScale scale = null;
				scale = getContainerScale(elemsNum, index, listType, elem);
				if (scale != null) {
					String imgId = url.substring(url.indexOf("id=") + 3);

					// The branches below overwrite this for list types 0, 1 and 2; for 10, this
					// width-only form is kept.
					smallUrl = url + "&width=" + scale.width;

					String temp = endpoint.substring(0,
							endpoint.indexOf("/site/"));
					temp = temp + "/estores/Store/public/img/id/";

					if (listType == 0 || listType == 2) {
						if (elemsNum == 1) {
							smallUrl = temp + imgId + "/width/" + scale.width
									+ "/height/" + scale.height + "/type/1";
						} else {
							smallUrl = temp + imgId + "/width/" + scale.width
									+ "/height/" + scale.height + "/type/3";
						}
					} else if (listType == 1) {
						smallUrl = temp + imgId + "/width/" + scale.width
								+ "/height/" + scale.height + "/type/3";
						// For the merchant list, the first image is the default lead; a later
						// element that matches firstElem replaces it below.
						if (index == 1) {
							pushItem.firstImage = smallUrl;
						}
					}
					elem.smallUrl = smallUrl;
					Image image = new Image();
					image.bitmap = bm;
					image.smallUrl = smallUrl;
					pushItem.images.add(image);

					if (wfemltableid.equals(elem.wfemltableid)) {
						pushItem.firstImage = smallUrl;
					}

				}

			}
		}
	}

	/**
	 * Only listType 1 uses the merchant sizing; every other type, including 10, uses the post grid
	 * sizing.
	 */
	private MyScale getContainerScale(int imgNum, int index, int listType,
			Elem elem) {
		MyScale scale = null;
		if (listType == 1) {
			scale = getMerchantsPushScale(imgNum, index, scale);
		} else {
			scale = getNewsListScale(imgNum, index, scale, elem);
		}

		return scale;
	}

	/**
	 * Inflates the single-image merchant template for any positive count. A count of 0 returns the
	 * scale passed in, which is null when called from getContainerScale.
	 */
	public MyScale getMerchantsPushScale(int imgNum, int index, MyScale scale) {
		if (imgNum > 0) {
			switch (imgNum) {
			default:
				theView = View.inflate(activity,
						R.layout.merchantspush_groupimg_item1, null);
				break;
			}
			scale = getMerchantsPushImageViewScale(theView, imgNum, index);
		}
		return scale;
	}

	/**
	 * Merchant images are the full screen width and a third of the screen height, for example 1080
	 * by 640 on a 1080 by 1920 screen. Only index 1 computes a new scale; later indexes return
	 * myScale, which the index-1 call for the same collection has just set.
	 */
	public MyScale getMerchantsPushImageViewScale(View theView, int imgNum,
			int index) {
		int pxDeviceWidth = CommonField.deviceWidth;
		int pxDeviceHeight = CommonField.deviceHeight;
		int pxItemHeight = pxDeviceHeight / 3;
		ImageView imageView_1 = (ImageView) theView
				.findViewById(R.id.imageView_1);
		try {
			if (index == 1) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView_1
						.getLayoutParams();
				linearParams.width = pxDeviceWidth;
				linearParams.height = pxItemHeight;
				myScale = new MyScale(linearParams.width,
						linearParams.height);
			}
		} catch (Exception e) {
		}
		return myScale;
	}

	/**
	 * Picks the template by image count: counts 1 and 4 have their own layouts, and every other
	 * count uses the nine-cell grid.
	 */
	public MyScale getNewsListScale(int imgNum, int index, MyScale scale,
			Elem elem) {
		if (imgNum > 0) {
			switch (imgNum) {
			case 1:
				theView = View.inflate(activity,
						R.layout.newslist_groupimg_item1, null);
				break;
			case 4:
				theView = View.inflate(activity,
						R.layout.newslist_groupimg_item4, null);
				break;
			default:
				theView = View.inflate(activity,
						R.layout.newslist_groupimg_item9, null);
				break;
			}
			scale = getNewsListImageViewScale(theView, imgNum, index, elem);
		}
		return scale;
	}

	/**
	 * Works out the display size of one post image and writes it back into elem.picwidth and
	 * elem.picheight. Half the screen width and height are taken in the units px2dip returns, then
	 * converted back with dip2px. A landscape single image keeps its own size if its width fits in
	 * that half; otherwise it shrinks to the half width, keeping its ratio. With a half width of
	 * 540, a 1600 by 900 picture gets rate 0.3375 and becomes 540 by 303. Several images become
	 * squares of a quarter width, 270 by 270 in this example.
	 */
	public MyScale getNewsListImageViewScale(View theView, int imgNum,
			int index, Elem elem) {
		int dpDeviceWidth = AndroidMethod.px2dip(activity,
				CommonField.deviceWidth);
		int pxDeviceWidth = CommonField.deviceWidth;
		int dpDeviceWidth_half = dpDeviceWidth / 2;
		int pxDeviceWidth_half = AndroidMethod.dip2px(activity,
				dpDeviceWidth_half);
		int dpDeviceHeight = AndroidMethod.px2dip(activity,
				CommonField.deviceHeight);
		int pxDeviceHeight = CommonField.deviceHeight;
		int dpDeviceHeight_half = dpDeviceHeight / 2;
		int pxDeviceHeight_half = AndroidMethod.dip2px(activity,
				dpDeviceHeight_half);
		int itemWidth = 0;
		int itemHeight = 0;
		// A missing or non-numeric picwidth or picheight throws here. Nothing on the way up
		// catches it before initData, whose catch ends parsing for the rest of that reply.
		int picWidth = Integer.valueOf(elem.picwidth);
		int picHeight = Integer.valueOf(elem.picheight);
		double double_picWidth = picWidth;
		double double_picHeight = picHeight;
		double rate = 0;
		if (imgNum == 1) {
			int direction = 0; // 默认水平方向
			if (picWidth > picHeight) {
				direction = 0;
			} else if (picWidth < picHeight) {
				direction = 1; // 垂直方向
			} else {
				direction = 2; // 正方形
			}
			if (direction == 0) {
				if (picWidth <= pxDeviceWidth_half) {
					itemWidth = picWidth;
					itemHeight = picHeight;
				} else {
					rate = pxDeviceWidth_half / double_picWidth;
					itemWidth = pxDeviceWidth_half;
					itemHeight = (int) (double_picHeight * rate);
				}
			}
			// Portrait and square pictures (direction 1 or 2) are limited by half the screen
			// height instead. For example, an 800 by 1200 picture with a half height of 960 gets
			// rate 0.8 and becomes 640 by 960.
			if (direction >= 1) {
				if (picHeight <= pxDeviceHeight_half) {
					itemWidth = picWidth;
					itemHeight = picHeight;
				} else {
					rate = pxDeviceHeight_half / double_picHeight;
					itemHeight = pxDeviceHeight_half;
					itemWidth = (int) (double_picWidth * rate);
				}
			}
		} else if (imgNum > 1) {
			itemWidth = pxDeviceWidth_half / 2;
			itemHeight = itemWidth;
		}
		elem.picheight = String.valueOf(itemHeight);
		elem.picwidth = String.valueOf(itemWidth);
		// Sets the size on the template cell for this index and returns it. An index of 5 or more
		// with four images, or 10 or more in the grid, matches no cell and returns the myScale
		// left from the previous call.
		switch (imgNum) {
		case 1:
			ImageView imageView_1 = (ImageView) theView
					.findViewById(R.id.imageView_1);
			try {
				if (index == 1) {
					myScale = makeMyScale(imageView_1, itemWidth, itemHeight);
				}
			} catch (Exception e) {
				String toast = e.getMessage();
			}
			break;
		case 4:
			ImageView imageView_2 = (ImageView) theView
					.findViewById(R.id.imageView_1);
			ImageView imageView_3 = (ImageView) theView
					.findViewById(R.id.imageView_2);
			ImageView imageView_4 = (ImageView) theView
					.findViewById(R.id.imageView_3);
			ImageView imageView_5 = (ImageView) theView
					.findViewById(R.id.imageView_4);
			try {
				if (index == 1) {
					myScale = makeMyScale(imageView_2, itemWidth, itemHeight);
				}
				if (index == 2) {
					myScale = makeMyScale(imageView_3, itemWidth, itemHeight);
				}
				if (index == 3) {
					myScale = makeMyScale(imageView_4, itemWidth, itemHeight);
				}
				if (index == 4) {
					myScale = makeMyScale(imageView_5, itemWidth, itemHeight);
				}
			} catch (Exception e) {
			}
			break;
		default:
			ImageView imageView_6 = (ImageView) theView
					.findViewById(R.id.imageView_1);
			ImageView imageView_7 = (ImageView) theView
					.findViewById(R.id.imageView_2);
			ImageView imageView_8 = (ImageView) theView
					.findViewById(R.id.imageView_3);
			ImageView imageView_9 = (ImageView) theView
					.findViewById(R.id.imageView_4);
			ImageView imageView_10 = (ImageView) theView
					.findViewById(R.id.imageView_5);
			ImageView imageView_11 = (ImageView) theView
					.findViewById(R.id.imageView_6);
			ImageView imageView_12 = (ImageView) theView
					.findViewById(R.id.imageView_7);
			ImageView imageView_13 = (ImageView) theView
					.findViewById(R.id.imageView_8);
			ImageView imageView_14 = (ImageView) theView
					.findViewById(R.id.imageView_9);
			try {
				if (index == 1) {
					myScale = makeMyScale(imageView_6, itemWidth, itemHeight);
				}
				if (index == 2) {
					myScale = makeMyScale(imageView_7, itemWidth, itemHeight);
				}
				if (index == 3) {
					myScale = makeMyScale(imageView_8, itemWidth, itemHeight);
				}
				if (index == 4) {
					myScale = makeMyScale(imageView_9, itemWidth, itemHeight);
				}
				if (index == 5) {
					myScale = makeMyScale(imageView_10, itemWidth, itemHeight);
				}
				if (index == 6) {
					myScale = makeMyScale(imageView_11, itemWidth, itemHeight);
				}
				if (index == 7) {
					myScale = makeMyScale(imageView_12, itemWidth, itemHeight);
				}
				if (index == 8) {
					myScale = makeMyScale(imageView_13, itemWidth, itemHeight);
				}
				if (index == 9) {
					myScale = makeMyScale(imageView_14, itemWidth, itemHeight);
				}
			} catch (Exception e) {
			}
			break;
		}

		return myScale;
	}

	/**
	 * Writes the size into the cell's LinearLayout params and also stores it in myScale, which
	 * later calls may return again.
	 */
	private MyScale makeMyScale(ImageView imageView, int itemWidth,
			int itemHeight) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		linearParams.width = itemWidth;
		linearParams.height = itemHeight;
		myScale = new MyScale(linearParams.width, linearParams.height);
		return myScale;
	}

	/**
	 * Turns the stored feeds into rows and shows them. The type argument is not read;
	 * makeNewsListItems checks the field loadMoreType instead. isCallback is cleared here, which
	 * ends the window in which like and comment changes are forwarded.
	 */
	private void setListView(int type) {
		if (!isCallback) {
			makeHeader();
		}
		isCallback = false;

		initData(feeds);
		makeListItems();
	}

	// 顶上的选择条
	@Override
	public void onSegmentViewClick(int positon) {

		try {
			AndroidMethod.stop(listView);
			clearList();
			listType = positon;
			setSegmentSelect(listType);
			isCallback = true;
			topIndex = 0;
			if (newListAdapter != null) {
				newListAdapter.clear();
			}
			if (merchantsListAdapter != null) {
				merchantsListAdapter.clear();
			}
			loadStatus = 0;
			if(loadKey){
				getNewsFeedArray(FIRST_LOAD);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Empties the four static lists, which are shared by all instances rather than owned by this
	 * fragment.
	 */
	public void clearList() {
		newsListItemsTemp.clear();
		newsListItems.clear();
		merchantsListItems.clear();
		merchantsListItemsTemp.clear();
	}

	/**
	 * The plus button opens IssueNewsActivity. The timeout view retries only when the last request
	 * flag is 302, the value set before feed loads: it shows progress, replaces the two post lists
	 * with new empty ones and asks for the first page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_plus:
			intent = new Intent();
			intent.setClass(activity, IssueNewsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_timeout:
			switch (AndroidMethod.wpserviceMethodFlag) {
			case 302:

				AndroidMethod
						.showProgress(true, listView, mLoginStatusView,
								getResources());
				newsListItemsTemp = new ArrayList<MerchantsPushItem>();
				newsListItems = new ArrayList<MerchantsPushItem>();
				getNewsFeedArray(FIRST_LOAD);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the first page, with isCallback set so that changes are forwarded until the reply is
	 * built.
	 */
	@Override
	public void jobDone() {
		isCallback = true;
		loadMoreType = FIRST_LOAD;
		getNewsFeedArray(loadMoreType);
	}

	@Override
	public void jobDone(Object object) {
		
	}

	/**
	 * Called with a row position and an action. "updateLike" sends a like toggle for that row, and
	 * because isCallback is set first, updateLike forwards the result to desListenerFragment.
	 * "updateComment" only redraws the rows.
	 */
	@Override
	public void jobDone(int postion,String type,String from) {
		isCallback = true;
		NewsListFragment.type = type;
		NewsListFragment.from = from;
		if(type.equals("updateLike")){
			getNewsFeedSetLike(postion);
		}
		if(type.equals("updateComment")){
			newListAdapter.notifyDataSetChanged();
		}
	}
	//其他或我的动态
	public void getNewsFeed_my(){
		listType=2;
		onSegmentViewClick(listType);
	}
	/**
	 * Loads segment 0, the "userFeed" request, as if its tab had been tapped.
	 */
	public void getNewsFeed_other(){
		listType=0;
		onSegmentViewClick(listType);
	}

}
