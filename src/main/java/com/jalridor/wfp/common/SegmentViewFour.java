/*
 * Lays out four equally wide text tabs in a row, with the first one marked at the start. A tap
 * marks only the tapped tab through its selected state, which the colour state list turns into its
 * text colour. The tap then passes the tab's index to the SegmentViewListener, if one is set.
 */
package com.jalridor.wfp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.inter_face.SegmentViewListener;
import com.jalridor.wfpapk.R;

/**
 * The four tabs over the favourites: 全部 (0), 商品 (1), 店铺 (2), 动态 (3); the tapped one is marked
 * and told to the listener.
 */
public class SegmentViewFour extends LinearLayout {

	/**
	 * Holds exactly the four tabs; the click handler walks this array to clear every tab except
	 * the tapped one.
	 */
	private final TextView[] tabs = new TextView[4];
	private SegmentViewListener listener;

	public SegmentViewFour(Context context, AttributeSet attrs) {
		super(context, attrs);
		String[] names = { "全部", "商品", "店铺", "动态" };
		for (int i = 0; i < tabs.length; i++) {
			// Each tab keeps its own index, which its click handler reports.
			final int index = i;
			tabs[i] = new TextView(context);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setText(names[i]);
			tabs[i].setTextColor(getResources().getColorStateList(R.color.tab_text));
			tabs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (TextView t : tabs) {
						t.setSelected(t == v);
					}
					if (listener != null) {
						listener.onSegmentViewClick(index);
					}
				}
			});
			// Width 0 with weight 1 gives each of the four tabs a quarter of the row.
			addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// The starting mark is set directly, so the listener hears nothing until the first tap.
		tabs[0].setSelected(true);
	}

	public void setClickListner(SegmentViewListener listener) {
		this.listener = listener;
	}
}
