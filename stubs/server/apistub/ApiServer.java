// Stand-in for the app's REST server (LannorenApi's host, which can't be had here): an HTTP server on
// 127.0.0.1 whose state starts from stubs/server/seed.json and lives in memory. It answers the
// endpoints that the app's jobs call, in the shapes of LannorenApi's return types.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    public static final String APP = "/native/api/v19/apps/YOUR_APP_UID";

    /** Thrown by a route to answer with an error status and {"error": message}. */
    static class Failure extends RuntimeException {
        final int status;
        final JsonObject body = new JsonObject();

        Failure(int status, String message) {
            super(message);
            this.status = status;
            body.addProperty("error", message);
        }
    }

    /** Answers with JSON, or with the bytes of a PNG picture. */
    interface Route {
        Object answer(Call call);
    }

    /** One request: its path groups, query, JSON or form body and the signed-in user. */
    class Call {
        final Matcher path;
        final Map<String, String> query;
        final JsonObject body;
        final Map<String, String> form;
        final JsonObject user;

        Call(Matcher path, Map<String, String> query, String body, String token) {
            this.path = path;
            this.query = query;
            this.form = body.contains("=") && !body.trim().startsWith("{") ? decode(body) : new HashMap<String, String>();
            this.body = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            this.user = token == null ? null : tokens.get(token);
        }

        long id(int group) {
            return Long.parseLong(path.group(group));
        }

        String string(String name) {
            JsonElement value = body.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        int number(String name, int otherwise) {
            String value = query.get(name);
            return value == null ? otherwise : Integer.parseInt(value);
        }

        JsonObject signedIn() {
            if (user == null) throw new Failure(401, "Please sign in");
            return user;
        }
    }

    public JsonObject data;
    public final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<Pattern, Route> routes = new LinkedHashMap<>();
    private final HttpServer server;
    private long nextId = 1000;

    public ApiServer(int port) throws IOException {
        reset();
        Routes.add(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Back to the seeded state, with nobody signed in. */
    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        tokens.clear();
        Routes.seedBookings(this);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void route(String method, String path, Route route) {
        routes.put(Pattern.compile(method + " " + path), route);
    }

    synchronized long newId() {
        return ++nextId;
    }

    String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    public JsonObject find(String list, String field, String value) {
        for (JsonElement element : list(list)) {
            JsonElement actual = element.getAsJsonObject().get(field);
            if (actual != null && !actual.isJsonNull() && actual.getAsString().equalsIgnoreCase(value)) return element.getAsJsonObject();
        }
        return null;
    }

    /** The items of one page (page counts from 1). */
    static JsonArray page(List<JsonElement> items, Call call) {
        int perPage = call.number("per_page", 20);
        int from = (call.number("page", 1) - 1) * perPage;
        JsonArray result = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + perPage); i++) result.add(items.get(i));
        return result;
    }

    static long seconds(Calendar calendar) {
        return calendar.getTimeInMillis() / 1000;
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=", 2);
            try {
                values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return values;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Token ") ? auth.substring(6) : null;
        Map<String, String> query = exchange.getRequestURI().getRawQuery() == null ? new HashMap<String, String>() : decode(exchange.getRequestURI().getRawQuery());
        int status = 404;
        Object answer = new Failure(404, "Not found: " + path).body;
        for (Map.Entry<Pattern, Route> route : routes.entrySet()) {
            Matcher matcher = route.getKey().matcher(exchange.getRequestMethod() + " " + path);
            if (!matcher.matches()) continue;
            try {
                answer = route.getValue().answer(new Call(matcher, query, body, token));
                status = 200;
            } catch (Failure failure) {
                status = failure.status;
                answer = failure.body;
            }
            break;
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in at " + server.url());
    }
}
