package com.jalridor.wfp.entity;

/**
 * JSON body of WPService.delFavouriteById: the favourite's id.
 */
public class FavouriteDelRequest {
	/**
	 * The favourite's text id, sent as a JSON string.
	 */
	private String id;

	public void setId(String id) {
		this.id = id;
	}
}
