/*
 * Adapts a list of GaodePositionListItem entries for a position list. An entry flagged load is
 * drawn as a load-data row. Every other entry shows its name, shows its address unless spec is
 * set, and shows an arrow when select is set. updateListView swaps the list that all overridden
 * reads use, then redraws.
 */
package com.jalridor.wfp.issuenews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.model.GaodePositionListItem;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;

public class PositionAdapter extends ArrayAdapter<GaodePositionListItem> {

	ArrayList<GaodePositionListItem> list;
	LayoutInflater inflater;
	Context context;

	public PositionAdapter(Context context,	ArrayList<GaodePositionListItem> list) {
		super(context, R.layout.dianping_position_item, list);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public void updateListView(ArrayList<GaodePositionListItem> businesses_temp) {
		// Replaces the list reference that getCount, getItem and getView read. The list handed to the
		// ArrayAdapter superclass is not changed.
		list = businesses_temp;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public GaodePositionListItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 根据下标，获取对应的business
		GaodePositionListItem business = list.get(position);

		if (business.load == true) {// 当加载为true的时候，显示的是加载更多
			convertView = inflater.inflate(R.layout.load_data, parent, false);

		} else {
			convertView = inflater.inflate(R.layout.dianping_position_item, parent, false);

			TextView textView_title = (TextView) convertView.findViewById(R.id.textView_title);
			TextView textView_title2 = (TextView) convertView.findViewById(R.id.textView_title2);
			ImageView imageView_arrow = (ImageView) convertView.findViewById(R.id.imageView_arrow);

			textView_title.setText(business.name);

			textView_title2.setText(business.address);
			if (business.spec == true) {
				// GONE removes the address line and its space for spec entries.
				textView_title2.setVisibility(View.GONE);
			} else {
				textView_title2.setVisibility(View.VISIBLE);
			}
			if (business.select == true) {
				imageView_arrow.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the arrow's space in unselected rows.
				imageView_arrow.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

}
