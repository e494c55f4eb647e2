/*
 * One friend of one logged-in user, stored as an ORMLite row. login_id tells apart the friends of
 * different accounts in the same table. ContactOperReceiver deletes and re-creates these rows for
 * each refresh and queries them by that column.
 */
package com.jalridor.wfp.contact;

import com.j256.ormlite.field.DatabaseField;

/**
 * A friend of the logged-in user (login_id), kept for picking group members: name, picture,
 * last message, and the private chat.
 */
public class MyFriend {

	/**
	 * The database assigns this key on create; the code never sets it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * ContactOperReceiver selects and deletes by the column "login_id", which follows this field's
	 * name.
	 */
	@DatabaseField
	private String login_id;
	@DatabaseField
	private String id_user;
	@DatabaseField
	private String name;
	@DatabaseField
	private String headurl;
	@DatabaseField
	private String lastMsg;
	/**
	 * Copied from the server's docId for the friend.
	 */
	@DatabaseField
	private String docId;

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

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
