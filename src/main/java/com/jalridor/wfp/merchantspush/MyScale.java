/*
 * Holds a width and height pair; the constructor leaves imageView unset.
 */
package com.jalridor.wfp.merchantspush;

import android.widget.ImageView;

public class MyScale {
	public ImageView imageView;
	public int width;
	public int height;

	public MyScale(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
