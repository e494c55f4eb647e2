/*
 * Binds a list of merchant push entries to rows of R.layout.business_item. Each row shows title,
 * store, author, event title, time and body text, plus the store logo and a first image sized to
 * the screen. getView fills a recycled ViewHolder and tags the body text and store link with the
 * row's item. The shared clickListener reads that tag back into clickItem. saveLoginfo then builds
 * a LogInformationRequest from clickItem: it sends the request through placeholderFragment when
 * the network is up, or stores it in the local Loginfo table when it is not. A tap must therefore
 * precede any saveLoginfo call.
 */
package com.jalridor.wfp.merchantspush;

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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalridor.wfp.ImageArrayPagerActivity;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.BitmapCache;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.ImageLoaderFactory;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfp.model.LogInformationRequest;
import com.jalridor.wfp.news.NewsListFragment;
import com.jalridor.wfp.ormlite.news.DatabaseHelperLogInfo;
import com.jalridor.wfp.ormlite.news.Loginfo;
import com.jalridor.wfpapk.R;
import com.special.ResideMenu.WebActivity;
import com.xiawenquan.demo.image.ImageLoader;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MerchantsPushAdapter extends ArrayAdapter<MerchantsPushItem> {
	
	/**
	 * Must be assigned before saveLoginfo runs while online, because that path calls
	 * logInformation on it.
	 */
	public NewsListFragment placeholderFragment;
	private String smallUrl;
	/**
	 * Reassigned from the database helper on each saveDb call and used there to insert the offline
	 * record.
	 */
	private Dao<Loginfo, Integer> stuDao = null;
	
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private ViewFlipper flipper;
	
	//存放不同item项的数据集合
	ArrayList<MerchantsPushItem> al;
	//用来保存某条目的图片集合
	ArrayList<ImageView> imageViews;
	
	private Context mycontext;
	private Animation mAnimationRight;//点赞动画
	
	//反射的是imageView
	HashMap<String,Bitmap> hm_imageViews = new HashMap<String, Bitmap>();
	
	/**
	 * Item of the row last tapped, set by clickListener; saveLoginfo reads it, so it must already
	 * be set when that method is called.
	 */
	private MerchantsPushItem clickItem;
	ImageView imageView_1;
	ImageView imageView_2;
	ImageView imageView_3;
	ImageView imageView_4;
	ImageView imageView_5;
	
	/**
	 * Slot counter for addToBitmapCatch; it walks 0 to 99 and then wraps back to 0, clearing the
	 * cache as it does.
	 */
	private int n=0;
	
	//图片加载完成后设置到开始加载时的ImageView上
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		// Set in onLoadingStarted and used in onLoadingComplete; this one listener instance keeps
		// a single slot for every load it serves.
		ImageView imageView;
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			imageView = (ImageView) view;
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getTag();
			imageView.setImageBitmap(bitmap);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	//从网络地址获取Html中的图片
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Log.i("RG", "source---?>>>" + source);
			Drawable drawable;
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
	 * Keeps the caller's list as al, the same list handed to super, so later changes to it show up
	 * in getCount and getView.
	 */
	public MerchantsPushAdapter(Context ctx, ArrayList<MerchantsPushItem> objects) {
		super(ctx, R.layout.merchantspush_group_item, objects);
		mycontext = ctx;
		this.al = objects;
		mAnimationRight = AnimationUtils.loadAnimation(ctx, R.anim.rotate_left);//点赞
		mAnimationRight.setFillAfter(true);//动画结束以后保持状态
		if (imageLoader == null) {
			imageLoader = new ImageLoader(mycontext);// ImageLoader
		}
		
	}

	@Override
	public int getCount() {
		return al.size();
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}
	
	private ImageLoader imageLoader;//ImageLoader
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final MerchantsPushItem item = al.get(position);

		ViewHolder holder;
		View rowView = convertView;
		// Inflates and builds a ViewHolder only when no recycled row exists; a recycled row
		// carries its holder as its tag, so each field below must be set again to stop another
		// item's data from showing.
		if (rowView == null) {
			rowView = View.inflate(mycontext, R.layout.business_item, null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		//首先设置控件的显示信息
		holder.textView_title.setText(item.feed.msubject);
		holder.textView_store.setText(item.feed.store.stores_name);
		holder.textView_author.setText(item.feed.UserVarcharField3);
		holder.tv_eventTitle.setText(item.feed.UserVarcharField2);
		
		String message_body = item.feed.message_body;
		
		// A null stores_logo_url is treated as an empty path.
		String store_icon = item.feed.store.stores_logo_url == null ? "" : item.feed.store.stores_logo_url.replace("img","image");
		// For a logo path a/img/x.png and a domain D, the URL becomes
		// D/a/image/x.png&h=60&w=60&width=128&height=128; replace swaps every occurrence of img,
		// not just the first.
		store_icon = AndroidMethod.requestDomain+"/"+store_icon+"&h=60&w=60&width=128&height=128";
		// If getTimeStr throws, the exception is printed and a recycled row keeps its previous
		// time text.
		try {
			holder.textView_time.setText(AndroidMethod.getTimeStr(item.feed.last_save_date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null, empty or whitespace-only body hides the view; any other body is shown trimmed.
		if (item.feed.message_body != null && item.feed.message_body.trim().length() != 0 ) {
			holder.textView_content.setVisibility(View.VISIBLE);
			holder.textView_content.setText(item.feed.message_body.trim());
		} else {
			holder.textView_content.setVisibility(View.GONE);
		}
		
		// The tags carry the item so the shared clickListener knows which row was tapped; they are
		// rebound on every call because the row may be recycled.
		holder.textView_content.setOnClickListener(clickListener);
			holder.textView_content.setTag(item);
			holder.ll_toMerchants.setOnClickListener(clickListener);
			holder.ll_toMerchants.setTag(item);
		
		imageLoader.displayImage(store_icon, holder.roundImage_head);
		// The first image URL travels as the view's tag and setBitmapToView reads it back, so the
		// tag must be set before getImageViewArray runs.
		holder.imageView_first.setTag(item.firstImage);
		getImageViewArray(holder.imageView_first);
		
		return rowView;
	}
	
	//设置第一张图片的大小并加载图片
	public ArrayList<ImageView> getImageViewArray(ImageView iv){
		// Sizes iv to the full device width and a third of the device height, then loads its
		// tagged URL; for example, 1080x1920 gives 1080x640. imageViews is replaced with a new
		// list, which is returned.
		imageViews = new ArrayList<>();
		int pxDeviceWidth = CommonField.deviceWidth;
		int pxDeviceHeight = CommonField.deviceHeight;
		int pxContainerHeight = 0;
		//容器都设置成相同的大1/3屏幕的高度
		pxContainerHeight = pxDeviceHeight/3;

		// Assumes iv's parent is a LinearLayout; with any other parent this cast throws.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
		linearParams.width = pxDeviceWidth;
		linearParams.height = pxContainerHeight;
		iv.setLayoutParams(linearParams);
		setImageViewScaletype(iv, null, linearParams.width, linearParams.height);
		setBitmapToView(iv);
		return imageViews; 
	}
	
	private void setImageViewClickListener(ImageView iv){
		if (iv != null) {
			// Stores the int temp, autoboxed to Integer, as the tag; clickListener raises temp on
			// each store-link tap that opens a URL.
			iv.setTag(temp);
		}
	}
	
	//确定好容器的大小之后，ImageView的宽高会根据容器的大小来调整其位图的大小，第一步：根据既定的容器的大小调整ImageView的大小
	private void setImageViewScaletype(ImageView iv,Bitmap bitmap,int ImageViewW,int ImageViewH){
		// Only the scale type is applied; FIT_CENTER fits the bitmap within the sized view while
		// keeping its aspect ratio, and the bitmap and size arguments are not read.
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);  
	}
	
	View.OnClickListener imageViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects a String tag of the form row,index with both parts 1-based; for example, 3,2
			// reads row al[2] and opens the pager at page 1.
			String s_pagePostion = (String) v.getTag();
			String[] sz_temp = s_pagePostion.split(",");
			int position = Integer.parseInt(sz_temp[0]) - 1;
			int unitPosition = Integer.parseInt(sz_temp[1]) - 1;//点击的元素的位置
			String strUnitPosition = String.valueOf(unitPosition);
			// Replaces the static list that the pager reads with this row's non-null element URLs.
			ImageArrayPagerActivity.urls.clear();
			ArrayList<GetNewsFeedListResult.Elem> al_elem = al.get(position).elems;
			for (GetNewsFeedListResult.Elem elem:al_elem){
				if (elem.url != null){
					ImageArrayPagerActivity.urls.add(elem.url);
				}
			}
			Intent intent = new Intent();
			// The page position is passed as a String extra, not an int.
			intent.putExtra("pagePosition", strUnitPosition);
			intent.setClass(mycontext, ImageArrayPagerActivity.class);
			mycontext.startActivity(intent);
		}
	};

	
	private int temp;
	
	//把某条记录中的所有图片都放入放入对应的条目中
	private void putToPushItem(int postion){
		try {
			//有可能已经被处理过了，该值不为空了
			if (al.get(postion).images.size() > 0) {
				return;
			}
			//因为我们为每张图片都设定了标签，以标识其位置，且它们之间又是有序的，所以我们直接用下标去获取即可
			al.get(postion).images.clear();
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView imageView = imageViews.get(i);
				MerchantsPushItem.Image image = new MerchantsPushItem.Image();
				image.imageView = imageView;
				image.url = al.get(postion).elems.get(i).url;
				image.width = imageView.getLayoutParams().width;
				image.height = imageView.getLayoutParams().height;
				al.get(postion).images.add(image);
			}
		} catch (Exception e) {
			//忽略异常
		}

	}
	
	/**
	 * A shared feed (hasRef) logs the referenced feed's formdocid; any other feed logs its own.
	 * stores_id and goods_id stay null on this path.
	 */
	public void saveLoginfo(){
		
		String wfformdocid = null;
		String stores_id=null,goods_id=null;
		LogInformationRequest logInformationRequest = new LogInformationRequest();
		
		if(clickItem.feed.hasRef){
			wfformdocid = clickItem.feed.theFeed.formdocid;
		} else {
			wfformdocid = clickItem.feed.formdocid;
		}
		
		this.initLogInfoRequest(wfformdocid, stores_id, goods_id, logInformationRequest);
		
		//无网络，将记录存入系统数据库Loginfo
		if (!AndroidMethod.isNetworkConnected(mycontext)) {
			saveDb(logInformationRequest);
		}else {
			placeholderFragment.logInformation(logInformationRequest);
		}

	}

	/**
	 * Copies the ids from the request and stamps the current local time; an SQLException is
	 * printed and the record is not stored.
	 */
	private void saveDb(LogInformationRequest logInformationRequest) {
		try {
			stuDao = DatabaseHelperLogInfo.getDatabaseHelper(mycontext).getStudentDao();
			Loginfo mStudent = new Loginfo();
			mStudent.setIMEI(AndroidMethod.getIMEI(mycontext));
			mStudent.setIMSI(AndroidMethod.getIMSI(mycontext));

			mStudent.setStores_id(logInformationRequest.stores_id);
			mStudent.setGoods_id(logInformationRequest.goods_id);
			mStudent.setWfformdocid(logInformationRequest.wfformdocid);
			mStudent.setLocal_log_datetime(CalendarUtil.getDateTimeStr(Calendar.getInstance().getTime()));
			//执行具体的对象的数据添加到数据库的操作
			if (mStudent!=null) {
				stuDao.create(mStudent);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	//填充日志请求的参数
	public void initLogInfoRequest(
			String wfformdocid,String stores_id,String goods_id,
			LogInformationRequest logInformationRequest){
		// Fills the request in place; the device and network fields are read fresh on each call.
		logInformationRequest.wfformdocid = wfformdocid;
		logInformationRequest.goods_id = goods_id;
		logInformationRequest.stores_id = stores_id;
		logInformationRequest.IMEI = AndroidMethod.getIMEI(mycontext);
		logInformationRequest.IMSI = AndroidMethod.getIMSI(mycontext);
		logInformationRequest.network_providers_name = AndroidMethod.getProvidersName(mycontext);
		logInformationRequest.phone_number = AndroidMethod.getNativePhoneNumber(mycontext);
		logInformationRequest.network_type = AndroidMethod.getNetType(mycontext);
	}
	
	//设置相应的图片到指定的View Object中
	public void setBitmapToView(ImageView iv){

			// Any exception here, including one from a null tag, shows the placeholder drawable
			// instead.
			try {
				smallUrl=iv.getTag().toString();
				ImageLoaderFactory.getImageLoader(mycontext).displayImage(smallUrl, iv);
			} catch (Exception e) {
				e.getMessage();
				//加载失败时显示默认图片
				iv.setImageResource(R.drawable.contact_picture_placeholder);
			}
		
	}
	
	//增加图片到BitmapCatch中
	public void addToBitmapCatch(Bitmap bitmap) {
		BitmapCache bitmapCache = BitmapCache.getInstance();
		// n starts at 0, so the first call clears the cache. Slots 0 to 99 are then filled, and
		// the 101st call resets n to 0 and clears the cache again.
		if (n % 100 == 0) {
			n = 0;
			bitmapCache.clearCache();
		}
		bitmapCache.addToCacheBitmapQuery(bitmap, n++);
	}
	
	/**
	 * 异步加载图片并置入容器中
	 *
	 */
	class SetImageToContainerTask extends
			AsyncTask<String, Integer, Bitmap> {

		/**
		 * The caller sets imageView; onPostExecute does nothing with the result.
		 */
		public ImageView imageView;
		Bitmap bitmap;
		
		@Override
		protected Bitmap doInBackground(String... params) {
			String smallUrl = params[0];
			// Fetches only URLs not yet in hm_imageViews and stores each fresh bitmap both there
			// and in BitmapCache; a URL already in the map returns null rather than its bitmap.
			Bitmap bitmap = hm_imageViews.get(smallUrl);
			if (bitmap == null) {
				 bitmap = AndroidMethod.getBitmap(smallUrl);
				 hm_imageViews.put(smallUrl, bitmap);
				 addToBitmapCatch(bitmap);
			
			} else {
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}

	}

	//记录点击的是哪个item 中的哪个控件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the MerchantsPushItem set in getView; keeping it in clickItem lets
			// saveLoginfo read it later.
			clickItem = (MerchantsPushItem) v.getTag();
			switch (v.getId()) {
			
				case R.id.textView_content: {
					//内容简介
					Intent intent = new Intent();
					intent.setClass(mycontext, BusinessActivity.class);
					intent.putExtra("from", "MerchantsPush");
					// The item is handed over through static fields rather than the intent, so
					// BusinessActivity sees whatever was stored last.
					BusinessActivity.PlaceholderFragment.item = clickItem;
					BusinessActivity.merchantsPushItem = clickItem;
					mycontext.startActivity(intent);
					break;
				}
					
				case R.id.ll_toMerchants: {
					//点击logo,直接打开链接
					String stores_url = clickItem.feed.store.stores_url;
					// A null or blank store URL makes the tap do nothing beyond recording
					// clickItem.
					if (stores_url != null && !(stores_url.trim().length() == 0)) 
					{
						temp = temp + 1;
						Intent intent = new Intent();
						intent.setClass(mycontext, WebActivity.class);
						intent.putExtra("from", "MerchantsPush");
						intent.putExtra("url", stores_url);
						mycontext.startActivity(intent);
					}
					break;
				}
					
				default:
					break;
				}
			}
		};
	
	
	
	//持有一个item中的所有元素,ListView根据viewHolder,ConverView,postion进行打印item
	class ViewHolder {
		
		TextView textView_content;
		TextView textView_title;
		TextView textView_author;
		ImageView roundImage_head;
		TextView textView_store;//超市
		ImageView imageView_first;//第一张图片,物品,就是特卖的那个物品
		TextView textView_time;//时间
		TextView tv_eventTitle;
		WebView webview_content;
		LinearLayout ll_toMerchants;//前往商家
		
		/**
		 * Looks up each view once per inflated row, so recycled rows reuse the references;
		 * webview_content is not looked up and stays null.
		 */
		public ViewHolder(View rowView) {
			
			textView_title = (TextView) rowView.findViewById(R.id.textView_title);
			textView_author = (TextView) rowView.findViewById(R.id.textView_author);
			tv_eventTitle = (TextView) rowView.findViewById(R.id.tv_eventTitle);
			textView_store = (TextView) rowView.findViewById(R.id.textView_store);
			textView_time = (TextView) rowView.findViewById(R.id.textView_time);
			roundImage_head = (ImageView) rowView.findViewById(R.id.roundImage_head);
			imageView_first = (ImageView) rowView.findViewById(R.id.imageView_first);
			textView_content = (TextView) rowView.findViewById(R.id.textView_content);
			ll_toMerchants = (LinearLayout) rowView.findViewById(R.id.ll_toMerchants);
		}
	}
}
