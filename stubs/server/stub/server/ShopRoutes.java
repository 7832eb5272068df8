/*
 * Stand-in for the school's shop and class services (not reachable here): the cart, checkout data,
 * orders, delivery addresses and vouchers (api.md §7 O1-O10), the class paths of the shopping tab
 * and class search (S5-S10, S13, S14) and the "more courses" switch (G1), over stubs/data/shop.json.
 * Deleting from the cart, adding or editing an address and creating an order change that state;
 * created orders are kept unpaid in "createdOrders".
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.BackendServer.Request;
import stub.server.BackendServer.Response;

class ShopRoutes {
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");
    private static final Pattern CLASS_CODE = Pattern.compile("\"classCode\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern TICKET = Pattern.compile(
            "\"ticketClassCode\"\\s*:\\s*\"([^\"]+)\"\\s*,\\s*\"ticketCode\"\\s*:\\s*\"([^\"]+)\"");

    private interface UserRoute {
        Response handle(JsonObject shop, String userId, Request r) throws Exception;
    }

    static void register(final BackendServer s) {
        // O1 cart contents, O2 delete from it, O3/O4 its count
        user(s, "/Mobile_API_OrderLog/cartList", (shop, userId, r) -> {
            JsonArray list = new JsonArray();
            for (JsonElement code : cart(shop, userId)) {
                JsonObject c = classByCode(shop, code.getAsString());
                JsonObject item = new JsonObject();
                for (String key : new String[]{"classCode", "className", "schoolName", "fee"}) {
                    item.add(key, c.get(key));
                }
                list.add(item);
            }
            JsonObject body = new JsonObject();
            if (list.size() > 0) { // an empty cart has no list
                body.add("list", list);
            }
            return BackendServer.json(body);
        });
        user(s, "/Mobile_API_OrderLog/delCart", (shop, userId, r) -> {
            removeFromCart(shop, userId, matches(CLASS_CODE, r.param("class")));
            return BackendServer.json(state("1", ""));
        });
        user(s, "/Mobile_API_OrderLog/cartCnt", (shop, userId, r) -> {
            JsonObject body = new JsonObject();
            body.addProperty("Cnt", String.valueOf(cart(shop, userId).size()));
            return BackendServer.json(body);
        });
        user(s, "/Mobile_BusinessHall_Cart/del", (shop, userId, r) -> {
            removeFromCart(shop, userId, matches(CLASS_CODE, r.param("class")));
            JsonObject body = new JsonObject();
            body.addProperty("Status", String.valueOf(cart(shop, userId).size()));
            return BackendServer.json(body);
        });
        // O5 checkout data, O6 create an order
        user(s, "/API_Order/classInfo", (shop, userId, r) -> {
            JsonObject student = student(s, r.param("studentCode"));
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("userName", student.get("studentName").getAsString());
            userInfo.addProperty("mobile", student.get("mobile").getAsString());
            userInfo.addProperty("studentCode", r.param("studentCode"));
            JsonArray classInfo = new JsonArray();
            float voucher = 0;
            for (String code : matches(QUOTED, r.param("classCodeList"))) {
                JsonObject c = classByCode(shop, code);
                JsonObject item = new JsonObject();
                item.addProperty("classCode", code);
                item.add("className", c.get("className"));
                item.add("fees", c.get("fee"));
                classInfo.add(item);
                voucher += Float.parseFloat(c.get("classVoucher").getAsString());
            }
            JsonObject body = new JsonObject();
            body.add("userInfo", userInfo);
            body.add("classInfo", classInfo);
            body.addProperty("classVoucherFeesTotal", voucher == 0 ? "" : money(voucher));
            body.add("deliverWay", shop.get("deliverWays"));
            return BackendServer.json(body);
        });
        user(s, "/API_Order/orderAdd", (shop, userId, r) -> orderAdd(s, shop, userId, r));
        // O7-O9 addresses
        user(s, "/API_Order/addressList", (shop, userId, r) -> {
            JsonObject body = new JsonObject();
            body.add("data", addresses(shop, userId));
            return BackendServer.json(body);
        });
        user(s, "/API_Order/addressAdd", (shop, userId, r) -> {
            if (!addressComplete(r)) {
                return BackendServer.json(state("0", "地址信息不完整"));
            }
            JsonObject address = new JsonObject();
            int id = shop.get("nextAddressId").getAsInt();
            shop.addProperty("nextAddressId", id + 1);
            address.addProperty("id", String.valueOf(id));
            setAddress(address, r);
            addresses(shop, userId).add(address);
            return BackendServer.json(state("1", ""));
        });
        user(s, "/API_Order/addressEdit", (shop, userId, r) -> {
            for (JsonElement e : addresses(shop, userId)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.param("id"))) {
                    if (!addressComplete(r)) {
                        return BackendServer.json(state("0", "地址信息不完整"));
                    }
                    setAddress(e.getAsJsonObject(), r);
                    return BackendServer.json(state("1", ""));
                }
            }
            return BackendServer.json(state("0", "地址不存在"));
        });
        // O10 voucher check
        user(s, "/API_Order/couponTicket", (shop, userId, r) -> {
            JsonObject voucher = voucher(shop, r.param("ticketCode"), r.param("ticketClassCode"));
            if (voucher == null) {
                JsonObject body = state("0", "抵用券无效或不能用于该班级");
                body.addProperty("state", 0);
                return BackendServer.json(body);
            }
            JsonObject body = state("1", "");
            body.addProperty("state", 1);
            body.add("fees", voucher.get("fees"));
            return BackendServer.json(body);
        });
        // S5-S10, S13, S14 classes
        user(s, "/1/student/continue_classes", (shop, userId, r) ->
                BackendServer.json(byStudent(shop, "continueClasses", r.param("studentCode"))));
        user(s, "/1/student/continue_classes/quarter_count", (shop, userId, r) ->
                BackendServer.json(byStudent(shop, "quarters", r.param("studentCode"))));
        user(s, "/1/student/souke/check", (shop, userId, r) -> {
            JsonObject body = new JsonObject();
            body.add("open", shop.get("searchOpen"));
            return BackendServer.json(body);
        });
        user(s, "/1/student/classes/search_condition", (shop, userId, r) ->
                BackendServer.json(shop.get("searchCondition")));
        user(s, "/1/student/classes/search_result", (shop, userId, r) -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : shop.getAsJsonArray("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (same(c, r, "schoolId") && same(c, r, "gradeCode") && same(c, r, "subjectCode")
                        && same(c, r, "schoolAreaCode") && same(c, r, "quarterCode")) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"classCode", "className", "schoolId", "classAddress", "fee", "teachers"}) {
                        item.add(key, c.get(key));
                    }
                    found.add(item);
                }
            }
            return BackendServer.json(found);
        });
        user(s, "/1/student/class/check_enroll", (shop, userId, r) -> {
            JsonArray list = new JsonArray();
            for (String code : r.param("classCodes").split(",")) {
                JsonObject item = new JsonObject();
                item.addProperty("classCode", code);
                item.addProperty("message", shop.getAsJsonArray("fullClasses").contains(new com.google.gson.JsonPrimitive(code))
                        ? "班级已满" : "");
                list.add(item);
            }
            return BackendServer.json(list);
        });
        user(s, "/2/student/class_detail", (shop, userId, r) -> {
            JsonObject c = classByCode(shop, r.param("classCode"));
            JsonObject body = new JsonObject();
            if (c != null) {
                JsonObject info = new JsonObject();
                for (String key : new String[]{"classCode", "schoolId", "teachers"}) {
                    info.add(key, c.get(key));
                }
                body.add("classInfo", info);
            }
            return BackendServer.json(body);
        });
        user(s, "/1/lesson", (shop, userId, r) -> {
            JsonObject c = classByCode(shop, r.param("classCode"));
            if (c == null) {
                return BackendServer.json(new JsonObject());
            }
            JsonObject body = new JsonObject();
            body.add("className", c.get("className"));
            body.add("printAddress", c.get("classAddress"));
            for (String key : new String[]{"classStartTime", "classEndTime", "classSprintTime", "teachers", "students"}) {
                body.add(key, c.get(key));
            }
            return BackendServer.json(body);
        });
        // G1 "more courses" switch
        user(s, "/Mobile_API_Config/appStudent", (shop, userId, r) -> {
            JsonObject more = shop.getAsJsonObject("moreCourse");
            JsonObject moreCourse = new JsonObject();
            moreCourse.add("supportM", more.get("supportM"));
            JsonObject body = new JsonObject();
            body.add("_moreCourse", moreCourse);
            body.add("url", more.get("url"));
            return BackendServer.json(body);
        });
    }

    /** A route that answers only a known access token. */
    private static void user(final BackendServer s, String path, final UserRoute route) {
        s.route(path, r -> {
            String userId = s.userOf(r.param("accessToken"));
            if (userId == null) {
                return BackendServer.json(state("0", "accessToken无效"));
            }
            return route.handle(s.data("shop"), userId, r);
        });
    }

    private static Response orderAdd(BackendServer s, JsonObject shop, String userId, Request r) {
        List<String> codes = matches(QUOTED, r.param("classCodeList"));
        if (codes.isEmpty()) {
            return BackendServer.json(state("0", "请选择班级"));
        }
        JsonObject way = null;
        for (JsonElement e : shop.getAsJsonArray("deliverWays")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.param("deliverWay"))) {
                way = e.getAsJsonObject();
            }
        }
        if (way == null) {
            return BackendServer.json(state("0", "配送方式不存在"));
        }
        boolean post = !"true".equals(way.get("isReceiveOwn").getAsString());
        if (post && r.param("deliverAddress").isEmpty()) {
            return BackendServer.json(state("0", "请选择收货地址"));
        }
        float total = post ? Float.parseFloat(way.get("fees").getAsString()) : 0;
        JsonArray items = new JsonArray();
        for (String code : codes) {
            JsonObject c = classByCode(shop, code);
            if (c == null) {
                return BackendServer.json(state("0", "班级 " + code + " 不存在"));
            }
            total += Float.parseFloat(c.get("fee").getAsString()) - Float.parseFloat(c.get("classVoucher").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("classCode", code);
            item.add("className", c.get("className"));
            item.add("price", c.get("fee"));
            items.add(item);
        }
        JsonArray tickets = new JsonArray();
        Matcher m = TICKET.matcher(r.param("ticketList"));
        while (m.find()) {
            JsonObject voucher = voucher(shop, m.group(2), m.group(1));
            if (voucher == null) {
                return BackendServer.json(state("0", "抵用券 " + m.group(2) + " 无效"));
            }
            total -= Float.parseFloat(voucher.get("fees").getAsString());
            JsonObject ticket = new JsonObject();
            ticket.addProperty("ticketClassCode", m.group(1));
            ticket.addProperty("ticketCode", m.group(2));
            tickets.add(ticket);
        }
        int id = shop.get("nextOrderId").getAsInt();
        shop.addProperty("nextOrderId", id + 1);
        JsonObject order = new JsonObject();
        order.addProperty("orderId", String.valueOf(id));
        order.addProperty("code", "DD" + id);
        order.addProperty("payOrderId", "PAY" + id);
        order.addProperty("userId", userId);
        order.addProperty("studentCode", r.param("studentCode"));
        order.addProperty("schoolId", r.param("schoolId"));
        order.addProperty("state", "0");
        order.addProperty("totalPrice", money(total));
        order.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.add("deliverWay", way);
        order.addProperty("deliverAddress", r.param("deliverAddress"));
        order.add("tickets", tickets);
        order.add("orderItems", items);
        shop.getAsJsonArray("createdOrders").add(order);
        OrderRoutes.addOrder(s, listed(shop, userId, order, r));
        removeFromCart(shop, userId, codes);
        JsonObject body = state("1", "");
        body.addProperty("orderState", "0");
        body.addProperty("orderError", "");
        body.addProperty("orderMoney", money(total));
        body.addProperty("orderId", String.valueOf(id));
        return BackendServer.json(body);
    }

    /** A created order in the shape of the orders list (OrderRoutes), where it shows up unpaid. */
    private static JsonObject listed(JsonObject shop, String userId, JsonObject order, Request r) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"orderId", "userId", "state", "code", "payOrderId", "schoolId", "totalPrice"}) {
            o.add(key, order.get(key));
        }
        o.addProperty("expired", false);
        o.addProperty("sAgentName", r.param("userName"));
        o.add("createTime", order.get("createTime"));
        o.add("createTimeStr", order.get("createTime"));
        o.addProperty("payProviderName", "");
        JsonObject calculate = new JsonObject();
        calculate.add("totalPrice", order.get("totalPrice"));
        calculate.addProperty("totalTicket", 0);
        calculate.addProperty("totalOther", 0);
        o.add("orderCalculate", calculate);
        o.add("deliverWay", order.get("deliverWay"));
        JsonObject address = new JsonObject();
        address.addProperty("consigneeName", "");
        address.addProperty("consigneeMobile", "");
        address.addProperty("address", "");
        for (JsonElement e : addresses(shop, userId)) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsString().equals(order.get("deliverAddress").getAsString())) {
                address.add("consigneeName", a.get("name"));
                address.add("consigneeMobile", a.get("mobile"));
                address.addProperty("address", a.get("districtName").getAsString().replace("\t", "") + a.get("street").getAsString());
            }
        }
        o.add("deliverAddress", address);
        JsonArray items = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("orderItems")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.add("unitPrice", item.get("price"));
            JsonObject student = new JsonObject();
            student.addProperty("seatNo", "");
            student.addProperty("studentMobile", "");
            student.add("studentCode", order.get("studentCode"));
            JsonArray students = new JsonArray();
            students.add(student);
            item.add("students", students);
            items.add(item);
        }
        o.add("orderItems", items);
        return o;
    }

    private static JsonObject state(String state, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("state", state);
        body.addProperty("error", error);
        return body;
    }

    private static String money(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private static List<String> matches(Pattern pattern, String text) {
        List<String> found = new ArrayList<String>();
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    private static boolean same(JsonObject c, Request r, String key) {
        return c.get(key).getAsString().equals(r.param(key));
    }

    static JsonObject classByCode(JsonObject shop, String code) {
        for (JsonElement e : shop.getAsJsonArray("classes")) {
            if (e.getAsJsonObject().get("classCode").getAsString().equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray cart(JsonObject shop, String userId) {
        JsonObject carts = shop.getAsJsonObject("carts");
        if (!carts.has(userId)) {
            carts.add(userId, new JsonArray());
        }
        return carts.getAsJsonArray(userId);
    }

    private static void removeFromCart(JsonObject shop, String userId, List<String> codes) {
        JsonArray cart = cart(shop, userId);
        for (String code : codes) {
            cart.remove(new com.google.gson.JsonPrimitive(code));
        }
    }

    private static JsonArray addresses(JsonObject shop, String userId) {
        JsonObject all = shop.getAsJsonObject("addresses");
        if (!all.has(userId)) {
            all.add(userId, new JsonArray());
        }
        return all.getAsJsonArray(userId);
    }

    private static boolean addressComplete(Request r) {
        for (String key : new String[]{"name", "mobile", "districtCode", "districtName", "street", "postCode"}) {
            if (r.param(key).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static void setAddress(JsonObject address, Request r) {
        for (String key : new String[]{"name", "mobile", "districtCode", "districtName", "street", "postCode"}) {
            address.addProperty(key, r.param(key));
        }
    }

    private static JsonObject voucher(JsonObject shop, String ticketCode, String classCode) {
        for (JsonElement e : shop.getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            String forClass = v.get("classCode").getAsString();
            if (v.get("ticketCode").getAsString().equals(ticketCode) && (forClass.isEmpty() || forClass.equals(classCode))) {
                return v;
            }
        }
        return null;
    }

    private static JsonElement byStudent(JsonObject shop, String key, String studentCode) {
        JsonObject all = shop.getAsJsonObject(key);
        return all.has(studentCode) ? all.get(studentCode) : new JsonArray();
    }

    private static JsonObject student(BackendServer s, String studentCode) {
        for (JsonElement e : s.data("login").getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("studentCode").getAsString().equals(studentCode)) {
                return e.getAsJsonObject();
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("studentName", "");
        none.addProperty("mobile", "");
        return none;
    }
}
