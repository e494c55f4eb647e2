/*
 * Maps one row of the recommended-friend table: OrmLite stores each @DatabaseField as a column,
 * read and written through a DAO keyed by Integer.
 */
package com.jalridor.wfp.contact;

import com.j256.ormlite.field.DatabaseField;

/**
 * A recommended friend (a phone-book contact who uses the app), cached per logged-in user.
 */
public class RecommendFriend {

	/**
	 * SQLite fills this key on insert.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * This class only sets it and never reads it back, yet it is still a column that queries can
	 * filter on.
	 */
	@DatabaseField
	private String login_id;
	@DatabaseField
	private String id_user;
	@DatabaseField
	private String name;
	@DatabaseField
	private String headurl;

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public String getId_user() {
		return id_user;
	}

	public void setId_user(String id_user) {
		this.id_user = id_user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
}
