/*
 * Stand-in for the school's order and payment services (not reachable here): the orders of the
 * seeded users (stubs/data/orders.json), listed, shown and cancelled for the user the access token
 * belongs to, and the pre-payment check and pay token, both answered from the order's state.
 * Nothing here pays: an order becomes paid only when a test changes its "state" to "1".
 *
 * An order is a JSON object in the shape orderGetDetails answers (and orderGetList lists):
 * orderId, userId, state ("0" unpaid, "1" paid), expired (true: its classes changed, PayBefore
 * sends the user to order again), code, payOrderId, schoolId, sAgentName, totalPrice, createTime,
 * createTimeStr, payProviderName, orderCalculate {totalPrice, totalTicket, totalOther},
 * deliverWay {name, fees, isReceiveOwn}, deliverAddress {consigneeName, consigneeMobile, address},
 * orderItems [{classCode, className, price, unitPrice, students [{seatNo, studentMobile,
 * studentCode}]}]. Other routes add orders with addOrder.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stub.server.BackendServer.Request;
import stub.server.BackendServer.Response;

public class OrderRoutes {

    static void register(final BackendServer s) {
        s.route("/API_Order/orderGetList", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                String user = s.userOf(r.param("accessToken"));
                if (user == null) {
                    return BackendServer.json(answer("0", "登录已失效"));
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : orders(s)) {
                    JsonObject order = e.getAsJsonObject();
                    if (user.equals(string(order, "userId")) && r.param("state").equals(string(order, "state"))) {
                        list.add(order);
                    }
                }
                JsonObject body = answer("1", "");
                body.add("data", list);
                return BackendServer.json(body);
            }
        });
        s.route("/API_Order/orderGetDetails", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                JsonObject order = orderOfUser(s, r.param("accessToken"), "orderId", r.param("orderId"));
                if (order == null) {
                    return BackendServer.json(answer("0", "订单不存在"));
                }
                JsonObject body = answer("1", "");
                body.add("data", order);
                return BackendServer.json(body);
            }
        });
        s.route("/API_Order/orderCancel", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                JsonObject order = orderOfUser(s, r.param("accessToken"), "orderId", r.param("orderId"));
                if (order == null || !"0".equals(string(order, "state"))) {
                    return BackendServer.json(answer("0", "该订单不能取消"));
                }
                orders(s).remove(order);
                return BackendServer.json(answer("1", ""));
            }
        });
        s.route("/AppService/Order/PayBefore", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                JsonObject order = orderOfUser(s, r.param("token"), "code", r.param("orderCode"));
                JsonObject body = new JsonObject();
                if (order == null) {
                    body.addProperty("State", "3");
                    body.addProperty("Error", "订单不存在");
                } else if (!"0".equals(string(order, "state"))) {
                    body.addProperty("State", "0");
                    body.addProperty("Error", "该订单已支付");
                } else {
                    body.addProperty("State", order.get("expired").getAsBoolean() ? "2" : "1");
                    body.addProperty("Error", "");
                }
                return BackendServer.json(body);
            }
        });
        s.route("/order/appPayGetInfo", new BackendServer.Route() {
            @Override
            public Response handle(Request r) {
                JsonObject order = orderOfUser(s, r.param("accessToken"), "orderId", r.param("orderId"));
                if (order == null || !"0".equals(string(order, "state"))) {
                    JsonObject body = answer("0", order == null ? "订单不存在" : "该订单已支付");
                    body.addProperty("tn", "");
                    return BackendServer.json(body);
                }
                JsonObject body = answer("1", "");
                body.addProperty("tn", "TN" + r.param("bankId") + string(order, "payOrderId"));
                return BackendServer.json(body);
            }
        });
    }

    /** Adds an order (in the shape above) to the orders the routes serve. */
    public static void addOrder(BackendServer s, JsonObject order) {
        orders(s).add(order);
    }

    /** The first order whose field key has the value, or null. */
    public static JsonObject findOrder(BackendServer s, String key, String value) {
        for (JsonElement e : orders(s)) {
            if (value.equals(string(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject orderOfUser(BackendServer s, String token, String key, String value) {
        String user = s.userOf(token);
        JsonObject order = findOrder(s, key, value);
        return order != null && user != null && user.equals(string(order, "userId")) ? order : null;
    }

    private static JsonArray orders(BackendServer s) {
        return s.data("orders").getAsJsonArray("orders");
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject answer(String state, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("state", state);
        body.addProperty("error", error);
        return body;
    }
}
