/*
 * Turns a list of invites into list rows, reusing inflated views through a viewHolder_group stored
 * in each view's tag. Each row shows the subject, venue, formatted start time and inviter name, an
 * optional coloured status mark, and a background image stretched to device width and a third of
 * device height. The row's main layout carries its invite as a tag. A tap reads that invite back,
 * toasts its subject, and passes the invite and this adapter to EventInviteActivity through static
 * fields before starting it.
 */
package com.jalridor.wfp.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.common.AsyncImageTask;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.ImageLoaderFactory;
import com.jalridor.wfp.common.ImgUtils;
import com.jalridor.wfp.model.searchAvailableEventResult;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EventInviteListAdapter extends BaseAdapter {
	/**
	 * Copied from CommonField when the adapter is built, and field initialisers run in order, so
	 * pxItemHeight sees the height. For example, a 1920 px tall screen gives 1920 / 3 = 640 px
	 * images.
	 */
	private int pxDeviceWidth = CommonField.deviceWidth;
	private int pxDeviceHeight = CommonField.deviceHeight;
	private int pxItemHeight = pxDeviceHeight / 3;
	private ImgUtils imgUtils;
	/**
	 * Keyed by row position; setImageToView's callback looks its target view up here.
	 */
	private HashMap<Integer, ImageView> hm_images = new HashMap<Integer, ImageView>();
	private HashMap<String, String> hm_exist = new HashMap<String, String>();
	private AsyncImageTask imageTask;
	LayoutInflater inflater;
	ArrayList<searchAvailableEventResult.Invite> al;
	Context context;
	
	public EventInviteListAdapter(Context context, ArrayList<searchAvailableEventResult.Invite> al) {
		this.inflater = LayoutInflater.from(context);
		this.al = al;
		this.context = context;
		imageTask = new AsyncImageTask();
		imgUtils = new ImgUtils();
	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached in the row view's tag so recycled rows skip the findViewById lookups.
	 */
	public class viewHolder_group {
		TextView tv_status;
		TextView tv_line;
		LinearLayout ll_items;
		LinearLayout ll_main;
		ImageView iv_bkgdUrl;
		TextView tv_eventTitle;
		TextView tv_address;
		TextView tv_startDateTime;
		TextView tv_userName;
		TextView tv_mark;
		LinearLayout ll_favorite;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final searchAvailableEventResult.Invite item = al.get(position);
		viewHolder_group holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.event_group_item, parent,
					false);
			holder = new viewHolder_group();

			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
			holder.ll_items = (LinearLayout) convertView
					.findViewById(R.id.ll_items);
			holder.ll_main = (LinearLayout) convertView
					.findViewById(R.id.ll_main);
			holder.iv_bkgdUrl = (ImageView) convertView
					.findViewById(R.id.iv_bkgdUrl);
			holder.tv_eventTitle = (TextView) convertView
					.findViewById(R.id.tv_eventTitle);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_startDateTime = (TextView) convertView
					.findViewById(R.id.tv_startDateTime);
			holder.tv_userName = (TextView) convertView
					.findViewById(R.id.tv_userName);
			holder.tv_mark = (TextView) convertView.findViewById(R.id.tv_mark);
			holder.ll_favorite = (LinearLayout) convertView
					.findViewById(R.id.ll_favorite);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder_group) convertView.getTag();
		}

		// Both views are set in each branch because a recycled row may come in either state: only
		// row 0 shows the status header, and other rows show a separator line.
		if(position==0){
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_line.setVisibility(View.GONE);
		}else{
			holder.tv_status.setVisibility(View.GONE);
			holder.tv_line.setVisibility(View.VISIBLE);
		}
		// The click listener below reads the invite back from this tag.
		holder.ll_main.setTag(al.get(position));

		String startDateTime = CalendarUtil.getDateTimeAMPM(item.startDateTime); 
		
		holder.tv_eventTitle.setText(item.pollsubject);
		holder.tv_address.setText(item.venue);
		holder.tv_startDateTime.setText(startDateTime);
		holder.tv_userName.setText(item.userName+"  邀请您");
		
		// A null or blank message makes the mark INVISIBLE, which keeps its space. Otherwise only
		// the ids "1", "2" and "3" set a background (green, yellow and red) before the mark is
		// shown.
		if(item.astatusMsg==null||item.astatusMsg.trim().length()==0){
			holder.tv_mark.setVisibility(View.INVISIBLE);
		}else{
			if(item.astatusid.equals("1")){
				holder.tv_mark.setBackgroundResource(R.drawable.event_mark_green);
			}else if(item.astatusid.equals("2")){
				holder.tv_mark.setBackgroundResource(R.drawable.event_mark_yellow);
			}else if(item.astatusid.equals("3")){
				holder.tv_mark.setBackgroundResource(R.drawable.event_mark_red);
			}
			holder.tv_mark.setVisibility(View.VISIBLE);
			holder.tv_mark.setText(item.astatusMsg);
		}

		String url = item.bkgdUrl;
		// The width is appended with '&', so bkgdUrl is expected to already hold a query. For
		// example, a 1080 px wide device gives "...&width=1080".
		url = url + "&width=" + pxDeviceWidth;

		holder.iv_bkgdUrl.setTag(position);
		setImageToViewNew(holder, url);
		
		holder.ll_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				searchAvailableEventResult.Invite invite = (searchAvailableEventResult.Invite) v.getTag();
				Toast.makeText(context, invite.pollsubject,Toast.LENGTH_LONG).show();
				String bKgdUrl = invite.bkgdUrl;
				bKgdUrl = bKgdUrl + "&width=" + pxDeviceWidth;
				
				// The static fields are set before startActivity so EventInviteActivity finds them
				// when it starts.
				EventInviteActivity.invite = invite;
				EventInviteActivity.eventInviteListAdapter = EventInviteListAdapter.this ;
				intent.setClass(context, EventInviteActivity.class);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	public void setImageToViewNew(viewHolder_group holder, String url) {
		// The cast requires iv_bkgdUrl's parent in event_group_item to be a RelativeLayout, or a
		// ClassCastException is thrown.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.iv_bkgdUrl
				.getLayoutParams();
		linearParams.width = pxDeviceWidth;
		linearParams.height = pxItemHeight;
		holder.iv_bkgdUrl.setLayoutParams(linearParams);

		setImageViewScaletype(holder.iv_bkgdUrl, null, linearParams.width,
				linearParams.height);// 设置图片缩放类型

		holder.iv_bkgdUrl.setLayoutParams(linearParams);
		try {
			// If loading throws, the row shows the contact placeholder instead of the image.
			ImageLoaderFactory.getImageLoader(context).displayImage(url, holder.iv_bkgdUrl);
		} catch (Exception e) {
			e.getMessage();
			holder.iv_bkgdUrl
					.setImageResource(R.drawable.contact_picture_placeholder);
		}
	}

	public void setImageToView(int position, String url) {
		// The callback updates the view only when both the drawable and the view registered under
		// that position in hm_images are non-null.
		imageTask.loadImage(position, url, new AsyncImageTask.ImageCallback() {
			@Override
			public void imageLoaded(Drawable image, int position) {
				ImageView imageView = hm_images.get(position);

				if (image != null && imageView != null) {
					RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView
							.getLayoutParams();
					linearParams.width = pxDeviceWidth;
					linearParams.height = pxItemHeight;
					setImageViewScaletype(imageView, null, linearParams.width,
							linearParams.height);// 设置图片缩放类型
					imageView.setLayoutParams(linearParams);
					imageView.setImageDrawable(image);
				}
			}

			// Behaves like the adapter's own setImageViewScaletype.
			private void setImageViewScaletype(ImageView imageView,
					Bitmap bitmap, int ImageViewW, int ImageViewH) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}

		});
	}

	/**
	 * FIT_XY stretches the image to fill the view's width and height without keeping its aspect
	 * ratio.
	 */
	private void setImageViewScaletype(ImageView imageView, Bitmap bitmap,
			int ImageViewW, int ImageViewH) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

}
