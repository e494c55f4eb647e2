/*
 * An ORMLite entity: each @DatabaseField field becomes a column of the same name in chatnew.db,
 * all stored as text except the generated key. The chatnew DataBaseHelper builds the table from
 * this class and serves a Dao keyed by Integer, which matches id. By default ORMLite reads and
 * writes the fields directly, so the getters and setters serve app code and do not change how
 * columns are mapped. Every value except id is a String, including flags, times and lengths. Code
 * that compares or sorts them compares text, for example "0"/"1" for isSended.
 */
package com.jalridor.wfp.chatnew.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One conversation of the chats page: a row of getDocsChatList.php ("other.list", the JSON keys
 * are the field names) and of chatnew.db. login_userid and isSended are the app's own: isSended
 * is "1" for rows from the server and "0" for a message of this phone that did not go out.
 */
public class ChatNewListInfo implements Serializable {

	/**
	 * A fixed UID keeps objects serialized earlier readable after changes that leave the
	 * serialized fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * SQLite assigns the key on insert, so a new object keeps 0 until the DAO creates it. This is
	 * the Integer key the DAO uses for lookup and delete.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * Kept as a plain column with no index and no uniqueness, so the table accepts duplicate rows
	 * with the same docId.
	 */
	@DatabaseField
	private String docId;
	@DatabaseField
	private String appid;
	@DatabaseField
	private String subject;
	@DatabaseField
	private String appname;
	@DatabaseField
	private String username;
	@DatabaseField
	private String chat_username;
	@DatabaseField
	private String id_user;
	@DatabaseField
	private String login_userid;
	@DatabaseField
	private String icon;
	@DatabaseField
	private String app_icon;
	@DatabaseField
	private String chat_icon;
	/**
	 * Stored as text, so ordering by this column is only chronological when every value uses the
	 * same fixed-width format.
	 */
	@DatabaseField
	private String lastChatTime;
	@DatabaseField
	private String lastChatMessage;
	@DatabaseField
	private String bubbleText;
	@DatabaseField
	private String filedmsgId;
	@DatabaseField
	private String contentHtml;
	@DatabaseField
	private String backgroundColor;
	/**
	 * Stored as the text "1" or "0", so a check must use equals on the string, not a boolean or
	 * ==.
	 */
	@DatabaseField
	private String isSended;
	@DatabaseField
	private String flag;
	@DatabaseField
	private String voiceName;
	@DatabaseField
	private String duration;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getChat_username() {
		return chat_username;
	}

	public void setChat_username(String chat_username) {
		this.chat_username = chat_username;
	}

	public String getId_user() {
		return id_user;
	}

	public void setId_user(String id_user) {
		this.id_user = id_user;
	}

	public String getLogin_userid() {
		return login_userid;
	}

	public void setLogin_userid(String login_userid) {
		this.login_userid = login_userid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getChat_icon() {
		return chat_icon;
	}

	public void setChat_icon(String chat_icon) {
		this.chat_icon = chat_icon;
	}

	public String getLastChatTime() {
		return lastChatTime;
	}

	public void setLastChatTime(String lastChatTime) {
		this.lastChatTime = lastChatTime;
	}

	public String getLastChatMessage() {
		return lastChatMessage;
	}

	public void setLastChatMessage(String lastChatMessage) {
		this.lastChatMessage = lastChatMessage;
	}

	public String getBubbleText() {
		return bubbleText;
	}

	public void setBubbleText(String bubbleText) {
		this.bubbleText = bubbleText;
	}

	public String getFiledmsgId() {
		return filedmsgId;
	}

	public void setFiledmsgId(String filedmsgId) {
		this.filedmsgId = filedmsgId;
	}

	public String getContentHtml() {
		return contentHtml;
	}

	public void setContentHtml(String contentHtml) {
		this.contentHtml = contentHtml;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Returns null for a row whose column was never set, so a comparison such as
	 * "1".equals(getIsSended()) avoids a NullPointerException.
	 */
	public String getIsSended() {
		return isSended;
	}

	public void setIsSended(String isSended) {
		this.isSended = isSended;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getVoiceName() {
		return voiceName;
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public String getDuration() {
		return duration;
	}

	/**
	 * Kept as text like every other column here, so callers parse it themselves when they need a
	 * number.
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}
}
