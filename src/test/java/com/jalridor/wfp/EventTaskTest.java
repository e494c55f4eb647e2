/*
 * Robolectric tests that log in to a local BackendServer, open the invitations screen (app id "6")
 * or the tasks screen (app id "4") from the chats page, and check lists, detail screens, answers
 * and edits against what the server has stored. Each test gets a fresh server with three accounts
 * and an emptied local chat-list table. The helpers locate rows, read row texts, search view trees
 * and pull lists down. Because server replies arrive on other threads, every wait goes through
 * await, which idles the main looper between checks so that posted callbacks run.
 */
package com.jalridor.wfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.event.EventInviteActivity;
import com.jalridor.wfp.event.EventInviteListActivity;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.TasksApi;
import com.jalridor.wfp.task.ListTaskActivity;
import com.jalridor.wfp.task.TaskInfoActivity;
import com.jalridor.wfp.widget.wheelview.WheelView;
import com.jalridor.wfpapk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Event invitations and tasks, reached from the chats page after logging in. */
@RunWith(RobolectricTestRunner.class)
public class EventTaskTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private TasksApi backend;
	private ChatNewActivity main;

	@Before
	public void setUp() throws Exception {
		// Makes bindService reach the real service, so the screens' mainService field holds a
		// MainService.
		System.setProperty("robolectric.bindRealServices", "true"); // bindService reaches the service, as on Android
		// Port 0 lets the system choose a free port; server.domain() gives the address that the
		// login form needs.
		server = BackendServer.start(0);
		backend = TasksApi.of(server);
		server.addUser("alice", "secret");
		server.addUser("bob", "secret");
		server.addUser("carol", "secret");
		// Empties the local chat-list table so that rows from an earlier test do not show on the
		// chats page.
		com.jalridor.wfp.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Checks once, then up to 300 more times, each after idling the main looper and sleeping 50 ms
	 * (about 15 s in all), and fails if the condition never became true.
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

	/** Logs in as alice and taps the chats page's row of this app; returns the screen it opens. */
	private <T extends Activity> ActivityController<T> openApp(String appid, Class<T> screen) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.sign_in_button).performClick();
		final Intent[] next = new Intent[1];
		// The login screen starts the next activity through the application, so the started intent
		// is read from the application's shadow and kept for building the main screen.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		main = Robolectric.buildActivity(ChatNewActivity.class, next[0]).setup().get();
		main.findViewById(R.id.tab_chat).performClick();
		// chatNewFrangment is the static that the chats fragment registers, and the list lives in
		// its view.
		ListView chats = (ListView) CommonField.chatNewFrangment.getView().findViewById(R.id.listView1);
		await(() -> rows(chats) > 0);
		// Adapter positions count header views, so the item for row i sits at i plus the header
		// count; every row whose appid matches gets a click.
		for (int i = 0; i < rows(chats); i++) {
			if (((ChatNewListInfo) chats.getAdapter().getItem(i + chats.getHeaderViewsCount())).getAppid().equals(appid)) {
				row(chats, i).performClick();
			}
		}
		Intent opened = shadowOf(main).getNextStartedActivity();
		// The row's click must have started exactly the expected screen.
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		// Returns the controller already set up, so a test can still pause, restart or recreate
		// the screen.
		return Robolectric.buildActivity(screen, opened).setup();
	}

	/** The rows of a list without its header and footer. */
	static int rows(ListView l) {
		// Returns 0 while no adapter is set. For example, an adapter count of 3 with one header
		// and one footer gives 1 row.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static View row(ListView l, int i) {
		// Builds a fresh view for the row from the adapter's current data without a convert view,
		// so it reflects updates even for rows that are not laid out.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static boolean shows(View v, String s) {
		// Depth-first search of the view tree. contentEquals is used because getText returns a
		// CharSequence rather than a String.
		boolean found = v instanceof TextView && s.contentEquals(((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			found |= shows(((ViewGroup) v).getChildAt(i), s);
		}
		return found;
	}

	/** Drags the list down from its top and lets go. */
	static void pull(ListView l) {
		// Runs the main-looper tasks due within the next 100 ms before the gesture starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// A press at y 10, moves to 150 and then 400, and a release at 400: a 390-pixel drag down
		// at x 100, with every event sharing the same down time and event time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void invitationsListRefreshesOnPullAndOnTheTimeoutRow() throws Exception {
		// Arguments: owner, title, address, start, end, HTML content, then the invitees.
		backend.addEvent("bob", "读书会", "图书馆", "2030-06-01 14:30:00", "2030-06-01 16:00:00", "<p>带书</p>", "alice");
		EventInviteListActivity list = openApp("6", EventInviteListActivity.class).get();
		ListView invites = (ListView) list.findViewById(R.id.listview);
		await(() -> rows(invites) == 1);
		View first = row(invites, 0);
		assertEquals("读书会", text(first, R.id.tv_eventTitle));
		assertEquals("图书馆", text(first, R.id.tv_address));
		assertEquals(CalendarUtil.getDateTimeAMPM("2030-06-01 14:30:00"), text(first, R.id.tv_startDateTime));
		// 14:30 must appear in the 12-hour form as PM 02:30.
		assertTrue(text(first, R.id.tv_startDateTime).contains("PM 02:30"));
		assertEquals("bob  邀请您", text(first, R.id.tv_userName));
		// The answer mark stays invisible until the user replies.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_mark).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());

		backend.addEvent("carol", "聚餐", "餐厅", "2030-06-02 18:00:00", "2030-06-02 20:00:00", "", "alice", "bob");
		// The pull must fetch again and pick up the second invitation.
		pull(invites);
		await(() -> rows(invites) == 2);

		// the timeout row searches again, the spinner showing until the answer is in
		backend.addEvent("bob", "爬山", "香山", "2030-06-03 08:00:00", "2030-06-03 12:00:00", "", "alice");
		list.findViewById(R.id.tv_timeout).performClick();
		// The spinner shows as soon as the row is clicked, before the server answers.
		assertEquals(View.VISIBLE, list.findViewById(R.id.progress_bar).getVisibility());
		await(() -> rows(invites) == 3 && list.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		// The event added last appears as the third row.
		assertEquals("爬山", text(row(invites, 2), R.id.tv_eventTitle));
	}

	@Test
	public void answeringAnInvitationMarksItAndItsListRow() throws Exception {
		// addEvent returns the event's id, which is used to read the stored answer.
		String party = backend.addEvent("bob", "读书会", "图书馆", "2030-06-01 14:30:00", "2030-06-01 16:00:00",
				"<p>带书</p>", "alice");
		EventInviteListActivity list = openApp("6", EventInviteListActivity.class).get();
		ListView invites = (ListView) list.findViewById(R.id.listview);
		await(() -> rows(invites) == 1);
		// Clicks ll_main in the first laid-out row after the headers, because that view carries
		// the click listener.
		invites.getChildAt(invites.getHeaderViewsCount()).findViewById(R.id.ll_main).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(EventInviteActivity.class.getName(), opened.getComponent().getClassName());
		EventInviteActivity invite = Robolectric.buildActivity(EventInviteActivity.class, opened).setup().get();
		// The root view reaches both the header and the body of the invitation screen.
		View header = invite.findViewById(R.id.tv_eventTitle).getRootView();
		assertEquals("读书会", text(header, R.id.tv_eventTitle));
		assertEquals("图书馆", text(header, R.id.tv_address));
		assertEquals(CalendarUtil.getDateTimeAMPM("2030-06-01 16:00:00"), text(header, R.id.tv_endDateTime));
		assertEquals("bob的活动", text(header, R.id.tv_ownerGroupName));
		assertEquals("bob  邀请您", text(header, R.id.tv_userName));
		// The HTML content is shown as plain text, without its tags.
		assertEquals("带书", text(header, R.id.tv_content));
		TextView mark = (TextView) header.findViewById(R.id.tv_mark);
		assertEquals(View.INVISIBLE, mark.getVisibility());

		invite.findViewById(R.id.join).performClick();
		await(() -> "参加".contentEquals(mark.getText()));
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Joining is stored as "1" and declining as "3".
		assertEquals("1", backend.answer(party, "alice"));
		// The list row, rebuilt from its adapter, shows the new answer without any refresh.
		assertEquals("参加", text(row(invites, 0), R.id.tv_mark));

		invite.findViewById(R.id.decline).performClick();
		await(() -> "不参加".contentEquals(mark.getText()));
		assertEquals("3", backend.answer(party, "alice"));
		assertEquals(View.VISIBLE, row(invites, 0).findViewById(R.id.tv_mark).getVisibility());
		assertEquals("不参加", text(row(invites, 0), R.id.tv_mark));

		// with the server gone the answer fails and the mark stays
		server.stop();
		invite.findViewById(R.id.maybe).performClick();
		await(() -> "回复失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("不参加", mark.getText().toString());
		assertEquals("3", backend.answer(party, "alice"));
	}

	@Test
	public void taskListShowsTheUsersOpenTasksAndOpensOne() throws Exception {
		// The first argument is the account that holds the task, and the trailing accounts are the
		// choices for the next step. Only the first task belongs to the logged-in user, so the
		// list has one row.
		String report = backend.addTask("alice", "周报", "2030-06-01 09:00:00", "2030-06-03 18:00:00", "bob", "carol");
		backend.addTask("bob", "月报", "2030-06-01 09:00:00", "2030-06-30 18:00:00", "alice");
		ActivityController<ListTaskActivity> c = openApp("4", ListTaskActivity.class);
		ListTaskActivity screen = c.get();
		ListView tasks = (ListView) screen.findViewById(R.id.msg_listView);
		await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
		View first = row(tasks, 0);
		assertEquals("任务", text(first, R.id.cornerText_textView));
		assertEquals("周报", text(first, R.id.contentHtml_textView));
		// Only the times of the start and the end are shown.
		assertEquals("09:00 - 18:00", text(first, R.id.schedule_textView));
		assertTrue(ReflectionHelpers.getField(screen, "mainService") instanceof MainService);

		tasks.performItemClick(first, 0, 0);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(TaskInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(report, opened.getStringExtra("docID"));

		// shown again, the list is fetched again
		backend.addTask("alice", "日报", "2030-06-02 09:00:00", "2030-06-02 18:00:00", "bob");
		// A full stop-and-restart of the screen fetches the list again and finds the third task.
		c.pause().stop().restart().start().resume();
		await(() -> tasks.getAdapter().getCount() == 2);
		server.stop();
		// A pause and resume alone also fetches again; with the server stopped, the toast appears
		// and the two rows are kept.
		c.pause().resume();
		await(() -> "网络连接不给力哟！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, tasks.getAdapter().getCount());
	}

	@Test
	public void taskListAndTaskComeBackWhenTheScreenIsRecreated() throws Exception {
		backend.addTask("alice", "周报", "2030-06-01 09:00:00", "2030-06-03 18:00:00", "bob");
		// The list is recreated right after setup and must still load.
		ActivityController<ListTaskActivity> list = openApp("4", ListTaskActivity.class).recreate();
		ListView tasks = (ListView) list.get().findViewById(R.id.msg_listView);
		await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
		tasks.performItemClick(row(tasks, 0), 0, 0);
		ActivityController<TaskInfoActivity> task = Robolectric.buildActivity(TaskInfoActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().recreate();
		TextView begin = (TextView) task.get().findViewById(R.id.tv_beginDate);
		// The begin field shows the start without its seconds.
		await(() -> "2030-06-01 09:00".contentEquals(begin.getText()));
	}

	@Test
	public void aTaskThatFailsToLoadSaysSoAndCannotBeSaved() throws Exception {
		backend.addTask("alice", "周报", "2030-06-01 09:00:00", "2030-06-03 18:00:00", "bob");
		ListTaskActivity list = openApp("4", ListTaskActivity.class).get();
		ListView tasks = (ListView) list.findViewById(R.id.msg_listView);
		await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
		tasks.performItemClick(row(tasks, 0), 0, 0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		TaskInfoActivity first = Robolectric.buildActivity(TaskInfoActivity.class, opened).setup().get();
		await(() -> "2030-06-01 09:00".contentEquals(((TextView) first.findViewById(R.id.tv_beginDate)).getText()));

		server.stop();
		// A second task screen built from the same intent after the server stopped must fail to
		// load and disable both save and submit.
		TaskInfoActivity again = Robolectric.buildActivity(TaskInfoActivity.class, opened).setup().get();
		await(() -> "网络连接不给力哟！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.findViewById(R.id.btn_save).isEnabled());
		assertFalse(again.findViewById(R.id.btn_submit).isEnabled());
	}

	/** Answers the date picker the screen opened: its date, the day wheel turned by days. */
	private static void pick(Activity screen, int days) {
		// Reads the picker request that the screen started for a result.
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SelectDateTimeActivity.class.getName(), asked.intent.getComponent().getClassName());
		SelectDateTimeActivity picker = Robolectric.buildActivity(SelectDateTimeActivity.class, asked.intent).setup().get();
		WheelView day = (WheelView) picker.findViewById(R.id.day);
		// Moves the day wheel by days; a negative number turns it back.
		day.setCurrentItem(day.getCurrentItem() + days);
		picker.findViewById(R.id.submit).performClick();
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent back to the screen, as Android would when the
		// picker finishes.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void taskIsEditedSavedAndSubmittedAndLeavesTheList() throws Exception {
		String report = backend.addTask("alice", "周报", "2030-06-01 09:00:00", "2030-06-03 18:00:00", "bob", "carol");
		ActivityController<ListTaskActivity> list = openApp("4", ListTaskActivity.class);
		ListView tasks = (ListView) list.get().findViewById(R.id.msg_listView);
		await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 1);
		tasks.performItemClick(row(tasks, 0), 0, 0);
		TaskInfoActivity task = Robolectric.buildActivity(TaskInfoActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup().get();
		TextView begin = (TextView) task.findViewById(R.id.tv_beginDate), end = (TextView) task.findViewById(R.id.tv_endDate);
		await(() -> "2030-06-01 09:00".contentEquals(begin.getText()));
		assertEquals("2030-06-03 18:00", end.getText().toString());
		assertEquals("周报", text(begin.getRootView(), R.id.et_subject));
		assertEquals("bob", text(begin.getRootView(), R.id.tv_sender));
		assertTrue(ReflectionHelpers.getField(task, "mainService") instanceof MainService);

		// a later start moves the end with it; an end before the start is turned down
		task.findViewById(R.id.ll_beginDate).performClick();
		// The start moves one day later, and the end moves with it by the same day, from 18:00 on
		// the third day to 18:00 on the fourth, keeping the span.
		pick(task, 1);
		assertEquals("2030-06-02 09:00", begin.getText().toString());
		assertEquals("2030-06-04 18:00", end.getText().toString());
		task.findViewById(R.id.ll_endDate).performClick();
		// Three days back from the fourth day at 18:00 lands on the first day at 18:00, which is
		// before the start on the second day at 09:00. The pick is refused and the end stays where
		// it was.
		pick(task, -3);
		assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("2030-06-04 18:00", end.getText().toString());

		task.findViewById(R.id.ll_sender).performClick();
		Dialog senders = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) senders.findViewById(R.id.lv_select);
		// Choices follow the order given to addTask, so position 1 is the second account.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		assertEquals("carol", text(begin.getRootView(), R.id.tv_sender));
		((SeekBar) task.findViewById(R.id.seekbar_def)).setProgress(60);
		assertEquals("60%", text(begin.getRootView(), R.id.tv_percent));
		task.findViewById(R.id.ll_pass).performClick();
		assertTrue(((ToggleButton) task.findViewById(R.id.toggleBtn_pass)).isChecked());
		task.findViewById(R.id.btn_save).performClick();
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the picked times with the seconds added back as 00.
		assertEquals("2030-06-02 09:00:00", backend.task(report).get("start_date"));
		assertEquals("2030-06-04 18:00:00", backend.task(report).get("end_date"));
		assertEquals("60", backend.task(report).get("percentcomplete"));
		// With the pass toggle on, the server field holds "2".
		assertEquals("2", backend.task(report).get("UserIntField3"));

		// submit: saved again, then the server's confirmation is asked for before the task is sent on
		ShadowToast.reset();
		task.findViewById(R.id.btn_submit).performClick();
		// Waits for a dialog other than the sender chooser, and for that dialog to be showing.
		await(() -> ShadowDialog.getLatestDialog() != senders && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shows(confirm.getWindow().getDecorView(), "下一步：carol"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> task.isFinishing());
		assertEquals("已提交给carol", ShadowToast.getTextOfLatestToast());
		// After confirmation the task belongs to the chosen account and its state is the integer
		// 2.
		assertEquals("carol", backend.task(report).get("worker"));
		assertEquals(2, backend.task(report).get("state"));
		// Once the screen resumes the list is fetched again; the submitted task no longer belongs
		// to the user, so the list is empty.
		list.pause().resume();
		await(() -> tasks.getAdapter().getCount() == 0);
	}
}
