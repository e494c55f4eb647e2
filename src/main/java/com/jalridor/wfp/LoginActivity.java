/*
 * Runs the sign-in screen. onCreate fills the domain, username and password fields from
 * SessionManager; when all three are stored it goes straight to ChatNewActivity, otherwise it
 * shows the form. attemptLogin checks the fields and calls login, which uses the domain as the
 * Retrofit endpoint and posts the credentials with the screen size. On success the callback stores
 * the session and XMPP values in preferences and CommonField statics, then opens the chat screen
 * or hands off to the existing chat activity. The attemptLogin flag blocks a second request while
 * one is pending, and side links pass the typed domain to other screens.
 */
package com.jalridor.wfp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.geniuseoe2012.popwindow.SingleChoicePopWindow;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.forgetpwd.EmailLoginActivity;
import com.jalridor.wfp.forgetpwd.ForgetPwdActivity;
import com.jalridor.wfp.model.LoginRequest;
import com.jalridor.wfp.model.LoginResult;
import com.jalridor.wfp.register.RegisterActivity;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * NewApi lint warnings are suppressed because showProgress calls the animate API only after its
 * own SDK_INT check.
 */
@SuppressLint("NewApi")
public class LoginActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_EMAIL = "com.jalridor.wfp.extra.EMAIL";
	public static final String EXTRA_USERNAME = "com.jalridor.wfp.extra.USERNAME";

	private static final String TAG = LoginActivity.class.getSimpleName();

	// Values for domain, username and password at the time of the login attempt.
	private String username;
	private String password;
	/**
	 * domain is later the Retrofit endpoint in login() and is written back to the session after a
	 * successful login.
	 */
	private String domain;

	// UI references.
	private EditText txtDomain;
	private EditText txtUsername;
	private EditText txtPassword;

	/**
	 * These two status views are assigned only in onCreate's form branch; attemptLogin and
	 * showProgress rely on them being set.
	 */
	private View mLoginStatusView;
	private View mLoginFormView;
	private TextView mLoginStatusMessageView;
	TextView textView_reg;
	TextView textView_forgetpwd;
	TextView textView_emiallogin;
	TextView textView_tiyan;
	private Intent intent = new Intent();
    /**
     * Filled by getDeviceMetoics in onCreate before anything reads them; they stay 0 until then.
     */
    private int deviceWidth = 0;
    private int deviceHeight = 0;
    
 
    // Session Manager Class
    private SessionManager session;
	
    /**
     * Copied from the login result's prosodyim block on success, then pushed to CommonField and
     * the session.
     */
    private String portString;
    private String hostString;
    private String domainString;
    private String usernameString;
    private String passwordString;
    
    /**
     * True from the start of login() until a callback runs; while it is true, attemptLogin() does
     * nothing, so repeated clicks or Enter presses cannot send a second request.
     */
    private boolean attemptLogin=false;
    /**
     * When non-blank, a successful login does not start ChatNewActivity; it calls doEnter on
     * CommonField.chatNewActivity if the value is one of two fragment names.
     */
    private String from;
    
    private String bjmovie01 = "http://203.0.113.10/statichtml/bjmovie01/site/public";
    private String mymork = "http://203.0.113.10/statichtml/mywork/site/public";
    
    private String jalridor_mymork = "https://vendor.example/statichtml/mywork/site/public";
    private String jalridor_bjmovie01 = "https://vendor.example/statichtml/bjmovie01/site/public"; 
    private String yshijie_bjmovie01 = "https://www.client.example/statichtml/bjmovie01/site/public"; 
    /**
     * The only one of these addresses that the code applies: the network popup writes it into the
     * domain field, and attemptLogin uses the same address when the domain is blank.
     */
    private String shop_yshjie = "https://shop.client.example/statichtml/bjmovie01/site/public";
    
    Intent theIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    CommonField.listActivity3.add(this);
	    setContentView(R.layout.a1activity_login);
	    System.out.println("<<< 进入LOGIN !!!! >>>");

		// Session class instance
		session = new SessionManager(getApplicationContext());
		
		Intent intent1 = getIntent();
		from = intent1.getStringExtra("from");

	    Point outSize = new Point();
	    // Must run before putOtherInfo, otherwise the stored width and height would be "0".
	    getDeviceMetoics();

		session.putOtherInfo(String.valueOf(this.deviceWidth), String.valueOf(this.deviceHeight));
		tiyan();
		register();
		forgetPwd();
		//获取域名地址信息，帐号，口令放进文本框
		domain = session.getUserDetails().get(SessionManager.KEY_DOMAIN);
		txtDomain = (EditText) findViewById(R.id.domain);
		txtDomain.setText(domain);
		// Builds the network popup once here, so later taps on linner_network only have to show
		// it.
		clickChooseNetWorkDialog();
		username = session.getUserDetails().get(SessionManager.KEY_USERNAME);
		txtUsername = (EditText) findViewById(R.id.username);
		txtUsername.setText(username);
		password = session.getUserDetails().get(SessionManager.KEY_PASSWORD);
		txtPassword = (EditText) findViewById(R.id.password);
		txtPassword.setText(password);

		
		txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Enter on a hardware keyboard arrives as IME_NULL; returning true consumes the
				// event so the IME does not act on it too.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		mLoginFormView = findViewById(R.id.login_form);
		// After a successful login, createUserLoginSession stores the domain, the username and an
		// empty-string password, so all three are non-null and the next launch takes the else
		// branch.
		if ((username==null)||(password==null)||(domain==null)) {
			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginStatusView = findViewById(R.id.login_status);
			mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
			final LinearLayout btnLogin = (LinearLayout) findViewById(R.id.sign_in_button);
			btnLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					attemptLogin();
				}
			});
			
			// Logged-in flag set but a value missing, e.g. the domain when the other
			// createUserLoginSession overload wrote only the username and password: it submits the
			// prefilled form automatically.
			if (session.isUserLoggedIn()) {
				btnLogin.performClick();
		    }	
		} else {

			// User is already logged in. Take him to the chat activity
			Intent i = new Intent(getApplicationContext(), ChatNewActivity.class);
			// Clearing the top and then finish() keeps Back from returning to this screen.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		}

	} 
	
	/**
	 * Guest entry: saves the trimmed domain only if it is not blank, then opens the chat screen
	 * without any login request.
	 */
	private void tiyan() {
		textView_tiyan = (TextView) findViewById(R.id.textView_tiyan);
		textView_tiyan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a guest's pages come from the Domain typed here
				if (txtDomain.getText().toString().trim().length() > 0) {
					session.putSessionInfo(SessionManager.KEY_DOMAIN, txtDomain.getText().toString().trim());
				}
				Intent i = new Intent(getApplicationContext(), ChatNewActivity.class);
				startActivity(i);
				finish();
			}
		});	
	}

	private View mRootView;
    private SingleChoicePopWindow mSingleChoicePopWindow;
    
    private void clickChooseNetWorkDialog()
    {
		mRootView = findViewById(R.id.rootView);
    	linner_network = (LinearLayout) findViewById(R.id.linner_network);
    	linner_network.setOnClickListener(this);
    	initData();
    }

	@Override
	public void onClick(View v)
	{
		// Only the network row is routed here; the other links have their own listeners.
		switch (v.getId())
		{
			case R.id.linner_network:
				showSingleChoiceWindow();
				break;
		}
	}
    private List<String> mSingleDataList;
    /**
     * The loop adds a single entry at i == 0, so the popup list always has exactly one item, index
     * 0.
     */
    public void initData()
    {

        mSingleDataList = new ArrayList<String>();
        boolean[] booleans = new boolean[COUNT * 5];

        for (int i = 0; i < COUNT; i++) {
            if (i==0) {
            	mSingleDataList.add("shopclient_bjmovie01");
			}

        }
		initPopWindow(booleans);
    }
    
	/**
	 * The popup anchors on mRootView; on OK, index 0 replaces the domain field text, and any other
	 * index would leave it unchanged.
	 */
	public void initPopWindow(boolean[] booleans)
	{

		mSingleChoicePopWindow = new SingleChoicePopWindow(this, mRootView,
				mSingleDataList);
		mSingleChoicePopWindow.setTitle("请选择网络");
		mSingleChoicePopWindow.setOnOKButtonListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				int selItem = mSingleChoicePopWindow.getSelectItem();
				if (selItem==0) {
					txtDomain.setText(shop_yshjie);
				}
			}

		});

	}

	private static final int COUNT = 6;

	LinearLayout linner_network;
    
	/**
	 * Both links pass the current domain text as the "domainString" extra, only when it is
	 * non-empty.
	 */
	private void forgetPwd() {
		textView_forgetpwd = (TextView) findViewById(R.id.textView_forgetpwd);
		textView_forgetpwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ForgetPwdActivity.class);
				String domainString = txtDomain.getText().toString();
				if (((domainString!=null) && (domainString.length()>0))) {
					i.putExtra("domainString",domainString);	
				}
				startActivity(i);
			} 
		});	
		
		textView_emiallogin = (TextView) findViewById(R.id.textView_emiallogin);
		textView_emiallogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EmailLoginActivity.class);
				String domainString = txtDomain.getText().toString();
				if (((domainString!=null) && (domainString.length()>0))) {
					intent.putExtra("domainString",domainString);	
				}
				startActivity(intent);
			} 
		});	
	} 
	
	/**
	 * Same domain hand-off as the forgotten-password links, but to RegisterActivity.
	 */
	private void register() {
		textView_reg = (TextView) findViewById(R.id.textView_reg);
		textView_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
				String domainString = txtDomain.getText().toString();
				if (((domainString!=null) && (domainString.length()>0))) {
					i.putExtra("domainString",domainString);	
				}
				startActivity(i);
			}
		});	
	}
	
	/**
	 * Called on successful login before the chat screen starts; the launching intent is published
	 * to CommonField only when it carries a "to" extra.
	 */
	private void putChatActivityParam() {
		// Keep the incoming intent for the chat page when it carries a "to" target
		theIntent = getIntent();
		if (theIntent.getStringExtra("to") != null) {
			CommonField.theIntent = theIntent;
			System.out.println("【toChatActivity ===】" + theIntent.getStringExtra("to"));
		}	
	}
	
	private void setLoginUser(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * setIntent is not called, so getIntent() and putChatActivityParam still see the intent that
	 * first launched this activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("NewIntent");
		super.onNewIntent(intent);
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (missing fields), the
	 * errors are presented and no actual login attempt is made.
	 */
	
	public void attemptLogin() {
		if (!attemptLogin) {
			
			// Reset errors.
			txtUsername.setError(null);
			txtPassword.setError(null);

			// Store values at the time of the login attempt.
			domain = txtDomain.getText().toString();
			username = txtUsername.getText().toString();
			password = txtPassword.getText().toString();
			
			// A blank domain falls back to the same address the network popup offers, so the
			// endpoint is never empty.
			if (TextUtils.isEmpty(domain)) {
				domain="https://shop.client.example/statichtml/bjmovie01/site/public";
			}

			boolean cancel = false;
			View focusView = null;

			
			
			// Check for a valid domain address.
			if (TextUtils.isEmpty(domain)) {
				txtDomain.setError(getString(R.string.error_field_required));
				focusView = txtDomain;
				cancel = true;
			} 

			// Check for a valid password.
			if (TextUtils.isEmpty(password)) {
				txtPassword.setError(getString(R.string.error_field_required));
				focusView = txtPassword;
				cancel = true;
			}

			// Check for a valid username.
			if (TextUtils.isEmpty(username)) {
				txtUsername.setError(getString(R.string.error_field_required));
				focusView = txtUsername;
				cancel = true;
			}

			if (cancel) {
				// There was an error; don't attempt login and focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {
				// Show a progress spinner and perform the user login attempt.
				mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
				showProgress(true);
				login();
			}
		}	
	}

	/**
	 * The returned interceptor only logs the prefix plus the request facade; it adds no headers.
	 */
	public RequestInterceptor getRequestInterceptor(final String msg) {
		return new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				Log.d(TAG, msg + request.toString());
			}
		};
	}

    @SuppressLint("NewApi")
	public void login() {
    	// Set before the request is built, so any attemptLogin() call until a callback runs is
    	// ignored.
    	attemptLogin=true;
        final RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setRequestInterceptor(getRequestInterceptor("LoginRequest Header: "))
                    .setEndpoint(domain)
                    .build();

        WPService service = restAdapter.create(WPService.class);
        // Height goes into both bh and wh, and width into both bw and ww; a 1080x1920 screen sends
        // bw=ww=1080 and bh=wh=1920.
        LoginRequest loginRequest = new LoginRequest(username, password); 
        loginRequest.setBh(deviceHeight);
        loginRequest.setBw(deviceWidth);
        loginRequest.setWh(deviceHeight);
        loginRequest.setWw(deviceWidth);
        
        CommonField.deviceWidth = deviceWidth;
        CommonField.deviceHeight = deviceHeight;
        
        // On Android, Retrofit 1 runs these callbacks on the main thread, which lets them update
        // views and show toasts directly.
        service.login(loginRequest, new Callback<LoginResult>() {

            @Override
            public void failure(RetrofitError error) {
            	// Clearing the flag and restoring the form lets the user retry.
            	attemptLogin=false;
            	showProgress(false);
                Toast.makeText(LoginActivity.this, "Login failure: " + error.getMessage(), Toast.LENGTH_LONG).show();
                Log.e(TAG, "Login failure: " + error.toString());
            }

			@Override
			public void success(LoginResult lr, Response response) {
				Log.d(TAG, "Login success: " + lr.toString());
                Toast.makeText(LoginActivity.this, lr.getMessage(), Toast.LENGTH_LONG).show();
				showProgress(false);
				// The flag is cleared before isSuccess is checked, so a rejected login also lets
				// the user retry.
				attemptLogin=false;
				//判断http登录是否成功后 跳转
				if (lr.getIsSuccess()) {
	                // Creating user login session
	                session.createUserLoginSession(domain, username, "", lr);
	        		putChatActivityParam();  
					// Starting ChatNewActivity
					Intent i = new Intent(getApplicationContext(), ChatNewActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					//"port"
					portString = lr.getProsodyim().getPort();
					//"host"
					hostString = lr.getProsodyim().getHost();
					//"domain"
					domainString = lr.getProsodyim().getDomain();
					//"username
					usernameString = lr.getProsodyim().getUsername();
					//"password"
					passwordString = lr.getProsodyim().getPsasword();
					
			        // XMPP values are held both in the CommonField statics and in preferences
			        // through putXmpploginInfo.
			        CommonField.domain=domainString;
			        CommonField.host=hostString; 
			        CommonField.port=portString; 
			        CommonField.user=usernameString; 
			        CommonField.pwd=passwordString; 
			        
					//xmpplogin
					session.putXmpploginInfo(domainString, hostString, portString, usernameString, passwordString);  
					
					// A missing or blank "from" opens ChatNewActivity; otherwise the existing chat
					// activity is only told to enter, and nothing is started.
					if (from == null || from.trim().length() == 0) {
						startActivity(i);
					} else {
						if (CommonField.chatNewActivity != null && (from.equals("WeiYingGouFragment") || from.equals("assistFragment"))) {
							CommonField.chatNewActivity.doEnter();
						}	
					}
			        attemptLogin=false;
			        // Runs on both paths, so this screen always closes after a successful login.
			        finish();
				} 	              
			}


        }
        );
    }
 
	/**
	 * Shows the progress UI and hides the login form.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		int shortAnimTime;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			// Made visible before fading so the fade-in can be seen; the end listener then sets
			// the final state, GONE when hidden.
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});

			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	 /**
	  * Reads the default display in pixels for the current orientation, so a phone in landscape
	  * reports width and height swapped.
	  */
	 public void getDeviceMetoics() {
	        DisplayMetrics metric = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metric);

	        this.deviceHeight = metric.heightPixels;
	        this.deviceWidth = metric.widthPixels;
	        
	 }
	 
		/**
		 * Relies on initData having created the popup during onCreate.
		 */
		public void showSingleChoiceWindow()
		{
	        mSingleChoicePopWindow.show(true);
		}

	 
}
