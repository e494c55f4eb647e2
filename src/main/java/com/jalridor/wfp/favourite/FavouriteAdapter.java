/*
 * Binds a list of Favourite records to swipeable rows and picks, for each row, which icon view and
 * which text fields are shown from its type: "good", "feed", or anything else. generateView builds
 * a row once and wires its menu area to pass the tagged record to the hosting FavouriteActivity's
 * delInterface and then close the swipe. fillValues runs on every bind and refreshes the tag,
 * image and texts. The list field is read by getCount and by the menu click and is replaced by
 * updateListView, so a swap changes what both of them see.
 */
package com.jalridor.wfp.favourite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfpapk.R;
import com.xiawenquan.demo.image.ImageLoader;

import java.util.List;

public class FavouriteAdapter extends BaseSwipeAdapter<Favourite> {

	 LayoutInflater inflater;
	 /**
	  * One loader per adapter; fillValues sends each row's icon to whichever image view it made
	  * visible.
	  */
	 private ImageLoader imageLoader;
	 /**
	  * Kept here as well as given to the base adapter; getCount and the menu click read this
	  * reference.
	  */
	 List<Favourite> list;
	 Context context;
	
	public FavouriteAdapter(Context context, List<Favourite> list) {
		super(context, R.layout.favourite_item, list);
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		if(imageLoader == null){
    		imageLoader = new ImageLoader(context);
    	}
	}
	
	/**
	 * Takes the given list reference as is and asks the view to redraw, so later changes to that
	 * list show on the next redraw.
	 */
	public void updateListView(List<Favourite> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Counts from the list field, so a null list passed in throws here.
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when earlier items are removed.
		return position;
	}
	
	@Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

	@Override
    public View generateView(final int position, ViewGroup parent) {
		// Each call inflates a fresh row, and the listeners below capture this row's own swipe
		// layout.
		final View v = LayoutInflater.from(context).inflate(R.layout.favourite_item, parent, false);
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
        });

        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });

        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// This cast throws if the adapter was built with any context other than a
            	// FavouriteActivity.
            	FavouriteActivity fa = (FavouriteActivity) context;
            	// the row shown now, set by fillValues on each bind
            	fa.delInterface(list.get((Integer) view.getTag()));
            	
            	// The row is closed after delInterface returns, so it slides back even if the
            	// record stays in the list.
            	swipeLayout.close();
            }
        });

        return v;
    }

	@Override
	public void fillValues(int position, View convertView) {
		// The tag is set before anything else so that the menu click always reads the position
		// this view shows now.
		convertView.findViewById(R.id.ll_menu).setTag(position);
		Favourite doc = getItem(position);
		RoundImageView favourite_icon = (RoundImageView) convertView.findViewById(R.id.favourite_icon);
		ImageView favourite_icon_goods = (ImageView) convertView.findViewById(R.id.favourite_icon_goods);
		ImageView favourite_icon_feed = (ImageView) convertView.findViewById(R.id.favourite_icon_feed);
		TextView item_title = (TextView) convertView.findViewById(R.id.item_title);
		TextView item_content = (TextView) convertView.findViewById(R.id.item_content);
		TextView item_dong_time = (TextView) convertView.findViewById(R.id.item_dong_time);
		TextView item_good_faxing = (TextView) convertView.findViewById(R.id.item_good_faxing);
		
		String icon = doc.getIconUrl();
		// Every branch below calls equals on type, so a null type throws.
		String type = doc.getType();
		
		//这是显示图标的条件隐藏
		if(type.equals("good")){
			favourite_icon_goods.setVisibility(View.VISIBLE);
			item_good_faxing.setVisibility(View.VISIBLE);
			favourite_icon.setVisibility(View.GONE);
			item_dong_time.setVisibility(View.GONE);
			favourite_icon_feed.setVisibility(View.GONE);
		}else if(type.equals("feed")){
			favourite_icon_goods.setVisibility(View.GONE);
			item_good_faxing.setVisibility(View.GONE);
			favourite_icon.setVisibility(View.GONE);
			item_dong_time.setVisibility(View.VISIBLE);
			favourite_icon_feed.setVisibility(View.VISIBLE);
		}else{
			// Any type other than good or feed, including an empty one, shows the round icon.
			favourite_icon.setVisibility(View.VISIBLE);
			favourite_icon_goods.setVisibility(View.GONE);
			item_good_faxing.setVisibility(View.GONE);
			item_dong_time.setVisibility(View.GONE);
			favourite_icon_feed.setVisibility(View.GONE);
		}
		// An icon address that contains id=& is treated as missing, and null goes to the loader.
		if(icon!=null && icon.contains("id=&"))
			icon = null;
		if(type.equals("good")){
			imageLoader.displayImage(icon, favourite_icon_goods);//显示图片的地址
		}
		else if(type.equals("feed"))
		{
			imageLoader.displayImage(icon, favourite_icon_feed);//显示图片的地址
		}
		else{
			imageLoader.displayImage(icon, favourite_icon);//显示图片的地址
		}
		String name = doc.getName();
		if(name!= null && name.length()>0)
		{
			// Names longer than 20 characters become the first 18 plus three dots; a 25-character
			// name shows as 21, while a 20-character name stays whole.
			if(name.length()>20)
				name = name.substring(0, 18)+"...";
		}
		item_title.setText(name);//显示姓名
		
		String content = doc.getPriceOrMark();//显示多少钱
		if(type.equals("good"))//这是商品显示多少钱
		{
			// Prices for goods get a currency-sign prefix; a null or empty price leaves the text
			// blank.
			if(content != null && content.length()>0)
				item_content.setText("￥"+content);
			else
				item_content.setText("");
			item_content.setTextColor(Color.rgb(229, 165, 104));
		}else{
			if(content != null && content.length()>0)
				if(content.length()>16)
				{
					// For non-good rows, content over 16 characters becomes the first 14 plus
					// dots, so 30 characters show as 17.
					content = content.substring(0, 14)+"...";
				}
			item_content.setText(content);
			item_content.setTextColor(Color.rgb(149, 149, 149));
		}
		String feed_time = doc.getFeed_time();
		if(type.equals("feed"))//显示时间
		{
			if(feed_time != null && feed_time.length()>0)
			{
				// If parsing fails, the exception is printed and the time text is left as it was.
				try {
					item_dong_time.setText(AndroidMethod.getTimeStr(feed_time));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
