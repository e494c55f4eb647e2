/*
 * Queries the chat's stored messages for pictures in time order and builds a ViewPager in code.
 * The pager has one ImageView per picture, loaded from the row's file field. It then jumps to the
 * page whose id equals the chatId extra.
 */
package com.jalridor.wfp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.chatforum.db.DataBaseHelper;
import com.xiawenquan.demo.image.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a chat (extra "docId"), full size, one a page; it opens at the message "chatId".
 */
public class ImagePagerActivity extends Activity {

	/**
	 * Starts empty, so a failed query leaves a pager with no pages rather than a null list.
	 */
	List<ChatForumInfo> pictures = new ArrayList<ChatForumInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String chatId = getIntent().getStringExtra("chatId");
		try {
			QueryBuilder<ChatForumInfo, Integer> qb = DataBaseHelper.getDatabaseHelper(this).getStudentDao().queryBuilder();
			// Keeps only the rows with a server id and one of the three mime types, oldest first.
			// An unsent picture, whose id is null, is left out, and this also keeps the id
			// comparison below from meeting a null.
			qb.orderBy("dateTime", true).where().eq("docId", getIntent().getStringExtra("docId")).and().isNotNull("id")
					.and().in("mime", "image/png", "image/jpeg", "application/octet-stream");
			pictures = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		final ImageLoader imageLoader = new ImageLoader(this);
		ViewPager pager = new ViewPager(this);
		// The pager is the whole content view, so this black fills the screen behind each picture.
		pager.setBackgroundColor(0xFF000000);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pictures.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				imageLoader.displayImage(pictures.get(position).getFile(), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setContentView(pager);
		// Without a match, the pager stays at page 0; if several rows shared the id, the last
		// match would decide the page.
		for (int i = 0; i < pictures.size(); i++) {
			if (pictures.get(i).getId().equals(chatId)) {
				pager.setCurrentItem(i);
			}
		}
	}
}
