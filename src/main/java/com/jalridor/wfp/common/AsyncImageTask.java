package com.jalridor.wfp.common;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a picture off the main thread and hands it (null when it cannot be had) with the row's
 * position to the callback on the main thread.
 */
public class AsyncImageTask {

	public interface ImageCallback {
		void imageLoaded(Drawable image, int position);
	}

	/**
	 * Bound to the main looper, so the callback always runs on the UI thread, whichever thread
	 * calls loadImage.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadImage(final int position, final String url, final ImageCallback callback) {
		new Thread() {
			public void run() {
				// Stays null when the URL cannot be opened or decoded, so the callback is still
				// called, with null.
				Drawable image = null;
				try {
					InputStream in = new URL(url).openStream();
					image = Drawable.createFromStream(in, url);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Drawable loaded = image;
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(loaded, position);
					}
				});
			}
		}.start();
	}
}
