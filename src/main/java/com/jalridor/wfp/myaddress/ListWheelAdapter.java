/*
 * Feeds region names from a list of RegionResult.item to a wheel widget. The count is the list
 * size, so a null list throws on first use.
 */
package com.jalridor.wfp.myaddress;

import android.content.Context;

import java.util.List;

import com.jalridor.wfp.widget.wheelview.AbstractWheelTextAdapter;

public class ListWheelAdapter extends AbstractWheelTextAdapter {

	private List<RegionResult.item> items;


	public ListWheelAdapter(Context context,List<RegionResult.item> items) {
		super(context);
		this.items = items;
	}


	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside 0 to size-1 return null instead of throwing.
		if (index >= 0 && index < items.size()) {
			RegionResult.item item = items.get(index);
			return item.region_name instanceof CharSequence ? item.region_name : item.region_name.toString();
		}
		return null;
	}


	@Override
	public int getItemsCount() {
		return items.size();
	}

}
