/*
 * Shows the signed-in user's profile as a grouped list. The activity reads its endpoint and
 * session values, builds the service, and adds a PlaceholderFragment on first creation. The
 * fragment requests the profile when its view is made. On success it adds a tag grid as the list
 * footer, then turns result.profile into PersonInfoGroupItem groups for PersonInfoBasicAdapter. In
 * each group the last unit only controls the bottom button. Every other unit becomes an item whose
 * sub-values are picked by its dspec keys.
 */
package com.jalridor.wfp.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.model.GetUserProfileResult;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailInfoActivity extends ActionBarActivity {
	private WPService restService;

	private ImageView actionbar_imageView_search;
	private ImageView actionbar_imageView_message;
	private ImageView actionbar_imageView_divide;

	private PlaceholderFragment placeholderFragment;

	private SessionManager session;
	private String endpoint;
	private String sessionId;

	private String loginName;
	private String headIcon;
	private String id_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);

		session = new SessionManager(getApplicationContext());

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_friends_request);
		View view = actionBar.getCustomView();
		TextView textView_title = (TextView) view
				.findViewById(R.id.textView_title);
		textView_title.setText("详细资料");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				default:

					break;
				}
			}
		});
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");

		// Logging is off so request and response bodies, including the session id passed with
		// each call, are not printed.
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(
				RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);

		// On a restore the FragmentManager re-adds the earlier fragment itself, so adding one here
		// as well would stack a second copy.
		if (savedInstanceState == null) {
			newPlaceholderFragment();
		}

	}

	private void newPlaceholderFragment() {
		// The fragment receives the service and session values read above; the activity's display
		// name is not passed.
		placeholderFragment = new PlaceholderFragment(restService, sessionId,
				headIcon, id_user);
		getFragmentManager().beginTransaction()
				.add(R.id.container, placeholderFragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Gets its service and session through the argument constructor; a fragment rebuilt by the
	 * system through the empty constructor takes them from its activity in onCreateView.
	 */
	public static class PlaceholderFragment extends Fragment {
		public static final int PUTFRIENDSREQUEST = 1;
		private String sessionId_fram;
		private WPService restService_fram;

		private String headIcon_frame;
		private String id_frame;
		private View rootView;
		private Activity activity;
		private String docID;
		private ListView listView;
		private View headerView;
		private PersonInfoBasicAdapter personInfoAdapter;
		private View footerView;
		private GridView gridView;
		private SimpleAdapter saImageItems;

		public PlaceholderFragment(WPService restService, String sessionId,
				String headIcon, String id_user) {
			this.sessionId_fram = sessionId;
			this.restService_fram = restService;
			this.headIcon_frame = headIcon;
			this.id_frame = id_user;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_person_info,
					container, false);
			activity = getActivity();
			// A null service marks an instance built without arguments. The cast assumes the host
			// is a DetailInfoActivity, and this nested class can read that activity's private
			// fields directly.
			if (restService_fram == null) {
				DetailInfoActivity owner = (DetailInfoActivity) activity;
				restService_fram = owner.restService;
				sessionId_fram = owner.sessionId;
				headIcon_frame = owner.headIcon;
				id_frame = owner.id_user;
			}
			listView = (ListView) rootView
					.findViewById(R.id.listView_personinfo);
			listView.setDividerHeight(0);
			// 获取用户资料
			getUserProfileArray();

			return rootView;
		}

		private void getUserProfileArray() {
			System.out.println("发出Rest请求");
			restService_fram.getUserProfile(sessionId_fram,
					new Callback<GetUserProfileResult>() {
						@Override
						public void failure(RetrofitError error) {
							// Failures are only printed, so the list stays empty.
							System.out.println(error);
						}

						@Override
						public void success(GetUserProfileResult result,
								Response arg1) {
							// A null or unsuccessful result leaves the list unfilled.
							if (result != null && result.isSuccess) {
								setListView(result);
							}
						}
					});
		}

		private void makeHeader() {
		}

		/**
		 * Inflates the footer, titles it, hides its bottom row and fills its grid. setListView
		 * calls this before makeList sets the adapter, because older Android versions reject
		 * addFooterView after setAdapter.
		 */
		private void makeFooter() {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.personinfo_footer, null);
			TextView textView_title = (TextView) view
					.findViewById(R.id.textView_title);
			textView_title.setText("技能标签");
			LinearLayout ll_bottom = (LinearLayout) view
					.findViewById(R.id.ll_bottom);
			ll_bottom.setVisibility(View.GONE);
			gridView = (GridView) view.findViewById(R.id.gridView);
			initGrid();
			listView.addFooterView(view);
		}

		/**
		 * 初始化表格
		 */
		private void initGrid() {
			// initSimpleAdapter also stores the adapter in the same field, so the assignment here
			// is the same object.
			saImageItems = initSimpleAdapter();
			gridView.setAdapter(saImageItems);
			saImageItems.notifyDataSetChanged();
		}

		/**
		 * 初始化SimpleAdapter
		 */
		private SimpleAdapter initSimpleAdapter() {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

			pushtolist(list);
			// resource 用来指定Item的布局,from 键名数组,to 对应的值的数组
			saImageItems = new SimpleAdapter(getActivity(), list,
					R.layout.listview_personinfo_gridviewitem,
					new String[] { "name" },
					new int[] { R.id.tag_button });
			return saImageItems;
		}

		private void pushtolist(ArrayList<HashMap<String, Object>> list) {
			// Fills exactly ten entries, "name0" through "name9".
			for (int i = 0; i < 10; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("name", "name" + i);
				list.add(item);
			}
		}

		private void makeListItems(ArrayList<PersonInfoGroupItem> al) {

			// A new adapter is made on each call and replaces any earlier one on the list.
			personInfoAdapter = new PersonInfoBasicAdapter(activity, al);
			listView.setAdapter(personInfoAdapter);
			personInfoAdapter.notifyDataSetChanged();
		}

		/**
		 * The last unit is a marker, not an item: its btnname decides the bottom button, and null
		 * or "NONE" hides it. With 3 units, units 0 and 1 become items and unit 2 sets the button.
		 * One unit gives a group with no items, and an empty list leaves showBottomButton
		 * untouched.
		 */
		private PersonInfoGroupItem makeGroupItem(String group_key,
				ArrayList<HashMap<String, String>> al_unit) {
			PersonInfoGroupItem groupItem = new PersonInfoGroupItem();
			groupItem.groupName = group_key;
			groupItem.showGroupTitle = true;
			int al_unit_size = al_unit.size();
			for (int i = 0; i < al_unit_size; i++) {
				HashMap<String, String> unit = al_unit.get(i);
				PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
				item.itemName = "";
				item.icon = "";
				if (i == al_unit_size - 1) {

					String btnname = unit.get("btnname");
					if (btnname == null || btnname.equals("NONE")) {
						groupItem.showBottomButton = false;
					} else {
						groupItem.showBottomButton = true;
					}
					continue;
				} else {
					// Set for each earlier unit, but the last unit's btnname always has the final
					// say.
					groupItem.showBottomButton = true;
				}

				// Only non-last units reach this point; itemName replaces the empty default set
				// above.
				item.itemName = unit.get("ptemplatename");
				item.theType = unit.get("dname");
				makeAlSub(item, unit);
				groupItem.al.add(item);
			}
			return groupItem;
		}

		private void makeAlSub(PersonInfoGroupItem.Item item, HashMap<String, String> unit) {
			// Clearing first makes a repeat call replace the sub-values instead of adding to them.
			item.alSub.clear();
			String dspec = unit.get("dspec");
			// dspec is a comma-separated list of keys, and values are added in dspec order,
			// skipping absent keys. For example, dspec "a,b,c" with unit {a:"1", c:"3"} gives
			// ["1","3"]. A null dspec throws here, and setListView's catch then leaves the list
			// without an adapter.
			String[] dspec_subs = dspec.split(",");
			for (String subString : dspec_subs) {
				if (unit.get(subString) != null) {
					String temp = unit.get(subString);
					item.alSub.add(temp);
				}
			}
		}

		final void setListView(GetUserProfileResult result) {
			// Any exception from building the footer or the list is swallowed, leaving whatever
			// part was already added.
			try {
				// 尾部信息
				makeFooter();
				// 中间列表
				makeList(result);
			} catch (Exception e) {
			}
		}

		private void makeList(GetUserProfileResult result) {
			ArrayList<PersonInfoGroupItem> al = new ArrayList<PersonInfoGroupItem>();
			al.clear();
			// profile is a list of maps, and each entry of each map becomes one group. Within one
			// HashMap, groups follow the map's iteration order, not the order the server sent.
			for (HashMap<String, ArrayList<HashMap<String, String>>> o : result.profile) {

				Iterator<Map.Entry<String, ArrayList<HashMap<String, String>>>> iter = o
						.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry<String, ArrayList<HashMap<String, String>>> entry = iter
							.next();
					String group_key = entry.getKey();
					ArrayList<HashMap<String, String>> al_unit = (ArrayList<HashMap<String, String>>) entry
							.getValue();
					// 创建group
					PersonInfoGroupItem groupItem = makeGroupItem(group_key,
							al_unit);
					al.add(groupItem);
				}

			}
			// The adapter is set only after every group is built, so partial data never reaches
			// the list.
			makeListItems(al);
		}
	}
}
