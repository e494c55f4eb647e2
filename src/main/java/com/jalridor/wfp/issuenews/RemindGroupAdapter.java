/*
 * Lists friends to pick from, each row with a name, an avatar, a check box and a letter header
 * shown only where the pinyin initial changes. updateListView rebuilds a parallel list of
 * id/name/touxiang maps and a checkedMap keyed by numeric user id. A friend is marked checked when
 * its id matches any CheckedImg. The screen reads and edits both through the getters.
 */
package com.jalridor.wfp.issuenews;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.contact.MyFriend;
import com.jalridor.wfp.contact.util;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friends to pick group members from, with letter headers and a check box each; a friend
 * already in the picked strip starts checked.
 */
public class RemindGroupAdapter extends BaseAdapter {

	private final Context context;
	private List<MyFriend> list;
	/**
	 * Keyed by Integer.parseInt of the user id, so every id must be numeric, and two friends with
	 * the same id share one entry.
	 */
	private final Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	private final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	public RemindGroupAdapter(Context context, List<MyFriend> list, ArrayList<RemindGroupActivity.CheckedImg> checked) {
		this.context = context;
		updateListView(list, checked);
	}

	public void updateListView(List<MyFriend> list, ArrayList<RemindGroupActivity.CheckedImg> checked) {
		this.list = list;
		// data is cleared and refilled, while checkedMap is only overwritten friend by friend, so
		// entries for friends no longer listed remain.
		data.clear();
		for (MyFriend f : list) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("id", f.getId_user());
			row.put("name", f.getName());
			row.put("touxiang", f.getHeadurl());
			data.add(row);
			boolean picked = false;
			for (RemindGroupActivity.CheckedImg c : checked) {
				// ORs over all picked cells; the "default" cell can match no id that parses as a
				// number.
				picked |= f.getId_user().equals(c.getId());
			}
			checkedMap.put(Integer.parseInt(f.getId_user()), picked);
		}
		notifyDataSetChanged();
	}

	public Map<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return data;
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
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.remind_group_item, parent, false);
		MyFriend f = list.get(position);
		String letter = util.getPinYinHeadChar(f.getName()).substring(0, 1).toUpperCase();
		TextView header = (TextView) row.findViewById(R.id.remind_letter);
		header.setText(letter);
		// Shown on the first row and wherever the initial differs from the row above; e.g. An, Bo,
		// Bai show headers A, B and none. An unsorted list repeats headers.
		header.setVisibility(position == 0
				|| !letter.equals(util.getPinYinHeadChar(list.get(position - 1).getName()).substring(0, 1).toUpperCase())
				? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.remind_name)).setText(f.getName());
		((CheckBox) row.findViewById(R.id.remind_check)).setChecked(Boolean.TRUE.equals(checkedMap.get(Integer.parseInt(f.getId_user()))));
		ImageView icon = (ImageView) row.findViewById(R.id.remind_icon);
		// A recycled row may still have a load pending for its earlier friend; cancelling it keeps
		// that picture from replacing the placeholder.
		if (TextUtils.isEmpty(f.getHeadurl())) {
			Picasso.with(context).cancelRequest(icon);
			icon.setImageResource(R.drawable.contact_picture_placeholder);
		} else {
			Picasso.with(context).load(f.getHeadurl()).placeholder(R.drawable.contact_picture_placeholder).into(icon);
		}
		return row;
	}
}
