/*
 * Lets the user either set a first password or change an existing one, and sends the result to the
 * server. onCreate reads the session's isSetPassWord flag to choose the mode and its title. It
 * also builds a Retrofit service for the session's Domain endpoint. onClick trims and checks the
 * three fields, and calls changePassword only when every check passes. changePassword posts the
 * request with the session id and finishes the screen only when the server reports success.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.ValidatorUtil;
import com.jalridor.wfp.model.BaseResult;
import com.jalridor.wfp.model.ChangePasswordRequest;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePwdActivity extends Activity implements View.OnClickListener {
	private WPService restService;
	private LinearLayout title_linner;
	private LinearLayout back_actionBar;
	private Intent intent;

	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private String loginName;
	private String headIcon;
	private String id_user;
	private String tip;

	/**
	 * Raw flag string from the session; the value "0" selects set-password mode.
	 */
	private String is_set_password;

	private EditText old_pwd;
	private EditText new_pwd;
	private EditText new_pwd2;
	private Button submit_btn;
	/**
	 * These three fields are filled by onClick and read by changePassword, so a request always
	 * carries the text from the latest submit.
	 */
	private String strNewPwd;
	private String strOldPwd;
	private String strNewPwd2;
	/**
	 * True means the user already has a password and must type the old one; onCreate overwrites
	 * the default from the session flag.
	 */
	private Boolean isSetPassword = false;

	private LinearLayout ll_oldPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		intent = getIntent();
		intent.getStringExtra("text");
		intent.getStringExtra("actionBarTitle");
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		View view = actionBar.getCustomView();
		TextView textView_title = (TextView) view
				.findViewById(R.id.textView_title);
		session = new SessionManager(getApplicationContext());

		// Only the exact string "0" gives set-password mode; a missing key (null) or any other
		// value falls through to change-password mode.
		is_set_password = session.getUserDetails().get("isSetPassWord");
		if(is_set_password!=null&&is_set_password.equals("0")){
			textView_title.setText("设置密码");
			isSetPassword = false;
		}else{
			textView_title.setText("修改密码");
			isSetPassword = true;
		}

		// Session values are read once here; the endpoint becomes the base URL of the RestAdapter
		// built below.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");

		// 请求中含有密码,不记录请求日志
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(
				RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);

		back_actionBar = (LinearLayout) view
				.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePwdActivity.this.finish();
			}
		});

		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd = (EditText) findViewById(R.id.new_pwd);
		new_pwd2 = (EditText) findViewById(R.id.new_pwd2);
		
		ll_oldPwd = (LinearLayout)findViewById(R.id.ll_oldPwd);
		// In set-password mode the old-password row is hidden, because there is no old password to
		// enter.
		if(!isSetPassword){
			ll_oldPwd.setVisibility(View.GONE);
		}
		
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Input is trimmed, so surrounding spaces are dropped and a field holding only spaces
			// counts as empty.
			strOldPwd = old_pwd.getText().toString().trim();
			strNewPwd = new_pwd.getText().toString().trim();
			strNewPwd2 = new_pwd2.getText().toString().trim();
			boolean isPwdGood = false;
			boolean checkNewPwd = false;
			boolean checkNewPwd2 = false;
			boolean eqaulOldAndNew = false;
			boolean eqaulNewNewPwd2 = false;
			// Set-password mode needs only the new and confirm fields to be non-empty.
			if(!isSetPassword){	//首次设置密码
				if(strNewPwd2.length() == 0 || strNewPwd.length() == 0 ) {
					Toast.makeText(this, "请输入相关信息", Toast.LENGTH_LONG).show();
					// break leaves the switch, so no request is sent.
					break;
				}else{
					checkNewPwd = ValidatorUtil.isCorrectPwd(strNewPwd);
					checkNewPwd2 = ValidatorUtil.isCorrectPwd(strNewPwd2);
					if(checkNewPwd && checkNewPwd2){							
						eqaulNewNewPwd2 = strNewPwd.equals(strNewPwd2);
						eqaulOldAndNew = strOldPwd.equals(strNewPwd);
						// Same-as-old is tested before the confirm mismatch. For example, old
						// "abc12345", new "abc12345" and confirm "x" shows only the same-as-old
						// message.
						if(eqaulOldAndNew) {
							Toast.makeText(this, "新密码与旧密码一致,请重新输入", Toast.LENGTH_LONG).show();
						}else if (!eqaulNewNewPwd2){
							Toast.makeText(this, "确认密码与新密码不一致,请重新输入", Toast.LENGTH_LONG).show();
						}else{
							isPwdGood = true;	
						}
					}else{
						Toast.makeText(this, "密码必须由0-9,a-z,A-Z组成,至少8个字符", Toast.LENGTH_LONG).show();
					}
				}
			}else{
				// Change mode requires all three fields to be non-empty before any format check.
				if(strOldPwd.length() == 0 || strNewPwd2.length() == 0 || strNewPwd.length() == 0) {
					Toast.makeText(this, "请输入相关信息", Toast.LENGTH_LONG).show();
					break;
				}else{
					ValidatorUtil.isCorrectPwd(strOldPwd);
					checkNewPwd = ValidatorUtil.isCorrectPwd(strNewPwd);
					checkNewPwd2 = ValidatorUtil.isCorrectPwd(strNewPwd2);
					if(checkNewPwd && checkNewPwd2){
							
						eqaulNewNewPwd2 = strNewPwd.equals(strNewPwd2);
						eqaulOldAndNew = strOldPwd.equals(strNewPwd);
						if(eqaulOldAndNew) {
							Toast.makeText(this, "新密码与旧密码一致,请重新输入", Toast.LENGTH_LONG).show();
						}else if (!eqaulNewNewPwd2){
							Toast.makeText(this, "确认密码与新密码不一致,请重新输入", Toast.LENGTH_LONG).show();
						}else{
							isPwdGood = true;	
						}
					}else{
						Toast.makeText(this, "密码必须由0-9,a-z,A-Z组成,至少8个字符", Toast.LENGTH_LONG).show();
					}
				}
			}
			
			// This is the only path to the network request, reached after every check has passed.
			if(isPwdGood) changePassword();
			break;
		}
	}

	public void changePassword() {
		System.out.println("发出Rest请求");
		ChangePasswordRequest req = new ChangePasswordRequest();
		// Set-password mode sends an empty old password instead of the hidden field's text.
		if(isSetPassword)
			req.old_password = strOldPwd;
		else
			req.old_password = "";
		req.new_password = strNewPwd;
		req.confirm_password = strNewPwd2;
		// Retrofit 1 runs the call asynchronously and delivers the callback on the Android main
		// thread, so the Toast and finish calls here touch the UI safely.
		restService.changePassword(sessionId, req,
				new Callback<BaseResult>() {
					@Override
					public void failure(RetrofitError error) {
						// Network and HTTP errors land here; the screen stays open so the user can
						// submit again.
						Toast.makeText(ChangePwdActivity.this, "密码修改失败！请重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(BaseResult result, Response arg1) {
						// A null body shows nothing. An unsuccessful result shows the server's
						// message and keeps the screen open.
						if (result != null) {
							if (result.isSuccess) {
								Toast.makeText(ChangePwdActivity.this,
										"密码修改成功！", Toast.LENGTH_LONG).show();
								ChangePwdActivity.this.finish();
							} else {
								Toast.makeText(ChangePwdActivity.this,
										result.message, Toast.LENGTH_SHORT)
										.show();
							}
						}

					}
				});
	}
}
