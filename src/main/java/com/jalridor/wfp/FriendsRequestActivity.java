/*
 * Shows the signed-in user's pending friend requests and lets them agree to or ignore each one.
 * The activity reads the server domain, session id, icon and user id from SessionManager, builds a
 * Retrofit service on that domain and adds a PlaceholderFragment carrying those values. The
 * fragment fetches the "friends_request" list, keeps one entry per sender and builds a row for
 * each inside a ListView header view. Agree or ignore runs a save, confirm and submit chain, and
 * each step starts from the previous step's success callback. A successful submit refetches the
 * list and notifies other screens through CommonField statics.
 */
package com.jalridor.wfp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.custom.CustomDialog;
import com.jalridor.wfp.inter_face.SegmentViewListener;
import com.jalridor.wfp.model.ConfirmTaskResult;
import com.jalridor.wfp.model.GetTaskRequest;
import com.jalridor.wfp.model.GetTaskResult;
import com.jalridor.wfp.model.ListTaskRequest;
import com.jalridor.wfp.model.ListTaskResult;
import com.jalridor.wfp.model.SaveTaskRequest;
import com.jalridor.wfp.model.SaveTaskResult;
import com.jalridor.wfp.model.SubmitTaskRequest;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * 好友请求信息列表
 */
public class FriendsRequestActivity extends Activity {
	/**
	 * Base URL of the REST adapter, read from the session's "Domain" value.
	 */
	private String endpoint;
	private SessionManager session;

	/**
	 * Created once in onCreate and handed to the fragment, which makes every request through it.
	 */
	private WPService restService;
	private String sessionId;
	private String headIcon;
	private String id_user;
	private String loginName;

	private View rootView;
	private PlaceholderFragment placeholderFragment;

	private ImageView actionbar_imageView_divide;
	private ImageView actionbar_imageView_search;
	private ImageView actionbar_imageView_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_request);
		rootView = AndroidMethod.getRootView(this);
		// Switches the whole root view to software rendering instead of a hardware layer.
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		session = new SessionManager(getApplicationContext());
		// 获得Domain地址
		endpoint = this.session.getUserDetails().get("Domain");
		sessionId = this.session.getUserDetails().get("SessionId");
		loginName = this.session.getUserDetails().get("USERNAME");
		headIcon = this.session.getUserDetails().get("ICON");
		id_user = this.session.getUserDetails().get("IdUser");

		// 创建Rest适配器
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
		// Logging is off, so requests and responses are not written to the log.
		restService = restAdapter.create(WPService.class);

		if (savedInstanceState == null) {
			newPlaceholderFragment();
		}
	}

	/**
	 * Requires the action bar to have a custom view containing back_actionBar, because
	 * findViewById is dereferenced directly.
	 */
	private void setActionBar(ActionBar actionBar) {
		// 获取自定义的菜单按键布局
		LinearLayout contact_linear= (LinearLayout) actionBar
				.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	/**
	 * Only the back_actionBar id finishes the activity; clicks from any other view fall to the
	 * default branch and do nothing.
	 */
	View.OnClickListener actionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				FriendsRequestActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private void newPlaceholderFragment() {
		// A new fragment is added only on a fresh onCreate; on recreation the restored instance
		// in R.id.container is kept.
		placeholderFragment = new PlaceholderFragment(restService, sessionId,
				headIcon, id_user);
		getFragmentManager().beginTransaction()
				.add(R.id.container, placeholderFragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Owns the friend request views and the network chain; its service, session id and user values
	 * come either from the constructor or from the host activity.
	 */
	public static class PlaceholderFragment extends Fragment implements
			SegmentViewListener {
		/**
		 * Flag sent for agree; ignore sends the literal 2. The same value selects the toast text
		 * after submit.
		 */
		public static final int PUTFRIENDSREQUEST = 1;// 请求消息列表

		private String sessionId_fram;
		private WPService restService_fram;

		private String headIcon_frame;
		private String id_frame;

		/**
		 * Set in onCreateView and used as the context for inflation, toasts and finish.
		 */
		Activity activity;
		private FriendsRequestListSegmentView segmentView;
		private ListView listView;
		private View headerView;
		private FriendsRequestAdapter adapter;
		private RelativeLayout rl_wait;
		private LinearLayout ll_back;
		/**
		 * Written by doSave and read by doConfirm, so confirm always targets the document of the
		 * most recent save.
		 */
		private String docID;
		/**
		 * Written by doSave and read in doSubmit's success callback to choose the toast text.
		 */
		int requestflag;

		/**
		 * The activity passes in its service, session and user values. The no-argument constructor
		 * leaves them null; onCreateView then takes them from the host activity.
		 */
		public PlaceholderFragment(WPService restService, String sessionId,
				String headIcon, String id) {
			this.sessionId_fram = sessionId;
			this.restService_fram = restService;

			this.headIcon_frame = headIcon;
			this.id_frame = id;
		}

		/**
		 * The framework re-creates fragments through a public no-argument constructor, so this one
		 * must stay.
		 */
		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View fragmentView = inflater.inflate(
					R.layout.fragment_friends_request, container, false);
			activity = this.getActivity();
			// A null service means the no-argument constructor was used. The cast requires the
			// host to be a FriendsRequestActivity.
			if (restService_fram == null) {
				FriendsRequestActivity host = (FriendsRequestActivity) activity;
				restService_fram = host.restService;
				sessionId_fram = host.sessionId;
				headIcon_frame = host.headIcon;
				id_frame = host.id_user;
			}
			rl_wait = (RelativeLayout) fragmentView
					.findViewById(R.id.rl_wait);
			segmentView = (FriendsRequestListSegmentView) fragmentView
					.findViewById(R.id.segmentView);
			// Segment clicks are delivered to onSegmentViewClick.
			segmentView.setClickListner(this);
			
			ll_back = (LinearLayout) fragmentView.findViewById(R.id.ll_back);
			ll_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.finish();	
				}
			});
			
			listView = (ListView) fragmentView.findViewById(R.id.listView);
			// Zero divider height removes the ListView's own dividers between entries.
			listView.setDividerHeight(0);

			// The list is fetched again each time the fragment's view is created.
			getFriendsRequestArray();

			return fragmentView;
		}

		/**
		 * Requests every friend request (empty docIds) for this session. Only a non-null result
		 * with isSuccess true rebuilds the views; a rejected result or a network failure leaves
		 * the current views as they are.
		 */
		final void getFriendsRequestArray() {
			ListTaskRequest listTaskRequest = new ListTaskRequest();
			listTaskRequest.listType = "friends_request";
			listTaskRequest.docIds = new String[0];

			System.out.println("发出Rest请求");
			restService_fram.getFriendsRequest(listTaskRequest, sessionId_fram,
					new Callback<ListTaskResult>() {
						@Override
						public void failure(RetrofitError error) {
						}

						@Override
						public void success(ListTaskResult result,
								Response response) {
							// A missing or rejected result returns before any view is touched.
							if (result == null || !result.isSuccess) {
								return;
							}

							setListView(result);
						}
					});
		}

		/**
		 * Rebuilds the request rows from scratch on every fetch. The previous header is removed
		 * first so that repeated refreshes do not stack header views.
		 */
		private void makeFriendsRequestLayout(ListTaskResult result) {
			if (listView.getHeaderViewsCount() > 0 && headerView != null) {
				listView.removeHeaderView(headerView);
			}

			headerView = View.inflate(this.activity,
					R.layout.friends_request_header, null);
			LinearLayout view = (LinearLayout) headerView
					.findViewById(R.id.ll_request);
			// Clears whatever children the inflated ll_request layout already holds before the
			// request rows are added.
			view.removeAllViews();
			// 去重复数据：按照发送者ID去除重复数据
			LinkedHashMap<String, ListTaskResult.Entity_msg> hm_list = new LinkedHashMap<String, ListTaskResult.Entity_msg>();
			// Keeps one entry per senderid, at the position where that sender first appeared but
			// holding that sender's last item. For example, [A1, B1, A2] becomes [A2, B1].
			for (ListTaskResult.Entity_msg item : result.other.list) {
				hm_list.put(item.senderid, item);
			}
			// The result's list is rewritten in place, so the index lookups in
			// makeFriendsRequestItemLayout read the deduplicated list.
			result.other.list.clear();
			for (Map.Entry<String, ListTaskResult.Entity_msg> entry : hm_list
					.entrySet()) {
				ListTaskResult.Entity_msg entity_msg = entry.getValue();
				result.other.list.add(entity_msg);
			}

			int listSize = result.other.list.size();
			for (int i = 0; i < listSize; i++) {
				LinearLayout returnLayout = makeFriendsRequestItemLayout(
						result, listSize, i);
				view.addView(returnLayout);
			}
			// With no requests, no rows are added and the "no friend request" view is made visible
			// instead.
			if (listSize == 0) {
				headerView.findViewById(R.id.ll_noFriendRequest).setVisibility(
						View.VISIBLE);
			}
			listView.addHeaderView(headerView);
		}

		/**
		 * Builds the row for entry i of the deduplicated list; listSize is used only to recognise
		 * the last row.
		 */
		private LinearLayout makeFriendsRequestItemLayout(
				ListTaskResult result, int listSize, int i) {
			LinearLayout inflateView = (LinearLayout) this.activity
					.getLayoutInflater().inflate(
							R.layout.friends_request_item, null);
			RoundImageView imageViewIcon = (RoundImageView) inflateView
					.findViewById(R.id.roundImage_head);
			TextView textView_name = (TextView) inflateView
					.findViewById(R.id.textView_name);
			TextView textView_content = (TextView) inflateView
					.findViewById(R.id.textView_content);
			Button button_agree = (Button)inflateView.findViewById(R.id.button_agree);
			Button button_ignore = (Button)inflateView.findViewById(R.id.button_ignore);
			
			final ListTaskResult.Entity_msg entity = result.other.list.get(i);
			
			// Both buttons carry the entity as a tag so that the listeners can read it back from
			// the clicked view.
			button_agree.setTag(entity);
			button_ignore.setTag(entity);
			
			
			String userName = entity.userName;
			String contentHtml = AndroidMethod
					.correctionErrorHtml(entity.contentHtml);
			String icon = entity.icon;

			textView_name.setText(userName);
			textView_content.setText(contentHtml);
			
			setOnClickListenerFriendsRequest(button_agree,button_ignore);

			// 显示头像
			if (!TextUtils.isEmpty(icon)) {
				Picasso.with(this.activity.getApplicationContext())
						.load(icon).error(R.drawable.contact_picture_placeholder)
						.into(imageViewIcon);
			}

			// Tapping the avatar opens BodyInfoActivity with the sender's id passed as "id_user".
			imageViewIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), BodyInfoActivity.class);
					intent.putExtra("id_user", entity.senderid);
					startActivity(intent);
				}
			});
			
			// The ll_gray view is hidden on the last row only. With listSize 3, row 2 hides it
			// while rows 0 and 1 show it.
			if(i == listSize -1){
				inflateView.findViewById(R.id.ll_gray).setVisibility(View.GONE);
			}else{
				inflateView.findViewById(R.id.ll_gray).setVisibility(View.VISIBLE);
			}

			return inflateView;
		}
		
		/**
		 * 响应好友请求的2个Button监听器
		 * @param button_agree 同意
		 * @param button_ignore 忽略
		 */
		private void setOnClickListenerFriendsRequest(Button button_agree,Button button_ignore){
			button_agree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ListTaskResult.Entity_msg entity = (ListTaskResult.Entity_msg) v.getTag();
					// The overlay is raised before the chain starts, and the chain's callbacks
					// lower it again.
					showWait(true);
					//保存
					doSave(true,entity,PUTFRIENDSREQUEST);
				}
			});
			
			button_ignore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ListTaskResult.Entity_msg entity = (ListTaskResult.Entity_msg) v.getTag();
					showWait(true);
					//保存
					doSave(true,entity,2);
					
				}
			});
			
		}

		@Override
		public void onSegmentViewClick(int currentView) {
		}

		/**
		 * INVISIBLE rather than GONE, so the list and the overlay keep their layout space while
		 * swapped.
		 */
		final void showWait(Boolean show){
			if(show){
				listView.setVisibility(View.INVISIBLE);
				rl_wait.setVisibility(View.VISIBLE);
			}else{
				listView.setVisibility(View.VISIBLE);
				rl_wait.setVisibility(View.INVISIBLE);
			}
		}
		
		
		
		
		/**
		 * Runs save, then confirm, then submit, each started from the previous step's success
		 * callback. The wait overlay shown by the caller is cleared when submit returns, or when
		 * save or confirm is rejected or fails.
		 */
		final void doSave(final Boolean isSubmit, ListTaskResult.Entity_msg entity,int flag) {
			// Records the flag and the document id in fields, because later steps of the chain
			// read them from there.
			requestflag = flag;
			SaveTaskRequest saveTaskRequest = new SaveTaskRequest();
			saveTaskRequest.docId = entity.docId;
			// The server receives the choice as the string "1" (agree) or "2" (ignore), alongside
			// the entity's action token.
			saveTaskRequest.data.UserIntField1 = String.valueOf(flag);
			saveTaskRequest.data.actiontoken = entity.docToken;
			docID = entity.docId;
			
			restService_fram.saveTask(saveTaskRequest, sessionId_fram,
					new Callback<SaveTaskResult>() {
						@Override
						public void success(SaveTaskResult result, Response response) {
							if (result.isSuccess == null) {
								return;
							}
							// A rejected save lowers the overlay and shows the server's message;
							// confirm is not called.
							if(!result.isSuccess){
								showWait(false);
								Toast.makeText(activity, result.message,
										Toast.LENGTH_LONG).show();
							}else{
								// A successful save is published through CommonField, including
								// the new action token from result.other.
								CommonField.saveTaskResult = result;
								CommonField.actiontoken = result.other.actionToken;
								CommonField.isGotFlag = true;
								// Confirm runs only when the caller asked for submission.
								if (result.isSuccess && isSubmit) {
									doConfirm();
								}
							}

						}

						@Override
						public void failure(RetrofitError error) {
							showWait(false);
							Toast.makeText(activity, "网络连接不给力哟！", Toast.LENGTH_LONG).show();
							CommonField.isGotFlag = false;
						}
					});
		}

		/**
		 * Confirms the document saved last and, on success, passes the returned submit data
		 * straight to doSubmit without asking the user.
		 */
		final void doConfirm() {
			GetTaskRequest getTaskRequest = new GetTaskRequest();
			getTaskRequest.docId = docID;
			restService_fram.confirmTask(getTaskRequest, sessionId_fram,
					new Callback<ConfirmTaskResult>() {
						@Override
						public void success(ConfirmTaskResult result,
								Response response) {
							// isGotFlag is set to true on any confirm response, whether accepted
							// or rejected.
							CommonField.isGotFlag = true;
							// On confirm failure a toast is shown and the wait overlay is cleared.
							if (result.isSuccess) {
								doSubmit(result);
							}
							else{
								showWait(false);
								Toast.makeText(activity, result.message,
										Toast.LENGTH_LONG).show();
							}

						}

						@Override
						public void failure(RetrofitError error) {
							showWait(false);
							Toast.makeText(activity, "网络连接不给力哟！",
									Toast.LENGTH_LONG).show();
							CommonField.isGotFlag = false;
						}
					});
		}

		/**
		 * Copies every submitData field of the confirm result into the submit request, so
		 * submitData must be present.
		 */
		final void doSubmit(ConfirmTaskResult result) {
			SubmitTaskRequest submitTaskRequest = new SubmitTaskRequest();
			submitTaskRequest.actionid = result.submitData.actionid;
			submitTaskRequest.appid = result.submitData.appid;
			submitTaskRequest.due_date = result.submitData.due_date;
			submitTaskRequest.formdocid = result.submitData.formdocid;
			submitTaskRequest.formtypeid = result.submitData.formtypeid;
			submitTaskRequest.name = result.submitData.name;
			submitTaskRequest.nextactionname = result.submitData.nextactionname;
			submitTaskRequest.nextgroupid = result.submitData.nextgroupid;
			submitTaskRequest.nextstateseq = result.submitData.nextstateseq;
			submitTaskRequest.nextworkerid = result.submitData.nextworkerid;
			submitTaskRequest.senderid = result.submitData.senderid;
			submitTaskRequest.submitrmk = result.submitData.submitrmk;
			submitTaskRequest.wfstateseq = result.submitData.wfstateseq;
			submitTaskRequest.actiontoken = result.submitData.actiontoken;

			restService_fram.submitTask(submitTaskRequest, sessionId_fram,
					new Callback<GetTaskResult>() {
						@Override
						public void success(GetTaskResult result, Response response) {
							CommonField.isGotFlag = true;

							// The text stays empty when isSuccess is null, or when the flag is
							// neither 1 nor 2.
							String rString="";
							if (result.isSuccess != null) {
								if(result.isSuccess){
									if(requestflag == PUTFRIENDSREQUEST){
										rString = "好友添加成功";
									}else if(requestflag == 2){
										rString = "操作成功";
									}	
								}else{
									rString = result.message;
								}
								
							}
							// Whatever the outcome of a received response, the overlay is lowered,
							// a toast is shown and the list is fetched again.
							showWait(false);
							Toast.makeText(activity, rString,
									Toast.LENGTH_LONG).show();
							getFriendsRequestArray();// 重新刷新
							// Other screens are told to reload; the contact list only when
							// CommonField holds one.
							CommonField.chatNewFrangment.flushGroupInfo();
							if(CommonField.contactListActivity!=null){
								CommonField.contactListActivity.reloadBuddyList();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							showWait(false);
							Toast.makeText(activity, "网络连接不给力哟！",
									Toast.LENGTH_LONG).show();
							CommonField.isGotFlag = false;
						}
					});
		}

		/**
		 * Asks the user to approve a submit, showing the confirm result's description and next
		 * user name. OK submits that result; Cancel only dismisses the dialog.
		 */
		private void showConfirmDialog(final ConfirmTaskResult result) {
			// 创建一个LinearLayout，用来填充dialog。

			LinearLayout ll_viewLayout = new LinearLayout(this.activity);
			ll_viewLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp_viewLayout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ll_viewLayout.setGravity(Gravity.CENTER);
			ll_viewLayout.setLayoutParams(lp_viewLayout);

			LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// lp_tv is shared by both text views, so each one gets the same 25-pixel bottom
			// margin.
			lp_tv.setMargins(0, 0, 0, 25);
			// 创建文字TextView，将传入的文字设置到TextView中。
			TextView tv1 = new TextView(this.activity);
			tv1.setTextSize(15);
			tv1.setText(result.description);
			tv1.setGravity(Gravity.CENTER);
			tv1.setLayoutParams(lp_tv);
			ll_viewLayout.addView(tv1);

			TextView tv2 = new TextView(this.activity);
			tv2.setTextSize(15);
			tv2.setText(result.nextUserName);
			tv2.setGravity(Gravity.CENTER);
			tv2.setLayoutParams(lp_tv);
			ll_viewLayout.addView(tv2);

			CustomDialog.Builder builder = new CustomDialog.Builder(this.activity);
			builder.setTitle("提交确认");
			builder.setContentView(ll_viewLayout);

			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doSubmit(result);

						}
					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}

		/**
		 * The header with the request rows must be built first; the adapter is then attached or
		 * refreshed.
		 */
		final void setListView(ListTaskResult result) {
			this.makeHeader(result);

			this.makeListItems();
		}

		private void makeHeader(ListTaskResult result) {
			this.makeFriendsRequestLayout(result);
		}

		/**
		 * Creates the adapter once, with an empty list, and attaches it. Later calls only notify
		 * it, after the header has already been replaced.
		 */
		private void makeListItems() {
			if (this.adapter == null) {
				this.adapter = new FriendsRequestAdapter(this.activity,
						new ArrayList<>());
				listView.setAdapter(this.adapter);
			}
			this.adapter.notifyDataSetChanged();
		}
	}
}
