// Backend stand-in, events and tasks: the server's event invitations (guests and their answers) and
// task documents (fields, a sender list, states that save, confirm and submit move on). State in memory.
package com.jalridor.wfp.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers searchAvailableEvent / setPollGuestJoin for the invitations of the events app (appid "6")
 * and searchDocsByParam (listType "task") / getDocV2 / docSaveV2 / docGetConfirm / docSubmit for the
 * task documents of the tasks app (appid "4"). Each user with invitations or tasks has a row of that
 * app on the chats page.
 */
public class TasksApi implements BackendServer.Area {
    static final String EVENTS_APP = "6", TASKS_APP = "4";
    static final String[] ANSWERS = { "", "参加", "待定", "不参加" };

    static class Event {
        String id, subject, venue, start, end, content, group;
        BackendServer.User host;
        List<BackendServer.User> guests = new ArrayList<BackendServer.User>();
        Map<String, String> answers = new LinkedHashMap<String, String>();
    }

    static class Task {
        String id, subject, body = "", start, end, percent = "0", pass = "1", senderid, token, saved;
        BackendServer.User worker;
        List<BackendServer.User> senders = new ArrayList<BackendServer.User>();
        int state = 1;
    }

    final BackendServer s;
    final Map<String, Event> events = new LinkedHashMap<String, Event>();
    final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    int nextEventId = 7001, nextTaskId = 4001;

    TasksApi(BackendServer s) {
        this.s = s;
    }

    /** This server's events and tasks. */
    public static TasksApi of(BackendServer s) {
        for (BackendServer.Area a : s.areas) {
            if (a instanceof TasksApi) {
                return (TasksApi) a;
            }
        }
        return null;
    }

    /** Start command arguments event=subject:host:guest,guest and task=subject:worker:sender,sender; false for others. */
    public boolean arg(String a) {
        String[] p = a.substring(a.indexOf('=') + 1).split(":", 3);
        String day = LocalDate.now().plusDays(1).toString();
        if (a.startsWith("event=")) {
            System.out.println("event " + addEvent(p[1], p[0], "会议室", day + " 10:00:00", day + " 12:00:00",
                    "<p>" + p[0] + "</p>", p[2].split(",")) + " " + a.substring(6));
        } else if (a.startsWith("task=")) {
            System.out.println("task " + addTask(p[1], p[0], LocalDate.now() + " 09:00:00", day + " 18:00:00",
                    p[2].split(",")) + " " + a.substring(5));
        } else {
            return false;
        }
        return true;
    }

    /** An invitation from host to the guests; returns its wfpollid. */
    public String addEvent(String host, String subject, String venue, String start, String end, String content,
            String... guests) {
        synchronized (s.lock) {
            Event e = new Event();
            e.id = String.valueOf(nextEventId++);
            e.host = user(host);
            e.subject = subject;
            e.venue = venue;
            e.start = start;
            e.end = end;
            e.content = content;
            e.group = e.host.username + "的活动";
            for (String g : guests) {
                e.guests.add(user(g));
                appRow(EVENTS_APP, "活动邀请", user(g));
            }
            events.put(e.id, e);
            return e.id;
        }
    }

    /** A task for worker, sent on by each submit to one of the senders (the first is preset); returns its docId. */
    public String addTask(String worker, String subject, String start, String end, String... senders) {
        synchronized (s.lock) {
            Task t = new Task();
            t.id = String.valueOf(nextTaskId++);
            t.worker = user(worker);
            t.subject = subject;
            t.start = start;
            t.end = end;
            for (String n : senders) {
                t.senders.add(user(n));
            }
            t.senderid = t.senders.get(0).id;
            t.saved = BackendServer.now();
            tasks.put(t.id, t);
            appRow(TASKS_APP, "任务", t.worker);
            return t.id;
        }
    }

    /** A guest's answer ("1" join, "2" maybe, "3" decline, null none). */
    public String answer(String eventId, String guest) {
        synchronized (s.lock) {
            return events.get(eventId).answers.get(user(guest).id);
        }
    }

    /** A task's fields as saved, its state and who has it now. */
    public Map<String, Object> task(String id) {
        synchronized (s.lock) {
            Task t = tasks.get(id);
            return BackendServer.map("start_date", t.start, "end_date", t.end, "msubject", t.subject,
                    "message_body", t.body, "percentcomplete", t.percent, "UserIntField3", t.pass,
                    "senderid", t.senderid, "state", t.state, "worker", t.worker.username);
        }
    }

    BackendServer.User user(String name) {
        BackendServer.User u = s.findUser(name);
        if (u == null) {
            throw new IllegalArgumentException("no such user: " + name);
        }
        return u;
    }

    /** The app's row on the user's chats page, made once. */
    void appRow(String appid, String subject, BackendServer.User u) {
        for (BackendServer.Chat c : s.chats.values()) {
            if (c.appid.equals(appid) && c.members.contains(u)) {
                c.activity = ++s.activityCounter;
                return;
            }
        }
        s.addChat(appid, subject, u.username);
    }

    @Override
    public Object api(String name, BackendServer.User me, Map<String, String> q, JsonObject b, HttpExchange ex) {
        // the document calls are shared with other kinds of documents: only this area's tasks are answered here
        String docId = BackendServer.str(b, name.equals("docSubmit.php") ? "formdocid" : "docId");
        boolean mine = name.equals("searchAvailableEvent.php") || name.equals("setPollGuestJoin.php")
                || name.equals("searchDocsByParam.php") && "task".equals(BackendServer.str(b, "listType"))
                || Arrays.asList("getDocV2.php", "docSaveV2.php", "docGetConfirm.php", "docSubmit.php").contains(name)
                        && tasks.containsKey(docId);
        if (!mine) {
            return null;
        }
        if (me == null) {
            return BackendServer.expired();
        }
        switch (name) {
        case "searchAvailableEvent.php":
            return invitations(me);
        case "setPollGuestJoin.php":
            return answer(me, events.get(BackendServer.str(b, "wfpollid")), BackendServer.str(b, "guestanswerid"));
        case "searchDocsByParam.php":
            return taskList(me);
        }
        Task t = tasks.get(docId);
        if (t.worker != me) {
            return BackendServer.map("isSuccess", false, "message", "这个任务不在您这里");
        }
        switch (name) {
        case "getDocV2.php":
            t.token = s.randomToken(8);
            return getTask(t);
        case "docSaveV2.php":
            return save(t, b.has("data") && b.get("data").isJsonObject() ? b.getAsJsonObject("data") : new JsonObject());
        case "docGetConfirm.php":
            return confirm(t);
        default:
            return submit(t, b);
        }
    }

    Object invitations(BackendServer.User me) {
        List<Object> rows = new ArrayList<Object>();
        for (Event e : events.values()) {
            if (e.guests.contains(me)) {
                String a = e.answers.get(me.id);
                rows.add(BackendServer.map("wfpollid", e.id, "docId", e.id, "pollsubject", e.subject, "venue", e.venue,
                        "startDateTime", e.start, "endDateTime", e.end, "userName", e.host.username, "userid", e.host.id,
                        "astatusid", a == null ? "" : a, "astatusMsg", a == null ? "" : ANSWERS[Integer.parseInt(a)],
                        "bkgdUrl", s.base() + "/img/event_" + e.id + ".png?id=" + e.id, "picUrl", s.userIcon(e.host),
                        "contentHtml", e.content, "ownergroupname", e.group));
            }
        }
        return BackendServer.map("isSuccess", true, "message", "", "invitelist", rows);
    }

    Object answer(BackendServer.User me, Event e, String a) {
        if (e == null || !e.guests.contains(me)) {
            return BackendServer.map("isSuccess", false, "message", "您没有收到这个邀请");
        }
        if (!Arrays.asList("1", "2", "3").contains(a)) {
            return BackendServer.map("isSuccess", false, "message", "请选择参加、待定或不参加");
        }
        e.answers.put(me.id, a);
        return BackendServer.map("isSuccess", true, "astatusid", a, "message", ANSWERS[Integer.parseInt(a)]);
    }

    Object taskList(BackendServer.User me) {
        List<Object> rows = new ArrayList<Object>();
        for (Task t : tasks.values()) {
            if (t.worker == me) {
                rows.add(BackendServer.map("docId", t.id, "appname", "任务", "contentHtml", t.subject,
                        "startDateTime", t.start, "endDateTime", t.end, "last_save_date", t.saved,
                        "userName", t.worker.username, "workerid", t.worker.id, "senderid", t.senderid));
            }
        }
        return BackendServer.map("isSuccess", true, "message", "", "list", rows);
    }

    Object getTask(Task t) {
        List<Object> options = new ArrayList<Object>();
        for (BackendServer.User u : t.senders) {
            options.add(Arrays.asList(u.id, u.username));
        }
        List<Object> fields = new ArrayList<Object>();
        fields.add(BackendServer.map("field_name", "msubject", "field_type", "text", "doc_value", t.subject));
        fields.add(BackendServer.map("field_name", "senderid", "field_type", "combobox", "doc_value", t.senderid,
                "combobox_data", options));
        return BackendServer.map("isSuccess", true, "message", "", "actiontoken", t.token,
                "doc", BackendServer.map("start_date", t.start, "end_date", t.end, "msubject", t.subject,
                        "message_body", t.body, "percentcomplete", t.percent, "UserIntField3", t.pass,
                        "senderid", t.senderid, "workerid", t.worker.id, "last_save_date", t.saved),
                "ui", BackendServer.map("main", fields));
    }

    Object save(Task t, JsonObject d) {
        if (t.token == null || !t.token.equals(BackendServer.str(d, "actiontoken"))) {
            return BackendServer.map("isSuccess", false, "message", "任务已在别处修改，请重新打开");
        }
        String start = seconds(BackendServer.str(d, "start_date")), end = seconds(BackendServer.str(d, "end_date"));
        String subject = BackendServer.str(d, "msubject"), sender = BackendServer.str(d, "senderid");
        int percent = BackendServer.parseInt(BackendServer.str(d, "percentcomplete"), -1);
        if (start == null || end == null || start.compareTo(end) >= 0) {
            return BackendServer.map("isSuccess", false, "message", "开始时间应小于结束时间");
        }
        if (subject == null || subject.trim().isEmpty()) {
            return BackendServer.map("isSuccess", false, "message", "请填写主题");
        }
        if (percent < 0 || percent > 100) {
            return BackendServer.map("isSuccess", false, "message", "完成度应在0到100之间");
        }
        if (sender == null || sender(t, sender) == null) {
            return BackendServer.map("isSuccess", false, "message", "请选择发送人");
        }
        t.start = start;
        t.end = end;
        t.subject = subject.trim();
        String body = BackendServer.str(d, "message_body");
        t.body = body == null ? "" : body;
        t.percent = String.valueOf(percent);
        t.pass = "2".equals(BackendServer.str(d, "UserIntField3")) ? "2" : "1";
        t.senderid = sender;
        t.saved = BackendServer.now();
        t.token = s.randomToken(8);
        return BackendServer.map("isSuccess", true, "message", "保存成功", "other", BackendServer.map("actionToken", t.token));
    }

    Object confirm(Task t) {
        BackendServer.User next = sender(t, t.senderid);
        return BackendServer.map("isSuccess", true, "message", "", "description", "提交任务“" + t.subject + "”",
                "nextUserName", "下一步：" + next.username,
                "submitData", BackendServer.map("submitrmk", "", "wfstateseq", String.valueOf(t.state), "senderid",
                        t.senderid, "formtypeid", "task", "actionid", "submit", "actiontoken", t.token,
                        "nextstateseq", String.valueOf(t.state + 1), "nextactionname", "确认", "nextworkerid", next.id,
                        "nextgroupid", "", "formdocid", t.id, "appid", TASKS_APP, "name", t.subject, "due_date", t.end));
    }

    Object submit(Task t, JsonObject b) {
        if (t.token == null || !t.token.equals(BackendServer.str(b, "actiontoken"))
                || !String.valueOf(t.state).equals(BackendServer.str(b, "wfstateseq"))) {
            return BackendServer.map("isSuccess", false, "message", "任务已在别处修改，请重新打开");
        }
        BackendServer.User next = sender(t, BackendServer.str(b, "nextworkerid"));
        if (next == null) {
            return BackendServer.map("isSuccess", false, "message", "请选择发送人");
        }
        t.state++;
        t.worker = next;
        appRow(TASKS_APP, "任务", next);
        t.token = null;
        t.saved = BackendServer.now();
        return BackendServer.map("isSuccess", true, "message", "已提交给" + next.username);
    }

    static BackendServer.User sender(Task t, String id) {
        for (BackendServer.User u : t.senders) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    /** "yyyy-MM-dd HH:mm" (as the screen shows it) or with seconds, as the server keeps it; null if neither. */
    static String seconds(String time) {
        if (time != null && time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            return time + ":00";
        }
        return time != null && time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? time : null;
    }
}
