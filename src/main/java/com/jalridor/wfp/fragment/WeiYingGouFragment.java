/*
 * Hosts a shopping web site in a fragment's WebView and drives a native title bar, payment, chat,
 * login and fullscreen video from the URLs and pages it loads. Each navigation passes through
 * HelloWebViewClient, which strips '#', parses bar parameters from the URL into a fresh BarInfo,
 * and then either reroutes the load through handleUrl (session cookie, login redirect, session-id
 * suffix) or lets the WebView carry on. handleBarInfo toggles the title-bar views and rebuilds the
 * overflow popup for the page type. Page JavaScript calls back through the local_obj bridge, and
 * those calls are relayed to myHandler for UI work. initRestService must run before any cookie or
 * URL work, because it fills session, endpoint, url_str and root_url, which the rest of the class
 * reads.
 */
package com.jalridor.wfp.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.PayActivity;
import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.LoginActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.register.ActionItem;
import com.jalridor.wfpapk.R;
import com.zf.myzxing.CaptureActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements DoneListener so that onCreateView can register it as PayActivity.payListener; only
 * the no-argument jobDone() does any work here.
 */
public class WeiYingGouFragment extends Fragment implements View.OnClickListener,
		DoneListener
{

	Activity activity;
	CookieManager cookieManager;

	private String url_str;

	/**
	 * Becomes true once handleUrl has set a session cookie for a URL; startToLogin resets it to
	 * false, and LoadWebViewTask reads it to decide whether to set the cookie itself.
	 */
	private Boolean isSetSessionCookie = false;

	/**
	 * Prefix of endpoint up to and including "/bjmovie01/". It stays null when endpoint is null,
	 * and cart, search and store URLs are built by appending to it.
	 */
	private String root_url;

	private SessionManager session;
	private String endpoint, sessionId;
	/**
	 * Static, so it is shared by every instance of this fragment; onDestroy clears it only if it
	 * still refers to that fragment's own view.
	 */
	public static WebView video_webview;
	private FrameLayout video_view;
	public String title;

	private LinearLayout ll_searchStore, ll_type, ll_noweb;
	private ImageView iv_scan, iv_back, iv_search, iv_more, iv_logo, iv_divide,
			iv_noweb;
	private TextView tv_title, tv_temp;
	private LinearLayout ll_storetype, ll_more, ll_webview, ll_search_firstPage,
			ll_search;

	private WebViewWeiYingGouTitlePopup titlePopup;

	/**
	 * Message codes for myHandler; only CHANGETITLE and IN_ILIPAY_PAGE have cases there, and the
	 * other codes fall to default.
	 */
	public static final int CHANGETITLE = 1;
	/**
	 * The two store URLs are filled by the JavaScript bridge after a "stores" page finishes and
	 * stay null until then; the bar buttons ll_searchStore and ll_type load them.
	 */
	private String storesCategoryUrl, storesSearchUrl, tempUrl;
	public static final int STORECATEGORY = 2;
	public static final int STORESSEARCH = 3;
	public static final int IN_ILIPAY_PAGE = 4;
	private View parentView;
	private Boolean flag;

	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private View xCustomView;
	private xWebChromeClient xwebchromeclient;

	private ProgressDialog progressDialog;

	/**
	 * Set to false while a fullscreen custom view is shown and back to true when it is hidden.
	 */
	public Boolean islandport = true;

	/**
	 * Replaced by a new instance on every getBarInfoFromUrl call, so it always describes the most
	 * recently parsed URL.
	 */
	private BarInfo barInfo;

	private Boolean isFirstLoad = true;
	/**
	 * Payment parameters taken from a pay action URL or from the bridge; checked() launches
	 * payment only when all three are non-null.
	 */
	private String goodsOrderNum;
	private String goodsSumPrice;
	private String subject;

	/**
	 * Set by the network broadcast; while false, onPageStarted skips the progress dialog.
	 */
	private Boolean hasNet = true;
	/**
	 * URL of the last page that started loading; tapping the no-network panel reloads it through
	 * handleUrl.
	 */
	private String oldUrl;
	private String preUrl = "";
	private String requestDomain;

	/**
	 * Stores pos in the arguments under "position"; the fragment is otherwise created with its
	 * default state.
	 */
	public static Fragment instantiation(int pos)
	{
		WeiYingGouFragment fragment = new WeiYingGouFragment();
		Bundle data = new Bundle();
		data.putInt("position", pos);
		fragment.setArguments(data);
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		try
		{

			// The whole setup runs inside one try, so an exception part way through still returns
			// the inflated view, with whatever was wired up before the failure.
			parentView = inflater.inflate(R.layout.fragment_weiyinggou,
					container, false);

			// Must come first: it sets activity, session and endpoint, which setSessionCookie and
			// every later step rely on.
			initRestService();
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			Boolean noCookie = activity.getIntent().getBooleanExtra("noCookie",
					false);

			// The cookie is set only on a fresh creation and only when the host intent lacks a
			// true "noCookie" extra.
			if (savedInstanceState == null && !noCookie)
			{
				setSessionCookie(url_str);
			}

			// Registers this fragment with PayActivity as its listener.
			PayActivity.payListener = this;

			
			progressDialog = new ProgressDialog(activity);

			ll_noweb = (LinearLayout) parentView.findViewById(R.id.ll_noweb);
			iv_noweb = (ImageView) parentView.findViewById(R.id.iv_noweb);
			ll_noweb.setOnClickListener(this);

			ll_webview = (LinearLayout) parentView.findViewById(R.id.ll_webview);
			iv_logo = (ImageView) parentView.findViewById(R.id.iv_logo);
			iv_divide = (ImageView) parentView.findViewById(R.id.iv_divide);
			tv_title = (TextView) parentView.findViewById(R.id.tv_title);
			iv_scan = (ImageView) parentView.findViewById(R.id.iv_scan);
			ll_search_firstPage = (LinearLayout) parentView
					.findViewById(R.id.ll_search_firstPage);
			iv_back = (ImageView) parentView.findViewById(R.id.iv_back);
			iv_search = (ImageView) parentView.findViewById(R.id.iv_search);
			ll_search = (LinearLayout) parentView.findViewById(R.id.ll_search);
			iv_more = (ImageView) parentView.findViewById(R.id.iv_more);
			ll_more = (LinearLayout) parentView.findViewById(R.id.ll_more);
			ll_storetype = (LinearLayout) parentView
					.findViewById(R.id.ll_storetype);
			ll_searchStore = (LinearLayout) parentView
					.findViewById(R.id.ll_searchStore);
			ll_type = (LinearLayout) parentView.findViewById(R.id.ll_type);


			ll_searchStore.setOnClickListener(barClickListener);
			ll_type.setOnClickListener(barClickListener);

			iv_scan.setOnClickListener(barClickListener);
			ll_search_firstPage.setOnClickListener(barClickListener);
			iv_back.setOnClickListener(barClickListener);
			iv_search.setOnClickListener(barClickListener);
			iv_more.setOnClickListener(barClickListener);
			ll_more.setOnClickListener(barClickListener);


			tv_temp = (TextView) parentView.findViewById(R.id.tv_temp);
			tv_temp.setVisibility(View.GONE);

			video_webview = (WebView) parentView
					.findViewById(R.id.video_webview);
			video_view = (FrameLayout) parentView.findViewById(R.id.video_view);

			setWebViewSettings();

			// Exposes JsHandler to page scripts as window.local_obj; the scripts injected in
			// onPageFinished call it by that name.
			video_webview.addJavascriptInterface(new JsHandler(), "local_obj");
			xwebchromeclient = new xWebChromeClient();
			video_webview.loadUrl(url_str);

			video_webview.setWebViewClient(new HelloWebViewClient());
			video_webview.setWebChromeClient(xwebchromeclient);
			
			// Together with LOAD_NO_CACHE in setWebViewSettings, this makes pages load from the
			// network rather than the cache.
			video_webview.clearCache(true);
			


		} catch (Exception e)
		{
			e.getMessage();
		}

		return parentView;
	}

	/**
	 * Handles HTML5 fullscreen (for example, video) by swapping the WebView for the page's custom
	 * view inside video_view and forcing landscape while it is shown.
	 */
	public class xWebChromeClient extends WebChromeClient
	{
		private Bitmap xdefaltvideo;
		private View xprogressvideo;
		private int xOldOrientation;


		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback)
		{
			// The orientation is saved only when no custom view is showing, so a second call
			// cannot overwrite the orientation that onHideCustomView restores.
			if (xCustomView == null)
				xOldOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			video_webview.setVisibility(View.GONE);
			// If a custom view is already shown, the new one is declined at once through its
			// callback and nothing is added.
			if (xCustomView != null)
			{
				callback.onCustomViewHidden();
				return;
			}
			video_view.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			video_view.setVisibility(View.VISIBLE);

			islandport = false;

		}

		@Override
		public void onHideCustomView()
		{
			// Acts as a no-op when nothing is showing, which lets hideCustomView be called without
			// first checking inCustomView.
			if (xCustomView == null)
			{
				return;
			}
			activity.setRequestedOrientation(xOldOrientation);
			xCustomView.setVisibility(View.GONE);
			video_view.removeView(xCustomView);
			xCustomView = null;
			video_view.setVisibility(View.GONE);
			// Tells the WebView that the custom view is gone; the callback was stored by
			// onShowCustomView.
			xCustomViewCallback.onCustomViewHidden();
			video_webview.setVisibility(View.VISIBLE);

			islandport = true;
		}
	}

	/**
	 * JavaScript must stay enabled, because the local_obj bridge, the title injection and the
	 * store URL lookups all run as page scripts.
	 */
	public void setWebViewSettings()
	{
		

		WebSettings ws = video_webview.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		ws.setUseWideViewPort(true);					
		ws.setLoadWithOverviewMode(true);
		ws.setSavePassword(true);
		ws.setSaveFormData(true);

		ws.setJavaScriptEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

		// Every load bypasses the HTTP cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);
		ws.setPluginState(WebSettings.PluginState.ON);

		ws.setDefaultTextEncodingName("utf-8");

		ws.setSupportZoom(true);

		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);

	}

	/**
	 * Runs on a worker thread started from shouldOverrideUrlLoading and hands the launch of the
	 * payment screen to myHandler, so that the activity is started from the handler's thread.
	 */
	public void checked()
	{
		if (goodsSumPrice != null && goodsOrderNum != null && subject != null)
		{
			flag = false;
			Message msg = new Message();
			msg.what = IN_ILIPAY_PAGE;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the fragment; the bridge and checked() post to it from other threads.
	 */
	Handler myHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case CHANGETITLE:

				// title was written by JsHandler.changeTitle just before this message was posted.
				tv_title.setText(title);
				tv_title.setTextColor(Color.BLACK);

				break;

			case IN_ILIPAY_PAGE:
				// Passes the three payment values that checked() required to be non-null, plus a
				// "judge" marker that identifies this fragment as the caller.
				Intent intent = new Intent(activity, PayActivity.class);
				intent.setClass(activity, PayActivity.class);
				intent.putExtra("goodsOrderNum", goodsOrderNum);
				intent.putExtra("goodsSumPrice", goodsSumPrice);
				intent.putExtra("subject", subject);
				intent.putExtra("judge", "weiyinggoufragment");
				activity.startActivity(intent);

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * True while a fullscreen custom view from xWebChromeClient is on screen.
	 */
	public boolean inCustomView()
	{

		return xCustomView != null;
	}


	public void hideCustomView()
	{

		xwebchromeclient.onHideCustomView();
	}

	/**
	 * Parsed form of the parameters carried in a URL: key=value pairs go into hmAction (action,
	 * subject, total, ordersn, docId, msubject, navbar), "ico" values split on '-' go into alIco,
	 * and type selects the title-bar layout.
	 */
	static class BarInfo
	{
		public HashMap<String, String> hmAction = new HashMap<String, String>();
		public String type;
		public ArrayList<String> alIco = new ArrayList<String>();
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// this page's own view: a newer page may hold the shared field by now
			WebView own = (WebView) parentView.findViewById(R.id.video_webview);
			own.stopLoading();
			own.destroy();
			// Clears the shared static only when no newer instance has replaced it, so that
			// instance keeps a live WebView.
			if (video_webview == own)
				video_webview = null;
		} catch (Exception e)
		{
		}

		super.onDestroy();
	}

	/**
	 * Created by setSessionCookie and remains null until then; onResume and onStop only touch it
	 * when it is set.
	 */
	CookieSyncManager csm;

	@Override
	public void onStop()
	{
		if (csm != null)
			csm.stopSync();
		super.onStop();
	}

	@Override
	public void onPause()
	{
		// Pairs with registBroadcast in onResume, so the receiver exists only while the fragment
		// is resumed; nulling it makes a second onPause do nothing.
		if (mItemViewListClickReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		if (csm != null)
			csm.sync();

		registBroadcast();
		super.onResume();
	}

	/**
	 * Returns true when the back key was used to go back in the WebView history, and false when
	 * the caller should handle it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if ((keyCode == KeyEvent.KEYCODE_BACK) && video_webview.canGoBack())
		{
			video_webview.goBack();

			return true;
		}

		return false;

	}

	private class HelloWebViewClient extends WebViewClient
	{
		/**
		 * The URL is parsed with handleUrl set to true, so the title bar is updated before the
		 * routing decision. If there is no "action" parameter, or the action is anything other
		 * than pay or chat, the load goes through handleUrl and true is returned so the WebView
		 * does not load it itself. Pay and chat URLs, and a blank action, fall through to the
		 * default behaviour.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			try
			{
				

				
				url = url.replace("#", "");
				

				// Disabled until onPageFinished enables it again.
				view.setEnabled(false);

				getBarInfoFromUrl(url, true);


				// Example: "h/x?beginappi&action=pay&subject=s&total=9&ordersn=1&endappi" yields
				// all three pay values, so a thread calls checked() and the payment screen opens.
				// If any of them is missing or blank, nothing is started.
				if (barInfo.hmAction.get("action") != null)
				{

					String tempAction = barInfo.hmAction.get("action");

					Boolean paramPass = true;

					if (tempAction != null && tempAction.trim().length() > 0)
					{
						// For chat, the chat screen was already opened by handleBarInfo during
						// getBarInfoFromUrl above.
						if ((tempAction.equals("pay")) || tempAction.equals("chat"))
						{

							if (tempAction.equals("pay"))
							{
								subject = barInfo.hmAction.get("subject");
								if (subject == null || subject.trim().length() == 0)
								{
									paramPass = false;
								}

								goodsSumPrice = barInfo.hmAction.get("total");
								if (goodsSumPrice == null || goodsSumPrice.trim().length() == 0)
								{
									paramPass = false;
								}
								
								goodsOrderNum = barInfo.hmAction.get("ordersn");
								if (goodsOrderNum == null || goodsOrderNum.trim().length() == 0)
								{
									paramPass = false;
								}
								

								if (paramPass)
								{
									Thread t1 = new Thread(new Runnable()
									{
										@Override
										public void run()
										{

											checked();
										}
									});
									t1.start();
								}
							}


						} else
						{

							handleUrl(video_webview, url, sessionId);
							return true;
						}
					}
				} else
				{
					handleUrl(video_webview, url, sessionId);
					return true;
				}


				

			} catch (Exception e)
			{
				e.getMessage();
			}

			return super.shouldOverrideUrlLoading(view, url);

		}

		/**
		 * Records the URL for a later retry, shows the loading text and, when the network is up, a
		 * progress dialog, then parses the URL with handleUrl set to true so the bar matches the
		 * new page.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			oldUrl = url;
			
			tv_title.setText("加载中...");
			
			AndroidMethod.checkUrl(url, false);
			
			

			if(hasNet)
			{
				progressDialog.setMessage("数据加载中，请稍后。。。");
				progressDialog.show();
			}

			view.setEnabled(false);
			
			url = url.replace("#", "");
			
			getBarInfoFromUrl(url, true);

			super.onPageStarted(view, url, favicon);

		}

		public void onPageFinished(WebView view, String url)
		{
			// Reset at the end of each page load; nothing else in this class reads it.
			overrideUrlSwitch = 0;

			// Asks the page for document.title through the bridge; changeTitle then posts
			// CHANGETITLE so the title text is set on the handler's thread.
			String js = "javascript:window.local_obj.changeTitle(document.title);";
			view.loadUrl(js);

			url = url.replace("#", "");
			
			// Parsed with handleUrl set to false: this only refreshes barInfo for the type check
			// below and leaves the bar views and popup unchanged.
			getBarInfoFromUrl(url, false);

			// Only "stores" pages are asked for their store URLs, which are read from the page's
			// appiUrl form.
			if (barInfo != null && barInfo.type != null
					&& barInfo.type.equals("stores"))
			{
				js = "javascript:window.local_obj.getStoresCategory(document.appiUrl.urlStoresSearch.value);";
				view.loadUrl(js);

				js = "javascript:window.local_obj.getStoresSearch(document.appiUrl.urlStoresCategory.value);";
				view.loadUrl(js);

			}


			if ((progressDialog != null) && (progressDialog.isShowing()))
			{
				progressDialog.dismiss();
			}
			view.setEnabled(true);
			
			

			super.onPageFinished(view, url);
			
			
		}
	}


	/**
	 * Saves the text after "redirect=" as the post-login target and opens LoginActivity. Example:
	 * ".../?page=login&redirect=/a/b" stores "/a/b". If "redirect=" is missing, indexOf returns -1
	 * and the substring starts at index 8.
	 */
	public void startToLogin(String url)
	{

		isSetSessionCookie = false;

		String tempStr = "redirect=";
		String loginToUrl = url.substring(url.indexOf(tempStr) + tempStr.length());

		session = new SessionManager(activity.getApplicationContext());
		session.setLoginToUrlToSession(loginToUrl);

		Intent intent = new Intent();

		intent.setClass(activity, LoginActivity.class);
		intent.putExtra("from", "WeiYingGouFragment");

		activity.startActivity(intent);

	}

	/**
	 * Sets the session cookie for non-blank URLs, then URL-decodes the address. Login pages are
	 * diverted to startToLogin. The mall home page on the endpoint's host gets the stored session
	 * id appended as a query, for example ".../estores/mall/" becomes
	 * ".../estores/mall/?PHPSESSID=abc". Every other URL is loaded unchanged. A null url skips the
	 * cookie step, but URLDecoder.decode then throws a NullPointerException.
	 */
	public void handleUrl(WebView view, String url, String sessionId)
			throws InterruptedException, UnsupportedEncodingException
	{
		if (url != null && url.trim().length() > 0)
		{
			setSessionCookie(url);
			isSetSessionCookie = true;
		}

		url = URLDecoder.decode(url, "UTF-8");

		if (url.contains("/site/public/?page=login"))
		{
			startToLogin(url);
		} else
		{				
			
			String regularStr = ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
			if (url.matches(regularStr))
			{
				// The sessionId parameter is overwritten here with the value held in the session,
				// so the caller's value does not affect the appended query.
				sessionId = session.getUserDetails().get("SessionId");
				if (sessionId != null && !sessionId.equals("PHPSESSID=null")
						&& sessionId.trim().length() > 0 && isEndpointHost(url))
				{
					url += "?" + sessionId;

				}

			}
			
			view.loadUrl(url);
		}

	}

	/**
	 * Decodes the URL, keeping the original text if decoding fails, and fills a new barInfo. The
	 * mall home pattern gives type "home". A "beginappi&" block gives its key=value pairs and a
	 * type of navbar or "channel". Any other URL leaves type null, which handleBarInfo treats like
	 * channel.
	 */
	private void getBarInfoFromUrl(String url, Boolean handleUrl)
	{
		try
		{

			url = URLDecoder.decode(url, "UTF-8");

		} catch (Exception e)
		{
		}

		barInfo = new BarInfo();

		String regularStr = ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";

		if (url.matches(regularStr))
		{


			barInfo.type = "home";
		}

		else if (url.contains("beginappi&"))
		{
			// bar parameters are passed between "beginappi&" and "&endappi" as key=value pairs
			int beginIndex = url.indexOf("beginappi&") + "beginappi&".length();
			// Without "&endappi" the block runs to the end of the URL.
			int endIndex = url.indexOf("&endappi", beginIndex);
			if (endIndex < 0)
				endIndex = url.length();
			String apiStr = url.substring(beginIndex, endIndex);

			ArrayList<String> alLevel1 = new ArrayList<String>();

			if (apiStr.contains("&"))
			{
				String[] szLevel1 = apiStr.split("&");
				for (String strLevel1 : szLevel1)
				{
					alLevel1.add(strLevel1);
				}

			} else
			{
				alLevel1.add(apiStr);
			}

			for (String level1 : alLevel1)
			{
				// split drops trailing empty strings, so "k" and "k=" are both skipped; for
				// "a=b=c" only "b" is kept.
				String[] szLevel2 = level1.split("=");
				if (szLevel2.length < 2)
					continue;

				if (szLevel2[0].equals("ico"))
				{

					String value = szLevel2[1];
					if (value != null && value.trim().length() > 0)
					{
						if (value.contains("-"))
						{
							// Example: "ico=cart-share" adds "cart" and "share" to alIco.
							String[] szIco = value.split("-");
							for (String icon : szIco)
							{
								barInfo.alIco.add(icon);
							}

						} else
						{
							barInfo.alIco.add(value);
						}
					}
				} else
				{
					// A repeated key keeps its last value.
					barInfo.hmAction.put(szLevel2[0], szLevel2[1]);
				}
			}

			if (barInfo.hmAction.get("navbar") != null)
			{
				// Example: "navbar=goods" selects the goods layout; a navbar value that matches no
				// known type falls to the final else in handleBarInfo.
				barInfo.type = barInfo.hmAction.get("navbar");

			} else
			{
				barInfo.type = "channel";
			}
		}
		if (handleUrl)
		{
			handleBarInfo(video_webview);
		}
	}

	/**
	 * Hides every optional bar view and then shows the set for barInfo.type. Each non-home type
	 * also creates a fresh popup, whose style number and menu entries depend on the type: only
	 * goods pages get the extra share entry. A home page keeps the previous popup.
	 */
	public void handleBarInfo(WebView webview)
	{
		if (barInfo != null)
		{

			iv_logo.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			ll_search_firstPage.setVisibility(View.GONE);
			iv_scan.setVisibility(View.GONE);
			ll_search.setVisibility(View.GONE);
			ll_more.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);
			ll_storetype.setVisibility(View.GONE);
			iv_divide.setVisibility(View.VISIBLE);

			String action = barInfo.hmAction.get("action");
			String docId = barInfo.hmAction.get("docId");
			String msubject = barInfo.hmAction.get("msubject");

			// Runs on every call with handleUrl set to true; shouldOverrideUrlLoading and
			// onPageStarted both make such a call for the same URL.
			if (action != null && action.equals("chat")
					&& docId != null && docId.trim().length() > 0)
			{
				goChat(docId, msubject);

			}


			if (barInfo.type != null && barInfo.type.trim().length() > 0)
			{

				if (barInfo.type.equals("home"))
				{
					iv_logo.setVisibility(View.VISIBLE);
					iv_divide.setVisibility(View.GONE);
					ll_search_firstPage.setVisibility(View.VISIBLE);
					iv_scan.setVisibility(View.VISIBLE);

				} else if (barInfo.type.equals("channel"))
				{
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							2);
					titlePopup.weiYingGouFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);
					titlePopup.addAction(new ActionItem(activity, "首页",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "信息",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "购物车",
							R.drawable.xiala_down));

				} else if (barInfo.type.equals("goods"))
				{
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							3);
					titlePopup.weiYingGouFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);
					titlePopup.addAction(new ActionItem(activity, "首页",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "信息",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "分享",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "购物车",
							R.drawable.xiala_down));

				} else if (barInfo.type.equals("stores"))
				{
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							4);
					titlePopup.weiYingGouFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					ll_storetype.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);
					titlePopup.addAction(new ActionItem(activity, "首页",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "信息",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "购物车",
							R.drawable.xiala_down));

				} else if (barInfo.type.equals("search"))
				{
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							5);
					titlePopup.weiYingGouFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);
					titlePopup.addAction(new ActionItem(activity, "首页",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "信息",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "购物车",
							R.drawable.xiala_down));

				} else
				{
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							2);
					titlePopup.weiYingGouFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);
					titlePopup.addAction(new ActionItem(activity, "首页",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "信息",
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, "购物车",
							R.drawable.xiala_down));

				}

			} else
			{
				titlePopup = new WebViewWeiYingGouTitlePopup(activity,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						2);
				titlePopup.weiYingGouFragment = this;

				iv_back.setVisibility(View.VISIBLE);
				tv_title.setVisibility(View.VISIBLE);
				ll_search.setVisibility(View.VISIBLE);
				ll_more.setVisibility(View.VISIBLE);
				titlePopup.addAction(new ActionItem(activity, "首页",
						R.drawable.xiala_down));
				titlePopup.addAction(new ActionItem(activity, "信息",
						R.drawable.xiala_down));
				titlePopup.addAction(new ActionItem(activity, "购物车",
						R.drawable.xiala_down));

			}

		}

	}

	/**
	 * Opens ChatActivity with docId as the recipient, msubject as the HTML content, and the user's
	 * icon and id read from the session.
	 */
	private void goChat(String docId, String msubject)
	{
		String headIcon = session.getUserDetails().get("ICON");
		String id_user = session.getUserDetails().get("IdUser");
		Intent intent2 = new Intent();
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent2.setClass(activity, ChatActivity.class);
		intent2.putExtra("to", docId);
		intent2.putExtra("icon", headIcon);
		intent2.putExtra("actionbar_name", "客服");
		intent2.putExtra("appid", "7");
		intent2.putExtra("userid", id_user);
		intent2.putExtra("flag", "2");
		intent2.putExtra("htmlContent", msubject);
        intent2.putExtra("fromweiyinggou", "fromweiyinggou");
		activity.startActivity(intent2);
	}

	public void onClick(final View v)
	{

		try
		{

			switch (v.getId())
			{
			// Retries the last started URL from the no-network panel; any failure, including a
			// null oldUrl, is swallowed by the catch below.
			case R.id.ll_noweb:
				handleUrl(video_webview, oldUrl, sessionId);
				break;

			default:
				break;
			}

		} catch (Exception e)
		{
		}

	}

	/**
	 * Hides the whole root view while the fragment's menu is not visible.
	 */
	@Override
	public void setMenuVisibility(final boolean visible)
	{
		super.setMenuVisibility(visible);

		if (this.getView() != null)
		{
			this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);

		}

	}

	/**
	 * Methods are called from page JavaScript through window.local_obj on a thread other than the
	 * UI thread, which is why UI changes are posted to myHandler rather than made here.
	 */
	final class JsHandler
	{

		@JavascriptInterface
		public void changeTitle(String html)
		{
			try
			{
				Log.d("HTML", html);

				title = html;
				Message msg = new Message();
				msg.what = CHANGETITLE;
				myHandler.sendMessage(msg);

			} catch (Exception e)
			{
				e.getMessage();
			}

		}


		@JavascriptInterface
		public void getStoresCategory(String html)
		{
			try
			{
				Log.d("HTML", html);


				String url = html;
				String tempStr = "/bjmovie01/";
				tempUrl = url.substring(url.indexOf(tempStr)
						+ tempStr.length());
				url = root_url + tempUrl;
				tempUrl = url;

				storesCategoryUrl = tempUrl;

				Message msg = new Message();
				msg.what = STORECATEGORY;
				myHandler.sendMessage(msg);

			} catch (Exception e)
			{
				e.getMessage();
			}

		}

		@JavascriptInterface
		public void getStoresSearch(String html)
		{
			try
			{
				Log.d("HTML", html);

				String url = html;
				// Same rebasing onto root_url as getStoresCategory, stored in storesSearchUrl
				// instead.
				String tempStr = "/bjmovie01/";
				tempUrl = url.substring(url.indexOf(tempStr)
						+ tempStr.length());
				url = root_url + tempUrl;
				tempUrl = url;

				storesSearchUrl = tempUrl;

				Message msg = new Message();
				msg.what = STORESSEARCH;
				myHandler.sendMessage(msg);

			} catch (Exception e)
			{
				e.getMessage();
			}

		}

		/**
		 * Plain setters; they do not trigger checked(), so payment still starts only from a pay
		 * action URL.
		 */
		@JavascriptInterface
		public void getGoodsSumPrice(String html)
		{

			goodsSumPrice = html;

		}

		@JavascriptInterface
		public void getGoodsOrderNum(String html)
		{

			goodsOrderNum = html;

		}

	}

	int overrideUrlSwitch = 0;

	/**
	 * Initialises ShareSDK and shows its one-key share dialog with the app name as the
	 * notification title.
	 */
	public void showShare()
	{
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher1,
				getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));

		oks.show(activity);
	}

	@Override
	public void jobDone()
	{

		try
		{
			requestDomain = AndroidMethod.requestDomain;
			requestDomain = requestDomain.replace("/site/public", "");

			String url = requestDomain + "/estores/Home/Cart/orderlist";
			handleUrl(video_webview, url, sessionId);

		} catch (Exception e)
		{
		}

	}
	@Override
	public void jobDone(Object object)
	{
	}

	@Override
	public void jobDone(int postion, String type, String from)
	{
	}

	public void initRestService()
	{

		activity = getActivity();

		session = new SessionManager(activity.getApplicationContext());

		endpoint = session.getUserDetails().get("Domain");
		url_str = session.getUserDetails().get("firstPageUrl");
		sessionId = session.getUserDetails().get("SessionId");
		AndroidMethod.requestDomain = endpoint;
		AndroidMethod.requestContext = activity;

		if (endpoint != null)
		{
			root_url = endpoint.substring(0, endpoint.indexOf("/bjmovie01/")
					+ "/bjmovie01/".length());
		}

	}

	/**
	 * Clears cookies on the UI thread, waits four seconds (4000 ms) in the background, then sets
	 * the session cookie with an empty domain unless one was already set, and loads url. url must
	 * be assigned before execute.
	 */
	private class LoadWebViewTask extends AsyncTask<Void, Void, Void>
	{
		public String url;

		@Override
		protected void onPreExecute()
		{
			CookieSyncManager.createInstance(WeiYingGouFragment.this.activity);
			setCookieManager();

			cookieManager = CookieManager.getInstance();

			cookieManager.setAcceptCookie(true);

			String str1 = "PHPSESSID="
					+ session.getUserDetails().get("SessionId");

			String endpoint1 = endpoint;
			String shortDomain = "";
			if (endpoint1 != null)
			{
				shortDomain = endpoint1.substring(7).split("/")[0];
			}

			String str2 = "PHPSESSID="
					+ session.getUserDetails().get("SessionId")
					+ ";domain=" + shortDomain + ";path=/";
			
			AndroidMethod.clearCookies(getActivity(), 0);

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(4000);
			} catch (Exception ex)
			{

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try
			{
				if (!isSetSessionCookie)
				{

					String tempDomain = "";
					String str = "PHPSESSID="
							+ session.getUserDetails().get("SessionId")
							+ ";domain=" + tempDomain + ";path=/";
					// The cookie is set and synced twice in a row.
					cookieManager.setCookie(url, str);

					CookieSyncManager.getInstance().sync();
					cookieManager.setCookie(url, str);
					CookieSyncManager.getInstance().sync();

				}

				video_webview.loadUrl(url);
				isSetSessionCookie = true;
				isFirstLoad = false;

			} catch (Exception e)
			{
			}

		}
	}

	private void setSessionCookie(String url) throws InterruptedException
	{

		setCookieManager();

		CookieManager.getInstance().setAcceptCookie(true);

		String str1 = "PHPSESSID="
				+ session.getUserDetails().get("SessionId");

		
		String shortDomain = endpoint;
		if (endpoint != null && isEndpointHost(url))
		{
			shortDomain = shortDomain.substring(7).split("/")[0];
			String str2 = "PHPSESSID="
					+ session.getUserDetails().get("SessionId")
					+ ";domain=" + shortDomain + ";path=/";

			csm = CookieSyncManager.createInstance(activity);
			CookieManager cookmg = CookieManager.getInstance();
		
			cookmg.setCookie(url, str2);
			csm.sync();

		}
	}

	/**
	 * Compares hosts case-insensitively and accepts the endpoint host or any of its subdomains.
	 * Example: with endpoint host "h.com", "shop.h.com" matches but "xh.com" does not, because the
	 * check requires a leading dot. A null url, a null endpoint or an unparsable host gives false.
	 */
	private boolean isEndpointHost(String url)
	{
		if (url == null || endpoint == null)
		{
			return false;
		}
		String host = Uri.parse(url).getHost();
		String endpointHost = Uri.parse(endpoint).getHost();
		if (host == null || endpointHost == null)
		{
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		endpointHost = endpointHost.toLowerCase(Locale.ROOT);
		return host.equals(endpointHost) || host.endsWith("." + endpointHost);
	}

	/**
	 * Installs a java.net.CookieManager as the process-wide default CookieHandler, which affects
	 * java.net HTTP connections and not the WebView's own cookie store; MyCookieManager only
	 * delegates to the superclass.
	 */
	private void setCookieManager()
	{
		CookieSyncManager.createInstance(getActivity());
		class MyCookieManager extends java.net.CookieManager
		{
			@Override
			public void put(URI uri, Map<String, List<String>> responseHeaders)
					throws IOException
			{
				super.put(uri, responseHeaders);
			}
		}

		MyCookieManager myCookieManager = new MyCookieManager();
		CookieHandler.setDefault(myCookieManager);
	}

	/**
	 * Called after a login: it reloads the session values and loads the URL saved by startToLogin,
	 * so the cookie and session-id suffix in handleUrl use the new session.
	 */
	public void handleFromLogin()
	{

		try
		{
			sessionId = "PHPSESSID="
					+ session.getUserDetails().get("SessionId");

			String url = session.getUserDetails().get("loginToUrl");

			initRestService();

			if (isSetSessionCookie)
			{
				handleUrl(video_webview, url, sessionId);
			} else
			{

				handleUrl(video_webview, url, sessionId);

			}
		} catch (Exception e)
		{
		}

	}

	/**
	 * Throws if root_url is null only in the sense that it yields "nullestores/..."; handleUrl
	 * errors propagate to the caller.
	 */
	public void gotoCart() throws Exception
	{
		url_str = root_url + "estores/Home/Cart/Cartlist.html";
		handleUrl(video_webview, url_str, sessionId);

	}

	private BroadcastReceiver mItemViewListClickReceiver;

	/**
	 * Listens for the local "android.intent.action.web" broadcast from "webview". A false "web"
	 * extra swaps in the no-network panel and sets hasNet to false. A true or absent extra
	 * restores the WebView. A missing "from" extra throws inside the try and is ignored.
	 */
	private void registBroadcast()
	{
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter mItemViewListClickFilter = new IntentFilter();
		mItemViewListClickFilter.addAction("android.intent.action.web");
		mItemViewListClickReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				try
				{
					String from = intent.getStringExtra("from");

					if (from.equals("webview"))
					{
						Boolean web = intent.getBooleanExtra("web", true);
						if (!web)
						{
							if ((progressDialog != null) && (progressDialog.isShowing()))
							{
								progressDialog.dismiss();
							}
							
							ll_webview.setVisibility(View.GONE);
							ll_noweb.setVisibility(View.VISIBLE);	
							System.out.println("Web view no net");
							hasNet = false;
							
						} else
						{
							
							if ((progressDialog != null) && (progressDialog.isShowing()))
							{
								progressDialog.dismiss();
							}
							
							ll_webview.setVisibility(View.VISIBLE);
							ll_noweb.setVisibility(View.GONE);	
							System.out.println("Web view has net");
							hasNet = true;
						}
					}
				} catch (Exception e)
				{
				   
				}

			}
		};
		mLocalBroadcastManager.registerReceiver(mItemViewListClickReceiver,
				mItemViewListClickFilter);
	}
	
	
	

	/**
	 * Handles title-bar taps. ll_more needs a popup created by handleBarInfo, and the store
	 * buttons need URLs from the bridge; until they exist, the resulting exceptions are swallowed.
	 */
	View.OnClickListener barClickListener = new View.OnClickListener()
	{
		Intent intent;

		public void onClick(View v)
		{

			try
			{

				switch (v.getId())
				{
				case R.id.ll_more:
					titlePopup.show(v);

					break;

				case R.id.iv_back:

					if(video_webview.canGoBack())
					{
						video_webview.goBack();
					}
					
					break;

				case R.id.ll_search_firstPage:

					String searchPageUrl = root_url
							+ "estores/Home/Search";
					url_str = searchPageUrl;
					handleUrl(video_webview, url_str, sessionId);

					break;

				case R.id.ll_searchStore:

					handleUrl(video_webview, storesCategoryUrl, sessionId);
					break;

				case R.id.ll_type:

					handleUrl(video_webview, storesSearchUrl, sessionId);
					break;

				case R.id.iv_scan:

					intent = new Intent();
					// Opens CaptureActivity directly; the intent field assigned just above is not
					// passed to it.
					startActivity(new Intent(activity,
							CaptureActivity.class));

					break;

				default:
					break;
				}

			} catch (Exception e)
			{
			}

		}

	};

}
