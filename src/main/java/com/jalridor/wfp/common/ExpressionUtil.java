/*
 * Turns emoticon codes inside a message into ImageSpans over the same characters, so the text
 * keeps its codes but draws pictures. Each regex match is looked up among the code names, and its
 * position is mapped to a drawable across the picker pages.
 */
package com.jalridor.wfp.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jalridor.wfp.Expressions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoticon codes of a message (f000, f001, ...) as their pictures.
 */
public class ExpressionUtil {

	/**
	 * zhengze is the regex the caller passes for the codes; a match that is not a known code name
	 * keeps its plain text.
	 */
	public static SpannableString getExpressionString(Context context, String text, String zhengze) {
		SpannableString span = new SpannableString(text);
		Matcher m = Pattern.compile(zhengze).matcher(text);
		// Every emoticon is drawn as a square 20 dp on each side, whatever the size of its
		// drawable.
		int size = AndroidMethod.dip2px(context, 20);
		while (m.find()) {
			int index = AndroidMethod.getIndex(Expressions.expressionImgNames_fChinese, m.group());
			if (index < 0) {
				continue;
			}
			Drawable d = context.getResources().getDrawable(drawableOf(index));
			d.setBounds(0, 0, size, size);
			span.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	// The codes run through the picker pages in order
	private static int drawableOf(int index) {
		// For example, if the first page held 21 pictures, index 30 fails the first check, drops
		// to 9 and is taken from the second page.
		for (int[] page : new int[][] { Expressions.expressionImgs, Expressions.expressionImgs1,
				Expressions.expressionImgs2, Expressions.expressionImgs3 }) {
			if (index < page.length) {
				return page[index];
			}
			index -= page.length;
		}
		return 0;
	}
}
