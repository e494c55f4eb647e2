package com.jalridor.wfp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalridor.wfp.widget.wheelview.NumericWheelAdapter;
import com.jalridor.wfp.widget.wheelview.OnWheelChangedListener;
import com.jalridor.wfp.widget.wheelview.WheelView;
import com.jalridor.wfpapk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a date and time on the wheels of setup/SelectDateActivity's layout, the hour and minute
 * wheels shown too. Takes "dateTime" ("yyyy-MM-dd HH:mm"; now when it is missing) and returns the
 * picked time under "dateTime" in the same form.
 */
public class SelectDateTimeActivity extends Activity implements OnWheelChangedListener {
	private WheelView year, month, day, hour, minute;
	private String[] dateType;
	private int minYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectdatetime_new);
		Calendar c = Calendar.getInstance();
		try {
			// A missing extra throws a NullPointerException, which is caught like a parse error;
			// either way the time stays at now.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(getIntent().getCharSequenceExtra("dateTime").toString()));
		} catch (Exception e) {
			// none given, or not a date: now
		}
		dateType = getResources().getStringArray(R.array.date);
		// For year Y, the year wheel's items 0–200 are Y−100 to Y+100, and item 100 is selected.
		minYear = c.get(Calendar.YEAR) - 100;
		year = wheel(R.id.year, minYear, minYear + 200, 0, c.get(Calendar.YEAR) - minYear);
		// Calendar.MONTH counts from 0, so item 0 is January, shown as 1; submit adds 1 back.
		month = wheel(R.id.month, 1, 12, 1, c.get(Calendar.MONTH));
		day = wheel(R.id.day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), 2, c.get(Calendar.DAY_OF_MONTH) - 1);
		hour = wheel(R.id.hour, 0, 23, 3, c.get(Calendar.HOUR_OF_DAY));
		minute = wheel(R.id.minute, 0, 59, 4, c.get(Calendar.MINUTE));
		year.addChangingListener(this);
		month.addChangingListener(this);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// %02d pads to two digits: month item 0 gives "01", and minute 5 gives "05".
				setResult(RESULT_OK, new Intent().putExtra("dateTime", String.format("%d-%02d-%02d %02d:%02d",
						minYear + year.getCurrentItem(), month.getCurrentItem() + 1, day.getCurrentItem() + 1,
						hour.getCurrentItem(), minute.getCurrentItem())));
				finish();
			}
		});
	}

	private WheelView wheel(int id, int min, int max, int type, int current) {
		WheelView wheel = (WheelView) findViewById(id);
		NumericWheelAdapter adapter = new NumericWheelAdapter(this, min, max);
		adapter.setTextType(dateType[type]);
		wheel.setViewAdapter(adapter);
		// Every wheel but the year wraps around.
		wheel.setCyclic(id != R.id.year);
		wheel.setCurrentItem(current);
		return wheel;
	}

	/** The day wheel has as many days as the month picked. */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		Calendar c = Calendar.getInstance();
		// Day 1 keeps set() from rolling into the next month when today is the 31st.
		c.set(minYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day stays where it was, capped at the month's last day: day 31 (item 30) moved to a
		// 28-day February becomes item 27, day 28.
		wheel(R.id.day, 1, days, 2, Math.min(day.getCurrentItem(), days - 1));
	}
}
