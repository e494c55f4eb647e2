/*
 * Lets the user enter a new mobile number and a verification code. onCreate copies the login
 * details from SessionManager into fields and builds a Retrofit WPService aimed at the session's
 * "Domain" value. Pressing the submit button checks both inputs in order and shows a toast for the
 * first check that fails.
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
import com.jalridor.wfpapk.R;

import retrofit.RestAdapter;

public class ChangeMobileActivity extends Activity implements View.OnClickListener{

	private Intent intent;
	private LinearLayout back_actionBar;
	private LinearLayout title_linner;
    private EditText mobile,code;
    private Button submit_btn;
    
    private String strCode,strMobile;
    
    private String sessionId;
    private String loginName;
    private String headIcon;
    private String id_user;
    private WPService restService;
    private String endpoint;
    private SessionManager session;
    
    private String tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemobile);

		intent = getIntent();
		String text = intent.getStringExtra("text");
		String actionBarTitle = intent.getStringExtra("actionBarTitle");
		ActionBar actionBar = getActionBar();//得到actionBar
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2); 

		//标题栏内容设置
		TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);  
		tv.setText("修改手机号");

       session = new SessionManager(getApplicationContext());
		
		// All requests made through restService go to this host, because the endpoint is read from
		// the session's "Domain" entry.
		endpoint=session.getUserDetails().get("Domain");
		sessionId=session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");
		
		// Requests and responses are not logged.
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setLogLevel(RestAdapter.LogLevel.NONE)
		.setEndpoint(endpoint)
		.build();
		
		// Retrofit returns a generated implementation of the WPService interface whose methods
		// send HTTP requests relative to the endpoint set above.
		restService = restAdapter.create(WPService.class);
		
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

//------------------------------------------------------------------------------
//---------------------header代码  End
//------------------------------------------------------------------------------

		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);

		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.submit_btn:
				// Trimming first means input that is only whitespace counts as empty, and leading
				// or trailing spaces do not fail the format checks.
				strMobile = mobile.getText().toString().trim();
				strCode = code.getText().toString().trim();
				// Checks run in a fixed order: emptiness, then mobile format, then code format,
				// and only the first failure is reported. For example, mobile "123" with code
				// "abc" shows only the mobile-number toast.
				if(strMobile.length()!=0 && strCode.length()!=0){
					if(!ValidatorUtil.isMobile(strMobile)){
						Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					}else if(!ValidatorUtil.isCorrectCode(strCode)){
						// The toast text states the code rule: exactly six digits, each 0-9.
						Toast.makeText(this, "验证码是由0-9组成的6个数字", Toast.LENGTH_SHORT).show();
					}

				}else{
					Toast.makeText(this, "请输入相关信息", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}

	}

}
