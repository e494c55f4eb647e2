/*
 * Lists task messages from a ListTaskResult, binding each entry's last save time, HTML content,
 * start-to-end range and app name into the task_item layout. getView reuses rows through a
 * ViewHolder stored as the view's tag and formats dates with CalendarUtil. It cleans the HTML with
 * AndroidMethod.correctionErrorHtml and renders it with Html.fromHtml, which fetches any images
 * through imgGetter.
 */
package com.jalridor.wfp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.model.ListTaskResult;
import com.jalridor.wfpapk.R;

import java.net.URL;
import java.util.ArrayList;

public class MsgAdapter extends BaseAdapter{

    /**
     * 消息集合
     */
    ArrayList<ListTaskResult.Entity_msg> al;
    private Context mycontext;
    public MsgAdapter(Context applicationContext,ListTaskResult mListTaskResult) {
        mycontext=applicationContext;
        // The cast requires mListTaskResult.list to be an ArrayList, or a ClassCastException is
        // thrown. The adapter keeps that same list object, so later changes to it appear after
        // notifyDataSetChanged.
        al=(ArrayList<ListTaskResult.Entity_msg>) mListTaskResult.list;

        mAnimationRight = AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_left);
        mAnimationRight.setFillAfter(true);
    }

    @Override
    public int getCount() {
        return al.size() ;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the message entry; the entry is only reachable
        // through al.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;

        ViewHolder holder;
        // A row is inflated and given a ViewHolder only when there is no recycled view. A recycled
        // view must carry the ViewHolder tag set here.
        if (convertView == null)
        {
            //填充布局
            v = View.inflate(mycontext, R.layout.task_item, null);
            //初始化ViewHolder
            holder = new ViewHolder(v);
            //将Holder与View绑定
            v.setTag(holder);
        }
        else
        {
            //利用已有的view
            v = convertView;
            holder = (ViewHolder) convertView.getTag();
        }


        //datetime_textView   应该显示最后操作时间
        String last_save_date=al.get(position).last_save_date;
        last_save_date = CalendarUtil.makeDate(last_save_date, CommonField.DateTimeType.normalTime);
        holder.datetime_textView.setText(last_save_date);

        //contentHtml_textView
        String contentHtml = al.get(position).contentHtml;
        System.out.println(al.get(position).contentHtml);
        // The HTML goes through correctionErrorHtml before fromHtml. Both the raw and the
        // corrected strings are printed to standard output.
        contentHtml = AndroidMethod.correctionErrorHtml(contentHtml);
        System.out.println(contentHtml);

        // fromHtml calls imgGetter for each image source while the row is being bound. The colour
        // is set on every bind because recycled rows keep earlier settings.
        holder.contentHtml_textView.setText(Html.fromHtml(contentHtml, imgGetter, null));
        holder.contentHtml_textView.setTextColor(Color.BLACK);

        //schedule_textView
        String date_area = makeDateArea(position);
        holder.schedule_textView.setText(date_area);

        //cornerText_textView
        holder.cornerText_textView.setText(al.get(position).appname);
        //在这里调用实现  cornerText_textView 字体加粗
        holder.cornerText_textView.getPaint().setFakeBoldText(true);


        return v;
    }

    /**
     * check区域日期显示：格式化后begin_date - end_date
     * @param position
     * @return
     */
    private String makeDateArea(int position) {
        // Both ends are formatted with shortTime and joined with " - ", so a start A and an end B
        // give "A - B".
        String begin_date = al.get(position).startDateTime;
        String end_date = al.get(position).endDateTime;

        begin_date = CalendarUtil.makeDate(begin_date, CommonField.DateTimeType.shortTime);
        end_date = CalendarUtil.makeDate(end_date, CommonField.DateTimeType.shortTime);
        String date_area = begin_date + " - " + end_date;

        return date_area;
    }

    private Animation mAnimationRight;

    /**
     * 定义控件集合，优化性能
     * 优化listview
     * 1.减少内存消耗，没有对象的频繁的创建和销毁
     * 2.性能提高，如果我们每次都必须执行获得子view对象的方法findViewById
     */
    class ViewHolder

    {

        private LinearLayout item_linerLayout;

        private TextView datetime_textView;


        private TextView task_textView;

        private TextView contentHtml_textView;

         private TextView schedule_textView;

        private TextView cornerText_textView;

        public ViewHolder(View v)
        {

            contentHtml_textView = (TextView) v.findViewById(R.id.contentHtml_textView);
            schedule_textView = (TextView) v.findViewById(R.id.schedule_textView);
            datetime_textView = (TextView) v.findViewById(R.id.datetime_textView);
            contentHtml_textView = (TextView) v.findViewById(R.id.contentHtml_textView);
            item_linerLayout = (LinearLayout) v.findViewById(R.id.item_linerLayout);
            cornerText_textView = (TextView) v.findViewById(R.id.cornerText_textView);
        }
    }
    //设置图片显示
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        // Returns null on a bad URL or a failed download, and fromHtml then drops that image. The
        // drawable is drawn at its own size.
        public Drawable getDrawable(String source) {
            // Logs the source and the parsed URL under the "RG" tag. The stream is read
            // synchronously, so fromHtml does not return until each image has downloaded or
            // failed.
            Log.i("RG", "source---?>>>" + source);
            Drawable drawable = null;
            try {
                URL url = new URL(source);
                Log.i("RG", "url---?>>>" + url);
                drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
                // Bounds are needed because a drawable with empty bounds draws nothing inside the
                // text.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return drawable;
        }
    };

}
