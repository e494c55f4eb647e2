// Backend stand-in, feed area: posts (docs of appid "5") with pictures, comments, likes, reposts,
// favourites, view logs, merchant posts with a store and its page, and the doc chain
// (addDoc, addCollection, addComment_base64, docSaveV2, docGetConfirm, docSubmit, getDocV2) that
// publishes and deletes posts. State in memory, under BackendServer's lock.
package com.jalridor.wfp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalridor.wfp.server.BackendServer.User;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

/**
 * Keeps an in-memory feed of posts, picture collections, favourites and view logs, and answers the
 * feed's API calls and picture and store-page requests from that state. api first checks whether
 * it handles the call name, returning null for calls it does not handle, then returns
 * BackendServer.expired() when no user is logged in, and only then runs the call. A post goes
 * through a token chain: addDoc creates an unpublished post with a token, docSaveV2 requires that
 * token and issues a new one, and docSubmit requires the newest token and either publishes the
 * post or, when whoLook is "6", marks it deleted. The public helpers for the start command and
 * tests do their work while holding s.lock.
 */
public class FeedApi implements BackendServer.Area {

    static final String IMG = "/estores/Store/public/img";
    static final String STORE = "/estores/Home/Store/index/id/";

    static class Pic {
        String id, collectId;
        int sort, width, height;
        byte[] data;
    }

    static class Note {
        User user;
        String message, dateTime;
    }

    static class Post {
        String id, token, subject = "", body, whoLook = "5", locname, shopname, date, collectId, ref4, ref5;
        User sender;
        String storeName;
        boolean published, deleted;
        Set<User> likes = new LinkedHashSet<User>();
        Set<User> notified = new LinkedHashSet<User>();
        List<Note> comments = new ArrayList<Note>();
        List<Note> shares = new ArrayList<Note>();
    }

    final BackendServer s;
    final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    final Map<String, Pic> pics = new LinkedHashMap<String, Pic>();
    final Map<String, List<Pic>> collections = new LinkedHashMap<String, List<Pic>>();
    final Map<User, Set<String>> favourites = new LinkedHashMap<User, Set<String>>();
    final List<Map<String, Object>> viewLogs = new ArrayList<Map<String, Object>>();
    int nextPost = 5001, nextPic = 1, nextCollect = 1, nextToken = 1;
    boolean refuseSubmits;

    FeedApi(BackendServer s) {
        this.s = s;
    }

    /** The feed area of a running backend stand-in. */
    public static FeedApi of(BackendServer s) {
        for (BackendServer.Area a : s.areas) {
            if (a instanceof FeedApi) {
                return (FeedApi) a;
            }
        }
        throw new IllegalStateException("no feed area");
    }

    // ---------------------------------------------------------------- start command and tests

    /** A published public post of the named user with that many pictures (640x480); its docId. */
    public String addPost(String username, String text, int pictures) {
        synchronized (s.lock) {
            Post p = newPost(s.findUser(username));
            p.subject = text;
            if (pictures > 0) {
                p.collectId = newCollection();
                for (int i = 1; i <= pictures; i++) {
                    addPic(p.collectId, i, png(640, 480, p.id + "/" + i));
                }
            }
            p.published = true;
            return p.id;
        }
    }

    /** A merchant post (商家推送) of a store, with one picture; its docId. */
    public String addPromo(String store, String title, String body) {
        synchronized (s.lock) {
            Post p = newPost(null);
            p.storeName = store;
            p.subject = title;
            p.body = body;
            p.collectId = newCollection();
            addPic(p.collectId, 1, png(800, 400, p.id));
            p.published = true;
            return p.id;
        }
    }

    /** The wfformdocids the user keeps as favourites. */
    public List<String> favourites(String username) {
        synchronized (s.lock) {
            Set<String> f = favourites.get(s.findUser(username));
            return f == null ? new ArrayList<String>() : new ArrayList<String>(f);
        }
    }

    /** The post views logged (logInfo.php), as sent. */
    public List<Map<String, Object>> viewLogs() {
        synchronized (s.lock) {
            return new ArrayList<Map<String, Object>>(viewLogs);
        }
    }

    /** The feed's state of a post: text, comments, likes, shares, deleted, the users reminded of it. */
    public String describe(String docId) {
        synchronized (s.lock) {
            Post p = posts.get(docId);
            StringBuilder notified = new StringBuilder();
            for (User u : p.notified) {
                notified.append(" notified=").append(u.username);
            }
            return p.subject + " comments=" + p.comments.size() + " likes=" + p.likes.size() + " shares="
                    + p.shares.size() + (p.deleted ? " deleted" : "") + notified;
        }
    }

    /** Makes docSubmit turn posts down ("提交失败") while refuse is true, as the workflow may. */
    public void refuseSubmits(boolean refuse) {
        synchronized (s.lock) {
            refuseSubmits = refuse;
        }
    }

    /** The newest published post (a publish or repost just made). */
    public String lastPost() {
        synchronized (s.lock) {
            String last = null;
            for (Post p : posts.values()) {
                if (p.published) {
                    last = p.id;
                }
            }
            return last;
        }
    }

    // ---------------------------------------------------------------- APIs

    @Override
    public Object api(String name, User me, Map<String, String> q, JsonObject b, HttpExchange ex) {
        String docId = str(b, "docId");
        if (name.equals("addComment.php") || name.equals("addComment_base64.php") && !"collect".equals(q.get("type"))) {
            docId = q.get("docId");
        }
        boolean mine = docId != null && posts.containsKey(docId);
        switch (name) {
        case "getNewsFeedList.php":
        case "getNewsFeed.php":
        case "newsFeed_setLike.php":
        case "newsFeed_setRepost.php":
        case "logInfo.php":
        case "favourite_add.php":
        case "addCollection.php":
        case "notifyNewsFeedToUsers.php":
            break;
        case "addDoc.php":
            if (!"5".equals(str(b, "appid"))) {
                return null;
            }
            break;
        case "addComment_base64.php":
            if (!"collect".equals(q.get("type"))) {
                return null;
            }
            break;
        case "docSubmit.php":
            if (!posts.containsKey(str(b, "formdocid"))) {
                return null;
            }
            break;
        case "addComment.php":
        case "getChatForum.php":
        case "getChatForumComment.php":
        case "getDocV2.php":
        case "docSaveV2.php":
        case "docGetConfirm.php":
            if (!mine) {
                return null;
            }
            break;
        default:
            return null;
        }
        if (me == null) {
            return BackendServer.expired();
        }
        Post p = mine ? posts.get(docId) : null;
        switch (name) {
        case "getNewsFeedList.php":
            return feedList(me, b);
        case "getNewsFeed.php":
            p = posts.get(docId);
            if (p == null || !visible(p, me)) {
                return map("isSuccess", false, "message", "该动态不存在");
            }
            return map("isSuccess", true, "item", detail(p, me));
        case "newsFeed_setLike.php": {
            p = posts.get(str(b, "formdocid"));
            if (p == null || !visible(p, me)) {
                return map("isSuccess", false, "message", "该动态不存在");
            }
            if (b.has("setLike") && b.get("setLike").getAsBoolean()) {
                p.likes.add(me);
            } else {
                p.likes.remove(me);
            }
            return map("isSuccess", true, "message", "");
        }
        case "newsFeed_setRepost.php":
            p = posts.get(str(b, "formdocid"));
            if (p == null || !visible(p, me)) {
                return map("isSuccess", false, "message", "该动态不存在");
            }
            p.shares.add(note(me, "分享了这条动态"));
            return map("isSuccess", true, "message", "");
        case "addComment.php":
            if (!visible(p, me) || q.get("comment") == null || q.get("comment").trim().isEmpty()) {
                return map("success", 0, "isSuccess", false, "message", "评论失败");
            }
            p.comments.add(note(me, q.get("comment")));
            return map("success", 1, "isSuccess", true, "docId", p.id, "message", "评论成功");
        case "getChatForum.php": {
            List<Object> rows = new ArrayList<Object>();
            for (Note n : p.comments) {
                rows.add(row(p, n));
            }
            return map("isSuccess", true, "other", map("chatList", rows));
        }
        case "getChatForumComment.php": {
            List<Object> rows = new ArrayList<Object>();
            if ("5".equals(str(b, "forumnotetypeid"))) {
                for (User u : p.likes) {
                    rows.add(row(p, note(u, "赞了这条动态")));
                }
            } else {
                for (Note n : "6".equals(str(b, "forumnotetypeid")) ? p.shares : p.comments) {
                    rows.add(row(p, n));
                }
            }
            return map("isSuccess", true, "chatList", rows);
        }
        case "logInfo.php": {
            Map<String, Object> log = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                log.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            log.put("userid", me.id);
            viewLogs.add(log);
            return map("isSuccess", true, "message", "");
        }
        case "favourite_add.php": {
            JsonObject item = b.has("item") ? b.getAsJsonObject("item") : new JsonObject();
            p = posts.get(str(item, "wfformdocid"));
            if (p == null || !visible(p, me)) {
                return map("isSuccess", false, "message", "该动态不存在");
            }
            Set<String> f = favourites.get(me);
            if (f == null) {
                favourites.put(me, f = new LinkedHashSet<String>());
            }
            return map("isSuccess", true, "message", f.add(p.id) ? "收藏成功" : "已收藏");
        }
        case "addDoc.php":
            p = newPost(me);
            return map("isSuccess", true, "docId", p.id, "actiontoken", p.token);
        case "getDocV2.php":
            if (p.sender != me) {
                return map("isSuccess", false, "message", "不能修改别人的动态");
            }
            return map("isSuccess", true, "actiontoken", p.token);
        case "docSaveV2.php": {
            JsonObject d = b.has("data") ? b.getAsJsonObject("data") : new JsonObject();
            if (p.sender != me || !p.token.equals(str(d, "actiontoken"))) {
                return map("isSuccess", false, "message", "保存失败");
            }
            if (d.has("msubject")) {
                p.subject = str(d, "msubject");
            }
            p.whoLook = d.has("UserIntField1") ? str(d, "UserIntField1") : p.whoLook;
            p.collectId = d.has("UserIntField2") ? str(d, "UserIntField2") : p.collectId;
            p.ref4 = d.has("UserIntField4") ? str(d, "UserIntField4") : p.ref4;
            p.ref5 = d.has("UserIntField5") ? str(d, "UserIntField5") : p.ref5;
            p.locname = d.has("loc_locname") ? str(d, "loc_locname") : p.locname;
            p.token = token();
            return map("isSuccess", true, "other", map("actionToken", p.token));
        }
        case "docGetConfirm.php":
            if (p.sender != me) {
                return map("isSuccess", false, "message", "不能提交别人的动态");
            }
            return map("isSuccess", true, "message", "", "submitData", map("submitrmk", "", "wfstateseq", "1",
                    "senderid", me.id, "formtypeid", "5", "actionid", "1", "actiontoken", p.token, "nextstateseq", "2",
                    "nextactionname", "提交", "nextworkerid", me.id, "nextgroupid", "0", "formdocid", p.id,
                    "appid", "5", "name", "动态", "due_date", ""));
        case "docSubmit.php":
            p = posts.get(str(b, "formdocid"));
            if (refuseSubmits || p.sender != me || !p.token.equals(str(b, "actiontoken"))) {
                return map("isSuccess", false, "message", "提交失败");
            }
            if ("6".equals(p.whoLook)) {
                p.deleted = true;
                return map("isSuccess", true, "message", "已删除");
            }
            p.published = true;
            p.date = BackendServer.now();
            return map("isSuccess", true, "message", "发布成功");
        case "addCollection.php":
            return map("isSuccess", true, "collect_id", newCollection());
        case "addComment_base64.php": {
            String data = str(b, "imageData");
            byte[] bytes;
            try {
                bytes = data == null ? null : Base64.getMimeDecoder().decode(data);
            } catch (IllegalArgumentException e) {
                bytes = null;
            }
            if (bytes == null || !collections.containsKey(q.get("collectId")) || addPic(q.get("collectId"),
                    BackendServer.parseInt(q.get("sortorder"), 1), bytes) == null) {
                return map("success", 0, "isSuccess", false, "message", "图片无效");
            }
            return map("success", 1, "isSuccess", true, "message", "上传成功");
        }
        case "notifyNewsFeedToUsers.php": {
            p = posts.get(docId);
            if (p == null || p.sender != me) {
                return map("isSuccess", false, "message", "该动态不存在");
            }
            if (b.has("targetuserids") && b.get("targetuserids").isJsonArray()) {
                for (JsonElement e : (JsonArray) b.get("targetuserids")) {
                    User u = byId(e.getAsString());
                    if (u != null && u != me) {
                        p.notified.add(u);
                        s.push(u, s.gson.toJson(map("docId", p.id, "userid", me.id, "fromName", me.username,
                                "message", me.username + " 提醒你看一条动态", "appid", "5", "subject", p.subject)));
                    }
                }
            }
            return map("isSuccess", true, "message", "已提醒");
        }
        }
        return null;
    }

    @Override
    public boolean serve(String path, HttpExchange ex) throws IOException {
        String site = BackendServer.SITE;
        if (path.startsWith(site + IMG)) {
            // .../img.php?id=N (the picture) or .../img/id/N/width/W/height/H/type/T (the app's sizes)
            String id = path.startsWith(site + IMG + "/id/") ? path.substring((site + IMG + "/id/").length()).split("/")[0]
                    : String.valueOf(BackendServer.parseQuery(ex.getRequestURI().getRawQuery()).get("id"));
            Pic pic = pics.get(id);
            if (pic == null) {
                return false;
            }
            BackendServer.send(ex, 200, BackendServer.mimeOf(pic.data[0] == (byte) 0x89 ? "p.png" : "p.jpg"), pic.data);
            return true;
        }
        if (path.startsWith(site + STORE)) {
            Post p = posts.get(path.substring((site + STORE).length()));
            if (p == null || p.storeName == null) {
                return false;
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            String html = "<html><head><meta charset=\"utf-8\"><title>" + p.storeName + "</title></head><body><h1>"
                    + p.storeName + "</h1><p>" + p.subject + "</p><p>" + (cookie != null && cookie.contains("PHPSESSID=")
                    ? "已登录" : "未登录") + "</p></body></html>";
            BackendServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- the feed

    Object feedList(User me, JsonObject b) {
        String type = str(b, "type");
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (!visible(p, me)) {
                continue;
            }
            boolean promo = p.storeName != null;
            if ("epromoFeed".equals(type) ? promo
                    : "userFeed".equals(type) ? !promo
                    : "otheruserFeed".equals(type) ? !promo && p.sender.id.equals(str(b, "id_user"))
                    : "docIds".equals(type) ? b.has("docids") && b.get("docids").toString().contains("\"" + p.id + "\"")
                    : !promo && p.sender == me) {
                list.add(0, p);
            }
        }
        int from = BackendServer.parseInt(str(b, "itemsIndexMin"), 0);
        int limit = BackendServer.parseInt(str(b, "itemsLimit"), 10);
        List<Object> feeds = new ArrayList<Object>();
        for (int i = from; i < Math.min(list.size(), from + limit); i++) {
            feeds.add(feed(list.get(i), me));
        }
        Object next = from + limit < list.size() ? map("itemsIndexMin", String.valueOf(from + limit),
                "itemsLimit", String.valueOf(limit), "type", type, "id_user", str(b, "id_user")) : null;
        return map("isSuccess", true, "message", "", "itemIndexMin", String.valueOf(from),
                "itemCount", String.valueOf(list.size()), "next", next, "feeds", feeds);
    }

    boolean visible(Post p, User me) {
        return p.published && !p.deleted && (p.sender == me || "5".equals(p.whoLook) || p.sender == null
                || "4".equals(p.whoLook) && p.notified.contains(me));
    }

    Map<String, Object> feed(Post p, User me) {
        Map<String, Object> f = fields(p);
        f.put("likeCount", String.valueOf(p.likes.size()));
        f.put("commentCount", String.valueOf(p.comments.size()));
        f.put("isLiked", p.likes.contains(me));
        Post ref = p.ref5 == null ? null : posts.get(p.ref5);
        f.put("Ref_feed", ref == null ? map() : fields(ref));
        Post refUser = p.ref4 == null ? null : posts.get(p.ref4);
        if (refUser != null && refUser.sender != null) {
            f.put("Ref_user", map("viewUserName", refUser.sender.username, "profile_pic", s.userIcon(refUser.sender)));
        }
        return f;
    }

    Map<String, Object> fields(Post p) {
        Map<String, Object> f = map("formdocid", p.id, "formtypeid", "5", "msubject", p.subject,
                "message_body", p.body, "last_save_date", p.date, "changedate", p.date, "loc_locname", p.locname,
                "loc_shopname", p.shopname, "UserIntField4", p.ref4, "UserIntField5", p.ref5,
                "collections", collectionsOf(p));
        if (p.sender != null) {
            f.put("senderid", p.sender.id);
            f.put("sender_name", p.sender.username);
            f.put("sender_pic", s.userIcon(p.sender));
        } else {
            f.put("UserVarcharField2", "商家推送");
            f.put("UserVarcharField3", p.storeName);
            f.put("store", map("stores_id", p.id, "stores_name", p.storeName, "stores_logo_url",
                    "img/store_" + p.id + ".png", "stores_url", s.base() + STORE + p.id));
        }
        return f;
    }

    List<Object> collectionsOf(Post p) {
        List<Object> out = new ArrayList<Object>();
        List<Pic> list = p.collectId == null ? null : collections.get(p.collectId);
        if (list == null || list.isEmpty()) {
            return out;
        }
        List<Object> elems = new ArrayList<Object>();
        for (Pic pic : list) {
            elems.add(map("id", pic.id, "collect_id", pic.collectId, "sortorder", String.valueOf(pic.sort),
                    "wfemltableid", pic.id, "wffilename", "images", "wfextension", "jpeg",
                    "wfsize", String.valueOf(pic.data.length), "url", s.base() + IMG + ".php?id=" + pic.id,
                    "picwidth", pic.width, "picheight", pic.height, "deleted", "0"));
        }
        out.add(map("collect_id", p.collectId, "wfemltableid", list.get(0).id, "elems", elems));
        return out;
    }

    /** getNewsFeed.php's item: the post with its text and pictures as the HTML body. */
    Map<String, Object> detail(Post p, User me) {
        Map<String, Object> item = feed(p, me);
        StringBuilder html = new StringBuilder("<p>" + p.subject + "</p>");
        if (p.body != null) {
            html.append("<p>").append(p.body).append("</p>");
        }
        List<Pic> list = p.collectId == null ? new ArrayList<Pic>() : collections.get(p.collectId);
        for (Pic pic : list) {
            html.append("<img src=\"").append(s.base()).append(IMG).append(".php?id=").append(pic.id)
                    .append("\" width=\"100%\"/>");
        }
        item.put("message_body", html.toString());
        if (p.sender != null) {
            item.put("UserVarcharField3", p.sender.username);
            item.put("store", map("stores_name", p.locname == null ? "" : p.locname, "stores_logo_url", s.userIcon(p.sender)));
        }
        return item;
    }

    // ---------------------------------------------------------------- helpers

    Post newPost(User sender) {
        Post p = new Post();
        p.id = String.valueOf(nextPost++);
        p.sender = sender;
        p.token = token();
        p.date = BackendServer.now();
        posts.put(p.id, p);
        return p;
    }

    String newCollection() {
        String id = String.valueOf(nextCollect++);
        collections.put(id, new ArrayList<Pic>());
        return id;
    }

    /** Keeps a picture of a collection with its real size; null when it is not a picture. */
    Pic addPic(String collectId, int sort, byte[] data) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) {
            return null;
        }
        Pic pic = new Pic();
        pic.id = String.valueOf(nextPic++);
        pic.collectId = collectId;
        pic.sort = sort;
        pic.width = img.getWidth();
        pic.height = img.getHeight();
        pic.data = data;
        pics.put(pic.id, pic);
        List<Pic> list = collections.get(collectId);
        int i = 0;
        while (i < list.size() && list.get(i).sort <= sort) {
            i++;
        }
        list.add(i, pic);
        return pic;
    }

    static byte[] png(int w, int h, String seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    Note note(User u, String message) {
        Note n = new Note();
        n.user = u;
        n.message = message;
        n.dateTime = BackendServer.now();
        return n;
    }

    Map<String, Object> row(Post p, Note n) {
        return map("docId", p.id, "userid", n.user.id, "username", n.user.username, "viewUserName", n.user.username,
                "userIcon", s.userIcon(n.user), "message", n.message, "dateTime", n.dateTime);
    }

    User byId(String id) {
        for (User u : s.users.values()) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    String token() {
        return "feed" + (nextToken++);
    }

    static String str(JsonObject o, String key) {
        return BackendServer.str(o, key);
    }

    static Map<String, Object> map(Object... kv) {
        return BackendServer.map(kv);
    }
}
