/*
 * Shows one feed entry in full, either a merchant push or a news item, with its reviews, likes and
 * shares. The activity reads the login session, builds a Retrofit REST service and adds
 * PlaceholderFragment. The fragment fetches the entry by document id and fills a header with
 * title, store, author, time and HTML body. It then loads the review list into a ListView that
 * later shows likes or shares through another adapter. The static merchantsPushItem is the shared
 * source of ids and counts, comment totals are written back into it, and static DoneListener
 * fields link this screen with NewsListFragment so like and comment changes flow both ways through
 * jobDone.
 */
package com.jalridor.wfp.merchantspush;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.BottomSendActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.ImageLoaderFactory;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.inter_face.SegmentViewListener;
import com.jalridor.wfp.model.GetChatForumCommentRequest;
import com.jalridor.wfp.model.GetChatForumCommentResult;
import com.jalridor.wfp.rest.ChatForumResponse;
import com.jalridor.wfp.rest.CommentResponse;
import com.jalridor.wfp.news.EnterTextActivity;
import com.jalridor.wfp.news.NewsShareActivity;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfp.model.GetNewsFeedRequest;
import com.jalridor.wfp.model.GetNewsFeedResult;
import com.jalridor.wfp.news.NewListAdapter;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfp.news.NewsListFragment;
import com.jalridor.wfp.news.NewsSimpleAdapter;
import com.jalridor.wfp.news.NewsSimpleAdapter_like;
import com.jalridor.wfp.news.NewsSimpleAdapter_share;
import com.jalridor.wfp.rest.ChatForumRequest;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BusinessActivity extends ActionBarActivity{

	/**
	 * Request code for NewsShareActivity, started from the share button; the fragment's
	 * onActivityResult acts only on ENTER_REVIEW_NEWS.
	 */
	public static final int SHARE_NEWS = 21;
	/**
	 * Request code for EnterTextActivity; its "result" extra becomes a new comment on the entry.
	 */
	public static final int ENTER_REVIEW_NEWS = 20;
	/**
	 * Row position that updateComment and updateLike pass to listenerFragment.jobDone, so the list
	 * screen can update the row this entry came from.
	 */
	public static int clickPostion;

	private SessionManager session;
    private String endpoint;
    private String sessionId;
    private String id_user;
    private String loginName;
    private String headIcon;

    private WPService restService;
    private PlaceholderFragment placeholderFragment;
	private ImageView actionbar_imageView_search;
	private ImageView actionbar_imageView_message;
	private ImageView actionbar_imageView_divide;
	private EditText editText_search;
	/**
	 * Read by makeListItems, which jumps to list position 1 only when this is non-null and false;
	 * onDestroy sets it to true.
	 */
	public static Boolean isFirstIn;
	/**
	 * Application context kept statically so REST callbacks can show toasts and load images
	 * without holding the activity itself.
	 */
	public static Context context;

	/**
	 * Entry displayed by this screen; every document id and count the fragment uses is read from
	 * it, and updateComment raises its comment count in place.
	 */
	public static MerchantsPushItem merchantsPushItem=new MerchantsPushItem();
	public static Boolean hasComment=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

        session = new SessionManager(getApplicationContext());
        context = getApplicationContext();
		setActionBar();
        // Keys read from the stored login details; the REST endpoint, session id, user name, icon
        // and user id all come from this map.
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        loginName=session.getUserDetails().get("USERNAME");
        headIcon=session.getUserDetails().get("ICON");
        id_user=session.getUserDetails().get("IdUser");
        // rootDomain is everything before "/site/", so an endpoint "X/site/Y" gives "X". The
        // endpoint must contain "/site/", because indexOf returning -1 makes substring throw.
        // initHeader1 uses rootDomain to rewrite image paths in the body HTML.
        AndroidMethod.rootDomain = endpoint.substring(0, endpoint.indexOf("/site/"));

        // Retrofit client with logging turned off; the WPService it creates goes to the fragment,
        // which makes every request of this screen.
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint).build();
        restService = (WPService) restAdapter
                .create(WPService.class);
		// On recreation the FragmentManager restores the fragment itself through the no-argument
		// constructor, so a second one is not added.
		if (savedInstanceState == null) {
			newPlaceholderFragment();
		}

	}



	/**
	 * Replaces the action bar with a custom view whose title depends on the "from" extra and whose
	 * back area closes the screen.
	 */
	private void setActionBar() {
		ActionBar actionBar = getActionBar();
		
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title=(TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		// Merchant pushes get the "商家推送" title; any other caller gets "动态详情".
		textView_title.setText("MerchantsPush".equals(getIntent().getStringExtra("from")) ? "商家推送" : "动态详情");
		editText_search=(EditText)actionBar.getCustomView().findViewById(R.id.textView_search);
		LinearLayout back_actionBar=(LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		View.OnClickListener buttonOnClickListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				BusinessActivity.this.finish();
			}
			
		};
		back_actionBar.setOnClickListener(buttonOnClickListener);
		
		actionBar.getCustomView().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				switch(arg0.getId()){

				}				
			}
			
		});
	}
    /**
     * Passes the REST service and session fields through the constructor, then adds the fragment
     * to R.id.container.
     */
    private void newPlaceholderFragment() {
  
        placeholderFragment = new PlaceholderFragment(restService,sessionId,headIcon,id_user);
        getFragmentManager().beginTransaction()
                .add(R.id.container, placeholderFragment).commit();

    }
	@Override
	protected void onDestroy() {
		// While this stays true, makeListItems does not call setSelection(1).
		isFirstIn=true;
		// The list and the repost screen stop forwarding like / comment changes to this screen.
		PlaceholderFragment.listenerFragment_news = null;
		NewsListFragment.desListenerFragment = null;
		super.onDestroy();
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
    /**
     * Shows the entry and its reaction lists, and is the DoneListener through which
     * NewsListFragment pushes like and comment changes back to this screen.
     */
    public static class PlaceholderFragment extends
				Fragment implements SegmentViewListener, View.OnClickListener, DoneListener {
		/**
		 * NewsListFragment's own listener, captured at creation; updateComment and updateLike
		 * report to it.
		 */
		public static DoneListener listenerFragment;
		/**
		 * This fragment, published statically so other screens can reach it; the activity's
		 * onDestroy clears it.
		 */
		public static DoneListener listenerFragment_news;
		private LinearLayout ll_main;
		Activity activity;
		private ImageView imageView_plus;
		private MyScale myScale;
		private LinearLayout ll_shareContent;
		private TextView textView_content;
		private TextView textView_content1;
		private TextView textView_time;
		private TextView textView_title;
		private TextView textView_title2;
		private LinearLayout ll_commit_header2;
		private LinearLayout ll_share_header2;
		private LinearLayout ll_like_header2;
		private RoundImageView business_round_head;
		private TextView business_title;
		private TextView business_author;
		private TextView business_store;
		private TextView business_time;
		private WebView business_content;
		private RelativeLayout rl_share2;
		private RelativeLayout rl_review2;
		private RelativeLayout rl_good2;
		private ImageView imageView_like_head2;
		private ImageView icon_merchantspush;
		private ImageView roundImage_head;
		TextView textView_title_share;
		TextView textView_time_share;
		TextView textView_address_share;
		TextView textView_content_share;
		TextView textView_title2_share;
		ImageView roundImage_head_share;
		private TextView textView_address;
		GetNewsFeedResult.Item resultItem;
		public static  MerchantsPushItem item;
		public  static LinearLayout ll_groupimg_item;


		private String sessionId_fram;
	    private WPService restService_fram;
	    private String headIcon_frame;
	    private String id_frame;
	    private int searchFlag;
		private View footerNorecord;
		private View rootView;
		private View theView;
		public static final int INITDATAOVER=1;
		private View headerView;
		ListView listView;
		private View footerView;
		private NewListAdapter merchantsPushAdapter;
		private NewsSimpleAdapter reviewAdapter;
		private NewsSimpleAdapter_like likeAdapter;
		private NewsSimpleAdapter_share shareAdapter;
		private ArrayList<GetNewsFeedListResult.Feed> feeds;
		private TextView btn_good2;
		private TextView btn_share2;
		private TextView btn_review2;
		/**
		 * Fixed dp sizes converted to pixels for the current device in onCreateView.
		 */
		int px15;
		int px10;
		int px5;
		int px1;
		private LinearLayout ll_invis;
		private LinearLayout ll_like_invis;
		private LinearLayout ll_commit_invis;
		private LinearLayout ll_share_invis;
		View mLoginStatusView;
		private TextView btn_good_invis;
		private TextView btn_share_invis;
		private TextView btn_review_invis;
		private RelativeLayout rl_good_invis;
		private RelativeLayout rl_review_invis;
		private RelativeLayout rl_share_invis;
		private ImageView imageView_like_invis;
		private String docID;
		private ArrayList<MerchantsPushItem> merchantsPushItems=new ArrayList<MerchantsPushItem>();
		public static LinearLayout ll_contentMain;
		private ArrayList<MerchantsPushItem> merchantsPushItems1=new ArrayList<MerchantsPushItem>();
		/**
		 * Review entries shown through NewsSimpleAdapter; each successful getChatForumReview
		 * replaces the whole list.
		 */
		public List<ChatForumInfo> al_chatForumInfo = new ArrayList<ChatForumInfo>();
		/**
		 * Like and share entries; getChatForumComment replaces them on success and empties them on
		 * failure.
		 */
		public List<GetChatForumCommentResult.Comment> al_chatForumComment_like = new ArrayList<GetChatForumCommentResult.Comment>();
		public List<GetChatForumCommentResult.Comment> al_chatForumComment_share = new ArrayList<GetChatForumCommentResult.Comment>();
		ArrayList<String> al_imgUrl = new ArrayList<String>();
		/**
		 * Kind of entry: 1 when it is share content, 2 when feed.hasRef is true, 3 when hasRef is
		 * false or null. Several methods recompute it before choosing a document id or counts.
		 * initHeader2 reads the value left by the getChatForumReview call made just before it.
		 */
		int operFlag = 0;
		Intent intent;
		private xWebChromeClient xwebchromeclient;
		
		/**
		 * Type ids sent as forumnotetypeid and compared with currentType; the empty string marks
		 * the review list, which is fetched by getChatForumReview instead.
		 */
		private final String FORUMNOTETYPE_REVIEW="";
		private final String FORUMNOTETYPE_LIKE="5";
		private final String FORUMNOTETYPE_SHARE="6";
		
		/**
		 * Selects which adapter makeListItems installs and which list makeFooter checks; starts on
		 * reviews.
		 */
		String currentType=FORUMNOTETYPE_REVIEW;
		/**
		 * Handles the fixed bar under the list and, by delegation, the ll_ buttons of the second
		 * header. The like, comment and share buttons start their own flows, while the rl_ and
		 * textView_ ids switch the list to reviews, likes or shares.
		 */
		View.OnClickListener invisOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_like:
					// updateLike only notifies the list screen; the icon and count here change
					// when jobDone receives "updateLike".
					updateLike();
					break;
				case R.id.ll_commit:
					startActivityForResult(new Intent(activity, EnterTextActivity.class), ENTER_REVIEW_NEWS);
					break;
				case R.id.ll_share:
					startActivityForResult(new Intent(activity, NewsShareActivity.class), SHARE_NEWS);
					break;
				case R.id.textView_review:
				case R.id.rl_review:
					getChatForumReview("");
					// The request is asynchronous, so this assignment happens before the reply;
					// the review callback sets currentType again when it arrives.
					currentType="";
					break;

				case R.id.rl_good:
				case R.id.textView_good:
					getChatForumComment(FORUMNOTETYPE_LIKE);
					currentType=FORUMNOTETYPE_LIKE;
					break;

				case R.id.rl_share:
				case R.id.textView_share:
					getChatForumComment(FORUMNOTETYPE_SHARE);
					currentType=FORUMNOTETYPE_SHARE;
					break;
				}

			}
		};

		/**
		 * Only review text is used; a missing intent or text that is blank after trimming, such as
		 * "  ", sends nothing.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == ENTER_REVIEW_NEWS && data != null) {
				String text = data.getStringExtra("result");
				if (text != null && text.trim().length() > 0) {
					getAddComment(text);
				}
			}
		}
		Runnable Thread_initData = new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(INITDATAOVER);
			}
		};
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		ImageView imageView_review_invis;
		ImageView imageView_good_invis;
		ImageView imageView_share_invis;
		ImageView imageView_review2;
		ImageView imageView_good2;
		ImageView imageView_share2;
		Button textView_review_invis;
		Button textView_good_invis;
		Button textView_share_invis;
		Button textView_review2;
		Button textView_good2;
		Button textView_share2;
    	
		/**
		 * A fragment recreated by the system uses the no-argument constructor. In that case the
		 * REST service and session fields are taken from the activity in onCreateView.
		 */
		public PlaceholderFragment(WPService restService, String sessionId, String headIcon,String id_user) {
			try{

				// Taking the list's listener lets updateComment and updateLike reach the list, and
				// registering as desListenerFragment lets the list call jobDone here.
				listenerFragment=NewsListFragment.listenerFragment;
	            listenerFragment_news = this;
	            NewsListFragment.desListenerFragment = this;
				sessionId_fram=sessionId;
				restService_fram=restService;
				headIcon_frame=headIcon;
				id_frame=id_user;
			}
			catch(Exception e){

				
			}
		}
		public PlaceholderFragment() {
			
		
		}

		

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState){


			rootView = inflater.inflate(R.layout.fragment_business,
					container, false);

			// progress view shown while loading
			mLoginStatusView = rootView.findViewById(R.id.progress_bar);
			
			// Fixed like/comment/share bar, hidden below for merchant pushes.
			ll_invis=(LinearLayout)rootView.findViewById(R.id.ll_invis);

			activity = this.getActivity();
			// True after the system recreated the fragment with the no-argument constructor. The
			// constructor's wiring is then repeated from the activity's private fields, which this
			// nested class can read.
			if (restService_fram == null && activity instanceof BusinessActivity) {
				BusinessActivity businessActivity = (BusinessActivity) activity;
				listenerFragment = NewsListFragment.listenerFragment;
				listenerFragment_news = this;
				NewsListFragment.desListenerFragment = this;
				restService_fram = businessActivity.restService;
				sessionId_fram = businessActivity.sessionId;
				headIcon_frame = businessActivity.headIcon;
				id_frame = businessActivity.id_user;
			}

	        String fromWhich = activity.getIntent().getStringExtra("from");
	        // For merchant pushes initGoodLikeShare does not run, so its buttons and icons stay
	        // unassigned, and no second header is added later either.
	        if("MerchantsPush".equals(fromWhich)){
	        	
	    		ll_invis.setVisibility(View.GONE);

	        }else{
	        	initGoodLikeShare();
	        }

			px15 = AndroidMethod.dip2px(activity, 15);
			px10 = AndroidMethod.dip2px(activity, 10);
			px5 = AndroidMethod.dip2px(activity, 5);
			px1 = AndroidMethod.dip2px(activity, 1);


			// The plus button opens BottomSendActivity through onClick below.
			imageView_plus=(ImageView)rootView.findViewById(R.id.imageView_plus);
			imageView_plus.setOnClickListener(this);


			listView = (ListView) rootView
					.findViewById(R.id.lv_listView);
			listView.setDividerHeight(0);
			AbsListView.OnScrollListener onScrollListener_listView = new AbsListView.OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstItem,
						int visibleItem, int totalItem) {

				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}
			};
			listView.setOnScrollListener(onScrollListener_listView);


			// The progress view covers the list until makeListItems hides it.
			AndroidMethod.showProgress(true, listView, mLoginStatusView, getResources());

			// Starts the load chain getNewsFeed, setListView, makeHeader, then
			// InitGroupData.onPostExecute, which adds the headers and requests the reviews.
			getNewsFeed();
			return rootView;
		}
		
		/**
		 * Binds the fixed bar's buttons to invisOnClickListener and shows the entry's like count,
		 * comment count and liked state. When feed.hasRef is true the values come from the
		 * referenced feed theFeed, otherwise from feed itself.
		 */
		public void initGoodLikeShare(){

			
			 textView_review_invis=(Button)rootView.findViewById(R.id.textView_review);
			 textView_good_invis=(Button)rootView.findViewById(R.id.textView_good);
			 textView_share_invis=(Button)rootView.findViewById(R.id.textView_share);
			

			 imageView_review_invis=(ImageView)rootView.findViewById(R.id.imageView_review);
			 imageView_good_invis=(ImageView)rootView.findViewById(R.id.imageView_good);
			 imageView_share_invis=(ImageView)rootView.findViewById(R.id.imageView_share);
			 
		     
			 textView_review_invis.setOnClickListener(invisOnClickListener);

			 textView_good_invis.setOnClickListener(invisOnClickListener);

			 textView_share_invis.setOnClickListener(invisOnClickListener);


			 ll_like_invis=(LinearLayout)rootView.findViewById(R.id.ll_like);
			 ll_commit_invis =(LinearLayout)rootView.findViewById(R.id.ll_commit);
			 ll_share_invis  =(LinearLayout)rootView.findViewById(R.id.ll_share);
			

			 ll_like_invis.setOnClickListener(invisOnClickListener);

			 ll_commit_invis.setOnClickListener(invisOnClickListener);
			
			 ll_share_invis.setOnClickListener(invisOnClickListener);
	

			 btn_good_invis = (TextView)rootView.findViewById(R.id.btn_good);
			 btn_share_invis=(TextView)rootView.findViewById(R.id.btn_share);	
			 btn_review_invis=(TextView)rootView.findViewById(R.id.btn_review);

			 rl_good_invis =(RelativeLayout)rootView.findViewById(R.id.rl_good);
			 rl_review_invis=(RelativeLayout)rootView.findViewById(R.id.rl_review);
			 rl_share_invis =(RelativeLayout)rootView.findViewById(R.id.rl_share);

			 rl_good_invis.setOnClickListener(invisOnClickListener);
			 rl_review_invis.setOnClickListener(invisOnClickListener);
			 rl_share_invis.setOnClickListener(invisOnClickListener);
			// hasRef is unboxed here, so it must be non-null on this path.
			if(merchantsPushItem.feed.hasRef){
				if(merchantsPushItem.feed.theFeed.likeCount!=null ){
					// Counts arrive as strings: "3" is shown as 3, "0" or less shows the 赞 label,
					// and non-numeric text throws NumberFormatException.
					int likeCount=Integer.valueOf(merchantsPushItem.feed.theFeed.likeCount);
					if(likeCount>0){
						btn_good_invis.setText(String.valueOf(likeCount));
						
					}else{
						btn_good_invis.setText("赞");
					}
					
				}
				if(merchantsPushItem.feed.theFeed.commentCount!=null ){
					int commentCount=Integer.valueOf(merchantsPushItem.feed.theFeed.commentCount);
					if(commentCount>0){
						btn_review_invis.setText(String.valueOf(commentCount));
						
					}else{
						btn_review_invis.setText("评论");
					}
					
				}
				// isLiked is unboxed, so a null value throws here; the other branch guards the
				// same read with a try.
				imageView_like_invis = (ImageView) rootView.findViewById(R.id.imageview_like_invis);
				if(merchantsPushItem.feed.theFeed.isLiked){
					imageView_like_invis.setImageResource(R.drawable.liked);
				}else{
					imageView_like_invis.setImageResource(R.drawable.like);
				}
				
			}else{
				if(merchantsPushItem.feed.likeCount!=null ){
					int likeCount=Integer.valueOf(merchantsPushItem.feed.likeCount);
					if(likeCount>0){
						
						btn_good_invis.setText(String.valueOf(likeCount));
					}else{
						btn_good_invis.setText("赞");
					}
					
				}
				
				if(merchantsPushItem.feed.commentCount!=null ){
					int commentCount=Integer.valueOf(merchantsPushItem.feed.commentCount);
					
					if(commentCount>0){
						
						btn_review_invis.setText(String.valueOf(commentCount));
					}else{
						btn_review_invis.setText("评论");
					}
					
				}
				
					 imageView_like_invis = (ImageView) rootView.findViewById(R.id.imageview_like_invis);
					 // A failure here, such as a null isLiked, leaves the icon as the layout
					 // defines it.
					 try{
					if(merchantsPushItem.feed.isLiked){					
						imageView_like_invis.setImageResource(R.drawable.liked);
						
					}else{
						imageView_like_invis.setImageResource(R.drawable.like);
					}
					 }catch(Exception e){}
			}

		}
	
	
		
		
		
		/**
		 * Fetches the full entry for feed.formdocid. On success it stores resultItem and builds
		 * the list, and on an isSuccess of false it shows the server message. On a transport
		 * failure it only logs, so the progress view stays.
		 */
		private void getNewsFeed(){
			

			GetNewsFeedRequest getNewsFeedRequest = new GetNewsFeedRequest();
			// This reads the static merchantsPushItem, which the opener sets before starting the
			// screen.
			getNewsFeedRequest.docId=merchantsPushItem.feed.formdocid;
			System.out.println("发出Rest请求");

			restService_fram.getNewsFeed(sessionId_fram, getNewsFeedRequest,
					new Callback<GetNewsFeedResult>() {

						@Override
						public void failure(RetrofitError arg0) {
							String errorStr="发生Rest失败";
						    
						    System.out.println(errorStr);

						}

						@Override
						public void success(
								GetNewsFeedResult getNewsFeedResult, Response rep) {						
							String error = getNewsFeedResult.isSuccess ? null : getNewsFeedResult.message;

							if (error == null) {

								 resultItem = getNewsFeedResult.item;

								 setListView();

							} else {
								Toast.makeText(activity,
										"获取新闻Feed发生错误：" + error, Toast.LENGTH_SHORT)
										.show();
							}

						}

					});
		}
		/**
		 * Posts a review and, on success, raises the stored comment count and reloads the reviews.
		 * The document id depends on operFlag: case 1 ends with theFeed.formdocid and case 2 with
		 * feed.formdocid.
		 */
		private void getAddComment(String text) {
			System.out.println("发出Rest请求");
			String formdocid="";
			
			if(merchantsPushItem.isShareContent){
				operFlag = 1;
			}else{
				if(  merchantsPushItem.feed.hasRef != null){
					if(merchantsPushItem.feed.hasRef){
						operFlag = 2;
					}else{
						operFlag = 3;
					}
				}else{
					operFlag = 3;
				}
			}

			// Case 1 has no break and runs on into case 2, where isShareContent is true, so
			// formdocid ends as theFeed.formdocid.
			switch(operFlag){
			case 1://分享了 1条内容
				formdocid=merchantsPushItem.feed.formdocid;
			case 2://分享的内容
				if(merchantsPushItem.isShareContent){
					formdocid=merchantsPushItem.feed.theFeed.formdocid;
				}else{
					
					formdocid=merchantsPushItem.feed.formdocid;
					
				}
				break;
			case 3: //原始1条内容 hasRef= false
				// Like getChatForumReview, this branch uses the outer feed's id when theFeed or
				// its formdocid is null.
				if(merchantsPushItem.feed.theFeed==null || merchantsPushItem.feed.theFeed.formdocid==null){
					formdocid=merchantsPushItem.feed.formdocid;
				}else{
					formdocid=merchantsPushItem.feed.theFeed.formdocid;
				}
				
				break;
				
			default:
					break;
			}
			
			restService_fram.addComment(sessionId_fram, text, formdocid,
					new Callback<CommentResponse>() {

						@Override
						public void failure(RetrofitError arg0) {
							String errorStr = "发送评论c失败";
							// Failure and error toasts use BusinessActivity.context rather than
							// the fragment's activity.
							Toast.makeText(BusinessActivity.context, errorStr,
									Toast.LENGTH_SHORT).show();
							System.out.println(errorStr);

						}

						@Override
						public void success(CommentResponse addCommentResult,
								Response arg1) {
							String error = addCommentResult.getIsSuccess() ? null : addCommentResult.getMessage();
							if (error == null) {
								// updateComment runs before the refetch, so both bars and the list
								// row show the new count without waiting for the new review list.
								updateComment();
								getChatForumReview(FORUMNOTETYPE_REVIEW);

							} else {
								Toast.makeText(BusinessActivity.context, error,
										Toast.LENGTH_SHORT).show();
							}

						}

					});
		}
		
		/**
		 * 获得咨询回复
		 */
		final void getChatForumReview(final String forumnotetypeid) {
			System.out.println("发出Rest请求");
	
			
			ChatForumRequest chatForumRequest = new ChatForumRequest();
			String formdocid=null;


			
			if(merchantsPushItem.isShareContent){
				operFlag = 1;
			}else{
				if(  merchantsPushItem.feed.hasRef != null){
					if(merchantsPushItem.feed.hasRef){
						operFlag = 2;
					}else{
						operFlag = 3;
					}
				}else{
					operFlag = 3;
				}
			}

			// Document id: case 1 uses theFeed.formdocid and case 2 uses feed.formdocid. Case 3
			// uses theFeed's id when theFeed and its id exist, otherwise feed's.
			switch(operFlag){
			case 1:
				formdocid=merchantsPushItem.feed.theFeed.formdocid;
				break;
			case 2:
					formdocid=merchantsPushItem.feed.formdocid;
				break;
			case 3: //原始1条内容 hasRef= false
				if(merchantsPushItem.feed.theFeed!=null){
					if(merchantsPushItem.feed.theFeed.formdocid==null){
						formdocid=merchantsPushItem.feed.formdocid;
					}else{
						formdocid=merchantsPushItem.feed.theFeed.formdocid;
					}
					
				}else{
					formdocid=merchantsPushItem.feed.formdocid;
				}			
				break;
				
			default:
					break;
			}
						
			chatForumRequest.setDocId(formdocid);
			restService_fram.getChatForum(sessionId_fram, chatForumRequest,
					new Callback<ChatForumResponse>() {

						@Override
						public void failure(RetrofitError arg0) {
							String errorStr = "获取咨询回复失败";
							System.out.println(errorStr);

						}

						@Override
						public void success(ChatForumResponse getMsgListResult,
								Response arg1) {
							// Success is judged by a non-null getOther() payload, not by a success
							// flag.
							String error = getMsgListResult.getOther() == null ? "获取咨询回复失败" : null;

							if (error == null) {
								
								// The new list replaces the old reference, and makeListItems then
								// builds a fresh NewsSimpleAdapter over it.
								al_chatForumInfo = getMsgListResult.getOther().getChatList();
								currentType = FORUMNOTETYPE_REVIEW;
								makeListItems();

								// The result always shows the review list and its footer, whatever
								// forumnotetypeid was passed in. The like and share lists are
								// fetched by getChatForumComment.
								makeFooter(FORUMNOTETYPE_REVIEW);
								
							} else {
								
								Toast.makeText(BusinessActivity.context, error,
										Toast.LENGTH_SHORT).show();
							}

						}

					});
		}

		/**
		 * 获得评论回复
		 */
		final void getChatForumComment(final String forumnotetypeid) {
			System.out.println("发出Rest请求");
			GetChatForumCommentRequest getChatForumCommentRequest = new GetChatForumCommentRequest();
			
				String formdocid=null;					
				
				if(merchantsPushItem.isShareContent){
					operFlag = 1;
				}else{
					if(  merchantsPushItem.feed.hasRef != null){
						if(merchantsPushItem.feed.hasRef){
							operFlag = 2;
						}else{
							operFlag = 3;
						}
					}else{
						operFlag = 3;
					}
				}

				// Same document-id rule as getChatForumReview; the id and the like or share type
				// id go out in one request.
				switch(operFlag){
				case 1:
					formdocid=merchantsPushItem.feed.theFeed.formdocid;
					break;
				case 2:
						formdocid=merchantsPushItem.feed.formdocid;
					break;
				case 3: //原始1条内容 hasRef= false
					if(merchantsPushItem.feed.theFeed!=null){
						if(merchantsPushItem.feed.theFeed.formdocid==null){
							formdocid=merchantsPushItem.feed.formdocid;
						}else{
							formdocid=merchantsPushItem.feed.theFeed.formdocid;
						}
						
					}else{
						formdocid=merchantsPushItem.feed.formdocid;
					}
									
					break;
					
				default:
						break;
				}				
				
	 			getChatForumCommentRequest.docId = formdocid;
	 			
	 			getChatForumCommentRequest.forumnotetypeid = forumnotetypeid;
	 			
			restService_fram.getChatForumComment(sessionId_fram,
					getChatForumCommentRequest, new Callback<GetChatForumCommentResult>() {

						@Override
						public void failure(RetrofitError arg0) {
							// A transport failure shows an empty list of the requested type with
							// the no-record footer, not an error message.
							currentType = forumnotetypeid;
							if(FORUMNOTETYPE_LIKE.equals(forumnotetypeid)){
								al_chatForumComment_like.clear();
								makeListItems();
								makeFooter(FORUMNOTETYPE_LIKE);
							}
							if(FORUMNOTETYPE_SHARE.equals(forumnotetypeid)){
								al_chatForumComment_share.clear();
								makeListItems();
								makeFooter(FORUMNOTETYPE_SHARE);
							}
			
						}

						@Override
						public void success(GetChatForumCommentResult getChatForumCommentResult,
								Response arg1) {
					
							String error = getChatForumCommentResult.isSuccess ? null : getChatForumCommentResult.message;
							if (error == null) {
								
								currentType = forumnotetypeid;
								if(FORUMNOTETYPE_LIKE.equals(forumnotetypeid)){
									// The previous list object is emptied before the reference
									// moves to the reply's chatList; the adapter built next reads
									// the new list.
									al_chatForumComment_like.clear();
									al_chatForumComment_like = getChatForumCommentResult.chatList;
									makeListItems();
									makeFooter(FORUMNOTETYPE_LIKE);
								}
								if(FORUMNOTETYPE_SHARE.equals(forumnotetypeid)){
									al_chatForumComment_share.clear();
									al_chatForumComment_share = getChatForumCommentResult.chatList;
									makeListItems();
									makeFooter(FORUMNOTETYPE_SHARE);
								}
								

							} else {
								Toast.makeText(activity, error,
										Toast.LENGTH_SHORT).show();
							}
						}

					});
		}
	
		
		/**
		 * Inflates the first header and binds its views, then leaves filling and adding it to
		 * InitGroupData.
		 */
		final void makeHeader(){
		      LayoutInflater header1Inflater=activity.getLayoutInflater();
		      View header1= header1Inflater.inflate(R.layout.business_header1, null);

        	  business_title=(TextView)header1.findViewById(R.id.textView_title);
        	  business_round_head=(RoundImageView)header1.findViewById(R.id.roundImage_head);
        	  business_author=(TextView)header1.findViewById(R.id.textView_author);
        	  business_store=(TextView)header1.findViewById(R.id.textView_store);
        	  business_time=(TextView)header1.findViewById(R.id.textView_time);
        	  business_content=(WebView)header1.findViewById(R.id.webView_content);


       
     		// doInBackground only passes the view through, so initHeader1 and the list setup run
     		// later, in onPostExecute on the main thread.
     		AsyncTask<View, Integer, View> task = new InitGroupData(activity).execute(header1);	


			
		}
		
		/**
		 * Finishes the screen once the entry has loaded: fills header one, adds the headers,
		 * requests reviews and installs the first adapter.
		 */
		class InitGroupData extends AsyncTask<View, Integer, View> {
	        private Context mycontext;
	        InitGroupData(Context context) {
	            super();
	            mycontext = context;
	        }
	        @Override
	        protected View doInBackground(View... params) {
	            View header1 = params[0];
	            return header1;
	        }
	        @Override
	        protected void onPostExecute(View header1) {
	            try {
	            	  // Order matters here. getChatForumReview sets operFlag before initHeader2
	            	  // reads it for counts. Both headers are added before makeListItems first
	            	  // calls setAdapter, which ListView on older platform releases requires.
	            	  initHeader1();
	            	  listView.addHeaderView(header1);
	            	  getChatForumReview(FORUMNOTETYPE_REVIEW);
	            	  if(!"MerchantsPush".equals(activity.getIntent().getStringExtra("from"))){
	            		  listView.addHeaderView(initHeader2());
	            	  }
	            	  // Installs the review adapter over whatever al_chatForumInfo holds now,
	            	  // usually still empty, and hides the progress view; the review reply
	            	  // installs another adapter later.
	            	  makeListItems();
	            } catch (Exception e) {

	            }
	        }
	        
	        
	        /**
	         * Copies resultItem into header one and loads the message body into the WebView; any
	         * exception silently stops the rest of the header.
	         */
	        private void initHeader1() {
	        	try{
	        		business_title.setText( resultItem.msubject);
		        	business_store.setText(resultItem.store.stores_name);
		        	business_author.setText(resultItem.UserVarcharField3);
		        	business_time.setText(AndroidMethod.getTimeStr(resultItem.last_save_date));
		           	String html_base=resultItem.message_body;
		           	// The HTML is loaded with no base URL, so relative "/imagepath" references get
		           	// rootDomain in front: src="/imagepath/a.jpg" becomes
		           	// rootDomain+"/imagepath/a.jpg".
		           	String html= html_base.replace("/imagepath", AndroidMethod.rootDomain+"/imagepath");
		        	setWebViewSettings();
		        	xwebchromeclient = new xWebChromeClient(); 
		        	business_content.loadDataWithBaseURL((String)null, html, "text/html", "utf-8", (String)null);
		        	business_content.setWebChromeClient(xwebchromeclient);
		        	
	
		        	try{	    				          	 	    						
		    			String imgUrl = resultItem.store.stores_logo_url;
		    			// Every "img" in the logo path becomes "image", then requestDomain and
		    			// size parameters are added: "img/x?id=7" gives requestDomain +
		    			// "/image/x?id=7&h=60&w=60&width=128&height=128".
		    			String img = imgUrl.replace("img", "image");		    					    			
		    			imgUrl = AndroidMethod.requestDomain +"/" + img + "&h=60&w=60"+"&width=128&height=128";					
		    			ImageLoaderFactory.getImageLoader(mycontext).displayImage(imgUrl, business_round_head);
		    		
		    		}catch(Exception e){
		    			e.getMessage();

		    			// A missing store or logo URL ends up here and shows the placeholder
		    			// picture.
		    			business_round_head.setImageResource(R.drawable.contact_picture_placeholder);
		    		}

	        	}catch(Exception e){}
	        	
	    	
	        }
	        /**
	         * Behaves like invisOnClickListener so both bars act alike; the ll_ ids are passed
	         * straight to it.
	         */
	        View.OnClickListener header2OnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					switch (arg0.getId()) {

					case R.id.ll_like:
					case R.id.ll_commit:
					case R.id.ll_share:
						invisOnClickListener.onClick(arg0);
						break;

					case R.id.textView_good:
					case R.id.rl_good:
						getChatForumComment(FORUMNOTETYPE_LIKE);
						currentType = FORUMNOTETYPE_LIKE;
						break;

					case R.id.textView_review:
					case R.id.rl_review:
						getChatForumReview("");
						currentType = "";
						break;

					case R.id.textView_share:
					case R.id.rl_share:
						getChatForumComment(FORUMNOTETYPE_SHARE);
						currentType = FORUMNOTETYPE_SHARE;
						break;

					}

				}
			};

			/**
			 * Builds the second header with review, like and share tabs and the entry's counts.
			 * Counts come from theFeed for operFlag 1 or 2 and from feed for 3; with any other
			 * value the layout's defaults stay.
			 */
			private View initHeader2() {
				View header2 = View.inflate(activity, R.layout.news_header2, null);
				try{
					
					textView_good2 = (Button)header2.findViewById(R.id.textView_good);
					textView_review2 = (Button)header2.findViewById(R.id.textView_review);
					textView_share2 = (Button)header2.findViewById(R.id.textView_share);

					textView_review2.setOnClickListener(header2OnClickListener);

					textView_good2.setOnClickListener(header2OnClickListener);

					textView_share2.setOnClickListener(header2OnClickListener);

					// The review tab is drawn black because the review list is the first one
					// shown.
					textView_review2.setTextColor(getResources().getColor(R.color.black));

					 imageView_review2 = (ImageView) header2.findViewById(R.id.imageView_review);
					 imageView_good2 = (ImageView) header2.findViewById(R.id.imageView_good);
					 imageView_share2 = (ImageView) header2.findViewById(R.id.imageView_share);

					ll_like_header2 = (LinearLayout) header2.findViewById(R.id.ll_like);
					ll_commit_header2 = (LinearLayout) header2
							.findViewById(R.id.ll_commit);
					ll_share_header2 = (LinearLayout) header2
							.findViewById(R.id.ll_share);
									
					

					ll_like_header2.setOnClickListener(header2OnClickListener);

					ll_commit_header2.setOnClickListener(header2OnClickListener);

					ll_share_header2.setOnClickListener(header2OnClickListener);


					btn_good2 = (TextView)header2.findViewById(R.id.btn_good);
					btn_share2=(TextView)header2.findViewById(R.id.btn_share);	
					btn_review2=(TextView)header2.findViewById(R.id.btn_review);

					rl_good2 =(RelativeLayout)header2.findViewById(R.id.rl_good);
					rl_review2=(RelativeLayout)header2.findViewById(R.id.rl_review);
					rl_share2 =(RelativeLayout)header2.findViewById(R.id.rl_share);

					rl_good2.setOnClickListener(header2OnClickListener);

					rl_review2.setOnClickListener(header2OnClickListener);

					rl_share2.setOnClickListener(header2OnClickListener);
					switch(operFlag){
					case 1:
					case 2:
					if(merchantsPushItem.feed.theFeed.likeCount!=null ){
						int likeCount=Integer.valueOf(merchantsPushItem.feed.theFeed.likeCount);
						if(likeCount>0){
							
							btn_good2.setText(String.valueOf(likeCount));
						}else{
								btn_good2.setText("赞");
						}
						
					}
					if(merchantsPushItem.feed.theFeed.commentCount!=null ){
						int commentCount=Integer.valueOf(merchantsPushItem.feed.theFeed.commentCount);
						if(commentCount>0){
							btn_review2.setText(String.valueOf(commentCount));
						}else{
							btn_review2.setText(String.valueOf("评论"));
						}
						
					}
						imageView_like_head2 = (ImageView) header2.findViewById(R.id.imageView_like_head2);
					
						// isLiked is checked for null before unboxing, and a null value shows the
						// not-liked icon.
						if(merchantsPushItem.feed.theFeed.isLiked!=null && merchantsPushItem.feed.theFeed.isLiked){
							imageView_like_head2.setImageResource(R.drawable.liked);
						}else{
							imageView_like_head2.setImageResource(R.drawable.like);
						}
					break;
						
					case 3:
						if(merchantsPushItem.feed.likeCount!=null ){
							int likeCount=Integer.valueOf(merchantsPushItem.feed.likeCount);
							
							
							if(likeCount>0){
								btn_good2.setText(String.valueOf(likeCount));
							}else{
									btn_good2.setText("赞");
							}
							
						}
						
						if(merchantsPushItem.feed.commentCount!=null ){
							int commentCount=Integer.valueOf(merchantsPushItem.feed.commentCount);
						
							
							if(commentCount>0){
								btn_review2.setText(String.valueOf(commentCount));
							}else{
								btn_review2.setText(String.valueOf("评论"));
							}
							
						}

						imageView_like_head2 = (ImageView) header2.findViewById(R.id.imageView_like_head2);
					
						if(merchantsPushItem.feed.isLiked!=null && merchantsPushItem.feed.isLiked){
							imageView_like_head2.setImageResource(R.drawable.liked);
						}else{
							imageView_like_head2.setImageResource(R.drawable.like);
						}
				
						break;
				
					}
				}catch(Exception e){}

				return header2;
			}

			/**
			 * Configures the header WebView before content loads. JavaScript, plugins and file
			 * access are off and pages are not cached. Wide viewport with overview mode fits the
			 * page to the view's width.
			 */
			public void setWebViewSettings() {
				WebSettings ws =business_content.getSettings();
				ws.setBuiltInZoomControls(true);
				ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				ws.setUseWideViewPort(true);
				ws.setLoadWithOverviewMode(true);
				ws.setSavePassword(true);
				ws.setSaveFormData(true);
				ws.setJavaScriptEnabled(false);
				ws.setGeolocationEnabled(true);
				ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
				ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
				ws.setDomStorageEnabled(true);
				ws.setPluginState(WebSettings.PluginState.OFF);
				ws.setDefaultTextEncodingName("utf-8");
				ws.setSupportZoom(true);
				ws.setJavaScriptCanOpenWindowsAutomatically(false);
				ws.setAllowFileAccess(false);
				
			}
	    }
			       
			   
			/**
			 * onShowCustomView does nothing, so a page's request for a full-screen custom view,
			 * such as video, is not displayed.
			 */
			public class   xWebChromeClient  extends WebChromeClient{
				    private View xprogressvideo;
				    private Bitmap xdefaltvideo;
				    @Override 
				    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				    }
			}
		
	    /**
	     * Adds one to the stored comment count, shows it on both bars and tells the list screen.
	     * Cases 1 and 2 change theFeed.commentCount and case 3 changes feed.commentCount, so "4"
	     * becomes "5".
	     */
	    final void updateComment(){
	    	int commentNum=0;
	    	try{
	    		// Local copy; the operFlag field keeps its value.
	    		int operFlag = 0;
				if(merchantsPushItem.isShareContent){
					operFlag = 1;
				}else{
					if(  merchantsPushItem.feed.hasRef != null){
						if(merchantsPushItem.feed.hasRef){
							operFlag = 2;
						}else{
							operFlag = 3;
						}
					}else{
						operFlag = 3;
					}
				}

				switch(operFlag){
				case 1:
				case 2:
					// A null or non-numeric count throws NumberFormatException, which the catch
					// swallows, skipping the labels and the list notification.
					commentNum = Integer.valueOf(merchantsPushItem.feed.theFeed.commentCount).intValue()+1;
					   merchantsPushItem.feed.theFeed.commentCount = String.valueOf(commentNum);
					break;
				case 3: //原始1条内容 hasRef= false
					commentNum = Integer.valueOf(merchantsPushItem.feed.commentCount).intValue()+1;
					merchantsPushItem.feed.commentCount = String.valueOf(commentNum);	

						break;
						
				default:
						break;
				}
	    		
				btn_review2.setText(String.valueOf(commentNum));
				btn_review_invis.setText(String.valueOf(commentNum));
				// The list fragment is notified so the same row shows the new count.
				// BusinessActivity.clickPostion identifies that row.
				listenerFragment.jobDone(BusinessActivity.clickPostion, "updateComment", "NewsActivity");
	    	}
	    	catch(Exception e){}	
	    }
	    /**
	     * Does not change the like itself: it hands the row position and "updateLike" to the list
	     * screen's listener and swallows any exception, such as a null listener.
	     */
	    final void updateLike(){
	    	try{
				listenerFragment.jobDone(BusinessActivity.clickPostion, "updateLike", "NewsActivity");
				
	    	}
	    	catch(Exception e){}
    		
	    }
		/**
		 * Keeps at most one no-record footer. The shared view is removed first and added back only
		 * when the list for the given type is empty, so zero likes shows "没有相应信息".
		 */
		private void makeFooter(String forumnotetypeid) {
			if (footerNorecord != null) {
				listView.removeFooterView(footerNorecord);
			}
			if (forumnotetypeid.equals(FORUMNOTETYPE_REVIEW)) {

		
				if (al_chatForumInfo.size() == 0) {
					
					
					if (footerNorecord == null) {
						footerNorecord = View.inflate(activity,
								R.layout.common_footer_norecord, null);
					}
					textView_content = (TextView) footerNorecord
							.findViewById(R.id.textView_content);
					textView_content.setText("没有相应信息");
					listView.addFooterView(footerNorecord);
				} else {
					if (footerNorecord != null) {
						listView.removeFooterView(footerNorecord);
					}
				}

			}
			if (forumnotetypeid.equals(FORUMNOTETYPE_LIKE)) {

				if (al_chatForumComment_like.size() == 0) {
					if (footerNorecord == null) {
						footerNorecord = View.inflate(activity,
								R.layout.common_footer_norecord, null);
					}
					textView_content = (TextView) footerNorecord
							.findViewById(R.id.textView_content);
					textView_content.setText("没有相应信息");
					listView.addFooterView(footerNorecord);
				} else {
					if (footerNorecord != null) {
						listView.removeFooterView(footerNorecord);
					}
				}

			}
			if (forumnotetypeid.equals(FORUMNOTETYPE_SHARE)) {

				if (al_chatForumComment_share.size() == 0) {
					if (footerNorecord == null) {
						footerNorecord = View.inflate(activity,
								R.layout.common_footer_norecord, null);
					}
					textView_content = (TextView) footerNorecord
							.findViewById(R.id.textView_content);
					textView_content.setText("没有相应信息");
					listView.addFooterView(footerNorecord);
				} else {
					if (footerNorecord != null) {
						listView.removeFooterView(footerNorecord);
					}
				}

			}
			

		}
	/**
	 * Installs a new adapter over the list of currentType: reviews (NewsSimpleAdapter), likes
	 * (NewsSimpleAdapter_like) or shares (NewsSimpleAdapter_share).
	 */
	final void makeListItems() {
		BaseAdapter baseAdapter = null;
		try {

			if (currentType.equals(FORUMNOTETYPE_REVIEW)) {

				reviewAdapter = new NewsSimpleAdapter(activity, al_chatForumInfo);


				listView.setAdapter(reviewAdapter);
				
				
				baseAdapter = reviewAdapter;
				
			}
			if (currentType.equals(FORUMNOTETYPE_LIKE)) {
				likeAdapter = new NewsSimpleAdapter_like(activity, al_chatForumComment_like);
				listView.setAdapter(likeAdapter);
				baseAdapter = likeAdapter;
			}
			if (currentType.equals(FORUMNOTETYPE_SHARE)) {
				shareAdapter = new NewsSimpleAdapter_share(activity, al_chatForumComment_share);
				listView.setAdapter(shareAdapter);
				baseAdapter = shareAdapter;
			}

			baseAdapter.notifyDataSetChanged();
			// Position 1 is the row after the first header.
			if (BusinessActivity.isFirstIn != null && !BusinessActivity.isFirstIn) {
				listView.setSelection(1);
			}

			// Hidden here rather than in each REST callback, so every path that installs an
			// adapter ends the loading state.
			AndroidMethod.showProgress(false, listView, mLoginStatusView, getResources());
		}

		catch (Exception e) {
			e.getMessage();
		}

	}

		private void initImageGroup(ArrayList<GetNewsFeedListResult.Collection1> al) {
			
			al_imgUrl.clear();
			
			for (GetNewsFeedListResult.Collection1 collection : al) {

				int i = 0;
				int imgNum = collection.elems.size();
				
				Boolean hasImg = false;
				for (GetNewsFeedListResult.Elem elem : collection.elems) {
					if(elem.smallUrl != null && elem.smallUrl.trim().length() > 0){
						hasImg = true;
					}
				}

				if (!hasImg) {
					ll_groupimg_item.setVisibility(View.GONE);
					
					return;
				}
				
				setTheView(imgNum);

				for (GetNewsFeedListResult.Elem elem : collection.elems) {

					i++;

					String url = elem.url;
					al_imgUrl.add(url);
					
					
					MyScale theMyScale = getContainerScale(imgNum, i, elem);
					
					if (theMyScale != null) {
						String smallImgUrl = url + "&width="+ theMyScale.width;

					}
					
				

					
				}try{
				if(theView!=null){
					ll_groupimg_item.addView(theView);
				}
				}catch(Exception e){}
				
				

				

			}
		}

		private void setTheView(int imgNum) {

			if (imgNum > 0) {
				switch (imgNum) {
				case 1:
					theView = (View) View.inflate(activity,
							R.layout.newslist_groupimg_item1, null);
					break;
				
				case 4:
					theView = (View) View.inflate(activity,
							R.layout.newslist_groupimg_item4, null);
					break;
				default:
					theView = (View) View.inflate(activity,
							R.layout.newslist_groupimg_item9, null);
				}

			}
		}
		private MyScale getContainerScale(int imgNum, int i, GetNewsFeedListResult.Elem elem) {
			MyScale theMyScale = null;
			if (imgNum > 0) {
				

				theMyScale = getImageViewScale( theView,imgNum, i, elem);
			}

			return theMyScale;

		}
		private void setImageViewScaletype(ImageView imageView, Bitmap bitmap,
				int ImageViewW, int ImageViewH) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		private void setImageViewClickListener(ImageView imageView,
				final int unitPos) {
			if (imageView != null) {
				imageView.setOnClickListener(imageViewClickListener);
			}
		}
		View.OnClickListener imageViewClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}};
			
		/**
		 * Finds the image slot for index i in theView: one slot when imgNum is 1, four when it is
		 * 4, nine otherwise. It fills that slot with setPicToView and returns the myScale field as
		 * setPicToView last set it.
		 */
		public MyScale getImageViewScale(View theView, int imgNum, int i, GetNewsFeedListResult.Elem elem){
			
			int dpDeviceWidth = AndroidMethod.px2dip(activity,
					CommonField.deviceWidth);

			int deviceWidth = CommonField.deviceWidth;
			int dpDeviceWidth_half = dpDeviceWidth / 2;
			int px_deviceWidth_half = AndroidMethod.dip2px(activity, dpDeviceWidth_half);

			int dpDeviceHeight = AndroidMethod.px2dip(activity,
					CommonField.deviceHeight);
			int deviceHeight = CommonField.deviceHeight;
			int dpDeviceHeight_half = dpDeviceHeight / 2;
			int px_deviceHeight_half = AndroidMethod.dip2px(activity, dpDeviceHeight_half);

			switch (imgNum) {

			case 1:
				
				ImageView imageView_1 = (ImageView)theView.findViewById(R.id.imageView_1);
				
				if(i==1){
					try{
						setPicToView(i, elem,imageView_1);
						
					}catch(Exception e){
						
						e.getMessage();
					}
				}

				break;

			case 4:

				imageView_1 = (ImageView)theView.findViewById(R.id.imageView_1);
				ImageView imageView_2 = (ImageView)theView.findViewById(R.id.imageView_2);
				ImageView imageView_3 = (ImageView)theView.findViewById(R.id.imageView_3);
				ImageView imageView_4 = (ImageView)theView.findViewById(R.id.imageView_4);
				try{
					if(i==1){
						setPicToView(i, elem,imageView_1);
					}
					if(i==2){
						setPicToView(i, elem,imageView_2);

					}
					if(i==3){
						setPicToView(i, elem,imageView_3);

					}
					if(i==4){
						setPicToView(i, elem,imageView_4);

					}
					
					
				}catch(Exception e){
					e.getMessage();
				}
				

				break;

			default:
				imageView_1 = (ImageView)theView.findViewById(R.id.imageView_1);
				
				imageView_2 = (ImageView)theView.findViewById(R.id.imageView_2);
				imageView_3 = (ImageView)theView.findViewById(R.id.imageView_3);
				imageView_4 = (ImageView)theView.findViewById(R.id.imageView_4);
				ImageView imageView_5 = (ImageView)theView.findViewById(R.id.imageView_5);
				ImageView imageView_6 = (ImageView)theView.findViewById(R.id.imageView_6);
				ImageView imageView_7 = (ImageView)theView.findViewById(R.id.imageView_7);
				ImageView imageView_8 = (ImageView)theView.findViewById(R.id.imageView_8);
				ImageView imageView_9 = (ImageView)theView.findViewById(R.id.imageView_9);
				
				
				try{
					if(i==1){
						setPicToView(i, elem,imageView_1);
						
					}
					if(i==2){
						setPicToView(i, elem,imageView_2);

					}
					if(i==3){
						setPicToView(i, elem,imageView_3);
					
					}
					if(i==4){
						setPicToView(i, elem,imageView_4);
					
					}if(i==5){
						setPicToView(i, elem,imageView_5);
						
					}
					if(i==6){
						setPicToView(i, elem,imageView_6);

					}
					if(i==7){
						setPicToView(i, elem,imageView_7);

					}
					if(i==8){
						setPicToView(i, elem,imageView_8);
					
					}
					if(i==9){
						setPicToView(i, elem,imageView_9);

					}
					
					
				}catch(Exception e){
	
				}
				

				break;
			}

			return myScale;

		}
		/**
		 * 通过逻辑分辨率设置控件显示区域
		 * 
		 * @param index
		 * @param elem
		 * @param imageView_load
		 */
		public void setPicToView(int index, GetNewsFeedListResult.Elem elem, ImageView imageView_load) {
			// The slot's layout params must be LinearLayout.LayoutParams. picwidth and picheight
			// are parsed and used as pixel sizes directly, so "300" and "200" give a 300 by 200
			// view.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView_load.getLayoutParams();
			
			int width=Integer.valueOf(elem.picwidth);
			int height=Integer.valueOf(elem.picheight);
			linearParams.width=width;
			linearParams.height=height;		

			myScale = new MyScale(linearParams.width,linearParams.height);
			imageView_load.setLayoutParams(linearParams);

			setImageViewScaletype(imageView_load, null,
					linearParams.width, linearParams.height);

			// The tag holds the zero-based position, so index 1 is stored as 0.
			imageView_load.setTag(index-1);
			setImageViewClickListener(imageView_load, index);
			AndroidMethod.setPicToImageView(BusinessActivity.context, imageView_load, elem.smallUrl);

		}
		/**
		 * 设置listView
		 */
		private void setListView() {

			// Only builds the header; the headers, reviews and adapter follow from InitGroupData.
			makeHeader();
					
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// Opens BottomSendActivity without waiting for a result.
			case R.id.imageView_plus:
				intent = new Intent();
				intent.setClass(getActivity(), BottomSendActivity.class);
				startActivity(intent);
					break;
			}	
		}
		@Override
		public void onSegmentViewClick(int positon) {

		}
		
		@Override
		public void jobDone() {
			
		}
		/**
		 * Called by the list screen after a like or comment on this entry. For "updateLike" it
		 * redraws both like labels and icons from merchantsPushItem, using theFeed for operFlag 1
		 * or 2 and feed for 3. For "updateComment" it raises the count and reloads the reviews.
		 */
		@Override
		public  void jobDone(int postion,String type,String from) {
			
			if(merchantsPushItem.isShareContent){
				operFlag = 1;
			}else{
				if(  merchantsPushItem.feed.hasRef != null){
					if(merchantsPushItem.feed.hasRef){
						operFlag = 2;
					}else{
						operFlag = 3;
					}
				}else{
					operFlag = 3;
				}
			}

			switch(operFlag){
			case 1:
			case 2:
				
				
				if (type.equals("updateLike")) {
					// The raw count is shown first and replaced by the 赞 label when it parses to
					// zero or less, as "0" does.
					btn_good2.setText(BusinessActivity.merchantsPushItem.feed.theFeed.likeCount);
					btn_good_invis.setText(BusinessActivity.merchantsPushItem.feed.theFeed.likeCount);
					String tempLikeCount = BusinessActivity.merchantsPushItem.feed.theFeed.likeCount;
					if(tempLikeCount != null && tempLikeCount.trim().length() != 0 ){
						int likeCount=Integer.valueOf(BusinessActivity.merchantsPushItem.feed.theFeed.likeCount);
						if(likeCount<=0){
							btn_good2.setText("赞");
							btn_good_invis.setText("赞");
						}
					}

					if(BusinessActivity.merchantsPushItem.feed.theFeed.isLiked ){				
						imageView_like_head2.setImageResource(R.drawable.liked);
						imageView_like_invis.setImageResource(R.drawable.liked);
						
					}else{
						imageView_like_head2.setImageResource(R.drawable.like);
						imageView_like_invis.setImageResource(R.drawable.like);

					}
				}
				break;
			case 3:
				if (type.equals("updateLike")) {
					btn_good2.setText(BusinessActivity.merchantsPushItem.feed.likeCount);
					btn_good_invis.setText(BusinessActivity.merchantsPushItem.feed.likeCount);
					String tempLikeCount = BusinessActivity.merchantsPushItem.feed.likeCount;
					if(tempLikeCount != null && tempLikeCount.trim().length() != 0 ){
						int likeCount=Integer.valueOf(BusinessActivity.merchantsPushItem.feed.likeCount);
						if(likeCount<=0){
							btn_good2.setText("赞");
							btn_good_invis.setText("赞");
						}
					}
					
					if(BusinessActivity.merchantsPushItem.feed.isLiked ){				
						imageView_like_head2.setImageResource(R.drawable.liked);
						imageView_like_invis.setImageResource(R.drawable.liked);
						
					}else{
						imageView_like_head2.setImageResource(R.drawable.like);
						imageView_like_invis.setImageResource(R.drawable.like);

					}
					
					}
				break;
				
		
					
			default:
					break;
			}	

			// Runs after the switch, whatever operFlag is.
			if (type.equals("updateComment")) {

				updateComment();
				getChatForumReview(FORUMNOTETYPE_REVIEW);
			}
			
		}

		@Override
		public void jobDone(Object object) {
			
		}

	}

}
