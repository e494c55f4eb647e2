/*
 * Robolectric tests of the login screen against a local BackendServer that has one account. They
 * cover password log-in, a wrong password, an empty field, the network chooser, guest entry, and
 * skipping the form when a session is already stored. Each test reaches the login screen by
 * tapping the chats tab on a main screen that has no session. nextStarted and awaitToast poll the
 * main looper, because the server's reply arrives on another thread.
 */
package com.jalridor.wfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private BackendServer server;

	@Before
	public void setUp() {
		// Port 0 lets the system choose a free port.
		server = BackendServer.start(0);
		server.addUser("alice", "secret");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits, running the main looper, until the activity has started another one. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 s. Each round checks the activity and then the
		// application, since a start can go through either. On timeout it returns null, so the
		// caller fails on the null intent.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	static void awaitToast() throws InterruptedException {
		// Only waits, for at most about 10 s; the callers assert on the toast themselves.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private LoginActivity loginFromMainScreen() throws InterruptedException {
		// Without a stored session, the chats tab sends the user to the login screen, and the
		// helper checks that.
		ChatNewActivity main = Robolectric.buildActivity(ChatNewActivity.class).setup().get();
		main.findViewById(R.id.tab_chat).performClick();
		Intent login = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
	}

	private void fill(Activity a, String domain, String user, String password) {
		((EditText) a.findViewById(R.id.domain)).setText(domain);
		((EditText) a.findViewById(R.id.username)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(password);
		a.findViewById(R.id.sign_in_button).performClick();
	}

	@Test
	public void passwordLogInStoresTheSessionAndOpensTheMainScreen() throws Exception {
		LoginActivity login = loginFromMainScreen();
		fill(login, server.domain(), "alice", "secret");
		Intent next = nextStarted(login);
		assertEquals(ChatNewActivity.class.getName(), next.getComponent().getClassName());
		// The main screen is opened with CLEAR_TOP, so screens already stacked above it are
		// removed.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		SessionManager session = new SessionManager(login);
		assertTrue(session.isUserLoggedIn());
		Map<String, String> user = session.getUserDetails();
		assertEquals(server.domain(), user.get(SessionManager.KEY_DOMAIN));
		// The session id and the XMPP user name come from the server's reply, so only their
		// presence is checked.
		assertNotNull(user.get(SessionManager.KEY_SESSIONID));
		assertEquals("alice", user.get(SessionManager.KEY_LOGINNAME));
		assertNotNull(user.get(SessionManager.XMPP_USERNAME));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
		LoginActivity login = loginFromMainScreen();
		fill(login, server.domain(), "alice", "wrong");
		awaitToast();
		// The message text is whatever the server sent, so only its presence is checked.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(new SessionManager(login).isUserLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void emptyFieldIsMarkedAndNothingIsSent() throws Exception {
		LoginActivity login = loginFromMainScreen();
		// An empty password is caught on the form: the field shows the required error.
		fill(login, server.domain(), "alice", "");
		EditText password = (EditText) login.findViewById(R.id.password);
		assertEquals(login.getString(R.string.error_field_required), password.getError());
		// Gives any request time to come back; no toast shows that nothing was sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void networkChooserSetsTheShopDomain() throws Exception {
		LoginActivity login = loginFromMainScreen();
		login.findViewById(R.id.linner_network).performClick();
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(android.R.id.list);
		// Picks the first network and confirms it with the popup's button1.
		list.performItemClick(list, 0, 0);
		popup.getContentView().findViewById(android.R.id.button1).performClick();
		String domain = ((EditText) login.findViewById(R.id.domain)).getText().toString();
		assertTrue(domain.endsWith("/statichtml/bjmovie01/site/public"));
		assertFalse(popup.isShowing());
	}

	@Test
	public void guestEntryOpensTheMainScreenWithoutASession() throws Exception {
		LoginActivity login = loginFromMainScreen();
		login.findViewById(R.id.textView_tiyan).performClick();
		Intent next = nextStarted(login);
		assertEquals(ChatNewActivity.class.getName(), next.getComponent().getClassName());
		// Guest entry opens the main screen but stores no session.
		assertFalse(new SessionManager(login).isUserLoggedIn());
	}

	@Test
	public void storedCredentialsSkipTheForm() throws Exception {
		LoginActivity first = loginFromMainScreen();
		fill(first, server.domain(), "alice", "secret");
		nextStarted(first);
		// A fresh login screen, built without an intent, finds the session that the first log-in
		// stored, goes straight to the main screen and finishes.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(ChatNewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(again.isFinishing());
	}
}
