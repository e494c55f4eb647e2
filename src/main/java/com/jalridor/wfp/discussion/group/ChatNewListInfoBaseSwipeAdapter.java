/*
 * Fixes the swipe adapter's item type to ChatNewListInfo, so subclasses only build the row views;
 * the constructor passes the layout id and list up unchanged.
 */
package com.jalridor.wfp.discussion.group;

import android.content.Context;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;

import java.util.List;

/**
 * The swipe adapter over a list of ChatNewListInfo rows.
 */
public abstract class ChatNewListInfoBaseSwipeAdapter extends BaseSwipeAdapter<ChatNewListInfo> {

	public ChatNewListInfoBaseSwipeAdapter(Context context, int resource, List<ChatNewListInfo> objects) {
		super(context, resource, objects);
	}
}
