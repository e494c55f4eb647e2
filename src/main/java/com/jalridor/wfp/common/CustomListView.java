package com.jalridor.wfp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row that shows while the list is pulled down from its top: pulled
 * far enough and let go, it calls OnRefreshListener and says "正在刷新…" until onRefreshComplete.
 * With an OnLoadMoreListener it has a footer row that loads the next page when tapped or when
 * the list is scrolled to its end, until onLoadMoreComplete. Item positions count the header.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * DONE hides the header, PULL and RELEASE follow the finger, and REFRESHING keeps it fully
	 * shown until onRefreshComplete.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private final LinearLayout header;
	private final TextView headerText;
	private final int headerHeight;
	private TextView footer;
	private int state = DONE;
	private float startY = -1;
	private boolean loading;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = AndroidMethod.dip2px(context, 50);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		header = new LinearLayout(context);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// Not selectable, so taps on it give no item click. It shifts every item position by one.
		addHeaderView(header, null, false);
		setState(DONE, 0);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadListener = listener;
		if (footer == null) {
			footer = new TextView(getContext());
			footer.setGravity(Gravity.CENTER);
			footer.setMinHeight(headerHeight);
			footer.setText("加载更多");
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMore();
				}
			});
			// Added only once, even if a listener is set again. Setting null keeps the footer, but
			// loadMore then does nothing.
			addFooterView(footer, null, false);
		}
	}

	public void onRefreshComplete() {
		setState(DONE, 0);
	}

	public void onLoadMoreComplete() {
		loading = false;
		if (footer != null) {
			footer.setText("加载更多");
		}
	}

	/** Shows the footer row (more to load) or hides it (the end is reached). */
	public void setFootViewStatus(boolean show) {
		if (footer != null) {
			footer.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The loading flag stops a tap and a scroll to the end from both starting a load before
	 * onLoadMoreComplete.
	 */
	private void loadMore() {
		if (loadListener != null && !loading) {
			loading = true;
			footer.setText("正在加载…");
			loadListener.onLoadMore();
		}
	}

	private void setState(int newState, int pull) {
		state = newState;
		headerText.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新…" : "下拉刷新");
		// Top padding moves the header: -headerHeight hides it and 0 shows all of it. With
		// headerHeight 150 and pull 30 the padding is -120, so 30 px show.
		header.setPadding(0, state == REFRESHING ? 0 : state == DONE ? -headerHeight : pull - headerHeight, 0, 0);
	}

	// Watches the whole gesture, also the part that the rows under the finger get
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Skipped while refreshing, so the header stays shown until onRefreshComplete; the event
		// still reaches the list below.
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && atTop()) {
					startY = ev.getY();
				}
				// Halved, so the header moves at half the finger's speed and RELEASE needs a drag
				// of twice headerHeight. startY is set only once the list is at its top, so a drag
				// begun mid-list counts from there.
				int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
				// Only a downward pull changes the state. Moving back above the start leaves the
				// last state shown until the finger lifts.
				if (pull > 0) {
					setState(pull >= headerHeight ? RELEASE : PULL, pull);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Always reset, so the next gesture measures from its own start.
				startY = -1;
				if (state == RELEASE) {
					setState(REFRESHING, 0);
					refreshListener.onRefresh();
				} else {
					setState(DONE, 0);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// The first row shows at the top (the header row above it has no height until pulled)
	private boolean atTop() {
		// Position 0 is the header and 1 the first item. An empty list counts as at the top.
		return getChildCount() == 0 || getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer is the last position, so this fires when scrolling stops with the footer on
		// screen.
		if (scrollState == SCROLL_STATE_IDLE && footer != null && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
