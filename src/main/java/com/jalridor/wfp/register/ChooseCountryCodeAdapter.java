/*
 * Turns ChooseCountry entries into list rows from the country_item layout. Each row shows only the
 * country name. A row view is inflated once, its TextView is cached in a viewHolder stored as the
 * view's tag, and recycled views reuse that holder.
 */
package com.jalridor.wfp.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalridor.wfpapk.R;

import java.util.List;

public class ChooseCountryCodeAdapter extends ArrayAdapter<ChooseCountry> {
	LayoutInflater inflater;
	/**
	 * getCount and getView read this field rather than the list given to the ArrayAdapter
	 * superclass.
	 */
	List<ChooseCountry> list;
	Context context;

	public ChooseCountryCodeAdapter(Context context, List<ChooseCountry> list) {
		super(context, R.layout.country_item, list);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	/**
	 * Swaps in a new list; getCount and getView both read it.
	 */
	public void updateListView(List<ChooseCountry> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public long getItemId(int position) {
		// The row id is simply the position, so ids change whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		final ChooseCountry doc = list.get(position);

		// A null convertView means no recycled row is available, so a row is inflated and its
		// holder is attached as the tag for later reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.country_item, parent,
					false);
			holder = new viewHolder();
			holder.country_namecode = (TextView) convertView
					.findViewById(R.id.country_namecode);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// Only the name is shown; the dial code stays in the entry for the activity's click
		// handler to read.
		holder.country_namecode.setText(doc.getCountry_name());
		return convertView;
	}

	public class viewHolder {
		TextView country_namecode;
	}
}
