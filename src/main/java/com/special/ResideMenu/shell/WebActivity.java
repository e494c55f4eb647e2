package com.special.ResideMenu;

import android.app.Activity;

/**
 * Shell of the shop web page (com/special/ResideMenu/WebActivity.java, still left out of the
 * build, issue 16) so that the feed compiles: delete this file when the real WebActivity joins
 * the build.
 */
public class WebActivity extends Activity {
}
