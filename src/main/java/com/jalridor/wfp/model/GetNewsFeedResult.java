/*
 * Result for one feed item: status, message, a boxed success flag and one Item. The Item carries
 * sender, location, counts and custom fields, a list of Collect entries holding Elem files, and a
 * Store. Nothing nested is created here, so item, collections, elems and store are all null until
 * assigned, unlike the pre-created holders in GetNewsFeedListResult.Feed.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class GetNewsFeedResult {

	public String status;
	public String message;
	public Boolean isSuccess;

	public Item item;

	public static class Item {
		public String senderid;
		public String msubject;
		public String message_body;
		public String formtypeid;
		public String formdocid;
		public String geoloc_uuid;
		public String geoloc_id;
		public String loc_shopname;
		public String loc_locname;
		public String sender_name;
		public String last_save_date;
		public String appid;
		public String sender_pic;
		/**
		 * These raw maps keep whatever keys arrive, so readers must cast each Object value
		 * themselves.
		 */
		public HashMap<String, Object> Ref_feed;
		public HashMap<String, Object> Ref_user;
		public String changedate;
		public String UserVarcharField1;
		public String UserVarcharField2;
		public String UserVarcharField3;
		/**
		 * Counts are strings, so "3" must become 3 before adding one after a like.
		 */
		public String likeCount;
		public String commentCount;
		public String repostedCount;
		public HashMap<String, Object> last_wfforumnote;
		public String UserGeoField1;
		public Boolean isLiked;
		public String UserIntField4;
		public String UserIntField5;
		public ArrayList<Collect> collections;

		public Store store;

		public static class Collect {
			public String collect_id;
			public String col_subject;
			public String col_body;
			public String creatoruserid;
			public String enterdate;
			public String to_ref_url;
			public String wfemltableid;

			public ArrayList<Elem> elems;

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
				public String picwidth;
				public String picheight;
				public String wfemltableid;
			}
		}

		public static class Store {
			public String stores_id;
			public String stores_name;
			public String stores_address;
			public String stores_title;
			public String stores_enterdate;
			public String stores_logo_url;
			public String stores_url;
			public String stores_tel;
			public String stores_engname;
			public String stores_mark;
			public String stores_logo_id;
			public String stores_background_url;
			public String stores_background_id;
			public String worktime;

			/**
			 * This is a boxed Boolean, so null means unset, and unboxing it in a condition throws
			 * NullPointerException.
			 */
			public Boolean favouriteCheck;
		}
	}
}
