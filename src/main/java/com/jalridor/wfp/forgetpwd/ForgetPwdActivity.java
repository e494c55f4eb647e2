/*
 * Runs a phone-number and SMS-code login screen. onCreate builds a Retrofit WPService against the
 * endpoint from the intent, or a fixed default, before any click can reach it. The code button
 * calls getUserRegisterCode and starts the 60-second TimeCount, which blocks resending. The login
 * button sends the number and code through doneRegisterInterface; on success the XMPP credentials
 * go into CommonField statics and SessionManager and ChatNewActivity opens. The shared
 * country_code field is empty until setCountryCode sets "86" or "852"; empty is sent as "86", and
 * "852" skips the isMobileNO check.
 */
package com.jalridor.wfp.forgetpwd;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.ChatNewActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.FileUtils;
import com.jalridor.wfp.entity.RegisterUserRequest;
import com.jalridor.wfp.entity.RegisterUserResponse;
import com.jalridor.wfp.entity.UserRegisterCodeRequest;
import com.jalridor.wfp.entity.UserRegisterCodeResponse;
import com.jalridor.wfp.model.LoginResult;
import com.jalridor.wfp.register.ActionItem;
import com.jalridor.wfp.register.RegisterActivity;
import com.jalridor.wfp.register.TitlePopup;
import com.jalridor.wfpapk.R;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @Description: 忘记密码
 */
public class ForgetPwdActivity extends Activity  implements View.OnClickListener{

	private int deviceWidth = 0;
	private int deviceHeight = 0;
	
	private SessionManager session;
	private WPService restService;
	private EditText mobile_num;
	private EditText text_code;
	private TextView btn_reget_captcha;
	private String mobile;
	private String code;
	private TimeCount timeCount;
	private TextView countrycode_mobilelogin;
	/**
	 * Empty until setCountryCode runs; both request builders send empty as "86", and only "852"
	 * bypasses the format check in onClick.
	 */
	private String country_code = "";
	/**
	 * Counts dropdown taps; odd shows the xiala_top arrow, even shows xiala_down.
	 */
	private int num = 0;
	ImageView imageView_xiala;
	private TitlePopup titlePopup;
	LinearLayout new_reg;
	/**
	 * Number read from mobile.txt at startup, compared on success so the file is rewritten only
	 * when the requested number differs.
	 */
	private String file_mobile;
	private String sessionId;
	// 域名地址的字符串
	private String domainString;
	private String usernameString;
	private String passwordString;
	// xmpp 域名
	private String hostString;
	// xmpp 端口
	private String portString;
	/**
	 * Endpoint for Bodhi Server API
	 */
	private String endpoint;
	
	/*
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_pwd);
		session = new SessionManager(getApplicationContext());
		// A null or empty "domainString" extra falls back to the default, so restService always
		// has a base URL.
		endpoint = getIntent().getStringExtra("domainString");
		if (endpoint == null || endpoint.equals("")) {
			endpoint = "https://shop.example/statichtml/bjmovie01/site/public";
		}
		// restService must exist before any click, since both network methods use it.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		getDeviceMetoics();
		init();
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common4);

		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText("手机验证登录");

		setActionBar(actionBar);
		super.onCreate(savedInstanceState);
	}

	private void init() {
		initView();
		initData();
	}

	private void initData() {
		// 60000 ms in 1000 ms steps counts the label down from about 59 seconds before onFinish
		// re-enables it.
		timeCount = new TimeCount(60000, 1000);
	}

	private void initView() {
		btn_reget_captcha = findViewById(R.id.text_ver);
		btn_reget_captcha.setOnClickListener(this);
		mobile_num = (EditText) findViewById(R.id.mobile_num);
		// readMobileFromFile yields null when reading throws, so the prefill is guarded.
		file_mobile = readMobileFromFile();
		if (file_mobile != null && file_mobile.length() > 0) {
			mobile_num.setText(file_mobile);
		}
		text_code = (EditText) findViewById(R.id.text_code);
		countrycode_mobilelogin = (TextView) findViewById(R.id.countrycode_mobilelogin);
		// Entries are added China first, then Hong Kong, lining up with setCountryCode treating 0
		// as 86 and any other value as 852.
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 2);
		// 给标题栏弹窗添加选项
		titlePopup.addAction(new ActionItem(this, "中国",
				R.drawable.xiala_down));
		titlePopup.addAction(new ActionItem(this, "香港特别行政区",
				R.drawable.xiala_down));
		new_reg = (LinearLayout) findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
	}

	/**
	 * 从文件读取手机号
	 */
	private String readMobileFromFile() {
		// An IOException is printed and swallowed, leaving null as the result.
		String str = null;
		try {
			str = FileUtils.readFromLocal("mobile",
					"mobile.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 保存手机号到本地
	 * 
	 * @param mobile
	 */
	protected void saveMobileToFile(String mobile) {
		try {
			// A write failure is only printed; the login flow goes on.
			FileUtils.writeToLocal("mobile",
					"mobile.txt", mobile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getDeviceMetoics() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels;
		deviceWidth = metric.widthPixels;
	}

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		imageView_xiala = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.imageView_xiala);
		LinearLayout xiala_pic = (LinearLayout) actionBar.getCustomView().findViewById(R.id.xiala_pic);
		xiala_pic.setVisibility(View.VISIBLE);
		xiala_pic.setOnClickListener(actionBarListener);
	}
	/** 
	 *  验证码重新获取的倒计时
	 *  */
    class TimeCount extends CountDownTimer {
		/**
		 * Runs on the single timeCount instance; start is called from onClick after each code
		 * request.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label and clickability once the full interval has passed.
			btn_reget_captcha.setText("重新获取");
			btn_reget_captcha.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button locked and shows whole seconds, e.g. 42500 ms left gives
			// 42500 / 1000 = 42, shown as "42秒".
			btn_reget_captcha.setClickable(false);
			btn_reget_captcha.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xiala_pic:
				// Incremented before the parity test, so the first tap makes num 1 and shows the
				// upward arrow.
				num++;
				if (num % 2 == 0) {
					imageView_xiala.setImageResource(R.drawable.xiala_down);
				} else {
					imageView_xiala.setImageResource(R.drawable.xiala_top);
				}
				titlePopup.show(v);
				break;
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
		// Both fields are read on every click, before the switch, so each branch sees the current
		// text.
		mobile = mobile_num.getText().toString();
		code = text_code.getText().toString();
		switch (v.getId()) {
		case R.id.text_ver:
			if (mobile != null && mobile.length() > 0) {
				// Any code other than "852", including the empty default, must pass isMobileNO.
				// The timer starts as soon as the request is sent, not on server success, so a
				// failed request still locks the button.
				if (!country_code.equals("852")) {// 如果不为香港
					if (RegisterActivity.isMobileNO(mobile)) {
						getUserRegisterCode();
						timeCount.start();
					} else {
						Toast.makeText(ForgetPwdActivity.this, "手机号码格式不正确！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					getUserRegisterCode();
					timeCount.start();
				}
			} else {
				Toast.makeText(ForgetPwdActivity.this, "手机号码输入不能为空！",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.new_reg:// 登录
			if (mobile.length() > 0 && code.length() > 0) {
				if (!country_code.equals("852")) {// 如果不为香港
					if (RegisterActivity.isMobileNO(mobile)) {
						doneRegisterInterface();
					} else {
						Toast.makeText(ForgetPwdActivity.this, "手机号码格式不正确！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					doneRegisterInterface();
				}

			} else {
				Toast.makeText(ForgetPwdActivity.this, "手机号码或验证码不能为空！",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 *手机验证码登录接口 
	 */
	private void doneRegisterInterface() {
		RegisterUserRequest registerUserRequest = new RegisterUserRequest();
		registerUserRequest.setSignup_method("mobile");
		registerUserRequest.setCode(code);
		registerUserRequest.setMobile(mobile);
		// Same "86" default as getUserRegisterCode, so a code and its login use the same country
		// code.
		if (country_code.equals("")) {
			registerUserRequest.setCountry_code("86");
		} else {
			registerUserRequest.setCountry_code(country_code);
		}
		restService.mobileLogin(registerUserRequest,
				new Callback<RegisterUserResponse>() {

					@Override
					public void failure(RetrofitError arg0) {
						Toast.makeText(getApplication(),
								"登陆失败！" + arg0.getMessage(), Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void success(RegisterUserResponse arg0, Response arg1) {
						// An HTTP success whose body reports isSuccess false is treated as a
						// failed login and shows the server message.
						if (arg0.isSuccess()) {
							Toast.makeText(getApplication(), "登陆成功！",
									Toast.LENGTH_LONG).show();
							
							// Both session writes finish before ChatNewActivity starts, and finish
							// drops this screen from the back stack.
							putXmppSession(arg0);
							setParameterToSession(arg0);
							
							Intent i =new Intent(getApplicationContext(), ChatNewActivity.class);
							startActivity(i);
							finish();
						} else {
							Toast.makeText(getApplication(),
									"登陆失败！" + arg0.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	
	/**
	 * Copies the five prosodyim values into fields, into CommonField statics for the later XMPP
	 * connection, and into the session. It relies on getProsodyim returning a non-null object.
	 */
	protected void putXmppSession(RegisterUserResponse arg0) {
		portString = arg0.getProsodyim().getPort();
		hostString = arg0.getProsodyim().getHost();
		domainString = arg0.getProsodyim().getDomain();
		usernameString = arg0.getProsodyim().getUsername();
		passwordString = arg0.getProsodyim().getPsasword();
		//存入本地的变量，方便后面xmpp连接的使用
		CommonField.domain = domainString;
		CommonField.host = hostString;
		CommonField.port = portString;
		CommonField.user = usernameString;
		CommonField.pwd = passwordString;
		
		//存入session
		session.putXmpploginInfo(domainString, hostString, portString,
				usernameString, passwordString);
	}
	
	/**
	 * Stores the isSetPassword flag, then creates the login session with the endpoint, the typed
	 * mobile, the XMPP password and a LoginResult that carries only the response's other block.
	 */
	protected void setParameterToSession(RegisterUserResponse arg) {
		LoginResult loginResult = new LoginResult();
		loginResult.setOther(arg.getOther());
		
		RegisterUserResponse registerUserResponse = arg;
		Boolean isSetPassword = registerUserResponse.getOther()
				.getIsSetPassword();
		session.setIsSetPasswordToSession(isSetPassword);
		String passwordString1 = registerUserResponse.getProsodyim().getPsasword();
		// 存入session
		session.createUserLoginSession(endpoint, mobile, passwordString1,
				loginResult);
		
	}
	
	/**
	 * Sends country code, mobile and signup method "mobile". On success it caches a changed number
	 * and locks the mobile field, so the code stays tied to that number.
	 */
	private void getUserRegisterCode() {
		UserRegisterCodeRequest userRegisterCodeRequest = new UserRegisterCodeRequest();
		if (country_code.equals("")) {// 默认中国
			userRegisterCodeRequest.setCountry_code("86");
		} else {
			userRegisterCodeRequest.setCountry_code(country_code);
		}
		userRegisterCodeRequest.setMobile(mobile);
		userRegisterCodeRequest.setSignup_method("mobile");
		restService.getMobileLoginCode(userRegisterCodeRequest,
				new Callback<UserRegisterCodeResponse>() {

					@Override
					public void failure(RetrofitError arg0) {
						Toast.makeText(getApplication(), "获取验证码失败", Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void success(UserRegisterCodeResponse arg0,
							Response arg1) {
						if(!mobile.equals(file_mobile)){
							saveMobileToFile(mobile);
						}
						Toast.makeText(getApplication(),
								arg0.getMessage(), Toast.LENGTH_LONG).show();
						//输完手机号并求验证码之后，不能再修改登录手机号
						mobile_num.setFocusableInTouchMode(false);
						mobile_num.setFocusable(false);
					}

				});
	}
	
	// 通过回调改变国家码
    public void setCountryCode(int num) {
		// Any value other than 0 selects 852; both branches make the country-code label visible.
		if (num == 0)// 中国
		{
			countrycode_mobilelogin.setVisibility(View.VISIBLE);
			country_code = "86";
			countrycode_mobilelogin.setText("+" + country_code);
		} else// 香港
		{
			countrycode_mobilelogin.setVisibility(View.VISIBLE);
			country_code = "852";
			countrycode_mobilelogin.setText("+" + country_code);
		}
	}

}
