/*
 * Provides a screen for writing a comment, with a paged picker of small pictures that can be
 * dropped into the text. onCreate fills the field from the caller's "text" extra, wires the title
 * bar and picker toggle buttons, and then calls initViewPager, which builds four grids inside a
 * ViewPager. Tapping a picture appends its name to the field, covered by an image span. Leaving
 * through the title bar, the back arrow or the Back key goes through back(), which converts face
 * codes with changeContent and returns the text. The picker buttons and the field share the
 * biaoQingFocus flag, which records whether the picker panel is open.
 */
package com.jalridor.wfp.news;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalridor.wfp.Expressions;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterTextActivity extends Activity implements OnClickListener {
	private LinearLayout title_linner, back_actionBar;
	private EditText editText1;
	private ImageButton biaoqingBtn, biaoqingfocuseBtn;
	private ViewPager viewPager;
	private LinearLayout page_select;
	private ImageView page0, page1, page2, page3;
	// 定义各个界面
	private GridView gView1, gView2, gView3, gView4;
	private int[] expressionImages; // 初始化图片信息
	private String[] expressionImageNames; // 图片名称
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;
	private int[] expressionImages3;
	private String[] expressionImageNames3;

	// 图标参数
	private ArrayList<GridView> grids;
	private Context mCon;

	/**
	 * True while the picker panel (pager plus page dots) is shown; set by biaoqingBtn, cleared by
	 * biaoqingfocuseBtn or by tapping the text field.
	 */
	private Boolean biaoQingFocus = false;
	private static final int TAKE_PICTURE = 0;
	private static String path = "";
	private WPService restService;
	private SessionManager session;
	private String sessionId, endpoint;
	private String docId, uploadBuffer, msg_change, picPath;
	Uri uri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entertext);
		getWindow().getAttributes();
		Intent intent = getIntent();
		intent.getStringExtra("fromActivity");
		// Text passed in by the caller is placed in the field below so an earlier draft can be
		// edited again.
		String text = intent.getStringExtra("text");
		ActionBar actionBar = getActionBar();
		// Only the custom view is displayed, so the title, confirm label and back arrow all come
		// from actionbar_common3.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		((TextView) actionBar.getCustomView().findViewById(R.id.textView_title)).setText("评论");
		((TextView) actionBar.getCustomView().findViewById(R.id.textView_title11)).setText("确定");
		this.title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		// Tapping this area also ends the screen through back(), so the typed text is returned as
		// a result.
		this.title_linner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EnterTextActivity.this.back();
			}
		});
		this.back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		this.back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.back_actionBar:
					EnterTextActivity.this.back();
					break;
				}
			}
		});

		this.editText1 = ((EditText) findViewById(R.id.editText1));
		editText1.setHint("此处输入评论内容");
		editText1.setText(text);
		// Tapping the field while the picker is open closes the picker and swaps the toggle
		// buttons back. This undoes exactly what biaoqingBtn's listener does.
		editText1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (biaoQingFocus) {
					biaoqingBtn.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
					biaoQingFocus = false;
				}
			}
		});
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		page3 = (ImageView) findViewById(R.id.page3_select);

		// These arrays must be assigned before initViewPager and the page listener read them;
		// pages 0 to 2 read 24 entries and page 3 reads 13, so each array needs at least that
		// many.
		expressionImages = Expressions.expressionImgs;

		expressionImageNames = Expressions.expressionImgNames;

		expressionImages1 = Expressions.expressionImgs1;

		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;

		expressionImageNames2 = Expressions.expressionImgNames2;
		expressionImages3 = Expressions.expressionImgs3;

		expressionImageNames3 = Expressions.expressionImgNames3;
		biaoqingBtn = (ImageButton) findViewById(R.id.chatting_biaoqing_btn);
		biaoqingfocuseBtn = (ImageButton) findViewById(R.id.chatting_biaoqing_focuse_btn);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		// Opening the picker hides this button, shows its partner and reveals the pager and dots;
		// biaoqingfocuseBtn reverses each of these steps.
		biaoqingBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				biaoqingBtn.setVisibility(View.GONE);
				biaoqingfocuseBtn.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				page_select.setVisibility(View.VISIBLE);
				biaoQingFocus = true;
			}
		});
		biaoqingfocuseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				biaoqingBtn.setVisibility(View.VISIBLE);
				biaoqingfocuseBtn.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
				biaoQingFocus = false;
			}
		});

		// Must run last, because it uses viewPager and the expression arrays that are assigned
		// above.
		initViewPager();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the screen without calling setResult, so
		// the caller receives a cancelled result and no text.
		finish();
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through back() so the text is stored with setResult before the activity
		// finishes; returning false leaves the key to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	/**
	 * A click on a view with id imageView_search is routed to back(); other ids are ignored.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.imageView_search:
			back();
			break;
		}
	}

	public void back() {
		Intent intent = new Intent();
		// Leading and trailing spaces are dropped, so input that is only spaces counts as empty
		// and skips conversion.
		String text = this.editText1.getText().toString().trim();
		if (text.length() > 0) {
			// Only text containing an 'f' can hold a face code, so conversion is skipped
			// otherwise.
			if (text.contains("f")) {
				// If conversion throws, text keeps its unconverted value and that is what is
				// returned.
				try {
					text = changeContent(text);
				} catch (Exception e) {
				}
			}

		}
		intent.putExtra("result", text);
		// The caller reads the text from the "result" extra, and an
		// empty string is sent when nothing was typed.
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initViewPager() {
		// The application context is kept in mCon and reused by the adapters built later in
		// GuidePageChangeListener.
		this.mCon = getApplicationContext();
		LayoutInflater inflater = LayoutInflater.from(this.mCon);
		this.grids = new ArrayList();
		gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList();
		// Only the first grid is filled here. A ViewPager does not report its starting page
		// through onPageSelected, so page 0 would otherwise stay empty; grids 2 to 4 are filled
		// when their page is selected.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> listItem = new HashMap();
			listItem.put("image", Integer.valueOf(this.expressionImages[i]));
			listItems.add(listItem);
		}
		// Each map's "image" value, a drawable id, is bound to the R.id.image view of
		// singleexpression.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this.mCon, listItems, R.layout.singleexpression,
				new String[] { "image" }, new int[] { R.id.image });

		this.gView1.setAdapter(simpleAdapter);
		this.gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The modulo keeps the index inside the image array even if the grid position
				// exceeds its length.
				Bitmap bitmap = BitmapFactory.decodeResource(EnterTextActivity.this.getResources(),
						EnterTextActivity.this.expressionImages[(arg2 % EnterTextActivity.this.expressionImages.length)]);

				ImageSpan imageSpan = new ImageSpan(EnterTextActivity.this.getApplicationContext(), bitmap);

				// The span text is the picture's name with its first and last characters removed;
				// this text, not the picture, is what back() later reads from the field.
				SpannableString spannableString = new SpannableString(
						EnterTextActivity.this.expressionImageNames[arg2].substring(1,
								EnterTextActivity.this.expressionImageNames[arg2].length() - 1));

				// The end index is the name length minus 2, which is the length of the trimmed
				// text, so the image covers all of it; a 6-character name gives 4 characters, span
				// 0 to 4.
				spannableString.setSpan(imageSpan, 0, EnterTextActivity.this.expressionImageNames[arg2].length() - 2,
						33);

				// Appending puts the picture at the end of the field regardless of where the
				// cursor is.
				EnterTextActivity.this.editText1.append(spannableString);
			}
		});
		// List order is page order: index 0 to 3 map to grids 1 to 4, and the pager adapter and
		// onPageSelected both rely on it.
		this.grids.add(this.gView1);
		this.gView2 = ((GridView) inflater.inflate(R.layout.grid2, null));
		this.grids.add(this.gView2);
		this.gView3 = ((GridView) inflater.inflate(R.layout.grid3, null));
		this.grids.add(this.gView3);
		this.gView4 = ((GridView) inflater.inflate(R.layout.grid4, null));
		this.grids.add(this.gView4);

		// The grid view itself serves as the page key, so isViewFromObject compares by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public int getCount() {
				return EnterTextActivity.this.grids.size();
			}

			// The page's grid is detached when the pager drops it; instantiateItem can add the
			// same grid object again later.
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) EnterTextActivity.this.grids.get(position));
			}

			// The same GridView object is reused for a position each time, so its adapter and
			// click listener survive the page being removed and re-added.
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView((View) EnterTextActivity.this.grids.get(position));
				return EnterTextActivity.this.grids.get(position);
			}
		};
		this.viewPager.setAdapter(mPagerAdapter);
		// Page changes update the dot indicators and fill grids 2 to 4.
		this.viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	// Replaces face codes such as "f012" with their Chinese names
	protected String changeContent(String text) {
		String aftstr = "";
		// flag counts characters of the current candidate code, starting at 1 on its 'f'; a
		// candidate is checked once it reaches 4 characters.
		int flag = 0;
		String singleStr = "";
		boolean isItemBegin = false;

		char[] sz = text.toCharArray();

		// Every character is copied to aftstr first, so a code is replaced only after all of its
		// characters are in the output.
		for (char c : sz) {
			aftstr += String.valueOf(c);
			// Each 'f' starts a new candidate even inside an unfinished one; in "ff012" the second
			// 'f' restarts and "f012" is found.
			if (c == 'f') {
				flag = 0;
				flag++;
				isItemBegin = true;
				singleStr = "";
				singleStr += String.valueOf(c);
				continue;
			} else if (isItemBegin) {
				flag++;
				singleStr += String.valueOf(c);
			}

			// If four characters do not match, isItemBegin stays true and flag passes 4, so that
			// candidate is never checked again; "f0a12" is left unchanged.
			if (flag == 4) {
				// The pattern accepts f000 to f099 and f100 to f107, and no other 4-character
				// candidate.
				if (AndroidMethod.isRegularRptCode(singleStr, "f0[0-9]{2}|f10[0-7]")) {

					int index = AndroidMethod.getIndex(Expressions.expressionImgNames_fChinese, singleStr);

					// replaceAll rewrites every copy of the code already in aftstr. Trace for
					// "xf012": after '2', singleStr is "f012" and aftstr "xf012" becomes "x"
					// followed by the name at the matching index of expressionImgNames_chinese.
					aftstr = aftstr.replaceAll(singleStr, Expressions.expressionImgNames_chinese[index]);
					flag = 0;
					isItemBegin = false;
				}
			}
		}
		return aftstr;

	}

	/**
	 * onPageSelected marks the chosen page's dot focused and sets the grid for that page's picture
	 * set.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@SuppressWarnings("deprecation")
		public void onPageSelected(int arg0) {
			// Pages 1 to 3 rebuild their grid's adapter and listener on every selection, so
			// returning to a page recreates its items from the arrays.
			switch (arg0) {
			case 0:
				EnterTextActivity.this.page0.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_focused));
				EnterTextActivity.this.page1.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				EnterTextActivity.this.page1.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_focused));
				EnterTextActivity.this.page0.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				EnterTextActivity.this.page2.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				EnterTextActivity.this.page3.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				// Page 2 uses expressionImages1 and expressionImageNames1 for 24 items, so a click
				// position indexes those arrays.
				List<Map<String, Object>> listItems = new ArrayList();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap();
					listItem.put("image", Integer.valueOf(EnterTextActivity.this.expressionImages1[i]));
					listItems.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(EnterTextActivity.this.mCon, listItems,
						R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
				EnterTextActivity.this.gView2.setAdapter(simpleAdapter);
				EnterTextActivity.this.gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("deprecation")
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						Bitmap bitmap = BitmapFactory.decodeResource(EnterTextActivity.this.getResources(),
								EnterTextActivity.this.expressionImages1[(arg2 % EnterTextActivity.this.expressionImages1.length)]);

						ImageSpan imageSpan = new ImageSpan(EnterTextActivity.this.mCon, bitmap);

						SpannableString spannableString = new SpannableString(
								EnterTextActivity.this.expressionImageNames1[arg2].substring(1,
										EnterTextActivity.this.expressionImageNames1[arg2].length() - 1));

						spannableString.setSpan(imageSpan, 0,
								EnterTextActivity.this.expressionImageNames1[arg2].length() - 2, 33);

						EnterTextActivity.this.editText1.append(spannableString);
					}
				});
				break;
			case 2:
				EnterTextActivity.this.page2.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_focused));
				EnterTextActivity.this.page1.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				EnterTextActivity.this.page0.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				EnterTextActivity.this.page3.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				List<Map<String, Object>> listItems1 = new ArrayList();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap();
					listItem.put("image", Integer.valueOf(EnterTextActivity.this.expressionImages2[i]));
					listItems1.add(listItem);
				}
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(EnterTextActivity.this.mCon, listItems1,
						R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
				EnterTextActivity.this.gView3.setAdapter(simpleAdapter1);
				EnterTextActivity.this.gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("deprecation")
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						Bitmap bitmap = BitmapFactory.decodeResource(EnterTextActivity.this.getResources(),
								EnterTextActivity.this.expressionImages2[(arg2 % EnterTextActivity.this.expressionImages2.length)]);

						ImageSpan imageSpan = new ImageSpan(EnterTextActivity.this.mCon, bitmap);

						SpannableString spannableString = new SpannableString(
								EnterTextActivity.this.expressionImageNames2[arg2].substring(1,
										EnterTextActivity.this.expressionImageNames2[arg2].length() - 1));

						spannableString.setSpan(imageSpan, 0,
								EnterTextActivity.this.expressionImageNames2[arg2].length() - 2, 33);

						EnterTextActivity.this.editText1.append(spannableString);
					}
				});
				break;
			case 3:
				EnterTextActivity.this.page3.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_focused));
				EnterTextActivity.this.page2.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				EnterTextActivity.this.page1.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				EnterTextActivity.this.page0.setImageDrawable(EnterTextActivity.this.getResources().getDrawable(
						R.drawable.page_unfocused));
				List<Map<String, Object>> listItems2 = new ArrayList();
				// The last page shows only 13 pictures, so expressionImages3 must hold at least 13
				// entries.
				for (int i = 0; i < 13; i++) {
					Map<String, Object> listItem = new HashMap();
					listItem.put("image", Integer.valueOf(EnterTextActivity.this.expressionImages3[i]));
					listItems2.add(listItem);
				}

				SimpleAdapter simpleAdapter2 = new SimpleAdapter(EnterTextActivity.this.mCon, listItems2,
						R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
				EnterTextActivity.this.gView4.setAdapter(simpleAdapter2);
				EnterTextActivity.this.gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("deprecation")
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						Bitmap bitmap = BitmapFactory.decodeResource(EnterTextActivity.this.getResources(),
								EnterTextActivity.this.expressionImages3[(arg2 % EnterTextActivity.this.expressionImages3.length)]);

						ImageSpan imageSpan = new ImageSpan(EnterTextActivity.this.mCon, bitmap);

						SpannableString spannableString = new SpannableString(
								EnterTextActivity.this.expressionImageNames3[arg2].substring(1,
										EnterTextActivity.this.expressionImageNames3[arg2].length() - 1));
						spannableString.setSpan(imageSpan, 0,
								EnterTextActivity.this.expressionImageNames3[arg2].length() - 2, 33);

						EnterTextActivity.this.editText1.append(spannableString);
					}
				});
			}
		}
	}
}
