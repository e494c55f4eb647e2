/*
 * Shows a tabbed list of chats whose tabs come from the server. onCreate reads the domain and
 * session id saved by SessionManager, builds a Retrofit WPService for that domain and attaches a
 * SectionsPagerAdapter to the ViewPager. loadTabs then fetches the tab list asynchronously, fills
 * the adapter, adds one action bar tab per entry and loads each tab's icon with Picasso. Selecting
 * a tab moves the pager and asks that page's PlaceholderFragment to fetch its chats, using the
 * activity's sessionId and service through the public getters.
 */
package com.jalridor.wfp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalridor.wfp.rest.ChatRequest;
import com.jalridor.wfp.rest.ChatResponse;
import com.jalridor.wfp.rest.TabInfo;
import com.jalridor.wfp.rest.TabResponse;
import com.jalridor.wfp.ui.adapter.DocArrayAdapter;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatListActivity extends Activity implements ActionBar.TabListener {
	/**
	 * Shared with PlaceholderFragment, whose log lines use the same tag.
	 */
	static final String TAG = ChatListActivity.class.getSimpleName();
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private SessionManager sessionManager;

	private String sessionId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public WPService getService() {
		return service;
	}

	public void setService(WPService service) {
		this.service = service;
	}

	/**
	 * Null until onCreate runs, so fragments must not call refreshChats before the activity is
	 * created.
	 */
	private WPService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		// Must be assigned before setActionBar, which reads user details through this field.
		sessionManager = new SessionManager(getApplicationContext());
		setActionBar();
		final ActionBar actionBar = getActionBar();
		// Tab navigation mode has to be set before loadTabs adds tabs to the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		SessionManager sessionManager = new SessionManager(getApplicationContext());
		String domain = sessionManager.getUserDetails().get("Domain");
		sessionId = sessionManager.getUserDetails().get("SessionId");
		Log.d(TAG, "request sessionId: " + sessionId);
		// The endpoint is the saved Domain value, and request logging is turned off.
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(domain).build();
		service = restAdapter.create(WPService.class);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// Keeps the action bar tab in step with swipes; selecting the tab also fires
				// onTabSelected, which refreshes that page.
				actionBar.setSelectedNavigationItem(position);
			}
		});
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.tabBarColor)));
		// Asynchronous, so the pager and the tab bar stay empty until the response arrives.
		loadTabs(actionBar);
	}

	private void loadTabs(final ActionBar actionBar) {
		service.getTabs(sessionId, new Callback<TabResponse>() {
			@Override
			public void failure(RetrofitError error) {
				Log.d(TAG, "GetTab failure: " + error.toString());
			}

			@Override
			public void success(TabResponse getTabResponse, Response response) {
				// Tabs are built only when the error code is 0 and isSuccess is true; a zero error
				// code with isSuccess false adds no tabs and logs nothing.
				if (getTabResponse.getError() == 0) {
					if (getTabResponse.getIsSuccess()) {
						List<TabInfo> l = getTabResponse.getTabs();
						for (int i = 0; i < l.size(); i++)
							Log.d(TAG, i + " Tab : " + l.get(i));
						// The adapter is updated first because the loop below reads its count,
						// titles and icons.
						mSectionsPagerAdapter.updateTabs(getTabResponse.getTabs());
						for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
							String icon = mSectionsPagerAdapter.getPageIcon(i);
							ActionBar.Tab tab = actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(i)).setTabListener(ChatListActivity.this);
							actionBar.addTab(tab);
							// The icon arrives later; if loading fails the tab simply keeps no
							// icon.
							loadTabIcon(tab, icon);
						}
					}
				} else {
					Log.d(TAG, "getTab Error:" + getTabResponse.toString());
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected void loadTabIcon(final ActionBar.Tab tab, String icon) {
		Picasso.with(this).load(icon).into(new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
				// Passing the resources lets the drawable use the screen density.
				tab.setIcon(new BitmapDrawable(ChatListActivity.this.getResources(), bitmap));
			}

			@Override
			public void onBitmapFailed(Drawable arg0) {
			}

			@Override
			public void onPrepareLoad(Drawable arg0) {
			}
		});
	}

	public void setActionBar() {
		ActionBar actionBar = getActionBar();
		// Color.parseColor throws IllegalArgumentException on an unparseable string, so TBBGColor
		// must hold a colour string such as "#RRGGBB".
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(sessionManager.getUserDetails().get("TBBGColor"))));
		actionBar.setIcon(R.drawable.ic_action_setting);
		actionBar.setTitle((CharSequence) sessionManager.getUserDetails().get("HeaderTitle"));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chat_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends Fragment {
		private static final String ARG_LIST_TYPE = "list_type";
		/**
		 * Backing list handed to the DocArrayAdapter; refreshChats replaces the adapter's items.
		 */
		private List<ChatResponse.DocInfo> mDocs = new ArrayList<ChatResponse.DocInfo>();
		private String mListType;
		DocArrayAdapter adapter;

		/**
		 * Only the list type is kept from TabInfo, and it is stored in the arguments so it
		 * survives the fragment being recreated.
		 */
		public static PlaceholderFragment newInstance(TabInfo tabInfo) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putString(ARG_LIST_TYPE, tabInfo.getListType());
			fragment.setArguments(args);
			return fragment;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
			adapter = new DocArrayAdapter(getActivity(), mDocs);
			ListView listView = (ListView) rootView.findViewById(R.id.listView1);
			listView.setAdapter(adapter);
			// mListType is set only here, so a refresh before the view exists sends a null list
			// type.
			this.mListType = getArguments().getString(ARG_LIST_TYPE);
			return rootView;
		}

		public void refreshChats() {
			Log.d(TAG, "loadChats listType:" + this.mListType);
			// Assumes the host is a ChatListActivity; its service must already be built.
			ChatListActivity activity = (ChatListActivity) getActivity();
			activity.getService().getChats(activity.getSessionId(), new ChatRequest(this.mListType), new Callback<ChatResponse>() {
				@Override
				public void failure(RetrofitError error) {
					Log.d(TAG, "getDocs failure: " + error.toString());
				}

				public void success(ChatResponse getChatResponse, Response response) {
					// A null body is logged using the raw HTTP response.
					if (getChatResponse == null) {
						Log.d(TAG, "getDocs Error:" + response.toString());
					} else if (getChatResponse.getIsSuccess() != null && getChatResponse.getIsSuccess()) {
						// Clearing first replaces the list rather than appending to it, so
						// refreshing twice shows no duplicates.
						adapter.clear();
						adapter.addAll(getChatResponse.getOther().getList());
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		List<TabInfo> mTabs = new ArrayList<TabInfo>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment is already registered for the
		 * position, so each page's fragment is created once and reused.
		 */
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(mTabs.get(position));
		}

		public int getCount() {
			return mTabs.size();
		}

		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			return mTabs.get(position).getName();
		}

		public String getPageIcon(int position) {
			return mTabs.get(position).getIcon();
		}

		/**
		 * Replaces the whole tab list; notifyDataSetChanged lets the ViewPager pick up the new
		 * count, for example going from 0 to 3 pages after the first response.
		 */
		protected void updateTabs(List<TabInfo> tabs) {
			mTabs.clear();
			mTabs.addAll(tabs);
			notifyDataSetChanged();
		}
	}


	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		int i = tab.getPosition();
		// The pager is moved first so it shows the page whose fragment is looked up below.
		mViewPager.setCurrentItem(i);
		// FragmentPagerAdapter tags its fragments as "android:switcher:<viewId>:<itemId>"
		PlaceholderFragment fragement = (PlaceholderFragment) getFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":"+mSectionsPagerAdapter.getItemId(tab.getPosition()));
		// Runs on every selection, so each switch to a tab requests that tab's chats from the
		// server again.
		fragement.refreshChats();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
