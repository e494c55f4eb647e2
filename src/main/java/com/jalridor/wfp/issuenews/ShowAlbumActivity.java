/*
 * Shows all device pictures in one grid: buckets() reads them from MediaStore, groups them by
 * album and flattens them into items. Tapping a cell toggles its isSelected, recounts the
 * selection for the 完成(n) title and redraws the grid. 完成 passes each selected path to the compose
 * fragment held in IssueNewsActivity.placeholderFragment and closes; back closes without adding
 * anything.
 */
package com.jalridor.wfp.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册: the device's pictures (MediaStore), album by album; tapped ones are marked, "完成" adds
 * them to the post being written.
 */
public class ShowAlbumActivity extends Activity {

	private final ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private TextView textView_title11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_album);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		View bar = actionBar.getCustomView();
		((TextView) bar.findViewById(R.id.textView_title)).setText("相册");
		textView_title11 = (TextView) bar.findViewById(R.id.textView_title11);
		textView_title11.setText("完成");
		bar.findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bar.findViewById(R.id.title_linner).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (ImageItem item : items) {
					if (item.isSelected) {
						// Pictures are added in grid order, not the order they were tapped, and
						// the compose screen's fragment must still be alive since it is called
						// directly.
						IssueNewsActivity.placeholderFragment.addRowToCursorAtPhoto(item.imagePath);
					}
				}
				finish();
			}
		});
		// Buckets keep the order in which their first picture appeared, so the grid runs album by
		// album, each album newest first.
		for (ImageBucket bucket : buckets()) {
			items.addAll(bucket.imageList);
		}
		final GridView grid = (GridView) findViewById(R.id.gv_album);
		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView != null ? convertView : View.inflate(ShowAlbumActivity.this, R.layout.album_item, null);
				ImageItem item = items.get(position);
				Picasso.with(ShowAlbumActivity.this).load(new File(item.imagePath))
						.placeholder(R.drawable.contact_picture_placeholder).into((ImageView) v.findViewById(R.id.iv_image));
				// Set on every call because cells are recycled; INVISIBLE rather than GONE keeps
				// the cell's layout the same either way.
				v.findViewById(R.id.iv_check).setVisibility(item.isSelected ? View.VISIBLE : View.INVISIBLE);
				return v;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				items.get(position).isSelected = !items.get(position).isSelected;
				// Recounted over all items on each tap; e.g. selecting three and deselecting one
				// shows 完成(2).
				int n = 0;
				for (ImageItem item : items) {
					n += item.isSelected ? 1 : 0;
				}
				textView_title11.setText(n > 0 ? "完成(" + n + ")" : "完成");
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** The pictures of MediaStore, by the album (bucket) they are in. */
	private ArrayList<ImageBucket> buckets() {
		// A LinkedHashMap keeps insertion order, so with the DATE_ADDED DESC sort the album
		// holding the newest picture comes first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor gives an empty list and an empty grid.
		while (c != null && c.moveToNext()) {
			// Column 2 is BUCKET_DISPLAY_NAME by the projection's order; 0 is _ID and 1 is DATA.
			ImageBucket bucket = buckets.get(c.getString(2));
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = c.getString(2);
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(bucket.bucketName, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = c.getString(0);
			item.imagePath = c.getString(1);
			// No thumbnail is looked up; the thumbnail path is the picture's own path.
			item.thumbnailPath = item.imagePath;
			bucket.imageList.add(item);
			// Updated per row, so count equals the list size once the cursor ends.
			bucket.count = bucket.imageList.size();
		}
		if (c != null) {
			c.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
