// Stand-in for the app's backend servers (the API host, the statistics host, Firebase Remote
// Config's fetch and the DNS-over-HTTPS lookup), which can't be had. A small HTTP server on
// 127.0.0.1: it decodes each request body as the app encodes it (plain JSON, a form, the Base64
// text of the cipher-mode converters, gzip inside it; the push token's endpoint answers a Base64
// body without gzip in Base64, as its converter reads it), keeps every body under its path, and
// answers from what it keeps and from what its operator set in the folder that the backend.data
// system property names (read on each request; none when unset):
// - `<path>.json` (e.g. pkgobb/list.json, virtual/vm.json, plugin/ratio.json, video/conf.json) is
//   the `data` of the answer on that path, and `<path>/<app_pkg>.json` (pkgobb/assetpacksparts/,
//   pkgobb/checkobbv2/) that of a query about the package app_pkg; firebase/remoteconfig.json is
//   the whole answer (key -> string). The files under files/ (packs, OBB files, an engine jar, a
//   video) are served as they are at /files/..., and a string "files/..." in the JSON is sent as
//   that file's URL here.
// - Rewarded videos follow the event of video/conf.json: each /video/done counts a watched video
//   (up to its video_num a day); /video/exchnum gives today's counts; an exchange (/video/exch)
//   takes the videos of the rule it names when enough are left and gives the rule's minutes of
//   VIP; coins give an hour of VIP once a day, as the app's coin page tells.
// Otherwise: a report is acknowledged with the number of reports of that kind received so far (a
// multipart file upload to a .php path with OK); an account or device gets one id, made on first
// sight and returned again after; the update check finds no newer build; remote config sets no
// values; the start-app config (sent back for each device-info upload) lists the tips put in with
// putStartAppTip; the campaign strategy list holds the entries put in with putCampaignStrategy; the
// list queries that the folder does not answer find empty lists; a DNS query resolves no name.
// Start it with start(8080), where the app looks by default, or on another port and point the
// app.backend system property at url(). The backend.latency system property (ms, none when unset)
// delays each answer as a phone's network would.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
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
    /** The operator's folder (the backend.data system property), or null. */
    private final File data;
    private final long latency = Long.getLong("backend.latency", 0L);
    // The rewarded videos of this phone: watched on watchDay, not yet exchanged, the VIP's end (seconds), the day coins were last exchanged.
    private int watchedToday;
    private LocalDate watchDay = LocalDate.now();
    private int exchangeable;
    private long vipExpire;
    private LocalDate coinDay;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        String dir = System.getProperty("backend.data");
        data = dir == null ? null : new File(dir);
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
        if (latency > 0) try { Thread.sleep(latency); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        String path = exchange.getRequestURI().getPath();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (data != null && path.startsWith("/files/")) {
            // A file of the folder's files/ (a pack, an OBB, an engine jar, a video) as it is.
            File file = new File(data, path.substring(1));
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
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

    private String answer(String path, String body, int count) throws JSONException, IOException {
        JSONObject request = parse(body);
        Object set = fromFolder(path, request);
        if (path.endsWith("/firebase/remoteconfig")) {
            return set == null ? "{}" : set.toString();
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
            // A list query (ad places, splash pictures, activity icons, micro-G packages, clone flags): what the folder holds, or none.
            return reply(1, "ok", set == null ? new JSONArray() : set);
        }
        if (path.contains("/video/")) {
            return video(path, request);
        }
        if (set != null) {
            return reply(1, "ok", set);
        }
        if (path.endsWith("/campaign/strategy")) {
            JSONArray strategies = new JSONArray();
            for (String entry : campaignStrategies.values()) strategies.put(new JSONObject(entry));
            return new JSONObject().put("code", 1).put("msg", "ok").put("data", strategies).toString();
        }
        JSONObject data = new JSONObject();
        if (path.contains("/login") || path.contains("/device/userinfo") || path.endsWith("/genuser")) {
            String key = request.optString("account", request.optString("aid", request.optString("install_id", "device")));
            String id = ids.computeIfAbsent(path + "#" + key, k -> UUID.randomUUID().toString().replace("-", ""));
            data.put("uid", id);
            data.put("nuser_id", id);
        } else if (path.endsWith("/version/forceupdate")) {
            // It knows no build newer than the one asking.
            return reply(1, "ok", null);
        } else {
            data.put("received", count);
        }
        return reply(1, "ok", data);
    }

    /** The rewarded videos' paths, by the event and rules of the folder's video/conf.json and the counts kept here. */
    private synchronized String video(String path, JSONObject request) throws JSONException, IOException {
        JSONObject conf = (JSONObject) fromFolder("/video/conf", request);
        if (conf == null) return reply(0, "no event", null);
        if (path.endsWith("/video/conf")) return reply(1, "ok", conf);
        if (!LocalDate.now().equals(watchDay)) {
            watchDay = LocalDate.now();
            watchedToday = 0;
        }
        int remaining = Math.max(0, conf.optInt("video_num") - watchedToday);
        long now = System.currentTimeMillis() / 1000;
        JSONObject reward = request.optJSONObject("reward");
        String event = reward != null ? reward.optString("event_id") : request.optString("event_id", null);
        if (event != null && !event.equals(conf.optString("event_id"))) return reply(0, "the event is over", null);
        if (path.endsWith("/video/exchnum")) {
            return reply(1, "ok", new JSONObject().put("code", 1).put("remaining", remaining)
                    .put("watched", watchedToday).put("exchangeable", exchangeable));
        }
        if (path.endsWith("/video/done")) {
            if (remaining == 0) return reply(2, "no videos left today", null);
            watchedToday++;
            exchangeable++;
            return reply(1, "ok", new JSONObject().put("code", 1));
        }
        if (path.endsWith("/video/cancel")) {
            vipExpire = 0;
        } else if (request.optInt("action") == 2) {
            JSONObject rule = null;
            JSONArray rules = conf.optJSONArray("exchange_rule");
            for (int i = 0; rules != null && i < rules.length(); i++) {
                if (rules.getJSONObject(i).optInt("rule_id") == reward.optInt("rule_id")) rule = rules.getJSONObject(i);
            }
            if (rule == null || exchangeable < rule.optInt("num")) return reply(2, "not enough videos for the rule", null);
            exchangeable -= rule.optInt("num");
            vipExpire = Math.max(now, vipExpire) + rule.optInt("time") * 60L;
        } else if (request.optInt("action") == 4) {
            if (LocalDate.now().equals(coinDay)) return reply(400, "coins were exchanged today", null);
            coinDay = LocalDate.now();
            vipExpire = Math.max(now, vipExpire) + 3600;
        }
        JSONObject vip = new JSONObject().put("open", vipExpire > now ? 1 : 0).put("expire_time", vipExpire);
        return reply(1, "ok", new JSONObject().put("rights", new JSONObject().put("vip", vip)));
    }

    /** What the folder sets for the path: `<path>/<app_pkg>.json` for a package's query, else `<path>.json`; null when neither. */
    private Object fromFolder(String path, JSONObject request) throws JSONException, IOException {
        if (data == null) return null;
        File file = new File(data, path.substring(1) + "/" + request.optString("app_pkg") + ".json");
        if (request.optString("app_pkg").isEmpty() || !file.isFile()) file = new File(data, path.substring(1) + ".json");
        if (!file.isFile()) return null;
        return withUrls(new JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue());
    }

    /** A string that names a file of the folder's files/ becomes that file's URL on this server. */
    private Object withUrls(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            json.keys().forEachRemaining(keys::add);
            for (String key : keys) json.put(key, withUrls(json.get(key)));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) array.put(i, withUrls(array.get(i)));
        } else if (value instanceof String && ((String) value).startsWith("files/")) {
            return url() + value;
        }
        return value;
    }

    private static String reply(int code, String msg, Object data) throws JSONException {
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
