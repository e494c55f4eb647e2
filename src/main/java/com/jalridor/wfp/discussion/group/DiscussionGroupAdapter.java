package com.jalridor.wfp.discussion.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfpapk.R;
import com.xiawenquan.demo.image.ImageLoader;

import java.util.List;

/**
 * Swipe-row version of the chat list; rows come from generateView and are filled in fillValues.
 */
public class DiscussionGroupAdapter extends ChatNewListInfoBaseSwipeAdapter {
	LayoutInflater inflater;
	Context context;
	List<ChatNewListInfo> list;
	private ImageLoader imageLoader;

	public DiscussionGroupAdapter(Context context, List<ChatNewListInfo> list) {
		super(context, R.layout.discussion_group_item, list);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		if (imageLoader == null)
			imageLoader = new ImageLoader(context);
	}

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
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.discussion_group_item, parent, false);
		SwipeLayout layout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		// Reads through getItem, i.e. the list held by the base adapter, while getCount uses the
		// field list that updateListView replaces.
		final ChatNewListInfo doc = getItem(position);
		RoundImageView head_icon = (RoundImageView) convertView.findViewById(R.id.head_icon);
		TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
		TextView item_time = (TextView) convertView.findViewById(R.id.item_time);
		TextView item_lastmsg = (TextView) convertView.findViewById(R.id.item_lastmsg);
		
		TextView textView_times = (TextView) convertView.findViewById(R.id.textView_times);
		final String icon = doc.getApp_icon();
		String appname = doc.getAppname();
		final String time = doc.getLastChatTime();
		String lastMsg = doc.getLastChatMessage();
		if(lastMsg != null){
			if(lastMsg.length() > 20){
				// Over 20 characters keeps the first 18 plus "...".
				lastMsg = lastMsg.substring(0, 18)+"...";
			}
		}
		final String times = doc.getBubbleText();
		
		imageLoader.displayImage(icon, head_icon);
		item_name.setText(appname);
		try {
			item_time.setText(AndroidMethod.getTimeStr(time));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(times !=null && !times.equals("")){
			// With a bubble the view stays INVISIBLE and still takes space; without one it is
			// GONE.
			textView_times.setVisibility(View.INVISIBLE);
			textView_times.setText(times);
		}else{
			textView_times.setVisibility(View.GONE);
		}
		item_lastmsg.setText(lastMsg);
	}
}
