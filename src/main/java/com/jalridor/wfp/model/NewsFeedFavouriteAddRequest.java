package com.jalridor.wfp.model;

/**
 * item starts non-null, so callers fill its fields directly without creating an Item first.
 */
public class NewsFeedFavouriteAddRequest {
	public Item item = new Item();

	public static class Item {
	    public String wfformdocid; // public 帖子ID
	    public String goods_id; // public 商品ID
	    public String stores_id; // public 店铺ID
	    public String goods_itemid; // public 单品ID
	}
}
