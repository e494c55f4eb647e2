/*
 * Wraps AlertDialog.Builder in a fluent Builder: each setter forwards one value to the platform
 * builder and returns this for chaining, and create turns the collected settings into a dialog.
 */
package com.jalridor.wfp.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog with a title, a content view and two buttons.
 */
public class CustomDialog {

	public static class Builder {

		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setContentView(View view) {
			builder.setView(view);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * Builds a new dialog on each call without showing it, so the caller must call show.
		 */
		public Dialog create() {
			return builder.create();
		}
	}
}
