/*
 * Draws each row of a group chat's info list from a ChatMsgInfoItem: its title, its text and, when
 * it has a URL, a picture loaded by Picasso. Only the first row reacts to a tap, which opens a
 * dialog to edit the name. Confirming the dialog puts the new name in two static fields and then
 * calls the shared chatMsgGroupListener. The statics are class-wide, so every instance of this
 * adapter shares the last value.
 */
package com.jalridor.wfp.chatmsg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The rows of a group chat's info list (群名称, 群封面图, 群人数, ...). A tap on 群名称 asks for a
 * new name: click_flag and groupNameString carry it over to ChatMsgGroupActivity, which renames
 * the group when its info is reloaded.
 */
public class ChatMsgGroupAdapter extends ArrayAdapter<ChatMsgInfoItem> {

	/**
	 * Set to "1" only by a confirmed rename; nothing shown here resets it.
	 */
	public static String click_flag;
	public static String groupNameString;

	public ChatMsgGroupAdapter(Context context, ArrayList<ChatMsgInfoItem> items, ChatMsgGroupActivity activity,
			String docId, String flag) {
		super(context, R.layout.chatmsg_group_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when the list passes one in, and inflates a new row only otherwise.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.chatmsg_group_item, parent, false);
		final ChatMsgInfoItem item = getItem(position);
		((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.item_content)).setText(item.getContent());
		ImageView img = (ImageView) row.findViewById(R.id.item_img);
		// With no URL the picture is removed from the layout, so text-only rows leave no empty
		// gap.
		img.setVisibility(TextUtils.isEmpty(item.getImgUrl()) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(item.getImgUrl())) {
			Picasso.with(getContext()).load(item.getImgUrl()).placeholder(R.drawable.group).into(img);
		}
		// The listener is set to null for every other position, so a recycled first row does not
		// stay clickable.
		row.setOnClickListener(position != 0 ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText name = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.dialog_group_name, null);
				// Fills the field with the current name so the user edits it instead of typing it
				// again.
				name.setText(item.getContent());
				new AlertDialog.Builder(getContext()).setTitle("群名称").setView(name)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Both statics are set before flushGroupInfo is called, so the
								// reload it starts can already read them.
								click_flag = "1";
								groupNameString = name.getText().toString();
								CommonField.chatMsgGroupListener.flushGroupInfo();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		return row;
	}
}
