/*
 * Stand-in for the outside servers the SDK talks to: one HTTP server on loopback, at the port the
 * manifest's meta-data addresses name, started in-process by the tests and the example. Each
 * server it plays has its own path prefix and does that server's work on what it receives; its
 * data are the JSON files beside this class.
 *   /seppellita/  the experiment and data server: a stable ymn_user_id per user id, each test's
 *                 strategy picked per user from experiments.json, every post stored with its kind.
 *   /privacy/     the privacy list server: list?packageId= from privacy_list.json and detail from
 *                 privacy_detail.json (a "收集次数" of "0": the values are kept on the device),
 *                 refusing with 403 a request whose AuthSign is not the SHA-256 of its Date.
 *   /deliver/     the game's delivery server: checks a delivery's sign with the secret it shares
 *                 with the plug-in (the manifest's huawei_pay_secret), records each order once,
 *                 and answers {"result":0,"isConsume":0} (it consumes nothing), or a non-zero
 *                 result for a bad sign.
 *   /update/      the update server: each file of the folder set with serveUpdates (the update
 *                 answer and the patches), honouring HEAD and "Range: bytes=N-".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;

public final class StubServer {
    /** The port that the addresses in AndroidManifest.xml's meta-data name. */
    public static final int PORT = 18080;
    private static final File DATA = new File("stubs/stubserver");

    private static HttpServer server;
    private static final List<JsonObject> posts = new CopyOnWriteArrayList<>();
    private static final Set<String> ymnUserIds = new CopyOnWriteArraySet<>();
    /** The same value as huawei_pay_secret in AndroidManifest.xml. */
    private static final String DELIVERY_SECRET = "hw-pay-secret-1001";
    private static final List<String> deliveredOrders = new CopyOnWriteArrayList<>();
    private static volatile File updateFolder;
    private static final List<String> updateRanges = new CopyOnWriteArrayList<>();

    private StubServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/seppellita/", StubServer::seppellita);
        server.createContext("/privacy/", StubServer::privacy);
        server.createContext("/deliver/", StubServer::deliver);
        server.createContext("/update/", StubServer::update);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Stops the server and forgets all it stored. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        posts.clear();
        ymnUserIds.clear();
        deliveredOrders.clear();
        updateRanges.clear();
    }

    /** Every post the data server stored: kind, ymn_user_id and data, in arrival order. */
    public static List<JsonObject> posts() {
        return new ArrayList<>(posts);
    }

    private static void seppellita(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/init")) {
            String userId = body.get("user_id").getAsString();
            String held = body.get("ymn_user_id").getAsString();
            String ymnUserId = !userId.isEmpty() ? "ymn_" + Integer.toHexString(userId.hashCode())
                    : !held.isEmpty() ? held : "ymn_" + UUID.randomUUID().toString().substring(0, 8);
            ymnUserIds.add(ymnUserId);
            JsonObject policies = new JsonObject();
            for (JsonElement element : readData("experiments.json").getAsJsonArray()) {
                JsonObject experiment = element.getAsJsonObject();
                String page = experiment.get("page").getAsString();
                String test = experiment.get("test_name").getAsString();
                JsonArray strategies = experiment.getAsJsonArray("strategies");
                int pick = Math.floorMod((ymnUserId + "/" + test).hashCode(), strategies.size());
                if (!policies.has(page)) {
                    policies.add(page, new JsonObject());
                }
                policies.getAsJsonObject(page).add(test, strategies.get(pick));
            }
            answer.addProperty("code", 0);
            answer.addProperty("ymn_user_id", ymnUserId);
            answer.add("policies", policies);
        } else if (path.endsWith("/post") && ymnUserIds.contains(body.get("ymn_user_id").getAsString())) {
            posts.add(body);
            answer.addProperty("code", 0);
        } else {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "unknown ymn_user_id or path");
        }
        reply(exchange, 200, answer);
    }

    /** The game's order numbers delivered, in order. */
    public static List<String> deliveredOrders() {
        return new ArrayList<>(deliveredOrders);
    }

    /** The folder whose files /update/ serves. */
    public static void serveUpdates(File folder) {
        updateFolder = folder;
    }

    /** The Range header of each /update/ GET, "" when it had none. */
    public static List<String> updateRanges() {
        return new ArrayList<>(updateRanges);
    }

    private static void update(HttpExchange exchange) throws IOException {
        File file = new File(updateFolder, exchange.getRequestURI().getPath().substring("/update/".length()));
        if (updateFolder == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        updateRanges.add(range == null ? "" : range);
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes, from, bytes.length - from);
        out.close();
    }

    private static void deliver(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(body.keySet())) {
            if (!key.equals("sign")) {
                text.append(key).append('=').append(body.get(key).getAsString()).append('&');
            }
        }
        text.append("key=").append(DELIVERY_SECRET);
        JsonObject answer = new JsonObject();
        if (!body.has("sign") || !sha256Hex(text.toString()).equals(body.get("sign").getAsString())) {
            answer.addProperty("result", 1);
            answer.addProperty("msg", "bad sign");
        } else {
            String orderNo = body.get("order_no").getAsString();
            if (!deliveredOrders.contains(orderNo)) {
                deliveredOrders.add(orderNo);
            }
            answer.addProperty("result", 0);
            answer.addProperty("isConsume", 0);
        }
        reply(exchange, 200, answer);
    }

    private static void privacy(HttpExchange exchange) throws IOException {
        String date = exchange.getRequestHeaders().getFirst("Date");
        String sign = exchange.getRequestHeaders().getFirst("AuthSign");
        JsonObject answer = new JsonObject();
        if (date == null || !sha256Hex(date).equals(sign)) {
            answer.addProperty("code", 403);
            answer.addProperty("msg", "AuthSign does not match Date");
            reply(exchange, 403, answer);
            return;
        }
        JsonElement data = null;
        if (exchange.getRequestURI().getPath().endsWith("/list")) {
            String query = exchange.getRequestURI().getQuery();
            String packageId = query == null ? "" : query.replaceFirst("^packageId=", "");
            data = readData("privacy_list.json").getAsJsonObject().get(packageId);
        } else if (exchange.getRequestURI().getPath().endsWith("/detail")) {
            JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
            JsonObject detail = readData("privacy_detail.json").getAsJsonObject();
            JsonObject item = detail.getAsJsonObject("items").getAsJsonObject(body.get("id").getAsString());
            if (item != null) {
                JsonArray list = new JsonArray();
                for (JsonElement range : detail.getAsJsonArray("date_ranges")) {
                    JsonArray values = new JsonArray();
                    values.add(entry("收集目的", item.get("purpose")));
                    values.add(entry("使用场景", detail.get("scenes")));
                    values.add(entry("收集次数", new JsonPrimitive("0")));
                    JsonObject dated = new JsonObject();
                    dated.add("date_range", range);
                    dated.add("date_value", values);
                    list.add(dated);
                }
                data = new JsonObject();
                data.getAsJsonObject().add("list", list);
            }
        }
        if (data == null) {
            answer.addProperty("code", 404);
            answer.addProperty("msg", "no such package or item");
        } else {
            answer.addProperty("code", 0);
            answer.add("data", data);
        }
        reply(exchange, 200, answer);
    }

    private static JsonObject entry(String title, JsonElement content) {
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.add("content", content);
        return entry;
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonElement readData(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void reply(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
