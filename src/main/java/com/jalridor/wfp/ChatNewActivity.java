package com.jalridor.wfp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.setup.SetupFragment;
import com.jalridor.wfp.xmpp.TheHmcService;
import com.jalridor.wfpapk.R;

/**
 * The main screen: a pager of five pages (shop, chats, feed, assist, "我") switched by a bottom
 * tab bar. The chat, feed and "我" pages need a session; choosing one without it opens
 * LoginActivity.
 */
public class ChatNewActivity extends Activity implements View.OnClickListener {

	private static final int[] TABS = { R.id.tab_shop, R.id.tab_chat, R.id.tab_news, R.id.tab_assist, R.id.tab_me };
	private static final boolean[] NEEDS_SESSION = { false, true, true, false, true };

	private ViewPager mViewPager;
	private SessionManager session;
	private int current = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonField.chatNewActivity = this;
		CommonField.deviceWidth = getResources().getDisplayMetrics().widthPixels;
		CommonField.deviceHeight = getResources().getDisplayMetrics().heightPixels;
		setContentView(R.layout.activity_chat_new);
		session = new SessionManager(getApplicationContext());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOffscreenPageLimit(TABS.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 1 && session.isUserLoggedIn()) {
					return ChatNewFrangment.instantiation(position);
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
		selectTab(0);
		startChatService();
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
		if (NEEDS_SESSION[position] && session.checkLogin()) {
			position = current;
		}
		current = position;
		if (mViewPager.getCurrentItem() != position) {
			mViewPager.setCurrentItem(position);
		}
		for (int i = 0; i < TABS.length; i++) {
			findViewById(TABS[i]).setSelected(i == position);
		}
	}

	/**
	 * Entry after a log-in that did not start this screen anew.
	 */
	public void doEnter() {
		startChatService();
	}

	/**
	 * Called after a chat was read.
	 */
	public void a() {
	}

	/**
	 * Called whenever a network connects.
	 */
	public void queryListLogInfoItem() {
	}

	/**
	 * Shows the page that a finished screen names.
	 */
	public void gotoFragment(String from) {
	}

	@Override
	protected void onDestroy() {
		if (CommonField.chatNewActivity == this) {
			CommonField.chatNewActivity = null;
		}
		super.onDestroy();
	}
}
