// Stand-in for an Xtream Codes server (see the class javadoc); the tests and the start command run it.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for an Xtream Codes server, used by the tests and the start command: binds 127.0.0.1
 * on a free port and answers player_api.php and the stream paths from the catalogue in
 * stubs/catalog.json (found through the system property {@code xtream.stub.dir}, else the nearest
 * {@code stubs/} at or above the working directory), the request and the current time.
 * <p>
 * Valid credentials: {@code demo}/{@code demo} and {@code trial}/{@code trial123}. With any other
 * pair every player_api.php action answers {@code {"user_info":{"auth":0}}} (HTTP 200, as real
 * panels do) and every stream path answers 401. What each path serves, and the ffmpeg commands
 * that made stubs/media: stubs/README.md.
 */
public final class XtreamStub {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHIFT_START = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");
    private static final long DAY = 86400;

    private final JsonNode catalog;
    private final Path mediaDir;
    private final byte[] mp4;
    private final byte[] ts;
    private final List<byte[]> segments = new ArrayList<>();
    private final ZoneId zone = ZoneId.systemDefault();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final ExecutorService executor;
    private final HttpServer server;

    private XtreamStub(Path dir) throws IOException {
        catalog = JSON.readTree(dir.resolve("catalog.json").toFile());
        mediaDir = dir.resolve("media");
        // Every movie, episode and non-HLS live or timeshift request gets this one file, or ts
        // (the HLS segments joined end to end), unlike a real Xtream server, which streams each
        // item's own content.
        mp4 = Files.readAllBytes(mediaDir.resolve(catalog.get("media").get("mp4").asText()));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (JsonNode segment : catalog.get("media").get("hls")) {
            segments.add(Files.readAllBytes(mediaDir.resolve(segment.get("file").asText())));
            joined.write(segments.get(segments.size() - 1));
        }
        ts = joined.toByteArray();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "xtream-stub");
            t.setDaemon(true);
            return t;
        });
        // Binds only the loopback address, on a port the system picks (port 0), so the URL changes
        // with each run and other hosts cannot connect, unlike a real panel on a fixed public
        // port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static XtreamStub start() {
        try {
            return new XtreamStub(findDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Raw path and query of every request so far, in arrival order (shows which URL formats were tried). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().baseUrl() + "  (user demo, password demo)");
        Thread.currentThread().join();
    }

    private static Path findDir() {
        if (System.getProperty("xtream.stub.dir") != null) {
            return Paths.get(System.getProperty("xtream.stub.dir"));
        }
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.isRegularFile(d.resolve("stubs/catalog.json"))) {
                return d.resolve("stubs");
            } else if (Files.isRegularFile(d.resolve("catalog.json"))) {
                return d;
            }
        }
        throw new IllegalStateException("stubs/catalog.json not found; set -Dxtream.stub.dir");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestURI().getRawPath() + (raw != null ? "?" + raw : ""));
            Map<String, String> q = new HashMap<>();
            for (String pair : raw != null ? raw.split("&") : new String[0]) {
                String[] kv = pair.split("=", 2);
                q.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            String path = ex.getRequestURI().getPath();
            String[] p = path.substring(1).split("/", -1);
            if (path.equals("/player_api.php")) {
                byte[] json = JSON.writeValueAsString(api(q)).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
                send(ex, json, "application/json");
            } else if (path.equals("/streaming/timeshift.php")) {
                timeshift(ex, q.get("username"), q.get("password"), q.get("duration"), q.get("start"), q.get("stream") + ".");
            } else if (p.length == 2 && p[0].equals("images") && p[1].matches("[\\w-]+\\.png") && Files.isRegularFile(mediaDir.resolve(p[1]))) {
                send(ex, Files.readAllBytes(mediaDir.resolve(p[1])), "image/png");
            } else if (p.length == 4 && p[0].equals("live")) {
                live(ex, p[1], p[2], p[3]);
            } else if (p.length == 3 && p[2].matches("\\d+")) {
                live(ex, p[0], p[1], p[2] + ".");
            } else if (p.length == 5 && p[0].equals("live")) {
                segment(ex, p[1], p[2], p[3], p[4], "formats");
            } else if (p.length == 4 && (p[0].equals("movie") || p[0].equals("series"))) {
                vod(ex, p[0].equals("movie"), p[1], p[2], p[3]);
            } else if (p.length == 6 && p[0].equals("timeshift")) {
                timeshift(ex, p[1], p[2], p[3], p[4], p[5]);
            } else if (p.length == 7 && p[0].equals("timeshift")) {
                segment(ex, p[1], p[2], p[5], p[6], "archive_formats");
            } else {
                status(ex, 404);
            }
        } catch (RuntimeException e) {
            status(ex, 500);
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- player_api.php ----

    private JsonNode api(Map<String, String> q) {
        JsonNode user = user(q.get("username"), q.get("password"));
        if (user == null) {
            ObjectNode denied = JSON.createObjectNode();
            denied.putObject("user_info").put("auth", 0);
            return denied;
        }
        long now = System.currentTimeMillis() / 1000;
        String category = q.get("category_id");
        switch (q.getOrDefault("action", "")) {
            case "":
                return login(user, now);
            case "get_live_categories":
            case "get_vod_categories":
            case "get_series_categories":
                return catalog.get(q.get("action").substring(4));
            case "get_live_streams":
                return adult(list(catalog.get("live_streams"), category, now, "formats", "archive_formats"));
            case "get_vod_streams":
                ArrayNode movies = adult(list(catalog.get("movies"), category, now, "info"));
                movies.forEach(m -> ((ObjectNode) m).put("stream_type", "movie").put("rating_5based", fiveBased(m)));
                return movies;
            case "get_series":
                ArrayNode series = list(catalog.get("series"), category, now, "seasons", "episodes");
                series.forEach(s -> ((ObjectNode) s).put("rating_5based", fiveBased(s)));
                return series;
            case "get_vod_info":
                return vodInfo(q.get("vod_id"), now);
            case "get_series_info":
                return seriesInfo(q.get("series_id"), now);
            case "get_short_epg":
                return epg(q.get("stream_id"), now, false, q.containsKey("limit") ? number(q.get("limit")) : 4);
            case "get_simple_data_table":
                return epg(q.get("stream_id"), now, true, Integer.MAX_VALUE);
            default:
                return JSON.createArrayNode();
        }
    }

    private JsonNode user(String username, String password) {
        for (JsonNode user : catalog.get("users")) {
            // Credentials are matched only against the catalogue's users; status, expiry and
            // max_connections are reported at login but never enforced, so an expired user can
            // still stream, unlike on a real panel.
            if (user.get("username").asText().equals(username) && user.get("password").asText().equals(password)) {
                return user;
            }
        }
        return null;
    }

    private JsonNode login(JsonNode user, long now) {
        ObjectNode out = JSON.createObjectNode();
        out.putObject("user_info").put("username", user.get("username").asText())
                .put("password", user.get("password").asText()).put("message", "").put("auth", 1)
                .put("status", user.get("status").asText())
                .put("exp_date", String.valueOf(now + user.get("expires_in_days").asLong() * DAY))
                .put("is_trial", user.get("is_trial").asText()).put("active_cons", user.get("active_cons").asText())
                .put("created_at", String.valueOf(now - user.get("created_days_ago").asLong() * DAY))
                .put("max_connections", user.get("max_connections").asText())
                .set("allowed_output_formats", user.get("allowed_output_formats"));
        JsonNode server = catalog.get("server");
        out.putObject("server_info").put("url", "127.0.0.1").put("port", String.valueOf(port()))
                .put("https_port", server.get("https_port").asText()).put("server_protocol", "http")
                .put("rtmp_port", server.get("rtmp_port").asText()).put("timezone", zone.getId())
                .put("timestamp_now", now).put("time_now", time(now)).put("process", true);
        return out;
    }

    /** The entries of one category (or all), numbered from 1, with ages made absolute and the given fields left out. */
    private static ArrayNode list(JsonNode items, String category, long now, String... hidden) {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode item : items) {
            if (category == null || category.equals(item.get("category_id").asText())) {
                expose(out.addObject().put("num", out.size()), item, now, hidden)
                        .putArray("category_ids").add(item.get("category_id").asInt());
            }
        }
        return out;
    }

    private static ArrayNode adult(ArrayNode streams) {
        streams.forEach(s -> ((ObjectNode) s).put("is_adult", "0").put("custom_sid", "").put("direct_source", ""));
        return streams;
    }

    /** Copies item's fields into out; "x_days_ago" becomes "x" in Unix seconds (a string, as real panels send). */
    private static ObjectNode expose(ObjectNode out, JsonNode item, long now, String... hidden) {
        for (Map.Entry<String, JsonNode> field : item.properties()) {
            String key = field.getKey();
            if (key.endsWith("_days_ago")) {
                out.put(key.substring(0, key.length() - 9), ago(now, field.getValue()));
            } else if (!List.of(hidden).contains(key)) {
                out.set(key, field.getValue().deepCopy());
            }
        }
        return out;
    }

    private static String ago(long now, JsonNode days) {
        return String.valueOf(now - (long) (days.asDouble() * DAY));
    }

    private static double fiveBased(JsonNode item) {
        String rating = item.get("rating").asText();
        return rating.isEmpty() ? 0 : Math.round(Double.parseDouble(rating) * 5) / 10.0;
    }

    private static int seconds(JsonNode hhmmss) {
        int total = 0;
        for (String part : hhmmss.asText().split(":")) {
            total = total * 60 + Integer.parseInt(part);
        }
        return total;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonNode find(JsonNode items, String idField, String id) {
        for (JsonNode item : items) {
            if (item.get(idField).asText().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Unknown id: {"info":[],"movie_data":[]}, as real panels answer. */
    private JsonNode vodInfo(String id, long now) {
        ObjectNode out = JSON.createObjectNode();
        JsonNode movie = find(catalog.get("movies"), "stream_id", id);
        if (movie == null) {
            out.putArray("info");
            out.putArray("movie_data");
            return out;
        }
        String cover = movie.get("stream_icon").asText();
        ObjectNode info = out.putObject("info").put("name", movie.get("name").asText())
                .put("o_name", movie.get("name").asText()).put("cover_big", cover).put("movie_image", cover)
                .put("rating", movie.get("rating").asText());
        info.setAll((ObjectNode) movie.get("info").deepCopy());
        info.put("duration_secs", seconds(info.get("duration")));
        expose(out.putObject("movie_data"), movie, now, "info", "stream_icon", "rating")
                .put("custom_sid", "").put("direct_source", "");
        return out;
    }

    /** Episodes grouped by season number; seasons[] lists only the catalogue's seasons. Unknown id: all three empty. */
    private JsonNode seriesInfo(String id, long now) {
        ObjectNode out = JSON.createObjectNode();
        JsonNode series = find(catalog.get("series"), "series_id", id);
        if (series == null) {
            out.putArray("seasons");
            out.putArray("info");
            out.putArray("episodes");
            return out;
        }
        String cover = series.get("cover").asText();
        Map<String, ArrayNode> bySeason = new LinkedHashMap<>();
        for (JsonNode episode : series.get("episodes")) {
            ObjectNode e = episode.deepCopy();
            ((ObjectNode) e.get("info")).put("duration_secs", seconds(e.get("info").get("duration")));
            e.put("custom_sid", "").put("added", ago(now, series.get("last_modified_days_ago"))).put("direct_source", "");
            bySeason.computeIfAbsent(e.get("season").asText(), k -> JSON.createArrayNode()).add(e);
        }
        ArrayNode seasons = out.putArray("seasons");
        for (JsonNode season : series.get("seasons")) {
            int number = season.get("season_number").asInt();
            ArrayNode episodes = bySeason.get(String.valueOf(number));
            seasons.addObject().put("air_date", season.get("air_date").asText())
                    .put("episode_count", episodes != null ? episodes.size() : 0).put("id", number(id) * 100 + number)
                    .put("name", season.get("name").asText()).put("overview", "").put("season_number", number)
                    .put("cover", cover).put("cover_big", cover);
        }
        expose(out.putObject("info"), series, now, "seasons", "episodes", "series_id").put("rating_5based", fiveBased(series));
        if (bySeason.isEmpty()) {
            out.putArray("episodes"); // PHP's empty array
        } else {
            out.putObject("episodes").setAll(bySeason);
        }
        return out;
    }

    private String time(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), zone).format(DATE_TIME);
    }

    private static String base64(JsonNode text) {
        return Base64.getEncoder().encodeToString(text.asText().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The channel's programme list repeated back to back from the Unix epoch (stable, hour-aligned):
     * short EPG = the next {@code limit} listings not yet ended; table = every listing within two
     * days of now, with now_playing and has_archive (ended, on an archive channel, inside its window).
     */
    private JsonNode epg(String streamId, long now, boolean table, int limit) {
        ObjectNode out = JSON.createObjectNode();
        ArrayNode listings = out.putArray("epg_listings");
        JsonNode stream = find(catalog.get("live_streams"), "stream_id", streamId);
        String channel = stream != null ? stream.get("epg_channel_id").asText() : "";
        JsonNode programmes = catalog.get("epg").path(channel);
        if (programmes.isEmpty()) {
            return out;
        }
        long cycle = 0;
        for (JsonNode programme : programmes) {
            cycle += programme.get("minutes").asLong() * 60;
        }
        long from = table ? now - 2 * DAY : now;
        long to = table ? now + 2 * DAY : Long.MAX_VALUE;
        long archiveFrom = stream.get("tv_archive").asInt() == 1 ? now - stream.get("tv_archive_duration").asLong() * DAY : now;
        long start = Math.floorDiv(from, cycle) * cycle;
        // Listings come from repeating the catalogue's programme list from the epoch, not from
        // guide data. With programmes of 30 and 90 minutes the cycle is 7200 s; a short EPG at now
        // 10000 starts at 7200, skips the 7200 to 9000 programme as ended, and lists 9000 to 14400
        // first.
        for (int i = 0; start < to && listings.size() < limit; i++) {
            JsonNode programme = programmes.get(i % programmes.size());
            long stop = start + programme.get("minutes").asLong() * 60;
            if (stop > from) {
                ObjectNode listing = listings.addObject().put("id", String.valueOf(start / 60 * 1000 + number(streamId) % 1000))
                        .put("epg_id", catalog.get("server").get("epg_id").asText())
                        .put("title", base64(programme.get("title"))).put("lang", "en")
                        .put("start", time(start)).put("end", time(stop))
                        .put("description", base64(programme.get("description"))).put("channel_id", channel)
                        .put("start_timestamp", String.valueOf(start)).put("stop_timestamp", String.valueOf(stop));
                if (table) {
                    listing.put("now_playing", start <= now && now < stop ? 1 : 0)
                            .put("has_archive", stop <= now && start >= archiveFrom ? 1 : 0);
                }
            }
            start = stop;
        }
        return out;
    }

    // ---- streams ----

    private static boolean lists(JsonNode formats, String format) {
        for (JsonNode f : formats != null ? formats : JSON.createArrayNode()) {
            if (f.asText().equals(format)) {
                return true;
            }
        }
        return false;
    }

    /** file is "ID.EXT", or "ID." for the path without extension (format ""). */
    private void live(HttpExchange ex, String username, String password, String file) throws IOException {
        int dot = file.lastIndexOf('.');
        JsonNode stream = dot < 0 ? null : find(catalog.get("live_streams"), "stream_id", file.substring(0, dot));
        if (user(username, password) == null) {
            status(ex, 401);
        } else if (stream == null || !lists(stream.get("formats"), file.substring(dot + 1))) {
            status(ex, 404);
        } else {
            sendStream(ex, stream, file.substring(dot + 1));
        }
    }

    /** m3u8: a playlist of the two segments at ID/N.ts (relative), ending with EXT-X-ENDLIST; mp4; else TS. */
    private void sendStream(HttpExchange ex, JsonNode entry, String ext) throws IOException {
        // The playlist lists every catalogue segment under the stream id and ends with
        // EXT-X-ENDLIST, so a player treats it as complete, unlike a live HLS playlist, which the
        // HLS standard leaves open for the player to reload.
        if (ext.equals("m3u8")) {
            StringBuilder m3u8 = new StringBuilder();
            double longest = 0;
            int n = 0;
            for (JsonNode segment : catalog.get("media").get("hls")) {
                longest = Math.max(longest, segment.get("seconds").asDouble());
                m3u8.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s/%d.ts\n",
                        segment.get("seconds").asDouble(), entry.get("stream_id").asText(), n++));
            }
            m3u8.insert(0, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(longest)
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n").append("#EXT-X-ENDLIST\n");
            send(ex, m3u8.toString().getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
        } else {
            send(ex, ext.equals("mp4") ? mp4 : ts, ext.equals("mp4") ? "video/mp4" : "video/mp2t");
        }
    }

    /** Segment "N.ts" of a live or timeshift HLS playlist; the stream must list m3u8 in formatsField. */
    private void segment(HttpExchange ex, String username, String password, String id, String file, String formatsField) throws IOException {
        JsonNode stream = find(catalog.get("live_streams"), "stream_id", id);
        int n = file.matches("\\d+\\.ts") ? number(file.substring(0, file.length() - 3)) : -1;
        if (user(username, password) == null) {
            status(ex, 401);
        } else if (stream == null || !lists(stream.get(formatsField), "m3u8") || n < 0 || n >= segments.size()) {
            status(ex, 404);
        } else {
            send(ex, segments.get(n), "video/mp2t");
        }
    }

    /** A movie or an episode, only in its own container_extension (mp4 or ts). */
    private void vod(HttpExchange ex, boolean movie, String username, String password, String file) throws IOException {
        int dot = file.lastIndexOf('.');
        String id = dot > 0 ? file.substring(0, dot) : "";
        JsonNode entry = movie ? find(catalog.get("movies"), "stream_id", id) : null;
        for (JsonNode series : movie ? JSON.createArrayNode() : catalog.get("series")) {
            entry = entry != null ? entry : find(series.get("episodes"), "id", id);
        }
        if (user(username, password) == null) {
            status(ex, 401);
        } else if (entry == null || !entry.get("container_extension").asText().equals(file.substring(dot + 1))) {
            status(ex, 404);
        } else {
            sendStream(ex, entry, file.substring(dot + 1));
        }
    }

    /**
     * file is "ID.EXT" ("ID." from timeshift.php, format ""). The channel must have tv_archive 1 and
     * list the format in archive_formats, start (yyyy-MM-dd:HH-mm, server time) must lie inside
     * the last tv_archive_duration days and duration (minutes) be positive.
     */
    private void timeshift(HttpExchange ex, String username, String password, String duration, String start, String file) throws IOException {
        int dot = file.lastIndexOf('.');
        JsonNode stream = dot < 0 ? null : find(catalog.get("live_streams"), "stream_id", file.substring(0, dot));
        long now = System.currentTimeMillis() / 1000;
        long from;
        try {
            // Only the window and a positive duration are checked; any start inside the window and
            // any duration get the same media from its beginning, unlike a real timeshift, which
            // serves the recording from that start for that long.
            from = LocalDateTime.parse(start, SHIFT_START).atZone(zone).toEpochSecond();
        } catch (RuntimeException e) {
            from = -1;
        }
        if (user(username, password) == null) {
            status(ex, 401);
        } else if (stream == null || stream.get("tv_archive").asInt() != 1 || number(duration) <= 0 || from > now
                || !lists(stream.get("archive_formats"), file.substring(dot + 1))
                || from < now - stream.get("tv_archive_duration").asLong() * DAY) {
            status(ex, 404);
        } else {
            sendStream(ex, stream, file.substring(dot + 1));
        }
    }

    // ---- responses ----

    private static void status(HttpExchange ex, int code) throws IOException {
        byte[] body = (code == 404 ? "404 Not Found" : code == 401 ? "401 Unauthorized" : code + " Error").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    /** Sends data, or the single range ("bytes=a-b", "bytes=a-", "bytes=-n") the request asks for. */
    private static void send(HttpExchange ex, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        int to = data.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=(\\d+-\\d*|-\\d+)")) {
            String[] r = range.substring(6).split("-", -1);
            from = r[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(r[1])) : Integer.parseInt(r[0]);
            to = r[0].isEmpty() || r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, to - from + 1);
            ex.getResponseBody().write(data, from, to - from + 1);
        }
    }
}
