/*
 * Shows search results as rows of a name with its district, taken from two parallel lists that
 * share indexes.
 */
package com.jalridor.wfp.myaddress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalridor.wfpapk.R;

import java.util.List;

/**
 * 类名 SearchAdapter
 */
public class SearchAdapter extends BaseAdapter {

	/** listName **/
	private List<String> listNames;

	/** listDistrict **/
	private List<String> listDistricts;

	/** 上下文 **/
	private Context context;

	public SearchAdapter(Context context, List<String> listName,
			List<String> listDistrict) {
		this.context = context;
		this.listNames = listName;
		this.listDistricts = listDistrict;
	}

	@Override
	public int getCount() {
		// The count comes from listNames alone, so listDistricts must be at least as long or
		// getView fails on the missing index.
		return listNames.size() == 0 ? 0 : listNames.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read the lists directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		// Each row is inflated once and then reused. The ViewHolder stored in the tag saves the
		// two view lookups when convertView comes back.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_item, null);
			vh = new ViewHolder();
			vh.nameTextview = (TextView) convertView
					.findViewById(R.id.name_textView);
			vh.districtTextview = (TextView) convertView
					.findViewById(R.id.district_textView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		

		vh.nameTextview.setText(listNames.get(position));
		vh.districtTextview.setText(listDistricts.get(position));

		return convertView;
	}

	class ViewHolder {
		TextView nameTextview;
		TextView districtTextview;
	}
}
