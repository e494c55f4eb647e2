/*
 * Fills list rows from a list of position items, using one of two row layouts. The adapter keeps
 * its own reference to the item list. updateListView replaces that reference and asks the view to
 * redraw. getCount and getView read this field, while inherited ArrayAdapter methods still work on
 * the list given to the constructor.
 */
package com.jalridor.wfp.myaddress;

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

public class LocationAdapter extends ArrayAdapter<GaodePositionListItem> {

	LayoutInflater inflater;
	ArrayList<GaodePositionListItem> list;
	Context context;

	public LocationAdapter(Context context, ArrayList<GaodePositionListItem> objects) {
		super(context, R.layout.dianping_position_item, objects);
		inflater = LayoutInflater.from(context);
		this.list = objects;
		this.context = context;

	}

	/**
	 * Replaces the reference rather than the contents, so rows are then drawn from the caller's
	 * list.
	 */
	public void updateListView(ArrayList<GaodePositionListItem> businesses_temp) {
		this.list = businesses_temp;
		this.notifyDataSetChanged();
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		if (list == null || list.size() == 0) {
			return 0;
		}
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowview = null;

		final GaodePositionListItem business = list.get(position);

		
		// Items flagged load get the bare load_data row with nothing bound to it. Every row here
		// is freshly inflated and convertView is not reused.
		if (business.load) {
			rowview = inflater.inflate(R.layout.load_data, parent, false);
		} else {
			rowview = inflater.inflate(R.layout.dianping_position_item, parent, false);

			final TextView textView_title = (TextView) rowview.findViewById(R.id.textView_title);
			final TextView textView_title2 = (TextView) rowview.findViewById(R.id.textView_title2);
			ImageView imageView_arrow = (ImageView) rowview.findViewById(R.id.imageView_arrow);
			
			textView_title.setText(business.name);
			textView_title2.setText(business.address);

			// spec removes the address line entirely (GONE). An unselected item hides the arrow
			// but keeps its space in the layout (INVISIBLE).
			if (business.spec) {
				textView_title2.setVisibility(View.GONE);
			} else {
				textView_title2.setVisibility(View.VISIBLE);
			}

			if (business.select) {
				imageView_arrow.setVisibility(View.VISIBLE);
			} else {
				imageView_arrow.setVisibility(View.INVISIBLE);
			}

			// The first row always shows the fixed label in place of the item's name. Its address
			// is still set, but whether it shows still depends on spec.
			if (position == 0) {
				textView_title.setText("[当前位置]");
				textView_title2.setText(business.address);
			}

		}

		return rowview;

	}

	
	 
}
