// Backend stand-in, contacts area: friendships, friend requests (docs with tokens through the
// save/confirm/submit chain), user search, other users' profiles, the contact book matched by
// mobile/e-mail, and the user's group chats. State in memory.
package com.jalridor.wfp.server;

import static com.jalridor.wfp.server.BackendServer.map;
import static com.jalridor.wfp.server.BackendServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsApi implements BackendServer.Area {

    /** A friend request: a doc the receiver saves (agree "1" / ignore "2"), confirms and submits. */
    static class Request {
        String id, token, text, decision;
        BackendServer.User from, to;
    }

    final BackendServer s;
    final Set<String> friendships = new HashSet<String>();
    final Map<String, Request> requests = new LinkedHashMap<String, Request>();

    ContactsApi(BackendServer s) {
        this.s = s;
    }

    /** Test and start-command helper: makes two users friends, as an agreed request does. */
    public static void befriend(BackendServer s, String a, String b) {
        synchronized (s.lock) {
            for (BackendServer.Area c : s.areas) {
                if (c instanceof ContactsApi) {
                    ((ContactsApi) c).friendships.add(key(s.findUser(a), s.findUser(b)));
                    ((ContactsApi) c).privateChat(s.findUser(a), s.findUser(b));
                }
            }
        }
    }

    /** Test and start-command helper: a user's mobile, e-mail and profile rows. */
    public static void setUser(BackendServer s, String name, String mobile, String email, String status,
            String region) {
        synchronized (s.lock) {
            BackendServer.User u = s.findUser(name);
            u.mobile = mobile;
            u.email = email;
            u.set("statusmessage", status);
            u.set("livinglocname", region);
        }
    }

    public Object api(String name, BackendServer.User me, Map<String, String> q, JsonObject b, HttpExchange ex) {
        boolean doc = name.matches("docSaveV2\\.php|docGetConfirm\\.php|docSubmit\\.php");
        if (doc && !requests.containsKey(docId(name, b))) {
            return null;
        }
        if (!doc && !name.matches("searchNonFdUsersByContacts\\.php|searchDocsByParam\\.php|searchUserByParam\\.php"
                + "|getOtherUserAccountProfile\\.php|addFriendRequest\\.php|getUsersGroupChatList\\.php"
                + "|get_all_unread_unseen_count\\.php")) {
            return null;
        }
        if (me == null) {
            return BackendServer.expired();
        }
        switch (name) {
        case "searchNonFdUsersByContacts.php":
            return contacts(me, b);
        case "searchDocsByParam.php":
            return "friends_request".equals(str(b, "listType")) ? friendRequests(me) : null;
        case "searchUserByParam.php":
            return search(me, str(b, "keyword"));
        case "getOtherUserAccountProfile.php":
            return profile(me, str(b, "userid"));
        case "addFriendRequest.php":
            return addRequest(me, str(b, "userid"), str(b, "message"));
        case "getUsersGroupChatList.php":
            return groups(me);
        case "get_all_unread_unseen_count.php":
            return map("isSuccess", true, "friendRequests_unreadCount", String.valueOf(pending(me).size()),
                    "chat_unreadCount", String.valueOf(s.totalUnread(me)));
        case "docSaveV2.php":
            return save(me, requests.get(str(b, "docId")), b.getAsJsonObject("data"));
        case "docGetConfirm.php":
            return confirm(me, requests.get(str(b, "docId")));
        default:
            return submit(me, requests.get(str(b, "formdocid")), str(b, "actiontoken"));
        }
    }

    static String docId(String name, JsonObject b) {
        return str(b, name.equals("docSubmit.php") ? "formdocid" : "docId");
    }

    static String key(BackendServer.User a, BackendServer.User b) {
        return a.id.compareTo(b.id) < 0 ? a.id + "|" + b.id : b.id + "|" + a.id;
    }

    boolean friends(BackendServer.User a, BackendServer.User b) {
        return friendships.contains(key(a, b));
    }

    BackendServer.User byId(String id) {
        return id == null ? null : s.users.get(id);
    }

    /** The private chat of two users, made when they first need it. */
    BackendServer.Chat privateChat(BackendServer.User a, BackendServer.User b) {
        for (BackendServer.Chat c : s.chats.values()) {
            if (c.appid.equals("2") && c.members.size() == 2 && c.members.contains(a) && c.members.contains(b)) {
                return c;
            }
        }
        return s.chats.get(s.addChat("2", "", a.username, b.username));
    }

    /** The contact book: friends (with their chat) and the users the phone book names. */
    Object contacts(BackendServer.User me, JsonObject b) {
        Map<BackendServer.User, JsonObject> inBook = new LinkedHashMap<BackendServer.User, JsonObject>();
        if (b.has("contacts") && b.get("contacts").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("contacts")) {
                JsonObject c = e.getAsJsonObject();
                for (BackendServer.User u : s.users.values()) {
                    if (u != me && (has(c, "mobilenums", u.mobile) || has(c, "personalemails", u.email))) {
                        inBook.put(u, c);
                    }
                }
            }
        }
        List<Object> items = new ArrayList<Object>();
        for (BackendServer.User u : s.users.values()) {
            boolean friend = u != me && friends(me, u);
            if (!friend && !inBook.containsKey(u)) {
                continue;
            }
            BackendServer.Chat chat = friend ? privateChat(me, u) : null;
            BackendServer.Comment last = chat == null || chat.comments.isEmpty() ? null
                    : chat.comments.get(chat.comments.size() - 1);
            JsonObject c = inBook.get(u);
            List<String> mobiles = new ArrayList<String>(), emails = new ArrayList<String>();
            if (c != null) {
                mobiles.add(u.mobile);
                emails.add(u.email);
            }
            items.add(map("docId", chat != null ? chat.id : "", "id_user", u.id, "username", u.username,
                    "publishedname", u.username, "mobilenum", u.mobile, "personalemail", u.email,
                    "statusmessage", u.field("statusmessage"), "selfdesc", u.field("selfdesc"), "livinglocname", u.field("livinglocname"),
                    "gender", sex(u), "isFriend", friend, "profilePic", s.userIcon(u) + "?id=" + u.id,
                    "your_contact_id", c != null ? str(c, "contact_id") : "", "your_name", c != null ? str(c, "name") : "",
                    "your_mobilenums", mobiles, "your_personalemails", emails,
                    "chat", map("last_enterdate", last != null ? last.dateTime : "",
                            "last_crmk", last != null ? BackendServer.preview(last) : "",
                            "last_forumnoteid", last != null ? String.valueOf(last.id) : "")));
        }
        return map("isSuccess", true, "itemCount", String.valueOf(items.size()), "items", items);
    }

    /** A user's sex as other users' screens read it: "1" for 男, "0" for 女 (the user's own profile keeps the text). */
    static String sex(BackendServer.User u) {
        String g = u.field("gender");
        return "男".equals(g) ? "1" : "女".equals(g) ? "0" : g;
    }

    static boolean has(JsonObject c, String key, String value) {
        if (value == null || !c.has(key) || !c.get(key).isJsonArray()) {
            return false;
        }
        for (JsonElement e : c.getAsJsonArray(key)) {
            if (!e.isJsonNull() && value.equals(e.getAsString().replaceAll("[\\s-]", ""))) {
                return true;
            }
        }
        return false;
    }

    List<Request> pending(BackendServer.User me) {
        List<Request> list = new ArrayList<Request>();
        for (Request r : requests.values()) {
            if (r.to == me) {
                list.add(r);
            }
        }
        return list;
    }

    Object friendRequests(BackendServer.User me) {
        List<Object> list = new ArrayList<Object>();
        for (Request r : pending(me)) {
            list.add(map("docId", r.id, "docToken", r.token, "senderid", r.from.id, "userName", r.from.username,
                    "icon", s.userIcon(r.from), "contentHtml", r.text));
        }
        return map("isSuccess", true, "message", "", "other", map("list", list));
    }

    Object search(BackendServer.User me, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return map("isSuccess", false, "message", "请输入关键字", "userList", new ArrayList<Object>());
        }
        String k = keyword.trim();
        List<Object> found = new ArrayList<Object>();
        for (BackendServer.User u : s.users.values()) {
            if (u != me && (u.username.contains(k) || k.equals(u.mobile) || k.equals(u.email))) {
                found.add(map("id_user", u.id, "username", u.username, "profilePic", s.userIcon(u)));
            }
        }
        return map("isSuccess", true, "userList", found);
    }

    Object profile(BackendServer.User me, String userid) {
        BackendServer.User u = byId(userid);
        if (u == null) {
            return map("isSuccess", false, "message", "用户不存在");
        }
        List<String> images = new ArrayList<String>();
        for (BackendServer.Chat c : s.chats.values()) {
            if (c.members.contains(me)) {
                for (BackendServer.Comment m : c.comments) {
                    if (m.user == u && m.img != null) {
                        images.add(m.img);
                    }
                }
            }
        }
        return map("isSuccess", true, "profile", map("id_user", u.id, "username", u.username,
                "profilePicture", s.userIcon(u), "gender", sex(u), "selfdesc", u.field("selfdesc"),
                "statusmessage", u.field("statusmessage"), "livinglocname", u.field("livinglocname")), "images", images);
    }

    Object addRequest(BackendServer.User me, String userid, String text) {
        BackendServer.User to = byId(userid);
        if (to == null || to == me) {
            return map("isSuccess", false, "message", "用户不存在");
        }
        if (friends(me, to)) {
            return map("isSuccess", false, "message", "你们已经是好友");
        }
        Request r = new Request();
        r.id = String.valueOf(s.nextChatId++);
        r.token = s.randomToken(8);
        r.from = me;
        r.to = to;
        r.text = text != null && !text.trim().isEmpty() ? text : "请求添加你为好友";
        requests.put(r.id, r);
        s.push(to, s.json(map("docId", r.id, "token", r.token, "userid", me.id, "fromName", me.username,
                "message", r.text, "appid", "3", "icon", s.userIcon(me), "subject", "新的朋友")));
        return map("isSuccess", true, "message", "好友请求已发送");
    }

    Object groups(BackendServer.User me) {
        List<Object> list = new ArrayList<Object>();
        for (BackendServer.Chat c : s.chats.values()) {
            if (c.appid.equals("1") && c.members.contains(me)) {
                BackendServer.Comment last = c.comments.isEmpty() ? null : c.comments.get(c.comments.size() - 1);
                list.add(map("docId", c.id, "icon", s.base() + "/img/chat_" + c.id + ".png",
                        "publishedname", s.subjectFor(c, me), "userName", c.members.get(0).username,
                        "id_user", c.members.get(0).id, "lastChatTime", last != null ? last.dateTime : c.createdAt,
                        "lastChatMessage", last != null ? BackendServer.preview(last) : ""));
            }
        }
        return map("isSuccess", true, "totalList", list);
    }

    /** Save: the receiver's decision with the request's token; hands out the next token. */
    Object save(BackendServer.User me, Request r, JsonObject data) {
        if (r.to != me || data == null || !r.token.equals(str(data, "actiontoken"))) {
            return map("isSuccess", false, "message", "操作已过期");
        }
        String d = str(data, "UserIntField1");
        if (!"1".equals(d) && !"2".equals(d)) {
            return map("isSuccess", false, "message", "请选择同意或忽略");
        }
        r.decision = d;
        r.token = s.randomToken(8);
        return map("isSuccess", true, "message", "", "other", map("actionToken", r.token));
    }

    Object confirm(BackendServer.User me, Request r) {
        if (r.to != me || r.decision == null) {
            return map("isSuccess", false, "message", "请先保存");
        }
        return map("isSuccess", true, "message", "", "description", r.decision.equals("1") ? "同意" : "忽略",
                "submitData", map("submitrmk", "", "wfstateseq", "1", "senderid", me.id, "formtypeid", "friends_request",
                        "actionid", r.decision, "actiontoken", r.token, "nextstateseq", "2", "nextactionname", "",
                        "nextworkerid", r.from.id, "nextgroupid", "", "formdocid", r.id, "appid", "3",
                        "name", r.from.username, "due_date", ""));
    }

    /** Submit: agree makes the two friends (with their private chat); either way the request is done. */
    Object submit(BackendServer.User me, Request r, String token) {
        if (r.to != me || r.decision == null || !r.token.equals(token)) {
            return map("isSuccess", false, "message", "操作已过期");
        }
        requests.remove(r.id);
        if (r.decision.equals("1")) {
            friendships.add(key(r.from, r.to));
            privateChat(r.from, r.to);
        }
        return map("isSuccess", true, "message", "操作成功");
    }
}
