package com.jalridor.wfp.favourite;

import android.app.Activity;

/**
 * Shell of the favourites screen (favourite/FavouriteActivity.java, left out of the build until the
 * web page screen it opens compiles) so that the "我" page compiles: delete this file when the real
 * one joins.
 */
public class FavouriteActivity extends Activity {
}
