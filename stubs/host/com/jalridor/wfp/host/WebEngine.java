package com.jalridor.wfp.host;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's web engine for the app's WebViews (Robolectric's WebView loads nothing): a page the
 * app asks for is loaded as a WebView does it, with the client's onPageStarted, the page fetched
 * with the WebView's cookies, a history entry and onPageFinished; the page's "javascript:" calls on
 * its JavaScript interfaces are answered from the page (document.title, document.FORM.FIELD.value).
 * A tapped link goes to the client's shouldOverrideUrlLoading first, as on a device.
 */
@Implements(WebView.class)
public class WebEngine extends ShadowWebView {
	static final Pattern SCRIPT = Pattern.compile("javascript:window\\.(\\w+)\\.(\\w+)\\((.*)\\);?");
	static final Pattern LINK = Pattern.compile("<a href=\"([^\"]*)\">(.*?)</a>");

	private String pending, shown, html;
	private final List<String> scripts = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		if (url != null && url.startsWith("javascript:")) {
			// Here a javascript: URL waits for the next load and runs after onPageFinished; a
			// WebView runs it at once on the page already shown.
			scripts.add(url);
			return;
		}
		super.loadUrl(url);
		pending = url;
	}

	/**
	 * Loads the page the app asked for, or the one Back went to; returns its HTML, or null when
	 * there is nothing new to load.
	 */
	public static String load(WebView v) throws Exception {
		WebEngine e = Shadow.extract(v);
		String url = e.pending;
		boolean back = url == null && v.getUrl() != null && !v.getUrl().equals(e.shown);
		if (back) {
			url = v.getUrl();
		}
		if (url == null) {
			return null;
		}
		e.pending = null;
		WebViewClient c = e.getWebViewClient();
		if (c != null) {
			c.onPageStarted(v, url, null);
		}
		e.html = fetch(url);
		if (!back) {
			e.pushEntryToHistory(url);
		}
		e.shown = url;
		if (c != null) {
			c.onPageFinished(v, url);
		}
		for (String s : new ArrayList<String>(e.scripts)) {
			e.run(s);
		}
		e.scripts.clear();
		return e.html;
	}

	/** The URL of the page shown, or null. */
	public static String shown(WebView v) {
		return ((WebEngine) Shadow.extract(v)).shown;
	}

	/** The page shown (HTML), or null. */
	public static String page(WebView v) {
		return ((WebEngine) Shadow.extract(v)).html;
	}

	/** The links of the page shown: {href, text} each. */
	public static List<String[]> links(WebView v) {
		List<String[]> links = new ArrayList<String[]>();
		String html = page(v);
		Matcher m = LINK.matcher(html == null ? "" : html);
		while (m.find()) {
			links.add(new String[] { m.group(1).replace("&amp;", "&"), m.group(2) });
		}
		return links;
	}

	/** The page's text without tags, lines joined by " | ". */
	public static String text(WebView v) {
		String html = page(v);
		return html == null ? "" : html.replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]*>", " | ")
				.replaceAll("\\s*(\\|\\s*)+", " | ").replaceAll("^ \\| | \\| $", "");
	}

	/** A tap on a link of the page shown. */
	public static void tap(WebView v, String href) {
		WebEngine e = Shadow.extract(v);
		String url = URI.create(e.shown).resolve(href).toString();
		WebViewClient c = e.getWebViewClient();
		if (c == null || !c.shouldOverrideUrlLoading(v, url)) {
			v.loadUrl(url);
		}
	}

	void run(String script) throws Exception {
		Matcher m = SCRIPT.matcher(script);
		Object target = m.matches() ? getJavascriptInterface(m.group(1)) : null;
		if (target == null) {
			return;
		}
		String arg = value(m.group(3).trim());
		for (Method method : target.getClass().getDeclaredMethods()) {
			if (method.getName().equals(m.group(2)) && method.getParameterTypes().length == 1 && arg != null) {
				method.setAccessible(true);
				method.invoke(target, arg);
			}
		}
	}

	/** document.title, or document.FORM.FIELD.value: the value of input FIELD of form FORM. */
	String value(String expr) {
		Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
		if (expr.equals("document.title")) {
			return m.find() ? m.group(1) : "";
		}
		Matcher f = Pattern.compile("document\\.(\\w+)\\.(\\w+)\\.value").matcher(expr);
		if (!f.matches()) {
			return null;
		}
		Matcher form = Pattern.compile("(?s)<form name=\"" + f.group(1) + "\">(.*?)</form>").matcher(html);
		Matcher input = Pattern.compile("name=\"" + f.group(2) + "\" value=\"([^\"]*)\"")
				.matcher(form.find() ? form.group(1) : "");
		return input.find() ? input.group(1) : null;
	}

	static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		// The answer's Set-Cookie headers never reach CookieManager here, whereas a WebView stores
		// them for later requests.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
