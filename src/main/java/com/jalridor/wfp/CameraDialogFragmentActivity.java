package com.jalridor.wfp;

import android.app.Activity;

/**
 * Takes a picture and sends it to a chat (extra "docId"); the screen comes with its own issue
 * (picture messages).
 */
public class CameraDialogFragmentActivity extends Activity {
}
