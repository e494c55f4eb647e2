/*
 * Robolectric tests of the chat push path against a fresh in-memory backend with an attached XMPP
 * server and two accounts, alice and bob, both with password "secret". Each test logs in through
 * the real log-in screen, then follows the services the app starts, in order, until the chat
 * service's XMPP connection is authenticated. The tests then check the connection, that a comment
 * pushed by the backend becomes a broadcast, a notification and a chat screen, and how boot
 * restarts the service and how the stop broadcast ends it. The `service` field is shared with
 * tearDown, which destroys whatever service the test left running.
 */
package com.jalridor.wfp.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.jalridor.wfp.BootReceiver;
import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.ChatNewActivity;
import com.jalridor.wfp.LoginActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.XmppServer;
import com.jalridor.wfpapk.R;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatPushTest {
	private BackendServer server;
	/**
	 * Set by logIn or a restart; tearDown destroys it only when it is not null, so a test that
	 * destroys the service itself sets it to null.
	 */
	private ServiceController<ChatMsgService> service;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Port 0 takes any free port; domain() carries that port, and logIn types it into the
		// log-in screen.
		server = BackendServer.start(0);
		// Once XMPP is attached, each addUser also creates that user's XMPP account.
		server.attachXmpp(XmppServer.start());
		server.addUser("alice", "secret");
		server.addUser("bob", "secret");
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		server.stop();
	}

	/**
	 * Each round first runs the main looper's queued tasks, so receivers and service callbacks get
	 * to run, then sleeps 50 ms so the HTTP and XMPP threads can progress; after 300 failed
	 * checks, about 15 seconds, the test fails with "timed out".
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 300);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Creates the next service the app starts, as Android would. */
	private <T extends Service> ServiceController<T> started(Class<T> cls) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedService consumes the intent it returns, so each call sees the next start;
		// the one-element array lets the lambda hand it out.
		await(() -> (next[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start.
		return Robolectric.buildService(cls, next[0]).create().startCommand(0, 1);
	}

	/** The app's XMPP connection to the server the service keeps in its "SP" preferences. */
	private XMPPTCPConnection connection() {
		SharedPreferences sp = app.getSharedPreferences("SP", 0);
		// A null result means no connection exists yet; the await in logIn keeps polling until it
		// does.
		return XmppConnection.getInstance(sp.getString("SERVER_NAME", null), sp.getString("SERVER_HOST", null),
				String.valueOf(sp.getInt("SERVER_PORT", 0)), 0).getConnection();
	}

	/** Logs in on the log-in screen and follows the main screen's services until connected. */
	private void logIn(String user) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		// Log-in runs asynchronously, so the test waits for the next started activity, the main
		// screen.
		login.findViewById(R.id.sign_in_button).performClick();
		final Intent[] main = new Intent[1];
		await(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Only this activity's start-up starts the services, and started() checks that they come
		// in this order: TheHmcService, then ChatMsgService.
		Robolectric.buildActivity(ChatNewActivity.class, main[0]).setup();
		started(TheHmcService.class);
		service = started(ChatMsgService.class);
		await(() -> connection() != null && connection().isAuthenticated());
	}

	@Test
	public void logInConnectsTheChatService() throws Exception {
		logIn("alice");
		assertSame(service.get(), ChatMsgService.chatMsgService);
		// The backend's XMPP user is "u" plus the user id, for example "u1001" for alice, the
		// first user, so "username" in SP must hold the XMPP user name, not "alice".
		assertEquals(app.getSharedPreferences("SP", 0).getString("username", null),
				connection().getUser().getLocalpart().toString());
		assertTrue(connection().isSecureConnection()); // the log-in and the messages go over TLS
	}

	@Test
	public void pushedMessageBecomesBroadcastAndNotification() throws Exception {
		logIn("alice");
		final List<Intent> got = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("com.getcomingchat"), Context.RECEIVER_NOT_EXPORTED);
		// Appid "2" makes a private chat; on a fresh backend its docId is "101".
		String docId = server.addChat("2", "", "alice", "bob");
		// The backend pushes this comment to alice over XMPP from its own push thread, with docId,
		// fromName and message in the body.
		server.addCommentAs("bob", docId, "hello");
		await(() -> !got.isEmpty());
		assertEquals(docId, got.get(0).getStringExtra("docId"));
		assertEquals("bob", got.get(0).getStringExtra("fromName"));
		assertEquals("hello", got.get(0).getStringExtra("message"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the docId as a number, for example 101.
		Notification n = shadowOf(nm).getNotification(Integer.parseInt(docId));
		assertEquals("bob : hello", shadowOf(n).getContentText().toString());
		// the tap goes through ToActivityReceiver to the private chat
		n.contentIntent.send();
		final Intent[] chat = new Intent[1];
		await(() -> (chat[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
		assertEquals(docId, chat[0].getStringExtra("to"));
		assertEquals("1", chat[0].getStringExtra("flag"));
	}

	@Test
	public void bootRestartsTheServiceAndLogOutStopsIt() throws Exception {
		logIn("alice");
		// the file on shared storage keeps no password
		assertFalse(XmppRelate.getXmppInfo().contains(new SessionManager(app).getUserDetails().get(SessionManager.XMPP_PASSWORD)));
		service.destroy(); // the phone turns off
		// Cleared so that tearDown does not destroy the same service twice if the test fails
		// before the restart.
		service = null;
		assertNull(ChatMsgService.chatMsgService);
		// BootReceiver must start ChatMsgService again on its own, with no log-in screen and no
		// TheHmcService first.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		service = started(ChatMsgService.class);
		await(() -> connection() != null && connection().isAuthenticated());
		// Kept so the test can watch this exact connection close after log-out.
		final XMPPTCPConnection c = connection();

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A running service must have an alarm scheduled; the stop broadcast must cancel it.
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		app.sendBroadcast(new Intent("com.stopservice"));
		// Delivers the broadcast before the following checks run.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(ChatMsgService.chatMsgService);
		// Disconnecting may finish off the main thread, so the test polls for it.
		await(() -> !c.isConnected());
		XmppRelate.getXmppInfo();
		assertEquals("1", XmppRelate.XmppParam.logout_flag);
		// Called directly: after a log-out, a boot must start no service.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
