// Stand-in for the box server that the app talks to (R.string.hoster); it is not part of this product.
// It knows the boxes listed in boxes.txt (UPI id and language), keeps activations, languages and payments
// in memory, and prints each payment as the box would announce it.
// Run: java stubs/server/boxserver/BoxServer.java [port] [boxes file]
package boxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BoxServer {
    private final Map<String, String> langs = new ConcurrentHashMap<>();   // UPI id -> language
    private final Map<String, String> devices = new ConcurrentHashMap<>(); // UPI id -> device it is bound to
    public final List<String> payments = new CopyOnWriteArrayList<>();     // "<UPI id> <rupees>"
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, Path.of(args.length > 1 ? args[1] : "stubs/server/boxes.txt"));
    }

    public static BoxServer start(int port, Path boxes) throws IOException {
        BoxServer server = new BoxServer();
        for (String line : Files.readAllLines(boxes)) {
            String[] box = line.trim().split("\\s+");
            if (box.length == 2) server.langs.put(box[0], box[1]);
        }
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        System.out.println("Box server on port " + port + ", boxes " + server.langs.keySet());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        form.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getPath(), id = form.get("upi_id"), device = form.get("device_id");
        boolean bound = id != null && device != null && device.equals(devices.get(id));
        String reply;
        if (path.equals("/active_box.php")) {
            boolean known = id != null && device != null && langs.containsKey(id);
            if (known) devices.put(id, device);
            reply = json(known ? "Success" : "Unknown box", null);
        } else if (path.equals("/box_status.php")) {
            reply = json(bound ? "Active" : "Not active", langs.getOrDefault(id == null ? "" : id, ""));
        } else if (path.equals("/change_lang.php")) {
            if (bound && form.get("lang") != null) langs.put(id, form.get("lang"));
            reply = json(bound ? "Language changed to " + langs.get(id) : "Not active", null);
        } else if (path.equals("/NewPaid.php")) {
            reply = pay(form.get("serial_no"), form.get("rupee"));
        } else if (path.matches("/NewPaid/[^/]+/[^/]+")) {
            String[] part = path.split("/");
            reply = pay(part[2], part[3]);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String pay(String id, String rupees) {
        if (id == null || rupees == null || !devices.containsKey(id)) return "Unknown box";
        payments.add(id + " " + rupees);
        System.out.println("Box " + id + " (" + langs.get(id) + "): received " + rupees + " rupees");
        return "Paid " + rupees + " to " + id;
    }

    private static String json(String sts, String lang) {
        return "{\"sts\":\"" + sts + "\"" + (lang == null ? "" : ",\"lang\":\"" + lang + "\"") + "}";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }
}
