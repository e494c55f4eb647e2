package com.jalridor.wfp.chatmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalridor.wfpapk.R;

import java.util.ArrayList;

/**
 * The rows of a group chat's info list (群名称, 群人数, ...). click_flag and groupNameString carry
 * a rename over to ChatMsgGroupActivity; the rows' own actions come with the group screen's
 * issue.
 */
public class ChatMsgGroupAdapter extends ArrayAdapter<ChatMsgInfoItem> {

	public static String click_flag;
	public static String groupNameString;

	public ChatMsgGroupAdapter(Context context, ArrayList<ChatMsgInfoItem> items, ChatMsgGroupActivity activity,
			String docId, String flag) {
		super(context, R.layout.chatmsg_group_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.chatmsg_group_item, parent, false);
		ChatMsgInfoItem item = getItem(position);
		((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.item_content)).setText(item.getContent());
		return row;
	}
}
