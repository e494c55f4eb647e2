/*
 * Stand-in for daimajia's SimpleSwipeListener (see SwipeLayout): a SwipeListener that does nothing,
 * for callers that override what they need.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
	@Override
	public void onOpen(SwipeLayout layout) {
	}
}
