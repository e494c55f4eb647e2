/*
 * Builds a repost screen from the session values and the static feed item, lets the user pick a
 * visibility scope in WhoLookActivity, and starts the server workflow from the action-bar title.
 * The steps are chained through Retrofit callbacks, and docId and actiontoken are passed between
 * them in fields. The progress overlay is shown before the chain starts, and later callbacks hide
 * it. After a comment succeeds, the static item's comment count goes up by one and the static
 * DoneListener fields are told to refresh the row at BusinessActivity.clickPostion.
 */
package com.jalridor.wfp.news;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.issuenews.WhoLookActivity;
import com.jalridor.wfp.model.AddDocRequest;
import com.jalridor.wfp.model.AddDocResult;
import com.jalridor.wfp.model.ConfirmTaskResult;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfp.model.GetTaskRequest;
import com.jalridor.wfp.model.GetTaskResult;
import com.jalridor.wfp.model.NewsFeedSetRepostRequest;
import com.jalridor.wfp.model.NewsFeedSetRepostResult;
import com.jalridor.wfp.model.SaveTaskRequest;
import com.jalridor.wfp.model.SaveTaskResult;
import com.jalridor.wfp.model.SubmitTaskRequest;
import com.jalridor.wfp.rest.CommentResponse;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen for reposting the feed item held in BusinessActivity.merchantsPushItem with a caption and a
 * visibility choice. Sending runs a chain of requests (add doc, save, confirm, submit, set repost,
 * then an optional comment), and each step starts only after the previous one succeeds.
 */
public class NewsShareActivity extends Activity implements View.OnClickListener,
DoneListener {

	private static final String TAG = NewsShareActivity.class.getSimpleName();
	/**
	 * Source of the Domain, SessionId and IdUser values that onCreate reads once.
	 */
	SessionManager session;
	//滚动条
	private LinearLayout mLoginStatusView;
	//新闻信息
	private LinearLayout ll_main;
	private ImageView imageView_icon;
	private EditText editText_text;
	private TextView textView_title;
	private TextView textView_time;
	private ImageView squareImage_head;
	//  选择是否可见
	public static final int SELECT_WHOLOOK = 10;
	private LinearLayout ll_whoLook;
	private TextView textView_whoLook ;
	/**
	 * The default label and code match the "公开" branch of onActivityResult. The label is sent to
	 * WhoLookActivity as the "text" extra, and the code is sent as UserIntField1 in getDocSaveV2.
	 */
	private String whoLookString = "公开" ;
	private String whoLookValue = "5" ;

	//  数据交互
	private String endpoint,sessionId,id_user,docId,actiontoken;

	//  REST 交互
	private WPService restService ;

	/**
	 * Decides, after the repost succeeds, whether the caption is also posted as a comment or the
	 * screen simply finishes.
	 */
	private ToggleButton toggleBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_share);
		//  REST 交互
		session = new SessionManager(getApplicationContext());
		// The domain becomes the Retrofit base URL, the session id goes with every request, and
		// the user id is used only by newsFeedSetRepost.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");

		// Every request in the chain goes through restService. Retrofit 1 delivers Callback
		// results on the main thread, so the callbacks can touch views directly.
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setLogLevel(RestAdapter.LogLevel.NONE)
		.setEndpoint(endpoint) //设置服务器路径
		.build();
		restService = restAdapter.create(WPService.class);

		//actionbar
		ActionBar actionBar = getActionBar();
		// The custom view must be set before setActionBar looks up back_actionBar and title_linner
		// inside it.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		setActionBar(actionBar);

		editText_text=(EditText) findViewById(R.id.editText_text);
		textView_title=(TextView) findViewById(R.id.textView_title);
		textView_time=(TextView) findViewById(R.id.textView_time);
		squareImage_head=(ImageView) findViewById(R.id.squareImage_head);
		imageView_icon=(ImageView) findViewById(R.id.imageView_icon);
		// The item to share is read from a static on BusinessActivity, so that screen must set
		// merchantsPushItem before starting this one.
		GetNewsFeedListResult.Feed feed = BusinessActivity.merchantsPushItem.feed;
		//加载新闻主信息
		if (feed!=null) {
			textView_title.setText(feed.sender_name);
			textView_time.setText(feed.msubject);
		}
		// The same pixel size is used for width and height, so centerCrop yields a square head
		// image.
		int icon_size = AndroidMethod.dip2px(this, 70.0F);
		// Reading images.get(0) throws when the list is empty or null; the catch then hides the
		// head image instead of loading it.
		try {
			Picasso.with(this)
			.load(BusinessActivity.merchantsPushItem.images.get(0).smallUrl)
			.resize(icon_size,icon_size)
			.centerCrop()
			.placeholder(R.drawable.contact_picture_placeholder)
			.error(R.drawable.contact_picture_placeholder)
			.into(squareImage_head);
		} catch (Exception e) {
			squareImage_head.setVisibility(View.GONE);
		}

		//  选择是否可见
		textView_whoLook = (TextView) findViewById(R.id.textView_whoLook);

		//  选取可见范围层
		ll_whoLook = (LinearLayout) findViewById(R.id.ll_whoLook);
		// Tapping the scope row reaches this activity's onClick, which opens the picker.
		ll_whoLook.setOnClickListener(this);

		//正在操作中提示层
		mLoginStatusView =(LinearLayout) findViewById(R.id.progress_bar);        

		//所是新闻主界面层
		ll_main =(LinearLayout) findViewById(R.id.ll_main);
		
		// Both listeners are copied from other classes' statics when the screen is created.
		// updateComment calls the news-list listener directly and checks the other for null first.
		listenerFragment_newsList=NewsListFragment.listenerFragment;
		listenerFragment_news=BusinessActivity.PlaceholderFragment.listenerFragment_news;

		toggleBtn = (ToggleButton) findViewById(R.id.toggleBtn);
		// Starts unchecked, so the comment step runs only when the user turns it on.
		toggleBtn.setChecked(false);
	}
	/**
	 * Shared by the back view and the title view that setActionBar wires up.
	 */
	View.OnClickListener actionBarListener = new View.OnClickListener() {				
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back_actionBar:
				// Hides the soft keyboard for the caption field before closing.
				AndroidMethod.openCloseSoftKey(getApplicationContext(), editText_text, false);
				NewsShareActivity.this.finish();
				break;
			case R.id.title_linner:
				// Shows the overlay before the first request; every later step is started from the
				// previous step's success callback.
				AndroidMethod.showProgress(true, ll_main, mLoginStatusView, getResources());
				getAddDoc1();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * 设置actionbar的内容
	 * @param actionBar
	 */
	private void setActionBar(ActionBar actionBar) {
		// The local textView_title belongs to the action-bar layout and hides the field of the
		// same name.
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText("分享动态");
		contact_linear.setOnClickListener(actionBarListener);

		LinearLayout title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(actionBarListener);

	}
	//  选择回复回来的内容，是否可见
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is not checked. If the picker returns null data, getStringExtra throws, the
		// catch exits, and the previous choice stays.
		switch(requestCode)
		{		        	
		case SELECT_WHOLOOK:
			try {
				//返回选择回来的是否可见的文字
				String text = data.getStringExtra("result");
				//文字TextView设置选择回来的文字
				textView_whoLook.setText(text);
				// The label is stored even when it matches none of the three branches; in that
				// case whoLookValue keeps its old code. For example, "私密" sets the private1 icon
				// and code "2".
				whoLookString = text;
				//图Imageview对应选择回来的文字改变图的值
				if(text.equals("公开")){
					imageView_icon.setImageResource(R.drawable.public1);
					//把得到的对应的可见范围id赋给whoLookValue
					whoLookValue = "5";
				}else if(text.equals("私密")){
					imageView_icon.setImageResource(R.drawable.private1);
					whoLookValue = "2";
				}else if(text.equals("部分可见")){
					imageView_icon.setImageResource(R.drawable.friend);
					whoLookValue = "4";
				}
				break;
			} catch (Exception e) {
				break;
			}
		default:
			break;
		}		  		 
		// Reached for every request code, including SELECT_WHOLOOK after its break.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 选择可见范围选项的单击事件
	 * 跳转新的界面 选择可见退出可见选择的相应结果返回
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes the current label so the picker receives the present choice.
		case R.id.ll_whoLook:
			Intent intent = new Intent();
			intent.putExtra("text", whoLookString);
			intent.setClass(this,WhoLookActivity.class);
			startActivityForResult(intent , SELECT_WHOLOOK);
			break;
		}

	}

	/**
	 * 加doc,获取actiontoken,docid
	 * 
	 */
	private void getAddDoc1() {
		AddDocRequest addDocRequest = new AddDocRequest();
		// The new document is always created with appid "5".
		addDocRequest.appid = "5";
		restService.addDoc1(sessionId,
				addDocRequest, new Callback<AddDocResult>() {
			@Override
			public void failure(RetrofitError arg0) {
				AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
			}

			@Override
			public void success(AddDocResult addDocs, Response arg1) {
				if (addDocs != null && addDocs.isSuccess) {
					// docId is reused by the save and confirm steps, and this first actiontoken is
					// used by the save step.
					docId = addDocs.docId;
					actiontoken = addDocs.actiontoken;
					getDocSaveV2();
				} else {
					AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
					Log.d(TAG, "addDocs Error:" + addDocs);
				}

			}
		});
	}

	/**
	 * 保存 BPM 数据
	 * 
	 */
	private void getDocSaveV2() {
		SaveTaskRequest saveTaskRequest = new SaveTaskRequest();
		saveTaskRequest.docId = docId;
		// This is the token from addDoc1; the save step replaces it with the one it returns.
		saveTaskRequest.data.actiontoken = actiontoken;
		//分享新动态 msubjuet 为文本编辑框的内容
		saveTaskRequest.data.msubject = editText_text.getText().toString().trim();
		saveTaskRequest.data.UserIntField1 = whoLookValue;
		String formdocid ;		
		// When the item is itself a share, UserIntField4 gets the inner theFeed's formdocid, while
		// UserIntField5 always gets the outer feed's id. For a plain item, both fields hold the
		// same id.
		if (BusinessActivity.merchantsPushItem.isShareContent) {
			formdocid = BusinessActivity.merchantsPushItem.feed.theFeed.formdocid ;
		}else {
			formdocid = BusinessActivity.merchantsPushItem.feed.formdocid ;
		}
		saveTaskRequest.data.UserIntField4 = formdocid;
		saveTaskRequest.data.UserIntField5 = BusinessActivity.merchantsPushItem.feed.formdocid;

		restService.saveTask(saveTaskRequest,
				sessionId, new Callback<SaveTaskResult>() {
			@Override
			public void failure(RetrofitError arg0) {
				AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
			}

			@Override
			public void success(SaveTaskResult saveTaskResult, Response arg1) {
				if (saveTaskResult != null && saveTaskResult.isSuccess) {
					// Stored in the field, but confirmTask is sent with docId only. The submit
					// step instead takes its token from the confirm result.
					actiontoken = saveTaskResult.other.actionToken ;
					doConfirm3();
				} else {
					AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
					Log.d(TAG, "addDocs Error:" + saveTaskResult);
				}

			}
		});
	}

	/**
	 * 确认信息 doConfirm POST 	 
	 * 
	 */
	private void doConfirm3() {
		GetTaskRequest getTaskRequest = new GetTaskRequest();
		getTaskRequest.docId = docId;
		restService.confirmTask(getTaskRequest,
				sessionId, new Callback<ConfirmTaskResult>() {
			@Override
			public void success(ConfirmTaskResult result, Response arg1) {
				// On a rejected confirm, the server's message is shown and the chain stops.
				if (result.isSuccess) {
					doSubmit4(result);
				} else {
					Toast.makeText(NewsShareActivity.this,result.message, Toast.LENGTH_LONG).show();
					AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
				}
			}
			@Override
			public void failure(RetrofitError error) {
				AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
			}
		});
	}

	/**
	 * 提交文档 POST 
	 * @param confirmTaskResult 
	 * 
	 */
	private void doSubmit4(ConfirmTaskResult confirmTaskResult) {
		SubmitTaskRequest submitTaskRequest = new SubmitTaskRequest();
		// Every submitData field is copied unchanged, including the actiontoken issued by the
		// confirm step.
		submitTaskRequest.actionid = confirmTaskResult.submitData.actionid;
		submitTaskRequest.appid = confirmTaskResult.submitData.appid;
		submitTaskRequest.due_date = confirmTaskResult.submitData.due_date;
		submitTaskRequest.formdocid = confirmTaskResult.submitData.formdocid;
		submitTaskRequest.formtypeid = confirmTaskResult.submitData.formtypeid;
		submitTaskRequest.name = confirmTaskResult.submitData.name;
		submitTaskRequest.nextactionname = confirmTaskResult.submitData.nextactionname;
		submitTaskRequest.nextgroupid = confirmTaskResult.submitData.nextgroupid;
		submitTaskRequest.nextstateseq = confirmTaskResult.submitData.nextstateseq;
		submitTaskRequest.nextworkerid = confirmTaskResult.submitData.nextworkerid;
		submitTaskRequest.senderid = confirmTaskResult.submitData.senderid;
		submitTaskRequest.submitrmk = confirmTaskResult.submitData.submitrmk;
		submitTaskRequest.wfstateseq = confirmTaskResult.submitData.wfstateseq;
		submitTaskRequest.actiontoken = confirmTaskResult.submitData.actiontoken;

		restService.submitTask(submitTaskRequest,
				sessionId, new Callback<GetTaskResult>() {
			@Override
			public void success(GetTaskResult result, Response arg1) {
				String message = null ;
				// The repost request is only started here. The success toast and the overlay hide
				// happen at once, while the repost callbacks are still pending.
				if (result.isSuccess) {
					newsFeedSetRepost();
					message = "分享动态成功" ;
				}else{
					message = result.message ;
				}
				Toast.makeText(NewsShareActivity.this,message, Toast.LENGTH_LONG).show();

				AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
			}
			@Override
			public void failure(RetrofitError error) {
				AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
				// A transport failure stops the chain with a generic network message.
				Toast.makeText(NewsShareActivity.this,"网络连接不给力哟！", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * 设置新鲜事的转发 POST
	 * 
	 */

	private void newsFeedSetRepost() {
		// Uses the same inner-or-outer formdocid rule as UserIntField4 in getDocSaveV2.
		String formdocid ;		
		if (BusinessActivity.merchantsPushItem.isShareContent) {
			formdocid = BusinessActivity.merchantsPushItem.feed.theFeed.formdocid ;
		}else {
			formdocid = BusinessActivity.merchantsPushItem.feed.formdocid ;
		}
		
		NewsFeedSetRepostRequest newsFeedSetRepostRequest = new NewsFeedSetRepostRequest();
		newsFeedSetRepostRequest.formdocid = formdocid;
		newsFeedSetRepostRequest.userid = id_user;
		// Marks the chosen item as reposted for id_user.
		newsFeedSetRepostRequest.setRepost = true;
		restService.newsFeedSetRepost(sessionId,
				newsFeedSetRepostRequest, new Callback<NewsFeedSetRepostResult>() {
			@Override
			public void failure(RetrofitError arg0) {
				AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
			}
			@Override
			public void success(NewsFeedSetRepostResult newsFeedSetRepostResult, Response arg1) {
				if (newsFeedSetRepostResult != null && newsFeedSetRepostResult.isSuccess) {
					// When the toggle is on, the chain goes on to the comment step, which finishes
					// the screen after updateComment. When it is off, the screen closes here.
					if (toggleBtn.isChecked()) {
						// The caption is read again from the edit text, so the comment text is the
						// same trimmed string that was sent as msubject.
						getAddComment5(editText_text.getText().toString().trim());
					}else {
						AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
						finish();
					}
				} else{
					AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
					Log.d(TAG, "addDocs Error:" + newsFeedSetRepostResult);
				}

			}
		});
	}
	/**
	 * 发评论
	 * 
	 */
	private void getAddComment5(String model) {
		System.out.println("发出Rest请求");
		// Sorts the item: 1 if it is share content, 2 if the outer feed's hasRef is TRUE (a null
		// hasRef counts as false), and 3 otherwise. updateComment repeats the same sort so the
		// counter it bumps belongs to the commented item.
		int operFlag;
		if (BusinessActivity.merchantsPushItem.isShareContent) {
			operFlag = 1;
		} else if (BusinessActivity.merchantsPushItem.feed.hasRef != null && BusinessActivity.merchantsPushItem.feed.hasRef) {
			operFlag = 2;
		} else {
			operFlag = 3;
		}
		String reflecttype = null ;
		switch (operFlag) {
		case 1:
			//主动态格式ID，随后被 case 2 覆盖
			reflecttype = BusinessActivity.merchantsPushItem.feed.formdocid ;
		// Case 2 recomputes from isShareContent. Case 1 therefore ends with theFeed.formdocid, and
		// a real case 2 ends with the outer feed.formdocid.
		case 2:
			if (BusinessActivity.merchantsPushItem.isShareContent) {
				reflecttype = BusinessActivity.merchantsPushItem.feed.theFeed.formdocid ;//分享主动态的ID
			}else {
				reflecttype = BusinessActivity.merchantsPushItem.feed.formdocid ;//主动态格式ID
			}
			break;
		case 3:
			// Case 3 uses the outer feed's id when theFeed or its formdocid is null.
			if (BusinessActivity.merchantsPushItem.feed.theFeed==null || BusinessActivity.merchantsPushItem.feed.theFeed.formdocid==null) {
				//主动态的formdocid
				reflecttype = BusinessActivity.merchantsPushItem.feed.formdocid ;
			}else {
				//原动态的formdocid
				reflecttype = BusinessActivity.merchantsPushItem.feed.theFeed.formdocid ;
			}
			break;
		default:
			break;
		}
		// reflecttype is the formdocid of the item the comment is attached to.
		restService.addComment(sessionId,model,reflecttype, new Callback<CommentResponse>() {
			@Override
			public void failure(RetrofitError arg0) {
			}
			@Override
			public void success(CommentResponse result, Response arg1) {
				// On success, updateComment bumps the counter and finishes the activity; the
				// server message is still toasted afterwards.
				if (result!=null&&result.getIsSuccess()) {
					if (result.getIsSuccess()) {
						//发送评论成功
						updateComment();
					}else {
						AndroidMethod.showProgress(false, ll_main, mLoginStatusView, getResources());
					}
				}
				// The message is shown whether or not the comment succeeded, as long as a response
				// body came back.
				if (result != null) {
					Toast.makeText(NewsShareActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 更新评论数
	 * 
	 */
	private void updateComment()
	{
		int operFlag;
		if (BusinessActivity.merchantsPushItem.isShareContent) {
			operFlag = 1;
		} else if (BusinessActivity.merchantsPushItem.feed.hasRef != null && BusinessActivity.merchantsPushItem.feed.hasRef) {
			operFlag = 2;
		} else {
			operFlag = 3;
		}
		switch (operFlag) {
		case 1:
			//分享新闻正文的评论计数
			int commentNum_shareMsg = Integer.valueOf(BusinessActivity.merchantsPushItem.feed.theFeed.commentCount);
			// Counts are stored as decimal strings, so "7" becomes "8". A null or non-numeric
			// count makes Integer.valueOf throw a NumberFormatException.
			BusinessActivity.merchantsPushItem.feed.theFeed.commentCount =  String.valueOf(commentNum_shareMsg + 1);
			break;
		case 2:
			//主新闻的评论计数
			int commentNum_me = Integer.valueOf(BusinessActivity.merchantsPushItem.feed.commentCount);
			BusinessActivity.merchantsPushItem.feed.commentCount = String.valueOf(commentNum_me + 1);
			break;

		case 3:
			// Uses the same null test as case 3 in getAddComment5, so the count that goes up
			// belongs to the item whose id received the comment.
			if (BusinessActivity.merchantsPushItem.feed.theFeed==null || BusinessActivity.merchantsPushItem.feed.theFeed.formdocid==null) {
				//主动态的评论计数
				int commentNum_main = Integer.valueOf(BusinessActivity.merchantsPushItem.feed.commentCount);
				BusinessActivity.merchantsPushItem.feed.commentCount = String.valueOf(commentNum_main + 1);
			}else {
				//原动态的评论计数
				int commentNum_msg = Integer.valueOf(BusinessActivity.merchantsPushItem.feed.theFeed.commentCount);
				BusinessActivity.merchantsPushItem.feed.theFeed.commentCount = String.valueOf(commentNum_msg + 1);
			}
			break;

		default:
			break;
		}
		//通知列表更新评论数
		listenerFragment_newsList.jobDone(BusinessActivity.clickPostion, "updateComment", "NewsShareActivity");
		// Both listeners get the clicked row position, the "updateComment" type and this class
		// name as the source.
		if (listenerFragment_news!=null) {
			listenerFragment_news.jobDone(BusinessActivity.clickPostion, "updateComment", "NewsShareActivity");
		}
		//finish返回上一页面
		NewsShareActivity.this.finish();
	}

	/**
	 * These DoneListener methods do nothing here; this screen only sends notifications to other
	 * listeners.
	 */
	@Override
	public void jobDone() {

	}

	@Override
	public void jobDone(Object object) {

	}
	/**
	 * Static fields that onCreate fills from NewsListFragment and
	 * BusinessActivity.PlaceholderFragment.
	 */
	public static DoneListener listenerFragment_news ;

	public static DoneListener listenerFragment_newsList;
	@Override
	public void jobDone(int postion, String type, String from) {

	}
}
