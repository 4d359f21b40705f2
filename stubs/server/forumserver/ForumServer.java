// Stand-in for the forum server, which can't be had here: the app's forum protocol over HTTP with JSON answers,
// JDK only. Its forum config and users come from forum.properties beside it; it checks passwords, issues and
// ends sessions, and serves the avatar images that its users' URLs name.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the app's forum protocol over HTTP on loopback, answering in JSON or PNG. start loads
 * forum.properties into data, then routes each request to handle, which picks a branch by path
 * segments, method and the Session header. Signing in checks a password against a user.<name>
 * entry and maps a fresh UUID session to that name in sessions. Later requests send that session
 * to read the user or sign out. Config and avatar requests need no session.
 */
public final class ForumServer {
    private final Properties data = new Properties();
    /** Session to user name. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        ForumServer forum = new ForumServer();
        // The file is resolved next to this class, in its package.
        try (InputStream in = ForumServer.class.getResourceAsStream("forum.properties")) {
            forum.data.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                forum.handle(exchange);
            } finally {
                // Closing in finally ends the exchange even when handle throws, so the client is
                // not left waiting.
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The leading slash is dropped before splitting, so "/forums/f1/user" gives
        // ["forums","f1","user"]. The forum segment is never read.
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String method = exchange.getRequestMethod();
        String session = exchange.getRequestHeaders().getFirst("Session");
        String userName = session == null ? null : sessions.get(session);
        // A missing userName gives a null user, and a missing password fails equals, so both
        // answer 401.
        if (path[0].equals("signin") && method.equals("POST")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] user = user(form.get("userName"));
            if (user == null || !user[0].equals(form.get("password"))) {
                json(exchange, 401, "{}");
                return;
            }
            String newSession = UUID.randomUUID().toString();
            sessions.put(newSession, form.get("userName"));
            json(exchange, 200, "{\"session\":" + quote(newSession) + ",\"userName\":" + quote(form.get("userName")) + "}");
        } else if (path[0].equals("avatars") && path.length == 2 && method.equals("GET") && isAvatar(path[1])) {
            // isAvatar has already limited path[1] to a file that some user entry names, so no
            // other resource can be requested here.
            try (InputStream in = ForumServer.class.getResourceAsStream(path[1])) {
                send(exchange, 200, "image/png", in.readAllBytes());
            }
        } else if (path[0].equals("forums") && path.length == 3 && path[2].equals("config") && method.equals("GET")) {
            StringBuilder config = new StringBuilder();
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith("config.")) {
                    // substring(7) drops the "config." prefix, so config.title=Chat becomes
                    // "title":"Chat".
                    config.append(config.length() == 0 ? "{" : ",").append(quote(key.substring(7))).append(':')
                            .append(quote(data.getProperty(key)));
                }
            }
            json(exchange, 200, config.append('}').toString());
        } else if (path[0].equals("forums") && path.length == 3 && userName == null) {
            json(exchange, 401, "{}");
        } else if (path[0].equals("forums") && path.length == 3 && path[2].equals("user") && method.equals("GET")) {
            String[] user = user(userName);
            String host = exchange.getRequestHeaders().getFirst("Host");
            // A non-numeric id makes parseLong throw. The avatar URL uses the request's Host
            // header, so it points back at whatever address the client used.
            json(exchange, 200, "{\"userId\":" + Long.parseLong(user[1]) + ",\"userName\":" + quote(userName)
                    + ",\"avatarUrl\":" + quote("http://" + host + "/avatars/" + user[2]) + "}");
        } else if (path[0].equals("forums") && path.length == 3 && path[2].equals("signout") && method.equals("POST")) {
            sessions.remove(session);
            json(exchange, 200, "{\"ended\":true}");
        } else {
            json(exchange, 404, "{}");
        }
    }

    /** The user's password, id and avatar file, or null for an unknown name. */
    private String[] user(String name) {
        String value = name == null ? null : data.getProperty("user." + name);
        // The limit of 3 keeps commas inside the avatar name, so "secret,7,ann.png" gives
        // ["secret","7","ann.png"].
        return value == null ? null : value.split(",", 3);
    }

    private boolean isAvatar(String file) {
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("user.") && user(key.substring(5))[2].equals(file)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        // Pairs without '=' are dropped, and for a repeated key the last one wins. The limit of 2
        // keeps '=' in values, so "password=a%3Db=c" gives "a=b=c".
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String value) {
        // Backslashes are doubled before quotes are escaped; the other way round would double the
        // backslash just added before each quote.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void json(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The exact byte count is sent as the length, so the client reads the body without
        // chunking.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
