/*
 * Displays chat messages in a list. Messages whose user id equals the id given to the constructor
 * get a right-side layout, everyone else's a left-side one. Each call inflates a new row, fills
 * the sender name (and, on the own side, the supplied icon), then shows either the message text or
 * an attached image, and finally the stored date-time text. The static getTime turns a yyyy-MM-dd
 * HH:mm:ss timestamp into a relative age label.
 */
package com.jalridor.wfp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatArrayAdapter extends ArrayAdapter<ChatForumInfo> {

    private static final String TAG = ChatArrayAdapter.class.getSimpleName();

    private String id_adapter;
    private String icon_apter;
    private String name_adapter;

    /**
     * id, icon and username_fram describe the current user and are applied to every own-side row.
     */
    public ChatArrayAdapter(Context context, List<ChatForumInfo> docs, String id, String icon, String username_fram) {
        super(context, R.layout.chat_row, docs);
        this.id_adapter = id;
        this.icon_apter = icon;
        this.name_adapter = username_fram;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ChatForumInfo doc = getItem(position);

        // getUserid must not be null. Other users' rows show their own username; own rows show
        // name_adapter.
        if (!doc.getUserid().equals(id_adapter)) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.chat_row, parent, false);
            TextView message_text2 = (TextView) row.findViewById(R.id.message_text1);
            message_text2.setText(doc.getUsername());

        } else {
            row = LayoutInflater.from(getContext()).inflate(R.layout.chat_row_right, parent, false);

            TextView message_text1 = (TextView) row.findViewById(R.id.message_text2);
            message_text1.setText(name_adapter);

            ImageView icon1 = (ImageView) row.findViewById(R.id.icon2);

            // With an empty icon path the layout's default image stays.
            if (!TextUtils.isEmpty(icon_apter)) {
                AndroidMethod.setPicToImageView(getContext(), icon1, icon_apter);
            }

        }

        ImageView icon = (ImageView) row.findViewById(R.id.icon);
        TextView message_text = (TextView) row.findViewById(R.id.message_text);
        String fileName = doc.getFileName();

        // Only a null fileName counts as text; any non-null name, even an empty one, takes the
        // image branch and hides the text.
        if (fileName == null) {
            // If no file is attached, hide the image view
            message_text.setText(doc.getMessage());
            icon.setVisibility(View.GONE);

        } else {

            String img = doc.getImg();

            // Picasso shows the placeholder while loading and on a failed load; the catch covers
            // exceptions thrown while starting the request. An empty img leaves the layout's
            // image.
            if (!TextUtils.isEmpty(img)) {
                try {
                    Picasso.with(getContext()).load(img).placeholder(R.drawable.contact_picture_placeholder)
                            .error(R.drawable.contact_picture_placeholder).into(icon);
                } catch (Exception ex) {
                    icon.setImageResource(R.drawable.contact_picture_placeholder);
                }
            }

            // Hide the text
            message_text.setVisibility(View.GONE);

        }

        doc.getDateTime();

        TextView message_text_time = (TextView) row.findViewById(R.id.message_text_time);
        message_text_time.setText(doc.getDateTime());
        return row;

    }


    /**
     * Formatting and reparsing the current time drops its milliseconds to match the second
     * precision of time. The difference is split into whole days and leftover hours, minutes and
     * seconds, with months as days divided by 30; the largest non-zero unit picks the label.
     * Example: 1 day 2 hours gives day 1, so the day label. Between 1 and 59 seconds gives the
     * just-now label, while zero or a future time returns null. A malformed time throws
     * ParseException.
     */
    public static String getTime(String time) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//自定义格式类的实例
        Date now = df.parse(df.format(new Date()));//获取当前时间
        Date date = df.parse(time);//获取传入的时间
        long l = now.getTime() - date.getTime();//获取两者的毫秒数差（就是时间差）
        long month = l / (24 * 60 * 60 * 1000) / 30;
        long day = l / (24 * 60 * 60 * 1000);//单位转换
        long hour = (l / (60 * 60 * 1000) - day * 24);//单位转换
        long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);//单位转换
        long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);//单位转换
        if (month > 0)
            return month + "月前";
        else if (month == 0 && day > 0)
            return day + "天前";
        else if (month == 0 && day == 0 && hour > 0)
            return hour + "小时前";
        else if (month == 0 && day == 0 && hour == 0 && min > 0)
            return min + "分钟前";
        else if (month == 0 && day == 0 && hour == 0 && min == 0 && s > 0)
            return "刚刚";
        else
            return null;
    }

}
