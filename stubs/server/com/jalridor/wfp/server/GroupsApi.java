// Backend stand-in, group chats: group docs with creator, members, name and cover; adding and
// removing members; the friends and groups the member picker reads; the chat list of one appid.
// State in memory.
package com.jalridor.wfp.server;

import static com.jalridor.wfp.server.BackendServer.map;
import static com.jalridor.wfp.server.BackendServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupsApi implements BackendServer.Area {

    final BackendServer s;
    final Map<String, BackendServer.User> creators = new HashMap<String, BackendServer.User>();

    GroupsApi(BackendServer s) {
        this.s = s;
    }

    public Object api(String name, BackendServer.User me, Map<String, String> q, JsonObject b, HttpExchange ex) {
        boolean mine = name.matches("addMembersToChatGroup\\.php|getMembersFromChatGroup\\.php|setToChatGroup\\.php"
                + "|deleteMemberFromChatGroup\\.php|getUsersChatListV2\\.php")
                || name.equals("addDoc.php") && "1".equals(str(b, "appid")) && b.entrySet().size() == 1
                || name.equals("getDocsChatList.php") && str(b, "appid") != null;
        if (!mine) {
            return null;
        }
        if (me == null) {
            return BackendServer.expired();
        }
        if (name.equals("addDoc.php")) {
            String id = s.addChat("1", "", me.username);
            creators.put(id, me);
            return map("isSuccess", true, "docId", id);
        } else if (name.equals("getUsersChatListV2.php")) {
            return chatsByKind(me);
        } else if (name.equals("getDocsChatList.php")) {
            return appChats(me, b);
        }
        BackendServer.Chat c = s.chats.get(str(b, "docId"));
        if (c == null || !c.appid.equals("1") || !c.members.contains(me)) {
            return map("isSuccess", false, "error", "没有这个群", "message", "没有这个群");
        }
        if (name.equals("addMembersToChatGroup.php")) {
            for (String id : ids(b)) {
                BackendServer.User u = s.users.get(id);
                if (u != null && !c.members.contains(u)) {
                    c.members.add(u);
                }
            }
            if (c.subject == null || c.subject.isEmpty()) {
                List<String> names = new ArrayList<String>();
                for (BackendServer.User u : c.members) {
                    names.add(u.username);
                }
                c.subject = String.join("、", names);
            }
            return map("isSuccess", true, "message", "已加入");
        } else if (name.equals("setToChatGroup.php")) {
            String subject = str(b, "msubject");
            if (subject == null || subject.trim().isEmpty()) {
                return map("isSuccess", false, "error", "群名称不能为空", "message", "群名称不能为空");
            }
            c.subject = subject.trim();
        } else if (name.equals("deleteMemberFromChatGroup.php")) {
            return delete(me, c, ids(b));
        }
        return members(c);
    }

    BackendServer.User creator(BackendServer.Chat c) {
        return creators.containsKey(c.id) ? creators.get(c.id) : c.members.get(0);
    }

    /** The user ids of a body: "userids" (nulls skipped) or the one "userid". */
    static List<String> ids(JsonObject b) {
        List<String> ids = new ArrayList<String>();
        if (b.has("userids") && b.get("userids").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("userids")) {
                if (!e.isJsonNull()) {
                    ids.add(e.getAsString());
                }
            }
        } else if (str(b, "userid") != null) {
            ids.add(str(b, "userid"));
        }
        return ids;
    }

    Object members(BackendServer.Chat c) {
        List<Object> list = new ArrayList<Object>();
        for (BackendServer.User u : c.members) {
            list.add(map("id_user", u.id, "username", u.username, "icon", s.userIcon(u)));
        }
        return map("isSuccess", true, "message", "", "createbyuserid", creator(c).id,
                "publishedname", c.subject == null || c.subject.isEmpty() ? null : c.subject,
                "profilepic", s.base() + "/img/chat_" + c.id + ".png", "list", list);
    }

    /** The creator takes out anyone (taking out themselves ends the group); a member only themselves. */
    Object delete(BackendServer.User me, BackendServer.Chat c, List<String> ids) {
        boolean isCreator = creator(c) == me;
        if (ids.isEmpty() || !isCreator && !(ids.size() == 1 && ids.get(0).equals(me.id))) {
            return map("isSuccess", false, "message", "只有群主可以删除成员");
        }
        if (isCreator && ids.contains(me.id)) {
            s.chats.remove(c.id);
            return map("isSuccess", true, "message", "群已解散");
        }
        for (String id : ids) {
            c.members.remove(s.users.get(id));
        }
        return map("isSuccess", true, "message", "已删除");
    }

    /** The member picker's list: the user's groups, then their friends (with the private chat). */
    Object chatsByKind(BackendServer.User me) {
        List<Object> groups = new ArrayList<Object>(), friends = new ArrayList<Object>();
        for (BackendServer.Chat c : s.chats.values()) {
            if (c.appid.equals("1") && c.members.contains(me)) {
                groups.add(map("userName", c.subject, "docId", c.id, "icon", s.base() + "/img/chat_" + c.id + ".png"));
            }
        }
        for (BackendServer.Area a : s.areas) {
            if (a instanceof ContactsApi) {
                for (BackendServer.User u : s.users.values()) {
                    if (u != me && ((ContactsApi) a).friends(me, u)) {
                        BackendServer.Chat c = ((ContactsApi) a).privateChat(me, u);
                        BackendServer.Comment last = c.comments.isEmpty() ? null : c.comments.get(c.comments.size() - 1);
                        friends.add(map("userName", u.username, "icon", s.userIcon(u), "id_user", u.id, "docId", c.id,
                                "lastChatMessage", last != null ? BackendServer.preview(last) : ""));
                    }
                }
            }
        }
        return map("isSuccess", true, "totalList", java.util.Arrays.asList(map("list", groups), map("list", friends)));
    }

    /** The chats of one appid, newest first, a page at a time; "next" only while more remain. */
    Object appChats(BackendServer.User me, JsonObject b) {
        List<BackendServer.Chat> mine = new ArrayList<BackendServer.Chat>();
        for (BackendServer.Chat c : s.chats.values()) {
            if (c.members.contains(me) && c.appid.equals(str(b, "appid"))) {
                mine.add(c);
            }
        }
        Collections.sort(mine, (x, y) -> Long.compare(y.activity, x.activity));
        int from = Math.max(0, BackendServer.parseInt(str(b, "itemsIndexMin"), 0));
        int limit = Math.max(1, BackendServer.parseInt(str(b, "itemsLimit"), BackendServer.PAGE));
        List<Object> rows = new ArrayList<Object>();
        for (int i = from; i < mine.size() && rows.size() < limit; i++) {
            rows.add(s.chatRow(mine.get(i), me));
        }
        Map<String, Object> reply = map("isSuccess", true, "message", "", "other", map("list", rows));
        if (from + rows.size() < mine.size()) {
            reply.put("next", map("search_type", "lastChatDocs", "search_id_user", me.id,
                    "itemsIndexMin", String.valueOf(from + rows.size()), "itemsLimit", String.valueOf(limit)));
        }
        return reply;
    }
}
