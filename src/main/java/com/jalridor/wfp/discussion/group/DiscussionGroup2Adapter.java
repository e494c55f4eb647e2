/*
 * Binds chat summary rows, one per ChatNewListInfo in list. getView shortens the sender name, last
 * message and title. It rewrites bracketed expression names in the message through changeMsg and
 * changeStr, builds a SpannableString from the result with ExpressionUtil, and caches it in the
 * shared CommonField.HashMap_font map. A click either passes the row's docid to the hosting
 * DiscussionGroupActivity or starts ChatActivity with the row's details. Row views are reused
 * through viewHolder tags.
 */
package com.jalridor.wfp.discussion.group;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.Expressions;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.ExpressionUtil;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfpapk.R;
import com.xiawenquan.demo.image.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class DiscussionGroup2Adapter extends ArrayAdapter<ChatNewListInfo> {
	LayoutInflater inflater;
	Context context;
	List<ChatNewListInfo> list;
	private ImageLoader imageLoader;
	private String msg_change;

	public DiscussionGroup2Adapter(Context context, List<ChatNewListInfo> list) {
		super(context, R.layout.discussion_group_item, list);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		if (imageLoader == null)
			imageLoader = new ImageLoader(context);
	}

	/**
	 * getCount and getView read this.list, so the new list drives the rows from the next redraw.
	 */
	public void updateListView(List<ChatNewListInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatNewListInfo doc = list.get(position);
		final viewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.discussion_group_item,parent, false);
			holder = new viewHolder();
			holder.head_icon = (RoundImageView) convertView.findViewById(R.id.head_icon);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
			holder.item_lastmsg = (TextView) convertView.findViewById(R.id.item_lastmsg);
			holder.textView_times = (TextView) convertView.findViewById(R.id.textView_times);
			holder.username_text = (TextView) convertView.findViewById(R.id.username_text);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		final String icon = doc.getApp_icon();
		String appname = doc.getAppname();
		if(appname != null){
			// Names longer than four characters keep their first three plus "..": "Weather"
			// becomes "Wea..", while a name of exactly four is left whole.
			if(appname.length() > 4){
				appname = appname.substring(0, 3)+"..";
			}
		}
		final String time = doc.getLastChatTime();
		String lastMsg = doc.getLastChatMessage();
		String chat_username = doc.getChat_username();
		lastMsg = chat_username + ": "+ lastMsg;
		if(lastMsg != null){
			// This runs after the sender prefix is added, so the prefix counts toward the limit: a
			// 25-character line keeps its first 16 characters plus "...", 19 in all.
			if(lastMsg.length() > 20){
				lastMsg = lastMsg.substring(0, 16)+"...".trim();
			}
		}
		if(lastMsg!=null){
			msg_change = changeMsg(lastMsg);
			// A cached span for this text is reused as is; otherwise the span is built from the
			// converted text and stored under msg_change.
			SpannableString spanstr = CommonField.HashMap_font.get(lastMsg);
			if(spanstr == null){
				// Matches tokens f000 to f099 and f100 to f107.
				final String zhengze = "f0[0-9]{2}|f10[0-7]";
				try {
					SpannableString spannableString = ExpressionUtil.getExpressionString(context,msg_change, zhengze);
					boolean bool = lastMsg.contains("]");
					holder.item_lastmsg.setText(spannableString);
					CommonField.HashMap_font.put(msg_change, spannableString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				holder.item_lastmsg.setText(spanstr);
			}
		}
		final String times = doc.getBubbleText();
		String contenthtml =doc.getContentHtml();
		if(contenthtml != null){
			if(contenthtml.length() > 19){
				contenthtml = contenthtml.substring(0, 17)+"...";
			}
		}
		imageLoader.displayImage(icon, holder.head_icon);
		holder.username_text.setText(appname);
		holder.item_name.setText(contenthtml);
		try {
			holder.item_time.setText(AndroidMethod.getTimeStr(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both branches set visibility, so a reused row never keeps the bubble of the item it
		// showed before.
		if(times !=null && !times.equals("")){
			holder.textView_times.setVisibility(View.VISIBLE);
			holder.textView_times.setText(times);
		}else{
			holder.textView_times.setVisibility(View.GONE);
		}

		// The adapter must be built with a DiscussionGroupActivity as its context, or this cast
		// throws ClassCastException.
		final DiscussionGroupActivity ca = (DiscussionGroupActivity) context;
		final viewHolder holder1 = holder;
		// A new listener replaces the old one on each bind, so a click always uses the doc of the
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				holder1.textView_times.setVisibility(View.GONE);
				String appid = doc.getAppid();
				String docid = doc.getDocId();
				// appid 为 5 时是新闻feed，用 docid 打开
				if(appid.equals("5")){
					ca.doneNewsFeedList(docid);
				}else{
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("to",docid);
					intent.putExtra("icon",doc.getIcon());
					intent.putExtra("actionbar_name", doc.getAppname());
					intent.putExtra("appid", appid);
					intent.putExtra("userid", doc.getId_user());
					intent.putExtra("flag", "2");
					intent.putExtra("htmlContent",doc.getContentHtml());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private String changeMsg(String msg_wp) {
		if(msg_wp.contains("]")){
			msg_wp = changeStr(msg_wp);
		}
		return msg_wp;
	}

	/**
	 * Copies msg_wp one character at a time into finalStr while collecting the current bracketed
	 * token in tempStr. When a token closes and is found in
	 * Expressions.expressionImgNames_chinese, every copy of it already in finalStr becomes the
	 * entry at the same index of expressionImgNames_fChinese. For "a[x]b" with "[x]" at index i,
	 * reading ']' turns "a[x]" into "a" plus entry i, and then "b" is appended.
	 */
	private String changeStr(String msg_wp) {
		String tempStr = "";
		String finalStr = "";
		boolean beginflag = false;
		boolean endflag = false;
		char[] c = msg_wp.toCharArray();
		for (char cc : c) {
			if (cc == '[') {
				// A second '[' before any ']' drops the partial token and starts again from this
				// bracket.
				if (beginflag) {
					tempStr = "";
				}
				if (!endflag) {
					beginflag = true;
					tempStr = "";
				} else {
					beginflag = false;
				}
			}
			if (cc == ']') {
				if (beginflag) {
					endflag = true;
				} else {
					endflag = false;
				}
			}
			tempStr += cc;
			finalStr += cc;
			if (beginflag && endflag) {
				if (arryContains(Expressions.expressionImgNames_chinese, tempStr)) {
					beginflag = false;
					endflag = false;
					int index = AndroidMethod.getIndex(Expressions.expressionImgNames_chinese,tempStr);
					tempStr = tempStr.replace("[", "");
					tempStr = tempStr.replace("]", "");
					// The brackets are escaped so that replaceAll treats them as literal
					// characters, not as a character class.
					tempStr = "\\[" + tempStr+ "\\]";
					finalStr = finalStr.replaceAll(tempStr,Expressions.expressionImgNames_fChinese[index]);
				}
				tempStr = "";
			}
		}
		return finalStr;
	}
	//可以对照民数组，看在不在其中
	public static boolean arryContains(String[] stringArray, String source) {
		// 转换为list
		List<String> tempList = Arrays.asList(stringArray);
		// 利用list的包含方法,进行判断
		if (tempList.contains(source))
			return true;
		else
			return false;
	}

	/**
	 * Holds the child views found once per inflated row; it is stored as the row's tag for reuse.
	 */
	public class viewHolder {
		RoundImageView head_icon;
		TextView item_name;
		TextView item_lastmsg;
		TextView item_time;
		TextView username_text;
		TextView textView_times;
	}
}
