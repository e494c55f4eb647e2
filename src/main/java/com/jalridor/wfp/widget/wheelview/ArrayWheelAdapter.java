/*
 * Adapts a fixed array for the wheel. The count is the array length, and an index outside the
 * array gives null text instead of throwing.
 */
package com.jalridor.wfp.widget.wheelview;

import android.content.Context;

/**
 * The items of an array, shown with their toString.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
