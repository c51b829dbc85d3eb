package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server, which can't be had here. It answers the two requests that
 * GameView makes, in Shift_JIS as the game reads them:
 * update.php: line 1 the latest version, then the notices (text and link in turns), from
 * stubs/notices.txt; regist.php: stores the stage record sent (group, stage, time in hundredths,
 * name, the device's lookup key nvl) and answers with the best time stored for that stage before it
 * (-1 when none), the average of all its times with this one, and the best time's name.
 * Records are kept in memory and, when a file is given, added to it and read back at the start.
 * Run: java stubs/TankServer.java [port [records file]], then point the game at it with
 * -Dtank.server=http://localhost:port.
 */
public class TankServer {
    private static final Charset SJIS = Charset.forName("Shift_JIS");
    private final HttpServer http;
    private final List<String> notices;
    private final List<String[]> records = new ArrayList<>();
    private final Path file;

    public TankServer(int port, Path notices, Path file) throws IOException {
        this.notices = Files.readAllLines(notices, StandardCharsets.UTF_8);
        this.file = file;
        if (file != null && Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                records.add(line.split("\t", -1));
            }
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), SJIS));
            }
        }
        String body;
        int status = 200;
        try {
            if (path.endsWith("/update.php")) {
                body = String.join("\n", notices) + "\n";
            } else if (path.endsWith("/regist.php")) {
                body = register(query.get("group"), query.get("stage"),
                        Integer.parseInt(query.get("time")), query.get("name"), query.get("nvl"));
            } else {
                status = 404;
                body = "";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "";
        }
        byte[] bytes = body.getBytes(SJIS);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String register(String group, String stage, int time, String name, String key)
            throws IOException {
        String[] best = null;
        long sum = time;
        int count = 1;
        for (String[] record : records) {
            if (record[0].equals(group) && record[1].equals(stage)) {
                int stored = Integer.parseInt(record[2]);
                sum += stored;
                count++;
                if (best == null || stored < Integer.parseInt(best[2])) {
                    best = record;
                }
            }
        }
        String[] record = {group, stage, String.valueOf(time), name.replaceAll("[\t\r\n]", " "), key};
        records.add(record);
        if (file != null) {
            Files.write(file, List.of(String.join("\t", record)), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return (best == null ? "-1" : best[2]) + "\n" + sum / count + "\n" + (best == null ? "" : best[3]) + "\n";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        Path file = args.length > 1 ? Paths.get(args[1]) : null;
        new TankServer(port, Paths.get("stubs", "notices.txt"), file);
        System.out.println("TankServer on http://localhost:" + port);
    }
}
