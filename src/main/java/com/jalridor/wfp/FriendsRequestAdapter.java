package com.jalridor.wfp;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The list under the friend requests; the requests themselves are in its header.
 */
public class FriendsRequestAdapter extends ArrayAdapter<Object> {

	public FriendsRequestAdapter(Activity activity, ArrayList<Object> items) {
		// Each row shows the item's toString() in the platform's one-line row.
		super(activity, android.R.layout.simple_list_item_1, items);
	}
}
