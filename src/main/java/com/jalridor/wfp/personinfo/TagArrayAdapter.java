package com.jalridor.wfp.personinfo;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.jalridor.wfp.model.TagsGetResult.Tag;
import com.jalridor.wfpapk.R;

import java.util.List;

public class TagArrayAdapter extends ArrayAdapter<Tag> {
	public List<Tag> items;
	public Boolean isEditTagActivity = false;

	private Context context;

	public TagArrayAdapter(Context context, List<Tag> items) {
		super(context, R.layout.listview_personinfo_gridviewitem, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Tag getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Tag item = items.get(position);
		// The listener is set only when a view is inflated; the Tag is bound on every call so
		// clicks act on the item that is shown.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listview_personinfo_gridviewitem, null);
			ViewHolder holder = new ViewHolder();
			holder.tag_button = (Button) convertView
					.findViewById(R.id.tag_button);
			holder.defaultBackground = holder.tag_button.getBackground();
			holder.defaultTextColors = holder.tag_button.getTextColors();
			holder.tag_button.setOnClickListener(clickListener);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tag_button.setTag(item);

		// Reused views are reset for tags that are not special, so a special tag's style or its
		// GONE state does not carry over to another row.
		convertView.setVisibility(View.VISIBLE);
		if (item.isSpec == true) {
			holder.tag_button.setBackgroundResource(R.drawable.label_edit);
			holder.tag_button.setTextColor(Color.WHITE);
			if(isEditTagActivity) {
				convertView.setVisibility(View.GONE);
			}
			
		} else {
			holder.tag_button.setBackgroundDrawable(holder.defaultBackground);
			holder.tag_button.setTextColor(holder.defaultTextColors);
		}
		holder.tag_button.setText(item.keywordcaption);

		return convertView;
	}

	private static class ViewHolder {
		Button tag_button;
		Drawable defaultBackground;
		ColorStateList defaultTextColors;
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Tag tag = (Tag) v.getTag();
			// Only the special tag opens the tag editor; clicks on other tags do nothing.
			if (tag.isSpec == true) {
				Intent intent = new Intent();
				intent.setClass(context, EditTagActivity.class);
				intent.putExtra("actionBarTitle", "标签修改");
				// If context is not an Activity, starting it without FLAG_ACTIVITY_NEW_TASK
				// throws.
				context.startActivity(intent);
			}
		}
	};
}
