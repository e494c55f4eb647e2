/*
 * Shows the user's contact list, read from a local ORMLite table when it has rows and otherwise
 * fetched from the server by sending the phone's address-book entries, with each server reply
 * written back to that table. Contacts are sorted by the head character of their first letter.
 * They sit in friendsAll behind two fixed rows (new friends, group chat), and alphaIndex indexes
 * them by letter for the side letter bar. A search popup filters the same adapter, and closing it
 * restores the full list from friends. When started with a text_font extra, tapping a contact asks
 * to forward that text, or an image built from it, instead of opening a chat.
 */
package com.jalridor.wfp.contact;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.wfp.AddFriendActivity;
import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.FriendsRequestActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.contact.OwnListView.OnTouchingLetterChangedListener;
import com.jalridor.wfp.contact.next.ContactNew;
import com.jalridor.wfp.contact.next.ContactNewDatabaseHelper;
import com.jalridor.wfp.issuenews.RemindGroupActivity;
import com.jalridor.wfp.entity.DelContactResponse;
import com.jalridor.wfp.entity.DelContactRuquest;
import com.jalridor.wfp.entity.UsersByContactsNewResponse;
import com.jalridor.wfp.entity.UsersByContactsNewResponse.ChatMsg;
import com.jalridor.wfp.entity.UsersByContactsNewResponse.ContactMsgNew;
import com.jalridor.wfp.entity.UsersByContactsRequest;
import com.jalridor.wfp.entity.UsersByContactsRequest.MobileContact;
import com.jalridor.wfp.inter_face.ChatListener;
import com.jalridor.wfp.newgroup.NewGroupActivity;
import com.jalridor.wfp.rest.CommentRequest;
import com.jalridor.wfp.rest.CommentResponse;
import com.jalridor.wfp.rest.ContactListNewResponse;
import com.jalridor.wfp.ui.listener.OnRefreshChatOverListener;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 通讯录
 * 
 */
public class ContactListActivity extends Activity implements OnRefreshChatOverListener,OnClickListener,OnDismissListener{
	/**
	 * Maps a section letter to the index in friends of the first contact in that section; sortList
	 * replaces it on every sort and the letter bar listener reads it.
	 */
	HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
	LinearLayout plus_actionBar; // 添加好友..
	private String endpoint;
	private WPService restService;
	HashMap<String, ContactListNewResponse.User> map; // 导航时需要动态变化
	ArrayList<ContactListNewResponse.User> result = null;
	/**
	 * Keyed by username plus the contact's index before sorting, so two contacts with the same
	 * name get distinct keys; sortList rebuilds it on every sort.
	 */
	HashMap<String, ContactNew> map_friend; // 通讯录信息
	
	private Dao<ContactNew, Integer> stuDao;
	/**
	 * Rows read from the local contact table when the screen opens.
	 */
	List<ContactNew> students;
	
	// 导航信息
	OverlayThread overlayThread; // 导航的显示判断线程
	TextView overlay; // 导航显示
	Handler handler; // 导航之后的延迟加载
	private static final String TAG = ContactListActivity.class.getSimpleName();
	/**
	 * One adapter instance serves both the main list and the search result list, so filtering
	 * changes what both show until friendsAll is rebuilt.
	 */
	MyAdapter adapter;
	/**
	 * Sort keys (username plus original index) in the order init produced.
	 */
	List<String> list_data;

	/**
	 * For each sorted index, the letter where a new section starts, or null inside a section.
	 */
	String strings[];
	/**
	 * Results of the last docId query and of the full-match query; doneDb reads them right after
	 * the search methods fill them.
	 */
	List<ContactNew> infos, infos1;
	private String[] title = { "添加好友", "发起群聊" };
	/**
	 * Count string from the itemCount extra, handed to each new MyAdapter; reloadBuddyList lowers
	 * it by one.
	 */
	private String viewFont_count;
	private View alphaView;
	private int statusBarHeight;
	List<Friend> friendsNew = new ArrayList<Friend>();
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView listView;

	private RelativeLayout titleBarLayout;
	private LinearLayout mainLayout;
	private EditText searchEditText;
	ImageView textView_search;
	private PopupWindow popupWindow1;
	private ListView filterListView;
	private View searchView;
	private TextView cancelTextView;
	/**
	 * Title bar height measured when search opens; the slide up in showSearchBar and the slide
	 * back in resetUI both use it.
	 */
	private int moveHeight;
	private String img;
	CustomListView lv_friend;
	private Boolean loadKey=true;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * Stays 0 until the first pull-to-refresh finishes its wait; initData shows the loading
	 * animation only while it is 0.
	 */
	private int loadStatus=0;
	private SessionManager session;
	private String sessionId,login_id;
	OwnListView ownListView;
	/**
	 * Contacts converted from the latest server reply; setContactMsgNew appends to it, so every
	 * caller of initData clears it first.
	 */
	List<ContactNew> list_cnew=new ArrayList<ContactNew>();
	/**
	 * Sorted contacts without the two fixed rows; the source for filtering and for restoring the
	 * list after a search.
	 */
	List<ContactNew> friends;
	/**
	 * List behind the adapter: the two fixed rows at indexes 0 and 1, then contacts, so list
	 * position p is read as friendsAll[p - 1].
	 */
	List<ContactNew>friendsAll;
	private CharacterParser characterParser;
	/**
	 * Static so other screens can read the forwarding data: base64string holds the encoded image
	 * built from text_font and docId_wp the chosen recipient's docId.
	 */
	public static String base64string,docId_wp;
	/**
	 * Text passed in for forwarding; when it is non-null, tapping a contact leads to the send
	 * dialog instead of a chat.
	 */
	public static String text_font;
	private View rootView;
	private  ChatListener chatListener;
	Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Publishes this instance through CommonField so other code can reach it.
		CommonField.contactListActivity=this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | 
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		session = new SessionManager(getApplicationContext());
		// The server endpoint, session id and user id come from the stored session, and the
		// Retrofit service is bound to that endpoint once, here.
		endpoint = session.getUserDetails().get("Domain");
		sessionId=session.getUserDetails().get("SessionId");
		
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setLogLevel(RestAdapter.LogLevel.NONE)
		.setEndpoint(endpoint)
		.build();
		restService = restAdapter.create(WPService.class);
        login_id=session.getUserDetails().get("IdUser");
		Intent it1=getIntent();
		viewFont_count=it1.getStringExtra("itemCount");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_contact_head_search);
		// Wires the custom action bar views and builds the search popup; it must run after
		// setCustomView so the lookups find the inflated views.
		setActionBar(actionBar);
		overlayThread = new OverlayThread();
		handler = new Handler();
		// The overlay has to exist before the letter bar listener below can show it.
		initOverlay();
		lv_friend = (CustomListView)findViewById(R.id.listview);
		// loadKey stops a second pull-to-refresh from starting while one is running. It is set
		// back to true when initData's request ends.
		lv_friend.setOnRefreshListener(new CustomListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if(loadKey==true){
						loadKey=false;
						loadData(0);
					}
				}
			});
		// Local rows are shown without a network call; only an empty or unreadable table triggers
		// initData here, and later server fetches come from pull-to-refresh.
		students = queryListViewItem();
		if(students!=null&&students.size()>0){
			   students=sortList(students);
			   doneFriendToFriendAll(students);
			   adapter= new MyAdapter(this, friendsAll, viewFont_count);
			   lv_friend.setAdapter(adapter);
			   AndroidMethod.doGifView(rootView,false);
		}else{
			initData();
		}
		
		Intent it=getIntent();
		text_font=it.getStringExtra("text_font");
		img=it.getStringExtra("img");
		// Only the exact value "img" starts the background encoding of text_font into
		// base64string.
		if(img!=null&&img.equals("img")){
			doneThread();
		}
		// Captures the listener currently held in CommonField; later changes to that field are not
		// seen by this activity.
		getListner(CommonField.chatListener);
		
		lv_friend.setOnItemLongClickListener(new OnItemLongClickListener(){
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header and 1 and 2 are the fixed rows, so contacts start
				// at 3 and are read as friendsAll[position - 1].
				if(position>2){
                   String name=friendsAll.get(position-1).getUsername();
                   // Null fields become empty strings so the extras and the equals check below
                   // never see null.
                   if(name==null){
                	   name="";
                   }
                   String your_mobile=friendsAll.get(position-1).getMobilenum();
                   if(your_mobile==null){
                	   your_mobile="";
                   }
                   String your_email=friendsAll.get(position-1).getPersonalemail();
                   if(your_email==null){
                	   your_email="";
                   }
                   String your_contact_id=friendsAll.get(position-1).getYour_contact_id();
                   if(your_contact_id==null){
                	   your_contact_id="";
                   }
                   // An empty your_contact_id opens AddContactActivity to add the person to the
                   // phone's contacts; any other value only shows a toast that the entry is
                   // already there.
                   if(your_contact_id.equals("")){
                	   Intent intent=new Intent(ContactListActivity.this,AddContactActivity.class);
                       intent.putExtra("your_name", name);
                       intent.putExtra("your_mobile", your_mobile);
                       intent.putExtra("your_email", your_email);
                	   startActivity(intent);
                   }else{
                	   Toast.makeText(ContactListActivity.this, "手机通讯录里已存在", Toast.LENGTH_SHORT).show();  
                   }
				}
				// Returning true consumes the long press, so the normal item click does not fire
				// after it.
				return true;
			}
			});
		
		lv_friend.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    onClickItem(position);
			}

		});
		
		ownListView= (OwnListView) findViewById(R.id.ownlist);
		ownListView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// alphaIndex holds only the letters that start at least one contact. Its value is
				// the index in the sorted friends list; the list shows its header and the two
				// fixed rows before it.
				if (alphaIndex.get(s) != null) {
					// For example, if letter B starts at friends index 4, the list scrolls to
					// position 7.
					int position = alphaIndex.get(s) + 3;
					lv_friend.setSelection(position);
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					// Cancelling the pending hide keeps the letter visible for the full delay
					// after the latest touch.
					handler.removeCallbacks(overlayThread);
					// 延迟1.5秒后执行，让overlay为不可见
					handler.postDelayed(overlayThread, 1500);
				} else {
					// A letter with no contacts is still shown, plus a toast; no pending hide is
					// cancelled here, so an earlier one may hide it sooner.
					overlay.setText(s);
					overlay.setVisibility(View.VISIBLE);
					Toast.makeText(ContactListActivity.this, "无", Toast.LENGTH_SHORT).show();
					handler.postDelayed(overlayThread, 1500);

				}
			}
		});
		// Registers this activity in two shared lists held by CommonField.
		CommonField.listActivity.add(this);
		CommonField.listActivity1.add(this);
	}

	/**
	 * Opens the contact DAO, kept in stuDao for the later writes in doneDb, and reads every row;
	 * on SQLException it returns whatever students already held, which is null on the first call.
	 */
	private List<ContactNew> queryListViewItem() {
		try {
	        stuDao = ContactNewDatabaseHelper.getDatabaseHelper(this).getStudentDao();
	        students = stuDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return students;
   }

	/**
	 * Sends the phone's address book to the server and rebuilds the list from the reply. Retrofit
	 * delivers these callbacks on the main thread, so they update views directly, and both
	 * outcomes set loadKey back to true and end the refresh animation.
	 */
	private void initData() {
		if(loadStatus==0){
			AndroidMethod.doGifView(rootView, true);
		}
		// Phone contacts are reread on each call and stored in a static field that
		// setUsersByContactsRequest reads next.
		MobileContactReceiver.mobileContacts = AndroidMethod.fetchContactInformationV2(getContentResolver());
		UsersByContactsRequest request=new UsersByContactsRequest();
		setUsersByContactsRequest(request);
		restService.getContactNew(sessionId, request, new retrofit.Callback<UsersByContactsNewResponse>(){
			@Override
			public void failure(RetrofitError error) {
				loadKey=true;
				lv_friend.onRefreshComplete();
				AndroidMethod.doGifView(rootView, false);
				Toast.makeText(getApplicationContext(), "加载失败"+ error.getCause(), Toast.LENGTH_LONG).show();  
			}
			@Override
			public void success(UsersByContactsNewResponse usersResponse,
					Response response) {
				List<ContactMsgNew> list_c = usersResponse.getItems();
				// A null item list leaves the current adapter and list in place, but the success
				// toast below is still shown; an empty one still shows the two fixed rows.
				if (list_c != null) {
					setContactMsgNew(list_c);
					// Since list_cnew was emptied before this request, it now holds only this
					// reply's contacts, which sortList orders and indexes.
					list_cnew = sortList(list_cnew);
					doneFriendToFriendAll(list_cnew);
					// A new adapter is built over the new friendsAll rather than updating the old
					// one.
					adapter = new MyAdapter(ContactListActivity.this, friendsAll, viewFont_count);
					lv_friend.setAdapter(adapter);
				}
				loadKey=true;
				lv_friend.onRefreshComplete();
				AndroidMethod.doGifView(rootView, false);
				Toast.makeText(getApplicationContext(), "加载成功！", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Orders contacts by init's key and fills alphaIndex and strings with the first index of each
	 * new letter. Example: if the heads of the sorted names are A, A, B, C, alphaIndex becomes
	 * {A=0, B=2, C=3} and strings becomes [A, null, B, C].
	 */
	protected List<ContactNew> sortList(List<ContactNew> list_cnew2) {
		list_data = new ArrayList<String>();
		map_friend = new HashMap<String, ContactNew>();
		for (int i = 0; i < list_cnew2.size(); i++) {
			// Appending the index keeps keys unique: two contacts named Li at indexes 0 and 3 get
			// keys Li0 and Li3. By Java string conversion a null username gives a key such as
			// null0.
			list_data.add(list_cnew2.get(i).getUsername()+i);
			map_friend.put(list_cnew2.get(i).getUsername()+i, list_cnew2.get(i));
		}
		friends = new ArrayList<ContactNew>();
		alphaIndex = new HashMap<String, Integer>();
		// The keys are copied into an array because init sorts an array in place.
		String list_string[] = new String[list_data.size()];
		for (int i = 0; i < list_data.size(); i++) {
			list_string[i] = list_data.get(i);
		}
		list_data = null;
		list_data = init(list_string);
		for (int j = 0; j < list_data.size(); j++) {
			   // Map lookups turn the sorted keys back into contact objects.
			   friends.add(map_friend.get(list_data.get(j)));
		}
		strings = new String[friends.size()];
		for(int i = 0; i < friends.size(); i++) {
			String namewp = friends.get(i).getUsername();
			// A contact with a null or empty name gets no section letter.
			if(namewp != null && namewp.length() > 0) {
				char letter = util.getPinYinHeadChar(friends.get(i).getUsername()).toUpperCase().substring(0,1).charAt(0);
				String currentLetter = letter + "";
				currentLetter = currentLetter.toUpperCase();
				String lastLetter = "";
				String pinstr = "";
				// lastLetter stays empty for the first contact and after an unnamed one, so those
				// always start a new section.
				if(i - 1 >= 0) {
					pinstr = friends.get(i - 1).getUsername();
				}
				if(pinstr != null && pinstr.length() > 0) {
					if(i - 1 >= 0) {
						letter = util.getPinYinHeadChar(friends.get(i - 1).getUsername()).toUpperCase().substring(0,1).charAt(0);
						lastLetter = letter + "";
						lastLetter = lastLetter.toUpperCase();
					} else{
						lastLetter = "";
					}
				}            		
				if(!lastLetter.equals(currentLetter)) {
					// If a letter reappears after a different one, put overwrites the index stored
					// for its earlier section.
					alphaIndex.put(currentLetter, i);
					strings[i] = currentLetter;
				}
			}
		}
		return friends;
	}

	/**
	 * Exchange sort on the array itself: each slot i takes the smallest remaining key, compared
	 * only by util.getPinYinHeadChar of the key's first character. It makes about n²/2
	 * comparisons, e.g. 19,900 for 200 contacts. Example: heads C, A, B become A, C, B after i=0
	 * and A, B, C after i=1.
	 */
	public List<String> init(String[] strings) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			for (int j = i + 1; j < strings.length; j++) {
				if (util.getPinYinHeadChar(strings[j].substring(0, 1)).compareTo(util.getPinYinHeadChar(strings[i].substring(0, 1)))< 0) {
					String temp = strings[j];
					strings[j] = strings[i];
					strings[i] = temp;
				}
			}
		}
		for (int i = 0; i < strings.length; i++) {
			list.add(strings[i]);
		}
		return list;
	}
		
	/**
	 * Converts each server contact to a ContactNew, saves or updates it in the local table through
	 * doneDb, and appends it to list_cnew.
	 */
	protected void setContactMsgNew(List<ContactMsgNew> list_c) {
		for (ContactMsgNew item : list_c) {
			ContactNew cn = new ContactNew();
			cn.setId_user(item.getId_user());
			cn.setUsername(item.getUsername());
			cn.setSurname(item.getSurname());
			cn.setFirstname(item.getFirstname());
			cn.setPublishedname(item.getPublishedname());
			cn.setMobilenum(item.getMobilenum());
			cn.setSelfdesc(item.getSelfdesc());
			String statusmessage=item.getStatusmessage();
			// A null or empty status becomes "", so the stored value and the value compared in
			// searchDataByContactNew are the same string.
			if(statusmessage!=null&&statusmessage.length()>0){
				cn.setStatusmessage(statusmessage);
			}else{
			    cn.setStatusmessage("");
			}
			cn.setLivinglocname(item.getLivinglocname());
			cn.setPersonalemail(item.getPersonalemail());
			cn.setDob(item.getDob());
			cn.setGender(item.getGender());
			List<String> list_contactindexs = item.getContact_indexes();
			// Only the first element of each multi-valued list is kept; a null or empty list
			// leaves the field unset.
			if (list_contactindexs != null && list_contactindexs.size() > 0) {
				cn.setContact_indexes(list_contactindexs.get(0));
			}
			List<String> list_contactids = item.getContact_ids();
			if (list_contactids != null && list_contactids.size() > 0) {
				cn.setContact_ids(list_contactids.get(0));
			}
			boolean isFriend=item.isFriend();
			// The boolean flag is stored as the string "1" or "0", the form searchDataByContactNew
			// compares against.
			if(isFriend){
			    cn.setIsFriend("1");
			}else if(!isFriend){
				cn.setIsFriend("0");
			}
			cn.setYour_contact_id(item.getYour_contact_id());
			cn.setYour_name(item.getYour_name());
			String docId=item.getDocId();
			cn.setDocid(docId);
			List<String> list_personalemails = item.getYour_personalemails();
			if (list_personalemails != null && list_personalemails.size() > 0) {
				cn.setYour_personalemails(list_personalemails.get(0));
			}
			List<String> list_mobilenums = item.getYour_mobilenums();
			if (list_mobilenums != null && list_mobilenums.size() > 0) {
				cn.setYour_mobilenums(list_mobilenums.get(0));
			}
			ChatMsg chat=item.getChat();
			// Chat fields are copied only when non-empty.
			String last_enterdate=chat.getLast_enterdate();
			if(last_enterdate!=null&&last_enterdate.length()>0){
			    cn.setLast_enterdate(last_enterdate);
			}
			String last_crmk=chat.getLast_crmk();
			if(last_crmk!=null&&last_crmk.length()>0){
				cn.setLast_crmk(last_crmk);
			}
			String last_forumnoteid=chat.getLast_forumnoteid();
			if(last_forumnoteid!=null&&last_forumnoteid.length()>0){
			    cn.setLast_forumnoteid(last_forumnoteid);
			}
			String profilePicUrl = item.getProfilePic();
			if(profilePicUrl != null&&profilePicUrl.length()>0) {
				// Fixed 120 by 120 size parameters are appended to a non-empty picture URL; an
				// empty one is stored as "".
				cn.setProfilePic(item.getProfilePic()+"&height=120&width=120");
			}else{
				cn.setProfilePic("");
			}
			// Each contact is persisted before it is added to the in-memory list.
			doneDb(docId,cn);
			list_cnew.add(cn);
		}
	}
	
	/**
	 * Inserts or refreshes the stored row for this docId. No row means create; existing rows are
	 * updated only when none matches all five compared fields. Example: a contact whose status
	 * text changed finds its docId row but no full match, so the first row takes the new values.
	 */
	private void doneDb(String docId, ContactNew cn) {
		infos=searchDataByDocId(docId);
		if(infos != null && infos.size() > 0){
			infos1=searchDataByContactNew(cn);
			if (infos1 == null || infos1.size() <= 0) {
				updateDb(infos, cn);
			}
		}else{
			try {
				stuDao.create(cn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites only username, profile picture, status message and friend flag on the first row
	 * found; other stored columns keep their old values.
	 */
	private void updateDb(List<ContactNew> infos2, ContactNew cn) {
		ContactNew item_change=infos2.get(0);
		item_change.setUsername(cn.getUsername());
		item_change.setProfilePic(cn.getProfilePic());
		item_change.setStatusmessage(cn.getStatusmessage());
		item_change.setIsFriend(cn.getIsFriend());
		try {
			stuDao.update(item_change);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for a row equal to cn on docId, username, friend flag, status message and picture; on
	 * SQLException the previous infos1 contents are returned.
	 */
	private List<ContactNew> searchDataByContactNew(ContactNew cn) {
		try {
			QueryBuilder<ContactNew, Integer> builder = stuDao.queryBuilder();
			String docId=cn.getDocid();
			String username=cn.getUsername();
			String is_friend=cn.getIsFriend();
			String statusmessage=cn.getStatusmessage();
			String profilePic=cn.getProfilePic();
			builder.where().eq("docId", docId).and().eq("username", username)
			               .and().eq("isFriend", is_friend)
			               .and().eq("statusmessage", statusmessage).and().eq("profilePic", profilePic);
			infos1 =builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return infos1;	
	}
	
	/**
	 * Returns all rows with this docId; on SQLException the previous infos contents are returned.
	 */
	private List<ContactNew> searchDataByDocId(String docId) {
		try {
			QueryBuilder<ContactNew, Integer> builder = stuDao.queryBuilder();
			builder.where().eq("docId", docId);
			infos =builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return infos;
	}
	
	/**
	 * Builds one MobileContact per phone contact with a trimmed contact id, a list of zero or one
	 * email and a list holding the single number; with no phone contacts the request carries an
	 * empty list.
	 */
	private void setUsersByContactsRequest(UsersByContactsRequest request) {
		List<MobileContact> list=new ArrayList<MobileContact>();
		List<Contacts> list_contact = MobileContactReceiver.mobileContacts;
		if(list_contact!=null&&list_contact.size()>0){
			for(Contacts item:list_contact){
				MobileContact  c=new MobileContact();
				c.setContact_id(item.getContact_id().trim());
				List<String> emails=new ArrayList<String>();
				String email=item.getEmail();
				if(email!=null&&email.length()>0){
					emails.add(email);
				}
				c.setPersonalemails(emails);
				c.setName(item.getName());
				List<String> mobiles=new ArrayList<String>();
				mobiles.add(item.getNumber());
				c.setMobilenums(mobiles);
				list.add(c);
			}
			
		}
		request.setContacts(list);
	}
	
	/**
	 * Posted to handler rather than started as its own thread, so it hides the overlay on the main
	 * thread.
	 */
	public class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Starts a fresh list with the two fixed rows, then appends the given contacts, keeping the
	 * index layout that onClickItem relies on.
	 */
	private void doneFriendToFriendAll(List<ContactNew> list_cnew2) {
		friendsAll=new ArrayList<ContactNew>();
		setFriendList();
		for(ContactNew item:list_cnew2){
			friendsAll.add(item);
		}
		
	}
	
	/**
	 * Builds the forwarding image off the main thread; base64string is set when the runnable
	 * finishes.
	 */
	private void doneThread() {
		   new Thread(Thread_initData).start();
    }
	
	Runnable Thread_initData = new Runnable() {
		@Override
		public void run() {
			// Renders text_font to a bitmap and encodes it; the static result is read by the send
			// dialog in onClickItem.
			bitmap = AndroidMethod.getBitmap(text_font);
            base64string = AndroidMethod.bitmapToBase64(bitmap);
    		Message msg = new Message();
    		msg.what =1;
    		handler1.sendMessage(msg);
		}
	};
    
	Handler handler1=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		int what = msg.what;
    		switch (what) {
			case 1:
				break;

			default:
				break;
			}
    	}
    };
     
	private void getListner(ChatListener chatListener2) {
		chatListener=chatListener2;
	}
     
	/**
	 * Looks up the action bar's custom views and builds the search popup once; showSearchBar and
	 * dismissPopupWindow reuse popupWindow1, searchEditText and filterListView.
	 */
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		plus_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.plus_actionBar);
		plus_actionBar.setOnClickListener(actionBarListener);
		// filterData needs characterParser for its second match test.
		characterParser=CharacterParser.getInstance();
		textView_search=(ImageView)actionBar.getCustomView().findViewById(R.id.textView_search);
		textView_search.setOnClickListener(this);
		mainLayout=(LinearLayout)actionBar.getCustomView().findViewById(R.id.main);
		titleBarLayout=(RelativeLayout)actionBar.getCustomView().findViewById(R.id.title_bar_layout);
		//初始化searchView
		searchView=LayoutInflater.from(this).inflate(R.layout.popup_window_search, null);
		searchEditText=(EditText) searchView.findViewById(R.id.popup_window_et_search);
		searchEditText.setFocusable(true);
		searchEditText.addTextChangedListener(new TextWatcher(){

			
           public void onTextChanged(CharSequence s, int start, int before, int count) {
        	   // Empty text shows alphaView and hides the results; the same branch runs when
        	   // dismissPopupWindow or onDismiss clears the text.
        	   if(s.toString().equals("")){
        		   alphaView.setVisibility(View.VISIBLE);
        		   filterListView.setVisibility(View.GONE);
        	   }else{
        		   try{
        			   alphaView.setVisibility(View.GONE);
            		   filterListView.setVisibility(View.VISIBLE);
            		   // With no contacts loaded nothing is filtered and the result list stays as
            		   // it was.
            		   if(friendsAll!=null&&friendsAll.size()>0){
 	        			  //根据输入框输入值的改变来过滤搜索
 	                      filterData(s.toString());
 	        		   }
        		   }catch(Exception e){
        			  
        		   }
        	   }
           }
           
   		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		   }

		   public void afterTextChanged(Editable s) {
		   }
		});
		
		cancelTextView=(TextView)searchView.findViewById(R.id.popup_window_tv_cancel);
		cancelTextView.setOnClickListener(this);
		filterListView=(ListView)searchView.findViewById(R.id.popup_window_lv);
		filterListView.setOnItemClickListener(new OnItemClickListener(){
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	   // The result list has no header, so the position is shifted by one to match
        	   // onClickItem's friendsAll[position - 1] reading; result row 0 is the new friends
        	   // row and opens FriendsRequestActivity.
        	   onClickItem(position+1);
        }});
		alphaView=searchView.findViewById(R.id.popup_window_v_alpha);
		alphaView.setOnClickListener(this);
		// Full-screen, focusable popup; its dismissal calls this activity's onDismiss.
		popupWindow1=new PopupWindow(searchView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(true);
		popupWindow1.setTouchable(true);
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());
		popupWindow1.setOnDismissListener(this);
	}
	/**
	 * Refills friendsAll with the two fixed rows and the contacts from friends whose name contains
	 * the text or whose characterParser.getSelling value starts with it; both tests are
	 * case-sensitive. For example, "Li" matches a contact named "Xiao Li" by the substring test.
	 * The main list shares this adapter, so it shows the filtered rows too until the list is
	 * restored.
	 */
	private void filterData(String filterStr) {
	  List<ContactNew> filterDateList = new ArrayList<ContactNew>();
	  if(friendsAll!=null&&friendsAll.size()>0){
		  friendsAll.clear();
	  }
	  if(TextUtils.isEmpty(filterStr)){
		    filterDateList=friends;
	  }else{
		    filterDateList.clear();
		    for(ContactNew sortModel : friends){
		        String name = sortModel.getUsername();
		        if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
		            filterDateList.add(sortModel);
		        }
		    }
	  }
	  setFriendList();
	  for(ContactNew item:filterDateList){
		  friendsAll.add(item);
	  }
	  adapter.updateListView(friendsAll);
	  filterListView.setAdapter(adapter);
	}
	
	/**
	 * Appends the new friends and group chat rows to an existing friendsAll; their empty docId
	 * keeps onClickItem from opening a chat with them.
	 */
	private void setFriendList() {
		for(int i=0;i<2;i++){
	  		 ContactNew friend=new ContactNew();
	  		 if(i==0){
	  			friend.setUsername("新的朋友");
	  		 }else if(i==1){
	  			friend.setUsername("群聊"); 
	  		 }
	  		friend.setProfilePic("");
	  		friend.setLast_crmk("");
	  		friend.setDocid("");
			friendsAll.add(friend);
	  	 }
	}
	
	OnClickListener actionBarListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			case R.id.plus_actionBar:
				// Popup offsets: y is one and a half times the plus button's bottom plus 15 px, x
				// is half the display width. A bottom of 96 px gives y = 96 * 3 / 2 + 15 = 159.
				int height = plus_actionBar.getTop();
				int height1 = plus_actionBar.getBottom();
				int y = height1 * 3 / 2 + 15;
				int x = getWindowManager().getDefaultDisplay().getWidth() / 2;
				showPopupWindow(x, y);
				break;
			default:
				break;
			}
		}
	};
     
	/**
	 * Builds a new menu popup on each call, with group chat at row 0 and add friend at row 1, half
	 * the screen wide and 120 dp tall after conversion to pixels.
	 */
	public void showPopupWindow(int x, int y) {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog, null);
		listView = (ListView) layout.findViewById(R.id.lv_dialog);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		map1.put("text", "发起群聊");
		map2.put("text", "添加好友");
		list.add(map1);
		list.add(map2);
		listView.setAdapter(new SimpleAdapter(this, list, R.layout.text,new String[] { "text" }, new int[] { R.id.tv_text }));
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
		int hight = 120;
		int hightpx = AndroidMethod.dip2px(this, hight);
		popupWindow.setHeight(hightpx);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation((View) findViewById(R.id.plus_actionBar),Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent;
				try {
					// The popup is closed and dropped before the new screen starts.
					popupWindow.dismiss();
					popupWindow = null;
					if (position == 0) {
						/* 发起群聊 */
						intent = new Intent();
						intent.setClass(ContactListActivity.this, RemindGroupActivity.class);
						startActivity(intent);
					} else if (position == 1) {
						/* 添加好友 */
						intent = new Intent();
						intent.setClass(ContactListActivity.this, AddFriendActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}

		});
	}

    /**
     * Adds the letter overlay straight to the window manager as a non-focusable, non-touchable
     * window, so touches pass through to the list below while it shows.
     */
    private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this)
				.inflate(R.layout.overlay_layout, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	@Override
	protected void onDestroy() {
		// The pending hide is removed and the overlay detached because it was added to the window
		// manager directly and would otherwise outlive the activity's window.
		handler.removeCallbacks(overlayThread);
		if (overlay != null && overlay.getParent() != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
		super.onDestroy();
	}
	/**
	 * Called through OnRefreshChatOverListener: lowers the item count by one, e.g. "3" to "2",
	 * then refetches all contacts. A count that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	@Override
	public void reloadBuddyList() {
		if(viewFont_count!=null&&viewFont_count.trim().length()>0){
			viewFont_count=String.valueOf(Integer.parseInt(viewFont_count)-1);
		}
		// setContactMsgNew appends, so old entries are cleared first.
		if(list_cnew!=null&&list_cnew.size()>0){
			list_cnew.clear();
		}
		initData();
	}
	/**
	 * This screen takes no action for a read mark.
	 */
	@Override
	public void markReaded(String docId) {
	}
	
	/**
	 * Uploads the image request under fileName to the recipient in to. The success toast needs
	 * both a response and isSuccess; a null response is only logged.
	 */
	private void doneSendPic1(String to,String fileName,CommentRequest commentresuest) { 
        restService.uploadComment(sessionId, to, fileName, commentresuest, new retrofit.Callback<CommentResponse>() {           
            @Override
            public void failure(RetrofitError arg0) {
        	    Toast.makeText(ContactListActivity.this, "发送图片失败！", Toast.LENGTH_LONG).show();  
            }
            @Override
            public void success(CommentResponse commentResponse, Response arg1) {
            	if (commentResponse != null) {
            		if(commentResponse.getIsSuccess()){
            			Toast.makeText(ContactListActivity.this, "发送图片成功！", Toast.LENGTH_LONG).show();
            		}
            	}else{
        			Log.d(TAG, "getDocs Error:" + arg1.toString());
        		} 
            }
        });
    }
	
    /**
     * Waits two seconds on a background thread, then asks myHandler1 on the main thread to finish:
     * type 0 refetches and type 1 ends load-more; other types send nothing.
     */
    public void loadData(final int type) {
		new Thread() {
			public void run() {
				switch (type) {
				case 0:
				default:
					break;
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(type==0){
				    myHandler1.sendEmptyMessage(REFRESH_DATA_FINISH);
			    }else if(type==1){
				    myHandler1.sendEmptyMessage(LOAD_DATA_FINISH);
			    }
			}
		}.start();
	}
    
	/**
	 * Created with the activity on the main thread, so its messages are handled there and may
	 * touch views.
	 */
	private Handler myHandler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				lv_friend.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				// Marking the load as a refresh keeps initData from showing the loading animation
				// over the list.
				loadStatus=1;
				if(list_cnew!=null&&list_cnew.size()>0){
					list_cnew.clear();
				}
				initData();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Handles the search icon and the two ways out of the search popup: the cancel text and a tap
	 * on alphaView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_search:
			showSearchBar();
			break;
		case R.id.popup_window_tv_cancel:
			dismissPopupWindow();
			break;
		case R.id.popup_window_v_alpha:
			dismissPopupWindow();
			break;
		default:
			break;
		}
	}
	/**
	 * Restores the unfiltered list from friends and clears the search text; the dismiss call also
	 * triggers onDismiss, which repeats the restore and slides the title bar back.
	 */
	private void dismissPopupWindow() {
		if(popupWindow1 != null&&popupWindow1.isShowing()) {
			popupWindow1.dismiss();
		}
		doneFriendToFriendAll(friends);
		adapter.updateListView(friendsAll);
		searchEditText.setText("");
	}

	/**
	 * Slides the action bar content up by the title bar's height over 300 ms. Only when the slide
	 * ends does it hide the title bar, show the search popup and raise the keyboard.
	 */
	private void showSearchBar() {
		getStatusBarHeight();
		moveHeight=titleBarLayout.getHeight();
		TranslateAnimation translateAnimation =null;
		translateAnimation=new TranslateAnimation(0,0,0,-moveHeight);
		translateAnimation.setDuration(300);
		mainLayout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TranslateAnimation anim=new TranslateAnimation(0, 0, 0, 0);
				mainLayout.setAnimation(anim);
				titleBarLayout.setVisibility(View.GONE);
				titleBarLayout.setPadding(0, -moveHeight, 0, 0);
				// The status bar height as y offset places the popup just below the status bar.
				popupWindow1.showAtLocation(mainLayout, Gravity.CLIP_VERTICAL, 0, statusBarHeight);
				openKeyboard();
			}
		});
	}
	
	private void openKeyboard() {
		   Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager =
							(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput switches the keyboard's current state, so it shows here only
					// if it was hidden.
					inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 0);
	}
		
	/**
	 * The top of the window's visible frame is the height taken by the status bar above it, or
	 * zero when nothing sits above the window.
	 */
	private void getStatusBarHeight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
	}

	private List<String> getData2() {
		List<String> data = new ArrayList<String>();
		for (int i = 0; i < 100; i++) {
			data.add("搜索数据" + i);
		}
		return data;
	}
	/**
	 * Runs on every dismissal of the search popup: restores the full list once one has been
	 * loaded, clears the search text and slides the title bar back.
	 */
	@Override
	public void onDismiss() {
		if(friends!=null&&adapter!=null){
			doneFriendToFriendAll(friends);
			adapter.updateListView(friendsAll);
		}
		searchEditText.setText("");
		resetUI();
	}
	/**
	 * Undoes showSearchBar: restores the title bar's padding and visibility, then slides the
	 * content down from -moveHeight over 300 ms.
	 */
	private void resetUI() {
		titleBarLayout.setPadding(0, 0, 0, 0);
		titleBarLayout.setVisibility(View.VISIBLE);
		TranslateAnimation translateAnimation = null;
		translateAnimation =new TranslateAnimation(0,0,-moveHeight,0);
		translateAnimation.setDuration(300);
		mainLayout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TranslateAnimation anim=new TranslateAnimation(0, 0, 0, 0);
				mainLayout.setAnimation(anim);
			}
		});
	}
	
	/**
	 * Maps a main-list position to an action. Position 1 opens friend requests and 2 opens group
	 * creation with any forwarding extras. Above 2, a contact with a docId either opens a
	 * one-to-one chat or, when text_font is non-empty, asks to forward it. Position 5, for
	 * example, reads friendsAll[4], the third sorted contact.
	 */
	private void onClickItem(int position){
		if (position == 1) {
			Intent intent = new Intent();
			intent.setClass(this, FriendsRequestActivity.class);
			startActivity(intent);
		}
		if (position== 2) {
			Intent intent = new Intent();
			intent.setClass(this, NewGroupActivity.class);
			if (text_font != null) {
				intent.putExtra("text_font", text_font);
			}
			if (img != null) {
				intent.putExtra("img", img);
			}
			startActivity(intent);
		}
		if(position>2&&friendsAll.get(position-1).getDocid() != null&&!friendsAll.get(position-1).getDocid().equals("")){
			// A null text_font means a plain chat; an empty one leads to no action.
			if(text_font==null){
				Intent intent=new Intent();
				intent.setClass(ContactListActivity.this, ChatActivity.class);
				intent.putExtra("flag","1");  //单聊
				intent.putExtra("to",friendsAll.get(position - 1).getDocid());
				intent.putExtra("userid",friendsAll.get(position - 1).getId_user());
				intent.putExtra("actionbar_name", friendsAll.get(position - 1).getUsername());
				intent.putExtra("appid", "2");
				startActivity(intent);
			}else if(text_font.length() > 0){
				LinearLayout loginLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.zhuanfa_msg_dialog, null);
				String user_name =friendsAll.get(position-1).getUsername();
				String icon=friendsAll.get(position-1).getProfilePic();
				// docId_wp is static and is read by the confirm button below to address the
				// message.
				docId_wp=friendsAll.get(position-1).getDocid();
				TextView zhuanfa_name=(TextView)loginLayout.findViewById(R.id.zhuanfa_name);
				zhuanfa_name.setText(user_name);
				ImageView zhuanfa_headicon=(ImageView)loginLayout.findViewById(R.id.zhuanfa_headicon);
				// Picasso shows the placeholder while loading and on error; an empty URL shows the
				// placeholder directly.
				if(!TextUtils.isEmpty(icon)){
					Picasso.with(ContactListActivity.this).load(icon)
					.placeholder(R.drawable.contact_picture_placeholder)
		            .error(R.drawable.contact_picture_placeholder)
				    .into(zhuanfa_headicon);
				}else{
				    zhuanfa_headicon.setImageResource(R.drawable.contact_picture_placeholder); 
				}
				new AlertDialog.Builder(ContactListActivity.this).setTitle(
                       "确定发送给").setView(loginLayout).setPositiveButton("确定",
                       new DialogInterface.OnClickListener() {
					  @Override
					public void onClick(DialogInterface dialog, int whichButton) {
						  // When a chat listener is registered, the send is delegated to it;
						  // otherwise the prepared Base64 image, or the text, is sent directly. The
						  // activity finishes either way.
						  if(chatListener!=null){
                               if(img==null){
                                     chatListener.flushChat();
                               }else{
                            	   chatListener.flushChatImg();
                               }
						  }else if(img!=null){
							  String fileName="images.jpeg";
         						CommentRequest commentresuest = new CommentRequest();
         						commentresuest
         								.setImageData(base64string);
         						doneSendPic1(docId_wp, fileName,
         								commentresuest);
						  }else{
							  restService.addComment(sessionId, text_font, docId_wp, new retrofit.Callback<CommentResponse>() {
								  @Override
								  public void failure(RetrofitError arg0) {
									  Toast.makeText(ContactListActivity.this, "发送失败！", Toast.LENGTH_LONG).show();
								  }
								  @Override
								  public void success(CommentResponse commentResponse, Response arg1) {
									  if (commentResponse != null && commentResponse.getIsSuccess()) {
										  Toast.makeText(ContactListActivity.this, "发送成功！", Toast.LENGTH_LONG).show();
									  }
								  }
							  });
						  }
						 finish();
					}
				  }).setNegativeButton("取消",
                      new DialogInterface.OnClickListener() {
					// Cancel also closes this screen, so the forwarding flow ends either way.
					public void onClick(DialogInterface dialog,int whichButton) {
						ContactListActivity.this.finish();
					}
				 }).show();
			}
		}
	}
	/**
	 * Asks the server to delete one contact by its user id. On success it calls remove with doc on
	 * friends and friendsAll and redraws; on failure the list is left unchanged.
	 */
	public void delContactInterface(final Friend doc) {
    	DelContactRuquest request=new DelContactRuquest();
    	List<String> idusers=new ArrayList<String>();
    	idusers.add(doc.getId_user());
    	request.setUserids(idusers);
		restService.deleteContact(sessionId, request, new retrofit.Callback<DelContactResponse>(){
			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(ContactListActivity.this, "删除失败！"+error.getCause(), Toast.LENGTH_LONG).show(); 
			}
			@Override
			public void success(DelContactResponse delResponse,
					Response response) {
			    friends.remove(doc);
			    friendsAll.remove(doc);
				adapter.updateListView(friendsAll);
				Toast.makeText(ContactListActivity.this, "删除成功！", Toast.LENGTH_LONG).show(); 
			}
		});
	}
}
