package com.jalridor.wfp.server;

import com.google.gson.JsonObject;
import com.jalridor.wfp.server.BackendServer.Chat;
import com.jalridor.wfp.server.BackendServer.User;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop and assist web pages (plain HTML: mall home, goods, stores, search, cart, orders, messages)
 * whose links carry the app's "beginappi&...&endappi" bar, chat and pay parameters; the pages' start
 * URLs (get_ec_mall_strtourl.php) and the pay-status report (setUserOrderPayStatus.php). Each page
 * served and each report goes into {@link #log()}.
 */
public class ShopApi implements BackendServer.Area {
    static final String ROOT = BackendServer.SITE + "/";

    static class Store {
        String id, name;
        User keeper;
    }

    static class Goods {
        String id, name, price;
        Store store;
    }

    static class Order {
        String sn, subject, total;
        User user;
        boolean paid;
    }

    final BackendServer s;
    final Map<String, Store> stores = new LinkedHashMap<String, Store>();
    final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();
    final Map<User, List<Goods>> carts = new HashMap<User, List<Goods>>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final Map<String, String> storeChats = new HashMap<String, String>();
    final List<String> log = new ArrayList<String>();
    int nextOrder = 1;

    public ShopApi(BackendServer s) {
        this.s = s;
        String[][] catalogue = { { "1", "影城旗舰店", "电影票 2D", "35.00", "电影票 3D", "50.00" },
                { "2", "爆米花小铺", "爆米花 大桶", "18.00", "可乐 中杯", "8.00" } };
        for (String[] c : catalogue) {
            Store st = new Store();
            st.id = c[0];
            st.name = c[1];
            st.keeper = s.newUser("store" + st.id, s.randomToken(8));
            stores.put(st.id, st);
            for (int i = 2; i < c.length; i += 2) {
                Goods g = new Goods();
                g.id = String.valueOf(goods.size() + 1);
                g.name = c[i];
                g.price = c[i + 1];
                g.store = st;
                goods.put(g.id, g);
            }
        }
    }

    /** The shop area of a running backend. */
    public static ShopApi of(BackendServer s) {
        for (BackendServer.Area a : s.areas) {
            if (a instanceof ShopApi) {
                return (ShopApi) a;
            }
        }
        return null;
    }

    /** The pages served ("path user", user "guest" without a session) and pay reports, oldest first. */
    public List<String> log() {
        synchronized (s.lock) {
            return new ArrayList<String>(log);
        }
    }

    public Object api(String name, User me, Map<String, String> q, JsonObject b, HttpExchange ex) {
        if (name.equals("get_ec_mall_strtourl.php")) {
            String root = s.base() + "/";
            return BackendServer.map("isSuccess", true, "message", "",
                    "firstPageUrl", root + "estores/mall/index.html",
                    "assistPageUrl", root + "estores/Home/Assist/index?beginappi&navbar=channel&endappi");
        } else if (name.equals("setUserOrderPayStatus.php")) {
            if (me == null) {
                return BackendServer.expired();
            }
            Order o = orders.get(BackendServer.str(b, "ordersn"));
            if (o == null || o.user != me) {
                return BackendServer.map("isSuccess", false, "message", "没有这个订单");
            }
            o.paid = o.paid || "1".equals(BackendServer.str(b, "pay_status"));
            log.add("pay " + o.sn + " " + (o.paid ? "paid" : "unpaid"));
            return BackendServer.map("isSuccess", true, "message", o.paid ? "支付成功" : "订单未支付");
        }
        return null;
    }

    public boolean serve(String path, HttpExchange ex) throws IOException {
        if (!path.startsWith(ROOT + "estores/")) {
            return false;
        }
        String page = path.substring((ROOT + "estores/").length());
        Map<String, String> q = BackendServer.parseQuery(ex.getRequestURI().getRawQuery());
        User me = sessionUser(ex);
        log.add(path + " " + (me == null ? "guest" : me.username));
        String root = s.base() + "/";
        StringBuilder h = new StringBuilder();
        String title;
        if (page.startsWith("mall")) {
            title = "微营购";
            h.append(me == null ? "<p>" + link(loginUrl(root + "estores/mall/index.html"), "登录") + "</p>"
                    : "<p>你好，" + me.username + "</p>");
            h.append("<h2>商品</h2>");
            goodsLinks(h, new ArrayList<Goods>(goods.values()));
            h.append("<h2>店铺</h2>");
            for (Store st : stores.values()) {
                h.append("<p>").append(link(root + "estores/Home/Store/index?id=" + st.id
                        + "&beginappi&navbar=stores&endappi", st.name)).append("</p>");
            }
            h.append("<p>").append(link(root + "estores/Home/Cart/Cartlist.html", "购物车")).append("</p>");
        } else if (page.startsWith("Home/Assist")) {
            title = "影视小助手";
            h.append(me == null ? "<p>" + link(loginUrl(root + "estores/" + page + "?beginappi&navbar=channel&endappi"), "登录")
                    + "</p>" : "<p>你好，" + me.username + "</p>");
            h.append("<h2>热映</h2>");
            goodsLinks(h, new ArrayList<Goods>(goods.values()));
            for (Store st : stores.values()) {
                h.append("<p>").append(link(root + "estores/Home/Store/index?id=" + st.id
                        + "&beginappi&navbar=stores&endappi", st.name)).append("</p>");
            }
        } else if (page.startsWith("Home/Goods/detail")) {
            Goods g = goods.get(q.get("id"));
            if (g == null) {
                return notFound(ex);
            }
            title = g.name;
            h.append("<p>").append(g.name).append(" ￥").append(g.price).append("</p><p>")
                    .append(g.store.name).append("</p>");
            h.append("<p>").append(link(root + "estores/Home/Cart/add?id=" + g.id
                    + "&beginappi&navbar=channel&endappi", "加入购物车")).append("</p>");
            if (me != null) {
                String docId = storeChat(me, g);
                h.append("<p>").append(link(root + "estores/Home/Goods/detail?id=" + g.id
                        + "&beginappi&navbar=goods&action=chat&docId=" + docId + "&msubject=" + enc(g.name)
                        + "&endappi", "联系客服")).append("</p>");
            }
        } else if (page.startsWith("Home/Store/")) {
            Store st = stores.get(q.get("id"));
            if (st == null) {
                return notFound(ex);
            }
            String kw = q.get("kw");
            List<Goods> list = new ArrayList<Goods>();
            for (Goods g : goods.values()) {
                if (g.store == st && (kw == null || g.name.contains(kw))) {
                    list.add(g);
                }
            }
            if (page.startsWith("Home/Store/category")) {
                title = st.name + " 分类";
            } else if (page.startsWith("Home/Store/search")) {
                title = st.name + " 搜索";
                h.append(searchForm(root + "estores/Home/Store/search", st.id));
            } else {
                title = st.name;
                h.append("<form name=\"appiUrl\"><input type=\"hidden\" name=\"urlStoresCategory\" value=\"")
                        .append(root).append("estores/Home/Store/category?id=").append(st.id)
                        .append("&beginappi&navbar=channel&endappi\"/><input type=\"hidden\" name=\"urlStoresSearch\" value=\"")
                        .append(root).append("estores/Home/Store/search?id=").append(st.id)
                        .append("&beginappi&navbar=search&endappi\"/></form>");
            }
            goodsLinks(h, list);
        } else if (page.startsWith("Home/Search")) {
            title = "搜索";
            h.append(searchForm(root + "estores/Home/Search", null));
            List<Goods> list = new ArrayList<Goods>();
            for (Goods g : goods.values()) {
                if (q.get("kw") == null || g.name.contains(q.get("kw"))) {
                    list.add(g);
                }
            }
            goodsLinks(h, list);
        } else if (me == null) {
            title = "请先登录";
            h.append("<p>").append(link(loginUrl(root + "estores/" + page), "登录")).append("</p>");
        } else if (page.startsWith("Home/Cart/add")) {
            Goods g = goods.get(q.get("id"));
            if (g == null) {
                return notFound(ex);
            }
            cart(me).add(g);
            title = "购物车";
            cartPage(h, me, root);
        } else if (page.startsWith("Home/Cart/Cartlist")) {
            title = "购物车";
            cartPage(h, me, root);
        } else if (page.toLowerCase().startsWith("home/cart/orderlist")) {
            title = "我的订单";
            for (Order o : orders.values()) {
                if (o.user == me) {
                    h.append("<p>").append(o.sn).append(" ").append(o.subject).append(" ￥").append(o.total)
                            .append(o.paid ? " 已付款" : " 待付款 " + payLink(root, o)).append("</p>");
                }
            }
        } else if (page.startsWith("Home/Cart/order")) {
            title = "订单";
            List<Goods> cart = cart(me);
            if (cart.isEmpty()) {
                h.append("<p>购物车是空的</p>");
            } else {
                Order o = new Order();
                o.sn = String.format("SN%06d", nextOrder++);
                o.user = me;
                o.subject = cart.get(0).name + (cart.size() > 1 ? " 等" + cart.size() + "件" : "");
                o.total = total(cart);
                orders.put(o.sn, o);
                cart.clear();
                h.append("<p>订单 ").append(o.sn).append(" ").append(o.subject).append(" ￥").append(o.total)
                        .append("</p><p>").append(payLink(root, o)).append("</p>");
            }
        } else if (page.startsWith("Home/Message")) {
            title = "信息";
            for (Store st : stores.values()) {
                String docId = storeChats.get(me.id + "|" + st.id);
                if (docId != null) {
                    h.append("<p>").append(link(root + "estores/Home/Message?beginappi&action=chat&docId=" + docId
                            + "&msubject=" + enc(st.name) + "&endappi", st.name)).append("</p>");
                }
            }
        } else {
            return notFound(ex);
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + h + "</body></html>";
        BackendServer.send(ex, 200, "text/html; charset=UTF-8", html);
        return true;
    }

    User sessionUser(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && s.sessions.containsKey(kv[1])) {
                    return s.sessions.get(kv[1]);
                }
            }
        }
        // the mall home also takes the session id as its query ("index.html?<session id>")
        return s.sessions.get(ex.getRequestURI().getRawQuery());
    }

    /** The user's customer-service chat (appid 7) with the goods' store, made on first need. */
    String storeChat(User me, Goods g) {
        String key = me.id + "|" + g.store.id;
        String docId = storeChats.get(key);
        if (docId == null) {
            docId = s.addChat("7", g.store.name, me.username, g.store.keeper.username);
            storeChats.put(key, docId);
        }
        s.setChatGoods(docId, g.name, g.price);
        return docId;
    }

    List<Goods> cart(User me) {
        if (!carts.containsKey(me)) {
            carts.put(me, new ArrayList<Goods>());
        }
        return carts.get(me);
    }

    void cartPage(StringBuilder h, User me, String root) {
        List<Goods> cart = cart(me);
        goodsLinks(h, cart);
        h.append("<p>合计 ￥").append(total(cart)).append("</p>");
        if (!cart.isEmpty()) {
            h.append("<p>").append(link(root + "estores/Home/Cart/order?beginappi&navbar=channel&endappi", "提交订单"))
                    .append("</p>");
        }
    }

    static String total(List<Goods> list) {
        double t = 0;
        for (Goods g : list) {
            t += Double.parseDouble(g.price);
        }
        return String.format("%.2f", t);
    }

    static String payLink(String root, Order o) {
        return link(root + "estores/Home/Cart/orderlist?beginappi&action=pay&subject=" + enc(o.subject) + "&total="
                + o.total + "&ordersn=" + o.sn + "&endappi", "去付款");
    }

    String loginUrl(String redirect) {
        return s.domain() + "/?page=login&redirect=" + enc(redirect);
    }

    void goodsLinks(StringBuilder h, List<Goods> list) {
        for (Goods g : list) {
            h.append("<p>").append(link(s.base() + "/estores/Home/Goods/detail?id=" + g.id
                    + "&beginappi&navbar=goods&endappi", g.name + " ￥" + g.price)).append("</p>");
        }
    }

    static String searchForm(String action, String storeId) {
        return "<form action=\"" + action + "\">" + (storeId == null ? "" : "<input type=\"hidden\" name=\"id\" value=\""
                + storeId + "\"/>") + "<input name=\"kw\"/><input type=\"submit\" value=\"搜索\"/></form>";
    }

    static String link(String href, String text) {
        return "<a href=\"" + href.replace("&", "&amp;") + "\">" + text + "</a>";
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean notFound(HttpExchange ex) throws IOException {
        BackendServer.send(ex, 404, "text/plain", "not found");
        return true;
    }
}
