/*
 * Shows the logged-in user's recommended friends in a list grouped by initial letter. onCreate
 * builds a Retrofit `WPService` from the session's Domain and SessionId, loads cached
 * `RecommendFriend` rows for this `login_id` through the ORMLite DAO, and then reads the phone's
 * contacts. If cached rows exist, they are shown at once and a "com.donerecommendfriend" broadcast
 * asks `RecommendFriendReceiver` to refresh the cache in the background. Otherwise the contacts go
 * to the server, and the returned users are stored and shown. `setAdapter` orders the list by
 * initial and fills `alphaIndex`, which the `OwnListView` letter bar reads to jump to a letter
 * while a floating overlay shows that letter for 1.5 seconds.
 */
package com.jalridor.wfp.contact;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.common.CustomProgressDialog;
import com.jalridor.wfp.entity.RecommendFriendResponse;
import com.jalridor.wfp.entity.UsersByContactsRequest;
import com.jalridor.wfpapk.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecommendFriendActivity extends Activity{

	/**
	 * Phone contacts read in `getMobileContact`; they are also published to
	 * `CommonField.mobileContactDetails` so the receiver can build its own request.
	 */
	List<Contacts> beans = new ArrayList<Contacts>();
	CustomListView lv_friend;
	RecommendFriendAdapter adapter;
	/**
	 * Source list for `setAdapter`: either the cached rows themselves or the rows that
	 * `doneResult` appends from a server reply.
	 */
	List<RecommendFriend> friendsNew = new ArrayList<RecommendFriend>();
	private WPService restService;
	private SessionManager session;
	private String sessionId;
	private View rootView;
	private CustomProgressDialog cpd;
	/**
	 * DAO for `RecommendFriend` rows with Integer ids, assigned in `queryListViewItem` and again
	 * in `doneResult`.
	 */
	private Dao<RecommendFriend, Integer> stuDao;
	/**
	 * Cached rows for `login_id`; stays null if the first query throws.
	 */
	List<RecommendFriend> students;
	List<RecommendFriendResponse.UserItem> result;
	private String login_id;
	OwnListView ownListView ;
	/**
	 * Maps an uppercase initial to the position in `friends` of the first friend with that
	 * initial; rebuilt on every `setAdapter`.
	 */
	HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();
	/**
	 * Keys are name plus list index, so duplicate names stay distinct: two friends named "Li" at
	 * indexes 0 and 3 become "Li0" and "Li3".
	 */
	HashMap<String, RecommendFriend> map_friend;
	List<RecommendFriend> friends;
	List<String> list_data;
	TextView overlay;
	/**
	 * Group letter per position in `friends`, or null where the letter repeats the previous
	 * entry's.
	 */
	String[] strings;
	Handler handler;
	OverlayThread overlayThread;
	private String endpoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		rootView =  AndroidMethod.getRootView(this);
		 rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		 AndroidMethod.doGifView(rootView,false);
		
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
		login_id =  session.getUserDetails().get("IdUser");
		lv_friend = (CustomListView) findViewById(R.id.listview);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText("推荐好友");
		setActionBar(actionBar);
		
		//创建Overlay线程
		overlayThread = new OverlayThread();
		//创建handler
		handler = new Handler();
		//初始化Overlay控件
		initOverlay();
		// Must run before `getMobileContact`, which picks cached display or a server request
		// depending on whether `students` has rows.
		students = queryListViewItem();
		getMobileContact();
		
		donePinYin();
	}
	
	/**
	 * Queries by the "login_id" column; on SQLException it returns whatever `students` already
	 * held, which is null on the first call.
	 */
	protected List<RecommendFriend> queryListViewItem()
	{
		 try {
			 stuDao = RecmmendFriendDatabaseHelper.getDatabaseHelper(this).getStudentDao();
			    students = stuDao.queryForEq("login_id", login_id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		return students;
	}
	
	 private void setActionBar(ActionBar actionBar) {
	    LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
	    contact_linear.setOnClickListener(actionBarListener);
	 }
	
	View.OnClickListener actionBarListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case  R.id.back_actionBar:
				RecommendFriendActivity.this.finish();
				break;
			default: break;
			}
		}
	};
	
	/**
	 * `finish()` does not return from this method. After an exception `beans` keeps its empty
	 * initial list, so the check below also shows the toast and calls finish.
	 */
	private void getMobileContact() {
		try{
			beans = AndroidMethod.fetchContactInformationV2(getContentResolver());
		}catch(Exception e){
			Toast.makeText(RecommendFriendActivity.this, "手机权限不允许读通讯录或手机存储无联系人", Toast.LENGTH_SHORT).show();
			this.finish();
		}
		if (beans==null || beans.size() == 0) {
			Toast.makeText(RecommendFriendActivity.this, "手机权限不允许读通讯录或手机存储无联系人", Toast.LENGTH_SHORT).show();
			this.finish();
		}else{
			CommonField.mobileContactDetails = beans;
			if (students!=null && students.size() > 0) {
				// The old `friendsNew` list is emptied before the field is pointed at the cached
				// list, so later appends go into `students` itself.
				if (friendsNew.size() > 0) {
					friendsNew.clear();
				}
				friendsNew = students;
				setAdapter();
				// The action string equals `RecommendFriendReceiver.UPDATE_RECOMMENDFRIENDLIST`,
				// so the receiver re-syncs the cache while the cached list is on screen.
				sendBroadcast("com.donerecommendfriend");
			}else{
				// The dialog is dismissed in both the failure and the success callback of
				// `initcontact`.
				cpd = CustomProgressDialog.createDialog(this);
				cpd.show();
				initcontact();
			}
		}
	}
	
	/**
	 * Only the "com.donerecommendfriend" action is sent; any other argument does nothing.
	 */
	private void sendBroadcast(String updateFriendlist) {
		Intent intent = new Intent();
        if (updateFriendlist.equals("com.donerecommendfriend")) {
			intent.setAction("com.donerecommendfriend");
			sendBroadcast(intent);
		}
	}

	/**
	 * Sends every phone contact to `getRecommendFriend` and, on success, replaces the cached rows
	 * with the reply and redraws the list.
	 */
	private void initcontact() {
		UsersByContactsRequest uus = new UsersByContactsRequest();
		setDate(uus);
		restService.getRecommendFriend(sessionId, uus, new Callback<RecommendFriendResponse>() {
			@Override
			public void failure(RetrofitError error) {
						Toast.makeText(getApplicationContext(),
								"加载失败" + error.getCause(), Toast.LENGTH_LONG).show();
					cpd.dismiss();
			}
			@Override
			public void success(RecommendFriendResponse result, Response response) {
					  cpd.dismiss();
					  // Stored in the field because `doneResult` iterates `this.result` rather
					  // than taking a parameter.
					  RecommendFriendActivity.this.result = result.getItems();
					  // The delete only runs if `students` has rows; this path is reached only
					  // when the cache was empty.
					  if (students !=null &&students.size() > 0) {
						try {
						    stuDao.delete(students);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					  }
					  if (RecommendFriendActivity.this.result != null && RecommendFriendActivity.this.result.size() > 0) {
						  doneResult();
					  }
					  // Runs even for an empty reply, which shows an empty list.
					  setAdapter();
					  Toast.makeText(getApplicationContext(),
								"加载成功", Toast.LENGTH_LONG).show();
				}
		});
	}

	/**
	 * Builds unique keys, sorts them by initial, maps them back to friends, records where each
	 * letter group starts, then binds the adapter.
	 */
	private void setAdapter() {
		
		list_data = new ArrayList<String>();
		map_friend = new HashMap<String, RecommendFriend>();
		for (int i = 0; i < friendsNew.size(); i++) {
			list_data.add(friendsNew.get(i).getName() + i);
			map_friend.put(friendsNew.get(i).getName()+ i, friendsNew.get(i));
		}
		
		friends = new ArrayList<RecommendFriend>();
		alphaIndex = new HashMap<String, Integer>();
		// 把没分组的排序的汉字合并为有序的汉字
		String[] s = new String[list_data.size()];
		for (int j = 0; j < list_data.size(); j++) {
			s[j] = list_data.get(j);

		}
		list_data = null;
		// Sorts the keys by initial; since each key starts with the name, the sort works on names.
		list_data = init(s);

		for (int j = 0; j < list_data.size(); j++) {
			// Rebuilds the friend list in sorted order through the name+index keys.
			friends.add(map_friend.get(list_data.get(j)));
		}

				// Example with initials A, A, B: `alphaIndex` becomes {A:0, B:2} and `strings`
				// becomes [A, null, B].
				strings = new String[friends.size()];
				for (int i = 0; i < friends.size(); i++) {
					String namewp = friends.get(i).getName();
					// Entries with empty names get no letter and no `alphaIndex` entry.
					if (namewp == null || namewp.length() <= 0) {
						continue;
					}
					String pinyin = util.getPinYinHeadChar(friends.get(i)
							.getName());
					String pinTem = pinyin.toUpperCase();
					char currentLetter = pinTem.substring(0, 1).charAt(0);
					String currentStr = (currentLetter + "").toUpperCase();
					String pinstr = "";
					if (i - 1 >= 0) {
						pinstr = friends.get(i - 1).getName();
					}

					String lastStr = "";
					// When the previous name is empty, `lastStr` stays "", so this entry always
					// starts a new group.
					if (pinstr != null && pinstr.length() > 0) {
						if (i - 1 >= 0) {
							String pint = util.getPinYinHeadChar(friends.get(
									i - 1).getName());
							String pint2 = pint.toUpperCase();
							char currentLetter1 = pint2.substring(0, 1).charAt(
									0);
							lastStr = (currentLetter1 + "").toUpperCase();
						} else {
							lastStr = "";
						}
					}

					if (!lastStr.equals(currentStr)) {
						alphaIndex.put(currentStr, i);
						strings[i] = currentStr;
					}
				}
				// 设置Adatper之前为ListView的Item的Header赋值
				adapter = new RecommendFriendAdapter(this, friends);
				lv_friend.setAdapter(adapter);
	}
	
	/**
	 * Exchange sort in O(n²): for each i, it swaps in any later key whose initial compares lower,
	 * then copies the array into a new list. The array passed in is also reordered in place.
	 */
	public List<String> init(String[] strings) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			for (int j = i + 1; j < strings.length; j++) {
				if (util.getPinYinHeadChar(strings[j].substring(0, 1))
						.compareTo(
								util.getPinYinHeadChar(strings[i]).substring(0,
										1)) < 0) {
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
	 * Turns each server `UserItem` into a `RecommendFriend` tagged with `login_id`, inserts it
	 * into the database and appends it to `friendsNew`. An SQLException ends the loop, so items
	 * processed earlier stay stored and listed.
	 */
	protected void doneResult() {
		try {
			this.stuDao = RecmmendFriendDatabaseHelper.getDatabaseHelper(this).getStudentDao();
			for (RecommendFriendResponse.UserItem item : result) {
				RecommendFriend recommendFriend = new RecommendFriend();
				String headurl = item.getProfilePic();
				if (headurl != null && ! headurl.equals("") ) {
					// This assumes the URL already has a query string, since the size parameters
					// are joined with '&'; null or empty URLs stay unchanged.
					headurl = headurl + "&height=120&width=120"; 
				} 
				String id_user = item.getId_user();
				String name = item.getUsername();
				recommendFriend.setHeadurl(headurl);
				recommendFriend.setId_user(id_user);
				recommendFriend.setName(name);
				recommendFriend.setLogin_id(login_id);
				if(recommendFriend!=null){
					//将该好友添加到数据库
					this.stuDao.create(recommendFriend);
				}
				friendsNew.add(recommendFriend);
		    }
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One `MobileContact` per phone contact: a trimmed contact id, the name, one phone number and
	 * an empty email list.
	 */
	private void setDate(UsersByContactsRequest uus) {
		final List<UsersByContactsRequest.MobileContact> list = new ArrayList<UsersByContactsRequest.MobileContact>();
		for (Contacts item : beans) {
			final UsersByContactsRequest.MobileContact c = new UsersByContactsRequest.MobileContact();
			c.setContact_id(item.getContact_id().trim());
			final List<String> emails = new ArrayList<String>();
			c.setPersonalemails(emails);
			c.setName(item.getName());
			final List<String> mobiles = new ArrayList<String>();
			mobiles.add(item.getNumber());
			c.setMobilenums(mobiles);
			list.add(c);
		}
		uus.setContacts(list);
	}
	
	/**
	 * Wires the letter bar to scroll the list and show the touched letter in the overlay.
	 */
	private void donePinYin(){
		ownListView = (OwnListView) findViewById(R.id.ownlist);
		ownListView.setOnTouchingLetterChangedListener(
				new OwnListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 判断手指抬起字母上的字母alphaIndex集合中存在
						if (alphaIndex.get(s) != null) {
							// The +1 offset: for `alphaIndex` {B:2}, touching B selects position
							// 3.
							int position = alphaIndex.get(s) + 1;
							// 改变ListView的位置来模拟字母定位（列表头之后）
							lv_friend.setSelection(position);
							// 显示字母overlay
							overlay.setText(s);
							overlay.setVisibility(View.VISIBLE);
							// 清除上一次的线程
							handler.removeCallbacks(overlayThread);
							// 延时隐藏overlay
							handler.postDelayed(overlayThread, 1500);
						} else {
							overlay.setText(s);
							overlay.setVisibility(View.VISIBLE);
							Toast.makeText(RecommendFriendActivity.this,
									"无", Toast.LENGTH_SHORT).show();
							// The hide is posted without removing earlier ones, so any hide
							// already pending still fires at its own time.
							handler.postDelayed(overlayThread, 1500);
						}

					}
				});
	}
	
	// 初始化Overlay
		private void initOverlay() {
			// Inflated with no parent and added straight to the window as an application window.
			// Because it is not touchable or focusable, touches pass through it; it stays
			// invisible until a letter is touched.
			overlay = (TextView) LayoutInflater.from(this).inflate(
					R.layout.overlay_layout, null);
			overlay.setVisibility(View.INVISIBLE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			WindowManager windowManager = (WindowManager) this
					.getSystemService(WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
		}

		/**
		 * A Runnable posted to `handler`, not a thread of its own; it hides the overlay on the
		 * thread that owns `handler`.
		 */
		public class OverlayThread implements Runnable {
			@Override
			public void run() {
				overlay.setVisibility(View.INVISIBLE);
			}
		}
}
