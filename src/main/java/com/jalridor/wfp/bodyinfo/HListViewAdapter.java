/*
 * Builds a new square ImageView 60 dp wide for each url and lets Picasso load the picture into it.
 * HorizontalListViewArrow asks for each item once, passing no view to reuse.
 */
package com.jalridor.wfp.bodyinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalridor.wfp.common.AndroidMethod;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The pictures of a user's posts, for HorizontalListViewArrow.
 */
public class HListViewAdapter extends ArrayAdapter<String> {

	public HListViewAdapter(Context context, List<String> images, String id_user) {
		super(context, 0, images);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view every time; the strip never passes a convertView.
		ImageView img = new ImageView(getContext());
		int size = AndroidMethod.dip2px(getContext(), 60);
		img.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		Picasso.with(getContext()).load(getItem(position)).into(img);
		return img;
	}
}
