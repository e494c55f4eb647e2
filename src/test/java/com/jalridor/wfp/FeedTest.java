/*
 * Walks a logged-in user through the feed tab and the screens it opens: post detail, comment
 * entry, sharing with who-can-see, the item menu, the picture pager and the shop web page. Each
 * test seeds posts through FeedApi or through REST calls made over HTTP as another user. It logs
 * in via the login screen, then builds every further screen from the intent the previous one
 * started, as next() does. Outcomes are checked both in the list rows and on the server through
 * feed.describe, favourites and viewLogs. The feed fragment is read from
 * CommonField.newsListFragment after the tab click, and main holds the main screen so its started
 * intents can be read.
 */
package com.jalridor.wfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonParser;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfp.issuenews.WhoLookActivity;
import com.jalridor.wfp.news.EnterTextActivity;
import com.jalridor.wfp.news.NewListMenuActivity;
import com.special.ResideMenu.WebActivity;
import com.jalridor.wfp.news.NewsShareActivity;
import com.jalridor.wfp.ormlite.news.DatabaseHelperLogInfo;
import com.jalridor.wfp.merchantspush.MerchantsPushItem;
import com.jalridor.wfp.news.NewsListFragment;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.FeedApi;
import com.jalridor.wfpapk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The feed page and the screens it opens, as a user goes through them after logging in. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private FeedApi feed;
	/**
	 * Set by logIn or directly by a test; next(main, …) and shadowOf(main) read the screens it
	 * starts.
	 */
	private ChatNewActivity main;

	@Before
	public void setUp() {
		server = BackendServer.start(0);
		server.addUser("alice", "secret");
		server.addUser("bob", "secret");
		feed = FeedApi.of(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void await(Callable<Boolean> done) throws Exception {
		ChatTest.await(done);
	}

	/** Logs in and opens the feed page ("动态") of the main screen. */
	private NewsListFragment logIn(String user) throws Exception {
		// The main screen is built from the very intent the login screen started, so it gets the
		// same extras.
		main = Robolectric.buildActivity(ChatNewActivity.class, loggedIn(user)).setup().get();
		main.findViewById(R.id.tab_news).performClick();
		// The fragment is taken from a static field rather than looked up in the activity.
		return CommonField.newsListFragment;
	}

	/** Logs in on the log-in screen; the main screen it asks for. */
	private Intent loggedIn(String user) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.sign_in_button).performClick();
		final Intent[] next = new Intent[1];
		// getNextStartedActivity pops the intent; the array lets the lambda store it.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	private static ListView list(NewsListFragment page) {
		return (ListView) page.getView().findViewById(R.id.lv_listView);
	}

	private static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static MerchantsPushItem item(ListView l, int i) {
		// Adapter positions include the header, so index i counts data rows only.
		return (MerchantsPushItem) l.getAdapter().getItem(i + l.getHeaderViewsCount());
	}

	private static View row(ListView l, int i) {
		// Builds a new view for the row each call, so later reads show the current data, not a
		// stale on-screen view.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The screen the activity asked for, started as Android would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Pops the started intent and checks its target class before building that screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** A REST call of another user (over HTTP, as that user's phone would make it). */
	private String call(String user, String api, String query, String body) throws Exception {
		return call(server, user, api, query, body);
	}

	static String call(BackendServer server, String user, String api, String query, String body) throws Exception {
		// Each call logs the user in over REST and takes session_id from the reply's other object,
		// leaving the app's own session untouched.
		String sid = new JsonParser().parse(post(server, "login.php", "", "{\"username\":\"" + user + "\",\"password\":\"secret\"}"))
				.getAsJsonObject().getAsJsonObject("other").get("session_id").getAsString();
		// The session id always comes first; an empty query leaves a trailing & on the URL.
		return post(server, api, "session_id=" + sid + "&" + query, body);
	}

	private static String post(BackendServer server, String api, String query, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.domain() + "/rest_api/" + api + "?" + query).openConnection();
		// Always a POST, since setDoOutput is set and a body is always written.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The \A delimiter makes the whole response a single Scanner token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Types a comment on the comment screen the activity opened and hands its result back. */
	private Intent comment(Activity from, String text) {
		EnterTextActivity enter = next(from, EnterTextActivity.class);
		((EditText) enter.findViewById(R.id.editText1)).setText(text);
		// The send action sits in the custom action bar view, not in the layout found by
		// findViewById on the activity.
		enter.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		// The comment screen must finish with RESULT_OK; its result intent is what the list or
		// detail page receives.
		assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());
		return shadowOf(enter).getResultIntent();
	}

	@Test
	public void postDetailAfterRotation() throws Exception {
		String doc = feed.addPost("bob", "转屏", 0);
		// Bob adds one URL-encoded comment, the single row the detail page must show.
		call("bob", "addComment.php", "docId=" + doc + "&comment=" + "%E6%B2%99%E5%8F%91", "{}");
		ListView l = list(logIn("alice"));
		await(() -> rows(l) == 1);
		row(l, 0).findViewById(R.id.ll_contentMain).performClick();
		org.robolectric.android.controller.ActivityController<BusinessActivity> turned = Robolectric
				.buildActivity(BusinessActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate();
		ListView comments = (ListView) turned.get().findViewById(R.id.lv_listView);
		await(() -> comments.getAdapter() != null && rows(comments) == 1);
		// After recreation the container has one child, not one per creation.
		assertEquals(1, ((android.view.ViewGroup) turned.get().findViewById(R.id.container)).getChildCount());
		// Tearing down fully keeps the rebuilt screen's background work from outliving the test.
		turned.pause().stop().destroy();
	}

	@Test
	public void commentOnAPostWithoutACommentCount() throws Exception {
		String doc = feed.addPost("bob", "没有计数", 0);
		NewsListFragment page = logIn("alice");
		ListView l = list(page);
		await(() -> rows(l) == 1);
		item(l, 0).feed.commentCount = null; // as when the server leaves the field out
		row(l, 0).findViewById(R.id.ll_commit).performClick();
		// Delivers the comment result by hand, with the request code the list uses for comments.
		page.onActivityResult(NewsListFragment.ENTER_REVIEW, Activity.RESULT_OK, comment(main, "第一"));
		// The missing count is treated as zero: one comment brings it to "1" on the server and in
		// the item.
		await(() -> feed.describe(doc).contains("comments=1") && "1".equals(item(l, 0).feed.commentCount));
	}

	@Test
	public void likeAndUnlikeFromTheList() throws Exception {
		String doc = feed.addPost("bob", "点赞", 0);
		// Bob's like makes the starting count 1, so alice's tap must take it to 2, not 1.
		call("bob", "newsFeed_setLike.php", "", "{\"formdocid\":\"" + doc + "\",\"setLike\":true}");
		ListView l = list(logIn("alice"));
		await(() -> rows(l) == 1);
		assertEquals("1", text(row(l, 0), R.id.btn_good));
		row(l, 0).findViewById(R.id.ll_like).performClick();
		await(() -> feed.describe(doc).contains("likes=2") && "2".equals(text(row(l, 0), R.id.btn_good)));
		ImageView icon = (ImageView) row(l, 0).findViewById(R.id.imageView_like);
		assertEquals(R.drawable.liked, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// A second tap on a liked post unlikes it, bringing both counts back to 1.
		row(l, 0).findViewById(R.id.ll_like).performClick();
		await(() -> feed.describe(doc).contains("likes=1") && "1".equals(text(row(l, 0), R.id.btn_good)));
		assertTrue(!item(l, 0).feed.isLiked);
	}

	@Test
	public void commentFromTheList() throws Exception {
		String doc = feed.addPost("bob", "评论我", 0);
		NewsListFragment page = logIn("alice");
		ListView l = list(page);
		await(() -> rows(l) == 1);
		row(l, 0).findViewById(R.id.ll_commit).performClick();
		// A whitespace-only comment is delivered first; the server still ends with one comment, so
		// it adds nothing.
		Intent result = comment(main, "  ");
		page.onActivityResult(NewsListFragment.ENTER_REVIEW, Activity.RESULT_OK, result);
		row(l, 0).findViewById(R.id.ll_commit).performClick();
		page.onActivityResult(NewsListFragment.ENTER_REVIEW, Activity.RESULT_OK, comment(main, "好看"));
		await(() -> feed.describe(doc).contains("comments=1") && "1".equals(text(row(l, 0), R.id.btn_review)));
		assertEquals("1", item(l, 0).feed.commentCount);
	}

	@Test
	public void openAPostLikeCommentShareAndLogTheView() throws Exception {
		String doc = feed.addPost("bob", "详情", 2);
		call("bob", "addComment.php", "docId=" + doc + "&comment=" + "%E6%B2%99%E5%8F%91", "{}");
		ListView l = list(logIn("alice"));
		await(() -> rows(l) == 1);
		row(l, 0).findViewById(R.id.ll_contentMain).performClick();
		BusinessActivity detail = next(main, BusinessActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.lv_listView);
		await(() -> comments.getAdapter() != null && rows(comments) == 1);
		assertEquals("沙发", text(row(comments, 0), R.id.textView_content));
		// Opening the detail logs a view of the post on the server.
		assertEquals(doc, feed.viewLogs().get(0).get("wfformdocid"));
		View bar = detail.findViewById(R.id.ll_invis);
		bar.findViewById(R.id.ll_like).performClick();
		await(() -> feed.describe(doc).contains("likes=1") && "1".equals(text(bar, R.id.btn_good)));
		bar.findViewById(R.id.ll_commit).performClick();
		// Peeks without popping, so the request intent can be paired with the result.
		Intent asked = shadowOf(detail).peekNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, comment(detail, "好"));
		await(() -> feed.describe(doc).contains("comments=2") && rows(comments) == 2 && "2".equals(text(bar, R.id.btn_review)));
		// The list item's count also moves to "2", not only the detail bar.
		assertEquals("2", item(l, 0).feed.commentCount);
		bar.findViewById(R.id.ll_share).performClick();
		assertEquals(com.jalridor.wfp.news.NewsShareActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// offline the view is kept, and sent when the network is back
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is how the app sees being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		row(l, 0).findViewById(R.id.ll_contentMain).performClick();
		// Offline, the view is kept as one row in the local log table instead of being sent.
		assertEquals(1, DatabaseHelperLogInfo.getDatabaseHelper(app).getStudentDao().countOf());
		shadowOf(cm).setActiveNetworkInfo(online);
		// The connectivity broadcast is what prompts the app to send the kept view; the table is
		// then emptied.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> feed.viewLogs().size() == 2);
		assertEquals(0, DatabaseHelperLogInfo.getDatabaseHelper(app).getStudentDao().countOf());
	}

	@Test
	public void aPostsLikersAndSharersOnTheirTabs() throws Exception {
		String doc = feed.addPost("bob", "谁赞了", 0);
		call("bob", "addComment.php", "docId=" + doc + "&comment=" + "%E6%B2%99%E5%8F%91", "{}");
		call("bob", "newsFeed_setRepost.php", "", "{\"formdocid\":\"" + doc + "\"}");
		ListView l = list(logIn("alice"));
		await(() -> rows(l) == 1);
		row(l, 0).findViewById(R.id.ll_contentMain).performClick();
		BusinessActivity detail = next(main, BusinessActivity.class);
		ListView lists = (ListView) detail.findViewById(R.id.lv_listView);
		// The default tab shows the single comment.
		await(() -> lists.getAdapter() != null && rows(lists) == 1);
		View bar = detail.findViewById(R.id.ll_invis);
		bar.findViewById(R.id.ll_like).performClick();
		await(() -> feed.describe(doc).contains("likes=1"));
		// The likes tab lists alice, who liked the post just before.
		bar.findViewById(R.id.rl_good).performClick();
		await(() -> rows(lists) == 1 && "alice".equals(text(row(lists, 0), R.id.textView_title)));
		bar.findViewById(R.id.rl_share).performClick();
		await(() -> rows(lists) == 1 && "分享了这条动态".equals(text(row(lists, 0), R.id.textView_content)));
		bar.findViewById(R.id.rl_review).performClick();
		await(() -> rows(lists) == 1 && "沙发".equals(text(row(lists, 0), R.id.textView_content)));
	}

	@Test
	public void repostWithVisibilityAndComment() throws Exception {
		String doc = feed.addPost("bob", "转我", 1);
		NewsListFragment page = logIn("alice");
		ListView l = list(page);
		await(() -> rows(l) == 1);
		row(l, 0).findViewById(R.id.ll_share).performClick();
		NewsShareActivity share = next(main, NewsShareActivity.class);
		assertEquals("bob", text(share.getWindow().getDecorView(), R.id.textView_title));
		share.findViewById(R.id.ll_whoLook).performClick();
		// Peeked before next() pops the same intent, so it stays available for receiveResult.
		Intent asked = shadowOf(share).peekNextStartedActivityForResult().intent;
		WhoLookActivity who = next(share, WhoLookActivity.class);
		// Public is preselected when the who-can-see screen opens.
		assertTrue(who.findViewById(R.id.tv_public).isSelected());
		who.findViewById(R.id.tv_private).performClick();
		shadowOf(share).receiveResult(asked, Activity.RESULT_OK, shadowOf(who).getResultIntent());
		assertEquals("私密", text(share.getWindow().getDecorView(), R.id.textView_whoLook));
		((EditText) share.findViewById(R.id.editText_text)).setText("推荐");
		((ToggleButton) share.findViewById(R.id.toggleBtn)).setChecked(true);
		share.getActionBar().getCustomView().findViewById(R.id.title_linner).performClick();
		await(share::isFinishing);
		assertEquals("转我 comments=1 likes=0 shares=1", feed.describe(doc));
		assertEquals("1", item(l, 0).feed.commentCount);
		// Switching back to the first segment reloads it, bringing in alice's repost above bob's
		// post.
		page.segmentView.getTextView1().performClick();
		await(() -> rows(l) == 2 && item(l, 0).feed.hasRef);
		View repost = row(l, 0);
		assertEquals("alice", text(repost, R.id.textView_title_share));
		// The spaces are part of the expected text and must match exactly.
		assertEquals(" 分享了  bob  的动态", text(repost, R.id.textView_title2_share));
		assertEquals("转我", text(repost, R.id.textView_content));
		assertEquals("推荐", text(repost, R.id.textView_content_share));
		// 私密: bob does not see alice's repost
		assertTrue(!call("bob", "getNewsFeedList.php", "", "{\"type\":\"userFeed\"}").contains("推荐"));
	}

	@Test
	public void itemMenuFavouritesAndDeletesOwnPosts() throws Exception {
		String bobs = feed.addPost("bob", "别人的", 0);
		String mine = feed.addPost("alice", "我的", 0);
		ListView l = list(logIn("alice"));
		await(() -> rows(l) == 2);
		// Row 1 is bob's older post; alice's newer post is row 0.
		row(l, 1).findViewById(R.id.ll_arrow1).performClick();
		NewListMenuActivity menu = next(main, NewListMenuActivity.class);
		// The delete button is hidden for someone else's post.
		assertEquals(View.GONE, menu.findViewById(R.id.ll_buttonDel).getVisibility());
		menu.findViewById(R.id.button_favourite).performClick();
		await(menu::isFinishing);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(bobs, feed.favourites("alice").get(0));

		row(l, 0).findViewById(R.id.ll_arrow1).performClick();
		menu = next(main, NewListMenuActivity.class);
		menu.findViewById(R.id.button_del).performClick();
		// Delete asks for confirmation on a second screen of the same class, started by the first
		// menu.
		NewListMenuActivity confirm = next(menu, NewListMenuActivity.class);
		confirm.findViewById(R.id.button_del).performClick();
		// The post is marked deleted on the server, and the list drops it without a manual
		// refresh.
		await(() -> feed.describe(mine).endsWith("deleted") && rows(l) == 1);
		assertEquals("别人的", item(l, 0).feed.msubject);
		assertTrue(!call("bob", "getNewsFeedList.php", "", "{\"type\":\"userFeed\"}").contains("我的"));
	}

	@Test
	public void picturesFullScreen() throws Exception {
		feed.addPost("bob", "四张", 4);
		ListView l = list(logIn("alice"));
		await(() -> rows(l) == 1);
		// Tapping the second picture opens the pager at index 1, shown as 2/4.
		row(l, 0).findViewById(R.id.imageView_2).performClick();
		ImageArrayPagerActivity pager = next(main, ImageArrayPagerActivity.class);
		// The pager reads its picture URLs from a static list filled when the row is tapped.
		assertEquals(4, ImageArrayPagerActivity.urls.size());
		assertEquals(item(l, 0).elems.get(1).url, ImageArrayPagerActivity.urls.get(1));
		assertEquals("2/4", text(pager.getWindow().getDecorView(), R.id.tv_page));
		((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(3);
		assertEquals("4/4", text(pager.getWindow().getDecorView(), R.id.tv_page));
	}

	@Test
	public void merchantPostAndItsStore() throws Exception {
		String promo = feed.addPromo("影城", "新片上映", "周末半价");
		NewsListFragment page = logIn("alice");
		ListView l = list(page);
		page.segmentView.getTextView2().performClick();
		// Waits until the store details have also arrived, not only the row.
		await(() -> rows(l) == 1 && item(l, 0).feed.store.stores_name != null);
		row(l, 0).findViewById(R.id.textView_content).performClick();
		BusinessActivity post = next(main, BusinessActivity.class);
		// A merchant post hides the like, comment and share bar.
		assertEquals(View.GONE, post.findViewById(R.id.ll_invis).getVisibility());
		ListView body = (ListView) post.findViewById(R.id.lv_listView);
		await(() -> body.getHeaderViewsCount() == 1);
		View header = body.getAdapter().getView(0, null, body);
		assertEquals("新片上映", text(header, R.id.textView_title));
		assertEquals("影城", text(header, R.id.textView_store));
		row(l, 0).findViewById(R.id.ll_toMerchants).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("MerchantsPush", web.getStringExtra("from"));
		// The shop URL ends with the id returned by addPromo.
		assertTrue(web.getStringExtra("url").endsWith("/estores/Home/Store/index/id/" + promo));
		Robolectric.buildActivity(WebActivity.class, web).setup();
		// Building the web screen sets the PHPSESSID cookie for the shop URL.
		assertTrue(android.webkit.CookieManager.getInstance().getCookie(web.getStringExtra("url")).contains("PHPSESSID="));
	}

	@Test
	public void feedPageListsPagesSegmentsRefreshesAndShowsOffline() throws Exception {
		// 11 plus 2 posts make 13, one page of 10 and a second of 3; the promo only appears under
		// its own segment.
		for (int i = 1; i <= 11; i++) {
			feed.addPost("bob", "动态" + i, 0);
		}
		feed.addPost("bob", "一张图", 1);
		feed.addPost("alice", "我的", 4);
		feed.addPromo("影城", "新片上映", "周末半价");
		NewsListFragment page = logIn("alice");
		ListView l = list(page);
		await(() -> rows(l) == 10);
		assertEquals("我的", item(l, 0).feed.msubject);
		// Alice's post is the newest, so it comes first and shows all 4 pictures.
		assertEquals(4, item(l, 0).images.size());
		View one = row(l, 1);
		assertEquals("bob", text(one, R.id.textView_title));
		assertEquals("一张图", text(one, R.id.textView_content));
		// one 640x480 picture: at most half the screen wide, in its own proportions
		ImageView pic = (ImageView) ((LinearLayout) one.findViewById(R.id.ll_groupimg_item)).findViewById(R.id.imageView_1);
		int w = pic.getLayoutParams().width, h = pic.getLayoutParams().height;
		// Width is at most half the screen, allowing one pixel for rounding, and w:h stays 4:3
		// within 4; for w = 320 and h = 240, w·3 = h·4 = 960.
		assertTrue(w > 0 && w <= CommonField.deviceWidth / 2 + 1 && Math.abs(w * 3 - h * 4) <= 4);
		String small = item(l, 1).images.get(0).smallUrl;
		// The thumbnail URL carries the exact width and height the layout chose.
		assertTrue(small, small.matches(".*/estores/Store/public/img/id/\\d+/width/" + w + "/height/" + h + "/type/1"));
		assertEquals("image/png", new URL(small).openConnection().getContentType());

		// load more: the footer row asks for the next page
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
		// The second page adds the last 3 posts.
		await(() -> rows(l) == 13);
		// The footer row hides once there is nothing more to load.
		assertEquals(View.GONE, l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).getVisibility());

		// 商家推送 and 我的动态
		page.segmentView.getTextView2().performClick();
		await(() -> rows(l) == 1 && item(l, 0).feed.store.stores_name != null);
		assertEquals("新片上映", text(row(l, 0), R.id.textView_title));
		assertEquals("影城", text(row(l, 0), R.id.textView_store));
		page.segmentView.getTextView3().performClick();
		await(() -> rows(l) == 1 && "我的".equals(item(l, 0).feed.msubject));
		// The third segment stays selected after its own list loads.
		assertTrue(page.segmentView.getTextView3().isSelected());

		// pull to refresh shows a new post
		page.segmentView.getTextView1().performClick();
		await(() -> rows(l) == 10);
		feed.addPost("bob", "刚发的", 0);
		// Refreshed means the new post heads the list and is not also in row 1.
		Callable<Boolean> refreshed = () -> rows(l) > 1 && "刚发的".equals(item(l, 0).feed.msubject) && !"刚发的".equals(item(l, 1).feed.msubject);
		// Up to 3 pulls, each followed by up to 100 rounds of idling the main looper and sleeping
		// 50 ms, so the test waits on background replies.
		for (int i = 0; i < 3 && !refreshed.call(); i++) {
			ChatTest.pull(l); // (again, when a pull came while the list was still moving; not while it refreshes)
			for (int j = 0; j < 100 && !refreshed.call(); j++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
		}
		assertTrue(refreshed.call());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The broadcast, not the network change itself, prompts the fragment to show its offline
		// banner.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.net_linner).getVisibility());
	}

	@Test
	public void aFailedLoadMoreLeavesTheSegmentsWorking() throws Exception {
		for (int i = 1; i <= 11; i++) {
			feed.addPost("bob", "动态" + i, 0);
		}
		feed.addPromo("影城", "新片上映", "周末半价");
		NewsListFragment page = logIn("alice");
		ListView l = list(page);
		await(() -> rows(l) == 10);
		ShadowToast.reset();
		ChatTest.backendReachable(false);
		try {
			l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
			// A toast marks that the failed load-more has been handled.
			await(() -> ShadowToast.shownToastCount() > 0);
		} finally {
			// Restored in finally so a failed wait does not leave later tests offline.
			ChatTest.backendReachable(true);
		}
		page.segmentView.getTextView2().performClick();
		// After the failure the 商家推送 segment still loads its promo.
		await(() -> rows(l) == 1 && item(l, 0).feed.store.stores_name != null);
	}

	@Test
	public void pullToRefreshAfterTheFirstLoadFailed() throws Exception {
		feed.addPost("bob", "稍后", 0);
		Intent home = loggedIn("alice");
		ChatTest.backendReachable(false);
		try {
			main = Robolectric.buildActivity(ChatNewActivity.class, home).setup().get();
			// A hidden progress indicator shows that the first load has ended, here in failure.
			await(() -> CommonField.newsListFragment.getView().findViewById(R.id.progress_gif).getVisibility() == View.GONE);
		} finally {
			ChatTest.backendReachable(true);
		}
		ListView l = list(CommonField.newsListFragment);
		ChatTest.pull(l);
		// The pull loads the list even though the first load failed; the only post is last.
		await(() -> rows(l) > 0 && "稍后".equals(item(l, rows(l) - 1).feed.msubject));
	}
}
