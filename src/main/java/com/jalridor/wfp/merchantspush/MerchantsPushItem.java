/*
 * Bundles one feed record with the image data its list row needs: the first image URL the adapter
 * loads, the elements whose URLs feed the image pager, and the Image records putToPushItem builds
 * from those elements.
 */
package com.jalridor.wfp.merchantspush;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalridor.wfp.model.GetNewsFeedListResult;

import java.util.ArrayList;

//当个item项中的内容
public class MerchantsPushItem{

	public GetNewsFeedListResult.Feed feed;//一条数据记录

	public String firstImage; 
	public ArrayList<GetNewsFeedListResult.Elem> elems = new ArrayList<GetNewsFeedListResult.Elem>(); //所涉及的ImageView的直接关联的URL列表(网络的地址)
	public ArrayList<Image> images = new ArrayList<Image>();// 从object中的条目来创建的对应Image对象
	public GetNewsFeedListResult.Elem firstElem;//每条记录的第一张图片的资源
	
	public Boolean isShareContent = false;//True为share,false为维波原文
	
	public int shareNum;//分享的数量
	public int goodNum;//点赞的数量
	public int reviewNum;//评论的数量
	
	public static class Image{

		public Bitmap bitmap;
		public int height;
		public int width;
		public String smallUrl;
		public String url;
		public ImageView imageView;
		public int netWidth;
		public int netHeight;
		
	}
	
}
