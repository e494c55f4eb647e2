/*
 * Profile fields for one user, all held as strings, including the date of birth, with location in
 * a nested object.
 */
package com.jalridor.wfp.model;

public class SetUserAccountProfileRequest {
	public String id_user;
	public String profilePicture;
    public String firstname;
    public String surname;
    public String username;
    public String publishedname;
    public String displaylanguage;
    public String gender;
    public String statusmessage;
    public String livinglocname;
    /**
     * Null unless a Location is assigned; its coordinates are strings, not numbers.
     */
    public Location livinglocgeo;
    public String mobilenum;
    public String personalemail;
    public String selfdesc;
    public String dob;
    public String bkgdwfemltableid;
    
	public static class Location {

		public String longitude;
		public String latitude;

	}
}
