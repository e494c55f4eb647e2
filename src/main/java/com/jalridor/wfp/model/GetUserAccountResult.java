/*
 * Account result whose profile is created up front, so its fields can be set without a null check.
 * The livinglocgeo inside it starts null.
 */
package com.jalridor.wfp.model;

public class GetUserAccountResult {

	public Profile profile = new Profile();
	/**
	 * profilePicture exists both here and in Profile as separate fields, and nothing here keeps
	 * them in sync.
	 */
	public String profilePicture;
	public String message;
	public Boolean isSuccess;

	public static class Profile {
		public String id_user;
		public String firstname;
		public String surname;
		public String publishedname;
		public String username;
		public String dob;
		public String mobilenum;
		public String displaylanguage;
		public String bkgdwfemltableid;
		public String profilePicture;
		public String gender;
		public String selfdesc;
		public String statusmessage;
		public String livinglocname;
		public String personalemail;
		public GetUserAccountResult.Location livinglocgeo;
	}

	public static class Location {
		public String latitude;
		public String longitude;
	}

}
