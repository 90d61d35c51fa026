// Stand-in for the app's remote configuration server (a hosted service, not rebuilt): it answers
// LauncherActivity's POST api/queryConfigByKey from a local data file, on loopback only.
// Run from the project root: java stubs/configserver/ConfigServer.java [port] [dataFile]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Serves configurations kept in a properties file as {@code <key>.<entry>=<value>}; the file is
 * read again for each request, so edits apply at once.
 */
public class ConfigServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/configserver/configs.properties");
        if (!Files.isRegularFile(data)) {
            System.err.println("no data file " + data.toAbsolutePath());
            System.exit(2);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/queryConfigByKey", exchange -> {
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, "{\"code\":405,\"msg\":\"POST only\"}");
                } else {
                    send(exchange, 200, answer(data, formField(exchange, "key")));
                }
            } catch (IOException | RuntimeException e) {
                send(exchange, 500, "{\"code\":500,\"msg\":" + quote(String.valueOf(e)) + "}");
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("config server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** The JSON answer for a key: code 200 with its entries, or code 404. */
    static String answer(Path data, String key) throws IOException {
        Properties props = new Properties();
        try (Reader in = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            props.load(in);
        }
        TreeMap<String, String> obj = new TreeMap<>();
        String closeAd = null;
        String prefix = key + ".";
        for (String name : props.stringPropertyNames()) {
            if (key == null || !name.startsWith(prefix)) {
                continue;
            }
            String entry = name.substring(prefix.length());
            if (entry.equals("closeAd")) {
                closeAd = props.getProperty(name).trim();
            } else {
                obj.put(entry, props.getProperty(name));
            }
        }
        if (obj.isEmpty() && closeAd == null) {
            return "{\"code\":404,\"msg\":\"unknown key\"}";
        }
        StringBuilder json = new StringBuilder("{\"code\":200,\"obj\":{");
        String sep = "";
        for (var e : obj.entrySet()) {
            json.append(sep).append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            sep = ",";
        }
        json.append('}');
        if (closeAd != null) {
            json.append(",\"closeAd\":").append(Integer.parseInt(closeAd));
        }
        return json.append('}').toString();
    }

    /** A field of an application/x-www-form-urlencoded body, or null. */
    static String formField(HttpExchange exchange, String field) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (name.equals(field)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
