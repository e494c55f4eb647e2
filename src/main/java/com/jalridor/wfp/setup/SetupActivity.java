/*
 * Shows a settings screen for the logged-in user. The activity reads the domain, session id, user
 * id, login name and icon URL from SessionManager, builds a Retrofit WPService against that domain
 * and passes these values to a nested fragment. The fragment fills a ListView with a header
 * (avatar, name, shortcut rows), two fixed groups of three labelled rows and a footer logout
 * button; taps start other activities or open a web view. While the activity lives, a receiver
 * registered in onCreate and removed in onDestroy reloads the header avatar when a
 * "com.setup.usersetup" broadcast carries the icon-change flag.
 */
package com.jalridor.wfp.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.favourite.FavouriteActivity;
import com.jalridor.wfp.history.NewsHistoryListActivity;
import com.jalridor.wfp.inter_face.ClickViewListener;
import com.jalridor.wfp.inter_face.TakeObject;
import com.jalridor.wfp.model.GetUserAccountResult;
import com.jalridor.wfp.personinfo.AccountSecurityActivity;
import com.jalridor.wfp.personinfo.BasicInfoActivity;
import com.jalridor.wfp.personinfo.PersonInfoBasicAdapter;
import com.jalridor.wfp.personinfo.PersonInfoGroupItem;
import com.jalridor.wfp.personinfo.UserSetupActivity;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetupActivity extends ActionBarActivity {
	 /**
	  * Value of the "flag" extra that the receiver treats as an avatar change; other flag values
	  * are ignored.
	  */
	 public static final int USER_ICON_CHANGE = 100;
	
	/**
	 * Set to 1 by the footer's logout success callback.
	 */
	public int logoutFlag = 0;
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private String id_user;
	/**
	 * Static so the static nested fragment can read the name and icon without holding the
	 * activity; onCreate assigns them before the fragment is added, so the header sees current
	 * values.
	 */
	private static String loginName;
	private static String headIcon;
	private WPService restService;
	
	 private ImageView actionbar_imageView_divide, actionbar_imageView_message, actionbar_imageView_search;
	private PlaceholderFragment placeholderFragment;
	
	public SessionManager getSession() {
		return session;
	}

	public void setSession(SessionManager session) {
		this.session = session;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		// Session class instance
		session = new SessionManager(getApplicationContext());
		// Replaces the bar's content with a custom layout, so the title text and back button below
		// come from that layout.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		//获取Actionbar上面的主体
		View mView = actionBar.getCustomView();
		
		//设置标题
		TextView textView_title = (TextView) mView.findViewById(R.id.textView_title);
		textView_title.setText("设置");
		
		//设置actionbar的点击事件
		setActionBar(actionBar);
		// Each value is looked up by key in the map from getUserDetails; a missing key yields
		// null.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		loginName = session.getUserDetails().get("USERNAME");
		// 头像
		headIcon = session.getUserDetails().get("ICON");

		// Logging is off; this service instance is what the fragment receives through its
		// constructor.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
		
		
		// Paired with unRegistBroadcast in onDestroy.
		registBroadcast();
		// On first creation the fragment is built and added; after re-creation the framework
		// restores the fragment itself, so only its reference is recovered from the container.
		if (savedInstanceState == null) {
			newPlaceholderFragment();
		} else {
			placeholderFragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.container);
		}
	}
	
	private void setActionBar(ActionBar actionBar){
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		
		contact_linear.setOnClickListener(actionBarListener);
	}
	
	
	/**
	 * Only the back container is given this listener, so the back id is the only one the switch
	 * acts on; finish closes the screen.
	 */
	View.OnClickListener actionBarListener = new OnClickListener() {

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
	 * commit is asynchronous, so the fragment's view is created after onCreate returns.
	 */
	private void newPlaceholderFragment(){
		placeholderFragment = new PlaceholderFragment(restService,sessionId,headIcon,id_user);
		getFragmentManager().beginTransaction()
				.add(R.id.container,placeholderFragment).commit();
	}
	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment implements
			ClickViewListener,OnClickListener,TakeObject {

		private GridView gridView;
		private ListView listView;

		private PersonInfoBasicAdapter personInfoAdapter;

		private ImageView iv_bg;
		RoundImageView roundImage_headicon;
		TextView textView_name;
		private LinearLayout ll_edit;
		private LinearLayout ll_orderNum;
		private LinearLayout ll_userSetup;

		Activity activity;

		Intent intent;

		private View rootView;
		private View headerView;
		private View footerView;

		private SimpleAdapter saImageItems;
		private WPService restService_fram;
		private String sessionId_fram;
		private String headIcon_frame;
		private String id_frame;
		private String docID;

		/**
		 * Stores the activity's service, session id, icon and user id; the no-argument constructor
		 * below is the one the framework uses when restoring, which leaves these fields unset.
		 */
		public PlaceholderFragment( WPService restService, String sessionId, String headIcon, String id_user) {
			this.sessionId_fram = sessionId;
			this.restService_fram = restService;
			this.headIcon_frame = headIcon;
			this.id_frame = id_user;
		}
		public PlaceholderFragment() {
			
		}
		public static final int PUTFRIENDSREQUEST = 1;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(
					R.layout.fragment_person_info, container, false);
			// Registers this fragment in a static field of BasicInfoActivity so that screen can
			// push values back through takeObject.
			BasicInfoActivity.setupActivtyListener = this;
			activity = getActivity();

			listView = (ListView) rootView
					.findViewById(R.id.listView_personinfo);
			listView.setDividerHeight(0);
			// Builds the list immediately with fixed rows; the result argument is not consulted by
			// setListView.
			setListView(null);

			return rootView;
		}
		/**
		 * Fetches the profile asynchronously: a failure or an unsuccessful result rebuilds the
		 * list with null, a successful one passes the result.
		 */
		private void getUserAccountProfileArray() {
			System.out.println("发出Rest请求");
			restService_fram.getUserAccountProfile(sessionId_fram,
					new Callback<GetUserAccountResult>() {
						@Override
						public void failure(RetrofitError arg0) {
							setListView(null);
						}

						@Override
						public void success(GetUserAccountResult result,
								Response response) {
							// A null body leaves the list unchanged.
							if (result != null) {
								if (result.isSuccess) {
									setListView(result);
								} else {
									setListView(null);
								}
							}
						}
					});
		}

		/**
		 * Inflates the header with no parent and attaches it to the list; only the favourite,
		 * user-setup and order rows get this fragment as click listener.
		 */
		private void makeHeader() {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.setup_main_header, null);
			
			iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
			
			roundImage_headicon = (RoundImageView) view
					.findViewById(R.id.roundImage_headicon);
			// With an empty icon URL the layout's default image stays; otherwise Picasso shows the
			// placeholder while loading and on error.
			if (!TextUtils.isEmpty(headIcon)) {
				Picasso.with(activity).load(headIcon)
					.placeholder(R.drawable.contact_picture_placeholder)
					.error(R.drawable.contact_picture_placeholder).into(roundImage_headicon);
			}
			
			textView_name = (TextView) view.findViewById(R.id.textView_name);
			textView_name.setText(loginName);
			
			LinearLayout linner_favorite = (LinearLayout) view.findViewById(R.id.linner_favorite);
			linner_favorite.setOnClickListener(this);
			ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
			ll_userSetup = (LinearLayout) view.findViewById(R.id.ll_userSetup);
			ll_userSetup.setOnClickListener(this);
			ll_orderNum = (LinearLayout) view.findViewById(R.id.ll_orderNum);
			ll_orderNum.setOnClickListener(this);
			
			listView.addHeaderView(view);
		}
		private void makeFooter() {
			 View view = getActivity().getLayoutInflater().inflate(R.layout.setup_main_footer, null);
			 Button btn_loginout = (Button) view.findViewById(R.id.btn_loginout);
			 // Requires the host to be a SetupActivity; the cast throws for any other host.
			 final SetupActivity activity = (SetupActivity) getActivity();
			 btn_loginout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When no user is logged in the button does nothing.
					if (activity.getSession().isUserLoggedIn()) {
						// A fresh service is built from the activity's endpoint instead of reusing
						// the fragment's stored one.
						RestAdapter restAdapter = new RestAdapter.Builder()
						.setLogLevel(RestAdapter.LogLevel.NONE)
						.setEndpoint(
								activity.getEndpoint()).build();
						WPService service = restAdapter
								.create(WPService.class);
						service.logout(new Callback<Response>() {

							@Override
							public void failure(
									RetrofitError arg0) {

								// The activity is finished right after the call is queued, so by
								// callback time getActivity() can return null and making the toast
								// can throw; the catch absorbs that.
								try {
									Toast.makeText(
											getActivity(),
											"onFailure",
											Toast.LENGTH_LONG).show();
								} catch (Exception e) {
								}

							}

							@Override
							public void success(Response result,
									Response response) {

								try {
									// Order is: mark the flag, broadcast the stop-service action
									// and clear notifications, log out via AndroidMethod, then
									// toast.
									activity.logoutFlag = 1;

									// 后台清除与手机
									sendStopServiceBroadcast();
									
									AndroidMethod.logoutByCast(activity);
									Toast.makeText(
											getActivity(),"success",Toast.LENGTH_LONG).show();
								} catch (Exception e) {
								}
							}
						});

						// Runs as soon as the logout request is queued, not after the server
						// answers.
						activity.finish();
					}	
				}
			 });
			 listView.addFooterView(view);
		}
		/**
		 * 注销时发送停止服务的广播
		 */
		public  void sendStopServiceBroadcast() {
			Intent intent = new Intent();
			intent.setAction("com.stopservice");
			if (AndroidMethod.listNotificationId != null) {
				AndroidMethod.clearNotification(activity);
			}
			activity.sendBroadcast(intent);
		}

		private void initGrid() {
			saImageItems = initSimpleAdapter();
			gridView.setAdapter(saImageItems);
			saImageItems.notifyDataSetChanged();
		}

		/**
		 * Binds each map's "name" value to the tag_button view of the grid item layout.
		 */
		private SimpleAdapter initSimpleAdapter() {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			pushtolist(list);

			saImageItems = new SimpleAdapter(getActivity(), list,
					R.layout.listview_personinfo_gridviewitem, new String[] {
							"name", },

					new int[] { R.id.tag_button });

			return saImageItems;
		}

		private void pushtolist(ArrayList<HashMap<String, Object>> list) {
			// Produces exactly ten entries, "name0" through "name9".
			for (int i = 0; i < 10; i++) {
				final HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("name", "name" + i);
				list.add(item);
			}
		}

		/**
		 * Registering this fragment lets the adapter call onViewClick for each row view it builds.
		 */
		private void makeListItems(ArrayList<PersonInfoGroupItem> al) {
			personInfoAdapter = new PersonInfoBasicAdapter(activity, al);
			personInfoAdapter.setListItemOnclickListener(PlaceholderFragment.this);
			listView.setAdapter(personInfoAdapter);
			personInfoAdapter.notifyDataSetChanged();
		}

		/**
		 * 设置listview
		 */
		final void setListView(GetUserAccountResult result) {
			// Header and footer are added before setAdapter in makeListItems; older Android
			// versions reject addHeaderView after an adapter is set.
			makeHeader();
			makeFooter();

			ArrayList<PersonInfoGroupItem> al = new ArrayList<PersonInfoGroupItem>();
			al.clear();
			// ======================================
			PersonInfoGroupItem groupItem = new PersonInfoGroupItem();
			groupItem.groupName = "";
			groupItem.showGroupTitle = true;
			groupItem.showBottomButton = false;
			// Each group holds three rows whose labels onViewClick matches by exact string, so
			// changing a label here changes which branch handles its tap.
			for (int i = 0; i < 3; i++) {
				PersonInfoGroupItem.Item itemT = new PersonInfoGroupItem.Item();
				itemT.itemName = "";
				itemT.icon = "";
				itemT.alSub.clear();
				if (i == 0) {
					itemT.itemName = "我的收藏";
				} else if (i == 1) {
					itemT.itemName = "浏览记录";
				} else if (i == 2) {
					itemT.itemName = "我的订单";
				}
				groupItem.al.add(itemT);
			}
			al.add(groupItem);
			// ======================================
			 groupItem = new PersonInfoGroupItem();
			groupItem.groupName = "";
			groupItem.showGroupTitle = true;
			groupItem.showBottomButton = false;
			for (int i = 0; i < 3; i++) {
				PersonInfoGroupItem.Item itemT = new PersonInfoGroupItem.Item();
				itemT.itemName = "";
				itemT.icon = "";
				itemT.alSub.clear();
				if (i == 0) {
					itemT.itemName = "个人资料";
				} else if (i == 1) {
					itemT.itemName = "账户安全";
				} else if (i == 2) {
					itemT.itemName = "系统设置";
				}
				groupItem.al.add(itemT);
			}
			al.add(groupItem);
			// ======================================
			makeListItems(al);
		}

		/**
		 * Installs a click listener on the view the adapter hands over; the tap is dispatched by
		 * the row label stored in the view's tag. Any label without a branch falls through with no
		 * action.
		 */
		@Override
		public void onViewClick(View view) {
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The tag must be the MyObject the adapter set; anything else makes this cast
					// throw.
					PersonInfoBasicAdapter.MyObject myObject = (PersonInfoBasicAdapter.MyObject) v.getTag();

					if (myObject.item.itemName.equals("店铺管理")) {

						String path = "http://203.0.113.1/statichtml/bjmovie01/estores/Store";
						AndroidMethod.openWebView(activity, path);
					} else if (myObject.item.itemName.equals("个人资料")) {
						intent = new Intent();
						intent.setClass(activity, BasicInfoActivity.class);
						activity.startActivity(intent);
					} else if (myObject.item.itemName.equals("账户安全")) {
						intent = new Intent();
						intent.setClass(activity, AccountSecurityActivity.class);
						activity.startActivity(intent);
					} else if (myObject.item.itemName.equals("浏览记录")) {
						intent = new Intent();
						intent.setClass(activity, NewsHistoryListActivity.class);
						activity.startActivity(intent);
					} else if (myObject.item.itemName.equals("我的订单")) {
						// 我的订单
						String path = "http://203.0.113.1/statichtml/bjmovie01/estores/Home/Cart/Orderlist";
						AndroidMethod.openWebView(activity, path);
					} else if (myObject.item.itemName.equals("我的收藏")) {

						intent = new Intent(getActivity(),FavouriteActivity.class);
						startActivity(intent);
					}
				}

			});
		}
		/**
		 * The name, avatar, user-setup and edit ids share one branch that opens UserSetupActivity;
		 * favourite ids open FavouriteActivity and the order row opens a web view.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textView_name:
			case R.id.roundImage_headicon:
			case R.id.ll_userSetup:
			case R.id.ll_edit:
				intent = new Intent(activity,UserSetupActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_favorite:
			case R.id.linner_favorite:
				intent = new Intent(getActivity(),FavouriteActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_orderNum:
				//我的订单
				String path = "http://203.0.113.1/statichtml/bjmovie01/estores/Home/Cart/Orderlist";
				AndroidMethod.openWebView(activity, path);
				break;
				
			default:
				break;
			}
		}
		/**
		 * Only type 13 changes the view, setting the header name to the object's text; every type
		 * then refreshes the adapter.
		 */
		@Override
		public void takeObject(int type, Object object) {
			switch (type) {
			case 13:
				textView_name.setText(object.toString());
				break;

				default:
					break;
			}
			
			personInfoAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Any exception during registration is swallowed, leaving the receiver unregistered.
	 */
	private void registBroadcast(){
		try {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.setup.usersetup");
			registerReceiver(myReceiver, mFilter);
			System.out.println("第2步 注册广播");
		} catch (Exception e) {
		}
		
	}
	@Override
	protected void onDestroy() {
		// Unregisters before the activity is torn down; unRegistBroadcast swallows the error
		// raised when the receiver was never registered.
		unRegistBroadcast();
		super.onDestroy();
	}
	private void unRegistBroadcast() {
		try {
			System.out.println("unregistBroadcast");
			unregisterReceiver(myReceiver);
		} catch (Exception e) {
		}
	}
	/**
	 * Reacts to the icon-change flag by re-reading ICON from the session rather than from the
	 * intent, setting UserSetupActivity.inSd and reloading the fragment's header avatar with the
	 * same placeholder rules as the header.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing flag reads as 0, which matches no case.
			int flag = intent.getIntExtra("flag", 0);
			if(action.equals("com.setup.usersetup")){
				switch (flag) {
				case USER_ICON_CHANGE:
					Toast.makeText(SetupActivity.this, "修改成功", Toast.LENGTH_LONG).show();
					headIcon = session.getUserDetails().get("ICON");
					UserSetupActivity.inSd = true;
					Picasso.with(SetupActivity.this).load(headIcon)
						.placeholder(R.drawable.contact_picture_placeholder)
						.error(R.drawable.contact_picture_placeholder).into(placeholderFragment.roundImage_headicon);
					break;

				default:
					break;
				}
			}
			
					
		}
	};

}
