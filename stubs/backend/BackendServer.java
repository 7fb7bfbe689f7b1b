// Stand-in for the app's backend servers (the API host, the statistics host, Firebase Remote
// Config's fetch and the DNS-over-HTTPS lookup), which can't be had. A small HTTP server on
// 127.0.0.1: it decodes each request body as the app encodes it (plain JSON, a form, the Base64
// text of the cipher-mode converters, gzip inside it; the push token's endpoint answers a Base64
// body without gzip in Base64, as its converter reads it), keeps every body under its path, and
// answers from what it keeps: a report is acknowledged with the number of reports of that kind
// received so far (a multipart file upload to a .php path with OK); an account or device gets one id, made on first sight and returned again
// after; the update check finds no newer build; a VIP exchange is refused (this stand-in grants no VIP); remote config
// sets no values (an empty answer); the start-app config (sent back for each device-info upload) lists
// the tips put in with putStartAppTip; the campaign strategy list holds the entries put in with
// putCampaignStrategy; the other list queries find empty lists; a DNS query resolves no name. Start it with start(8080), where the
// app looks by default, or on another port and point the app.backend system property at url().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public final class BackendServer {
    /** The one endpoint whose answer is Base64 (the push token's, read by the T-service's converter); the others answer plain JSON. */
    private static final String BASE64_ANSWER_PATH = "/gp/fb_token";
    private final HttpServer server;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final Map<String, String> ids = new ConcurrentHashMap<>();
    private final Map<String, String> startAppTips = new ConcurrentHashMap<>();
    private final Map<String, String> campaignStrategies = new ConcurrentHashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The decoded bodies received on a path, oldest first. */
    public List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    /** A start-app config entry ({"pkg":..,"tip_id":..,"tip":{..}}) for its package, replacing an older one. */
    public void putStartAppTip(String entryJson) throws JSONException {
        startAppTips.put(new JSONObject(entryJson).getString("pkg"), entryJson);
    }

    /** A campaign strategy entry ({"cid":"id,id..","sid":label}) for its campaign ids, replacing an older one. */
    public void putCampaignStrategy(String entryJson) throws JSONException {
        campaignStrategies.put(new JSONObject(entryJson).getString("cid"), entryJson);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = readAll(exchange.getRequestBody());
        String body = decode(raw, contentType);
        int count;
        List<String> list = received.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>()));
        list.add(body);
        count = list.size();
        String answer;
        try {
            // A file upload (the logs' multipart POST to a .php path) is taken with a plain OK.
            answer = contentType != null && contentType.startsWith("multipart/") && path.endsWith(".php")
                    ? "OK" : answer(path, body, count);
        } catch (JSONException e) {
            answer = "{\"code\":0,\"msg\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        if (path.endsWith(BASE64_ANSWER_PATH) && answersInBase64(raw, contentType)) bytes = Base64.getEncoder().encode(bytes);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, String body, int count) throws JSONException {
        if (path.endsWith("/firebase/remoteconfig")) {
            return "{}";
        }
        if (path.endsWith("/dns-query")) {
            return "{\"Status\":3}";
        }
        if (path.endsWith("/spcapp/app")) {
            JSONArray tips = new JSONArray();
            for (String entry : startAppTips.values()) tips.put(new JSONObject(entry));
            return new JSONObject().put("code", 1).put("message", "ok").put("data", tips).toString();
        }
        if (path.matches(".*/(overseaad/freqtime|activity/adlast|activity/ad|plugin/mgpkgs|virtual/attri)")) {
            // A list query (ad places, splash pictures, activity icons, micro-G packages, clone flags): it holds none.
            return new JSONObject().put("code", 1).put("msg", "ok").put("data", new JSONArray()).toString();
        }
        if (path.endsWith("/campaign/strategy")) {
            JSONArray strategies = new JSONArray();
            for (String entry : campaignStrategies.values()) strategies.put(new JSONObject(entry));
            return new JSONObject().put("code", 1).put("msg", "ok").put("data", strategies).toString();
        }
        JSONObject request = parse(body);
        JSONObject data = new JSONObject();
        if (path.contains("/login") || path.contains("/device/userinfo") || path.endsWith("/genuser")) {
            String key = request.optString("account", request.optString("aid", request.optString("install_id", "device")));
            String id = ids.computeIfAbsent(path + "#" + key, k -> UUID.randomUUID().toString().replace("-", ""));
            data.put("uid", id);
            data.put("nuser_id", id);
        } else if (path.endsWith("/version/forceupdate")) {
            // It knows no build newer than the one asking.
            return reply(1, "ok", null);
        } else if (path.contains("/video/")) {
            return reply(0, "no VIP is granted here", null);
        } else {
            data.put("received", count);
        }
        return reply(1, "ok", data);
    }

    private static String reply(int code, String msg, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        if (data != null) json.put("data", data);
        return json.toString();
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** A Base64 body with no gzip inside (on the push token's endpoint, whose converter reads its answer as Base64 too). */
    static boolean answersInBase64(byte[] raw, String contentType) {
        if (contentType == null || !contentType.startsWith("text/plain") || !isBase64Text(raw)) return false;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(new String(raw, StandardCharsets.UTF_8).trim());
            return !(bytes.length > 2 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** JSON and forms as they are; the converters' text/plain bodies are Base64, maybe of gzip. */
    static String decode(byte[] raw, String contentType) {
        String text = new String(raw, StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            JSONObject json = new JSONObject();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                try {
                    json.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
            return json.toString();
        }
        if (contentType == null || !contentType.startsWith("text/plain") || !isBase64Text(raw)) return text;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            return text;
        }
        String inner = new String(bytes, StandardCharsets.ISO_8859_1);
        byte[] latin = inner.getBytes(StandardCharsets.ISO_8859_1);
        if (latin.length > 2 && (latin[0] & 0xff) == 0x1f && (latin[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(latin))) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return text;
            }
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Plain text sent as text/plain (a String body) is taken as it is. */
    private static boolean isBase64Text(byte[] raw) {
        return new String(raw, StandardCharsets.UTF_8).trim().matches("[A-Za-z0-9+/=\\s]+");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
