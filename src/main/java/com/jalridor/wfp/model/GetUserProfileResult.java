/*
 * Profile result whose profile list is empty on creation. Each entry maps a string key to a list
 * of string-to-string maps. Unit lists the string fields of one profile record, including its
 * template data.
 */
package com.jalridor.wfp.model;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class GetUserProfileResult {

	public Boolean isSuccess;
	public String message;
	/**
	 * Created empty, so iterating a new result never meets null, and the entries are raw maps, not
	 * Unit objects.
	 */
	public ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> profile = new ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>>();

	public static class Unit {
		public String startdate;
		public String enddate;
		public String slevel;
		public String wfformdocid;
		public String email;
		public String dspec;
		public String phonenum;
		public String dname;
		public String userid;
		public String deleted;
		public String deletedate;
		public String enterdate;
		public String geoloc;
		public String btnname;
		public String lookupcaption;
		public String uprofileid;
		public String urlwebsite;
		// 来自模板的信息
		public String ptemplateid;
		public String psectionid;
		public String ptemplatename;
		public String pname;
	}

}
