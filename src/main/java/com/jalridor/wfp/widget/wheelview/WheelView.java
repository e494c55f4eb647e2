package com.jalridor.wfp.widget.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: shows the current item in the middle with two neighbours above and below.
 * Dragging it up or down turns it item by item; tapping a neighbour turns it to that item. A
 * cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends LinearLayout {
	/** Set by the pickers that use the wheels (1); kept for them. */
	public static int flag;

	/**
	 * The current item in the middle, with visibleItems / 2 = 2 rows above and below.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private int visibleItems = VISIBLE_ITEMS;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Turns the wheel to the item; out of range it wraps on a cyclic wheel and is ignored otherwise. */
	public void setCurrentItem(int index, boolean animated) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into range: with count 5, index -1 becomes 4 and index 7 becomes 2.
			index = ((index % count) + count) % count;
		}
		// The same index neither rebuilds nor notifies. Callers that need onChanged anyway call it
		// themselves, as SelectCityActivity.show does.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuild();
			// Iterates over a copy, so a listener can add listeners while it is being told.
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	/** A drag or a tap turns the wheel between onScrollingStarted and onScrollingFinished. */
	private void scrolling(boolean started) {
		scrolling = started;
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			if (started) {
				l.onScrollingStarted(this);
			} else {
				l.onScrollingFinished(this);
			}
		}
	}

	/** Lays out the visible items around the current one. */
	private void rebuild() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		// An even visibleItems still gives an odd row count: 4 / 2 = 2, so 5 rows are built.
		for (int i = currentItem - visibleItems / 2; i <= currentItem + visibleItems / 2; i++) {
			// On a cyclic wheel, positions past either end wrap. Otherwise they fall outside
			// 0..count-1 and become blank rows.
			int index = isCyclic && count > 0 ? ((i % count) + count) % count : i;
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			if (i == currentItem) {
				item.setBackgroundColor(Color.rgb(224, 236, 250));
			} else if (index >= 0 && index < count) {
				// target is the position before wrapping, and setCurrentItem wraps it. With count
				// 10 and current 0, the top row's -2 becomes 8.
				final int target = i;
				item.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						scrolling(true);
						setCurrentItem(target, true);
						scrolling(false);
					}
				});
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		}
		// Only a drag of at least one item height takes the gesture from the rows, so taps still
		// reach their click listeners.
		return event.getAction() == MotionEvent.ACTION_MOVE && itemsMoved(event) != 0;
	}

	/** A drag turns the wheel by one item for each item height moved. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int moved = itemsMoved(event);
			if (moved != 0) {
				// lastY moves only when a step is taken, and any remainder is dropped: with 40 px
				// rows, a 100 px drag turns 2 items and loses 20 px.
				lastY = event.getY();
				if (!scrolling) {
					scrolling(true);
				}
				// Dragging down (positive distance) turns to earlier items.
				setCurrentItem(currentItem - moved, false);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && scrolling) {
			scrolling(false);
		}
		return true;
	}

	private int itemsMoved(MotionEvent event) {
		// Uses the first row's height, at least 1 px. With no rows it is a fifth of the view's
		// height, which is 0 before layout and then moves nothing.
		int itemHeight = getChildCount() > 0 ? Math.max(1, getChildAt(0).getHeight()) : getHeight() / VISIBLE_ITEMS;
		return itemHeight <= 0 ? 0 : (int) ((event.getY() - lastY) / itemHeight);
	}
}
