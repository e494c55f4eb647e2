/*
 * Tests the contact book and the screens reached from it: friend requests, finding and
 * recommending users, profiles, group chats and forwarding text. Each test gets a fresh backend
 * with alice, bob and carol, clears the fake phone book and the two local contact caches, and then
 * works through the app's screens the way a user would. Steps that happen on another phone, such
 * as bob sending a request, go straight to the backend through call, which logs that user in on
 * each call. The waiting, pulling and offline helpers come from ChatTest, and ChatTest in turn
 * uses this class's list, names, click and call helpers.
 */
package com.jalridor.wfp;

import static com.jalridor.wfp.ChatTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.wfp.addfriend.AddFriendResultActivity;
import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.bodyinfo.FriendVerifyActivity;
import com.jalridor.wfp.bodyinfo.HorizontalListViewArrow;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.contact.AddContactActivity;
import com.jalridor.wfp.contact.ContactListActivity;
import com.jalridor.wfp.contact.RecmmendFriendDatabaseHelper;
import com.jalridor.wfp.contact.RecommendFriendActivity;
import com.jalridor.wfp.contact.next.ContactNew;
import com.jalridor.wfp.contact.next.ContactNewDatabaseHelper;
import com.jalridor.wfp.host.PhoneBook;
import com.jalridor.wfp.newgroup.NewGroupActivity;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.ContactsApi;
import com.jalridor.wfpapk.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.ProxySelector;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The contact book, friend requests, finding users, profiles and groups, from the chats page on. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		for (String u : new String[] { "alice", "bob", "carol" }) {
			// All three users share one password, which logIn types and call sends.
			server.addUser(u, "secret");
		}
		// Gives bob and carol the phone numbers, e-mails, status and city that the search, profile
		// and add-to-phone-book tests expect.
		ContactsApi.setUser(server, "bob", "13800000002", "bob@example.com", "在忙", "北京");
		ContactsApi.setUser(server, "carol", "13800000003", "carol@example.com", "", "上海");
		PhoneBook.contacts.clear();
		// Registers the fake phone book as the system contacts provider, so the app reads
		// PhoneBook's entries.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		ContactNewDatabaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		RecmmendFriendDatabaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
	}

	@After
	public void tearDown() {
		// ChatTest and the chat test below put a service object in this static; it is cleared so
		// no test finds one it did not set.
		com.jalridor.wfp.xmpp.ChatMsgService.chatMsgService = null;
		// Puts the default proxy back in case a test cut the backend off.
		ProxySelector.setDefault(DIRECT);
		server.stop();
	}

	/** Calls the backend as another user (a second phone); returns the reply. */
	JsonObject call(String user, String api, String query, String json) throws Exception {
		return call(server, user, api, query, json);
	}

	static JsonObject call(BackendServer server, String user, String api, String query, String json) throws Exception {
		// A null user means the login call itself, which needs no session; any other user is first
		// logged in to get a fresh session id.
		String sid = user == null ? "" : call(server, null, "login.php", "", "{\"username\":\"" + user + "\",\"password\":\"secret\"}")
				.getAsJsonObject("other").get("session_id").getAsString();
		// The query string is appended right after the session id, so it must start with "&".
		HttpURLConnection c = (HttpURLConnection) new URL(server.domain() + "/rest_api/" + api + "?session_id=" + sid + query)
				.openConnection();
		// Turns the request into a POST whose body is the JSON.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// The request goes through the same default ProxySelector, so it fails too while the
		// backend is cut off.
		return new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Logs alice in and opens the contact book from the chats page. */
	ContactListActivity contactBook() throws Exception {
		ContactListActivity book = contactBook(false);
		// Waits until the book's adapter holds any item past the header.
		await(() -> names(book).size() > 0);
		return book;
	}

	static final ProxySelector DIRECT = ProxySelector.getDefault();

	/** Opens the contact book; offline: with the backend unreachable once logged in. */
	ContactListActivity contactBook(boolean offline) throws Exception {
		ChatNewActivity home = logIn(server, "alice");
		if (offline) {
			// Cut off after logging in and before opening the book, so the log-in works and only
			// the book's load fails.
			ChatTest.backendReachable(false);
		}
		CommonField.chatNewFrangment.getView().findViewById(R.id.contact_linear).performClick();
		return next(home, ContactListActivity.class);
	}

	/** Logs the user in and opens the chats page of the main screen. */
	static ChatNewActivity logIn(BackendServer server, String user) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.sign_in_button).performClick();
		final Intent[] main = new Intent[1];
		await(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
		ChatNewActivity home = Robolectric.buildActivity(ChatNewActivity.class, main[0]).setup().get();
		home.findViewById(R.id.tab_chat).performClick();
		// Unlike ChatTest.logIn, this waits until the chats fragment has its view, because
		// contactBook clicks inside it right away.
		await(() -> CommonField.chatNewFrangment.getView() != null);
		return home;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> c) {
		// Takes, and so uses up, the next intent the activity started, then checks its target
		// class before building it.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return (T) Robolectric.buildActivity(c, i).setup().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** The names of the contact book's rows (the two fixed rows first). */
	static java.util.List<String> names(ContactListActivity book) {
		java.util.List<String> n = new java.util.ArrayList<String>();
		ListView l = list(book);
		// Starts past the header views and reads each item as a contact, so the two fixed rows
		// come first.
		for (int i = l.getHeaderViewsCount(); l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
			n.add(((ContactNew) l.getAdapter().getItem(i)).getUsername());
		}
		return n;
	}

	static void click(AdapterView<?> l, int position) {
		// Uses a fresh row view and passes the position as the id, then lets the main looper run
		// what the click posted.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Puts a finger on the letter bar's "A". */
	static void touchLetterBar(Activity a) {
		View bar = a.findViewById(R.id.ownlist);
		// Robolectric does not lay views out, so the bar is given a 20 x 270 size for the touch to
		// land on a letter.
		bar.layout(0, 0, 20, 270);
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent: the finger stays on the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 25, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contactBookListsFriendsAndPhoneBookUsersWithLettersIndexAndSearch() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		for (int i = 0; i < 10; i++) {
			// Ten more friends, z0 to z9, sort after bob and carol.
			server.addUser("z" + i, "secret");
			ContactsApi.befriend(server, "alice", "z" + i);
		}
		PhoneBook.add("卡罗尔:138-0000-0003");
		ContactListActivity book = contactBook();
		// Carol is not a friend but is in the phone book, and still comes right after bob.
		assertEquals(java.util.Arrays.asList("新的朋友", "群聊", "bob", "carol"), names(book).subList(0, 4));
		ListView l = list(book);
		View carol = l.getAdapter().getView(4, null, l);
		assertEquals("C", ((TextView) carol.findViewById(R.id.contact_letter)).getText().toString());
		// The fixed rows show no letter heading.
		assertEquals(View.GONE, l.getAdapter().getView(1, null, l).findViewById(R.id.contact_letter).getVisibility());

		// the index bar lands on the first contact of the letter (after the header and the fixed rows)
		View bar = book.findViewById(R.id.ownlist);
		bar.layout(0, 0, 20, 270);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 25, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The first visible position counts the list header.
		assertEquals(4, l.getFirstVisiblePosition());

		// search by pinyin in the popup
		book.findViewById(R.id.textView_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.popup_window_et_search)).setText("car");
		ListView found = (ListView) popup.findViewById(R.id.popup_window_lv);
		assertEquals("carol", ((ContactNew) found.getAdapter().getItem(2)).getUsername());
		// The search popup's list after typing "car" has 3 items, carol at index 2.
		assertEquals(3, found.getAdapter().getCount());
	}

	@Test
	public void aFailedLoadHidesTheSpinnerAndPullToRefreshLoadsAgain() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		ContactListActivity book = contactBook(true);
		// The failed load hides the spinner and shows a toast.
		await(() -> toast() != null && toast().startsWith("加载失败"));
		assertEquals(View.GONE, book.findViewById(R.id.progress_gif).getVisibility());
		ProxySelector.setDefault(DIRECT);
		ListView l = list(book);
		l.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The same pull as ChatTest.pull: down at y=10, moves to 150 and 400, up at 400.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		await(() -> names(book).contains("bob"));
	}

	@Test
	public void tappingAContactOpensTheChatWhoseHeaderOpensTheProfile() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		ContactListActivity book = contactBook();
		// Position 3 is bob, the first contact after the header and the two fixed rows.
		click(list(book), 3);
		Intent chat = shadowOf(book).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("appid"));
		// Put in the static before the chat screen is built.
		com.jalridor.wfp.xmpp.ChatMsgService.chatMsgService = Robolectric.buildService(com.jalridor.wfp.xmpp.ChatMsgService.class).get();
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		// The chat's action bar header opens the profile of the user the chat intent names.
		c.getActionBar().getCustomView().findViewById(R.id.imageView_linner).performClick();
		assertEquals(chat.getStringExtra("userid"), shadowOf(c).getNextStartedActivity().getStringExtra("id_user"));
	}

	@Test
	public void friendRequestsAreAgreedOrIgnoredAndBothBooksChange() throws Exception {
		// Bob and carol ask alice, user 1001, to be friends; only bob adds a message.
		call("bob", "addFriendRequest.php", "", "{\"userid\":\"1001\",\"message\":\"我是bob\"}");
		call("carol", "addFriendRequest.php", "", "{\"userid\":\"1001\"}");
		ContactListActivity book = contactBook();
		// The fixed requests row shows the 2 waiting requests.
		assertEquals("2", ((TextView) list(book).getAdapter().getView(1, null, list(book)).findViewById(R.id.contact_count)).getText().toString());
		// the push of a request (appid 3) opens the requests too
		app.sendBroadcast(new Intent("com.toactivity").setPackage(app.getPackageName()).putExtra("appid", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FriendsRequestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		click(list(book), 1);
		FriendsRequestActivity requests = next(book, FriendsRequestActivity.class);
		await(() -> requests.findViewById(R.id.button_agree) != null);
		assertEquals("我是bob", ((TextView) requests.findViewById(R.id.textView_content)).getText().toString());
		// Agreeing adds bob to alice's book without reopening it.
		requests.findViewById(R.id.button_agree).performClick();
		await(() -> names(book).contains("bob"));
		// the list is fetched again after an answer: carol's request is left
		await(() -> "请求添加你为好友".equals(((TextView) requests.findViewById(R.id.textView_content)).getText().toString()));
		// Ignoring carol's request empties the list, and carol never joins the book.
		requests.findViewById(R.id.button_ignore).performClick();
		await(() -> requests.findViewById(R.id.ll_noFriendRequest).getVisibility() == View.VISIBLE);
		assertFalse(names(book).contains("carol"));
		// After agreeing, alice shows up first in bob's own list; carol, who was ignored, gets
		// none.
		JsonObject bobs = call("bob", "searchNonFdUsersByContacts.php", "", "{\"contacts\":[]}");
		assertEquals("alice", bobs.getAsJsonArray("items").get(0).getAsJsonObject().get("username").getAsString());
		assertEquals(0, call("carol", "searchNonFdUsersByContacts.php", "", "{}").getAsJsonArray("items").size());
	}

	@Test
	public void dismissingTheSearchBringsBackTheTitleBarAndTheWholeBook() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		ContactListActivity book = contactBook();
		book.findViewById(R.id.textView_search).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.popup_window_et_search)).setText("car");
		// Dismissing the popup stands in for the back key: the title bar comes back, and the book
		// shows all contacts again, not only the "car" matches.
		popup.dismiss(); // the back key
		assertEquals(View.VISIBLE, book.findViewById(R.id.title_bar_layout).getVisibility());
		assertTrue(names(book).contains("bob"));
	}

	@Test
	public void aFailedFirstLoadLeavesTheLetterBarsUsable() throws Exception {
		PhoneBook.add("Carol:13800000003");
		ContactListActivity book = contactBook(true);
		await(() -> toast() != null && toast().startsWith("加载失败"));
		touchLetterBar(book);
		// With nothing loaded, the letter bar answers with a toast instead of failing; the
		// recommend screen's bar does the same.
		assertEquals("无", toast());
		RecommendFriendActivity r = recommend(book);
		await(() -> toast().startsWith("加载失败"));
		touchLetterBar(r);
		assertEquals("无", toast());
	}

	@Test
	public void aFriendRequestAnsweredOfflineShowsTheListAgain() throws Exception {
		call("bob", "addFriendRequest.php", "", "{\"userid\":\"1001\"}");
		ContactListActivity book = contactBook();
		click(list(book), 1);
		FriendsRequestActivity requests = next(book, FriendsRequestActivity.class);
		await(() -> requests.findViewById(R.id.button_agree) != null);
		ChatTest.backendReachable(false);
		requests.findViewById(R.id.button_agree).performClick();
		// Agreeing while offline shows a toast and keeps the request list visible.
		await(() -> "网络连接不给力哟！".equals(toast()));
		assertEquals(View.VISIBLE, requests.findViewById(R.id.listView).getVisibility());
	}

	@Test
	public void friendRequestsStillWorkAfterTheScreenTurns() throws Exception {
		call("bob", "addFriendRequest.php", "", "{\"userid\":\"1001\"}");
		ContactListActivity book = contactBook();
		click(list(book), 1);
		org.robolectric.android.controller.ActivityController<FriendsRequestActivity> turned = Robolectric
				.buildActivity(FriendsRequestActivity.class, shadowOf(book).getNextStartedActivity()).setup().recreate();
		await(() -> turned.get().findViewById(R.id.button_agree) != null);
		turned.get().findViewById(R.id.button_agree).performClick();
		await(() -> names(book).contains("bob"));
	}

	@Test
	public void findingAUserOpensTheProfileAndAnEmptyKeywordIsRefused() throws Exception {
		ContactListActivity book = contactBook();
		book.findViewById(R.id.plus_actionBar).performClick();
		click((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog), 1);
		AddFriendActivity add = next(book, AddFriendActivity.class);
		add.findViewById(R.id.search_linner).performClick();
		// An empty keyword is refused with a toast and no search screen starts.
		assertEquals("输入的内容不能为空！", toast());
		assertNull(shadowOf(add).getNextStartedActivity());
		((EditText) add.findViewById(R.id.tv_search)).setText("13800000003");
		add.findViewById(R.id.search_linner).performClick();
		AddFriendResultActivity result = next(add, AddFriendResultActivity.class);
		ListView found = (ListView) result.findViewById(R.id.listView_searchresult);
		await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).performClick();
		Intent profile = shadowOf(result).getNextStartedActivity();
		assertEquals(BodyInfoActivity.class.getName(), profile.getComponent().getClassName());
		// Searching carol's phone number finds one user, and tapping that user opens a profile
		// with id 1003.
		assertEquals("1003", profile.getStringExtra("id_user"));
	}

	/** Opens a user's profile as the app does from a search result. */
	BodyInfoActivity profile(String idUser) throws Exception {
		ContactListActivity book = contactBook();
		// Built as a search result opens it, with only the user id as extra.
		BodyInfoActivity p = Robolectric.buildActivity(BodyInfoActivity.class,
				new Intent(book, BodyInfoActivity.class).putExtra("id_user", idUser)).setup().get();
		await(() -> p.findViewById(R.id.textView_head) != null);
		return p;
	}

	@Test
	public void aProfileShowsTheUserAndThePicturesTheySent() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		// After befriend, bob's first listed item carries the docId of his chat with alice.
		String chat = call("bob", "searchNonFdUsersByContacts.php", "", "{}").getAsJsonArray("items").get(0)
				.getAsJsonObject().get("docId").getAsString();
		// Bob sends a picture to that chat; the image data is passed as is.
		call("bob", "addComment_base64.php", "&docId=" + chat + "&fileName=a.png", "{\"imageData\":\"iVBORw0KGgo=\"}");
		call("bob", "setUserAccountProfile.php", "", "{\"gender\":\"男\"}");
		BodyInfoActivity p = profile("1002");
		assertEquals("bob", ((TextView) p.findViewById(R.id.textView_head)).getText().toString());
		// The gender bob set picks the male icon.
		assertEquals(R.drawable.male, shadowOf(((android.widget.ImageView) p.findViewById(R.id.imageView_sex)).getDrawable()).getCreatedFromResId());
		ListView rows = (ListView) p.findViewById(R.id.listView_bodyinfo);
		// Rows 1 and 2 show bob's status and city from setUp.
		assertEquals("在忙", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.textView_content)).getText().toString());
		assertEquals("北京", ((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.textView_content)).getText().toString());
		HorizontalListViewArrow strip = (HorizontalListViewArrow) p.findViewById(R.id.img_List);
		// The strip holds the one picture bob sent.
		assertEquals(1, ((android.view.ViewGroup) strip.getChildAt(0)).getChildCount());
		// On carol's profile this button is hidden.
		assertEquals(View.GONE, profile("1003").findViewById(R.id.liner_sendmsg11).getVisibility());
	}

	@Test
	public void askingToBeFriendsSendsTheVerifyText() throws Exception {
		BodyInfoActivity p = profile("1002");
		p.findViewById(R.id.liner_sendmsg).performClick();
		FriendVerifyActivity verify = next(p, FriendVerifyActivity.class);
		((EditText) verify.findViewById(R.id.tv_search)).setText("我是alice");
		// Sending closes the screen and the request reaches bob with alice's name and the text she
		// typed.
		verify.findViewById(R.id.title_linner).performClick();
		await(() -> verify.isFinishing());
		assertEquals("好友请求已发送", toast());
		JsonObject request = call("bob", "searchDocsByParam.php", "", "{\"listType\":\"friends_request\"}")
				.getAsJsonObject("other").getAsJsonArray("list").get(0).getAsJsonObject();
		assertEquals("alice", request.get("userName").getAsString());
		assertEquals("我是alice", request.get("contentHtml").getAsString());
	}

	/** Opens the recommended friends from the add-friend screen. */
	RecommendFriendActivity recommend(ContactListActivity book) throws Exception {
		book.findViewById(R.id.plus_actionBar).performClick();
		// Item 1 of the plus menu opens the add-friend screen.
		click((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog), 1);
		AddFriendActivity add = next(book, AddFriendActivity.class);
		add.findViewById(R.id.recommend_linner).performClick();
		return next(add, RecommendFriendActivity.class);
	}

	@Test
	public void recommendedFriendsComeFromThePhoneBookAndAreCached() throws Exception {
		ContactListActivity book = contactBook();
		RecommendFriendActivity none = recommend(book);
		// With an empty phone book the screen closes at once with a toast.
		assertTrue(none.isFinishing());
		assertEquals("手机权限不允许读通讯录或手机存储无联系人", toast());

		PhoneBook.add("Carol:13800000003");
		RecommendFriendActivity r = recommend(book);
		// The list has 2 items with carol at index 1.
		await(() -> list(r).getAdapter() != null && list(r).getAdapter().getCount() == 2);
		View row = list(r).getAdapter().getView(1, null, list(r));
		assertEquals("carol", ((TextView) row.findViewById(R.id.vip_friend_item_name)).getText().toString());
		row.findViewById(R.id.add_button_icon).performClick();
		// The add button opens carol's profile.
		assertEquals("1003", shadowOf(r).getNextStartedActivity().getStringExtra("id_user"));

		// the next time the cache shows and the receiver brings it up to date
		PhoneBook.add("Bob:13800000002");
		RecommendFriendActivity again = recommend(book);
		// Read at once, with no wait, so these 2 items come from the cache made by the last visit.
		assertEquals(2, list(again).getAdapter().getCount());
		// The cache is then refreshed in the background and grows to 2 stored users once bob, now
		// in the phone book, is added.
		await(() -> RecmmendFriendDatabaseHelper.getDatabaseHelper(app).getStudentDao().countOf() == 2);
	}

	@Test
	public void textForwardedToAFriendWithNoChatOpenGoesOutAsText() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		logIn(server, "alice");
		// No chat is open, so the forward goes straight out as a text message.
		CommonField.chatListener = null;
		ContactListActivity book = Robolectric.buildActivity(ContactListActivity.class,
				new Intent().putExtra("text_font", "今晚看电影")).setup().get();
		await(() -> names(book).contains("bob"));
		click(list(book), 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Bob reads the text from the chat the forward used, whose docId the contact book keeps in
		// a static.
		await(() -> call("bob", "getChatForum.php", "", "{\"docId\":\"" + ContactListActivity.docId_wp + "\"}").toString().contains("今晚看电影"));
	}

	@Test
	public void myGroupsListsTheGroupChatsAndOpensOne() throws Exception {
		String group = server.addChat("1", "电影群", "alice", "bob", "carol");
		// A group without alice must not show in her list.
		server.addChat("1", "别的群", "bob", "carol");
		ContactListActivity book = contactBook();
		click(list(book), 2);
		NewGroupActivity groups = next(book, NewGroupActivity.class);
		ListView l = (ListView) groups.findViewById(R.id.listview_newgroup);
		// Only alice's group is listed; tapping it opens a group chat (type 1) titled with the
		// group's name.
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		l.getAdapter().getView(0, null, l).performClick();
		Intent chat = shadowOf(groups).getNextStartedActivity();
		assertEquals(group, chat.getStringExtra("to"));
		assertEquals("1", chat.getStringExtra("appid"));
		assertEquals("电影群", chat.getStringExtra("actionbar_name"));
	}

	@Test
	public void aLongPressAddsAContactMissingFromThePhoneBook() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		PhoneBook.add("Carol:13800000003");
		ContactListActivity book = contactBook();
		ListView l = list(book);
		// Position 4 is carol, who is already in the phone book, so only a toast shows.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 4, 4);
		assertEquals("手机通讯录里已存在", toast());
		// Position 3 is bob, who is not there; a long press opens a screen that asks the phone to
		// add him with his name, number and e-mail.
		l.getOnItemLongClickListener().onItemLongClick(l, null, 3, 3);
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				shadowOf(book).getNextStartedActivity()).setup().get();
		Intent insert = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("bob", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("13800000002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("bob@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
	}
}
