package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, for tests and the start command (none of this is the app).
 *
 * HTTPS on 127.0.0.1:443 for every host in stubs/server/hosts (the JVM maps them here with
 * -Djdk.net.hosts.file; the key store is the one named by javax.net.ssl.trustStore). Routes by
 * path, or by Host for a host taken whole (routeHost: object store, CDN). Data: in memory, loaded from data.txt and data-*.txt beside this file.
 * Settings: -Dstandin.dir (data files, default stubs/server/standin), -Dstandin.port (443),
 * -Dstandin.keystore (default: the trust store), -Dstandin.log=true (log every request).
 *
 * An area adds its endpoints in its own file standin/Name.java (Name one of AREAS below) with
 * a "public static void register()" that calls route(path, handler). A handler reads Req
 * (p/need/i, account(), teacher()) and data(), and returns ok(data) or fail(code, msg) (helpers:
 * page, copy, list), or throws Fail; a Map goes out as JSON, a String as text, a byte[] as PNG,
 * a Raw as it says.
 * Its records go in data-name.txt (e.g. data-schedule.txt).
 *
 * Test hooks (HTTPS GET on any of the hosts; Admin calls them from a test, also from inside a
 * Robolectric sandbox): /standin/reset (reload the data files: all sessions end),
 * /standin/get?table=T[&k=v...][&field=F] (records whose field k is v, in the data file's
 * format, or only field F of the last one), /standin/set?table=T&id=I&field=value... (change or add), and
 * /standin/delete?table=T&id=I. Sessions are the records of table "session" (id = token,
 * accountId, captcha, lastUsed), SMS codes those of table "smscode".
 */
public final class StandIn {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Thrown by a handler: the reply is {"error":code,"msg":msg,"data":[]}. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reply with its own HTTP status and content type (object store, CDN). */
    public static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static final int NOT_LOGGED_IN = 10001;
    public static final int BAD_PARAMETER = 10005;
    static final long SESSION_MILLIS = 24L * 3600 * 1000;
    /** One per areas/*.md: core, schedule, rollcall, homework, myclasses-mystudents, askforleave-checking. */
    static final String[] AREAS = {"Core", "Schedule", "RollCall", "Homework", "MyClasses", "AskForLeave"};

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Map<String, Handler> HOST_ROUTES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static HttpsServer sServer;
    private static File sDir;
    private static Data sData;
    private static boolean sLog;

    //***************** + start +
    public static synchronized void start() throws Exception {
        if (sServer != null) return;
        sDir = new File(System.getProperty("standin.dir", "stubs/server/standin"));
        sData = Data.load(sDir);
        sLog = Boolean.getBoolean("standin.log");

        String store = System.getProperty("standin.keystore", System.getProperty("javax.net.ssl.trustStore"));
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        // initialises SunJSSE's tables now, before Robolectric puts Conscrypt first
        ctx.createSSLEngine();

        route("/standin/reset", StandIn::adminReset);
        route("/standin/get", StandIn::adminGet);
        route("/standin/set", StandIn::adminSet);
        route("/standin/delete", StandIn::adminDelete);
        for (String area : AREAS) {
            try {
                Class.forName("standin." + area).getMethod("register").invoke(null);
            } catch (ClassNotFoundException e) {
                // that area has no endpoints yet
            }
        }

        int port = Integer.getInteger("standin.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StandIn::serve);
        server.start();
        sServer = server;
        log("https://127.0.0.1:" + port + " up, " + ROUTES.size() + " paths, data from " + sDir.getAbsolutePath());
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    /** Serves a path (any host); a path that two areas register is logged and the later one wins. */
    public static synchronized void route(String path, Handler handler) {
        if (ROUTES.put(path, handler) != null) log("path registered twice: " + path);
    }

    /** Serves every path of a host (an object store, a CDN) except /standin/...; taken before the path routes. */
    public static synchronized void routeHost(String host, Handler handler) {
        if (HOST_ROUTES.put(host.toLowerCase(), handler) != null) log("host registered twice: " + host);
    }

    public static Data data() {
        return sData;
    }

    static void log(String line) {
        System.err.println("[standin] " + line);
    }
    //***************** - start -

    //***************** + serve +
    private static void serve(HttpExchange ex) {
        try {
            Req r;
            byte[] reply;
            String type = "application/json;charset=UTF-8";
            int status = 200;
            try (InputStream in = ex.getRequestBody()) {
                r = new Req(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI().getPath(),
                        ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Cookie"),
                        ex.getRequestHeaders().getFirst("Content-Type"), in.readAllBytes());
            }
            if (sLog) log(r.method + " " + r.host + r.path + " " + r.params);
            Handler handler;
            synchronized (StandIn.class) {
                String host = r.host == null ? "" : r.host.replaceFirst(":\\d+$", "").toLowerCase();
                handler = r.path.startsWith("/standin/") ? null : HOST_ROUTES.get(host);
                if (handler == null) handler = ROUTES.get(r.path);
            }
            Object result;
            if (handler == null) {
                log("404 " + r.method + " " + r.host + r.path);
                status = 404;
                result = "no such path: " + r.path;
            } else {
                synchronized (StandIn.class) {
                    try {
                        result = handler.handle(r);
                    } catch (Fail f) {
                        result = fail(f.code, f.getMessage());
                    }
                }
            }
            if (result instanceof Raw) {
                status = ((Raw) result).status;
                type = ((Raw) result).type;
                reply = ((Raw) result).body;
            } else if (result instanceof byte[]) {
                reply = (byte[]) result;
                type = "image/png";
                if (r.path.endsWith(".apk")) type = "application/vnd.android.package-archive";
            } else if (result instanceof String) {
                reply = ((String) result).getBytes(StandardCharsets.UTF_8);
                type = "text/plain;charset=UTF-8";
            } else {
                reply = Json.write(result).getBytes(StandardCharsets.UTF_8);
            }
            if (r.mSetCookie != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.mSetCookie + "; Path=/");
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        } catch (Throwable t) {
            log("500 " + ex.getRequestMethod() + " " + ex.getRequestURI() + ": " + t);
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // headers were already sent
            }
        } finally {
            ex.close();
        }
    }
    //***************** - serve -

    //***************** + replies +
    /** {"error":0,"msg":"","data":data} (data null: []). */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", 0);
        m.put("msg", "");
        m.put("data", data == null ? new ArrayList<>() : data);
        return m;
    }

    public static Map<String, Object> ok() {
        return ok(null);
    }

    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error", code);
        m.put("msg", msg);
        m.put("data", new ArrayList<>());
        return m;
    }

    /** One page of rows, {"total":n,"currentPage":p,"data":[...]}; "page"/"pageSize" absent: all rows. */
    public static Map<String, Object> page(List<?> rows, Req r) {
        int page = Math.max(1, r.i("page", 1));
        int size = r.i("pageSize", 0);
        int from = size > 0 ? Math.min(rows.size(), (page - 1) * size) : 0;
        int to = size > 0 ? Math.min(rows.size(), from + size) : rows.size();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", rows.size());
        m.put("currentPage", page);
        m.put("data", new ArrayList<>(rows.subList(from, to)));
        return m;
    }

    /** A copy of a record to put in a reply, without the named fields. */
    public static Map<String, Object> copy(Map<String, String> record, String... drop) {
        Map<String, Object> m = new LinkedHashMap<>(record);
        for (String key : drop) m.remove(key);
        return m;
    }

    public static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) l.add(o);
        return l;
    }
    //***************** - replies -

    //***************** + sessions +
    public static Map<String, String> newSession() {
        StringBuilder id = new StringBuilder();
        while (id.length() < 32) id.append(Integer.toHexString(RANDOM.nextInt(16)).toUpperCase());
        Map<String, String> s = new LinkedHashMap<>();
        s.put("id", id.toString());
        s.put("lastUsed", String.valueOf(System.currentTimeMillis()));
        return sData.add("session", s);
    }

    /** The live session with this id, or null; an idle one runs out after a day. */
    public static Map<String, String> session(String id) {
        Map<String, String> s = sData.get("session", id);
        if (s == null) return null;
        long now = System.currentTimeMillis();
        if (now - Long.parseLong(s.get("lastUsed")) > SESSION_MILLIS) {
            sData.remove("session", id);
            return null;
        }
        s.put("lastUsed", String.valueOf(now));
        return s;
    }
    //***************** - sessions -

    //***************** + admin +
    private static Object adminReset(Req r) throws Exception {
        sData = Data.load(sDir);
        return "reset\n";
    }

    /** Records of "table" whose fields equal the other parameters; "field": that field of the last one. */
    private static Object adminGet(Req r) {
        String table = r.need("table");
        List<String> filter = new ArrayList<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().equals("table") || e.getKey().equals("field")) continue;
            filter.add(e.getKey());
            filter.add(e.getValue());
        }
        List<Map<String, String>> found = sData.where(table, filter.toArray(new String[0]));
        if (r.p("field") != null) {
            String v = found.isEmpty() ? null : found.get(found.size() - 1).get(r.p("field"));
            return v == null ? "" : v;
        }
        return Data.format(table, found);
    }

    /** Sets the other parameters as fields of the record "table"/"id" (added if absent). */
    private static Object adminSet(Req r) {
        String table = r.need("table");
        Map<String, String> fields = new LinkedHashMap<>(r.params);
        fields.remove("table");
        Map<String, String> record = sData.get(table, r.p("id"));
        if (record == null) record = sData.add(table, fields);
        else record.putAll(fields);
        return Data.format(table, Collections.singletonList(record));
    }

    private static Object adminDelete(Req r) {
        return sData.remove(r.need("table"), r.need("id")) ? "deleted\n" : "none\n";
    }
    //***************** - admin -
}
