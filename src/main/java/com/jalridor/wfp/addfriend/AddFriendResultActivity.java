/*
 * Shows the users that match a search keyword, which arrives in the launching Intent under
 * "keyword". onCreate reads the server endpoint and session id from SessionManager, builds a
 * Retrofit service and sets up a custom action bar whose back area finishes the activity. initdata
 * then sends the keyword search and fills the list from the response's user list through
 * AddFriendResultAdapter. The activity also adds itself to the shared CommonField.listActivity
 * list.
 */
package com.jalridor.wfp.addfriend;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.entity.SearchUserRequest;
import com.jalridor.wfp.entity.SearchUserResponse;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddFriendResultActivity extends Activity {

	ListView listView_searchresult;
	
	AddFriendResultAdapter adapter;
	
	private SessionManager session;
	private WPService restService;
	private String sessionId,endpoint;
	
	private View rootView;
	private String keyword;
	
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_actionBar:
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		
		// The root view is fetched before any request so that the loading animation toggled by
		// AndroidMethod.doGifView has a target; it is also switched to software rendering.
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        
        // The base URL is the stored "Domain" value, so the session has to be read before the
        // adapter is built; every call through restService goes to that endpoint.
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
        restService = restAdapter.create(WPService.class);
		
        keyword = getIntent().getStringExtra("keyword");
        
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title =(TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText("搜索结果");
		setActionBar(actionBar);
		
		listView_searchresult = (ListView)findViewById(R.id.listView_searchresult);
		
		initdata();
		
		CommonField.listActivity.add(this);
	}
	
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear =(LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		
	}
	
	private void initdata(){
		// The loading animation started here is stopped in both callbacks, so it does not stay
		// visible whichever way the request ends.
		AndroidMethod.doGifView(rootView, true);

        SearchUserRequest searchUserRequest = new SearchUserRequest();
        searchUserRequest.setKeyword(keyword);
        // The session id goes as its own argument beside the request body, which carries only the
        // keyword.
        restService.searchUserByParam(sessionId, searchUserRequest, new Callback<SearchUserResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
            	AndroidMethod.doGifView(rootView, false);
            }

            @Override
            public void success(SearchUserResponse result, Response response) {
            	AndroidMethod.doGifView(rootView, false);
                Toast.makeText(getApplicationContext(), "加载成功", Toast.LENGTH_LONG).show();
                // A new adapter is built on each successful load; until this callback runs, the
                // list has no adapter and shows nothing.
                adapter = new AddFriendResultAdapter(AddFriendResultActivity.this, result.getUserList());
                listView_searchresult.setAdapter(adapter);
            }
        });
	
	}
	

}
