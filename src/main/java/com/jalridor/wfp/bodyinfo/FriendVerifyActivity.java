/*
 * Sends a friend request to the user whose id arrives in the Intent extra "userid", adding the
 * text typed in tv_search as the message when there is some. Tapping the action bar's title area
 * hides the form, shows a progress bar and sends the request. When the server confirms success,
 * the screen shows the server's message and finishes. Both the action bar's back area and the
 * hardware back key pass the shared CommonField.listActivity list, which this and the other
 * screens join in onCreate, to AndroidMethod.finish.
 */
package com.jalridor.wfp.bodyinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.entity.FriendVerifyRequest;
import com.jalridor.wfp.entity.FriendVerifyResponse;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendVerifyActivity extends Activity {
	
	private WPService restService;
	private String sessionId,endpoint;
	private SessionManager session;

	private ToggleButton toggleBtn;
	LinearLayout linner1ayout1;
	ProgressBar progressBar1_addfriend;
	EditTextWithDel tv_search;
	private String tv_searchStr;
	private String userid;
	
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_actionBar:
				if(CommonField.listActivity.size()>0){
					AndroidMethod.finish(CommonField.listActivity);	
				}
				break;
			case R.id.title_linner:
				// The form is hidden and the progress bar shown before initdata runs; the
				// callbacks of initdata hide the progress bar again.
				linner1ayout1.setVisibility(View.GONE);
				progressBar1_addfriend.setVisibility(View.VISIBLE);
				initdata();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend_yanzheng);
		
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
        restService = restAdapter.create(WPService.class);
        
        // The id is set by the send-request row on the profile screen and is sent as the request's
        // target user.
        userid = getIntent().getStringExtra("userid");
        
        tv_search = (EditTextWithDel)findViewById(R.id.tv_search);
        progressBar1_addfriend = (ProgressBar) findViewById(R.id.progressBar1_addfriend);
        linner1ayout1 = (LinearLayout) findViewById(R.id.linner1ayout1);
        toggleBtn = (ToggleButton) findViewById(R.id.toggleBtn);
        // The toggle only shows a toast with its new state; its value is not sent with the
        // request.
        toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                    Toast.makeText(FriendVerifyActivity.this, isChecked?"开":"关", Toast.LENGTH_LONG).show();
            }  
        });  
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		setActionBar(actionBar);
		
		CommonField.listActivity.add(this);
	}

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear =(LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		LinearLayout title_linner = (LinearLayout)actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(actionBarListener);
	}
	
	private void initdata(){
		// The text is read when the request is sent, not when the screen opens, so any edits made
		// before the tap are included.
		tv_searchStr = tv_search.getText().toString();
		FriendVerifyRequest friendVerifyRequest = new FriendVerifyRequest();
		friendVerifyRequest.setUserid(userid);
		// An empty field leaves the message unset on the request: "" sends no message, while "hi"
		// is sent as typed.
		if(tv_searchStr!=null&&!tv_searchStr.equals(""))
		{
			friendVerifyRequest.setMessage(tv_searchStr);
		}
		restService.addFriendRequest(
				sessionId, friendVerifyRequest, new Callback<FriendVerifyResponse>(){
					@Override
					public void failure(RetrofitError retrofitError) {
						progressBar1_addfriend.setVisibility(View.GONE);
		                Toast.makeText(getApplicationContext(), "好友请求失败", Toast.LENGTH_LONG).show();
		            }
					@Override
		            public void success(FriendVerifyResponse result, Response response) {
						// A success response whose flag is false gets the same toast as a network
						// failure; only the flagged case shows the server's message and closes the
						// screen.
						if(result.isSuccess()){
		                	Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
			            	finish();
		                }else{
			                Toast.makeText(getApplicationContext(), "好友请求失败", Toast.LENGTH_LONG).show();
		                }
						progressBar1_addfriend.setVisibility(View.GONE);
		            }
		});	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on, and returning false reports every key, back included, as
		// not consumed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(CommonField.listActivity.size()>0){
					AndroidMethod.finish(CommonField.listActivity);	
				}
				break;
			default:break;
		}
		return false;
	}
}
