/*
 * Shows a popup wheel with the two entries of sz and returns the chosen one as the result extra.
 * onCreate maps the incoming sex extra to a starting index; updateSex copies the wheel's current
 * entry into result on every wheel change and again when submit is pressed, and the submit handler
 * sends result back with RESULT_OK.
 */
package com.jalridor.wfp.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.jalridor.wfp.widget.wheelview.ArrayWheelAdapter;
import com.jalridor.wfp.widget.wheelview.OnWheelChangedListener;
import com.jalridor.wfp.widget.wheelview.WheelView;
import com.jalridor.wfpapk.R;

public class SelectSexActivity extends Activity {
	/** 上下文 */
	private Activity mContext;
	/** sex */
	private WheelView sex;
	/** 返回值 */
	private String age;
	private String result;
	private Button btn_submit;
	private Button btn_cancel;
	private Intent intent;
	private ViewFlipper viewfipper;
	private ArrayWheelAdapter<String> sexAdapter;
	private String[] sz;
	private int currentIndex;
	/**
	 * wheelChageFlag 滚轮是否发生滚动事件标志
	 */
	private Boolean wheelChageFlag = false;

	private View mMenuView;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectsex);
		intent = getIntent();
		result = intent.getStringExtra("sex");
		// A non-blank extra that matches neither entry leaves currentIndex at its default 0, the
		// same as a missing or blank extra.
		if (result != null && result.trim().length() != 0) {
			if (result.equals("男")) {
				currentIndex = 0;
			} else if (result.equals("女")) {
				currentIndex = 1;
			}
		} else {
			currentIndex = 0;
		}
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A second copy of the layout; the wheel and button come from it, and it replaces the
		// window content once placed in the ViewFlipper.
		mMenuView = inflater.inflate(R.layout.activity_selectsex, null);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		params.y = 500;
		getWindow().setAttributes(params);

		sex = (WheelView) mMenuView.findViewById(R.id.sex);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intent = new Intent();
				// The result is taken from the item the wheel currently shows.
				updateSex(sex);
				// Without the refresh above, an untouched wheel would send back the incoming extra
				// unchanged, which may be null or a value outside sz.
				intent.putExtra("result", result);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelChageFlag = true;
				updateSex(sex);
			}
		};

		viewfipper = new ViewFlipper(this);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		viewfipper.setLayoutParams(layoutParams);

		// flag is static, so this value is shared by every WheelView.
		WheelView.flag = 1;
		sz = new String[] { "男", "女" };
		sexAdapter = new ArrayWheelAdapter<String>(this, sz);
		sexAdapter.setTextColor(Color.rgb(91, 91, 91));
		sexAdapter.setTextSize(17);
		sex.setViewAdapter(sexAdapter);
		sex.setCurrentItem(currentIndex);
		sex.addChangingListener(listener);

		viewfipper.addView(mMenuView);
		viewfipper.setFlipInterval(100 * 60 * 1000);
		setContentView(viewfipper);
		mMenuView.setFocusable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		mMenuView.setBackgroundDrawable(dw);
	}

	/**
	 * wheelchange event
	 * 
	 * @param sex
	 *            wheel
	 */
	private void updateSex(WheelView sex) {
		// Any index other than 0 maps to the second entry, so result is always one of the two
		// strings in sz.
		int currentIndex = sex.getCurrentItem();
		if (currentIndex == 0) {
			result = sz[0];
		} else {
			result = sz[1];
		}
	}
}
