/*
 * Shows buddies grouped under section names in an ExpandableListView and opens ChatActivity for a
 * tapped buddy. Group names come from mGroups, and each name is a key into mChilds for that
 * group's buddy list, so every group name needs an entry in the map. Expanding a group collapses
 * every other expanded group, so at most one stays open.
 */
package com.jalridor.wfp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.model.Buddy;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class ExpandableBuddyAdapter extends BaseExpandableListAdapter {
	private static final String TAG = ExpandableBuddyAdapter.class.getSimpleName();

	private List<String> mGroups;
	private Map<String, List<Buddy>> mChilds;
	private Activity mActivity;
	/**
	 * Read and written only through the getter and setter; no other method here uses it.
	 */
	private int currentGroupPosition;
	private ExpandableListView mListView;

	public ExpandableBuddyAdapter(final Activity activity, List<String> groups, Map<String, List<Buddy>> childs, ExpandableListView listView) {
		mActivity = activity;
		mGroups = groups;
		mChilds = childs;
		mListView = listView;
	}

	public int getCurrentGroupPosition() {
		return currentGroupPosition;
	}

	public void setCurrentGroupPosition(int currentGroupPosition) {
		this.currentGroupPosition = currentGroupPosition;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws NullPointerException if the group name has no list in mChilds.
		return mChilds.get(mGroups.get(groupPosition)).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChilds.get(mGroups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which shift when the lists change, so they are reported as not
	 * stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		TextView textView = (TextView) convertView;

		if (textView == null) {
			// The list_section layout must have a TextView as its root, because the inflated view
			// is cast directly. The header reads the name plus a count, for example "Friends (3)"
			// for three buddies.
			textView = (TextView) mActivity.getLayoutInflater().inflate(R.layout.list_section, null);
		}

		//get group child count.
		String childCountString = " (" + getChildrenCount(groupPosition) + ")";

		textView.setText((String) getGroup(groupPosition) + childCountString);
		return textView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater mInflater = mActivity.getLayoutInflater();
			row = mInflater.inflate(R.layout.buddy_item, parent, false);
		}



		final Buddy buddy = (Buddy) getChild(groupPosition, childPosition);

		ImageView iconView = (ImageView)row.findViewById(R.id.buddyIcon);
		TextView nameView = (TextView) row.findViewById(R.id.buddyName);
		TextView lastMessageView = (TextView) row.findViewById(R.id.lastMessage);
		TextView lastMessageTime = (TextView) row.findViewById(R.id.createdAt);

		TextView badgeCountView = (TextView)row.findViewById(R.id.badgeCount);
		ImageView arrowView = (ImageView)row.findViewById(R.id.imageViewArrow);


		nameView.setText(buddy.getName());
		lastMessageView.setText(buddy.getStatusMsg());
		lastMessageTime.setText(buddy.getLastChatTime());



		// Picasso shows the placeholder while the icon loads and also when loading fails.
		Picasso.with(mActivity).load(buddy.getIcon()).placeholder(R.drawable.contact_picture_placeholder).error(R.drawable.contact_picture_placeholder).into(iconView);


		String bubbleText = buddy.getBubbleText();
		// A null or empty bubble text shows the arrow and hides the badge; otherwise the badge
		// shows the text. INVISIBLE keeps each view's space, so the row layout does not shift.
		if (TextUtils.isEmpty(bubbleText)) {
			arrowView.setVisibility(View.VISIBLE);
			badgeCountView.setVisibility(View.INVISIBLE);
		} else {
			badgeCountView.setText(bubbleText);
			arrowView.setVisibility(View.INVISIBLE);
			badgeCountView.setVisibility(View.VISIBLE);
		}


		// The same four extras go both on a new intent, which is started, and on the shared static
		// CommonField.intent. Other code reading that shared intent therefore sees the last tapped
		// buddy.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=ChatActivity.createIntent(mActivity);
				intent.putExtra("to", buddy.getUserId());
				intent.putExtra("icon", buddy.getIcon());
				intent.putExtra("name", buddy.getName());
				intent.putExtra("flag", "1");

				CommonField.intent.putExtra("to", buddy.getUserId());
				CommonField.intent.putExtra("icon", buddy.getIcon());
				CommonField.intent.putExtra("name", buddy.getName());
				CommonField.intent.putExtra("flag", "1");

				mActivity.startActivity(intent);
			}
		});

		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as not selectable; taps are handled by each row's own click listener
		// instead.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		this.mListView.collapseGroup(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		// After the group expands, each other group that is still expanded is collapsed.
		this.mListView.expandGroup(groupPosition);

		for(int i=0; i<mGroups.size(); i++) {
			if ( i!= groupPosition &&  this.mListView.isGroupExpanded(i)) {
				this.mListView.collapseGroup(i);
			}
		}

	}

	public void setGroupC(int groupPosition) {

	}
}
