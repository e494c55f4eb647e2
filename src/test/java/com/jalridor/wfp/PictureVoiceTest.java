/*
 * Robolectric tests, with native graphics so bitmaps are really encoded, that open the chat
 * between two accounts on a local BackendServer. They send pictures from the gallery and the
 * camera, record and play voice, forward a picture to another contact's chat, and keep a picture
 * that failed to send. setUp logs in, opens the chat from the chats page, and keeps its page and
 * message list for the tests. Results are checked both in the shown rows and on the server over
 * HTTP: the uploaded files and the chat's message list fetched as JSON.
 */
package com.jalridor.wfp;

import static com.jalridor.wfp.ChatTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.contact.ContactListActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** Pictures and voice in a chat, sent from the chat screen after logging in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureVoiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private String docId;
	private ChatActivity chat;
	private View page;
	private ListView messages;

	@Before
	public void setUp() throws Exception {
		server = BackendServer.start(0);
		server.addUser("alice", "secret");
		server.addUser("bob", "secret");
		// addChat returns the chat's docId, which the screens and the forum request use.
		docId = server.addChat("2", "", "alice", "bob");
		// The static chat list and both local tables are emptied so that rows from an earlier test
		// do not show up.
		CommonField.list_chatInfo.clear();
		com.jalridor.wfp.chatforum.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		com.jalridor.wfp.chatnew.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao().deleteBuilder().delete();
		// log in, open the chats page and the chat with bob
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		((EditText) login.findViewById(R.id.username)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		login.findViewById(R.id.sign_in_button).performClick();
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		ChatNewActivity main = Robolectric.buildActivity(ChatNewActivity.class, next[0]).setup().get();
		main.findViewById(R.id.tab_chat).performClick();
		ListView chats = (ListView) CommonField.chatNewFrangment.getView().findViewById(R.id.listView1);
		// Waits for more than two laid-out children on the chats page, then taps the child at
		// index 1.
		await(() -> chats.getChildCount() > 2);
		chats.getChildAt(1).performClick();
		// The service object is built but not created, so onCreate does not run: no receiver is
		// registered and no XMPP login starts, yet the static field is set.
		ChatMsgService.chatMsgService = Robolectric.buildService(ChatMsgService.class).get();
		chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		page = chat.getPlaceholderFragment().getView();
		messages = (ListView) page.findViewById(R.id.UserList);
	}

	@After
	public void tearDown() {
		// Clears the static so that the next test does not see this test's service object.
		ChatMsgService.chatMsgService = null;
		server.stop();
	}

	/** A photo of 200 x 100 as a camera writes it, with the EXIF orientation given. */
	private static File photo(File f, int orientation) throws Exception {
		f.getParentFile().mkdirs();
		// A solid 200 x 100 bitmap, so that width and height show whether it was turned.
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3070D0);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(f.getPath());
		// The orientation tag is written after compressing, into the JPEG file, the way a camera
		// records how the picture was held.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return f;
	}

	/** The messages shown that the server has, with this mime. */
	private List<ChatForumInfo> shown(String mime) {
		// Only rows with an id count; that id comes from the server, so a message still waiting to
		// go out is left out.
		List<ChatForumInfo> out = new ArrayList<ChatForumInfo>();
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			Object o = messages.getAdapter().getItem(i);
			if (o instanceof ChatForumInfo && mime.equals(((ChatForumInfo) o).getMime()) && ((ChatForumInfo) o).getId() != null) {
				out.add((ChatForumInfo) o);
			}
		}
		return out;
	}

	private View bubble(ChatForumInfo m) {
		ListView l = messages;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Matches by identity and builds a fresh view for that row; returns null if the
			// message is not in the list.
			if (l.getAdapter().getItem(i) == m) {
				return l.getAdapter().getView(i, null, l);
			}
		}
		return null;
	}

	private static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		return c;
	}

	/** Picks a photo in the gallery and waits for its bubble. */
	private void pick(int orientation) throws Exception {
		// Counts first, so the wait ends on exactly one more picture.
		int before = shown("image/jpeg").size();
		choose(orientation);
		await(() -> shown("image/jpeg").size() == before + 1);
	}

	/** Chooses a photo in the gallery for the chat. */
	private void choose(int orientation) throws Exception {
		page.findViewById(R.id.page0_select2222).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// the gallery: a photo in the media store
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
		// The media store row gives a DATA path, and the photo is written to that path so the app
		// can turn the returned uri into a file.
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		photo(new File(c.getString(0)), orientation);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The messages of a chat on the server, as JSON. */
	private String forum(String docId) throws Exception {
		// Posts the docId as JSON to the chat's forum endpoint, using the chat screen's session
		// id.
		HttpURLConnection c = (HttpURLConnection) new URL(server.domain() + "/rest_api/getChatForum.php?session_id="
				+ chat.getSessionId()).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"docId\":\"" + docId + "\"}").getBytes());
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void galleryPicturesAreSentUprightAndOpenInThePager() throws Exception {
		// "+" right after the chat opens: no view has focus yet
		page.findViewById(R.id.chatting_biaoqing_btn1).performClick();
		// The panel opened by "+" must show.
		assertEquals(View.VISIBLE, page.findViewById(R.id.viewpager1).getVisibility());
		pick(ExifInterface.ORIENTATION_NORMAL);
		pick(ExifInterface.ORIENTATION_ROTATE_90);
		List<ChatForumInfo> pictures = shown("image/jpeg");
		// the second was taken turned: it went out upright, 100 x 200; the thumbnail is smaller
		BufferedImage full = ImageIO.read(get(pictures.get(1).getFile()).getInputStream());
		assertEquals(100, full.getWidth());
		assertEquals(200, full.getHeight());
		HttpURLConnection thumb = get(pictures.get(1).getImg());
		assertEquals("image/jpeg", thumb.getContentType());
		// The thumbnail is a JPEG 160 pixels high.
		assertEquals(160, ImageIO.read(thumb.getInputStream()).getHeight());

		for (int i = 0; i < 2; i++) {
			bubble(pictures.get(i)).findViewById(R.id.icon_img).performClick();
			Intent open = shadowOf(chat).getNextStartedActivity();
			// Each picture opens the pager at its own index, and the pager holds both pictures of
			// the chat.
			assertEquals(pictures.get(i).getId(), open.getStringExtra("chatId"));
			assertEquals(docId, open.getStringExtra("docId"));
			ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
			ViewPager v = (ViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals(2, v.getAdapter().getCount());
			assertEquals(i, v.getCurrentItem());
		}
	}

	@Test
	public void cameraPictureIsSentAndACancelledOneIsNot() throws Exception {
		// A cancelled capture comes first, then a completed one; only the second may send a
		// picture.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			page.findViewById(R.id.page0_select1111).performClick();
			IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
			assertEquals(docId, open.intent.getStringExtra("docId"));
			CameraDialogFragmentActivity camera = Robolectric.buildActivity(CameraDialogFragmentActivity.class, open.intent).setup().get();
			IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
			// The camera writes to the file named in EXTRA_OUTPUT, so the photo is placed there.
			File taken = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			if (result == Activity.RESULT_OK) {
				photo(taken, ExifInterface.ORIENTATION_NORMAL);
			}
			shadowOf(camera).receiveResult(capture.intent, result, null);
			assertTrue(camera.isFinishing());
			// The camera screen passes the capture's result code back to the chat unchanged.
			assertEquals(result, shadowOf(camera).getResultCode());
			shadowOf(chat).receiveResult(open.intent, result, null);
		}
		await(() -> shown("image/jpeg").size() == 1);
		// No image.jpg may be left in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "image.jpg").exists());
		BufferedImage sent = ImageIO.read(get(shown("image/jpeg").get(0).getFile()).getInputStream());
		// A picture taken upright keeps its width of 200.
		assertEquals(200, sent.getWidth());
	}

	@Test
	public void heldVoiceIsRecordedAsMp3SentAndPlayed() throws Exception {
		// the microphone: a loud tone, delivered as it is recorded
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				try {
					Thread.sleep(n * 1000L / r.getSampleRate()); // real time: SystemClock is the looper's clock
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < n; i++) {
					// A sine wave with amplitude 20000 out of 32767, restarting at the first
					// sample of every read.
					a[off + i] = (short) (20000 * Math.sin(i / 3.0));
				}
				return n;
			}
		});
		page.findViewById(R.id.chatting_voice_btn).performClick();
		View hold = page.findViewById(R.id.btn_yuyin);
		long t = SystemClock.uptimeMillis();
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Real time passes for the recorder, then the looper runs 300 ms of volume updates.
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		ImageView volume = (ImageView) page.findViewById(R.id.volume);
		// This tone must drive the volume icon to amp7.
		assertEquals(chat.getResources().getDrawable(R.drawable.amp7).getConstantState(), volume.getDrawable().getConstantState());
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();

		String name = chat.getPlaceholderFragment().voiceName;
		File mp3 = new File(Environment.getExternalStorageDirectory(), name + ".mp3");
		byte[] b = Files.readAllBytes(mp3.toPath());
		// An MP3 starts either with an ID3 tag or with a frame sync: a byte of 0xFF followed by a
		// byte whose top three bits are set.
		assertTrue(b[0] == 'I' && b[1] == 'D' && b[2] == '3' || (b[0] & 0xFF) == 0xFF && (b[1] & 0xE0) == 0xE0);
		assertTrue(b.length > 1000); // 0.8 s of sound at 32 kbit/s: about 3200 bytes
		// The raw recording must be gone once the MP3 is written.
		assertFalse(new File(Environment.getExternalStorageDirectory(), name + ".raw").exists());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the voice row to come back from the server with isSended cleared.
		await(() -> shown("audio/mpeg").size() == 1 && shown("audio/mpeg").get(0).getIsSended() == null);
		ChatForumInfo voice = shown("audio/mpeg").get(0);
		// The duration is in milliseconds and covers the 800 ms that the button was held.
		assertTrue(Long.parseLong(voice.getDuration()) >= 800);
		assertEquals(mp3.getPath(), voice.getFile());
		Thread.sleep(300); // the list refreshed from the server keeps the one row
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown("audio/mpeg").size());

		// The greedy pattern keeps the last "file" value in the JSON; the chat holds only this one
		// message.
		String url = forum(docId).replaceAll(".*\"file\":\"([^\"]+)\".*", "$1");
		HttpURLConnection file = get(url);
		assertEquals("audio/mpeg", file.getContentType());
		assertTrue(Arrays.equals(b, file.getInputStream().readAllBytes()));

		// Registers a 1000 ms length for the file, so that ShadowMediaPlayer can prepare it and
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		bubble(voice).findViewById(R.id.icon).performClick();
		assertTrue(chat.getPlaceholderFragment().adapter.getmMediaPlayer().isPlaying());
	}

	@Test
	public void voiceCancelledBySlidingUpStopsAndTheNextOneIsSent() throws Exception {
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				try {
					// Waits as long as the samples would take to record and returns n, but writes
					// no samples.
					Thread.sleep(n * 1000L / r.getSampleRate());
				} catch (InterruptedException e) {
					return 0;
				}
				return n;
			}
		});
		page.findViewById(R.id.chatting_voice_btn).performClick();
		View hold = page.findViewById(R.id.btn_yuyin);
		for (int y : new int[] { -50, 5 }) { // slid up and let go: cancelled; then held and let go
			long t = SystemClock.uptimeMillis();
			hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			Thread.sleep(300);
			// A release at y -50 lies above the button, which cancels the recording; a release at
			// y 5 sends it.
			hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 5, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1000); // voice files are named by the second
		}
		// The second recording, kept as an MP3, is the one offered for sending.
		assertTrue(new File(Environment.getExternalStorageDirectory(), chat.getPlaceholderFragment().voiceName + ".mp3").exists());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> shown("audio/mpeg").size() == 1);
	}

	@Test
	public void pictureIsForwardedToAContactsChat() throws Exception {
		ContactsApi.befriend(server, "alice", "bob");
		server.addUser("carol", "secret");
		ContactsApi.befriend(server, "alice", "carol");
		pick(ExifInterface.ORIENTATION_NORMAL);
		ChatForumInfo sent = shown("image/jpeg").get(0);
		// performLongClick returns true only if the long click was handled, which here opens the
		// popup menu.
		assertTrue(bubble(sent).findViewById(R.id.icon_img).performLongClick());
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btnCopy1).performClick();
		assertFalse(menu.isShowing());
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(ContactListActivity.class.getName(), forward.getComponent().getClassName());
		// The forward carries the picture's file URL together with the "img" marker.
		assertEquals(sent.getFile(), forward.getStringExtra("text_font"));
		assertEquals("img", forward.getStringExtra("img"));

		ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, forward).setup().get();
		ListView rows = (ListView) contacts.findViewById(R.id.listview);
		// Waits for all five rows and for base64string to be filled in.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5 && ContactListActivity.base64string != null);
		rows.performItemClick(null, 4, 4); // header, 新的朋友, 群聊, bob, carol
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(contacts.isFinishing());
		// docId_wp holds the chat that the forward went to.
		String carolChat = ContactListActivity.docId_wp;
		await(() -> forum(carolChat).contains("image/jpeg"));
		String url = forum(carolChat).replaceAll(".*\"file\":\"([^\"]+)\".*", "$1");
		assertEquals(200, ImageIO.read(get(url).getInputStream()).getWidth());
	}

	@Test
	public void pictureThatCannotGoOutIsKeptAsFailed() throws Exception {
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the backend refuses connections
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			choose(ExifInterface.ORIENTATION_NORMAL);
			await(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The default selector is restored in finally, so that later tests connect directly.
			ProxySelector.setDefault(direct);
		}
		// The failed picture stays in the local table with isSended "0".
		List<ChatForumInfo> failed = com.jalridor.wfp.chatforum.db.DataBaseHelper.getDatabaseHelper(app).getStudentDao()
				.queryForEq("isSended", "0");
		assertEquals(1, failed.size());
		// The stored row has flag "2" and a message field holding a local file path that still
		// exists.
		assertEquals("2", failed.get(0).getFlag());
		assertTrue(new File(failed.get(0).getMessage()).exists());
		ChatForumInfo shownRow = null;
		// Keeps the last ChatForumInfo in the list, which is the failed picture.
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			if (messages.getAdapter().getItem(i) instanceof ChatForumInfo) {
				shownRow = (ChatForumInfo) messages.getAdapter().getItem(i);
			}
		}
		assertEquals("0", shownRow.getIsSended());
		View b = bubble(shownRow);
		// The bubble shows the failure icon and hides its progress spinner.
		assertEquals(View.VISIBLE, b.findViewById(R.id.failure_icon).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.refresh_progress).getVisibility());
	}
}
