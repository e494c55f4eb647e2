/*
 * Shows the settings screen of one group chat, identified by the "docId" intent extra. The screen
 * has a grid of members, a list of info rows and a delete-and-exit footer. The activity reads the
 * domain, session id and user id from SessionManager, builds a Retrofit WPService and, on first
 * creation, adds a PlaceholderFragment that copies those values and does all network calls. The
 * fragment either loads the members (initGrid) or, when the static ChatMsgGroupAdapter.click_flag
 * marks a change, sends the group name (initGridUpDate); both rebuild the views from the member
 * response. The activity joins CommonField.listActivity2 so that back and delete actions can
 * finish the tracked screens together.
 */
package com.jalridor.wfp.chatmsg;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.ChatNewActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.entity.DeleteMembersRequest;
import com.jalridor.wfp.entity.DeleteMembersResponse;
import com.jalridor.wfp.entity.MembersFromChatGroupRequest;
import com.jalridor.wfp.entity.MembersFromChatGroupResponse;
import com.jalridor.wfp.entity.MembersFromChatGroupResponse.GroupUser;
import com.jalridor.wfp.entity.UpdateGroupNameRequest;
import com.jalridor.wfp.issuenews.IssueNewsGridViewAdapter;
import com.jalridor.wfp.inter_face.ChatMsgGroupListener;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the fragment and owns the session values and REST service that the fragment reads directly
 * in onCreateView.
 */
public class ChatMsgGroupActivity extends Activity implements ActionBar.TabListener {

	private PlaceholderFragment placeholderFragment;
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private WPService restService;
	private String docId;

	/**
	 * Declared on the activity, but the fragment keeps its own copies of the member list and
	 * response.
	 */
	private List<GroupUser> listGroupUser;
	MembersFromChatGroupResponse response1;
	private String[] titles;
	private String[] images;
	private String id_user;

	/** 点击事件 **/
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		// The back area finishes every activity in CommonField.listActivity2, not just this one,
		// so the screens opened with it close together.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_linner:
				AndroidMethod.finish(CommonField.listActivity2);
				break;
			default:
				break;
			}
		}
	};

	private String[] id_users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmsg_group);

		session = new SessionManager(getApplicationContext());
		// Domain becomes the Retrofit endpoint; SessionId goes with each request and IdUser is
		// compared with the group creator.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");

		// 绑定rest
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		// The fragment reuses this instance, so it must be built before the fragment's view is
		// created.
		restService = restAdapter.create(WPService.class);

		// initActionBar
		ActionBar actionBar = getActionBar();
		// Only the custom view is shown, so the title and back area come from actionbar_common.
		actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common);
		((TextView) actionBar.getCustomView().findViewById(R.id.textView_title)).setText("聊天信息");
		((ImageView) actionBar.getCustomView().findViewById(R.id.imageView_grouphead)).setImageResource(R.drawable.more);

		LinearLayout back_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_linner);
		back_linner.setOnClickListener(actionBarListener);

		// The group id passed by the caller; the fragment sends it in every request.
		docId = getIntent().getStringExtra("docId");
		if (docId == null) {
		}

		// 初始化页面
		if (savedInstanceState == null) {
			newPlaceholderFragment();
		}
		
		/** 加入列表，返回时一起finish **/
		CommonField.listActivity2.add(this);
	}

	private void newPlaceholderFragment() {
		placeholderFragment = new PlaceholderFragment();
		// The fragment is added on the first onCreate only, and it triggers the network load when
		// its view is created.
		getFragmentManager().beginTransaction()
				.add(R.id.ChatMsgGroup_container, placeholderFragment).commit();

	}

	/**
	 * PlaceholderFragment
	 * 
	 * @category Fragment子类；
	 */
	public static class PlaceholderFragment extends Fragment implements
			ChatMsgGroupListener, View.OnClickListener {

		private ChatMsgGroupAdapter adapter;
		private ListView listview_main;
		private GridView gridView;
		private IssueNewsGridViewAdapter gridViewItems;

		/** delAndExit_btn **/
		Button delAndExit_btn;

		/**
		 * "1" once the current user is found to be the group creator; it is never set back to "0"
		 * here, and it decides both adapters' mode and what the delete button removes.
		 */
		String flag = "0";

		private String[] userids;
		/** header **/
		View viewheader;

		/** the activity's values, taken when the view is made (a static class, as fragments must be) **/
		ChatMsgGroupActivity activity;
		/**
		 * Copied from the activity in onCreateView; every request callback below depends on them.
		 */
		private String docId, sessionId, id_user;
		private WPService restService;
		private List<GroupUser> listGroupUser;
		/**
		 * The last successful member response; the group name and cover picture rows are filled
		 * from it.
		 */
		MembersFromChatGroupResponse response1;

		/**
		 * Goes through the activity captured in onCreateView, so it needs that method to have run
		 * first.
		 */
		Context getApplicationContext() {
			return activity.getApplicationContext();
		}

		/** 销毁时重置点击标记 **/
		@Override
		public void onDestroy() {
			// click_flag is static and outlives this fragment. Resetting it to null lets the next
			// instance take the first-load path (initGrid).
			if (ChatMsgGroupAdapter.click_flag != null) {
				ChatMsgGroupAdapter.click_flag = null;
			}
			super.onDestroy();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_chatmsggroup,
					container, false);
			// The cast requires the fragment to be hosted by ChatMsgGroupActivity; a nested class
			// can read the activity's private fields.
			activity = (ChatMsgGroupActivity) getActivity();
			docId = activity.docId;
			sessionId = activity.sessionId;
			id_user = activity.id_user;
			restService = activity.restService;
			// 初始化listView
			listview_main = (ListView) rootView.findViewById(R.id.listview_main);
			setListView();

			// Makes this fragment the target of flushGroupInfo calls made through the shared
			// static field; a newer fragment replaces it.
			CommonField.chatMsgGroupListener = this;

			return rootView;
		}

		/**
		 * Runs from onCreateView and from flushGroupInfo. The header is inflated and loaded on
		 * each call, while the footer is added only once per list.
		 */
		private void setListView() {
			// 初始化header，添加header
			makeHeader();
			// 初始化footer，添加footer（每个列表只加一次）
			if (listview_main.getFooterViewsCount() == 0) {
				makeFooter();
			}
		}

		/** 初始化footer，添加footer **/
		private void makeFooter() {
			// The footer is added synchronously, ahead of the setAdapter calls that happen later
			// in the request callbacks.
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.listview_chatgroup_footer, null);
			delAndExit_btn = (Button) view.findViewById(R.id.delAndExit_btn);
			delAndExit_btn.setOnClickListener(this);
			this.listview_main.addFooterView(view);
		}

		/** 初始化header，添加header **/
		private void makeHeader() {

			// Each call inflates a new header, so a later load adds a fresh header view rather
			// than reusing the old one.
			viewheader = getActivity().getLayoutInflater().inflate(
					R.layout.listview_chatgroup_header, null);
			// 填充GridView
			gridView = (GridView) viewheader.findViewById(R.id.gridView);
			// 有改变的情况下
			if (ChatMsgGroupAdapter.click_flag != null
					&& !ChatMsgGroupAdapter.click_flag.equals("0")) {
				// click_flag is set to "0" right after this call and before the async reply
				// arrives. The null check in the callback is then false, so this path updates the
				// info rows but keeps the existing grid and header.
				initGridUpDate();
				ChatMsgGroupAdapter.click_flag = "0";
			} else {
				initGrid();
			}

		}

		/** 更新群名称 **/
		private void initGridUpDate() {
			// Sends docId and, when one has been entered, the new name as both msubject and
			// publishedname; the reply is a member response.
			UpdateGroupNameRequest request = new UpdateGroupNameRequest();
			request.setDocId(docId);
			if (ChatMsgGroupAdapter.groupNameString != null) {
				request.setMsubject(ChatMsgGroupAdapter.groupNameString);
				request.setPublishedname(ChatMsgGroupAdapter.groupNameString);
			}
			restService.setToChatGroup(sessionId, request,
					new Callback<MembersFromChatGroupResponse>() {

						@Override
						public void failure(RetrofitError error) {
							Toast.makeText(getApplicationContext(), "加载失败",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void success(
								MembersFromChatGroupResponse response,
								Response httpResponse) {
							// A reply that is not successful shows its error text and leaves the
							// views as they were.
							if (response.isSuccess()) {
								response1 = response;
								listGroupUser = response.getList();

								// Two entries that carry only an icon and no user are appended
								// after the real members, which the grid adapter shows as extra
								// cells.
								GroupUser user1 = new GroupUser();
								user1.setIcon("2130838076");
								listGroupUser.add(user1);

								GroupUser user2 = new GroupUser();
								user2.setIcon("2130838067");
								listGroupUser.add(user2);
								
								// Compares the session user id with the creator id from the reply.
								if (id_user.equals(response.getCreatebyuserid())) {
									flag = "1";
								} 

								if (ChatMsgGroupAdapter.click_flag == null) {

									gridViewItems = new IssueNewsGridViewAdapter(
											docId, listGroupUser,
											getActivity(),
											PlaceholderFragment.this,flag,id_user);
									gridView.setAdapter(gridViewItems);
									gridViewItems.notifyDataSetChanged();
									
									listview_main.addHeaderView(viewheader);
								}

								
								ArrayList<ChatMsgInfoItem> bodyInfoItems = new ArrayList<ChatMsgInfoItem>();
								ChatMsgInfoItem chatMsgInfoItem = new ChatMsgInfoItem();
								chatMsgInfoItem.setTitle("群名称");
								if (response1.getPublishedname() == null) {
									chatMsgInfoItem.setContent("未命名");
								} else {
									chatMsgInfoItem.setContent(response1.getPublishedname());
								}
								bodyInfoItems.add(chatMsgInfoItem);
								
								ChatMsgInfoItem chatMsgInfoItem2 = new ChatMsgInfoItem();
								chatMsgInfoItem2.setTitle("群封面图");
								chatMsgInfoItem2.setImgUrl(response1.getProfilepic());
								bodyInfoItems.add(chatMsgInfoItem2);
								
								ChatMsgInfoItem chatMsgInfoItem3 = new ChatMsgInfoItem();
								chatMsgInfoItem3.setTitle("新消息提醒");
								bodyInfoItems.add(chatMsgInfoItem3);
								
								ChatMsgInfoItem chatMsgInfoItem4 = new ChatMsgInfoItem();
								chatMsgInfoItem4.setTitle("群人数");
								// Subtracts the two icon-only entries: 5 members give 7 entries
								// and show "5人".
								chatMsgInfoItem4.setContent(listGroupUser.size()-2+"人");
								bodyInfoItems.add(chatMsgInfoItem4);
								
								ChatMsgInfoItem chatMsgInfoItem5 = new ChatMsgInfoItem();
								chatMsgInfoItem5.setTitle("查找聊天记录");
								bodyInfoItems.add(chatMsgInfoItem5);

								ChatMsgInfoItem chatMsgInfoItem6 = new ChatMsgInfoItem();
								chatMsgInfoItem6.setTitle("清空聊天记录");
								bodyInfoItems.add(chatMsgInfoItem6);

								// A new adapter replaces the old one on each successful load, with
								// the same six rows in a fixed order.
								adapter = new ChatMsgGroupAdapter(
										getActivity(), bodyInfoItems,
										activity, docId, flag);
								listview_main.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								Toast.makeText(getApplicationContext(),
										"加载成功", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(),
										response.getError(), Toast.LENGTH_LONG)
										.show();
							}
						}
					});

		}

		/** 加载群成员 **/
		private void initGrid() {

			// First-load path: fetches the members for docId and builds the grid, the header and
			// the info rows.
			MembersFromChatGroupRequest request = new MembersFromChatGroupRequest();
			request.setDocId(docId);
			restService.getMembersFromChatGroup(sessionId, request,
					new Callback<MembersFromChatGroupResponse>() {

						@Override
						public void failure(RetrofitError error) {
							Toast.makeText(getApplicationContext(), "加载失败",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void success(
								MembersFromChatGroupResponse response,
								Response httpResponse) {
							if (response.isSuccess()) {
								response1 = response;
								// The list from the reply is reordered below, and the icon entries
								// are added to the new list.
								listGroupUser = response.getList();

								// 创造者在第一位
								listGroupUser = sortListGroup(listGroupUser,
										response.getCreatebyuserid());

								GroupUser user1 = new GroupUser();
								user1.setIcon("2130838076");
								listGroupUser.add(user1);

								GroupUser user2 = new GroupUser();
								user2.setIcon("2130838067");
								// 最后添加删除
								listGroupUser.add(user2);
								
								if (id_user.equals(response.getCreatebyuserid())) {
									flag = "1";
								} 

								gridViewItems = new IssueNewsGridViewAdapter(docId,
										listGroupUser, getActivity(),
										PlaceholderFragment.this, flag,id_user);
								gridView.setAdapter(gridViewItems);
								gridViewItems.notifyDataSetChanged();

								// The header is attached here, after the grid has its adapter; the
								// rows adapter is set below.
								listview_main.addHeaderView(viewheader);
								// 所有成员都显示：网格按行数定高（列表头里的GridView只量一行）
								View cell = gridViewItems.getView(0, null, gridView);
								cell.measure(0, 0);
								// Rounds up to rows of four, for example 7 entries give (7+3)/4 =
								// 2 rows and 9 entries give 3 rows, then multiplies by the height
								// of the first cell.
								gridView.getLayoutParams().height = (listGroupUser.size() + 3) / 4 * cell.getMeasuredHeight();
								
								ArrayList<ChatMsgInfoItem> bodyInfoItems = new ArrayList<ChatMsgInfoItem>();
								ChatMsgInfoItem chatMsgInfoItem = new ChatMsgInfoItem();
								chatMsgInfoItem.setTitle("群名称");
								if (response1.getPublishedname() == null) {
									chatMsgInfoItem.setContent("未命名");
								} else {
									chatMsgInfoItem.setContent(response1.getPublishedname());
								}
								bodyInfoItems.add(chatMsgInfoItem);
								
								ChatMsgInfoItem chatMsgInfoItem2 = new ChatMsgInfoItem();
								chatMsgInfoItem2.setTitle("群封面图");
								chatMsgInfoItem2.setImgUrl(response1.getProfilepic());
								bodyInfoItems.add(chatMsgInfoItem2);
								
								ChatMsgInfoItem chatMsgInfoItem3 = new ChatMsgInfoItem();
								chatMsgInfoItem3.setTitle("新消息提醒");
								bodyInfoItems.add(chatMsgInfoItem3);
								
								ChatMsgInfoItem chatMsgInfoItem4 = new ChatMsgInfoItem();
								chatMsgInfoItem4.setTitle("群人数");
								chatMsgInfoItem4.setContent(listGroupUser.size()-2+"人");
								bodyInfoItems.add(chatMsgInfoItem4);
								
								ChatMsgInfoItem chatMsgInfoItem5 = new ChatMsgInfoItem();
								chatMsgInfoItem5.setTitle("查找聊天记录");
								bodyInfoItems.add(chatMsgInfoItem5);

								ChatMsgInfoItem chatMsgInfoItem6 = new ChatMsgInfoItem();
								chatMsgInfoItem6.setTitle("清空聊天记录");
								bodyInfoItems.add(chatMsgInfoItem6);

								adapter = new ChatMsgGroupAdapter(
										getActivity(), bodyInfoItems,
										activity, docId, flag);
								listview_main.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								

								Toast.makeText(getApplicationContext(),
										"加载成功", Toast.LENGTH_LONG).show();
							} else {
								// This branch shows getMessage, while the update path shows
								// getError.
								Toast.makeText(getApplicationContext(),
										response.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						}
					});

		}

		/**
		 * Returns a new list with the creator first and the others in their original order. The
		 * creator is removed from the input list, and the loop stops at once, because removing
		 * while a for-each loop continues would throw. If no id matches, the result is a copy in
		 * the same order; an empty input gives an empty list.
		 */
		protected List<GroupUser> sortListGroup(List<GroupUser> listGroupUser,
				String createUserid) {
			List<GroupUser> newlist = new ArrayList<GroupUser>();
			for (GroupUser item : listGroupUser) {
				if (item.getId_user().equals(createUserid)) {
					newlist.add(item);
					listGroupUser.remove(item);
					break;
				}
			}
			for (GroupUser groupUser : listGroupUser) {
				newlist.add(groupUser);
			}
			return newlist;
		}

		/**
		 * Removes one user by id; on success it opens a new ChatMsgGroupActivity for the same
		 * group so that the members are loaded again.
		 */
		public void doneDeleteMembersFromChatGroupInterface(String id_user,
				final String docId) {
			DeleteMembersRequest request = new DeleteMembersRequest();
			request.setDocId(docId);
			request.setUserid(id_user);
			restService.deleteMembersFromChatGroup(sessionId, request,
					new Callback<DeleteMembersResponse>() {

						@Override
						public void failure(RetrofitError error) {
							Toast.makeText(getApplicationContext(), "删除失败",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void success(DeleteMembersResponse response,
								Response httpResponse) {
							// The docId parameter is final so that this callback can capture it.
							Intent intent = new Intent(activity,
									ChatMsgGroupActivity.class);
							intent.putExtra("docId", docId);
							startActivity(intent);
						}
					});
		}

		@Override
		public void flushGroupInfo() {
			// Rebuilds the header and reloads it; the footer is skipped because the list already
			// has one.
			setListView();
		}

		@Override
		public void onClick(View v) {
			// Only the footer button is routed here, since this is the only view given this
			// listener.
			switch (v.getId()) {
			case R.id.delAndExit_btn:
				this.showCreatDialog();
				break;
			default:
				break;
			}
		}

		public void showCreatDialog() {
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("确定要删除吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The creator removes every id selected in
									// IssueNewsGridViewAdapter.ids. Any other user removes only themselves
									// from the group.
									if (flag.equals("1")) {
										// 群主执行删除操作
										int size = IssueNewsGridViewAdapter.ids.size();
										// Copies the ids selected in the grid adapter's static
										// list; an empty selection sends an empty array.
										userids = new String[size];
										for (int i = 0; i < size; i++) {
											userids[i] = IssueNewsGridViewAdapter.ids
													.get(i);
										}
										
										doneDeleteAllMembers(docId, userids);
									} else {
										// A member who is not the creator sends only their own id,
										// so this acts as leaving the group.
										userids = new String[1];
										userids[0] = id_user;
										doneDeleteAllMembers(docId, userids);
									}
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						// Choosing "否" does nothing more; the dialog closes.
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();

		}

		/**
		 * Sends all ids in one request. On a successful reply it finishes both tracked activity
		 * lists and then opens ChatNewActivity. A reply that is not successful shows no message.
		 */
		private void doneDeleteAllMembers(final String docId, String[] userids) {
			DeleteMembersRequest request = new DeleteMembersRequest();
			request.setUserids(userids);
			request.setDocId(docId);
			restService.deleteMembersFromChatGroup(sessionId, request,
					new Callback<DeleteMembersResponse>() {

						@Override
						public void failure(RetrofitError error) {
							Toast.makeText(getApplicationContext(), "删除失败",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void success(DeleteMembersResponse response,
								Response httpResponse) {
							if (response.isSuccess()) {
								// Both lists are finished before the new screen starts, so the
								// group screens do not stay on the back stack.
								AndroidMethod.finish(CommonField.listActivity2);
								AndroidMethod.finish(CommonField.listActivity);
								Toast.makeText(getApplicationContext(), "删除成功",
										Toast.LENGTH_LONG).show();
								
								Intent intent = new Intent(activity,
										ChatNewActivity.class);
								startActivity(intent);
							}
						}
					});
		}
	}

	/**
	 * This code adds no tabs to the action bar, and these listener callbacks are empty.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the tracked activities when the list is not empty; the method then returns
		// false whether or not it did so.
		if (keyCode == KeyEvent.KEYCODE_BACK && CommonField.listActivity2.size() > 0) {
			AndroidMethod.finish(CommonField.listActivity2);
		}
		return false;
	}

}
