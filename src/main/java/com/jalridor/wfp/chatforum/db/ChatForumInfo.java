package com.jalridor.wfp.chatforum.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One message of a chat: a row of getChatForum.php ("other.chatList", the JSON keys are the field
 * names) and of chatforum.db. id is the server's message id, null for a message of this phone
 * that did not go out (isSended "0"); flag is "1" text, "2" picture, "3" voice.
 */
public class ChatForumInfo implements Serializable {

	/**
	 * Serialized messages stay readable while this value stays 1.
	 */
	private static final long serialVersionUID = 1L;

	// The table's own key; the server's id may be null, so rows are deleted by this one
	@DatabaseField(generatedId = true, columnName = "_id")
	private int key;

	// "1" while the message is being sent; never stored
	private String progress_type;

	/**
	 * Null until the message goes out, so rows are not looked up by it, and ImagePagerActivity
	 * leaves such rows out.
	 */
	@DatabaseField
	private String id;
	/**
	 * ImagePagerActivity queries the rows of one chat by this column.
	 */
	@DatabaseField
	private String docId;
	/**
	 * Sorted as text by ImagePagerActivity, so its form must sort in time order.
	 */
	@DatabaseField
	private String dateTime;
	@DatabaseField
	private String message;
	@DatabaseField
	private String username;
	@DatabaseField
	private String viewUserName;
	@DatabaseField
	private String userid;
	@DatabaseField
	private String userIcon;
	/**
	 * image/png, image/jpeg and application/octet-stream are shown as pictures.
	 */
	@DatabaseField
	private String mime;
	@DatabaseField
	private String img;
	/**
	 * What ImagePagerActivity hands ImageLoader for a picture.
	 */
	@DatabaseField
	private String file;
	@DatabaseField
	private String fileName;
	@DatabaseField
	private String duration;
	@DatabaseField
	private String timeInstance;
	@DatabaseField
	private String isSended;
	@DatabaseField
	private String flag;
	@DatabaseField
	private String flag_judge;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getViewUserName() {
		return viewUserName;
	}

	public void setViewUserName(String viewUserName) {
		this.viewUserName = viewUserName;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTimeInstance() {
		return timeInstance;
	}

	public void setTimeInstance(String timeInstance) {
		this.timeInstance = timeInstance;
	}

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

	public String getFlag_judge() {
		return flag_judge;
	}

	public void setFlag_judge(String flag_judge) {
		this.flag_judge = flag_judge;
	}
	/**
	 * Not a database field, so this value is lost when the row is read back.
	 */
	public String getProgress_type() {
		return progress_type;
	}

	public void setProgress_type(String progress_type) {
		this.progress_type = progress_type;
	}
}
