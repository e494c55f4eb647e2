/*
 * Feeds a list view from a list of comment records: each row is inflated from a shared item
 * layout, or reused when the list hands one back, and is then filled with the commenter's icon,
 * name, time and message.
 */
package com.jalridor.wfp.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.model.GetChatForumCommentResult;
import com.jalridor.wfpapk.R;

import java.util.List;

/**
 * The list of who liked a post on its detail screen: head icon, user name, time and message of
 * each row, in NewsSimpleAdapter's row layout.
 */
public class NewsSimpleAdapter_like extends BaseAdapter {
	/**
	 * The caller's list itself is kept, not a copy, so the count and rows follow whatever the
	 * caller later puts in or takes out of it.
	 */
	List<GetChatForumCommentResult.Comment> al;
	private Context mycontext;
	public NewsSimpleAdapter_like(Context applicationContext,
			List<GetChatForumCommentResult.Comment> al) {
		mycontext = applicationContext;
		this.al = al;
	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay with a comment when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the layout, so it is only refilled; every field is set on
		// each call so no old row's values are left behind.
		if (convertView == null) {
			convertView = View.inflate(mycontext, R.layout.newslist_simple_item, null);
		}
		GetChatForumCommentResult.Comment comment = al.get(position);
		AndroidMethod.setPicToImageView(mycontext, (ImageView) convertView.findViewById(R.id.roundImage_head), comment.userIcon);
		((TextView) convertView.findViewById(R.id.textView_title)).setText(comment.username);
		((TextView) convertView.findViewById(R.id.textView_theTime)).setText(comment.dateTime);
		((TextView) convertView.findViewById(R.id.textView_content)).setText(comment.message);
		return convertView;
	}

}
