// Stands in for the game's web server (the androidphp/*.php pages and the picture folders the app fetches).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Serves a data folder on 127.0.0.1, by the path after "androidphp/" (so every host and folder the app writes maps
 * into the one data folder):
 * - "name.php?user=u" answers the file "name/u.json" if there is one, else "name.json";
 * - "passwordChange.php" with the POST form "present=&newP=&username=" checks and changes the password kept in
 *   "passwords.properties";
 * - any other path ("thumbnail/u.jpg", "pictures/u.jpg") answers that file.
 * A missing file answers 404.
 */
public class GameServer {
    private final HttpServer http;
    private final File data;

    private GameServer(File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static GameServer start(File data) throws IOException {
        return new GameServer(data);
    }

    /** Scheme, host and port, as the app's "serverUrl" setting takes them. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.indexOf("androidphp/") + "androidphp/".length());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (name.equals("passwordChange.php")) raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if (name.equals("passwordChange.php")) {
            answer(exchange, 200, "text/html", ("{\"query_result\":\"" + changePassword(query) + "\"}\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(data, name);
        if (name.endsWith(".php")) {
            String base = name.substring(0, name.length() - 4);
            File own = new File(data, base + "/" + query.get("user") + ".json");
            file = query.get("user") != null && own.isFile() ? own : new File(data, base + ".json");
        }
        if (!file.isFile()) {
            answer(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // octet-stream for pictures: the JDK's URLConnection.getContent() makes an AWT image of image/*, Android gives the stream
        answer(exchange, 200, name.endsWith(".php") ? "text/html" : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private synchronized String changePassword(Map<String, String> query) throws IOException {
        File store = new File(data, "passwords.properties");
        Properties passwords = new Properties();
        if (store.isFile()) {
            try (FileInputStream in = new FileInputStream(store)) {
                passwords.load(in);
            }
        }
        String present = passwords.getProperty(String.valueOf(query.get("username")));
        if (present == null) return "Unknown user";
        if (!present.equals(query.get("present"))) return "Present password is wrong";
        if (query.get("newP") == null || query.get("newP").isEmpty()) return "New password is empty";
        passwords.setProperty(query.get("username"), query.get("newP"));
        try (FileOutputStream out = new FileOutputStream(store)) {
            passwords.store(out, null);
        }
        return "changed";
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
