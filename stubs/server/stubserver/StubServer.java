/*
 * Server stand-in: a small local replacement for the app's servers (menu and image service,
 * notification server with its push socket, reverse geocoder, IP look-up), which can't be had here.
 * The JVM under test routes all HTTP through it as a proxy (http.proxyHost/http.proxyPort).
 *
 * Run alone: java stubs/server/stubserver/StubServer.java [httpPort] [pushPort] [dataDir]
 * In tests:  StubServer.start(httpPort, pushPort, dataDir) ... stop()
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    /** Places known to the reverse geocoder: province, city, district, street, lat, lng. */
    private static final Object[][] PLACES = {
        {"北京市", "北京市", "海淀区", "中关村南大街", 39.947414, 116.320553},
        {"上海市", "上海市", "浦东新区", "世纪大道", 31.229600, 121.519400},
        {"山东省", "青岛市", "市南区", "香港中路", 36.063800, 120.388800},
        {"广东省", "广州市", "天河区", "天河路", 23.136900, 113.326000},
        {"海南省", "三亚市", "吉阳区", "迎宾路", 18.266000, 109.532000},
    };

    private record Reply(int status, String type, byte[] body) {
        static Reply of(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(UTF_8));
        }
    }

    private static final class Notification {
        final String id, title, message, uri, time, imei;
        final Set<String> confirmedBy = new HashSet<>();

        Notification(String id, String title, String message, String uri, String time, String imei) {
            this.id = id; this.title = title; this.message = message;
            this.uri = uri; this.time = time; this.imei = imei;
        }

        boolean isFor(String device) {
            return imei == null || imei.equals(device);
        }

        String json() {
            return "{\"id\":" + q(id) + ",\"title\":" + q(title) + ",\"message\":" + q(message)
                    + ",\"uri\":" + q(uri) + ",\"time\":" + q(time) + "}";
        }
    }

    private static final class PushClient {
        final Socket socket;
        final String imei;

        PushClient(Socket socket, String imei) {
            this.socket = socket;
            this.imei = imei;
        }

        synchronized void send(String line) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(UTF_8));
            out.flush();
        }
    }

    private final File dataDir;
    private final List<Map<String, String>> userLogs = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<PushClient> clients = new CopyOnWriteArrayList<>();
    private int nextId = 1;
    private HttpServer http;
    private ServerSocket push;
    private ExecutorService workers;

    private StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        String data = args.length > 2 ? args[2] : "stubs/server/data";
        start(httpPort, pushPort, new File(data));
        System.out.println("stub server: http 127.0.0.1:" + httpPort + ", push 127.0.0.1:" + pushPort + ", data " + data);
        Thread.currentThread().join(); // runs until killed
    }

    /** Starts both servers on 127.0.0.1; all their threads are daemon threads. */
    public static synchronized StubServer start(int httpPort, int pushPort, File dataDir) throws IOException {
        StubServer s = new StubServer(dataDir);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        s.workers = Executors.newCachedThreadPool(r -> daemon(r, "stub-http"));
        s.http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        s.http.createContext("/", s::handle);
        s.http.setExecutor(s.workers);
        s.push = new ServerSocket(pushPort, 50, local);
        // threads inherit daemon status from their creator, so start the HTTP dispatcher from a daemon thread
        Thread starter = daemon(s.http::start, "stub-http-start");
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        daemon(s::acceptPushClients, "stub-push-accept").start();
        return s;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        closeQuietly(push);
        for (PushClient c : clients) {
            closeQuietly(c.socket);
        }
        clients.clear();
    }

    public List<Map<String, String>> userLogs() {
        synchronized (userLogs) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> m : userLogs) {
                copy.add(new LinkedHashMap<>(m));
            }
            return copy;
        }
    }

    public int pushClients() {
        return clients.size();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            String name = "";
            for (String seg : path.split("/")) {
                if (!seg.isEmpty()) {
                    name = seg;
                }
            }
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(new String(body, UTF_8), p);
            }
            if (name.equals("SaveUserLog.aspx")) {
                synchronized (userLogs) {
                    userLogs.add(p);
                }
                r = Reply.of(200, TEXT, "ok");
            } else if (name.equals("notification.do")) {
                r = notification(p);
            } else if (path.contains("geocoder")) {
                r = geocode(p.get("location"));
            } else if (name.equals("getIpInfo2.php")) {
                // Unlike a real IP look-up, every caller is reported as the local machine, with
                // loopback as provider and empty area, region and city. Only the ip field varies,
                // and it holds the address the request came from.
                String ip = ex.getRemoteAddress().getAddress().getHostAddress();
                r = Reply.of(200, JSON, "{\"code\":0,\"data\":{\"ip\":" + q(ip)
                        + ",\"country\":\"本机\",\"area\":\"\",\"region\":\"\",\"city\":\"\",\"isp\":\"loopback\"}}");
            } else {
                r = file(name);
            }
        } catch (RuntimeException e) {
            r = Reply.of(500, TEXT, "error: " + e);
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status());
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    private synchronized Reply notification(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        String imei = p.get("imei");
        switch (action) {
            case "send": {
                Notification n = new Notification(String.valueOf(nextId++), p.getOrDefault("title", ""),
                        p.getOrDefault("message", ""), p.getOrDefault("uri", ""),
                        LocalDateTime.now().format(TIME), imei);
                notifications.add(n);
                for (PushClient c : clients) {
                    if (n.isFor(c.imei)) {
                        try {
                            c.send(n.json());
                        } catch (IOException e) {
                            drop(c);
                        }
                    }
                }
                return Reply.of(200, JSON, n.json());
            }
            case "resend": {
                StringBuilder sb = new StringBuilder("[");
                for (Notification n : notifications) {
                    if (n.isFor(imei) && !n.confirmedBy.contains(imei)) {
                        sb.append(sb.length() > 1 ? "," : "").append(n.json());
                    }
                }
                return Reply.of(200, JSON, sb.append("]").toString());
            }
            case "confirm": {
                for (Notification n : notifications) {
                    if (n.id.equals(p.get("notificationId"))) {
                        n.confirmedBy.add(imei);
                        return Reply.of(200, JSON, "{\"result\":\"ok\"}");
                    }
                }
                return Reply.of(404, JSON, "{\"result\":\"unknown notification\"}");
            }
            default:
                return Reply.of(400, TEXT, "bad action");
        }
    }

    private static Reply geocode(String location) {
        double lat, lng;
        try {
            String[] parts = location.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
            if (parts.length != 2 || Double.isNaN(lat) || Double.isNaN(lng)) {
                throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            return Reply.of(200, JSON, "{\"status\":1,\"message\":\"bad location\"}");
        }
        // Unlike a real reverse geocoder, which can name any point, this one answers every
        // well-formed location with the nearest of the five PLACES, measured by squared difference
        // in degrees. A point in Chengdu, for example, is still reported at one of these five
        // streets.
        Object[] best = PLACES[0];
        double bestDist = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double dLat = lat - (Double) place[4], dLng = lng - (Double) place[5];
            double dist = dLat * dLat + dLng * dLng;
            if (dist < bestDist) {
                bestDist = dist;
                best = place;
            }
        }
        String province = (String) best[0], city = (String) best[1], district = (String) best[2], street = (String) best[3];
        String address = (province.equals(city) ? "" : province) + city + district + street;
        return Reply.of(200, JSON, "{\"status\":0,\"result\":{\"location\":{\"lng\":" + lng + ",\"lat\":" + lat
                + "},\"formatted_address\":" + q(address) + ",\"addressComponent\":{\"province\":" + q(province)
                + ",\"city\":" + q(city) + ",\"district\":" + q(district) + ",\"street\":" + q(street) + "}}}");
    }

    private Reply file(String name) {
        File f = new File(dataDir, name);
        if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("\\") || !f.isFile()) {
            return Reply.of(404, TEXT, "not found");
        }
        String type = "application/octet-stream";
        if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".xml")) {
            type = "text/xml; charset=utf-8";
        } else if (name.endsWith(".aspx") || name.endsWith(".json")) {
            type = JSON;
        }
        try {
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            return Reply.of(404, TEXT, "not found");
        }
    }

    // ---- push socket ----

    private void acceptPushClients() {
        while (!push.isClosed()) {
            try {
                Socket s = push.accept();
                daemon(() -> servePushClient(s), "stub-push-client").start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private void servePushClient(Socket s) {
        PushClient c = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
            String imei = in.readLine();
            if (imei != null) {
                c = new PushClient(s, imei.trim());
                clients.add(c);
                System.out.println("push client " + c.imei + " connected");
                while (in.readLine() != null) {
                    // nothing is expected from the client; read only to notice its end
                }
            }
        } catch (IOException e) {
            // connection lost
        }
        if (c != null) {
            drop(c);
        } else {
            closeQuietly(s);
        }
    }

    private void drop(PushClient c) {
        if (clients.remove(c)) {
            System.out.println("push client " + c.imei + " disconnected");
        }
        closeQuietly(c.socket);
    }

    // ---- helpers ----

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    /** A JSON string literal. */
    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch == '\n') {
                sb.append("\\n");
            } else if (ch == '\r') {
                sb.append("\\r");
            } else if (ch == '\t') {
                sb.append("\\t");
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
