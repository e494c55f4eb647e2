/*
 * The boxed flag lets isSuccess read a missing value as false instead of failing on null unboxing.
 */
package com.jalridor.wfp.entity;

/**
 * Reply of WPService.delFavouriteById.
 */
public class FavouriteDelResponse {
	private Boolean isSuccess;
	private String message;

	public boolean isSuccess() {
		return isSuccess != null && isSuccess;
	}

	public String getMessage() {
		return message;
	}
}
