/*
 * Lets the user choose a sex value through a separate picker screen and returns the choice to the
 * caller. onCreate fills the text view from the "text" extra and opens SelectSexActivity right
 * away with request code 16. onActivityResult puts the whole returned "result" string into the
 * view. The back key, the back area and the save area all finish through back(flag), which sends
 * the trimmed text with flag 0 for back or 1 for save.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.setup.SelectSexActivity;
import com.jalridor.wfpapk.R;

public class EditSexActivity extends Activity implements OnClickListener {
	private LinearLayout back_actionBar,title_linner;
	private TextView textView_sex;
	private Boolean selectSexPop=false;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sex);

		intent = getIntent();
		String text = intent.getStringExtra("text");
		// A null or blank extra becomes "", so the picker never receives null as the current
		// value.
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
		
		textView_sex = (TextView) findViewById(R.id.textView_sex);
		textView_sex.setText(text);
		textView_sex.setOnClickListener(this);

		// The picker opens as soon as the screen is created; tapping the text view opens it again.
		popSelectSex();
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_sex:
                popSelectSex();
                break;
        }
    }
	
    private void popSelectSex(){
    	selectSexPop=true;
        Intent intent = new Intent(this, SelectSexActivity.class);
        // The current text goes to the picker under "sex", so it can start from the existing
        // choice.
        intent.putExtra("sex", textView_sex.getText());
        // Request code 16 is the value onActivityResult checks before taking the result.
        startActivityForResult(intent, 16);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
        	int flag=data.getIntExtra("flag", 0);
        	
            if (requestCode == 16 && resultCode == RESULT_OK) {
                Toast.makeText(this, "sex change", Toast.LENGTH_SHORT).show();
                // The result is shown unchanged; if the picker returns no "result" extra, the view
                // is set to null and shows as empty.
                String sex = data.getStringExtra("result");
               
                textView_sex.setText(sex);
                
            } 
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		// False is returned for every key, even after back(0) has finished the activity.
		return false;
	}

	/**
	 * RESULT_OK is sent on both paths, so callers tell a save from a back only by "flag" (1 or 0).
	 */
	public void back(int flag) {

		Intent intent = new Intent();
		String sex = textView_sex.getText().toString().trim();
		intent.putExtra("flag", flag);
		intent.putExtra("result", sex);
		setResult(RESULT_OK, intent);
		finish();

	}

}
