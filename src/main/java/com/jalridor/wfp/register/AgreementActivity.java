/*
 * Shows the agreement text from the string resources in a single padded TextView built in code,
 * with no layout file.
 */
package com.jalridor.wfp.register;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jalridor.wfpapk.R;

/**
 * 使用协议: shows the usage agreement.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(30, 30, 30, 30);
		text.setText(R.string.agreement);
		setContentView(text);
	}
}
