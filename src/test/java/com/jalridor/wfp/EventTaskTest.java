package com.jalridor.wfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.event.EventInviteActivity;
import com.jalridor.wfp.event.EventInviteListActivity;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.TasksApi;
import com.jalridor.wfpapk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
		server = BackendServer.start(0);
		backend = TasksApi.of(server);
		server.addUser("alice", "secret");
		server.addUser("bob", "secret");
		server.addUser("carol", "secret");
		com.jalridor.wfp.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
	}

	@After
	public void tearDown() {
		server.stop();
	}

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
	private <T extends Activity> T openApp(String appid, Class<T> screen) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.sign_in_button).performClick();
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		main = Robolectric.buildActivity(ChatNewActivity.class, next[0]).setup().get();
		main.findViewById(R.id.tab_chat).performClick();
		ListView chats = (ListView) CommonField.chatNewFrangment.getView().findViewById(R.id.listView1);
		await(() -> rows(chats) > 0);
		for (int i = 0; i < rows(chats); i++) {
			if (((ChatNewListInfo) chats.getAdapter().getItem(i + chats.getHeaderViewsCount())).getAppid().equals(appid)) {
				row(chats, i).performClick();
			}
		}
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(screen, opened).setup().get();
	}

	/** The rows of a list without its header and footer. */
	static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static View row(ListView l, int i) {
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Drags the list down from its top and lets go. */
	static void pull(ListView l) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void invitationsListRefreshesOnPullAndOnTheTimeoutRow() throws Exception {
		backend.addEvent("bob", "读书会", "图书馆", "2030-06-01 14:30:00", "2030-06-01 16:00:00", "<p>带书</p>", "alice");
		EventInviteListActivity list = openApp("6", EventInviteListActivity.class);
		ListView invites = (ListView) list.findViewById(R.id.listview);
		await(() -> rows(invites) == 1);
		View first = row(invites, 0);
		assertEquals("读书会", text(first, R.id.tv_eventTitle));
		assertEquals("图书馆", text(first, R.id.tv_address));
		assertEquals(CalendarUtil.getDateTimeAMPM("2030-06-01 14:30:00"), text(first, R.id.tv_startDateTime));
		assertTrue(text(first, R.id.tv_startDateTime).contains("PM 02:30"));
		assertEquals("bob  邀请您", text(first, R.id.tv_userName));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_mark).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.progress_bar).getVisibility());

		backend.addEvent("carol", "聚餐", "餐厅", "2030-06-02 18:00:00", "2030-06-02 20:00:00", "", "alice", "bob");
		pull(invites);
		await(() -> rows(invites) == 2);

		// the timeout row searches again, the spinner showing until the answer is in
		backend.addEvent("bob", "爬山", "香山", "2030-06-03 08:00:00", "2030-06-03 12:00:00", "", "alice");
		list.findViewById(R.id.tv_timeout).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.progress_bar).getVisibility());
		await(() -> rows(invites) == 3 && list.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertEquals("爬山", text(row(invites, 2), R.id.tv_eventTitle));
	}

	@Test
	public void answeringAnInvitationMarksItAndItsListRow() throws Exception {
		String party = backend.addEvent("bob", "读书会", "图书馆", "2030-06-01 14:30:00", "2030-06-01 16:00:00",
				"<p>带书</p>", "alice");
		EventInviteListActivity list = openApp("6", EventInviteListActivity.class);
		ListView invites = (ListView) list.findViewById(R.id.listview);
		await(() -> rows(invites) == 1);
		invites.getChildAt(invites.getHeaderViewsCount()).findViewById(R.id.ll_main).performClick();
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(EventInviteActivity.class.getName(), opened.getComponent().getClassName());
		EventInviteActivity invite = Robolectric.buildActivity(EventInviteActivity.class, opened).setup().get();
		View header = invite.findViewById(R.id.tv_eventTitle).getRootView();
		assertEquals("读书会", text(header, R.id.tv_eventTitle));
		assertEquals("图书馆", text(header, R.id.tv_address));
		assertEquals(CalendarUtil.getDateTimeAMPM("2030-06-01 16:00:00"), text(header, R.id.tv_endDateTime));
		assertEquals("bob的活动", text(header, R.id.tv_ownerGroupName));
		assertEquals("bob  邀请您", text(header, R.id.tv_userName));
		assertEquals("带书", text(header, R.id.tv_content));
		TextView mark = (TextView) header.findViewById(R.id.tv_mark);
		assertEquals(View.INVISIBLE, mark.getVisibility());

		invite.findViewById(R.id.join).performClick();
		await(() -> "参加".contentEquals(mark.getText()));
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", backend.answer(party, "alice"));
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
}
