/*
 * Shows a splash screen with a drawable as the window background, then after a fixed delay opens
 * the chat screen and closes itself. A delayed task posted to a main-thread handler makes that
 * switch.
 */
package com.jalridor.wfp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.jalridor.wfpapk.R;

@SuppressLint("NewApi")
public class SplashActivity extends Activity {
	/**
	 * Passed to postDelayed, which reads it as milliseconds.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 延迟三秒
	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;
	private TextView textView1;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on the window, so it fills the area behind the content view.
		Drawable d = getResources().getDrawable(R.drawable.bkcolor);
		getWindow().setBackgroundDrawable(d);
		this.setContentView(R.layout.activity_splash);
		this.findViewById(R.id.splashActivity);
		// The Handler is tied to the main thread's looper, so run() executes on the UI thread once
		// the delay passes.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				/*
				 * Create an Intent that will start the ChatNewActivity
				 */
				Intent mainIntent = new Intent(SplashActivity.this,
						ChatNewActivity.class
						);
				SplashActivity.this.startActivity(mainIntent);
				// Finishing takes the splash off the back stack, so Back from the chat screen does
				// not return here.
				SplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
	
	private void setShowAnimation(View view, int duration) {
		// A null view or a negative duration is ignored.
		if (null != view && duration >= 0) {
			
			if (null != mShowAnimation) {
				mShowAnimation.cancel();
			}
			mShowAnimation = new AlphaAnimation(0, 1);
			mShowAnimation.setDuration(duration);
			// Keeps the view opaque once the alpha fade from 0 to 1 ends.
			mShowAnimation.setFillAfter(true);
			view.startAnimation(mShowAnimation);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
