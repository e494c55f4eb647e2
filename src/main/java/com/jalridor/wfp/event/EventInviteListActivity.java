/*
 * Shows the signed-in user's event invitations in a pull-to-refresh list. onCreate reads the
 * domain and session id from SessionManager, builds a Retrofit service on that domain, sets up the
 * custom action bar, then shows the progress view and calls searchAvailableEvent. On success that
 * call's callback builds a new adapter over the returned invites, and on both success and failure
 * it hides progress, sets loadKey back to true and ends the list's refresh state. A pull goes
 * through loadData, which waits two seconds on a worker thread and then posts to myHandler1, which
 * runs the search again.
 */
package com.jalridor.wfp.event;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.entity.BlankClass;
import com.jalridor.wfp.model.searchAvailableEventResult;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventInviteListActivity extends Activity implements View.OnClickListener {
	private SessionManager session;
	private String sessionId,endpoint;
	private WPService restService;
	private LinearLayout tv_timeout;
	private View mLoginStatusView;
	private View theView;
	CustomListView listView;
	EventInviteListAdapter adapter;
	
	/**
	 * Keeps pulls from overlapping: a pull sets it false, and only the search callbacks set it
	 * back to true.
	 */
	private Boolean loadKey=true;
	/**
	 * These codes are handled by myHandler1: loadData(1) sends LOAD_DATA_FINISH and loadData(0)
	 * sends REFRESH_DATA_FINISH.
	 */
	private static final int LOAD_DATA_FINISH=10;//加载结束消息
	private static final int REFRESH_DATA_FINISH=11;//刷新结束消息
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eventinvite_list);
        session=new SessionManager(getApplicationContext());
        // The domain becomes the Retrofit endpoint below and is also handed to AndroidMethod in
        // onResume; sessionId goes with every search.
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        
        // 建立终端
        RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
        mLoginStatusView = findViewById(R.id.progress_bar);
		tv_timeout=(LinearLayout)findViewById(R.id.tv_timeout);
		// A tap on the timeout bar reaches onClick, which searches again if the method flag is
		// 303.
		tv_timeout.setOnClickListener(this);
		
		ActionBar actionBar = getActionBar();
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    actionBar.setCustomView(R.layout.actionbar_common2);//添加actionbar布局
	    TextView tv_actionBar = (TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		tv_actionBar.setText("活动邀请");
		setActionBar(actionBar);
		
		listView=(CustomListView)findViewById(R.id.listview);
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener(){  
        	@Override
			public void onRefresh() {
				// A pull made while a search is pending is ignored, because loadKey stays false
				// until a callback resets it.
				if(loadKey==true){
					loadKey=false;
					// 异步任务进行刷新操作
			        loadData(0);
				}
			}
        });
		
		// The list stays behind the progress view until the first search callback calls
		// showProgress(false).
		AndroidMethod.showProgress(true,listView,mLoginStatusView,this.getResources());
		searchAvailableEvent();
    }
    
  //初始化自定义ActionBar
  	private void setActionBar(ActionBar actionBar){
  		LinearLayout contact_linear = (LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
  		contact_linear.setOnClickListener(actionBarListener);
  	}
  	
  	View.OnClickListener actionBarListener = new View.OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			switch(v.getId())
  			{
  				case R.id.back_actionBar:
  					EventInviteListActivity.this.finish();
  					break;
  				default:
  					break;
  			}
  		}
  	};
  	
    @Override
	protected void onResume() {
		// AndroidMethod's fields are static, so each resume overwrites the shared request context,
		// domain and method flag with this screen's values before calling checkUrl.
		AndroidMethod.requestContext = this;
		AndroidMethod.requestDomain = this.endpoint;
		AndroidMethod.wpserviceMethodFlag = 303;
		AndroidMethod.checkUrl("",true);
		super.onResume();
	}
	
	private void searchAvailableEvent() {
		// The flag is set here as well because this method is also reached from onClick and
		// myHandler1, not only after onResume.
		AndroidMethod.wpserviceMethodFlag = 303;
		AndroidMethod.checkUrl("",true);
		BlankClass request = new BlankClass();
		restService.searchAvailableEvent(this.sessionId, request,
				new retrofit.Callback<searchAvailableEventResult>() {
					@Override
					public void failure(RetrofitError error) {
						// Exceptions from showProgress or the toast are swallowed so the two lines
						// after the try still run.
						try{
							AndroidMethod.showProgress(false,
									listView, mLoginStatusView, getResources());
							Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
						}catch(Exception e){
							
						}
						
						loadKey=true;
		 				listView.onRefreshComplete();
					}

					@Override
					public void success(searchAvailableEventResult result,
							Response response) {
						// While AndroidMethod.requestTimeOut is set the result is not shown and
						// the current adapter stays, but the refresh state is still reset below.
						if (!AndroidMethod.requestTimeOut) {
							if (result != null) {
								if (result.isSuccess) {
									setListView(result.invitelist);
								} else {
									AndroidMethod.showProgress(false,
											listView,mLoginStatusView,
											getResources());
								}
							} else {
								AndroidMethod.showProgress(false,
										listView,mLoginStatusView,
										getResources());
							}
						}
						
						loadKey=true;
		 				listView.onRefreshComplete();
						// Progress is hidden on every success path, including those that already
						// hid it above.
						AndroidMethod.showProgress(false,listView,mLoginStatusView,getResources());
					}
				});
	}
    
    @Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.tv_timeout:
			// Only flag 303, this screen's search, is handled here: the tap shows progress again
			// and searches again.
			switch (AndroidMethod.wpserviceMethodFlag) {
			case 303:
				AndroidMethod.showProgress(true,listView,mLoginStatusView,this.getResources());
				searchAvailableEvent();
				break;
			default:
				break;
			}
			break;
		}
	}
    	
    private void makeHeader(){
    }
    
    private void makeFooter(){
    }
    
    private void setListView(ArrayList<searchAvailableEventResult.Invite> al){
    	makeHeader();
    	makeFooter();
		makeListItems(al);
    }
    
    private void makeListItems(ArrayList<searchAvailableEventResult.Invite> al) {
    	// Each search builds a fresh adapter over the new list instead of updating the old one.
    	adapter =new EventInviteListAdapter(this,al);
    	listView.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
	}
    
    // type 0: 刷新, type 1: 加载更多
    public void loadData(final int type) {
		// Type 0 ends in REFRESH_DATA_FINISH, which searches again; type 1 ends in
		// LOAD_DATA_FINISH; any other type sleeps and sends nothing.
		new Thread() {
			public void run() {
				switch (type) {
				default:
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
					return;
				}
			}

		}.start();

	}
    
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, so
     * handleMessage can touch views.
     */
    private Handler myHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// Load-more only closes the list's footer state; no data is fetched.
				listView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				// The refresh indicator is not closed here; the search callbacks call
				// onRefreshComplete.
				searchAvailableEvent();
				break;
			}
		}
	};
}
