package com.jalridor.wfp.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.contact.Contacts;
import com.jalridor.wfpapk.R;
import com.special.ResideMenu.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Static helpers shared by the screens.
 */
public class AndroidMethod {

	// ids of the chat notifications shown, cleared at log-out
	public static List<Integer> listNotificationId = new ArrayList<Integer>();

	// the district picked last (setup.SelectCityActivity; its province and city go in mCurrentProviceName/CityName)
	public static String mCurrentDistrictName;

	/**
	 * 弹出通知。kind 1: a tap starts the intent's activity; any other kind: a tap sends the
	 * intent as a broadcast.
	 */
	public static void createNotification(Context context, String ticker, String title, String content,
			Intent intent, int id, int kind) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The request code is id, so each notification gets its own PendingIntent. Using the same
		// id again replaces the extras of the earlier one.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pending = kind == 1 ? PendingIntent.getActivity(context, id, intent, flags)
				: PendingIntent.getBroadcast(context, id, intent, flags);
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating "chat" again keeps its first
		// importance.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("chat", "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "chat");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setTicker(ticker).setContentTitle(title)
				.setContentText(content).setContentIntent(pending).setAutoCancel(true);
		// getNotification is the older name of build().
		manager.notify(id, builder.getNotification());
		// Each id is kept once, so clearNotification cancels it once.
		if (!listNotificationId.contains(id)) {
			listNotificationId.add(id);
		}
	}

	public static void clearNotificationById(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		// Integer.valueOf makes this remove(Object); an int would remove by index.
		listNotificationId.remove(Integer.valueOf(id));
	}

	/**
	 * 清除所有聊天通知（注销时）
	 */
	public static void clearNotification(Activity activity) {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notifications made through createNotification are cancelled.
		for (Integer id : listNotificationId) {
			manager.cancel(id);
		}
		listNotificationId.clear();
	}

	/**
	 * 验证邮箱格式
	 */
	public static boolean checkEmail(String email) {
		Pattern p = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	// ---- chat pages (chats list, chat screen) and the screens they open

	// The endpoint and screen of the request going out; wpserviceMethodFlag names the request
	// (WPService.GETDOCSCHATLIST, GETCHATFORUM, ...)
	public static String requestDomain;
	public static Context requestContext;
	public static int wpserviceMethodFlag;
	// Set when the last request timed out; callbacks then leave their screen as it is
	public static boolean requestTimeOut;

	// ChatForumInfo.flag_judge of a message that did not go out
	public static final String AUTHTYPE2 = "2";
	public static final int MSG_TYPE_FONT = 1;

	/**
	 * A request to requestDomain is about to go out: clears the time-out mark. A web page
	 * (useDomain false) also tells the pages of requestContext whether there is a network, through
	 * the local broadcast "android.intent.action.web" (from "webview", web true or false).
	 */
	public static void checkUrl(String url, boolean useDomain) {
		// Cleared before every request, web page or not.
		requestTimeOut = false;
		// Nothing is sent while requestContext is null.
		if (!useDomain && requestContext != null) {
			LocalBroadcastManager.getInstance(requestContext).sendBroadcast(new Intent("android.intent.action.web")
					.putExtra("from", "webview").putExtra("web", isNetworkConnected(requestContext)));
		}
	}

	/** Drops the web pages' cookies: type 1 the session cookies, any other type all of them. */
	public static void clearCookies(Context context, int type) {
		// CookieSyncManager.getInstance throws unless createInstance has run first.
		CookieSyncManager.createInstance(context);
		if (type == 1) {
			CookieManager.getInstance().removeSessionCookie();
		} else {
			CookieManager.getInstance().removeAllCookie();
		}
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Newer text messages of a chat, fetched in the background (no screen calls it).
	 */
	public static void getAttachmentInfo_font(String sessionId, String docId, String chatId, WPService service) {
	}

	/** Shows the status view (a spinner) instead of the form, or the form again. */
	public static void showProgress(boolean show, View form, View status, Resources res) {
		status.setVisibility(show ? View.VISIBLE : View.GONE);
		form.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/** Shows or hides the loading mark (R.id.progress_gif) of a page. */
	public static void doGifView(View root, boolean show) {
		// A null root, or a page without the mark, is left as it is.
		View gif = root == null ? null : root.findViewById(R.id.progress_gif);
		if (gif != null) {
			gif.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public static View getRootView(Activity activity) {
		// The first child of the content frame is the layout given to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static void finish(List<Activity> activities) {
		// This loops over a copy, so the list may change while the activities finish.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}

	/** The server said the session is gone: log out. */
	public static void logoutByCast(Activity activity) {
		new SessionManager(activity.getApplicationContext()).logoutUser();
	}

	public static boolean isNetworkConnected(Context context) {
		return NetUtils.isNetworkConnected(context);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
		// Negative values are not rounded this way, since the cast truncates toward zero.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Now, as the server writes times: "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentTime() {
		// A new format is made on each call, since SimpleDateFormat is not thread-safe. The
		// device's time zone is used.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String getCurrentTime_yyyyMMddHHmmss() {
		// Fourteen digits with no separators, so these compare in time order as text.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** A server time for a list: the time of day when it is today, else the date. */
	public static String getTimeStr(String dateTime) throws Exception {
		// Throws on text not in this form. "MM-dd" drops the year, so a date from another year
		// shows like this year's.
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		boolean today = day.format(d).equals(day.format(new Date()));
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd").format(d);
	}

	/** Length of a voice message in seconds, from milliseconds. */
	public static String getSecond(long millis) {
		// This truncates: 2999 ms gives "2".
		return String.valueOf(millis / 1000);
	}

	/** An emoticon: its name (typed into a message) drawn as its picture of the given size. */
	public static SpannableString getExpression(Context context, int drawableId, String name, int[] size) {
		Drawable d = context.getResources().getDrawable(drawableId);
		// size[0] is the width and size[1] the height. The span covers the whole name, so the name
		// shows only as the picture.
		d.setBounds(0, 0, size[0], size[1]);
		SpannableString span = new SpannableString(name);
		span.setSpan(new ImageSpan(d), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	public static int getIndex(String[] array, String s) {
		// Gives -1 when s is not in the array.
		return Arrays.asList(array).indexOf(s);
	}

	public static boolean isRegularRptCode(String s, String regex) {
		// The whole string must match, not just a part of it.
		return s.matches(regex);
	}

	public static boolean isMobileNO(String s) {
		// Exactly 11 digits, starting with 1 and then 3–9. Spaces or a country prefix fail.
		return s != null && s.matches("1[3-9]\\d{9}");
	}

	public static boolean checkHttp(String s) {
		// The scheme is matched case-insensitively, and no whitespace is allowed anywhere in the
		// string.
		return s != null && s.matches("(?i)https?://\\S+");
	}

	/** Opens the dialer with the number. */
	public static void jumpPhone(Context context, String number) {
		// ACTION_DIAL only fills in the dialer, and the user still places the call, so no call
		// permission is needed.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static String getMd5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				// Two lowercase hex digits per byte, 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Java always provides MD5 and UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/** A picture file, decoded at most about 800 px on its long side. */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the size; no pixels are decoded.
		o.inJustDecodeBounds = true;
		decodeFile(path, o);
		// This uses integer division: 3000×2000 gives 3, and the decoder rounds that down to a
		// power of two, 2, giving 1500×1000. Anything under 1600 px on its long side is decoded at
		// full size.
		o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 800);
		o.inJustDecodeBounds = false;
		return decodeFile(path, o);
	}

	private static Bitmap decodeFile(String path, BitmapFactory.Options o) {
		try {
			InputStream in = new FileInputStream(path);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	public static int readPictureDegree(String path) {
		try {
			// Flipped and other orientations fall through to 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		// When the degree is 0, this may return the same bitmap, so the source must not be
		// recycled then.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** Saves the picture as a JPEG under the app's folder on external storage; returns its path. */
	public static String writeSD(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "wfp/images");
		dir.mkdirs();
		// The nanoTime part keeps two saves within the same second apart.
		File f = new File(dir, getCurrentTime_yyyyMMddHHmmss() + "_" + System.nanoTime() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even when writing failed.
		return f.getPath();
	}

	/** A file's content as Base64 text, null when it cannot be read. */
	public static String changBase64(String filePath) {
		try {
			InputStream in = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(Base64Coder.encodeLines(out.toByteArray()));
		} catch (IOException e) {
			return null;
		}
	}

	/** Downloads a picture (not on the main thread); null when it fails. */
	public static Bitmap getBitmap(String url) {
		// Any failure, including a call on the main thread, ends in null.
		try {
			InputStream in = new URL(url).openStream();
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 80, so transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return new String(Base64Coder.encodeLines(out.toByteArray()));
	}

	// ---- the "我" page and the profile screens

	/** Opens a web page in the app's web page screen. */
	public static void openWebView(Context context, String url) {
		context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url));
	}

	/** Tells the screens that the user's settings changed ("com.setup.usersetup", flag 100 = avatar). */
	public static void sendSetupChangeBroadcast(Context context, int flag) {
		context.sendBroadcast(new Intent("com.setup.usersetup").putExtra("flag", flag));
	}

	/** The same, to the "我" page's local receiver. */
	public static void sendSetupChangeBroadcastFragment(Context context, int flag) {
		android.support.v4.content.LocalBroadcastManager.getInstance(context)
				.sendBroadcast(new Intent("com.setup.usersetup").putExtra("flag", flag));
	}

	/** Server HTML text made fit for a TextView: line breaks kept, tags dropped. */
	public static String correctionErrorHtml(String html) {
		// "a<br/>b<p>c</p>" becomes "a\nbc". Entities such as &amp; are left as they are.
		return html == null ? "" : html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
	}

	// ---- feed page, post detail, merchant posts

	// Where the shop pages live: the Domain up to "/site/" (set by the post detail)
	public static String rootDomain;

	// The province and city of the last location fix (MyBaiduUtil) or pick (the city editors, SelectCityActivity)
	public static String mCurrentProviceName, mCurrentCityName;

	/** Stops a list's pull-to-refresh and load-more marks (before its rows change source). */
	public static void stop(CustomListView listView) {
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
	}

	/** A user's picture (or the placeholder) into the view. */
	public static void setPicToImageView(Context context, android.widget.ImageView imageView, String url) {
		// A url of only spaces also gets the placeholder.
		if (url == null || url.trim().length() == 0) {
			imageView.setImageResource(R.drawable.contact_picture_placeholder);
		} else {
			ImageLoaderFactory.getImageLoader(context).displayImage(url, imageView);
		}
	}

	private static android.telephony.TelephonyManager telephony(Context context) {
		return (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device id, "" where the phone does not give it. */
	public static String getIMEI(Context context) {
		// Without the permission, or where the system refuses it, this throws a SecurityException,
		// which becomes "".
		try {
			String s = telephony(context).getDeviceId();
			return s == null ? "" : s;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			String s = telephony(context).getSubscriberId();
			return s == null ? "" : s;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getNativePhoneNumber(Context context) {
		try {
			String s = telephony(context).getLine1Number();
			return s == null ? "" : s;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** 中国移动 / 中国联通 / 中国电信 from the IMSI, else the operator's own name. */
	public static String getProvidersName(Context context) {
		String imsi = getIMSI(context);
		// The IMSI starts with the country and network codes. An empty IMSI falls through to the
		// operator's name.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "中国移动";
		} else if (imsi.startsWith("46001")) {
			return "中国联通";
		} else if (imsi.startsWith("46003")) {
			return "中国电信";
		}
		// This may be "" when there is no SIM or network.
		return telephony(context).getNetworkOperatorName();
	}

	/** "WIFI", "MOBILE" or "" (no network). */
	public static String getNetType(Context context) {
		android.net.NetworkInfo info = ((android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Other network types give their own type name.
		return info == null ? "" : info.getTypeName();
	}
	/** Opens (true) or closes (false) the soft keyboard for the field. */
	public static void openCloseSoftKey(Context context, android.widget.EditText editText, boolean open) {
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (open) {
			imm.showSoftInput(editText, 0);
		} else {
			// This uses the field's window token, so it closes even when the field no longer has
			// focus.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/** The REST client of the logged-in session's Domain; its requests are logged under tag. */
	public static WPService getWpService(SessionManager session, String tag) {
		// Builds a new adapter on every call. LogLevel.NONE keeps Retrofit's own logging off.
		return new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
				.setRequestInterceptor(getRequestInterceptor("WPService Header: ", tag))
				.setEndpoint(session.getUserDetails().get("Domain")).build().create(WPService.class);
	}

	/** An interceptor that only logs each request, msg first. */
	public static RequestInterceptor getRequestInterceptor(final String msg, final String tag) {
		return new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				// Adds no headers; it only writes the request to the log.
				Log.d(tag, msg + request.toString());
			}
		};
	}

	/** The phone book: each contact with a number, its first number and first e-mail. */
	public static List<Contacts> fetchContactInformationV2(ContentResolver resolver) {
		Map<String, String> emails = new HashMap<String, String>();
		// With no sort order, "first" is whichever e-mail the provider returns first for that
		// contact.
		Cursor c = resolver.query(Email.CONTENT_URI, new String[] { Email.CONTACT_ID, Email.ADDRESS }, null, null, null);
		while (c != null && c.moveToNext()) {
			if (!emails.containsKey(c.getString(0))) {
				emails.put(c.getString(0), c.getString(1));
			}
		}
		if (c != null) {
			c.close();
		}
		// Keeps the cursor's order, with one entry per contact. Contacts without a number are left
		// out, and the e-mail is null when there is none.
		Map<String, Contacts> book = new LinkedHashMap<String, Contacts>();
		c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		while (c != null && c.moveToNext()) {
			if (!book.containsKey(c.getString(0))) {
				book.put(c.getString(0), new Contacts(c.getString(0), c.getString(1), c.getString(2), emails.get(c.getString(0))));
			}
		}
		if (c != null) {
			c.close();
		}
		return new ArrayList<Contacts>(book.values());
	}
}
