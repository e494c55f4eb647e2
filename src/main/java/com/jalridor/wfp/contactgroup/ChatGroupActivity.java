package com.jalridor.wfp.contactgroup;

import android.app.Activity;

/**
 * Starts a new group chat; the screen comes with its own issue (contacts).
 */
public class ChatGroupActivity extends Activity {
}
