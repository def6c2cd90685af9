// Stub of the game SDK's backend (the real one can't be had here): logins and accounts, binds,
// servers, role and event reports, transfer codes, shop, orders and purchase checks, resource
// versions and downloads, notices, and the log upload. State is kept in memory. Run it with
//   java stubs/server/stubserver/SdkServer.java [port] [resource dir]
// (defaults 8700 and stubs/server/res); every request is printed.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SdkServer {

    private final Map<String, String> passwords = new HashMap<>();      // account -> password
    private final Map<String, String> userIds = new HashMap<>();        // "code:acc", "guest:dev", "facebook:id" ... -> user id
    private final Map<String, String> accounts = new HashMap<>();       // user id -> account
    private final Map<String, String> codes = new HashMap<>();          // transfer code -> user id
    private final Map<String, String[]> orders = new HashMap<>();       // order id -> {user id, product id}
    private final List<String> usedTokens = new ArrayList<>();
    private final File resDir;
    private int nextUser = 10000100;
    private int nextOrder = 1;
    private HttpServer server;

    public SdkServer(File resDir) {
        this.resDir = resDir;
    }

    public static void main(String[] args) throws IOException {
        SdkServer sdk = new SdkServer(new File(args.length > 1 ? args[1] : "stubs/server/res"));
        int port = sdk.start(args.length > 0 ? Integer.parseInt(args[0]) : 8700);
        System.out.println("SDK server on http://127.0.0.1:" + port + "/");
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("SDK " + exchange.getRequestMethod() + " /" + path + " userid=" + query.get("userid")
                + (path.equals("log") ? " (" + body.length() + " chars of log)" : " " + body));
        if (path.startsWith("res/")) {
            byte[] data = resource(path.substring(4));
            exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
            if (data != null) {
                exchange.getResponseBody().write(data);
            }
            exchange.close();
            return;
        }
        String answer = answer(path, query.get("userid"), parseForm(body));
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private String answer(String path, String userId, Map<String, String> form) throws IOException {
        boolean known = userId != null && accounts.containsKey(userId);
        switch (path) {
            case "login":
                return login(form);
            case "codelogin": {
                String user = codes.remove(form.get("code"));
                return user == null ? fail("unknown code") : session(user);
            }
            case "checkcode":
                return ok("valid", codes.containsKey(form.get("code")));
            case "log":
                return ok();
            case "serverlist":
                return "{\"status\":\"1\",\"servers\":[{\"id\":\"10004\",\"name\":\"S1 Spring\",\"state\":\"open\"},"
                        + "{\"id\":\"10005\",\"name\":\"S2 Summer\",\"state\":\"new\"}]}";
            case "goods":
                return "{\"status\":\"1\",\"goods\":[{\"id\":\"400000600\",\"name\":\"60 gems\",\"price\":\"0.99\"},"
                        + "{\"id\":\"400000601\",\"name\":\"300 gems\",\"price\":\"4.99\"}]"
                        + ("1".equals(form.get("pro")) ? ",\"currency\":\"USD\"" : "") + "}";
            case "maintain":
                return ok("notice", "Maintenance on Sunday 02:00-04:00 UTC.");
            case "social":
                return ok("url", "https://community.example/game");
            case "resversion":
                return version(form.get("type"));
            case "verify":
                return verify(form.get("purchase"));
        }
        if (!known) {
            return fail("not logged in");
        }
        switch (path) {
            case "bind": {
                String key = form.get("type") + ":" + socialId(form);
                String owner = userIds.get(key);
                if (owner != null && !owner.equals(userId)) {
                    return fail("already bound to another account");
                }
                userIds.put(key, userId);
                return ok("userid", userId, "bound", form.get("type"));
            }
            case "userinfo":
                return ok("userid", userId, "account", accounts.get(userId));
            case "loginserver":
                return ok("server_id", form.get("server_id"), "sign", UUID.randomUUID().toString());
            case "report":
                return ok("kind", form.get("kind"));
            case "order": {
                String orderId = "ORD" + (nextOrder++);
                orders.put(orderId, new String[] {userId, form.get("product_id")});
                return ok("order_id", orderId, "product_id", form.get("product_id"));
            }
            case "getcode": {
                String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                codes.put(code, userId);
                return ok("code", code);
            }
            default:
                return fail("unknown request " + path);
        }
    }

    private String login(Map<String, String> form) {
        String type = form.get("type");
        if ("code".equals(type)) {
            String account = form.get("user_name");
            String known = passwords.get(account);
            if (known != null && !known.equals(form.get("pwd"))) {
                return fail("wrong password");
            }
            passwords.put(account, form.get("pwd"));
            return session(user("code:" + account, account));
        }
        String id = "guest".equals(type) ? form.get("device_id") : socialId(form);
        if (id == null || id.isEmpty()) {
            return fail("bad login " + type);
        }
        return session(user(type + ":" + id, type + "_" + id));
    }

    private static String socialId(Map<String, String> form) {
        return "twitter".equals(form.get("type")) ? form.get("twitter_id") : form.get("facebook_id");
    }

    private String user(String key, String account) {
        String id = userIds.get(key);
        if (id == null) {
            id = String.valueOf(nextUser++);
            userIds.put(key, id);
            accounts.put(id, account);
        }
        return id;
    }

    private String session(String userId) {
        return ok("userid", userId, "account", accounts.get(userId), "token", UUID.randomUUID().toString());
    }

    /** A purchase is accepted once, for the product its order was made for. */
    private String verify(String purchase) {
        String orderId = field(purchase, "obfuscatedProfileId");
        String token = field(purchase, "purchaseToken");
        String[] order = orders.get(orderId);
        if (order == null || !order[1].equals(field(purchase, "productId"))) {
            return fail("no such order");
        }
        if (token == null || usedTokens.contains(token)) {
            return fail("purchase already used");
        }
        usedTokens.add(token);
        return ok("order_id", orderId);
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json == null ? "" : json);
        return m.find() ? m.group(1) : null;
    }

    /** The version is the CRC of the files' names and contents. */
    private String version(String type) throws IOException {
        File dir = new File(resDir, type == null ? "" : type);
        if (type == null || type.contains("..") || !dir.isDirectory()) {
            return fail("no resources " + type);
        }
        CRC32 crc = new CRC32();
        StringBuilder files = new StringBuilder();
        for (String name : list(dir, "")) {
            crc.update(name.getBytes(StandardCharsets.UTF_8));
            crc.update(Files.readAllBytes(new File(dir, name).toPath()));
            files.append(files.length() == 0 ? "" : ",").append('"').append(name).append('"');
        }
        return "{\"status\":\"1\",\"version\":\"" + Long.toHexString(crc.getValue()) + "\",\"files\":[" + files + "]}";
    }

    private static List<String> list(File dir, String prefix) {
        List<String> names = new ArrayList<>();
        File[] children = dir.listFiles();
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                names.addAll(list(child, prefix + child.getName() + "/"));
            } else {
                names.add(prefix + child.getName());
            }
        }
        return names;
    }

    /** "type/name" is a file; "type/type.zip" the whole folder, directory entries first. */
    private byte[] resource(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        int slash = path.indexOf('/');
        String type = slash < 0 ? path : path.substring(0, slash);
        File dir = new File(resDir, type);
        if (path.equals(type + "/" + type + ".zip") && dir.isDirectory()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                List<String> names = list(dir, "");
                for (String name : names) {
                    for (int i = name.indexOf('/'); i >= 0; i = name.indexOf('/', i + 1)) {
                        try {
                            zip.putNextEntry(new ZipEntry(name.substring(0, i + 1)));
                        } catch (java.util.zip.ZipException duplicate) {
                            // directory entry already written
                        }
                    }
                }
                for (String name : names) {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(new File(dir, name).toPath()));
                }
            }
            return bytes.toByteArray();
        }
        File file = new File(resDir, path);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String ok(Object... keysAndValues) {
        StringBuilder json = new StringBuilder("{\"status\":\"1\"");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            json.append(",\"").append(keysAndValues[i]).append("\":")
                    .append(value instanceof Boolean ? value.toString() : quote(String.valueOf(value)));
        }
        return json.append('}').toString();
    }

    private static String fail(String msg) {
        return "{\"status\":\"0\",\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
