/*
 * Builds a six-week, 42-cell month grid for an Android GridView and paints each day cell according
 * to its weekday, whether it is today or selected, and which month it belongs to. getView creates
 * a fresh cell for each position. It registers the cell and its hidden underline in maps keyed by
 * CalendarUtil.getDateStr, so setLine and changeGridItemSelect can later recolour or reveal drawn
 * cells without a rebind. Callers set the target day with setSelectedDate and then call
 * changeGridItemSelect to move the highlight. Both maps stay empty until cells are drawn, and the
 * null checks skip dates with no drawn cell.
 */
package com.jalridor.wfp.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.model.ListTaskResult;
import com.jalridor.wfpapk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarGridViewAdapter extends BaseAdapter {

    /**
     * Start of the grid. getDates moves it forward while building, so after construction it points
     * 42 days past the first cell.
     */
    private Calendar calStartDate = Calendar.getInstance();
    private Calendar calSelected = Calendar.getInstance();
    /**
     * Parsed from beforeSelDatesString. Only its weekday is read, to pick the colour a deselected
     * cell returns to.
     */
    private Calendar calSelectedBefore = Calendar.getInstance();
    ArrayList<Date> titles;
    /**
     * Per grid position: -1 for a day before the displayed month, 0 inside it, 1 after it. Filled
     * as getView draws each cell.
     */
    private HashMap<Integer, Integer> hm_currentM = new HashMap<Integer, Integer>();
    /**
     * Date strings that carry at least one task in the last setLine call, each mapped to 1.
     */
    private HashMap<String, Integer> hm_hasTask = new HashMap<String, Integer>();
    /**
     * Underline image per drawn date, made visible by setLine.
     */
    private HashMap<String, View> hm_lvline = new HashMap<String, View>();

    /**
     * Cell layout per drawn date, recoloured by changeGridItemSelect.
     */
    private HashMap<String, View> hm_view = new HashMap<String, View>();


    private Calendar calToday = Calendar.getInstance();

    private Activity activity;
    /**
     * Zero-based Calendar MONTH and the YEAR shown by the grid, both taken from the 1st of the
     * month in UpdateStartDateForMonth.
     */
    public int iMonthViewCurrentMonth = 0;
    public int iMonthViewCurrentYear = 0;
    /**
     * Current and previous selection as yyyy-MM-dd strings. changeGridItemSelect uses them as keys
     * into hm_view and copies the current one into the previous one when done.
     */
    public String selDatesString;
    public String beforeSelDatesString;
    public int currentAdapterFlag;

    public String beginDateString;
    public String endDateString;
    Resources resources;

    public CalendarGridViewAdapter(Activity act) {
        this.activity = act;
        this.resources = activity.getResources();
    }

    public CalendarGridViewAdapter(Activity act, Calendar cal) {
        this.calStartDate = cal;
        this.activity = act;
        this.resources = activity.getResources();
        // getDates advances calStartDate, which here is the caller's own Calendar object, so the
        // caller's instance moves too; it also fixes the displayed month and year.
        titles = getDates();
    }

    /**
     * Records the new selection without repainting. On the first call the previous selection
     * defaults to today; later calls reparse the stored previous selection into calSelectedBefore.
     * If selDate parses to null, calSelected keeps its old day while selDatesString still takes
     * the new text.
     */
    public void setSelectedDate(String selDate) {

        if (beforeSelDatesString == null) {
            beforeSelDatesString = new SimpleDateFormat("yyyy-MM-dd").format(calToday.getTime());
        } else {
            Date date = CalendarUtil.StringToDate(this.beforeSelDatesString,
                    "yyyy-MM-dd");
            calSelectedBefore.setTime(date);
        }
        selDatesString = selDate;
        Date selectedDate = CalendarUtil.StringToDate(selDate, "yyyy-MM-dd");
        if (selectedDate != null) {
            calSelected.setTime(selectedDate);
        }
    }

    /**
     * Calendar numbers Sunday 1 through Saturday 7, so subtracting MONDAY (2) gives the days back
     * to the Monday on or before the 1st, with Sunday's -1 mapped to 6; one more day back then
     * lands on a Sunday. Example: a month starting on a Wednesday (4) gives iDay 2, then Monday,
     * then the Sunday before. A month starting on a Sunday steps back a full week, so its first
     * row lies wholly in the previous month.
     */
    private void UpdateStartDateForMonth() {
        calStartDate.set(Calendar.DATE, 1);
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);

        int iDay = 0;
        int iFirstDayOfWeek = Calendar.MONDAY;
        int iStartDay = iFirstDayOfWeek;
        if (iStartDay == Calendar.MONDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
        calStartDate.add(Calendar.DAY_OF_MONTH, -1);
    }

    private ArrayList<Date> getDates() {
        UpdateStartDateForMonth();

        ArrayList<Date> alArrayList = new ArrayList<Date>();

        // 42 cells fill six rows of seven, enough for any month. Each date is read before the
        // step, so the first cell is the start computed above.
        for (int i = 1; i <= 42; i++) {
            alArrayList.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alArrayList;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout iv = new LinearLayout(activity);
        // Cells take ids 5000 + position and day texts 500 + position, so within 42 positions the
        // two ranges never meet.
        iv.setId(5000 + position);
        LinearLayout iv_line = new LinearLayout(activity);

        iv_line.setOrientation(LinearLayout.HORIZONTAL);

        iv.setGravity(Gravity.CENTER);

        iv.setOrientation(LinearLayout.VERTICAL);
        iv.setBackgroundColor(resources
                .getColor(R.color.white));

        Date myDate = (Date) getItem(position);
        Calendar calCalendar = Calendar.getInstance();
        calCalendar.setTime(myDate);
        String sDateString = CalendarUtil.getDateStr(myDate);
        final int iYear = calCalendar.get(Calendar.YEAR);
        final int iMonth = calCalendar.get(Calendar.MONTH);
        final int iDay = calCalendar.get(Calendar.DAY_OF_WEEK);

        // Background is set in rising priority: white, then the Saturday (7) or Sunday (1) colour,
        // then today, then the selected day, each later match overwriting the earlier one.
        iv.setBackgroundColor(resources
                .getColor(R.color.white));
        if (iDay == 7) {
            iv.setBackgroundColor(resources
                    .getColor(R.color.text_6));
        }
        if (iDay == 1) {
            iv.setBackgroundColor(resources
                    .getColor(R.color.text_7));
        }
        TextView txtToDay = new TextView(activity);

        final ImageView lv_line = new ImageView(activity);
        lv_line.setBackgroundColor(resources
                .getColor(R.color.lightGray));
        txtToDay.setGravity(Gravity.CENTER_HORIZONTAL);
        txtToDay.setTextSize(9);
        new CalendarUtil(calCalendar);
        if (equalsDate(calToday.getTime(), myDate)) {
            iv.setBackgroundColor(resources
                    .getColor(R.color.event_center));
        }


        if (equalsDate(calSelected.getTime(), myDate)) {
            iv.setBackgroundColor(resources
                    .getColor(R.color.selection));
        } else if (equalsDate(calToday.getTime(), myDate)) {
        }

        TextView txtDay = new TextView(activity);
        txtDay.setGravity(Gravity.CENTER);

        // Days outside the displayed month are greyed with noMonth in both texts.
        if (iMonth == iMonthViewCurrentMonth) {
            txtToDay.setTextColor(resources.getColor(R.color.ToDayText));
            txtDay.setTextColor(resources.getColor(R.color.Text));
        } else {
            txtDay.setTextColor(resources.getColor(R.color.noMonth));
            txtToDay.setTextColor(resources.getColor(R.color.noMonth));
        }

        // Compares year first, then month. Example: with January shown, a December cell of the
        // prior year has a smaller year and gets -1.
        if (iMonthViewCurrentYear < iYear) {
            hm_currentM.put(position, 1);
        } else if (iMonthViewCurrentYear > iYear) {
            hm_currentM.put(position, -1);
        } else if (iMonthViewCurrentYear == iYear) {
            if (iMonthViewCurrentMonth < iMonth) {
                hm_currentM.put(position, 1);

            } else if (iMonthViewCurrentMonth > iMonth) {
                hm_currentM.put(position, -1);

            } else if (iMonthViewCurrentMonth == iMonth) {
                hm_currentM.put(position, 0);
            }
        }
        // getDate is the day of the month from the deprecated Date API, in the default time zone.
        txtDay.setText("" + myDate.getDate());
        txtDay.setId(500 + position);
        iv.setTag(myDate);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Heights, margins and padding here are raw pixel values, not density-scaled.
        lp.height = 100;

        iv.addView(txtDay, lp);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.height = 10;
        lp1.setMargins(30, 15, 30, 15);
        lv_line.setPadding(10, 10, 10, 10);
        // The underline starts hidden until setLine reveals it; INVISIBLE keeps its space, so cell
        // height is the same either way.
        lv_line.setVisibility(View.INVISIBLE);
        iv.addView(lv_line, lp1);
        // Registering by date string lets later calls reach the most recently created view for
        // that date.
        hm_lvline.put(sDateString, lv_line);
        hm_view.put(sDateString, iv);

        return iv;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Compares only year, month and day through the deprecated Date getters, so times of day are
     * ignored.
     */
    private Boolean equalsDate(Date date1, Date date2) {
        if (date1.getYear() == date2.getYear()
                && date1.getMonth() == date2.getMonth()
                && date1.getDate() == date2.getDate()) {

            return true;

        } else {
            return false;

        }
    }

    /**
     * Returns the adapter's own map, not a copy, so callers see later getView updates.
     */
    public HashMap<Integer, Integer> getHs_currentM() {
        return this.hm_currentM;
    }

    public ArrayList<Date> getTitles() {
        return this.titles;
    }

    public HashMap<String, Integer> getHs_hasTask() {
        return this.hm_hasTask;
    }

    /**
     * Marks every day each task covers, both ends included. Only the first 10 characters of
     * startDateTime and endDateTime are used, parsed as yyyy-MM-dd, so each must be at least that
     * long. Example: a task from the 30th of one month to the 2nd of the next visits four days.
     * Those with a drawn cell get a visible underline and a 1 in hm_hasTask; the rest are skipped.
     */
    public void setLine(ListTaskResult result) {
        this.hm_hasTask.clear();
        for (ListTaskResult.Entity_msg item : result.list) {
            String startDateTime = item.startDateTime.substring(0, 10);
            String endDateTime = item.endDateTime.substring(0, 10);

            String timeFormatString = "yyyy-MM-dd";
            Date startDate = CalendarUtil.StringToDate(startDateTime, timeFormatString);
            Date endDate = CalendarUtil.StringToDate(endDateTime, timeFormatString);

            Date tempDate = startDate;
            while (tempDate.getTime() <= endDate.getTime()) {
                String tempDateString = CalendarUtil.getDateStr(tempDate);

                View view = hm_lvline.get(tempDateString);

                if (view != null) {
                    hm_lvline.get(tempDateString).setVisibility(View.VISIBLE);
                    hm_hasTask.put(tempDateString, 1);
                }

                // Stepping through Calendar adds one calendar day, so month and year ends roll
                // over.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(tempDate);
                calendar.add(Calendar.DATE, 1);
                tempDate = calendar.getTime();
            }
        }
    }

    /**
     * Moves the highlight from beforeSelDatesString to selDatesString. The old cell goes back to
     * its weekday colour, and when that cell exists, today's cell is painted calendar_zhe_day. The
     * new cell then gets the selection colour. Call setSelectedDate first so both strings are set.
     * Any exception, such as an unparsable previous date, is printed and skips the remaining
     * steps.
     */
    public void changeGridItemSelect() {
        try {
            // change choose view back to white
            View iv_beforeView = hm_view.get(beforeSelDatesString);
            Date date = CalendarUtil.StringToDate(this.beforeSelDatesString,
                    "yyyy-MM-dd");
            calSelectedBefore.setTime(date);
            int iDay = calSelectedBefore.get(Calendar.DAY_OF_WEEK);


            String calDatesString = CalendarUtil
                    .getDateStr(calToday.getTime());
            View iv_calView = hm_view.get(calDatesString);

            if (iv_beforeView != null) {
                iv_beforeView.setBackgroundColor(resources
                        .getColor(R.color.white));
                if (iDay == 7) {
                    iv_beforeView.setBackgroundColor(resources
                            .getColor(R.color.text_6));
                }
                if (iDay == 1) {
                    iv_beforeView.setBackgroundColor(resources
                            .getColor(R.color.text_7));
                }
                if (iv_calView != null) {
                    iv_calView.setBackgroundColor(resources
                            .getColor(R.color.calendar_zhe_day));
                }
            }

            View iv_selView = hm_view.get(selDatesString);
            if (iv_selView != null) {
                iv_selView.setBackgroundColor(resources
                        .getColor(R.color.selection));
            }
            // This hand-over lets the next call restore the cell selected now.
            this.beforeSelDatesString = this.selDatesString;


        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

}
