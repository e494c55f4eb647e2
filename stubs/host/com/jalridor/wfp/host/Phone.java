// Host stand-in (the phone): Robolectric standing in for a device. Started by ./run: main() starts the
// backend stand-in and the XMPP server, then runs the single @Test below under Robolectric, which
// launches the app, follows the activities and services it starts as Android would, and reads typed
// commands; after each one it prints the screen and saves a PNG of it. Not a test: Surefire skips it.
package com.jalridor.wfp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.FeedApi;
import com.jalridor.wfp.server.TasksApi;
import com.jalridor.wfp.server.XmppServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = { WebEngine.class, ShadowPlaces.class }, qualifiers = "w360dp-h640dp-xxhdpi") // a common phone: windows placed in pixels (the pickers) fit
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	static final String USAGE = "commands: type <id> <text or seek bar value> | tap <id or text> | press <id> <seconds> | item <list id> <n> | hold <list id> <n> | swipe <list id> <n> | pull <list id> | link <n> | back | wait <seconds> | screen | quit";

	/** ./run [user:password ...] [chat=appid:subject:user,user ...] [friends=user,user ...] [picture=<jpg or png file>] [contact=name:mobile[:e-mail] ...]: backend stand-in, XMPP server, then the phone reading standard input. */
	public static void main(String[] args) {
		BackendServer server = BackendServer.start(Integer.getInteger("port", 0));
		XmppServer xmpp = null;
		try {
			xmpp = XmppServer.start();
			server.attachXmpp(xmpp);
			System.out.println("XMPP server: " + xmpp.host() + ":" + xmpp.port());
		} catch (RuntimeException e) {
			System.out.println("XMPP server not started (no new-message pushes): " + e.getMessage());
		}
		for (String a : args) {
			int i = a.indexOf(':');
			if (a.startsWith("chat=")) {
				// chat=<appid>:<subject>:<user>,<user>...
				String[] c = a.substring(5).split(":", 3);
				System.out.println("chat " + server.addChat(c[0], c[1], c[2].split(",")) + " " + a.substring(5));
				continue;
			}
			if (TasksApi.of(server).arg(a)) { // event=subject:host:guest,guest and task=subject:worker:sender,sender
				continue;
			}
			if (a.startsWith("place=")) {
				// place=<lat>,<lon>,<adcode>,<name>,<address>: a place the geocoding service knows; the first is where the phone is
				System.setProperty("wfp.places", System.getProperty("wfp.places", "") + a.substring(6) + "\n");
				System.out.println("place " + a.substring(6));
				continue;
			}
			if (a.startsWith("post=") || a.startsWith("promo=")) {
				// post=<user>:<text>[:<pictures>], promo=<store>:<title>:<text> (feed and merchant posts)
				String[] p = a.substring(a.indexOf('=') + 1).split(":", 3);
				FeedApi feed = FeedApi.of(server);
				System.out.println("post " + (a.startsWith("post=") ? feed.addPost(p[0], p[1], p.length > 2 ? Integer.parseInt(p[2]) : 0)
						: feed.addPromo(p[0], p[1], p.length > 2 ? p[2] : null)) + " " + a);
				continue;
			}
			if (a.startsWith("friends=")) {
				// friends=<user>,<user>: made friends, as an agreed friend request does
				com.jalridor.wfp.server.ContactsApi.befriend(server, a.substring(8).split(",")[0], a.substring(8).split(",")[1]);
				continue;
			}
			if (a.startsWith("picture=")) {
				// the picture the camera takes and the gallery holds
				System.setProperty("wfp.picture", new File(a.substring(8)).getAbsolutePath());
				continue;
			}
			if (a.startsWith("contact=")) {
				// contact=<name>:<mobile>[:<e-mail>]: a contact in the phone book
				System.setProperty("wfp.contacts", System.getProperty("wfp.contacts", "") + a.substring(8) + "\n");
				System.out.println("contact " + a.substring(8));
				continue;
			}
			server.addUser(a.substring(0, i), a.substring(i + 1));
			System.out.println("user " + a.substring(0, i) + " password " + a.substring(i + 1));
		}
		System.setProperty("robolectric.bindRealServices", "true"); // bindService creates and binds the service, as Android does
		System.out.println("Domain (type it into the log-in screen): " + server.domain());
		System.out.println(USAGE);
		Result r = new JUnitCore().run(Phone.class);
		for (Failure f : r.getFailures()) {
			System.out.println("phone stopped: " + f.getTrace());
		}
		server.stop();
		if (xmpp != null) {
			xmpp.stop();
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** An activity of the back stack, and where its result goes. */
	static class Entry {
		ActivityController<? extends Activity> c;
		Entry resultTo;
		Intent request;
		int requestCode = -1;
		boolean resumed;
		final List<Object[]> results = new ArrayList<Object[]>();
	}

	final List<Entry> stack = new ArrayList<Entry>();
	final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	Application app;
	ShadowApplication shadowApp;
	ShadowLooper looper;
	int startId, screenNo, toastsSeen;
	File screens = new File(System.getProperty("wfp.screens", "target/screens"));
	Uri gallery;

	@Test
	public void phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		looper = shadowOf(Looper.getMainLooper());
		for (String p : System.getProperty("wfp.places", "").split("\n")) {
			String[] f = p.split(",", 5);
			if (f.length == 5) {
				android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
				a.setLatitude(Double.parseDouble(f[0]));
				a.setLongitude(Double.parseDouble(f[1]));
				a.setExtras(new android.os.Bundle());
				a.getExtras().putString("adcode", f[2]);
				a.setFeatureName(f[3]);
				a.setAddressLine(0, f[4]);
				ShadowPlaces.places.add(a);
			}
		}
		for (String c : System.getProperty("wfp.contacts", "").split("\n")) {
			if (!c.isEmpty()) {
				PhoneBook.add(c);
			}
		}
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		if (System.getProperty("wfp.picture") != null) {
			// a phone's pictures are in its gallery from the start
			gallery = gallery(app, new File(System.getProperty("wfp.picture")));
		}
		screens.mkdirs();
		for (File f : screens.listFiles()) {
			f.delete();
		}
		// the microphone: silence, delivered as it is recorded (16 bit samples at the recording's rate)
		ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int n, boolean blocking) {
				try {
					// Nothing is written into a, so the caller gets back its own buffer contents
					// as samples. A device's AudioRecord fills a with recorded sound.
					Thread.sleep(n * 1000L / r.getSampleRate()); // real time: SystemClock is the looper's clock
				} catch (InterruptedException e) {
					return 0;
				}
				return n;
			}
		});
		// the speaker: any sound plays, for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("! thread " + t.getName() + ": " + e));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		System.out.println("launching " + ri.activityInfo.name);
		step(() -> launch(launcher, -1));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			String[] w = line.split("\\s+", 3);
			if (w[0].equals("quit")) {
				break;
			}
			if (w[0].equals("screen")) {
				print();
				continue;
			}
			if (!known(w)) {
				System.out.println(USAGE);
				continue;
			}
			step(() -> command(w));
		}
		// quit: the process ends as on a device, without destroying what runs
	}

	static boolean known(String[] w) {
		switch (w[0]) {
		case "tap":
			return w.length >= 2;
		case "back":
			return w.length == 1;
		case "press":
			return w.length == 3 && w[2].matches("\\d+(\\.\\d+)?");
		case "wait":
			return w.length == 2 && w[1].matches("\\d+(\\.\\d+)?");
		case "type":
			return w.length == 3;
		case "pull":
			return w.length == 2;
		case "item":
		case "hold":
		case "swipe":
			return w.length == 3 && w[2].matches("\\d+");
		case "link":
			return w.length == 2 && w[1].matches("\\d+");
		default:
			return false;
		}
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs one step as the app would see it, lets the app settle, then prints the screen. */
	void step(Step s) {
		try {
			s.run();
			settle();
			if (!ShadowPlaces.places.isEmpty()) {
				// the phone's position: a fix at the first place after every step
				android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
				fix.setLatitude(ShadowPlaces.places.get(0).getLatitude());
				fix.setLongitude(ShadowPlaces.places.get(0).getLongitude());
				shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
				settle();
			}
		} catch (Throwable e) {
			System.out.println("! the app threw: " + e);
			for (StackTraceElement el : e.getStackTrace()) {
				if (el.getClassName().startsWith("com.jalridor")) {
					System.out.println("!   at " + el);
				}
			}
		}
		print();
	}

	void command(String[] w) throws Exception {
		focus();
		switch (w[0]) {
		case "type": {
			View v = find(w[1], false);
			if (v instanceof SeekBar && w[2].matches("\\d+")) {
				drag((SeekBar) v, Integer.parseInt(w[2]));
				break;
			}
			if (!(v instanceof EditText)) {
				System.out.println("no text field " + w[1]);
				return;
			}
			v.requestFocus();
			((EditText) v).setText(w[2]);
			break;
		}
		case "tap": {
			String what = w.length == 3 ? w[1] + " " + w[2] : w[1];
			View v = find(what, true);
			if (v == null) {
				v = scrollTo(what);
			}
			if (v == null) {
				System.out.println("nothing to tap: " + what);
				return;
			}
			tap(v);
			break;
		}
		case "item": {
			View v = find(w[1], false);
			if (!(v instanceof AdapterView)) {
				System.out.println("no list " + w[1]);
				return;
			}
			AdapterView<?> list = (AdapterView<?>) v;
			int n = Integer.parseInt(w[2]);
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			if (row == null) {
				row = list.getAdapter().getView(n, null, list);
			}
			if (row.hasOnClickListeners()) {
				// a row that takes its own taps gets them, as on a device
				row.performClick();
			} else if (list.getOnItemClickListener() == null && inner(row) != null) {
				// a row whose inner view takes the taps (a grid cell's picture)
				inner(row).performClick();
			} else {
				list.performItemClick(row, n, list.getAdapter().getItemId(n));
			}
			break;
		}
		case "swipe": {
			// a finger drawn leftwards across the list's row n
			View v = find(w[1], false);
			int n = Integer.parseInt(w[2]);
			View row = v instanceof AdapterView ? ((AdapterView<?>) v).getChildAt(n - ((AdapterView<?>) v).getFirstVisiblePosition()) : null;
			if (row == null) {
				System.out.println("no row " + n + " on the screen in " + w[1]);
				return;
			}
			long t = SystemClock.uptimeMillis();
			float y = row.getHeight() / 2f, from = row.getWidth() * 0.9f, to = row.getWidth() * 0.1f;
			row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
			break;
		}
		case "pull": {
			// a finger drawn down the list from near its top, as to refresh it
			View v = find(w[1], false);
			if (!(v instanceof AbsListView)) {
				System.out.println("no list " + w[1]);
				return;
			}
			long t = SystemClock.uptimeMillis();
			float x = v.getWidth() / 2f, from = v.getHeight() * 0.1f, to = v.getHeight() * 0.9f;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
			break;
		}
		case "link": {
			WebView page = (WebView) find(roots().get(0), WebView.class);
			List<String[]> links = page == null ? new ArrayList<String[]>() : WebEngine.links(page);
			int n = Integer.parseInt(w[1]);
			if (n < 1 || n > links.size()) {
				System.out.println("no link " + n);
				return;
			}
			WebEngine.tap(page, links.get(n - 1)[0]);
			break;
		}
		case "hold": {
			// a long press on row n of a list
			View v = find(w[1], false);
			if (!(v instanceof AdapterView) || ((AdapterView<?>) v).getOnItemLongClickListener() == null) {
				System.out.println("no list to hold " + w[1]);
				return;
			}
			AdapterView<?> list = (AdapterView<?>) v;
			int n = Integer.parseInt(w[2]);
			// The listener is called directly with n as the id, where a device passes the
			// adapter's item id. The view passed is null when row n is not on the screen.
			list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(n - list.getFirstVisiblePosition()), n, n);
			break;
		}
		case "back":
			back();
			break;
		case "press": {
			// a finger pressed on the view for the seconds given, then lifted
			View v = find(w[1], false);
			if (v == null) {
				System.out.println("nothing to press: " + w[1]);
				return;
			}
			long down = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
			for (long t = 0; t < Double.parseDouble(w[2]) * 1000; t += 100) {
				looper.idleFor(Duration.ofMillis(100));
				follow();
				Thread.sleep(100); // in real time too: the microphone records as long as the finger holds
			}
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
			break;
		}
		case "wait":
			long ms = (long) (Double.parseDouble(w[1]) * 1000);
			for (long t = 0; t < ms; t += 100) {
				looper.idleFor(Duration.ofMillis(Math.min(100, ms - t)));
				follow();
				Thread.sleep(10);
			}
			break;
		default:
			break;
		}
	}

	/** A tap lands on the innermost clickable view under the finger, or on a list row. */
	void tap(View v) {
		if (v.isFocusableInTouchMode() && v.requestFocus()) {
			focus(); // a touch on a text field gives it the focus
		}
		// No touch events are sent here. The first clickable ancestor gets performClick, so
		// OnTouchListeners and pressed states that a device would trigger never run.
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.isClickable() || p.hasOnClickListeners()) {
				p.performClick();
				return;
			}
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int n = list.getPositionForView(p);
				list.performItemClick(p, n, list.getAdapter().getItemId(n));
				return;
			}
		}
		v.performClick();
	}

	/** A finger put on the seek bar's thumb and drawn to the value. */
	static void drag(SeekBar bar, int value) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f, from = thumbX(bar, bar.getProgress()), to = thumbX(bar, value);
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** Where the thumb stands at this value: along the bar between its paddings. */
	static float thumbX(SeekBar bar, int value) {
		int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		return bar.getPaddingLeft() + track * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
	}

	/** Text further down a list: the list is scrolled row by row until it shows it, as a finger would. */
	View scrollTo(String what) {
		List<View> roots = roots();
		List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
		if (roots.isEmpty()) {
			return null;
		}
		lists(roots.get(roots.size() - 1), lists);
		for (AdapterView<?> list : lists) {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				list.setSelection(i);
				looper.idleFor(Duration.ofMillis(50));
				View v = find(list, what, true);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static void lists(View v, List<AdapterView<?>> out) {
		if (v instanceof AdapterView && v.isShown()) {
			out.add((AdapterView<?>) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			lists(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The activity's current focus is the view that holds the focus, as on a device (Robolectric keeps its own). */
	void focus() {
		if (!stack.isEmpty()) {
			Activity a = top().c.get();
			shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
		}
	}

	/** Back goes to the top window: a popup or dialog first, else the current activity. */
	void back() {
		List<View> roots = roots();
		if (roots.size() > 1) {
			PopupWindow pw = shadowApp.getLatestPopupWindow();
			if (pw != null && pw.isShowing() && pw.getContentView() != null
					&& pw.getContentView().getRootView() == roots.get(roots.size() - 1)) {
				pw.dismiss();
				return;
			}
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				// The dialog gets onBackPressed directly, without the back key events a device
				// would dispatch to it first.
				d.onBackPressed();
				return;
			}
		}
		if (!stack.isEmpty()) {
			// the key goes to the activity as on a device (onKeyDown, then onBackPressed)
			top().c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	/** Idles the main looper with short real waits until no callback is due and no HTTP call is on its way. */
	void settle() throws Exception {
		long end = System.currentTimeMillis() + 5000, quiet = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 400) {
			boolean busy = !looper.isIdle() || httpBusy();
			// the clock goes on as on a device, so animations (a pager's scroll) finish
			looper.idleFor(Duration.ofMillis(40));
			if (follow() | loadPages() || busy) {
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(40);
		}
	}

	/** The web engine loads what the WebViews of the current screen were asked to load; true if any did. */
	boolean loadPages() throws Exception {
		boolean loaded = false;
		if (!stack.isEmpty()) {
			List<View> all = new ArrayList<View>();
			all.add(top().c.get().getWindow().getDecorView());
			for (int i = 0; i < all.size(); i++) {
				View v = all.get(i);
				if (v instanceof WebView) {
					loaded |= WebEngine.load((WebView) v) != null;
				} else if (v instanceof ViewGroup) {
					for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
						all.add(((ViewGroup) v).getChildAt(j));
					}
				}
			}
		}
		return loaded;
	}

	/** The first visible view of this class under root. */
	static View find(View root, Class<?> c) {
		if (c.isInstance(root) && visible(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), c);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Retrofit 1.9 names its thread after the URL while a call runs ("Retrofit-Idle" otherwise). */
	static boolean httpBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle")) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ activities and services

	Entry top() {
		return stack.get(stack.size() - 1);
	}

	/** Follows what the app started or finished since the last look; true if anything changed. */
	boolean follow() throws Exception {
		boolean changed = false;
		IntentForResult started;
		while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
			shadowApp.getNextStartedActivity();
			launch(started.intent, started.requestCode);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.c.get().isFinishing()) {
				remove(e);
				changed = true;
			}
		}
		if (!stack.isEmpty() && !top().resumed) {
			resume(top());
			changed = true;
		}
		Intent si;
		while ((si = shadowApp.getNextStartedService()) != null) {
			ComponentName cn = resolve(si, false);
			if (cn == null) {
				System.out.println("(a service outside the app: " + si + ")");
				continue;
			}
			if (((Map<?, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(shadowOf(
					ActivityThread.currentActivityThread().getInstrumentation()), "realBoundServices"), "records")).containsKey(cn)) {
				continue; // bound, not started: Robolectric runs it while it is bound
			}
			ServiceController<? extends Service> s = services.get(cn.getClassName());
			if (s == null) {
				System.out.println("(service " + cn.getClassName() + " starts)");
				s = Robolectric.buildService(appClass(cn, Service.class), si).create();
				services.put(cn.getClassName(), s);
			}
			s.withIntent(si).startCommand(0, ++startId);
			changed = true;
		}
		while ((si = shadowApp.getNextStoppedService()) != null) {
			ComponentName cn = resolve(si, false);
			ServiceController<? extends Service> s = cn == null ? null : services.remove(cn.getClassName());
			if (s != null) {
				System.out.println("(service " + cn.getClassName() + " stops)");
				s.destroy();
				changed = true;
			}
		}
		for (String name : new ArrayList<String>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				System.out.println("(service " + name + " stops)");
				services.remove(name).destroy();
				changed = true;
			}
		}
		return changed;
	}

	ComponentName resolve(Intent intent, boolean activity) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			PackageManager pm = app.getPackageManager();
			ResolveInfo ri = activity ? pm.resolveActivity(intent, 0) : pm.resolveService(intent, 0);
			if (ri != null) {
				cn = activity ? new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
						: new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
			}
		}
		return cn != null && cn.getPackageName().equals(app.getPackageName()) ? cn : null;
	}

	@SuppressWarnings("unchecked")
	<T> Class<? extends T> appClass(ComponentName cn, Class<T> kind) throws ClassNotFoundException {
		return (Class<? extends T>) Class.forName(cn.getClassName(), true, getClass().getClassLoader());
	}

	/** startActivity as Android does it: launch mode, CLEAR_TOP, CLEAR_TASK, SINGLE_TOP. */
	void launch(Intent intent, int requestCode) throws Exception {
		Entry caller = stack.isEmpty() ? null : top();
		ComponentName cn = resolve(intent, true);
		if (cn == null) {
			System.out.println("(opens outside the app: " + intent + ")");
			// A call for a result outside the app is answered at once. The camera and ACTION_PICK
			// get RESULT_OK with the picture; anything else gets RESULT_CANCELED with no data. A
			// device would open the other app and answer only when it finishes.
			if (caller != null && requestCode >= 0) {
				Intent answer = picture(intent);
				shadowOf(caller.c.get()).receiveResult(intent, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
			}
			return;
		}
		ActivityInfo ai = app.getPackageManager().getActivityInfo(cn, 0);
		int f = intent.getFlags();
		boolean singleTop = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || ai.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
		boolean clearTop = (f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| ai.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		List<Entry> cleared = new ArrayList<Entry>();
		int existing = -1;
		// All activities share one stack here, whatever their task. A singleInstance activity,
		// which Android keeps alone in its own task, is reused and cleared to like singleTask,
		// with the activities above it destroyed.
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).c.get().getClass().getName().equals(cn.getClassName())) {
				existing = i;
			}
		}
		if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			cleared.addAll(stack);
		} else if (existing >= 0 && (clearTop || (singleTop && existing == stack.size() - 1))) {
			cleared.addAll(stack.subList(clearTop ? existing + 1 : stack.size(), stack.size()));
			Entry e = stack.get(existing);
			if (singleTop) {
				for (Entry c : cleared) {
					remove(c);
				}
				e.c.newIntent(intent);
				return;
			}
			cleared.add(e);
		}
		if (caller != null && caller.resumed) {
			caller.c.pause();
			caller.resumed = false;
		}
		Entry n = new Entry();
		n.c = Robolectric.buildActivity(appClass(cn, Activity.class), intent);
		stack.add(n);
		n.c.setup();
		n.resumed = true;
		if (requestCode >= 0) {
			n.resultTo = caller;
			n.request = intent;
			n.requestCode = requestCode;
		}
		if (caller != null && !cleared.contains(caller)) {
			caller.c.stop();
		}
		for (Entry c : cleared) {
			remove(c);
		}
	}

	/** The camera and the gallery answer with the picture given to ./run; null when there is none. */
	Intent picture(Intent intent) throws Exception {
		String picture = System.getProperty("wfp.picture");
		if (picture == null) {
			return null;
		}
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(new File(picture).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return new Intent();
		}
		if (Intent.ACTION_PICK.equals(intent.getAction())) {
			// the gallery: the picture, as the media store holds it
			return new Intent().setData(gallery);
		}
		return null;
	}

	/** Puts a picture in the media store, as the gallery holds it; its content:// Uri. */
	public static Uri gallery(Context app, File picture) throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor c = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			File f = new File(c.getString(0));
			f.getParentFile().mkdirs();
			Files.copy(picture.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return uri;
	}

	/** Destroys an activity; its result waits for its caller to resume. */
	void remove(Entry e) {
		if (!stack.remove(e)) {
			return;
		}
		close(e);
		if (e.resultTo != null && stack.contains(e.resultTo)) {
			e.resultTo.results.add(new Object[] { e.request, shadowOf(e.c.get()).getResultCode(), shadowOf(e.c.get()).getResultIntent() });
		}
	}

	void close(Entry e) {
		if (e.resumed) {
			e.c.pause();
			e.resumed = false;
		}
		e.c.stop().destroy();
	}

	void resume(Entry e) {
		e.c.restart();
		for (Object[] r : e.results) {
			shadowOf(e.c.get()).receiveResult((Intent) r[0], (Integer) r[1], (Intent) r[2]);
		}
		e.results.clear();
		e.c.resume();
		e.resumed = true;
	}

	// ------------------------------------------------------------------ the screen

	/** The current activity's windows, bottom first: its own, then dialogs and popups over it. */
	@SuppressWarnings("unchecked")
	List<View> roots() {
		List<View> out = new ArrayList<View>();
		if (stack.isEmpty()) {
			return out;
		}
		View decor = top().c.get().getWindow().getDecorView();
		Object wmg = WindowManagerGlobal.getInstance();
		List<View> views = new ArrayList<View>((List<View>) ReflectionHelpers.getField(wmg, "mViews"));
		List<WindowManager.LayoutParams> params = new ArrayList<WindowManager.LayoutParams>(
				(List<WindowManager.LayoutParams>) ReflectionHelpers.getField(wmg, "mParams"));
		List<Object> tokens = new ArrayList<Object>();
		tokens.add(top().c.get().getWindow().getAttributes().token);
		tokens.add(decor.getWindowToken());
		out.add(decor);
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v != decor && v.getVisibility() == View.VISIBLE && params.get(i).token != null && tokens.contains(params.get(i).token)) {
				out.add(v);
				tokens.add(v.getWindowToken());
			}
		}
		return out;
	}

	void print() {
		System.out.println("================================================================");
		if (stack.isEmpty()) {
			System.out.println("(home screen: the app has no activity left; quit)");
			return;
		}
		List<View> roots = roots();
		// drawn first: drawing ends a pager's scroll that is due
		// drawn first: a draw ends what scrolls (a pager going to its page), so the list below is what the PNG shows
		String shot = shoot(roots);
		for (View root : roots) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			String kind = root == roots.get(0) ? top().c.get().getClass().getName()
					: lp != null && lp.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
							&& lp.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW ? "popup" : "dialog";
			System.out.println("[" + kind + "]");
			walk(root, "  ");
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast()
					+ (ShadowToast.shownToastCount() - toastsSeen > 1 ? "  (+" + (ShadowToast.shownToastCount() - toastsSeen - 1) + " earlier)" : ""));
			toastsSeen = ShadowToast.shownToastCount();
		}
		System.out.println("screenshot: " + shot);
	}

	static String idName(View v) {
		int id = v.getId();
		if (id == View.NO_ID || id == 0) {
			return null;
		}
		try {
			String pkg = v.getResources().getResourcePackageName(id);
			return ("android".equals(pkg) ? "android:id/" : "") + v.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** On the screen: shown, and not in a pager page that is scrolled away (content of a ScrollView counts). */
	static boolean visible(View v) {
		if (!v.isShown()) {
			return false;
		}
		if (v instanceof WebView) {
			// no engine draws it here, so it has no size: its place on the screen is its parent's
			return v.getParent() instanceof View && visible((View) v.getParent());
		}
		if (v.getWidth() > 0 && v.getGlobalVisibleRect(new Rect())) {
			return true;
		}
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p instanceof ScrollView || p instanceof AbsListView) {
				return true;
			}
		}
		return false;
	}

	void walk(View v, String indent) {
		if (!visible(v)) {
			return;
		}
		String id = idName(v);
		String name = (id == null ? "-" : id) + " [" + v.getClass().getSimpleName() + "]";
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			System.out.println(indent + name + " " + list.getAdapter().getCount() + " rows");
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder sb = new StringBuilder();
				texts(list.getChildAt(i), sb);
				System.out.println(indent + "  " + (list.getFirstVisiblePosition() + i) + ":" + sb);
			}
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = name + " \"" + t.getText() + "\"";
			if (t instanceof EditText && t.getText().length() == 0 && t.getHint() != null) {
				s += " hint \"" + t.getHint() + "\"";
			}
			if (t instanceof CompoundButton) {
				s += ((CompoundButton) t).isChecked() ? " (checked)" : " (not checked)";
			}
			if (id != null || t.getText().length() > 0) {
				System.out.println(indent + s);
			}
		} else if (v instanceof WebView) {
			System.out.println(indent + name + " " + ((WebView) v).getUrl());
			System.out.println(indent + "  page: " + WebEngine.text((WebView) v));
			List<String[]> links = WebEngine.links((WebView) v);
			for (int i = 0; i < links.size(); i++) {
				System.out.println(indent + "  link " + (i + 1) + ": " + links.get(i)[1]);
			}
		} else if (id != null && (v.isClickable() || v.hasOnClickListeners())) {
			System.out.println(indent + name + " (tap)");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				walk(g.getChildAt(i), indent);
			}
		}
	}

	static void texts(View v, StringBuilder sb) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = idName(v);
			sb.append(" ").append(id == null ? "" : id + "=").append('"').append(((TextView) v).getText()).append('"');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The view with this id name (or, for a tap, this text) in the top-most window that has one. */
	View find(String what, boolean byText) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), what, false);
			if (v == null && byText) {
				v = find(roots.get(i), what, true);
			}
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The first view inside v that takes taps. */
	static View inner(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = inner(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static View find(View v, String what, boolean byText) {
		if (!v.isShown()) {
			return null;
		}
		if (byText ? v instanceof TextView && what.equals(((TextView) v).getText().toString().trim())
				: what.equals(idName(v)) || ("android:id/" + what).equals(idName(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), what, byText);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Draws the windows into one bitmap, as the display shows them, and saves it as a PNG. */
	String shoot(List<View> roots) {
		View decor = roots.get(0);
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return "(nothing drawn yet)";
		}
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		for (View root : roots) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if (root != decor && lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				c.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			Rect at = new Rect();
			if (root != decor && lp != null) {
				// where the window manager puts it: gravity and offsets within the display
				Gravity.apply(Gravity.getAbsoluteGravity(lp.gravity, View.LAYOUT_DIRECTION_LTR), root.getWidth(), root.getHeight(),
						new Rect(0, 0, b.getWidth(), b.getHeight()), lp.x, lp.y, at);
			}
			c.save();
			c.translate(at.left, at.top);
			root.draw(c);
			c.restore();
		}
		File f = new File(screens, String.format("%03d.png", ++screenNo));
		try (OutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			return "(not saved: " + e + ")";
		}
		return f.getPath();
	}
}
