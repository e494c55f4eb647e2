package com.jalridor.wfp.entity;

/**
 * Reply of WPService.setUserProfilePictureBase64 and uploadPictureBase64; newUrl is the uploaded
 * picture's address.
 */
public class UploadPictureResponse {
	public Boolean isSuccess;
	public String message;
	public String newUrl;

	/**
	 * Boxed field, so a missing or null isSuccess counts as failure.
	 */
	public boolean isSuccess() {
		return isSuccess != null && isSuccess;
	}
}
