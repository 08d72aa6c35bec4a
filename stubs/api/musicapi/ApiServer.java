/*
 * Stand-in for the music API server, which can't be had here: a JDK HttpServer on this machine
 * that serves the tracks of stubs/api/catalogue.json. GET /tracks?type=T&skip=N answers
 * {"response":[...]} with at most PAGE_SIZE tracks from position N of type T: "latest" is the
 * catalogue's tracks in order, "topweek" the tracks whose ids its "topweek" list gives. Another
 * type is 404. The tests and the start (StartApp) run it.
 */
package musicapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {

    public static final int PAGE_SIZE = 10;

    /** Starts serving on localhost:port (0: any free port). */
    public static HttpServer start(int port) throws IOException {
        JsonObject catalogue = new Gson().fromJson(
                new String(Files.readAllBytes(Paths.get("stubs/api/catalogue.json")), StandardCharsets.UTF_8), JsonObject.class);
        Map<String, JsonArray> tracksByType = new HashMap<>();
        JsonArray latest = catalogue.getAsJsonArray("tracks");
        JsonArray topWeek = new JsonArray();
        for (JsonElement id : catalogue.getAsJsonArray("topweek")) {
            for (JsonElement track : latest) {
                if (track.getAsJsonObject().get("id").equals(id)) {
                    topWeek.add(track);
                }
            }
        }
        tracksByType.put("latest", latest);
        tracksByType.put("topweek", topWeek);

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/tracks", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue[1]);
            }
            JsonArray tracks = tracksByType.get(query.get("type"));
            JsonObject body = new JsonObject();
            if (tracks != null) {
                JsonArray page = new JsonArray();
                int skip = Integer.parseInt(query.get("skip"));
                for (int i = skip; i < Math.min(skip + PAGE_SIZE, tracks.size()); i++) {
                    page.add(tracks.get(i));
                }
                body.add("response", page);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(tracks != null ? 200 : 404, bytes.length);
            try (OutputStream outputStream = exchange.getResponseBody()) {
                outputStream.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
