// Stand-in for the app's webservice and the developer's server (neither can be had): a small HTTP server, run from this file with `java`, that answers the app's form POSTs from the data files in stubs/data and keeps the contact forms and push tokens it receives.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Usage: java WebService.java PORT DATA_DIR RECEIVED_FILE
 *
 * The app's hosts reach it as an HTTP proxy, so every request names its full address. Requests are
 * told apart by their "num" field (base + "UpdateUserGcm" by its address):
 * 1 developer info, 11 push token, 17 latest version, 18 menu, 19 news, 20 post, 21 page,
 * 22 contact form; any other num gets a "false" result. The data files are read on every request.
 */
public class WebService {

    static Path data;
    static Path received;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        data = Path.of(args[1]);
        received = Path.of(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WebService::handle);
        server.start();
        System.out.println("webservice stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String address = exchange.getRequestURI().toString();
            if (!exchange.getRequestMethod().equals("POST")) {
                status = 404;
                answer = "";
            } else if (address.endsWith("UpdateUserGcm") && "11".equals(form.get("num"))) {
                keep("token", form.get("Gcm"), form.get("USER_ID"));
                answer = result("true");
            } else {
                answer = answer(form);
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(Map<String, String> form) throws IOException {
        Properties app = new Properties();
        try (var in = Files.newBufferedReader(data.resolve("app.properties"), StandardCharsets.UTF_8)) {
            app.load(in);
        }
        switch (String.valueOf(form.get("num"))) {
            case "1": {
                Map<String, Object> info = new LinkedHashMap<>();
                for (String key : new String[]{"content", "email", "tel", "logo"})
                    info.put(key, app.getProperty("developer_" + key, ""));
                info.put("image", table("slides.tsv"));
                return json(List.of(info));
            }
            case "17": {
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("result", "true");
                version.put("title", app.getProperty("version_code"));
                version.put("content", app.getProperty("version_link"));
                return json(version);
            }
            case "18":
                return list("menu", table("menu.tsv"));
            case "19":
                return list("news", table("news.tsv"));
            case "20":
            case "21": {
                String kind = form.get("num").equals("20") ? "post" : "page";
                for (Map<String, String> post : table("posts.tsv"))
                    if (post.get("post_id").equals(form.get("post_id")) && post.remove("kind").equals(kind))
                        return list("post", List.of(post));
                return result("false");
            }
            case "22": {
                String mobile = form.getOrDefault("mobile", ""), name = form.getOrDefault("name_app", "");
                if (mobile.isEmpty() || name.isEmpty())
                    return result("false");
                keep("contact", mobile, form.get("phone"), name, form.get("content_app"));
                return result("true");
            }
            default:
                return result("false");
        }
    }

    static String result(String result) {
        return json(Map.of("result", result));
    }

    static String list(String name, List<?> items) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", "true");
        answer.put(name, items);
        return json(answer);
    }

    /** The rows of a tab-separated data file, keyed by its header line; "\n" in a cell is a newline. */
    static List<Map<String, String>> table(String file) throws IOException {
        List<String> lines = Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank())
                continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++)
                row.put(header[i], i < cells.length ? cells[i].replace("\\n", "\n") : "");
            rows.add(row);
        }
        return rows;
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    static synchronized void keep(String... fields) throws IOException {
        Files.createDirectories(received.toAbsolutePath().getParent());
        Files.writeString(received, String.join("\t", fields).replace("\n", " ") + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** JSON text with strings written as they are (UTF-8), escaping only what JSON needs. */
    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value)
                out.append(out.length() > 1 ? "," : "").append(json(item));
            return out.append(']').toString();
        }
        String s = String.valueOf(value);
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "") + '"';
    }
}
