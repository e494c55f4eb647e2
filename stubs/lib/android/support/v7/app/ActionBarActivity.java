/*
 * Stand-in for appcompat-v7's ActionBarActivity (appcompat is not served): the callers use only
 * the framework Activity's own action bar and fragment manager, so it is a plain Activity.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Unlike appcompat's, there is no getSupportActionBar here.
 */
public class ActionBarActivity extends Activity {
}
