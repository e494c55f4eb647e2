/*
 * Lets the user pick a date of birth through a separate date picker screen and hands the chosen
 * value back to the caller. onCreate fills the text view from the "text" extra and opens
 * SelectDateActivity at once with request code 15. onActivityResult copies the first ten
 * characters of the returned "result" into the view. The back key, the back area and the save area
 * all finish through back(flag), which returns the trimmed text with flag 0 for back or 1 for
 * save.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidumap.MyBaiduLocation;
import com.jalridor.wfp.setup.SelectDateActivity;
import com.jalridor.wfpapk.R;

public class EditDobActivity extends Activity implements OnClickListener {
	private LinearLayout back_actionBar,title_linner;
	private TextView textView_dob;
	private MyBaiduLocation myBaiduLocation;
	private ImageView imageView_pos;
	private Boolean selectDobPop=false;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_dob);
		intent = getIntent();
		String text = intent.getStringExtra("text");
		// A missing or blank extra becomes "", so the view and the picker start from an empty
		// value rather than null.
		if (text == null || text.trim().length() == 0) {
			text = "";
		}
		String actionBarTitle = intent.getStringExtra("actionBarTitle");

		// actionbar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		
		if (actionBarTitle != null && actionBarTitle.trim().length() > 0) {
			title.setText(actionBarTitle);
		} else {
			title.setText("");
		}
		
		back_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_actionBar:
					back(0); 
					break;
				}
			}
		});
		
		((TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title11)).setText("保存");
		
		title_linner = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back(1); 
			}
		});
		
		textView_dob = (TextView) findViewById(R.id.textView_dob);
		imageView_pos = (ImageView) findViewById(R.id.imageView_pos);
		textView_dob.setText(text);
		textView_dob.setOnClickListener(this);
		imageView_pos.setOnClickListener(this);

		// The picker opens as soon as the screen is created, so the user lands straight on the
		// date chooser; tapping the date opens it again.
		popSelectDob();
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_dob:
                popSelectDob();
                break;
        }
    }
	
    private void popSelectDob(){
    	selectDobPop=true;
        Intent intent = new Intent(this, SelectDateActivity.class);
        // The current text goes to the picker as a CharSequence under "dateTime".
        intent.putExtra("dateTime", textView_dob.getText());
        // Request code 15 must match the check in onActivityResult, or the picked date is ignored.
        startActivityForResult(intent, 15);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
        	int flag=data.getIntExtra("flag", 0);
        	
            if (requestCode == 15 && resultCode == RESULT_OK) {
                Toast.makeText(this, "dob change", Toast.LENGTH_SHORT).show();
                // Only the first ten characters are kept, so "1990-05-12 08:30" becomes
                // "1990-05-12"; a result shorter than ten characters throws
                // StringIndexOutOfBoundsException.
                String date = data.getStringExtra("result").substring(0, 10);
                textView_dob.setText(date);
            } 
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		// False is returned for every key, including back after back(0) has already finished the
		// activity.
		return false;
	}

	/**
	 * Both paths return RESULT_OK, so the caller must read "flag" to tell a save (1) from a plain
	 * back (0).
	 */
	public void back(int flag) {

		Intent intent = new Intent();
		String dob = textView_dob.getText().toString().trim();
		intent.putExtra("flag", flag);
		intent.putExtra("result", dob);
		setResult(RESULT_OK, intent);
		finish();

	}

}
