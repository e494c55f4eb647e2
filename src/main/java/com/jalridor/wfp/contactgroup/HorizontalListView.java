package com.jalridor.wfp.contactgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A sideways list of views from an adapter (Android's Gallery does the work).
 */
public class HorizontalListView extends Gallery {

	/**
	 * Only the XML constructor exists, so inflate this from a layout.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
