/*
 * Robolectric tests that write, send and save posts against a new in-process BackendServer for
 * each test, checked both on screen and in what the server then returns. compose() logs alice in,
 * opens the news tab and its plus button to reach the composer. send() taps the composer's
 * title-bar control and follows the DraftListActivity it starts until that screen finishes and
 * opens the success screen. Picker screens (places, who may look, remind) hand their choice back
 * through answer(). setUp empties the local draft table and the static unread-draft counter, so
 * every count asserted starts at zero.
 */
package com.jalridor.wfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.draft.DraftListActivity;
import com.jalridor.wfp.issuenews.DianpingPositionListActivity;
import com.jalridor.wfp.issuenews.IssueNewListMenuActivity;
import com.jalridor.wfp.issuenews.IssueNewsActivity;
import com.jalridor.wfp.issuenews.IssueNewsGroupPhotoActivity;
import com.jalridor.wfp.issuenews.NewsSendSuccessActivity;
import com.jalridor.wfp.issuenews.RemindGroupActivity;
import com.jalridor.wfp.issuenews.WhoLookActivity;
import com.jalridor.wfp.news.NewsListFragment;
import com.jalridor.wfp.ormlite.news.DatabaseHelperIssueInfo;
import com.jalridor.wfp.ormlite.news.IssueInfo;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.ContactsApi;
import com.jalridor.wfp.server.FeedApi;
import com.jalridor.wfpapk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

/** Writing and publishing a post, and the draft box, from the feed page. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * Context for the draft databases, the location service, session storage and the application
	 * shadow that records started activities and popups.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private FeedApi feed;
	private ChatNewActivity main;
	private NewsListFragment page;

	@Before
	public void setUp() throws Exception {
		// A new server per test, stopped in tearDown, so the users and posts made here belong to
		// this test.
		server = BackendServer.start(0);
		server.addUser("alice", "secret");
		server.addUser("bob", "secret");
		feed = FeedApi.of(server);
		// Drafts live in a local ORMLite table; emptying it makes countOf() assertions start from
		// zero.
		DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		// The unread-draft counter is a static field, so it is cleared by hand along with the
		// table.
		DraftListActivity.noReadDraftNum = 0;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in as alice, opens the feed page and its composer (the "+" button). */
	private IssueNewsActivity compose() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		// Signing in hands off to the main screen; that start is not recorded at once, hence the
		// wait below.
		login.findViewById(R.id.sign_in_button).performClick();
		// A one-element array lets the lambda store the intent, since a lambda may only capture
		// effectively final locals.
		final Intent[] next = new Intent[1];
		ChatTest.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The main screen is built from the very intent the log-in screen started, so it gets the
		// extras log-in put there.
		main = Robolectric.buildActivity(ChatNewActivity.class, next[0]).setup().get();
		main.findViewById(R.id.tab_news).performClick();
		// Read only after the news tab is clicked; the plus button is then found in the view of
		// the fragment held by CommonField.
		page = CommonField.newsListFragment;
		page.getView().findViewById(R.id.imageView_plus).performClick();
		return next(main, IssueNewsActivity.class);
	}

	/**
	 * Pops the next activity that from started, asserts it targets type and builds it from that
	 * same intent. It fails with an AssertionError for the wrong screen and a NullPointerException
	 * if nothing was started.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/**
	 * Looks up views in the action bar's custom view, where the send or confirm control
	 * (title_linner) and the back button sit.
	 */
	private static View bar(Activity a, int id) {
		return a.getActionBar().getCustomView().findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps send and runs the publish through to the success screen. */
	private NewsSendSuccessActivity send(IssueNewsActivity composer) throws Exception {
		// The composer does not send by itself: it starts DraftListActivity, which finishes once
		// the post has gone through.
		bar(composer, R.id.title_linner).performClick();
		DraftListActivity drafts = next(composer, DraftListActivity.class);
		ChatTest.await(drafts::isFinishing);
		// The success screen is started by the draft list, not by the composer.
		return next(drafts, NewsSendSuccessActivity.class);
	}

	/** The result the screen gave, handed back to the composer's page as Android would. */
	private void answer(IssueNewsActivity composer, Activity to) {
		// peek leaves the request in place; its intent is what receiveResult needs to route the
		// answer to the composer.
		Intent asked = shadowOf(composer).peekNextStartedActivityForResult().intent;
		// Delivers RESULT_OK with whatever intent the picker passed to setResult.
		shadowOf(composer).receiveResult(asked, Activity.RESULT_OK, shadowOf(to).getResultIntent());
	}

	@Test
	public void writeAndPublishAPostThatShowsInTheFeed() throws Exception {
		IssueNewsActivity composer = compose();
		// With no text and no picture, send only shows a toast and starts no screen.
		bar(composer, R.id.title_linner).performClick();
		assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(composer).getNextStartedActivity());
		((EditText) composer.findViewById(R.id.et_content)).setText("第一条动态");
		// Switching to the me tab before sending builds that page, so its draft count has to
		// update when the post goes out.
		main.findViewById(R.id.tab_me).performClick();
		NewsSendSuccessActivity done = send(composer);
		String doc = feed.lastPost();
		assertEquals("第一条动态 comments=0 likes=0 shares=0", feed.describe(doc));
		// A post that was sent leaves no row in the draft table.
		assertEquals(0, DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().countOf());
		// the sent draft is gone from the "我" page's count too
		View drafts = (View) MeTest.find(main.findViewById(R.id.listView_personinfo), "草稿箱").getParent();
		assertEquals("0", ((TextView) drafts.findViewById(R.id.textView_font)).getText().toString());
		ListView l = (ListView) page.getView().findViewById(R.id.lv_listView);
		// The feed reloads asynchronously, so this polls until adapter position 1 holds the new
		// post's text.
		ChatTest.await(() -> l.getAdapter().getCount() > 2 && "第一条动态".equals(((TextView) l.getAdapter()
				.getView(1, null, l).findViewById(R.id.textView_content)).getText().toString()));
		// The chat tab is selected first so the next check proves that leaving the success screen
		// switches back to the news tab.
		main.findViewById(R.id.tab_chat).performClick();
		bar(done, R.id.back_actionBar).performClick();
		assertTrue(done.isFinishing() && main.findViewById(R.id.tab_news).isSelected());
	}

	@Test
	public void addAPictureWithTheCamera() throws Exception {
		IssueNewsActivity composer = compose();
		composer.findViewById(R.id.iv_addPic).performClick();
		IssueNewsGroupPhotoActivity popup = next(composer, IssueNewsGroupPhotoActivity.class);
		popup.findViewById(R.id.button_cemara).performClick();
		Intent capture = shadowOf(popup).peekNextStartedActivityForResult().intent;
		// The camera is asked for through the standard capture action.
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		// Writes a 300 by 200 JPEG at external storage image.jpg, where the composer reads the
		// photo once the camera returns.
		File shot = new File(Environment.getExternalStorageDirectory(), "image.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent; the picture is picked up from the file written above.
		shadowOf(popup).receiveResult(capture, Activity.RESULT_OK, null);
		// The popup closes and the image.jpg file is deleted after being taken in.
		assertTrue(popup.isFinishing() && !shot.exists());
		// One photo leaves two children in the picture strip.
		assertEquals(2, ((LinearLayout) composer.findViewById(R.id.ll_pics)).getChildCount());
		send(composer);
		// No text was typed, so the description begins directly with " comments=0".
		assertTrue(feed.describe(feed.lastPost()).startsWith(" comments=0"));
		// The server keeps the picture's size, 300 by 200, as the bitmap was made.
		assertTrue(call().contains("\"picwidth\":300,\"picheight\":200"));
	}

	private static Address address(String feature, String line) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(feature);
		a.setAddressLine(0, line);
		return a;
	}

	/** Opens the composer's places list at a location fix with three places around it, and waits for its rows. */
	private DianpingPositionListActivity placesAt(IssueNewsActivity composer, Location fix) throws Exception {
		((ShadowGeocoder) Shadow.extract(com.amap.api.location.LocationManagerProxy.geocoder(app))).setFromLocation(Arrays.asList(address(null, "北京市朝阳区建国路1号"),
				address("万达影城", "建国路93号"), address("星巴克", "建国路88号")));
		composer.findViewById(R.id.ll_position).performClick();
		DianpingPositionListActivity places = next(composer, DianpingPositionListActivity.class);
		// The location fix is what starts the places lookup.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ListView l = (ListView) places.findViewById(R.id.lv_listView);
		// Three geocoded places settle the list at 7 rows; the tests below count on that number.
		ChatTest.await(() -> l.getAdapter().getCount() == 7);
		return places;
	}

	private static Location fix() {
		// Latitude 39.9 and longitude 116.4 from the network provider, used for both fixes in the
		// places test.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		return fix;
	}

	@Test
	public void pickAPlaceNearTheLocation() throws Exception {
		IssueNewsActivity composer = compose();
		Location fix = fix();
		DianpingPositionListActivity places = placesAt(composer, fix);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ListView l = (ListView) places.findViewById(R.id.lv_listView);
		shadowOf(lm).simulateLocation(fix); // a second fix adds no second address row
		// Runs any work queued by the second fix before the rows are counted again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, l.getAdapter().getCount());
		// The address with no feature name is shown by its address line, at row 2.
		assertEquals("北京市朝阳区建国路1号", ((TextView) l.getAdapter().getView(2, null, l).findViewById(R.id.textView_title)).getText().toString());
		// Row 4 is 万达影城, as the composer's place label confirms below.
		l.performItemClick(null, 4, 0);
		// Confirming in the title bar sets the picked place as the screen's result.
		bar(places, R.id.title_linner).performClick();
		answer(composer, places);
		assertEquals("万达影城", text(composer, R.id.tv_position));
		((EditText) composer.findViewById(R.id.et_content)).setText("看电影");
		send(composer);
		// The place name goes to the server in the loc_locname field.
		assertTrue(call().contains("\"loc_locname\":\"万达影城\""));
	}

	@Test
	public void whoMaySeeIt() throws Exception {
		IssueNewsActivity composer = compose();
		((EditText) composer.findViewById(R.id.et_content)).setText("只给自己看");
		composer.findViewById(R.id.ll_whoLook).performClick();
		WhoLookActivity who = next(composer, WhoLookActivity.class);
		// Choosing private labels the composer's who-may-look row 私密.
		who.findViewById(R.id.tv_private).performClick();
		answer(composer, who);
		assertEquals("私密", text(composer, R.id.tv_whoLook));
		send(composer);
		assertTrue(call().contains("只给自己看"));
		// bob asks for userFeed and the private post must not be in it.
		assertTrue(!FeedTest.call(server, "bob", "getNewsFeedList.php", "", "{\"type\":\"userFeed\"}").contains("只给自己看"));
	}

	@Test
	public void pullingThePlacesListShowsEachPlaceOnce() throws Exception {
		ListView l = (ListView) placesAt(compose(), fix()).findViewById(R.id.lv_listView);
		// Pulling the list down shows the 正在刷新… row until the refresh ends.
		ChatTest.pull(l);
		assertTrue(MeTest.find(l, "正在刷新…") != null);
		ChatTest.await(() -> MeTest.find(l, "正在刷新…") == null);
		// After the refresh the list is still 7 rows, so no place is added twice.
		assertEquals(7, l.getAdapter().getCount());
	}

	@Test
	public void remindAFriendWhoIsNotified() throws Exception {
		// bob must be alice's friend to appear in the remind picker.
		ContactsApi.befriend(server, "alice", "bob");
		// The other news table is emptied before compose(), so the picker starts from an empty
		// local table.
		com.jalridor.wfp.ormlite.news.DatabaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		IssueNewsActivity composer = compose();
		((EditText) composer.findViewById(R.id.et_content)).setText("一起看");
		composer.findViewById(R.id.ll_remind).performClick();
		RemindGroupActivity pick = next(composer, RemindGroupActivity.class);
		// Taps the first friend row, then confirms the selection.
		GroupsTest.tapRow(GroupsTest.friends(pick), 0);
		pick.findViewById(R.id.makesureBtn).performClick();
		answer(composer, pick);
		// The remind label shows how many friends were picked, here one.
		assertEquals("提醒谁看 (1)", text(composer, R.id.tv_remind));
		send(composer);
		// The server records bob as notified of this post.
		assertEquals("一起看 comments=0 likes=0 shares=0 notified=bob", feed.describe(feed.lastPost()));
	}

	@Test
	public void aFriendPickedInTheSearchIsCountedOnceAndTheTitleComesBack() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		com.jalridor.wfp.ormlite.news.DatabaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		IssueNewsActivity composer = compose();
		composer.findViewById(R.id.ll_remind).performClick();
		RemindGroupActivity pick = next(composer, RemindGroupActivity.class);
		GroupsTest.friends(pick);
		bar(pick, R.id.textView_search).performClick();
		// Lets one second of main-looper time pass, so the search popup is shown before it is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.popup_window_et_search)).setText("bob");
		// Picks bob from the search results rather than from the list.
		GroupsTest.tapRow((ListView) popup.findViewById(R.id.popup_window_lv), 0);
		// Cancelling closes the search and the picker's own title bar is visible again.
		popup.findViewById(R.id.popup_window_tv_cancel).performClick();
		assertEquals(View.VISIBLE, bar(pick, R.id.title_bar_layout).getVisibility());
		pick.findViewById(R.id.makesureBtn).performClick();
		answer(composer, pick);
		assertEquals("提醒谁看 (1)", text(composer, R.id.tv_remind));
		composer.findViewById(R.id.ll_remind).performClick();
		// Reopening the picker shows the earlier choice as one, not two.
		assertEquals("确定(1)", text(next(composer, RemindGroupActivity.class), R.id.makesureBtn));
	}

	@Test
	public void leaveTheComposerKeepingOrDroppingTheDraft() throws Exception {
		IssueNewsActivity composer = compose();
		main.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing typed, back closes the composer at once with no menu.
		bar(composer, R.id.back_actionBar).performClick();
		assertTrue(composer.isFinishing());
		// A composer built with no intent starts as a new, empty post.
		composer = Robolectric.buildActivity(IssueNewsActivity.class).setup().get();
		((EditText) composer.findViewById(R.id.et_content)).setText("草稿一");
		bar(composer, R.id.back_actionBar).performClick();
		IssueNewListMenuActivity menu = next(composer, IssueNewListMenuActivity.class);
		// Quit in the menu only closes the menu; the composer stays open.
		menu.findViewById(R.id.button_quit).performClick();
		assertTrue(!composer.isFinishing());
		bar(composer, R.id.back_actionBar).performClick();
		// Save stores the text as a draft and closes the composer.
		next(composer, IssueNewListMenuActivity.class).findViewById(R.id.button_save).performClick();
		assertTrue(composer.isFinishing());
		IssueInfo saved = DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().queryForAll().get(0);
		assertEquals("草稿一", saved.getEnterText());
		// A saved draft with no who-may-look choice stores "5".
		assertEquals("5", saved.getWhoLookValue());
		// the "我" page counts it, as unread
		shadowOf(Looper.getMainLooper()).idle();
		View drafts = (View) MeTest.find(main.findViewById(R.id.listView_personinfo), "草稿箱").getParent();
		assertEquals("1", ((TextView) drafts.findViewById(R.id.textView_font)).getText().toString());
		// The unread count is also kept in the session, as the string "1".
		assertEquals("1", new SessionManager(app).getUserDetails().get("noReadDraftNum"));
		composer = Robolectric.buildActivity(IssueNewsActivity.class).setup().get();
		((EditText) composer.findViewById(R.id.et_content)).setText("不要了");
		bar(composer, R.id.back_actionBar).performClick();
		// Don't save closes the composer without storing anything: the table still holds one
		// draft.
		next(composer, IssueNewListMenuActivity.class).findViewById(R.id.button_noSave).performClick();
		assertTrue(composer.isFinishing());
		assertEquals(1, DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().countOf());
	}

	/**
	 * Writes a draft straight into the table with the fields the composer saves, who-may-look "5"
	 * as a saved draft has, and a fixed date.
	 */
	private IssueInfo draft(String text, String pics, String remind) throws Exception {
		IssueInfo i = new IssueInfo();
		i.setEnterText(text);
		i.setPicsPath(pics);
		i.setWhoLookValue("5");
		i.setRemindBodysValue(remind);
		i.setPostionText("");
		i.setDateTime("2026-12-13 08:00:00");
		DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().create(i);
		return i;
	}

	/** Logs in as alice, closes the composer and opens the draft box from the 我 page. */
	private DraftListActivity draftBox() throws Exception {
		// compose() is used only to log in and build the main screen; its composer is closed at
		// once.
		compose().finish();
		main.findViewById(R.id.tab_me).performClick();
		MeTest.tap(main.findViewById(R.id.listView_personinfo), "草稿箱");
		return next(main, DraftListActivity.class);
	}

	@Test
	public void draftBoxListsResendsDeletesAndOpensDrafts() throws Exception {
		File pic = new File(app.getFilesDir(), "p.jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The only draft with a picture and with a remind value, "1002".
		draft("有图", pic.getPath(), "1002");
		draft("无图", "", "");
		draft("删掉", "", "");
		DraftListActivity box = draftBox();
		ListView l = (ListView) box.findViewById(R.id.lv_listView);
		assertEquals(3, l.getAdapter().getCount());
		// Opening the box marks its drafts as read and clears the count.
		assertEquals("0", new SessionManager(app).getUserDetails().get("noReadDraftNum"));

		// The title control switches the list into edit mode, whose title reads 完成.
		bar(box, R.id.title_linner).performClick();
		assertEquals("完成", ((TextView) bar(box, R.id.textView_title11)).getText().toString());
		// Deletes row 2, 删掉; rows are in the order the drafts were created.
		l.getAdapter().getView(2, null, l).findViewById(R.id.ll_del).performClick();
		// The deletion takes effect only after three seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertEquals(2, l.getAdapter().getCount());
		assertEquals(2, DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().countOf());
		assertEquals("0", new SessionManager(app).getUserDetails().get("noReadDraftNum"));
		// Leaves edit mode, so rows open and resend again.
		bar(box, R.id.title_linner).performClick();

		// Tapping a draft's content opens the composer filled with that draft.
		l.getAdapter().getView(1, null, l).findViewById(R.id.ll_shareContent).performClick();
		IssueNewsActivity opened = next(box, IssueNewsActivity.class);
		assertEquals("无图", text(opened, R.id.et_content));

		// Resend uploads the draft from the list and closes the box when done.
		l.getAdapter().getView(0, null, l).findViewById(R.id.ll_resend).performClick();
		ChatTest.await(box::isFinishing);
		assertTrue(feed.describe(feed.lastPost()).startsWith("有图"));
		// The picture stored as the draft's path is sent with its width, 64.
		assertTrue(call().contains("\"picwidth\":64"));
		// The sent draft is removed from the table; the opened one, 无图, stays.
		assertEquals(1, DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().countOf());
		assertEquals(NewsSendSuccessActivity.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedResendKeepsTheDraftAndRemindsNoOne() throws Exception {
		draft("被拒", "", "1002");
		DraftListActivity box = draftBox();
		ListView l = (ListView) box.findViewById(R.id.lv_listView);
		feed.refuseSubmits(true);
		l.getAdapter().getView(0, null, l).findViewById(R.id.ll_resend).performClick();
		// While the server refuses submits, resend ends with the 提交失败 toast and the draft is kept.
		ChatTest.await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().countOf());
		// sent again once the server takes it: bob is reminded of that post only
		feed.refuseSubmits(false);
		l.getAdapter().getView(0, null, l).findViewById(R.id.ll_resend).performClick();
		ChatTest.await(() -> box.isFinishing() && feed.lastPost() != null);
		String sent = feed.lastPost();
		assertEquals("被拒 comments=0 likes=0 shares=0 notified=bob", feed.describe(sent));
		// Post ids are parsed as integers; the post one below the resent one has the same text but
		// no notified field, so bob is reminded of the accepted post only.
		assertEquals("被拒 comments=0 likes=0 shares=0", feed.describe(String.valueOf(Integer.parseInt(sent) - 1)));
	}

	@Test
	public void deleteADraftThenOpenAnother() throws Exception {
		draft("留下", "", "");
		draft("删掉", "", "");
		DraftListActivity box = draftBox();
		ListView l = (ListView) box.findViewById(R.id.lv_listView);
		bar(box, R.id.title_linner).performClick();
		// Deletes row 1 and opens row 0 before any looper time passes.
		l.getAdapter().getView(1, null, l).findViewById(R.id.ll_del).performClick();
		l.getAdapter().getView(0, null, l).findViewById(R.id.ll_shareContent).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// After the delay only 留下 is left in the table.
		assertEquals("留下", DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().queryForAll().get(0).getEnterText());
	}

	@Test
	public void shareThePublishedPostOut() throws Exception {
		IssueNewsActivity composer = compose();
		((EditText) composer.findViewById(R.id.et_content)).setText("分享出去");
		NewsSendSuccessActivity done = send(composer);
		// Share wraps a send intent in a chooser.
		done.findViewById(R.id.button_share).performClick();
		Intent chooser = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text begins with the post's own text.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("分享出去"));
	}

	/** The device's pictures (MediaStore's "media" provider): two in the camera album. */
	public static class Pictures extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns follow the caller's projection, and each row holds three values by position:
			// id, file path and album name. MatrixCursor.addRow throws if the projection does not
			// have exactly three columns.
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			for (int i = 1; i <= 2; i++) {
				// Each query writes album1.jpg and album2.jpg again as 40 by 30 JPEGs in the app's
				// files directory.
				File f = new File(getContext().getFilesDir(), "album" + i + ".jpg");
				try (FileOutputStream out = new FileOutputStream(f)) {
					Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (java.io.IOException e) {
					// query cannot throw a checked exception, so a failed write is rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
				c.addRow(new Object[] { i, f.getPath(), "Camera" });
			}
			return c;
		}

		public String getType(android.net.Uri uri) {
			// The write side is not used; these methods change nothing.
			return null;
		}

		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			return null;
		}

		public int delete(android.net.Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void addPicturesFromTheAlbum() throws Exception {
		Robolectric.setupContentProvider(Pictures.class, "media");
		IssueNewsActivity composer = compose();
		composer.findViewById(R.id.iv_addPic).performClick();
		IssueNewsGroupPhotoActivity popup = next(composer, IssueNewsGroupPhotoActivity.class);
		// The local-photo button closes the popup and opens the album screen.
		popup.findViewById(R.id.button_localtion_photo).performClick();
		assertTrue(popup.isFinishing());
		com.jalridor.wfp.issuenews.ShowAlbumActivity album = next(popup, com.jalridor.wfp.issuenews.ShowAlbumActivity.class);
		android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.gv_album);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		// Tapping both grid cells selects both; the done title counts them, 完成(2).
		assertEquals("完成(2)", ((TextView) bar(album, R.id.textView_title11)).getText().toString());
		bar(album, R.id.title_linner).performClick();
		// Two album pictures give three children in the picture strip.
		assertEquals(3, ((LinearLayout) composer.findViewById(R.id.ll_pics)).getChildCount());
		send(composer);
		// The album picture's width, 40, reaches the server.
		assertTrue(call().contains("\"picwidth\":40"));
	}

	/** alice's own posts as the feed gives them. */
	private String call() throws Exception {
		return FeedTest.call(server, "alice", "getNewsFeedList.php", "", "{}");
	}
}
