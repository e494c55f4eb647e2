package com.jalridor.wfp.bodyinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field (with a clear mark, drawn by its background).
 */
public class EditTextWithDel extends EditText {

	public EditTextWithDel(Context context, AttributeSet attrs) {
		// Only the layout constructor exists, so the view can only be created from XML.
		super(context, attrs);
	}
}
