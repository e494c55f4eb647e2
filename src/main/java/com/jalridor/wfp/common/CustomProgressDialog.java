/*
 * A dialog whose only content is an indeterminate ProgressBar; createDialog just calls the
 * constructor, so both ways give the same dialog.
 */
package com.jalridor.wfp.common;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A plain "loading" dialog: a spinning wheel.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}
}
