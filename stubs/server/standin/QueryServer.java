/*
 * A stand-in for the product's query server (mobile_query.php), for tests and the local run; the
 * real server cannot be had here. It keeps what it is sent in memory, does the plain work each
 * `location` asks for, always refuses licence and billing requests, and never issues an
 * activation key. Every reply is a JSON object whose values are all strings (lists are JSON text).
 * Other paths answer with a one-line HTML page naming the path (the app's "web pages").
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class QueryServer {
    /** Price of one key, the app's default UnitPrice. */
    static final long UNIT_PRICE = 1500;
    /** A challenge round's duration in seconds (the "duration" of the app's challenge data, app/duc.txt). */
    static final int ROUND_SECONDS = 3600;
    /** The app keeps a round open one hour past its duration (ChallengeData.endTime). */
    static final int GRACE_SECONDS = 3600;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Map<String, List<Map<String, String>>> log = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Map<String, String>>> results = new TreeMap<>();
    private final Map<Integer, Long> roundStarts = new HashMap<>();
    private final Map<String, Integer> payments = new HashMap<>();
    private final Set<String> revoked = new HashSet<>();
    private final List<String[]> outlets = loadOutlets();
    private String notice = "<h3>The Challenge</h3><p>Each round opens at its scheduled time and runs for "
            + (ROUND_SECONDS / 60) + " minutes. Results are ranked by score, then by time spent.</p>";
    private int lastRef;

    private QueryServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/mobile_query.php", ex -> send(ex, "application/json",
                GSON.toJson(query(readForm(ex)))));
        http.createContext("/", ex -> send(ex, "text/html",
                "<html><body><p>Stand-in page: " + ex.getRequestURI().getPath().replace("<", "&lt;") + "</p></body></html>"));
        http.start();
    }

    public static QueryServer start(int port) {
        try {
            return new QueryServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind the stand-in server to port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] a) {
        QueryServer server = start(a.length > 0 ? Integer.parseInt(a[0]) : 8765);
        System.out.println("Stand-in query server at http://localhost:" + server.http.getAddress().getPort() + "/mobile_query.php");
    }

    /** Marks a product key as revoked: the next usage report from it is answered with pif "1". */
    public synchronized void markRevoked(String productKey) {
        revoked.add(productKey);
    }

    /** Sets the challenge notice returned by competition_notification. */
    public synchronized void setNotice(String notice) {
        this.notice = notice;
    }

    /** The records stored for a location, oldest first. */
    public synchronized List<Map<String, String>> stored(String location) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> r : log.getOrDefault(location, List.of())) copy.add(new LinkedHashMap<>(r));
        return copy;
    }

    synchronized Map<String, String> query(Map<String, String> f) {
        String loc = s(f, "location");
        switch (loc) {
            case "usage": case "leaderboard": return usage(loc, f);
            case "feedback": case "error_report": return report(loc, f);
            case "activate": return reply("0", "PIN " + s(f, "pin") + " is not valid or has already been used.");
            case "pay_card": return payCard(f);
            case "pay_listen": return payListen(f);
            case "price_list": return price(f);
            case "outlet_search": return outletSearch(f);
            case "competition_notification": return reply("1", notice);
            case "competition_round_start": return roundStart(f);
            case "competition_round_result": return roundResult(f);
            case "competition_scoreboard": return scoreboard(f);
            default: return reply("0", "Unknown location");
        }
    }

    private Map<String, String> usage(String loc, Map<String, String> f) {
        Map<String, String> rec = data(f);
        if (rec == null) return reply("0", "No " + loc + " data was sent.");
        if (s(rec, "pk").isEmpty()) rec.put("pk", s(f, "pk"));
        String pk = rec.get("pk");
        users.put(pk, store(loc, rec));
        if (loc.equals("usage")) {
            return revoked.contains(s(f, "pk")) || revoked.contains(pk) ? reply("1", "ok", "pif", "1") : reply("1", "ok");
        }
        List<Map<String, String>> all = new ArrayList<>(users.values());
        all.sort(Comparator.comparingDouble((Map<String, String> u) -> -num(u.get("bs")))
                .thenComparingDouble(u -> num(u.get("bt"))));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> u : all) {
            rows.add(map("rank", String.valueOf(rows.size() + 1), "un", s(u, "un"), "us", s(u, "us"),
                    "bs", fmt(num(u.get("bs"))), "bt", String.valueOf((long) num(u.get("bt"))), "dv", s(u, "dv"),
                    "upp", s(u, "upp"), "me", u.get("pk").equals(pk) ? "1" : "0"));
        }
        return reply("1", null, "data", GSON.toJson(rows));
    }

    private Map<String, String> report(String loc, Map<String, String> f) {
        String text = s(f, loc.equals("feedback") ? "msg" : "question");
        if (text.trim().isEmpty()) return reply("0", "Your " + loc.replace('_', ' ') + " is empty.");
        store(loc, new LinkedHashMap<>(f));
        if (loc.equals("feedback")) return reply("1", "Thank you. Your " + (s(f, "type") + " feedback").trim() + " has been received.");
        return reply("1", "Thank you. Your error report on \"" + (text.length() > 60 ? text.substring(0, 57) + "..." : text)
                + "\" has been received.");
    }

    private Map<String, String> payCard(Map<String, String> f) {
        String email = s(f, "email"), mn = s(f, "mn");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply("0", "The email address \"" + email + "\" is not valid.");
        if (!mn.matches("\\+?\\d{7,15}")) return reply("0", "The mobile number \"" + mn + "\" is not valid.");
        String ref = String.format("SP%06d", ++lastRef);
        payments.put(ref, 0);
        store("pay_card", new LinkedHashMap<>(f)).put("ref", ref);
        return reply("1", "", "url", "http://localhost:" + http.getAddress().getPort() + "/pay/" + ref, "ref", ref);
    }

    private Map<String, String> payListen(Map<String, String> f) {
        String ref = s(f, "ref");
        if (!payments.containsKey(ref)) return reply("1", "Unknown payment reference.", "ak", "");
        // The first poll finds the payment pending; after that it is over, never paid.
        if (payments.merge(ref, 1, Integer::sum) == 1) return reply("0", null);
        return reply("1", "Payment for " + ref + " was not completed; no key issued.", "ak", "");
    }

    private Map<String, String> price(Map<String, String> f) {
        String q = s(f, "quantity").trim();
        long qty = q.matches("\\d{1,5}") ? Long.parseLong(q) : 0;
        if (qty < 1) return reply("0", "The quantity \"" + q + "\" is not valid.");
        return reply("1", qty + " key(s) cost " + qty * UNIT_PRICE);
    }

    private Map<String, String> outletSearch(Map<String, String> f) {
        String state = s(f, "state").trim(), city = s(f, "city").trim();
        String list = outlets.stream().filter(o -> o[0].equalsIgnoreCase(state) && (city.isEmpty() || o[1].equalsIgnoreCase(city)))
                .map(o -> o[2]).collect(Collectors.joining("\n"));
        return reply("1", list.isEmpty() ? "No sales outlet found in " + city + ", " + state + "." : list);
    }

    private Map<String, String> roundStart(Map<String, String> f) {
        Map<String, String> rec = data(f);
        if (rec == null) return reply("0", "No registration data was sent.");
        for (String k : new String[]{"name", "phone", "network", "state", "gender", "subjects", "round", "timeline"}) {
            if (s(rec, k).trim().isEmpty()) return reply("0", "Your registration is incomplete: " + k + " is missing.");
        }
        List<?> subjects = json(rec.get("subjects"), List.class);
        if (subjects == null || subjects.isEmpty() || subjects.stream().anyMatch(x -> x == null || x.toString().trim().isEmpty())) {
            return reply("0", "Your registration is incomplete: choose all your subjects.");
        }
        int round = (int) num(rec.get("round"));
        long start = localEpoch() + (long) num(rec.get("timeline")), now = now();
        if (round < 1) return reply("0", "Round " + rec.get("round") + " is not a challenge round.");
        if (now < start) return reply("0", "Round " + round + " has not commenced. It starts on " + time(start) + ".");
        if (now >= start + ROUND_SECONDS) return reply("0", "Round " + round + " has ended. It closed on " + time(start + ROUND_SECONDS) + ".");
        roundStarts.put(round, start);
        store("competition_round_start", rec).put("pk", s(f, "pk"));
        return reply("1", "Round " + round + " has started. It closes on " + time(start + ROUND_SECONDS) + ".");
    }

    private Map<String, String> roundResult(Map<String, String> f) {
        Map<String, String> rec = data(f);
        if (rec == null) return reply("0", "No result was sent.");
        int round = (int) num(rec.get("round"));
        double score = num(rec.get("total_score")), mark = num(rec.get("total_mark")), time = num(rec.get("total_time"));
        if (round < 1 || !numeric(rec.get("total_score")) || !numeric(rec.get("total_mark")) || !numeric(rec.get("total_time"))
                || score < 0 || mark <= 0 || score > mark || time < 0 || s(rec, "name").isEmpty() || s(rec, "phone").isEmpty()) {
            return reply("0", "The result sent is not valid.");
        }
        Long start = roundStarts.get(round);
        if (start != null && now() > start + ROUND_SECONDS + GRACE_SECONDS) {
            return reply("0", "Round " + round + " closed on " + time(start + ROUND_SECONDS + GRACE_SECONDS) + "; the result came too late.");
        }
        rec.put("pk", s(f, "pk"));
        results.computeIfAbsent(round, r -> new LinkedHashMap<>()).put(rec.get("pk"), store("competition_round_result", rec));
        return reply("1", "Your round " + round + " result (" + fmt(score) + "/" + fmt(mark) + ") has been received.");
    }

    private Map<String, String> scoreboard(Map<String, String> f) {
        int round = (int) num(f.get("round"));
        if (round < 1) return reply("0", "Round " + s(f, "round") + " is not a challenge round.");
        if (!finished(round)) {
            return reply("0", "The scoreboard for round " + round + " is not ready. Check back after "
                    + time(roundStarts.get(round) + ROUND_SECONDS + GRACE_SECONDS) + ".");
        }
        int last = round;
        for (int r : results.keySet()) if (r > last && finished(r)) last = r;
        List<String> ranks = new ArrayList<>();
        List<Map<String, List<String>>> boards = new ArrayList<>();
        for (int r = 1; r <= last; r++) {
            List<Map<String, String>> entries = new ArrayList<>(finished(r) ? results.getOrDefault(r, Map.of()).values() : List.of());
            entries.sort(Comparator.comparingDouble((Map<String, String> e) -> -num(e.get("total_score")))
                    .thenComparingDouble(e -> num(e.get("total_time"))));
            // Column 0 is not shown by the app (only shared); columns 1-4 fill the row's four boxes.
            Map<String, List<String>> board = new LinkedHashMap<>();
            String[] columns = {"Position", "Name", "State", "Score", "Time"};
            for (String c : columns) board.put(c, new ArrayList<>());
            String rank = "-";
            for (Map<String, String> e : entries) {
                String pos = String.valueOf(board.get("Position").size() + 1);
                long t = (long) num(e.get("total_time"));
                String[] cells = {pos, s(e, "name"), s(e, "state"),
                        fmt(num(e.get("total_score"))) + "/" + fmt(num(e.get("total_mark"))), t / 60 + "m " + t % 60 + "s"};
                for (int c = 0; c < columns.length; c++) board.get(columns[c]).add(cells[c]);
                if (s(e, "pk").equals(s(f, "pk"))) rank = pos + " of " + entries.size();
            }
            ranks.add(rank);
            boards.add(board);
        }
        return reply("1", "", "rank_data", GSON.toJson(ranks), "board_data", GSON.toJson(boards));
    }

    /** A round is finished once its access time is over; a round nobody started here counts as finished. */
    private boolean finished(int round) {
        Long start = roundStarts.get(round);
        return start == null || now() >= start + ROUND_SECONDS + GRACE_SECONDS;
    }

    /** The current epoch second on Joda's clock, the one the app reads (tests fix it with DateTimeUtils). */
    private static long now() {
        return org.joda.time.DateTimeUtils.currentTimeMillis() / 1000;
    }

    /** The epoch second of 1970-01-01 00:00 local time: the app's timeline counts from there (ChallengeData.startTime). */
    private static long localEpoch() {
        return LocalDateTime.of(1970, 1, 1, 0, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static String time(long epochSecond) {
        return DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a").format(Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()));
    }

    private Map<String, String> store(String location, Map<String, String> record) {
        log.computeIfAbsent(location, k -> new ArrayList<>()).add(record);
        return record;
    }

    /** The form field "data" read as a JSON object, every value turned into a string; null if absent or not an object. */
    private static Map<String, String> data(Map<String, String> f) {
        Map<?, ?> raw = json(s(f, "data"), Map.class);
        if (raw == null) return null;
        Map<String, String> rec = new LinkedHashMap<>();
        raw.forEach((k, v) -> rec.put(String.valueOf(k), v == null ? "" : v instanceof String ? (String) v
                : v instanceof Number ? fmt(((Number) v).doubleValue()) : GSON.toJson(v)));
        return rec;
    }

    /** The JSON text read as the given type, or null when it is not such JSON. */
    private static <T> T json(String text, Class<T> type) {
        try {
            return GSON.fromJson(text, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> reply(String flag, String message, String... more) {
        Map<String, String> r = map("flag", flag, "message", message);
        r.values().remove(null);
        r.putAll(map(more));
        return r;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String s(Map<String, String> m, String k) {
        return m.getOrDefault(k, "");
    }

    private static boolean numeric(String v) {
        return v != null && v.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    }

    private static double num(String v) {
        return numeric(v) ? Double.parseDouble(v.trim()) : 0;
    }

    private static String fmt(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /**
     * Reads the form fields of the URL query and the body. Parsing is lenient, because the app's
     * error_report body is built by hand: values are decoded only when they decode, a repeated
     * name keeps its first non-empty value, a piece with no "=" belongs to the previous value, and
     * "question" (always last) takes the rest of the text.
     */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), f);
        try (InputStream in = ex.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), f);
        }
        return f;
    }

    private static void parse(String text, Map<String, String> f) {
        if (text == null || text.isEmpty()) return;
        String last = null;
        List<String> pieces = List.of(text.split("&", -1));
        for (int i = 0; i < pieces.size(); i++) {
            String p = pieces.get(i);
            int eq = p.indexOf('=');
            if (eq <= 0) {
                if (last != null && !p.isEmpty()) f.put(last, f.get(last) + "&" + decode(p));
                continue;
            }
            String k = decode(p.substring(0, eq));
            String v = k.equals("question") ? String.join("&", pieces.subList(i, pieces.size())).substring(eq + 1) : p.substring(eq + 1);
            if (!f.containsKey(k) || f.get(k).isEmpty()) {
                f.put(k, decode(v));
                last = k;
            }
            if (k.equals("question")) return;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Lines "State|City|Outlet name, address" from outlets.txt, found on the class path or under stubs/server/standin. */
    private static List<String[]> loadOutlets() {
        List<String[]> list = new ArrayList<>();
        try (InputStream in = QueryServer.class.getResourceAsStream("outlets.txt")) {
            Path file = Paths.get("stubs/server/standin/outlets.txt");
            String text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.exists(file) ? Files.readString(file) : "";
            for (String line : text.split("\\R")) {
                String[] parts = line.split("\\|", 3);
                if (parts.length == 3) list.add(new String[]{parts[0].trim(), parts[1].trim(), parts[2].trim()});
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read outlets.txt", e);
        }
        return list;
    }
}
