/*
 * Maps one row of the contact-book table for OrmLite: each @DatabaseField field becomes a column
 * named after the field, and the getters and setters pass values through with no checks. Every
 * column but the key is a String, so numbers, dates and flags are stored and compared as text.
 */
package com.jalridor.wfp.contact.next;

import com.j256.ormlite.field.DatabaseField;

/**
 * A contact of the contact book, as kept in its table: the server's contact row flattened (the
 * first of each list, the last chat's fields), isFriend "1" or "0".
 */
public class ContactNew {

	/**
	 * SQLite fills this local key on insert, and it matches the DAO's Integer id type. Nothing
	 * here makes docId or id_user unique, so saving the same contact twice gives two rows.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Its accessors are spelled getDocid and setDocid; OrmLite maps the field itself, so the
	 * column is docId whatever the accessors are called.
	 */
	@DatabaseField
	private String docId;
	@DatabaseField
	private String id_user;
	@DatabaseField
	private String username;
	@DatabaseField
	private String surname;
	@DatabaseField
	private String firstname;
	@DatabaseField
	private String publishedname;
	/**
	 * Text keeps leading zeros and a plus sign that a numeric column would drop.
	 */
	@DatabaseField
	private String mobilenum;
	@DatabaseField
	private String selfdesc;
	@DatabaseField
	private String statusmessage;
	@DatabaseField
	private String livinglocname;
	@DatabaseField
	private String personalemail;
	/**
	 * Stored as text, so sorting by this column orders strings, not dates.
	 */
	@DatabaseField
	private String dob;
	@DatabaseField
	private String gender;
	@DatabaseField
	private String contact_indexes;
	@DatabaseField
	private String contact_ids;
	/**
	 * Compare it with equals on the string, not as a boolean; null means it was never set.
	 */
	@DatabaseField
	private String isFriend;
	@DatabaseField
	private String your_contact_id;
	@DatabaseField
	private String your_name;
	@DatabaseField
	private String your_personalemails;
	@DatabaseField
	private String your_mobilenums;
	/**
	 * Also text, so ordering rows by this column is string order, which matches time order only
	 * when every value has the same fixed-width format.
	 */
	@DatabaseField
	private String last_enterdate;
	@DatabaseField
	private String last_crmk;
	@DatabaseField
	private String last_forumnoteid;
	/**
	 * The one camel-case column among underscore names, so queries use profilePic, not
	 * profile_pic.
	 */
	@DatabaseField
	private String profilePic;

	public String getDocid() {
		return docId;
	}

	public void setDocid(String docId) {
		this.docId = docId;
	}

	public String getId_user() {
		return id_user;
	}

	public void setId_user(String id_user) {
		this.id_user = id_user;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getPublishedname() {
		return publishedname;
	}

	public void setPublishedname(String publishedname) {
		this.publishedname = publishedname;
	}

	public String getMobilenum() {
		return mobilenum;
	}

	public void setMobilenum(String mobilenum) {
		this.mobilenum = mobilenum;
	}

	public String getSelfdesc() {
		return selfdesc;
	}

	public void setSelfdesc(String selfdesc) {
		this.selfdesc = selfdesc;
	}

	public String getStatusmessage() {
		return statusmessage;
	}

	public void setStatusmessage(String statusmessage) {
		this.statusmessage = statusmessage;
	}

	public String getLivinglocname() {
		return livinglocname;
	}

	public void setLivinglocname(String livinglocname) {
		this.livinglocname = livinglocname;
	}

	public String getPersonalemail() {
		return personalemail;
	}

	public void setPersonalemail(String personalemail) {
		this.personalemail = personalemail;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getContact_indexes() {
		return contact_indexes;
	}

	public void setContact_indexes(String contact_indexes) {
		this.contact_indexes = contact_indexes;
	}

	public String getContact_ids() {
		return contact_ids;
	}

	public void setContact_ids(String contact_ids) {
		this.contact_ids = contact_ids;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(String isFriend) {
		this.isFriend = isFriend;
	}

	public String getYour_contact_id() {
		return your_contact_id;
	}

	public void setYour_contact_id(String your_contact_id) {
		this.your_contact_id = your_contact_id;
	}

	public String getYour_name() {
		return your_name;
	}

	public void setYour_name(String your_name) {
		this.your_name = your_name;
	}

	public String getYour_personalemails() {
		return your_personalemails;
	}

	public void setYour_personalemails(String your_personalemails) {
		this.your_personalemails = your_personalemails;
	}

	public String getYour_mobilenums() {
		return your_mobilenums;
	}

	public void setYour_mobilenums(String your_mobilenums) {
		this.your_mobilenums = your_mobilenums;
	}

	public String getLast_enterdate() {
		return last_enterdate;
	}

	public void setLast_enterdate(String last_enterdate) {
		this.last_enterdate = last_enterdate;
	}

	public String getLast_crmk() {
		return last_crmk;
	}

	public void setLast_crmk(String last_crmk) {
		this.last_crmk = last_crmk;
	}

	public String getLast_forumnoteid() {
		return last_forumnoteid;
	}

	public void setLast_forumnoteid(String last_forumnoteid) {
		this.last_forumnoteid = last_forumnoteid;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}
}
