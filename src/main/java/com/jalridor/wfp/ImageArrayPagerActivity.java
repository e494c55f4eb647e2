/*
 * Pages over the shared static urls list, creating one ImageView per page and loading it through
 * the factory's image loader. The counter text follows the selected page. The caller fills urls
 * before starting this screen, and the extra chooses the first page shown.
 */
package com.jalridor.wfp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalridor.wfp.common.ImageLoaderFactory;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;

/**
 * A post's pictures full screen, one page each: the static urls, opened at the extra
 * "pagePosition" (an index as text). A tap closes it.
 */
public class ImageArrayPagerActivity extends Activity {

	/**
	 * Static and shared: the screen that opens this one fills the list first, and the pager reads
	 * it for every count and every page.
	 */
	public static ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_array_pager);
		final TextView tv_page = (TextView) findViewById(R.id.tv_page);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImageArrayPagerActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				// The image is loaded into the view after it is created; the view is added to the
				// container right away, so the page shows while the picture loads.
				ImageLoaderFactory.getImageLoader(ImageArrayPagerActivity.this).displayImage(urls.get(position), imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view that instantiateItem added, which isViewFromObject matches by
				// identity.
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based, so page index 0 of 5 reads "1/5".
				tv_page.setText((position + 1) + "/" + urls.size());
			}
		});
		// The extra arrives as text; for example, "2" is parsed to index 2 and shown as "3/N".
		int position = Integer.parseInt(getIntent().getStringExtra("pagePosition"));
		// The counter is set here because no page change is reported when the start page is
		// already 0.
		tv_page.setText((position + 1) + "/" + urls.size());
		viewPager.setCurrentItem(position);
	}
}
