// Backend stand-in, favourites and browsing history: the posts a user keeps (the feed's item menu,
// FeedApi) and the goods and stores kept from their shop pages ("收藏" links, ShopApi), and the
// posts (view log), goods and store pages the user opened, newest first.
package com.jalridor.wfp.server;

import com.google.gson.JsonObject;
import com.jalridor.wfp.server.BackendServer.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FavouritesApi implements BackendServer.Area {
	static final String ADD = BackendServer.SITE + "/estores/Home/Favourite/add";

	final BackendServer s;
	/** Per user, the goods and stores kept ("good:<id>", "store:<id>") in the order kept. */
	final Map<User, List<String>> kept = new HashMap<User, List<String>>();
	/** Per user, what was opened ("feed:<docId>", "good:<id>", "store:<id>"), the latest last. */
	final Map<User, List<String>> opened = new HashMap<User, List<String>>();

	FavouritesApi(BackendServer s) {
		this.s = s;
	}

	static <T> List<T> of(Map<User, List<T>> m, User u) {
		List<T> l = m.get(u);
		if (l == null) {
			m.put(u, l = new ArrayList<T>());
		}
		return l;
	}

	static void touch(List<String> l, String key) {
		l.remove(key);
		l.add(key);
	}

	@Override
	public Object api(String name, User me, Map<String, String> q, JsonObject b, HttpExchange ex) {
		if (name.equals("logInfo.php") && me != null && BackendServer.str(b, "wfformdocid") != null) {
			touch(of(opened, me), "feed:" + BackendServer.str(b, "wfformdocid"));
			return null; // the feed keeps its view log too
		}
		if (!name.equals("favourites_get.php") && !name.equals("favourites_delete.php") && !name.equals("history_get.php")) {
			return null;
		}
		if (me == null) {
			return BackendServer.expired();
		}
		if (name.equals("favourites_delete.php")) {
			String id = String.valueOf(BackendServer.str(b, "id"));
			Set<String> feeds = FeedApi.of(s).favourites.get(me);
			boolean gone = of(kept, me).remove(id) | (id.startsWith("feed:") && feeds != null && feeds.remove(id.substring(5)));
			return BackendServer.map("isSuccess", gone, "message", gone ? "已删除" : "没有这个收藏");
		}
		String type = String.valueOf(BackendServer.str(b, "search_type"));
		List<String> keys = new ArrayList<String>();
		if (name.equals("history_get.php")) {
			keys.addAll(of(opened, me));
		} else {
			Set<String> feeds = FeedApi.of(s).favourites.get(me);
			for (String docId : feeds == null ? new LinkedHashSet<String>() : feeds) {
				keys.add("feed:" + docId);
			}
			keys.addAll(of(kept, me));
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = keys.size() - 1; i >= 0; i--) {
			String k = keys.get(i);
			boolean wanted = type.equals("all_type") || name.equals("history_get.php")
					|| type.equals(k.substring(0, k.indexOf(':')) + "s");
			Map<String, Object> item = wanted ? item(k, me) : null;
			if (item != null) {
				items.add(item);
			}
		}
		int from = Math.max(0, BackendServer.parseInt(BackendServer.str(b, "itemsIndexMin"), 0));
		int limit = BackendServer.parseInt(BackendServer.str(b, "itemsLimit"), BackendServer.PAGE);
		int to = Math.min(items.size(), from + Math.max(limit, 1));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>(items.subList(Math.min(from, to), to));
		if (name.equals("history_get.php")) {
			return BackendServer.map("isSuccess", true, "itemIndexMin", String.valueOf(from), "itemCount",
					String.valueOf(items.size()), "next", BackendServer.map("itemsIndexMin", String.valueOf(to)), "items", page);
		}
		Object next = to < items.size() ? BackendServer.map("search_type", type, "itemsLimit", String.valueOf(limit),
				"itemsIndexMin", String.valueOf(to)) : null;
		return BackendServer.map("isSuccess", true, "next", next, "items", page);
	}

	/** A favourite or history entry: {id, feed|good|store: the thing}; null when it is gone. */
	@SuppressWarnings("unchecked")
	Map<String, Object> item(String key, User me) {
		String id = key.substring(key.indexOf(':') + 1);
		String root = s.base() + "/estores/Home/";
		if (key.startsWith("feed:")) {
			FeedApi feed = FeedApi.of(s);
			FeedApi.Post p = feed.posts.get(id);
			if (p == null || !feed.visible(p, me)) {
				return null;
			}
			Map<String, Object> f = feed.feed(p, me);
			if (((Map<String, Object>) f.get("Ref_feed")).isEmpty()) {
				f.put("Ref_feed", ""); // not a repost
			}
			for (Object c : (List<Object>) f.get("collections")) {
				for (Object e : (List<Object>) ((Map<String, Object>) c).get("elems")) {
					((Map<String, Object>) e).put("wfeml_url", ((Map<String, Object>) e).get("url"));
				}
			}
			return BackendServer.map("id", key, "feed", f);
		}
		ShopApi shop = ShopApi.of(s);
		if (key.startsWith("good:") && shop.goods.containsKey(id)) {
			ShopApi.Goods g = shop.goods.get(id);
			return BackendServer.map("id", key, "good", BackendServer.map("goods_name", g.name, "shop_price", g.price,
					"goods_url", root + "Goods/detail?id=" + id + "&beginappi&navbar=goods&endappi",
					"goods_logo_url", s.base() + "/img/goods_logo_" + id + ".png"));
		}
		if (key.startsWith("store:") && shop.stores.containsKey(id)) {
			ShopApi.Store st = shop.stores.get(id);
			return BackendServer.map("id", key, "store", BackendServer.map("stores_name", st.name, "stores_mark",
					st.keeper == null ? st.name : "店主 " + st.keeper.username, "stores_logo_url", s.base() + "/img/store_logo_" + id + ".png",
					"stores_url", root + "Store/index?id=" + id + "&beginappi&navbar=stores&endappi"));
		}
		return null;
	}

	/** A good's or store's page opened goes into the history; its "收藏" link keeps it. */
	@Override
	public boolean serve(String path, HttpExchange ex) throws IOException {
		ShopApi shop = ShopApi.of(s);
		User me = shop == null ? null : shop.sessionUser(ex);
		String id = BackendServer.parseQuery(ex.getRequestURI().getRawQuery()).get("id");
		if (me != null && path.equals(BackendServer.SITE + "/estores/Home/Goods/detail")) {
			touch(of(opened, me), "good:" + id);
		} else if (me != null && path.equals(BackendServer.SITE + "/estores/Home/Store/index")) {
			touch(of(opened, me), "store:" + id);
		}
		if (!path.equals(ADD)) {
			return false;
		}
		String type = BackendServer.parseQuery(ex.getRequestURI().getRawQuery()).get("type");
		String key = type + ":" + id;
		String text;
		if (me == null) {
			text = "请先登录";
		} else if (item(key, me) == null || key.startsWith("feed:")) {
			text = "没有这个商品或店铺";
		} else {
			touch(of(kept, me), key);
			text = "已收藏";
		}
		BackendServer.send(ex, 200, "text/html; charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>收藏</title></head>"
				+ "<body><h1>收藏</h1><p>" + text + "</p></body></html>");
		return true;
	}
}
