// Stand-in for the radio API and the artwork search servers, which can't be reached here: one
// HTTP server on 127.0.0.1 over stubs/tracks.tsv ("Artist - Title", seconds, stream path), the
// tracks played in a loop from the epoch on. Every answer is computed from the data, the clock and
// the request.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    public static class Entry {
        public final String name;
        public final int duration;
        final String path;

        Entry(String line) {
            String[] fields = line.split("\t");
            name = fields[0];
            duration = Integer.parseInt(fields[1]);
            path = fields[2];
        }
    }

    public final List<Entry> entries = new ArrayList<>();
    /** The schedule's clock; a test may hold it still */
    public Clock clock = Clock.systemUTC();
    public final String base;
    private final HttpServer server;

    /** Serves the data file on a free port of 127.0.0.1 */
    public StubServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
            if (!line.isEmpty()) entries.add(new Entry(line));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/getCurrentTrack", exchange -> answer(exchange, () -> currentTrack().toString()));
        server.createContext("/api/getLastTracks", exchange -> answer(exchange, () -> lastTracks().toString()));
        server.createContext("/search", exchange -> answer(exchange,
                () -> search(exchange.getRequestURI().getRawQuery()).toString()));
        server.start();
    }

    public String url(Entry entry) {
        return base + entry.path;
    }

    /** Index of the play under way at the given second, counted from the epoch */
    private long playAt(long second, long[] startOut) {
        long loop = 0;
        for (Entry entry : entries) loop += entry.duration;
        long start = second / loop * loop;
        long play = second / loop * entries.size();
        while (start + entries.get((int) (play % entries.size())).duration <= second) {
            start += entries.get((int) (play % entries.size())).duration;
            play++;
        }
        startOut[0] = start;
        return play;
    }

    private JSONObject currentTrack() throws JSONException {
        long now = clock.millis() / 1000;
        long[] start = new long[1];
        long play = playAt(now, start);
        Entry entry = entries.get((int) (play % entries.size()));
        return new JSONObject().put("id", play % entries.size() + 1).put("name", entry.name).put("url", url(entry))
                .put("seek", now - start[0]).put("duration", entry.duration);
    }

    /** The last plays up to now, one loop of the data at the most, oldest first */
    private JSONArray lastTracks() throws JSONException {
        JSONArray tracks = new JSONArray();
        if (entries.isEmpty()) return tracks;
        long play = playAt(clock.millis() / 1000, new long[1]);
        for (long i = Math.max(0, play - entries.size() + 1); i <= play; i++) {
            Entry entry = entries.get((int) (i % entries.size()));
            tracks.put(new JSONObject().put("name", entry.name).put("url", url(entry)).put("duration", entry.duration));
        }
        return tracks;
    }

    /** Entries whose name holds every term, case and punctuation aside */
    private JSONObject search(String query) throws JSONException {
        String term = "";
        for (String parameter : query == null ? new String[0] : query.split("&"))
            if (parameter.startsWith("term=")) term = URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8);
        JSONArray results = new JSONArray();
        for (int i = 0; i < entries.size(); i++) {
            boolean found = true;
            for (String word : term.toLowerCase(Locale.ROOT).split(" "))
                found &= entries.get(i).name.toLowerCase(Locale.ROOT).contains(word.replaceAll("[^\\p{L}\\p{N}]", ""));
            if (found) results.put(new JSONObject().put("artworkUrl100", base + "/artwork/" + (i + 1) + "/100x100bb.jpg"));
        }
        return new JSONObject().put("resultCount", results.length()).put("results", results);
    }

    private interface Body {
        String get() throws JSONException;
    }

    private static void answer(HttpExchange exchange, Body body) throws IOException {
        byte[] bytes;
        try {
            bytes = body.get().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
        } catch (JSONException e) {
            bytes = e.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
