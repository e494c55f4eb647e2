/*
 * Holds one image of a list row: the view that shows it, its source URL, and the width and height
 * of its container, all set by the constructor.
 */
package com.jalridor.wfp.merchantspush;

import android.widget.ImageView;

/**
 * 存放ListView中的某一项的图片相关的子项
 *
 */
public class MerchantsPushImage {
	public ImageView imageView;
	public String url;
	public int containerWidth;
	public int containerHeight;

	public MerchantsPushImage(ImageView imageView, String url,
			int containerWidth, int containerHeight) {
		this.imageView = imageView;
		this.url = url;
		this.containerWidth = containerWidth;
		this.containerHeight = containerHeight;
	}
}
