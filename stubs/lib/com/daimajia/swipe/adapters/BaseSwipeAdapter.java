/*
 * Stand-in for the daimajia swipe library's list adapter (see SwipeLayout) in the form the app uses:
 * an ArrayAdapter over the given list whose rows are made once by generateView and filled by
 * fillValues on every bind.
 */
package com.daimajia.swipe.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class BaseSwipeAdapter<T> extends ArrayAdapter<T> {

	public BaseSwipeAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep open state; the library resets it.
		View v = convertView == null ? generateView(position, parent) : convertView;
		fillValues(position, v);
		return v;
	}
}
