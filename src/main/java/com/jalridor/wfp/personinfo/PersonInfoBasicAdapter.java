/*
 * Builds the person-info list. Each position is a PersonInfoGroupItem that becomes a group view,
 * with one row per Item and one sub-line per string in Item.alSub. Each row is tagged with a
 * MyObject, stored in hm_clickView, and passed to clickViewListener. The "头像" item shows its icon
 * through Picasso, and tapping it opens a dialog with a larger image. The "草稿箱" item shows a count
 * bubble taken from setupFragmentListener.draftNum, coloured by the session's "noReadDraftNum".
 * convertView is ignored, so every getView call inflates new views.
 */
package com.jalridor.wfp.personinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.inter_face.ClickViewListener;
import com.jalridor.wfp.personinfo.PersonInfoGroupItem.Item;
import com.jalridor.wfp.setup.SetupFragment;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PersonInfoBasicAdapter extends BaseAdapter {
	private Context mycontext;
	private Activity activity;
	ArrayList<PersonInfoGroupItem> al;
	private Animation mAnimationRight;
	private ViewFlipper flipper;
	private View tempView;
	private ClickViewListener clickViewListener;
	/**
	 * Read while a "草稿箱" row is drawn, so it must be assigned before such a row appears.
	 */
	public static SetupFragment setupFragmentListener; // 获取草稿箱个数
	public Boolean headIconClick = false; // 头像点击标志
	private SessionManager session;

	/**
	 * Maps each row view to its MyObject in insertion order. getView removes stale entries, so
	 * each Item keeps one entry.
	 */
	public LinkedHashMap<View, MyObject> hm_clickView = new LinkedHashMap<View, MyObject>();

	/**
	 * Links a row view to its group index, item index, Item and group view. For the avatar item it
	 * also holds the image view.
	 */
	public class MyObject {
		public int groupPosition;
		public int itemPostion;
		public Item item;
		public View personinfo_group_view;
		public View personinfo_item_view;
		public View pic_view;
	}

	public PersonInfoBasicAdapter(Context context, ArrayList<PersonInfoGroupItem> al) {
		mycontext = context;
		session = new SessionManager(context.getApplicationContext());
		this.al = al;
		mAnimationRight = AnimationUtils.loadAnimation(context, R.anim.rotate_left);
		mAnimationRight.setFillAfter(true);
	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the group object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = View.inflate(mycontext, R.layout.personinfo_group_item, null);
		LinearLayout ll_groupitem = (LinearLayout) view.findViewById(R.id.ll_groupitem);
		Button button_bottomButton = (Button) view.findViewById(R.id.button_bottomButton);
		TextView textView_grouptitle = (TextView) view.findViewById(R.id.textView_grouptitle);
		ImageView imageView_groupline = (ImageView) view.findViewById(R.id.imageView_groupline);
		// Without a group line, the line is painted white rather than removed.
		if (!al.get(position).showGroupLine) {
			imageView_groupline.setBackgroundColor(Color.WHITE);
		}
		if (al.get(position).showGroupTitle) {
			// A blank group name still shows the title, at a fixed height of 18dp, so it works as
			// a spacer.
			if (al.get(position).groupName.trim().length() == 0) {
				int px18 = AndroidMethod.dip2px(mycontext, 18);

				LayoutParams sp_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, px18);
				textView_grouptitle.setLayoutParams(sp_params);
			}

			textView_grouptitle.setVisibility(View.VISIBLE);
			imageView_groupline.setVisibility(View.GONE);
		} else {
			textView_grouptitle.setVisibility(View.GONE);
		}
		textView_grouptitle.setText(al.get(position).groupName);

		if (!al.get(position).showBottomButton) {
			button_bottomButton.setVisibility(View.GONE);
		} else {
			// The bottom button reads "添加" followed by the group name.
			button_bottomButton.setText("添加" + al.get(position).groupName);
		}

		int i = 0;
		for (Item item : al.get(position).al) {

			RelativeLayout rl_group = (RelativeLayout) View.inflate(mycontext, R.layout.personinfo_item, null);
			TextView textView_title = (TextView) rl_group.findViewById(R.id.textView_title);
			TextView textView_font = (TextView) rl_group.findViewById(R.id.textView_font);
			TextView textView_title2 = (TextView) rl_group.findViewById(R.id.textView_title2);
			LinearLayout ll_item_sub = (LinearLayout) rl_group.findViewById(R.id.ll_item_sub);
			ImageView imageView_line = (ImageView) rl_group.findViewById(R.id.imageView_line);
			ImageView imageView_arrow = (ImageView) rl_group.findViewById(R.id.imageView_arrow);
			// The arrow shows only for selected items that have arrawBitmap. Items without a
			// bitmap keep the layout's default.
			if (item.arrawBitmap != null) {
				if (item.selected) {
					imageView_arrow.setVisibility(View.VISIBLE);
					imageView_arrow.setImageBitmap(item.arrawBitmap);
				} else {
					imageView_arrow.setVisibility(View.INVISIBLE);
				}
			}
			textView_title.setText(item.itemName);
			if (item.itemName2 == null || item.itemName2.isEmpty()) {
				textView_title2.setVisibility(View.GONE);
			} else {
				textView_title2.setVisibility(View.VISIBLE);
				textView_title2.setTextColor(Color.rgb(199, 199, 199));// #C7C7C7
				textView_title2.setText(item.itemName2);
			}

			// 草稿箱item动态设置气泡
			if (item.itemName.equals("草稿箱")) {
				int noReadDraftNum = 0; // 未读草稿数目
				// A stored count that is not numeric makes Integer.valueOf throw
				// NumberFormatException. A missing value counts as 0.
				HashMap<String, String> user = session.getUserDetails();
				String strNoReadDraftNum = user.get("noReadDraftNum");
				if (strNoReadDraftNum != null) {
					noReadDraftNum = Integer.valueOf(strNoReadDraftNum);
				}

				imageView_arrow.setVisibility(View.GONE);
				textView_font.setVisibility(View.VISIBLE);

				// Unread drafts give the "bubble" background and none give "bubblegrey". When
				// draftNum is negative the background stays as laid out, but the number is still
				// shown.
				if (noReadDraftNum > 0) {
					if (setupFragmentListener.draftNum >= 0) {
						textView_font.setBackgroundResource(R.drawable.bubble);
					}
				} else {
					if (setupFragmentListener.draftNum >= 0) {
						textView_font.setBackgroundResource(R.drawable.bubblegrey);
					}
				}

				String draftNum = String.valueOf(setupFragmentListener.draftNum);
				textView_font.setText(draftNum);
			}
			// In titled groups the divider under the last item is hidden. Untitled groups show
			// every divider.
			if (al.get(position).showGroupTitle) {
				int lastIndex = al.get(position).al.size() - 1;
				Item mItem = al.get(position).al.get(lastIndex);
				mItem.groupPosition = position;
				mItem.itemPostion = i;
				if (item == mItem) {
					imageView_line.setVisibility(View.INVISIBLE);
				}
			} else {
				imageView_line.setVisibility(View.VISIBLE);
			}

			MyObject myObject = new MyObject();
			myObject.groupPosition = position;
			myObject.itemPostion = i;
			myObject.item = item;
			myObject.personinfo_item_view = rl_group;
			myObject.personinfo_group_view = view;

			tempView = rl_group;
			// clickViewListener receives every row view, so setListItemOnclickListener must be
			// called before the list renders.
			clickViewListener.onViewClick(tempView);

			// An empty alSub adds no sub-lines to the row.
			for (String str : item.alSub) {
				LinearLayout sub = (LinearLayout) View.inflate(mycontext, R.layout.personinfo_item_sub, null);
				TextView textView_content = (TextView) sub.findViewById(R.id.textView_content);
				ImageView roundImage_head = (ImageView) sub.findViewById(R.id.roundImage_head);
				// 头像栏目
				if (item.itemName.equals("头像")) {
					textView_content.setVisibility(View.GONE);
					roundImage_head.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.CENTER_VERTICAL;
					textView_title.setLayoutParams(lp);

					try {
						Picasso.with(mycontext).load(item.icon).placeholder(R.drawable.contact_picture_placeholder)
								.error(R.drawable.contact_picture_placeholder).into(roundImage_head);
					} catch (Exception ex) {
						roundImage_head.setImageResource(R.drawable.contact_picture_placeholder);
					}

					myObject.pic_view = roundImage_head;

					roundImage_head.setTag(item.icon);
					roundImage_head.setOnClickListener(listener);
				}

				// A null string is shown as blank. A blank string shows a grey "未填写" only when the
				// item has no arrow bitmap.
				if (str == null) {
					str = "";
				}
				if (str.trim().length() == 0 && item.arrawBitmap == null) {
					textView_content.setTextColor(mycontext.getResources().getColor(R.color.textColor_gray));
					str = "未填写";
				}
				textView_content.setText(str);
				ll_item_sub.addView(sub);
			}
			rl_group.setTag(myObject);
			// Drops the entry of an earlier row view for this item, so the map keeps only the
			// current row view of each item.
			Iterator<Map.Entry<View, MyObject>> it = hm_clickView.entrySet().iterator();
			while (it.hasNext()) {
				if (it.next().getValue().item == item) {
					it.remove();
				}
			}
			hm_clickView.put(rl_group, myObject);
			i++;
			ll_groupitem.addView(rl_group);
		}
		return view;
	}

	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		// Opens the URL stream on the calling thread. Any exception is printed and null is
		// returned.
		public Drawable getDrawable(String source) {
			Log.i("RG", "source---?>>>" + source);
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				Log.i("RG", "url---?>>>" + url);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawable;
		}
	};

	// 点击查看大图标签
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String icon = v.getTag().toString();
				// An empty icon is ignored. A null tag throws inside toString and is caught here.
				if (icon != null && icon.trim().length() > 0) {
					showPhotoDialog(v.getTag().toString());
				}
			} catch (Exception ex) {

			}
		}
	};

	// 显示网络大图的Dialog
	private void showPhotoDialog(String url) {
		try {
			Dialog dialog = new Dialog(mycontext, R.style.dialog);
			dialog.dismiss();

			// Keeps the URL up to the first "&" and asks for a square image as wide as the shorter
			// screen side minus 40dp. For example, with a shorter side of 1080 and dip2px
			// returning 120, "a?id=1&width=100" becomes "a?id=1&width=960&height=960".
			String[] sz = url.split("&");

			int temp = CommonField.deviceHeight >= CommonField.deviceWidth ? CommonField.deviceWidth : CommonField.deviceHeight;
			int newWidth = temp - AndroidMethod.dip2px(mycontext, 40);
			url = sz[0] + "&width=" + newWidth + "&height=" + newWidth;

			dialog.dismiss();
			dialog.setContentView(R.layout.photo_single);
			LinearLayout ll_photo = (LinearLayout) dialog.findViewById(R.id.ll_photo);
			ImageView image = (ImageView) dialog.findViewById(R.id.imageView_photo);
			Picasso.with(mycontext).load(url).into(image);

			dialog.show();
			ll_photo.setVisibility(View.VISIBLE);
			image.setVisibility(View.VISIBLE);
		} catch (Exception ex) {

		}
	}

	/**
	 * Must be set before getView runs.
	 */
	public void setListItemOnclickListener(ClickViewListener listener) {
		clickViewListener = listener;
	}
}
