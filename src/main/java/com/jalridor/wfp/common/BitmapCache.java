package com.jalridor.wfp.common;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The pictures the lists fetched, kept by their number until the list clears them.
 */
public class BitmapCache {

	/**
	 * Created lazily under the class lock in getInstance; there is one cache for the whole
	 * process.
	 */
	private static BitmapCache instance;
	private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * A second picture under the same key replaces the first.
	 */
	public synchronized void addToCacheBitmapQuery(Bitmap bitmap, int key) {
		bitmaps.put(key, bitmap);
	}

	public synchronized void clearCache() {
		bitmaps.clear();
	}
}
