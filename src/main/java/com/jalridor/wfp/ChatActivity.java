/*
 * Shows one conversation, chosen by the "to" doc id in the launching intent, and lets the user
 * send text, photo and recorded voice messages through the Retrofit WPService. ChatActivity reads
 * session values, builds the REST service and hosts PlaceholderFragment. The fragment loads, sends
 * and displays messages, caches them in an ORMLite ChatForumInfo table and writes a summary row
 * per message into a ChatNewListInfo table. Broadcasts with action "com.getcomingchat" for the
 * same doc id make the activity call the fragment's refreshChatsArray. Static fields carry shared
 * state: ChatActivity.to, token and title, and CommonField.list_chatInfo, the list the adapter is
 * rebuilt from whenever a pending send is appended.
 */
package com.jalridor.wfp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.chatforum.db.DataBaseHelper;
import com.jalridor.wfp.chatmsg.ChatMsgGroupActivity;
import com.jalridor.wfp.issuenews.IssueNewsGridViewAdapter;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.Base64Coder;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.contact.ContactListActivity;
import com.jalridor.wfp.inter_face.ChatListener;
import com.jalridor.wfp.ormlite.ChatMsg;
import com.jalridor.wfp.ormlite.DatabaseHelper;
import com.jalridor.wfp.rest.ChatForumRequest;
import com.jalridor.wfp.rest.ChatForumResponse;
import com.jalridor.wfp.rest.ChatMinRequest;
import com.jalridor.wfp.rest.CommentMinResponse;
import com.jalridor.wfp.rest.CommentResponse;
import com.jalridor.wfp.rest.CommentRequest;
import com.jalridor.wfp.ui.AudioRecDialogFragment;
import com.jalridor.wfp.ui.adapter.ChatForumArrayAdapter;
import com.jalridor.wfp.ui.listener.OnRefreshChatOverListener;
import com.jalridor.wfp.ui.listener.OnSendMessageListener;
import com.jalridor.wfp.voice.AudioRecorder2Mp3Util;
import com.jalridor.wfp.xmpp.ChatMsgService;
import com.jalridor.wfpapk.R;
import com.special.ResideMenu.WebActivity;
import com.xiawenquan.demo.image.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Host activity for the chat fragment. Besides the session and REST wiring it owns the action bar
 * header, the incoming-message receiver and a separate ChatMsg table reached through the OrmLite
 * helper.
 */
public class ChatActivity extends OrmLiteBaseActivity<DatabaseHelper>
		implements AudioRecDialogFragment.AudioRecDialogListener, OnSendMessageListener {
	/**
	 * Built in onCreate; its getUserDetails map supplies the IdUser, Domain, SessionId, USERNAME
	 * and ICON values copied into the fields below.
	 */
	private SessionManager session;

	/**
	 * Session id sent as the first argument of every WPService call the fragment makes; the
	 * fragment reads it through getSessionId rather than its own copy.
	 */
	private String sessionId;
	/**
	 * Created once in onCreate from the session's Domain; every REST call in the fragment goes
	 * through activity.getRestService(), so it must exist before the fragment's view is built.
	 */
	private WPService restService;
	/**
	 * Session "Domain" value; it is the Retrofit base URL and is also stored in
	 * AndroidMethod.requestDomain in onCreate and onResume.
	 */
	private String endpoint;
	private String id_user;
	private String loginName;
	private String headIcon;
	/**
	 * Peer user id from the "userid" extra; the header tap compares it with id_userWp to decide
	 * whether to open that user's profile.
	 */
	private String userid;
	private String picPath;
	private PlaceholderFragment placeholderFragment;
	/**
	 * Logged-in user's IdUser; it is read from the same session key as id_user but is kept
	 * separately for the header-tap comparison.
	 */
	private String id_userWp;
	/**
	 * "appid" extra. Any non-null value other than "2" swaps the header icon to the group image
	 * and makes a header tap open ChatMsgGroupActivity; "2" keeps the default icon and opens
	 * BodyInfoActivity instead.
	 */
	private String appId;
	/**
	 * DAO and result list for ChatMsg rows, filled by saveDb and queryListViewItem through the
	 * ormlite DatabaseHelper, not the chatforum one the fragment uses.
	 */
	private Dao<ChatMsg, Integer> stuDao;
	private List<ChatMsg> students;

	Uri uri;

	ActionBar actionBar;
	static final String TAG = ChatActivity.class.getSimpleName();
	/**
	 * Doc id of the open conversation, static so the fragment's request builders and the broadcast
	 * receiver read one shared value; onCreate, the fragment's onCreateView and the receiver all
	 * write it.
	 */
	public static String to = null;
	/**
	 * Static so the static doneActionBar can replace the header text with a store name.
	 */
	static TextView title;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Set from the "token" extra of an incoming-chat broadcast and sent with every refresh request
	 * built in refreshChatsArray.
	 */
	public static String token = null;
	private MainService mainService;

	private static WebActivity webViewActivity;

	public void setWebViewActivity(WebActivity activity) {
		webViewActivity = activity;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public WPService getRestService() {
		return restService;
	}

	public void setRestService(WPService restService) {
		this.restService = restService;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getId_user() {
		return id_user;
	}

	public void setId_user(String id_user) {
		this.id_user = id_user;
	}

	public PlaceholderFragment getPlaceholderFragment() {
		return placeholderFragment;
	}

	public void setPlaceholderFragment(PlaceholderFragment placeholderFragment) {
		this.placeholderFragment = placeholderFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When ChatMsgService has no running instance the activity finishes at once; that path
		// skips the layout, the receiver registration and the fragment, which is why onDestroy
		// tolerates an unregistered receiver.
		if (ChatMsgService.chatMsgService == null) {
			finish();
		} else {
			// Reset to an empty intent here and again in onDestroy, so CommonField.theIntent never
			// holds values from an earlier chat while this one is shown.
			CommonField.theIntent = new Intent();
			setContentView(R.layout.activity_chat);

			System.out.println("【【已进入会话页面】】" + ChatMsgService.chatMsgService);

			final Intent intent = getIntent();
			to = intent.getStringExtra("to");
			userid = intent.getStringExtra("userid");
			System.out.println("【【【ChatActiviy docID】】】" + to
					+ "    【ChatActiviy exitFlag】");
			// The doc id doubles as the notification id, so the "to" extra must parse as an int;
			// unlike in onDestroy, a parse failure here is not caught.
			AndroidMethod.clearNotificationById(this, Integer.valueOf(to));

			session = new SessionManager(getApplicationContext());
			id_userWp = session.getUserDetails().get("IdUser");

			actionBar = getActionBar();

			// Only DISPLAY_SHOW_CUSTOM is set, so the default title and home views are hidden and
			// actionbar_common becomes the whole bar.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

			actionBar.setCustomView(R.layout.actionbar_common);
			title = (TextView) actionBar.getCustomView().findViewById(
					R.id.textView_title);
			title.setText(intent.getStringExtra("actionbar_name"));
			final ImageView imageView_grouphead = (ImageView) actionBar
					.getCustomView().findViewById(R.id.imageView_grouphead);
			appId = intent.getStringExtra("appid");
			if (appId != null) {
				if (!appId.equalsIgnoreCase("2")) {
					imageView_grouphead.setImageResource(R.drawable.group);
				}
			}
			LinearLayout imageView_linner = (LinearLayout) actionBar
					.getCustomView().findViewById(R.id.imageView_linner);
			imageView_linner.setOnClickListener(actionBarListener);

			LinearLayout back_linner = (LinearLayout) actionBar.getCustomView()
					.findViewById(R.id.back_linner);
			back_linner.setOnClickListener(actionBarListener);

			// The receiver is registered before the fragment exists; refreshChatFragment covers
			// that window by creating a fragment when placeholderFragment is still null.
			registBroadcast();

			endpoint = session.getUserDetails().get("Domain");
			sessionId = session.getUserDetails().get("SessionId");
			loginName = session.getUserDetails().get("USERNAME");
			headIcon = session.getUserDetails().get("ICON");
			id_user = session.getUserDetails().get("IdUser");

			// Static helper state that AndroidMethod uses for its own requests; onResume assigns
			// both again so they point back at this activity each time it returns to the
			// foreground.
			AndroidMethod.requestDomain = endpoint;
			AndroidMethod.requestContext = this;
			RestAdapter restAdapter = new RestAdapter.Builder()//
					.setLogLevel(RestAdapter.LogLevel.NONE)//
					.setEndpoint(endpoint)//
					.build();
			restService = restAdapter.create(WPService.class);
			// A first launch builds the fragment with the session values. After recreation the
			// framework restores the fragment through its no-arg constructor, so its
			// constructor-only fields stay null and it is found again by container id.
			if (savedInstanceState == null) {
				newPlaceholderFragment();
			} else {
				placeholderFragment = (PlaceholderFragment) getFragmentManager()
						.findFragmentById(R.id.container);
			}
			// Registered in CommonField.listActivity so the back control and the Back key can
			// finish every listed activity together through AndroidMethod.finish.
			CommonField.listActivity.add(this);
		}
	}

	@Override
	protected void onResume() {
		AndroidMethod.requestContext = ChatActivity.this;
		AndroidMethod.requestDomain = endpoint;
		// 301 is the flag value that PlaceholderFragment.onClick maps to refreshChatsArray when
		// the timeout view is tapped; refreshChatsArray sets the same value itself.
		AndroidMethod.wpserviceMethodFlag = 301;
		AndroidMethod.checkUrl("", true);

		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("!!! ChatActivty newIntent");
		// Reuses the existing fragment to reload cached rows and fetch from the server. setIntent
		// is not called, so the fragment's extras still come from the original launch intent.
		placeholderFragment.selectDbDone();
		super.onNewIntent(intent);
	}

	/**
	 * The four-argument constructor hands the session values to the new fragment; commit() only
	 * schedules the transaction, so the fragment's onCreateView runs later, not inside this call.
	 */
	private void newPlaceholderFragment() {
		placeholderFragment = new PlaceholderFragment(restService,sessionId,headIcon,id_user);
		getFragmentManager().beginTransaction()
				.add(R.id.container, placeholderFragment).commit();
	}

	/**
	 * Handles both tappable areas of the custom action bar: the back area finishes all registered
	 * chat-related activities, the icon area opens a profile or group screen depending on appId.
	 */
	OnClickListener actionBarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_linner:
				if (CommonField.listActivity.size() > 0) {
					AndroidMethod.finish(CommonField.listActivity);
				}
				break;
			case R.id.imageView_linner:
				if (appId != null) {
					if (appId.equals("2")) {

						// A profile opens only for a non-null, non-empty peer id that differs from
						// the logged-in user, so tapping the header of a chat with yourself does
						// nothing.
						if (userid != null) {
							if (!userid.equals("")) {
								if (!id_userWp.equals(userid)) {
									Intent intent = new Intent(
											ChatActivity.this,
											BodyInfoActivity.class);
									intent.putExtra("id_user", userid);
									startActivity(intent);
								}
							}

						}

					} else {
						// Any appId other than "2" opens the group screen for this doc id.
						final Intent intent = new Intent(ChatActivity.this,
								ChatMsgGroupActivity.class);
						intent.putExtra("docId", to);
						startActivity(intent);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Parse or notification failures are swallowed here because this also runs after the early
		// finish in onCreate, where "to" may not be a number.
		try {
			AndroidMethod.clearNotificationById(this, Integer.valueOf(to));
		} catch (Exception e) {

		}
		// Clears the static id set held by IssueNewsGridViewAdapter, which other screens share,
		// when the chat closes.
		if (IssueNewsGridViewAdapter.ids != null) {
			IssueNewsGridViewAdapter.ids.clear();
		}
		CommonField.theIntent = new Intent();
		// unregisterReceiver throws IllegalArgumentException when myReceiver was never registered,
		// as on the early-finish path, so that case is ignored.
		try {
			unRegistBroadcast();
		} catch (IllegalArgumentException e) {

		}

		super.onDestroy();
	}

	@Override
	public void onDialogSendClick(DialogFragment dialog) {
	}

	/**
	 * The chat screen. onCreateView reads the intent extras, builds the adapter and calls
	 * selectDbDone, which shows the newest ten cached rows and then asks the server for newer
	 * ones. Each send appends a pending entity to CommonField.list_chatInfo, rebuilds the adapter
	 * from it, then posts to the server; the callback writes both tables and reloads the list from
	 * the database through displayData.
	 */
	public static class PlaceholderFragment extends Fragment implements
			LoaderManager.LoaderCallbacks<Cursor>, ChatListener,
			View.OnClickListener {
		/**
		 * The message currently being sent. Every send path replaces it, and the REST callbacks
		 * read it when they fire, so a second send started before an earlier callback arrives
		 * changes which entity that callback saves.
		 */
		ChatForumInfo entity;
		private Button buttonSend;
		private EditText chatText;
		ChatForumArrayAdapter adapter;
		Context mCon;
		private static final int LOADER_ID = 1;
		EditText mEditTextContent;
		Button mBtnSend;

		ImageButton biaoqingBtn;// 表情按钮
		ImageButton biaoqingfocuseBtn;
		ViewPager viewPager;
		LinearLayout page_select;

		ImageButton biaoqingBtn1;// 表情按钮
		ImageButton biaoqingfocuseBtn1;
		LinearLayout viewPager1;

		private ImageView page0;
		private ImageView page1;
		private ImageView page2;
		private ImageView page3;

		ArrayList<GridView> grids;

		private GridView gView1;
		private GridView gView2;
		private GridView gView3;
		private GridView gView4;

		ImageButton keyboardBtn;
		ImageButton voiceBtn;
		Button btn_yuyin;
		CustomListView listView;
		private ListView mListView;
		List<ChatForumInfo> infos;
		/**
		 * Timing fields written by the voice button's touch handler around each recording.
		 */
		long startVoiceT, endVoiceT;
		long startVoiceS;
		long endVoiceS;

		int flag = 1;
		Handler mHandler = new Handler();
		boolean isShosrt = false;

		LinearLayout del_re;
		private ImageButton page0_select1111;
		private ImageButton page0_select2222;
		ImageView img1, sc_img1;
		LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
				voice_rcd_hint_tooshort;
		LinearLayout ll_fasong;
		LinearLayout ll_yuyin;
		private LinearLayout tv_timeout;
		private String appid;
		private Dao<ChatMsg, Integer> stuDao;
		/**
		 * "flag" extra; "1" hides the header. equalsIgnoreCase is called on it directly, so the
		 * launching intent must carry this extra.
		 */
		private String flag_check;
		private String actionbar_name;
		AnimationDrawable animationDrawable;
		private ImageView volume;
		/**
		 * Recorder for the current voice message; start creates it lazily and stop closes and
		 * clears it, so each press of the voice button gets a fresh recorder.
		 */
		AudioRecorder2Mp3Util util = null;
		/**
		 * File name for the current recording: the MD5 of the current timestamp concatenated with
		 * id_frame. After recreation id_frame is null and Java string concatenation inserts the
		 * text "null".
		 */
		String voiceName;
		String startName;
		/**
		 * These four are set only by the four-argument constructor; most code reads the same
		 * values from the host activity instead.
		 */
		private String sessionId_fram;
		private WPService restService_fram;
		private String id_frame;
		private String headIcon_frame;
		private String icon;
		String to;
		private String picPath;
		Uri uri;
		/**
		 * Obtained in selectDbDone; every query helper below depends on selectDbDone having run
		 * first.
		 */
		private Dao<ChatForumInfo, Integer> chatForumInfoDao;
		/**
		 * Last result of queryDataFromTable, which both returns it and stores it here, so other
		 * methods see the newest ten rows from the latest query.
		 */
		List<ChatForumInfo> chatForums;
		List<ChatForumInfo> chatForumsNum;
		List<ChatForumInfo> chatForumsAll;
		/**
		 * Four expression pages; pages 0 to 2 read the first 24 entries of their arrays and page 3
		 * reads 13, so each Expressions array must be at least that long.
		 */
		int[] expressionImages;
		String[] expressionImageNames;

		int[] expressionImages1;
		String[] expressionImageNames1;

		int[] expressionImages2;
		String[] expressionImageNames2;

		int[] expressionImages3;
		String[] expressionImageNames3;

		/**
		 * Base64 text of the last image or voice file read for upload.
		 */
		private String uploadBuffer;
		private View progress;

		private TextView good_price;
		private ImageView goods_url;
		private RelativeLayout header;
		private RelativeLayout linner_goodprice;
		private TextView textViewContent_chat;
		/**
		 * maxId is the server id of the newest cached row that has one, sent with refreshes and
		 * sends; minId is the oldest id already shown, used and advanced by loadMoreChats.
		 */
		String maxId;
		String minId;
		/**
		 * Initial backing list handed to the adapter when it is constructed.
		 */
		private List<ChatForumInfo> mDocs = new ArrayList<ChatForumInfo>();

		private String tp = null;
		private String pic_check = "";

		/**
		 * Mandatory constructor for instantiating the fragment.
		 */
		public PlaceholderFragment() {

		}

		/**
		 * Used by ChatActivity.newPlaceholderFragment. The framework recreates fragments only
		 * through the no-arg constructor, so these values do not survive recreation.
		 */
		public PlaceholderFragment(WPService restService, String sessionId,
				String headIcon, String id_user) {
			this.sessionId_fram = sessionId;
			this.restService_fram = restService;
			this.headIcon_frame = headIcon;
			this.id_frame = id_user;
		}

		public void getProgress(View progres) {
			this.progress = progres;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}

		/**
		 * Clears the shared HashMap_font map, stops the adapter's media player and rewinds the
		 * voice animation to frame 0, so playback does not continue after the chat leaves the
		 * foreground.
		 */
		@Override
		public void onPause() {
			if (CommonField.HashMap_font.size() > 0) {
				CommonField.HashMap_font.clear();
			}
			if (adapter != null) {
				adapter.getmMediaPlayer().stop();
				if (adapter.getAnimationDrawable() != null) {
					adapter.getAnimationDrawable().stop();
					adapter.getAnimationDrawable().selectDrawable(0);
				}

			}
			super.onPause();
		}

		/**
		 * selectDbDone replaces list_chatInfo only when the cache is non-empty, so without this
		 * clear a later chat with no cached rows would show and append to this chat's entries.
		 */
		@Override
		public void onDestroy() {
			if (CommonField.list_chatInfo != null
					&& CommonField.list_chatInfo.size() > 0) {
				CommonField.list_chatInfo.clear();
			}
			super.onDestroy();
		}

		/**
		 * Request 1 comes from CameraDialogFragmentActivity and request 2 from the gallery picker;
		 * any other request code, or any result other than RESULT_OK, is ignored.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (resultCode == Activity.RESULT_OK) {

				switch (requestCode) {
				case 1:
					// The camera path always uses the fixed file image.jpg in external storage; it
					// is re-encoded through writeSD to a new path and the temporary file is then
					// deleted.
					Bitmap bit = AndroidMethod.getimage(Environment
							.getExternalStorageDirectory() + "/image.jpg");
					String sdPicPathCamera = AndroidMethod.writeSD(bit);
					new File(Environment.getExternalStorageDirectory()
							+ "/image.jpg").delete();
					FileInputStream fis;
					try {
						fis = new FileInputStream(sdPicPathCamera);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						byte[] buffer = new byte[1024];
						int count = 0;

						try {
							// read returns -1 only at end of stream, so the loop copies every
							// chunk, including zero-length reads, until then.
							while ((count = fis.read(buffer)) >= 0) {
								baos.write(buffer, 0, count);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

						// encodeLines produces Base64 text with line breaks; this string is what
						// useCommmentBase64 puts into the upload request.
						uploadBuffer = new String(Base64Coder
								.encodeLines(baos.toByteArray()));
						useCommmentBase64(uploadBuffer, sdPicPathCamera);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					break;

				case 2:

					// The gallery returns a content URI; the MediaStore DATA column turns it into
					// a file path that the bitmap helpers can open.
					uri = data.getData();

					try {

						String[] pojo = { MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().managedQuery(uri, pojo,
								null, null, null);
						if (cursor != null) {
							getActivity().getContentResolver();
							int colunm_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							// When the query returns no row, getString throws; the surrounding
							// catch swallows it and nothing is sent.
							cursor.moveToFirst();
							String path = cursor.getString(colunm_index);

							// Only paths ending in jpg, png or jpeg, all lower case or all upper
							// case, are accepted; for example "a.Jpg" fails every test and is
							// silently ignored.
							if (path.endsWith("jpg") || path.endsWith("png")
									|| path.endsWith("jpeg")

									|| path.endsWith("JPG")
									|| path.endsWith("PNG")
									|| path.endsWith("JPEG")) {
								picPath = path;
								getImageString();
							}

						}

					} catch (Exception e) {

					}

					break;
				default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// The host must implement OnSendMessageListener; ChatActivity does, and any other
				// host makes attachment fail with a descriptive ClassCastException.
				mListener = (OnSendMessageListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()
						+ " must implement OnSendMessageListener");
			}
		}

		/**
		 * Static so other screens can register it through the static setter; after a refresh it is
		 * told that this doc id was read, and the activity uses it to reload the buddy list.
		 */
		static OnRefreshChatOverListener mOnRefreshChatOverListener;

		OnSendMessageListener mListener;

		public static void setOnRefreshChatOverListener(
				OnRefreshChatOverListener onRefreshChatOverListener) {
			mOnRefreshChatOverListener = onRefreshChatOverListener;
		}

		/**
		 * Set in onCreateView; every REST call and session value goes through it, so no send or
		 * refresh method may run before the view is created.
		 */
		ChatActivity activity;
		/**
		 * Text of the outgoing message. doneSendMsg posts this field, not its info argument, so
		 * each caller assigns content before calling it: the send button, flushChat and resetSend
		 * all do.
		 */
		String content;

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			final View rootView = inflater.inflate(R.layout.fragment_chat,
					container, false);

			// Registers this fragment as the shared chat listener so sends triggered from
			// ContactListActivity reach flushChat and flushChatImg.
			CommonField.chatListener = this;
			try {
				// Any exception here, for example when the chat list fragment does not exist, is
				// ignored so the chat view still builds.
				CommonField.chatNewFrangment.adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			final Intent intent = getActivity().getIntent();
			flag_check = intent.getStringExtra("flag");
			header = (RelativeLayout) rootView.findViewById(R.id.header);
			linner_goodprice = (RelativeLayout) rootView
					.findViewById(R.id.linner_goodprice);
			good_price = (TextView) rootView.findViewById(R.id.good_price);
			goods_url = (ImageView) rootView.findViewById(R.id.goods_url);

			if (flag_check.equalsIgnoreCase("1")) {
				header.setVisibility(View.GONE);
			}
			to = intent.getStringExtra("to");
			// Copies the doc id into the static field so the request builders and the broadcast
			// receiver use the same conversation.
			ChatActivity.to = to;
			icon = intent.getStringExtra("icon");
			String htmlContent = intent.getStringExtra("htmlContent");
			String app_name = intent.getStringExtra("appName");

			String msg = intent.getStringExtra("msg");

			appid = intent.getStringExtra("appid");
			actionbar_name = intent.getStringExtra("actionbar_name");

			textViewContent_chat = (TextView) rootView
					.findViewById(R.id.textViewContent_chat);
			// A non-empty htmlContent is shown only when appid is non-null and not "7"; for "7"
			// doneTitle later fills the text with a goods name. An empty htmlContent hides the
			// header, and a null one leaves it as the layout defines.
			if (htmlContent != null) {
				if (!htmlContent.equals("")) {
					if (appid != null) {
						if (!appid.equals("7")) {
							textViewContent_chat.setText(htmlContent);
						}
					}

				} else {
					RelativeLayout header_text = (RelativeLayout) rootView
							.findViewById(R.id.header);
					header_text.setVisibility(View.GONE);
				}
			}

			Log.d(TAG, "message to :" + to);

			activity = (ChatActivity) getActivity();
			String id_user = activity.getId_user();
			String headIcon = activity.getHeadIcon();

			// The adapter gets the contact icon, the user's own icon and id, and the doc id to
			// render each bubble.
			adapter = new ChatForumArrayAdapter(getActivity(), mDocs, icon,
					headIcon, id_user, to);
			listView = (CustomListView) rootView.findViewById(R.id.UserList);

			// ALWAYS_SCROLL keeps the list pinned to the newest row as rows are added.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView.setAdapter(adapter);
			// Must run after the adapter and list view are assigned, because it adds rows to the
			// adapter and sets the list selection.
			selectDbDone();

			/**
			 * 滑到顶部回调
			 */
			listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Do work to refresh the list here.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							loadMoreChats();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Call onRefreshComplete when the list has been refreshed.
							listView.onRefreshComplete();
							super.onPostExecute(result);
						}
					}.execute(null, null, null);
				}
			});


			// The selection clause and the doc id are passed to initLoader, but onCreateLoader
			// returns null without reading them.
			final Bundle bundle = new Bundle();

			bundle.putString("selectionClause", "jid = ?");
			bundle.putStringArray("selectionArgs", new String[] { to });

			getLoaderManager().initLoader(LOADER_ID, bundle, this);

			voiceBtn = (ImageButton) rootView.findViewById(R.id.chatting_voice_btn);// 语音消息按钮
			keyboardBtn = (ImageButton) rootView
					.findViewById(R.id.chatting_keyboard_btn);

			ll_fasong = (LinearLayout) rootView.findViewById(R.id.ll_fasong);// 发送按钮布局
			ll_yuyin = (LinearLayout) rootView.findViewById(R.id.ll_yuyin);// 语音按钮布局

			btn_yuyin = (Button) rootView.findViewById(R.id.btn_yuyin);// 语音消息按钮点击
			// Switches the input row to the hold-to-talk layout and hides the soft keyboard.
			voiceBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ll_fasong.setVisibility(View.GONE);
					ll_yuyin.setVisibility(View.VISIBLE);

					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(
							arg0.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});

			// 键盘消息按钮
			keyboardBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ll_fasong.setVisibility(View.VISIBLE);
					ll_yuyin.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput is called only when the input method reports it is not
					// active.
					if (!imm.isActive()) {
						imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS,
								InputMethodManager.HIDE_IMPLICIT_ONLY);
						// 关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的
					}
				}
			});

			del_re = (LinearLayout) rootView.findViewById(R.id.del_re);// 删除录音布局
			rcChat_popup = rootView.findViewById(R.id.rcChat_popup);
			voice_rcd_hint_loading = (LinearLayout) rootView
					.findViewById(R.id.voice_rcd_hint_loading);
			voice_rcd_hint_rcding = (LinearLayout) rootView
					.findViewById(R.id.voice_rcd_hint_rcding);
			voice_rcd_hint_tooshort = (LinearLayout) rootView
					.findViewById(R.id.voice_rcd_hint_tooshort);
			img1 = (ImageView) rootView.findViewById(R.id.img1);
			sc_img1 = (ImageView) rootView.findViewById(R.id.sc_img1);

			mSensor = new AudioRecorder2Mp3Util(getActivity());

			volume = (ImageView) rootView.findViewById(R.id.volume);// 录音音量动画
			// The layout must give the volume view an AnimationDrawable as its image, or this cast
			// fails.
			animationDrawable = (AnimationDrawable) volume.getDrawable();

			// DOWN names the file and starts recording; MOVE treats a finger more than 10 px above
			// the button as a cancel gesture and hides the hint; UP always stops, but only a
			// release at y >= -10 opens the send dialog. Returning false lets the button handle
			// the events too.
			btn_yuyin.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						voiceName = AndroidMethod.getMd5(AndroidMethod
								.getCurrentTime_yyyyMMddHHmmss() + id_frame);
						startVoiceT = SystemClock.uptimeMillis() + 4000;
						startVoiceS = System.currentTimeMillis();
						voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						btn_yuyin.setText("松开结束");
						start(voiceName);
						break;
					case MotionEvent.ACTION_MOVE: {
						if (event.getY() < -10) {
							voice_rcd_hint_rcding.setVisibility(View.GONE);
						} else {
							voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
						}
						break;
					}
					case MotionEvent.ACTION_UP:
						btn_yuyin.setText("按住说话");
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						if (event.getY() < -10) {
							// A release above the button discards the recording: stop still runs
							// so the recorder is released, but no dialog is shown.
							stop();

						} else {
							stop();
							AudioDialogFragment dialogFragment = AudioDialogFragment
									.newInstance(voiceName);
							dialogFragment.show(getFragmentManager(), "");

						}

						startVoiceT = SystemClock.uptimeMillis() + 4000;
						endVoiceT = startVoiceT + 1;

						break;
					default:
						break;
					}

					return false;
				}
			});

			biaoqingBtn = (ImageButton) rootView.findViewById(R.id.chatting_biaoqing_btn);
			biaoqingfocuseBtn = (ImageButton) rootView
					.findViewById(R.id.chatting_biaoqing_focuse_btn);
			viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
			page_select = (LinearLayout) rootView.findViewById(R.id.page_select);

			biaoqingBtn1 = (ImageButton) rootView.findViewById(R.id.chatting_biaoqing_btn1);
			biaoqingfocuseBtn1 = (ImageButton) rootView
					.findViewById(R.id.chatting_biaoqing_focuse_btn1);
			viewPager1 = (LinearLayout) rootView.findViewById(R.id.viewpager1);

			// There are two independent emoji panels, the paged viewPager with its dots and the
			// viewPager1 layout; each is opened and closed by its own normal and focused button
			// pair.
			biaoqingBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					biaoqingBtn.setVisibility(View.GONE);
					biaoqingfocuseBtn.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
					page_select.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(
							arg0.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
			});

			biaoqingfocuseBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					biaoqingBtn.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
				}
			});

			biaoqingBtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					biaoqingBtn1.setVisibility(View.GONE);
					biaoqingfocuseBtn1.setVisibility(View.VISIBLE);
					viewPager1.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(
							arg0.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
			});

			biaoqingfocuseBtn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					biaoqingBtn1.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn1.setVisibility(View.GONE);
					viewPager1.setVisibility(View.GONE);
				}
			});

			page0 = (ImageView) rootView.findViewById(R.id.page0_select);
			page1 = (ImageView) rootView.findViewById(R.id.page1_select);
			page2 = (ImageView) rootView.findViewById(R.id.page2_select);
			page3 = (ImageView) rootView.findViewById(R.id.page3_select);

			expressionImages = Expressions.expressionImgs;
			expressionImageNames = Expressions.expressionImgNames;

			expressionImages1 = Expressions.expressionImgs1;
			expressionImageNames1 = Expressions.expressionImgNames1;

			expressionImages2 = Expressions.expressionImgs2;
			expressionImageNames2 = Expressions.expressionImgNames2;

			expressionImages3 = Expressions.expressionImgs3;
			expressionImageNames3 = Expressions.expressionImgNames3;

			mEditTextContent = (EditText) rootView.findViewById(R.id.et_sendmessage);
			mEditTextContent.addTextChangedListener(textWatcher);
			page0_select1111 = (ImageButton) rootView
					.findViewById(R.id.page0_select1111);// 相机按钮
			// Request code 1 is matched by the camera branch of onActivityResult, which expects
			// the photo at the fixed external image.jpg path.
			page0_select1111.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							CameraDialogFragmentActivity.class);
					intent.putExtra("docId", to);
					startActivityForResult(intent, 1);
				}
			});

			page0_select2222 = (ImageButton) rootView
					.findViewById(R.id.page0_select2222);// 相册按钮
			page0_select2222.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Request code 2 routes the picked image to the gallery branch of
					// onActivityResult.
					startActivityForResult(new Intent(Intent.ACTION_PICK, null)
							.setType("image/*"), 2);
				}
			});

			mBtnSend = (Button) rootView.findViewById(R.id.btn_send);
			mBtnSend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The send button is shown only when the text is not blank, so content
					// normally has a visible character; resetSendMsg shows a pending bubble before
					// the request goes out.
					content = mEditTextContent.getText().toString();
					ChatForumInfo info = new ChatForumInfo();
					info.setMessage(content);
					resetSendMsg(info);
					doneSendMsg(to, null);

					// Hidden explicitly because the text watcher does nothing on an empty string,
					// so clearing the text would leave the button visible.
					mBtnSend.setVisibility(View.GONE);
					mEditTextContent.setText("");
					// 关闭表情
					biaoqingBtn1.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn1.setVisibility(View.GONE);
					viewPager1.setVisibility(View.GONE);
					biaoqingBtn.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
				}
			});
			initViewPager();
			return rootView;
		}

		@Override
		public void onClick(View arg0) {
			// Retry for the timeout view: when the last request flag is 301 it refreshes the
			// conversation again.
			switch (arg0.getId()) {
			case R.id.tv_timeout:
				switch (AndroidMethod.wpserviceMethodFlag) {
				case 301:
					refreshChatsArray();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

		}

		private static final int LOAD_DATA_FINISH = 10;
		private static final int REFRESH_DATA_FINISH = 11;
		/**
		 * Posts list updates back to the main thread: LOAD_DATA_FINISH appends chatForums,
		 * REFRESH_DATA_FINISH redraws, scrolls to the last row and ends the pull indicator.
		 */
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_DATA_FINISH:
					adapter.addAll(chatForums);

					break;
				case REFRESH_DATA_FINISH:
					adapter.notifyDataSetChanged();
					listView.setSelection(chatForums.size() - 1);
					listView.onRefreshComplete();
					break;
				}
			}

		};

		/**
		 * Stops recording; stop removes this task as well, so a pending run never fires after the
		 * recorder is gone.
		 */
		private Runnable mSleepTask = new Runnable() {
			public void run() {
				stop();
			}
		};

		/**
		 * Runs off the main thread for MSG_TYPE_FONT only: it looks up the newest cached server id
		 * and passes it with the session and doc id to AndroidMethod.getAttachmentInfo_font. Other
		 * types and any exception do nothing.
		 */
		public void loadData(final int type) {
			new Thread() {
				@Override
				public void run() {
					switch (type) {
					case AndroidMethod.MSG_TYPE_FONT:
						try {
							String chatId = getMaxChatId();
							AndroidMethod.getAttachmentInfo_font(
									activity.getSessionId(), to, chatId,
									activity.getRestService());

						} catch (Exception e) {
						}
						break;
					default:
						break;
					}
				}
			}.start();

		}

		/**
		 * False until the first recording starts, so cleanFile(3) runs only on the second and
		 * later recordings of this fragment.
		 */
		private boolean canClean = false;

		/**
		 * Samples the recorder amplitude every 300 ms and reposts itself; only stop ends the loop
		 * by removing it.
		 */
		Runnable mPollTask = new Runnable() {
			public void run() {
				double amp = util.getAmplitude();
				updateDisplay(amp);
				mHandler.postDelayed(mPollTask, 300);

			}
		};

		/**
		 * Reads the recorded file fully into memory, Base64-encodes it and hands the text with the
		 * file name and duration to useCommmentBase64Voice. A missing file only prints a stack
		 * trace.
		 */
		protected void chuliVoice(String voicePath, String voiceName,
								  String timeInstatance) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(voicePath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int count = 0;

				try {
					while ((count = fis.read(buffer)) >= 0) {
						baos.write(buffer, 0, count);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				uploadBuffer = new String(Base64Coder.encodeLines(baos
						.toByteArray()));
				useCommmentBase64Voice(uploadBuffer, voiceName, timeInstatance);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The recorder writes a .raw file and an .mp3 file under external storage, both named
		 * after the given name; because stop clears util, each recording gets a new recorder with
		 * new paths.
		 */
		final void start(String name) {
			if (util == null) {

				util = new AudioRecorder2Mp3Util(null,
						Environment.getExternalStorageDirectory() + "/" + name
								+ ".raw", Environment.getExternalStorageDirectory()
						+ "/" + name + ".mp3");
			}

			if (canClean) {
				util.cleanFile(3);
			}
			util.startRecording();
			canClean = true;
			mHandler.postDelayed(mPollTask, 300);
		}

		/**
		 * Callbacks are removed before util is cleared, so mPollTask cannot call getAmplitude on a
		 * null recorder. util must be non-null, so stop must follow a start.
		 */
		final void stop() {
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			util.stopRecordingAndConvertFile();
			util.cleanFile(1);
			util.close();
			util = null;
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);

		}

		private AudioRecorder2Mp3Util mSensor;

		/**
		 * Maps the integer part of the amplitude to seven volume images in pairs: 0–1 amp1, 2–3
		 * amp2, up to 10–11 amp6; everything else, including negatives and 12 or more, shows amp7.
		 * For example 5.8 becomes 5 and shows amp3.
		 */
		private void updateDisplay(double signalEMA) {

			switch ((int) signalEMA) {
			case 0:
			case 1:
				volume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.amp2);

				break;
			case 4:
			case 5:
				volume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.amp6);
				break;
			default:
				volume.setImageResource(R.drawable.amp7);
				break;
			}
		}

		/**
		 * Loads the picked image, reads its EXIF rotation, rotates the bitmap to match, writes it
		 * to a new file via writeSD, Base64-encodes that file and sends it. A null picPath does
		 * nothing.
		 */
		protected void getImageString() {
			FileInputStream fis;
			try {
				if (picPath != null) {
					String filePath = Environment.getExternalStorageDirectory()
							.getPath();
					Bitmap bit = AndroidMethod.getimage(picPath);

					int degree = AndroidMethod.readPictureDegree(picPath);

					Bitmap bit1 = AndroidMethod.rotaingImageView(degree, bit);
					String sdPicPath = AndroidMethod.writeSD(bit1);

					fis = new FileInputStream(sdPicPath);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					byte[] buffer = new byte[1024];
					int count = 0;

					while ((count = fis.read(buffer)) >= 0) {
						baos.write(buffer, 0, count);
					}

					uploadBuffer = new String(Base64Coder.encodeLines(baos
							.toByteArray()));

					useCommmentBase64(uploadBuffer, sdPicPath);
				}

			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		// 发送base64的图片
		private void useCommmentBase64(String str, String sdPicPathCamera) {
			boolean is_net = AndroidMethod.isNetworkConnected(getActivity());
			num = 2;
			String token = activity.getSessionId();

			String fileName = "images.jpeg";

			entity = new ChatForumInfo();
			entity.setDateTime(AndroidMethod.getCurrentTime());
			entity.setUsername(activity.getLoginName());
			entity.setMime("image/jpeg");
			entity.setFileName(fileName);
			entity.setUserid(activity.getId_user());
			entity.setMessage(sdPicPathCamera);

			if (is_net) {

				entity.setProgress_type("1");
			} else {

				entity.setIsSended("0");
			}
			CommonField.list_chatInfo.add(entity);
			// The adapter is emptied and refilled from the shared list, so list_chatInfo must hold
			// every row meant to stay visible; setting the adapter again redraws the list before
			// scrolling to the end.
			if (adapter != null && adapter.getCount() > 0) {
				adapter.clear();
			}
			adapter.addAll(CommonField.list_chatInfo);
			listView.setAdapter(adapter);
			listView.setSelection(listView.getCount() - 1);
			if (!is_net) {
				saveToChatNewListInfoDb(entity, "2", "", "");
				Toast.makeText(getActivity(), "没网络，发送失败", Toast.LENGTH_LONG)
						.show();
				CommonField.chatNewFrangment.reloadBuddyList();
				saveToChatForumInfoDb(entity, "2");
				displayData();
			} else {
				CommentRequest commentresuest = new CommentRequest();
				commentresuest.setImageData(str);
				doneSendPic(to, fileName, commentresuest, null);
			}
			biaoqingBtn1.setVisibility(View.VISIBLE);
			biaoqingfocuseBtn1.setVisibility(View.GONE);
			viewPager1.setVisibility(View.GONE);

			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
		}

		/**
		 * Posts the content field with maxId. Failure, unless AndroidMethod reports a timeout,
		 * saves the entity as unsent with flag_judge AUTHTYPE2 and the current time. Success with
		 * success == 1 gives the entity its server id, removes the old failed row when this is a
		 * resend, saves both tables and reloads if the reply's doc id is this chat.
		 */
		protected void doneSendMsg(String to, final ChatForumInfo info) {
			activity.getRestService().addComment(
					activity.getSessionId(), content, to,maxId,
					new Callback<CommentResponse>() {

						@Override
						public void failure(RetrofitError arg0) {
							if (!AndroidMethod.requestTimeOut) {
								String content_date = AndroidMethod
										.getCurrentTime();
								entity.setFlag_judge(AndroidMethod.AUTHTYPE2);
								entity.setIsSended("0");
								entity.setDateTime(content_date);
								saveToChatForumInfoDb(entity, "1");
								saveToChatNewListInfoDb(entity, "1", "", "");
								Toast.makeText(getActivity(), "发送失败",
										Toast.LENGTH_LONG).show();
								CommonField.chatNewFrangment.reloadBuddyList();
								displayData();
							}

						}

						@Override
						public void success(CommentResponse chatResponse,
								Response arg1) {
							if (chatResponse != null
									&& chatResponse.getSuccess() == 1) {
								String docId = chatResponse.getDocId();
								entity.setId(chatResponse.getId());
								if (info != null) {
									delChatForumInfo(info);
								}
								saveToChatNewListInfoDb(entity, "1", "", "");
								CommonField.chatNewFrangment.reloadBuddyList();
								saveToChatForumInfoDb(entity, "1");
								// A reply for another doc id leaves this list untouched and is
								// passed on to the shared chat listener instead.
								if (PlaceholderFragment.this.to.equals(docId)) {
									displayData();
									listView.setSelection(chatForums.size() - 1);

								} else {
									try {
										if (CommonField.chatListener != null) {
											CommonField.chatListener
													.flushChat();
										}
									} catch (Exception e) {

									}
								}

							}

						}
					});

		}

		/**
		 * Sends text to a different conversation, from flushChat. It passes no maxId, ignores
		 * failures and changes local tables only when the reply's doc id equals this fragment's
		 * doc id.
		 */
		protected void doneSendMsg1(String to) {
			activity.getRestService().addComment(
					activity.getSessionId(), content, to,
					new Callback<CommentResponse>() {

						@Override
						public void failure(RetrofitError arg0) {
						}

						@Override
						public void success(CommentResponse chatResponse,
								Response arg1) {
							if (chatResponse != null
									&& chatResponse.getSuccess() == 1
									&& PlaceholderFragment.this.to.equals(chatResponse.getDocId())) {
								String docId = chatResponse.getDocId();
								saveToChatNewListInfoDb(entity, "1", "", "");
								CommonField.chatNewFrangment.reloadBuddyList();
								saveToChatForumInfoDb(entity, "1");

								if (PlaceholderFragment.this.to.equals(docId)) {
									displayData();
									listView.setSelection(chatForums.size() - 1);

								} else {
									try {
										if (CommonField.chatListener != null) {
											CommonField.chatListener
													.flushChat();
										}
									} catch (Exception e) {

									}
								}
							}

						}
					});

		}

		/**
		 * Fetches the store-style conversation for the static doc id and handles the reply like
		 * any other refresh.
		 */
		private void doneCustomInterface() {
			ChatForumRequest chatForumRequest = new ChatForumRequest();
			chatForumRequest.setDocId(ChatActivity.to);
			activity.getRestService().getStoresCustomChatForum(
					activity.getSessionId(), chatForumRequest,
					new Callback<ChatForumResponse>() {

						@Override
						public void failure(RetrofitError arg0) {
						}

						@Override
						public void success(ChatForumResponse getChatResponse,
								Response response) {
							doneSuccessResponse(getChatResponse, response);
						}
					});
		}

		/**
		 * Asks the server for messages. maxId, when known, limits the reply to messages newer than
		 * the cache, and appid "7" selects the store endpoint. Setting flag 301 makes the timeout
		 * view retry this method, and any exception, such as a call before onCreateView, is
		 * swallowed.
		 */
		private void refreshChatsArray() {
			num = 2;
			try {
				AndroidMethod.wpserviceMethodFlag = 301;
				AndroidMethod.checkUrl("", true);
				final ChatForumRequest chatForumRequest = new ChatForumRequest();
				chatForumRequest.setDocId(ChatActivity.to);
				chatForumRequest.setToken(ChatActivity.token);
				if (maxId != null && maxId.length() > 0) {
					chatForumRequest.setMaxId(maxId);
				}

				if (appid != null && appid.equals("7")) {
					getStoresChatForumInterface(chatForumRequest);
				} else {
					getChatForumInterface(chatForumRequest);
				}

			} catch (Exception e) {

			}
		}

		private void getStoresChatForumInterface(
				ChatForumRequest chatForumRequest) {
			activity.getRestService().getStoresCustomChatForum(
					activity.getSessionId(), chatForumRequest,
					new Callback<ChatForumResponse>() {

						@Override
						public void failure(RetrofitError arg0) {
						}

						@Override
						public void success(ChatForumResponse getChatResponse,
								Response response) {
							doneSuccessResponse(getChatResponse, response);
						}
					});
		}

		private void getChatForumInterface(final ChatForumRequest chatForumRequest) {
			activity.getRestService().getChatForum(
					activity.getSessionId(), chatForumRequest,
					new Callback<ChatForumResponse>() {

						@Override
						public void failure(RetrofitError arg0) {
						}

						@Override
						public void success(ChatForumResponse getChatResponse,
								Response response) {
							doneSuccessResponse(getChatResponse, response);
						}
					});
		}

		/**
		 * Ignores replies that AndroidMethod marks as timed out. A non-empty chat list clears the
		 * adapter, inserts rows whose id is not cached yet and reshows the newest ten from the
		 * database. For example, with ids 5 and 6 cached and 6 and 7 received, only 7 is inserted.
		 * The chat is then marked read and the buddy list reloaded.
		 */
		final void doneSuccessResponse(ChatForumResponse getChatResponse,
				Response response) {
			try {
				if (!AndroidMethod.requestTimeOut) {
					if (getChatResponse != null) {
						if (appid != null) {
							if (appid.equals("7")) {
								ChatActivity.doneActionBar(getChatResponse);
								doneTitle(getChatResponse);
							}
						}
						// A reply without getOther() throws here; the outer catch swallows it, so
						// nothing changes on screen.
						if (getChatResponse.getOther().getChatList().size() > 0) {
							adapter.clear();

							List<ChatForumInfo> list = getChatResponse
									.getOther().getChatList();
							chatForums = queryDataFromTable();
							if (list != null && list.size() > 0) {
								compareToDoneDb(list, chatForums);
							}
							final List<ChatForumInfo> infos = selectOrderByDb();

							listView.setSelection(infos.size() - 1);
							adapter.notifyDataSetChanged();
						}

						if (mOnRefreshChatOverListener != null)
							mOnRefreshChatOverListener.markReaded(ChatActivity.to);
						if (CommonField.chatNewActivity != null) {
							CommonField.chatNewActivity.onChatRead();
						}

						CommonField.chatNewFrangment.reloadBuddyList();
					} else {
						Log.d(TAG, "getDocs Error:" + response.toString());
					}

				}
			} catch (Exception e) {

			}

		}

		/**
		 * Uses only the first goods entry. The price and the image are considered only when
		 * goods_name is present, because both checks are nested inside that one; each becomes
		 * visible only when its value is non-empty.
		 */
		private void doneTitle(ChatForumResponse getChatResponse) {
			List<HashMap<String, Object>> list_goods = getChatResponse
					.getOther().getGoods();

			if (list_goods != null && list_goods.size() > 0) {
				HashMap<String, Object> goods = list_goods.get(0);
				if (goods.get("goods_name") != null) {
					String goods_name = goods.get("goods_name").toString();
					if (goods_name != null && goods_name.length() > 0) {
						textViewContent_chat.setText(goods_name);
					}
					if (goods.get("shop_price") != null) {
						String shop_price = goods.get("shop_price").toString();
						if (shop_price != null && shop_price.length() > 0) {
							linner_goodprice.setVisibility(View.VISIBLE);
							good_price.setText(shop_price);
						}
					}
					if (goods.get("wfemlUrl") != null) {
						String wfemlUrl = goods.get("wfemlUrl").toString();
						if (wfemlUrl != null && wfemlUrl.length() > 0) {
							ImageLoader imageLoader = new ImageLoader(getActivity());
							goods_url.setVisibility(View.VISIBLE);
							imageLoader.displayImage(wfemlUrl, goods_url);
						}
					}
				}
			}
		}

		/**
		 * Looks up cached rows by id alone, without the doc id. It stores the result in the infos
		 * field and returns it; after an SQLException it returns whatever infos held before.
		 */
		private List<ChatForumInfo> searchDataByChatForumInfo(ChatForumInfo item) {
			try {

				QueryBuilder<ChatForumInfo, Integer> queryBuilder3 = chatForumInfoDao
						.queryBuilder();
				queryBuilder3.where().eq("id", item.getId());
				infos = queryBuilder3.query();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			return infos;
		}

		/**
		 * Builds the summary row for the chat list. Flag "1" uses "username:message" as the last
		 * message, "2" and "3" use fixed labels after the username, and any other flag leaves it
		 * unset. The contact icon fills both icon fields and the header name fills both subject
		 * and app name.
		 */
		private ChatNewListInfo doneChatForumInfoToChatNewListInfo(
				ChatForumInfo entity, String flag, String voiceName,
				String duration) {

			ChatNewListInfo info = new ChatNewListInfo();
			info.setDocId(to);
			info.setAppid(appid);
			info.setIcon(icon);
			info.setApp_icon(icon);
			info.setSubject(actionbar_name);
			info.setAppname(actionbar_name);
			info.setLastChatTime(entity.getDateTime());
			if (flag.equals("1")) {
				info.setLastChatMessage(entity.getUsername() + ":"
						+ entity.getMessage());
			} else if (flag.equals("2")) {
				info.setLastChatMessage(entity.getUsername() + ":" + "[图片]");
			} else if (flag.equals("3")) {
				info.setLastChatMessage(entity.getUsername() + ":" + "[音频]");

			}
			info.setId_user(entity.getUserid());
			info.setChat_username(entity.getUsername());
			info.setLogin_userid(entity.getUserid());
			info.setIsSended(entity.getIsSended());
			info.setFlag(flag);
			info.setVoiceName(voiceName);
			info.setDuration(duration);

			return info;
		}

		/**
		 * Reloads the newest ten rows sorted oldest first and publishes them as list_chatInfo, so
		 * later sends append to this list. It adds to the adapter without clearing it, so callers
		 * clear first.
		 */
		final List<ChatForumInfo> selectOrderByDb() {
			List<ChatForumInfo> infos = queryDataFromTable();
			Collections.sort(infos, comparator);
			CommonField.list_chatInfo = infos;
			adapter.addAll(infos);
			return infos;
		}

		/**
		 * Compares dateTime as plain strings, which is chronological only when every value has the
		 * same fixed-width, most-significant-first format: "9:05" sorts after "10:00" because '9'
		 * > '1'. A null dateTime throws.
		 */
		Comparator<ChatForumInfo> comparator = new Comparator<ChatForumInfo>() {
			public int compare(ChatForumInfo lhs, ChatForumInfo rhs) {
				String a = lhs.getDateTime();
				String b = rhs.getDateTime();
				return a.compareTo(b);
			}
		};
		View rcChat_popup;
		/**
		 * Non-blank text shows the send button and whitespace-only text hides it; an empty string
		 * skips both branches, which is why the send handler hides the button itself.
		 */
		private TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.toString() != null && s.toString().length() > 0) {
					if (s.toString().trim().length() > 0) {
						mBtnSend.setVisibility(View.VISIBLE);
					} else {
						mBtnSend.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		/**
		 * With rows already cached only unknown ids are inserted; with an empty or null cache
		 * every received row is inserted without checks.
		 */
		protected void compareToDoneDb(List<ChatForumInfo> list,List<ChatForumInfo> chatForums) {
			if (chatForums != null && chatForums.size() > 0) {
				compareToUpdateOrInsertDb(chatForums, list);
			} else if (chatForums == null || chatForums != null&& chatForums.size() == 0) {
				insertIntoDb(list);
			}
		}

		/**
		 * Each row gets this chat's doc id before the lookup. The first exception ends the loop
		 * silently, and rows inserted before it stay in the table.
		 */
		private void compareToUpdateOrInsertDb(List<ChatForumInfo> chatForums,
											   List<ChatForumInfo> list) {

			try {
				for (ChatForumInfo item : list) {
					item.setDocId(to);
					infos = searchDataByChatForumInfo(item);

					if (infos != null && infos.size() > 0) {

						continue;
					} else {
						chatForumInfoDao.create(item);
					}

				}

			} catch (Exception e) {

			}

		}

		/**
		 * Inserts every row under this chat's doc id; the first failure stops the loop and the
		 * rest are skipped.
		 */
		private void insertIntoDb(List<ChatForumInfo> list) {
			try {
				for (ChatForumInfo item : list) {
					item.setDocId(to);
					chatForumInfoDao.create(item);
				}
			} catch (Exception e) {
				e.getCause();
			}
		}

		/**
		 * Removes a failed message after a successful resend: it deletes the cached row, reloads
		 * the list through selectDbDone, which also refreshes from the server, and deletes unsent
		 * summary rows matching doc id, flag, time and app id. For image and voice flags it also
		 * deletes the local file whose path is stored in message.
		 */
		public void delChatForumInfo(ChatForumInfo info) {
			try {
				Dao<ChatNewListInfo, Integer> stuDao = com.jalridor.wfp.chatnew.db.DataBaseHelper
						.getDatabaseHelper(getActivity()).getStudentDao();

				chatForumInfoDao.delete(info);
				adapter.clear();
				selectDbDone();

				QueryBuilder<ChatNewListInfo, Integer> queryBuilder = stuDao
						.queryBuilder();
				queryBuilder.where().eq("docId", info.getDocId()).and()
						.eq("isSended", "0").and()
						.eq("flag", info.getFlag()).and()
						.eq("lastChatTime", info.getDateTime()).and()
						.eq("appid", appid);

				List<ChatNewListInfo> students = queryBuilder.query();
				stuDao.delete(students);
				CommonField.chatNewFrangment.reloadBuddyList();

				String flag = info.getFlag();
				String sdUrl = info.getMessage();

				if (flag != null) {
					if (!flag.equals("1")) {
						File f = new File(sdUrl);
						f.delete();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Entry point for resending a failed message; any exception during the resend, including a
		 * null flag, is swallowed.
		 */
		public void resetSendChatForumInfo(ChatForumInfo info) {
			try {
				resetSend(info);

			} catch (Exception e) {

			}
		}

		/**
		 * Same deletions as delChatForumInfo, but without reloading the list, and SQLException
		 * goes to the caller.
		 */
		final void delTwoDb(ChatForumInfo info,
				Dao<ChatNewListInfo, Integer> stuDao) throws SQLException {
			chatForumInfoDao.delete(info);

			QueryBuilder<ChatNewListInfo, Integer> queryBuilder = stuDao
					.queryBuilder();
			queryBuilder.where().eq("docId", info.getDocId()).and()
					.eq("isSended", "0").and().eq("flag", info.getFlag())
					.and().eq("lastChatTime", info.getDateTime()).and()
					.eq("appid", appid);

			List<ChatNewListInfo> students = queryBuilder.query();
			stuDao.delete(students);

			CommonField.chatNewFrangment.reloadBuddyList();
			String flag = info.getFlag();
			String sdUrl = info.getMessage();

			if (flag != null) {
				if (!flag.equals("1")) {
					File f = new File(sdUrl);
					f.delete();
				}

			}
		}

		/**
		 * Takes the failed row out of the shared list, then resends by flag: "1" text from its
		 * message, "2" the image read again from the stored path, "3" the voice file with its
		 * stored duration. The new pending bubble is shown before the request goes out.
		 */
		private void resetSend(ChatForumInfo info) {
			String flag = info.getFlag();
			String docId = info.getDocId();
			content = info.getMessage();
			if (CommonField.list_chatInfo != null) {
				if (CommonField.list_chatInfo.size() > 0) {
					CommonField.list_chatInfo.remove(info);
				}
			}

			if (flag.equals("1")) {
				resetSendMsg(info);
				doneSendMsg(docId, info);

			} else if (flag.equals("2")) {
				String fileName = "images.jpeg";
				String str = AndroidMethod.changBase64(content);
				CommentRequest commentresuest = new CommentRequest();
				commentresuest.setImageData(str);
				resetSendPic(fileName, content);
				doneSendPic(docId, fileName, commentresuest, info);
			} else if (flag.equals("3")) {
				String token = activity.getSessionId();
				String fileName = info.getFileName();
				String str = AndroidMethod.changBase64(info.getMessage());
				CommentRequest commentresuest = new CommentRequest();
				commentresuest.setImageData(str);
				commentresuest.setDuration(info.getTimeInstance());
				resetSendVoice(fileName);
				sendVoiceInterface(token, fileName, commentresuest, info);
			}
		}

		/**
		 * Pending voice bubble for a resend; the file path is external storage plus the stored
		 * file name, and the shared list is reshown.
		 */
		private void resetSendVoice(String fileName) {
			entity = new ChatForumInfo();
			entity.setDateTime(AndroidMethod.getCurrentTime());
			entity.setUsername(activity.getLoginName());
			entity.setMime("audio/mpeg");
			entity.setUserid(activity.getId_user());
			entity.setDuration("1000000");
			entity.setFile(Environment.getExternalStorageDirectory() + "/"
					+ fileName);
			entity.setProgress_type("1");
			CommonField.list_chatInfo.add(entity);
			adapter.clear();
			adapter.addAll(CommonField.list_chatInfo);
			listView.setAdapter(adapter);
			listView.setSelection(listView.getCount() - 1);
		}

		/**
		 * Pending image bubble for a resend; str is the local file path that becomes the bubble's
		 * message.
		 */
		private void resetSendPic(String fileName, String str) {
			entity = new ChatForumInfo();
			entity.setDateTime(AndroidMethod.getCurrentTime());
			entity.setUsername(activity.getLoginName());
			entity.setMime("image/jpeg");
			entity.setFileName(fileName);
			entity.setUserid(activity.getId_user());
			entity.setMessage(str);
			entity.setProgress_type("1");

			CommonField.list_chatInfo.add(entity);
			if (adapter != null && adapter.getCount() > 0) {
				adapter.clear();
			}
			adapter.addAll(CommonField.list_chatInfo);
			listView.setAdapter(adapter);
			listView.setSelection(listView.getCount() - 1);
		}

		/**
		 * Pending text bubble. When list_chatInfo is null a new list is used, but it is not stored
		 * back, so the next call starts from an empty list again.
		 */
		private void resetSendMsg(ChatForumInfo info) {

			entity = new ChatForumInfo();
			entity.setMessage(info.getMessage());
			entity.setDateTime(AndroidMethod.getCurrentTime());
			entity.setUsername(activity.getLoginName());
			entity.setUserid(activity.getId_user());
			entity.setProgress_type("1");

			List<ChatForumInfo> li;
			if (CommonField.list_chatInfo != null) {
				li = CommonField.list_chatInfo;
			} else {
				li = new ArrayList<ChatForumInfo>();
			}

			li.add(entity);
			adapter.clear();
			adapter.addAll(li);
			listView.setAdapter(adapter);
			listView.setSelection(listView.getCount() - 1);
		}

		int num = 2;

		/**
		 * 加载更多数据
		 */
		protected void loadMoreChats(){
			ChatMinRequest chatminrequest = new ChatMinRequest();
			chatminrequest.setDocId(to);
			if (minId == null) {
				minId = getMinChatId();
			}
			chatminrequest.setMinId(minId);
			String session_id = activity.getSessionId();
			activity.getRestService().loadMoreComment(session_id, chatminrequest, new Callback<CommentMinResponse>() {

				@Override
				public void success(CommentMinResponse chatResponse, Response response) {

					if(chatResponse != null && chatResponse.getOther() != null && (chatResponse.getOther().getChatList() != null &&
							chatResponse.getOther().getChatList().size() > 0)){
						List<ChatForumInfo> older = chatResponse.getOther().getChatList();
						Collections.sort(older, comparator);
						minId = older.get(0).getId();
						for (int i = 0; i < older.size(); i++) {
							adapter.insert(older.get(i), i);
						}
						adapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
				}

				@Override
				public void failure(RetrofitError error) {
					listView.onRefreshComplete();
				}
			});
		}

		/**
		 * Shows the newest pages × 10 cached rows of this chat, for example 30 rows for pages = 3,
		 * sorted oldest first and appended to the adapter; errors are ignored.
		 */
		protected void selectDbByDocIdNum(int pages) {
			try {
				QueryBuilder<ChatForumInfo, Integer> queryBuilder = chatForumInfoDao
						.queryBuilder();
				queryBuilder.orderBy("dateTime", false).
						limit(pages * 10).where().eq("docId", to);
				chatForumsNum = queryBuilder.query();
				Collections.sort(chatForumsNum, comparator);
				adapter.addAll(chatForumsNum);
			} catch (Exception e) {

			}
		}

		/**
		 * Builds a pending voice bubble whose file and message are both the external storage path
		 * of voiceName. Online it uploads with the duration; offline it marks the bubble unsent,
		 * saves it with flag "3" and shows a toast.
		 */
		private void useCommmentBase64Voice(String str, String voiceName,
				String timeInstatance) {
			boolean is_net = AndroidMethod.isNetworkConnected(getActivity());
			String token = activity.getSessionId();
			String fileName = voiceName;

			entity = new ChatForumInfo();
			entity.setDateTime(AndroidMethod.getCurrentTime());
			entity.setUsername(activity.getLoginName());
			entity.setMime("audio/mpeg");
			entity.setUserid(activity.getId_user());
			entity.setDuration(timeInstatance);
			entity.setFile(Environment.getExternalStorageDirectory() + "/"
					+ voiceName);
			entity.setTimeInstance(timeInstatance);
			entity.setMessage(Environment.getExternalStorageDirectory()
					+ "/" + voiceName);
			entity.setFileName(fileName);
			if (is_net) {

				entity.setProgress_type("1");
			} else {

				entity.setIsSended("0");
			}

			CommonField.list_chatInfo.add(entity);
			adapter.clear();
			adapter.addAll(CommonField.list_chatInfo);
			listView.setAdapter(adapter);
			listView.setSelection(listView.getCount() - 1);
			if (!is_net) {

				saveToChatNewListInfoDb(entity, "3", "", "");
				Toast.makeText(getActivity(), "没网络，发送失败", Toast.LENGTH_LONG)
						.show();
				CommonField.chatNewFrangment.reloadBuddyList();
				saveToChatForumInfoDb(entity, "3");
				displayData();
			} else {
				CommentRequest commentresuest = new CommentRequest();
				commentresuest.setImageData(str);
				commentresuest.setDuration(timeInstatance);
				sendVoiceInterface(token, fileName, commentresuest, null);
			}

		}

		/**
		 * Uploads a voice file with maxId. Failure, unless timed out, saves the entity as unsent
		 * with flag "3" and the file name as the summary's voice name. Success stores the server
		 * id, saves both tables, reloads and, for a resend, deletes the old failed row.
		 */
		private void sendVoiceInterface(String session_id, final String fileName,
				final CommentRequest commentresuest, final ChatForumInfo info) {
			num = 2;
			activity.getRestService().uploadComment(session_id, to, fileName,maxId,
					commentresuest, new Callback<CommentResponse>() {

						@Override
						public void failure(RetrofitError error) {
							if (!AndroidMethod.requestTimeOut) {
								String content_date = AndroidMethod
										.getCurrentTime();
								entity.setFlag_judge(AndroidMethod.AUTHTYPE2);
								entity.setIsSended("0");
								entity.setDateTime(content_date);
								saveToChatForumInfoDb(entity, "3");
								saveToChatNewListInfoDb(entity, "3", fileName, "");
								Toast.makeText(getActivity(), "发送失败",
										Toast.LENGTH_LONG).show();
								CommonField.chatNewFrangment.reloadBuddyList();
							}

						}

						@Override
						public void success(CommentResponse arg0, Response arg1) {
							entity.setId(arg0.getId());
							saveToChatNewListInfoDb(entity, "3", fileName, "1000000");
							CommonField.chatNewFrangment.reloadBuddyList();
							saveToChatForumInfoDb(entity, "3");

							displayData();
							if (info != null) {
								delChatForumInfo(info);
							}

						}
					});

		}

		/**
		 * Copies the entity into a new row under this chat's doc id. The username goes into
		 * viewUserName, and the id stays null for messages that never reached the server; each
		 * call adds one row.
		 */
		protected void saveToChatForumInfoDb(ChatForumInfo entity, String flag) {
			try {

				Dao<ChatForumInfo, Integer> stuDao = DataBaseHelper
						.getDatabaseHelper(getActivity()).getStudentDao();
				ChatForumInfo chatForumInfo = new ChatForumInfo();

				chatForumInfo.setFlag(flag);
				chatForumInfo.setMessage(entity.getMessage());
				chatForumInfo.setDateTime(entity.getDateTime());
				chatForumInfo.setViewUserName(entity.getUsername());
				chatForumInfo.setUserid(entity.getUserid());
				chatForumInfo.setDocId(to);
				chatForumInfo.setMime(entity.getMime());
				chatForumInfo.setDuration(entity.getDuration());
				chatForumInfo.setTimeInstance(entity.getTimeInstance());
				chatForumInfo.setFileName(entity.getFileName());
				chatForumInfo.setFile(entity.getFile());
				chatForumInfo.setId(entity.getId());
				chatForumInfo.setIsSended(entity.getIsSended());

				stuDao.create(chatForumInfo);

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Newest ten rows of this chat, newest first, so callers sort before display. It also
		 * stores them in chatForums; on SQLException it returns the previous value of that field.
		 */
		private List<ChatForumInfo> queryDataFromTable() {

			try {

				QueryBuilder<ChatForumInfo, Integer> queryBuilder = chatForumInfoDao
						.queryBuilder();
				queryBuilder.orderBy("dateTime", false).
						limit(10).where().eq("docId", to);
				chatForums = queryBuilder.query();

			} catch (SQLException e) {
				e.printStackTrace();
			}
			return chatForums;
		}

		/**
		 * All rows of this chat, newest first, also stored in chatForumsAll.
		 */
		final List<ChatForumInfo> selectAllbydocId() {
			try {

				QueryBuilder<ChatForumInfo, Integer> queryBuilder3 = chatForumInfoDao
						.queryBuilder();
				queryBuilder3.orderBy("dateTime",false).where().eq("docId", to);
				chatForumsAll = queryBuilder3.query();
			} catch (SQLException e) {

				e.printStackTrace();
			}
			return chatForumsAll;
		}

		class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			/**
			 * Updates the page dots and, for pages 1 to 3, builds that page's grid adapter and
			 * click handler again each time the page is selected. Page 0's grid is built once in
			 * initViewPager, and selecting it changes only dots 0 and 1.
			 */
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					page0.setImageDrawable(getResources().getDrawable(
							R.drawable.page_focused));
					page1.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					break;
				case 1:
					page1.setImageDrawable(getResources().getDrawable(
							R.drawable.page_focused));
					page0.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					page2.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					page3.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));

					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages1[i]);
						listItems.add(listItem);
					}

					SimpleAdapter simpleAdapter = new SimpleAdapter(mCon,
							listItems, R.layout.singleexpression,
							new String[] { "image" }, new int[] { R.id.image });
					gView2.setAdapter(simpleAdapter);
					gView2.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 在当前光标处插入
							int index = mEditTextContent.getSelectionStart();// 获取光标所在位置
							Editable edit = mEditTextContent.getEditableText();// 获取EditText的文字
							// A cursor at or past the end, or no selection, appends the
							// expression; otherwise it is inserted at the cursor. For example,
							// with text "ab" and the cursor at 2 the expression is appended.
							if (index < 0 || index >= edit.length()) {
								edit.append(AndroidMethod.getExpression(mCon,
										expressionImages1[position],
										expressionImageNames1[position],
										new int[] {70,70}));

							} else {
								edit.insert(index, AndroidMethod.getExpression(
										mCon, expressionImages1[position],
										expressionImageNames1[position],
										new int[] {70,70}));
							}
						}
					});
					break;
				case 2:
					page2.setImageDrawable(getResources().getDrawable(
							R.drawable.page_focused));
					page1.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					page0.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					page3.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));

					List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages2[i]);
						listItems1.add(listItem);
					}

					SimpleAdapter simpleAdapter1 = new SimpleAdapter(mCon,
							listItems1, R.layout.singleexpression,
							new String[] { "image" }, new int[] { R.id.image });
					gView3.setAdapter(simpleAdapter1);
					gView3.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 在当前光标处插入
							int index = mEditTextContent.getSelectionStart();// 获取光标所在位置
							Editable edit = mEditTextContent.getEditableText();// 获取EditText的文字
							if (index < 0 || index >= edit.length()) {
								edit.append(AndroidMethod.getExpression(mCon,
										expressionImages2[position],
										expressionImageNames2[position],
										new int[] {70,70}));

							} else {
								edit.insert(index, AndroidMethod.getExpression(
										mCon, expressionImages2[position],
										expressionImageNames2[position],
										new int[] {70,70}));
							}
						}
					});
					break;
				case 3:
					page3.setImageDrawable(getResources().getDrawable(
							R.drawable.page_focused));
					page2.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					page1.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));
					page0.setImageDrawable(getResources().getDrawable(
							R.drawable.page_unfocused));

					List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();

					for (int i = 0; i < 13; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages3[i]);
						listItems2.add(listItem);
					}

					SimpleAdapter simpleAdapter2 = new SimpleAdapter(mCon,
							listItems2, R.layout.singleexpression,
							new String[] { "image" }, new int[] { R.id.image });
					gView4.setAdapter(simpleAdapter2);
					gView4.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 在当前光标处插入
							int index = mEditTextContent.getSelectionStart();// 获取光标所在位置
							Editable edit = mEditTextContent.getEditableText();// 获取EditText的文字
							if (index < 0 || index >= edit.length()) {
								edit.append(AndroidMethod.getExpression(mCon,
										expressionImages3[position],
										expressionImageNames3[position],
										new int[] {70,70}));

							} else {
								edit.insert(index, AndroidMethod.getExpression(
										mCon, expressionImages3[position],
										expressionImageNames3[position],
										new int[] {70,70}));
							}
						}
					});
					break;
				}
			}
		}

		/**
		 * Runs at the end of onCreateView, after the expression arrays are assigned, because the
		 * first grid reads them here. Four grids are inflated but only the first gets its adapter
		 * now. The pager uses each grid view itself as its page key, so isViewFromObject is an
		 * identity check.
		 */
		private void initViewPager() {
			mCon = getActivity();
			LayoutInflater inflater = LayoutInflater.from(mCon);

			grids = new ArrayList<GridView>();

			gView1 = (GridView) inflater.inflate(R.layout.grid1, null);

			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < 24; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", expressionImages[i]);
				listItems.add(listItem);
			}

			SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
					R.layout.singleexpression, new String[] { "image" },
					new int[] { R.id.image });
			gView1.setAdapter(simpleAdapter);
			gView1.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 在当前光标处插入
					int index = mEditTextContent.getSelectionStart();// 获取光标所在位置
					Editable edit = mEditTextContent.getEditableText();// 获取EditText的文字
					if (index < 0 || index >= edit.length()) {
						edit.append(AndroidMethod.getExpression(mCon,
								expressionImages[position],
								expressionImageNames[position], new int[] {70,70}));

					} else {
						edit.insert(index, AndroidMethod.getExpression(mCon,
								expressionImages[position],
								expressionImageNames[position], new int[] {70,70}));
					}
				}
			});
			grids.add(gView1);

			gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
			grids.add(gView2);

			gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
			grids.add(gView3);

			gView4 = (GridView) inflater.inflate(R.layout.grid4, null);
			grids.add(gView4);

			PagerAdapter mPagerAdapter = new PagerAdapter() {
				// 销毁position位置的界面
				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					((ViewPager) container).removeView(grids.get(position));
				}

				// 返回view对象
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					((ViewPager) container).addView(grids.get(position), 0);
					return grids.get(position);
				}

				@Override
				public int getCount() {
					return grids.size();
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}
			};
			viewPager.setAdapter(mPagerAdapter);

			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		}

		/**
		 * Sends ContactListActivity's pending text. When its doc id is this chat a pending bubble
		 * is shown and the normal send runs; otherwise doneSendMsg1 sends it without touching this
		 * list.
		 */
		@Override
		public void flushChat() {
			content = ContactListActivity.text_font;

			if (to.equals(ContactListActivity.docId_wp)) {
				ChatForumInfo info = new ChatForumInfo();
				info.setMessage(content);
				resetSendMsg(info);
				doneSendMsg(ContactListActivity.docId_wp, null);
			} else {
				doneSendMsg1(ContactListActivity.docId_wp);
			}

		}

		/**
		 * Same routing for an image prepared as Base64 by ContactListActivity; only the same-chat
		 * path shows results here.
		 */
		@Override
		public void flushChatImg() {
			String fileName = "images.jpeg";

			CommentRequest commentresuest = new CommentRequest();

			commentresuest.setImageData(ContactListActivity.base64string);
			if (to.equals(ContactListActivity.docId_wp)) {
				doneSendPic(ContactListActivity.docId_wp, fileName,
						commentresuest, null);
			} else {
				doneSendPic1(ContactListActivity.docId_wp, fileName,
						commentresuest);
			}
		}

		/**
		 * Uploads an image with maxId. For a resend, failure saves the old row's copy as unsent
		 * and success saves it, reloads and deletes the old failed row. For a fresh send, failure
		 * saves the entity as unsent and success only refreshes from the server, which inserts the
		 * new message by its id.
		 */
		private void doneSendPic(String to, final String fileName,
				final CommentRequest commentresuest, final ChatForumInfo info) {
			activity.getRestService()
					.uploadComment(activity.getSessionId(), to, fileName,maxId,
							commentresuest, new Callback<CommentResponse>() {

								@Override
								public void failure(RetrofitError arg0) {
									if (info != null) {
										if (!AndroidMethod.requestTimeOut) {
											String content_date = AndroidMethod
													.getCurrentTime();
											info.setFlag_judge(AndroidMethod.AUTHTYPE2);
											info.setIsSended("0");
											info.setDateTime(content_date);

											saveToChatForumInfoDb(info, "2");
											saveToChatNewListInfoDb(info, "2",
													"", "");
											Toast.makeText(getActivity(),
													"发送失败", Toast.LENGTH_LONG)
													.show();
											CommonField.chatNewFrangment
													.reloadBuddyList();
										}

									} else if (!AndroidMethod.requestTimeOut) {
										entity.setIsSended("0");
										saveToChatForumInfoDb(entity, "2");
										saveToChatNewListInfoDb(entity, "2", "", "");
										Toast.makeText(getActivity(), "发送失败",
												Toast.LENGTH_LONG).show();
										CommonField.chatNewFrangment.reloadBuddyList();
										displayData();
									}
								}

								@Override
								public void success(CommentResponse chatResponse,
										Response arg1) {
									if (info != null) {

										saveToChatNewListInfoDb(info, "2", "",
												"");
										CommonField.chatNewFrangment
												.reloadBuddyList();
										saveToChatForumInfoDb(info, "2");
										displayData();
										delChatForumInfo(info);
									} else {
										refreshChatsArray();
									}

								}
							});

		}

		/**
		 * Uploads an image to another conversation; nothing is saved or shown here.
		 */
		private void doneSendPic1(String to, String fileName,
				CommentRequest commentresuest) {

			activity.getRestService().uploadComment(
					activity.getSessionId(), to, fileName, commentresuest,
					new Callback<CommentResponse>() {

						@Override
						public void failure(RetrofitError arg0) {

						}

						@Override
						public void success(CommentResponse chatResponse,
								Response arg1) {
							if (chatResponse != null
									&& chatResponse.getSuccess() == 1) {
							}

						}
					});
		}

		/**
		 * Adds one summary row per call for the chat list; any failure is ignored.
		 */
		protected void saveToChatNewListInfoDb(ChatForumInfo entity, String flag,
				String voiceName, String duration) {
			try {
				Dao<ChatNewListInfo, Integer> stuDao = com.jalridor.wfp.chatnew.db.DataBaseHelper
						.getDatabaseHelper(getActivity()).getStudentDao();

				ChatNewListInfo chatNewListInfo = doneChatForumInfoToChatNewListInfo(
						entity, flag, voiceName, duration);
				stuDao.create(chatNewListInfo);

			} catch (Exception e) {

			}

		}

		/**
		 * Reloads the newest ten cached rows sorted oldest first. With an empty cache the adapter
		 * is left as it is, so pending bubbles stay visible.
		 */
		final void displayData() {
			List<ChatForumInfo> chatForums_font = queryDataFromTable();
			if (chatForums_font != null && chatForums_font.size() > 0) {
				adapter.clear();
				Collections.sort(chatForums_font, comparator);
				adapter.addAll(chatForums_font);
				listView.setSelection(chatForums_font.size() - 1);
			}
		}

		/**
		 * Copies the text and watches each run that starts at 'f'. When a run reaches four
		 * characters and AndroidMethod.isRegularRptCode accepts it against f000–f099 or f100–f107,
		 * every occurrence so far is replaced by the matching entry of expressionImgNames_chinese.
		 * For example "hi f012" yields "hi " plus the name at the index of "f012". A rejected run
		 * is ignored until the next 'f'.
		 */
		protected String changeContent(String content) {
			char[] sz = content.toCharArray();
			String finalStr = "";
			String tempStr = "";
			int step = 0;
			boolean stepNow = false;
			for (char c : sz) {

				finalStr += c;
				if (c == 'f') {
					step = 0;
					step++;
					stepNow = true;
					tempStr = "";
					tempStr += c;
				} else {
					if (stepNow) {
						step++;
						tempStr += c;
					}
				}

				if (step == 4) {
					if (AndroidMethod.isRegularRptCode(tempStr,
							"f0[0-9]{2}|f10[0-7]")) {
						int index = AndroidMethod.getIndex(
								Expressions.expressionImgNames_fChinese,
								tempStr);
						finalStr = finalStr.replaceAll(tempStr,
								Expressions.expressionImgNames_chinese[index]);
						step = 0;
						stepNow = false;
					}
				}
			}
			return finalStr;
		}

		/**
		 * Fetches the DAO first because every later query needs it. Cached rows are shown,
		 * published as list_chatInfo and give maxId before the server refresh; an empty cache goes
		 * straight to the refresh. The adapter is not cleared here, and delChatForumInfo clears it
		 * before calling this.
		 */
		private void selectDbDone() {

			try {
				chatForumInfoDao = DataBaseHelper.getDatabaseHelper(
						getActivity()).getStudentDao();
			} catch (Exception e) {

			}
			chatForums = queryDataFromTable();
			if (chatForums != null && chatForums.size() > 0) {

				Collections.sort(chatForums, comparator);
				adapter.addAll(chatForums);

				listView.setSelection(chatForums.size() - 1);
				CommonField.list_chatInfo = chatForums;
				//初始化最大的id
				maxId = getMaxChatId();
				refreshChatsArray();

			} else {
				refreshChatsArray();

			}

		}

		/**
		 * Newest cached row of this chat with a non-null id; unsent rows have no id and are
		 * skipped. Returns null when there is none.
		 */
		private String getMaxChatId(){
			List<ChatForumInfo> chats = null;
			try {
				Dao<ChatForumInfo,Integer> dao = chatForumInfoDao;
				QueryBuilder<ChatForumInfo, Integer> queryBuilder=dao.queryBuilder();
				queryBuilder.orderBy("dateTime",false).
						limit(1).where().eq("docId", to).and().isNotNull("id");
				chats = queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return chats != null && chats.size()>0 ? chats.get(0).getId() : null;
		}

		/**
		 * Takes the ten newest rows with ids and returns the last, the oldest of them; with only
		 * four such rows it returns the fourth. Returns null when there is none.
		 */
		private String getMinChatId(){
			List<ChatForumInfo> chats = null;
			try {
				Dao<ChatForumInfo,Integer> dao = chatForumInfoDao;
				QueryBuilder<ChatForumInfo, Integer> queryBuilder=dao.queryBuilder();
				queryBuilder.orderBy("dateTime",false).
						limit(10).where().eq("docId", to).and().isNotNull("id");
				chats = queryBuilder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return chats != null && chats.size()>0 ? chats.get(chats.size()-1).getId() : null;
		}

		private TextView textLastMsg;

		private TextView textViewFont;
	}

	/**
	 * Puts the first store's name into the static header title. A name longer than 11 characters
	 * is cut to its first 10 plus "...", so a 12-character name shows 10 characters and the
	 * ellipsis, while an 11-character name is kept whole.
	 */
	private static void doneActionBar(ChatForumResponse getChatResponse) {
		List<HashMap<String, Object>> list_Store = getChatResponse
				.getOther().getStores();

		if (list_Store != null && list_Store.size() > 0) {
			HashMap<String, Object> store = list_Store.get(0);
			if (store.get("stores_name") != null) {
				String store_name = store.get("stores_name").toString();
				if (store_name != null && store_name.length() > 0) {

					if ((store_name.length() > 11)) {
						store_name = store_name.substring(0, 10) + "...";
					}
					title.setText(store_name);

				}
			}
		}

	}

	@Override
	public void onSendMessage(String msg, String to) {

	}

	/**
	 * Carries no extras; onCreate and onCreateView read "to", "flag" and other extras, so callers
	 * must add them before starting the activity.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, ChatActivity.class);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; only this one action is received.
	 */
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.getcomingchat");
		registerReceiver(myReceiver, filter);

	}

	private void unRegistBroadcast() {
		unregisterReceiver(myReceiver);
	}

	/**
	 * Refreshes the shown chat and asks the shared listener to reload the buddy list. When no
	 * fragment exists yet one is created and refreshed at once; any failure is only printed.
	 */
	private void refreshChatFragment() {
		try {
			if (placeholderFragment != null) {
				placeholderFragment.refreshChatsArray();
				if (PlaceholderFragment.mOnRefreshChatOverListener != null) {
					PlaceholderFragment.mOnRefreshChatOverListener.reloadBuddyList();
				}
			} else {
				System.out.println("placeholderFragment is NULL");
				newPlaceholderFragment();
				placeholderFragment.refreshChatsArray();
				if (PlaceholderFragment.mOnRefreshChatOverListener != null) {
					PlaceholderFragment.mOnRefreshChatOverListener.reloadBuddyList();
				}
			}
		} catch (Exception e) {
			System.out.println("newPlaceholderFragment 过程异常");
		}
	}

	/**
	 * Writes one ChatMsg row with the doc id, content, flag, voice name and duration through the
	 * ormlite DatabaseHelper; SQL errors are only printed.
	 */
	private void saveDb(String docId, String content, String flag,
			String voiceName, String timeInstatance) {
		try {
			stuDao = DatabaseHelper.getDatabaseHelper(this).getStudentDao();
			ChatMsg mStudent = new ChatMsg();
			mStudent.setDocId(docId);
			mStudent.setContent(content);
			mStudent.setFlag(flag);
			mStudent.setTimeInstatance(timeInstatance);
			mStudent.setVoiceName(voiceName);
			if (mStudent != null) {
				stuDao.create(mStudent);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads every ChatMsg row through the activity's own OrmLite helper into students.
	 */
	private void queryListViewItem() {
		try {
			stuDao = getHelper().getStudentDao();
			students = stuDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes every activity in CommonField.listActivity; with an empty list Back does
		// nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK && CommonField.listActivity.size() > 0) {
			AndroidMethod.finish(CommonField.listActivity);
		}
		// Returning true consumes every key, so the default Back handling and all other key
		// handling never run in this activity.
		return true;
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				System.out.println("ChatActivity收到新消息");
				if (action.equals("com.getcomingchat")) {
					String token = intent.getStringExtra("token");
					String docId = intent.getStringExtra("docId");
					String id_user = intent.getStringExtra("userid");
					String isFriend = intent.getStringExtra("fromName");
					String message = intent.getStringExtra("message");
					System.out.println("docId:" + docId);

					if (to.equalsIgnoreCase(docId)) {
						ChatActivity.token = token;
						ChatActivity.to = docId;
						refreshChatFragment();
					}
				}
			} catch (Exception e) {
				System.out.println("ChatActivity err: " + e.getMessage());
			}

		}

		// Builds a notification that reopens this chat for docId with flag "1", so the header is
		// hidden, and with NEW_TASK and CLEAR_TOP. The parsed doc id is the notification id, the
		// same id that onCreate and onDestroy clear, so docId must parse as an int.
		private void popNotification(String docId, String isFriend,
				String message) {
			String title = "影视小助手新消息";
			String content = isFriend + " : " + message;
			final Intent intent = new Intent(ChatActivity.this,
					ChatActivity.class);
			intent.putExtra("to", docId);
			intent.putExtra("icon",
					CommonField.intent.getStringExtra("icon"));
			intent.putExtra("name",
					CommonField.intent.getStringExtra("name"));
			intent.putExtra("flag", "1");
			intent.putExtra("htmlContent", "");
			intent.putExtra("msg", "");
			intent.putExtra("appName", "");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			AndroidMethod.createNotification(ChatActivity.this, content,
					title, content, intent, Integer.parseInt(docId),1);

		}

	};
}
