/*
 * Holds one horizontal LinearLayout filled from an adapter and scrolls it by one full view width
 * per arrow call. After each scroll change, it works out which ends still hide pictures and
 * reports one of four codes to its single listener.
 */
package com.jalridor.wfp.bodyinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of pictures scrolled sideways by its arrows (toLeft, toRight). It tells its listener
 * which arrows to show: 10010 only right, 10011 only left, 10012 both, 10013 none.
 */
public class HorizontalListViewArrow extends HorizontalScrollView {

	public interface OnScrollListener {
		void reachToResult(int direction);
	}

	private final LinearLayout row;
	private OnScrollListener listener;

	public HorizontalListViewArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void addOnScrollListener(OnScrollListener l) {
		listener = l;
	}

	public void setAdapter(HListViewAdapter adapter) {
		// Clears the row first, so setting an adapter again replaces the pictures rather than
		// adding to them.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}

	public void toLeft() {
		// toLeft moves the content one view width toward a larger scroll x, and toRight moves it
		// back; HorizontalScrollView stops the scroll at either end.
		smoothScrollBy(getWidth(), 0);
	}

	public void toRight() {
		smoothScrollBy(-getWidth(), 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// left means something is hidden past the left edge, and right means the row reaches
			// beyond the right edge. For example, with a view 300 wide, a row 900 wide and l =
			// 600: 600 + 300 < 900 is false, so only left holds and the code is 10011.
			boolean left = l > 0, right = l + getWidth() < row.getWidth();
			listener.reachToResult(left && right ? 10012 : left ? 10011 : right ? 10010 : 10013);
		}
	}
}
