/*
 * Shows the temporary password screen. onCreate sets the layout and session, builds a WPService on
 * a fixed endpoint and installs a custom action bar titled 临时密码, whose back item closes the
 * activity.
 */
package com.jalridor.wfp.forgetpwd;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfpapk.R;

import retrofit.RestAdapter;

/**
 * @Description: 临时密码
 */
public class TempPwdActivity extends Activity implements View.OnClickListener{

	private String endpoint;
	private WPService restService;
	private SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporary_pwd);
		session = new SessionManager(getApplicationContext());
		// The endpoint is fixed here rather than read from an intent extra.
		endpoint = "http://203.0.113.10/statichtml/bjmovie01/site/public";
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText("临时密码");
		setActionBar(actionBar);
	}
	
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		// The back item is the only action bar view given a listener.
		contact_linear.setOnClickListener(actionBarListener);
	}
	
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Closing the activity returns to whichever screen started it.
			case R.id.back_actionBar:
				// 按返回键，回到上一个界面
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
	}
}
