package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.setUserProfilePictureBase64 and uploadPictureBase64: the picture in Base64.
 */
public class UploadPictureRequest {
	/**
	 * The whole picture as one Base64 string, about 4/3 of its byte size: 3 MB becomes 4 MB.
	 */
	private String imageData;

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}
}
