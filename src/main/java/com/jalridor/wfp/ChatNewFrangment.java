/*
 * Shows the signed-in user's recent chat list, backed by a local ORMLite table and a Retrofit
 * service. When the view is created, the fragment reads the session details, builds the REST
 * service, shows any cached rows and then asks the server for the list. Pull-to-refresh and
 * load-more both go through loadData, which waits on a worker thread and posts to myHandler1; the
 * handler sets flag and calls getChatNewList. The response callback writes the server rows into
 * the table, reads the table again and refills the adapter. The fields loadStatus, flag, db_flag,
 * loadKey and loadKey_more carry state between these steps, and a connectivity receiver toggles an
 * offline banner while the view exists.
 */
package com.jalridor.wfp;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.chatnew.db.DataBaseHelper;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.common.NetUtils;
import com.jalridor.wfp.contact.ContactListActivity;
import com.jalridor.wfp.entity.UnreadCountResponse;
import com.jalridor.wfp.inter_face.ChatMsgGroupListener;
import com.jalridor.wfp.rest.ChatListNewRequest;
import com.jalridor.wfp.rest.ChatListNewResponse;
import com.jalridor.wfp.ui.adapter.ChatNewArrayAdapter;
import com.jalridor.wfp.ui.listener.OnRefreshChatOverListener;
import com.jalridor.wfpapk.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * When the view is created, a static reference to this instance is stored in
 * CommonField.chatNewFrangment; flushGroupInfo and reloadBuddyList are the listener entry points
 * that redo the badge count and the list.
 */
public class ChatNewFrangment extends Fragment implements OnClickListener,
		ChatMsgGroupListener,OnRefreshChatOverListener{

	/**
	 * Listener callback that takes no action in this fragment.
	 */
	@Override
	public void markReaded(String docId) {
	}

	/**
	 * Builds a new instance with the given id stored in its arguments under the key "position".
	 */
	public static Fragment instantiation(int id) {
		ChatNewFrangment f = new ChatNewFrangment();
		Bundle args = new Bundle();
		args.putInt("position", id);
		f.setArguments(args);
		return f;
	}
	/**
	 * Hides the whole root view with GONE whenever the fragment's menu is not visible; the null
	 * check covers calls made before onCreateView.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}
	private LinearLayout norecord;
	public ChatNewArrayAdapter adapter;
	private View rootView;
	private String sessionId;
	private String id_user;
	/**
	 * Holds the rows from the latest successful server response; the success callback either
	 * appends it to the adapter or only writes it to the table.
	 */
	List<ChatNewListInfo> list;
	List<ChatNewListInfo> list1 = new ArrayList<ChatNewListInfo>();
	List<ChatNewListInfo> list2 = new ArrayList<ChatNewListInfo>();
	private static String loginName;
	private static String headIcon;
	/**
	 * Cleared by onRefresh and set again by the response callbacks, so pulls made while a refresh
	 * is in flight are ignored.
	 */
	private Boolean loadKey = true;
	private Boolean loadKey_more = true;
	/**
	 * 0 for the first load, 1 for load-more and 2 for refresh or reloadBuddyList; the success
	 * callback uses it to decide whether to clear the adapter and whether to write to the table.
	 */
	private int loadStatus = 0;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private String flag = "0";// 0表示更新最新全部数据，1表示加载更多数据
	private String db_flag = "0";// 1表示列表已从本地数据库读取

	/**
	 * Pairs with the registerReceiver call in setnet, which runs once for each onCreateView.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	/**
	 * On each connectivity change it shows net_linner when offline and hides it when online;
	 * tapping the banner opens the system settings screen. net_linner is assigned in setnet before
	 * the receiver is registered, so it is set when a broadcast arrives.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				boolean net_flag = NetUtils.isNetworkConnected(context);
				if (net_flag) {
					net_linner.setVisibility(View.GONE);
				} else {
					net_linner.setVisibility(View.VISIBLE);
					net_linner.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							startActivity(intent);
						}
					});
				}
			}
		}

	};

	IntentFilter mFilter = new IntentFilter();
	LinearLayout net_linner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is drawn with a software layer.
		rootView = inflater.inflate(R.layout.chat_all, container, false);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		CommonField.chatNewFrangment = this;
		// Must run before selectDbDone, because it sets id_user for the table queries and
		// sessionId and restService for the network request.
		initRestService();
		// The adapter is backed by mDocs; later code changes it only through clear and addAll.
		adapter = new ChatNewArrayAdapter(getActivity(), mDocs);
		listView = (CustomListView) rootView.findViewById(R.id.listView1);
		norecord = (LinearLayout) rootView.findViewById(R.id.norecord);
		listView.setAdapter(adapter);
		listView.setDivider(new ColorDrawable(Color.parseColor("#D0CFCF")));
		listView.setDividerHeight(2);
		setnet();
		// Reads the cache first and then always starts a server request.
		selectDbDone();
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {

			// loadData(0) posts REFRESH_DATA_FINISH, which sets flag to "0". With loadStatus 2,
			// the success callback clears the adapter and refills it from the table.
			public void onRefresh() {
				if (loadKey) {
					loadKey = false;
					loadStatus = 2;
					db_flag = "0";
					loadData(0);// 0代表着下拉刷新，1代表着加载更多
				}
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// next is null until a response supplies paging data, so load-more ends at once
				// when there is no next page.
				if (next != null) {
					if (loadKey_more) {
						loadKey_more = false;
						loadStatus = 1;
						db_flag = "0";
						loadData(1);
					}
				} else
					listView.onLoadMoreComplete();
			}
		});

		viewFont_count = (TextView) rootView.findViewById(R.id.viewFont_count);
		getFriendRequestsGetCount();

		LinearLayout contact_linear = (LinearLayout) rootView
				.findViewById(R.id.contact_linear);
		contact_linear.setOnClickListener(this);
		return rootView;
	}

	private void setnet() {
		net_linner = (LinearLayout) rootView.findViewById(R.id.net_linner);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mReceiver, mFilter);

	}

	/**
	 * 查询数据库
	 */
	private void selectDbDone() {
		// Both branches fetch from the server. The cached branch also fills the adapter and sets
		// db_flag, which makes the success callback clear the adapter and refill it from the table
		// instead of appending the server rows.
		students = queryListViewItem();
		if (students != null && students.size() > 0) {
			adapter.addAll(students);
			db_flag = "1";// 列表已从本地数据库读取
			getChatNewList();
		} else {
			getChatNewList();
		}

	}

	/**
	 * 当前用户的记录超过30条时全部删除
	 */
	private void delMore20DB() {
		// Only the first query's result is used for the decision. With 31 rows for id_user, all 31
		// are deleted; with 30, nothing is deleted. Exceptions are swallowed.
		try {
			stuDao = DataBaseHelper.getDatabaseHelper(getActivity())
					.getStudentDao();
			QueryBuilder<ChatNewListInfo, Integer> builderListInfo = stuDao
					.queryBuilder();
			builderListInfo.orderBy("id", false).where()
					.eq("login_userid", id_user);
			List<ChatNewListInfo> studMore20s = builderListInfo.query();
			builderListInfo.orderBy("id", false).where()
					.eq("login_userid", id_user).and().eq("isSended", 0);
			/**
			 * 查询数据库里未发送成功的记录
			 */
			builderListInfo.query();
			builderListInfo.orderBy("id", false).groupBy("docId").where()
					.eq("login_userid", id_user).and().eq("isSended", 0);

			builderListInfo.query();
			if (studMore20s != null && studMore20s.size() > 30) {
				stuDao.delete(studMore20s);
			}
		} catch (Exception e) {
		}

	}

	CustomListView listView;
	ImageView icon;

	/**
	 * 查询自定义的数据库
	 */
	List<ChatNewListInfo> students;// 从数据库获取的聊天列表
	/**
	 * Returns at most 20 sent rows (isSended "1"), newest lastChatTime first. The same builder is
	 * then reused for the unsent rows ("0") grouped by docId; when there are any, doneList puts
	 * them in front. On SQLException the students field is returned with whatever value it already
	 * held.
	 */
	protected List<ChatNewListInfo> queryListViewItem() {
		try {
			stuDao = DataBaseHelper.getDatabaseHelper(getActivity())
					.getStudentDao();
			QueryBuilder<ChatNewListInfo, Integer> builderListInfo = stuDao.queryBuilder();
			builderListInfo.orderBy("lastChatTime", false).limit(20).where()
					.eq("login_userid", id_user).and()
					.eq("isSended", "1");

			students = builderListInfo.query();

			builderListInfo.groupBy("docId").orderBy("lastChatTime", false).where()
					.eq("login_userid", id_user).and()
					.eq("isSended", "0");

			List<ChatNewListInfo> students1 = builderListInfo.query();
			if (students1 != null && students1.size() > 0) {
				students = doneList(students, students1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return students;
	}

	/**
	 * Drops every sent row whose docId also has an unsent row, then appends the remaining sent
	 * rows after the unsent ones. For example, sent [A, B, C] and unsent [B'] give [B', A, C].
	 * Both input lists are changed, and the returned list is students1.
	 */
	private List<ChatNewListInfo> doneList(List<ChatNewListInfo> students,
			List<ChatNewListInfo> students1) {
		List<ChatNewListInfo> list = new ArrayList<ChatNewListInfo>();
		for (ChatNewListInfo s : students) {
			String docId = s.getDocId();
			for (ChatNewListInfo d : students1) {
				if (docId.equals(d.getDocId())) {
					list.add(s);
				}
			}
		}

		students.removeAll(list);
		students1.addAll(students);
		return students1;
	}
	private List<ChatNewListInfo> mDocs = new ArrayList<ChatNewListInfo>();
	private TextView viewFont_count;

	/**
	 * The badge is hidden on failure, on an unsuccessful response, and on a count that is null, ""
	 * or "0"; otherwise it shows the count text. itemCount is also kept for onClick.
	 */
	protected void getFriendRequestsGetCount() {
		restService.getUnRead_all_count(sessionId,
				new Callback<UnreadCountResponse>() {

					public void success(UnreadCountResponse arg0,
							retrofit.client.Response arg1) {
						if (arg0.isSuccess()) {
							itemCount = arg0.getFriendRequests_unreadCount();
							if (itemCount == null || itemCount.equals("")
									|| itemCount.equals("0")) {
								viewFont_count.setVisibility(View.INVISIBLE);
							} else {
								viewFont_count.setVisibility(View.VISIBLE);
								viewFont_count.setText(itemCount);
							}
						} else {
							viewFont_count.setVisibility(View.INVISIBLE);
						}
					}

					public void failure(RetrofitError arg0) {
						viewFont_count.setVisibility(View.INVISIBLE);
					}
				});
	}

	private SessionManager session;
	private Activity activity;

	private Intent intent;
	private WPService restService;

	/**
	 * The "Domain" entry of the session becomes the REST endpoint; sessionId is sent with every
	 * call made below.
	 */
	public void initRestService() {
		activity = getActivity();
		session = new SessionManager(activity.getApplicationContext());

		String strEdit_domain = session.getUserDetails().get("Domain");
		endpoint = strEdit_domain;
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
	}

	/**
	 * Runs on the looper of the thread that creates the fragment. LOAD_DATA_FINISH asks for the
	 * next page (flag "1"), and REFRESH_DATA_FINISH asks for the full latest list (flag "0").
	 */
	private Handler myHandler1 = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				flag = "1";
				getChatNewList();
				break;

			case REFRESH_DATA_FINISH:
				flag = "0";
				getChatNewList();
				break;
			}
		};
	};
	private String endpoint;

	/**
	 * The worker thread sleeps two seconds and then posts to myHandler1, so getChatNewList runs on
	 * the handler's thread. Values of a other than 0 and 1 post no message.
	 */
	public void loadData(final int a) {
		new Thread() {
			public void run() {
				switch (a) {
				case 1:
					break;
				default:
					break;
				}

				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (a == 0) {
					myHandler1.sendEmptyMessage(REFRESH_DATA_FINISH);

				} else if (a == 1) {
					myHandler1.sendEmptyMessage(LOAD_DATA_FINISH);

				}
			};
		}.start();

	}
	/**
	 * The loading animation is shown only on the first load when the cache query returned an empty
	 * list; a null students list takes the else branch.
	 */
	private void getChatNewList() {
		try {
			if(loadStatus == 0&&students!=null&&students.size()==0)
			{
				AndroidMethod.doGifView(rootView, true);
			}else
				AndroidMethod.doGifView(rootView, false);
			
			activity = getActivity();
			AndroidMethod.wpserviceMethodFlag = 300;
			AndroidMethod.checkUrl("", true);
			
			ChatListNewRequest request = new ChatListNewRequest();
			// flag "0" sends an empty docId array with list type "lastChatDocs". flag "1" copies
			// the paging fields from next. When flag is "1" and next is null, the request is sent
			// with no fields set.
			if(flag.equals("0"))
			{
			request.setDocIds(new String[] {});
			request.setListType("lastChatDocs");
			}else if(flag.equals("1")&&next!=null)
			{
				request.setItemsIndexMin(next.getItemsIndexMin());
				request.setItemsLimit(next.getItemsLimit());
				request.setSearch_id_user(next.getSearch_id_user());
				request.setSearch_type(next.getSearch_type());
				
			}
			doneInterfaceGetDocsChatList(request);
		} catch (Exception e) {
		}
		
		
	}
	List<ChatNewListInfo> list_cahtNew;
	List<ChatNewListInfo> list_cahtNew2;
	List<ChatNewListInfo> list_cahtNew3;
	/**
	 * Paging data from the latest successful response; it gates load-more in onLoadMore.
	 */
	private ChatListNewResponse.NextEntity next;
	/**
	 * Whatever the outcome, the success callback ends by hiding the animation, resetting both
	 * guards and completing both list-view states; failure does the same, so a new refresh or
	 * load-more can start.
	 */
	private void doneInterfaceGetDocsChatList(ChatListNewRequest request) {
		restService.getChatNewList(sessionId, request,
				new Callback<ChatListNewResponse>() {

					public void success(ChatListNewResponse chatListNewResponse,
							retrofit.client.Response arg1
							) {
						try {
							// When AndroidMethod.requestTimeOut is set, the response is ignored,
							// but the UI reset at the end still runs.
							if(!AndroidMethod.requestTimeOut)
							{
							if (chatListNewResponse.isSuccess()) {
								if(loadStatus == 2)
								{
									adapter.clear();
								}
								if(db_flag.equals("1"))
								{
									adapter.clear();
								}
								list = chatListNewResponse.getOther().getList();
								// For load-more (loadStatus 1), rows are not written when a cache
								// exists. When students is null or empty, the rows are inserted as
								// they are.
								if(students!=null&&students.size()>0&&list!=null&&list.size()>0)
								{
									
									if(loadStatus != 1)
									compareToUpdateOrInsertDb(students, list);
						
								}else if(students ==null&&list!=null&&list.size()>0)
								{
									insertIntoDb(list);
								}else if(students !=null&&students.size()==0&&list!=null&&list.size()>0)
								{
									insertIntoDb(list);
								}
								
								next = chatListNewResponse.getNext();
								
								// The table is read again after the writes. On refresh, or when
								// the first screen came from the cache, the adapter shows the
								// table rows. Otherwise the server page is appended, so a
								// load-more adds its page below the items already shown.
								students = queryListViewItem();
								if(db_flag.equals("1")||loadStatus ==2)
									adapter.addAll(students);
									else adapter.addAll(list);
								int adapterL = adapter.getCount();
								if (adapterL == 0) {
									norecord.setVisibility(View.VISIBLE);
								} else {
									norecord.setVisibility(View.GONE);
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(
										getActivity(),
										chatListNewResponse.getMessage(),
										Toast.LENGTH_LONG).show();
								String error = chatListNewResponse
										.getError();
								// The error code "-9" triggers a logout broadcast after the
								// message toast.
								if (error.equals("-9")) {
									AndroidMethod
											.logoutByCast(activity);

								}
							}
							}
						} catch (Exception e) {
						}
						
						AndroidMethod.doGifView(rootView, false);
						loadKey = true;
						listView.onRefreshComplete();
						loadKey_more = true;
						listView.onLoadMoreComplete();
					}

					

					@Override
					public void failure(RetrofitError arg0) {
						AndroidMethod.doGifView(rootView, false);
						loadKey = true;
						listView.onRefreshComplete();
						loadKey_more = true;
						listView.onLoadMoreComplete();
						
					}
				});
	}

	/**
	 * 和数据库数据进行比较 更新数据库或者加入到数据库!
	 * @param list1
	 * @param list2
	 */
	protected void compareToUpdateOrInsertDb(List<ChatNewListInfo> list1,
			List<ChatNewListInfo> list2) {

		// Each server row is stamped with id_user and marked sent. For appid "1" or "2", a row
		// whose docId, lastChatTime and bubbleText all match is left alone; otherwise the first
		// sent row with the same docId is overwritten, or a new row is created. For any other
		// appid, rows are matched by appid alone, so two server rows with appid "5" end up as one
		// table row holding the later one.
		for (ChatNewListInfo info : list2) {
			info.setLogin_userid(id_user);
			info.setIsSended("1");
			/**
			 * 查找docId、时间和气泡文字都相同的记录
			 */
			list_cahtNew = searchChatNewListFromDb(info);
			String appId = info.getAppid();
			if (appId.equals("1") || appId.equals("2")) {
				if (list_cahtNew != null && list_cahtNew.size() > 0) {
				} else {
					list_cahtNew2 = searchChatNewListFromDbByDocIdAndLogin_userid(info);
					if (list_cahtNew2 != null && list_cahtNew2.size() > 0) {
						try {
							updateDb(info, list_cahtNew2);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						try {
							stuDao.create(info);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				list_cahtNew3 = selectDbByAppID(info);
				if (list_cahtNew3 != null && list_cahtNew3.size() > 0) {
					try {
						updateDb(info, list_cahtNew3);
					} catch (Exception e) {
					}
				} else {
					try {
						stuDao.create(info);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

			}
		}

		

	}

	/**
	 * Copies the server values onto the first matched row, which keeps its primary key, so update
	 * writes over that row. isSended is not copied; the match queries return only sent rows. Any
	 * other matches are left unchanged.
	 */
	private void updateDb(ChatNewListInfo info, List<ChatNewListInfo> listdb)
			throws SQLException {
		ChatNewListInfo info_change = listdb.get(0);
		info_change.setLastChatTime(info.getLastChatTime());
		info_change.setId_user(info.getId_user());
		info_change.setLastChatMessage(info.getLastChatMessage());
		info_change.setSubject(info.getSubject());
		info_change.setUsername(info.getUsername());
		info_change.setBubbleText(info.getBubbleText());
		info_change.setChat_username(info.getChat_username());
		info_change.setFiledmsgId(info.getFiledmsgId());
		info_change.setDocId(info.getDocId());
		info_change.setContentHtml(info.getContentHtml());
		info_change.setIcon(info.getIcon());
		info_change.setAppname(info.getAppname());
		info_change.setBackgroundColor(info.getBackgroundColor());
		info_change.setAppid(info.getAppid());
		info_change.setChat_icon(info.getChat_icon());
		info_change.setLogin_userid(info.getLogin_userid());
		info_change.setApp_icon(info.getApp_icon());
		stuDao.update(info_change);
	}

	/**
	 * On SQLException the shared field list_cahtNew3 keeps and returns the result of the previous
	 * lookup. The two search methods below behave the same way with their own fields.
	 */
	private List<ChatNewListInfo> selectDbByAppID(ChatNewListInfo info) {

		try {
			QueryBuilder<ChatNewListInfo, Integer> builder_chatNew = stuDao
					.queryBuilder();
			builder_chatNew.where().eq("login_userid", info.getLogin_userid())
					.and().eq("appid", info.getAppid())
					.and().eq("isSended", "1");
			list_cahtNew3 = builder_chatNew.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list_cahtNew3;

	}

	private List<ChatNewListInfo> searchChatNewListFromDbByDocIdAndLogin_userid(
			ChatNewListInfo info) {
		try {
			QueryBuilder<ChatNewListInfo, Integer> builder_chatNew = stuDao
					.queryBuilder();
			builder_chatNew.where().eq("login_userid", info.getLogin_userid())
					.and().eq("docId", info.getDocId())
					.and().eq("isSended", "1");

			list_cahtNew2 = builder_chatNew.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list_cahtNew2;

	}

	/**
	 * Finds rows identical in docId, lastChatTime and bubbleText for this user; a hit means the
	 * server row is already stored.
	 */
	private List<ChatNewListInfo> searchChatNewListFromDb(ChatNewListInfo info) {
		try {
			QueryBuilder<ChatNewListInfo, Integer> builder_chatNew = stuDao
					.queryBuilder();
			builder_chatNew.orderBy("lastChatTime",false).where()
					.eq("login_userid", info.getLogin_userid()).and()
					.eq("docId", info.getDocId()).and()
					.eq("lastChatTime", info.getLastChatTime()).and()
					.eq("bubbleText", info.getBubbleText());
			list_cahtNew = builder_chatNew.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list_cahtNew;
	}

	/**
	 * Assigned in queryListViewItem, which selectDbDone calls before any request. The insert and
	 * update paths rely on that earlier assignment.
	 */
	private Dao<ChatNewListInfo, Integer> stuDao;// 数据库操作的接口
	/**
	 * Rows are created one at a time; the first SQLException stops the remaining rows from being
	 * inserted.
	 */
	protected void insertIntoDb(List<ChatNewListInfo> list) {
		try {
			for(ChatNewListInfo info:list)
			{
				info.setLogin_userid(id_user);
				info.setIsSended("1");
				stuDao.create(info);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private String itemCount;

	/**
	 * Opens the contact list and passes itemCount only when it is non-empty and not "0", matching
	 * the badge rule.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_linear:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ContactListActivity.class);
			if (itemCount == null || itemCount.equals("")
					|| itemCount.equals("0")) {
			} else {
				intent.putExtra("itemCount", itemCount);
			}

			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the friend-request count again to update the badge.
	 */
	@Override
	public void flushGroupInfo() {
		getFriendRequestsGetCount();
	}

	/**
	 * Switches to refresh mode before reloading, so the success callback clears the adapter and
	 * shows the table rows. Exceptions are swallowed.
	 */
	@Override
	public void reloadBuddyList() {
		try {
			db_flag = "0";
			loadStatus = 2;
			flag = "0";
			adapter.clear();
			selectDbDone();
		} catch (Exception e) {
		}
	}

}
