/*
 * Shows a popup wheel picker for a date and returns the choice to the calling activity as the
 * result extra. onCreate turns an optional dateTime extra into wheel indices and wires all five
 * wheels to one listener, with hour and minute hidden. Each change runs updateDays, which rebuilds
 * the day wheel for the chosen month and year and rewrites the shared age field as yyyy-MM-dd
 * HH:mm; submit sends age back with RESULT_OK.
 */
package com.jalridor.wfp.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.wfp.widget.wheelview.NumericWheelAdapter;
import com.jalridor.wfp.widget.wheelview.OnWheelChangedListener;
import com.jalridor.wfp.widget.wheelview.WheelView;
import com.jalridor.wfpapk.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateActivity extends Activity {
    /** 上下文 */
    private Activity mContext;
    /** year */
    private WheelView year;
    /** month */
    private WheelView month;
    /** day */
    private WheelView day;
    /** hour */
    private WheelView hour;
    /** minute */
    private WheelView minute;
    /** 返回值 */
    private String age;
    /**
     * Default wheel indices; onCreate always replaces all three from the parsed date before the
     * wheels use them.
     */
    private int mCurYear = 80;
    private int mCurMonth = 5;
    private int mCurDay = 14;
    /**
     * Nothing in this class assigns the hour and minute fields, so they stay 0 and the time part
     * of age starts as 00:00.
     */
    private int mCurHour;
    private int mCurMinute;
    private Button btn_submit;
    private Button btn_cancel;
    private Intent intent;
    private ViewFlipper viewfipper;
    private DateNumericAdapter yearAdapter;
    private DateNumericAdapter monthAdapter;
    private DateNumericAdapter dayAdapter;
    private DateNumericAdapter hourAdapter;
    private DateNumericAdapter minuteAdapter;
    private String[] dateType;
    private View mMenuView;

    /**
     * wheelChageFlag 滚轮是否发生滚动事件标志
     */
    private Boolean wheelChageFlag = false;

    /**
     * 重写回调方法，对wheelview赋值
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectdatetime_new);

        // Stretches the window to the screen width and shifts it 500 pixels on the y axis.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels;
        params.y = 500;
        getWindow().setAttributes(params);

        // 获取上个Activity的数据
        intent = getIntent();
        // A null or blank extra falls back to the current time, formatted with the same pattern so
        // the parse below succeeds.
        String dateTime = intent.getStringExtra("dateTime");

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String strCurrentTime = df.format(new Date());
        Calendar c1 = Calendar.getInstance();
        if (dateTime == null || dateTime.trim().length() == 0) {
            dateTime = strCurrentTime;
        }

        try {
            // A 10-character date such as 2000-03-09 gets a midnight time so it matches yyyy-MM-dd
            // HH:mm.
            if (dateTime.length() == 10) {
                dateTime += " 00:00";
            }

            c1.setTime(df.parse(dateTime));
        } catch (ParseException e) {
            // On a parse failure c1 keeps the current time, so the wheels open on today.
            e.printStackTrace();
        }

        // Calendar.MONTH is zero-based, hence the +1; parts are unpadded, e.g. 2000-3-9, and only
        // seed the wheel indices, since updateDays overwrites age before submit can run.
        age = c1.get(Calendar.YEAR) + "-" + (c1.get(Calendar.MONTH) + 1) + "-"
                + c1.get(Calendar.DAY_OF_MONTH);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A second copy of the layout; every view used below comes from it, and it later becomes
        // the window content inside the ViewFlipper.
        mMenuView = inflater.inflate(R.layout.activity_selectdatetime_new, null);

        // Hides the hour and minute wheels, though updateDays still reads them when building age.
        View hourView = (View) mMenuView.findViewById(R.id.hour);
        hourView.setVisibility(View.GONE);
        View minuteView = (View) mMenuView.findViewById(R.id.minute);
        minuteView.setVisibility(View.GONE);

        viewfipper = new ViewFlipper(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        viewfipper.setLayoutParams(layoutParams);

        // flag is a static field, so this value is shared by every WheelView.
        WheelView.flag = 1;
        year = (WheelView) mMenuView.findViewById(R.id.year);
        month = (WheelView) mMenuView.findViewById(R.id.month);
        day = (WheelView) mMenuView.findViewById(R.id.day);
        hour = (WheelView) mMenuView.findViewById(R.id.hour);
        minute = (WheelView) mMenuView.findViewById(R.id.minute);

        // Year stays non-cyclic, so its list stops at the ends of its range.
        month.setCyclic(true);
        day.setCyclic(true);
        hour.setCyclic(true);
        minute.setCyclic(true);
        btn_submit = (Button) mMenuView.findViewById(R.id.submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 此处将数值传至Intent
                intent = new Intent();
                intent.putExtra("result", age);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        Calendar calendar = Calendar.getInstance();

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelChageFlag = true;
                updateDays(year, month, day);
            }
        };
        int curYear = calendar.get(Calendar.YEAR);
        if (age != null && age.contains("-")) {
            String str[] = age.split("-");
            // Turns the year into an index from the adapter base curYear-100: in 2024 a year of
            // 2000 gives 100-(2024-2000)=76. Month and day become zero-based indices, so 2000-3-9
            // yields 2 and 8.
            mCurYear = 100 - (curYear - Integer.parseInt(str[0]));
            mCurMonth = Integer.parseInt(str[1]) - 1;
            mCurDay = Integer.parseInt(str[2]) - 1;
        }
        // init
        dateType = getResources().getStringArray(R.array.date);
        // Values 1..12 map to indices 0..11, so mCurMonth selects the month directly; the last
        // argument only fills the adapter's currentValue field.
        monthAdapter = new DateNumericAdapter(this, 1, 12, 5);
        monthAdapter.setTextType(dateType[1]);
        monthAdapter.setTextColor(Color.rgb(91, 91, 91));
        monthAdapter.setTextSize(17);
        month.setViewAdapter(monthAdapter);
        month.setCurrentItem(mCurMonth);
        month.addChangingListener(listener);

        // year
        yearAdapter = new DateNumericAdapter(this, curYear - 100, curYear + 100, 80);
        yearAdapter.setTextType(dateType[0]);
        yearAdapter.setTextColor(Color.rgb(91, 91, 91));
        yearAdapter.setTextSize(17);
        year.setViewAdapter(yearAdapter);
        // The year adapter spans curYear-100..curYear+100, 201 entries, so index 100 is the
        // current year.
        year.setCurrentItem(mCurYear);
        year.addChangingListener(listener);

        // day
        updateDays(year, month, day);
        // The first updateDays installs a day adapter so this index has items to land on; the
        // second clamps it to the month's length and rebuilds age with that day.
        day.setCurrentItem(mCurDay);
        updateDays(year, month, day);
        day.addChangingListener(listener);

        // hour
        hourAdapter = new DateNumericAdapter(this, 0, 23, 12);
        hourAdapter.setTextType(dateType[3]);
        hourAdapter.setTextColor(Color.rgb(175, 165, 163));
        hourAdapter.setTextSize(17);
        hour.setViewAdapter(hourAdapter);
        hour.setCurrentItem(mCurHour);
        hour.addChangingListener(listener);

        // minute
        minuteAdapter = new DateNumericAdapter(this, 0, 59, 35);
        minuteAdapter.setTextType(dateType[4]);
        minuteAdapter.setTextColor(Color.rgb(175, 165, 163));
        minuteAdapter.setTextSize(17);
        minute.setViewAdapter(minuteAdapter);
        minute.setCurrentItem(mCurMinute);
        minute.addChangingListener(listener);

        viewfipper.addView(mMenuView);
        // 100*60*1000 ms is 100 minutes; the flipper holds only mMenuView.
        viewfipper.setFlipInterval(100 * 60 * 1000);
        // Replaces the layout set at the start of onCreate, so the wheels and buttons shown are
        // the ones found in mMenuView.
        setContentView(viewfipper);
        mMenuView.setFocusable(true);

        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        mMenuView.setBackgroundDrawable(dw);
    }

    /**
     * Updates day wheel. Sets max days according to month and year
     * 
     * @param year
     * @param month
     * @param day
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        // Applies year.getCurrentItem() as an offset from the adapter's base of curYear-100.
        // For example, index 76 in 2024 gives 2024+76-100=2000.
        Calendar calendar = Calendar.getInstance();
        // from the 1st, so that a short month picked on the 29th-31st does not roll over
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem() - 100);
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // getActualMaximum follows leap years: February 2000 gives 29, February 2001 gives 28.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day was set to 1 above, so the last argument is always 0; a new adapter is built on
        // every call.
        dayAdapter = new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayAdapter.setTextType(dateType[2]);
        dayAdapter.setTextColor(Color.rgb(91, 91, 91));
        dayAdapter.setTextSize(17);
        day.setViewAdapter(dayAdapter);

        // Clamps the day kept from before: index 30 (the 31st) after switching to February 2001
        // becomes min(28, 31)=28, i.e. index 27.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        int years = calendar.get(Calendar.YEAR);

        String str_month = String.valueOf(month.getCurrentItem() + 1);
        // Zero-pads single digits, e.g. month index 2 becomes 3 and then 03.
        if (str_month.length() == 1) {
            str_month = "0" + str_month;
        }
        String str_day = String.valueOf(day.getCurrentItem() + 1);
        if (str_day.length() == 1) {
            str_day = "0" + str_day;
        }

        String str_hour = String.valueOf(hour.getCurrentItem());
        // Until any wheel has changed, the stored fields are used instead of the hidden wheels'
        // positions.
        if (!wheelChageFlag) {
            str_hour = String.valueOf(mCurHour);
        }
        if (str_hour.length() == 1) {
            str_hour = "0" + str_hour;
        }
        String str_minute = String.valueOf(minute.getCurrentItem());

        if (!wheelChageFlag) {
            str_minute = String.valueOf(mCurMinute);
        }
        if (str_minute.length() == 1) {
            str_minute = "0" + str_minute;
        }
        // Example: 2000, March, 9th with no wheel moved gives 2000-03-09 00:00.
        age = years + "-" + str_month + "-" + str_day + " " + str_hour + ":" + str_minute;
        System.out.println("age = " + age);
    }

    /**
     * Adapter for numeric wheels.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of current item value
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            // Every caller in this class then sets size 17, replacing this 16.
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Records the index last rendered, which follows drawing order rather than the
            // selected item.
            currentItem = index;
            return super.getItemText(index);
        }
    }
}
