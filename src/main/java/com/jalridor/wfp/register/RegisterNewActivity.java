/*
 * Inflates the same layout as RegisterActivity, sets up a custom action bar whose back button
 * finishes, and builds a Retrofit client for a fixed endpoint. Its only other action is that
 * tapping new_reg opens RegisterLoginActivity. Unlike RegisterActivity, it reads neither inputs
 * nor country codes and sends no requests.
 */
package com.jalridor.wfp.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfpapk.R;

import retrofit.RestAdapter;

public class RegisterNewActivity extends Activity implements View.OnClickListener {

	private WPService restService;
	private SessionManager session;
	LinearLayout new_reg;
	private String endpoint;

	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reg_new);
		session = new SessionManager(getApplicationContext());

		// 初始化WPService
		endpoint = "http://203.0.113.10/statichtml/bjmovie01/site/public";
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		// register() looks up new_reg in the layout set above, so it must come after
		// setContentView.
		register();

		// 设置actionbar显示
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView txt_actionbar_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		txt_actionbar_title.setText("注册");
		setActionBar(actionBar);

		super.onCreate(savedInstanceState);
	}

	private void register() {
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(RegisterNewActivity.this);
	}

	/**
	 * Only the back button is wired, since this screen's action bar layout has no drop-down.
	 */
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);

		contact_linear.setOnClickListener(actionBarListener);
	}

	View.OnClickListener actionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_reg:
			// This screen is not finished, so Back from the next screen returns here.
			Intent i = new Intent(this, RegisterLoginActivity.class);// 新界面的activity
			startActivity(i);
			break;

		default:
			break;
		}
	}
}
