/*
 * Stand-in for the app's server, which can't be had here: HTTP on localhost, state in memory,
 * users from users.json beside this file. It serves the signed-in user's detail, pages of
 * recommended users, greets (accepted once per user) and a solid PNG avatar per user.
 * Run by hand from the project folder (Gson on the class path):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.13.1/gson-2.13.1.jar stubs/server/appserver/AppServer.java
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppServer {

    /** The port that the app's server_url setting names. */
    public static final int PORT = 8765;
    /** Fields sent only when the request's fields list asks for them. */
    private static final List<String> EXTRA_FIELDS = Arrays.asList("constellation", "occupation");

    /** The signed-in user: its has_avatar may be changed while the server runs. */
    public final JsonObject me;
    private final JsonArray users;
    private final int pageSize;
    private final Set<String> greeted = new HashSet<>();
    private final HttpServer http;

    public AppServer(int port) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(
                Path.of("stubs/server/appserver/users.json"))).getAsJsonObject();
        me = data.getAsJsonObject("me");
        users = data.getAsJsonArray("users");
        pageSize = data.get("page_size").getAsInt();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/user/detail", ex -> {
            JsonObject detail = me.deepCopy();
            detail.addProperty("error", 0);
            send(ex, detail);
        });
        http.createContext("/users", ex -> send(ex, users(ex)));
        http.createContext("/greet", ex -> send(ex, greet(query(ex).get("uid"))));
        http.createContext("/avatar/", this::avatar);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new AppServer(PORT);
        System.out.println("app server stand-in on http://localhost:" + PORT + "/");
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject users(HttpExchange ex) {
        Map<String, String> query = query(ex);
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<String> fields = Arrays.asList(query.getOrDefault("fields", "").split(","));
        int from = (page - 1) * pageSize;
        if (page < 1 || from >= users.size())
            return answer(1, "没有更多推荐了");
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(from + pageSize, users.size()); i++) {
            JsonObject user = users.get(i).getAsJsonObject().deepCopy();
            for (String field : EXTRA_FIELDS)
                if (!fields.contains(field))
                    user.remove(field);
            user.addProperty("big_avatar", "http://" + ex.getRequestHeaders().getFirst("Host")
                    + "/avatar/" + user.get("uid").getAsString() + ".png");
            list.add(user);
        }
        JsonObject answer = answer(0, null);
        answer.add("list", list);
        answer.addProperty("page", page);
        return answer;
    }

    private JsonObject greet(String uid) {
        JsonObject user = find(uid);
        if (user == null)
            return answer(3, "该用户不存在");
        if (!greeted.add(uid))
            return answer(2, "你已经和" + user.get("nickname").getAsString() + "打过招呼了");
        return answer(0, "已向" + user.get("nickname").getAsString() + "打招呼，等待TA的回复");
    }

    private void avatar(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/avatar/".length());
        if (find(name.replace(".png", "")) == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, "image/png", png.toByteArray());
    }

    private JsonObject find(String uid) {
        for (JsonElement user : users)
            if (user.getAsJsonObject().get("uid").getAsString().equals(uid))
                return user.getAsJsonObject();
        return null;
    }

    private static JsonObject answer(int error, String reason) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        answer.addProperty("error_reason", reason);
        return answer;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }

    private static void send(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
