/*
 * Loads the group chat list for the stored session and shows it in a ListView. onCreate reads the
 * domain and session id from SessionManager, builds a Retrofit WPService against that domain,
 * shows a progress dialog and calls initData. When the request returns, initData either fills the
 * list with a NewGroupAdapter or shows a failure toast, and dismisses the dialog in both cases.
 * The activity registers itself as CommonField.groupPhotoListener, so onPhotoSelected reruns the
 * same load and replaces the adapter.
 */
package com.jalridor.wfp.newgroup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.CustomProgressDialog;
import com.jalridor.wfp.entity.UsersGroupResponse;
import com.jalridor.wfp.inter_face.GroupPhotoListener;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewGroupActivity extends Activity implements GroupPhotoListener {
	NewGroupActivity newGroupActivity;
	ListView listview_newgroup;
	private CustomProgressDialog cpd;
	//rest
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private WPService restService;

	private String text_font,img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newgroup_listview);

		session = new SessionManager(getApplicationContext());
		// Both values come from the same stored map. The domain becomes the Retrofit endpoint and
		// the session id is sent with every request.
		endpoint = session.getUserDetails().get("Domain");
		sessionId =session.getUserDetails().get("SessionId");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);

		//ActionBar
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView titile = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		titile.setText("我的群组");
		// Despite its name, this local method only hooks the back area of the custom action bar
		// view to actionBarListener.
		setActionBar(actionBar);
		listview_newgroup = (ListView) findViewById(R.id.listview_newgroup);
		listview_newgroup.setDivider(getResources().getDrawable(R.drawable.gray_line));

		// The static slot holds this instance, so another screen can call onPhotoSelected on it
		// and trigger a reload.
		CommonField.groupPhotoListener = this;

		// The dialog stays up until initData's callback dismisses it.
		cpd = CustomProgressDialog.createDialog(this);
		cpd.show();
		initData();

		// The activity adds itself to both shared lists. The adapter later passes listActivity1 to
		// AndroidMethod.finish after a forward is confirmed.
		CommonField.listActivity.add(this);
		CommonField.listActivity1.add(this);

		// text_font and img are read after initData starts. The success callback reads these
		// fields when it runs, not when the request is made.
		Intent it = getIntent();
		text_font = it.getStringExtra("text_font");
		img =it.getStringExtra("img");
	}

	private void setActionBar(ActionBar actionBar){
		LinearLayout contact_linear=(LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}
	/**
	 * Only the back_actionBar id is handled, and it closes this screen.
	 */
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_actionBar:
					finish();
					break;
			}
		}
	};
	public void initData() {
		// The request is asynchronous. Each call builds a fresh adapter from
		// result.getTotalList(), so a reload replaces the list rather than appending to it.
		restService.getUsersGroupChatList(sessionId, new Callback<UsersGroupResponse>() {
       		 @Override
                public void failure(RetrofitError error) {
           			Toast.makeText(getApplicationContext(), "加载失败",Toast.LENGTH_LONG).show();
           			cpd.dismiss();
                }
                @Override
                public void success(UsersGroupResponse result, Response response) {
                	// A response that arrives but reports isSuccess false gets the same toast as a
                	// network failure.
                	if(result.isSuccess()){
                		// The adapter receives this activity twice, once as its Context and once
                		// for its dialog inflater, plus the forward text and image extras that
                		// decide its click behaviour.
                		NewGroupAdapter adapter = new NewGroupAdapter(NewGroupActivity.this,result.getTotalList(),text_font,NewGroupActivity.this,img);
                		listview_newgroup.setAdapter(adapter);
                		Toast.makeText(getApplicationContext(), "加载成功",Toast.LENGTH_LONG).show();
                	}else {
                		Toast.makeText(getApplicationContext(), "加载失败",Toast.LENGTH_LONG).show();
					}
                 	cpd.dismiss();
				}
           });
	}
	@Override
	public void onPhotoSelected() {
		initData();
	}
}
