/*
 * One page of news feeds with paging fields and a Next record, where each Feed carries raw
 * response maps alongside typed holders. A new Feed already owns an empty collections list, an
 * empty feed_collections list and fresh TheFeed, Store and TheRefUser objects, so these can be
 * filled without null checks. Ref_collections, Ref_elems and the raw maps start null. Collection1
 * groups Elem items, and each Elem describes one stored file with its size, name, extension and
 * picture dimensions.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;
import java.util.HashMap;

public class GetNewsFeedListResult {
	public ArrayList<Feed> feeds;
	public String itemIndexMin;
	public String itemIndexMax;
	public String itemCount;
	public String message;
	public Boolean isSuccess;
	public String loadMore;
	public Next next;

	public static class Feed {
		public String senderid;
		public String msubject;
		public String message_body;
		public String actiontoken;
		public String formtypeid;
		public String formdocid;
		public String last_save_date;
		public String sender_name;
		public String sender_pic;
		public HashMap<String, Object> Ref_feed;
		public HashMap<String, Object> Ref_user;
		public String loc_shopname;
		public String loc_locname;
		public String mbextract;

		public Boolean hasRef = false;
		public String changedate;
		public String commentCount;
		public String likeCount;
		public Boolean isLiked;
		/**
		 * Created empty, so code can add to it right away.
		 */
		public ArrayList<HashMap<String, Object>> collections = new ArrayList<HashMap<String, Object>>();
		/**
		 * Two levels of lists of maps, null until assigned.
		 */
		public ArrayList<ArrayList<HashMap<String, Object>>> Ref_collections;
		public ArrayList<HashMap<String, Object>> Ref_elems;
		public String UserVarcharField1;
		public String UserVarcharField2;
		public String UserVarcharField3;
		public String UserIntField4;
		public String UserIntField5;

		/**
		 * Holds Collection1 objects and starts empty, while collections holds raw maps.
		 */
		public ArrayList<Collection1> feed_collections = new ArrayList<Collection1>();

		/**
		 * These three holders are created with each Feed, so no two Feeds share an instance.
		 */
		public TheFeed theFeed = new TheFeed();
		public Store store = new Store();
		public TheRefUser theRefUser = new TheRefUser();

	}

	public static class Next {
		public String itemsIndexMin;
		public String itemsLimit;
		public String type;
		public String id_user;
	}

	public static class Collection1 {
		public String UserIntField2;
		public String UserIntField3;

		public String collect_id;
		public String col_subject;
		public String col_body;
		public String enterdate;
		public String to_ref_url;
		public String wfemltableid;
		public String message_body;

		public ArrayList<Elem> elems = new ArrayList<Elem>();
		/**
		 * Not initialized, so firstElem stays null until set, even when elems has entries.
		 */
		public Elem firstElem;
	}

	public static class Elem {
		public String id;
		public String geoloc;
		public String geoname;
		public String wfsize;
		public String sortorder;
		public String wffilename;
		public String wfextension;
		public String messagebody;
		public String subject;
		public String creatoruserid;
		public String enterdate;
		public String url;
		public String deleted;
		public String collect_id;
		/**
		 * Picture width and height are strings, so layout code must parse them before scaling.
		 */
		public String picwidth;
		public String picheight;
		public String wfemltableid;

		/**
		 * This field is absent from the Elem type in GetNewsFeedResult and is null until assigned.
		 */
		public String smallUrl;
	}

	public static class TheFeed {
		public String senderid;
		public String msubject;
		public String message_body;
		public String actiontoken;
		public String formtypeid;
		public String formdocid;
		public String last_save_date;
		public String sender_name;
		public String sender_pic;
		public String changedate;
		public String commentCount;
		public String likeCount;
		public Boolean isLiked;
		public String UserVarcharField1;
		public String UserIntField4;
		public String UserIntField5;
		public String loc_shopname;
		public String loc_locname;
	}

	/**
	 * Every field is a String, and this Store is a different type from
	 * GetNewsFeedResult.Item.Store, which has more fields.
	 */
	public static class Store {
		public String stores_id;
		public String stores_name;
		public String stores_address;
		public String stores_title;
		public String stores_enterdate;
		public String stores_url;
		public String stores_tel;
		public String stores_logo_url;
	}

	public static class TheRefUser {
		public String viewUserName;
		public String profile_pic;
	}
}
