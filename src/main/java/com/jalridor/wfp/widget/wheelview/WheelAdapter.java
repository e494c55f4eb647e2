package com.jalridor.wfp.widget.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	/**
	 * Returns items count
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * Returns a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * Returns maximum length of text item Used to measure
	 * 
	 * @return the maximum length of text item will be used to calculate width
	 *         of text item
	 */
	public int getMaximumLength();
}
