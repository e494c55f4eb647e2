/*
 * Renders each ChatResponse.DocInfo as a row and opens ChatActivity when a row is tapped. getView
 * fills the doc_item layout with the app name, a plain-text preview of the HTML content, a "user:
 * last message" line and a relative time from getTime. It then attaches a click listener that
 * passes the same values to the chat screen as intent extras. getTime is static and compares the
 * given timestamp with the current clock to the second.
 */
package com.jalridor.wfp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.rest.ChatResponse;
import com.jalridor.wfpapk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DocArrayAdapter extends ArrayAdapter<ChatResponse.DocInfo>
{
    private static final String TAG = DocArrayAdapter.class.getSimpleName();

    public DocArrayAdapter(Context context, List<ChatResponse.DocInfo> docs)
    {
        super(context, R.layout.doc_item, docs);
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent)
    {
        View row = convertView;
        final ChatResponse.DocInfo doc = getItem(position);

        // A recycled row is reused as it is, so its text fields are set again below for the
        // current doc.
        if (row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.doc_item, parent, false);
        }

        ImageView view = (ImageView) row.findViewById(R.id.imageViewIcon); // image view
        TextView textViewFont = (TextView) row.findViewById(R.id.textViewFont);
        // 文本显示
        textViewFont.setText(doc.getAppname());


        TextView textViewContent = (TextView) row.findViewById(R.id.textViewContent);
        if (doc.getContentHtml() != null) {
            // The HTML is reduced to plain text and cut to its first 100 characters, so a
            // 250-character text shows characters 0 to 99. Shorter content is passed as the
            // Spanned result, so its styling is kept.
            if (Html.fromHtml(doc.getContentHtml()).toString().length()>100) {
                textViewContent.setText(Html.fromHtml(doc.getContentHtml()).toString().substring(0, 100));
            }else {
                textViewContent.setText(Html.fromHtml(doc.getContentHtml()));
            }
        }else {
            textViewContent.setText("");
        }


        TextView textLastMsg = (TextView) row.findViewById(R.id.textLastMsg);
        // Null names or messages are replaced with placeholder words, so the line always reads
        // "name: message".
        String userName = (doc.getUserName() == null) ? "Null userName" : doc.getUserName();
        String lastChatMessage = (doc.getLastChatMessage() == null) ? "Null lastChatMessage" : doc.getLastChatMessage();
        textLastMsg.setText(new StringBuffer(userName).append(": ").append(lastChatMessage).toString());
        //最后对话时间显示
        TextView textViewTime = (TextView) row.findViewById(R.id.textViewTime);
        // getTime throws when the stored time does not match yyyy-MM-dd HH:mm:ss. The error is
        // only printed, and the time view keeps whatever text it already had.
        try {
            textViewTime.setText(getTime(doc.getLastChatTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        doc.getBubbleText();
        /*-------------------------打开聊天界面------------------------*/
        row.setOnClickListener(   new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag "2" and the doc id as "to" are sent. Unlike the row preview, htmlContent
                // carries the full plain text without the 100-character cut.
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("flag", "2");
                intent.putExtra("to", doc.getDocId());
                if (doc.getContentHtml() != null) {
                    intent.putExtra("htmlContent", Html.fromHtml(doc.getContentHtml()).toString());
                }else {
                    intent.putExtra("htmlContent", "");
                }
                intent.putExtra("appName", doc.getAppname());
                String userName = (doc.getUserName() == null) ? "Null userName" : doc.getUserName();
                String lastChatMessage = (doc.getLastChatMessage() == null) ? "Null lastChatMessage" : doc.getLastChatMessage();
                intent.putExtra("msg", new StringBuffer(userName).append(": ").append(lastChatMessage).toString());
                getContext().startActivity(intent);
            }
        }   );

        return row;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a months, days, hours or minutes ago label, or
     * the just-now label when it is under a minute old. A month counts as 30 days, and each
     * smaller unit is the remainder left after the larger ones.
     */
    public static String getTime(String dateStr) throws Exception {
        String msg = null;
        // 将当前时间格式化
        SimpleDateFormat className = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting the current time and parsing it back drops the milliseconds, so both dates
        // are compared in whole seconds.
        Date date = className.parse(className.format(new Date()));
        // 将传过来的时间格式化
        java.util.Date date2 = className.parse(dateStr);
        // Example: a diff of 90,061,000 ms gives mm 0, days 1, hours 1, minutes 1 and seconds 1,
        // so the days branch returns 1 followed by the days-ago text.
        long diff = date.getTime() - date2.getTime();
        long mm = diff / (1000 * 60 * 60 * 24) / 30;
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff / (1000 * 60 * 60) - (days * 24));
        long minutes = ((diff / (1000 * 60)) - ((days *24*60) + (hours * 60)));
        long ss = (diff / 1000) - ((days *24*60*60)+(hours * 60 * 60)+ (minutes * 60));
        // When the timestamp is not earlier than now, every unit is zero or negative, no branch
        // matches and null is returned.
        if(mm > 0){
            msg = mm + "月前";
        } else if (mm == 0 && days > 0) {
            msg = days + "天前";
        } else if (mm== 0 && days == 0 && hours > 0) {
            msg = hours + "小时前";
        } else if (mm== 0 && days == 0 && hours == 0 && minutes > 0) {
            msg = minutes + "分钟前";
        } else if (mm== 0 && days == 0 && hours == 0 && minutes == 0 && ss > 0) {
            msg = "刚刚";
        }
        return msg;
    }

}
