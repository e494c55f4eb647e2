/*
 * A vertical index bar that splits its height evenly among the entries of LETTERS, draws each one
 * centred in its slot and reports the one under the finger. Each letter is reported once, when the
 * finger first enters its slot. Lifting the finger clears the choice, so the next touch reports
 * again.
 */
package com.jalridor.wfp.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z index bar beside the contact book: touching a letter reports it.
 */
public class OwnListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".split("");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private int chosen = -1;

	public OwnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// h is the height of one slot; the baseline at 0.8 h puts each letter near the bottom of
		// its slot.
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the touch height to a slot. For a 540-pixel bar with 27 entries, y = 100 gives 100
		// / 540 × 27 ≈ 5, so the slot is entry 5.
		int i = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			chosen = -1;
		} else if (i != chosen && i >= 0 && i < LETTERS.length) {
			chosen = i;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[i]);
			}
		}
		// Returning true keeps this view receiving the moves and the lift of the same gesture.
		return true;
	}
}
