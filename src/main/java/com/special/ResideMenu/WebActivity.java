/*
 * Shows a web page in a WebView and attaches the stored session id as a PHPSESSID cookie for the
 * endpoint's host before the first load. onCreate reads the session domain and id, builds a REST
 * client, sets the cookie, then configures the WebView and loads the URL passed in the launching
 * intent. The inner WebViewClient parses a parameter block embedded in each URL into a BarInfo. A
 * pay action that carries a subject, total and order number makes a worker thread post message 4
 * to myHandler, which opens PayActivity on the main thread. Registered as PayActivity's listener,
 * jobDone() reloads the URL through handleUrl.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.PayActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.CustomProgressDialog;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfpapk.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;

public class WebActivity extends Activity implements DoneListener {
	private WebView webview;
	private SessionManager session;
	private WPService restService;
	/**
	 * Session "Domain" value; every cookie and REST setup step is skipped when it is null.
	 */
	private String endpoint;
	private String sessionId;
	private String root_url;
	/**
	 * Both come from the launching intent; from must be read before setTitleLayout, which tests
	 * it.
	 */
	private String url,from;
	private Boolean firstIn = true;
	private Boolean isFirstLoad = true;
	/**
	 * Keeps handleUrl from setting the session cookie more than once.
	 */
	private Boolean isSetSessionCookie = false;
	
	/**
	 * Payment fields filled from a pay URL's subject, total and ordersn, or by JsHandler;
	 * myHandler forwards them to PayActivity.
	 */
	private String subject;
	private String goodsSumPrice;
	private String goodsOrderNum;
	public static BusinessActivity.PlaceholderFragment placeholderFragment;
	
	private BarInfo barInfo;
	private LinearLayout ll_bar;
	CookieManager cookieManager;
	CookieSyncManager csm;
	
	private String requestDomain;
	
	private CustomProgressDialog cpd;
	private View mLoginFormView;
	private View mLoginStatusView;
	ProgressDialog progressDialog;
	/**
	 * Reset to 0 whenever a page finishes loading.
	 */
	int overrideUrlSwitch = 0;
	
	private Boolean hasNet = true;

	/**
	 * Created on the activity's thread, so messages posted from the worker thread in checked() are
	 * handled here on that thread and can start an activity.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only by checked(), which posts it after all three payment fields are non-null.
			case 4:					
				Intent intent = new Intent(WebActivity.this,PayActivity.class);
				intent.setClass(WebActivity.this, PayActivity.class);
				intent.putExtra("goodsOrderNum",goodsOrderNum);
				intent.putExtra("goodsSumPrice",goodsSumPrice);
				intent.putExtra("subject",subject);
				intent.putExtra("judge","webActivity");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		// Registers this activity as PayActivity's callback, so its jobDone() can trigger a
		// reload.
		PayActivity.payListener1 = this;
		progressDialog = new ProgressDialog(this); 
		// Any exception in setup is swallowed by the empty catch, and every step after the failing
		// one is skipped.
		try{
			
		
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		if(endpoint!=null){
			root_url = endpoint.substring(0,endpoint.indexOf("/bjmovie01/")+"/bjmovie01/".length());
		}
		sessionId = session.getUserDetails().get("SessionId");
		

		// building the Rest adapter
		if(endpoint!=null){
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint).build();


		// connecting with the REST API
		restService = restAdapter.create(WPService.class);
		}
		
		url = this.getIntent().getStringExtra("url");
		from = this.getIntent().getStringExtra("from");
		setTitleLayout();
		Boolean noCookie = this.getIntent().getBooleanExtra("noCookie", false);
		// The cookie is set only on a fresh start, not when restoring state, and only if the
		// intent does not pass noCookie=true.
		if (savedInstanceState == null) {
			if(!noCookie&&endpoint!=null){
				// Must run before loadUrl below so the first request already carries the session
				// cookie.
				this.setSessionCookie(url);
			}		
		} 
		mLoginStatusView = findViewById(R.id.progress_bar);
		mLoginFormView = findViewById(R.id.web_view_linner);
		webview = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);  
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);  
		webSettings.setLoadWithOverviewMode(true);  
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webview.loadUrl(url);
		webview.setWebViewClient(new webViewClient());
		webview.clearCache(true);
		}
		catch(Exception ex){
			
		}
		
	}

	

	@Override
	protected void onResume() {
		// csm is only set inside setSessionCookie, so without a session cookie there is nothing to
		// sync.
		if (csm!=null){ 
			csm.sync();
		}
		super.onResume();
	}

    @Override 
    protected void onStop() { 
        if(csm!=null){   
        	csm.stopSync(); 
        } 
        super.onStop(); 
    } 
	
	private void setTitleLayout() {
		ll_bar = (LinearLayout) findViewById(R.id.ll_bar);
		ll_bar.setVisibility(View.GONE);
		// The bar is hidden unless the activity was opened with from equal to "MerchantsPush".
		if(from!=null&&from.trim().length()>0&&from.equals("MerchantsPush")){
			ll_bar.setVisibility(View.VISIBLE);
		}
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.back_actionBar);
		TextView textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText("返回");
		ll_back.setOnClickListener(barClickListener);
	}View.OnClickListener barClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			WebActivity.this.finish();
		}
	};
	
	/**
	 * 安装Netscape-style cookie-based session
	 */
	private void setCookieManager() {
		 CookieSyncManager.createInstance(this);
		class MyCookieManager extends java.net.CookieManager {
			@Override
			public void put(URI uri,
							Map<String, List<String>> responseHeaders) throws IOException {
				super.put(uri, responseHeaders);
			}
		}

		MyCookieManager myCookieManager = new MyCookieManager();
		CookieHandler.setDefault(myCookieManager);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back with WebView history steps back and consumes the key; any other key, including back
		// with no history, finishes the activity and returns false.
		if((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()){  
				
				webview.goBack();   
				return true;    
				}
				else
				{
					finish();
				}
			
		
		return false;
	}
	private void setSessionCookie(String url) throws InterruptedException {
		setCookieManager();

		CookieManager.getInstance().setAcceptCookie(true);
		String setCookieString = "PHPSESSID=" + session.getUserDetails().get("SessionId");
		String restUrl = endpoint.substring(7);
		String[] urlArray = restUrl.split("/");
		 setCookieString = "PHPSESSID=" + session.getUserDetails().get("SessionId") + ";domain=" + urlArray[0] + ";path=/";//首先要获取PHPSESSIONID值，，但是我这里使用的endpoint，参考自己具体情况
		   //创建
		String newUrl = url;
		   // The sync manager is kept in csm so that onResume and onStop can sync and stop it.
		   csm = CookieSyncManager.createInstance(WebActivity.this);  
		  //获取     
		   CookieManager cookmg = CookieManager.getInstance();     
		  //设置
		   cookmg.setCookie(newUrl, setCookieString );
		   csm.sync(); 
		   
	}

	
	/**
	 * type is "home" for the mall index, otherwise the navbar value or "channel"; hmAction holds
	 * the key=value pairs and alIco the icon names.
	 */
	static class BarInfo{
		public String type;
		public HashMap<String,String> hmAction = new HashMap<String,String>();
		public ArrayList<String> alIco = new ArrayList<String>();
	}
	
	/**
	 * Decodes url and resets barInfo. A URL matching the mall index pattern gets type "home";
	 * otherwise the text between "beginappi&" and "&endappi" is parsed. For
	 * "...beginappi&navbar=stores&ico=a-b&action=pay&endappi" the result is alIco [a, b], hmAction
	 * {navbar=stores, action=pay} and type "stores".
	 */
	private void getBarInfoFromUrl(String url,Boolean handleUrl){
		try {
			url=URLDecoder.decode(url,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.barInfo = new BarInfo();
		String regularStr = ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
		if(url.matches(regularStr)){
			this.barInfo.type = "home";
			
		}
		else{
			
			if(url.contains("beginappi&")){
				int beginIndex = url.indexOf("beginappi&")+"beginappi&".length();
				int endIndex = url.indexOf("&endappi");
				// A missing "&endappi" gives -1, so parsing stops and barInfo is left empty with a
				// null type.
				if(endIndex<beginIndex){
					return;
				}
				String apiStr = url.substring(beginIndex,endIndex);			
				//navbar=show&navstyle=aaa&ico=nav-bank&ico=nav-like&ico=nav-pay&action=movie&kw=￥&userhead=user1&feedback=show&feedbackurl=aaaa


				ArrayList<String> alLevel1 = new ArrayList<String>();
				if(apiStr.contains("&")){
					
					String[] szLevel1 = apiStr.split("&");
					for(String strLevel1:szLevel1){
						alLevel1.add(strLevel1);
					}
				}
				else{
					alLevel1.add(apiStr);
				}
				
				for(String item:alLevel1){				
					String [] szLevel2 = item.split("=");
					// Items without "=" are skipped; a value that itself contains "=" keeps only
					// the part before the second "=", and a repeated key keeps its last value.
					if(szLevel2.length<2){
						continue;
					}
					if(szLevel2[0].equals("ico")){
						String value = szLevel2[1];
						if(value!=null&&value.trim().length()>0){
							
							if(value.contains("-")){
								
								String[] szIco = value.split("-");
								for(String icon:szIco){
									this.barInfo.alIco.add(icon);
								}
							}
							else{
								
								this.barInfo.alIco.add(value);
							}
						}
						continue;

					}
					
					
					this.barInfo.hmAction.put(szLevel2[0], szLevel2[1]);
				}
				
				if(this.barInfo.hmAction.get("navbar")!=null){
					this.barInfo.type = this.barInfo.hmAction.get("navbar");					
				}
				else{
					this.barInfo.type = "channel";
				}				
			}
		
		}
		if(handleUrl){
		}
		
	
	}
	
	public void handleBarInfo(WebView view){
		if(this.barInfo!=null){			
			String action = this.barInfo.hmAction.get("action");
			String docId = this.barInfo.hmAction.get("docId");
			String msubject = this.barInfo.hmAction.get("msubject");
		}
	}	

	@Override
	public void jobDone() {
		try{
			handleUrl(webview,url,sessionId);
		}catch(Exception ex){
			
		}
		
	}

	/**
	 * Sets the cookie once, and only when sessionId is non-blank and not the literal
	 * "PHPSESSID=null". It then decodes url and loads it, unless it contains the login page path.
	 */
	public void handleUrl(WebView view,String url, String sessionId) throws InterruptedException, UnsupportedEncodingException {
		if(url!=null&&url.trim().length()>0){
			if((isSetSessionCookie==false)&&(sessionId!=null&&!sessionId.equals("PHPSESSID=null")&&sessionId.trim().length()>0)){
				this.setSessionCookie(url);				
				isSetSessionCookie = true;
			}
					
			url = URLDecoder.decode(url, "UTF-8");
			
			if (!url.contains("/site/public/?page=login")) {
				
				view.loadUrl(url);
				
				isFirstLoad = false;
			}
			
			
		}
		
	}

	@Override
	public void jobDone(Object object) {
		
		
	}
	
	private class webViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try{
									
				url = url.replace("#","");
				view.setEnabled(false);
			WebActivity.this.getBarInfoFromUrl(url,true);
			
			
			if (barInfo.hmAction.get("action")!=null) {
				
				final String action = barInfo.hmAction.get("action");
				
				Boolean paramPass = true;
				if (action!=null&&action.trim().length()>0&&(action.equals("pay")||action.equals("chat"))) {
					final Boolean isPay = action.equals("pay")?true:false;
					
					if(isPay){
						subject = barInfo.hmAction.get("subject");
						if(subject==null||subject.trim().length()==0){
							// A blank or missing subject, total or ordersn blocks the payment
							// launch.
							paramPass = false;
						}							
						goodsSumPrice = barInfo.hmAction.get("total");
						if(goodsSumPrice==null||goodsSumPrice.trim().length()==0){
							paramPass = false;
						}
						goodsOrderNum = barInfo.hmAction.get("ordersn");							
						if(goodsOrderNum==null||goodsOrderNum.trim().length()==0){
							paramPass = false;
						}
						if (paramPass) {										
							Thread t1=new Thread(new Runnable(){
								@Override
								public void run() {
									checked();
								}
							});
							t1.start();
						}
					}
										
				}
			}
			
			
				}catch(Exception ex){
					String mesString = ex.getMessage();
			}
			
			// Returns the base WebViewClient result, so navigation is never intercepted here.
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		public void checked(){
			
			if(goodsSumPrice!= null&&goodsOrderNum!= null&&subject!=null){
				Message message = new Message();
				message.what = 4;
				myHandler.sendMessage(message);
			}
			
			
		}
			
			
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressDialog.setMessage("数据加载中，请稍后。。。");
			progressDialog.show();
			view.setEnabled(false);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			overrideUrlSwitch = 0;
			// Calls the page-side object local_obj with the document title after each page
			// finishes.
			String surlStr = "javascript:window.local_obj.changeTitle(document.title);";
            view.loadUrl(surlStr);
			
			//执行地址分析
			url = url.replace("#","");
			WebActivity.this.getBarInfoFromUrl(url,false);
			if(barInfo!=null&&barInfo.type!=null){
				// Only "stores" pages get two more calls that read values from the page's appiUrl
				// form.
				if(barInfo.type.equals("stores")){
					surlStr =  "javascript:window.local_obj.getStoresCategory(document.appiUrl.urlStoresCategory.value);";
		            view.loadUrl(surlStr);
		            
		            surlStr =  "javascript:window.local_obj.getStoresSearch(document.appiUrl.urlStoresSearch.value);";
		            view.loadUrl(surlStr);
				}
				
				
			}
			
			if(progressDialog != null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			view.setEnabled(true);
			super.onPageFinished(view, url);
		}
		
		@Override 
		public void onReceivedError(WebView view, int errorCode,  String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only hides the progress dialog; the view stays disabled until a page finishes
			// loading.
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}

		}
	}


	@Override
	public void jobDone(int postion, String type, String from) {
		
	}
	final class JsHandler
	{
	    @JavascriptInterface
	    public void getGoodsSumPrice(final String html)
	    {
	    	goodsSumPrice=html;
	    }
	    @JavascriptInterface
	    public void getGoodsOrderNum(final String html)
	    {
	    	goodsOrderNum=html;
	    }   
	}
}
