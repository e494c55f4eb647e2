/*
 * Reuses ArrayAdapter's one-line text rows, replacing the text with the user's name. Each row gets
 * a click that opens BodyInfoActivity with that user's id_user.
 */
package com.jalridor.wfp.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.entity.SearchUserResponse.User;

import java.util.List;

/**
 * The users found by a search, by name; a tap opens the user's profile.
 */
public class AddFriendResultAdapter extends ArrayAdapter<User> {

	public AddFriendResultAdapter(Activity activity, List<User> users) {
		super(activity, android.R.layout.simple_list_item_1, users);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_list_item_1 is a single TextView.
		TextView row = (TextView) super.getView(position, convertView, parent);
		final User user = getItem(position);
		row.setText(user.getUsername());
		// The listener is set again on every call, so a recycled row opens the user now at its
		// position.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), BodyInfoActivity.class).putExtra("id_user", user.getId_user()));
			}
		});
		return row;
	}
}
