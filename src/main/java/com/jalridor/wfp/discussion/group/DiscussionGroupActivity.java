/*
 * Shows a pull-to-refresh list of chat documents for one app id, and can open a single news-feed
 * document in BusinessActivity. onCreate reads the server domain and session id from
 * SessionManager, builds a Retrofit WPService on that domain and calls initData. In initData the
 * flag field chooses between the newest page ("lastChatDocs") and the next page named by the last
 * response's cursor, and results are appended to a DiscussionGroup2Adapter. Separately,
 * doneNewsFeedList fetches one document and initDatafeed turns its loosely typed maps into Feed,
 * Collection1 and Elem objects wrapped in MerchantsPushItem. addToPushItemImages then sizes each
 * picture through the getNewsListScale chain, which shares the theView and myScale fields and
 * writes scaled sizes back into each Elem.
 */
package com.jalridor.wfp.discussion.group;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.chatnew.db.ChatNewListInfo;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.merchantspush.MerchantsPushItem;
import com.jalridor.wfp.merchantspush.MerchantsPushItem.Image;
import com.jalridor.wfp.merchantspush.MyScale;
import com.jalridor.wfp.model.GetNewsFeedListRequest;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfp.model.GetNewsFeedListResult.Collection1;
import com.jalridor.wfp.model.GetNewsFeedListResult.Elem;
import com.jalridor.wfp.model.GetNewsFeedListResult.Feed;
import com.jalridor.wfp.model.GetNewsFeedListResult.TheRefUser;
import com.jalridor.wfp.merchantspush.BusinessActivity;
import com.jalridor.wfp.rest.ChatListNewRequest;
import com.jalridor.wfp.rest.ChatListNewResponse;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscussionGroupActivity extends Activity {
	private View rootView;
	private String endpoint,sessionId,appid,actionbar_name;
	private WPService restService;
	/**
	 * Holds the layout most recently inflated by getNewsListScale; it is used only to read
	 * ImageView layout params, never shown.
	 */
	private View theView;
	private SessionManager session;
	/**
	 * Set by every makeMyScale call and returned by getNewsListImageViewScale, so when no slot
	 * matches or parsing fails, the scale from an earlier call comes back.
	 */
	private MyScale myScale;
	private View mLoginStatusView;
	private ArrayList<Feed> feeds;
	private XListView mListView;
	/**
	 * Paging cursor from the last successful chat list response; null means no further page, and
	 * load-more then sends no request.
	 */
	private ChatListNewResponse.NextEntity next;
	private Handler handler;
	List<ChatNewListInfo> list;
	private DiscussionGroup2Adapter adapter;
	/**
	 * Backing list handed to every DiscussionGroup2Adapter this activity creates.
	 */
	private List<ChatNewListInfo> listtemp = new ArrayList<ChatNewListInfo>();
	private int status = 0, listType;  //0是第一次, 1是刷新, 2是加载更多
	/**
	 * "0" requests the newest documents (first load or refresh), "1" requests the next page
	 * described by next.
	 */
	private String flag = "0";
	/**
	 * Rebuilt by each initDatafeed call and read by doneNewsFeedList right after it; one item per
	 * parsed feed, in response order.
	 */
	private ArrayList<MerchantsPushItem> merchantsPushItems=new ArrayList<MerchantsPushItem>();;
    private int oldListType =-1;
	/**
	 * initData runs whether or not a network is present; the connectivity check only decides
	 * between installing the pull handlers and showing the "no network" toast. endpoint must be
	 * read before the RestAdapter is built, and addToPushItemImages later cuts the same value at
	 * "/site/" to build image URLs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_discussion_group);
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		Intent intent = getIntent();
		appid = intent.getStringExtra("appid");
		actionbar_name =  intent.getStringExtra("actionbar_name");
		mListView = (XListView) findViewById(R.id.xListView_discussion_group);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		title.setText(actionbar_name);
		setActionBar(actionBar);
		initData();
		if (AndroidMethod.isNetworkConnected(this)) // 如果有网络
		{
			setFreshAndLoadMore();
		} else {
			Toast.makeText(this, "没网络！" + " ", Toast.LENGTH_LONG).show();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only the custom action bar's back area is wired to this listener (see setActionBar), and it
	 * closes the activity.
	 */
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Fetches a single feed by document id and hands it to BusinessActivity through its static fields,
	 * not through intent extras.
	 */
	public void doneNewsFeedList(String docid) {
		// call GetNewsFeedList interface
		GetNewsFeedListRequest newsfeedRequest = new GetNewsFeedListRequest();
		// The "docIds" type asks for exactly the listed documents; the list here holds one id.
		newsfeedRequest.setType("docIds");
		List<String> docids = new ArrayList<String>();
		docids.add(docid);
		newsfeedRequest.setDocids(docids);
		restService.getNewsFeedList(sessionId, newsfeedRequest,
				new Callback<GetNewsFeedListResult>() {
					@Override
					public void success(GetNewsFeedListResult result,Response response) {
						feeds = result.feeds;
						// Fills merchantsPushItems synchronously, so the emptiness check below
						// sees this response's parse result.
						initDatafeed(feeds);
						// BusinessActivity reads its static fields instead of intent extras, so
						// they must be set before startActivity; position 0 matches the single
						// item handed over.
						BusinessActivity.clickPostion = 0;
						// Only the first parsed item is shown. An empty result shows the
						// load failure message instead.
						if (merchantsPushItems.isEmpty()) {
							Toast.makeText(DiscussionGroupActivity.this,
									"加载失败！" + " ", Toast.LENGTH_LONG).show();
							return;
						}
						BusinessActivity.merchantsPushItem=merchantsPushItems.get(0);
						// hasRef is set only by initDatafeed's forwarded-post branch, so
						// isShareContent marks a forwarded post.
						if(BusinessActivity.merchantsPushItem.feed.hasRef){
							BusinessActivity.merchantsPushItem.isShareContent=true;
						}else{
							BusinessActivity.merchantsPushItem.isShareContent=false;
						}
						// 打开BusinessActivity
						Intent intent = new Intent();
						intent.setClass(DiscussionGroupActivity.this, BusinessActivity.class);
						startActivity(intent);
					}
					@Override
					public void failure(RetrofitError retrofitError) {
						Toast.makeText(DiscussionGroupActivity.this,
								"加载失败！" + " ", Toast.LENGTH_LONG).show();
					}
		});
	}
	
	
	/**
	 * Clears merchantsPushItems and rebuilds it with one item per feed. Each collection and
	 * picture element is copied field by field from its map, with a key copied only when its value
	 * is non-null, so absent keys keep the model's defaults. Any exception stops parsing silently
	 * and keeps the items already added.
	 */
	private void initDatafeed(ArrayList<Feed> feeds2) {
		try {
			Bitmap bitmap = null;
			merchantsPushItems.clear();
			for (Feed feed : feeds2) {
				for (Object o : feed.collections) {
					// Each collection arrives as an untyped map; toString is applied to whatever
					// object the map holds.
					HashMap<String, Object> collectionHaspMap = (HashMap<String, Object>) o;
					Collection1 collection = new Collection1();
					if (collectionHaspMap.get("collect_id") != null) {
						collection.collect_id = collectionHaspMap.get("collect_id").toString();
					}
					if (collectionHaspMap.get("col_subject") != null) {
						collection.col_subject = collectionHaspMap.get("col_subject").toString();
					}
					if (collectionHaspMap.get("col_body") != null) {
						collection.col_body = collectionHaspMap.get("col_body").toString();
					}
					if (collectionHaspMap.get("to_ref_url") != null) {
						collection.to_ref_url = collectionHaspMap.get("to_ref_url").toString();
					}
					if (collectionHaspMap.get("col_body") != null) {
						collection.col_body = collectionHaspMap.get("col_body").toString();
					}
					if (collectionHaspMap.get("enterdate") != null) {
						collection.enterdate = collectionHaspMap.get("enterdate").toString();
					}
					Object elems = collectionHaspMap.get("elems");
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> aElems = (ArrayList<HashMap<String, Object>>) elems;
					for (Object oElems : aElems) {
						LinkedTreeMap<String, Object> picHaspMap = (LinkedTreeMap<String, Object>) oElems;
						Elem elem = new Elem();
						if (picHaspMap.get("id") != null) {
							elem.id = picHaspMap.get("id").toString();
						}
						if (picHaspMap.get("collect_id") != null) {
							elem.collect_id = picHaspMap.get("collect_id").toString();
						}
						if (picHaspMap.get("sortorder") != null) {
							elem.sortorder = picHaspMap.get("sortorder").toString();
						}
						if (picHaspMap.get("creatoruserid") != null) {
							elem.creatoruserid = picHaspMap.get("creatoruserid").toString();
						}
						if (picHaspMap.get("subject") != null) {
							elem.subject = picHaspMap.get("subject").toString();
						}
						if (picHaspMap.get("messagebody") != null) {
							elem.messagebody = picHaspMap.get("messagebody").toString();
						}
						if (picHaspMap.get("wfemltableid") != null) {
							elem.wfemltableid = picHaspMap.get("wfemltableid").toString();
						}
						if (picHaspMap.get("geoloc") != null) {
							elem.geoloc = picHaspMap.get("geoloc").toString();
						}
						if (picHaspMap.get("geoname") != null) {
							elem.geoname = picHaspMap.get("geoname").toString();
						}
						if (picHaspMap.get("enterdate") != null) {
							elem.enterdate = picHaspMap.get("enterdate").toString();
						}
						if (picHaspMap.get("deleted") != null) {
							elem.deleted = picHaspMap.get("deleted").toString();
						}
						if (picHaspMap.get("wffilename") != null) {
							elem.wffilename = picHaspMap.get("wffilename").toString();
						}
						if (picHaspMap.get("wfextension") != null) {
							elem.wfextension = picHaspMap.get("wfextension").toString();
						}
						if (picHaspMap.get("wfsize") != null) {
							elem.wfsize = picHaspMap.get("wfsize").toString();
						}
						if (picHaspMap.get("url") != null) {
							elem.url = picHaspMap.get("url").toString();
						}

						if (picHaspMap.get("picwidth") != null) {
							// Picture sizes arrive as Double; Math.round plus "" turns 640.0 into
							// "640", which getNewsListImageViewScale can later parse with
							// Integer.valueOf.
							elem.picwidth = Math.round((Double) picHaspMap.get("picwidth")) + "";
						}

						if (picHaspMap.get("picheight") != null) {
							elem.picheight = Math.round((Double) picHaspMap.get("picheight"))  + "";
						}
						
						collection.elems.add(elem);
					}

					// Collections are appended to the feed's own feed_collections, which
					// addToPushItemImages walks.
					feed.feed_collections.add(collection);
				}
				MerchantsPushItem merchantsPushItem = new MerchantsPushItem();
				// An empty Ref_feed marks an original post, shown with its own data and pictures.
				if (feed.Ref_feed.size() == 0) {   //原文
					merchantsPushItem.feed = feed;
					addToPushItemImages(bitmap, feed, merchantsPushItem);
				} else { //转发类
					// Forwarded post: a new Feed stands for the referenced original. The
					// forwarding post's own header goes into theFeed.theFeed, while theFeed's
					// top-level fields and collections come from the Ref_feed map.
					Feed theFeed = new Feed();
					theFeed.hasRef = true;
					theFeed.theFeed.formdocid = feed.formdocid;
					theFeed.theFeed.sender_name = feed.sender_name;
					theFeed.theFeed.sender_pic = feed.sender_pic;
					theFeed.theFeed.senderid = feed.senderid;
					theFeed.theFeed.isLiked = feed.isLiked;
					theFeed.theFeed.formtypeid = feed.formtypeid;
					theFeed.theFeed.msubject= feed.msubject;
					theFeed.theFeed.message_body = feed.message_body;
					theFeed.theFeed.commentCount = feed.commentCount;
					theFeed.theFeed.likeCount = feed.likeCount;
					theFeed.theFeed.last_save_date = feed.last_save_date;
					theFeed.theFeed.UserIntField4 = feed.UserIntField4;
					theFeed.theFeed.UserIntField5 = feed.UserIntField5;
					theFeed.theFeed.loc_shopname = feed.loc_shopname;
					theFeed.theFeed.loc_locname = feed.loc_locname;
					if (feed.Ref_feed.get("formdocid") != null) {
						theFeed.formdocid = feed.Ref_feed.get("formdocid").toString();
					}
					if (feed.Ref_feed.get("senderid") != null) {
						theFeed.senderid = feed.Ref_feed.get("senderid").toString();
					}
					if (feed.Ref_feed.get("loc_shopname") != null) {
						theFeed.loc_shopname = feed.Ref_feed.get("loc_shopname").toString();
					}
					if (feed.Ref_feed.get("loc_locname") != null) {
						theFeed.loc_locname = feed.Ref_feed.get("loc_locname").toString();
					}
					
					if (feed.Ref_feed.get("changedate") != null) {
						theFeed.changedate = feed.Ref_feed.get("changedate").toString();
					}
					if (feed.Ref_feed.get("msubject") != null) {
						theFeed.msubject = feed.Ref_feed.get("msubject").toString();
						if(theFeed.msubject.equals("Working")){
							
						}
					}
					if (feed.Ref_feed.get("message_body") != null) {
						theFeed.message_body = feed.Ref_feed.get("message_body").toString();
					}
					if (feed.Ref_feed.get("last_save_date") != null) {
						theFeed.last_save_date = feed.Ref_feed.get("last_save_date").toString();
					}
					if (feed.Ref_feed.get("UserVarcharField1") != null) {
						theFeed.UserVarcharField1 = feed.Ref_feed.get("UserVarcharField1").toString();
					}
					if (feed.Ref_feed.get("UserIntField4") != null) {
						theFeed.UserIntField4 = feed.Ref_feed.get("UserIntField4").toString();
					}
					if (feed.Ref_feed.get("sender_name") != null) {
						theFeed.sender_name = feed.Ref_feed.get("sender_name").toString();
					}
					if (feed.Ref_feed.get("sender_pic") != null) {
						theFeed.sender_pic = feed.Ref_feed.get("sender_pic").toString();
					}
					// The referenced post's collections are parsed like the outer ones; the raw
					// lists are also kept on the outer feed as Ref_collections and Ref_elems.
					if (feed.Ref_feed.get("collections") != null) {
						feed.Ref_collections = (ArrayList) feed.Ref_feed.get("collections");
						for (Object o : feed.Ref_collections) {
							LinkedTreeMap<String, Object> refCollectionsHaspMap = (LinkedTreeMap<String, Object>) o;
							Collection1 collection1 = new Collection1();
							if (refCollectionsHaspMap.get("collect_id") != null) {
								collection1.collect_id = refCollectionsHaspMap.get("collect_id").toString();
							}
							if (refCollectionsHaspMap.get("col_subject") != null) {
								collection1.col_subject = refCollectionsHaspMap.get("col_subject").toString();
							}
							if (refCollectionsHaspMap.get("to_ref_url") != null) {
								collection1.to_ref_url = refCollectionsHaspMap.get("to_ref_url").toString();
							}
							if (refCollectionsHaspMap.get("enterdate") != null) {
								collection1.enterdate = refCollectionsHaspMap.get("enterdate").toString();
							}
							if (refCollectionsHaspMap.get("elems") != null) {
								// Ref_elems is overwritten for each referenced collection, so
								// afterwards it holds only the last collection's raw elements.
								feed.Ref_elems = (ArrayList) refCollectionsHaspMap.get("elems");
								for (Object refElems : feed.Ref_elems) {
									LinkedTreeMap<String, Object> refElemsHaspMap = (LinkedTreeMap<String, Object>) refElems;
									Elem refElem = new Elem();

									if (refElemsHaspMap.get("id") != null) {
										refElem.id = refElemsHaspMap.get("id").toString();
									}
									if (refElemsHaspMap.get("collect_id") != null) {
										refElem.collect_id = refElemsHaspMap.get("collect_id").toString();
									}
									if (refElemsHaspMap.get("sortorder") != null) {
										refElem.sortorder = refElemsHaspMap.get("sortorder").toString();
									}
									if (refElemsHaspMap.get("creatoruserid") != null) {
										refElem.creatoruserid = refElemsHaspMap.get("creatoruserid").toString();
									}
									if (refElemsHaspMap.get("subject") != null) {
										refElem.subject = refElemsHaspMap.get("subject").toString();
									}
									if (refElemsHaspMap.get("messagebody") != null) {
										refElem.messagebody = refElemsHaspMap.get("messagebody").toString();
									}
									if (refElemsHaspMap.get("wfemltableid") != null) {
										refElem.wfemltableid = refElemsHaspMap.get("wfemltableid").toString();
									}
									if (refElemsHaspMap.get("geoloc") != null) {
										refElem.geoloc = refElemsHaspMap.get("geoloc").toString();
									}
									if (refElemsHaspMap.get("geoname") != null) {
										refElem.geoname = refElemsHaspMap.get("geoname").toString();
									}
									if (refElemsHaspMap.get("enterdate") != null) {
										refElem.enterdate = refElemsHaspMap.get("enterdate").toString();
									}
									if (refElemsHaspMap.get("deleted") != null) {
										refElem.deleted = refElemsHaspMap.get("deleted").toString();
									}
									if (refElemsHaspMap.get("wffilename") != null) {
										refElem.wffilename = refElemsHaspMap.get("wffilename").toString();
									}
									if (refElemsHaspMap.get("wfextension") != null) {
										refElem.wfextension = refElemsHaspMap.get("wfextension").toString();
									}
									if (refElemsHaspMap.get("wfsize") != null) {
										refElem.wfsize = refElemsHaspMap.get("wfsize").toString();
									}

									if (refElemsHaspMap.get("url") != null) {
										refElem.url = refElemsHaspMap.get("url").toString();
									}

									if (refElemsHaspMap.get("picwidth") != null) {
										refElem.picwidth = Math.round((Double) refElemsHaspMap.get("picwidth")) + "";
									}

									if (refElemsHaspMap.get("picheight") != null) {
										refElem.picheight = Math.round((Double) refElemsHaspMap.get("picheight")) + "";
									}
									collection1.elems.add(refElem);
								}
							}

							theFeed.feed_collections.add(collection1);
						}
					}

					merchantsPushItem.feed = theFeed;
					// Images for a forwarded post are sized and addressed from the referenced
					// post's pictures.
					addToPushItemImages(bitmap, theFeed, merchantsPushItem);
				}

				// The referenced user's name and picture go onto whichever feed the item shows,
				// original or theFeed.
				if(feed.Ref_user!=null){
					TheRefUser user=new TheRefUser();
					if (feed.Ref_user.get("viewUserName") != null) {
						user.viewUserName= feed.Ref_user.get("viewUserName").toString();
					}
					if (feed.Ref_user.get("profile_pic") != null) {
						user.profile_pic= feed.Ref_user.get("profile_pic").toString();
					}
					merchantsPushItem.feed.theRefUser=user;
				}
				merchantsPushItems.add(merchantsPushItem);
			} 
			return;
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Cuts the string at the first ".0", so "640.0" becomes "640" but "3.05" becomes "3"; a string
	 * without ".0" comes back unchanged.
	 */
	private String delZero(String value) {
		if (value.contains(".0")) {
			value = value.substring(0, value.indexOf(".0"));
		}
		return value;
	}
	
	/**
	 * Every element is added to merchantItem.elems, but only elements that get a scale also get an
	 * Image. position counts from 1 and restarts for each collection; together with the
	 * collection's element count it picks the layout and slot used for sizing.
	 */
	private void addToPushItemImages(Bitmap bitmap, Feed feed, MerchantsPushItem merchantItem) {
		for (Collection1 collection : feed.feed_collections) {
			int elemsNum = collection.elems.size();
			int position = 0;
			for (Elem elem : collection.elems) {
				position++;
				merchantItem.elems.add(elem);
				String url = elem.url;
				MyScale theScale = getContainerScale(elemsNum, position, listType, elem);
				if (theScale != null) {
					// The id is everything after the first "id=" in the element URL.
					int idIndex = url.indexOf("id=") + 3;
					String id = url.substring(idIndex);
					url = url + "&width=" + theScale.width;
					String urlCommonPart = endpoint;
					// Keeps the endpoint prefix before "/site/" and appends the image path, so id
					// "42" at 300x200 gives
					// ".../estores/Store/public/img/id/42/width/300/height/200/type/1".
					urlCommonPart = urlCommonPart.substring(0,urlCommonPart.indexOf("/site/"));
					urlCommonPart = urlCommonPart + "/estores/Store/public/img/id/";
					// A collection with one picture asks for type 1; a collection with several
					// asks for type 3.
					if (elemsNum == 1) // 单个图片
					{
						url = urlCommonPart + id + "/width/" + theScale.width
								+ "/height/" + theScale.height + "/type/1";
					} else // 多个图片
					{
						url = urlCommonPart + id + "/width/" + theScale.width
								+ "/height/" + theScale.height + "/type/3";
					}
					elem.smallUrl = url;
					Image image = new Image();
					// initDatafeed always passes a null bitmap, so each Image starts with only its
					// smallUrl.
					image.bitmap = bitmap;
					image.smallUrl = url;
					merchantItem.images.add(image);
				}
			}
		}
	}
	
	/**
	 * Starts the lookup with a null scale, so a zero or negative image count yields null and
	 * addToPushItemImages skips that element.
	 */
	private MyScale getContainerScale(int imageCount, int position, int listType,Elem elem  ) {
		MyScale myScale = null;
		myScale = getNewsListScale(imageCount, position, myScale,elem);

		return myScale;
	}
	
	/**
	 * Picks a template by picture count: 1 uses the single layout, exactly 4 uses the four-slot
	 * layout, and any other count (2, 3, 5 and up) uses the nine-slot layout.
	 */
	public  MyScale getNewsListScale( int imgNum, int position,
			MyScale myScale, Elem elem) {
		if (imgNum <= 0) {
			return myScale;
		}

		switch (imgNum) {
		case 1:
			// Inflated with no parent and stored in theView; a fresh copy is inflated for every
			// element sized.
			theView = View.inflate(this,
					R.layout.newslist_groupimg_item1, null);
			break;
		case 4:
			theView = View.inflate(this, R.layout.newslist_groupimg_item4,
					null);
			break;
		default:
			theView = View.inflate(this, R.layout.newslist_groupimg_item9,
					null);
			break;
		}

		myScale = getNewsListImageViewScale(theView, imgNum, position, elem);
		return myScale;
	}
	
	/**
	 * Works out the display size of one picture, writes it back into elem and applies it to the
	 * ImageView for that position in theView. The sizing bound is half the screen: a px to dp to
	 * px round trip of half the device width or height, so about 540 x 960 px on a 1080 x 1920
	 * screen.
	 */
	public  MyScale getNewsListImageViewScale(View theView, int imgNum,
			int position, Elem elem) {
		int screenWidth = AndroidMethod.px2dip(this, CommonField.deviceWidth);
		int intDeviceWidth = CommonField.deviceWidth;

		int calDeviceWidth = screenWidth / 2;

		int calDeviceWidthPixel = AndroidMethod.dip2px(this, calDeviceWidth);
		
		int screenHeight = AndroidMethod.px2dip(this, CommonField.deviceHeight);
		int intDeviceHeight = CommonField.deviceHeight;
		int calDeviceHeight = screenHeight / 2;
		
		int calDeviceHeightPixel = AndroidMethod.dip2px(this, calDeviceHeight);

		int width = 0;
		int height = 0;

		try {
			// picwidth and picheight must be integer strings; anything else throws, and the catch
			// below returns the myScale field unchanged.
			int intWidth = Integer.valueOf(elem.picwidth);
			int intHeight = Integer.valueOf(elem.picheight);
			double w = intWidth;
			double h = intHeight;
			if (imgNum == 1) // 单图超过半屏时等比缩小
			{
				int type = 0;// 横
				// Type 0 is landscape and is bounded by half the screen width; types 1 (portrait)
				// and 2 (square) are bounded by half the screen height.
				if (intWidth > intHeight) // 横
				{
					type = 0;
				} else if (intWidth < intHeight) // 竖
				{
					type = 1;
				} else {
					type = 2; // 方
				}
				if (type == 0)//
				{
					if (intWidth <= calDeviceWidthPixel) {
						width = intWidth;
						height = intHeight;
					} else {
						// Example: 1200 x 800 with a 540 px bound gives scale 0.45, so 540 x 360;
						// a picture within the bound keeps its own size.
						double scale = calDeviceWidthPixel / w;
						width = calDeviceWidthPixel;
						double newHeight = h * scale;
						height = (int) newHeight;
					}
				}
				if (type >= 1) //
				{
					if (intHeight <= calDeviceHeightPixel) {
						width = intWidth;
						height = intHeight;
					} else {
						// Example: 600 x 1500 with a 960 px bound gives scale 0.64, so 384 x 960;
						// the cast truncates fractions.
						double scale = calDeviceHeightPixel / h;
						height = calDeviceHeightPixel;
						double newWidth = w * scale;
						width = (int) newWidth;
					}
				}
			} else if (imgNum > 1) {
				// Multi-picture cells are squares of a quarter screen width, e.g. 270 x 270 on a
				// 1080 px screen, whatever the source size.
				width = calDeviceWidthPixel / 2;
				height = width;
			}

			// The element's size is replaced by the display size, so a later pass over the same
			// Elem starts from the scaled values.
			elem.picheight =String.valueOf(height);
			elem.picwidth =String.valueOf(width);

			switch (imgNum) {
			case 1: {
				ImageView imageView_1 = (ImageView) theView
						.findViewById(R.id.imageView_1);

				// A single-picture layout has one slot, so only position 1 produces a scale.
				if (position == 1) {
					try {
						myScale = makeMyScale( imageView_1, width, height);

					} catch (Exception ex) {
						ex.getMessage();
					}
				}

				break;
			}
			case 4: {
				ImageView imageView_1 = (ImageView) theView
						.findViewById(R.id.imageView_1);
				ImageView imageView_2 = (ImageView) theView
						.findViewById(R.id.imageView_2);
				ImageView imageView_3 = (ImageView) theView
						.findViewById(R.id.imageView_3);
				ImageView imageView_4 = (ImageView) theView
						.findViewById(R.id.imageView_4);

				if (position == 1) {
					myScale = makeMyScale( imageView_1, width, height);
				}
				if (position == 2) {
					myScale = makeMyScale( imageView_2, width, height);
				}
				if (position == 3) {
					myScale = makeMyScale( imageView_3, width, height);
				}
				if (position == 4) {
					myScale = makeMyScale( imageView_4, width, height);
				}

				break;
			}
			default: {
				ImageView imageView_1 = (ImageView) theView
						.findViewById(R.id.imageView_1);
				ImageView imageView_2 = (ImageView) theView
						.findViewById(R.id.imageView_2);
				ImageView imageView_3 = (ImageView) theView
						.findViewById(R.id.imageView_3);
				ImageView imageView_4 = (ImageView) theView
						.findViewById(R.id.imageView_4);
				ImageView imageView_5 = (ImageView) theView
						.findViewById(R.id.imageView_5);
				ImageView imageView_6 = (ImageView) theView
						.findViewById(R.id.imageView_6);
				ImageView imageView_7 = (ImageView) theView
						.findViewById(R.id.imageView_7);
				ImageView imageView_8 = (ImageView) theView
						.findViewById(R.id.imageView_8);
				ImageView imageView_9 = (ImageView) theView
						.findViewById(R.id.imageView_9);

				// Positions above 9 match no slot, and the myScale field from an earlier element
				// is returned.
				if (position == 1) {
					myScale = makeMyScale( imageView_1, width, height);
				}
				if (position == 2) {
					myScale = makeMyScale( imageView_2, width, height);
				}
				if (position == 3) {
					myScale = makeMyScale( imageView_3, width, height);
				}
				if (position == 4) {
					myScale = makeMyScale( imageView_4, width, height);
				}
				if (position == 5) {
					myScale = makeMyScale( imageView_5, width, height);
				}
				if (position == 6) {
					myScale = makeMyScale( imageView_6, width, height);
				}
				if (position == 7) {
					myScale = makeMyScale( imageView_7, width, height);
				}
				if (position == 8) {
					myScale = makeMyScale( imageView_8, width, height);
				}
				if (position == 9) {
					myScale = makeMyScale( imageView_9, width, height);
				}

				break;
			}
			}
		} catch (Exception ex) {

		}

		// This is the activity's myScale field, not a value local to this call.
		return myScale;
	}
	
	/**
	 * The ImageView's layout params must be LinearLayout.LayoutParams; they are resized in place
	 * and a new MyScale is stored in the field and returned.
	 */
	private MyScale makeMyScale(ImageView currentImageView, int width, int height) {
		android.widget.LinearLayout.LayoutParams columnParams = (android.widget.LinearLayout.LayoutParams) currentImageView
				.getLayoutParams();
		columnParams.width = width;
		columnParams.height = height;

		myScale = new MyScale(columnParams.width, columnParams.height);

		return myScale;
	}
	
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	/**
	 * Both pull actions wait 3000 ms on the main-thread Handler before requesting. stopRefresh and
	 * stopLoadMore run right after the request is sent, not when its response arrives.
	 */
	private void setFreshAndLoadMore() {
		handler = new Handler();
		mListView.setPullLoadEnable(true); // true: 加载更多可用
		mListView.setPullRefreshEnable(true); // true: 刷新可用
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Refresh reloads the first page; status 1 keeps the loading gif hidden,
						// and clearing the adapter makes the next response install a new one
						// through the empty-adapter branch.
						flag = "0";
						status = 1;
						if (adapter != null) {
							adapter.clear();
						}
						initData();
						mListView.stopRefresh();
					}
				}, 3000);

			}

			@Override
			public void onLoadMore() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Load-more asks for the page after the current cursor and appends it to
						// the existing adapter.
						flag = "1";
						status = 2;
						initData();
						mListView.stopLoadMore();
					}
				}, 3000);
			}
		});
	}

	/**
	 * Builds the chat list request from flag; status only decides whether the loading gif is
	 * shown.
	 */
	private void initData() {
		// Only the very first load shows the gif; refresh and load-more rely on the list's own
		// indicators.
		if (status == 0) {
			// 控制gif的显隐
			AndroidMethod.doGifView(rootView, true);
		}

		ChatListNewRequest chatListNewRequest = new ChatListNewRequest();
		if (flag.equals("0")) { // init或者刷新
			// The newest-documents request carries an empty docIds array with listType
			// "lastChatDocs".
			String[] arr = new String[0];
			chatListNewRequest.setDocIds(arr);
			chatListNewRequest.setListType("lastChatDocs");
			chatListNewRequest.setAppid(appid);
			doneInterfaceGetDocsChatList(chatListNewRequest);
		} else if (flag.equals("1")) { // 下一页
			// With no cursor from the last response, load-more sends nothing and the list stays as
			// it is.
			if (next != null) {
				chatListNewRequest.setItemsIndexMin(next.getItemsIndexMin());
				chatListNewRequest.setItemsLimit(next.getItemsLimit());
				chatListNewRequest.setSearch_id_user(next.getSearch_id_user());
				chatListNewRequest.setSearch_type(next.getSearch_type());
				chatListNewRequest.setAppid(appid);
				doneInterfaceGetDocsChatList(chatListNewRequest);
			}
		}
	}

	/**
	 * On a successful response, appends the returned documents to the list and stores the
	 * next-page cursor.
	 */
	private void doneInterfaceGetDocsChatList(ChatListNewRequest chatListNewRequest) {
		// call interface
		restService.getChatNewList(sessionId, chatListNewRequest,
				new Callback<ChatListNewResponse>() {
					@Override
					public void success(ChatListNewResponse result, Response response) {
						if (result.isSuccess()) {
							list = result.getOther().getList();
							// A new adapter over listtemp is created when none exists or the
							// current one is empty, as after a refresh.
							if (adapter == null) {
								adapter = new DiscussionGroup2Adapter(
								                DiscussionGroupActivity.this, listtemp);
								mListView.setAdapter(adapter);
							} else if (adapter.getCount() == 0) {
								adapter = new DiscussionGroup2Adapter(
						                DiscussionGroupActivity.this, listtemp);
								mListView.setAdapter(adapter);
							}

							// A null or empty page leaves the adapter untouched.
							if (list != null && list.size() > 0) {
								adapter.addAll(list);
								adapter.notifyDataSetChanged();
							}

							// next is replaced on every successful response; null switches the
							// footer to the no-more-records state.
							next = result.getNext();
							if (next != null) { // 如果还有下一页，显示正在加载更多...，否则显示没有更多记录！
								mListView.setFootViewStatus(true);
							} else {
								mListView.setFootViewStatus(false);
							}
							// The gif is hidden here only when isSuccess() is true; a response
							// with isSuccess() false leaves it as it was.
							AndroidMethod.doGifView(rootView, false);
						}

					}

					@Override
					public void failure(RetrofitError retrofitError) {
						AndroidMethod.doGifView(rootView, false);
					}
				});
	}
}
