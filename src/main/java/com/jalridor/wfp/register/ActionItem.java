package com.jalridor.wfp.register;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup: a title and an icon.
 */
public class ActionItem {
	public CharSequence mTitle;
	public Drawable mDrawable;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		// Resolved once, when the item is built; drawableId must name a drawable resource.
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
