package com.jalridor.wfp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.sql.SQLException;

import com.j256.ormlite.dao.Dao;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.model.LogInformationRequest;
import com.jalridor.wfp.news.NewsListFragment;
import com.jalridor.wfp.ormlite.news.DatabaseHelperLogInfo;
import com.jalridor.wfp.ormlite.news.Loginfo;
import com.jalridor.wfp.entity.UrlRequest;
import com.jalridor.wfp.entity.UrlResponse;
import com.jalridor.wfp.fragment.AssistFragment;
import com.jalridor.wfp.fragment.WeiYingGouFragment;
import com.jalridor.wfp.setup.SetupFragment;
import com.jalridor.wfp.xmpp.TheHmcService;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The main screen: a pager of five pages (shop, chats, feed, assist, "我") switched by a bottom
 * tab bar. The chat, feed and "我" pages need a session; choosing one without it opens
 * LoginActivity.
 */
public class ChatNewActivity extends Activity implements View.OnClickListener {

	/**
	 * TABS and NEEDS_SESSION are read by the same index, so both must keep the same length and
	 * order.
	 */
	private static final int[] TABS = { R.id.tab_shop, R.id.tab_chat, R.id.tab_news, R.id.tab_assist, R.id.tab_me };
	private static final boolean[] NEEDS_SESSION = { false, true, true, false, true };

	private ViewPager mViewPager;
	private SessionManager session;
	private int current = 0;
	private WeiYingGouFragment shop;
	private AssistFragment assist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonField.chatNewActivity = this;
		CommonField.deviceWidth = getResources().getDisplayMetrics().widthPixels;
		CommonField.deviceHeight = getResources().getDisplayMetrics().heightPixels;
		setContentView(R.layout.activity_chat_new);
		session = new SessionManager(getApplicationContext());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps every page alive, so switching tabs never rebuilds a page or reloads its web view.
		mViewPager.setOffscreenPageLimit(TABS.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					// Kept so onKeyDown, doEnter and getStartUrls can reach the page.
					return shop = (WeiYingGouFragment) WeiYingGouFragment.instantiation(position);
				}
				if (position == 3) {
					return assist = (AssistFragment) AssistFragment.instantiation(position);
				}
				// Without a session, pages 1, 2 and 4 get the empty fragment below.
				if (position == 1 && session.isUserLoggedIn()) {
					return ChatNewFrangment.instantiation(position);
				}
				if (position == 2 && session.isUserLoggedIn()) {
					return NewsListFragment.instantiation(position);
				}
				if (position == 4 && session.isUserLoggedIn()) {
					return SetupFragment.instantiation(position);
				}
				// A page whose screen is not in the build yet stays empty
				return new Fragment();
			}

			@Override
			public int getCount() {
				return TABS.length;
			}

			@Override
			public long getItemId(int position) {
				// The id changes at log-in, for example page 1 goes from 1 to 6 (1 + 5). The
				// adapter then builds a new fragment instead of reusing the empty one cached under
				// the old id.
				return NEEDS_SESSION[position] && session.isUserLoggedIn() ? position + TABS.length : position;
			}

			@Override
			public int getItemPosition(Object object) {
				// On notifyDataSetChanged the shop and assist pages keep their place and state.
				// The others are dropped and fetched again from getItem.
				return object instanceof WeiYingGouFragment || object instanceof AssistFragment ? POSITION_UNCHANGED
						: POSITION_NONE;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		// Page 0 needs no session, so this only marks the first tab.
		selectTab(0);
		startChatService();
		getStartUrls();
	}

	/**
	 * Asks the backend for the start URLs of the shop and the assist page, keeps them in the
	 * session and loads them in the two pages.
	 */
	private void getStartUrls() {
		String endpoint = session.getUserDetails().get("Domain");
		// With no domain stored there is no backend to ask, and the pages get no start URL from
		// here.
		if (endpoint == null) {
			return;
		}
		final String sessionId = session.getUserDetails().get("SessionId");
		new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build()
				.create(WPService.class).getStrtourl(sessionId, new UrlRequest(), new Callback<UrlResponse>() {
					@Override
					public void success(UrlResponse r, Response response) {
						if (!r.isSuccess) {
							return;
						}
						// Stored before the pages are touched, so the URLs are kept even when
						// neither page has a view yet.
						session.putUrlToSession(r.firstPageUrl, "firstPage");
						session.putUrlToSession(r.assistPageUrl, "assistPage");
						try {
							// A page may exist before its view does; then handleUrl is skipped.
							if (shop != null && shop.getView() != null) {
								shop.handleUrl(WeiYingGouFragment.video_webview, r.firstPageUrl, sessionId);
							}
							if (assist != null && assist.getView() != null) {
								assist.handleUrl(AssistFragment.video_webview, r.assistPageUrl, sessionId);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	/** Back goes back in the web page shown, if it can. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first goes back in the shown web page. Only when that page cannot go back does the
		// activity handle the key itself.
		if (current == 0 && shop != null && shop.getView() != null && shop.onKeyDown(keyCode, event)) {
			return true;
		}
		if (current == 3 && assist != null && assist.getView() != null && assist.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With a session, starts the service that keeps the chat push (XMPP) connection.
	 */
	private void startChatService() {
		if (session.isUserLoggedIn()) {
			startService(new Intent(this, TheHmcService.class));
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == v.getId()) {
				selectTab(i);
			}
		}
	}

	private void selectTab(int position) {
		// checkLogin returning true means there is no session, so the bar stays on the current
		// page.
		if (NEEDS_SESSION[position] && session.checkLogin()) {
			position = current;
		}
		current = position;
		// setCurrentItem calls onPageSelected, which calls this again. The second call finds the
		// pager already there and stops.
		if (mViewPager.getCurrentItem() != position) {
			mViewPager.setCurrentItem(position);
		}
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == position);
		}
	}

	/**
	 * Entry after a log-in that did not start this screen anew: the web page that asked for it
	 * loads the page it was going to.
	 */
	public void doEnter() {
		startChatService();
		// Rebuilds pages 1, 2 and 4 now that a session exists (see getItemId and getItemPosition).
		mViewPager.getAdapter().notifyDataSetChanged();
		if (current == 0 && shop != null) {
			shop.handleFromLogin();
		} else if (current == 3 && assist != null) {
			assist.handleFromLogin();
		}
	}

	/**
	 * Called after a chat was read.
	 */
	public void onChatRead() {
	}

	/**
	 * Called whenever a network connects: the views of posts logged while offline (Loginfo rows)
	 * go to the server through the feed page, and the rows are deleted.
	 */
	public void queryListLogInfoItem() {
		// With no feed page the rows stay in the table for the next connection.
		if (CommonField.newsListFragment == null) {
			return;
		}
		try {
			Dao<Loginfo, Integer> dao = DatabaseHelperLogInfo.getDatabaseHelper(this).getStudentDao();
			for (Loginfo row : dao.queryForAll()) {
				LogInformationRequest request = new LogInformationRequest();
				request.wfformdocid = row.getWfformdocid();
				request.goods_id = row.getGoods_id();
				request.stores_id = row.getStores_id();
				request.IMEI = row.getIMEI();
				request.IMSI = row.getIMSI();
				request.local_log_datetime = row.getLocal_log_datetime();
				CommonField.newsListFragment.logInformation(request);
				// Each row is deleted right after it is handed on. An SQLException ends the loop,
				// and the rows left over wait for the next connection.
				dao.delete(row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the page that a finished screen names: after a post was published, the feed.
	 */
	public void gotoFragment(String from) {
		if ("newsSendSuccessActivity".equals(from)) {
			selectTab(2);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only when no newer instance has taken the slot.
		if (CommonField.chatNewActivity == this) {
			CommonField.chatNewActivity = null;
		}
		super.onDestroy();
	}
}
