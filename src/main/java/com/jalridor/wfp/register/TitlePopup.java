package com.jalridor.wfp.register;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalridor.wfp.forgetpwd.ForgetPwdActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list under the action bar. A picked entry is handed back to the screen by its
 * index: type 1 is RegisterActivity, type 2 ForgetPwdActivity (their setCountryCode); the web
 * pages' popups hand it to their page instead.
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private int type;
	private LinearLayout list;
	protected List<ActionItem> mActionItems = new ArrayList<ActionItem>();

	public TitlePopup(Context context, int width, int height, int type) {
		super(width, height);
		this.mContext = context;
		this.type = type;
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(0xFFFFFFFF);
		setContentView(list);
		setFocusable(true);
		setOutsideTouchable(true);
		// PopupWindow needs a background drawable before touches outside it dismiss it. A
		// transparent one leaves the list's white showing.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void addAction(ActionItem action) {
		// Taken before the add, so the index is the entry's position in mActionItems, in the order
		// addAction was called.
		final int index = mActionItems.size();
		mActionItems.add(action);
		TextView item = new TextView(mContext);
		item.setText(action.mTitle);
		item.setTextColor(0xFF333333);
		item.setTextSize(16);
		item.setPadding(30, 20, 30, 20);
		item.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the screen acts on the entry.
				dismiss();
				onItemClick(index);
			}
		});
		list.addView(item);
	}

	/** Hands the picked entry to the screen. */
	protected void onItemClick(int index) {
		// The context must be the activity matching type, or the cast throws ClassCastException.
		// Any other type does nothing unless a subclass overrides this.
		if (type == 1) {
			((RegisterActivity) mContext).setCountryCode(index);
		} else if (type == 2) {
			((ForgetPwdActivity) mContext).setCountryCode(index);
		}
	}

	public void show(View view) {
		showAsDropDown(view);
	}
}
