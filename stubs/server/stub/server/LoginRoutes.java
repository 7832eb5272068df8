/*
 * Stand-in for the passport sign-in service and the student relation service (not reachable
 * here): seeded accounts and students (stubs/data/login.json), passwords checked after decoding
 * the app's AES fields with the app's key, tokens issued and verified by the server.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.drasato.woxue.student.util.encrypt.AESX3;

import stub.server.BackendServer.Request;
import stub.server.BackendServer.Response;

class LoginRoutes {
    static final String AES_KEY = "YOUR_AES_KEY";

    static void register(final BackendServer s) {
        s.route("/apis/usersv2.ashx", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                return passport(s, r);
            }
        });
        s.route("/1/student/relation/search_by_userid", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                return studentsOfUser(s, r.param("userId"));
            }
        });
    }

    private static Response passport(BackendServer s, Request r) {
        String method = r.param("method");
        if ("CheckLoginV3App".equals(method)) {
            String user = AESX3.aesDecode(r.param("encodeUser"), AES_KEY);
            String pwd = AESX3.aesDecode(r.param("encodePwd"), AES_KEY);
            JsonObject account = findUser(s, user);
            if (account == null || !account.get("password").getAsString().equals(pwd)) {
                return BackendServer.json(status("0", "用户名或密码错误"));
            }
            return signedIn(s, account, "1");
        }
        if ("VerifyU2AccessToken".equals(method)) {
            return BackendServer.json(status(s.userOf(r.param("u2AccessToken")) != null ? "1" : "0", ""));
        }
        if ("VerifyU2AccessTokenV6".equals(method)) {
            String token = r.param("u2AccessToken");
            String userId = s.userOf(token);
            if (userId == null) {
                return BackendServer.json(status("0", "AccessToken已失效"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("AccessToken", token);
            data.addProperty("Mobile", userById(s, userId).get("mobile").getAsString());
            data.addProperty("UserId", userId);
            JsonObject body = status("1", "");
            body.addProperty("Data", data.toString());
            return BackendServer.json(body);
        }
        if ("GetU2UserIdByMobileV5".equals(method)) {
            JsonObject account = findUser(s, r.param("mobile"));
            return BackendServer.text(account == null ? "" : account.get("userId").getAsString());
        }
        return BackendServer.json(status("0", "unknown method " + method));
    }

    /** Status, Message and Data (a JSON text) of a signed-in account with a new token. */
    static Response signedIn(BackendServer s, JsonObject account, String statusValue) {
        String userId = account.get("userId").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("NickName", account.get("nickName").getAsString());
        data.addProperty("UserId", userId);
        data.addProperty("AccessToken", s.issueToken(userId));
        JsonObject body = status(statusValue, "登录成功");
        body.addProperty("Data", data.toString());
        return BackendServer.json(body);
    }

    static Response studentsOfUser(BackendServer s, String userId) {
        JsonArray codes = bindings(s).getAsJsonArray(userId);
        JsonObject body = new JsonObject();
        JsonArray students = new JsonArray();
        if (codes != null) {
            for (JsonElement code : codes) {
                students.add(student(s, code.getAsString()));
            }
        }
        body.addProperty("isUseridBindingMe", students.size() > 0 ? 1 : 0);
        body.addProperty("studentName", students.size() > 0
                ? students.get(0).getAsJsonObject().get("studentName").getAsString() : "");
        body.add("students", students);
        return BackendServer.json(body);
    }

    static JsonObject status(String status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("Status", status);
        body.addProperty("Message", message);
        return body;
    }

    static JsonObject findUser(BackendServer s, String mobileOrEmail) {
        for (JsonElement e : s.data("login").getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("mobile").getAsString().equals(mobileOrEmail)
                    || u.get("email").getAsString().equalsIgnoreCase(mobileOrEmail)) {
                return u;
            }
        }
        return null;
    }

    static JsonObject userById(BackendServer s, String userId) {
        for (JsonElement e : s.data("login").getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject student(BackendServer s, String studentCode) {
        for (JsonElement e : s.data("login").getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("studentCode").getAsString().equals(studentCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject bindings(BackendServer s) {
        return s.data("login").getAsJsonObject("bindings");
    }
}
