/*
 * Robolectric tests of signing up and logging in with codes sent by SMS or email, against a new
 * BackendServer each test. fromLogin opens a screen from a link on the log-in screen with the
 * server's domain typed in. requestCode types a number or address, asks for a code and waits for
 * the toast. sendCode types the code and returns the intent it started, or null. Codes are read
 * back from server.lastCode, and assertLoggedIn checks both the main screen and the stored
 * session.
 */
package com.jalridor.wfp;

import static com.jalridor.wfp.LoginTest.awaitToast;
import static com.jalridor.wfp.LoginTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.wfp.forgetpwd.EmailLoginActivity;
import com.jalridor.wfp.forgetpwd.ForgetPwdActivity;
import com.jalridor.wfp.register.AgreementActivity;
import com.jalridor.wfp.register.ChooseCountry;
import com.jalridor.wfp.register.ChooseCountryCodeActivity;
import com.jalridor.wfp.register.ChooseCountryCodeAdapter;
import com.jalridor.wfp.register.EmailRegisterActivity;
import com.jalridor.wfp.register.RegisterActivity;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfpapk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	private BackendServer server;

	@Before
	public void setUp() {
		server = BackendServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens a screen through a link of the log-in screen, with the Domain typed in. */
	private <T extends Activity> T fromLogin(int link, Class<T> screen) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		login.findViewById(link).performClick();
		Intent next = nextStarted(login);
		// Fails the test if the link opened any other screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private void requestCode(Activity a, String to) throws InterruptedException {
		((EditText) a.findViewById(R.id.mobile_num)).setText(to);
		a.findViewById(R.id.text_ver).performClick();
		// A code request counts as done once a toast appears.
		awaitToast();
		// Cleared so that later toast checks see only toasts shown after the request.
		ShadowToast.reset();
	}

	/** Types the code and sends it; returns the screen started after it, or null. */
	private Intent sendCode(Activity a, String code) throws InterruptedException {
		((EditText) a.findViewById(R.id.text_code)).setText(code);
		a.findViewById(R.id.new_reg).performClick();
		// Returns null when the code was refused and no screen was started.
		return nextStarted(a);
	}

	private void assertLoggedIn(Intent next, String username) {
		// A log-in is proven by the main chat screen plus a session with the username, this
		// server's domain and an XMPP password.
		assertEquals(ChatNewActivity.class.getName(), next.getComponent().getClassName());
		SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
		assertTrue(session.isUserLoggedIn());
		assertEquals(username, session.getUsername());
		assertEquals(server.domain(), session.getUserDetails().get(SessionManager.KEY_DOMAIN));
		assertTrue(session.getUserDetails().get(SessionManager.XMPP_PASSWORD) != null);
	}

	@Test
	public void signUpByPhoneWithTheCountryChosenFromTheDropDown() throws Exception {
		RegisterActivity reg = fromLogin(R.id.textView_reg, RegisterActivity.class);
		// The drop-down arrow in the action bar opens the country popup; its first row sets the
		// code to +86.
		reg.getActionBar().getCustomView().findViewById(R.id.xiala_pic).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((LinearLayout) popup.getContentView()).getChildAt(0).performClick();
		assertEquals("+86", ((TextView) reg.findViewById(R.id.countrycode)).getText().toString());

		Spanned agreement = (Spanned) ((TextView) reg.findViewById(R.id.txt_content)).getText();
		// The first clickable span in the agreement text opens the agreement screen.
		agreement.getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(null);
		assertEquals(AgreementActivity.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

		requestCode(reg, "13800138000");
		assertLoggedIn(sendCode(reg, server.lastCode("13800138000")), "13800138000");
	}

	@Test
	public void theCountryListShowsTheListItWasLastGiven() throws Exception {
		ChooseCountryCodeActivity pick = Robolectric.buildActivity(ChooseCountryCodeActivity.class).setup().get();
		ListView l = (ListView) pick.findViewById(R.id.listview_newgroup);
		ChooseCountry hk = new ChooseCountry();
		hk.setCountry_name("香港行政区");
		((ChooseCountryCodeAdapter) l.getAdapter()).updateListView(java.util.Arrays.asList(hk));
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("香港行政区", ((TextView) row.findViewById(R.id.country_namecode)).getText().toString());
	}

	@Test
	public void aBadNumberIsRefusedBeforeAnythingIsSent() throws Exception {
		RegisterActivity reg = fromLogin(R.id.textView_reg, RegisterActivity.class);
		((EditText) reg.findViewById(R.id.mobile_num)).setText("12345");
		// 12345 is refused on the device: a toast, and no code reaches the server.
		reg.findViewById(R.id.text_ver).performClick();
		assertEquals("手机号码格式不正确！", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCode("12345"));
	}

	@Test
	public void signUpWithANumberOfANewerRange() throws Exception {
		RegisterActivity reg = fromLogin(R.id.textView_reg, RegisterActivity.class);
		// A 177 number is accepted and a code is sent to it.
		requestCode(reg, "17712345678");
		String code = server.lastCode("17712345678");
		assertNotNull(code);
		assertLoggedIn(sendCode(reg, code), "17712345678");
	}

	@Test
	public void aWrongCodeIsRefusedWithTheServersMessage() throws Exception {
		RegisterActivity reg = fromLogin(R.id.textView_reg, RegisterActivity.class);
		requestCode(reg, "13800138001");
		// Picks a code that surely differs from the real one: 111111 if the real code is 000000,
		// else 000000.
		String wrong = server.lastCode("13800138001").equals("000000") ? "111111" : "000000";
		assertNull(sendCode(reg, wrong));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册失败！"));
		// A refused code leaves no one logged in.
		assertFalse(new SessionManager(reg).isUserLoggedIn());
	}

	@Test
	public void signUpByEmail() throws Exception {
		RegisterActivity reg = fromLogin(R.id.textView_reg, RegisterActivity.class);
		// This link switches from phone to email sign-up.
		reg.findViewById(R.id.rrrrr11).performClick();
		Intent next = nextStarted(reg);
		EmailRegisterActivity email = Robolectric.buildActivity(EmailRegisterActivity.class, next).setup().get();
		((EditText) email.findViewById(R.id.mobile_num)).setText("not-an-address");
		email.findViewById(R.id.text_ver).performClick();
		// An address without the email form is refused before any code is sent.
		assertEquals("邮箱格式不正确！", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastCode("not-an-address"));
		ShadowToast.reset();

		requestCode(email, "li@example.com");
		assertLoggedIn(sendCode(email, server.lastCode("li@example.com")), "li@example.com");
	}

	@Test
	public void logInWithAnSmsCodeRemembersTheNumber() throws Exception {
		// The user must exist for logging in by code.
		server.addUser("13900139000", "secret");
		ForgetPwdActivity sms = fromLogin(R.id.textView_forgetpwd, ForgetPwdActivity.class);
		requestCode(sms, "13900139000");
		assertLoggedIn(sendCode(sms, server.lastCode("13900139000")), "13900139000");

		ForgetPwdActivity again = fromLogin(R.id.textView_forgetpwd, ForgetPwdActivity.class);
		// Opening the SMS log-in again fills in the number that last logged in.
		assertEquals("13900139000", ((EditText) again.findViewById(R.id.mobile_num)).getText().toString());
	}

	@Test
	public void logInWithAnEmailCode() throws Exception {
		server.addUser("wang@example.com", "secret");
		// The email log-in link on the log-in screen.
		EmailLoginActivity mail = fromLogin(R.id.textView_emiallogin, EmailLoginActivity.class);
		requestCode(mail, "wang@example.com");
		assertLoggedIn(sendCode(mail, server.lastCode("wang@example.com")), "wang@example.com");
	}
}
