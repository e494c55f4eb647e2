/*
 * Result for loading one task: message, actiontoken, a boxed success flag, the task document and
 * UI field definitions grouped by a string key. Each UI entry describes one form field with its
 * layout, search, lookup and visibility settings. An entry may also carry blob, member selector or
 * combo box data. Invitation and HostUser describe a poll with options and a host user.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class GetTaskResult {
	public String message;
	public String actiontoken;
	public Boolean isSuccess;
	public DOC doc;
	/**
	 * Maps each key to an ordered list of field definitions, and both the map and its lists are
	 * null until assigned.
	 */
	public Map<String, List<UI>> ui;

	public static class DOC {
		public String last_save_date;
		public String start_date;
		public String end_date;
		public String UserIntField3;
		public String senderid;
		public String msubject;
		public String message_body;
		public String workerid;
		public String percentcomplete;
	}

	public static class UI {
		public String id;
		public String field_name;
		public String field_type;
		public String field_width_ratio;
		public String field_col;
		public String field_no;
		/**
		 * Widths, column numbers, required_field, visible and readonly are all strings, so checks
		 * on them must parse the value or compare text.
		 */
		public String col_priority;
		public String caption;
		public String default_value;
		public String doc_value;
		public String issrch;
		public String srchno;
		public String srchspname;
		public String srchspparam;
		public String srchoperator;
		public String islookupbtn;
		public String required_field;
		public String visible;
		public String md_detailformtypeid;
		public String md_detailfkfieldname;
		public String md_shortcutcombowfuiid;
		public String ftypeid;
		public String appid;
		public String md_detailappid;
		public String hinttag;
		public String wfstateseq;
		public String readonly;
		public String textlength;
		public String isforumonsubmit;
		public String type_info;
		public String type_info_readonly;
		public String lv_line;
		public String lv_prefix;
		public String lv_suffix;
		public String lv_horiorder;

		public Blob_data blob_data;
		public List<Memberselector_data> memberselector_data;
		/**
		 * Rows of strings for the combo box, null until assigned.
		 */
		public List<List<String>> combobox_data;
	}

	public static class Blob_data {
		public String formdocid;
		public String wfstateseq;
		public String extreq;
		public String fileno;
		public String filename;
		public String wfemltableid;
		public String userid;
		public String enterdate;
	}

	public static class Memberselector_data {
		public String id_user;
		public String username;
	}

	public static class Invitation {
		public String enddate;
		public String startdate;
		public String wfpollid;
		public String pollname;
		public String pollbodytext;
		public String venue;
		public String venueZoom;
		public String venueloc;
		public HostUser hostUser;

		/**
		 * Each option is a string-to-string map, so its values must be looked up by key.
		 */
		public ArrayList<Map<String, String>> optionList;
	}

	public static class HostUser {
		public String id_user;
		public String username;
	}
}
