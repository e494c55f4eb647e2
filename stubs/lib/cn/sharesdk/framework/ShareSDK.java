/*
 * Stand-in for ShareSDK's entry class (the share service is not served): nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
