/*
 * Builds one centered tab in the constructor. A tap reports index 0 to the listener that
 * setClickListner last stored, and does nothing while none is set.
 */
package com.jalridor.wfp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.inter_face.SegmentViewListener;

/**
 * The tab bar over the friend requests; it has one tab, "新的朋友".
 */
public class FriendsRequestListSegmentView extends LinearLayout {

	private SegmentViewListener listener;

	public FriendsRequestListSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView tab = new TextView(context);
		tab.setGravity(Gravity.CENTER);
		tab.setText("新的朋友");
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Index 0, because this bar has only the one tab.
					listener.onSegmentViewClick(0);
				}
			}
		});
		// Width 0 with weight 1 lets the single tab fill the bar's width.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setClickListner(SegmentViewListener listener) {
		this.listener = listener;
	}
}
