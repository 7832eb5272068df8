/*
 * Stand-in for the school's backend (not reachable here): a small HTTP server on 127.0.0.1 that
 * answers the paths the app calls, in the shapes the app reads, over in-memory state seeded from
 * the JSON files in stubs/data. The app is pointed at it by the system property woxue.backend
 * (see the xUtils stand-in); the host of each URL is ignored, path and query are kept.
 *
 * Each area registers its routes in its own class (LoginRoutes, ...), called from the
 * constructor. Paths are matched with repeated slashes collapsed and without a trailing slash.
 * Tests read what the server did through its public members (SMS codes sent, tokens issued).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One call of the app: method, path, and the query and form fields merged. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Route {
        Response handle(Request request) throws Exception;
    }

    private static final Gson GSON = new Gson();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, JsonObject> data = new HashMap<String, JsonObject>();
    private HttpServer server;

    /** Every SMS code sent, by mobile (the newest replaces the older). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** Every token issued and not revoked, with the user it belongs to. */
    public final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

    public BackendServer() {
        LoginRoutes.register(this);
        FileRoutes.register(this);
        OrderRoutes.register(this);
        ShopRoutes.register(this);
        MeRoutes.register(this);
        MessageRoutes.register(this);
    }

    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        log("listening on " + url());
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(normalize(path), route);
    }

    /** The seeded state of one area: stubs/data/NAME.json, loaded once and then changed in place. */
    public synchronized JsonObject data(String name) {
        JsonObject d = data.get(name);
        if (d == null) {
            InputStream in = BackendServer.class.getResourceAsStream("/" + name + ".json");
            if (in == null) {
                throw new IllegalStateException("no seed data " + name + ".json");
            }
            d = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            data.put(name, d);
        }
        return d;
    }

    /** The bytes of a sample file in stubs/data. */
    static byte[] resource(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Issues a new access token for the user. */
    public String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user a token was issued to, or null when the server does not know it. */
    public String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public static Response json(Object body) {
        String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Response text(String body) {
        return new Response(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = parse(exchange);
            Route route = routes.get(request.path);
            if (route == null) {
                log(request.method + " " + request.path + " -> 404");
                response = new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    response = route.handle(request);
                }
                log(request.method + " " + request.path + " " + request.params.keySet() + " -> " + response.status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response.body);
        out.close();
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String raw = exchange.getRequestURI().toString(); // getRawPath() reads "//a/b" as host a, path /b
        request.path = normalize(raw.indexOf('?') < 0 ? raw : raw.substring(0, raw.indexOf('?')));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, request.params);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9), request);
        } else if (buf.size() > 0) {
            form(new String(buf.toByteArray(), StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // GET queries glued by hand may hold raw characters
        }
    }

    private static void multipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) {
                request.files.put(name, bytes);
            } else {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
