/*
 * Stand-in for the xiawenquan demo ImageLoader (a copied-in image loading demo, not served): hands
 * each picture on to universal-image-loader, set up once with its defaults.
 */
package com.xiawenquan.demo.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader {

	private final com.nostra13.universalimageloader.core.ImageLoader loader =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public ImageLoader(Context context) {
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void displayImage(String url, ImageView imageView) {
		loader.displayImage(url, imageView);
	}
}
