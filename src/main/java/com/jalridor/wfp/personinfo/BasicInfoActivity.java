/*
 * Shows the signed-in user's profile as a list of editable rows with a footer of hobby tags, and
 * saves each edit to the REST service through Retrofit. onCreate reads the server domain and
 * session id from SessionManager, builds the WPService, puts a PlaceholderFragment in the
 * container and loads address data into the static entity. The fragment loads the profile and
 * builds the rows and the tag footer. Tapping a row stores it in UserSetupPhotoActivity.myObject,
 * keeps its current text in savedValue and opens an editor with one of the EDIT_ request codes.
 * onActivityResult writes the edited text into that row and calls setUserAccountProfile, which
 * puts the old text back if the save fails or is refused. Static fields carry state across
 * screens: EditTagActivity.tags and doneListener for tags, and two TakeObject listeners for a
 * changed username.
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

import com.baidu.baidumap.MyBaiduLocation;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.ValidatorUtil;
import com.jalridor.wfp.custom.FlowLayout;
import com.jalridor.wfp.inter_face.ClickViewListener;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.inter_face.TakeObject;
import com.jalridor.wfp.issuenews.EnterTextActivity;
import com.jalridor.wfp.model.BaseResult;
import com.jalridor.wfp.model.GetUserAccountResult;
import com.jalridor.wfp.model.SetUserAccountProfileRequest;
import com.jalridor.wfp.model.TagsGetRequest;
import com.jalridor.wfp.model.TagsGetResult;
import com.jalridor.wfp.model.TagsGetResult.Tag;
import com.jalridor.wfp.myaddress.AddressRequest;
import com.jalridor.wfp.myaddress.GetAddressResult;
import com.jalridor.wfp.myaddress.MyCityActivity2;
import com.jalridor.wfp.personinfo.PersonInfoBasicAdapter.MyObject;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BasicInfoActivity extends ActionBarActivity implements ClickViewListener {

	private SessionManager session;
	/**
	 * Base URL for the Retrofit adapter, read from the session's Domain value.
	 */
	private String endpoint;
	/**
	 * Session id sent with every request; it, headIcon and id_user are handed to the fragment's
	 * constructor.
	 */
	private String sessionId;
	private String loginName;
	private String headIcon;
	private String id_user;
	private ImageView actionbar_imageView_search;

	private ImageView actionbar_imageView_message;
	private ImageView actionbar_imageView_divide;
	/**
	 * A fragment recreated by the system reads this service from here, because its no-argument
	 * constructor leaves its own copy null.
	 */
	private WPService restService;
	/**
	 * Request codes for the editor screens; setUserAccountProfile also uses them to choose which
	 * profile field a save fills.
	 */
	public static final int EDIT_CITY = 12;
	public static final int EDIT_USERNAME = 13;
	public static final int EDIT_EMAIL = 14;
	public static final int EDIT_DOB = 15;
	public static final int EDIT_SEX = 16;
	public static final int EDIT_MOBILE = 17;
	private PlaceholderFragment placeholderFragment;
	/**
	 * Told the new name after a successful username save, when set; both are static, so every
	 * instance shares them.
	 */
	public static TakeObject setupActivtyListener;
	public static TakeObject chatNewActivityListener;
	/**
	 * Last address result from getAddress, passed to the region editor; static, so it outlives a
	 * recreated activity, and it stays null until a load succeeds.
	 */
	private static GetAddressResult entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setup);
		ActionBar actionBar = getActionBar();
		// The framework action bar shows only the custom layout, whose title view and back area
		// are wired below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		// Makes the custom bar's back area finish this activity.
		setActionBar(actionBar);
		// 设置标题内容
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText("个人资料");

		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");

		loginName = session.getUserDetails().get("USERNAME");

		headIcon = session.getUserDetails().get("ICON");

		id_user = session.getUserDetails().get("IdUser");

		// restService must exist before newPlaceholderFragment, which hands it to the fragment's
		// constructor.
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(LogLevel.NONE).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
		// On recreation the fragment manager restores the fragment itself; adding a new one would
		// put a second fragment in the container, so the existing one is looked up instead.
		if (savedInstanceState == null) {
			newPlaceholderFragment();
		} else {
			placeholderFragment = (PlaceholderFragment) getFragmentManager().findFragmentById(R.id.container);
		}
		// Runs on every creation, so entity is reloaded each time the activity is built.
		getAddress();
	}

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	private void newPlaceholderFragment() {
		placeholderFragment = new PlaceholderFragment(restService, sessionId, headIcon, id_user);
		// Adds the fragment to R.id.container; its onCreateView then starts the profile load.
		getFragmentManager().beginTransaction().add(R.id.container, placeholderFragment).commit();
	}

	@Override
	protected void onDestroy() {
		// Stops the location updates that MyBaiduLocation keeps for this activity.
		MyBaiduLocation.getBaiduLocation(this).stopLocate();
		super.onDestroy();
	}

	/**
	 * Listener for the custom action bar; only the back area is handled.
	 */
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the profile list and the tag footer; it works only inside BasicInfoActivity, since
	 * onCreateView casts its activity to that class and makeListItems wires row taps to it.
	 */
	public static class PlaceholderFragment extends Fragment implements DoneListener {

		// 构造Fragment中要使用的成员：

		// 来自父活动的部分
		Activity activity;
		private String sessionId_fram;
		private WPService restService_fram;
		ListView listView;
		PersonInfoBasicAdapter personInfoAdapter;
		private SimpleAdapter saImageItems;
		private View rootView;
		private View headerView;
		private View footerView;
		private String headIcon_frame;
		private String id_frame;
		private BasicInfoActivity tempActivity;

		private View theView; // 记录view
		private String docID;
		public final static int PUTFRIENDSREQUEST = 1;
		private GridView gridView;
		private TagArrayAdapter tagArrayAdapter;
		/**
		 * Tags shown in the footer, rebuilt on each tag load and shared by reference with
		 * EditTagActivity.tags.
		 */
		ArrayList<Tag> tags = new ArrayList<Tag>();
		private FlowLayout flowLayout;
		View mLoginStatusView;
		// The tapped row's value before its edit; a save that fails or is refused puts it back.
		String savedValue;

		/**
		 * Used when the activity creates the fragment, so the service and session arrive directly.
		 */
		public PlaceholderFragment(WPService restService, String sessionId, String headIcon, String id) {
			this.sessionId_fram = sessionId;
			this.restService_fram = restService;
			this.headIcon_frame = headIcon;
			this.id_frame = id;
		}

		/**
		 * Used when the system recreates the fragment; onCreateView then takes the service and
		 * session from the activity.
		 */
		public PlaceholderFragment() {
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_person_info, container, false);
			// Registers this fragment so its jobDone() can reload the tags; the static field holds
			// only the latest fragment.
			EditTagActivity.doneListener = this;
			activity = getActivity();
			tempActivity = (BasicInfoActivity) activity;
			// Null only after the no-argument constructor, that is, when the system recreated the
			// fragment.
			if (restService_fram == null) {
				restService_fram = tempActivity.restService;
				sessionId_fram = tempActivity.sessionId;
				id_frame = tempActivity.id_user;
			}
			listView = (ListView) rootView.findViewById(R.id.listView_personinfo);
			listView.setDividerHeight(0);

			mLoginStatusView = rootView.findViewById(R.id.progress_bar);
			// The progress view stays up until the profile request answers.
			AndroidMethod.showProgress(true, listView, mLoginStatusView, getResources());

			getUserAccountProfileArray();
			return rootView;
		}

		/**
		 * Requests the profile; on success the rows and footer are built. Without a service it
		 * returns at once and the progress view stays shown.
		 */
		public void getUserAccountProfileArray() {
			System.out.println("发出Rest请求");
			if (restService_fram == null) {
				return;
			}
			restService_fram.getUserAccountProfile(sessionId_fram, new Callback<GetUserAccountResult>() {
				@Override
				public void failure(RetrofitError arg0) {
					// getResources throws when the fragment is no longer attached; the empty catch
					// lets a late failure pass quietly.
					try {
						AndroidMethod.showProgress(false, listView, mLoginStatusView, getResources());
					} catch (Exception e) {
					}
				}

				@Override
				public void success(GetUserAccountResult entity, Response arg1) {
					// The reply can arrive after the user left the screen; touching views or
					// resources then would fail.
					if (!isAdded()) {
						return;
					}
					// Any reply hides the progress view. If the result is null or not successful,
					// the list stays empty.
					if (entity != null && entity.isSuccess) {
						setListView(entity);
					}
					AndroidMethod.showProgress(false, listView, mLoginStatusView, getResources());
				}
			});
		}

		/**
		 * 发送用户修改请求
		 */
		public void setUserAccountProfile(int flag, final String value) {
			System.out.println("发出Rest请求");
			// Only the field picked by flag is set; the others keep their default values in the
			// request.
			SetUserAccountProfileRequest setUserAccountProfileRequest = new SetUserAccountProfileRequest();
			switch (flag) {
			case EDIT_CITY:
				setUserAccountProfileRequest.livinglocname = value;
				break;
			case EDIT_USERNAME:
				setUserAccountProfileRequest.username = value;
				break;
			case EDIT_EMAIL:
				setUserAccountProfileRequest.personalemail = value;
				break;
			case EDIT_DOB:
				setUserAccountProfileRequest.dob = value;
				break;
			case EDIT_SEX:
				setUserAccountProfileRequest.gender = value;
				break;
			case EDIT_MOBILE:
				setUserAccountProfileRequest.mobilenum = value;
				break;
			default:
				break;
			}
			// A final copy, so the anonymous callback can read it.
			final int flag_fram = flag;
			// The edited row and its value before the edit, for a save that fails or is refused.
			final MyObject row = UserSetupPhotoActivity.myObject;
			final String rowValue = savedValue;
			// Example: the name row went from A to B. A failure, or a refusal with message M, puts
			// A back in the row and shows M; success keeps B and writes B into the session.
			restService_fram.setUserAccountProfile(sessionId_fram, setUserAccountProfileRequest, new Callback<BaseResult>() {
				@Override
				public void failure(RetrofitError arg0) {
					putBack("修改失败");
				}

				// A failed save: the row gets its old value back, and the user is told why.
				private void putBack(String message) {
					if (row != null) {
						// Index 0 exists because onActivityResult cleared the row and added one
						// value before this call.
						row.item.alSub.set(0, rowValue);
					}
					// Views and toasts are touched only while the fragment is attached.
					if (isAdded()) {
						AndroidMethod.showProgress(false, listView, mLoginStatusView, getResources());
						if (personInfoAdapter != null) {
							personInfoAdapter.notifyDataSetChanged();
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void success(BaseResult entity, Response arg1) {
					// A null or refused reply is a failed save, told with the server's message.
					if (entity == null || !entity.isSuccess) {
						putBack(entity != null && entity.message != null ? entity.message : "修改失败");
						return;
					}
					if (isAdded()) {
						AndroidMethod.showProgress(false, listView, mLoginStatusView, getResources());
					}
					if (personInfoAdapter != null) {
						personInfoAdapter.notifyDataSetChanged();
					}

					// Only the username is copied into the session and passed to the listeners;
					// other fields live only in the row and on the server.
					SessionManager session = new SessionManager(activity);
					if (flag_fram == EDIT_USERNAME) {
						session.putSessionInfo("USERNAME", value);
						if(setupActivtyListener!=null){
							setupActivtyListener.takeObject(EDIT_USERNAME, value);		
						}
						if(chatNewActivityListener!=null){
							chatNewActivityListener.takeObject(EDIT_USERNAME, value);
						}
					}
					if (isAdded()) {
						Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

		/**
		 * Clears tags first because pushToTagList appends to it; a failure only hides the progress
		 * view.
		 */
		public void getTagsArray() {
			tags.clear();
			System.out.println("发出Rest请求");
			TagsGetRequest tagsGetRequest = new TagsGetRequest();
			tagsGetRequest.userid = id_frame;
			restService_fram.tagsGet(sessionId_fram, tagsGetRequest, new Callback<TagsGetResult>() {
				@Override
				public void failure(RetrofitError arg0) {
					try {
						AndroidMethod.showProgress(false, listView, mLoginStatusView, getResources());
					} catch (Exception e) {
					}
				}

				@Override
				public void success(TagsGetResult entity, Response arg1) {
					if (entity != null) {
						// This local list holds the server's tags; pushToTagList copies each into
						// the field of the same name.
						ArrayList<Tag> tags = entity.items;
						pushToTagList(tags);
					}
				}
			});
		}

		private void makeHeader() {
		}

		/**
		 * Called from setListView before makeListItems sets the adapter; on older Android versions
		 * a footer has to be added before setAdapter.
		 */
		private void makeFooter() {
			View view = getActivity().getLayoutInflater().inflate(R.layout.personinfo_footer, null);

			TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
			textView_title.setText("爱好标签");

			// flowLayout must be set before getTagsArray, whose reply fills it.
			flowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
			getTagsArray();
			listView.addFooterView(view);
		}

		private void initGrid() {
			saImageItems = initSimpleAdapter(); // 获取数据适配器
			gridView.setAdapter(saImageItems); // 为gridView填充数据
			saImageItems.notifyDataSetChanged(); // 数据集的内容改变后，刷新Adapter。
		}

		private SimpleAdapter initSimpleAdapter() {
			ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
			pushtolist(listData);

			SimpleAdapter saImageItems = new SimpleAdapter(getActivity(), // 上下文activity
					listData, // listData集合，集合的每个元素是一个map对象。
					// 而map对象中的key与取得的数据来源有关，可以根据需要存入数据。key的值要与下面的from里的值一样。
					R.layout.listview_personinfo_gridviewitem, new String[] { "name" },// 对应map中的key
					new int[] { R.id.tag_button });
			return saImageItems;
		}

		private void pushtolist(ArrayList<HashMap<String, Object>> listData) {
			for (int i = 0; i < 10; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("name", "name" + i);
				listData.add(map);
			}
		}

		/**
		 * Rebuilds the footer: one button per server tag, then an edit button. Only the edit
		 * button gets a Tag object and a click listener, so the listener always reads that special
		 * Tag.
		 */
		final void pushToTagList(ArrayList<Tag> items) {
			OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					EditTagActivity.tags = tags;
					for (Tag tag : tags) {
						// Every tag is handed to the editor marked as selected.
						tag.isSel = true;
					}
					Tag temp = (Tag) v.getTag();
					if (temp.isSpec) {
						Intent intent = new Intent();
						intent.setClass(activity, EditTagActivity.class);
						intent.putExtra("actionBarTitle", "标签修改");
						activity.startActivity(intent);
					}
				}
			};

			// Clearing first keeps a reload from showing tags twice.
			flowLayout.removeAllViews();
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					// A fresh Tag keeps only the caption and id from the server item.
					Tag item = new Tag();
					item.keywordcaption = items.get(i).keywordcaption;
					item.keywordtagid = items.get(i).keywordtagid;
					item.isSel = true;
					tags.add(item);

					View tagView = View.inflate(activity, R.layout.listview_personinfo_gridviewitem, null);
					Button tagButton = (Button) tagView.findViewById(R.id.tag_button);
					tagButton.setText(item.keywordcaption);

					ImageView iv_mark = (ImageView) tagView.findViewById(R.id.iv_mark);
					// INVISIBLE hides the mark icon but keeps its space.
					iv_mark.setVisibility(View.INVISIBLE);
					flowLayout.addView(tagView);
				}
			}
			// The edit button's Tag is not added to tags, so the editor gets only real tags.
			Tag item = new Tag();
			item.keywordcaption = "+编辑标签 ";
			item.isSpec = true;
			View tagView = View.inflate(activity, R.layout.listview_personinfo_gridviewitem, null);
			Button tagButton = (Button) tagView.findViewById(R.id.tag_button);
			tagButton.setText(item.keywordcaption);
			tagButton.setBackgroundResource(R.drawable.tag_edit);
			tagButton.setTextColor(0xFFFFFFFF);
			tagButton.setTag(item);
			tagButton.setOnClickListener(clickListener);

			ImageView iv_mark = (ImageView) tagView.findViewById(R.id.iv_mark);
			iv_mark.setVisibility(View.INVISIBLE);
			flowLayout.addView(tagView);

			// Both names now point at the same list object, so changes made through
			// EditTagActivity.tags land in this fragment's list.
			EditTagActivity.tags = tags;
		}

		private void makeTagListItems(ArrayList<Tag> items) {
			tagArrayAdapter = new TagArrayAdapter(getActivity(), items);
			gridView.setAdapter(tagArrayAdapter);
			EditTagActivity.tags = items;
			tagArrayAdapter.notifyDataSetChanged();
		}

		private void makeListItems(ArrayList<PersonInfoGroupItem> listData) {
			// The activity becomes the rows' ClickViewListener, so its onViewClick handles every
			// row tap.
			personInfoAdapter = new PersonInfoBasicAdapter(activity, listData);
			personInfoAdapter.setListItemOnclickListener((ClickViewListener) activity);
			listView.setAdapter(personInfoAdapter);
			personInfoAdapter.notifyDataSetChanged();
		}

		/**
		 * Builds two groups from the profile: an untitled group with the address row, and the
		 * basic-info group with five rows. Each row gets exactly one value in alSub, which
		 * onViewClick and putBack read at index 0; entity.profile must not be null.
		 */
		final void setListView(GetUserAccountResult entity) {
			makeHeader();
			makeFooter();
			ArrayList<PersonInfoGroupItem> listData = new ArrayList<PersonInfoGroupItem>();

			listData.clear();
			PersonInfoGroupItem pgItem;
			PersonInfoGroupItem.Item pItem;

			int j = 0;

			pgItem = new PersonInfoGroupItem();
			pgItem.groupName = "";
			pgItem.showGroupTitle = true;
			pgItem.showBottomButton = false;
			for (int i = 0; i < 1; i++) {
				pItem = new PersonInfoGroupItem.Item();
				pItem.itemName = "";
				pItem.icon = "";
				pItem.alSub.clear();
				if (i == j++) {
					// Row names must match the strings onViewClick compares, or a tap opens no
					// editor.
					pItem.itemName = "我的地址";
					pItem.alSub.add(entity.profile.livinglocname);
				}
				pgItem.al.add(pItem);
			}
			listData.add(pgItem);

			pgItem = new PersonInfoGroupItem();
			pgItem.groupName = "基础信息";
			pgItem.showGroupTitle = true;
			pgItem.showBottomButton = false;
			pgItem.showGroupLine = false;
			for (int i = 0; i < 5; i++) {
				// j restarts at 0 and each failed i == j++ test moves it on, so iteration i takes
				// the i-th branch; for i = 2 the tests compare 2 with 0, 1 and 2, choosing the
				// birth date.
				j = 0;
				pItem = new PersonInfoGroupItem.Item();
				pItem.itemName = "";
				pItem.icon = "";
				pItem.alSub.clear();
				if (i == j++) {
					pItem.itemName = "姓名";
					pItem.alSub.add(entity.profile.username);
				} else if (i == j++) {
					pItem.itemName = "性别";
					pItem.alSub.add(entity.profile.gender);
				} else if (i == j++) {
					pItem.itemName = "出生日期";
					String dob = "";
					// Keeps the first ten characters, so 1990-05-01 00:00:00 becomes 1990-05-01; a
					// null or shorter value, or one containing 0000, shows blank.
					if (entity.profile.dob != null && entity.profile.dob.length() >= 10) {
						dob = entity.profile.dob.substring(0, 10);
						if (dob.indexOf("0000") >= 0) {
							dob = "";
						}
					}

					pItem.alSub.add(dob);
				} else if (i == j++) {
					pItem.itemName = "手机号码";
					pItem.alSub.add(entity.profile.mobilenum);
				} else if (i == j++) {
					pItem.itemName = "E-mail";
					pItem.alSub.add(entity.profile.personalemail);
				}
				pgItem.al.add(pItem);
			}
			listData.add(pgItem);
			// Installs the adapter; makeFooter above has already added the footer.
			makeListItems(listData);
		}

		@Override
		public void jobDone() {
			getTagsArray();
		}

		@Override
		public void jobDone(int postion, String type, String from) {

		}

		@Override
		public void jobDone(Object object) {
			
		}
	}

	/**
	 * makeListItems gives the adapter this activity as its listener; this attaches a tap handler
	 * to the given row view, whose tag is the row's MyObject.
	 */
	@Override
	public void onViewClick(View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonInfoBasicAdapter.MyObject object = (MyObject) v.getTag();

				// Kept in a static so onActivityResult, which runs after the editor closes, can
				// update this same row.
				UserSetupPhotoActivity.myObject = object;
				placeholderFragment.savedValue = object.item.alSub.get(0);
				// Each branch passes the current text and a title to its editor and uses its EDIT_
				// code, which onActivityResult matches; the names are distinct, so at most one
				// branch runs.
				if (object.item.itemName.equals("我的地址")) {
					String text = "";
					Intent intent = new Intent();
					if (object.item.alSub.get(0) != null) {
						text = object.item.alSub.get(0).toString();
					}
					// The address data is sent only once getAddress has succeeded.
					if(entity!=null){
						intent.putExtra("entity", entity);
					}
					
					intent.putExtra("text", text);
					intent.putExtra("actionBarTitle", "地区");
					intent.setClass(BasicInfoActivity.this, MyCityActivity2.class);
					startActivityForResult(intent, EDIT_CITY);
				}
				// Example: tapping the name row showing A opens EnterTextActivity with text A and
				// request code 13.
				if (object.item.itemName.equals("姓名")) {
					String text = "";
					Intent intent = new Intent();
					if (object.item.alSub.get(0) != null) {
						text = object.item.alSub.get(0).toString();
					}
					intent.putExtra("text", text);
					intent.putExtra("actionBarTitle", "姓名");
					intent.setClass(BasicInfoActivity.this, EnterTextActivity.class);
					startActivityForResult(intent, EDIT_USERNAME);
				}
				if (object.item.itemName.equals("E-mail")) {
					String text = "";
					Intent intent = new Intent();
					if (object.item.alSub.get(0) != null) {
						text = object.item.alSub.get(0).toString();
					}
					intent.putExtra("text", text);
					intent.putExtra("actionBarTitle", "E-mail");
					intent.setClass(BasicInfoActivity.this, EnterTextActivity.class);
					startActivityForResult(intent, EDIT_EMAIL);
				}
				if (object.item.itemName.equals("出生日期")) {
					String text = "";
					Intent intent = new Intent();
					if (object.item.alSub.get(0) != null) {
						text = object.item.alSub.get(0).toString();
					}
					intent.putExtra("text", text);
					intent.putExtra("actionBarTitle", "出生日期");
					intent.setClass(BasicInfoActivity.this, EditDobActivity.class);
					startActivityForResult(intent, EDIT_DOB);
				}

				if (object.item.itemName.equals("性别")) {
					String text = "";
					Intent intent = new Intent();
					if (object.item.alSub.get(0) != null) {
						text = object.item.alSub.get(0).toString();
					}
					intent.putExtra("text", text);
					intent.putExtra("actionBarTitle", "性别");
					intent.setClass(BasicInfoActivity.this, EditSexActivity.class);
					startActivityForResult(intent, EDIT_SEX);
				}
				if (object.item.itemName.equals("手机号码")) {
					String text = "";
					Intent intent = new Intent();
					if (object.item.alSub.get(0) != null) {
						text = object.item.alSub.get(0).toString();
					}
					intent.putExtra("text", text);
					intent.putExtra("actionBarTitle", "手机号码");
					intent.setClass(BasicInfoActivity.this, EnterTextActivity.class);
					startActivityForResult(intent, EDIT_MOBILE);
				}
			}
		});
	}

	/**
	 * Ignores any result without data whose flag extra is 1, such as a back press. Otherwise, for
	 * the matching request code, it writes the editor's result into the tapped row and starts the
	 * save.
	 */
	protected void onActivityResult(int mRequestCode, int mResultCode, Intent mIntent) {
		if (mIntent == null || mIntent.getIntExtra("flag", 0) != 1) {
			return;
		}
		String text = "";
		if (mRequestCode == EDIT_CITY && mResultCode == RESULT_OK) {
			text = mIntent.getStringExtra("result");
			if (text.length() == 0)
				text = "";
			// Refreshes entity so the next region edit gets new address data.
			getAddress();
			if (UserSetupPhotoActivity.myObject != null) {
				UserSetupPhotoActivity.myObject.item.alSub.clear();
				UserSetupPhotoActivity.myObject.item.alSub.add(text);
			}
			// The row shows the new value right away. The server is updated afterwards; a save that
			// fails or is refused puts the row's old value back.
			placeholderFragment.setUserAccountProfile(EDIT_CITY, text);
		}
		if (mRequestCode == EDIT_USERNAME && mResultCode == RESULT_OK) {
			// Clearing before adding keeps one value in the row, which putBack's set(0) relies on.
			UserSetupPhotoActivity.myObject.item.alSub.clear();
			text = mIntent.getStringExtra("result");
			if (text.length() == 0)
				text = "";
			UserSetupPhotoActivity.myObject.item.alSub.add(text);
			placeholderFragment.setUserAccountProfile(EDIT_USERNAME, text);
		}
		if (mRequestCode == EDIT_EMAIL && mResultCode == RESULT_OK) {
			text = mIntent.getStringExtra("result");
			// An invalid address shows a toast; the row keeps its text and nothing is sent.
			if (ValidatorUtil.isEmail(text)) {
				UserSetupPhotoActivity.myObject.item.alSub.clear();
				if (text.length() == 0)
					text = "";
				UserSetupPhotoActivity.myObject.item.alSub.add(text);
				placeholderFragment.setUserAccountProfile(EDIT_EMAIL, text);
			} else {
				Toast.makeText(this, "Email格式有误", Toast.LENGTH_SHORT).show();
			}
		}
		if (mRequestCode == EDIT_DOB && mResultCode == RESULT_OK) {
			text = mIntent.getStringExtra("result");
			// A date that CalendarUtil.isfuture judges to be in the future is refused the same
			// way.
			if (!CalendarUtil.isfuture(text)) {
				UserSetupPhotoActivity.myObject.item.alSub.clear();
				if (text.length() == 0)
					text = "";
				UserSetupPhotoActivity.myObject.item.alSub.add(text);
				placeholderFragment.setUserAccountProfile(EDIT_DOB, text);
			} else {
				Toast.makeText(this, "出生日期应小于今日", Toast.LENGTH_SHORT).show();
			}
		}
		if (mRequestCode == EDIT_SEX && mResultCode == RESULT_OK) {
			UserSetupPhotoActivity.myObject.item.alSub.clear();
			text = mIntent.getStringExtra("result");
			if (text.length() == 0)
				text = "";
			UserSetupPhotoActivity.myObject.item.alSub.add(text);
			placeholderFragment.setUserAccountProfile(EDIT_SEX, text);
		}
		if (mRequestCode == EDIT_MOBILE && mResultCode == RESULT_OK) {
			text = mIntent.getStringExtra("result");
			// A number failing ValidatorUtil.isMobile is refused the same way.
			if (ValidatorUtil.isMobile(text)) {
				UserSetupPhotoActivity.myObject.item.alSub.clear();
				if (text.length() == 0)
					text = "";
				UserSetupPhotoActivity.myObject.item.alSub.add(text);
				placeholderFragment.setUserAccountProfile(EDIT_MOBILE, text);
			} else {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds its own adapter from the session and loads address data into the static entity; a
	 * failure is ignored and leaves the previous value.
	 */
	public void getAddress() {
		SessionManager sessionManager = new SessionManager(getApplicationContext());		
		final String endpoint = sessionManager.getUserDetails().get("Domain");
		final String sessionId = sessionManager.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(LogLevel.NONE).setEndpoint(endpoint).build();
		final AddressRequest request = new AddressRequest();
		// The geolocation id and uuid are fixed values here, not taken from the user or the
		// session.
		request.setGeoloc_id(54);
		request.setUuid("DB92A2D0-520D-5A9E-B112-F596591704B6");
		WPService service = restAdapter.create(WPService.class);
		service.getAddress(sessionId, request, new Callback<GetAddressResult>() {

			@Override
			public void success(GetAddressResult response, Response arg1) {
				// Overwrites entity, which later taps on the address row pass to MyCityActivity2.
				entity = response;

			}

			@Override
			public void failure(RetrofitError arg0) {

			}
		});
	}
}
