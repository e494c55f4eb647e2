/*
 * Binds `RecommendFriend` items to list rows. Each row shows an avatar loaded with Picasso (the
 * placeholder is used for an empty URL or a failed load), the name, a header letter when the row's
 * initial differs from the previous row's, and an add icon that opens `BodyInfoActivity` with the
 * friend's `id_user`. The adapter holds the caller's list by reference.
 */
package com.jalridor.wfp.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.bodyinfo.BodyInfoActivity;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendFriendAdapter extends BaseAdapter{

	List<RecommendFriend> list;
	LayoutInflater inflater;
	Context context;

	public RecommendFriendAdapter(Context context, List<RecommendFriend> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	/**
	 * Swaps in a new list and tells the ListView to redraw.
	 */
	public void updateListView(List<RecommendFriend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RecommendFriend doc = (RecommendFriend) getItem(position);
		// Inflates a fresh row on every call and ignores `convertView`, so no visibility or
		// listener state carries over from a recycled row.
		convertView = inflater.inflate(R.layout.contact_list_item4, parent,false);
		//字母
		TextView vip_friend_letter = (TextView) convertView.findViewById(R.id.vip_friend_letter);
		vip_friend_letter.setTextColor(Color.BLACK);

		// 名字
		TextView vip_friend_name = (TextView) convertView.findViewById(R.id.vip_friend_item_name);
		// 头像
		RoundImageView vip_friend_item_logo = (RoundImageView) convertView.findViewById(R.id.vip_friend_item_logo);
		//加号
		ImageView add_button_icon = (ImageView)convertView.findViewById(R.id.add_button_icon);

		String icon = doc.getHeadurl();
		String nick_name = doc.getName();
		final String id_user = doc.getId_user();
		
		if (!TextUtils.isEmpty(icon)) {
			Picasso.with(context).load(icon).placeholder(R.drawable.contact_picture_placeholder).error(R.drawable.contact_picture_placeholder).into(vip_friend_item_logo);
		} else {
			vip_friend_item_logo.setImageResource(R.drawable.contact_picture_placeholder);
		}
		vip_friend_name.setText(nick_name);
		
		// Same grouping rule as `setAdapter` in the activity, so visible headers fall at the
		// positions stored in `alphaIndex`.
		String pinyin = util.getPinYinHeadChar(nick_name);
		String pinTem = pinyin.toUpperCase();
		char currentLetter = pinTem.substring(0, 1).charAt(0);
		String currentStr = (currentLetter + "").toUpperCase();

		String lastStr = "";
		if (position - 1 >= 0) {
			String pint = util.getPinYinHeadChar(list.get(position - 1).getName());
			String pint2 = pint.toUpperCase();
			char currentLetter1 = pint2.substring(0, 1).charAt(0);
			// `pint2` is already uppercased, so this compares like the uppercased `currentStr`.
			lastStr = currentLetter1 + "";
		} else {
			lastStr = "";
		}

		// The first row always shows its letter, because `lastStr` is "" there.
		if (!lastStr.equals(currentStr)) {
			vip_friend_letter.setText(currentStr);
			vip_friend_letter.setVisibility(View.VISIBLE);
		} else {
			vip_friend_letter.setVisibility(View.GONE);
		}
		
		add_button_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// `id_user` is captured as final so each row's listener opens the profile of its
				// own friend.
				Intent intent = new Intent();
				intent.setClass(context, BodyInfoActivity.class);
				intent.putExtra("id_user", id_user);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
}
