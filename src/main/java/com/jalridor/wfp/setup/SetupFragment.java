/*
 * Shows the signed-in user's "me" page: a header with background image, avatar and name, a fixed
 * grouped menu, and a logout footer, all hosted in one ListView. onCreateView fixes the order:
 * session values and the Retrofit service come first, then the views, the draft count and the menu
 * list, and last the local broadcast receiver. Menu rows and header parts route taps through
 * onViewClick and onClick to activities or web pages. Several other classes get this instance
 * through their static listener fields and call back into takeObject, refreshDraftNumView or
 * changBgIcon. Logout wipes four local ORMLite tables, stops the service and closes the host
 * activity.
 */
package com.jalridor.wfp.setup;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidumap.MyBaiduLocation;
import com.j256.ormlite.dao.Dao;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.chatnew.db.DataBaseHelper;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.contact.next.ContactNew;
import com.jalridor.wfp.contact.next.ContactNewDatabaseHelper;
import com.jalridor.wfp.draft.DraftListActivity;
import com.jalridor.wfp.favourite.FavouriteActivity;
import com.jalridor.wfp.history.NewsHistoryListActivity;
import com.jalridor.wfp.inter_face.ClickViewListener;
import com.jalridor.wfp.inter_face.TakeObject;
import com.jalridor.wfp.issuenews.IssueNewsActivity;
import com.jalridor.wfp.model.GetUserAccountResult;
import com.jalridor.wfp.ormlite.news.DatabaseHelperIssueInfo;
import com.jalridor.wfp.ormlite.news.IssueInfo;
import com.jalridor.wfp.personinfo.AccountSecurityActivity;
import com.jalridor.wfp.personinfo.BasicInfoActivity;
import com.jalridor.wfp.personinfo.PersonInfoBasicAdapter;
import com.jalridor.wfp.personinfo.PersonInfoGroupItem;
import com.jalridor.wfp.personinfo.UserSetupActivity;
import com.jalridor.wfp.personinfo.UserSetupPhotoActivity;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;
import com.zf.myzxing.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the menu-row listener (ClickViewListener), the header click listener and the TakeObject
 * callback target for the classes wired in onCreateView.
 */
public class SetupFragment extends Fragment implements ClickViewListener,View.OnClickListener,TakeObject{
	
	private View rootView;
	private ListView listView;
	private GridView gridView;
	private PersonInfoBasicAdapter personInfoAdapter;
	private SimpleAdapter saImageItems;
	
	private Activity activity;
	private Intent intent;
	
	/**
	 * Copied from the session in initRestService.
	 */
	private String id_user;
	public static final int PUTFRIENDSREQUEST = 1;
	private String id_frame;
	private String sessionId_fram;
	private String headIcon_frame;
	private String docID;
	private LinearLayout ll_edit;
	private LinearLayout ll_userSetup;
	/**
	 * Both shop URLs stay null unless the endpoint contains "/site/public" (see initView); every
	 * opener checks for null or blank first.
	 */
	private String storeManageUrl;
	private String myOrderUrl;
	private LinearLayout ll_orderNum;
	private View headerView;
	private LinearLayout ll_main;
	RoundImageView roundImage_headicon;
	TextView textView_name;
	private View footerView;
	private String endpoint;
	private String sessionId;
	private SessionManager session;
	private WPService restService;
	/**
	 * Draft rows; draftNum mirrors students.size() after each successful query.
	 */
	private Dao<IssueInfo, Integer> stuDao;
	List<IssueInfo> students;
	public int draftNum;
	private ImageView iv_bg;
	/**
	 * Static, so these three session values are shared by every instance and survive view
	 * re-creation until initRestService or the receiver reloads them.
	 */
	private static String bgIcon;
	private static String headIcon;
	private static String loginName;
	/**
	 * Holds USER_BGICON_CHANGE while the background-photo screen is open from the header;
	 * changBgIcon sets it back to 0.
	 */
	public static int oper;
	public final static int USER_ICON_CHANGE = 100;
	public final static int USER_BGICON_CHANGE = 200;
	/**
	 * Set to 1 once the local data has been wiped during logout.
	 */
	public int logoutFlag = 0;
	/**
	 * Request code used only to recognise the QR scanner result in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	
	//广播
	LocalBroadcastManager broadcastManager;
	
	/**
	 * Reads the server domain, session id, user id, name, avatar and background keys from
	 * SessionManager, then builds a Retrofit service rooted at that domain with logging off. It
	 * must run before initView, which derives the shop URLs from endpoint.
	 */
	public void initRestService(){
		this.activity = getActivity();
		session = new SessionManager(activity.getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");		
		sessionId = session.getUserDetails().get("SessionId");		
		id_user = session.getUserDetails().get("IdUser");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		bgIcon = session.getUserDetails().get("bgIcon");
		RestAdapter.Builder builder = new RestAdapter.Builder()
		.setLogLevel(RestAdapter.LogLevel.NONE)
		.setEndpoint(this.endpoint);

		RestAdapter restAdapter = builder.build();
		
		restService = restAdapter.create(WPService.class);
	}
	
/**
 * Factory that passes the pager position as the "position" argument.
 */
public static Fragment instantiation(int position){
		
		Fragment fragment = new SetupFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}
	

	
	 /**
	  * Keeps the root view in step with menu visibility, so the page is GONE while another page
	  * owns the menu; before the view exists only the superclass flag changes.
	  */
	 @Override
	    public void setMenuVisibility(final boolean visible) {
	        super.setMenuVisibility(visible);
	        if (this.getView() != null)
	            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
	    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setup_fragment, container, false);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Stores this instance in static fields of other screens and of the adapter so they can
		// call back here; the next created instance replaces the reference.
		BasicInfoActivity.setupActivtyListener = this;
		UserSetupActivity.setupActivtyListener = this;
		UserSetupPhotoActivity.setupActivtyListener = this;
		PersonInfoBasicAdapter.setupFragmentListener = this;
		IssueNewsActivity.setupFragmentListener = this;
		DraftListActivity.setupFragmentListener = this;
		
		this.activity = getActivity();
		
		//设置REST 服务器
		initRestService();
		
		//百度地图获取位置
		MyBaiduLocation.getBaiduLocation(activity);
		
		//初始化控件
		initView();
		
		//获得草稿箱数量
		queryListViewItem();
				
		//设置listview
		setListView(null);
		
		//得到用户基本信息
		getUserAccountProfileArray();
		
		// The manager has to exist before registBroadcast, otherwise registration throws and the
		// catch drops it silently.
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		
		//注册接收广播
		registBroadcast();
		
		return rootView;
	}
	
	
	
	/*
	 * 初始化控件
	 */
	public void initView(){
		
		if(endpoint.contains("/site/public")){
			int serverNameIndex = endpoint.indexOf("/site/public");
			String tUrl = (String)endpoint.subSequence(0, serverNameIndex);
			storeManageUrl = new StringBuilder().append(tUrl).append("/estores/Store").toString();
			myOrderUrl = new StringBuilder().append(tUrl).append("/estores/Home/Cart/Orderlist").toString();
		}
		
		setTitleLayout();

		// listView has to be found here because makeHeader and makeFooter attach views to it.
		listView = (ListView)rootView.findViewById(R.id.listView_personinfo);
		listView.setDividerHeight(0);
	}

	private void setTitleLayout(){
		LinearLayout ll_title_bar = (LinearLayout) rootView.findViewById(R.id.back_actionBar);
		ll_title_bar.setVisibility(View.GONE);
		
		ImageView imageView_divide = (ImageView) rootView.findViewById(R.id.imageView_divide) ;
		imageView_divide.setVisibility(View.INVISIBLE);
		
		TextView textView_title = (TextView) rootView.findViewById(R.id.textView_title);
		textView_title.setText("我");
		
	}
	
	/**
	 * Pairs with registBroadcast in onCreateView, so the receiver is dropped only when the
	 * fragment itself is destroyed, not when its view is.
	 */
	public void onDestroy(){
		
		//注销广播
		unRegistBroadcast();
		
		super.onDestroy();
	}


	/**
	 * Session 对象
	 */
	public SessionManager getSession() {
		return session;
	}

	/**
	 * Session 对象 - 设置参数
	 */
	public void setSession(SessionManager session) {
		this.session = session;
	}
	
	/**
	 * 得到用户基本信息
	 */
	private void getUserAccountProfileArray(){
		System.out.println("发出Rest请求");
		// Asynchronous; the callback reads isSuccess when a result arrives and does not change the
		// page.
		restService.getUserAccountProfile(sessionId, new Callback<GetUserAccountResult>() {

			@Override
			public void failure(RetrofitError arg0) {
				
			}

			@Override
			public void success(GetUserAccountResult arg0,
					Response arg1) {
				
				if(arg0!= null){
					
					boolean isSuccess;
					try{
						isSuccess = arg0.isSuccess;
					}catch(Exception e){}
				}
			}
			
		});
	}

	/**
	 * 查询草稿箱列表
	 */
	public List<IssueInfo> queryListViewItem() {
		try {
			stuDao = DatabaseHelperIssueInfo.getDatabaseHelper(activity).getStudentDao();

			students = stuDao.queryForAll();
			draftNum = students.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return students;
	}

	/**
	 * 刷新草稿箱数量
	 */
	public void refreshDraftNumView(){
		queryListViewItem();
		if(personInfoAdapter != null){
			personInfoAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Both arguments are replaced: bgIcon is re-read from the session and the image always goes
	 * into the iv_bg field.
	 */
	private void setBgIconToView(ImageView iv_bgIcon, String bgIcon) {
		int wApx = CommonField.deviceWidth;
		int w = AndroidMethod.px2dip(activity,wApx);
		int width = CommonField.deviceWidth;
		int widthDIP = w / 2;
		int widthpx = AndroidMethod.dip2px(activity, widthDIP);

		int hAdp = AndroidMethod.px2dip(activity,CommonField.deviceHeight);
		int hApx = CommonField.deviceHeight;
		// Sizes are worked out in dips and converted back to pixels; height2px is about a third of
		// the screen height, for example 1920 px at three pixels per dip gives 640 dip, 213 dip,
		// 639 px.
		int h = hAdp / 2;
		int heightpx = AndroidMethod.dip2px(activity, h);

		int h2 = hAdp / 3;
		int height2px = AndroidMethod.dip2px(activity, h2);
		
		try {
			String imgId = null;

			bgIcon = session.getUserDetails().get("bgIcon");
			if (bgIcon != null) {
				// The image id is whatever follows "id=" in the stored value, e.g. "...?id=42"
				// gives "42".
				int indexIdStr = bgIcon.indexOf("id=");
				imgId = bgIcon.substring(indexIdStr + 3);
			}
			// The domain is everything before "/site/"; if the endpoint lacks it, substring throws
			// and the catch below falls back to the default blurred background.
			int indexStr = endpoint.indexOf("/site/");
			String serverDomain = endpoint.substring(0, indexStr);
			String iconUrlRoot = "";

			iconUrlRoot = serverDomain + "/estores/Store/public/img/id/";
			// Example: ".../estores/Store/public/img/id/42/width/1080/height/639/type/3"; with no
			// stored background the id segment reads "null".
			String iconUrl = iconUrlRoot + imgId + "/width/" + wApx
					+ "/height/" + height2px + "/type/3";
			if(iconUrl!=null&&iconUrl.trim().length()>0){
				// Picasso loads in the background and shows the blurbg drawable if the request
				// fails.
				Picasso.with(activity).load(iconUrl).error(R.drawable.blurbg).into(iv_bg);
			}
			
			if(imgId ==null){
				iv_bg.getLayoutParams().width = wApx;
				iv_bg.getLayoutParams().height = height2px ;
				iv_bg.setBackgroundResource(R.drawable.blurbg);
			}
			
			// The header container takes the same screen-width by one-third-height box as the
			// image.
			ll_main.getLayoutParams().width = wApx;
			ll_main.getLayoutParams().height = height2px ;
			
			if(personInfoAdapter != null){
				personInfoAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			iv_bg.getLayoutParams().width = wApx;
			iv_bg.getLayoutParams().height = height2px ;
			iv_bg.setBackgroundResource(R.drawable.blurbg);					
		}	
	}

	/**
	 * Called after a background upload to reload the stored value, redraw the image and clear the
	 * pending background flag.
	 */
	public void changBgIcon(){
		bgIcon = session.getUserDetails().get("bgIcon");
		setBgIconToView(iv_bg, bgIcon);
		oper = 0;
	}
	
	/**
	 * Builds the header from the static session values and registers this fragment as click
	 * listener on the favourite, edit, user-setup, order and background areas. ll_main must be
	 * found before setBgIconToView, which resizes it.
	 */
	private void makeHeader() {
		headerView = getActivity().getLayoutInflater().inflate(R.layout.setup_main_header, null);
		ll_main = (LinearLayout) headerView.findViewById(R.id.ll_main);
		iv_bg = (ImageView) headerView.findViewById(R.id.iv_bg);
		
		setBgIconToView(iv_bg, bgIcon);
		
		roundImage_headicon = (RoundImageView) headerView.findViewById(R.id.roundImage_headicon);
		// With no avatar URL the placeholder is set directly, since Picasso is not asked to load
		// an empty path.
		if(!TextUtils.isEmpty(headIcon)){
			Picasso.with(activity).load(headIcon).placeholder(R.drawable.contact_picture_placeholder).error(R.drawable.contact_picture_placeholder).into(roundImage_headicon);
		}else{
			roundImage_headicon.setImageResource(R.drawable.contact_picture_placeholder);	
		}
		
		textView_name = (TextView) headerView.findViewById(R.id.textView_name);
		textView_name.setText(loginName);
		
		LinearLayout linner_favorite = (LinearLayout) headerView.findViewById(R.id.linner_favorite);
		linner_favorite.setOnClickListener(this);
		
		ll_edit = (LinearLayout) headerView.findViewById(R.id.ll_edit);	
		ll_edit.setOnClickListener(this);
		ll_userSetup = (LinearLayout) headerView.findViewById(R.id.ll_userSetup);	
		ll_userSetup.setOnClickListener(this);
		ll_main.setOnClickListener(this);
		
		ll_orderNum = (LinearLayout) headerView.findViewById(R.id.ll_orderNum);
		ll_orderNum.setOnClickListener(this);
		listView.addHeaderView(headerView);
	}
	
	/**
	 * Footer holding the logout button. The listener does nothing unless the session reports a
	 * logged-in user.
	 */
	private void makeFooter() {
		SetupFragment f = this;
		footerView = getActivity().getLayoutInflater().inflate(R.layout.setup_main_footer, null);
		Button btn_loginout = (Button) footerView.findViewById(R.id.btn_loginout);
		btn_loginout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				
				if(f.getSession().isUserLoggedIn()){
					
					//清除本地db中，聊天，论坛，草稿箱，联系人的数据
					 try {
						// Each of the four local stores is emptied by loading all rows and
						// deleting them as a list; empty tables are skipped.
						DataBaseHelper databaseHelper = DataBaseHelper.getDatabaseHelper(getActivity());
						Dao<ChatNewListInfo, Integer> chatnewdao = databaseHelper.getStudentDao();
						List<ChatNewListInfo> list = chatnewdao.queryForAll();
						if(list != null && list.size() > 0){
							chatnewdao.delete(list);
						}
						
						com.jalridor.wfp.chatforum.db.DataBaseHelper dataBaseHelper = com.jalridor.wfp.chatforum.db.DataBaseHelper.getDatabaseHelper(getActivity());
						Dao<ChatForumInfo, Integer> chatForumInfoDao = dataBaseHelper.getStudentDao();
						List<ChatForumInfo> list_chatForumInfo = chatForumInfoDao.queryForAll();
						if(list_chatForumInfo != null && list_chatForumInfo.size() > 0){
							chatForumInfoDao.delete(list_chatForumInfo);
						}
						
						
						/*
						 * 清空草稿箱数据
						 */
						DatabaseHelperIssueInfo helper = DatabaseHelperIssueInfo.getDatabaseHelper(getActivity());
						Dao<IssueInfo, Integer> issueInfoDao = helper.getStudentDao();
						List<IssueInfo> issueInfoList = issueInfoDao.queryForAll();
						if(issueInfoList != null && issueInfoList.size() > 0){
							issueInfoDao.delete(issueInfoList);
						}
						
						/**
						 * 清空联系人数据
						 */
						ContactNewDatabaseHelper contactNewdatabaseHelper = ContactNewDatabaseHelper.getDatabaseHelper(getActivity());
						Dao<ContactNew, Integer> contactNewdao = contactNewdatabaseHelper.getStudentDao();
						List<ContactNew> contactNewList = contactNewdao.queryForAll();
						if(contactNewList!= null && contactNewList.size() > 0){
							contactNewdao.delete(contactNewList);
						}
						// Marks the wipe done before cookies are cleared and the stop-service
						// broadcast is sent.
						f.logoutFlag = 1;
						
						//清除缓存，停止本地服务
						AndroidMethod.clearCookies(activity, 0);
						sendStopServiceBroadcast();
						AndroidMethod.logoutByCast(getActivity());
						
					} catch (Exception e) {
						
						String sMsg = e.getMessage();
						
					}
					// The server logout is fired without waiting; the activity is finished
					// immediately after.
					restService.logout(new Callback<Response>() {

						@Override
						public void success(Response arg0, Response arg1) {
							 
							
						}

						@Override
						public void failure(RetrofitError error) {
							// Guarded because by the time the failure arrives the host activity
							// has already been finished and the fragment may be detached.
							try{		
								Toast.makeText(getActivity(), "onFailure", Toast.LENGTH_LONG).show();
							}catch(Exception e){
								
							}
						}
						
					});
					
					getActivity().finish();
					
				}
			}
		});
		listView.addFooterView(footerView);		
	}
	
	
	/*
	 * 清除通知并发送停止服务的广播
	 */
	public void sendStopServiceBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.stopservice");
		
		if(AndroidMethod.listNotificationId != null){
			AndroidMethod.clearNotification(activity);
		}

		activity.sendBroadcast(intent);
	}
	
	
	private void initGrid(){
		
		saImageItems = initSimpleAdapter(); 
		gridView.setAdapter(saImageItems);  
		saImageItems.notifyDataSetChanged();
		
	}
	/**
	 * Builds ten placeholder cells labelled "name0" to "name9", bound to the tag_button view.
	 */
	private SimpleAdapter initSimpleAdapter(){
		
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		pushtolist(list);
		saImageItems = new SimpleAdapter(getActivity(),list,R.layout.listview_personinfo_gridviewitem,
				new String[]{"name"},new int[]{R.id.tag_button});
		
		return saImageItems;
	}
	private void pushtolist(ArrayList<HashMap<String, Object>> list){
		HashMap<String, Object> map ; 
		for(int i = 0; i < 10; i++){
			map = new HashMap<String, Object>();  
			//标签文字  
			map.put("name", "name"+i);
			list.add(map);
		}
	}
	
	/*
	 * 组装好要放入listView 的数据
	 */
	private void makeListItems(ArrayList<PersonInfoGroupItem> al){
		
		personInfoAdapter = new PersonInfoBasicAdapter(activity, al);
		personInfoAdapter.setListItemOnclickListener(this);
		
		listView.setAdapter(personInfoAdapter);
		personInfoAdapter.notifyDataSetChanged();
	}
	
	/*
	 * 设置ListView 的总的数据 
	 * 参数：GetUserAccountResult arg0
	 */
	@SuppressWarnings("null")
	private void setListView(GetUserAccountResult arg0) {
		
		makeHeader();
		makeFooter();
		
		ArrayList<PersonInfoGroupItem> al = new ArrayList<PersonInfoGroupItem>(); 
		al.clear();
		
		PersonInfoGroupItem groupItem = new PersonInfoGroupItem();
		groupItem.groupName = "";//分组名称
		groupItem.showGroupTitle = true;
		groupItem.showBottomButton = false;
		for(int j=0;j<3;j++){
			PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
		    item.itemName = "";//分组项目名称，如我的项目，配置项目
		    item.icon = "";//分组项目图标名称，如我的项目，配置项目
		    item.alSub.clear();
		    
		    if(j == 0){
				item.itemName = "我的收藏";
			}else if(j == 1){
				item.itemName = "浏览记录";
			}else if(j == 2){
				item.itemName = "我的订单";
			}
		    groupItem.al.add(item);
		}
		
		al.add(groupItem);
        
		groupItem = new PersonInfoGroupItem();
		groupItem.groupName = "";//分组名称
		groupItem.showGroupTitle = true;
		groupItem.showBottomButton = false;
		for(int j=0;j<1;j++){
			PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
		    item.itemName = "";//分组项目名称，如我的项目，配置项目
		    item.icon = "";//分组项目图标名称，如我的项目，配置项目
		    item.alSub.clear();
		    
		    if(j == 0){
				item.itemName = "草稿箱";
			}
		    
		    groupItem.al.add(item);
		}
		
		al.add(groupItem);
		
		groupItem = new PersonInfoGroupItem();
		groupItem.groupName = "";//分组名称
		groupItem.showGroupTitle = true;
		groupItem.showBottomButton = false;
		for(int j=0;j<3;j++){
			PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
		    item.itemName = "";//分组项目名称，如我的项目，配置项目
		    item.icon = "";//分组项目图标名称，如我的项目，配置项目
		    item.alSub.clear();
		    
		    if(j == 0){
				item.itemName = "个人资料";
			}else if(j == 1){
				item.itemName = "账户安全";
			}else if(j == 2){
				item.itemName = "系统设置";
			}
		    
		    groupItem.al.add(item);
		}
		
		al.add(groupItem);
		
		groupItem = new PersonInfoGroupItem();
		groupItem.groupName = "";//分组名称
		groupItem.showGroupTitle = true;
		groupItem.showBottomButton = false;
		for(int j=0;j<1;j++){
			PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
		    item.itemName = "";//分组项目名称，如我的项目，配置项目
		    item.icon = "";//分组项目图标名称，如我的项目，配置项目
		    item.alSub.clear();
		    
		    if(j == 0){
				item.itemName = "扫描二维码";
			}
		    
		    groupItem.al.add(item);
		}
		al.add(groupItem);
		
		makeListItems(al);
	}

	@Override
	public void onViewClick(View view) {                               
		// The adapter hands each row view here; this attaches a listener that reads the row's
		// MyObject tag and dispatches on the item's label text.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonInfoBasicAdapter.MyObject myObject = (PersonInfoBasicAdapter.MyObject) v.getTag();
				
				if(myObject.item.itemName.equals("店铺管理")){
					// Web rows open only when initView could derive a URL from the endpoint.
					if(storeManageUrl != null && storeManageUrl.trim().length() > 0){
						AndroidMethod.openWebView(activity, storeManageUrl);
					}
				}
				if(myObject.item.itemName.equals("个人资料")){
					intent = new Intent();
					intent.setClass(activity, BasicInfoActivity.class);
			        activity.startActivity(intent);
				}
				if(myObject.item.itemName.equals("账户安全")){
					intent = new Intent();
					intent.setClass(activity, AccountSecurityActivity.class);
					activity.startActivity(intent);
				}
				if(myObject.item.itemName.equals("浏览记录")){
					intent = new Intent();
					intent.setClass(activity, NewsHistoryListActivity.class);
					activity.startActivity(intent);
				}
				if(myObject.item.itemName.equals("我的订单")){
					if(myOrderUrl != null && myOrderUrl.trim().length() > 0){
						AndroidMethod.openWebView(activity, myOrderUrl);
					}
				}
				if(myObject.item.itemName.equals("我的收藏")){
					intent = new Intent(getActivity(), FavouriteActivity.class);
					startActivity(intent);
				}
				
				if(myObject.item.itemName.equals("草稿箱")){
					intent = new Intent(getActivity(), DraftListActivity.class);
					startActivity(intent);
				}
				
				if(myObject.item.itemName.equals("扫描二维码")){
					 Intent openCameraIntent = new Intent();
	                 // The scanner is started from the fragment so the result comes back to this
	                 // fragment's onActivityResult with the same request code.
	                 startActivityForResult(new Intent(activity, CaptureActivity.class), SCANNIN_GREQUEST_CODE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The four header ids share one case, so any of them opens the user settings screen.
		case R.id.ll_userSetup:
		case R.id.textView_name:
		case R.id.roundImage_headicon:
		case R.id.ll_edit:
			intent = new Intent(activity, UserSetupActivity.class);
			startActivity(intent);
			break;
		case R.id.linner_favorite:
			intent = new Intent(getActivity(), FavouriteActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_orderNum:
			if(myOrderUrl != null && myOrderUrl.trim().length() > 0){
				AndroidMethod.openWebView(activity, myOrderUrl);
			}
			break;
		case R.id.ll_main:
			// The flag is set before the photo screen starts, marking this upload as a background
			// change rather than an avatar change.
			oper = USER_BGICON_CHANGE;
			Intent intent = new Intent(activity,UserSetupPhotoActivity.class);
			intent.putExtra("title", "上传背景");
			startActivity(intent);
			break;

		}
		
	}
	
	@Override
	public void takeObject(int type, Object object) {
		

		switch (type) {
		case 10:
			textView_name.setText(object.toString());
			break;
		case 13:
			textView_name.setText(object.toString());
			
			break;

		default:
			break;
		}
		personInfoAdapter.notifyDataSetChanged();

	}
   
	/**
	 * 注册广播
	 */
	private void registBroadcast(){
		// Listens only for the local action "com.setup.usersetup"; global broadcasts do not reach
		// this receiver.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.setup.usersetup");
			broadcastManager.registerReceiver(myReceiver, filter);		
			System.out.println("第2步 注册广播");
		} catch (Exception e) {

		}
	}
	
	/**
	 * 注销广播
	 */
	private void unRegistBroadcast(){
		// Exceptions are swallowed, so calling this when nothing is registered is harmless.
		try{
			System.out.println("unregistBroadcast");
			broadcastManager.unregisterReceiver(myReceiver);
		}catch(Exception e){
			
		}
		
	}
	
	//广播 头像修改后刷新
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();// 获取action
			int flag = intent.getIntExtra("flag", 0);

			
			if (action.equals("com.setup.usersetup")) {
				switch(flag){
				case USER_ICON_CHANGE:
					Toast.makeText(activity, "修改成功",Toast.LENGTH_LONG).show();
					headIcon = session.getUserDetails().get("ICON");
					UserSetupActivity.inSd = true;
					Picasso.with(activity).load(headIcon).placeholder(R.drawable.contact_picture_placeholder).error(R.drawable.contact_picture_placeholder).into(roundImage_headicon);
					
					break;
					
				}
			}

		}

	};

	/**
	 * 扫描二维码的返回
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scanner request code is handled; a RESULT_OK reply must carry extras, and its
		// "result" string is opened as a web page.
		switch (requestCode) {

		case SCANNIN_GREQUEST_CODE:
			getActivity();
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String url = bundle.getString("result");
				AndroidMethod.openWebView(activity, url);

			}
			break;
			        	
		default:
			break;
		}
	}
	
}
