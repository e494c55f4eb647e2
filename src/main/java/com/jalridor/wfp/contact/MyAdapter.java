/*
 * Adapter for the contact book, with two fixed rows (positions 0 and 1) before the contacts. Row 0
 * can show the unread-request count. Contact rows show a letter header on the first row of each
 * pinyin initial, and the picture is loaded with Picasso. updateListView swaps in a new list and
 * redraws.
 */
package com.jalridor.wfp.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.contact.next.ContactNew;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The rows of the contact book: "新的朋友" (with the count of unread friend requests), "群聊",
 * then the contacts with their pictures, a letter header on the first of each initial.
 */
public class MyAdapter extends BaseAdapter {

	private final Context context;
	private List<ContactNew> list;
	/**
	 * The text shown as the count on row 0; null or "0" hides the count.
	 */
	private final String itemCount;

	public MyAdapter(Context context, List<ContactNew> list, String itemCount) {
		this.context = context;
		this.list = list;
		this.itemCount = itemCount;
	}

	public void updateListView(List<ContactNew> list) {
		this.list = list;
		notifyDataSetChanged();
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
		// Rows are recycled, so every view in them is set on each call, including the ones hidden
		// here, so nothing from an earlier row stays.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
		ContactNew c = list.get(position);
		((TextView) row.findViewById(R.id.contact_name)).setText(c.getUsername());
		TextView count = (TextView) row.findViewById(R.id.contact_count);
		count.setVisibility(position == 0 && itemCount != null && !itemCount.equals("0") ? View.VISIBLE : View.GONE);
		count.setText(itemCount);
		String letter = letter(position);
		TextView header = (TextView) row.findViewById(R.id.contact_letter);
		// A header shows when this row's initial differs from the row above. For rows "Alice" then
		// "Amy", only the first gets "A". The first contact row always gets one, because letter()
		// gives null above position 2.
		header.setVisibility(letter != null && !letter.equals(letter(position - 1)) ? View.VISIBLE : View.GONE);
		header.setText(letter);
		ImageView icon = (ImageView) row.findViewById(R.id.contact_icon);
		if (TextUtils.isEmpty(c.getProfilePic())) {
			// Cancelling matters for a recycled row: a pending load for the row's earlier contact
			// would otherwise replace the placeholder.
			Picasso.with(context).cancelRequest(icon);
			icon.setImageResource(R.drawable.contact_picture_placeholder);
		} else {
			Picasso.with(context).load(c.getProfilePic()).placeholder(R.drawable.contact_picture_placeholder).into(icon);
		}
		return row;
	}

	/** The pinyin initial of a contact row (not of the two fixed rows). */
	private String letter(int position) {
		// Positions below 2 are the fixed rows, and -1 also gives null without touching the list.
		String name = position >= 2 ? list.get(position).getUsername() : null;
		return TextUtils.isEmpty(name) ? null : util.getPinYinHeadChar(name).substring(0, 1).toUpperCase();
	}
}
