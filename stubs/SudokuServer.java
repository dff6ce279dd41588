/*
 * A stand-in for the game's own server, which can't be had here: it answers the level download
 * (game_sudoku_levels.php), the statistics upload (game_sudoku_statistics.php) and the verify
 * report (game_sudoku_verify.php) on 127.0.0.1 only. The game reaches it through the JVM's HTTP
 * proxy setting, so its own URLs stay as they are.
 *
 * Start: java stubs/SudokuServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SudokuServer {
    /** One solved grid; every level is made from it. */
    static final String SOLVED =
            "534678912672195348198342567859761423426853791713924856961537284287419635345286179";
    /** Levels held for each skill. */
    static final int LEVELS = 10;
    /** Cells blanked for easy, medium and hard. */
    static final int[] BLANKS = {40, 48, 54};

    static final Map<String, Map<String, String>> statistics = new HashMap<>();
    static final List<Map<String, String>> reports = new ArrayList<>();
    static int lastId = 0;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SudokuServer::handle);
        server.start();
        System.out.println("listening on 127.0.0.1:" + port);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = decode(exchange.getRequestURI().getRawQuery());
        form.putAll(decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
        int status = 200;
        String body = "";
        if (path.equals("/game_sudoku_levels.php")) {
            int skill = Integer.parseInt(form.get("skill"));
            int next = Integer.parseInt(form.get("nextid"));
            StringBuilder levels = new StringBuilder();
            for (int n = next; n < LEVELS && n < next + 5; n++) {
                levels.append("0:").append(skill).append(":-1:").append(level(skill, n)).append('\n');
            }
            body = levels.toString();
        } else if (path.equals("/game_sudoku_statistics.php")) {
            String id = form.get("your_id_is");
            if ("-1".equals(id)) {
                id = Integer.toString(++lastId);
            }
            statistics.put(id, form);
            body = "your_id_is:" + id;
        } else if (path.equals("/game_sudoku_verify.php")) {
            reports.add(form);
        } else {
            status = 404;
        }
        System.out.println(exchange.getRequestMethod() + " " + path + " " + form + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Level n of a skill: the solved grid with its digits relabelled and some cells blanked. */
    static String level(int skill, int n) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 81; i++) {
            int digit = (SOLVED.charAt(i) - '1' + n) % 9 + 1;
            boolean blank = (i * 37 + n * 11) % 81 < BLANKS[skill];
            cells.append(blank ? 0 : digit);
        }
        return cells.toString();
    }

    static Map<String, String> decode(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
            }
        }
        return fields;
    }
}
