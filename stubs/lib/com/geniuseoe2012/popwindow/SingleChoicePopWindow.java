/*
 * Stand-in for geniuseoe2012's SingleChoicePopWindow (the library is not served): a popup over a
 * root view with a title, a single-choice list (android:id/list) and an OK button
 * (android:id/button1) that calls the given listener and closes the popup.
 */
package com.geniuseoe2012.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class SingleChoicePopWindow {
	private final View mRootView;
	private final PopupWindow mPopupWindow;
	private final TextView mTitle;
	private final ListView mList;
	private View.OnClickListener mOkListener;

	public SingleChoicePopWindow(Context context, View rootView, List<String> items) {
		mRootView = rootView;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xFFFFFFFF);
		mTitle = new TextView(context);
		mTitle.setTextColor(0xFF000000);
		mTitle.setPadding(20, 20, 20, 20);
		content.addView(mTitle);
		mList = new ListView(context);
		mList.setId(android.R.id.list);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
		mList.setItemChecked(0, true);
		content.addView(mList);
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOkListener != null) {
					mOkListener.onClick(v);
				}
				mPopupWindow.dismiss();
			}
		});
		content.addView(ok);
		mPopupWindow = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setOnOKButtonListener(View.OnClickListener listener) {
		mOkListener = listener;
	}

	public int getSelectItem() {
		return mList.getCheckedItemPosition();
	}

	public void show(boolean animation) {
		mPopupWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
	}
}
