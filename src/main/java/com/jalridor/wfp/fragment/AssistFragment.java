/*
 * Shows a web page inside a fragment, starting from a URL kept in the saved session, and keeps a
 * native title bar in step with whatever page is shown. Every navigation goes through handleUrl,
 * which writes the session cookie once, URL-decodes the address, and then either loads it or hands
 * off to LoginActivity. Page start and finish callbacks parse a key=value block embedded in the
 * URL into a BarInfo, and handleBarInfo rebuilds the bar from it. Page scripts call back through
 * the JsHandler bridge, whose results reach the views through myHandler. A local broadcast swaps
 * the page for a no-network layout, and fullscreen video is moved into a separate container while
 * it plays.
 */
package com.jalridor.wfp.fragment;

import android.annotation.SuppressLint;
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

import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.LoginActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.common.AndroidMethod;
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
import java.util.Map;

public class AssistFragment extends Fragment implements View.OnClickListener
{
    /**
     * Static, so every instance shares this one reference and the most recently created view
     * replaces it. That is why onDestroy compares before clearing it.
     */
    public static WebView video_webview;
    /**
     * Holds the fullscreen view handed over by xWebChromeClient; it is hidden whenever no
     * fullscreen view is showing.
     */
    private FrameLayout video_view;
    private xWebChromeClient xwebchromeclient;
    
    Activity activity;
    private SessionManager session;// 会话管理类的实例化对象
    private ProgressDialog progressDialog;// 数据加载时显示进度条
    /**
     * root_url is endpoint cut just after its first "/bjmovie01/". url_str starts as the session's
     * assistPageUrl and is overwritten by toolbar actions. oldUrl is the last page that began
     * loading, which the no-network layout retries.
     */
    private String root_url, url_str, sessionId, oldUrl;        // 访问路径及token
    public String title;                    //标题栏
    /**
     * Lets handleUrl write the session cookie only once per fragment; handleFromLogin writes it
     * again and sets this flag itself.
     */
    private Boolean isSetSessionCookie = false;
    /**
     * A non-null xCustomView means a fullscreen view is currently showing.
     */
    private View parentView,xCustomView;
    private String endpoint;
    /**
     * True while no fullscreen view is showing. onShowCustomView clears it and onHideCustomView
     * sets it again.
     */
    public Boolean islandport=true;
    private Boolean isFirstLoad=true;
    /**
     * Set by the broadcast receiver; while false, onPageStarted opens no progress dialog.
     */
    private Boolean hasNet=true;
    /**
     * Non-null only while the receiver is registered. registBroadcast uses it to skip a second
     * registration, and onDestroy unregisters it.
     */
    private BroadcastReceiver mItemViewListClickReceiver;
    int overrideUrlSwitch = 0;

    /**
     * Both store URLs are filled by the JS bridge on "stores" pages and loaded by the store bar
     * buttons. While null, handleUrl ignores them.
     */
    private String storesCategoryUrl;
    private String storesSearchUrl;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;

    //标题栏
    private ImageView iv_logo;
    private ImageView iv_divide;
    private TextView tv_title;        //标题
    private ImageView iv_scan;        //扫码图标
    private LinearLayout ll_search_firstPage;
    private ImageView  iv_back;    //返回栏
    private ImageView iv_search;    //搜索图标
    private LinearLayout ll_search;
    private LinearLayout ll_more;
    private ImageView iv_more;
    /**
     * Replaced by handleBarInfo for every non-home layout; the ll_more button shows it.
     */
    private WebViewAssistTitlePopup titlePopup;
    private LinearLayout ll_storetype;
    private LinearLayout ll_searchStore;
    private LinearLayout ll_type;
    private TextView tv_temp;
    /**
     * Result of the latest getBarInfoFromUrl call, replaced on each parse.
     */
    private BarInfo barInfo;
    
    //无网络显示布局
    private LinearLayout ll_noweb;
    private ImageView iv_noweb;
    private LinearLayout ll_webview;
    
    /**
     * Message codes that JsHandler posts to myHandler.
     */
    public static final int CHANGETITLE = 1;
    public static final int STORECATEGORY=2;
    public static final int STORESSEARCH=3;

    /**
     * Stores the position under "position" in the arguments; nothing in this class reads it back.
     */
    public static Fragment instantiation(int position)
    {
        Fragment fragment = new AssistFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parentView = inflater.inflate(R.layout.fragment_assist, container, false);

        // Must run first, because the window flag below, the start URL and the cookie setup all
        // use activity, session and url_str, which it fills.
        initRestService();

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        ll_noweb=(LinearLayout)parentView.findViewById(R.id.ll_noweb);
        iv_noweb=(ImageView)parentView.findViewById(R.id.iv_noweb);
        ll_noweb.setOnClickListener(this);     
        ll_webview=(LinearLayout)parentView.findViewById(R.id.ll_webview);
        
        iv_logo=(ImageView)parentView.findViewById(R.id.iv_logo);
        iv_divide=(ImageView)parentView.findViewById(R.id.iv_divide);
        tv_title=(TextView)parentView.findViewById(R.id.tv_title);
        iv_scan=(ImageView)parentView.findViewById(R.id.iv_scan);
        ll_search_firstPage=(LinearLayout)parentView.findViewById(R.id.ll_search_firstPage);
        iv_back=(ImageView)parentView.findViewById(R.id.iv_back);
        iv_search=(ImageView)parentView.findViewById(R.id.iv_search);
        ll_search=(LinearLayout)parentView.findViewById(R.id.ll_search);
        iv_more=(ImageView)parentView.findViewById(R.id.iv_more);
        ll_more=(LinearLayout)parentView.findViewById(R.id.ll_more);
        ll_storetype=(LinearLayout)parentView.findViewById(R.id.ll_storetype);
        ll_searchStore=(LinearLayout)parentView.findViewById(R.id.ll_searchStore);
        ll_type=(LinearLayout)parentView.findViewById(R.id.ll_type);

        // Title bar views share barClickListener; the fragment's own onClick handles only the
        // no-network layout.
        ll_searchStore.setOnClickListener(barClickListener);
        ll_type.setOnClickListener(barClickListener);
        iv_scan.setOnClickListener(barClickListener);
        ll_search_firstPage.setOnClickListener(barClickListener);
        iv_back.setOnClickListener(barClickListener);
        iv_search.setOnClickListener(barClickListener);
        iv_more.setOnClickListener(barClickListener);
        ll_more.setOnClickListener(barClickListener);

        tv_temp=(TextView)parentView.findViewById(R.id.tv_temp);
        // Hidden; getBarInfoFromUrl still writes every decoded URL into it.
        tv_temp.setVisibility(View.GONE);
        
        
        // Assigning the static field makes this instance's view the one every other reference
        // sees.
        video_webview = (WebView) parentView.findViewById(R.id.video_webview);        
        video_view=(FrameLayout) parentView.findViewById(R.id.video_view);
        setWebViewSettings();
        // Exposes JsHandler to page scripts as window.local_obj; the javascript: URLs in
        // onPageFinished depend on this name.
        video_webview.addJavascriptInterface(new JsHandler(), "local_obj");
        xwebchromeclient=new xWebChromeClient();
        video_webview.setWebViewClient(new HelloWebViewClient());
        video_webview.setWebChromeClient(xwebchromeclient);
        
        // Initial load of the session's start page. A null or blank url_str loads nothing, and
        // exceptions are only printed.
        try
        {
            handleUrl(video_webview, url_str, sessionId);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return parentView;
    }

    /**
     * JavaScript must stay enabled for the local_obj bridge and the javascript: URLs to run.
     * LOAD_NO_CACHE makes every load skip the cache.
     */
    public void setWebViewSettings()
    {
        WebSettings ws = video_webview.getSettings();
        ws.setBuiltInZoomControls(true); // 设置显示缩放按钮
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSavePassword(true);
        ws.setSaveFormData(true);// 保存表单数据
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);// 启用地理定位
        ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");// 设置定位的数据库路径
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDomStorageEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setSupportZoom(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);

    }

    /**
     * Moves a page's fullscreen view into video_view in landscape, then restores the page and the
     * previous orientation when it closes.
     */
    public class xWebChromeClient extends WebChromeClient
    {
        private Bitmap xdefaltvideo;
        private View xprogressvideo;
        /**
         * Orientation requested before the first fullscreen entry; onHideCustomView restores it.
         */
        private int xOldOrientation;
        // 播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
            final Boolean port = islandport;
            // Saved only on first entry, so a repeated call while already fullscreen does not
            // record landscape as the orientation to return to.
            if (xCustomView == null)
                xOldOrientation = activity.getRequestedOrientation();
            
            // 设置横屏
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            video_webview.setVisibility(View.GONE);
            // If a fullscreen view is already showing, the new one is refused at once through its
            // callback and the existing one stays.
            if (xCustomView != null)
            {
                callback.onCustomViewHidden();
            } else
            {
                video_view.addView(view);

                xCustomView = view;
                xCustomViewCallback = callback;
                video_view.setVisibility(View.VISIBLE);
                islandport=false;
            }
        }

        /**
         * Does nothing unless a fullscreen view is showing. The stored callback is told the view
         * is hidden, then the page is shown again.
         */
        @Override
        public void onHideCustomView()
        {
            if (xCustomView == null)
                return;
            activity.setRequestedOrientation(xOldOrientation);
            xCustomView.setVisibility(View.GONE);
            video_view.removeView(xCustomView);
            xCustomView = null;
            video_view.setVisibility(View.GONE);
            if (xCustomViewCallback != null)
                xCustomViewCallback.onCustomViewHidden();
            xCustomViewCallback = null;
            video_webview.setVisibility(View.VISIBLE);
            islandport=true;
        }
    }
    
    /**
     * Sends every link through handleUrl and keeps the title bar and progress dialog in step with
     * page loads.
     */
    private class HelloWebViewClient extends WebViewClient
    {      
        
        
        /**
         * Returning true stops WebView loading the link itself, because handleUrl does it or
         * redirects to login. If anything throws, the default behaviour applies instead. The view
         * stays disabled until onPageFinished enables it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            try
            {   
                view.setEnabled(false);                
                getBarInfoFromUrl(url,true);
                handleUrl(video_webview, url, sessionId);
                return true;
                
            } catch (Exception e)
            {
                String s=e.getMessage();
                
            }            
            
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Remembered so a tap on the no-network layout can retry this page.
            oldUrl=url;   
            
            tv_title.setText("加载中...");
            
            AndroidMethod.checkUrl(url,false);
            //弹出进度条
            if(hasNet)
            {
                // A new dialog for each page start; onPageFinished or the network broadcast
                // dismisses it.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("数据加载中，请稍后。。。");
                progressDialog.show();
            }
            
            //禁止页面重载
            view.setEnabled(false);
            // Passing true redraws the bar as soon as the page starts, before the page title is
            // known.
            getBarInfoFromUrl(url,true);
            
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Pulls the page title through the bridge, asks "stores" pages for their two URLs, closes
         * the dialog and re-enables the view.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            overrideUrlSwitch = 0;
            // Runs inside the page and passes document.title to JsHandler.changeTitle, which posts
            // CHANGETITLE so tv_title is set on the handler's thread.
            String scriptStr = "javascript:window.local_obj.changeTitle(document.title);";
            view.loadUrl(scriptStr);
            
            // Passing false refreshes barInfo without redrawing, so the bar built at page start
            // stays as it is.
            getBarInfoFromUrl(url,false);
            
            // Only "stores" pages are asked for two values read from a form named appiUrl; the
            // bridge turns them into storesCategoryUrl and storesSearchUrl.
            if(barInfo!=null&&barInfo.type!=null&&barInfo.type.equals("stores"))
            {
                scriptStr = "javascript:window.local_obj.getStoresCategory(document.appiUrl.urlStoresCategory.value);";
                view.loadUrl(scriptStr);
                scriptStr = "javascript:window.local_obj.getStoresSearch(document.appiUrl.urlStoresSearch.value);";
                view.loadUrl(scriptStr);
            }
            
            if (progressDialog != null&&progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            //取消禁止页面重载
            view.setEnabled(true);
            
            super.onPageFinished(view, url);
            
        }        
        
    }

    /**
     * Destroys the WebView from this instance's own layout, and clears the static field only if it
     * still points at that view. Errors are ignored, and the broadcast receiver is then released.
     */
    @Override
    public void onDestroy()
    {        
        try
        {
            // this page's own view: a newer page may hold the shared field by now
            WebView own = (WebView) parentView.findViewById(R.id.video_webview);
            own.stopLoading();
            own.destroy();
            if (video_webview == own)
                video_webview = null;
        } catch (Exception e)
        {
        }
        
        if (mItemViewListClickReceiver != null)
        {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        
        super.onDestroy();
    }

    @Override
    public void onResume()
    {  
        // Safe to call on each resume, because registBroadcast returns early while a receiver
        // exists.
        registBroadcast();
        super.onResume();
    }

    /**
     * Not a framework callback; the host must forward key events. It returns true only when Back
     * was consumed by going back in web history.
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

    /**
     * Needs the fragment attached, since getActivity supplies the context. It reads Domain,
     * assistPageUrl and SessionId from the session and also publishes the endpoint and activity to
     * AndroidMethod's static fields.
     */
    public void initRestService()
    {
        activity=getActivity();        
        session = new SessionManager(activity.getApplicationContext());
        endpoint = session.getUserDetails().get("Domain");
        url_str = session.getUserDetails().get("assistPageUrl");
        sessionId = session.getUserDetails().get("SessionId");
        AndroidMethod.requestDomain = endpoint;
        AndroidMethod.requestContext = activity;
        if(endpoint != null)
        {
            root_url = endpoint.substring(0,endpoint.indexOf("/bjmovie01/")+"/bjmovie01/".length());
        }
    }
    /**
     * Lets the host decide whether Back should first close fullscreen video.
     */
    public boolean inCustomView()
    {
        return (xCustomView != null);
    }

    public void hideCustomView()
    {
        xwebchromeclient.onHideCustomView();
    }

    /**
     * type selects the bar layout: "home", "channel", a navbar value, or null. hmAction holds
     * key=value pairs and alIco holds the ico values split on "-".
     */
    static class BarInfo
    {
        public String type;
        public HashMap<String,String> hmAction=new HashMap<String, String>();
        public ArrayList<String> alIco=new ArrayList<String>();
    }
    
    /**
     * Builds a new barInfo from the URL and redraws the bar when handleUrl is true. For example,
     * "…?beginappi&navbar=goods&ico=1-2&action=chat&docId=9&endappi" gives type "goods", alIco
     * [1,2] and hmAction {navbar=goods, action=chat, docId=9}.
     */
    private void getBarInfoFromUrl(String url,Boolean handleUrl)
    {
        try
        {
            // Decoded first so encoded separators inside the block are split too; if decoding
            // fails, the raw URL is used.
            url=URLDecoder.decode(url,"UTF-8");
        } catch (Exception e)
        {
        }
        
        tv_temp.setText(url);
        
        barInfo=new BarInfo();
        // Matches paths ending in /estores/mall, optionally followed by "/", "/index.html", a
        // query and a fragment; for example, ".../estores/mall/index.html?x=1" is "home".
        String regularStr=".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
        
        // A URL that is neither home nor carries "beginappi&" leaves type null, which
        // handleBarInfo draws as the default bar.
        if(url.matches(regularStr))
        {
            barInfo.type="home";
        }
        else
        {
            if(url.contains("beginappi&"))
            {                
                int beginIndex=url.indexOf("beginappi&")+"beginappi&".length();
                // The end marker is searched only after the block start; without one, the block
                // runs to the end of the URL.
                int endIndex=url.indexOf("&endappi",beginIndex);
                if(endIndex<0)
                    endIndex=url.length();

                String apiStr=url.substring(beginIndex,endIndex);
                //level1: & 
                ArrayList<String> alLevel1=new ArrayList<String>();
                // split already returns a single element when there is no "&", so both branches
                // produce the same list.
                if(apiStr.contains("&"))
                {
                    String[] szLevel1=apiStr.split("&");
                    for(String strLevel1:szLevel1)
                    {
                        alLevel1.add(strLevel1);
                    }
                }
                else
                {
                    alLevel1.add(apiStr);
                }
                
                //level2: =
                for(String s:alLevel1)
                {
                    // Only the first two parts are used, so "a=b=c" stores "b". Entries without
                    // "=", or with an empty value like "a=", give fewer than two parts and are
                    // skipped.
                    String[] szLevel2=s.split("=");
                    if(szLevel2.length<2)
                    {
                        continue;
                    }
                    // A blank ico is ignored. For other keys, a repeated key overwrites the
                    // earlier value in the map.
                    if(szLevel2[0].equals("ico"))
                    {
                        //ico-1-2
                        String value=szLevel2[1];
                        if(value!=null&&value.trim().length()>0)
                        {
                            if(value.contains("-"))
                            {
                                String[] szIco=value.split("-");
                                for(String str:szIco)
                                {
                                    barInfo.alIco.add(str);
                                }
                            }
                            else
                            {
                                barInfo.alIco.add(value);
                            }
                        }
                    }
                    else
                    {
                        barInfo.hmAction.put(szLevel2[0], szLevel2[1]);
                    }
                }
                //更改type
                if(barInfo.hmAction.get("navbar")!=null)
                {
                    barInfo.type=barInfo.hmAction.get("navbar");
                }
                else
                {
                    barInfo.type="channel";
                }
            }
        }
        
        if(handleUrl)
        {
            handleBarInfo(video_webview);
        }
    }
    
    /**
     * Everything after the first "redirect=" is saved in the session as the page to return to, and
     * handleFromLogin reloads it after login. If "redirect=" is absent, indexOf gives -1, so the
     * text from index 8 on is saved.
     */
    public void startToLogin(String url)
    {
        String loginToUrl=url.substring(url.indexOf("redirect=")+"redirect=".length());
        session = new SessionManager(activity.getApplicationContext());        
        session.setLoginToUrlToSession(loginToUrl);        
        Intent intent=new Intent();
        intent.setClass(activity,LoginActivity.class);
        intent.putExtra("from","assistFragment");
        activity.startActivity(intent);        
    }
        
    /**
     * A null or blank URL does nothing. Before the first load, the cookie is written once, and
     * only if the session id is present and not the text "PHPSESSID=null".
     */
    public void handleUrl(WebView view,String url,String sessionId) throws InterruptedException,
            UnsupportedEncodingException
    {

        if(url!=null&&url.trim().length()>0)
        {
            String s;
            if (isSetSessionCookie == false )
            {   
                if (sessionId != null&&!sessionId.equals("PHPSESSID=null")&&sessionId.trim().length()>0)
                {
                    setSessionCookie(url);
                    isSetSessionCookie = true;
                }

            }
            s = URLDecoder.decode(url, "UTF-8");
            // Login pages are never loaded in the WebView; the native login screen opens instead.
            if (s.contains("/site/public/?page=login"))
            {
                startToLogin(s);
            } else
            { 
                view.loadUrl(s);
                isFirstLoad=false;
            }
        }
    }
    
    /**
     * Store buttons load the URLs captured from the stores page. Any exception, such as from a
     * null view or popup, is swallowed.
     */
    View.OnClickListener barClickListener=new View.OnClickListener()
    {
        Intent intent;
        
        @Override
        public void onClick(View v)
        {
            try
            {
                switch (v.getId())
                {
                case R.id.ll_searchStore:
                    handleUrl(video_webview,storesSearchUrl,sessionId);
                    break;
                case R.id.ll_type:
                    handleUrl(video_webview,storesCategoryUrl,sessionId);
                    break;
                case R.id.iv_scan:
                    //二维码
                    intent=new Intent();
                    startActivity(new Intent(activity,CaptureActivity.class));
                    break;
                case R.id.ll_search_firstPage:
                    // The search page path is built on root_url, so it follows the session's
                    // endpoint.
                    url_str=root_url+"estores/Home/Search";
                    handleUrl(video_webview, url_str, sessionId);
                    break;
                case R.id.iv_back:
                    if(video_webview.canGoBack())
                    {
                        video_webview.goBack();
                    }                    
                    break;
                case R.id.iv_search:
                    
                    break;
                case R.id.iv_more:
                    
                    break;
                case R.id.ll_more:
                    // titlePopup exists here because every layout that shows ll_more also builds a
                    // popup.
                    titlePopup.show(v);
                    break;
                default: 
                    break;
                }
            }
            catch(Exception e)
            {
                
            }
        }};

    /**
     * Hides every bar element, then shows the set for barInfo.type. A chat action opens
     * ChatActivity first, but the bar is still redrawn.
     */
    public void handleBarInfo(WebView view)
    {
        
        if(barInfo!=null)
        {
            iv_logo.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            ll_search_firstPage.setVisibility(View.GONE);
            iv_scan.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            ll_more.setVisibility(View.GONE);
            iv_back.setVisibility(View.GONE);
            ll_storetype.setVisibility(View.GONE);
            
            // The divider is shown in every layout except home.
            iv_divide.setVisibility(View.VISIBLE);
            
            
            //判断是否立即跳转客服
            String action=barInfo.hmAction.get("action");
            String docId=barInfo.hmAction.get("docId");
            String msubject=barInfo.hmAction.get("msubject");
            // Needs action "chat" and a non-blank docId; msubject may be null and is passed as is.
            if(action!=null&&action.equals("chat")&&docId!=null&&docId.trim().length()>0)
            {
                goChat(docId,msubject);
            }
            
            //判断ActionBar种类
            if(barInfo.type!=null&&barInfo.type.trim().length()>0)
            {
                if(barInfo.type.equals("home"))
                {
                    iv_logo.setVisibility(View.VISIBLE);
                    iv_divide.setVisibility(View.GONE);
                    ll_search_firstPage.setVisibility(View.VISIBLE);
                    iv_scan.setVisibility(View.VISIBLE);
                }
                else if(barInfo.type.equals("channel"))
                {
                    // The last argument differs by layout (2, 3, 4 or 5). The goods layout adds
                    // two menu items after the two that every non-home layout has.
                    titlePopup=new WebViewAssistTitlePopup(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,2); 
                    titlePopup.assistFragment=this;
                    iv_back.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_more.setVisibility(View.VISIBLE);                    
                    titlePopup.addAction(new ActionItem(activity, "首页",R.drawable.xiala_down));
                    titlePopup.addAction(new ActionItem(activity, "信息",R.drawable.xiala_down));                    
                }
                else if(barInfo.type.equals("goods"))
                {
                    titlePopup=new WebViewAssistTitlePopup(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,3); 
                    titlePopup.assistFragment=this;
                    iv_back.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_more.setVisibility(View.VISIBLE);                    
                    titlePopup.addAction(new ActionItem(activity, "首页",R.drawable.xiala_down));
                    titlePopup.addAction(new ActionItem(activity, "信息",R.drawable.xiala_down));
                    titlePopup.addAction(new ActionItem(activity, "分享",R.drawable.xiala_down));
                    titlePopup.addAction(new ActionItem(activity, "购物车",R.drawable.xiala_down));
                }
                else if(barInfo.type.equals("stores"))
                {
                    titlePopup=new WebViewAssistTitlePopup(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,4); 
                    titlePopup.assistFragment=this;
                    iv_back.setVisibility(View.VISIBLE);
                    ll_storetype.setVisibility(View.VISIBLE);
                    ll_more.setVisibility(View.VISIBLE);
                    titlePopup.addAction(new ActionItem(activity, "首页",R.drawable.xiala_down));
                    titlePopup.addAction(new ActionItem(activity, "信息",R.drawable.xiala_down));                    
                }
                else if(barInfo.type.equals("search"))
                {
                    titlePopup=new WebViewAssistTitlePopup(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,5); 
                    titlePopup.assistFragment=this;
                    iv_back.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_more.setVisibility(View.VISIBLE);
                    titlePopup.addAction(new ActionItem(activity, "首页",R.drawable.xiala_down));
                    titlePopup.addAction(new ActionItem(activity, "信息",R.drawable.xiala_down));                    
                }
                else
                {
                    titlePopup=new WebViewAssistTitlePopup(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,2); 
                    titlePopup.assistFragment=this;
                    iv_back.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                    ll_more.setVisibility(View.VISIBLE);
                    titlePopup.addAction(new ActionItem(activity, "首页",R.drawable.xiala_down));
                    titlePopup.addAction(new ActionItem(activity, "信息",R.drawable.xiala_down));
                }
            }
            else
            {
                titlePopup=new WebViewAssistTitlePopup(activity,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,2); 
                titlePopup.assistFragment=this;
                iv_back.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                ll_more.setVisibility(View.VISIBLE);
                titlePopup.addAction(new ActionItem(activity, "首页",R.drawable.xiala_down));
                titlePopup.addAction(new ActionItem(activity, "信息",R.drawable.xiala_down));
            }
            
        }
    }
    
    /**
     * Opens ChatActivity with docId as the recipient and the user's icon and id from the session.
     * CLEAR_TOP closes any activities above an existing ChatActivity in the task instead of
     * stacking another.
     */
    private void goChat(String docId,String msubject)
    {
        String headIcon = session.getUserDetails().get("ICON");
        String id_user=session.getUserDetails().get("IdUser");
        Intent intent=new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(activity,ChatActivity.class);
        intent.putExtra("to", docId);
        intent.putExtra("icon", headIcon);
        intent.putExtra("actionbar_name", "客服");
        intent.putExtra("appid","7" );
        intent.putExtra("userid", id_user);
        intent.putExtra("flag","2" );
        intent.putExtra("htmlContent",msubject);
        intent.putExtra("fromweiyinggou", "fromweiyinggou");        
        
        activity.startActivity(intent);
    }        
    
    /**
     * WebView calls these methods off the UI thread. They only store values in fields and post
     * messages, leaving view changes to myHandler.
     */
    final class JsHandler
    {
        @JavascriptInterface
        public void changeTitle(final String html)
        {

            try
            {
                Log.d("HTML", html);                
                title = html;
                //更改标题
                Message message=new Message();
                message.what=CHANGETITLE;
                myHandler.sendMessage(message);
                
            } catch (Exception e)
            {
                String s=e.getMessage();
            }
        }

        @JavascriptInterface
        public void getStoresCategory(final String html) {

            try
            {
                Log.d("HTML", html);
                tempUrl = html.substring(html.indexOf("/bjmovie01/") + "/bjmovie01/".length());
                tempUrl = root_url + tempUrl;
                storesCategoryUrl =tempUrl;
                
                //更换url
                Message message=new Message();
                message.what=STORECATEGORY;
                myHandler.sendMessage(message);

            } catch (Exception e)
            {
                String s=e.getMessage();
            }
        }

        @JavascriptInterface
        public void getStoresSearch(final String html) {

            try
            {
                Log.d("HTML", html);
                tempUrl = html.substring(html.indexOf("/bjmovie01/") + "/bjmovie01/".length());
                tempUrl = root_url + tempUrl;
                storesSearchUrl =tempUrl;

                //更换url
                Message message=new Message();
                message.what=STORESSEARCH;
                myHandler.sendMessage(message);

            } catch (Exception e)
            {
                String s=e.getMessage();
            }
        }
    }

    /**
     * Scratch value shared by both store bridge methods.
     */
    private String tempUrl;
    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case   CHANGETITLE:                    
                    tv_title.setText(title);
                    tv_title.setTextColor(Color.BLACK);
                    break;
                case STORECATEGORY:
                    
                    break;
                case STORESSEARCH:
                    
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };
    
    /**
     * Opens the ShareSDK share menu, using the app name for the notification and R.string.share as
     * the title.
     */
    public void showShare()
    {
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        
        //设置分享通知图标和标题
        oks.setNotification(R.drawable.ic_launcher1, this
                .getString(R.string.app_name));
        //标题
        oks.setTitle(this.getString(R.string.share));
        oks.show(activity);
    }
    
    /**
     * Hides the whole root view while the fragment is not the visible page; getView is null before
     * onCreateView, so nothing happens then.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        super.setMenuVisibility(menuVisible);
        if (this.getView() != null)
            this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);

    }

    /**
     * Installs a default CookieHandler, accepts cookies, runs AndroidMethod.clearCookies, then
     * sets the session cookie for the URL. The domain is endpoint minus its first seven
     * characters, cut at the next "/", and the path is "/".
     */
    private void setSessionCookie(String url) throws InterruptedException
    {
        setCookieManager();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String s = "PHPSESSID=" + session.getUserDetails().get("SessionId");
        String shortDomain = endpoint.substring(7).split("/")[0];
        String cookieStr = "PHPSESSID=" + session.getUserDetails().get("SessionId")
                + ";domain=" + shortDomain + ";path=/";
        // Runs before setCookie, so the cookie written next comes after it.
        AndroidMethod.clearCookies(getActivity(), 1);
        cookieManager.setCookie(url, cookieStr);
        String cookieStrTmp = cookieManager.getCookie(url);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * The CookieSyncManager instance must exist before setSessionCookie calls sync(). The
     * process-wide java.net default handler is replaced by a subclass whose put only defers to the
     * parent.
     */
    private void setCookieManager()
    {
        CookieSyncManager.createInstance(getActivity());

        class MyCookieManager extends java.net.CookieManager
        {
            @SuppressLint("NewApi")
            @Override
            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException
            {
                super.put(uri, responseHeaders);

            }
        };

        MyCookieManager myCookieManager = new MyCookieManager();
        CookieHandler.setDefault(myCookieManager);
    }

    // 恢复登录
    public void handleFromLogin()
    {        
        try
        {
            sessionId = "PHPSESSID=" + session.getUserDetails().get("SessionId");
            String url = session.getUserDetails().get("loginToUrl");
            // initRestService reassigns every session field, sessionId included, so the check
            // below sees the raw value stored under SessionId.
            initRestService();
            if (sessionId != null&&!sessionId.equals("PHPSESSID=null")&&sessionId.trim().length()>0)
            {
                setSessionCookie(url);
                isSetSessionCookie = true;
            }
            
            // Loaded directly, without handleUrl, so no decoding or login check applies.
            video_webview.loadUrl(session.getUserDetails().get("loginToUrl")); 
            
        } catch (Exception e)
        {
            
        }
    }

    public void gotoCart() throws Exception
    {
        // Cart path on root_url, loaded through handleUrl like any link.
        url_str = root_url + "estores/Home/Cart/Cartlist.html";
        handleUrl(video_webview, url_str, sessionId);
    }

    // 断網處理
    private void registBroadcast()
    {
        // Listens for local broadcasts with action "android.intent.action.web" and registers at
        // most one receiver.
        if (mItemViewListClickReceiver != null)
            return;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.web");

        mItemViewListClickReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Only broadcasts whose from extra is "webview" are acted on; the web extra
                // defaults to true when absent.
                if (intent.getStringExtra("from").equals("webview"))
                {
                    Boolean web = intent.getBooleanExtra("web", true);
                    // With no network, the page is swapped for the no-network layout and the open
                    // progress dialog is closed. hasNet also stops new dialogs from opening.
                    if (web == false)
                    {
                        if (progressDialog != null&&progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        ll_webview.setVisibility(View.GONE);
                        ll_noweb.setVisibility(View.VISIBLE);
                        System.out.println("Web view no net");
                        hasNet=false;
                    } else
                    {
                        if (progressDialog != null&&progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        ll_webview.setVisibility(View.VISIBLE);
                        ll_noweb.setVisibility(View.GONE);
                        System.out.println("Web view has net");
                        hasNet=true;
                    }
                }
            }
        };

        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }
    
    /**
     * Tapping the no-network layout reloads oldUrl, the last page that began loading; a null
     * oldUrl loads nothing.
     */
    @Override
    public void onClick(View v)
    {   
        try
        {
            switch(v.getId())
            {
            case R.id.ll_noweb:
                handleUrl(video_webview, oldUrl, sessionId);
                break;
            }
        }
        catch(Exception e)
        {
            
        }
    }
    
}
