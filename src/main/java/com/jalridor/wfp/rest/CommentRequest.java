package com.jalridor.wfp.rest;

/**
 * JSON body of WPService.uploadComment: the file as Base64 text and, for voice, its length.
 */
public class CommentRequest {

	private String imageData;
	/**
	 * Stays null unless set, as for files other than voice.
	 */
	private String duration;

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
