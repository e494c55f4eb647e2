/*
 * Runs email sign-up in two server calls built on a Retrofit WPService. The endpoint comes from
 * the "domainString" extra, with a fixed default when that extra is missing or empty. Tapping the
 * code button sends the email to request a verification code and starts a 60-second countdown that
 * keeps the button disabled. Tapping register sends the email and code; on success the returned
 * XMPP details go into the static CommonField fields and SessionManager, ChatNewActivity opens and
 * this screen finishes. Another tap target switches to RegisterActivity with the same endpoint.
 */
package com.jalridor.wfp.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import com.jalridor.wfp.entity.RegisterUserRequest;
import com.jalridor.wfp.entity.RegisterUserResponse;
import com.jalridor.wfp.entity.UserRegisterCodeRequest;
import com.jalridor.wfp.entity.UserRegisterCodeResponse;
import com.jalridor.wfp.model.LoginResult;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EmailRegisterActivity extends Activity implements View.OnClickListener {
	/**
	 * Despite its name, mobile_num is where the email address is typed.
	 */
	private EditText mobile_num, text_code, net_address;
	private TextView btn_reget_captcha;
	private int deviceWidth = 0;
	private int deviceHeight = 0;
	private WPService restService;
	private String endpoint;
	private TimeCount timeCount;
	/**
	 * Both hold the typed email and code, refreshed on every click so the request methods send the
	 * current field text.
	 */
	private String mobile;
	LinearLayout rrrrr11;
	TextView txt_content;
	private String code;
	private SessionManager session;
	private String passwordString, usernameString, portString, domainString,
			hostString;
	LinearLayout new_reg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_new_email);
		session = new SessionManager(getApplicationContext());
		getDeviceMetoics();
		init();
		// Reads the same extra that the RegisterActivity switch below sends, so the chosen
		// endpoint carries over between the two screens.
		endpoint = getIntent().getStringExtra("domainString");
		if (endpoint == null || endpoint.equals("")) {
			endpoint = "https://shop.example/statichtml/site/public";
		}
		// The service has to be built before any click, because both request methods call
		// restService.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common4);
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText("注册");
		// Must come after setCustomView, because the back view is looked up inside the custom
		// view.
		setActionBar(actionBar);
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
				finish();
				break;

			default:
				break;
			}

		}
	};

	private void getDeviceMetoics() {
		DisplayMetrics metric = new DisplayMetrics();
		// Stores the display size in pixels in deviceHeight and deviceWidth.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels; // 屏幕高度（像素）
		deviceWidth = metric.widthPixels; // 屏幕宽度（像素）
	}

	private void init() {
		initView();
		initData();
	}

	private void initData() {

		// Sixty seconds in one-second ticks; onTick shows the whole seconds left and onFinish
		// restores the button.
		timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象

	}

	private void initView() {
		btn_reget_captcha = (TextView) findViewById(R.id.text_ver);
		btn_reget_captcha.setOnClickListener(this);
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		text_code = (EditText) findViewById(R.id.text_code);
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_content.setText(getClickableSpan());
		// Without LinkMovementMethod the ClickableSpan would receive no taps.
		txt_content.setMovementMethod(LinkMovementMethod.getInstance());
		rrrrr11 = (LinearLayout) findViewById(R.id.rrrrr11);
		rrrrr11.setOnClickListener(this);
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
	}

	private CharSequence getClickableSpan() {
		String msg = "点击注册按钮代表您同意微影购<<使用协议>>";
		SpannableString spanStr = new SpannableString(msg);
		// Indices 14 to 22 cover the last eight characters of the 22-character message, the
		// bracketed agreement title, so only that part is underlined, blue and clickable.
		spanStr.setSpan(new UnderlineSpan(), 14, 22,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				startActivity(new Intent(EmailRegisterActivity.this,
						AgreementActivity.class));
			}

		}, 14, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 14, 22,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanStr;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both fields are read before the switch, so each branch sees the latest input.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();
		switch (id) {
		case R.id.text_ver:
			// A code is requested only for a non-empty address that passes
			// AndroidMethod.checkEmail; otherwise a toast explains why.
			if (mobile != null && mobile.length() > 0) {
				if (AndroidMethod.checkEmail(mobile)) {
					getUserRegisterCode();
					// The countdown starts right after the request is sent, before any reply, and
					// disables the button until it ends.
					timeCount.start();
				} else {
					Toast.makeText(EmailRegisterActivity.this, "邮箱格式不正确！", Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(EmailRegisterActivity.this, "邮箱输入不能为空！", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.new_reg:
			// Registration needs both fields filled and a valid email; an empty code or a bad
			// address only shows a toast.
			if (mobile.length() > 0 && code.length() > 0) {
				if (AndroidMethod.checkEmail(mobile)) {
					doneRegisterInterface();
				} else {
					Toast.makeText(EmailRegisterActivity.this, "邮箱格式不正确！", Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(EmailRegisterActivity.this, "邮箱或验证码不能为空！", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.rrrrr11:
			Intent i = new Intent(this, RegisterActivity.class);
			// Passes the current endpoint on under the key this activity reads, so the other
			// screen talks to the same server.
			i.putExtra("domainString", endpoint);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	private void doneRegisterInterface() {
		RegisterUserRequest request = new RegisterUserRequest();
		request.setSignup_method("email");
		request.setCode(code);
		request.setEmail(mobile);
		// The sign-up method is fixed to "email" and the country code to "+86" here and in
		// getUserRegisterCode.
		request.setCountry_code("+86");
		restService.registerUser(request, new Callback<RegisterUserResponse>() {

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(
						EmailRegisterActivity.this.getApplication(),
						"注册失败！" + error.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(RegisterUserResponse result, Response response) {
				// A reply can arrive without error and still report failure; only isSuccess leads
				// on to storing the session and opening the chat screen.
				if (result.isSuccess()) {
					Toast.makeText(EmailRegisterActivity.this.getApplication(),
							"注册成功！", Toast.LENGTH_LONG).show();
					// Both calls write the login state before ChatNewActivity starts and this
					// screen finishes.
					putXmppSession(result);
					setParameterToSession(result);
					Intent i = new Intent(getApplicationContext(),
							ChatNewActivity.class);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(EmailRegisterActivity.this.getApplication(),
							"注册失败！" + result.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Wraps the response's "other" data in a LoginResult, stores its password-set flag, then saves
	 * a login session with the endpoint, the email and the XMPP password from the same response.
	 */
	protected void setParameterToSession(RegisterUserResponse response) {
		LoginResult result = new LoginResult();
		result.setOther(response.getOther());
		Boolean isSetPassword = response.getOther().getIsSetPassword();
		session.setIsSetPasswordToSession(isSetPassword);
		session.createUserLoginSession(endpoint, mobile, response.getProsodyim()
				.getPsasword(), result);
	}

	/**
	 * Copies host, port, domain, user name and password from the response into the static
	 * CommonField fields, which any code in the process can read, and also saves them through
	 * SessionManager.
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
		session.putXmpploginInfo(domainString, hostString, portString,
				usernameString, passwordString);
	}

	private void getUserRegisterCode() {
		UserRegisterCodeRequest request = new UserRegisterCodeRequest();
		request.setCountry_code("+86");
		request.setEmail(mobile);
		request.setSignup_method("email");
		restService.getUserRegisterCode(request,
				new Callback<UserRegisterCodeResponse>() {
					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(
								EmailRegisterActivity.this.getApplication(),
								"失败，" + error.getMessage(), Toast.LENGTH_LONG).show();
					}

					@Override
					public void success(UserRegisterCodeResponse result,
							Response response) {
						// Runs for any reply that arrives without error and shows the server's
						// message as it is, without checking it for success.
						Toast.makeText(
								EmailRegisterActivity.this.getApplication(),
								result.getMessage(), Toast.LENGTH_LONG).show();
						// Locks the email field so the address cannot be edited after a code has
						// been requested for it.
						mobile_num.setFocusableInTouchMode(false);
						mobile_num.setFocusable(false);
					}
				});
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_reget_captcha.setText("重新获取");
			btn_reget_captcha.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_reget_captcha.setClickable(false);
			btn_reget_captcha.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
