/*
 * Robolectric tests of the "我" page and the profile, settings, security, scan and log-out screens
 * it leads to, run against a BackendServer with one user. Robolectric does not launch started
 * activities by itself. open() takes the next intent the app started, checks its target, builds
 * that activity from it and records the intent in started. back() then returns a finished screen's
 * result code and intent to the screen that opened it. tap and find locate views by their shown
 * text, also in list rows not laid out, and editText chains them into the row, editor, save and
 * back path. Most tests check that the server kept a value by opening the screen again or logging
 * in again.
 */
package com.jalridor.wfp;

import static com.jalridor.wfp.ChatTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.host.Phone;
import com.jalridor.wfp.issuenews.EnterTextActivity;
import com.jalridor.wfp.ormlite.news.DatabaseHelperIssueInfo;
import com.jalridor.wfp.ormlite.news.IssueInfo;
import com.jalridor.wfp.personinfo.AccountSecurityActivity;
import com.jalridor.wfp.personinfo.BasicInfoActivity;
import com.jalridor.wfp.personinfo.ChangeMobileActivity;
import com.jalridor.wfp.personinfo.ChangePwdActivity;
import com.jalridor.wfp.personinfo.EditDobActivity;
import com.jalridor.wfp.personinfo.EditSexActivity;
import com.jalridor.wfp.personinfo.EditTagActivity;
import com.jalridor.wfp.personinfo.UserSetupActivity;
import com.jalridor.wfp.personinfo.UserSetupPhotoActivity;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.setup.SelectDateActivity;
import com.jalridor.wfp.setup.SelectSexActivity;
import com.jalridor.wfp.setup.SetupFragment;
import com.jalridor.wfpapk.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zf.myzxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** The "我" page and the screens it opens, as a user goes through them after logging in. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Maps each activity built by open() to the intent that started it. back() needs that intent
	 * because receiveResult matches a result to its request. JUnit makes a new test object per
	 * test, so the map starts empty each time.
	 */
	private final Map<Activity, Intent> started = new HashMap<Activity, Intent>();
	private BackendServer server;
	/**
	 * Set by logInToMe; the scan and log-out tests need the home screen itself.
	 */
	private ChatNewActivity main;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		// This password has eight characters or more, so it meets the rule the password-change
		// test checks.
		server.addUser("alice", "secret123");
		// The drafts table is emptied so the draft count on the "我" page counts only the drafts a
		// test adds.
		DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in and opens the "我" page; returns its list. */
	private View logInToMe(String password) throws Exception {
		// Drains every queued start intent, so that open() below sees the home screen the log-in
		// starts and not one left over from an earlier step, as when logging in again after a
		// log-out.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		main = open(ChatNewActivity.class);
		// Switches to the "我" tab; the returned list's parent also holds the page title.
		main.findViewById(R.id.tab_me).performClick();
		return main.findViewById(R.id.listView_personinfo);
	}

	/** The screen started last, started as the phone does. */
	private <T extends Activity> T open(Class<T> type) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda stores it while
		// polling.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// Fails at once if the app started some other screen.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		T a = Robolectric.buildActivity(type, next[0]).setup().get();
		started.put(a, next[0]);
		return a;
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private void back(Activity done, Activity to) {
		// Only a finishing screen has a result ready to hand back.
		assertTrue(done.isFinishing());
		// The request intent comes from started; a screen not opened through open() has no entry,
		// so get returns null.
		shadowOf(to).receiveResult(started.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		// Runs the work the result handler posted, such as a save, before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view showing this text, as a finger does: its innermost clickable container gets it. */
	static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull(text, v);
		// Climbs until a view has a click listener or the parent is no longer a View, which is the
		// window root. Whatever it reached is clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The view showing this text; in a list also in the rows not laid out yet. */
	static View find(View v, String text) {
		// A ListView's child views are only its laid-out rows, so every adapter position is
		// checked. A laid-out position uses its child; any other gets a freshly built row. With
		// first visible 3 and 5 children, positions 3 to 7 use children 0 to 4.
		if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
			ListView l = (ListView) v;
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				View row = i >= l.getFirstVisiblePosition() && i - l.getFirstVisiblePosition() < l.getChildCount()
						? l.getChildAt(i - l.getFirstVisiblePosition()) : l.getAdapter().getView(i, null, l);
				View f = find(row, text);
				if (f != null) {
					return f;
				}
			}
			return null;
		}
		// Only an exact match of the full text counts, not a part of it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// Searches depth first and returns the first match; the loop does not run for views that
		// are not ViewGroups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static View bar(Activity a, int id) {
		// The editors' save button, title_linner, sits in the custom action-bar view and not in
		// the content.
		return a.getActionBar().getCustomView().findViewById(id);
	}

	private static View content(Activity a) {
		// The decor view covers the whole window, so the text search reaches every row.
		return a.getWindow().getDecorView();
	}

	private static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Edits a profile row through the text editor and saves it. */
	private void editText(Activity screen, String row, String value) throws Exception {
		tap(content(screen), row);
		EnterTextActivity editor = open(EnterTextActivity.class);
		((EditText) editor.findViewById(R.id.editText1)).setText(value);
		// Saving finishes the editor, and back delivers the typed value to the screen that opened
		// it; that screen then sends it to the server.
		bar(editor, R.id.title_linner).performClick();
		back(editor, screen);
	}

	/** Opens the profile screen from the "我" page and waits for its rows. */
	private BasicInfoActivity profile(View me) throws Exception {
		tap(me, "个人资料");
		BasicInfoActivity profile = open(BasicInfoActivity.class);
		// The profile loads in the background; the birth-date row and the tag button are waited
		// for.
		await(() -> find(content(profile), "出生日期") != null && find(content(profile), "+编辑标签 ") != null);
		return profile;
	}

	@Test
	public void mePageShowsTheHeaderAndRowsThatOpenTheirScreens() throws Exception {
		// One stored draft should make the draft row show the count "1".
		IssueInfo draft = new IssueInfo();
		draft.setEnterText("草稿");
		draft.setPicsPath("");
		DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().create(draft);
		View me = logInToMe("secret123");
		assertEquals("我", ((TextView) ((View) me.getParent()).findViewById(R.id.textView_title)).getText().toString());
		assertEquals("alice", ((TextView) me.findViewById(R.id.textView_name)).getText().toString());
		// The header must be laid out with a height above zero.
		assertTrue(me.findViewById(R.id.ll_main).getLayoutParams().height > 0);
		for (String row : new String[] { "我的收藏", "浏览记录", "我的订单", "草稿箱", "个人资料", "账户安全", "系统设置", "扫描二维码", "退出" }) {
			assertNotNull(row, find(me, row));
		}
		// The count label sits in the same parent as the row's title.
		View drafts = (View) find(me, "草稿箱").getParent();
		assertEquals("1", ((TextView) drafts.findViewById(R.id.textView_font)).getText().toString());

		// Each row must start its own screen. open() consumes each start, so the next check sees
		// only the start from its own row.
		me.findViewById(R.id.linner_favorite).performClick();
		open(com.jalridor.wfp.favourite.FavouriteActivity.class);
		tap(me, "浏览记录");
		open(com.jalridor.wfp.history.NewsHistoryListActivity.class);
		tap(me, "草稿箱");
		open(com.jalridor.wfp.draft.DraftListActivity.class);
		tap(me, "账户安全");
		open(AccountSecurityActivity.class);
		me.findViewById(R.id.ll_userSetup).performClick();
		open(UserSetupActivity.class);
		// The "编辑资料" label opens the same settings screen as the ll_userSetup view.
		tap(me, "编辑资料");
		open(UserSetupActivity.class);
	}

	@Test
	public void profileFieldsAreSavedThroughTheirEditors() throws Exception {
		View me = logInToMe("secret123");
		BasicInfoActivity profile = profile(me);
		editText(profile, "姓名", "王爱丽");
		awaitToast("修改成功！");
		// The header of the "我" page shows the new name once the save succeeds.
		assertEquals("王爱丽", ((TextView) me.findViewById(R.id.textView_name)).getText().toString());
		editText(profile, "E-mail", "alice@example.com");
		editText(profile, "手机号码", "13912345678");

		tap(content(profile), "出生日期");
		EditDobActivity dob = open(EditDobActivity.class);
		// The birth-date editor starts the date picker on its own, so two screens are opened in
		// turn.
		SelectDateActivity date = open(SelectDateActivity.class);
		// Picks the year two years back; the day and month stay today's, which the expected value
		// below relies on.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		tap(content(date), (year - 2) + "年");
		tap(content(date), "确定");
		back(date, dob);
		bar(dob, R.id.title_linner).performClick();
		back(dob, profile);

		tap(content(profile), "性别");
		EditSexActivity sex = open(EditSexActivity.class);
		SelectSexActivity wheel = open(SelectSexActivity.class);
		tap(content(wheel), "女");
		tap(content(wheel), "确定");
		back(wheel, sex);
		bar(sex, R.id.title_linner).performClick();
		back(sex, profile);
		awaitToast("修改成功！");

		// the server has them: a new profile screen shows them all
		BasicInfoActivity again = profile(me);
		// MONTH is zero-based, hence the +1, and %02d pads month and day to two digits, so month 3
		// day 5 gives "-03-05".
		String born = String.format("%d-%02d-%02d", year - 2, Calendar.getInstance().get(Calendar.MONTH) + 1,
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		for (String value : new String[] { "王爱丽", "alice@example.com", "13912345678", born, "女" }) {
			assertNotNull(value, find(content(again), value));
		}
	}

	@Test
	public void leavingProfileOrSettingsBeforeTheServerAnswersKeepsTheAppAndTheEdits() throws Exception {
		View me = logInToMe("secret123");
		// A profile screen destroyed before the server answers must not crash the app. Then a
		// second one is edited and destroyed, and the "我" header still gets the saved name.
		Robolectric.buildActivity(BasicInfoActivity.class).create().start().stop().destroy();
		ActivityController<BasicInfoActivity> edited = Robolectric.buildActivity(BasicInfoActivity.class).setup();
		await(() -> find(content(edited.get()), "姓名") != null);
		editText(edited.get(), "姓名", "王爱丽");
		edited.pause().stop().destroy();
		await(() -> "王爱丽".equals(((TextView) me.findViewById(R.id.textView_name)).getText().toString()));

		// The same check runs for settings: the nickname saved before destroying the screen is
		// shown by a new settings screen.
		Robolectric.buildActivity(UserSetupActivity.class).create().start().stop().destroy();
		ActivityController<UserSetupActivity> settings = Robolectric.buildActivity(UserSetupActivity.class).setup();
		await(() -> find(content(settings.get()), "昵称") != null);
		editText(settings.get(), "昵称", "小爱");
		settings.pause().stop().destroy();
		UserSetupActivity again = Robolectric.buildActivity(UserSetupActivity.class).setup().get();
		await(() -> find(content(again), "小爱") != null);
	}

	@Test
	public void anExpiredSessionStopsTheProfileAndSettingsLoading() throws Exception {
		logInToMe("secret123");
		// Overwrites the stored session id. Both screens must then stop loading and hide their
		// progress bars instead of spinning.
		app.getSharedPreferences("WorkFlowPref", 0).edit().putString("SessionId", "expired").commit();
		BasicInfoActivity profile = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
		UserSetupActivity settings = Robolectric.buildActivity(UserSetupActivity.class).setup().get();
		await(() -> profile.findViewById(R.id.progress_bar).getVisibility() == View.GONE
				&& settings.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
	}

	@Test
	public void aSaveThatFailsOrIsRefusedSaysSoAndTheRowKeepsTheSavedValue() throws Exception {
		View me = logInToMe("secret123");
		BasicInfoActivity profile = profile(me);
		me.findViewById(R.id.ll_userSetup).performClick();
		UserSetupActivity settings = open(UserSetupActivity.class);
		await(() -> find(content(settings), "个性签名") != null);
		// Reachability is restored in finally, so later steps and tests get a reachable backend
		// even if the wait fails.
		ChatTest.backendReachable(false);
		try {
			editText(settings, "昵称", "小爱");
			awaitToast("修改失败");
		} finally {
			ChatTest.backendReachable(true);
		}
		// A failed save leaves the row with the old nickname.
		assertNull(find(content(settings), "小爱"));
		// the session ends on the server (a log-out elsewhere): the next save is refused
		URLConnection logout = new URL(server.domain() + "/rest_api/logout.php").openConnection();
		logout.setRequestProperty("Cookie", "PHPSESSID=" + new SessionManager(app).getUserDetails().get("SessionId"));
		logout.getInputStream().close();
		editText(profile, "姓名", "王爱丽");
		awaitToast("登录已过期，请重新登录");
		// The refused name is not shown, the old name stays, and the progress bar is hidden.
		assertNull(find(content(profile), "王爱丽"));
		assertNotNull(find(content(profile), "alice"));
		assertEquals(View.GONE, profile.findViewById(R.id.progress_bar).getVisibility());
	}

	@Test
	public void badEmailMobileAndFutureBirthDateAreRefused() throws Exception {
		View me = logInToMe("secret123");
		BasicInfoActivity profile = profile(me);
		editText(profile, "E-mail", "alice.example.com");
		// Both checks are made on the device before anything is sent, so the toasts are there at
		// once and no wait is needed.
		assertEquals("Email格式有误", ShadowToast.getTextOfLatestToast());
		editText(profile, "手机号码", "1234567");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		tap(content(profile), "出生日期");
		EditDobActivity dob = open(EditDobActivity.class);
		SelectDateActivity date = open(SelectDateActivity.class);
		// Next year makes the birth date lie in the future, which is refused.
		tap(content(date), (Calendar.getInstance().get(Calendar.YEAR) + 1) + "年");
		tap(content(date), "确定");
		back(date, dob);
		bar(dob, R.id.title_linner).performClick();
		back(dob, profile);
		assertEquals("出生日期应小于今日", ShadowToast.getTextOfLatestToast());

		// A profile loaded again from the server shows neither invalid value.
		BasicInfoActivity again = profile(me);
		assertNull(find(content(again), "alice.example.com"));
		assertNull(find(content(again), "1234567"));
	}

	@Test
	public void aLeapDayOfACenturyYearIsPickedAsItIs() throws Exception {
		// 2000 is a leap year although it is a century year. The picker must return 29 February as
		// given; startsWith allows for more text after the date.
		Intent leap = new Intent(app, SelectDateActivity.class).putExtra("dateTime", "2000-02-29");
		SelectDateActivity date = Robolectric.buildActivity(SelectDateActivity.class, leap).setup().get();
		tap(content(date), "确定");
		assertTrue(shadowOf(date).getResultIntent().getStringExtra("result").startsWith("2000-02-29"));
	}

	@Test
	public void tagsAreAddedAndRemovedAndTheProfileShowsThem() throws Exception {
		View me = logInToMe("secret123");
		BasicInfoActivity profile = profile(me);
		// The tag button's text ends with a space, and find matches the full text exactly.
		tap(content(profile), "+编辑标签 ");
		EditTagActivity edit = open(EditTagActivity.class);
		((EditText) edit.findViewById(R.id.et_text)).setText("电影");
		edit.findViewById(R.id.btn_add).performClick();
		((EditText) edit.findViewById(R.id.et_text)).setText("旅行");
		edit.findViewById(R.id.btn_add).performClick();
		bar(edit, R.id.title_linner).performClick();
		await(() -> find(content(profile), "电影") != null && find(content(profile), "旅行") != null);
		assertTrue(edit.isFinishing());

		tap(content(profile), "+编辑标签 ");
		EditTagActivity again = open(EditTagActivity.class);
		// Tapping an existing tag in the editor removes it.
		tap(content(again), "电影");
		bar(again, R.id.title_linner).performClick();
		await(() -> find(content(profile), "电影") == null);
		// A newly opened profile still shows the tag that was kept.
		assertNotNull(find(content(profile(me)), "旅行"));
	}

	/** A picture the gallery hands back, as the phone answers: its media store Uri. */
	private Intent picture(Bitmap b) throws Exception {
		// Writes the bitmap as a lossless PNG into one cache file, overwritten on each call. It is
		// handed back through the Uri that Phone.gallery gives for it.
		File f = new File(app.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return new Intent().setData(Phone.gallery(app, f));
	}

	@Test
	public void settingsSaveNicknameAvatarAndBackgroundAndTheHeaderFollows() throws Exception {
		View me = logInToMe("secret123");
		me.findViewById(R.id.ll_userSetup).performClick();
		UserSetupActivity settings = open(UserSetupActivity.class);
		await(() -> find(content(settings), "个性签名") != null);
		editText(settings, "昵称", "小爱");
		awaitToast("修改成功！");
		editText(settings, "个性签名", "看电影");

		tap(content(settings), "头像");
		UserSetupPhotoActivity photo = open(UserSetupPhotoActivity.class);
		assertEquals("上传头像", ((TextView) photo.findViewById(R.id.textView_title)).getText().toString());
		photo.findViewById(R.id.btn_album).performClick();
		// The album button must start a pick for a result; answering it makes the photo screen
		// upload the picture and finish.
		Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, picture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		await(() -> photo.isFinishing());
		back(photo, settings);
		SessionManager session = new SessionManager(app);
		String icon = session.getUserDetails().get("ICON");
		// The session's avatar now points at the server's upload path.
		assertTrue(icon, icon.contains("/upload/"));
		awaitToast("修改成功");

		// Tapping the header opens the same photo screen, but for the background, as its title
		// shows.
		me.findViewById(R.id.ll_main).performClick();
		UserSetupPhotoActivity bg = open(UserSetupPhotoActivity.class);
		assertEquals("上传背景", ((TextView) bg.findViewById(R.id.textView_title)).getText().toString());
		bg.findViewById(R.id.btn_album).performClick();
		shadowOf(bg).receiveResult(shadowOf(bg).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		await(() -> bg.isFinishing());
		assertTrue(session.getUserDetails().get("bgIcon").contains("id="));
		// The static SetupFragment.oper must be back at 0 after the background upload.
		assertEquals(0, SetupFragment.oper);

		// the server keeps them: settings opened again show them, a new log-in gets the avatar
		me.findViewById(R.id.ll_userSetup).performClick();
		UserSetupActivity again = open(UserSetupActivity.class);
		await(() -> find(content(again), "小爱") != null && find(content(again), "看电影") != null);
		// Logging out and in again reloads the avatar from the server, so the value equals the
		// uploaded one only if the server kept it.
		session.logoutUser();
		logInToMe("secret123");
		assertEquals(icon, session.getUserDetails().get("ICON"));
	}

	@Test
	public void anAvatarPickedWhileTheSettingsScreenWasRecreatedKeepsTheApp() throws Exception {
		logInToMe("secret123");
		ActivityController<UserSetupActivity> settings = Robolectric.buildActivity(UserSetupActivity.class).setup();
		await(() -> find(content(settings.get()), "头像") != null);
		tap(content(settings.get()), "头像");
		UserSetupPhotoActivity photo = open(UserSetupPhotoActivity.class);
		photo.findViewById(R.id.btn_album).performClick();
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picture(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		await(() -> photo.isFinishing());
		// the phone turned while the picker was open: the result comes before the profile reloads
		Bundle state = new Bundle();
		// Imitates recreation: state is saved and the screen destroyed, and a new screen is
		// rebuilt from that state. The picked picture is delivered before resume, when the profile
		// has not reloaded yet.
		settings.pause().stop().saveInstanceState(state).destroy();
		ActivityController<UserSetupActivity> again = Robolectric.buildActivity(UserSetupActivity.class)
				.create(state).start().restoreInstanceState(state).postCreate(state);
		back(photo, again.get());
		again.resume();
		await(() -> find(content(again.get()), "个性签名") != null);
		assertTrue(new SessionManager(app).getUserDetails().get("ICON").contains("/upload/"));
	}

	@Test
	public void passwordChangeChecksTheFieldsAndTheOldPassword() throws Exception {
		View me = logInToMe("secret123");
		tap(me, "账户安全");
		AccountSecurityActivity security = open(AccountSecurityActivity.class);
		assertEquals("修改密码", ((TextView) security.findViewById(R.id.tv_pwd)).getText().toString());
		security.findViewById(R.id.ll_pwd).performClick();
		ChangePwdActivity change = open(ChangePwdActivity.class);
		// Each row holds old password, new, confirm and expected toast. Order matters, since only
		// the last row changes the password. The first three are refused on the device (six
		// characters are below the eight required). The fourth reaches the server with a wrong old
		// password.
		String[][] tries = { { "secret123", "short1", "short1", "密码必须由0-9,a-z,A-Z组成,至少8个字符" },
				{ "secret123", "newpass99", "newpass98", "确认密码与新密码不一致,请重新输入" },
				{ "secret123", "secret123", "secret123", "新密码与旧密码一致,请重新输入" },
				{ "wrongpass1", "newpass99", "newpass99", "原密码错误" },
				{ "secret123", "newpass99", "newpass99", "密码修改成功！" } };
		for (String[] t : tries) {
			((EditText) change.findViewById(R.id.old_pwd)).setText(t[0]);
			((EditText) change.findViewById(R.id.new_pwd)).setText(t[1]);
			((EditText) change.findViewById(R.id.new_pwd2)).setText(t[2]);
			change.findViewById(R.id.submit_btn).performClick();
			awaitToast(t[3]);
		}
		assertTrue(change.isFinishing());

		// the mobile screen only checks what is typed
		security.findViewById(R.id.ll_mobile).performClick();
		ChangeMobileActivity mobile = open(ChangeMobileActivity.class);
		((EditText) mobile.findViewById(R.id.mobile)).setText("12345");
		((EditText) mobile.findViewById(R.id.code)).setText("123456");
		mobile.findViewById(R.id.submit_btn).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		// Logging in with the new password proves the server changed it.
		new SessionManager(app).logoutUser();
		logInToMe("newpass99");
		assertTrue(new SessionManager(app).isUserLoggedIn());
	}

	/** The page the app opened last: its address. */
	private String openedPage() throws Exception {
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		// A page is opened either through the intent's data Uri or through a "url" extra.
		return next[0].getData() != null ? next[0].getDataString() : next[0].getStringExtra("url");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanRowOpensThePageOfTheScannedCode() throws Exception {
		View me = logInToMe("secret123");
		tap(me, "我的订单");
		// The order page's address is the server domain with "/site/public" replaced by the store
		// path.
		assertEquals(server.domain().replace("/site/public", "/estores/Home/Cart/Orderlist"), openedPage());

		String url = server.domain() + "/page.html";
		// Encodes the page address as a 200 by 200 QR matrix and paints it pixel by pixel. Native
		// graphics mode makes the pixels real, so the scanner can decode them.
		BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				b.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		tap(me, "扫描二维码");
		CaptureActivity scan = open(CaptureActivity.class);
		// The scanner starts a picture pick for a result. The QR image is answered to it, and its
		// result goes back to the home screen, which opens the scanned address.
		Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, picture(b));
		back(scan, main);
		assertEquals(url, openedPage());
	}

	@Test
	public void logOutClearsTheLocalDataAndGoesBackToLogIn() throws Exception {
		View me = logInToMe("secret123");
		// One chat row and one draft are stored so the zero counts below show that log-out cleared
		// them.
		ChatNewListInfo chat = new ChatNewListInfo();
		chat.setDocId("1");
		com.jalridor.wfp.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().create(chat);
		IssueInfo draft = new IssueInfo();
		DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().create(draft);
		tap(me, "退出");
		assertEquals(0, com.jalridor.wfp.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().countOf());
		assertEquals(0, DatabaseHelperIssueInfo.getDatabaseHelper(app).getStudentDao().countOf());
		assertFalse(new SessionManager(app).isUserLoggedIn());
		assertTrue(main.isFinishing());
		boolean stop = false;
		// Looks among all sent broadcasts for the "com.stopservice" action.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			stop |= "com.stopservice".equals(i.getAction());
		}
		assertTrue(stop);
		// The log-in screen must be the next screen started.
		open(LoginActivity.class);
	}
}
