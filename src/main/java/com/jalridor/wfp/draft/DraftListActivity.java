/*
 * Lists the drafts stored in the local ORMLite table of IssueInfo rows, and lets the user delete
 * one or publish it again. Publishing runs a chain of Retrofit callbacks, each starting the next
 * on success: addDoc1, then addCollection and one base64 upload per picture when the draft has
 * pictures, then saveTask, confirmTask and submitTask, and finally either the success screen or
 * notifyNewsFeedToUsers. The steps share state through fields (myIssueInfo, docId, actiontoken,
 * collect_id, listImages, sz_id, imageUploadSuccessNum), which doResend resets before each run.
 * Most failure branches stop the adapter's spinner on currentRotateView and hide the progress
 * view. Static fields on this class and on DraftAdapter, IssueNewsActivity and the setup fragment
 * link the screens to one another.
 */
package com.jalridor.wfp.draft;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.Base64Coder;
import com.jalridor.wfp.entity.HistoryResult;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.issuenews.IssueNewsActivity;
import com.jalridor.wfp.issuenews.NewsSendSuccessActivity;
import com.jalridor.wfp.merchantspush.MyScale;
import com.jalridor.wfp.model.AddCollectionResult;
import com.jalridor.wfp.model.AddDocRequest;
import com.jalridor.wfp.model.AddDocResult;
import com.jalridor.wfp.model.ConfirmTaskResult;
import com.jalridor.wfp.model.GetTaskRequest;
import com.jalridor.wfp.model.GetTaskResult;
import com.jalridor.wfp.model.NotifyNewsFeedToUsersRequest;
import com.jalridor.wfp.model.NotifyNewsFeedToUsersResult;
import com.jalridor.wfp.model.SaveTaskRequest;
import com.jalridor.wfp.model.SaveTaskResult;
import com.jalridor.wfp.model.SubmitTaskRequest;
import com.jalridor.wfp.ormlite.news.DatabaseHelperIssueInfo;
import com.jalridor.wfp.ormlite.news.IssueInfo;
import com.jalridor.wfp.rest.CommentRequest;
import com.jalridor.wfp.rest.CommentResponse;
import com.jalridor.wfp.setup.SetupFragment;
import com.jalridor.wfpapk.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 类    名   DraftListActivity（草稿箱）
 */

public class DraftListActivity extends Activity implements View.OnClickListener{

	/**
	 * Static hook whose jobDone() is called after the recipients were notified; any exception from
	 * that call is caught and dropped.
	 */
	public static DoneListener listenerFragment;
	private static final String TAG =DraftListActivity.class.getSimpleName();
	/**
	 * Static, so it stays true across instances once a submit has succeeded.
	 */
	private static Boolean sendSuccess=false;
	/**
	 * LOAD_DATA_FINISH and REFRESH_DATA_FINISH are the messages loadData sends to myHandler;
	 * FIRST_LOAD, LOAD_MORE and LOAD_REFRESH are the values of loadMoreType.
	 */
	private static  final int LOAD_DATA_FINISH = 10;
	private static  final int  REFRESH_DATA_FINISH= 11;
	private static  final int  LOAD_MORE = 20;
	private static  final int  FIRST_LOAD= 21;
	private static  final int  LOAD_REFRESH= 22;
	/**
	 * Static, so its value survives into the next instance; makeListItems clears the adapter only
	 * while it is FIRST_LOAD.
	 */
	private static int loadMoreType;
	private Boolean isCallback= false;
	private Boolean loadKey= true;//设置多次调用load_More，但不进行加一操作，刷新后恢复--加载过程不进行下次请求
	private ListView listView;
	private DraftAdapter draftAdapter;
	/**
	 * Backing list handed to DraftAdapter; templist collects the rows built by refreshList before
	 * makeListItems adds them to the adapter.
	 */
	private List<IssueInfo> list = new ArrayList<IssueInfo>();
	private List<IssueInfo> templist = new ArrayList<IssueInfo>();
	private int loadStatus = 0 ;
	/**
	 * Holds the most recent queryForAll result, which refreshList reads right after calling
	 * queryListViewItem.
	 */
	List<IssueInfo> students;
	private RelativeLayout rl_main;
	private View theView;
	private TextView textView_title11;
	private WPService restService;
	private View rootView;
	private Boolean canLoadMore = true;
	/**
	 * Counts uploads that succeeded in the current resend; when it equals listImages.size(), the
	 * save step starts. With three pictures, the third success calls getDocSaveV2.
	 */
	int imageUploadSuccessNum = 0;
	private String docId;
	private String actiontoken;
	private String collect_id;
	/**
	 * Recipient ids parsed by setArray from the draft's stored value; it stays null when the draft
	 * has none.
	 */
	private String[] sz_id;
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	/**
	 * The current user's id from the session, appended as the last recipient in
	 * notifyNewsFeedToUsers.
	 */
	private String id_frame;
	ArrayList<String> listImages;
	private IssueInfo myIssueInfo;
	private LinearLayout ll_norecord;
	private LinearLayout mLoginStatusView;
	private DatabaseHelperIssueInfo helper2;
	/**
	 * Static unread-draft count; it is set to zero whenever the list is shown and written to the
	 * session as a string.
	 */
	public static int noReadDraftNum;
	private Dao<IssueInfo, Integer> stuDao;
	private Dao<IssueInfo, Integer> issueInfoDao;
	/**
	 * Static link to the setup page; refreshDraftNumView is called on it after the count changes.
	 */
	public static SetupFragment setupFragmentListener;
	private MyScale myScale;
	private String whoLookString = "公开";
	private String whoLookValue = "5";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draft_list);
		// Registers this instance with DraftAdapter and the composer so those classes can reach
		// it; onDestroy clears only the composer's reference.
		DraftAdapter.listenerActivity=this;
		IssueNewsActivity.draftListListener=this;
		rootView=  AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		/**获取本地Session*/
		helper2 = DatabaseHelperIssueInfo.getDatabaseHelper(this);
		try {
			issueInfoDao= helper2.getStudentDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Domain becomes the Retrofit base URL, SessionId is passed with every call, and IdUser is
		// kept as id_frame.
		session=new SessionManager(getApplicationContext());
		endpoint=session.getUserDetails().get("Domain");
		sessionId=session.getUserDetails().get("SessionId");
		id_frame=session.getUserDetails().get("IdUser");
		/** Create a rest adapter*/
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint)
				.build();
		// Create an instance of the WPService interface
		restService = restAdapter.create(WPService.class);
		/** 获取actionBar并设置 */
		ActionBar actionBar = getActionBar();
		// The custom action bar layout has to be set before setActionBar looks up its views by id.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		setActionBar(actionBar);
		ll_norecord= (LinearLayout) findViewById(R.id.ll_norecord);
		listView = (ListView) findViewById(R.id.lv_listView);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

			}

		});
		rl_main=(RelativeLayout)findViewById(R.id.rl_main);
		mLoginStatusView=(LinearLayout)findViewById(R.id.progress_bar);
		// FIRST_LOAD makes the first makeListItems clear the adapter before it adds rows.
		loadMoreType= FIRST_LOAD;
		refreshList();
		// The composer publishes through the resend chain: the draft it has just kept goes out.
		int send = getIntent().getIntExtra("send", -1);
		for (IssueInfo info : new ArrayList<IssueInfo>(list)) {
			if (info.getId() == send) {
				// The list view becomes the rotating view, so the failure branches of the chain
				// have a view to clear the animation on.
				draftAdapter.currentRotateView = listView;
				draftAdapter.animationRun = true;
				doResend(info);
			}
		}
	}


	@Override
	protected void onDestroy() {
		IssueNewsActivity.draftListListener=null;
		super.onDestroy();
	}

	/**
	 * Reloads every draft and sets each row's firstPic from its comma-separated picture paths.
	 * When there are several, it takes the first path that does not contain "/image.jpg"; a single
	 * path is used as it is. For "/a/image.jpg,/b/x.jpg", firstPic becomes "/b/x.jpg". An empty
	 * path string leaves firstPic unchanged. When the table is empty, the adapter is not updated.
	 */
	public void refreshList(){
		list.clear();
		templist.clear();//每次加载写String pics 均要刷新此数据
		queryListViewItem();
		if(students.size()>0) {
			for (IssueInfo item : students) {
				Boolean HasVideo=false;
				String pics =item.getPicsPath();
				if(pics.length()>0){
					if(pics.contains(",")) {
						String[] arr_pics = pics.split(",");
						for (String path : arr_pics) {
							if (!path.contains("/image.jpg")) {
								item.firstPic = path;
								break;
							}
						}
					}else{
						item.firstPic = pics;
					}
				}
				templist.add(item);
			}
		    setListView(loadMoreType);
		}
	}

	/**
	 * The back area closes the screen, and the title area switches edit mode; both go to
	 * actionBarListener.
	 */
	private  void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear =(LinearLayout)(actionBar.getCustomView()).findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		TextView textView_title=(TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText("草稿箱");
		LinearLayout title_linner =(LinearLayout)(actionBar.getCustomView()).findViewById(R.id.title_linner);
		textView_title11=(TextView)actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText("编辑");
		title_linner.setOnClickListener(actionBarListener);
	}

	/**
	 * Reads all rows and shows either the no-record view or the list, depending on whether any
	 * exist. The result is also stored in students.
	 */
	protected List<IssueInfo> queryListViewItem() {
		try
		{
			stuDao= DatabaseHelperIssueInfo.getDatabaseHelper(this).getStudentDao();
			students=  stuDao.queryForAll();
			if(students.size()>0){
				ll_norecord.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}else{
				ll_norecord.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		return   students;
	}


	private   int lastIndex;
	private   int topIndex;
	private  int itemCount;
	private  HistoryResult.Next next;

	@Override
	public void onClick(View v) {
		switch(v.getId()){

  		}
	}

	private void makeHeader() {

	}


	private void setListView(int Type) {
		makeListItems();
	}

	private void makeFooter() {

	}

	/**
	 * Creates the adapter on first use, clears it only for FIRST_LOAD, then appends templist. It
	 * re-enables loadKey, sets the unread count to zero in the session and on the setup page.
	 * Every exception is caught and discarded.
	 */
	private void makeListItems() {
		try {
			if(draftAdapter == null) {
				draftAdapter = new DraftAdapter(this, list);
				listView.setAdapter(draftAdapter);
			}
			if(loadMoreType==FIRST_LOAD) {
				list.clear();
				draftAdapter.clear();
			}
			draftAdapter.addAll(templist);
			draftAdapter.notifyDataSetChanged();
			loadKey= true;
			noReadDraftNum=0;
			session.setNoReadDraftNumToSession(String.valueOf(noReadDraftNum));
			setupFragmentListener.refreshDraftNumView();
		}catch (Exception e){
			e.getMessage();
		}

	}

	/**
	 * Type 0 refreshes and type 1 pages. The work runs on a new thread; the refresh itself is
	 * posted back to the UI thread because it touches views. After a 2-second pause, the finish
	 * message goes to myHandler.
	 */
	public  void loadData(final int type){
		new Thread(){//需要另开启一个线程，处理数据用
			public void run(){
				switch (type){
					case 0: /**刷新*/
						isCallback= true;
						topIndex=0;
						runOnUiThread(new Runnable() {
							public void run() {
								// The adapter is cleared here because, once loadMoreType becomes
								// LOAD_REFRESH, makeListItems no longer clears it.
								draftAdapter.clear();
								refreshList();
								loadMoreType=LOAD_REFRESH;
							}
						});
						break;
					case 1:
						// itemsIndexMin is parsed as an integer. Once it reaches itemCount, or with
						// no next page (the drafts all come from the database at once), canLoadMore
						// is cleared and no further pages are requested.
						if (next == null || Integer.valueOf(next.itemsIndexMin) >=itemCount){
							final int  tempLastIndex=lastIndex;
							canLoadMore=false;
						}else{
							// loadKey lets repeated load-more calls switch to LOAD_MORE only once,
							// until makeListItems sets it back to true.
							if(loadKey) {
								loadMoreType=LOAD_MORE;
								loadKey= false;
							}
						}
						break;
				}
				try {
					Thread.sleep(2000);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(type==0) {
					myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
				}else if(type==1) {
					myHandler.sendEmptyMessage(LOAD_DATA_FINISH);
				}
			}
		}.start();


	}

	/**
	 * handleMessage only passes the message to super, so the finish messages start no further
	 * work.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {//此方法在ui线程运行
			super.handleMessage(msg);
		}
	};

	/****************Rest***************/
	private void getAddDoc1(){
		AddDocRequest request=new AddDocRequest();
		request.appid="5";
		restService.addDoc1(sessionId,request, new retrofit.Callback<AddDocResult>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				draftAdapter.animationRun = false;
				draftAdapter.currentRotateView.clearAnimation();
				Toast.makeText(DraftListActivity.this, retrofitError.getMessage(), Toast.LENGTH_SHORT).show();
				AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
			}

			@Override
			public void success(AddDocResult addDocResult, Response response) {
				if(addDocResult != null  && addDocResult.isSuccess==true){
					docId = addDocResult.docId;
					actiontoken= addDocResult.actiontoken;
					if(listImages== null || listImages.size()<= 0 ) {
						getDocSaveV2();
					}else{
						getAddCollection();
					}
				}else{
					draftAdapter.animationRun = false;
					draftAdapter.currentRotateView.clearAnimation();
					AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
					Log.d(TAG, "addDocs Error:" + addDocResult.toString());
				}
			}
		});
	}

	/**
	 * On success, keeps the collection id that the picture uploads and the save request refer to,
	 * then starts the uploads.
	 */
	private void getAddCollection(){
		System.out.println("发出Rest请求");
		restService.addCollection(sessionId,new retrofit.Callback<AddCollectionResult>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				draftAdapter.animationRun = false;
				draftAdapter.currentRotateView.clearAnimation();
				AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
			}
			@Override
			public void success(AddCollectionResult addCollectionResult, Response response) {
				if(addCollectionResult != null  && addCollectionResult.isSuccess==true){
					collect_id = addCollectionResult.collect_id;
					doBase64();
				}else{
					draftAdapter.animationRun = false;
					draftAdapter.currentRotateView.clearAnimation();
					AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
				}
			}
		});
	}

	/**
	 * Sends every picture one after another without waiting for replies, with a 1-based sort
	 * order: three pictures get "1", "2" and "3". Completion is counted in the upload callbacks.
	 */
	private  void  doBase64(){
		for(int i=0;i<listImages.size();i++){
			String sdpath=listImages.get(i);
			String  base64Str= doBase64Coder(sdpath);
			String sortorder= String.valueOf(i+1);
			useCommmentBase64(base64Str,sdpath,sortorder);
		}
	}

	/**
	 * Loads the picture through AndroidMethod.getimage, writes it out with writeSD, which returns
	 * a file path, and reads that file in 1024-byte chunks. The bytes are encoded with
	 * Base64Coder.encodeLines. read returns -1 at the end, which ends the loop. An exception
	 * outside the read loop leaves the result null.
	 */
	private String  doBase64Coder(String sdPicPathCamera){
		Bitmap bit= AndroidMethod.getimage(sdPicPathCamera);
		String s= AndroidMethod.writeSD(bit);
		String s1 = null;
		try {
			FileInputStream fis = new FileInputStream(s);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			try {
				while((count = fis.read(buffer)) >=0){
					baos.write(buffer, 0, count);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			s1 = new String(Base64Coder.encodeLines(baos.toByteArray()));
		} catch (Exception e) {
		}
		return  s1;
	}


	/**
	 * Uploads one picture into the collection as type "collect", under a fixed file name and the
	 * given sort order. After a failure the count never reaches the picture total, so the save
	 * step is not reached.
	 */
	private void useCommmentBase64(String str, String sdPicPathCamera,String sortorder) {
		String  fileName="images.jpeg";
		String  type="collect";
		CommentRequest commentresuest = new CommentRequest();
		commentresuest.setImageData(str);
		restService.uploadCommentBase64(sessionId,type,fileName,collect_id,sortorder,commentresuest, new retrofit.Callback<CommentResponse>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
				Toast.makeText(DraftListActivity.this, "发送图片失败！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(CommentResponse commentResponse, Response response) {
				if (commentResponse != null && commentResponse.getIsSuccess()) {
					imageUploadSuccessNum++;
					if (imageUploadSuccessNum==listImages.size()){
						getDocSaveV2();
					}
				}else{

					AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
					Log.d(TAG, "getDocs Error:" + response.toString());
				}

			}
		});
	}

	/**
	 * Builds the save request from the draft: text, visibility value and place name, plus the
	 * collection id when one was created. On success, the returned action token replaces the
	 * stored one before the confirm step.
	 */
	private void getDocSaveV2(){
		SaveTaskRequest saveTaskRequest=new SaveTaskRequest();
		saveTaskRequest.docId=docId;
		saveTaskRequest.data.actiontoken=actiontoken;
		saveTaskRequest.data.msubject=myIssueInfo.getEnterText();
		saveTaskRequest.data.UserIntField1=myIssueInfo.getWhoLookValue();
		saveTaskRequest.data.loc_locname=myIssueInfo.getPostionText();
		if(collect_id!=null&& collect_id!=""){
			saveTaskRequest.data.UserIntField2=collect_id;
		}
		restService.saveTask(saveTaskRequest,sessionId, new retrofit.Callback<SaveTaskResult>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				draftAdapter.animationRun = false;
				draftAdapter.currentRotateView.clearAnimation();
				AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
			}

			@Override
			public void success(SaveTaskResult saveTaskResult, Response response) {
				if(saveTaskResult != null  && saveTaskResult.isSuccess==true){
					actiontoken= saveTaskResult.other.actionToken;
					doConfirm();
				}else{
					draftAdapter.animationRun = false;
					draftAdapter.currentRotateView.clearAnimation();
					AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
					Log.d(TAG, "addDocs Error:" + saveTaskResult.toString());
				}
			}
		});
	}

	/**
	 * Confirms the saved document; the reply's submitData supplies every field of the submit
	 * request.
	 */
	private void doConfirm(){
		final  GetTaskRequest getTaskRequest=new GetTaskRequest();
		getTaskRequest.docId=docId;
		restService.confirmTask(getTaskRequest,sessionId, new retrofit.Callback<ConfirmTaskResult>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				draftAdapter.animationRun = false;
				draftAdapter.currentRotateView.clearAnimation();
				AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
			}

			@Override
			public void success(ConfirmTaskResult confirmTaskResult, Response response) {
				if(confirmTaskResult.isSuccess){
					doSubmit(confirmTaskResult);
				}else{
					draftAdapter.animationRun = false;
					draftAdapter.currentRotateView.clearAnimation();
					Toast.makeText(DraftListActivity.this, confirmTaskResult.message, Toast.LENGTH_LONG).show();
					AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
				}

			}
		});
	}
	/**
	 * Copies the confirm reply's submitData into the submit request field by field.
	 */
	private void doSubmit(ConfirmTaskResult confirmTaskResult){
		SubmitTaskRequest submitTaskRequest =new SubmitTaskRequest();
		submitTaskRequest.actionid=confirmTaskResult.submitData.actionid;
		submitTaskRequest.appid=confirmTaskResult.submitData.appid;
		submitTaskRequest.due_date=confirmTaskResult.submitData.due_date;
		submitTaskRequest.formdocid=confirmTaskResult.submitData.formdocid;
		submitTaskRequest.formtypeid=confirmTaskResult.submitData.formtypeid;
		submitTaskRequest.name=confirmTaskResult.submitData.name;
		submitTaskRequest.nextactionname=confirmTaskResult.submitData.nextactionname;
		submitTaskRequest.nextgroupid=confirmTaskResult.submitData.nextgroupid;
		submitTaskRequest.nextstateseq=confirmTaskResult.submitData.nextstateseq;
		submitTaskRequest.nextworkerid=confirmTaskResult.submitData.nextworkerid;
		submitTaskRequest.senderid=confirmTaskResult.submitData.senderid;
		submitTaskRequest.submitrmk=confirmTaskResult.submitData.submitrmk;
		submitTaskRequest.wfstateseq=confirmTaskResult.submitData.wfstateseq;
		submitTaskRequest.actiontoken=confirmTaskResult.submitData.actiontoken;
		restService.submitTask(submitTaskRequest,sessionId, new retrofit.Callback<GetTaskResult>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
				draftAdapter.animationRun = false;
				draftAdapter.currentRotateView.clearAnimation();
				Toast.makeText(DraftListActivity.this, "网络连接不给力哟！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(GetTaskResult getTaskResult, Response response) {
				// The toast shows the server's message when the submit is refused, and a fixed
				// success text otherwise.
				String rString="";
				if(getTaskResult.isSuccess==true){
					rString = "发布动态成功";
						sendSuccess = true;
						try {
							// Once the submit succeeds, the draft is removed from the visible list
							// and deleted from the local database, so it cannot be sent again; the
							// "我" page's count follows.
							list.remove(myIssueInfo);
							draftAdapter.notifyDataSetChanged();
							issueInfoDao.delete(myIssueInfo);
							if(setupFragmentListener!=null) {
								setupFragmentListener.refreshDraftNumView();
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}

				}else{
					rString = getTaskResult.message;
				}
				draftAdapter.animationRun = false;
				draftAdapter.currentRotateView.clearAnimation();
				Toast.makeText(DraftListActivity.this, rString, Toast.LENGTH_LONG).show();
				// A refused submit stops here, the draft kept. Otherwise a non-null but empty recipient
				// array goes straight to the success screen. A null array, or one with ids, goes
				// through notifyNewsFeedToUsers, which always includes the current user.
				if(getTaskResult.isSuccess!=true){
					AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());
				}else if(sz_id!=null&&sz_id.length==0) {
					gotoSuccessActivity();
				}else{
					notifyNewsFeedToUsers();
				}
			}
		});
	}

	/**
	 * Hands the text and picture paths over through static fields of NewsSendSuccessActivity
	 * before starting it, then closes this screen.
	 */
	public void  gotoSuccessActivity(){
		NewsSendSuccessActivity.text=myIssueInfo.getEnterText().toString().trim();
		NewsSendSuccessActivity.listImages=listImages;
		Intent intent=new Intent();
		intent.setClass(this,NewsSendSuccessActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Sends the document to the stored recipients with the current user added last. Recipients
	 * {"7","9"} become {"7","9",id_frame}, and a null sz_id becomes {id_frame}. The array set at
	 * the start is replaced by this list before the request goes out.
	 */
	private  void  notifyNewsFeedToUsers(){
		NotifyNewsFeedToUsersRequest notifyNewsFeedToUsersRequest=new NotifyNewsFeedToUsersRequest();
		notifyNewsFeedToUsersRequest.docId=docId;
		notifyNewsFeedToUsersRequest.targetuserids=sz_id;
		String[] temp;
		if(sz_id!=null){
			 temp= new String[sz_id.length + 1];
			for (int i = 0; i < temp.length; i++) {
				if (i < temp.length - 1) {
					temp[i] = sz_id[i];
				} else {
					temp[i] = id_frame;
				}
			}
	   }else{
			temp=new String[]{id_frame};
		}
		notifyNewsFeedToUsersRequest.targetuserids=temp;
		restService.notifyNewsFeedToUsersResult(sessionId,notifyNewsFeedToUsersRequest, new retrofit.Callback<NotifyNewsFeedToUsersResult>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				AndroidMethod.showProgress(false,listView,mLoginStatusView, getResources());

			}

			@Override
			public void success(NotifyNewsFeedToUsersResult notifyNewsFeedToUsersResult, Response response) {
				AndroidMethod.showProgress(false,listView,mLoginStatusView,getResources());
				String rString = "";
				if(notifyNewsFeedToUsersResult!=null&& notifyNewsFeedToUsersResult.isSuccess==true){
					rString = "新的动态已提醒好友查看";
					try {
						// The static listener is called inside a try block, so an exception from
						// it, a null listener included, does not stop the move to the success
						// screen.
						listenerFragment.jobDone();
					}catch (Exception e){
							e.getMessage();
					}
					gotoSuccessActivity();
				}else{
					// On a refusal the screen stays open with the server message; the failure
					// callback only hides the progress view.
					rString = notifyNewsFeedToUsersResult.message;
					Log.d(TAG, "addDocs Error:" + notifyNewsFeedToUsersResult.toString());
				}
				Toast.makeText(DraftListActivity.this,rString,Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * listImages, the upload count, the collection and the recipients are reset for each resend.
	 * setArray then fills the pictures and the recipient ids from this draft's stored
	 * comma-separated fields.
	 */
	public void doResend(IssueInfo issueInfo){
		myIssueInfo= issueInfo;
		listImages = new ArrayList<>();
		imageUploadSuccessNum = 0;
		collect_id = null;
		sz_id = null;
		if(issueInfo!=null) {
			setArray(issueInfo);//初始化列表数据
			getAddDoc1();
		}
	}

	/**
	 * Removes the draft from the visible list and from the database, lowers the unread count
	 * without going below zero, and re-queries the table so the no-record view appears when the
	 * last draft is deleted. The finally block stops the spinner even if a step throws.
	 */
	public void doDel(IssueInfo issueInfo){
		try {
			myIssueInfo=issueInfo;
			list.remove(myIssueInfo);
			draftAdapter.notifyDataSetChanged();
			issueInfoDao.delete(myIssueInfo);
			// The unread-draft count is lowered by one (not below zero) and written to the session
			// before the list is re-queried.
			if (noReadDraftNum > 0) {
				noReadDraftNum--;
			}
			session.setNoReadDraftNumToSession(String.valueOf(noReadDraftNum));
			queryListViewItem();
			if(setupFragmentListener!=null) {
				setupFragmentListener.refreshDraftNumView();
			}
		}catch (Exception e){
		}finally {
			draftAdapter.animationRun = false;
			draftAdapter.currentRotateView.clearAnimation();
		}
	}
	/**
		 * 按钮事件
         */
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_actionBar:
					finish();
					break;
				case R.id.title_linner:
					if (!inEdit) {
						textView_title11.setText("完成");
						inEdit = true;
					}else{
						textView_title11.setText("编辑");
						inEdit = false;
					}
					break;
			}
			if(draftAdapter!=null){
				draftAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Public so that other classes can read the edit state.
	 */
	public  Boolean inEdit=false;

	/**
	 * Adds this draft's comma-separated picture paths to listImages and splits its comma-separated
	 * recipient ids into sz_id. "3,8" gives {"3","8"}. An empty value leaves sz_id null, and then
	 * notifyNewsFeedToUsers sends to the current user only. String.split drops trailing empty
	 * parts, so "3,8," also gives two ids.
	 */
	public void setArray(IssueInfo issueInfo){
		String pics=issueInfo.getPicsPath();
		if(pics.length()>0){
			if(pics.contains(",")) {
				String[] arr_pics = pics.split(",");
				for (String string : arr_pics) {
					listImages.add(string);
				}
			}else{
				listImages.add(pics);
			}
		}
		String notifyUsersIds=issueInfo.getRemindBodysValue();
		if(notifyUsersIds.length()>0){
			if(notifyUsersIds.contains(",")) {
				String[] arr_Ids = notifyUsersIds.split(",");
				sz_id=new String[arr_Ids.length];
				for (int i = 0; i < arr_Ids.length; i++) {
					sz_id[i] = arr_Ids[i];
				}
			}else{
				sz_id=new String[]{notifyUsersIds};
			}
		}
	}
}
