/*
 * A chat bubble whose onLongClick, when something calls it, puts its whole shown text on the
 * clipboard as a plain-text clip labelled "message" and then shows the short toast "已复制".
 */
package com.jalridor.wfp.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The text bubble of a chat message; a long press copies its text.
 */
public class CusTextView extends TextView {

	public CusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onLongClick() {
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("message", getText().toString()));
		Toast.makeText(getContext(), "已复制", Toast.LENGTH_SHORT).show();
	}
}
