/*
 * Builds three equal-width tabs in code and passes a tap's index (0 to 2) to the listener given to
 * setClickListner. Text colours come from a colour state list. The view changes no tab's state
 * itself; callers reach the tabs through the three getters.
 */
package com.jalridor.wfp.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.inter_face.SegmentViewListener;
import com.jalridor.wfpapk.R;

/**
 * The three tabs over the feed: 好友动态 (0), 商家推送 (1), 我的动态 (2); the selected one is marked.
 */
public class NewsListSegmentView extends LinearLayout {

	private final TextView[] tabs = new TextView[3];
	private SegmentViewListener listener;

	public NewsListSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] names = { "好友动态", "商家推送", "我的动态" };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i] = new TextView(context);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setText(names[i]);
			tabs[i].setTextColor(getResources().getColorStateList(R.color.tab_text));
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made before a listener is set are dropped.
					if (listener != null) {
						listener.onSegmentViewClick(index);
					}
				}
			});
			// Width 0 with weight 1 splits the row into equal thirds.
			addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	public TextView getTextView1() {
		return tabs[0];
	}

	public TextView getTextView2() {
		return tabs[1];
	}

	public TextView getTextView3() {
		return tabs[2];
	}

	public void setClickListner(SegmentViewListener listener) {
		this.listener = listener;
	}
}
