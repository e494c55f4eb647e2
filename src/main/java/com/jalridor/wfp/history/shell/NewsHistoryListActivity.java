package com.jalridor.wfp.history;

import android.app.Activity;

/**
 * Shell of the browsing history screen (history/NewsHistoryListActivity.java, left out of the build
 * until the web page screen it opens compiles) so that the "我" page compiles: delete this file when
 * the real one joins.
 */
public class NewsHistoryListActivity extends Activity {
}
