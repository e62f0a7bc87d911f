/*
 * Stand-in for the app's crash server, which can't be reached here. Run it with
 *     java stubs/crash-server/CrashServer.java PORT FILE
 * It listens on 127.0.0.1:PORT, reads the url-encoded form of a POST (or a GET's query), appends
 * each SEND_CRASH report to FILE as one line (its form fields, url-encoded), and answers a JSON
 * object with the report's number; a request without a known function gets an error object.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

public class CrashServer {

    public static void main(String[] args) throws IOException {
        Path store = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> answer(exchange, store));
        server.start();
        System.out.println("crash server on 127.0.0.1:" + args[0] + ", reports in " + store);
    }

    private static synchronized void answer(HttpExchange exchange, Path store) throws IOException {
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> fields = parse(form == null ? "" : form);
        String body;
        int status = 200;
        if (!"SEND_CRASH".equals(fields.get("function"))) {
            status = 400;
            body = "{\"error\":\"" + (fields.containsKey("function") ? "unknown function" : "no function") + "\"}";
        } else {
            String line = "_reason=" + encode(fields.get("_reason")) + "&_crash=" + encode(fields.get("_crash")) + "\n";
            Files.writeString(store, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            long number = Files.readAllLines(store).size();
            body = "{\"function\":\"SEND_CRASH\",\"report\":" + number + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
