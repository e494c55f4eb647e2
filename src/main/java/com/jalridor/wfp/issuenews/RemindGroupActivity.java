/*
 * Lets the user pick contacts from the friend list cached in the local database, either to mark
 * who is reminded or to form a chat group. Picks appear as an avatar strip that ends with a
 * "default" placeholder until the fifth pick. setContactToList reads the friends, and setAdapter
 * sorts them by pinyin initial, builds the letter index and binds RemindGroupAdapter, whose
 * checked map is kept in step with checkedList by addToCheckedList and removeByName. A search
 * popup filters the same adapter's data by substring or pinyin prefix. Confirm either returns to
 * the caller in the "issuenews_remind" flow, or creates a doc, adds the picked ids and the current
 * user to its group, and opens a chat screen.
 */
package com.jalridor.wfp.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.chatmsg.ChatMsgGroupActivity;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.contact.CharacterParser;
import com.jalridor.wfp.contact.ContactOperReceiver;
import com.jalridor.wfp.contact.MyFriend;
import com.jalridor.wfp.contact.OwnListView;
import com.jalridor.wfp.contact.util;
import com.jalridor.wfp.contactgroup.HorizontalListView;
import com.jalridor.wfp.entity.AddDocRequest;
import com.jalridor.wfp.entity.AddDocResponse;
import com.jalridor.wfp.entity.AddGroupRequest;
import com.jalridor.wfp.entity.AddGroupResponse;
import com.jalridor.wfp.ormlite.news.DatabaseHelper;
import com.jalridor.wfp.rest.ContactListNewResponse;
import com.jalridor.wfpapk.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for the search icon, the confirm button, the popup's cancel text and
 * its dimmed area, and as the popup's dismiss listener so the title bar slides back when search
 * closes.
 */
public class RemindGroupActivity extends Activity implements View.OnClickListener,PopupWindow.OnDismissListener
{
    private WPService restService;
    private Dao<MyFriend, Integer> stuDao;

    public static String NEEDDELALL = "delAll";
    private View mLoginFormView;
	private View mLoginStatusView;

    public  String from;
    /**
     * Static, so each new instance replaces it and other classes see the current screen's picks.
     * In the remind flow it is the same list object as IssueNewsActivity.al_checkedImg, so edits
     * here show up there.
     */
    public static ArrayList<CheckedImg> checkedList;

	private RemindGroupAdapter adapter;
	public static String docId;

	private RelativeLayout rl_main;

	private CharacterParser characterParser;
	private View rootView;

	OverlayThread overlayThread;
	List<MyFriend> friends;
	List<MyFriend> friendsAll;
	LinearLayout plus_actionBar;
	private TextView textView_title;
	private View searchView;
	private PopupWindow popupWindow1;
	private EditText searchEditText;
	private LinearLayout mainLayout;
	private RelativeLayout titleBarLayout;
	private ListView filterListView;
	private View alphaView;
	private TextView cancelTextView;
	private int moveHeight;
	String[] strings;
	private SessionManager session;
	private String sessionId;
	private String endpoint;
	
	private String id_user;

	TextView overlay;
	HorizontalListView checkedContack;

	/**
	 * Keys are user name plus the row index, which keeps two users with the same name apart;
	 * setAdapter and initData rebuild it.
	 */
	HashMap<String, ContactListNewResponse.User> map;
	
	/**
	 * Returns the live list, so changes made by the caller also reach the strip.
	 */
	public static  ArrayList<CheckedImg> getCheckedList() {
		return checkedList;
	}
	
	private String[] userids;
	
	
	 /**
     * 获取选中的ID
     */
    public static String[] getCheckedId() {
    	// The trailing "default" placeholder is skipped; a full strip has none.
    	int selectNum=checkedList.get(checkedList.size()-1).id.equals("default") ? checkedList.size()-1 : checkedList.size();
    	// Example: [a, b, default] gives selectNum 2 and the result {"a", "b"}; five picks with no
    	// placeholder give all five.
    	String sz_id[]=new String[selectNum];
    	int i=0;
    	for(CheckedImg v: checkedList){
    		// Only the first selectNum slots are copied, which leaves out the placeholder kept in
    		// the last slot.
    		if(i<selectNum){
    			sz_id[i]=v.id;
    		}
    		i++;
    	}
        return sz_id;
    }
	/**
	 * One strip entry. The placeholder uses id and name "default" and touxiang "none". Real
	 * entries take the touxiang value passed to addToCheckedList.
	 */
	public static class CheckedImg {
		public String getTouxiang() {
			return touxiang;
		}

		public void setTouxiang(String touxiang) {
			this.touxiang = touxiang;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String id;
		public String name;
		public String touxiang;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

	}
	/**
	 * The action bar's back item finishes without setting a result, unlike back(), so the caller
	 * gets no "result" extra on that path.
	 */
	View.OnClickListener actionBarListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_actionBar:
				RemindGroupActivity.this.finish();
				break;
				default:
				break;
			}
		}
	};
	/**
	 * Sends RESULT_OK with a "result" extra of "back". The picks are not in the intent; they are
	 * shared through the static lists that this screen edits.
	 */
	public void back(){
		Intent intent = new Intent();
		intent.putExtra("result", "back");
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always goes through back(), so the caller receives RESULT_OK.
		if (keyCode == event.KEYCODE_BACK) {// 按下的如果是BACK
			back();
		}
		return false;
	}
	/**
	 * Only the "com.getcontactlist" action is broadcast; any other message sends nothing.
	 */
	private void sendBroadcast(String msg) {
		Intent intent = new Intent();
		if (msg.equals("com.getcontactlist")) {
			intent.setAction("com.getcontactlist");
			sendBroadcast(intent);
		} 
	}

	/**
	 * In the remind flow this starts at the size of the caller's ids1, otherwise at 0. It feeds
	 * the count on the confirm button.
	 */
	private int countChecked=0;
	/**
	 * Count at which the placeholder is dropped from the strip; it does not stop further picks
	 * from being appended.
	 */
	private int maxCount = 5;
	@Override
	protected void onDestroy() {
		// Outside the remind flow, the shared ids1 is emptied so picks do not carry over to
		// another screen. In the remind flow it is kept, because it holds the caller's selection.
		if (from !=null) {
			if (!from.equals("issuenews_remind")){
				if (IssueNewsGridViewAdapter.ids1 != null && IssueNewsGridViewAdapter.ids1.size()>0) {
					IssueNewsGridViewAdapter.ids1.clear();
				}
			}
		}else{
			if (IssueNewsGridViewAdapter.ids1 != null && IssueNewsGridViewAdapter.ids1.size()>0) {
				IssueNewsGridViewAdapter.ids1.clear();// 把选中的id全清掉
			}
		}
		// Resetting the flag means a later confirm outside the remind flow takes the create-doc
		// path.
		IssueNewsGridViewAdapter.check_flag1 = "0";
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list2);
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);    // 不使用GPU加速
		CommonField.remindGroupActivity=this;

		// 初始隐藏软键盘，窗口不随软键盘调整
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		session = new SessionManager(getApplicationContext());
		// Domain, SessionId and IdUser come from the stored login. The endpoint must be read
		// before the RestAdapter is built, because every request uses it.
		endpoint=session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");


		id_user = session.getUserDetails().get("IdUser");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint)
				.build();

		this.restService = restAdapter.create(WPService.class);
		
		Intent intent = getIntent();
		from=intent.getStringExtra("from");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_contact_head_search);
		setActionBar(actionBar);
		
			if (from!=null) {
				// checkedIds becomes the caller's ids1 itself, not a copy. Every later clear and
				// add on checkedIds therefore rewrites the caller's selection.
				if (from.equals("issuenews_remind")){
					if (IssueNewsGridViewAdapter.ids1 != null){
						countChecked = IssueNewsGridViewAdapter.ids1.size();
						checkedIds=IssueNewsGridViewAdapter.ids1;
					}
				}
			}
		map = new HashMap<String, ContactListNewResponse.User>();

		// Used as-is by the group path when check_flag1 is not "0"; on the other path
		// doneInterface replaces it with the server's new docId.
		docId=intent.getStringExtra("docId");
		
		overlayThread = new OverlayThread();
		handler = new Handler();
		initOverlay();
		

		// The cached friends are also given to ContactOperReceiver, so both work on the same list.
		students = queryListViewItem();
		ContactOperReceiver.students = students;
		

		mLoginFormView = findViewById(R.id.rl_main);
		mLoginStatusView = findViewById(R.id.progress_bar);
		
		
		lv_friend = (ListView) findViewById(R.id.listview);
		lv_friend.setDivider(getResources().getDrawable(R.drawable.gray_line));

		checkedContack = (HorizontalListView) findViewById(R.id.imgList);
		// 选完的用户列表

		checkedList = new ArrayList<CheckedImg>();
		// This may swap checkedList for the caller's list, so it must run before checkedAdapter is
		// created from checkedList.
		initCheckedList();// 添加默认的带有加号的头像

		
		// 已经选中的Item列表
		checkedAdapter = new CheckedImgAdapter1(this, checkedList);
		checkedContack.setAdapter(checkedAdapter);
		//设置listview对应item的点击事件		
		checkedContack
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {

						// Tapping a real contact in the strip unchecks it in the list and removes
						// it from the strip; tapping the placeholder only refreshes.
						CheckedImg img = checkedList.get(position);
						Map<Integer, Boolean> map = adapter.getCheckedMap();// 得到选中的Map
						if (!img.id.equals("default")) {
							// Contact ids are parsed as integers because the adapter's checked map
							// is keyed by int.
							map.put(Integer.parseInt(img.id), false);// 取消选中
							adapter.notifyDataSetChanged();
							removeByName(img.name);
						}
						checkedAdapter.notifyDataSetChanged();
					}

				});


		//确认按钮
		makesureBtn=(Button)findViewById(R.id.makesureBtn);
		if(countChecked>0){
			makesureBtn.setText("确定("+countChecked+")");
		}
		makesureBtn.setOnClickListener(this);
		
		//好友列表及选中事件
		lv_friend
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				ArrayList<HashMap<String, Object>> data = adapter
						.getData();
				Map<Integer, Boolean> map = adapter.getCheckedMap();
				HashMap<String, Object> hashMap = data.get(arg2);
				// Relies on the row layout: child 1 of the row is a RelativeLayout whose child 0
				// is the CheckBox that shows the checked state.
				LinearLayout layout = (LinearLayout) view;// 获取item的布局
				// 获取背景View
				RelativeLayout layout2 = (RelativeLayout) layout
						.getChildAt(1);
				// 查看隐藏的值
				String id = "" + hashMap.get("id");
				String name = "" + hashMap.get("name");
				String touxiang = "" + hashMap.get("touxiang");
				CheckBox ckb = (CheckBox) layout2.getChildAt(0);
				if (ckb.isChecked()) {
					map.put(Integer.parseInt(id), false);
					if (checkedIds.contains(id.trim())){
						removeByName(name);// 从上边的可选中联系人列表中删除该联系人

					}
					
					checkedAdapter.notifyDataSetChanged();
				} else {
					checkedContack.setSelection(adapter.getCount() - 1);
					// 判断本来是否已选
					if (!map.get(Integer.parseInt(id))){

						map.put(Integer.parseInt(id), true);
						addToCheckedList(name, id,touxiang);//添加到下边list的联系人列表中
						checkedAdapter.notifyDataSetChanged();
						checkedContack
								.setSelection(checkedAdapter.getCount() - 1);
					}
				}
				
				// checkedIds follows the strip's picked ids (in the remind flow it is the shared ids1,
				// whose size is the count shown on the next opening).
				checkedIds.clear();
				for (CheckedImg v : checkedList){
					if (!v.id.equals("default")) checkedIds.add(v.id);
				}

				adapter.notifyDataSetChanged();
			}
		});

		
		
		ownListView = (OwnListView) findViewById(R.id.ownlist);

		ownListView
                .setOnTouchingLetterChangedListener(new OwnListView.OnTouchingLetterChangedListener() {

                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // 该字母首次出现的位置
                        if (alphaIndex.get(s) != null) {
                            // alphaIndex gives the first row of that initial. Removing the pending
                            // hide first restarts the 1.5 s timer, so a quick drag along the bar
                            // keeps the letter visible.
                            int position = alphaIndex.get(s);
                            lv_friend.setSelection(position);
                            overlay.setText(s);
                            overlay.setVisibility(View.VISIBLE);
                            handler.removeCallbacks(overlayThread);
                            // 延迟1.5秒后执行，让overlay为不可见
                            handler.postDelayed(overlayThread, 1500);

                        } else {
                            // A letter with no friends still shows briefly, along with a short
                            // toast.
                            overlay.setText(s);
                            overlay.setVisibility(View.VISIBLE);
                            Toast.makeText(RemindGroupActivity.this, "无", Toast.LENGTH_SHORT).show();
                            handler.postDelayed(overlayThread, 1500);
                        }

                    }
                });
        
        // The spinner stays up until setContactToList hides it. Both branches send the refresh
        // broadcast, so cached data shows at once when there is some, and a reload is requested
        // either way.
        AndroidMethod.showProgress(true, mLoginFormView, mLoginStatusView, getResources());
		if (students != null && students.size() > 0) {
			setContactToList(0);
			sendBroadcast("com.getcontactlist");
		}else{
			sendBroadcast("com.getcontactlist");
		}
	}
	/**
	 * Maps an uppercase initial to the first row of the sorted list with that initial; setAdapter
	 * rebuilds it.
	 */
	HashMap<String, Integer> alphaIndex = new HashMap<String, Integer>();  
    OwnListView ownListView;
    CheckedImgAdapter1 checkedAdapter;
    private Button makesureBtn;
    /**
     * Rebuilt from the strip after each list tap, so it mirrors the strip's real ids.
     */
    private List<String> checkedIds = new ArrayList<String>();// 当前所有选中的联系人id列表，可能没有从列表中填加
    
    //添加新的联系人 到已选列表
    private void addToCheckedList(String name, String id,String headurl) {
		// Example: with [a, b, c, default] (size 4), the new pick goes in at index 3, before the
		// placeholder. With [a, b, c, d, default] (size 5), it is appended, giving size 6, and the
		// placeholder is then removed, leaving five picks.
		CheckedImg map = new CheckedImg();
		map.name = name;
		map.id = id;
		map.touxiang=headurl;
		if (checkedList.size() < maxCount) {
			checkedList.add(checkedList.size() - 1, map);
		} else {
			checkedList.add(map);
		}

		if (checkedList.size() == maxCount + 1) {
			if (findCheckedPositionByName("default") != -1)
				checkedList.remove(findCheckedPositionByName("default"));
		} else if (checkedList.size() == maxCount - 1) {
			if (findCheckedPositionByName("default") == -1) {

				CheckedImg img = new CheckedImg();
				img.id = "default";
				img.name = "default";
				img.touxiang="none";
		}
		}
		// The confirm button shows the running count in brackets, such as 3 after three picks.
		++countChecked;
		makesureBtn.setText("确定(" + countChecked + ")");
	}
    //初始化 已选项列表
	private void initCheckedList() {
			// The remind flow reuses the caller's list when there is one. Otherwise the strip
			// starts with only the placeholder.
			if (from!=null) {
				if (from.equals("issuenews_remind") && IssueNewsActivity.al_checkedImg != null){
					checkedList = IssueNewsActivity.al_checkedImg;
				}else {
					CheckedImg img = new CheckedImg();
					img.id = "default";
					img.name = "default";
					img.touxiang="none";
					checkedList.add(img);
				}
				
			}else {
				CheckedImg img = new CheckedImg();
				img.id = "default";
				img.name = "default";
				img.touxiang="none";
				checkedList.add(img);
			}
		
	}
    //查找位置
	private int findCheckedPositionByName(String name) {
		// Matches by name and returns the first match, so two entries with the same name resolve
		// to the earlier one. The placeholder is found by its name "default".
		int i = -1;
		for (CheckedImg m : checkedList) {
			++i;
			if (name.equals(m.name))
				return i;

		}
		return -1;
	}
    //删除数据
	protected void removeByName(String name) {
		
		// When the strip drops to four entries with no placeholder, one is appended again.
		// Example: five picks, remove one, leaving four picks and then the placeholder.
		checkedList.remove(findCheckedPositionByName(name));

		if (checkedList.size() == maxCount - 1) {
			if (findCheckedPositionByName("default") == -1) {

				CheckedImg img = new CheckedImg();
				img.id = "default";
				img.name = "default";
				img.touxiang="none";
				checkedList.add(img);
		}
		}
		countChecked--;
		makesureBtn.setText("确定(" + countChecked + ")");
		
	}

	Handler handler;
    /**
     * Posted on the main-thread handler to hide the letter overlay after a delay.
     */
    public class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.INVISIBLE);
        }

    }
	ListView lv_friend;
	List<String> list_data;
	ArrayList<ContactListNewResponse.User> result;
	/**
	 * Sorts the array in place by the uppercase first letter of each name's pinyin head and
	 * returns it as a list. Only that letter is compared, so names sharing an initial have no set
	 * order among themselves. Example: if the heads of elements 0 and 1 start with "W" and "L",
	 * they are swapped.
	 */
	public List<String> init(String[] strings) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			for (int j = i + 1; j < strings.length; j++) {
				if (util.getPinYinHeadChar(strings[j]).toUpperCase()
						.substring(0, 1)
						.compareTo(util.getPinYinHeadChar(strings[i]).toUpperCase().substring(0, 1)) < 0) {
					String temp = strings[j];
					strings[j] = strings[i];
					strings[i] = temp;
				}
			}
		}
		for (int i = 0; i < strings.length; i++) {
			result.add(strings[i]);
		}
		return result;
	}

	/**
	 * Fills in the custom action bar: the title, a hidden plus button, back and search handlers.
	 * It also builds the search popup once, and later searches reuse it.
	 */
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear=(LinearLayout)actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		textView_title=(TextView)actionBar
				.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText("提醒谁看");
		plus_actionBar=(LinearLayout)actionBar
				.getCustomView()
				.findViewById(R.id.plus_actionBar);
		plus_actionBar.setVisibility(View.GONE);
		
		contact_linear.setOnClickListener(actionBarListener);
		characterParser = CharacterParser.getInstance();

		textView_search=(ImageView)actionBar.getCustomView()
				.findViewById(R.id.textView_search);
		textView_search.setOnClickListener(this);

		// 搜索框
		mainLayout = (LinearLayout) actionBar
				.getCustomView()
				.findViewById(R.id.main);
		titleBarLayout = (RelativeLayout) actionBar
				.getCustomView()
				.findViewById(R.id.title_bar_layout);
		
		searchView = LayoutInflater.from(this).inflate(
				R.layout.popup_window_search, null);
		searchEditText=(EditText)searchView
				.findViewById(R.id.popup_window_et_search);
		searchEditText.setFocusable(true); 
		// 搜索框的文本变化实时监听
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Empty text brings back the full list through setAdapter and shows the dimmed
				// area. Any other text hides that area and shows the filtered list.
				cancelTextView.setText("确定");
				if (s.toString().equals("")) {
					alphaView.setVisibility(View.VISIBLE);
					filterListView.setVisibility(View.GONE);

					// 当搜索框为空时， 重新设置原始数据到listview
					setAdapter();
				} else {
					alphaView.setVisibility(View.GONE);
					filterListView.setVisibility(View.VISIBLE);

					// 否则把过滤结果更新到listview
					filterData(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		cancelTextView = (TextView) searchView
				.findViewById(R.id.popup_window_tv_cancel);
		cancelTextView.setOnClickListener(this);

		filterListView = (ListView) searchView
				.findViewById(R.id.popup_window_lv);
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

				clickItem(view, arg2);
			}
		});

		alphaView = searchView.findViewById(R.id.popup_window_v_alpha);
		alphaView.setOnClickListener(this);

		// The popup is focusable so its EditText can take the keyboard. It is given a background
		// drawable so outside touches can dismiss it.
		popupWindow1 = new PopupWindow(searchView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(true);
		popupWindow1.setTouchable(true);
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());
		popupWindow1.setOnDismissListener(this);
	}

	ImageView textView_search;
    private int statusBarHeight;
	/**
	 * Handles a tap in the search results. The filter list shares the main adapter, whose data
	 * filterData has replaced with the matches, so arg2 indexes the filtered friends. The checkbox
	 * is set directly here, and afterwards checkedIds is rebuilt from the strip as in the main
	 * list.
	 */
	private void clickItem(View view, int arg2) {
		ArrayList<HashMap<String, Object>> data = adapter.getData();
		Map<Integer, Boolean> map = adapter.getCheckedMap();
		HashMap<String, Object> hashMap = data.get(arg2);
		LinearLayout layout = (LinearLayout) view;// 获取item的布局
		// 获取背景View
		RelativeLayout layout2 = (RelativeLayout) layout.getChildAt(1);
		// 查看隐藏的值
		String id = "" + hashMap.get("id");
		String name = "" + hashMap.get("name");
		String touxiang = "" + hashMap.get("touxiang");
		CheckBox ckb = (CheckBox) layout2.getChildAt(0);
		if (ckb.isChecked()) {
			map.put(Integer.parseInt(id), false);
			if (checkedIds.contains(id.trim())){
				removeByName(name);// 从上边的可选中联系人列表中删除该联系人
				
				ckb.setChecked(false);
			}
			
			checkedAdapter.notifyDataSetChanged();
		} else {
			checkedContack.setSelection(adapter.getCount() - 1);
			map.put(Integer.parseInt(id), true);
			addToCheckedList(name, id,touxiang);//添加到下边list的联系人列表中
			// 判断本来是否已选
			if (!checkedIds.contains(id.trim())){
				checkedIds.add(id.trim());
				ckb.setChecked(true);
			}
			checkedAdapter.notifyDataSetChanged();
			checkedContack
					.setSelection(checkedAdapter.getCount() - 1);
		}
		
		
		checkedIds.clear();
		for (CheckedImg v : checkedList){
			if (!v.id.equals("default")) checkedIds.add(v.id);
		}

		
		adapter.notifyDataSetChanged();
	
	}
	

	


	private void dismissPopupWindow() {
		if (popupWindow1 != null && popupWindow1.isShowing()) {
			popupWindow1.dismiss();
		}
		// Clearing the text fires the text watcher, which restores the full list.
		searchEditText.setText("");
	}

	// 让主布局向上移出并弹出搜索框
	private void showSearchBar() {
		// 获取状态栏高度
		getStatusBarHeight();
		// The height is saved so that resetUI can slide the layout back by the same amount.
		moveHeight = titleBarLayout.getHeight();
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				-moveHeight);
		translateAnimation.setDuration(300);
		mainLayout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			// Only after the slide ends are the title bar hidden and the popup shown at
			// statusBarHeight. This places the popup just under the status bar, and the keyboard
			// is opened last.
			@Override
			public void onAnimationEnd(Animation arg0) {
				// 清空动画，防止动画全部播放完之后, 闪烁
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
				mainLayout.setAnimation(anim);
				// 隐藏标题栏布局, 防止弹出的popupwindow遮盖住状态栏
				titleBarLayout.setVisibility(View.GONE);
				titleBarLayout.setPadding(0, -moveHeight, 0, 0);

				popupWindow1.showAtLocation(mainLayout,
						Gravity.CLIP_VERTICAL, 0,
						statusBarHeight);
				openKeyboard();
			}
		});
	}

	// 弹出搜索框的时候自动弹出软键盘
	private void openKeyboard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	// 获取状态栏高度
	private void getStatusBarHeight() {
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the status bar height. Example: a top of 50 px makes the
		// popup appear at y = 50.
		statusBarHeight = frame.top;
	}

	@Override
	public void onDismiss() {
		resetUI();
	}

	// 重置搜索框
	private void resetUI() {
		// 设置标题栏的paddingTop为0
		titleBarLayout.setPadding(0, 0, 0, 0);
		titleBarLayout.setVisibility(View.VISIBLE);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				-moveHeight, 0);
		translateAnimation.setDuration(300);
		mainLayout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);
				mainLayout.setAnimation(anim);
			}
		});
	}

	
	//对输入的数据进行过滤
	private void filterData(String filterStr) {
		List<MyFriend> filterDateList = new ArrayList<MyFriend>();

		if (friendsAll != null) {
			// The matches are written into friendsAll, the list the adapter shows, so the main
			// list data is replaced until setAdapter rebuilds it.
			friendsAll.clear();
		}

		if (friends != null && friends.size() > 0){
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = friends;
			} else {
				filterDateList.clear();
				for (MyFriend sortModel : friends) {
					String name = sortModel.getName();
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}
			 for (MyFriend item : filterDateList) {
	             friendsAll.add(item);
		     }
			adapter.updateListView(friendsAll,RemindGroupActivity.checkedList);

			// The filter list reuses the main adapter, so check states stay shared between the two
			// lists.
			filterListView.setAdapter(adapter);
		}


	}

	/**
	 * The letter overlay is added straight to the window manager as a translucent, non-focusable,
	 * non-touchable view, so it floats over the list without taking input. It stays invisible
	 * until a letter is touched.
	 */
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay_layout, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Fetches contacts from the server and takes the list at index 1 of getTotalList. It then runs
	 * the same sort and letter-index steps as setAdapter. The spinner is hidden only on success.
	 */
	private void initData() {
		restService.getContactList(sessionId, new Callback<ContactListNewResponse>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(ContactListNewResponse contactListNewResponse, Response response) {
				result = contactListNewResponse.getTotalList().get(1).getList();
				list_data = new ArrayList<String>();

				map = new HashMap<String,ContactListNewResponse.User>();

				for(int i = 0; i < result.size(); i++) {
					// Appending the index keeps keys unique. Two users named "Li" at positions 0
					// and 3 become "Li0" and "Li3".
					list_data.add(result.get(i).getUserName()+ i);
					map.put(result.get(i).getUserName()+ i, result.get(i));
				}



				friends = new ArrayList<MyFriend>();
				 friendsAll = new ArrayList<MyFriend>();  
		          
		            alphaIndex = new HashMap<String, Integer>(); 
		            
		            
		            
		            String[] s = new String[list_data.size()]; 
		            for (int i = 0; i < list_data.size(); i++){
		            	s[i] = list_data.get(i);
		            }
		            list_data = null;
		            list_data = init(s);
		            for (int i = 0; i < list_data.size(); i++) {
		                MyFriend friend = new MyFriend();
		                // The keys are now in sorted order, and each one is looked up in the map
		                // to get back its user.
		                friend.setName(map.get(list_data.get(i)).getUserName());
						friend.setHeadurl(map.get(list_data.get(i)).getIcon());
						friend.setLastMsg(map.get(list_data.get(i)).getLastChatMessage());
						friend.setId_user(map.get(list_data.get(i)).getId_user());

		                friends.add(friend);  
		            }  
		            strings = new String[friends.size()];
		            for (int i = 0; i < friends.size(); i++) {  
		                // 获取拼音首字母并转成大写  
		                char firstChar = util.getPinYinHeadChar(friends.get(i).getName()).toUpperCase().substring(0, 1).charAt(0);  
		                String currentStr = String.valueOf(firstChar).toUpperCase();  
		                String preStr = (i - 1) >= 0 ? String.valueOf(util.getPinYinHeadChar(friends.get(i-1).getName()).toUpperCase().substring(0, 1).charAt(0)).toUpperCase()  
		                        : "";  
		                // Only the first row of each initial is recorded. Example: initials A, A,
		                // B give {A: 0, B: 2}.
		                if (!preStr.equals(currentStr)) {
		                    alphaIndex.put(currentStr, i); 
		                    strings[i] = currentStr;
		                }  
		            }  
		            
		            for (MyFriend item : friends) {
		                friendsAll.add(item);
		            }
		            
			        adapter = new RemindGroupAdapter(RemindGroupActivity.this, friendsAll,RemindGroupActivity.checkedList);
					lv_friend.setAdapter(adapter);

					AndroidMethod.showProgress(false, mLoginFormView, mLoginStatusView, getResources());
				
			}
		});
	}
    


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_search:
		   showSearchBar();
		   break;
		case R.id.makesureBtn:
				// The remind flow just returns to the caller. Any other non-null value of "from"
				// leaves the screen open.
				if (from != null) {
					if (from.equals("issuenews_remind")) {
						back();
					}
				} else {
					// A non-"0" flag means a doc already exists (docId from the intent), so
					// members are added to it directly.
					if (IssueNewsGridViewAdapter.check_flag1 != null && !IssueNewsGridViewAdapter.check_flag1.equals("0")) {
						doneInterfaceToGroup();
						
					} else {
						// At least one real pick is needed: a strip holding only the placeholder
						// has size 1.
						if (checkedList.size() > 1) {
							doneInterface();
						} else {
							Toast.makeText(getApplicationContext(), "你还没选择用户!",Toast.LENGTH_LONG).show();
						}
					}

				}
				break;

		case R.id.popup_window_tv_cancel:// 取消搜索状态
			// Reloads the cached friends before closing, since the filter has replaced the
			// adapter's data.
			if (students!=null && students.size()>0) {
				setContactToList(0);
			}
			dismissPopupWindow();
			break;
		case R.id.popup_window_v_alpha:// 当点击搜索框以外的区域, 取消搜索状态
			dismissPopupWindow();
			break;
		default:
			break;
			}
	}
	/**
	 * Creates a doc with appid "1". Its docId must be stored before doneInterfaceToGroup runs,
	 * because the group request carries it.
	 */
	private void doneInterface(){
		AddDocRequest req = new AddDocRequest();
		req.setAppid("1");
		restService.addDoc(sessionId, req, new Callback<AddDocResponse>() {
			@Override
			public void failure(RetrofitError arg0) {
				Toast.makeText(getApplicationContext(), "创建群组失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(AddDocResponse addDocResponse, Response response) {

				docId = addDocResponse.getDocId();
				doneInterfaceToGroup();
		}
		});
	}
    protected void doneInterfaceToGroup() {
    	AddGroupRequest req =new AddGroupRequest();
    	
    	req.setDocId(docId);
		// 已选的用户加上当前用户
		// The placeholder, when there (a full strip has none), is the last slot; the current
		// user's id takes the slot after the picked contacts.
		int picked = findCheckedPositionByName("default") == -1 ? checkedList.size() : checkedList.size() - 1;
		// Example: [a, b, default] gives picked = 2 and userids {a, b, current user}; five picks
		// with no placeholder give six ids.
		userids = new String[picked + 1];
		for(int i = 0; i < picked; i++){
			userids[i] = checkedList.get(i).getId();
		}
		userids[picked] = id_user;
		req.setUserids(userids);
		restService.addMembersToChatGroup(sessionId, req, new Callback<AddGroupResponse>() {
			@Override
			public void failure(RetrofitError arg0) {
				Toast.makeText(getApplicationContext(), "创建群组失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(AddGroupResponse arg0, Response arg1) {
				// The chat screen is started as soon as the members are added.
				doneInterfaceGetChatForum();
				Toast.makeText(getApplicationContext(), "创建群组成功", Toast.LENGTH_LONG).show();
			}
			});
	}

	/**
	 * A flag of "1" opens the group chat for docId and resets the flag. Any other non-"0" flag
	 * starts nothing. Flag "0" opens ChatActivity with the new docId as "to" and appid "1".
	 */
	protected void doneInterfaceGetChatForum() {
		Intent intent = new Intent();
		if (IssueNewsGridViewAdapter.check_flag1 != null && !IssueNewsGridViewAdapter.check_flag1.equals("0")) {
			if (IssueNewsGridViewAdapter.check_flag1.equals("1")) {
				IssueNewsGridViewAdapter.check_flag1 = "0";
				intent.setClass(RemindGroupActivity.this,
						ChatMsgGroupActivity.class);
				intent.putExtra("docId", docId);
				startActivity(intent);
			}
		} else {
			intent.setClass(RemindGroupActivity.this, ChatActivity.class);
			intent.putExtra("flag", "1");
			intent.putExtra("to", docId);
			intent.putExtra("appid", "1");
			startActivity(intent);

		}
		
	}
	
	List<MyFriend> students;
	
	/**
	 * Reads the friends whose login_id is the current user. If a SQLException occurs, it is
	 * printed and the previous value of students is returned, which is null on the first call.
	 */
	protected List<MyFriend> queryListViewItem() {
		try {
			stuDao = DatabaseHelper.getDatabaseHelper(this).getStudentDao();
			students = stuDao.queryForEq("login_id", id_user);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return students;

	}
	List<ContactListNewResponse.User> friendsNew = new ArrayList<ContactListNewResponse.User>();
	
	/**
	 * Index 0 always rebuilds the list. Index 1 rebuilds only while ContactOperReceiver.isBlock is
	 * set, and setAdapter clears that flag, so each later refresh needs it raised again. Any
	 * exception is swallowed.
	 */
	public void setContactToList(int index) {
		try {

			students = queryListViewItem();
			if (students != null && students.size() > 0) {
				if (index==0) {
					setListFriendNew();
					setAdapter();
				}else if (index==1){
					if (ContactOperReceiver.isBlock){
						setListFriendNew();
						System.out.println("重新获取联系人归来");
						setAdapter();	
					}
				}
				

			}
			else{
				Toast.makeText(this, "还没有好友噢", Toast.LENGTH_SHORT).show();
			}
			// Reached whether or not any friends were found, so the spinner always stops when no
			// exception occurs.
			AndroidMethod.showProgress(false, mLoginFormView, mLoginStatusView, getResources());
		} catch (Exception e) {
		}
	}


	/**
	 * Copies each cached row into a User for setAdapter. The local id_user shadows the field, so
	 * the current user's id is left as it is.
	 */
	private void setListFriendNew() {

		friendsNew.clear();
		for (MyFriend item : students) {
            ContactListNewResponse.User friend = new ContactListNewResponse.User();
			String username = item.getName();
			String headurl = item.getHeadurl();
			String last_crmk = item.getLastMsg();
			String doc_id = item.getDocId();
			String id_user = item.getId_user();

			friend.userName=username;
			friend.icon=headurl;
			friend.lastChatMessage=last_crmk;
			friend.docId=doc_id;
			friend.id_user = id_user;

			friendsNew.add(friend);
		}

	}

	private void setAdapter() {

		list_data=new ArrayList<String>();
        map.clear();
		// Uses the same name-plus-index keys as initData.
		for(int i = 0; i < friendsNew.size(); i++) {
			if (map.get(friendsNew.get(i).id_user)==null){
				list_data.add(friendsNew.get(i).userName + i);
				map.put(friendsNew.get(i).userName + i, friendsNew.get(i));
			}

		}

		friends = new ArrayList<MyFriend>();
		friendsAll = new ArrayList<MyFriend>();

		alphaIndex = new HashMap<String, Integer>();



		String[] s = new String[list_data.size()];
		for (int i = 0; i < list_data.size(); i++){
			s[i] = list_data.get(i);
		}
		list_data = null;
		list_data = init(s);
		for (int i = 0; i < list_data.size(); i++) {
			MyFriend friend = new MyFriend();
			friend.setName(map.get(list_data.get(i)).getUserName());
			friend.setHeadurl(map.get(list_data.get(i)).getIcon());
			friend.setLastMsg(map.get(list_data.get(i)).getLastChatMessage());
			friend.setId_user(map.get(list_data.get(i)).getId_user());

			friends.add(friend);
		}
		// Same length as friends. Only the first row of each initial gets its letter; every other
		// slot stays null.
		strings = new String[friends.size()];
		for (int i = 0; i < friends.size(); i++) {
			// 获取拼音首字母并转成大写
			char firstChar = util.getPinYinHeadChar(friends.get(i).getName())
					.toUpperCase().substring(0, 1).charAt(0);
			String currentStr = String.valueOf(firstChar).toUpperCase();
			String preStr = (i - 1) >= 0 ? String.valueOf(util
					.getPinYinHeadChar(friends.get(i - 1).getName())
					.toUpperCase().substring(0, 1).charAt(0)).toUpperCase()
					: "";
			if (!preStr.equals(currentStr)) {
				alphaIndex.put(currentStr, i);
				strings[i] = currentStr;
			}
		}

		for (MyFriend item : friends) {
			friendsAll.add(item);
		}

		// A new adapter is built on each rebuild but shares the static checkedList, so the strip's
		// picks can still be shown as checked.
		adapter = new RemindGroupAdapter(RemindGroupActivity.this, friendsAll,RemindGroupActivity.checkedList);
		lv_friend.setAdapter(adapter);
		adapter.notifyDataSetChanged();
        ContactOperReceiver.isBlock=false;
		
	}
	
	/**
	 * Stops the spinner from outside the activity's own flow, ignoring any error raised while
	 * doing so.
	 */
	public void hideProgressBar(){
		try{
			AndroidMethod.showProgress(false, mLoginFormView, mLoginStatusView, getResources());
		}catch(Exception e){
			
		}
		
	}

}
