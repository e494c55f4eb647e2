/*
 * Robolectric tests that drive the app from its login screen into the main screen, then exercise
 * the shop and assist web views, the pay screen, the standalone web page screen, sharing and
 * scanning. Each test gets its own BackendServer with one user, a ShopApi over it whose log lists
 * served pages with their user and pay answers, and a pay task set to answer unpaid. Helpers poll
 * with await. shows keeps calling WebEngine.load until the shown URL holds a part, then idles the
 * main looper so page-driven UI work runs. Tests check the page bar, which is the web view's
 * grandparent, and also check started intents, toasts and the server log.
 */
package com.jalridor.wfp;

import static com.jalridor.wfp.ChatTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.PayActivity;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalridor.wfp.fragment.AssistFragment;
import com.jalridor.wfp.fragment.WeiYingGouFragment;
import com.jalridor.wfp.host.WebEngine;
import com.jalridor.wfp.server.BackendServer;
import com.jalridor.wfp.server.ShopApi;
import com.jalridor.wfpapk.R;
import com.special.ResideMenu.WebActivity;
import com.zf.myzxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** The shop and assist web pages, paying and the web page screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebEngine.class)
public class ShopTest {
	/**
	 * Shared with shadowOf(app) to read started activities, the latest popup and the connectivity
	 * service.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private BackendServer server;
	private ShopApi shop;
	private ChatNewActivity main;

	@Before
	public void setUp() {
		// setUp builds a new server, user and ShopApi for every test, and tearDown stops that
		// server.
		server = BackendServer.start(0);
		server.addUser("alice", "secret");
		shop = ShopApi.of(server);
		// Payments answer unpaid unless a test switches this, as
		// payingAnOrderReportsWhatThePayServiceAnswered does halfway through.
		PayTask.answerPaid(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in (or, without a password, goes in as a guest with 体验) and opens the main screen. */
	private void start(String user, String password) throws Exception {
		// setup() takes the activity through create, start and resume, so its views can be found
		// and clicked at once.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.domain)).setText(server.domain());
		if (password == null) {
			login.findViewById(R.id.textView_tiyan).performClick();
		} else {
			signIn(login, user, password);
		}
		// A one-element array lets the lambda store the intent, since a lambda can only capture
		// effectively final locals.
		final Intent[] next = new Intent[1];
		// Polls until the login screen starts its next activity, then builds the main screen from
		// that intent so it receives the login's extras.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		main = Robolectric.buildActivity(ChatNewActivity.class, next[0]).setup().get();
	}

	private static void signIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
	}

	/** Lets the web view load until it shows a page whose URL holds the given part. */
	private static void shows(WebView v, String part) throws Exception {
		await(() -> {
			// Each poll lets the engine advance; shown is null-checked because nothing is shown
			// before the first load.
			WebEngine.load(v);
			return WebEngine.shown(v) != null && WebEngine.shown(v).contains(part);
		});
		// Runs tasks the page queued on the main looper, such as bar changes, before the caller
		// inspects the views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void link(WebView v, String text) {
		// Each link is a pair of URL and text; the first whose text contains the given text is
		// tapped, and the failure message carries the page text.
		for (String[] l : WebEngine.links(v)) {
			if (l[1].contains(text)) {
				WebEngine.tap(v, l[0]);
				return;
			}
		}
		throw new AssertionError("no link " + text + " on " + WebEngine.text(v));
	}

	private void assertServed(String path, String user) {
		// List.contains needs a whole entry, e.g. path "mall/index.html" and user "alice" must
		// match "/statichtml/bjmovie01/estores/mall/index.html alice" exactly.
		assertTrue(shop.log().toString(), shop.log().contains("/statichtml/bjmovie01/estores/" + path + " " + user));
	}

	private static boolean shown(View root, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Picks an entry of the "more" popup of the page. */
	private void more(View page, String entry) {
		page.findViewById(R.id.ll_more).performClick();
		// The click opens a popup whose content view is the list of entries, matched below by
		// their exact text.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ViewGroup list = (ViewGroup) popup.getContentView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i)).getText().toString().equals(entry)) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	private Intent started(Class<?> c) throws Exception {
		final Intent[] next = new Intent[1];
		// Started intents of other classes, and those without a component, are taken off the queue
		// and skipped until one for the given class appears.
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
				&& next[0].getComponent() != null && next[0].getComponent().getClassName().equals(c.getName()));
		return next[0];
	}

	@Test
	public void shopPageFollowsItsBarAndGoesBack() throws Exception {
		start("alice", "secret");
		// The fragment's web view is read from a static field, and the page bar is its
		// grandparent.
		WebView v = WeiYingGouFragment.video_webview;
		View page = (View) v.getParent().getParent();
		shows(v, "estores/mall/index.html");
		assertServed("mall/index.html", "alice");
		// The home page shows scan and search but no "more" button.
		assertTrue(shown(page, R.id.iv_scan) && shown(page, R.id.ll_search_firstPage) && !shown(page, R.id.ll_more));

		link(v, "电影票 2D");
		shows(v, "Goods/detail?id=1");
		// A detail page swaps the bar to back plus "more" and takes its title from the tapped
		// goods.
		assertTrue(shown(page, R.id.iv_back) && shown(page, R.id.ll_more) && !shown(page, R.id.iv_scan));
		assertEquals("电影票 2D", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

		more(page, "购物车");
		shows(v, "Cart/Cartlist.html");
		assertServed("Home/Cart/Cartlist.html", "alice");
		// Back walks the web view's own history and reports the key as handled.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shows(v, "Goods/detail?id=1");
		more(page, "首页");
		shows(v, "mall/index.html");

		page.findViewById(R.id.ll_search_firstPage).performClick();
		shows(v, "estores/Home/Search");
		link(v, "电影票 3D");
		shows(v, "Goods/detail?id=2");
		more(page, "信息");
		shows(v, "Home/Message");

		more(page, "首页");
		shows(v, "mall/index.html");
		link(v, "爆米花小铺");
		shows(v, "Store/index?id=2");
		// A store page shows the store type bar in place of a title.
		assertTrue(shown(page, R.id.ll_storetype) && !shown(page, R.id.tv_title));
		page.findViewById(R.id.ll_searchStore).performClick();
		shows(v, "Store/search?id=2");
		// This back press is checked by the page it returns to, not by its return value.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shows(v, "Store/index?id=2");
		page.findViewById(R.id.ll_type).performClick();
		shows(v, "Store/category?id=2");
		assertTrue(WebEngine.text(v).contains("可乐 中杯"));
	}

	@Test
	public void noNetworkShowsTheNoNetViewUntilItComesBack() throws Exception {
		start("alice", "secret");
		WebView v = WeiYingGouFragment.video_webview;
		View page = (View) v.getParent().getParent();
		shows(v, "mall/index.html");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// The original network info is kept so it can be restored; a null active network means
		// offline.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		link(v, "电影票 2D");
		shows(v, "Goods/detail?id=1");
		// Offline, the URL still changes but the no-net view replaces the web view container.
		assertTrue(shown(page, R.id.ll_noweb) && !shown(page, R.id.ll_webview));

		shadowOf(cm).setActiveNetworkInfo(net);
		// Clicking the no-net view retries; the poll loads until the web view container is shown
		// again.
		page.findViewById(R.id.ll_noweb).performClick();
		await(() -> {
			WebEngine.load(v);
			return shown(page, R.id.ll_webview);
		});
		assertTrue(!shown(page, R.id.ll_noweb));
	}

	@Test
	public void assistPageLoadsItsStartPageWithItsOwnMenu() throws Exception {
		start("alice", "secret");
		// Switching to the assist tab makes its fragment's static web view available.
		main.findViewById(R.id.tab_assist).performClick();
		WebView v = AssistFragment.video_webview;
		View page = (View) v.getParent().getParent();
		shows(v, "Home/Assist/index");
		assertServed("Home/Assist/index", "alice");
		// Unlike the shop home page, the assist start page already shows "more" and back.
		assertTrue(shown(page, R.id.ll_more) && shown(page, R.id.iv_back));
		more(page, "信息");
		shows(v, "Home/Message");
		more(page, "首页");
		shows(v, "Home/Assist/index");

		link(v, "影城旗舰店");
		shows(v, "Store/index?id=1");
		page.findViewById(R.id.ll_searchStore).performClick();
		shows(v, "Store/search?id=1");
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shows(v, "Store/index?id=1");
		page.findViewById(R.id.ll_type).performClick();
		shows(v, "Store/category?id=1");
	}

	/** A guest's page asks for a log-in; after it the page loads again, now with the user's session. */
	private void logInFromPage(WebView v, String from, String page) throws Exception {
		shows(v, page);
		// The page is first served to the guest session.
		assertServed(page, "guest");
		link(v, "登录");
		Intent login = started(LoginActivity.class);
		// The from extra names the fragment that asked; the two callers pass "WeiYingGouFragment"
		// and "assistFragment".
		assertEquals(from, login.getStringExtra("from"));
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		signIn(screen, "alice", "secret");
		// The login screen must finish before the page is reloaded.
		await(() -> screen.isFinishing());
		// The reload runs asynchronously, so this polls until the same page is logged for alice.
		await(() -> {
			WebEngine.load(v);
			return shop.log().contains("/statichtml/bjmovie01/estores/" + page + " alice");
		});
	}

	/** Taps the link of the page that holds the given text, with its bar parameters cut short. */
	private static void oddLink(WebView v, String text) {
		for (String[] l : WebEngine.links(v)) {
			if (l[1].contains(text)) {
				// A link ending "&navbar=goods&endappi" would be tapped as ending
				// "&navbar=goods&share", with no end marker.
				WebEngine.tap(v, l[0].replace("&endappi", "&share"));
				return;
			}
		}
		throw new AssertionError("no link " + text);
	}

	@Test
	public void shopPageTakesALinkWithoutEndMarkerOrValue() throws Exception {
		start("alice", "secret");
		WebView v = WeiYingGouFragment.video_webview;
		View page = (View) v.getParent().getParent();
		shows(v, "mall/index.html");
		oddLink(v, "电影票 2D");
		shows(v, "Goods/detail?id=1");
		assertTrue(shown(page, R.id.iv_back) && shown(page, R.id.ll_more));
	}

	@Test
	public void assistPageTakesALinkWithoutEndMarkerOrValue() throws Exception {
		start("alice", "secret");
		main.findViewById(R.id.tab_assist).performClick();
		WebView v = AssistFragment.video_webview;
		View page = (View) v.getParent().getParent();
		shows(v, "Home/Assist/index");
		oddLink(v, "影城旗舰店");
		shows(v, "Store/index?id=1");
		assertTrue(shown(page, R.id.ll_storetype));
	}

	@Test
	public void leavingAFullScreenVideoShowsThePagesAgain() throws Exception {
		start("alice", "secret");
		// The requested orientation must be the same after each custom view is hidden.
		int orientation = main.getRequestedOrientation();
		for (WebView v : new WebView[] { WeiYingGouFragment.video_webview, AssistFragment.video_webview }) {
			WebChromeClient chrome = shadowOf(v).getWebChromeClient();
			// Showing a full-screen custom view hides the web view until onHideCustomView.
			chrome.onShowCustomView(new View(main), () -> {});
			assertEquals(View.GONE, v.getVisibility());
			chrome.onHideCustomView();
			assertEquals(View.VISIBLE, v.getVisibility());
			assertEquals(orientation, main.getRequestedOrientation());
		}
	}

	@Test
	public void guestLogsInFromTheShopPage() throws Exception {
		// A null password makes start take the guest path through 体验.
		start(null, null);
		WebView v = WeiYingGouFragment.video_webview;
		shows(v, "mall/index.html");
		assertServed("mall/index.html", "guest");
		link(v, "购物车");
		// The cart page of a guest asks for a log-in.
		logInFromPage(v, "WeiYingGouFragment", "Home/Cart/Cartlist.html");
	}

	@Test
	public void guestLogsInFromTheAssistPage() throws Exception {
		start(null, null);
		main.findViewById(R.id.tab_assist).performClick();
		logInFromPage(AssistFragment.video_webview, "assistFragment", "Home/Assist/index");
	}

	@Test
	public void chatWithTheShopOpensTheStoreChat() throws Exception {
		start("alice", "secret");
		WebView v = WeiYingGouFragment.video_webview;
		shows(v, "mall/index.html");
		link(v, "爆米花 大桶");
		shows(v, "Goods/detail?id=3");
		link(v, "联系客服");
		Intent chat = started(ChatActivity.class);
		// appid, title and content come from the goods page's contact link.
		assertEquals("7", chat.getStringExtra("appid"));
		assertEquals("客服", chat.getStringExtra("actionbar_name"));
		assertEquals("爆米花 大桶", chat.getStringExtra("htmlContent"));
		// Only a non-empty recipient is required.
		assertTrue(chat.getStringExtra("to").length() > 0);
	}

	/** Buys the first goods of the home page and pays its order on the pay screen; returns the order page. */
	private void pay(WebView v, String link) throws Exception {
		link(v, link);
		Intent intent = started(PayActivity.class);
		// The judge extra names the caller, here "weiyinggoufragment"; the web page screen passes
		// "webActivity".
		assertEquals("weiyinggoufragment", intent.getStringExtra("judge"));
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		assertEquals("SN000001", ((TextView) screen.findViewById(R.id.tv_ordersn)).getText().toString());
		// Order SN000001 costs ￥35.00, the price of the 2D ticket.
		assertEquals("￥35.00", ((TextView) screen.findViewById(R.id.tv_total)).getText().toString());
		screen.findViewById(R.id.btn_pay).performClick();
		// The pay screen finishes once the pay task answers, then the web view moves to the order
		// list.
		await(() -> screen.isFinishing());
		shows(v, "Cart/orderlist");
	}

	@Test
	public void payingAnOrderReportsWhatThePayServiceAnswered() throws Exception {
		start("alice", "secret");
		WebView v = WeiYingGouFragment.video_webview;
		shows(v, "mall/index.html");
		link(v, "电影票 2D");
		shows(v, "Goods/detail?id=1");
		link(v, "加入购物车");
		shows(v, "Cart/add?id=1");
		link(v, "提交订单");
		shows(v, "Cart/order?");
		pay(v, "去付款");
		// With answerPaid(false) the toast says unpaid, the server logs it and the order stays
		// 待付款.
		assertEquals("订单未支付", ShadowToast.getTextOfLatestToast());
		assertTrue(shop.log().contains("pay SN000001 unpaid"));
		assertTrue(WebEngine.text(v), WebEngine.text(v).contains("SN000001 电影票 2D ￥35.00 待付款"));

		// Paying the same order SN000001 again now succeeds and the list shows 已付款.
		PayTask.answerPaid(true);
		pay(v, "去付款");
		assertTrue(shop.log().contains("pay SN000001 paid"));
		assertTrue(WebEngine.text(v).contains("SN000001 电影票 2D ￥35.00 已付款"));
	}

	@Test
	public void webPageScreenLoadsTheOrdersWithTheSessionAndPays() throws Exception {
		start("alice", "secret");
		WebView shopView = WeiYingGouFragment.video_webview;
		shows(shopView, "mall/index.html");
		link(shopView, "电影票 2D");
		shows(shopView, "Goods/detail?id=1");
		link(shopView, "加入购物车");
		shows(shopView, "Cart/add?id=1");
		link(shopView, "提交订单");
		shows(shopView, "Cart/order?");
		main.findViewById(R.id.tab_me).performClick();
		// The 我的订单 entry of the me tab opens the web page screen with its bar hidden.
		MeTest.tap(main.findViewById(R.id.listView_personinfo), "我的订单");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, started(WebActivity.class)).setup().get();
		assertEquals(View.GONE, web.findViewById(R.id.ll_bar).getVisibility());
		WebView v = (WebView) web.findViewById(R.id.webView1);
		shows(v, "estores/Home/Cart/Orderlist");
		assertServed("Home/Cart/Orderlist", "alice");
		assertTrue(WebEngine.text(v).contains("SN000001 电影票 2D ￥35.00 待付款"));

		link(v, "去付款");
		Intent intent = started(PayActivity.class);
		// Coming from the web page screen, the judge extra is "webActivity".
		assertEquals("webActivity", intent.getStringExtra("judge"));
		PayActivity screen = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		screen.findViewById(R.id.btn_pay).performClick();
		await(() -> screen.isFinishing());
		await(() -> {
			WebEngine.load(v);
			List<String> log = shop.log();
			// Only the latest log entry counts, so the order list must be requested again after
			// paying, not just served earlier.
			return log.get(log.size() - 1).equals("/statichtml/bjmovie01/estores/Home/Cart/Orderlist alice");
		});
		assertTrue(shop.log().contains("pay SN000001 unpaid"));
	}

	@Test
	public void merchantPagesShowTheBackBar() throws Exception {
		start("alice", "secret");
		// Builds a store URL on the test server's domain, with navbar parameters between beginappi
		// and endappi.
		String url = server.domain().replace("site/public", "estores/Home/Store/index?id=1&beginappi&navbar=stores&endappi");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
				.putExtra("from", "MerchantsPush").putExtra("url", url)).setup().get();
		// Opened from MerchantsPush, the screen shows its back bar; back_actionBar finishes it.
		assertEquals(View.VISIBLE, web.findViewById(R.id.ll_bar).getVisibility());
		shows((WebView) web.findViewById(R.id.webView1), "Store/index?id=1");
		assertServed("Home/Store/index", "alice");
		web.findViewById(R.id.back_actionBar).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void webPageScreenTakesAUrlWithoutEndMarkerOrValue() throws Exception {
		start("alice", "secret");
		String url = server.domain().replace("site/public", "estores/Home/Store/index?id=1&beginappi&navbar=stores&share");
		// The start URL has its end marker, but the URL tapped below ends at "&share" without one.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
				.putExtra("url", url + "&endappi")).setup().get();
		WebView v = (WebView) web.findViewById(R.id.webView1);
		shows(v, "Store/index?id=1");
		// Tapping the same URL with id=2 must still load the other store with alice's session.
		WebEngine.tap(v, url.replace("id=1", "id=2"));
		shows(v, "Store/index?id=2");
		assertServed("Home/Store/index", "alice");
	}

	@Test
	public void shareSendsThePageThroughTheChooser() throws Exception {
		start("alice", "secret");
		WebView v = WeiYingGouFragment.video_webview;
		shows(v, "mall/index.html");
		link(v, "电影票 2D");
		shows(v, "Goods/detail?id=1");
		more((View) v.getParent().getParent(), "分享");
		// Sharing starts a chooser that wraps an ACTION_SEND intent.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void scanDecodesThePictureOfACode() throws Exception {
		start("alice", "secret");
		WebView v = WeiYingGouFragment.video_webview;
		shows(v, "mall/index.html");
		((View) v.getParent().getParent()).findViewById(R.id.iv_scan).performClick();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, started(CaptureActivity.class))
				.setup().get();
		// The scan screen asks for a picture through ACTION_PICK, and its result is fed back
		// below.
		Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The URL is encoded as a 200 by 200 QR code.
		BitMatrix m = new QRCodeWriter().encode("http://127.0.0.1/goods?id=1", BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// Set modules become black (0) and the rest white (0xFFFFFF).
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// The picture goes to a temp PNG file, which is handed back as the picked image's URI.
		File f = File.createTempFile("qrcode", ".png");
		ImageIO.write(img, "png", f);
		shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// The decoded text comes back under "result", and the scan screen finishes.
		assertEquals("http://127.0.0.1/goods?id=1", shadowOf(scan).getResultIntent().getStringExtra("result"));
		assertTrue(scan.isFinishing());
	}
}
