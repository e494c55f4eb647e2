package com.jalridor.wfp.widget.wheelview;

import android.content.Context;

/**
 * The numbers from minValue to maxValue, each followed by the text type (a unit such as 年).
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	private String textType = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setTextType(String textType) {
		this.textType = textType;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Example: min 1, max 12 and textType "月" give 12 items, with index 0 showing "1月".
			return (minValue + index) + textType;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1 to 12 gives 12.
		return maxValue - minValue + 1;
	}
}
