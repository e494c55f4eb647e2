/*
 * Tests the chats page and a chat screen from the user's side under Robolectric, against a fresh
 * BackendServer for each test. Each test logs in through the log-in screen, then clicks views and
 * checks list rows, stored database rows, toasts and the intents the screens start. Background
 * work only reports back through the main looper, so each wait goes through await, which keeps
 * idling that looper. Several statics are shared across tests (the chat list, both chat databases,
 * ChatMsgService.chatMsgService and the JVM's default ProxySelector), so setUp and tearDown reset
 * them. backendReachable swaps that ProxySelector to cut the app off from the backend.
 */
package com.jalridor.wfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.contact.ContactListActivity;
import com.jalridor.wfp.discussion.group.DiscussionGroupActivity;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.ContactsApi;
import com.jalridor.wfp.server.XmppServer;
import com.jalridor.wfp.xmpp.ChatMsgService;
import com.jalridor.wfp.xmpp.TheHmcService;
import com.jalridor.wfp.xmpp.XmppConnection;
import com.jalridor.wfpapk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The chats page and a chat, as a user goes through them after logging in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * The application Robolectric runs the test in; shared preferences, started services and
	 * started activities are all read from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private ChatNewActivity main;
	private ServiceController<ChatMsgService> service;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		// Both users get the password that logIn and ContactsTest.call type or send.
		server.addUser("alice", "secret");
		server.addUser("bob", "secret");
		// the chat tables and the open chat's messages outlive a test (shared helpers, statics)
		CommonField.list_chatInfo.clear();
		com.jalridor.wfp.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		com.jalridor.wfp.chatforum.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
	}

	@After
	public void tearDown() {
		// Restored before anything else, so a test that cut the backend off and then failed does
		// not leave the next test offline.
		ProxySelector.setDefault(DIRECT);
		if (service != null) {
			// Only set by the test that runs the service through its lifecycle; the others never
			// create it.
			service.destroy();
		}
		// openChat only puts a service in this static when it is null, so it has to be cleared for
		// the next test.
		ChatMsgService.chatMsgService = null;
		server.stop();
	}

	/**
	 * Checks the condition at once, then up to 300 more times, idling the main looper and sleeping
	 * 50 ms before each check, so a condition that never holds fails after roughly 15 seconds plus
	 * the time the checks take.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		boolean ok = done.call();
		for (int i = 0; i < 300 && !ok; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			ok = done.call();
		}
		assertTrue(ok);
	}

	/** Logs in on the log-in screen and opens the chats page of the main screen it starts. */
	private ChatNewFrangment logIn(String user) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.sign_in_button).performClick();
		// A one-slot array because the lambda can only capture effectively final locals;
		// getNextStartedActivity hands each intent out once, so the one the condition sees must be
		// kept.
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The main screen is built from the exact intent the log-in screen started, with its
		// extras.
		main = Robolectric.buildActivity(ChatNewActivity.class, next[0]).setup().get();
		main.findViewById(R.id.tab_chat).performClick();
		// The chats fragment is read from the static that the tab click fills in, not looked up in
		// the activity.
		return CommonField.chatNewFrangment;
	}

	private static ListView list(View root, int id) {
		return (ListView) root.findViewById(id);
	}

	/** The rows of a list without its header and footer. */
	private static int rows(ListView l) {
		// Zero while no adapter is set yet. The header and footer views count as adapter items, so
		// they are taken off: 20 chats with one load-more footer give an adapter count of 21 and
		// 20 rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static Object item(ListView l, int i) {
		// Adapter positions include the header views, so row index i is shifted by their count.
		return l.getAdapter().getItem(i + l.getHeaderViewsCount());
	}

	private static View row(ListView l, int i) {
		ListAdapter a = l.getAdapter();
		// A fresh view from the adapter, not one in the list, so performClick on it only runs
		// listeners the adapter put on the row itself.
		return a.getView(i + l.getHeaderViewsCount(), null, l);
	}

	/** Index of the row with this message. */
	private static int rowOf(ListView l, String message) {
		// Casts each item to ChatForumInfo, so it only suits a chat's message list.
		for (int i = 0; i < rows(l); i++) {
			if (message.equals(((ChatForumInfo) item(l, i)).getMessage())) {
				return i;
			}
		}
		// Callers pass the result straight to row(), so a missing message makes that lookup fail.
		return -1;
	}

	/** Scrolls the list to its top, drags it down and lets go. */
	static void pull(ListView l) {
		// The list must be scrolled to its top for a downward drag to count as a pull.
		l.setSelection(0);
		// Lets the selection take effect before the touches arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// One gesture at x=100: down at y=10, moves to 150 and 400, then up at 400, a 390-pixel
		// drag, all events stamped with the same time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	/** Taps the chats page's row of this chat; returns the screen it asks for. */
	private Intent tapChat(ListView chats, String docId) {
		for (int i = 0; i < rows(chats); i++) {
			if (((ChatNewListInfo) item(chats, i)).getDocId().equals(docId)) {
				// Clicks every matching row, not only the first, and returns null if no row
				// matched and nothing was started.
				row(chats, i).performClick();
			}
		}
		// Read from the main screen, since the chats fragment starts its screens through that
		// activity.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the chat from the chats page, with the chat service running. */
	private ChatActivity openChat(String docId) throws Exception {
		// Always logs in as alice, and only after at least one chat row is shown is the chat
		// tapped.
		ListView chats = list(logIn("alice").getView(), R.id.listView1);
		await(() -> rows(chats) > 0);
		if (ChatMsgService.chatMsgService == null) {
			// Built with get() only, so the service object exists without its create or start
			// having run.
			ChatMsgService.chatMsgService = Robolectric.buildService(ChatMsgService.class).get();
		}
		return Robolectric.buildActivity(ChatActivity.class, tapChat(chats, docId)).setup().get();
	}

	/**
	 * Read when the class loads, before any test swaps it, so it is the JVM's own selector.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	/** Cuts the phone off from the backend (or joins it again): connections are refused. */
	static void backendReachable(boolean reachable) {
		// Connections that ask the default selector for a route go through this one, so switching
		// it affects every such connection in the JVM at once.
		ProxySelector.setDefault(reachable ? DIRECT : new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI gets the same single HTTP proxy at a local address, so requests go
				// there instead of to the backend.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	private List<ChatForumInfo> forumRows(String message) throws Exception {
		// Reads the chat messages stored on the phone, by their message text.
		return com.jalridor.wfp.chatforum.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao()
				.queryForEq("message", message);
	}

	private List<ChatNewListInfo> chatListRows(String isSended) throws Exception {
		// Reads the stored chats-page rows by their isSended value; the tests look for "0", which
		// marks a chat whose last message failed to go out.
		return com.jalridor.wfp.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao()
				.queryForEq("isSended", isSended);
	}

	@Test
	public void chatsPageListsPagesRefreshesAndOpensChats() throws Exception {
		// Twenty group chats fill the first page; the news chat and the chat with bob make 22 in
		// all.
		for (int i = 0; i < 20; i++) {
			server.addChat("1", "群" + i, "alice", "bob");
		}
		String news = server.addChat("5", "影视动态", "alice");
		String withBob = server.addChat("2", "", "alice", "bob");
		server.addCommentAs("bob", withBob, "你好");
		ListView chats = list(logIn("alice").getView(), R.id.listView1);
		await(() -> rows(chats) == 20);
		ChatNewListInfo first = (ChatNewListInfo) item(chats, 0);
		// The chat with bob holds the newest message, so it is first; a two-person chat is shown
		// under the other user's name.
		assertEquals("bob", first.getSubject());
		// One unread message from bob gives a bubble of 1.
		assertEquals("1", first.getBubbleText());
		assertEquals("你好", ((TextView) row(chats, 0).findViewById(R.id.textView_contenthtml)).getText().toString());

		// load more: the footer row asks for the next page
		((HeaderViewListAdapter) chats.getAdapter()).getView(chats.getAdapter().getCount() - 1, null, chats).performClick();
		// The second page brings the last 2 chats, 20 + 2 = 22.
		await(() -> rows(chats) == 22);

		server.addCommentAs("bob", withBob, "在吗");
		pull(chats);
		// The pull goes back to the first page of 20, with bob's chat on top showing his new
		// message.
		await(() -> rows(chats) == 20 && "在吗".equals(((ChatNewListInfo) item(chats, 0)).getLastChatMessage()));

		Intent chat = tapChat(chats, withBob);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(withBob, chat.getStringExtra("to"));
		// Chat type 2 opens a ChatActivity; type 5 below opens a discussion group screen.
		assertEquals("2", chat.getStringExtra("appid"));
		assertEquals("1", chat.getStringExtra("flag"));
		Intent group = tapChat(chats, news);
		assertEquals(DiscussionGroupActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("5", group.getStringExtra("appid"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, then the connectivity broadcast, makes the main screen show its
		// offline banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		View banner = main.findViewById(R.id.net_linner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void chatsPageShowsAfterALogInFromTheShopPage() throws Exception {
		String withBob = server.addChat("2", "", "alice", "bob");
		// A guest enters with the try-it link, without an account.
		LoginActivity guest = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) guest.findViewById(R.id.domain)).setText(server.domain());
		guest.findViewById(R.id.textView_tiyan).performClick();
		// The main screen the guest link started, which must survive the later log-in.
		main = Robolectric.buildActivity(ChatNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// the shop page's log-in link; the main screen stays
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("from", "WeiYingGouFragment")).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.sign_in_button).performClick();
		// Logging in from the shop page finishes the log-in screen instead of starting another
		// main screen.
		await(() -> login.isFinishing());
		main.findViewById(R.id.tab_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView chats = (ListView) main.findViewById(R.id.listView1);
		assertNotNull(chats);
		// The chats page now loads for alice and shows only her chat with bob.
		await(() -> rows(chats) == 1 && withBob.equals(((ChatNewListInfo) item(chats, 0)).getDocId()));
	}

	@Test
	public void chatShowsItsLastMessagesAndLoadsOlderOnesOnTop() throws Exception {
		// 12 old messages, one middle one and 9 new ones: 22 in all.
		String docId = server.addChat("2", "", "alice", "bob");
		for (int i = 1; i <= 12; i++) {
			server.addCommentAs("bob", docId, "旧" + i);
		}
		// The middle message and the nine new ones are the last ten, so the first page starts at
		// 中.
		Thread.sleep(1100); // times are in seconds: the last ten differ from the older ones
		server.addCommentAs("bob", docId, "中");
		Thread.sleep(1100);
		for (int i = 1; i <= 9; i++) {
			server.addCommentAs("bob", docId, "新" + i);
		}
		ChatActivity chat = openChat(docId);
		ListView messages = list(chat.getPlaceholderFragment().getView(), R.id.UserList);
		// The first page holds 10 messages, oldest first.
		await(() -> rows(messages) == 10);
		assertEquals("中", ((ChatForumInfo) item(messages, 0)).getMessage());

		pull(messages);
		// The pull fetches the 12 older messages and puts them above: 旧1 at index 0 and 中 at index
		// 12.
		await(() -> rows(messages) == 22);
		assertEquals("旧1", ((ChatForumInfo) item(messages, 0)).getMessage());
		assertEquals("中", ((ChatForumInfo) item(messages, 12)).getMessage());
		pull(messages); // nothing older is left
		// Nothing should arrive, so instead of await the test waits a fixed time and checks the
		// count is unchanged.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22, rows(messages));

		// opened again while the backend cannot be reached: the stored rows
		chat.finish();
		backendReachable(false);
		ChatActivity chat2 = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
		ListView messages2 = list(chat2.getPlaceholderFragment().getView(), R.id.UserList);
		// With the backend cut off, the reopened chat shows 10 rows, not 22, starting at 中.
		assertEquals(10, rows(messages2));
		assertEquals("中", ((ChatForumInfo) item(messages2, 0)).getMessage());
	}

	@Test
	public void sentTextAndEmoticonReachTheChatAndPushedRepliesShowUp() throws Exception {
		XmppServer xmpp = XmppServer.start();
		// The backend is given an XMPP server so new comments are pushed to logged-in users.
		server.attachXmpp(xmpp);
		String docId = server.addChat("2", "", "alice", "bob");
		ChatNewFrangment page = logIn("alice");
		// the main screen starts the chat service, which logs in to the push server
		Intent hmc = shadowOf(app).getNextStartedService();
		assertEquals(TheHmcService.class.getName(), hmc.getComponent().getClassName());
		// The service is started by hand because Robolectric only records the intent; startCommand
		// runs its onStartCommand once.
		Robolectric.buildService(TheHmcService.class, hmc).create().startCommand(0, 1);
		service = Robolectric.buildService(ChatMsgService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		SharedPreferences sp = app.getSharedPreferences("SP", 0);
		// Built from the server settings the log-in stored; with the same domain, host and port
		// getInstance returns the service's connection instead of replacing it.
		XmppConnection push = XmppConnection.getInstance(sp.getString("SERVER_NAME", null),
				sp.getString("SERVER_HOST", null), String.valueOf(sp.getInt("SERVER_PORT", 0)), 0);
		await(() -> push.getConnection() != null && push.getConnection().isAuthenticated());
		ListView chats = list(page.getView(), R.id.listView1);
		await(() -> rows(chats) == 1);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, tapChat(chats, docId)).setup().get();
		View f = chat.getPlaceholderFragment().getView();
		ListView messages = list(f, R.id.UserList);

		EditText text = (EditText) f.findViewById(R.id.et_sendmessage);
		text.requestFocus();
		shadowOf(chat).setCurrentFocus(text); // the host does not report the focused field
		text.setText("你好");
		// The caret goes after the two typed characters so the emoticon is added at the end.
		text.setSelection(2);
		f.findViewById(R.id.chatting_biaoqing_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewPager pages = (ViewPager) f.findViewById(R.id.viewpager);
		for (int i = 0; i < pages.getChildCount(); i++) {
			GridView faces = (GridView) pages.getChildAt(i);
			// Only the first page of faces has an adapter set; its item 0 is the smile face, added
			// as its text code.
			if (faces.getAdapter() != null) { // the first page
				faces.performItemClick(null, 0, 0);
			}
		}
		assertEquals("你好[微笑]", text.getText().toString());
		assertEquals(View.VISIBLE, f.findViewById(R.id.btn_send).getVisibility());
		f.findViewById(R.id.btn_send).performClick();
		// The sent message shows at once as a pending row, before the backend answers.
		assertEquals("1", ((ChatForumInfo) item(messages, 0)).getProgress_type());

		// A non-null id means the backend accepted the message; the pending spinner and failure
		// mark are then hidden.
		await(() -> rows(messages) == 1 && ((ChatForumInfo) item(messages, 0)).getId() != null);
		View sent = row(messages, 0);
		assertEquals(View.GONE, sent.findViewById(R.id.failure_icon).getVisibility());
		assertEquals(View.GONE, sent.findViewById(R.id.refresh_progress).getVisibility());
		// A message that went out keeps no isSended value in storage, and no chats-page row is
		// marked failed.
		assertNull(forumRows("你好[微笑]").get(0).getIsSended());
		await(() -> "你好[微笑]".equals(((ChatNewListInfo) item(chats, 0)).getLastChatMessage()));
		assertTrue(chatListRows("0").isEmpty());

		server.addCommentAs("bob", docId, "收到");
		// Bob's reply comes in over the push connection, with no pull on the list.
		await(() -> rows(messages) == 2 && rowOf(messages, "收到") >= 0);
	}

	@Test
	public void failedMessageIsMarkedThenResentOrDeleted() throws Exception {
		String docId = server.addChat("2", "", "alice", "bob");
		ChatActivity chat = openChat(docId);
		View f = chat.getPlaceholderFragment().getView();
		ListView messages = list(f, R.id.UserList);
		EditText text = (EditText) f.findViewById(R.id.et_sendmessage);

		backendReachable(false);
		text.setText("在吗");
		f.findViewById(R.id.btn_send).performClick();
		// With the backend cut off, sending fails with a toast, but the message stays in the list
		// with a failure mark and is stored with isSended "0", and its chats-page row is marked
		// too.
		await(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows(messages));
		assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.failure_icon).getVisibility());
		assertEquals("0", forumRows("在吗").get(0).getIsSended());
		assertEquals(1, chatListRows("0").size());

		backendReachable(true);
		row(messages, 0).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("重发还是删除？", shadowOf(ask).getMessage().toString());
		// The positive button resends: the same row gets its id, the failure mark goes away and no
		// second stored row is made.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rows(messages) == 1 && ((ChatForumInfo) item(messages, 0)).getId() != null);
		assertEquals(View.GONE, row(messages, 0).findViewById(R.id.failure_icon).getVisibility());
		assertEquals(1, forumRows("在吗").size());
		assertNotNull(forumRows("在吗").get(0).getId());
		assertTrue(chatListRows("0").isEmpty());

		backendReachable(false);
		// Reset so the next wait sees the new failure toast, not the earlier one.
		ShadowToast.reset();
		text.setText("再见");
		f.findViewById(R.id.btn_send).performClick();
		await(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		row(messages, rowOf(messages, "再见")).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(messages));
		assertTrue(forumRows("再见").isEmpty());
		assertTrue(chatListRows("0").isEmpty());
	}

	@Test
	public void textForwardedToAnotherChatLeavesTheOpenChatAsItWas() throws Exception {
		server.addUser("carol", "secret");
		ContactsApi.befriend(server, "alice", "carol");
		ChatActivity chat = openChat(server.addChat("2", "", "alice", "bob"));
		View f = chat.getPlaceholderFragment().getView();
		((EditText) f.findViewById(R.id.et_sendmessage)).setText("你好");
		f.findViewById(R.id.btn_send).performClick();
		// The open chat must hold its sent message before the forward starts.
		await(() -> forumRows("你好").size() == 1 && forumRows("你好").get(0).getId() != null);
		ContactListActivity book = Robolectric.buildActivity(ContactListActivity.class,
				new Intent().putExtra("text_font", "今晚看电影")).setup().get();
		await(() -> ContactsTest.names(book).contains("carol"));
		// Position 3 is the first contact after the list header and the two fixed rows, here
		// carol.
		ContactsTest.click(ContactsTest.list(book), 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String toCarol = "{\"docId\":\"" + ContactListActivity.docId_wp + "\"}";
		await(() -> ContactsTest.call(server, "carol", "getChatForum.php", "", toCarol).toString().contains("今晚看电影"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, forumRows("你好").size());
		// Counts the forwarded text in carol's chat: split with limit -1 keeps trailing empty
		// parts, so parts minus one is the number of times it appears, e.g. "a今晚看电影b" gives 2
		// parts and a count of 1.
		assertEquals(1, ContactsTest.call(server, "carol", "getChatForum.php", "", toCarol).toString().split("今晚看电影", -1).length - 1);
	}

	@Test
	public void numbersAddressesLinksAndAvatarsOpenTheirScreens() throws Exception {
		String docId = server.addChat("2", "", "alice", "bob");
		// One message each with a phone number, an e-mail address and a web link, all from bob.
		server.addCommentAs("bob", docId, "13812345678");
		server.addCommentAs("bob", docId, "bob@example.com");
		server.addCommentAs("bob", docId, "http://example.com/page");
		ChatActivity chat = openChat(docId);
		ListView messages = list(chat.getPlaceholderFragment().getView(), R.id.UserList);
		await(() -> rows(messages) == 3);
		String bobId = null;
		for (int i = 0; i < 3; i++) {
			ChatForumInfo m = (ChatForumInfo) item(messages, i);
			// All three messages are bob's, so the last one read gives his user id.
			bobId = m.getUserid();
			row(messages, i).findViewById(R.id.message_text).performClick();
			Intent opened = shadowOf(chat).getNextStartedActivity();
			if (m.getMessage().startsWith("138")) {
				assertEquals(Intent.ACTION_DIAL, opened.getAction());
				assertEquals("tel:13812345678", opened.getDataString());
			} else if (m.getMessage().contains("@")) {
				// The e-mail link starts a chooser; the mail intent is inside it as its extra.
				Intent mail = opened.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals("mailto:bob@example.com", mail.getDataString());
			} else {
				assertEquals(Intent.ACTION_VIEW, opened.getAction());
				assertEquals("http://example.com/page", opened.getDataString());
			}
		}
		// Tapping the sender's icon opens his profile with his user id.
		row(messages, 0).findViewById(R.id.icon1).performClick();
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(BodyInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(bobId, profile.getStringExtra("id_user"));
	}
}
