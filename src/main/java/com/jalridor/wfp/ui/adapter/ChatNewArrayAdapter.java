/*
 * Binds conversation summaries to a list with two recycled row types chosen by appid. For each
 * row, getView sets the head icon, the title, a last-message preview of at most 30 characters with
 * emoticon names turned into image spans, the time, a bubble text and an unread mark, then
 * attaches click handling. Emoticons take two steps: changeStr replaces bracketed names listed in
 * Expressions.expressionImgNames_chinese with the code at the same index in
 * expressionImgNames_fChinese, then ExpressionUtil turns those codes into spans. A row click
 * writes extras into the shared CommonField.intent and starts the screen for that appid.
 */
package com.jalridor.wfp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.Expressions;
import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.ExpressionUtil;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.discussion.group.DiscussionGroupActivity;
import com.jalridor.wfp.event.EventInviteListActivity;
import com.jalridor.wfp.task.ListTaskActivity;
import com.jalridor.wfpapk.R;
import com.xiawenquan.demo.image.ImageLoader;

import java.util.Arrays;
import java.util.List;

/**
 * Conversation list. Appid "1" or "2" items use the chat layout; any other appid uses the group
 * layout and opens DiscussionGroupActivity, or its app's list (events "6", tasks "4").
 */
public class ChatNewArrayAdapter extends ArrayAdapter<ChatNewListInfo> {

    /**
     * The same list given to the superclass; getCount and getItemViewType read it directly.
     */
    public List<ChatNewListInfo> items;

    // 显示小图标
    private ImageLoader imageLoader;
    /**
     * Holds the converted preview of the row being bound and is only read within the same getView
     * call.
     */
    private String msg_change;

    //上下文
    private Context context;

    public ChatNewArrayAdapter(Context context, List<ChatNewListInfo> docs) {
        super(context, R.layout.chat_all_item, docs);
        this.context = context;
        this.items = docs;

        // imageLoader is always null here, so each adapter creates its own loader.
        if(imageLoader == null){
            imageLoader = new ImageLoader(context);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // appid must not be null. The result indexes one of the two layouts counted by
        // getViewTypeCount.
        String appId = items.get(position).getAppid();

        if (!appId.equals("1") && !appId.equals("2")) {

            return 1;
        } else {

            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType returns, so the list hands a recycled
        // row only to a position of the same layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // 判断好友或者
        int type = getItemViewType(position);

        ChatNewListInfo doc = getItem(position);
        final String appid = doc.getAppid();

        // A recycled convertView already has the layout for this type, so only new rows are
        // inflated. Because rows are reused, each view below is set on every branch of its
        // condition.
        if (row == null) {
            if (type == 0) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.chat_all_item, parent, false);
            } else {
                /**
                 * 群组布局
                 */
                row = LayoutInflater.from(getContext()).inflate(R.layout.chat_all_group_item, parent, false);
            }
        }

        if (type == 0) {
            ImageView imageView_member = (ImageView) row.findViewById(R.id.imageView_member);
            imageView_member.setVisibility(View.INVISIBLE);
        } else {
            TextView textView_username = (TextView) row.findViewById(R.id.textView_username);
            String userName = doc.getUsername();
            if (userName != null) {
                // Names whose trimmed length exceeds 6 are cut to the first 6 characters of the
                // untrimmed text.
                if (userName.trim().length() > 6) {
                    userName = userName.substring(0, 6);
                }
                textView_username.setText(userName);
            }
        }

        /**
         * 对话头像
         */
        RoundImageView imageViewIcon = (RoundImageView) row.findViewById(R.id.roundImage_headicon);

        /**
         * ****头像设置Tag值和点击事件****
         */
        imageViewIcon.setTag(doc.getId_user());
        // The user id sits on the view's tag, so the listener reads the id of the item currently
        // bound; it returns early when no id was set.
        imageViewIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                String id_user = tag == null ? null : tag.toString();

                if (id_user == null) {
                    return;
                }

                id_user.trim().length();
            }

        });

        // 群组显示群组标示 iv_group
        ImageView iv_group = (ImageView) row.findViewById(R.id.iv_group);

        // The null check covers a layout without iv_group. Only appid 1 shows the group mark.
        if (iv_group != null) {
            if (appid.equals("1")) {
                AndroidMethod.px2dip(getContext(), CommonField.deviceWidth);
                iv_group.setVisibility(View.VISIBLE);
            } else {
                iv_group.setVisibility(View.INVISIBLE);
            }
        }

        String icon = doc.getIcon();

        String other_icon = doc.getApp_icon();

        // Chats show the conversation icon, other apps their app icon.
        if (appid.equals("1") || appid.equals("2")) {
            imageLoader.displayImage(icon, imageViewIcon);
        } else {
            imageLoader.displayImage(other_icon, imageViewIcon);
        }


        // username
        String chat_username = doc.getChat_username();
        doc.getAppname();
        String subject = doc.getSubject();
        TextView textView_head = (TextView) row.findViewById(R.id.textView_head);

        // Chats use the subject as title; other apps use their app name, with empty text if
        // reading it throws.
        if (appid.equals("2")) {
            textView_head.setText(subject);
        } else if (appid.equals("1")) {
            textView_head.setText(subject);
        } else {
            try {
                textView_head.setText(doc.getAppname());
            } catch (Exception e) {
                textView_head.setText("");
            }
        }

        /**
         * 显示聊天信息
         */

        TextView textView_contenthtml = (TextView) row.findViewById(R.id.textView_contenthtml);
        String content = doc.getLastChatMessage();
        // Every appid except 2 gets the sender name and a full-width colon in front.
        if (!appid.equals("2")) {
            content = chat_username + "：" + content;
        }
        // The 30-character cut comes before emoticon conversion, so a bracketed name split by the
        // cut stays plain text. Example: a 40-character preview keeps its first 30 characters.
        if (content != null) {
            if (content.length() > 30) {
                content = content.substring(0, 30);
            }
        }
        if (content != null) {
            msg_change = changeMsg(content);
            // Spans are cached in the shared CommonField.HashMap_font so a repeated preview can
            // skip rebuilding.
            SpannableString spanstr = CommonField.HashMap_font.get(content);
            if (spanstr == null) {
                // Matches the codes f000 to f099 and f100 to f107, the form changeStr writes
                // emoticons in.
                String zhengze = "f0[0-9]{2}|f10[0-7]";
                try {
                    SpannableString spannableString = ExpressionUtil.getExpressionString(context, msg_change, zhengze);
                    if (content.contains("]")) {
                        textView_contenthtml.setText(spannableString);
                    } else {
                        textView_contenthtml.setText(spannableString);
                    }
                    CommonField.HashMap_font.put(msg_change, spannableString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                textView_contenthtml.setText(spanstr);
            }
        }
        /**
         * 时间
         */
        TextView textView_time = (TextView) row.findViewById(R.id.textView_time);

        try {
            textView_time.setText(AndroidMethod.getTimeStr(doc.getLastChatTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        /**
         * 好友状态
         */
        TextView textView_font = (TextView) row.findViewById(R.id.textView_font);
        // The bubble shows only for non-empty text; GONE frees its space otherwise.
        if (doc.getBubbleText() != null && !doc.getBubbleText().equals("")) {
            textView_font.setVisibility(View.VISIBLE);
            textView_font.setText(doc.getBubbleText());
        } else {
            textView_font.setVisibility(View.GONE);
        }

        /**
         * 未读标记
         */
        ImageView no_done = (ImageView) row.findViewById(R.id.no_done);

        // 已读状态：1为已读，其余为未读
        String isSended = doc.getIsSended();

        // The unread mark is hidden for null or 1 and shown for any other value.
        if (isSended == null) {
            no_done.setVisibility(View.GONE);
        } else {
            if (isSended.equals("1")) {
                no_done.setVisibility(View.GONE);
            } else {
                no_done.setVisibility(View.VISIBLE);
            }
        }

        // The click listener reads the item from this tag, and appid is captured from this bind.
        // The listener is replaced on every bind, so both refer to the same item.
        row.setTag(doc);

        /**
         * 首页条目点击事件
         */
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatNewListInfo doc = (ChatNewListInfo) v.getTag();
                // Clearing the bubble changes only the model; the visible bubble updates on the
                // next bind.
                doc.setBubbleText("");
                // CommonField.intent is shared state, so these extras overwrite those of any
                // earlier click. Flag 1 marks chats and 2 marks other apps.
                CommonField.intent.putExtra("to", doc.getDocId());
                CommonField.intent.putExtra("icon", doc.getIcon());
                CommonField.intent.putExtra("appid", doc.getAppid());
                CommonField.intent.putExtra("name",
                        doc.getSubject());
                if (appid.equals("2") || appid.equals("1")) {

                    CommonField.intent.putExtra("flag", "1");
                } else {
                    CommonField.intent.putExtra("flag", "2");
                }


                // The same appid split as getItemViewType: chats open ChatActivity, the events and
                // tasks apps their lists, anything else opens the group screen.
                if (appid.equals("2") || appid.equals("1")) {

                    // ChatActivity receives the conversation id as to, plus the icon, the subject
                    // as title, the appid, the user id and flag 1.
                    Intent intent4 = new Intent(getContext(), ChatActivity.class);
                    intent4.putExtra(
                            "to",
                            doc.getDocId());
                    intent4.putExtra("icon", doc.getIcon());
                    intent4.putExtra("actionbar_name", doc.getSubject());
                    intent4.putExtra("appid", doc.getAppid());
                    intent4.putExtra("userid", doc.getId_user());
                    intent4.putExtra("flag", "1");

                    getContext()
                            .startActivity(intent4);

                } else if (appid.equals("6")) {
                    // the events app: its invitations
                    getContext().startActivity(new Intent(getContext(), EventInviteListActivity.class));
                } else if (appid.equals("4")) {
                    // the tasks app: the tasks with this user
                    getContext().startActivity(new Intent(getContext(), ListTaskActivity.class));
                } else {
                    // The group screen receives the appid and takes the app name as its title.
                    Intent it = new Intent(getContext(),
                            DiscussionGroupActivity.class);
                    it.putExtra("appid", doc.getAppid());
                    it.putExtra("actionbar_name", doc.getAppname());
                    getContext()
                            .startActivity(it);

                }
            }
        });

        return row;

    }

    //解析消息里的特殊字符（表情）
    private String changeMsg(String msg_wp) {

        // Only text containing ] can hold a bracketed name; other text is returned unchanged.
        if (msg_wp.contains("]")) {
            msg_wp = changeStr(msg_wp);
        }
        return msg_wp;
    }

    /**
     * Scans one character at a time: beginflag tracks an open [ and endflag its closing ], while
     * tempStr collects the bracketed span. Once both are set, a span listed in
     * expressionImgNames_chinese has every occurrence in finalStr replaced by the code at the same
     * index in expressionImgNames_fChinese, and the flags reset; an unlisted span is only cleared
     * from tempStr. Example: for a listed name N, the text [N]x becomes that code followed by x. A
     * [ arriving while a span is open restarts tempStr from it.
     */
    private String changeStr(String msg_wp) {


        String tempStr = "";
        String finalStr = "";
        boolean beginflag = false;
        boolean endflag = false;
        char[] c = msg_wp.toCharArray();
        for (char cc : c) {
            if (cc == '[') {
                if (beginflag) {
                    // 刷新字符串
                    tempStr = "";
                }
                if (!endflag) {
                    // 标记开始
                    beginflag = true;
                    tempStr = "";
                } else {
                    // 出现[], 结束拼写
                    beginflag = false;
                }

            }
            if (cc == ']') {
                if (beginflag) {
                    // 标记结束
                    endflag = true;
                } else {
                    // [] 中间无字符，不拼写
                    endflag = false;
                }

            }
            tempStr = tempStr + cc;


            finalStr = finalStr + cc;

            if (beginflag && endflag) {

                if (arryContains(Expressions.expressionImgNames_chinese, tempStr)) {

                    beginflag = false;

                    endflag = false;

                    int index = AndroidMethod.getIndex(Expressions.expressionImgNames_chinese, tempStr);
                    tempStr = tempStr.replace("[", "").replace("]", "");

                    // 为保证含有[]的字符串正则表达式不出现误差
                    tempStr = "\\[" + tempStr + "\\]";
                    finalStr = finalStr.replaceAll(tempStr, Expressions.expressionImgNames_fChinese[index]);
                }
                tempStr = "";
            }

        }
        return finalStr;
    }

    /**
     * 判断String[]中是否有该字符串
     *
     * @param stringArray
     * @param source
     * @return 是否包含
     */

    public static boolean arryContains(String[] stringArray, String source) {
        // 转换为list
        List<String> tempList = Arrays.asList(stringArray);
        // 利用list的包含方法,进行判断
        if (tempList.contains(source)) {
            // List.contains compares with equals, so a null source matches only a null element.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens BodyInfoActivity with the user id as the id_user extra.
     */
    private void goBodyInfo(String id_user) {
        Intent intent = new Intent(context, BodyInfoActivity.class);
        intent.putExtra("id_user", id_user);
        context.startActivity(intent);
    }

}
