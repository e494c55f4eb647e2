/*
 * Stand-in for daimajia's SwipeLayout (android-swipe-layout; its aar needs a support-v4 that is not
 * served): a row of two children, the menu underneath (first) and the surface (last). Dragging the
 * surface to the left opens it and shows the menu; dragging it back or close() hides the menu.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

	/**
	 * Only onOpen here; the library's listener also has onClose and others.
	 */
	public interface SwipeListener {
		void onOpen(SwipeLayout layout);
	}

	public interface DoubleClickListener {
		void onDoubleClick(SwipeLayout layout, boolean surface);
	}

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private DoubleClickListener doubleClickListener;
	private final int slop;
	private float downX;
	private boolean open;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setVisibility(INVISIBLE);
	}

	public void addSwipeListener(SwipeListener l) {
		listeners.add(l);
	}

	/**
	 * Never called here; the library calls it on a double tap.
	 */
	public void setOnDoubleClickListener(DoubleClickListener l) {
		doubleClickListener = l;
	}

	public void open() {
		View menu = getChildAt(0);
		menu.setVisibility(VISIBLE);
		getChildAt(getChildCount() - 1).setTranslationX(-menu.getWidth());
		if (!open) {
			open = true;
			for (SwipeListener l : listeners) {
				l.onOpen(this);
			}
		}
	}

	public void close() {
		open = false;
		getChildAt(getChildCount() - 1).setTranslationX(0);
		getChildAt(0).setVisibility(INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
		}
		return e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - downX) > slop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_UP) {
			if (e.getX() - downX < -slop) {
				open();
			} else if (e.getX() - downX > slop) {
				close();
			}
		}
		return true;
	}
}
