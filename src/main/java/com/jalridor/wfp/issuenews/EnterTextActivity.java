/*
 * Edits one line of text for the caller. It reads the "text" and "actionBarTitle" extras, shows
 * the title and preset text, and picks a hint and keyboard type when the title exactly matches one
 * of five known labels. Each exit through back() returns RESULT_OK with the trimmed text as
 * "result" and a "flag" extra. The flag is 1 from the save area and 0 from the back area, the back
 * key or an imageView_search click. A touch that no view handles finishes without setting a
 * result.
 */
package com.jalridor.wfp.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfpapk.R;

public class EnterTextActivity extends Activity implements View.OnClickListener {
	private static final int TAKE_PICTURE = 0;
	private static String path ="";
	private EditText editText1;
	private LinearLayout  back_actionBar , title_linner; 
	private WPService restService;
	private SessionManager session;
	private String docId,sessionId , uploadBuffer , picPath ;
	private String endpoint;
	Uri uri;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entertext);
		getWindow().getAttributes();
		Intent intent = getIntent();
		String text = intent.getStringExtra("text");
		String actionBarTitle = intent.getStringExtra("actionBarTitle");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		// A missing or blank title is shown as empty text.
		if (actionBarTitle != null && actionBarTitle.trim().length() > 0)
			title.setText(actionBarTitle);
		else
		   title.setText("");
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;
				}
			}
			
		});
		
		
		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		
		textView_title11.setText("保存");
		
		
		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
		
		
		editText1 = (EditText) findViewById(R.id.editText1);
		editText1.setText(text);
		// Hints and input types depend on exact title matches; any other title keeps the layout's
		// defaults.
		if("昵称".equals(actionBarTitle))   editText1.setHint("请输入昵称");
		if("个性签名".equals(actionBarTitle))   editText1.setHint("请输入个性签名");
		if("姓名".equals(actionBarTitle))   editText1.setHint("请输入姓名");
		if("E-mail".equals(actionBarTitle)) {
			editText1.setHint("请输入 Email 地址");
			editText1.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); 
		}
		if("手机号码".equals(actionBarTitle))   {
			editText1.setHint("请输入手机号码");
			editText1.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_PHONETIC);
		}
		
		// Places the cursor after the preset text; a missing text extra leaves the field empty and
		// the cursor at 0.
		editText1.setSelection(editText1.getText().length());
	}


	/**
	 * Touches not consumed by any view close the screen without setting a result, so the caller
	 * receives RESULT_CANCELED.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_search:
			back(0);
			break;
		}
	}

	/**
	 * The result code is RESULT_OK for both save and back, so callers can tell them apart only by
	 * flag.
	 */
	public void back(int flag) {

		Intent intent = new Intent();
		String result = editText1.getText().toString().trim();
		intent.putExtra("flag", flag);
		intent.putExtra("result", result);
		this.setResult(RESULT_OK, intent);

		finish();
	}
	
}
