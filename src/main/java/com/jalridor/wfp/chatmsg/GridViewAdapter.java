package com.jalridor.wfp.chatmsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalridor.wfp.entity.MembersFromChatGroupResponse.GroupUser;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group chat, by name. ids are the members chosen for deletion; adding and
 * deleting members come with the group screen's issue.
 */
public class GridViewAdapter extends ArrayAdapter<GroupUser> {

	public static List<String> ids = new ArrayList<String>();

	public GridViewAdapter(String docId, List<GroupUser> users, Context context,
			ChatMsgGroupActivity.PlaceholderFragment fragment, String flag, String loginUserId) {
		super(context, R.layout.chatmsg_group_item, users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.chatmsg_group_item, parent, false);
		((TextView) row.findViewById(R.id.item_title)).setText(getItem(position).getUsername());
		return row;
	}
}
