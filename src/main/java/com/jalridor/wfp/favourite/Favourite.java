package com.jalridor.wfp.favourite;

/**
 * A row of the favourites and history lists: a post ("feed"), a good or a store. location is the
 * post's index in the screen's list of posts; urlLink the page of a good or store.
 */
public class Favourite {
	private String id;
	/**
	 * Decides how the other fields are read: a post uses location and feed_time, a good or store
	 * uses urlLink.
	 */
	private String type;
	private String name;
	private String iconUrl;
	/**
	 * One text slot whose meaning depends on type; it is shown as is.
	 */
	private String priceOrMark;
	private String urlLink;
	private String feed_time;
	/**
	 * An int defaulting to 0, so an unset location points at the first post; it means something
	 * only for posts.
	 */
	private int location;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPriceOrMark() {
		return priceOrMark;
	}

	public void setPriceOrMark(String priceOrMark) {
		this.priceOrMark = priceOrMark;
	}

	public String getUrlLink() {
		return urlLink;
	}

	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}

	public String getFeed_time() {
		return feed_time;
	}

	public void setFeed_time(String feed_time) {
		this.feed_time = feed_time;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
}
