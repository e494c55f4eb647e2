package com.jalridor.wfp;

import android.app.Activity;

/**
 * The pictures of a chat, paged (extras "chatId", "docId"); the screen comes with its own issue
 * (picture messages).
 */
public class ImagePagerActivity extends Activity {
}
