/*
 * Stand-in for the passport sign-in service and the student relation service (not reachable
 * here): seeded accounts and students (stubs/data/login.json), passwords checked after decoding
 * the app's AES fields with the app's key, tokens issued and verified by the server. SMS codes are
 * random, printed to the log and kept in BackendServer.smsCodes; students are found by mobile and
 * name, and binding a student code to a user takes it from any other user and moves its mobile.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.drasato.woxue.student.util.encrypt.AESX3;

import stub.server.BackendServer.Request;
import stub.server.BackendServer.Response;

import java.util.Map;
import java.util.Random;

class LoginRoutes {
    static final String AES_KEY = "YOUR_AES_KEY";
    private static final Random RANDOM = new Random();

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
        s.route("/1/student/relation/search_and_check", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                String checker = r.param("checkUserId").isEmpty() ? s.userOf(r.param("accessToken"))
                        : r.param("checkUserId");
                JsonArray found = new JsonArray();
                for (JsonElement e : s.data("login").getAsJsonArray("students")) {
                    JsonObject st = e.getAsJsonObject();
                    if (st.get("mobile").getAsString().equals(r.param("mobilePhone"))
                            && st.get("studentName").getAsString().equals(r.param("studentName"))) {
                        found.add(st);
                    }
                }
                JsonObject body = new JsonObject();
                body.addProperty("isUseridBindingMe", boundElsewhere(s, found, checker) ? 0 : 1);
                body.add("students", found);
                return BackendServer.json(body);
            }
        });
        s.route("/1/student/relation/check_binding_myself", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                JsonArray named = new JsonArray();
                for (JsonElement e : s.data("login").getAsJsonArray("students")) {
                    if (e.getAsJsonObject().get("studentName").getAsString().equals(r.param("studentName"))) {
                        named.add(e);
                    }
                }
                JsonObject body = new JsonObject();
                body.addProperty("isUseridBindingMe", boundElsewhere(s, named, r.param("checkUserId")) ? 0 : 1);
                return BackendServer.json(body);
            }
        });
        s.route("/1/student/relation/create", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                String userId = s.userOf(r.param("accessToken"));
                JsonArray bound = new JsonArray();
                for (int i = 0; userId != null && userId.equals(r.param("userId"))
                        && r.params.containsKey("studentCodes[" + i + "]"); i++) {
                    JsonObject st = student(s, r.param("studentCodes[" + i + "]"));
                    if (st == null) {
                        continue;
                    }
                    for (Map.Entry<String, JsonElement> b : bindings(s).entrySet()) {
                        b.getValue().getAsJsonArray().remove(st.get("studentCode"));
                    }
                    if (!bindings(s).has(userId)) {
                        bindings(s).add(userId, new JsonArray());
                    }
                    bindings(s).getAsJsonArray(userId).add(st.get("studentCode"));
                    if (!r.param("mobilePhone").isEmpty()) {
                        st.addProperty("mobile", r.param("mobilePhone"));
                    }
                    bound.add(st);
                }
                JsonObject body = new JsonObject();
                body.add("students", bound);
                return BackendServer.json(body);
            }
        });
    }

    /** Whether one of the students is bound to a user other than the given one. */
    static boolean boundElsewhere(BackendServer s, JsonArray students, String userId) {
        for (Map.Entry<String, JsonElement> b : bindings(s).entrySet()) {
            for (JsonElement st : students) {
                if (!b.getKey().equals(userId) && b.getValue().getAsJsonArray()
                        .contains(st.getAsJsonObject().get("studentCode"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A new random six-digit code for the mobile, printed to the log (the SMS is not sent). */
    static void sendCode(BackendServer s, String mobile) {
        String code;
        do {
            code = String.valueOf(100000 + RANDOM.nextInt(900000));
        } while (code.equals(s.smsCodes.get(mobile)));
        s.smsCodes.put(mobile, code);
        BackendServer.log("SMS code for " + mobile + ": " + code);
    }

    /** Whether the request's smsCode is the last one sent to its mobile; a right code is used up. */
    static boolean codeIsRight(BackendServer s, Request r) {
        return s.smsCodes.remove(r.param("mobile"), r.param("smsCode"));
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
        if ("SmsLoginSendSmsCodeV5".equals(method) || "SendSmsCode".equals(method)) {
            sendCode(s, r.param("mobile"));
            return BackendServer.json(status("1", "验证码已发送"));
        }
        if ("CheckUserV2".equals(method)) {
            return BackendServer.text(findUser(s, r.param("user")) != null ? "1" : "0");
        }
        if ("VerifySmsCodeV6".equals(method)) {
            return BackendServer.json(codeIsRight(s, r) ? status("1", "") : status("0", "验证码错误"));
        }
        if ("SmsLoginVerifySmsCodeV5".equals(method)) {
            JsonObject account = findUser(s, r.param("mobile"));
            if (!codeIsRight(s, r)) {
                return BackendServer.json(status("0", "验证码错误"));
            }
            return account == null ? BackendServer.json(status("0", "该手机号未注册")) : signedIn(s, account, "1");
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
