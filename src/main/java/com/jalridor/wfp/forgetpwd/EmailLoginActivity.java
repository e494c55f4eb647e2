/*
 * Signs a user in with an email address and a one-time code sent to that address. onCreate builds
 * a REST client for the endpoint passed in the intent, or a default one, and routes the code
 * button and the finish button to the shared onClick, which reads both inputs and checks the email
 * before any request. Asking for a code starts a 60-second countdown that disables the button; a
 * successful code request saves the email to a local file, which fills the field on the next
 * visit. A successful login stores the chat-server details in CommonField and the session, records
 * the login, opens ChatNewActivity and finishes.
 */
package com.jalridor.wfp.forgetpwd;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.ChatNewActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.FileUtils;
import com.jalridor.wfp.entity.RegisterUserRequest;
import com.jalridor.wfp.entity.RegisterUserResponse;
import com.jalridor.wfp.entity.UserRegisterCodeRequest;
import com.jalridor.wfp.entity.UserRegisterCodeResponse;
import com.jalridor.wfp.model.LoginResult;
import com.jalridor.wfpapk.R;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EmailLoginActivity extends Activity implements View.OnClickListener {

	/**
	 * mobile_num is the email input; its text is copied into mobile on every click.
	 */
	private EditText mobile_num, text_code;
	private TextView btn_reget_captcha;
	/**
	 * mobile and code are reread from the inputs at the start of each onClick, and the request
	 * callbacks later read them from here.
	 */
	private String mobile;
	private String code;
	private WPService restService;
	private String endpoint;
	private SessionManager session;
	LinearLayout new_reg;
	private String portString, hostString, domainString, usernameString,
			passwordString, sessionId;
	private int deviceWidth = 0, deviceHeight = 0;
	/**
	 * The address loaded from the file at start; the code callback compares against it so the file
	 * is rewritten only when the address differs.
	 */
	private String file_email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_email_login);
		super.onCreate(savedInstanceState);
		session = new SessionManager(getApplicationContext());
		
		endpoint = getIntent().getStringExtra("domainString");//获取存储的url key,为地址
		
		// A null and an empty extra both fall back to the default address.
		if(endpoint == null || endpoint.equals(""))//为空时默认URL
		{
			endpoint = "https://shop.example-host.example/statichtml/demo01/site/public";
		}
		
		// / create the rest adapter base on the given url
		// / responses carry login credentials, so they are not logged
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(
				RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();

		// Every request below goes through this service, and each takes a Callback, so its result
		// arrives later and not as a return value.
		restService = restAdapter.create(WPService.class);
		
		
		getDeviceMetoics();
		// init looks up views, so it must run after setContentView.
		init();
		
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common4);
		((TextView) actionBar.getCustomView().findViewById(R.id.textView_title))
				.setText("邮箱验证登录");
		// This is the private method below, which wires the custom bar's back area; it is not the
		// platform call.
		setActionBar(actionBar);
	}
	
	private void init() {
		initView();
		initData();
	}

	private TimeCount timeCount;

	private void initData() {
		// 60000 ms in total with a tick every 1000 ms; this one instance is started on every code
		// request.
		timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	private void initView() {
		btn_reget_captcha = (TextView) findViewById(R.id.text_ver);
		btn_reget_captcha.setOnClickListener(this);
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		// A saved address fills the field, so a returning user only has to ask for a code.
		file_email = readEmailFromFile();
		if(file_email!=null && file_email.length()>0)
		{
			mobile_num.setText(file_email);
		}
		text_code = (EditText) findViewById(R.id.text_code);
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
	}

	private String readEmailFromFile() {
		String str = null;
		try {
			// On an IOException the error is printed and null is returned, which leaves the field
			// empty.
			str = FileUtils.readFromLocal("email", "email.txt");//读取文件
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	protected void saveEmailToFile(String userNmae) {
		try {
			// A failed write is only printed; the sign-in flow goes on without it.
			FileUtils.writeToLocal("email", "email.txt", userNmae);//存储文件
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//获取屏幕尺寸
	private void getDeviceMetoics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels;
		deviceWidth = metric.widthPixels;
	}
	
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
				EmailLoginActivity.this.finish();
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Both inputs are read before the switch, so each branch and the later callbacks use the
		// current text.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();
		switch (v.getId()) {
		case R.id.text_ver:// 验证码
			// An empty email shows one message and a malformed one another; only a valid address
			// sends the request and starts the countdown.
			if(mobile!=null && mobile.length()>0)
			{
				if(AndroidMethod.checkEmail(mobile))
				{
					getUserRegisterCode();
					// The countdown starts as soon as the request is sent, so the button stays
					// locked for 60 s even if the request then fails.
					timeCount.start();
				}else{
					Toast.makeText(this, "邮箱格式不正确！", Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(this, "邮箱入不能为空！", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.new_reg:// 完成
			// Both fields must be non-empty and the email valid before login is tried; the code
			// itself is not checked on the device.
			if (mobile.length() > 0 && code.length() > 0) 
			{
				if(AndroidMethod.checkEmail(mobile))
				{
					doneRegisterInterface();
				}else{
					Toast.makeText(this, "邮箱格式不正确！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "邮箱或验证码不能为空！", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_reget_captcha.setText("重新获取");
			// Once the countdown ends, the button is usable again for another request.
			btn_reget_captcha.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_reget_captcha.setClickable(false);
			// Shows whole seconds left by integer division; 42300 ms left shows 42.
			btn_reget_captcha.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	private void getUserRegisterCode() {
		UserRegisterCodeRequest request = new UserRegisterCodeRequest();
		// A fixed country code goes with the email sign-up method and address.
		request.setCountry_code("+86");
		request.setEmail(mobile);
		request.setSignup_method("email");
		restService.getMobileLoginCode(request,
				new Callback<UserRegisterCodeResponse>() {
					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(getApplication(),
								"失败，" + error.getMessage(), Toast.LENGTH_LONG).show();
					}
					@Override
					public void success(UserRegisterCodeResponse response,
							Response arg1) {
						// file_email is never updated here, so each later success on this screen
						// with a new address rewrites the file again.
						if(!mobile.equals(file_email))
						{
							saveEmailToFile(mobile);
						}
						Toast.makeText(getApplication(), response.getMessage(),
								Toast.LENGTH_LONG).show();
						// After a code has been sent, the email field can no longer be edited, so
						// login uses the address the code went to.
						mobile_num.setFocusableInTouchMode(false);
						mobile_num.setFocusable(false);
					}
				});
	}

	// 完成注册请求
	private void doneRegisterInterface() {
		RegisterUserRequest request = new RegisterUserRequest();

		request.setSignup_method("email");
		request.setCode(code);
		request.setEmail(mobile);
		request.setCountry_code("+86");
		restService.mobileLogin(request, new Callback<RegisterUserResponse>() {
			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplication(), "登陆失败！" + error.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(RegisterUserResponse response, Response arg1) {
				// A reply that arrives can still report failure; only then is its message shown,
				// and the user stays on this screen.
				if (response.isSuccess()) {
					Toast.makeText(getApplication(), "登陆成功！",
							Toast.LENGTH_LONG).show();
					
					// Chat details are stored before the login session is made, and both read
					// getProsodyim; if that block is missing, this throws before navigating.
					putXmppSession(response);
					setParameterToSession(response);
					
					Intent i = new Intent(getApplicationContext(),
							ChatNewActivity.class);
					startActivity(i);
					EmailLoginActivity.this.finish();
				} else {
					Toast.makeText(getApplication(), "登陆失败！" + response.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}
	
	/**
	 * Copies the chat-server port, host, domain, user and password into fields, into the static
	 * CommonField values other code reads, and into the session.
	 */
	protected void putXmppSession(RegisterUserResponse response) {
		portString = response.getProsodyim().getPort();
		hostString = response.getProsodyim().getHost();
		domainString = response.getProsodyim().getDomain();
		usernameString = response.getProsodyim().getUsername();
		passwordString = response.getProsodyim().getPsasword();

		CommonField.domain = domainString;
		CommonField.host = hostString;
		CommonField.port = portString;
		CommonField.user = usernameString;
		CommonField.pwd = passwordString;
		session.putXmpploginInfo(domainString, hostString, portString,usernameString, passwordString);
	}
	
	protected void setParameterToSession(RegisterUserResponse response) {
		LoginResult result = new LoginResult();
		result.setOther(response.getOther());
		// The flag is taken as a boxed Boolean and passed on unchanged, so a missing value reaches
		// the session as null.
		Boolean isSetPassword = response.getOther().getIsSetPassword();
		session.setIsSetPasswordToSession(isSetPassword);
		// The session records the endpoint, the email and the chat password from the reply, not
		// anything the user typed as a password.
		session.createUserLoginSession(endpoint, mobile, response.getProsodyim()
				.getPsasword(), result);
	}
}
