// Backend stand-in: a replacement for the app's server, which can't be had. Plain JDK HTTP
// server plus Gson, all state in memory; pushes chat messages over XMPP (see XmppServer).
package com.jalridor.wfp.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * Serves the app's WPService calls under {@link #domain()}: log-in, sign-up and code log-in
 * (codes are "sent" by printing them), sessions, chats and their comments, uploaded files and
 * generated PNG pictures. With an attached {@link XmppServer} it creates its users' XMPP
 * accounts and pushes each new comment to the chat's other members.
 */
public class BackendServer {
    /**
     * Path prefix of the served site: uploads and generated pictures live under it, and domain()
     * adds PUBLIC for the app.
     */
    static final String SITE = "/statichtml/bjmovie01";
    static final String PUBLIC = SITE + "/site/public";
    /**
     * XMPP account the server sends pushes from. It is registered with a random password in
     * attachXmpp.
     */
    static final String SERVER_JID_USER = "wfpserver";
    /**
     * Verification codes stay valid for 10 × 60 × 1000 = 600000 ms, that is ten minutes.
     */
    static final long CODE_MILLIS = 10 * 60 * 1000L;
    /**
     * Default page size for the chat list and for each page of comments.
     */
    static final int PAGE = 20;
    /**
     * Calls this class answers itself after every area has declined. Only these get expired()
     * without a session. Any other unknown name gets null, which becomes a 404.
     */
    static final List<String> SESSION_APIS = Arrays.asList("getDocsChatList.php",
            "get_all_unread_unseen_count.php", "getChatForum.php", "getStoresChatForum.php",
            "getChatForumComment.php", "addComment.php", "addComment_base64.php");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * User does not override equals or hashCode, so contains() and map keys compare the same
     * object. passwordSet turns false after a code sign-up or code log-in.
     */
    static class User {
        String id, username, password, mobile, email, xmppUser, xmppPassword;
        boolean passwordSet = true;
        String icon, bgIcon;
        Map<String, String> profile = new HashMap<String, String>();
        List<String[]> tags = new ArrayList<String[]>();

        /** A profile field as the user set it, read alike by the "我" page and by other users (name, mobile and e-mail: the account's by default). */
        String field(String f) {
            // mobilenum and personalemail are read from the account fields. Every other field
            // comes from profile. username falls back to the account name when the profile has
            // none.
            String v = f.equals("mobilenum") ? mobile : f.equals("personalemail") ? email : profile.get(f);
            return v == null && f.equals("username") ? username : v;
        }

        /**
         * Writes to the same place field() reads from, so a later field() returns this value.
         */
        void set(String f, String v) {
            if (f.equals("mobilenum")) {
                mobile = v;
            } else if (f.equals("personalemail")) {
                email = v;
            } else {
                profile.put(f, v);
            }
        }
    }

    static class Code {
        String code;
        long expires;
    }

    /**
     * lastRead maps a user id to the id of the newest comment that user has seen. activity takes a
     * fresh value of activityCounter on each change, so a larger value means more recent activity,
     * and no two chats share one.
     */
    static class Chat {
        String id, appid, subject, createdAt, goodsName, goodsPrice;
        List<User> members = new ArrayList<User>();
        List<Comment> comments = new ArrayList<Comment>();
        Map<String, Integer> lastRead = new HashMap<String, Integer>();
        long activity;
    }

    /**
     * Comment ids come from one counter for all chats, so within a chat they rise but have gaps.
     */
    static class Comment {
        int id;
        User user;
        String message, dateTime, mime, img, file, fileName, duration;
    }

    /** A part of the backend in a file of its own, called under the lock with the caller's user (null
     *  when no session): answers its APIs and null for the others; serve answers its pages. */
    interface Area {
        Object api(String name, User me, Map<String, String> q, JsonObject b, HttpExchange ex);

        /**
         * Declines by default, so an area with no pages of its own need not override this.
         */
        default boolean serve(String path, HttpExchange ex) throws IOException {
            return false;
        }
    }

    /**
     * Asked in order, and the first non-null answer wins. Order therefore matters where two areas
     * know the same name.
     */
    final List<Area> areas = new ArrayList<Area>();
    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    /**
     * Guards every map and counter here. Requests run on a cached pool, so any number of handlers
     * may run at once. The pictures cache uses its own monitor instead.
     */
    final Object lock = new Object();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    /**
     * Session id to user. api() looks a session up by the session_id query parameter, while
     * logout() removes it by the PHPSESSID cookie.
     */
    final Map<String, User> sessions = new HashMap<String, User>();
    final Map<String, Code> codes = new HashMap<String, Code>();
    /**
     * The latest code per mobile number or e-mail address, kept for lastCode(). Nothing here ever
     * clears it.
     */
    final Map<String, String> lastCodes = new HashMap<String, String>();
    final Map<String, Chat> chats = new LinkedHashMap<String, Chat>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    int nextUserId = 1001, nextChatId = 101, nextCommentId = 1;
    long activityCounter;

    HttpServer http;
    ExecutorService httpThreads;
    /**
     * One daemon thread, so pushes go out in order over one shared connection and never keep the
     * JVM running.
     */
    final ExecutorService pushThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend-xmpp-push");
            t.setDaemon(true);
            return t;
        }
    });
    XmppServer xmpp;
    String serverXmppPassword;
    /**
     * Set and cleared only under lock. It is dropped after a failed push so that the next push
     * reconnects.
     */
    XMPPTCPConnection pushConnection;

    // ---------------------------------------------------------------- life cycle and test API

    /** Starts the server on 127.0.0.1 (port 0 = a free port). */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            // Bound to loopback only, with a backlog of 50 pending connections.
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open port " + port, e);
        }
        s.httpThreads = Executors.newCachedThreadPool();
        // the areas' files register here, one line each
        s.areas.add(new TasksApi(s));
        s.areas.add(new FavouritesApi(s)); // before the feed: it sees the view log (logInfo.php) too
        s.areas.add(new AddressApi());
        s.areas.add(new FeedApi(s));
        s.areas.add(new ProfileApi(s));
        s.areas.add(new ShopApi(s));
        s.areas.add(new ContactsApi(s));
        s.areas.add(new GroupsApi(s));
        s.http.setExecutor(s.httpThreads);
        // One context for "/", so every path reaches handle(), which does its own routing.
        s.http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.handle(ex);
            }
        });
        s.http.start();
        return s;
    }

    /**
     * Reads the port from the bound socket, so this works after start(0) too.
     */
    public String domain() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PUBLIC;
    }

    /**
     * Stops HTTP with no grace delay, interrupts the worker and push threads, then drops the push
     * connection under lock.
     */
    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        pushThread.shutdownNow();
        synchronized (lock) {
            if (pushConnection != null) {
                pushConnection.disconnect();
                pushConnection = null;
            }
        }
    }

    /** Creates a user; with an attached XMPP server also its XMPP account. */
    public void addUser(String username, String password) {
        User u;
        synchronized (lock) {
            // findUser also matches mobile numbers and e-mail addresses, so a name equal to
            // another user's mobile number counts as taken.
            if (findUser(username) != null) {
                throw new IllegalArgumentException("user exists: " + username);
            }
            u = newUser(username, password);
        }
        // Done after the lock is released; registerXmpp takes the lock itself only to read xmpp.
        registerXmpp(u);
    }

    /** The last code "sent" to this mobile number or e-mail address, or null. */
    public String lastCode(String mobileOrEmail) {
        synchronized (lock) {
            return lastCodes.get(mobileOrEmail);
        }
    }

    /** Creates a chat ("1" group, "2" private) between the named users; returns its docId. */
    public String addChat(String appid, String subject, String... usernames) {
        synchronized (lock) {
            Chat c = new Chat();
            // The id is used up before the member check, so a call that throws for an unknown name
            // still skips one chat id.
            c.id = String.valueOf(nextChatId++);
            c.appid = appid;
            c.subject = subject;
            c.createdAt = now();
            c.activity = ++activityCounter;
            for (String name : usernames) {
                User u = findUser(name);
                if (u == null) {
                    throw new IllegalArgumentException("no such user: " + name);
                }
                // A name given twice adds its user only once.
                if (!c.members.contains(u)) {
                    c.members.add(u);
                }
            }
            chats.put(c.id, c);
            return c.id;
        }
    }

    /** Gives a (store, appid "7") chat the goods shown on top of getStoresChatForum. */
    public void setChatGoods(String docId, String goodsName, String shopPrice) {
        synchronized (lock) {
            // docId must exist; otherwise c is null and the next line throws NullPointerException.
            Chat c = chats.get(docId);
            c.goodsName = goodsName;
            c.goodsPrice = shopPrice;
        }
    }

    /** Adds a text comment as the named user, the same way addComment.php does (with the push). */
    public void addCommentAs(String username, String docId, String text) {
        synchronized (lock) {
            User u = findUser(username);
            Chat c = chats.get(docId);
            if (u == null || c == null || !c.members.contains(u)) {
                throw new IllegalArgumentException(username + " is not in chat " + docId);
            }
            addComment(c, u, text, null, null, null, null);
        }
    }

    /** Makes the XMPP accounts of all users (now and later) and logs in the push account. */
    public void attachXmpp(XmppServer x) {
        List<User> existing;
        synchronized (lock) {
            xmpp = x;
            serverXmppPassword = randomToken(12);
            // Existing users are copied under lock and registered outside it. Users made later are
            // registered by addUser and verify, which now see xmpp set.
            existing = new ArrayList<User>(users.values());
        }
        x.register(SERVER_JID_USER, serverXmppPassword);
        for (User u : existing) {
            registerXmpp(u);
        }
        // The push log-in runs on the push thread, so this call does not wait for it. If it fails,
        // the exception stays in the discarded Future, and the next push tries again.
        pushThread.submit(new Runnable() {
            public void run() {
                pushConnection();
            }
        });
    }

    /**
     * Start command: java ... BackendServer [-Dport=N] [-Dxmpp=false] name:password ...
     * [chat=appid:subject:user1,user2]. Prints the Domain and runs until killed.
     */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(Integer.getInteger("port", 0));
        if (Boolean.parseBoolean(System.getProperty("xmpp", "true"))) {
            XmppServer x = XmppServer.start();
            s.attachXmpp(x);
            System.out.println("XMPP: " + x.host() + ":" + x.port() + " domain " + x.domain());
        }
        // Arguments are handled in order, so a chat= argument must come after the users it names.
        for (String a : args) {
            if (a.startsWith("chat=")) {
                // With a limit of 3, the second colon ends the subject. For example,
                // "chat=2:hi:alice,bob" gives appid "2", subject "hi" and the users alice and bob.
                String[] p = a.substring(5).split(":", 3);
                String id = s.addChat(p[0], p[1], p[2].split(","));
                System.out.println("chat " + id + ": " + a.substring(5));
            } else {
                // The name ends at the first colon, so "alice:pw:1" makes user alice with password
                // "pw:1". An argument with no colon makes substring throw.
                int i = a.indexOf(':');
                s.addUser(a.substring(0, i), a.substring(i + 1));
                System.out.println("user " + a.substring(0, i));
            }
        }
        System.out.println("Domain: " + s.domain());
        System.out.flush();
        // Joining its own thread blocks main forever; the process ends only when killed.
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        // Routing order: anything with /rest_api/ in it, then the areas' pages, uploads, generated
        // pictures, and otherwise 404. A RuntimeException becomes a 500 JSON reply, while an
        // IOException goes up to the HTTP server.
        try {
            String path = ex.getRequestURI().getPath();
            int api = path.indexOf("/rest_api/");
            if (api >= 0) {
                Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
                JsonObject body = parseBody(ex.getRequestBody());
                // The API name is whatever follows /rest_api/, whatever comes before it. For
                // example, ".../rest_api/login.php" gives "login.php".
                Object reply = api(path.substring(api + "/rest_api/".length()), query, body, ex);
                // null means no area and no built-in call knew the name.
                if (reply == null) {
                    System.err.println("[backend] not implemented: " + path);
                    send(ex, 404, "application/json; charset=UTF-8",
                            json(map("isSuccess", false, "message", "unknown api " + path)));
                } else {
                    send(ex, 200, "application/json; charset=UTF-8", json(reply));
                }
            } else if (served(path, ex)) {
                return;
            } else if (path.startsWith(SITE + "/upload/")) {
                String name = path.substring((SITE + "/upload/").length());
                byte[] data;
                synchronized (lock) {
                    data = files.get(name);
                }
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, mimeOf(name), data);
                }
            } else if (path.startsWith(SITE + "/") && !path.matches(".*\\.(html?|php|js|css)$")) {
                send(ex, 200, "image/png", picture(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8",
                    json(map("isSuccess", false, "message", "server error: " + e)));
        }
    }

    Object api(String name, Map<String, String> q, JsonObject b, HttpExchange ex) {
        synchronized (lock) {
            // Account calls need no session and are answered before any area sees them.
            if (name.equals("login.php")) {
                return login(b, ex);
            } else if (name.equals("user_register.php")) {
                return sendCode(b, false);
            } else if (name.equals("user_forgetPassword.php")) {
                return sendCode(b, true);
            } else if (name.equals("user_verify.php")) {
                return verify(b, false, ex);
            } else if (name.equals("user_forgetPassword_verify.php")) {
                return verify(b, true, ex);
            } else if (name.equals("logout.php")) {
                return logout(ex);
            }
            // A missing session_id gives null. Areas still get the call and decide for themselves
            // whether they need a user.
            User me = sessions.get(q.get("session_id"));
            for (Area a : areas) {
                Object r = a.api(name, me, q, b, ex);
                if (r != null) {
                    return r;
                }
            }
            if (!SESSION_APIS.contains(name)) {
                return null;
            }
            if (me == null) {
                return expired();
            }
            if (name.equals("getDocsChatList.php")) {
                return chatList(me, b);
            } else if (name.equals("get_all_unread_unseen_count.php")) {
                return map("isSuccess", true, "friendRequests_unreadCount", "0",
                        "chat_unreadCount", String.valueOf(totalUnread(me)));
            } else if (name.equals("getChatForum.php")) {
                return chatForum(me, b, false);
            } else if (name.equals("getStoresChatForum.php")) {
                return chatForum(me, b, true);
            } else if (name.equals("getChatForumComment.php")) {
                return olderComments(me, b);
            } else if (name.equals("addComment.php")) {
                return addCommentCall(me, q.get("docId"), q.get("comment"));
            } else if (name.equals("addComment_base64.php")) {
                return uploadComment(me, q, b);
            }
            return null;
        }
    }

    boolean served(String path, HttpExchange ex) throws IOException {
        synchronized (lock) {
            // The lock stays held while an area writes its page, so page serving is serialised
            // with all API calls.
            for (Area a : areas) {
                if (a.serve(path, ex)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The reply to a call that needs a session and has none. */
    static Map<String, Object> expired() {
        return map("isSuccess", false, "error", "-9", "message", "登录已过期，请重新登录");
    }

    // ---------------------------------------------------------------- accounts

    Object login(JsonObject b, HttpExchange ex) {
        User u = findUser(str(b, "username"));
        // findUser accepts a username, a mobile number or an e-mail address, so any of them can
        // log in with the password.
        if (u == null || !u.password.equals(str(b, "password"))) {
            return map("isSuccess", false, "message", "用户名或密码错误");
        }
        return loggedIn(u, "登录成功", ex);
    }

    Object logout(HttpExchange ex) {
        // Only the PHPSESSID cookie ends a session. Without the cookie the call still reports
        // success, and the session stays valid.
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID")) {
                    sessions.remove(kv[1]);
                }
            }
        }
        return map("isSuccess", true, "message", "已退出");
    }

    /** user_register.php (sign-up code) and user_forgetPassword.php (log-in code). */
    Object sendCode(JsonObject b, boolean existing) {
        String address = address(b);
        if (address == null) {
            return map("isSuccess", false, "message", "请输入手机号或邮箱");
        }
        // Sign-up (existing false) needs an unregistered address; a log-in code (existing true)
        // needs a registered one.
        boolean registered = findUser(address) != null;
        if (!existing && registered) {
            return map("isSuccess", false, "message", (isEmail(b) ? "该邮箱已注册" : "该手机号已注册"));
        }
        if (existing && !registered) {
            return map("isSuccess", false, "message", (isEmail(b) ? "该邮箱未注册" : "该手机号未注册"));
        }
        Code c = new Code();
        // Six digits, zero-padded: nextInt giving 4217 yields "004217".
        c.code = String.format("%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_MILLIS;
        // The prefix keeps sign-up and log-in codes apart, so one cannot be used as the other. A
        // new code for the same key replaces the previous one.
        codes.put((existing ? "login|" : "signup|") + address, c);
        lastCodes.put(address, c.code);
        String via = isEmail(b) ? "[mail gateway]" : "[sms gateway]";
        System.out.println(via + " code for " + address + ": " + c.code);
        System.out.flush();
        return map("isSuccess", true, "message", isEmail(b) ? "验证码已发送到邮箱" : "验证码已发送");
    }

    /** user_verify.php (creates the user) and user_forgetPassword_verify.php (logs it in). */
    Object verify(JsonObject b, boolean existing, HttpExchange ex) {
        String address = address(b);
        String key = (existing ? "login|" : "signup|") + address;
        Code c = codes.get(key);
        // The code is kept when a check fails, so it can be retried until it expires.
        if (address == null || c == null || c.expires < System.currentTimeMillis()
                || !c.code.equals(str(b, "code"))) {
            return map("isSuccess", false, "message", "验证码错误或已过期");
        }
        // Removed on success, so each code works only once.
        codes.remove(key);
        User u = findUser(address);
        if (existing) {
            if (u == null) {
                return map("isSuccess", false, "message", "用户不存在");
            }
            // A code log-in stands for a lost password: the XMPP password becomes the password
            // the app keeps, until the user sets a new one.
            u.password = u.xmppPassword;
            u.passwordSet = false;
            return loggedIn(u, "登录成功", ex);
        }
        if (u != null) {
            return map("isSuccess", false, "message", "该账号已注册");
        }
        // The address becomes the username, and newUser derives the mobile number or e-mail from
        // it.
        u = newUser(address, null);
        u.password = u.xmppPassword;
        u.passwordSet = false;
        registerXmpp(u);
        return loggedIn(u, "注册成功", ex);
    }

    Map<String, Object> loggedIn(User u, String message, HttpExchange ex) {
        // Each log-in makes a new session, and earlier sessions of the same user stay valid.
        String sid = randomToken(16);
        sessions.put(sid, u);
        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
        String base = base();
        Map<String, Object> other = map(
                "session_id", sid,
                "isSetPassword", u.passwordSet,
                "user", map("id_user", u.id, "username", u.username,
                        "icon", userIcon(u), "bgIcon", u.bgIcon),
                "native_header", map("header_background_color", "#1E90FF",
                        "header_title", "影视小助手", "header_icon", base + "/img/header.png"));
        Map<String, Object> im = map(
                "host", xmpp != null ? xmpp.host() : "127.0.0.1",
                "port", String.valueOf(xmpp != null ? xmpp.port() : 5222),
                "domain", xmpp != null ? xmpp.domain() : "localhost",
                "username", u.xmppUser,
                "psasword", u.xmppPassword);
        return map("isSuccess", true, "message", message, "other", other, "prosodyim", im);
    }

    /**
     * The caller must hold lock. A username with '@' becomes the e-mail. Five or more digits, with
     * an optional leading '+', become the mobile number, so "+8613800000000" is a mobile number
     * and "1234" is neither. The XMPP name is "u" plus the id, for example "u1001".
     */
    User newUser(String username, String password) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.username = username;
        u.password = password;
        if (username.contains("@")) {
            u.email = username;
        } else if (username.matches("\\+?[0-9]{5,}")) {
            u.mobile = username;
        }
        u.xmppUser = "u" + u.id;
        u.xmppPassword = randomToken(8);
        users.put(u.id, u);
        return u;
    }

    void registerXmpp(User u) {
        XmppServer x;
        // Only the read of xmpp is locked. The lock is reentrant, so callers that already hold it,
        // such as verify, do not deadlock.
        synchronized (lock) {
            x = xmpp;
        }
        if (x != null) {
            x.register(u.xmppUser, u.xmppPassword);
        }
    }

    User findUser(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            // Username and mobile number must match exactly; the e-mail match ignores case. The
            // first match in creation order wins.
            if (name.equals(u.username) || name.equals(u.mobile) || name.equalsIgnoreCase(String.valueOf(u.email))) {
                return u;
            }
        }
        return null;
    }

    static boolean isEmail(JsonObject b) {
        // signup_method decides when it is sent. Otherwise, sending an "email" field at all makes
        // it an e-mail request.
        String m = str(b, "signup_method");
        return m != null ? m.equals("email") : str(b, "email") != null;
    }

    static String address(JsonObject b) {
        String a = isEmail(b) ? str(b, "email") : str(b, "mobile");
        a = a == null ? null : a.trim();
        // An e-mail address must at least contain '@'. A mobile number is only trimmed and checked
        // for being non-empty.
        if (a == null || a.isEmpty() || (isEmail(b) && !a.contains("@"))) {
            return null;
        }
        return a;
    }

    // ---------------------------------------------------------------- chats

    Object chatList(User me, JsonObject b) {
        List<Chat> mine = new ArrayList<Chat>();
        for (Chat c : chats.values()) {
            if (c.members.contains(me)) {
                mine.add(c);
            }
        }
        // The most recent activity comes first: a new comment or a new chat moves a chat to the
        // top.
        Collections.sort(mine, (x, y) -> Long.compare(y.activity, x.activity));
        // itemsIndexMin is an offset into that order, and a negative offset counts as 0. A missing
        // or non-positive itemsLimit becomes 20. For example, with 25 chats, offset 20 and limit
        // 20, rows 20–24 are returned, nextIndex is 25 and loadMore is "0".
        int from = parseInt(str(b, "itemsIndexMin"), 0);
        int limit = parseInt(str(b, "itemsLimit"), PAGE);
        if (limit <= 0) {
            limit = PAGE;
        }
        List<Object> rows = new ArrayList<Object>();
        for (int i = Math.max(from, 0); i < mine.size() && rows.size() < limit; i++) {
            rows.add(chatRow(mine.get(i), me));
        }
        int nextIndex = Math.max(from, 0) + rows.size();
        String loadMore = nextIndex < mine.size() ? "1" : "0";
        String unread = String.valueOf(totalUnread(me));
        return map("isSuccess", true, "message", "", "unreadCount", unread, "loadMore", loadMore,
                "next", map("search_type", "lastChatDocs", "search_id_user", me.id,
                        "itemsIndexMin", String.valueOf(nextIndex), "itemsLimit", String.valueOf(limit)),
                "other", map("unreadCount", unread, "loadMore", loadMore, "list", rows));
    }

    Map<String, Object> chatRow(Chat c, User me) {
        Comment last = c.comments.isEmpty() ? null : c.comments.get(c.comments.size() - 1);
        User partner = partner(c, me);
        // A private chat ("2") shows the partner's icon; any other chat shows a generated picture
        // per chat id.
        String icon = c.appid.equals("2") && partner != null ? userIcon(partner) : base() + "/img/chat_" + c.id + ".png";
        // The row's user is the last commenter. Without comments, it is the partner of a private
        // chat, or else the first member.
        User lastUser = last != null ? last.user : (c.appid.equals("2") ? partner : c.members.get(0));
        int unread = unread(c, me);
        return map(
                "docId", c.id,
                "appid", c.appid,
                "subject", subjectFor(c, me),
                "appname", subjectFor(c, me),
                "icon", icon,
                "app_icon", icon,
                "chat_icon", lastUser != null ? userIcon(lastUser) : icon,
                "username", lastUser != null ? lastUser.username : "",
                "chat_username", last != null ? last.user.username : "",
                "id_user", c.appid.equals("2") && partner != null ? partner.id : (lastUser != null ? lastUser.id : me.id),
                "lastChatTime", last != null ? last.dateTime : c.createdAt,
                "lastChatMessage", last != null ? preview(last) : "",
                "bubbleText", unread > 0 ? String.valueOf(unread) : "",
                "filedmsgId", last != null ? String.valueOf(last.id) : "",
                "contentHtml", last != null ? preview(last) : "",
                "backgroundColor", "#FFFFFF");
    }

    Object chatForum(User me, JsonObject b, boolean store) {
        Chat c = chats.get(str(b, "docId"));
        if (c == null || !c.members.contains(me)) {
            return map("isSuccess", false, "message", "没有这个对话", "other", map("chatList", new ArrayList<Object>()));
        }
        int maxId = parseInt(str(b, "maxId"), 0);
        List<Object> rows = new ArrayList<Object>();
        // With maxId it returns every comment newer than maxId, with no page limit. Without it, it
        // returns the last 20. For example, 30 comments and maxId 0 give indices 10–29.
        int first = maxId > 0 ? 0 : Math.max(0, c.comments.size() - PAGE);
        for (int i = first; i < c.comments.size(); i++) {
            if (c.comments.get(i).id > maxId) {
                rows.add(commentRow(c, c.comments.get(i)));
            }
        }
        // Everything counts as read after this call, even when only newer comments were sent.
        if (!c.comments.isEmpty()) {
            c.lastRead.put(me.id, c.comments.get(c.comments.size() - 1).id);
        }
        Map<String, Object> other = map("docId", c.id, "appid", c.appid, "subject", subjectFor(c, me), "chatList", rows);
        // Store chats also get a stores list with the subject, and a goods list that is empty
        // until setChatGoods.
        if (store) {
            List<Object> goods = new ArrayList<Object>();
            if (c.goodsName != null) {
                goods.add(map("goods_name", c.goodsName, "shop_price", c.goodsPrice,
                        "wfemlUrl", base() + "/img/goods_" + c.id + ".png"));
            }
            List<Object> stores = new ArrayList<Object>();
            stores.add(map("stores_name", c.subject != null ? c.subject : ""));
            other.put("stores", stores);
            other.put("goods", goods);
        }
        return map("isSuccess", true, "message", "", "docId", c.id, "other", other);
    }

    Object olderComments(User me, JsonObject b) {
        Chat c = chats.get(str(b, "docId"));
        if (c == null || !c.members.contains(me)) {
            return map("isSuccess", false, "message", "没有这个对话", "other", map("chatList", new ArrayList<Object>()));
        }
        // Takes every comment below minId, or all comments when minId is missing, then keeps the
        // 20 nearest to minId. For example, 35 older comments give the newest 20 of them.
        int minId = parseInt(str(b, "minId"), Integer.MAX_VALUE);
        List<Object> rows = new ArrayList<Object>();
        for (Comment m : c.comments) {
            if (m.id < minId) {
                rows.add(commentRow(c, m));
            }
        }
        rows = new ArrayList<Object>(rows.subList(Math.max(0, rows.size() - PAGE), rows.size()));
        return map("isSuccess", true, "message", "", "docId", c.id, "chatList", rows, "other", map("chatList", rows));
    }

    /**
     * Unlike the other chat calls, docId and the text come from the query string, not the body.
     */
    Object addCommentCall(User me, String docId, String text) {
        Chat c = chats.get(docId);
        if (c == null || !c.members.contains(me)) {
            return map("success", 0, "isSuccess", false, "docId", docId, "message", "没有这个对话");
        }
        if (text == null || text.trim().isEmpty()) {
            return map("success", 0, "isSuccess", false, "docId", docId, "message", "内容不能为空");
        }
        Comment m = addComment(c, me, text, null, null, null, null);
        return map("success", 1, "isSuccess", true, "docId", c.id, "id", String.valueOf(m.id), "message", "发送成功");
    }

    Object uploadComment(User me, Map<String, String> q, JsonObject b) {
        String docId = q.get("docId");
        Chat c = chats.get(docId);
        if (c == null || !c.members.contains(me)) {
            return map("success", 0, "isSuccess", false, "docId", docId, "message", "没有这个对话");
        }
        String data = str(b, "imageData");
        byte[] bytes;
        try {
            // The MIME decoder accepts line breaks in the Base64 data. Invalid data counts as no
            // data.
            bytes = data == null ? null : Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        if (bytes == null || bytes.length == 0) {
            return map("success", 0, "isSuccess", false, "docId", docId, "message", "文件数据无效");
        }
        String fileName = q.get("fileName");
        if (fileName == null || fileName.isEmpty()) {
            fileName = "file.bin";
        }
        // Under the lock, nextCommentId is the id addComment is about to give, so the stored name
        // starts with the comment's id. For example, comment 7 with "my photo.jpg" is stored as
        // "7_my_photo.jpg".
        String stored = nextCommentId + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, bytes);
        String url = base() + "/upload/" + stored;
        String mime = mimeOf(fileName);
        String duration = str(b, "duration");
        boolean image = mime.startsWith("image/");
        if (image) {
            files.put("thumb_" + stored, thumbnail(bytes, mime));
        }
        // An image message reads "[图片]" and has a thumbnail. Every other file reads "[语音]". Audio
        // without a duration gets "0"; other files keep the duration as sent.
        Comment m = addComment(c, me, image ? "[图片]" : "[语音]", mime, image ? base() + "/upload/thumb_" + stored : null, url,
                mime.startsWith("audio/") ? (duration != null ? duration : "0") : duration);
        m.fileName = fileName;
        return map("success", 1, "isSuccess", true, "docId", c.id, "id", String.valueOf(m.id),
                "file", url, "img", m.img, "mime", mime, "comment", commentRow(c, m), "message", "发送成功");
    }

    /** The one place comments are made: stores the row, marks it read for the sender, pushes. */
    Comment addComment(Chat c, User from, String text, String mime, String img, String file, String duration) {
        // Runs under lock. push() only queues tasks, so no network work happens while the lock is
        // held.
        Comment m = new Comment();
        m.id = nextCommentId++;
        m.user = from;
        m.message = text;
        m.dateTime = now();
        m.mime = mime;
        m.img = img;
        m.file = file;
        m.duration = duration;
        c.comments.add(m);
        c.activity = ++activityCounter;
        // The sender's own comment never counts as unread for them.
        c.lastRead.put(from.id, m.id);
        for (User to : c.members) {
            if (to != from) {
                // Built per recipient, because a private chat is titled with the other member's
                // name.
                push(to, pushJson(c, m, to));
            }
        }
        return m;
    }

    Map<String, Object> commentRow(Chat c, Comment m) {
        return map("id", String.valueOf(m.id), "docId", c.id, "userid", m.user.id,
                "username", m.user.username, "viewUserName", m.user.username, "userIcon", userIcon(m.user),
                "message", m.message, "dateTime", m.dateTime, "mime", m.mime, "img", m.img,
                "file", m.file, "fileName", m.fileName, "duration", m.duration);
    }

    String pushJson(Chat c, Comment m, User to) {
        return json(map("docId", c.id, "token", c.id, "userid", m.user.id, "fromName", m.user.username,
                "message", preview(m), "appid", c.appid, "icon", userIcon(m.user), "subject", subjectFor(c, to)));
    }

    User partner(Chat c, User me) {
        // The first member other than me, which identifies the other side only in a private chat.
        for (User u : c.members) {
            if (u != me) {
                return u;
            }
        }
        return null;
    }

    /** A private chat is titled with the other member's name; a group with its subject. */
    String subjectFor(Chat c, User me) {
        User p = partner(c, me);
        if (c.appid.equals("2") && p != null) {
            return p.username;
        }
        return c.subject != null ? c.subject : "";
    }

    int unread(Chat c, User me) {
        Integer seen = c.lastRead.get(me.id);
        int n = 0;
        for (Comment m : c.comments) {
            // A user who has never read the chat has all of its comments unread. For example,
            // lastRead 12 with comment ids 10, 12, 15 and 18 gives 2.
            if (m.id > (seen == null ? 0 : seen)) {
                n++;
            }
        }
        return n;
    }

    int totalUnread(User me) {
        int n = 0;
        for (Chat c : chats.values()) {
            if (c.members.contains(me)) {
                n += unread(c, me);
            }
        }
        return n;
    }

    static String preview(Comment m) {
        // Plain text is shown as it is. Any audio/ type shows "[语音]", and any other type shows
        // "[图片]".
        if (m.mime == null) {
            return m.message;
        }
        return m.mime.startsWith("audio/") ? "[语音]" : "[图片]";
    }

    // ---------------------------------------------------------------- XMPP push

    void push(User to, String body) {
        // Without XMPP, pushes are skipped silently. Callers hold lock, so xmpp is read
        // consistently here.
        if (xmpp == null) {
            return;
        }
        final String jid = to.xmppUser + "@" + xmpp.domain();
        pushThread.submit(new Runnable() {
            public void run() {
                try {
                    XMPPTCPConnection conn = pushConnection();
                    Message msg = conn.getStanzaFactory().buildMessageStanza()
                            .to(JidCreate.entityBareFrom(jid)).ofType(Message.Type.chat).setBody(body).build();
                    conn.sendStanza(msg);
                } catch (Exception e) {
                    System.err.println("[backend] push to " + jid + " failed: " + e);
                    synchronized (lock) {
                        if (pushConnection != null) {
                            pushConnection.disconnect();
                            pushConnection = null;
                        }
                    }
                }
            }
        });
    }

    /** The server's own XMPP connection, (re)connected when needed. Runs on the push thread. */
    XMPPTCPConnection pushConnection() {
        XMPPTCPConnection conn;
        XmppServer x;
        String password;
        synchronized (lock) {
            // An authenticated connection is reused. Otherwise a new one is built from values
            // copied under lock.
            if (pushConnection != null && pushConnection.isAuthenticated()) {
                return pushConnection;
            }
            x = xmpp;
            password = serverXmppPassword;
        }
        try {
            // Connecting happens outside the lock, so HTTP handlers are not held up during the
            // log-in. TLS is required. Only the push thread calls this, so two connections are
            // never built at once.
            conn = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(x.domain())
                    .setHostAddress(InetAddress.getByName(x.host()))
                    .setPort(x.port())
                    .setUsernameAndPassword(SERVER_JID_USER, password)
                    .setResource("backend")
                    .setSecurityMode(SecurityMode.required)
                    .build());
            conn.connect().login();
        } catch (Exception e) {
            throw new IllegalStateException("push account cannot log in: " + e, e);
        }
        synchronized (lock) {
            pushConnection = conn;
        }
        return conn;
    }

    // ---------------------------------------------------------------- helpers

    String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + SITE;
    }

    String userIcon(User u) {
        // Without an uploaded icon, each user gets a generated picture keyed by their id.
        return u.icon != null ? u.icon : base() + "/img/user_" + u.id + ".png";
    }

    /** A 48x48 PNG of one colour, the colour taken from the path. */
    byte[] picture(String path) throws IOException {
        // Cached per path under the cache's own monitor, so each picture is drawn once.
        synchronized (pictures) {
            byte[] png = pictures.get(path);
            if (png == null) {
                BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                // Hue comes from the low 8 bits of the path's hash, 0–255 scaled to 0–1.
                // String.hashCode is fixed, so a path always gets the same colour.
                int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
                for (int y = 0; y < 48; y++) {
                    for (int x = 0; x < 48; x++) {
                        img.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                png = out.toByteArray();
                pictures.put(path, png);
            }
            return png;
        }
    }

    /** A picture at most 160 px on its long side, in its own format; the bytes as they are when they are no picture. */
    static byte[] thumbnail(byte[] bytes, String mime) {
        try {
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
            if (img == null) {
                return bytes;
            }
            // The scale keeps the aspect ratio and never enlarges: 640×480 gives k = 0.25 and
            // 160×120, while 100×50 stays as it is.
            double k = Math.min(1.0, 160.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
            // Drawn into an RGB image, so any transparency is lost.
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            t.createGraphics().drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Any type other than PNG or GIF is written as JPEG.
            ImageIO.write(t, mime.equals("image/png") ? "png" : mime.equals("image/gif") ? "gif" : "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return bytes;
        }
    }

    static String mimeOf(String fileName) {
        // Lower-cased first, so ".JPG" matches too. Every listed audio extension is reported as
        // audio/mpeg.
        String f = fileName.toLowerCase();
        if (f.endsWith(".jpg") || f.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (f.endsWith(".png")) {
            return "image/png";
        } else if (f.endsWith(".gif")) {
            return "image/gif";
        } else if (f.matches(".*\\.(mp3|amr|m4a|aac|3gp|wav|ogg)$")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Two hex digits per byte, so 16 bytes give a 32-character token.
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static int parseInt(String s, int fallback) {
        try {
            // Null, blank and non-numeric input all give the fallback. Surrounding spaces are
            // ignored.
            return s == null || s.trim().isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Only primitives count: numbers and booleans come back in their text form, and objects,
        // arrays and JSON null give null.
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    static Map<String, Object> map(Object... kv) {
        // Keys and values alternate. Insertion order is kept, so JSON keys come out in the order
        // given, and a repeated key keeps its last value. An odd argument count throws.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    String json(Object o) {
        return gson.toJson(o);
    }

    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int i = part.indexOf('=');
                // Parts with no '=' or an empty name are dropped. URL-decoding turns '+' into a
                // space, and a repeated name keeps its last value.
                if (i > 0) {
                    q.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static JsonObject parseBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at end of stream; with a non-empty buffer it never returns 0.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        try {
            JsonElement e = text.isEmpty() ? null : new JsonParser().parse(text);
            // An empty, invalid or non-object body becomes an empty object, so handlers never get
            // null.
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells the HTTP server that no body follows, which an empty reply needs.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        // Closing the body stream completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
