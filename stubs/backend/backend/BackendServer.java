// Stand-in for the app's backend API: serves configs, tracks, playlists and stations from data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    private final HttpServer server;
    private final JsonObject data;

    private BackendServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    public static BackendServer start(int port) throws IOException {
        JsonObject data;
        try (Reader reader = new InputStreamReader(BackendServer.class.getResourceAsStream("/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(server, data);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    // The live data tree; requests read and change it while holding its lock
    public JsonObject data() {
        return data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String route = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        JsonElement answer;
        synchronized (data) {
            String token = data.getAsJsonObject("configs").get("access_token").getAsString();
            boolean open = method.equals("POST") || route.equals("configs") || route.equals("remote-config");
            if (!open && !token.equals(query.get("access_token"))) {
                status = 401;
                answer = error("invalid access token");
            } else {
                answer = answer(method, route, query);
            }
        }
        if (answer == null) {
            status = 404;
            answer = error("not found");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // null when there is no such route or item
    private JsonElement answer(String method, String route, Map<String, String> query) {
        String[] path = route.split("/");
        if (method.equals("POST")) {
            String field = path.length != 3 || !path[0].equals("tracks") ? null
                    : path[2].equals("play") ? "playback_count" : path[2].equals("favorite") ? "favoritings_count" : null;
            JsonObject track = field == null ? null : findById(data.getAsJsonArray("tracks"), path[1]);
            if (track == null) {
                return null;
            }
            track.addProperty(field, track.get(field).getAsInt() + 1);
            return track;
        }
        if (!method.equals("GET")) {
            return null;
        }
        List<JsonObject> tracks = list(data.getAsJsonArray("tracks"));
        switch (route) {
            case "configs":
                return data.get("configs");
            case "remote-config":
                return data.get("remote_config");
            case "tracks/ranking":
                tracks.sort(Comparator.comparingInt(t -> t.get("today_rank").getAsInt()));
                return wrap("tracks", page(tracks, query));
            case "tracks/new":
                tracks.sort(Comparator.comparing((JsonObject t) -> t.get("created_at").getAsString()).reversed());
                return wrap("tracks", page(tracks, query));
            case "playlists":
                return wrap("playlists", list(data.getAsJsonArray("playlists")));
            case "stations":
                return wrap("stations", page(list(data.getAsJsonArray("stations")), query));
        }
        if (path.length == 3 && path[0].equals("playlists") && path[2].equals("tracks")
                && findById(data.getAsJsonArray("playlists"), path[1]) != null) {
            tracks.removeIf(t -> !t.get("playlist_id").getAsString().equals(path[1]));
            return wrap("tracks", tracks);
        }
        return null;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static List<JsonObject> page(List<JsonObject> list, Map<String, String> query) {
        int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), list.size());
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(list.size())));
        return list.subList(offset, Math.min(list.size(), offset + limit));
    }

    private static JsonObject wrap(String name, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject object = new JsonObject();
        object.add(name, array);
        return object;
    }

    private static JsonObject findById(JsonArray array, String id) {
        for (JsonObject item : list(array)) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject object = new JsonObject();
        object.addProperty("error", message);
        return object;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        int port = URI.create(System.getProperty("animemusic.backend", "http://localhost:8089/")).getPort();
        start(port == -1 ? 80 : port);
    }
}
