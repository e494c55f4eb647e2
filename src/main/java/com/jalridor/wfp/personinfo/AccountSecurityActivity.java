/*
 * Shows the account security screen under a custom action bar whose back button closes the
 * activity. The screen has two rows: one opens the change-mobile screen and the other opens the
 * password screen. The password row's label is chosen once in onCreate from the session's
 * "isSetPassWord" value.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfpapk.R;

/**
 * 
 * 账户安全
 *
 */
public class AccountSecurityActivity extends Activity implements View.OnClickListener{

	private Intent intent;
	private LinearLayout back_actionBar;
	private LinearLayout title_linner;
	private LinearLayout ll_mobile;  /* 修改手机 */
	private LinearLayout ll_pwd; /* 密码设置 */
	private TextView tv_pwd;

	/**
	 * Set in onCreate to match the label shown on the password row: false for "Set password", true
	 * for "Change password".
	 */
	private Boolean isSetPassword = false; /* 判断是否设置过密码 -- 默认否*/

	private SessionManager session;
	private String is_set_password; /* 是否设置过密码 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsecurity);

		intent = getIntent();

		ActionBar actionBar = getActionBar();//得到actionBar
		// Showing only the custom view replaces the default title and home areas. setCustomView
		// must run before getCustomView() is used to look up the title and back views.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2); 

		//标题栏内容设置
		TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);  
		tv.setText("账户安全");

//------------------------------------------------------------------------------
//---------------------header代码  Start
//------------------------------------------------------------------------------
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);

		back_actionBar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});


		ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
		ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);

		ll_mobile.setOnClickListener(this);
		ll_pwd.setOnClickListener(this);

		tv_pwd = (TextView) findViewById(R.id.tv_pwd);

		session = new SessionManager(getApplicationContext());
		//设置密码 1  ||  不设置密码 0
		is_set_password=session.getUserDetails().get("isSetPassWord");
		
		// Only the exact string "0" gives "Set password". A missing value (null) or any other
		// value, such as "1", gives "Change password".
		if(is_set_password!=null && is_set_password.equals("0")){
			tv_pwd.setText("设置密码");
			isSetPassword = false;
		}else{
			tv_pwd.setText("修改密码");
			isSetPassword = true;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each row builds a new Intent, replacing the one taken from getIntent(). No extras are
		// added, so ChangePwdActivity is not told which password label was shown here.
		switch(v.getId()){
		case R.id.ll_mobile: /* 修改手机 */
			intent = new Intent();
			intent.setClass(this, ChangeMobileActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_pwd: /* 修改或设置密码 */
			intent = new Intent();
			intent.setClass(this, ChangePwdActivity.class);
			startActivity(intent);
			break;
			
		}
	}

}
