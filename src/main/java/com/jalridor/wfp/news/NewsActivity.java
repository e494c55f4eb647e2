package com.jalridor.wfp.news;

import android.app.Activity;

import com.jalridor.wfp.merchantspush.MerchantsPushItem;

/**
 * A post of the feed, handed over in the static fields; the screen comes with its own issue
 * (feed).
 */
public class NewsActivity extends Activity {

	public static int clickPostion;
	public static MerchantsPushItem merchantsPushItem;
}
