// Stand-in for the game's online score server, which cannot be had: a plain HTTP server on a loopback port that
// keeps the submitted scores in memory and answers the game's two pages. The game reaches it as its HTTP proxy
// (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so the URLs in the code stay as they are.
// Run: java stubs/ScoreServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final class Entry {
        final String name, email, country;
        final int score;

        Entry(String name, String email, String country, int score) {
            this.name = name;
            this.email = email;
            this.country = country;
            this.score = score;
        }
    }

    // best first; among equal scores the earlier submission first
    private static final List<Entry> board = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/backend/submitscore.asp", exchange -> {
            Map<String, String> query = query(exchange);
            int rank;
            try {
                Entry entry = new Entry(query.getOrDefault("name", ""), query.getOrDefault("email", ""), query.getOrDefault("country", ""), Integer.parseInt(query.get("score")));
                synchronized (board) {
                    rank = 0;
                    while (rank < board.size() && board.get(rank).score >= entry.score) {
                        rank++;
                    }
                    board.add(rank, entry);
                }
            } catch (RuntimeException bad) {
                answer(exchange, 400, "score not accepted");
                return;
            }
            answer(exchange, 200, "Score received: " + query.getOrDefault("name", "") + " " + query.get("score") + ", rank " + (rank + 1));
        });
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            Map<String, String> query = query(exchange);
            StringBuilder text = new StringBuilder();
            synchronized (board) {
                String rank = "none";
                for (int index = 0; index < board.size(); index++) {
                    Entry entry = board.get(index);
                    if (entry.name.equals(query.get("name")) && entry.email.equals(query.get("email"))) {
                        rank = String.valueOf(index + 1);
                        break;
                    }
                }
                text.append("your rank is ").append(rank).append("~~");
                for (int index = 0; index < board.size() && index < 10; index++) {
                    text.append(board.get(index).name).append('-').append(board.get(index).score).append("~~");
                }
            }
            answer(exchange, 200, text.toString());
        });
        server.start();
        System.out.println("score server stand-in on port " + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
