/*
 * Renders a list of news-feed items into rows and routes taps on them to other screens. doNewsView
 * binds each row: the sender's header, location and time, the post text, an optional block for a
 * shared post, like and comment counts, and an image grid whose layout depends on how many
 * pictures the item has. The click handlers pass the selection through static fields, either this
 * class's click fields or the static fields of BusinessActivity and ImageArrayPagerActivity,
 * before starting the next activity. The owner must assign placeholderFragment and call
 * setActivity before the like, comment and share buttons are tapped, because those handlers call
 * into them directly. Opening a post also records a view log, sent through the fragment when
 * online or written to a local ORMLite table when offline.
 */
package com.jalridor.wfp.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalridor.wfp.ImageArrayPagerActivity;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.BitmapCache;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.ImageLoaderFactory;
import com.jalridor.wfp.merchantspush.MerchantsPushItem;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfp.model.LogInformationRequest;
import com.jalridor.wfp.ormlite.news.DatabaseHelperLogInfo;
import com.jalridor.wfp.ormlite.news.Loginfo;
import com.jalridor.wfpapk.R;
import com.special.ResideMenu.WebActivity;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * List adapter for the news feed. Each row shows one MerchantsPushItem, and if the item shares
 * another post, a second block for the referenced feed (feed.theFeed). Several click handlers pass
 * their selection to BusinessActivity through its static fields rather than intent extras.
 */
public class NewListAdapter extends ArrayAdapter<MerchantsPushItem>  implements View.OnClickListener {
	
	private Context mycontext;
	/**
	 * The same list handed to super, held by reference. getCount, doNewsView and every click
	 * handler index into it with positions stored in view tags, so those positions stay valid only
	 * while the list is not reordered or shortened.
	 */
	ArrayList<MerchantsPushItem> al;
    /**
     * URL-to-bitmap cache filled by SetImageToContainerTask. A URL already present counts as
     * loaded, and no download is made for it.
     */
    HashMap<String, Bitmap> hm_imageViews = new HashMap<String, Bitmap>();
    /**
     * Static, so one value is shared by all adapter instances, and the last tap overwrites it. It
     * holds the formdocid of the post whose comment editor was last opened from the comment
     * button.
     */
    public static String clickFormdocid ;
    /**
     * Static fields set by the like and comment handlers, and clickView also by the share handler,
     * just before they hand off. clickPostion is the row index into al at that moment.
     */
    public static View clickView ;
    public static int clickPostion ;
    /**
     * Counter used by addToBitmapCatch. It wraps every 100 additions, and each wrap clears the
     * shared BitmapCache.
     */
    private int n = 0;
   
	/**
	 * Request codes for startActivityForResult. ENTER_REVIEW_NEWSLIST goes through the fragment,
	 * so the fragment's onActivityResult receives it. SHARE_NEWS goes through the activity, so the
	 * activity's onActivityResult receives it.
	 */
	public static final int ENTER_REVIEW_NEWSLIST = 10;
	public static final int SHARE_NEWS = 11;
	
	/**
	 * Loaded once in the constructor. setFillAfter(true) keeps the end state of the animation
	 * after it runs.
	 */
	private Animation  mAnimationRight;
    /**
     * Assigned again on every saveDb call from the database helper. It is never read before that.
     */
    private Dao<Loginfo, Integer> stuDao = null;
	public WPService restService;
	private String iconSize = "?width=100&height=100";
	public static int listType  = 0;
    
	/**
	 * Must be set by the owner before any like or comment tap, and before any post block is tapped
	 * while the device is online. Those paths call it without a null check.
	 */
	public NewsListFragment placeholderFragment;
	
	private ViewFlipper flipper;
	/**
	 * Shared by onClick and ItemContentMainClickListener, which each replace it with a new Intent
	 * before use. Reusing it never carries old extras.
	 */
	Intent intent = new Intent();
	
	public NewListAdapter(Context context,
			ArrayList<MerchantsPushItem> al) {
		// The layout id given to super is not used to build rows, because getView is overridden
		// and doNewsView inflates the row itself.
		super(context, R.layout.newslist_group_item, al);
		mycontext = context;
		this.al = al;
		
		 mAnimationRight = AnimationUtils.loadAnimation(context, R.anim.rotate_left);
		 mAnimationRight.setFillAfter(true);
	}

	
	@Override
	public int getCount() {
		return al.size();
	}

	/**
	 * The id is just the position, so an id does not follow its item when the list changes.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}	

	/**
	 * Passes null as the view slot. doNewsView then chooses between reusing convertView and
	 * inflating a fresh row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		 
	    return doNewsView( position,  convertView,view);
	}
	
	ImageView imageView_1;
	ImageView imageView_2;
	ImageView imageView_3;
	ImageView imageView_4;
	ImageView imageView_5;
	
	
	private int temp = 0 ;
	private String smallUrl;
	private Activity activity;
	
	View.OnClickListener clickListener = new View.OnClickListener() { // 实现监听器对象
        @Override
        public void onClick(View v) { // 重写onclick方法
        	int position = (Integer) v.getTag();
        	MerchantsPushItem clickItem = al.get(position);
        	String url = clickItem.feed.UserVarcharField1;
        	if(url==null || url.trim().length()==0){
        		return;
        	}
        	SessionManager session = new SessionManager(mycontext);
        	String host = session.getUserDetails().get("Domain");
        	host= host.substring(0,host.indexOf("site/public"));
    		url = host + url;
			temp++;
			Intent intent = new Intent();
			intent.setClass(mycontext, WebActivity.class);
			intent.putExtra("from","MerchantsPush");
			intent.putExtra("url", url);
			mycontext.startActivity(intent);
	   }
	};	

	View.OnClickListener imageViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// tag 为 "组位置,图片位置"，两者均从1开始
			String[] sz_temp = ((String) v.getTag()).split(",");
			// The tag holds 1-based numbers, so subtracting one gives indexes. For example, tag
			// "3,2" gives row index 2 and picture index 1.
			int groupPostion = Integer.parseInt(sz_temp[0]) - 1;
			int unitPosition = Integer.parseInt(sz_temp[1]) - 1;
			String strUnitPosition = String.valueOf(unitPosition);
			// ImageArrayPagerActivity.urls is a static list, so it is cleared and then refilled
			// with this row's non-null elem URLs only. The pager therefore sees just the tapped
			// row's pictures.
			ImageArrayPagerActivity.urls.clear();
			ArrayList<GetNewsFeedListResult.Elem> al_elem = al.get(groupPostion).elems;
			for (GetNewsFeedListResult.Elem elem : al_elem) {
				if (elem.url != null) {
					ImageArrayPagerActivity.urls.add(elem.url);
				}
			}
			Intent intent = new Intent();
			// The page index is sent as a String, so the receiving activity has to parse it.
			intent.putExtra("pagePosition", strUnitPosition);
			intent.setClass(mycontext, ImageArrayPagerActivity.class);
			mycontext.startActivity(intent);
		}
	};

	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Log.i("RG", "source---?>>>" + source);
			Drawable drawable = null;
			try {
				URL url = new URL(source);
				Log.i("RG", "url---?>>>" + url);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				drawable = null;
			}
			return drawable;
		}
	};

	/**
	 * Builds one row. It fills the main post, then either hides or fills the shared-post block,
	 * sets the like and comment state, wires the click handlers, and finally rebuilds the picture
	 * grid. Every branch sets the visibility of each view it touches, because recycled rows keep
	 * the state of the item they showed before.
	 */
	public View doNewsView(int position, View convertView, View view) {
		// Pixel sizes for 15, 5 and 1 dp on this device, used below for the margins and padding of
		// the main block.
		int px15 = AndroidMethod.dip2px(mycontext,15f);
		int px5 = AndroidMethod.dip2px(mycontext,5f);
		int px1 = AndroidMethod.dip2px(mycontext,1f);
	    MerchantsPushItem item;
	    
		// All binding sits in one try. If any step throws, such as a null field or a non-numeric
		// count, the rest of the row is left as it was and the method returns the view it has so
		// far. That view is null if the position lookup itself failed.
		try {
			item = al.get(position);
			// Recycling the view means every text, visibility, tag and listener set below replaces
			// the previous item's value.
			if (convertView == null) {
				view = View.inflate(mycontext, R.layout.newslist_group_item, null);
			} else {
				view = convertView;
			}
			
			LinearLayout ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
			LinearLayout ll_shareContent = (LinearLayout) view.findViewById(R.id.ll_shareContent);
			TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
			TextView textView_title2 = (TextView) view.findViewById(R.id.textView_title2);
			TextView textView_address = (TextView) view.findViewById(R.id.textView_address);
			TextView textView_time = (TextView) view.findViewById(R.id.textView_time);
			TextView textView_content = (TextView) view.findViewById(R.id.textView_content);
			LinearLayout ll_contentMain = (LinearLayout) view.findViewById(R.id.ll_contentMain);
			final LinearLayout ll_groupimg_item = (LinearLayout) view.findViewById(R.id.ll_groupimg_item);
			final ImageView roundImage_head = (ImageView) view.findViewById(R.id.roundImage_head);
			LinearLayout ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
			LinearLayout ll_commit = (LinearLayout) view.findViewById(R.id.ll_commit);
			LinearLayout ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
			TextView btn_good = (TextView) view.findViewById(R.id.btn_good);
			TextView btn_review = (TextView) view.findViewById(R.id.btn_review);
			TextView btn_share = (TextView) view.findViewById(R.id.btn_share);
			ImageView imageView_like = (ImageView) view.findViewById(R.id.imageView_like);
			
			TextView textView_title_share = (TextView) view.findViewById(R.id.textView_title_share);
			TextView textView_title2_share = (TextView) view.findViewById(R.id.textView_title2_share);
			TextView textView_address_share = (TextView) view.findViewById(R.id.textView_address_share);
			TextView textView_time_share = (TextView) view.findViewById(R.id.textView_time_share);
			TextView textView_content_share = (TextView) view.findViewById(R.id.textView_content_share);
			ImageView roundImage_head_share = (ImageView) view.findViewById(R.id.roundImage_head_share);
			final ImageView image_arrow1 = (ImageView) view.findViewById(R.id.iv_arrow1);
			final ImageView image_arrow2 = (ImageView) view.findViewById(R.id.iv_arrow2);
			
			LinearLayout ll_arrow1 = (LinearLayout) view.findViewById(R.id.ll_arrow1);
			LinearLayout ll_arrow2 = (LinearLayout) view.findViewById(R.id.ll_arrow2);
			
			//主内容
			textView_title.setText(item.feed.sender_name);
			
			// Starts from the plain label. With only loc_locname set, for example "Park", the
			// label shows that name. With both loc_locname and loc_shopname non-blank, the shop
			// name wins. With only loc_shopname set, the plain label stays.
			textView_address.setText("发表");
			if(item.feed.loc_locname != null && item.feed.loc_locname.trim().length()>0 
					&& (item.feed.loc_shopname == null || al.get(position).feed.loc_shopname.trim().equals(""))){
					textView_address.setText("发表于 " + item.feed.loc_locname);
			}	
			boolean flag = false;
			if((item.feed.loc_shopname != null && item.feed.loc_shopname.trim().length()>0)){
				flag = true;
			}
			boolean flag2 = false;
			if((item.feed.loc_locname != null && item.feed.loc_locname.trim().length()>0)){
				flag2 = true;
			}
			if(flag && flag2){
				textView_address.setText("发表于 " + item.feed.loc_shopname);
			}
			textView_time.setText(AndroidMethod.getTimeStr(al.get(position).feed.last_save_date));
			textView_content.setText(item.feed.msubject);

			// When message_body is non-blank, the subject moves into the second title line and the
			// body becomes the content. Otherwise the content stays the subject, and the second
			// title turns INVISIBLE, which still keeps its space in the layout.
			if(item.feed.message_body!=null && item.feed.message_body.trim().length()!=0){
				textView_title2.setVisibility(View.VISIBLE);
				textView_title2.setText(" 发表了   " + item.feed.msubject);
				textView_content.setText(item.feed.message_body);
			}else{
				textView_title2.setVisibility(View.INVISIBLE);
			}

            //被分享的内容
			if(!item.feed.hasRef){
				// No referenced post: the arrow sits in the main header, the share block is
				// hidden, and the main block lies flat with only a px5 bottom margin and no
				// padding.
				ll_arrow1.setVisibility(View.VISIBLE);
				ll_arrow2.setVisibility(View.GONE);
				ll_shareContent.setVisibility(View.GONE);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_main.getLayoutParams();
				params.setMargins(0, 0, 0, px5);
				ll_main.setLayoutParams(params);
				ll_main.setPadding(0, 0, 0, 0);
			}else{
				// Referenced post: the arrow moves to the share header. The main block is inset by
				// px15 on three sides and padded by px1, as set at the end of this branch.
				ll_arrow1.setVisibility(View.GONE);
				ll_arrow2.setVisibility(View.VISIBLE);
				ll_shareContent.setVisibility(View.VISIBLE);
				
			    textView_title_share.setText(item.feed.theFeed.sender_name);
				
				textView_title2_share.setVisibility(View.VISIBLE);
				textView_address_share.setText("发表");
				// Applies the same location-label rule as the main post, this time to theFeed.
				if(item.feed.theFeed.loc_locname != null && item.feed.theFeed.loc_locname.trim().length()>0 
						&& (item.feed.theFeed.loc_shopname == null || al.get(position).feed.theFeed.loc_shopname.trim().equals(""))){
					textView_address_share.setText("发表于 " + item.feed.theFeed.loc_locname);
				}
				boolean flag3 = false;
				if((item.feed.theFeed.loc_shopname != null && item.feed.theFeed.loc_shopname.trim().length()>0)){
					flag3 = true;
				}
				boolean flag4 = false;
				if((item.feed.theFeed.loc_locname != null && item.feed.theFeed.loc_locname.trim().length()>0)){
					    flag4 = true;
				}
				if(flag3 && flag4){
				    textView_address_share.setText("发表于 " + item.feed.theFeed.loc_shopname);
				}
				
				//分享谁的？   原始作者的theRefUser是空的
				if(item.feed.message_body!=null && item.feed.message_body.trim().length()!=0){
					// With no theRefUser, the sharer's own name is credited. Otherwise theRefUser
					// is named, with the 的 wording when theFeed's UserIntField4 equals
					// UserIntField5 and the 分享的 wording when they differ. The outer if only adds
					// msubject when this item carries a message body.
					if(item.feed.theRefUser==null){
					   textView_title2_share.setText(" 分享了  " + item.feed.sender_name+ " 的  " + item.feed.msubject);
					}else{
					   if(item.feed.theFeed.UserIntField4.equals(item.feed.theFeed.UserIntField5))
					        textView_title2_share.setText(" 分享了  " + item.feed.theRefUser.viewUserName + " 的  " + item.feed.msubject);
					   else
					        textView_title2_share.setText(" 分享了  " + item.feed.theRefUser.viewUserName + " 分享的  " + item.feed.msubject);					
					}
				}else{
					if(item.feed.theRefUser==null){
				        textView_title2_share.setText(" 分享了  " + item.feed.sender_name +  "  的动态");
					}else{
						 if(item.feed.theFeed.UserIntField4.equals(item.feed.theFeed.UserIntField5))
						     textView_title2_share.setText(" 分享了  " + item.feed.theRefUser.viewUserName + "  的动态");
						 else
						     textView_title2_share.setText(" 分享了  " + item.feed.theRefUser.viewUserName + "  分享的动态");					
					}
				}
				// Set only when the date is non-null. Otherwise the text keeps whatever the view
				// held before.
				if(item.feed.theFeed.last_save_date != null){
				   textView_time_share.setText(AndroidMethod.getTimeStr(item.feed.theFeed.last_save_date));
				}
				// Hidden first and shown again only when theFeed has a non-blank subject, so a
				// recycled row never shows the previous item's text.
				textView_content_share.setVisibility(View.GONE);
				if(item.feed.theFeed.msubject!=null&&item.feed.theFeed.msubject.trim().length()>0){
					textView_content_share.setText(item.feed.theFeed.msubject);
					textView_content_share.setVisibility(View.VISIBLE);
				}
				AndroidMethod.setPicToImageView(mycontext,roundImage_head_share,item.feed.theFeed.sender_pic);
				ll_shareContent.setVisibility(View.VISIBLE);
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_main.getLayoutParams();
				params.setMargins(px15, px15, px15, px5);
				ll_main.setLayoutParams(params);
				ll_main.setPadding(px1, px1, px1, px1);
			}
			// Both arrow containers use the adapter's own onClick and carry the whole item as
			// their tag. The main and share blocks carry only the position.
			ll_arrow1.setOnClickListener(this);
			ll_arrow2.setOnClickListener(this);
			
			ll_arrow1.setTag(item);
			ll_arrow2.setTag(item);

			int operFlag = 0;
			// Tagged with the position and given a new listener on every bind, so a recycled row
			// never opens the item it showed before.
			ll_shareContent.setTag(position);
			ll_shareContent.setOnClickListener(new ItemContentMainClickListener());
			
			// Chooses whose counts to show. If isShareContent is set, or the item references
			// another post, the counts come from theFeed, the original post. Otherwise they come
			// from the item's own feed. isShareContent is set by the like and share handlers and
			// by tapping the share block, and it stays set on the item for later binds.
			if(item.isShareContent){
				operFlag = 1;
			}else if(item.feed.hasRef!=null && item.feed.hasRef){
				operFlag = 2;
			}else{
				operFlag = 3;
			}
			
			switch (operFlag) {
			case 1:
			case 2:
				    if(item.feed.theFeed.isLiked){
				    	imageView_like.setImageResource(R.drawable.liked);
				    }else{
				    	imageView_like.setImageResource(R.drawable.like);
				    }
					// Counts arrive as strings. For example, "12" shows 12, while "0" shows the
					// default label instead of a number. A null count leaves the text unchanged,
					// and a non-numeric count throws into the outer catch.
					if(item.feed.theFeed.likeCount!=null){
						int num = Integer.valueOf(item.feed.theFeed.likeCount);
						if(num>0){
							btn_good.setText(String.valueOf(num));
						}else{
							btn_good.setText("赞");
						}
					}
					if(item.feed.theFeed.commentCount!=null){
						int num = Integer.valueOf(item.feed.theFeed.commentCount);
						if(num>0){
							btn_review.setText(String.valueOf(num));
						}else{
							btn_review.setText("评论");
						}
					}
				break;
			case 3:
				    if(item.feed.isLiked){
				    	imageView_like.setImageResource(R.drawable.liked);
				    }else{
				    	imageView_like.setImageResource(R.drawable.like);
				    }
					if(item.feed.likeCount!=null){
						int num = Integer.valueOf(item.feed.likeCount);
						if(num>0){
							btn_good.setText(String.valueOf(num));
						}else{
							btn_good.setText("赞");
						}
					}
					if(item.feed.commentCount!=null){
						int num = Integer.valueOf(item.feed.commentCount);
						if(num>0){
							btn_review.setText(String.valueOf(num));
						}else{
							btn_review.setText("评论");
						}
					}
				break;
			}
			
			// && binds tighter than ||, so the content shows whenever either the subject or the
			// body is non-blank.
			if( item.feed.msubject!= null && item.feed.msubject.trim().length() != 0 || item.feed.message_body!= null && al.get(position).feed.message_body.trim().length() !=0 ){
				textView_content.setVisibility(View.VISIBLE);
			}else{
				textView_content.setVisibility(View.GONE);
			}
		  
		    ll_contentMain.setTag(position);
		    ll_contentMain.setOnClickListener(new ItemContentMainClickListener());
			
			// Re-registered on every bind so the like, comment and share handlers capture this
			// row's position, not that of the item the recycled view showed before.
			setOnClickListenerBtnRequest(position,ll_like,ll_commit,ll_share);
			
			//头像
			AndroidMethod.setPicToImageView(mycontext,roundImage_head,item.feed.sender_pic);
			
			//按图片数量选择布局
			int  imgNum = item.elems.size();
			ll_groupimg_item.removeAllViews();
			if(imgNum>0){
				View theView;
				switch( imgNum) {
					case 1: theView = View.inflate(mycontext, R.layout.newslist_groupimg_item1, null); 
					        ll_groupimg_item.addView(theView);
						    break;
					case 4: theView = View.inflate(mycontext, R.layout.newslist_groupimg_item4, null); 
			                ll_groupimg_item.addView(theView);
			                break;
					default: theView = View.inflate(mycontext, R.layout.newslist_groupimg_item9, null);
			                 ll_groupimg_item.addView(theView);
					         break;
				  }	
				 
				 // Must receive the same imgNum that chose the layout above, because each case
				 // looks up only the slot ids that layout is meant to hold.
				 getImageViewArray(theView,imgNum,position,al.get(position).elems);
				 // Runs after getImageViewArray, which resets the imageViews field that
				 // putToPushItem reads.
				 putToPushItem(position);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	  return view;
	}
	/**
	 * Binds slot k (view id imageView_k) to elems index k-1 through setPicToView, up to the slot
	 * count of the layout: 1, 4 or 9. The first exception ends the method. With three pictures in
	 * the nine-slot layout, for example, elems.get(3) throws, and slots 4 to 9 keep their layout
	 * defaults. Pictures past the ninth are never bound.
	 */
	public ArrayList<ImageView> getImageViewArray(View view,int  imgNum, int position,final ArrayList<GetNewsFeedListResult.Elem> elems){
		imageViews = new ArrayList<ImageView>();
		
		int dpDeviceWidth = AndroidMethod.px2dip(activity,CommonField.deviceWidth);
		int pxDeviceWidth = CommonField.deviceWidth;
		int dpDeviceWidth_half = dpDeviceWidth/2;
		int pxDeviceWidth_half = AndroidMethod.dip2px(activity,dpDeviceWidth_half);

		int dpDeviceHeight = AndroidMethod.px2dip(activity,CommonField.deviceHeight);
		int pxDeviceHeight= CommonField.deviceHeight;
		int dpDeviceHeight_half = dpDeviceHeight/2;
		int pxDeviceHeight_half = AndroidMethod.dip2px(activity,dpDeviceHeight_half);

		switch(imgNum){
		  case 1: ImageView imageView_1 = (ImageView) view.findViewById(R.id.imageView_1);
		  
				  for (int i = 0; i < 1; i++) {
						int j = i + 1;
						switch (j) {
						case 1:
							try{
								setPicToView(position,elems,imageView_1,i);								
							} catch (Exception e) {
								e.getMessage();
								return imageViews;
							}
							break;
						}
		          }
			      break;
		  case 4: ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView_1);
		          ImageView imageView2 = (ImageView) view.findViewById(R.id.imageView_2);
		          ImageView imageView3 = (ImageView) view.findViewById(R.id.imageView_3);
		          ImageView imageView4 = (ImageView) view.findViewById(R.id.imageView_4);
		          
				  for (int i = 0; i < 4; i++) {
						int j = i + 1;
						switch (j) {
						case 1:
							try{
								setPicToView(position,elems,imageView1,i);							
							} catch (Exception e) {
								e.getMessage();
								return imageViews;
							}
							break;
						case 2:
							try{
								 setPicToView(position,elems,imageView2,i);							
							} catch (Exception e) {
								e.getMessage();
								return imageViews;
							}
							break;
						case 3:
							try{
								setPicToView(position,elems,imageView3,i);							
							} catch (Exception e) {
								e.getMessage();
								return imageViews;
							}
							break;
						case 4:
							try{
								setPicToView(position,elems,imageView4,i);							
							} catch (Exception e) {
								e.getMessage();
								return imageViews;
							}
							break;
						}
				 }
		          
			     break;
		  default:  ImageView imageView_11 = (ImageView) view.findViewById(R.id.imageView_1);
		            ImageView imageView_22 = (ImageView) view.findViewById(R.id.imageView_2);
		            ImageView imageView_33 = (ImageView) view.findViewById(R.id.imageView_3);
		            ImageView imageView_44 = (ImageView) view.findViewById(R.id.imageView_4);
		            ImageView imageView_55 = (ImageView) view.findViewById(R.id.imageView_5);
		            ImageView imageView_66 = (ImageView) view.findViewById(R.id.imageView_6);
		            ImageView imageView_77 = (ImageView) view.findViewById(R.id.imageView_7);
		            ImageView imageView_88 = (ImageView) view.findViewById(R.id.imageView_8);
		            ImageView imageView_99 = (ImageView) view.findViewById(R.id.imageView_9);
		    
				  for (int i = 0; i < 9; i++) {
						int j = i + 1;
						switch (j) {
						case 1:
							try{								
								setPicToView(position,elems,imageView_11,i);
							} catch (Exception e) {
								e.getMessage();
								return imageViews;
							}
							break;
						case 2:
							try{
								setPicToView(position,elems,imageView_22,i);
							} catch (Exception e) {
								e.getMessage();
								return imageViews;
							}
							break;
						case 3:
							try{
								setPicToView(position,elems,imageView_33,i);
							} catch (Exception e) {
							 	 e.getMessage();
								 return imageViews;
							}
							break;
						case 4:
							try{
								setPicToView(position,elems,imageView_44,i);
							} catch (Exception e) {
							 	 e.getMessage();
								 return imageViews;
							}
							break;
						case 5:
							try{
								setPicToView(position,elems,imageView_55,i);
							} catch (Exception e) {
								e.getMessage();
								return imageViews;
							}
							break;
						case 6:
							try{
								setPicToView(position,elems,imageView_66,i);
							} catch (Exception e) {
							 	 e.getMessage();
								 return imageViews;
							}
							break;
						case 7:
							try{
								setPicToView(position,elems,imageView_77,i);
							} catch (Exception e) {
							 	 e.getMessage();
								 return imageViews;
							}
							break;
						case 8:
							try{
								setPicToView(position,elems,imageView_88,i);
							} catch (Exception e) {
							 	 e.getMessage();
								 return imageViews;
							}
							break;
						case 9:
							try{
								setPicToView(position,elems,imageView_99,i);
							} catch (Exception e) {
							 	 e.getMessage();
								 return imageViews;
							}
							break;
						}
				  }
	              
			      break;
	    }
	    return imageViews;
		
	}
	
	/**
	 * Sizes the slot to picwidth and picheight, parsed as plain pixel counts. For example, "300"
	 * and "200" give a 300 by 200 px view. Then it sets the scale type, tags the view for the
	 * viewer with 1-based numbers, and starts the load. A non-numeric size throws to the caller's
	 * catch, which stops the remaining slots.
	 */
	public void setPicToView(int position,final ArrayList<GetNewsFeedListResult.Elem> elems,ImageView imageView,int i){
	   LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) imageView.getLayoutParams(); 
       int width = Integer.valueOf(elems.get(i).picwidth);
       int height = Integer.valueOf(elems.get(i).picheight);
       linearParams.width = width;
       linearParams.height = height;
       imageView.setLayoutParams(linearParams);
	  
       setImageViewScaletype(imageView,null,linearParams.width,linearParams.height);
	   //位置加一后存入tag，点击时再减一
       setImageViewClickListener(imageView,position+1,i+1);
       setBitmapToView(position,i,imageView,elems.size());
	}
	
	/**
	 * Takes the URL from the item's images list, not from elems, so slot i shows
	 * images.get(i).smallUrl. A blank URL hides the slot but still goes to the loader. A missing
	 * entry throws, and the catch shows the placeholder drawable instead.
	 */
	public void setBitmapToView(final int position,final int i,ImageView imageView,final int imgNum){
		try{
		  // smallUrl is a field, so each call overwrites the value left by the last slot bound.
		  smallUrl = al.get(position).images.get(i).smallUrl;
		  if(smallUrl==null || smallUrl.trim().length()==0){
		  	  imageView.setVisibility(View.GONE);
		  }
		  ImageLoaderFactory.getImageLoader(mycontext).displayImage(smallUrl, imageView);
		} catch(Exception e) {
			e.getMessage();
		    imageView.setImageResource(R.drawable.contact_picture_placeholder);
		}
	}
   /**
    * On a cache miss, downloads the bitmap on the background thread, then stores it both in
    * hm_imageViews and in the shared BitmapCache, and returns it. On a hit it returns null.
    */
   class SetImageToContainerTask extends AsyncTask<String, Integer, Bitmap> { // 继承ASyncaTask
            public ImageView imageView ;
            Bitmap bitmap;
		    @Override
		    protected Bitmap doInBackground(String... params) {
		    	String url = params[0];
		    	Bitmap bitmap = hm_imageViews.get(url);
				if(bitmap==null){
					bitmap = AndroidMethod.getBitmap(url);
					hm_imageViews.put(url, bitmap);
					addToBitmapCatch(bitmap);
					return bitmap;
				}
		        return null;				
			}
			@Override
	        protected void onPostExecute(Bitmap bitmap) {
 			}   
   }
	/**
	 * Builds the "row,picture" tag read by imageViewClickListener. For example, groupPos 3 and
	 * unitPos 2 give "3,2". A null slot is skipped, as when findViewById finds no such id in the
	 * inflated layout.
	 */
	private void setImageViewClickListener(ImageView imageView,
			int groupPos, int unitPos) {
		if (imageView != null) {
			String temp = "";
			temp += groupPos;
			temp += ",";
			temp += unitPos;
			imageView.setTag(temp);
			imageView.setOnClickListener(imageViewClickListener);

		}
	}	
	/**
	 * Replaced with a new list by each getImageViewArray call and read by putToPushItem straight
	 * after. It therefore always belongs to the row bound last.
	 */
	ArrayList<ImageView> imageViews; 
	
	/**
	 * Always sets FIT_CENTER, so the picture is scaled to fit inside the sized view with its
	 * aspect ratio kept.
	 */
	private void setImageViewScaletype(ImageView imageView, Bitmap bitmap,int ImageViewW, int ImageViewH){
		
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
	}
	
	/**
	 * Fills the item's images list only while it is empty, so one item is filled at most once.
	 * Entry i pairs image view i with elems URL i and that view's current layout width and height.
	 * Any exception here is swallowed and the list is left as far as it got.
	 */
	private void putToPushItem(int position) {
		try{
		   if(al.get(position).images.size()<=0){
			   al.get(position).images.clear();
		       for(int i=0;i<imageViews.size();i++){
			     ImageView imageView = imageViews.get(i);
			     MerchantsPushItem.Image image = new MerchantsPushItem.Image();
			     image.imageView = imageView;
			     image.url = al.get(position).elems.get(i).url;
			     image.width = imageView.getLayoutParams().width;
			     image.height = imageView.getLayoutParams().height;
			     al.get(position).images.add(image);
			   }
		   }
		}catch(Exception e){
			
		}
	}
	private void setOnClickListenerBtnRequest(final int postion,View button_good,View button_review,View button_share){
		button_good.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The computed isLiked is not used, because the fragment decides the like state from
				// clickPostion.
				if(al.get(postion).feed.hasRef)
					 al.get(postion).isShareContent=true;

				// Set before the fragment call, so code that reads clickView or clickPostion sees
				// this tap. Setting isShareContent above for a referenced post also makes later
				// binds take the theFeed counts.
				clickView = v;
				clickPostion = postion;

				int operFlag = 0;
				if(al.get(postion).isShareContent){
					operFlag = 1;
				}else if(al.get(postion).feed.hasRef!=null && al.get(postion).feed.hasRef){
					operFlag = 2;
				}else{
					operFlag = 3;
				}
				Boolean isLiked = false;
				switch (operFlag) {
				case 1:
				case 2:
					isLiked = al.get(postion).feed.theFeed.isLiked;
				    break;
				case 3:
					isLiked = al.get(postion).feed.isLiked;
					break;
				}
				
				placeholderFragment.getNewsFeedSetLike(clickPostion);
			}
			
		});
		button_review.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Records the tap in the static fields before deciding where to go, in both the
				 // comment-list and the editor cases.
				 clickView = v;
				 clickPostion = postion;
				 Intent intent = new Intent();
				 int operFlag = 0;
				 if(al.get(postion).isShareContent){
					 operFlag = 1;
				 }else if(al.get(postion).feed.hasRef!=null && al.get(postion).feed.hasRef){
					 operFlag = 2;
				 }else{
					 operFlag = 3;
				 }
				 // Same operFlag rule as in doNewsView. If the chosen feed already has comments,
				 // BusinessActivity opens to show them. Otherwise the user goes straight to
				 // EnterTextActivity to write the first comment.
				 switch (operFlag) {
				   case 1:
				   case 2:
					     // commentCount is a String, and null counts as no comments. Only this
					     // branch clears BusinessActivity.isFirstIn. The own-post branch below
					     // leaves it as it was.
					     if(al.get(postion).feed.theFeed.commentCount!=null && Integer.valueOf(al.get(postion).feed.theFeed.commentCount)>0){
				              BusinessActivity.clickPostion = postion;
				              BusinessActivity.merchantsPushItem = al.get(postion);
					          if(al.get(postion).feed.hasRef)
					        	   BusinessActivity.merchantsPushItem.isShareContent=true;
				              
				              BusinessActivity.isFirstIn = false;
				              BusinessActivity.hasComment = true;
				              intent.setClass(mycontext, BusinessActivity.class);
				              mycontext.startActivity(intent);
				         }else{ 
					          // Stored statically before the editor opens. Starting it through
					          // placeholderFragment means the fragment, not the activity, receives
					          // the ENTER_REVIEW_NEWSLIST result.
					          clickFormdocid = al.get(postion).feed.theFeed.formdocid;
					          intent.putExtra("fromActivity", "NewsList");
					          intent.setClass(mycontext, EnterTextActivity.class);
					          placeholderFragment.startActivityForResult(intent,ENTER_REVIEW_NEWSLIST);        	      
				         }
					     break;
				   case 3:
					     if(al.get(postion).feed.commentCount!=null && Integer.valueOf(al.get(postion).feed.commentCount)>0){
				              BusinessActivity.clickPostion = postion;
				              BusinessActivity.merchantsPushItem = al.get(postion);
					          if(al.get(postion).feed.hasRef)
					        	   BusinessActivity.merchantsPushItem.isShareContent=true;
				              BusinessActivity.hasComment = true;
				              intent.setClass(mycontext, BusinessActivity.class);
				              mycontext.startActivity(intent);
				         }else{
					          clickFormdocid = al.get(postion).feed.formdocid;
					          intent.putExtra("fromActivity", "NewsList");
					          intent.setClass(mycontext, EnterTextActivity.class);
					          placeholderFragment.startActivityForResult(intent,ENTER_REVIEW_NEWSLIST);
				         }
					     break;
				 }
			}
		});
		button_share.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only clickView and BusinessActivity.merchantsPushItem are set here, and
				// clickPostion is not. The share screen reads the item from BusinessActivity.
				clickView = v;
				BusinessActivity.merchantsPushItem = al.get(postion);
				
				if(al.get(postion).feed.hasRef)
					 BusinessActivity.merchantsPushItem.isShareContent=true;
				
				Intent intent = new Intent();
				// Uses the Activity from setActivity, not mycontext, because
				// startActivityForResult needs an Activity. The SHARE_NEWS result goes to that
				// activity.
				intent.setClass(activity, NewsShareActivity.class);
				activity.startActivityForResult(intent,SHARE_NEWS);
			}
		});
	}
	
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Must be called before a share tap, and before rows with pictures are bound, because
	 * getImageViewArray passes this activity to the pixel conversions.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}	

	class ViewHolder1 {
		LinearLayout ll_main ;
		LinearLayout ll_shareContent ;
		TextView textView_title ;
		TextView textView_title2 ;
		TextView textView_address ;
		TextView textView_time ;
		TextView textView_content ;
		LinearLayout ll_contentMain;
		LinearLayout ll_groupimg_item;
		ImageView roundImage_head ;
		LinearLayout ll_like ;
		LinearLayout ll_commit ;
		LinearLayout ll_share ;
		TextView btn_good ;
		TextView btn_review ;
		TextView btn_share ;
		ImageView imageView_like;
		
		TextView textView_title_share ;
		TextView textView_title2_share ;
		TextView textView_address_share ;
		TextView textView_time_share ;
		TextView textView_content_share;
		ImageView roundImage_head_share ;
		ImageView image_arrow1 ;
		ImageView image_arrow2 ;
		LinearLayout ll_arrow1 ;
		LinearLayout ll_arrow2 ;
		
		public ViewHolder1(View view){
	        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);
			ll_shareContent = (LinearLayout) view.findViewById(R.id.ll_shareContent);
			textView_title = (TextView) view.findViewById(R.id.textView_title);
			textView_title2 = (TextView) view.findViewById(R.id.textView_title2);
			textView_address = (TextView) view.findViewById(R.id.textView_address);
			textView_time = (TextView) view.findViewById(R.id.textView_time);
			textView_content = (TextView) view.findViewById(R.id.textView_content);
			ll_contentMain = (LinearLayout) view.findViewById(R.id.ll_contentMain);
			ll_groupimg_item = (LinearLayout) view.findViewById(R.id.ll_groupimg_item);
			roundImage_head = (ImageView) view.findViewById(R.id.roundImage_head);
			ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
			ll_commit = (LinearLayout) view.findViewById(R.id.ll_commit);
			ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
			btn_good = (TextView) view.findViewById(R.id.btn_good);
			btn_review = (TextView) view.findViewById(R.id.btn_review);
			btn_share = (TextView) view.findViewById(R.id.btn_share);
			imageView_like = (ImageView) view.findViewById(R.id.imageView_like);
			
			textView_title_share = (TextView) view.findViewById(R.id.textView_title_share);
			textView_title2_share = (TextView) view.findViewById(R.id.textView_title2_share);
			textView_address_share = (TextView) view.findViewById(R.id.textView_address_share);
			textView_time_share = (TextView) view.findViewById(R.id.textView_time_share);
			textView_content_share = (TextView) view.findViewById(R.id.textView_content_share);
			roundImage_head_share = (ImageView) view.findViewById(R.id.roundImage_head_share);
			image_arrow1 = (ImageView) view.findViewById(R.id.iv_arrow1);
			image_arrow2 = (ImageView) view.findViewById(R.id.iv_arrow2);
			ll_arrow1 = (LinearLayout) view.findViewById(R.id.ll_arrow1);
			ll_arrow2 = (LinearLayout) view.findViewById(R.id.ll_arrow2);
		}
	}
	
	class MyImageLoadingListener implements ImageLoadingListener{
        ImageView imageView;
        public MyImageLoadingListener(View view){
             imageView = (ImageView)view;
        }

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) view.getTag();
			imageView.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
	}
	
	/**
	 * Opens the post detail in BusinessActivity and logs the view. Tapping the main block marks the
	 * item as its own content (isShareContent false). Tapping the shared block marks it true, so
	 * BusinessActivity shows the referenced post.
	 */
	class ItemContentMainClickListener implements View.OnClickListener{
        @Override
		public void onClick(View v) {
		  // Branches on which block was tapped. Both branches store the row position and item in
		  // BusinessActivity's static fields, then prepare an Intent for it. For any other view
		  // id, the field intent keeps its previous value.
		  switch (v.getId()) {
		    case R.id.ll_contentMain: 						 
				    // The Integer position tag set in doNewsView for this block.
				    int postion1 = (Integer) v.getTag();
				    BusinessActivity.clickPostion = postion1;
				    BusinessActivity.merchantsPushItem = al.get(postion1);
				    BusinessActivity.merchantsPushItem.isShareContent=false;
				
				    intent = new Intent();
				    intent.setClass(mycontext, BusinessActivity.class);
				    break;
			case R.id.ll_shareContent:							
				    int postion2 = (Integer) v.getTag();
				    BusinessActivity.clickPostion = postion2;
				    BusinessActivity.merchantsPushItem = al.get(postion2);
				    BusinessActivity.merchantsPushItem.isShareContent=true;
			
				    intent = new Intent();
				    intent.setClass(mycontext, BusinessActivity.class);
				    break;
				
		    }
		    // Logging runs before startActivity, because saveLoginfo reads
		    // BusinessActivity.merchantsPushItem, which was just assigned above.
		    saveLoginfo();
		    mycontext.startActivity(intent);
	    }
		/**
		 * Logs the opened post. When the current item references another post, the referenced
		 * formdocid is logged, even if the main block was tapped. stores_id and goods_id are
		 * always null here. Offline, the request goes to the local table through saveDb. Online,
		 * it goes through placeholderFragment.
		 */
		public void saveLoginfo(){
			String stores_id = null;
			String goods_id = null;		
			String wfformdocid = null;
			LogInformationRequest logInformationRequest = new LogInformationRequest();
			if(BusinessActivity.merchantsPushItem.feed.hasRef){
 			   wfformdocid = BusinessActivity.merchantsPushItem.feed.theFeed.formdocid;
			}else{
			   wfformdocid = BusinessActivity.merchantsPushItem.feed.formdocid;
			}
			initLogInfoRequest( wfformdocid,stores_id,goods_id,logInformationRequest);	
			// Checked at the moment of the tap. A request saved offline is not sent by this class
			// later.
			if (!AndroidMethod.isNetworkConnected(mycontext)) {
			    saveDb(logInformationRequest);	
		     }else{
		    	placeholderFragment.logInformation(logInformationRequest);
		     }
		}
		
        /**
         * Fills the request in place with the given ids and with the device and network details
         * read through AndroidMethod. The local time comes from CalendarUtil's formatting of the
         * current moment.
         */
        public void initLogInfoRequest(String wfformdocid,String stores_id,String goods_id,LogInformationRequest logInformationRequest){
        	logInformationRequest.wfformdocid = wfformdocid;
        	logInformationRequest.goods_id = goods_id;
        	logInformationRequest.stores_id = stores_id;
        	logInformationRequest.IMEI = AndroidMethod.getIMEI(mycontext);
        	logInformationRequest.IMSI = AndroidMethod.getIMSI(mycontext);
        	logInformationRequest.local_log_datetime = CalendarUtil.getDateTimeStr(Calendar.getInstance().getTime());
        	logInformationRequest.network_providers_name = AndroidMethod.getProvidersName(mycontext);
        	logInformationRequest.phone_number = AndroidMethod.getNativePhoneNumber(mycontext);
        	logInformationRequest.network_type = AndroidMethod.getNetType(mycontext);
        }	
	};
	/**
	 * Handles the two arrow containers, which share one branch. For an item that references
	 * another post, the referenced post's id and sender are sent. Otherwise the item's own are
	 * sent. Any other view id starts nothing.
	 */
	@Override
	public void onClick(View v) {
		intent = new Intent();
		switch (v.getId()) {
			case R.id.ll_arrow2:
			case R.id.ll_arrow1:{
				MerchantsPushItem item = (MerchantsPushItem) v.getTag();

				String wfformdocid = "";
				String senderid = "";
				intent.setClass(mycontext, NewListMenuActivity.class);
			    if(item.feed.hasRef){
			    	wfformdocid = item.feed.theFeed.formdocid;
					senderid = item.feed.theFeed.senderid;
				}else{
					wfformdocid = item.feed.formdocid;
					senderid = item.feed.senderid;
				}
			    intent.putExtra("wfformdocid", wfformdocid);
				intent.putExtra("senderid", senderid);
	    		mycontext.startActivity(intent);
				break;
			}
		}
	}
		
	/**
	 * Fetches the DAO again for each save and stores one Loginfo row. IMEI and IMSI are read
	 * again, and a new timestamp is taken instead of the request's local_log_datetime. On
	 * SQLException the trace is printed and the entry is not stored.
	 */
	private void saveDb(LogInformationRequest logInformationRequest) {
			  try {
			    stuDao =
			        DatabaseHelperLogInfo.getDatabaseHelper(mycontext).getStudentDao();		    
				Loginfo mStudent = new Loginfo();
				mStudent.setIMEI(AndroidMethod.getIMEI(mycontext));
				mStudent.setIMSI(AndroidMethod.getIMSI(mycontext));
				mStudent.setStores_id(logInformationRequest.stores_id);
				mStudent.setGoods_id(logInformationRequest.goods_id);
				mStudent.setWfformdocid(logInformationRequest.wfformdocid);
				mStudent.setLocal_log_datetime(CalendarUtil.getDateTimeStr(Calendar.getInstance().getTime()));
				if(mStudent!=null)
				    stuDao.create(mStudent);
			  } catch (SQLException e) {
				e.printStackTrace();
			  }
		 }
	
    /**
     * n starts at 0, so the first call clears the cache, then adds at index 0 and moves n to 1.
     * Calls with n from 1 to 99 add at those indexes. At n 100 the cache is cleared again and n
     * goes back to 0. Between clears the shared cache therefore gets at most 100 bitmaps from this
     * adapter, at indexes 0 to 99.
     */
    public void addToBitmapCatch(Bitmap bitmap){
    	BitmapCache bitmapCache = BitmapCache.getInstance();
  	   
     	 if(n%100==0){
     		n = 0;
     		bitmapCache.clearCache();
     	  }
     	 bitmapCache.addToCacheBitmapQuery(bitmap, n++);
     }
}
