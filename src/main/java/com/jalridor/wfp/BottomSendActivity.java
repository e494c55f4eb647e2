/*
 * Overlay that presents two action buttons and animates them outward as soon as it opens. onCreate
 * loads the device size from the session into CommonField, converts 53dp and 6dp to pixels, and
 * starts expandBtn. When the slide-out animation ends, each button's visual offset is swapped for
 * real layout margins and animationToggle becomes 1. The centre button runs closeBtn, which slides
 * the buttons back, hides the bottom bar and finishes the activity. The publish button opens
 * IssueNewsActivity and closes this screen. The message button shows a toast, but only once the
 * buttons are expanded.
 */
package com.jalridor.wfp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.issuenews.IssueNewsActivity;
import com.jalridor.wfpapk.R;

/**
 * 底部发布按钮页面 Activity
 */
public class BottomSendActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_pub;
	private RelativeLayout rl_msg;
	private LinearLayout ll_bottom;
	private ImageView imageView_btn;

	/**
	 * Both pixel values are set in onCreate before expandBtn runs; until then they are 0 and the
	 * animations would not move.
	 */
	private int px_53; // dp_53 to px
	private int px_6; // dp_6 to px

	private int dp_53 = 53;
	private int dp_6 = 6;

	private Intent intent;

	// 1为展开，0为收起
	private int animationToggle = 0;
	
	private SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_send);
		session = new SessionManager(getApplicationContext());
		// Integer.valueOf throws NumberFormatException if the session lacks "deviceheight" or
		// "devicewidth", so both must already be stored.
		CommonField.deviceHeight = Integer.valueOf(session.getUserDetails()
				.get("deviceheight"));
		CommonField.deviceWidth = Integer.valueOf(session.getUserDetails().get(
				"devicewidth"));
		imageView_btn = (ImageView) findViewById(R.id.imageView_btn);
		imageView_btn.setOnClickListener(this);

		rl_pub = (RelativeLayout) findViewById(R.id.rl_pub);
		rl_msg = (RelativeLayout) findViewById(R.id.rl_msg);
		rl_msg.setOnClickListener(this);
		rl_pub.setOnClickListener(this);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// 获取节点的坐标位置
		int location[] = new int[2];
		rl_msg.getLocationOnScreen(location);
		int locationX = location[0];
		int locationY = location[1];

		// 计算变换长度
		px_53 = AndroidMethod.dip2px(this, dp_53);
		px_6 = AndroidMethod.dip2px(this, dp_6);

		// Expansion starts straight away, so the buttons slide out when the screen opens.
		expandBtn();
	}

	/**
	 * 展开按钮
	 */
	private void expandBtn() {
		// The guard keeps a second call from replaying the animation after expansion has finished.
		if (animationToggle != 1) {
			// Moves from (0, px_6) to (px_53, -px_53); fillAfter keeps the end frame until real
			// margins replace it.
			TranslateAnimation pubAnimation = new TranslateAnimation(0, px_53, px_6, -px_53);
			pubAnimation.setDuration(500);
			pubAnimation.setFillAfter(true);

			rl_pub.startAnimation(pubAnimation);

			// Mirrors the publish animation: message moves left by px_53 while publish moves right
			// by the same amount.
			TranslateAnimation msgAnimation = new TranslateAnimation(0, -px_53, px_6, -px_53);
			msgAnimation.setDuration(500);
			msgAnimation.setFillAfter(true);

			rl_msg.startAnimation(msgAnimation);

			// One listener on the publish animation updates both views; both animations last 500
			// ms, so they end together.
			pubAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							rl_msg.getLayoutParams());

					// 动画结束后先清除动画，再按新位置设置布局
					rl_msg.clearAnimation();
					// Example: left 300, top 1000, height 106, px_53 106, px_6 12 give margins
					// (194, 906).
					lp.setMargins(rl_msg.getLeft() - px_53, rl_msg.getTop()
							- rl_msg.getHeight() + px_6, 0, 0);
					rl_msg.setLayoutParams(lp);

					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							rl_pub.getLayoutParams());
					rl_pub.clearAnimation();
					// rl_msg's left and top still hold their old values until the next layout
					// pass, so publish lands at 300 + 106 = 406, mirrored around the same point.
					lp2.setMargins(rl_msg.getLeft() + px_53, rl_msg.getTop()
							- rl_msg.getHeight() + px_6, 0, 0);
					rl_pub.setLayoutParams(lp2);

					animationToggle = 1;
				}

			});
		}
	}

	/**
	 * close
	 */
	private void closeBtn() {
		// Runs only when expanded. The buttons move px_53 back toward the centre and px_53 down,
		// and without fillAfter they are not held at the end position.
		if (animationToggle != 0) {
			TranslateAnimation pubAnimation = new TranslateAnimation(0, -px_53, 0, px_53);
			pubAnimation.setDuration(500);
			rl_pub.setAnimation(pubAnimation);
			rl_pub.startAnimation(pubAnimation);
			TranslateAnimation msgAnimation = new TranslateAnimation(0, px_53, 0, px_53);
			msgAnimation.setDuration(500);
			rl_msg.setAnimation(msgAnimation);
			rl_msg.startAnimation(msgAnimation);

			pubAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationToggle = 0;

					// The bottom bar is hidden and the screen closed only after the close
					// animation has finished.
					ll_bottom.setVisibility(View.GONE);
					finish();
				}

			});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the publishing screen and finishes this overlay, so back does not return to it.
		case R.id.rl_pub:
			intent = new Intent();
			intent.setClass(this, IssueNewsActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.rl_msg:
			enterActivity();
			break;
		case R.id.imageView_btn:
			closeBtn();
			break;
		default:
			break;
		}
	}

	private void enterActivity() {
		// Taps made before the expansion animation ends are ignored.
		if (animationToggle == 1) {
			Toast.makeText(this, "enter", Toast.LENGTH_SHORT).show();
		}
	}

}
