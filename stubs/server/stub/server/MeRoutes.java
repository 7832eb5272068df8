/*
 * Stand-in for the school's "me" services (not reachable here): the feedback thread of each user
 * (F1 send, F2 list, F3 unread count), the timetable (S12, lessons generated from the seeded
 * courses relative to today) and avatars (G2 the URL, G3 the upload; the pictures are served as
 * plain GETs under /avatar/). Seed data: stubs/data/me.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stub.server.BackendServer.Request;
import stub.server.BackendServer.Response;

class MeRoutes {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(final BackendServer s) {
        s.route("/Mobile_API_1_Suggest/send", r -> send(s, r));
        s.route("/Mobile_API_1_Suggest/list", r -> list(s, r));
        s.route("/Mobile_API_1_Suggest/unread", r -> unread(s, r));
        s.route("/1/student/lessons", r -> lessons(s, r));
        s.route("/API_Avatar/imgUrl", r -> avatarUrl(s, r));
        s.route("/API_XdfApp/uploadAvatar", r -> upload(s, r));
        for (String name : s.data("me").getAsJsonObject("avatarFiles").keySet()) {
            servePicture(s, name);
        }
    }

    private static Response unauthorized() {
        return new Response(401, "text/plain", "invalid accessToken".getBytes());
    }

    /** The user's feedback thread, oldest first (created empty when missing). */
    static JsonArray thread(BackendServer s, String userId) {
        JsonObject all = s.data("me").getAsJsonObject("feedback");
        if (!all.has(userId)) {
            all.add(userId, new JsonArray());
        }
        return all.getAsJsonArray(userId);
    }

    private static Response send(BackendServer s, Request r) {
        String user = s.userOf(r.param("accessToken"));
        JsonObject body = new JsonObject();
        if (user == null || r.param("content").trim().isEmpty()) {
            body.addProperty("Status", "0");
            return BackendServer.json(body);
        }
        JsonObject item = new JsonObject();
        item.addProperty("userId", user);
        item.addProperty("content", r.param("content"));
        item.addProperty("sendTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        item.addProperty("read", true);
        thread(s, user).add(item);
        body.addProperty("Status", "1");
        return BackendServer.json(body);
    }

    /** Page pageNo (1 = the newest; 0 is taken as 1) of pageSize items, oldest first; replies served are read. */
    private static Response list(BackendServer s, Request r) {
        String user = s.userOf(r.param("accessToken"));
        if (user == null) {
            return unauthorized();
        }
        JsonArray thread = thread(s, user);
        int page = Math.max(1, Integer.parseInt(r.param("pageNo")));
        int size = Integer.parseInt(r.param("pageSize"));
        int end = Math.max(0, thread.size() - (page - 1) * size);
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, end - size); i < end; i++) {
            JsonObject item = thread.get(i).getAsJsonObject();
            item.addProperty("read", true);
            JsonObject shown = item.deepCopy();
            shown.remove("read");
            data.add(shown);
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        return BackendServer.json(body);
    }

    private static Response unread(BackendServer s, Request r) {
        String user = s.userOf(r.param("accessToken"));
        if (user == null) {
            return unauthorized();
        }
        int unread = 0;
        for (JsonElement e : thread(s, user)) {
            if (!e.getAsJsonObject().get("read").getAsBoolean()) {
                unread++;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("UnreadNum", unread);
        return BackendServer.json(body);
    }

    /**
     * The lessons of the user's courses from fromDay to toDay, ordered by day and time, from offset
     * (counted in lessons) at most size of them, grouped by day.
     */
    private static Response lessons(BackendServer s, Request r) {
        String user = s.userOf(r.param("accessToken"));
        if (user == null) {
            return unauthorized();
        }
        LocalDate from = LocalDate.parse(r.param("fromDay"));
        LocalDate to = LocalDate.parse(r.param("toDay"));
        List<JsonObject> all = new ArrayList<JsonObject>();
        JsonArray courses = s.data("me").getAsJsonObject("courses").getAsJsonArray(user);
        for (JsonElement e : courses == null ? new JsonArray() : courses) {
            JsonObject c = e.getAsJsonObject();
            for (int k = 0; k < c.get("count").getAsInt(); k++) {
                LocalDate day = LocalDate.now().plusDays(c.get("firstDay").getAsInt() + k * c.get("everyDays").getAsInt());
                if (day.isBefore(from) || day.isAfter(to)) {
                    continue;
                }
                JsonObject lesson = new JsonObject();
                lesson.addProperty("day", day.toString());
                for (String key : new String[] {"className", "teacherName", "address", "startTime", "endTime"}) {
                    lesson.add(key, c.get(key));
                }
                all.add(lesson);
            }
        }
        all.sort((a, b) -> (a.get("day").getAsString() + a.get("startTime").getAsString())
                .compareTo(b.get("day").getAsString() + b.get("startTime").getAsString()));
        int offset = Integer.parseInt(r.param("offset"));
        int size = Integer.parseInt(r.param("size"));
        JsonArray days = new JsonArray();
        JsonObject group = null;
        for (JsonObject lesson : all.subList(Math.min(offset, all.size()), Math.min(offset + size, all.size()))) {
            String day = lesson.remove("day").getAsString();
            if (group == null || !group.get("date").getAsString().equals(day)) {
                group = new JsonObject();
                group.addProperty("date", day);
                group.addProperty("week", WEEK[LocalDate.parse(day).getDayOfWeek().getValue() - 1]);
                group.add("lessons", new JsonArray());
                days.add(group);
            }
            group.getAsJsonArray("lessons").add(lesson);
        }
        return BackendServer.json(days);
    }

    private static Response avatarUrl(BackendServer s, Request r) {
        String user = r.param("u");
        JsonObject avatars = s.data("me").getAsJsonObject("avatars");
        JsonObject body = new JsonObject();
        body.addProperty("Status", avatars.has(user) ? "1" : "0");
        JsonObject pic = new JsonObject();
        if (avatars.has(user)) {
            JsonObject one = new JsonObject();
            one.add("AvatarUrl", avatars.get(user));
            pic.add(user, one);
        }
        body.add("Pic", pic);
        return BackendServer.json(body);
    }

    /** Keeps the uploaded picture as the user's avatar and answers its new URL. */
    private static Response upload(BackendServer s, Request r) {
        String user = r.param("userId");
        byte[] picture = r.files.get("file1");
        JsonObject body = new JsonObject();
        if (LoginRoutes.userById(s, user) == null || picture == null || picture.length == 0) {
            body.addProperty("status", "0");
            body.addProperty("message", "上传失败");
            return BackendServer.json(body);
        }
        JsonObject files = s.data("me").getAsJsonObject("avatarFiles");
        String name = user + "_" + (files.size() + 1) + ".png";
        files.addProperty(name, Base64.getEncoder().encodeToString(picture));
        servePicture(s, name);
        String url = "http://account.example/avatar/" + name;
        s.data("me").getAsJsonObject("avatars").addProperty(user, url);
        body.addProperty("status", "1");
        body.addProperty("message", url);
        return BackendServer.json(body);
    }

    private static void servePicture(final BackendServer s, final String name) {
        s.route("/avatar/" + name, r -> new Response(200, "image/png", Base64.getDecoder()
                .decode(s.data("me").getAsJsonObject("avatarFiles").get(name).getAsString())));
    }
}
