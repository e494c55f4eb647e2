/*
 * List of event invitations, each giving poll, owner, venue, timing and picture details as plain
 * strings.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;

public class searchAvailableEventResult {
	public Boolean isSuccess; // public 是否成功
	public String message; // public 信息
	/**
	 * Null until set rather than an empty list, so check it before iterating.
	 */
	public ArrayList<Invite> invitelist;

	public static class Invite {
		public String picUrl;
		public String pollname;
		public String pollsubject;
		public String userName;
		public String astatusid;
		public String astatusMsg;
		public String userid;
		public String contentHtml;
		public String wfpollid;
		public String picwfemltableid;
		public String bkgdwfemltableid;
		/**
		 * Start and end times stay unparsed strings here, as does endDateTime.
		 */
		public String startDateTime;
		public String endDateTime;
		public String venue;
		public String docId;
		public String privacy;
		public String ownergroupid;
		public String ownergroupname;
		public String visiblegroupid;
		public String bkgdUrl;
	}
}
