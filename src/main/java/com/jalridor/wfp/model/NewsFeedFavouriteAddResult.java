package com.jalridor.wfp.model;

/**
 * isSuccess is boxed and stays null when absent; item stays null until a reply sets it.
 */
public class NewsFeedFavouriteAddResult {
	public Boolean isSuccess; // public 是否成功
	public String message; // public 信息
	public String status; // public 状态
	public Item item;

	/**
	 * Package-private, so code outside this package cannot name the Item type even though the
	 * field is public.
	 */
	static class Item {
	    public String id; // public 记录ID
	    public String newsfeedtype; // public 动态类型编号
	    public String isread; // public 阅读状态
	    public String sender_userid; // public 发件人用户ID
	    public String reader_userid; // public 阅读人用户ID
	    public String readdate; // public 阅读日期
	    public String enterdate; // public 录入日期
	    public String wfformdocid; // public 帖子ID
	    public String goods_id; // public 商品ID
	    public String stores_id; // public 店铺ID
	    public String goods_itemid; // public 单品ID
	}
}
