package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's server (its REST interface under shop/app_if/, its account, device and
 * store pages, its book file host and its app-update host), on 127.0.0.1 over the data files in
 * stubs/server/data. Each answer is computed from that data and the request; what the app reports
 * is kept for the run and can be read back ({@link #reports(String)}, GET /_server/reports).
 *
 * <p>Settings (system properties): taldaro.server.port (0 = any free port), taldaro.server.data
 * (default stubs/server/data), taldaro.server.books (default DATA/books), and the password key and
 * IV taldaro.cypher.key / taldaro.cypher.iv (or the environment variables TALDARO_CYPHER_KEY /
 * TALDARO_CYPHER_IV), the same setting the native libcypher stand-in reads. On start it sets
 * taldaro.base_url, taldaro.store_url and taldaro.update_url to its own addresses where they are
 * not set yet; these are the settings the app reads.
 */
public final class ReplacementServer {

    public static final String PORT_PROPERTY = "taldaro.server.port";
    public static final String DATA_PROPERTY = "taldaro.server.data";
    public static final String BOOKS_PROPERTY = "taldaro.server.books";
    public static final String BASE_URL_PROPERTY = "taldaro.base_url";
    public static final String STORE_URL_PROPERTY = "taldaro.store_url";
    public static final String UPDATE_URL_PROPERTY = "taldaro.update_url";

    static final String IF_SERVER = "idolebook";
    static final String API = "shop/app_if/";
    static final String V3 = API + "appV3/";
    static final String STORE = "store";
    static final String APK = "apk/";

    private static ReplacementServer running;

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool;
    private final List<String> published = new ArrayList<>();
    final String baseUrl;
    volatile ServerData data;

    private ReplacementServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        data = load();
        pool = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(port, 50, loopback);
        baseUrl = "http://127.0.0.1:" + front.getLocalPort() + "/";
        Thread acceptor = new Thread(this::accept, "replacement-server-front");
        acceptor.setDaemon(false);
        acceptor.start();
    }

    private static ServerData load() throws IOException {
        Path dataDir = Paths.get(System.getProperty(DATA_PROPERTY, "stubs/server/data")).toAbsolutePath();
        String books = System.getProperty(BOOKS_PROPERTY);
        return new ServerData(dataDir, books != null ? Paths.get(books).toAbsolutePath() : dataDir.resolve("books"));
    }

    // ---- the API tests and the start command call ----

    /** Starts the server once (a second call keeps the running one) and returns its port. */
    public static synchronized int start() throws IOException {
        if (running == null) {
            running = new ReplacementServer(Integer.getInteger(PORT_PROPERTY, 0));
            running.publish(BASE_URL_PROPERTY, running.baseUrl);
            running.publish(STORE_URL_PROPERTY, running.baseUrl + STORE);
            running.publish(UPDATE_URL_PROPERTY, running.baseUrl + APK);
        }
        return running.front.getLocalPort();
    }

    /** Stops the server and clears the address settings it set. */
    public static synchronized void stop() {
        if (running == null) return;
        try {
            running.front.close();
        } catch (IOException ignored) {
        }
        running.http.stop(0);
        running.pool.shutdownNow();
        for (String property : running.published) System.clearProperty(property);
        running = null;
    }

    /** The bound port, or -1 when the server is not running. */
    public static synchronized int port() {
        return running == null ? -1 : running.front.getLocalPort();
    }

    /** The address the app's BASE_URL is set to, ending in "/"; null when not running. */
    public static synchronized String baseUrl() {
        return running == null ? null : running.baseUrl;
    }

    /** Reloads the data files and forgets everything the app reported. */
    public static synchronized void reset() throws IOException {
        if (running != null) running.data = load();
    }

    /**
     * What the app reported, oldest first, optionally of one kind: login, login_refused, logout, device,
     * device_removed, download_done, lms_duration (one per item), lms_complete (one per item),
     * class_code. Each holds kind, time, memSno, device_id and the request's own fields.
     */
    public static synchronized List<Map<String, String>> reports(String kind) {
        return running == null ? new ArrayList<>() : running.data.reports(kind);
    }

    /** The devices registered for a member (device id to model), in the order first seen. */
    public static synchronized Map<String, String> devices(String memSno) {
        return running == null ? new LinkedHashMap<>() : running.data.devices(memSno);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement server on " + baseUrl());
        System.out.println("App settings: -D" + BASE_URL_PROPERTY + "=" + System.getProperty(BASE_URL_PROPERTY)
                + " -D" + STORE_URL_PROPERTY + "=" + System.getProperty(STORE_URL_PROPERTY)
                + " -D" + UPDATE_URL_PROPERTY + "=" + System.getProperty(UPDATE_URL_PROPERTY));
    }

    private void publish(String property, String value) {
        if (System.getProperty(property) == null) {
            System.setProperty(property, value);
            published.add(property);
        }
    }

    // ---- the front: one request per connection, with the request target made URI-safe ----

    /**
     * The JDK server refuses a request line holding characters a java.net.URI does not allow, and
     * the app sends some unencoded (bid=1001|1002). The front percent-encodes them and passes the
     * connection on to the JDK server with "Connection: close"; every reply says the same.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                if (!front.isClosed()) e.printStackTrace();
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last4 = 0;
            for (int b; (b = in.read()) != -1; ) {
                head.write(b);
                last4 = (last4 << 8) | b;
                if (last4 == 0x0d0a0d0a) break;
                if (head.size() > 65536) return;
            }
            if (head.size() == 0) return;
            String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
            StringBuilder out = new StringBuilder();
            String[] requestLine = lines[0].split(" ");
            if (requestLine.length == 3) requestLine[1] = uriSafe(requestLine[1]);
            out.append(String.join(" ", requestLine)).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (lines[i].isEmpty() || lines[i].toLowerCase(Locale.ROOT).startsWith("connection:")) continue;
                out.append(lines[i]).append("\r\n");
            }
            out.append("Connection: close\r\n\r\n");
            OutputStream toBack = back.getOutputStream();
            toBack.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            toBack.flush();
            pool.execute(() -> {
                try {
                    in.transferTo(toBack);
                } catch (IOException ignored) {
                    // the exchange ended and both sockets were closed
                }
            });
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static String uriSafe(String target) {
        String allowed = "-._~!$&'()*+,;=:@/?%";
        StringBuilder safe = new StringBuilder();
        for (char ch : target.toCharArray()) {
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || allowed.indexOf(ch) >= 0) {
                safe.append(ch);
            } else {
                safe.append(String.format("%%%02X", (int) ch & 0xff));
            }
        }
        return safe.toString();
    }

    // ---- requests ----

    /** One request: its path (no leading "/"), query and form parameters, and the caller's identity. */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Charset declared = declaredCharset(exchange.getRequestHeaders().getFirst("Content-Type"));
            parse(exchange.getRequestURI().getRawQuery(), declared);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded"))) {
                parse(new String(body, StandardCharsets.ISO_8859_1), declared);
            }
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** An identity header (device_id, m_no, ...), else a parameter of the same name. */
        String identity(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value != null && !value.isEmpty() ? value : param(name);
        }

        String memSno() {
            return identity("m_no");
        }

        String deviceId() {
            String id = identity("device_id");
            return id.isEmpty() ? param("devid") : id;
        }

        private static Charset declaredCharset(String contentType) {
            if (contentType != null) {
                for (String part : contentType.split(";")) {
                    String p = part.trim();
                    if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                        try {
                            return Charset.forName(p.substring(8).trim());
                        } catch (RuntimeException ignored) {
                            // an unknown charset: UTF-8 below
                        }
                    }
                }
            }
            return StandardCharsets.UTF_8;
        }

        private void parse(String encoded, Charset declared) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq), declared);
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1), declared);
                params.put(name, value);
            }
        }

        private static boolean isHex(char ch) {
            return Character.digit(ch, 16) >= 0;
        }

        /** Percent-decoding; the bytes are read as UTF-8 when they are valid UTF-8, else in the declared charset. */
        private static String decode(String text, Charset declared) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == '+') {
                    bytes.write(' ');
                } else if (ch == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                    bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    bytes.write(ch);
                }
            }
            try {
                return StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(bytes.toByteArray())).toString();
            } catch (CharacterCodingException e) {
                return new String(bytes.toByteArray(), declared);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            ServerData d = data;
            String path = request.path;
            if (path.startsWith(V3)) {
                api(request, d, path.substring(V3.length()));
            } else if (path.startsWith(API)) {
                shop(request, d, path.substring(API.length()));
            } else if (path.isEmpty() || path.equals(STORE)) {
                Pages.html(request, Pages.store(d, baseUrl));
            } else if (path.startsWith("books/") || path.startsWith(Pages.SHELF) || path.startsWith("img/") || path.startsWith(APK)) {
                Pages.file(request, d, baseUrl, path);
            } else if (path.equals("_server/reports")) {
                send(request, 200, "application/json; charset=utf-8",
                        new Gson().toJson(d.reports(request.param("kind"))).getBytes(StandardCharsets.UTF_8));
            } else {
                send(request, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.getResponseHeaders().set("ifserver", IF_SERVER);
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    // ---- replies ----

    /** Every reply names the server the app expects and closes its connection. */
    static void send(Request request, int status, String type, byte[] body) throws IOException {
        HttpExchange exchange = request.exchange;
        exchange.getResponseHeaders().set("ifserver", IF_SERVER);
        exchange.getResponseHeaders().set("Connection", "close");
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = request.method.equalsIgnoreCase("HEAD");
        if (head) exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) exchange.getResponseBody().write(body);
    }

    /**
     * Book-file bytes a second (0: no limit), as over a slow network: a test sets it to see a
     * download while it runs.
     */
    private static volatile long fileRate;

    public static void setFileRate(long bytesPerSecond) {
        fileRate = bytesPerSecond;
    }

    /** Like send, at the file rate when one is set. */
    static void sendFile(Request request, int status, String type, byte[] body) throws IOException {
        long rate = fileRate;
        if (rate <= 0 || body.length == 0 || request.method.equalsIgnoreCase("HEAD")) {
            send(request, status, type, body);
            return;
        }
        HttpExchange exchange = request.exchange;
        exchange.getResponseHeaders().set("ifserver", IF_SERVER);
        exchange.getResponseHeaders().set("Connection", "close");
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        int chunk = (int) Math.max(1, rate / 20);
        for (int offset = 0; offset < body.length; offset += chunk) {
            out.write(body, offset, Math.min(chunk, body.length - offset));
            out.flush();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
    }

    static void json(Request request, JsonElement body) throws IOException {
        send(request, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The {"RETURN":{processFl, errorCode, msg, value}} envelope the app's Gson classes read. */
    static void envelope(Request request, boolean success, String errorCode, String msg, JsonElement value) throws IOException {
        JsonObject inner = new JsonObject();
        inner.addProperty("processFl", success ? "S" : "E");
        inner.addProperty("errorCode", errorCode);
        inner.addProperty("msg", msg);
        inner.add("value", value);
        JsonObject outer = new JsonObject();
        outer.add("RETURN", inner);
        json(request, outer);
    }

    private static JsonObject resultCode(String code) {
        JsonObject value = new JsonObject();
        value.addProperty("resultCode", code);
        return value;
    }

    // ---- shop/app_if/: version, internet, time, notices ----

    private void shop(Request request, ServerData d, String name) throws IOException {
        switch (name) {
            case "version_chk.php": {
                JsonElement version = d.settings.getAsJsonObject("app_version").get(request.param("type"));
                if (version == null) {
                    send(request, 404, "text/plain; charset=utf-8", ("no version for type " + request.param("type")).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(request, 200, "text/plain; charset=utf-8", version.getAsString().getBytes(StandardCharsets.UTF_8));
                }
                break;
            }
            case "internet_status.php":
                send(request, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
                break;
            case "time_check.php": {
                // The app's clock (UTC) against the server's (the host's, plus clock_offset_seconds), within the tolerance of the settings.
                boolean valid = false;
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    long appTime = format.parse(request.param("utime")).getTime();
                    long tolerance = d.settings.get("time_tolerance_seconds").getAsLong() * 1000L;
                    long offset = d.settings.has("clock_offset_seconds") ? d.settings.get("clock_offset_seconds").getAsLong() * 1000L : 0L;
                    valid = Math.abs(System.currentTimeMillis() + offset - appTime) <= tolerance;
                } catch (ParseException ignored) {
                    // no time or an unreadable one is not a valid time
                }
                JsonObject body = new JsonObject();
                body.addProperty("utime", valid);
                json(request, body);
                break;
            }
            case "season_info.php": {
                // A bare array of the notices of the requested mode.
                JsonArray notices = new JsonArray();
                for (JsonElement ad : d.ads) {
                    JsonObject notice = ad.getAsJsonObject().deepCopy();
                    if (!ServerData.str(notice, "mode").equals(request.param("mode"))) continue;
                    notice.remove("mode");
                    notices.add(notice);
                }
                json(request, notices);
                break;
            }
            default:
                send(request, 404, "text/plain; charset=utf-8", ("not found: " + request.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- shop/app_if/appV3/ ----

    private void api(Request request, ServerData d, String name) throws IOException {
        JsonObject user = d.userByMemSno(request.memSno());
        String memSno = user == null ? "" : ServerData.str(user, "memSno");
        String deviceId = request.deviceId();
        switch (name) {
            case "login.php":
                login(request, d);
                break;
            case "logout.php":
                if (user == null) {
                    envelope(request, false, "888", "not logged in", resultCode("888"));
                } else {
                    d.report("logout", memSno, deviceId);
                    envelope(request, true, "0", "logged out", resultCode("100"));
                }
                break;
            case "if_memberinfo.php": {
                JsonObject value = new JsonObject();
                value.addProperty("user_img", user == null ? "" : ServerData.absolute(baseUrl, ServerData.str(user, "user_img")));
                envelope(request, user != null, user == null ? "555" : "0", user == null ? "no member" : "", value);
                break;
            }
            case "lms_request_classcd.php": {
                JsonArray codes = new JsonArray();
                for (String code : d.classCodes(user)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("classcd", code);
                    codes.add(item);
                }
                if (user == null) {
                    envelope(request, false, "555", "no member", codes);
                } else {
                    d.report("class_code", memSno, deviceId, "classcd", String.join("|", d.classCodes(user)));
                    envelope(request, true, "0", "", codes);
                }
                break;
            }
            case "category_list.php": {
                if (!request.param("gettype").equalsIgnoreCase("all")) {
                    envelope(request, false, "999", "unknown gettype", new JsonArray());
                    break;
                }
                HashSet<String> classCodes = new HashSet<>(Arrays.asList(request.param("classcd").split("\\|")));
                envelope(request, true, "0", "", d.categoryTree(d.categories, classCodes, baseUrl));
                break;
            }
            case "contents_list.php":
                contents(request, d, user, deviceId);
                break;
            case "contents_search.php": {
                String keyword = request.param("keyword").trim().toLowerCase(Locale.ROOT);
                if (keyword.isEmpty()) {
                    envelope(request, false, "888", "no keyword", new JsonArray());
                    break;
                }
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject book : d.allBooks()) {
                    if (ServerData.str(book, "goodsnm").toLowerCase(Locale.ROOT).contains(keyword)) found.add(book);
                }
                envelope(request, true, "0", "", d.booksFor(d.sorted(found), user, deviceId, baseUrl));
                break;
            }
            case "device_info.php":
                device(request, d, user);
                break;
            case "down_complete.php": {
                String bid = request.param("bid");
                if (d.book(bid) == null) {
                    envelope(request, false, "777", "no product " + bid, resultCode("777"));
                    break;
                }
                d.report("download_done", memSno, deviceId, "bid", bid, "salestype", request.param("salestype"),
                        "ccode", request.param("ccode"));
                envelope(request, true, "0", "", resultCode("100"));
                break;
            }
            case "lms_response_data.php":
            case "lms_response_complete_data.php":
                lms(request, d, user, deviceId, name.equals("lms_response_complete_data.php"));
                break;
            case "login_okview.php":
                Pages.html(request, Pages.account(d, baseUrl, user));
                break;
            case "app_device.php":
                if (user != null && !request.param("remove").isEmpty()) d.removeDevice(user, request.param("remove"));
                Pages.html(request, Pages.devices(d, baseUrl, user, deviceId));
                break;
            case "certificate.php":
                if (user == null) {
                    send(request, 404, "text/plain; charset=utf-8", "no member".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(request, 200, "application/pdf", Pages.certificate(d, user, baseUrl));
                }
                break;
            default:
                send(request, 404, "text/plain; charset=utf-8", ("not found: " + request.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Checks the id and the password the app encrypted with the shared key and IV. */
    private void login(Request request, ServerData d) throws IOException {
        String id = request.param("id");
        String encrypted = request.param("password");
        if (id.isEmpty() || encrypted.isEmpty()) {
            envelope(request, false, "888", "id and password are required", resultCode("888"));
            return;
        }
        JsonObject user = d.userById(id);
        String password = decryptPassword(encrypted);
        if (user == null || password == null || !password.equals(ServerData.str(user, "password"))) {
            d.report("login_refused", user == null ? "" : ServerData.str(user, "memSno"), request.param("device_id"), "id", id);
            envelope(request, false, "999", "The id or the password is not correct.", resultCode("999"));
            return;
        }
        String memSno = ServerData.str(user, "memSno");
        String deviceId = request.param("device_id");
        boolean registered = !deviceId.isEmpty() && d.registerDevice(user, deviceId, request.param("device_model"));
        d.report("login", memSno, deviceId, "id", id, "os", request.param("os"),
                "device_model", request.param("device_model"), "device_registered", String.valueOf(registered));
        JsonObject value = resultCode("100");
        value.addProperty("loginid", ServerData.str(user, "loginid"));
        value.addProperty("monthlyAuth", ServerData.str(user, "monthlyAuth"));
        value.addProperty("memSno", memSno);
        value.addProperty("learningInfo", ServerData.str(user, "learningInfo"));
        envelope(request, true, "0", "", value);
    }

    static String setting(String property, String variable) {
        String value = System.getProperty(property);
        return value != null ? value : System.getenv(variable);
    }

    /** AES/CBC with PKCS#5 padding, which for AES's 16-byte blocks is the app's PKCS#7; null when it fails. */
    static String decryptPassword(String encoded) {
        String key = setting("taldaro.cypher.key", "TALDARO_CYPHER_KEY");
        String iv = setting("taldaro.cypher.iv", "TALDARO_CYPHER_IV");
        if (key == null || iv == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // A form-decoded "+" may arrive as a space; Base64 has no spaces.
            byte[] bytes = Base64.getMimeDecoder().decode(encoded.replace(' ', '+'));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** contents_list.php: by bid list ("|"-joined), or by gettype all (with category), order, sample. */
    private void contents(Request request, ServerData d, JsonObject user, String deviceId) throws IOException {
        String bids = request.param("bid");
        String gettype = request.param("gettype");
        List<JsonObject> list = new ArrayList<>();
        if (!bids.isEmpty()) {
            for (String bid : bids.split("\\|")) {
                JsonObject book = d.book(bid.trim());
                if (book != null) list.add(book);
            }
            if (list.isEmpty()) {
                envelope(request, false, "777", "no product information", new JsonArray());
                return;
            }
        } else if (gettype.equalsIgnoreCase("all")) {
            list = d.booksInCategory(request.param("category"));
        } else if (gettype.equalsIgnoreCase("order")) {
            if (user == null) {
                envelope(request, false, "555", "no order information", new JsonArray());
                return;
            }
            list = d.ownedBooks(user);
        } else if (gettype.equalsIgnoreCase("sample")) {
            for (JsonObject book : d.allBooks()) {
                if (ServerData.Book.SAMPLE.equals(ServerData.str(book, "sale_type"))) list.add(book);
            }
            list = d.sorted(list);
        } else {
            envelope(request, false, "888", "bid or gettype is required", new JsonArray());
            return;
        }
        envelope(request, true, "0", "", d.booksFor(list, user, deviceId, baseUrl));
    }

    /** device_info.php: registers the device for the member up to the member's device limit. */
    private void device(Request request, ServerData d, JsonObject user) throws IOException {
        String deviceId = request.param("devid");
        if (deviceId.isEmpty()) {
            envelope(request, false, "888", "devid is required", resultCode("888"));
        } else if (user == null) {
            // Sample books need no member; anything else does.
            boolean sample = ServerData.Book.SAMPLE.equals(request.param("salestype"));
            envelope(request, sample, sample ? "0" : "555", sample ? "" : "no member", resultCode(sample ? "100" : "555"));
        } else if (d.registerDevice(user, deviceId, request.param("devmn"))) {
            envelope(request, true, "0", "", resultCode("100"));
        } else {
            envelope(request, false, "777", "device limit of " + d.deviceLimit(user) + " reached", resultCode("777"));
        }
    }

    /** lms_response_data.php (time per book and type) and lms_response_complete_data.php (flags). */
    private void lms(Request request, ServerData d, JsonObject user, String deviceId, boolean complete) throws IOException {
        if (user == null) {
            envelope(request, false, "555", "no member", resultCode("555"));
            return;
        }
        String memSno = ServerData.str(user, "memSno");
        JsonArray items;
        try {
            items = JsonParser.parseString(request.param("data")).getAsJsonObject().getAsJsonArray("items");
        } catch (RuntimeException e) {
            items = null;
        }
        if (items == null) {
            envelope(request, false, "999", "data is not readable", resultCode("999"));
            return;
        }
        String version = ServerData.str(JsonParser.parseString(request.param("data")).getAsJsonObject(), "ver");
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String bid = ServerData.str(item, "bid");
            if (complete) {
                d.addComplete(memSno, bid, ServerData.str(item, "viewNfChk"), ServerData.str(item, "answerChk"));
                d.report("lms_complete", memSno, deviceId, "ver", version, "bid", bid,
                        "viewNfChk", ServerData.str(item, "viewNfChk"), "answerChk", ServerData.str(item, "answerChk"));
            } else {
                d.addDuration(memSno, bid, ServerData.str(item, "type"), ServerData.number(ServerData.str(item, "usingTime")));
                d.report("lms_duration", memSno, deviceId, "ver", version, "bid", bid,
                        "type", ServerData.str(item, "type"), "usingTime", ServerData.str(item, "usingTime"));
            }
        }
        envelope(request, true, "0", "", resultCode("100"));
    }
}
