// Stands in for the taxi company's dispatch server, on loopback only: SignalR 2 long polling at
// <base>/signalr with the hub DispatchHub, the TCP line protocol (port 1101), the account
// verification SOAP call (always refused), the 3-D Secure ConfirmTransaction page, and a control
// API (Java and HTTP) that pushes any message to a driver and lists what each driver sent.
// Its data lies in stubs/dispatchserver-data.json; the answers come from Dispatch.
package dispatchserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Start with {@link #start(int, int)} (or {@code main [httpPort [tcpPort]]}, default 8085 and 1101),
 * stop with {@link #stop()}. Pushes to a driver wait until one of his connections has invoked the
 * hub once (the app registers its message handler only after connecting); TCP requests are listed
 * under the driver "tcp". Card payments are declined unless a test sets {@link #paymentsApproved}.
 */
public final class DispatchServer {

    /** Card payments succeed only when a test sets this. */
    public static volatile boolean paymentsApproved;
    /** The payment gateway of the payment summary; the data's when null. */
    public static volatile String gateway;
    /** The app version offered to "request version"; the data's when null. */
    public static volatile String version;

    static final String HUB = "DispatchHub";
    /** How long a poll is held open waiting for a message (the client gives up after 15 s). */
    static final long POLL_MS = 10_000;
    private static final Path DATA = Path.of("stubs", "dispatchserver-data.json");
    private static final String[] GUARDED = {"AlertJobId", "fojAlertJobId", "AlertPreJobId", "Bid Alert>>", "Update Job>>", "update settings", "PlanPreJob:"};

    private static final class Conn {
        final String driver;
        final BlockingQueue<JsonObject> queue = new LinkedBlockingQueue<>();
        /** The messages of the last poll reply and its cursor ("C"): the app has them once it polls with that cursor. */
        final List<JsonObject> unacked = new ArrayList<>();
        String cursor;
        volatile boolean online;
        Conn(String driver) { this.driver = driver; }
    }

    private static HttpServer http;
    private static ServerSocket tcp;
    private static ExecutorService pool;
    private static Dispatch dispatch;
    private static final Map<String, Conn> conns = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, Queue<JsonObject>> pending = new HashMap<>();
    /** The guarded message of each driver that the app's acknowledge toggle only cleared its token with, sent once more when the heartbeat shows it cleared. */
    private static final Map<String, JsonObject> guarded = new HashMap<>();
    /** The drivers whose app holds an acknowledge token (its heartbeat carries it): it takes no guarded message then, only clears the token. */
    private static final Set<String> holding = new HashSet<>();
    private static final Map<String, List<String>> sent = new HashMap<>();

    private DispatchServer() {}

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8085, args.length > 1 ? Integer.parseInt(args[1]) : 1101));
    }

    /**
     * Starts the server on 127.0.0.1 and points the JVM's HTTP proxy at it, so the app's fixed SOAP
     * host reaches it. Returns the base URL (the app's {@code _WebServerUrl}).
     */
    public static synchronized String start(int httpPort, int tcpPort) throws IOException {
        return start("127.0.0.1", httpPort, tcpPort);
    }

    /** The same on another loopback address (127.x.x.x), so that several runs can each have port 1101; port 0 takes a free HTTP port. */
    public static synchronized String start(String host, int httpPort, int tcpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName(host);
        if (!loopback.isLoopbackAddress()) throw new IOException("not a loopback address: " + host);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        httpPort = http.getAddress().getPort();
        String base = "http://" + host + ":" + httpPort;
        dispatch = new Dispatch(DATA, base);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dispatchserver");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", DispatchServer::handle);
        http.setExecutor(pool);
        http.start();
        tcp = new ServerSocket(tcpPort, 50, loopback);
        ServerSocket server = tcp;
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> line(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(httpPort));
        return base;
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        try {
            tcp.close();
        } catch (IOException e) {
            // already closed
        }
        pool.shutdownNow();
        http = null;
        conns.clear();
        synchronized (DispatchServer.class) {
            pending.clear();
            guarded.clear();
            holding.clear();
            sent.clear();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Pushes hub message {@code method(arg)} to the driver's newest connection; returns 1 if delivered now, 0 if kept until he is online. */
    public static synchronized int push(String driver, String method, String arg) {
        JsonObject m = message(method, new Gson().toJsonTree(arg));
        dispatch.offered(driver, arg);
        boolean isGuarded = method.equals("bidAlert") || method.equals("updateSetting") || method.equals("updateJob");
        for (String g : GUARDED) isGuarded |= method.equals("despatchBooking") && arg.startsWith(g);
        // the app's updateSetting and updateJob pushes always act; any other guarded message is taken only while the app holds no token
        if (isGuarded && !method.equals("updateSetting") && !method.equals("updateJob") && holding.remove(driver)) guarded.put(driver, m);
        else if (isGuarded) holding.add(driver);
        Conn target = null;
        synchronized (conns) {
            for (Conn c : conns.values()) if (c.online && c.driver.equals(driver)) target = c;
        }
        if (target == null) {
            pending.computeIfAbsent(driver, k -> new ArrayDeque<>()).add(m);
            return 0;
        }
        target.queue.add(m);
        return 1;
    }

    /** How many connections of the driver the server holds (an aborted one is gone). */
    public static int connections(String driver) {
        synchronized (conns) {
            return (int) conns.values().stream().filter(c -> c.driver.equals(driver)).count();
        }
    }

    /** What the driver sent, oldest first: {@code "<hub method> <argument>"} per invocation, or each TCP request under "tcp"; his LatLong arguments are listed apart, under "<driver> LatLong". */
    public static synchronized List<String> sent(String driver) {
        return new ArrayList<>(sent.getOrDefault(driver, List.of()));
    }

    private static synchronized void log(String driver, String text) {
        sent.computeIfAbsent(driver, k -> new ArrayList<>()).add(text);
    }

    private static JsonObject message(String method, JsonElement arg) {
        JsonObject m = new JsonObject();
        m.addProperty("H", HUB);
        m.addProperty("M", method);
        JsonArray a = new JsonArray();
        a.add(arg);
        m.add("A", a);
        return m;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/signalr/")) {
                reply(ex, 200, "application/json", signalr(path.substring(9), q, body));
            } else if (path.endsWith("/Service2.asmx")) {
                reply(ex, 200, "application/soap+xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                        + "<soap12:Body><VerifyClientAppAccountForWebCloudResponse xmlns=\"http://tempuri.org/\">"
                        + "<VerifyClientAppAccountForWebCloudResult>Company Account not found.</VerifyClientAppAccountForWebCloudResult>"
                        + "</VerifyClientAppAccountForWebCloudResponse></soap12:Body></soap12:Envelope>");
            } else if (path.equals("/control/push")) {
                reply(ex, 200, "text/plain", String.valueOf(push(q.get("driver"), q.get("method"), body)));
            } else if (path.equals("/control/sent")) {
                reply(ex, 200, "application/json", new Gson().toJson(sent(q.get("driver"))));
            } else if (path.equals("/CabApp.apk")) {
                reply(ex, 200, "application/vnd.android.package-archive", "stand-in app package " + dispatch.text("request version>>>"));
            } else if (path.equals("/ConfirmTransaction")) {
                reply(ex, 200, "text/html", confirmTransaction(q.getOrDefault("jobId", ""), q.getOrDefault("amount", "")));
            } else {
                reply(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** The 3-D Secure result page in the form PaymentView3DS reads: the transaction id in the second input after "clsjudopayment". */
    private static String confirmTransaction(String jobId, String amount) {
        if (!paymentsApproved) return "<html><head><title>Payment declined</title></head><body><p>Card declined</p></body></html>";
        return "<html><head><title>ConfirmTransaction</title></head><body>\n<div class=\"clsjudopayment\">Paid " + amount + "\n"
                + "  <input type=\"hidden\" value=\"" + jobId + "\">\n"
                + "  <input type=\"hidden\" value=\"" + dispatch.transaction(jobId) + "\"></div>\n"
                + "<script src=\"confirm.js\"></script>\n</body></html>";
    }

    /** SignalR 2 (protocol 1.3) long polling as the signalr4j client speaks it. */
    private static String signalr(String op, Map<String, String> q, String body) throws InterruptedException {
        String token = q.getOrDefault("connectionToken", "");
        if (op.equals("negotiate")) {
            token = UUID.randomUUID().toString();
            conn(token, q);
            JsonObject o = new JsonObject();
            o.addProperty("Url", "/signalr");
            o.addProperty("ConnectionToken", token);
            o.addProperty("ConnectionId", token);
            o.addProperty("KeepAliveTimeout", 20.0);
            o.addProperty("DisconnectTimeout", 30.0);
            o.addProperty("ConnectionTimeout", 110.0);
            o.addProperty("TryWebSockets", false);
            o.addProperty("ProtocolVersion", "1.3");
            o.addProperty("TransportConnectTimeout", 5.0);
            o.addProperty("LongPollDelay", 0.0);
            return o.toString();
        }
        Conn c = conn(token, q);
        switch (op) {
            case "connect": return "{\"C\":\"0\",\"S\":1,\"M\":[]}";
            case "reconnect": return poll(c, q.get("messageId"), 0);
            case "poll": return poll(c, q.get("messageId"), POLL_MS);
            case "start": return "{\"Response\":\"started\"}";
            case "ping": return "{\"Response\":\"pong\"}";
            case "abort":
                conns.remove(token);
                return "";
            case "send": return send(c, Dispatch.json(form(body).get("data")));
            default: throw new IllegalArgumentException("unknown SignalR request " + op);
        }
    }

    /** The connection of the token; one the server does not know (e.g. after a restart) is taken up again. */
    private static Conn conn(String token, Map<String, String> q) {
        synchronized (conns) {
            return conns.computeIfAbsent(token, k -> new Conn(q.getOrDefault("SignalRClientDomainId", "")));
        }
    }

    /** Each message goes once; those of a reply the app did not get (its poll lacks that reply's cursor) go again. */
    private static String poll(Conn c, String messageId, long waitMs) throws InterruptedException {
        boolean lost;
        synchronized (c) {
            if (String.valueOf(c.cursor).equals(messageId)) c.unacked.clear();
            lost = !c.unacked.isEmpty();
        }
        List<JsonObject> more = new ArrayList<>();
        JsonObject first = lost ? null : c.queue.poll(waitMs, TimeUnit.MILLISECONDS);
        if (first != null) more.add(first);
        c.queue.drainTo(more);
        JsonArray list = new JsonArray();
        JsonObject o = new JsonObject();
        synchronized (c) {
            c.unacked.addAll(more);
            c.unacked.forEach(list::add);
            c.cursor = String.valueOf(System.nanoTime());
            o.addProperty("C", c.cursor);
        }
        o.add("M", list);
        return o.toString();
    }

    /** A hub invocation {"H","M","A","I"}: the result goes back at once, the answering pushes through the polls. */
    private static String send(Conn c, JsonObject inv) {
        String method = inv.get("M").getAsString(), id = inv.get("I").getAsString();
        JsonArray args = inv.getAsJsonArray("A");
        String a = args.size() == 0 ? "" : args.get(0).isJsonPrimitive() ? args.get(0).getAsString() : args.get(0).toString();
        List<Dispatch.Push> pushes;
        synchronized (DispatchServer.class) {
            if (!c.online) {
                c.online = true;
                Queue<JsonObject> waiting = pending.remove(c.driver);
                if (waiting != null) c.queue.addAll(waiting);
            }
            if (method.equals("LatLong")) log(c.driver + " LatLong", a);
            else log(c.driver, method + (a.isEmpty() ? "" : " " + a));
            try {
                pushes = dispatch.hub(c.driver, method, a);
            } catch (RuntimeException e) {
                pushes = null;
            }
            if (pushes != null && method.equals("LatLong")) {
                // the heartbeat carries the app's acknowledge token while it holds one
                boolean token = a.substring(a.indexOf("=j=") + 3).contains("=");
                if (token) {
                    holding.add(c.driver);
                } else if (guarded.containsKey(c.driver)) {
                    // the guarded message only cleared the token: sent again, the app takes it and holds a token again
                    c.queue.add(guarded.remove(c.driver));
                    holding.add(c.driver);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("I", id);
        if (pushes == null) {
            r.addProperty("E", "There was an error invoking Hub method '" + HUB + "." + method + "'.");
            return r.toString();
        }
        for (Dispatch.Push p : pushes) c.queue.add(message(p.name(), new Gson().toJsonTree(p.arg())));
        return r.toString();
    }

    /** One TCP exchange: the request has no line end, the reply is one line, then the server closes. */
    private static void line(Socket s) {
        try (s) {
            s.setSoTimeout(5000);
            InputStream in = s.getInputStream();
            byte[] buf = new byte[65536];
            int n = in.read(buf);
            while (n > 0 && n < buf.length && in.available() > 0) n += in.read(buf, n, buf.length - n);
            if (n <= 0) return;
            String request = new String(buf, 0, n, StandardCharsets.UTF_8);
            String reply;
            synchronized (DispatchServer.class) {
                if (!request.startsWith("Lat=")) log("tcp", request);
                reply = dispatch.text(request);
                if (request.startsWith("Lat=")) reply = offline(request.split("=")[5]);
            }
            OutputStream out = s.getOutputStream();
            if (reply != null) out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            // the client went away; nothing to answer
        }
    }

    /** The text of the driver's oldest waiting despatchBooking push, for the TCP heartbeat. */
    private static String offline(String driver) {
        Queue<JsonObject> waiting = pending.get(driver);
        JsonObject m = waiting == null ? null : waiting.peek();
        if (m == null || !m.get("M").getAsString().equals("despatchBooking")) return null;
        waiting.remove();
        return m.getAsJsonArray("A").get(0).getAsString();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
