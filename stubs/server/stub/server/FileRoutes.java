/*
 * Stand-in for the school's cloud disk (not reachable here): Mobile_API_Pan/fileInfo resolves a
 * seeded cloud path (stubs/data/files.json) to its download URL, and each of those URLs serves
 * its sample file (stubs/data/files/) as a plain GET with Content-Length.
 */
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;

import stub.server.BackendServer.Response;

class FileRoutes {

    static void register(final BackendServer s) {
        s.route("/Mobile_API_Pan/fileInfo", r -> {
            JsonObject file = byPath(s, r.param("fullpath"));
            if (file == null) {
                return new Response(404, "text/plain", "no such file".getBytes("UTF-8"));
            }
            JsonObject body = new JsonObject();
            body.addProperty("uri", file.get("uri").getAsString());
            body.addProperty("thumbnail", file.get("thumbnail").getAsString());
            return BackendServer.json(body);
        });
        for (JsonElement e : s.data("files").getAsJsonArray("files")) {
            final JsonObject file = e.getAsJsonObject();
            s.route(URI.create(file.get("uri").getAsString()).getPath(), r -> new Response(200,
                    file.get("contentType").getAsString(), BackendServer.resource(file.get("resource").getAsString())));
        }
    }

    private static JsonObject byPath(BackendServer s, String fullPath) {
        for (JsonElement e : s.data("files").getAsJsonArray("files")) {
            if (e.getAsJsonObject().get("fullpath").getAsString().equals(fullPath)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

}
