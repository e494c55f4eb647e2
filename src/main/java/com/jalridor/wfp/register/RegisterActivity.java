/*
 * Runs sign-up by mobile number. The user enters a number and asks for an SMS code, which starts a
 * 60-second resend lockout. The user then enters the code and submits, and on success the server's
 * chat login details are saved and the chat screen opens. Every click handled by this activity
 * first copies the number and code inputs into mobile and code, and both network calls read those
 * fields together with country_code. An empty country_code is sent as 86, and 852 skips the
 * number-format check.
 */
package com.jalridor.wfp.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.ChatNewActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.entity.RegisterUserRequest;
import com.jalridor.wfp.entity.RegisterUserResponse;
import com.jalridor.wfp.entity.UserRegisterCodeRequest;
import com.jalridor.wfp.entity.UserRegisterCodeResponse;
import com.jalridor.wfp.model.LoginResult;
import com.jalridor.wfpapk.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 手机号注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Shows the chosen prefix as "+" plus the code; it is made visible whenever a code is picked.
     */
    TextView countrycode;//区号
    private TitlePopup titlePopup;
    ImageView imageView_xiala;
    // 屏幕的宽和高
    private int deviceWidth = 0;
    private int deviceHeight = 0;


    TextView txt_content;
    TextView choose_countrycode;
    /**
     * Clicking rrrrr11 switches to email registration; new_reg submits the form.
     */
    LinearLayout rrrrr11, new_reg;// 邮箱注册,下一步按钮


    /**
     * Empty until a prefix is picked, and both requests then send 86. The value 852 turns off the
     * isMobileNO check in onClick.
     */
    private String country_code = "";//区号
    private EditText mobile_num, text_code;

    private String endpoint;
    private WPService restService;
    private SessionManager session;

    private String portString;
    private String hostString;
    private String domainString;
    private String usernameString;
    private String passwordString;
    /**
     * Both this and code are refreshed from the inputs at the start of every onClick, so the
     * requests use the text present at the last click.
     */
    private String mobile;//用户输入的电话号码
    private String code;

    private TextView btn_reget_captcha;
    /**
     * Locks the code button for 60 seconds after each code request.
     */
    private TimeCount timeCount;// 计时器


    /**
     * Counts taps on the drop-down button, and its parity picks the arrow image.
     */
    private int num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_new);
        session = new SessionManager(getApplicationContext());

        // 获取设备宽高高
        getDeviceMetoics();
        init();


        // The endpoint comes from the launching intent, with a fixed address used when the extra
        // is missing or empty. It is passed on unchanged when switching to email registration.
        endpoint = getIntent().getStringExtra("domainString");
        if (endpoint == null || endpoint.equals("")) {
            endpoint = "https://shop.example/statichtml/bjmovie01/site/public";
        }
        // 初始化WPService
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint).build();
        restService = restAdapter.create(WPService.class);

        // 设置actionbar显示
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_common4);
        TextView txt_actionbar_title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.textView_title);
        txt_actionbar_title.setText("注册");
        // Wires the back and drop-down buttons, which exist only in the custom view set just
        // above, so it must run after setCustomView.
        setActionBar(actionBar);
    }

    private void setActionBar(ActionBar actionBar) {
        LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
                .findViewById(R.id.back_actionBar);//返回按钮

        LinearLayout xiala_pic = (LinearLayout) actionBar.getCustomView()
                .findViewById(R.id.xiala_pic);//下拉按钮
        imageView_xiala = (ImageView) actionBar.getCustomView().findViewById(R.id.imageView_xiala);

        xiala_pic.setVisibility(View.VISIBLE);

        contact_linear.setOnClickListener(actionBarListener);
        xiala_pic.setOnClickListener(actionBarListener);
    }

    /**
     * 设置actionbar上按钮的点击事件
     */
    View.OnClickListener actionBarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_actionBar:
                    finish();
                    break;
                case R.id.xiala_pic:
                    // Example: the first tap makes num 1 (odd) and shows the up arrow, and the
                    // second makes it 2 and shows the down arrow. The popup opens on every tap
                    // either way.
                    num++;
                    if (num % 2 == 0) { // 双数(箭头往下翻)
                        imageView_xiala.setImageResource(R.drawable.xiala_down);

                    } else {// 箭头往上翻
                        imageView_xiala.setImageResource(R.drawable.xiala_top);
                    }
                    titlePopup.show(v);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取设备宽高
     */
    private void getDeviceMetoics() {
        // Stores the default display's size in pixels into deviceWidth and deviceHeight.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        deviceHeight = metric.heightPixels;
        deviceWidth = metric.widthPixels;
    }

    private void init() {
        initView();
        initData();
    }

    /**
     * 初始化验证码倒计时
     */
    private void initData() {
        // 60000 ms in total with a tick every 1000 ms, so the button shows a whole-second
        // countdown for one minute.
        timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    }

    private void initView() {
        btn_reget_captcha = (TextView) findViewById(R.id.text_ver);//验证码
        btn_reget_captcha.setOnClickListener(this);

        mobile_num = (EditText) findViewById(R.id.mobile_num);//电话号码
        text_code = (EditText) findViewById(R.id.text_code);//验证码

        txt_content = (TextView) findViewById(R.id.txt_content);

        txt_content.setText(getClickableSpan());
        // Without LinkMovementMethod the ClickableSpan below would not receive taps and the
        // agreement link would do nothing.
        txt_content.setMovementMethod(LinkMovementMethod.getInstance());

        choose_countrycode = (TextView) findViewById(R.id.choose_countrycode);
        choose_countrycode.setOnClickListener(this);

        countrycode = (TextView) findViewById(R.id.countrycode);

        // The popup gets two entries, added in this fixed order.
        titlePopup = new TitlePopup(this, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, 1);
        titlePopup.addAction(new ActionItem(this, "中国", R.drawable.xiala_down));
        titlePopup.addAction(new ActionItem(this, "香港特别行政区", R.drawable.xiala_down));

        rrrrr11 = (LinearLayout) findViewById(R.id.rrrrr11);//转换到邮箱注册
        rrrrr11.setOnClickListener(this);

        new_reg = (LinearLayout) findViewById(R.id.new_reg);//下一步按钮
        new_reg.setOnClickListener(this);
    }

    /**
     * 设置部分文字点击事件
     */
    private CharSequence getClickableSpan() {

        // The sentence is 22 characters long, and indices 14 to 22 (end exclusive) cover exactly
        // its last eight characters, the agreement title with its angle brackets. All three spans
        // share this range, so any change to the text means recounting the indices.
        SpannableString spanStr = new SpannableString("点击注册按钮代表您同意微影购<<使用协议>>");
        // 设置下划线文字
        spanStr.setSpan(new UnderlineSpan(), 14, 22,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegisterActivity.this,
                        AgreementActivity.class));

            }
        }, 14, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置文字的前景色
        spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 14, 22,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These are read before the switch, so even the email-switch click overwrites mobile and
        // code.
        mobile = mobile_num.getText().toString();
        code = text_code.getText().toString();

        switch (id) {
            case R.id.text_ver:

                if (mobile != null && mobile.length() > 0) {
                    // With prefix 852 any non-empty number is accepted; otherwise it must pass
                    // isMobileNO.
                    if (country_code.equals("852")) {// 说明区号是852，为香港的,不做验证了。

                        getUserRegisterCode();
                        // The countdown starts as soon as the request is dispatched, not when the
                        // reply arrives.
                        timeCount.start();
                    } else {
                        if (isMobileNO(mobile)) {
                            getUserRegisterCode();
                            timeCount.start();

                        } else {
                            Toast.makeText(this, "手机号码格式不正确！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    Toast.makeText(this, "手机号码输入不能为空！",
                            Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.new_reg:

                // Both the number and the code must be non-empty, and then the same 852 exemption
                // applies before submitting.
                if (mobile.length() > 0 && code.length() > 0) {
                    if (country_code.equals("852")) {// 说明区号是852，为香港的,不做验证了。
                        doneRegisterInterface();
                    } else {
                        if (isMobileNO(mobile)) {
                            doneRegisterInterface();

                        } else {
                            Toast.makeText(this, "手机号码格式不正确！",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    Toast.makeText(this, "手机号码或验证码不能为空！",
                            Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.rrrrr11:

                // The endpoint is forwarded so email registration talks to the same server.
                // finish() removes this screen from the back stack.
                Intent i = new Intent(this, EmailRegisterActivity.class);//邮箱注册
                i.putExtra("domainString", endpoint);
                startActivity(i);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only results with request code 1 and ChooseCountryCodeActivity.RESULT_CODE. The
        // code is read from the "second" extra, and the label changes only when that code is
        // non-empty.
        if (requestCode == 1 && resultCode == ChooseCountryCodeActivity.RESULT_CODE) {
            country_code = data.getExtras().getString("second");
            if (country_code != null && country_code.length() > 0) {//区号不为空
                countrycode.setVisibility(View.VISIBLE);
                countrycode.setText("+" + country_code);

            }

        }

    }

    /**
     * 调用注册接口
     */
    private void doneRegisterInterface() {
        RegisterUserRequest request = new RegisterUserRequest();

        request.setSignup_method("mobile");
        request.setCode(code);
        request.setMobile(mobile);
        // Same default as getUserRegisterCode: no picked prefix means 86.
        if (country_code.equals("")) {
            request.setCountry_code("86");
        } else {
            request.setCountry_code(country_code);
        }

        restService.registerUser(request, new Callback<RegisterUserResponse>() {
            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplication(), "注册失败！" + error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void success(RegisterUserResponse response, Response arg1) {

                // isSuccess is the server's own verdict, separate from HTTP success. When it is
                // false, the server's message is shown and nothing is saved.
                if (response.isSuccess()) {
                    Toast.makeText(getApplication(), "注册成功！",
                            Toast.LENGTH_LONG).show();

                    // 保存xmpp信息到sharepreference
                    putXmppSession(response);

                    // 保存其他参数信息到sharepreference
                    setParameterToSession(response);

                    // Both session writes above finish before the chat screen starts. This screen
                    // is then closed so Back does not return to registration.
                    Intent i = new Intent(getApplicationContext(),
                            ChatNewActivity.class);
                    startActivity(i);

                    // 关闭当前
                    RegisterActivity.this.finish();

                } else {
                    Toast.makeText(getApplication(),
                            "注册失败！" + response.getMessage(), Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    /**
     * Wraps the response's other data in a LoginResult and stores its set-password flag. It then
     * creates the login session with the endpoint, the typed mobile number as user name, and the
     * chat password from the response. It dereferences getOther() and getProsodyim() directly, so
     * both must be present.
     */
    protected void setParameterToSession(RegisterUserResponse response) {
        // 保存其他参数到sharepreference
        LoginResult result = new LoginResult();
        result.setOther(response.getOther());

        Boolean isSetPassword = response.getOther().getIsSetPassword();
        session.setIsSetPasswordToSession(isSetPassword);

        session.createUserLoginSession(endpoint, mobile, response
                        .getProsodyim().getPsasword(), result);
    }

    /**
     * Copies the five chat-server values (port, host, domain, user name, password) into fields,
     * into the static CommonField fields shared by the whole process, and into the session.
     */
    protected void putXmppSession(RegisterUserResponse response) {
        portString = response.getProsodyim().getPort();
        hostString = response.getProsodyim().getHost();
        domainString = response.getProsodyim().getDomain();// 域名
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

    /**
     * 获取手机短信验证码
     */
    private void getUserRegisterCode() {
        // Sends the prefix, number and "mobile" method to the server. On failure only a fixed
        // toast is shown, and the field stays editable.
        UserRegisterCodeRequest request = new UserRegisterCodeRequest();
        if (country_code.equals("")) {
            request.setCountry_code("86");
        } else {
            request.setCountry_code(country_code);
        }

        request.setMobile(mobile);
        request.setSignup_method("mobile");

        restService.getUserRegisterCode(request,
                new Callback<UserRegisterCodeResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(getApplication(), "获取验证码失败",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void success(UserRegisterCodeResponse response,
                                        Response arg1) {
                        // The server's message is shown as-is. The number field then stops taking
                        // focus, so the number can no longer be edited on this screen.
                        Toast.makeText(getApplication(), response.getMessage(),
                                Toast.LENGTH_LONG).show();
                        mobile_num.setFocusableInTouchMode(false);
                        mobile_num.setFocusable(false);
                    }
                });
    }

    /**
     * 定义计时器的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * CountDownTimer 参数分别是 总时长,以及倒计时的间隔（millisInFuture 总计时长，countDownInterval 倒计时的间隔）
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // At the end of the countdown the button becomes tappable again and reads as a resend
            // prompt.
            btn_reget_captcha.setText("重新获取");
            btn_reget_captcha.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btn_reget_captcha.setClickable(false);
            // Integer division truncates, so, for example, 45500 ms left shows 45 followed by the
            // seconds suffix.
            btn_reget_captcha.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts an optional leading 0, then 13x, 14x, 15x, 17x or 18x, then eight more digits,
        // for 11 digits in all. For example, 13800000000 matches, while 16800000000 and a
        // ten-digit number do not.
        Pattern p = Pattern.compile("^0{0,1}(13[0-9]|14[0-9]|15[0-9]|17[0-9]|18[0-9])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Index 0 selects 86, and any other value selects 852. Either way the prefix label is shown.
     */
    public void setCountryCode(int num) {
        if (num == 0) {
            countrycode.setVisibility(View.VISIBLE);
            country_code = "86";
            countrycode.setText("+" + country_code);
        } else {
            countrycode.setVisibility(View.VISIBLE);
            country_code = "852";
            countrycode.setText("+" + country_code);
        }
    }

}
