/*
 * Stand-in for the school's message, like, video, teacher and class services (not reachable
 * here), over stubs/data/messages.json: the message lists M1-M4 answer {"Status":"1","Info":[...]}
 * with the messages a user may see (those of his students' classes, and those sent to him), newest
 * first; likes change a message's LikeUsers; canRead uses one of a video's plays left; the teacher
 * paths, the user's classes (S11) and the class filter (S15) read the seeded classes. Pictures and
 * videos are served as plain GETs: /images/<name> and /video/<videoId>.mp4; the assistant's list
 * (M4) gives a picture named by an icon key as its /images/<key>.png URL.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stub.server.BackendServer.Request;
import stub.server.BackendServer.Response;

class MessageRoutes {
    static final String HELPER = "我学小助手";

    static void register(final BackendServer s) {
        s.route("/Mobile_API_2_Message/userMessageList", r -> page(s, r, visible(s, r, null)));
        s.route("/Mobile_API_2_Message/classMessageList", r -> page(s, r, visible(s, r, r.param("classCode"))));
        s.route("/Mobile_API_2_Message/teacherMessageList", r -> {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject m : visible(s, r, null)) {
                if (m.get("SendUserId").getAsString().equals(r.param("teacherUserId"))) {
                    list.add(m);
                }
            }
            return page(s, r, list);
        });
        s.route("/Mobile_API_1_Message/receive", r -> helper(s, r));
        s.route("/Mobile_API_Like/point", r -> like(s, r, true));
        s.route("/Mobile_API_Like/cancel", r -> like(s, r, false));
        s.route("/Mobile_API_Like/messageLikeInfo", r -> {
            JsonObject m = message(s, r.param("MessageId"));
            if (s.userOf(r.param("accessToken")) == null || m == null) {
                return BackendServer.json(LoginRoutes.status("0", "消息不存在"));
            }
            JsonObject info = new JsonObject();
            info.add(r.param("MessageId"), m.get("LikeUsers"));
            JsonObject body = LoginRoutes.status("1", "");
            body.add("Info", info);
            return BackendServer.json(body);
        });
        s.route("/Mobile_API_VideoView/canRead", r -> {
            JsonObject video = videos(s).getAsJsonObject(r.param("ccId"));
            if (s.userOf(r.param("accessToken")) == null || video == null) {
                JsonObject body = LoginRoutes.status("0", "");
                body.addProperty("Error", "视频不存在");
                return BackendServer.json(body);
            }
            int left = video.get("left").getAsInt();
            if (left > 0) {
                video.addProperty("left", left - 1); // this play uses one
            }
            JsonObject body = LoginRoutes.status("1", "");
            body.addProperty("Cnt", String.valueOf(left));
            return BackendServer.json(body);
        });
        s.route("/1/teacher/introduction", r -> {
            JsonObject t = s.data("messages").getAsJsonObject("teachers").getAsJsonObject(r.param("userId"));
            return BackendServer.json(t == null ? new JsonObject() : t);
        });
        s.route("/Mobile_API_User/homeImg", r -> {
            JsonObject t = s.data("messages").getAsJsonObject("teachers").getAsJsonObject(r.param("u"));
            JsonObject body = new JsonObject();
            if (t != null && s.userOf(r.param("accessToken")) != null) {
                body.addProperty("url", t.get("homeImg").getAsString());
            }
            return BackendServer.json(body);
        });
        s.route("/1/teacher/teach_classes", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.data("messages").getAsJsonArray("lessons")) {
                if (e.getAsJsonObject().get("teacherId").getAsString().equals(r.param("userId"))) {
                    rows.add(e);
                }
            }
            return rows(rows);
        });
        s.route("/search/class_filter", r -> {
            Set<String> codes = new HashSet<String>();
            for (int i = 0; r.params.containsKey("classCondition[0].classCodeInclude[" + i + "]"); i++) {
                codes.add(r.param("classCondition[0].classCodeInclude[" + i + "]"));
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.data("messages").getAsJsonArray("lessons")) {
                if (codes.contains(e.getAsJsonObject().get("classCode").getAsString())) {
                    rows.add(e);
                }
            }
            return rows(rows);
        });
        s.route("/1/student/classes", r -> {
            Set<String> mine = students(s, s.userOf(r.param("accessToken")));
            JsonArray groups = new JsonArray();
            for (JsonElement g : s.data("messages").getAsJsonArray("myClasses")) {
                JsonArray classes = new JsonArray();
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("classes")) {
                    for (JsonElement code : c.getAsJsonObject().getAsJsonArray("students")) {
                        if (mine.contains(code.getAsString())) {
                            JsonObject item = c.getAsJsonObject().deepCopy();
                            item.remove("students");
                            classes.add(item);
                            break;
                        }
                    }
                }
                if (classes.size() > 0) {
                    JsonObject group = new JsonObject();
                    group.add("title", g.getAsJsonObject().get("title"));
                    group.add("classes", classes);
                    groups.add(group);
                }
            }
            return BackendServer.json(groups);
        });
        for (JsonElement e : s.data("messages").getAsJsonArray("images")) {
            final String name = e.getAsString();
            s.route("/images/" + name, r -> new Response(200, "image/png", BackendServer.resource("messages/" + name)));
        }
        for (final String ccId : videos(s).keySet()) {
            s.route("/video/" + ccId + ".mp4", r -> new Response(200, "video/mp4", BackendServer.resource("messages/lesson.mp4")));
        }
    }

    private static JsonObject videos(BackendServer s) {
        return s.data("messages").getAsJsonObject("videos");
    }

    private static Response rows(JsonArray rows) {
        JsonObject body = new JsonObject();
        body.add("rows", rows);
        body.addProperty("total", rows.size());
        return BackendServer.json(body);
    }

    /** The student codes bound to a user. */
    private static Set<String> students(BackendServer s, String userId) {
        Set<String> codes = new HashSet<String>();
        JsonArray bound = userId == null ? null : LoginRoutes.bindings(s).getAsJsonArray(userId);
        if (bound != null) {
            for (JsonElement e : bound) {
                codes.add(e.getAsString());
            }
        }
        return codes;
    }

    /** The classes of a user's students. */
    private static Set<String> classes(BackendServer s, String userId) {
        Set<String> mine = students(s, userId);
        Set<String> classes = new HashSet<String>();
        for (JsonElement g : s.data("messages").getAsJsonArray("myClasses")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("classes")) {
                for (JsonElement code : c.getAsJsonObject().getAsJsonArray("students")) {
                    if (mine.contains(code.getAsString())) {
                        classes.add(c.getAsJsonObject().get("classCode").getAsString());
                    }
                }
            }
        }
        return classes;
    }

    /** The messages the caller may see (of one class when classCode is given), newest first. */
    private static List<JsonObject> visible(BackendServer s, Request r, String classCode) {
        String userId = s.userOf(r.param("accessToken"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (userId == null) {
            return list;
        }
        Set<String> classes = classes(s, userId);
        for (JsonElement e : s.data("messages").getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            String cls = m.get("classCode").getAsString();
            boolean mine = classes.contains(cls) || m.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(userId));
            if (mine && (classCode == null || classCode.equals(cls))) {
                list.add(m);
            }
        }
        Collections.sort(list, (a, b) -> b.get("AddDate").getAsString().compareTo(a.get("AddDate").getAsString()));
        return list;
    }

    /**
     * M1-M3: newMsg "1" gives every message newer than scores (Unix seconds); otherwise page pageNo
     * (pageSize each) of those not newer than scores (all when there is no scores).
     */
    private static Response page(BackendServer s, Request r, List<JsonObject> list) throws Exception {
        List<JsonObject> out = new ArrayList<JsonObject>();
        long scores = r.param("scores").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.param("scores"));
        boolean newer = "1".equals(r.param("newMsg"));
        List<JsonObject> older = new ArrayList<JsonObject>();
        for (JsonObject m : list) {
            long at = seconds(m.get("AddDate").getAsString());
            if (newer && at > scores) {
                out.add(m);
            } else if (!newer && at <= scores) {
                older.add(m);
            }
        }
        if (!newer) {
            int size = Integer.parseInt(r.param("pageSize"));
            int from = (Integer.parseInt(r.param("pageNo")) - 1) * size;
            out = older.subList(Math.min(from, older.size()), Math.min(from + size, older.size()));
        }
        return info(s, r, out);
    }

    /** M4: the assistant's messages; messageId "" gives the newest, after "0" older and "1" newer ones. */
    private static Response helper(BackendServer s, Request r) throws Exception {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject m : visible(s, r, null)) {
            if (m.get("Title").getAsString().equals(HELPER)) {
                mine.add(m);
            }
        }
        int at = -1;
        for (int i = 0; i < mine.size(); i++) {
            if (mine.get(i).get("MessageId").getAsString().equals(r.param("messageId"))) {
                at = i;
            }
        }
        List<JsonObject> out = at < 0 ? mine : "1".equals(r.param("after")) ? mine.subList(0, at)
                : mine.subList(at + 1, mine.size());
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (JsonObject m : out.subList(0, Math.min(out.size(), Integer.parseInt(r.param("limit"))))) {
            JsonObject item = m.deepCopy();
            String pic = item.get("LinkPic").getAsString();
            if (!pic.isEmpty() && !pic.contains("http")) { // the assistant's screen reads a picture by its URL
                item.addProperty("LinkPic", "http://img.example/images/" + pic + ".png");
            }
            page.add(item);
        }
        return info(s, r, page);
    }

    /** The list envelope; IsLike, LinkLastView and SendTimeGroup are the caller's view of each message. */
    private static Response info(BackendServer s, Request r, List<JsonObject> list) throws Exception {
        String userId = s.userOf(r.param("accessToken"));
        JsonArray items = new JsonArray();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonObject m : list) {
            JsonObject item = m.deepCopy();
            item.remove("classCode");
            item.remove("users");
            item.addProperty("IsLike", liker(m, userId) >= 0 ? "1" : "0");
            JsonObject video = videos(s).getAsJsonObject(m.get("LinkccId").getAsString());
            item.addProperty("LinkLastView", video == null ? "0" : video.get("left").getAsString());
            String date = m.get("AddDate").getAsString();
            item.addProperty("SendTimeGroup", date.startsWith(today) ? "今天"
                    : date.substring(8, 10) + Integer.parseInt(date.substring(5, 7)) + "月");
            items.add(item);
        }
        JsonObject body = LoginRoutes.status(userId == null ? "0" : "1", "");
        body.add("Info", items);
        return BackendServer.json(body);
    }

    private static Response like(BackendServer s, Request r, boolean point) {
        String userId = s.userOf(r.param("accessToken"));
        JsonObject m = message(s, r.param("MessageId"));
        if (userId == null || m == null) {
            return BackendServer.json(LoginRoutes.status("0", "消息不存在"));
        }
        int at = liker(m, userId);
        if (point && at < 0) {
            JsonObject student = LoginRoutes.student(s, LoginRoutes.bindings(s).getAsJsonArray(userId).get(0).getAsString());
            JsonObject u = new JsonObject();
            u.addProperty("UserId", userId);
            u.addProperty("Name", student.get("studentName").getAsString());
            u.addProperty("StudentCode", student.get("studentCode").getAsString());
            m.getAsJsonArray("LikeUsers").add(u);
        } else if (!point && at >= 0) {
            m.getAsJsonArray("LikeUsers").remove(at);
        }
        return BackendServer.json(LoginRoutes.status("1", ""));
    }

    private static int liker(JsonObject m, String userId) {
        JsonArray users = m.getAsJsonArray("LikeUsers");
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getAsJsonObject().get("UserId").getAsString().equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    static JsonObject message(BackendServer s, String messageId) {
        for (JsonElement e : s.data("messages").getAsJsonArray("messages")) {
            if (e.getAsJsonObject().get("MessageId").getAsString().equals(messageId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static long seconds(String addDate) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(addDate).getTime() / 1000;
    }

}
