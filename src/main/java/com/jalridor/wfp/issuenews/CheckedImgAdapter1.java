/*
 * Feeds a strip of the picked friends' pictures from the shared CheckedImg list. Each position
 * gets a fresh 44 dp square ImageView. The entry whose id is "default" shows the platform's add
 * icon. Every other entry loads its touxiang URL through Picasso, with the contact placeholder
 * until it arrives.
 */
package com.jalridor.wfp.issuenews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The pictures of the picked friends; the "default" entry is the empty cell at the end.
 */
public class CheckedImgAdapter1 extends BaseAdapter {

	private final Context context;
	/**
	 * Held by reference, so the caller's later changes show here after notifyDataSetChanged.
	 */
	private final ArrayList<RemindGroupActivity.CheckedImg> list;

	public CheckedImgAdapter1(Context context, ArrayList<RemindGroupActivity.CheckedImg> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each call builds a new view, so there is no recycled view to
		// reset.
		ImageView img = new ImageView(context);
		int size = AndroidMethod.dip2px(context, 44);
		img.setLayoutParams(new Gallery.LayoutParams(size, size));
		RemindGroupActivity.CheckedImg c = list.get(position);
		if (c.getId().equals("default")) {
			img.setImageResource(android.R.drawable.ic_input_add);
		} else {
			Picasso.with(context).load(c.getTouxiang()).placeholder(R.drawable.contact_picture_placeholder).into(img);
		}
		return img;
	}
}
