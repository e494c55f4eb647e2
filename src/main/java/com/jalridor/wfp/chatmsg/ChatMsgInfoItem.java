package com.jalridor.wfp.chatmsg;

/**
 * One row of a group chat's info list: its title and its value (text or picture).
 */
public class ChatMsgInfoItem {

	/**
	 * When imgUrl is null or empty, the adapter hides the row's picture and shows only content.
	 */
	private String title, content, imgUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
