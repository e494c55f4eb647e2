/*
 * Robolectric tests that drive the group-chat screens against a BackendServer started fresh for
 * each test, with three users where the first is befriended with the other two. Each test logs in
 * through ContactsTest.logIn, taps through the activities, and waits with ChatTest.await for data
 * loaded in the background. It then checks the outcome in the UI and also on the server, by
 * calling its endpoints as another member through ContactsTest.call. setUp empties both local
 * databases and installs a built ChatMsgService in its static field; tearDown clears that field
 * and stops the server, so no state carries from one test to the next.
 */
package com.jalridor.wfp;

import static com.jalridor.wfp.ChatTest.await;
import static com.jalridor.wfp.ContactsTest.call;
import static com.jalridor.wfp.ContactsTest.logIn;
import static com.jalridor.wfp.ContactsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalridor.wfp.chatmsg.ChatMsgGroupActivity;
import com.jalridor.wfp.chatmsg.ChatMsgInfoItem;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.contact.ContactListActivity;
import com.jalridor.wfp.discussion.group.DiscussionGroupActivity;
import com.jalridor.wfp.issuenews.IssueNewsGridViewAdapter;
import com.jalridor.wfp.issuenews.RemindGroupActivity;
import com.jalridor.wfp.newgroup.NewGroupActivity;
import com.jalridor.wfp.ormlite.news.DatabaseHelper;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.ContactsApi;
import com.jalridor.wfp.xmpp.ChatMsgService;
import com.jalridor.wfpapk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Group chats with three users: starting one, its info screen, managing it, and one app's chat list. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/**
	 * A new server per test, started in setUp and stopped in tearDown.
	 */
	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		for (String u : new String[] { "alice", "bob", "carol" }) {
			server.addUser(u, "secret");
		}
		// These two friendships give the creator exactly two friends, which is the picker row
		// count the contact-book test asserts.
		ContactsApi.befriend(server, "alice", "bob");
		ContactsApi.befriend(server, "alice", "carol");
		// Both local tables are emptied, the news one and the chat-list one of a different helper
		// class, so rows from an earlier test cannot appear in lists or counts.
		DatabaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getStudentDao().deleteBuilder().delete();
		com.jalridor.wfp.chatnew.db.DataBaseHelper.getDatabaseHelper(RuntimeEnvironment.getApplication()).getStudentDao().deleteBuilder().delete();
		// Code that reaches ChatMsgService.chatMsgService finds a built instance instead of null
		// while the test runs.
		ChatMsgService.chatMsgService = Robolectric.buildService(ChatMsgService.class).get();
	}

	@After
	public void tearDown() {
		// Resetting the static field keeps the service instance from leaking into the next test.
		ChatMsgService.chatMsgService = null;
		server.stop();
	}

	/** A tap on row i of a list: the row's own listener, else the list's. */
	static void tapRow(AdapterView<?> l, int i) {
		// The row is built fresh from the adapter instead of read from the laid-out children, so
		// rows that are not on screen can be tapped too. A listener on the row itself wins, as a
		// finger on a clickable row would. Otherwise the list's item click fires, with the id
		// equal to the position.
		View row = l.getAdapter().getView(i, null, l);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			l.performItemClick(row, i, i);
		}
		// Idling the main looper runs the work the click posted before the caller asserts
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView friends(RemindGroupActivity r) throws Exception {
		ListView l = (ListView) r.findViewById(R.id.listview);
		// The friend list fills in the background, so this waits until an adapter is set and holds
		// at least one row.
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		return l;
	}

	static JsonArray members(BackendServer server, String user, String docId) throws Exception {
		// Asks the server, as the given user, for the members of the group and returns the "list"
		// array of the answer.
		return call(server, user, "getMembersFromChatGroup.php", "", "{\"docId\":\"" + docId + "\"}").getAsJsonArray("list");
	}

	/** The chats of a user's chats page (other phones' view). */
	static String chats(BackendServer server, String user) throws Exception {
		// The raw JSON is returned as a string, so callers can test it with contains, for a
		// "docId":"<id>" pair or a group title.
		return call(server, user, "getDocsChatList.php", "", "{\"listType\":\"lastChatDocs\"}").toString();
	}

	@Test
	public void startingAGroupChatFromTheContactBookOpensItForAllMembers() throws Exception {
		ChatNewActivity home = logIn(server, "alice");
		CommonField.chatNewFrangment.getView().findViewById(R.id.contact_linear).performClick();
		ContactListActivity book = next(home, ContactListActivity.class);
		book.findViewById(R.id.plus_actionBar).performClick();
		// The first row of the plus-button popup is the entry that leads to the member picker
		// started next.
		ContactsTest.click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_dialog), 0);
		RemindGroupActivity pick = next(book, RemindGroupActivity.class);
		ListView l = friends(pick);
		assertEquals(2, l.getAdapter().getCount());
		// Confirming with nothing picked only shows a toast and starts no screen.
		pick.findViewById(R.id.makesureBtn).performClick();
		assertEquals("你还没选择用户!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick).getNextStartedActivity());
		tapRow(l, 0);
		tapRow(l, 1);
		// After two picks the confirm button counts them in its label.
		assertEquals("确定(2)", ((TextView) pick.findViewById(R.id.makesureBtn)).getText().toString());
		pick.findViewById(R.id.makesureBtn).performClick();
		// A one-element array lets the lambda keep the intent it consumed, since
		// getNextStartedActivity removes it from the queue.
		final Intent[] chat = new Intent[1];
		await(() -> (chat[0] = shadowOf(pick).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
		// The new group opens as a chat with appid "1", and its "to" extra carries the new group's
		// docId.
		assertEquals("1", chat[0].getStringExtra("appid"));
		String docId = chat[0].getStringExtra("to");
		// Three members are expected: the creator and the two picks. Asking as the third user also
		// proves that user can read the group.
		assertEquals(3, members(server, "carol", docId).size());
		assertTrue(chats(server, "bob").contains("\"docId\":\"" + docId + "\""));
		// The group title seen in another member's list is the member names joined with "、".
		assertTrue(chats(server, "carol").contains("alice、bob、carol"));
	}

	@Test
	public void aFullStripOfFivePicksMakesAGroupOfSix() throws Exception {
		for (String u : new String[] { "dan", "eve", "fay" }) {
			server.addUser(u, "secret");
			ContactsApi.befriend(server, "alice", u);
		}
		// The creator gets three more friends in the loop above, five in all. The group starts
		// with only the creator and an empty name.
		String group = server.addChat("1", "", "alice");
		logIn(server, "alice");
		IssueNewsGridViewAdapter.check_flag1 = "1";
		// The docId extra makes the picker add to this existing group instead of creating a new
		// one.
		RemindGroupActivity pick = Robolectric.buildActivity(RemindGroupActivity.class,
				new Intent().putExtra("docId", group)).setup().get();
		ListView l = friends(pick);
		// Waits for all five friends to load, not just the first rows.
		await(() -> l.getAdapter().getCount() == 5);
		for (int i = 0; i < 5; i++) {
			tapRow(l, i);
		}
		pick.findViewById(R.id.makesureBtn).performClick();
		await(() -> shadowOf(pick).getNextStartedActivity() != null);
		// The creator plus five picks gives 1 + 5 = 6 members.
		assertEquals(6, members(server, "alice", group).size());
	}

	/** Opens the info screen of a group from its chat's header. */
	ChatMsgGroupActivity groupInfo(String user, String docId) throws Exception {
		logIn(server, user);
		// The chat is opened as a group chat, with appid "1" and flag "1"; its action-bar picture
		// opens the info screen.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("to", docId)
				.putExtra("appid", "1").putExtra("flag", "1")).setup().get();
		chat.getActionBar().getCustomView().findViewById(R.id.imageView_linner).performClick();
		ChatMsgGroupActivity info = next(chat, ChatMsgGroupActivity.class);
		// The member grid gets its adapter only after the members load.
		await(() -> grid(info) != null && grid(info).getAdapter() != null);
		return info;
	}

	static GridView grid(Activity info) {
		return (GridView) info.findViewById(R.id.gridView);
	}

	static ListView rows(Activity info) {
		return (ListView) info.findViewById(R.id.listview_main);
	}

	static String row(Activity info, int i) {
		ListView l = rows(info);
		// Adapter positions include header views, so body index i is shifted by the header count.
		// With one header, row(info, 0) reads adapter item 1.
		return ((ChatMsgInfoItem) l.getAdapter().getItem(i + l.getHeaderViewsCount())).getContent();
	}

	@Test
	public void groupInfoShowsTheCreatorFirstTheActionCellsAndTheGroupRows() throws Exception {
		String group = server.addChat("1", "电影群", "bob", "alice", "carol");
		ChatMsgGroupActivity info = groupInfo("alice", group);
		GridView g = grid(info);
		// Three members plus the "+" and "-" cells give 5 cells, with the creator first even
		// though the viewer is another member.
		assertEquals(5, g.getAdapter().getCount());
		assertEquals("bob", ((TextView) g.getAdapter().getView(0, null, g).findViewById(R.id.text_name)).getText().toString());
		ImageView plus = (ImageView) g.getAdapter().getView(3, null, g).findViewById(R.id.image_headicon2);
		// The plus cell's drawable is checked against a literal resource id, and that literal is
		// pinned to group_add, and group_del to its own literal, so a change in generated ids
		// fails here.
		assertEquals(2130838076, shadowOf(plus.getDrawable()).getCreatedFromResId());
		assertEquals(2130838076, R.drawable.group_add);
		assertEquals(2130838067, R.drawable.group_del);
		// not the creator: no "-" cell
		assertEquals(View.INVISIBLE, g.getAdapter().getView(4, null, g).findViewById(R.id.image_headicon2).getVisibility());
		assertEquals("电影群", row(info, 0));
		assertEquals("3人", row(info, 3));
		// every cell shows whole, "-" on the second row
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, g.getChildCount());
		assertTrue(g.getChildAt(4).getBottom() <= g.getHeight());
	}

	@Test
	public void theCreatorRenamesAddsAndRemovesMembersAndEndsTheGroup() throws Exception {
		String group = server.addChat("1", "电影群", "alice", "bob");
		ChatMsgGroupActivity info = groupInfo("alice", group);
		// The first body row after the headers is the group name row, and tapping it opens the
		// rename dialog.
		tapRow(rows(info), rows(info).getHeaderViewsCount());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.group_name_edit)).setText("影迷群");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "影迷群".equals(row(info, 0)));
		assertEquals(1, rows(info).getFooterViewsCount());
		assertTrue(chats(server, "bob").contains("影迷群"));

		// "+": pick carol for this group
		GridView g = grid(info);
		// With two members, cell 2 is the "+" cell. It opens the picker for this group's docId.
		g.getAdapter().getView(2, null, g).findViewById(R.id.image_headicon2).performClick();
		RemindGroupActivity pick = next(info, RemindGroupActivity.class);
		assertEquals(group, pick.getIntent().getStringExtra("docId"));
		// Picks the second friend row, which is the one friend not yet in the group.
		tapRow(friends(pick), 1);
		pick.findViewById(R.id.makesureBtn).performClick();
		final Intent[] again = new Intent[1];
		await(() -> (again[0] = shadowOf(pick).getNextStartedActivity()) != null);
		assertEquals(group, again[0].getStringExtra("docId"));
		assertEquals(3, members(server, "alice", group).size());
		// The picker's next intent reopens the info screen; it is built from that intent, and with
		// three members it now has five cells.
		ChatMsgGroupActivity info2 = Robolectric.buildActivity(ChatMsgGroupActivity.class, again[0]).setup().get();
		await(() -> grid(info2) != null && grid(info2).getAdapter() != null && grid(info2).getAdapter().getCount() == 5);
		assertEquals(1, rows(info2).getFooterViewsCount());

		// "-", then carol's picture
		GridView g2 = grid(info2);
		// Tapping "-" (cell 4) first puts the grid in remove mode, and then tapping the third
		// member's picture removes that member. The server then lists two members, and the removed
		// member no longer sees the chat.
		g2.getAdapter().getView(4, null, g2).findViewById(R.id.image_headicon2).performClick();
		g2.getAdapter().getView(2, null, g2).findViewById(R.id.image_headicon).performClick();
		await(() -> shadowOf(info2).getNextStartedActivity() != null);
		assertEquals(2, members(server, "alice", group).size());
		assertFalse(chats(server, "carol").contains("\"docId\":\"" + group + "\""));

		// For the creator, delete-and-exit ends the group for everyone: it leads back to the home
		// screen, and the other member's list drops the group too.
		info2.findViewById(R.id.delAndExit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ChatNewActivity.class.getName(), shadowOf(info2).getNextStartedActivity().getComponent().getClassName());
		assertFalse(chats(server, "bob").contains("\"docId\":\"" + group + "\""));
	}

	@Test
	public void aMemberWhoLeavesTakesOutOnlyThemselves() throws Exception {
		String group = server.addChat("1", "电影群", "alice", "bob", "carol");
		// A non-creator leaving removes only that member; the other two stay in the group.
		ChatMsgGroupActivity info = groupInfo("bob", group);
		info.findViewById(R.id.delAndExit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		JsonArray left = members(server, "alice", group);
		assertEquals(2, left.size());
		assertFalse(left.toString().contains("bob"));
	}

	@Test
	public void textForwardedToAGroupWithNoChatOpenGoesOutAsText() throws Exception {
		String group = server.addChat("1", "电影群", "alice", "bob");
		logIn(server, "alice");
		// No chat screen is listening, so the forwarded text must go out through the send path
		// used when no chat is open.
		CommonField.chatListener = null;
		// The text_font extra is the text to forward; the screen lists the user's groups, and here
		// there is exactly one.
		NewGroupActivity groups = Robolectric.buildActivity(NewGroupActivity.class,
				new Intent().putExtra("text_font", "今晚看电影")).setup().get();
		ListView l = (ListView) groups.findViewById(R.id.listview_newgroup);
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		tapRow(l, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls the group's forum as the other member until the forwarded text arrives.
		await(() -> call(server, "bob", "getChatForum.php", "", "{\"docId\":\"" + group + "\"}").toString().contains("今晚看电影"));
	}

	@Test
	public void oneAppsChatListPagesAndOpensAChat() throws Exception {
		// Twenty-two chats are made under app "7", alternating between the two friends, plus one
		// chat under app "2". Together they make at least one home-list row per app.
		for (int i = 0; i < 22; i++) {
			server.addChat("7", "影城" + i, "alice", i % 2 == 0 ? "bob" : "carol");
		}
		server.addChat("2", "", "alice", "bob");
		ChatNewActivity home = logIn(server, "alice");
		ListView chats = (ListView) CommonField.chatNewFrangment.getView().findViewById(R.id.listView1);
		await(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 3);
		int row = -1;
		// Keeps the last home-list row whose appid is "7"; that row opens the chat list of that
		// app.
		for (int i = 0; i < chats.getAdapter().getCount(); i++) {
			Object o = chats.getAdapter().getItem(i);
			if (o instanceof com.jalridor.wfp.chatnew.db.ChatNewListInfo
					&& "7".equals(((com.jalridor.wfp.chatnew.db.ChatNewListInfo) o).getAppid())) {
				row = i;
			}
		}
		tapRow(chats, row);
		DiscussionGroupActivity list = next(home, DiscussionGroupActivity.class);
		ListView l = (ListView) list.findViewById(R.id.xListView_discussion_group);
		// The first page holds 20 body rows; header and footer views are not counted.
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 20);
		((HeaderViewListAdapter) l.getAdapter()).getView(l.getAdapter().getCount() - 1, null, l).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		await(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 22);
		// The first body row is the chat added last, whose name ends in 21.
		tapRow(l, l.getHeaderViewsCount());
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("7", chat.getStringExtra("appid"));
		assertEquals("影城21", chat.getStringExtra("actionbar_name"));
	}

	@Test
	public void aNewsChatWhosePostIsGoneSaysSo() throws Exception {
		// The app "5" chat has no post behind it, so opening its only row shows the failure toast
		// and starts nothing.
		server.addChat("5", "影视动态", "alice");
		ChatNewActivity home = logIn(server, "alice");
		ListView chats = (ListView) CommonField.chatNewFrangment.getView().findViewById(R.id.listView1);
		await(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 2);
		for (int i = 0; i < chats.getAdapter().getCount(); i++) {
			Object o = chats.getAdapter().getItem(i);
			if (o instanceof com.jalridor.wfp.chatnew.db.ChatNewListInfo
					&& "5".equals(((com.jalridor.wfp.chatnew.db.ChatNewListInfo) o).getAppid())) {
				tapRow(chats, i);
			}
		}
		DiscussionGroupActivity list = next(home, DiscussionGroupActivity.class);
		ListView l = (ListView) list.findViewById(R.id.xListView_discussion_group);
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 1);
		tapRow(l, l.getHeaderViewsCount());
		await(() -> "加载失败！ ".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
