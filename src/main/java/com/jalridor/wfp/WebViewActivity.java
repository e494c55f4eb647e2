package com.jalridor.wfp;

import android.app.Activity;

/**
 * A web page of the app; ChatActivity only keeps a reference to one.
 */
public class WebViewActivity extends Activity {
}
