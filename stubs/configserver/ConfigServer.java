// Stand-in for the app's remote configuration server (a hosted service, not rebuilt): it answers
// LauncherActivity's POST api/queryConfigByKey from a local data file, on loopback only.
// Run from the project root: java stubs/configserver/ConfigServer.java [port] [dataFile]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.StringJoiner;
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
            throw new FileNotFoundException(data.toAbsolutePath().toString());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/queryConfigByKey", exchange -> {
            try (exchange) {
                byte[] json = answer(data, formField(exchange, "key")).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, json.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(json);
                }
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
        for (String name : props.stringPropertyNames()) {
            if (key != null && name.startsWith(key + ".")) {
                obj.put(name.substring(key.length() + 1), props.getProperty(name));
            }
        }
        if (obj.isEmpty()) {
            return "{\"code\":404,\"msg\":\"unknown key\"}";
        }
        // closeAd is a number beside obj; every other entry is a string in obj.
        String closeAd = obj.remove("closeAd");
        StringJoiner entries = new StringJoiner(",", "{", "}");
        obj.forEach((entry, value) -> entries.add(quote(entry) + ":" + quote(value)));
        return "{\"code\":200,\"obj\":" + entries
                + (closeAd == null ? "" : ",\"closeAd\":" + Integer.parseInt(closeAd.trim())) + "}";
    }

    /** A field of an application/x-www-form-urlencoded body, or null. */
    static String formField(HttpExchange exchange, String field) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).equals(field)) {
                return nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
