/*
 * Stand-in for maxwin's XListView (pull-to-refresh list, not served): a ListView with a header row
 * "刷新" and a footer row "加载更多" that call the listener when tapped, while refresh / load
 * are enabled; stopRefresh / stopLoadMore end the "…" state, setFootViewStatus shows or hides
 * the footer.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	private boolean refreshEnabled, loadEnabled;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = row("刷新");
		footer = row("加载更多");
		// A tap on the header starts a refresh here; the library starts one when the list is
		// pulled down.
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refreshEnabled && listener != null) {
					header.setText("正在刷新…");
					listener.onRefresh();
				}
			}
		});
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadEnabled && listener != null) {
					footer.setText("正在加载…");
					listener.onLoadMore();
				}
			}
		});
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
	}

	private TextView row(String text) {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER);
		t.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
		t.setText(text);
		return t;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		header.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void stopRefresh() {
		header.setText("刷新");
	}

	public void stopLoadMore() {
		footer.setText("加载更多");
	}

	public void setFootViewStatus(boolean show) {
		footer.setVisibility(show && loadEnabled ? VISIBLE : GONE);
	}
}
