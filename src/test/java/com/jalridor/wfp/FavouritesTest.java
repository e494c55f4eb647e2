/*
 * Drives the favourites and browsing-history screens reached from the 我 tab against a backend
 * started for each test. setUp adds two users and logs alice in through the login screen. It then
 * opens the main screen and its me list, and keeps the session id. Tests seed bob's posts through
 * FeedApi and replay alice's other-device requests through call() with that session. started()
 * pops the intent the app just fired, and open() builds that activity, so screens are reached in
 * the order a user taps through them. tearDown makes the backend reachable again before stopping
 * it, so a test that cut the network does not affect the next one.
 */
package com.jalridor.wfp;

import static com.jalridor.wfp.ChatTest.await;
import static com.jalridor.wfp.MeTest.find;
import static com.jalridor.wfp.MeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalridor.wfp.favourite.Favourite;
import com.jalridor.wfp.favourite.FavouriteActivity;
import com.jalridor.wfp.history.HistoryAdapter;
import com.jalridor.wfp.history.NewsHistoryListActivity;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.FeedApi;
import com.jalridor.wfpapk.R;
import com.special.ResideMenu.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** My favourites and the browsing history, from the "我" page. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private FeedApi feed;
	private View me;
	/**
	 * Session id of alice's login, read after the main screen started; call() sends it both as a
	 * session_id query parameter and as the PHPSESSID cookie.
	 */
	private String sid;
	/**
	 * Document ids from post(), in creation order, so posts.get(i) is the i-th post made by the
	 * current test.
	 */
	private final List<String> posts = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		server.addUser("alice", "secret");
		server.addUser("bob", "secret");
		feed = FeedApi.of(server);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.sign_in_button).performClick();
		// Waits for the main screen's start intent, which only arrives once the login click has
		// finished.
		ChatNewActivity main = open(ChatNewActivity.class);
		main.findViewById(R.id.tab_me).performClick();
		me = main.findViewById(R.id.listView_personinfo);
		// Read only after open() returned, so the login that stores the session has already
		// completed.
		sid = new SessionManager(app).getUserDetails().get("SessionId");
	}

	@After
	public void tearDown() {
		// Restores reachability first, because tests that switch the backend off may have failed
		// before switching it back on.
		ChatTest.backendReachable(true);
		server.stop();
	}

	private <T extends Activity> T open(Class<T> type) throws Exception {
		Intent next = started(type);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * A one-element array lets the lambda store the intent, since a lambda can only capture
	 * effectively final locals.
	 */
	private Intent started(Class<?> type) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call to started() consumes
		// exactly one started screen.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** What another device of alice's does over the same backend: an API call or a shop page. */
	private String call(String path, String json) throws Exception {
		String base = server.domain().replace("/site/public", "");
		// With a JSON body the request goes to a REST script with session_id in the query; with
		// null it is a plain request for a shop page under the base.
		HttpURLConnection c = (HttpURLConnection) new URL(json != null ? server.domain() + "/rest_api/" + path
				+ "?session_id=" + sid : base + path).openConnection();
		c.setRequestProperty("Cookie", "PHPSESSID=" + sid);
		if (json != null) {
			// setDoOutput turns the HttpURLConnection request into a POST; without a body the
			// request stays a GET.
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading the response is what sends the request; a non-2xx status makes getInputStream
		// throw, failing the test.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void post(String text, boolean keep) throws Exception {
		String docId = feed.addPost("bob", text, 1);
		posts.add(docId);
		if (keep) {
			// Favourites the new post as alice through the REST API, so the app later loads it
			// from the server rather than from the UI.
			call("favourite_add.php", "{\"item\":{\"wfformdocid\":\"" + docId + "\"}}");
		}
	}

	private static int rows(ListView l) {
		// Counts data rows only: an adapter of 22 with one header and one footer gives 20, and a
		// list with no adapter yet gives 0, so await can poll it safely.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** Taps row i (not counting the header) as a finger does. */
	private static void tapRow(ListView l, int i) {
		int p = i + l.getHeaderViewsCount();
		// Builds the row's view fresh and passes the adapter position as both position and id, as
		// a real tap delivers them.
		l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
	}

	private static void idle(int seconds) {
		// Advances the main looper's clock, running every task posted with a delay up to that many
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void drag(View v, float fromX, float toX, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// All four events share downTime t and are 50 ms apart, with a midpoint move so swipe
		// detection sees intermediate motion before the release.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void favouritesShowByTabPageAndOpenTheirPages() throws Exception {
		// 21 kept posts plus one good and one store make 23 favourites, one more than the page
		// size of 20 plus the two shop items.
		for (int i = 0; i < 21; i++) {
			post("收藏的动态 " + i, true);
		}
		// A null body makes call() a GET on the shop's own favourite URL, as the shop web page
		// would do.
		call("/estores/Home/Favourite/add?type=good&id=1", null);
		call("/estores/Home/Favourite/add?type=store&id=2", null);
		tap(me, "我的收藏");
		ActivityController<FavouriteActivity> shown = Robolectric.buildActivity(FavouriteActivity.class,
				started(FavouriteActivity.class)).setup();
		FavouriteActivity fav = shown.get();
		ListView list = (ListView) fav.findViewById(R.id.xListView);
		await(() -> rows(list) == 20);
		assertNotNull(find(list, "爆米花小铺"));
		tap(fav.getWindow().getDecorView(), "加载更多");
		// Lets any delayed load-more work run before waiting for the extra rows.
		idle(3);
		await(() -> rows(list) == 23);

		tap(fav.getWindow().getDecorView(), "商品");
		await(() -> rows(list) == 1);
		assertNotNull(find(list, "电影票 2D"));
		tapRow(list, 0);
		assertTrue(started(WebActivity.class).getStringExtra("url").contains("/estores/Home/Goods/detail?id=1"));
		// back from the goods page, the goods tab's row still opens its own page
		shown.pause().resume();
		tapRow(list, 0);
		assertTrue(started(WebActivity.class).getStringExtra("url").contains("/estores/Home/Goods/detail?id=1"));

		tap(fav.getWindow().getDecorView(), "动态");
		await(() -> rows(list) == 20);
		tapRow(list, 0);
		started(BusinessActivity.class);
		// Row 0 of the 动态 tab is posts.get(20), the last post made, so favourites are listed
		// newest first.
		assertEquals(posts.get(20), BusinessActivity.merchantsPushItem.feed.formdocid);

		// pull to refresh shows what changed meanwhile
		call("favourites_delete.php", "{\"id\":\"feed:" + posts.get(20) + "\"}");
		tap(fav.getWindow().getDecorView(), "刷新");
		idle(3);
		// Still 20 rows because 20 other kept posts remain, but the deleted one is gone after 刷新.
		await(() -> rows(list) == 20 && find(list, "收藏的动态 20") == null);
	}

	@Test
	public void aTabChosenWhileTheRefreshIsUnderwayShowsOnlyItsOwnFavourites() throws Exception {
		post("收藏的动态", true);
		call("/estores/Home/Favourite/add?type=good&id=1", null);
		tap(me, "我的收藏");
		FavouriteActivity fav = open(FavouriteActivity.class);
		ListView list = (ListView) fav.findViewById(R.id.xListView);
		await(() -> rows(list) == 2);
		int toasts = ShadowToast.shownToastCount();
		tap(fav.getWindow().getDecorView(), "刷新");
		// Steps the main looper one task at a time until the rows clear, at most 50 steps, so the
		// tab switch lands after the refresh's request but before its reply.
		for (int k = 0; k < 50 && rows(list) > 0; k++) { // up to the refresh's request, not its reply
			shadowOf(Looper.getMainLooper()).runToNextTask();
		}
		tap(fav.getWindow().getDecorView(), "商品");
		// Waits for two more toasts as the point by which the refresh reply has been handled.
		await(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(1, rows(list));
		assertNotNull(find(list, "电影票 2D"));
		tap(fav.getWindow().getDecorView(), "全部");
		assertEquals(2, rows(list));
	}

	@Test
	public void swipedRowIsDeletedEvenWhenTheRowWasRecycled() throws Exception {
		for (int i = 0; i < 3; i++) {
			post("动态 " + i, true);
		}
		tap(me, "我的收藏");
		FavouriteActivity fav = open(FavouriteActivity.class);
		ListView list = (ListView) fav.findViewById(R.id.xListView);
		await(() -> rows(list) == 3);
		// the first row's view shown again for the second favourite, as a scrolled list does
		View row = list.getAdapter().getView(1, null, list);
		View recycled = list.getAdapter().getView(2, row, list);
		// Shows that the reused view was rebound to the other favourite's data.
		assertNull(find(recycled, "动态 2"));
		// A leftward drag from x 600 to 100 at a fixed y reveals the row's delete menu.
		drag(recycled, 600, 100, 40, 40);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.ll_menu).getVisibility());
		recycled.findViewById(R.id.ll_menu).performClick();
		await(() -> rows(list) == 2);
		assertNull(find(list, "动态 1"));
		// Two favourites remain on the server, and the one removed is posts.get(1), the favourite
		// the reused view was showing.
		assertEquals(2, feed.favourites("alice").size());
		assertTrue(feed.favourites("alice").contains(posts.get(2)));
		assertTrue(!feed.favourites("alice").contains(posts.get(1)));
	}

	@Test
	public void historyListsWhatWasOpenedNewestFirstAndOpensIt() throws Exception {
		post("iOS 8.0.2 更新", false);
		post("第二条", false);
		// Four views logged in this order: post 0, goods 3, store 1, post 1; the list must show
		// them in reverse.
		call("logInfo.php", "{\"wfformdocid\":\"" + posts.get(0) + "\"}");
		call("/estores/Home/Goods/detail?id=3", null);
		call("/estores/Home/Store/index?id=1", null);
		call("logInfo.php", "{\"wfformdocid\":\"" + posts.get(1) + "\"}");
		tap(me, "浏览记录");
		NewsHistoryListActivity history = open(NewsHistoryListActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_listView);
		await(() -> rows(list) == 4);
		String[] newestFirst = { "第二条", "影城旗舰店", "爆米花 大桶", "iOS 8.0.2 更新" };
		for (int i = 0; i < 4; i++) {
			// Position i + 1 skips the single header row.
			assertNotNull(newestFirst[i], find(list.getAdapter().getView(i + 1, null, list), newestFirst[i]));
		}
		// Row 2 is the goods page logged second, so it opens a web page rather than a post.
		tapRow(list, 2);
		assertTrue(started(WebActivity.class).getStringExtra("url").contains("/estores/Home/Goods/detail?id=3"));

		// after a pull to refresh, a post row opens that row's post; the list changes on the main thread only
		final boolean[] offMain = { false };
		// Records whether any data change notification arrives on a thread other than the main
		// looper.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
			}
		});
		// Viewing post 0 again makes it the newest entry after the refresh.
		call("logInfo.php", "{\"wfformdocid\":\"" + posts.get(0) + "\"}");
		long t = SystemClock.uptimeMillis();
		// A downward drag from y 10 to 400 at x 100 is the pull-to-refresh gesture; all events
		// share time t.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		idle(3);
		// Post 0 now heads the list, and the count stays 4, so viewing it again did not add a
		// second row.
		await(() -> rows(list) == 4 && find(list.getAdapter().getView(1, null, list), "iOS 8.0.2 更新") != null);
		assertTrue(!offMain[0]);
		tapRow(list, 0);
		started(BusinessActivity.class);
		assertEquals(posts.get(0), BusinessActivity.merchantsPushItem.feed.formdocid);
		assertEquals("iOS 8.0.2 更新", BusinessActivity.merchantsPushItem.feed.msubject);
	}

	@Test
	public void historyLoadsMoreAgainAfterALoadThatFailed() throws Exception {
		// 81 viewed posts: one page of 80 and one more that only a further load brings in.
		for (int i = 0; i < 81; i++) {
			call("logInfo.php", "{\"wfformdocid\":\"" + feed.addPost("bob", "看过 " + i, 0) + "\"}");
		}
		tap(me, "浏览记录");
		ListView list = (ListView) open(NewsHistoryListActivity.class).findViewById(R.id.lv_listView);
		await(() -> rows(list) == 80);
		ChatTest.backendReachable(false);
		tap(list, "加载更多");
		// After the failed load the 加载更多 footer is shown again, so the user can retry.
		await(() -> find(list, "加载更多") != null);
		ChatTest.backendReachable(true);
		tap(list, "加载更多");
		await(() -> rows(list) == 81);
	}

	@Test
	public void historyRowsComeFromTheListLastGiven() {
		Favourite store = new Favourite();
		store.setType("store");
		store.setName("影城旗舰店");
		HistoryAdapter adapter = new HistoryAdapter(app, new ArrayList<Favourite>());
		// Rows come from the list passed to updateListView, not from the empty list given to the
		// constructor.
		adapter.updateListView(new ArrayList<Favourite>(Collections.singletonList(store)));
		// The adapter is used directly with no header, so position 0 is the store.
		assertNotNull(find(adapter.getView(0, null, new ListView(app)), "影城旗舰店"));
	}
}
