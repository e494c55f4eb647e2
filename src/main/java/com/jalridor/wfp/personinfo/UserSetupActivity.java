/*
 * Shows the signed-in user's profile settings as a list and lets the user edit the avatar,
 * nickname, region and signature. The activity reads the server address and session values from
 * SessionManager, builds a Retrofit WPService, and hosts a fragment that fetches the profile and
 * fills a PersonInfoBasicAdapter with one group of four rows. The adapter is given this activity
 * as its ClickViewListener, and onViewClick stores the tapped row in
 * UserSetupPhotoActivity.myObject and its current value in the fragment's savedValue before
 * opening an editor for a result. onActivityResult writes the returned value into that row; for
 * the three text rows it then asks the fragment to save it, and the old value comes back if the
 * save fails.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.inter_face.ClickViewListener;
import com.jalridor.wfp.inter_face.TakeObject;
import com.jalridor.wfp.issuenews.EnterTextActivity;
import com.jalridor.wfp.model.GetUserAccountResult;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the profile fragment and receives row views from the adapter through onViewClick, so it
 * must stay a ClickViewListener for the cast in makeListItems to succeed.
 */
public class UserSetupActivity extends ActionBarActivity implements ClickViewListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		rootView = AndroidMethod.getRootView(this);
		// 去除硬件GPU加速后的界面
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Every session value below comes from this one SessionManager, which is also where a new
		// avatar URL is written back in onActivityResult.
		session = new SessionManager(getApplicationContext());
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_common2);
		// Calls the private overload below, which only wires the back area of the custom bar;
		// display options and layout are already set above.
		this.setActionBar(actionbar);
		TextView textView_title=(TextView) actionbar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText("用户设定");
		

		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");
		//Android rest请求
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint).build();
		// The endpoint is the stored Domain value, so every request made from this screen and its
		// fragment goes to that host.
		restService = restAdapter.create(WPService.class);

		// The fragment receives the service and session values through its constructor rather than
		// through arguments. A fragment recreated by the system uses the empty constructor and
		// takes them from this activity in onCreateView.
		if (savedInstanceState == null) {
			newPlaceholderFragment();
		} else {
			// After recreation the system has already re-added the fragment to the container, so
			// only its reference is looked up; adding a new one here would stack a second list.
			placeholderFragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.container);
		}
	}
	
	private void setActionBar(ActionBar actionbar) {
		
		LinearLayout contact_linear=(LinearLayout) actionbar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}
	/**
	 * Only the back area is given this listener, so the switch has just that one case and closes
	 * the screen.
	 */
	View.OnClickListener actionBarListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_actionBar:
				finish();
				break;
			}
		}
	};

	/**
	 * Must run after restService and the session strings are set in onCreate, because the
	 * constructor copies them at this moment.
	 */
	private void newPlaceholderFragment(){
		placeholderFragment=new PlaceholderFragment(restService,sessionId,headIcon,id_user);
		getFragmentManager().beginTransaction().add(R.id.container, placeholderFragment).commit();
	}

	private ImageView actionbar_imageView_search;
	private ImageView actionbar_imageView_message;
	private ImageView actionbar_imageView_divide;
	private WPService restService;
	private PlaceholderFragment placeholderFragment;
	private String endpoint ;
	private String sessionId ;
	private String loginName ;
	private String headIcon;
	private String id_user;
	private SessionManager session;
	public static TakeObject chatNewActivityListener;
	public static TakeObject setupActivtyListener;
	private View rootView;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads the profile once its view is created and owns the list adapter and the save request;
	 * the activity calls into it directly through placeholderFragment.
	 */
	public static class PlaceholderFragment extends Fragment {

		public static final int PUTFRIENDSREQUEST = 1;

		public PlaceholderFragment() {
		}
		public PlaceholderFragment(WPService restService,String sessionId,String headIcon,String id_user) {
			this.sessionId_fram=sessionId;
			this.restService_fram = restService;
			this.headIcon_frame=headIcon;
			this.id_frame=id_user;
		}
		private View headerView,footerView;
		private View rootView;
		private SimpleAdapter saImageItems;
		private RelativeLayout rl_main;
		private GridView gridView;
		ListView listView;
		View mLoginStatusView;
		private String docID;
		private String headIcon;
		private String headIcon_frame;
		private String id_frame;
		private String sessionId_fram;
		private View theView;
		private WPService restService_fram;
		Activity activity;
		private UserSetupActivity tempActivity;
		/**
		 * Set to 1 by the activity after an avatar change.
		 */
		public int isBack=0;
		// The tapped row's value before its edit; a save that fails or is refused puts it back.
		String savedValue;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_person_info,
					container, false);
			activity=getActivity();
			tempActivity=(UserSetupActivity)activity;
			// Only the service and session id are recovered here, so headIcon_frame and id_frame
			// stay null in a recreated fragment.
			if (restService_fram == null) {
				restService_fram = tempActivity.restService;
				sessionId_fram = tempActivity.sessionId;
			}
			listView = (ListView) rootView.findViewById(R.id.listView_personinfo);
			listView.setDividerHeight(0);//黑线的height为0
			mLoginStatusView=rootView.findViewById(R.id.progress_bar);
			// The list stays behind the progress view until the profile request answers.
			AndroidMethod.showProgress(true, listView, mLoginStatusView,getResources());
			getUserAccountProfileArray();
			return rootView;
		}

		/**
		 * The reply arrives asynchronously, so both callbacks check isAdded before touching views;
		 * a fragment detached by then does nothing.
		 */
		public void getUserAccountProfileArray(){
			System.out.println("发出Rest请求");
			try{
				restService_fram.getUserAccountProfile(sessionId_fram,new Callback<GetUserAccountResult>() {
					@Override
					public void failure(RetrofitError error) {
						if(isAdded()){
							AndroidMethod.showProgress(false,listView,mLoginStatusView,getResources());
						}
					}

					@Override
					public void success(GetUserAccountResult result, Response arg1) {
						if(!isAdded()){
							return;
						}
						// A reply that is null or not successful leaves the list empty.
						if(result!=null && result.isSuccess){
							setListView(result);
						}
						AndroidMethod.showProgress(false, listView, mLoginStatusView,getResources());
					}

				});
			}catch(Exception e){

			}
		}

		/**
		 * The code i matches the activity's request codes: 10 sets only publishedname, 11 only
		 * statusmessage, 12 only livinglocname, and any other code sends a request with none of
		 * them set. For example, a nickname saved as "Tom" arrives as i=10 and sends publishedname
		 * "Tom".
		 */
		public void setUserAccountProfile(int i,String pushedStr){
			System.out.println("发出Rest请求");
			com.jalridor.wfp.model.SetUserAccountProfileRequest setUserAccountProfileRequest=new com.jalridor.wfp.model.SetUserAccountProfileRequest();
			switch(i){
				case 10:
					setUserAccountProfileRequest.publishedname=pushedStr;
					break;
				case 11:
					setUserAccountProfileRequest.statusmessage=pushedStr;
					break;
				case 12:
					setUserAccountProfileRequest.livinglocname=pushedStr;
					break;
			}
			// The edited row and its value before the edit, for a save that fails or is refused.
			final PersonInfoGroupItem.Item row=UserSetupPhotoActivity.myObject.item;
			final String rowValue=savedValue;

			restService_fram.setUserAccountProfile(sessionId_fram,setUserAccountProfileRequest,new Callback<com.jalridor.wfp.model.BaseResult>() {
				@Override
				public void failure(RetrofitError error) {
					putBack("修改失败");
				}

				// A failed save: the row gets its old value back, and the user is told why.
				private void putBack(String message) {
					// Runs even when the fragment is detached, because the row object is the
					// adapter's own data; set(0) relies on onActivityResult having left exactly
					// one value in alSub.
					row.alSub.set(0,rowValue);
					if(isAdded()){
						AndroidMethod.showProgress(false,listView,mLoginStatusView,getResources());
						if(personInfoAdapter!=null){
							personInfoAdapter.notifyDataSetChanged();
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void success(com.jalridor.wfp.model.BaseResult result, Response arg1) {
					// A successful reply to a detached fragment matches neither branch, so the row
					// keeps its new value without a redraw or message.
					if(result!=null&&result.isSuccess&&isAdded()){
						AndroidMethod.showProgress(false, listView, mLoginStatusView,getResources());
						// Redraws the list so it shows the value already put into the row by
						// onActivityResult. A screen recreated meanwhile has no list until it reloads.
						if(personInfoAdapter!=null){
							personInfoAdapter.notifyDataSetChanged();
						}
						new SessionManager(activity);
						Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
					}else if(result==null||!result.isSuccess){
						// A null or refused reply is a failed save, told with the server's message.
						putBack(result!=null&&result.message!=null?result.message:"修改失败");
					}

				}

			});
		}

		/**
		 * Adds a blank 15dp spacer above the first group; it is added before makeListItems sets
		 * the adapter.
		 */
		private void makeHeader(){
			int paddingNew=AndroidMethod.dip2px(activity,15);

			ImageView imageView_head = new ImageView(activity);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, paddingNew);
			imageView_head.setLayoutParams(params);
			listView.addHeaderView(imageView_head);

		}


		private void makeFooter() {
		}

		public PersonInfoBasicAdapter personInfoAdapter;
		/**
		 * The adapter receives the host activity as its click listener, so row clicks reach
		 * UserSetupActivity.onViewClick.
		 */
		private void makeListItems(ArrayList<PersonInfoGroupItem> al){
			try {
				personInfoAdapter = new PersonInfoBasicAdapter(activity,al);
				personInfoAdapter.setListItemOnclickListener((ClickViewListener)activity);

				listView.setAdapter(personInfoAdapter);

				personInfoAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.getMessage();
			}
		}

		/**
		 * Builds a single group of four rows in fixed order: avatar, nickname, region, signature.
		 * Each row's shown value is the first entry of alSub, which the editors and putBack read
		 * and replace.
		 */
		final void setListView(GetUserAccountResult result){
			makeHeader();
			ArrayList<PersonInfoGroupItem> al = new ArrayList<PersonInfoGroupItem>();
			al.clear();
			PersonInfoGroupItem item;

		    //define item
			PersonInfoGroupItem.Item item_Data;

			//基本信息
			item = new PersonInfoGroupItem();
			item.groupName = "基本";
			item.showBottomButton = false;
			// The index picks the row: for example i=1 gives the nickname row, and a null
			// publishedname is shown as an empty string, while a null livinglocname is stored as
			// null.
			for(int i = 0; i < 4; i++){
				item_Data = new PersonInfoGroupItem.Item();
				item_Data.itemName = "";
				item_Data.icon = "";
				item_Data.alSub.clear();
				if (i == 0){
					//头像
					item_Data.itemName = "头像";
					// The avatar row keeps its picture in icon and an empty string as its value,
					// so its savedValue is that empty string.
					item_Data.icon = result.profile.profilePicture;
					item_Data.alSub.add("");
				}else if (i == 1){
					//昵称
					item_Data.itemName = "昵称";
					String publishedname="";
					if(result.profile.publishedname!=null){
						publishedname=result.profile.publishedname;
					}
					item_Data.alSub.add(publishedname);
				} else if(i == 2) {
					//地区
					item_Data.itemName = "地区";
					item_Data.alSub.add(result.profile.livinglocname);
				} else if(i == 3){
					//个性签名
					item_Data.itemName = "个性签名";
					String statusmessage="";
					if(result.profile.statusmessage!=null){
						statusmessage=result.profile.statusmessage;
					}
					item_Data.alSub.add(statusmessage);
				}
				item.al.add(item_Data);
			}
			al.add(item);
			makeListItems(al);

		}
	}

	public static final int HEADICONCHAGE = 0x01;
	// 编辑页面的请求码
	public static final int ENTER_TEXT_PUBLISHEDNAME = 10;
	public static final int ENTER_TEXT_STATUSMESSAGE = 11;
	public static final int EDIT_CITY = 12;


	/**
	 * Set to true once a new avatar has been returned.
	 */
	public static Boolean inSd=false;
	/**
	 * Rows are matched by their itemName text, so the names here must equal the ones set in
	 * setListView. For example, tapping the nickname row showing "Tom" opens EnterTextActivity
	 * with text "Tom" and request code 10.
	 */
	@Override
	public void onViewClick(View convertView) {
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter stores the row's MyObject as the view's tag; the whole tap path
				// depends on it.
				PersonInfoBasicAdapter.MyObject myObj = (PersonInfoBasicAdapter.MyObject)v.getTag();
				UserSetupPhotoActivity.myObject = myObj;
				// Recorded before any editor opens, so a failed save later can put this value
				// back.
				placeholderFragment.savedValue = myObj.item.alSub.get(0);
				String title = "";
				//标题
				if(myObj.item.itemName.equals("头像")){
					Intent intent = new Intent(UserSetupActivity.this, UserSetupPhotoActivity.class);
					title = "上传头像";
					intent.putExtra("title", title);
					// The photo screen receives the row's image view through this static field
					// instead of the intent.
					UserSetupPhotoActivity.imageView_headIcon = (ImageView)myObj.pic_view;
					startActivityForResult(intent, HEADICONCHAGE);
				}
				if(myObj.item.itemName.equals("昵称")){//显示编辑界面
					Intent temp=new Intent();
					String text="";
					if(myObj.item.alSub.get(0)!=null){
						text=myObj.item.alSub.get(0).toString();
					}
					temp.putExtra("text", text);
					temp.putExtra("actionBarTitle", "昵称");
					temp.setClass(UserSetupActivity.this,EnterTextActivity.class);
					startActivityForResult(temp,ENTER_TEXT_PUBLISHEDNAME);
				}
				if(myObj.item.itemName.equals("个性签名")){//显示编辑界面
					Intent temp=new Intent();
					String text="";
					if(myObj.item.alSub.get(0)!=null){
						text=myObj.item.alSub.get(0).toString();
					}
					temp.putExtra("text", text);
					temp.putExtra("actionBarTitle", "个性签名");
					temp.setClass(UserSetupActivity.this,EnterTextActivity.class);
					startActivityForResult(temp,ENTER_TEXT_STATUSMESSAGE);
				}
				if(myObj.item.itemName.equals("地区")){//显示编辑界面
					Intent temp=new Intent();
					String text="";
					if(myObj.item.alSub.get(0)!=null){
						text=myObj.item.alSub.get(0).toString();
					}
					temp.putExtra("text", text);
					temp.putExtra("actionBarTitle", "地区");
					temp.setClass(UserSetupActivity.this,EditCityActivity.class);
					startActivityForResult(temp,EDIT_CITY);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no intent, such as leaving an editor without a result, is ignored.
		if(data != null){
			// The text rows are only handled when the editor returned flag 1; a missing flag reads
			// as 0.
			int flag = data.getIntExtra("flag",0);
			if(requestCode == HEADICONCHAGE && resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "head change", Toast.LENGTH_SHORT).show();
				data.getStringExtra("sdpath");
				String newUrl = data.getStringExtra("newUrl");
				// Stores the new avatar URL under ICON, the same key onCreate reads as headIcon.
				session.putSessionInfo("ICON", newUrl);
				inSd = true;
				UserSetupPhotoActivity.myObject.item.icon = newUrl;
				// The fragment's adapter exists only after the profile request has succeeded. A
				// result arriving before then (the screen was recreated) has no list to redraw; the
				// reload shows the server's new avatar.
				if (placeholderFragment.personInfoAdapter != null) {
					placeholderFragment.personInfoAdapter.notifyDataSetChanged();
				}
				// Other screens are notified through AndroidMethod's two broadcast helpers, both
				// given the value 100.
				AndroidMethod.sendSetupChangeBroadcast(this, 100);
				AndroidMethod.sendSetupChangeBroadcastFragment(this, 100);
				placeholderFragment.isBack=1;
			}
			if(flag==1) {
				// Each text editor's request code is passed straight to setUserAccountProfile,
				// which uses it to choose the field to send.
				if (requestCode == ENTER_TEXT_PUBLISHEDNAME && resultCode == Activity.RESULT_OK) {
					// The row's shown text is replaced before the server call; a save that fails
					// or is refused puts the old text back.
					UserSetupPhotoActivity.myObject.item.alSub.clear();
					String result = data.getStringExtra("result");
					if(result.length() == 0) result = ("");
					UserSetupPhotoActivity.myObject.item.alSub.add(result);
					// Depends on placeholderFragment.savedValue having been set by the tap that
					// opened this editor.
					placeholderFragment.setUserAccountProfile(10, result);
				}
				if (requestCode == ENTER_TEXT_STATUSMESSAGE && resultCode == Activity.RESULT_OK) {
					UserSetupPhotoActivity.myObject.item.alSub.clear();
					String result = data.getStringExtra("result");
					if(result.length() == 0) result = ("");
					UserSetupPhotoActivity.myObject.item.alSub.add(result);
					placeholderFragment.setUserAccountProfile(11, result);
				}
				if (requestCode == EDIT_CITY && resultCode == Activity.RESULT_OK) {
					UserSetupPhotoActivity.myObject.item.alSub.clear();
					String result = data.getStringExtra("result");
					if(result.length() == 0) result = ("");
					UserSetupPhotoActivity.myObject.item.alSub.add(result);
					placeholderFragment.setUserAccountProfile(12, result);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
