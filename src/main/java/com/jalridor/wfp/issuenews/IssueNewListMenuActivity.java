/*
 * Bottom menu for leaving an issue that is being edited: save the draft, discard it, or stay. It
 * works on the static placeholderFragment, which must be set before save or discard is tapped.
 * Saving asks the fragment to add its image paths and save to the database. It then refreshes the
 * draft list through IssueNewsActivity.draftListListener when one is set, and closes both the
 * fragment's screen and this menu. Discarding closes both without saving; quit, or a touch no view
 * handles, closes only the menu.
 */
package com.jalridor.wfp.issuenews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfpapk.R;

import retrofit.RestAdapter;

public class IssueNewListMenuActivity extends Activity  implements View.OnClickListener {
	private static final String TAG = IssueNewsActivity.class.getSimpleName();
	
	
	public static DoneListener doneListener;
	private WPService restService;
	private SessionManager session;
	private String idUser,sessionId,senderid,wfformdocid,actiontoken;
	private Button button_save;
	private Button button_noSave;
	private Button button_quit;
	private Boolean delConfirm=false;
	private String uploadBuffer;
	private String endpoint;
	private Intent intent;
	private LinearLayout ll_buttonDel;
	
	public static IssueNewsActivity.PlaceholderFragment placeholderFragment;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		setContentView(R.layout.activity_issuenewslist_menu);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The window spans the full screen width in pixels and is offset 1500 pixels on y,
		// measured from its gravity.
		params.width= dm.widthPixels;
		
		params.y=1500;
		getWindow().setAttributes(params);
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		idUser = session.getUserDetails().get("IdUser");
		senderid = intent.getStringExtra("senderid");
		wfformdocid= intent.getStringExtra("wfformdocid");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);


		button_save = (Button)this.findViewById(R.id.button_save);
		// Save and discard are null-checked in case the layout lacks them; quit is used without a
		// check.
		if(button_save!=null)button_save.setOnClickListener(this);
		button_noSave = (Button)this.findViewById(R.id.button_noSave);
		if(button_noSave!=null)button_noSave.setOnClickListener(this);
		button_quit = (Button)this.findViewById(R.id.button_quit);
		button_quit.setOnClickListener(this);
	}
    
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		intent = new Intent(); 
		switch (v.getId()) {
		case R.id.button_quit:
			finish();
			break;
		case R.id.button_save:
			// The image paths are added before the save call, and the draft list is refreshed only
			// after it.
			placeholderFragment.addImgPathToList();
			placeholderFragment.saveIssueInfoToDb();
			if (IssueNewsActivity.draftListListener != null) {
				IssueNewsActivity.draftListListener.refreshList();
			}
			placeholderFragment.finishSelf();
			finish();
			break;
		case R.id.button_noSave:
			placeholderFragment.finishSelf();
			finish();
			break;
		}
	}
}
