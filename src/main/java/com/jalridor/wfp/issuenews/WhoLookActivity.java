/*
 * Offers three fixed text rows for who may see a post and marks as selected the row whose text
 * equals the "text" extra. The tapped row's text goes back as "result" with RESULT_OK.
 */
package com.jalridor.wfp.issuenews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalridor.wfpapk.R;

/**
 * 谁可以看: 公开 / 私密 / 部分可见; the current one (extra "text") is marked, the tapped one goes
 * back as "result".
 */
public class WhoLookActivity extends Activity implements View.OnClickListener {

	private static final int[] ROWS = { R.id.tv_public, R.id.tv_private, R.id.tv_part };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wholook);
		setTitle("谁可以看");
		String text = getIntent().getStringExtra("text");
		for (int id : ROWS) {
			TextView row = (TextView) findViewById(id);
			row.setSelected(row.getText().toString().equals(text));
			row.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// The visible label is the result, so the caller's 公开/私密/部分可见 mapping depends on these
		// texts.
		data.putExtra("result", ((TextView) v).getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}
}
