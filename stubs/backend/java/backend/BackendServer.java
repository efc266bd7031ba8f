// Backend replacement (stubs/): a small in-memory stand-in for the app's server, for running and testing the app here.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/**
 * HTTP server answering the app's API (see {@code com.mirafen.angel.network.ApiService} and
 * {@code UploadService}) from in-memory state loaded from the classpath resource "/backend-seed.json".
 * All state is static (one backend per class loader) and guarded by the class monitor.
 */
public final class BackendServer {
    public static final String SUCCESS = "200";
    public static final String FAILURE = "500";
    public static final int PAGE_SIZE = 5;
    public static final int CODE_REGISTER = 1, CODE_RESET_PASSWORD = 2, CODE_LOGIN = 3;

    static final String MSG_ILLEGAL = "非法请求", MSG_TOKEN = "登录已失效，请重新登录", MSG_LOGIN = "手机号或密码错误",
            MSG_CODE = "验证码错误", MSG_UNREGISTERED = "该手机号未注册", MSG_REGISTERED = "该手机号已注册",
            MSG_STATION = "请选择服务站", MSG_INCOMPLETE = "信息不完整", MSG_KIND = "请选择问题类型", MSG_CONTENT = "请输入内容",
            MSG_NO_ORDER = "订单不存在", MSG_STATUS = "订单状态已变更", MSG_IMEI = "设备不匹配，请扫描老人设备上的二维码",
            MSG_UPLOAD = "上传失败";

    /** A registered caregiver. */
    public static class Member {
        public long memberId;
        public String mobile, password, username, idcard, image, token;
        public int resident;
    }

    public static class Station {
        public int id;
        public String siteName;
    }

    /** A service order; orderStatus 1 pending, 2 doing (signed in), 3 done, 4 other/closed. */
    public static class Order {
        public int id, oldAge, oldSex, orderStatus;
        public String orderId, oldName, oldPhone, oldAddress, imei, orderTypeName, orderTypesName, orderSourceName,
                appealText, serviceTime, serviceStartTime, serviceEndTime, processingRecords;
        public List<String> orderImage = new ArrayList<>(), orderVoice = new ArrayList<>();
        public double processingStar;
    }

    public static class Suggestion {
        public long memberId;
        public int isServiceProblem, isSoftwareProblem;
        public String content;
    }

    /** The shape of backend-seed.json. */
    static class Seed {
        String rsaPrivateKey;
        List<Member> members;
        List<Station> stations;
        List<Order> orders;
        Map<String, String> aboutUs;
        Map<String, String> aboutAngel;
    }

    /** Thrown by request parsing/validation; answered as a FAILURE with its message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String message) { super(message, null, false, false); }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static BackendServer instance;
    private static Seed seed;
    private static PrivateKey privateKey;
    private static final Map<String, Member> members = new LinkedHashMap<>(); // by mobile
    private static final Map<Integer, Order> orders = new LinkedHashMap<>();   // by id, ascending
    private static final Map<String, String> codes = new HashMap<>();        // "mobile#type" -> valid code
    private static final Map<String, String> sentCodes = new HashMap<>();    // "mobile#type" -> last sent
    private static final List<Suggestion> suggestionList = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int fileSeq;

    private final int port;

    private BackendServer(int port) { this.port = port; }

    // ---------------------------------------------------------------- public API

    /** Starts the backend once (per class loader) on 127.0.0.1:${backend.port:-18080}; returns the running instance. */
    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        if (seed == null) reset();
        int port = Integer.parseInt(System.getProperty("backend.port", "18080"));
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }));
            instance = new BackendServer(http.getAddress().getPort());
            http.createContext("/", ex -> instance.serve(ex));
            // started from a daemon thread so that the dispatcher thread is a daemon too: the backend never keeps
            // a test JVM alive (main() waits on its own)
            Thread starter = new Thread(http::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return instance;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException("backend cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** Reloads all state (members, codes, orders, suggestions, files) from the seed. */
    public static synchronized void reset() {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
        if (in == null) throw new IllegalStateException("/backend-seed.json is not on the classpath");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
            privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(seed.rsaPrivateKey)));
        } catch (Exception e) {
            throw new IllegalStateException("bad backend seed", e);
        }
        members.clear();
        for (Member m : seed.members) members.put(m.mobile, m);
        orders.clear();
        for (Order o : seed.orders) {
            if (o.orderImage == null) o.orderImage = new ArrayList<>();
            if (o.orderVoice == null) o.orderVoice = new ArrayList<>();
            orders.put(o.id, o);
        }
        codes.clear();
        sentCodes.clear();
        suggestionList.clear();
        files.clear();
        fileSeq = 0;
    }

    /** The last verify code sent to that mobile for that type (1 register, 2 reset password, 3 code login), or null. */
    public static synchronized String lastCode(String mobile, int type) {
        return sentCodes.get(mobile + "#" + type);
    }

    /** The stored suggestions (a copy of the list; the elements are the live objects). */
    public static synchronized List<Suggestion> suggestions() {
        return new ArrayList<>(suggestionList);
    }

    /** The live member with that mobile (password is the uppercase MD5, image the avatar URL), or null. */
    public static synchronized Member member(String mobile) {
        return members.get(mobile);
    }

    /** The live order with that id, or null. */
    public static synchronized Order order(int id) {
        return orders.get(id);
    }

    /** The stored bytes of an uploaded file (name as in the URL after /files/), or null. */
    public static synchronized byte[] file(String name) {
        return files.get(name);
    }

    public int port() { return port; }

    /** "http://127.0.0.1:PORT/" */
    public String url() { return "http://127.0.0.1:" + port + "/"; }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start();
        System.out.println("Backend replacement listening on " + s.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            String method = ex.getRequestMethod();
            if (path.startsWith("files/")) {
                if (!"GET".equals(method) && !"HEAD".equals(method)) { send(ex, 405, "text/plain", new byte[0]); return; }
                String name = path.substring("files/".length());
                byte[] data = file(name);
                if (data == null) send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(name), data);
                return;
            }
            boolean get = "member/stations".equals(path);
            if (!ROUTES.contains(path)) { send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8)); return; }
            if (!method.equals(get ? "GET" : "POST")) { send(ex, 405, "text/plain", new byte[0]); return; }
            byte[] body = readAll(ex.getRequestBody());
            JsonObject out;
            try {
                if ("file/upload".equals(path)) {
                    out = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                } else {
                    JsonObject req = parse(body);
                    synchronized (BackendServer.class) { out = dispatch(path, req); }
                }
            } catch (Fail f) {
                out = result(FAILURE, f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static final List<String> ROUTES = java.util.Arrays.asList("member/login", "member/verifyLogin",
            "member/sendVerifyCode", "member/register", "member/stations", "member/resetPassword", "member/userInfo",
            "member/modifyImage", "common/aboutUs", "common/aboutAngel", "common/suggestion", "order/list",
            "order/detail", "order/signIn", "order/handle", "file/upload");

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".amr")) return "audio/amr";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** An empty body counts as {}; anything that is not one JSON object is an illegal request. */
    private static JsonObject parse(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through
        }
        throw new Fail(MSG_ILLEGAL);
    }

    private static JsonObject result(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok() { return result(SUCCESS, "成功"); }

    private static JsonElement field(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new Fail(MSG_ILLEGAL);
        return e;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e == null ? null : e.getAsString();
    }

    private static long lng(JsonObject o, String name, long def) {
        JsonElement e = field(o, name);
        try {
            return e == null || e.getAsString().trim().isEmpty() ? def : e.getAsNumber().longValue();
        } catch (RuntimeException x) {
            throw new Fail(MSG_ILLEGAL);
        }
    }

    private static int num(JsonObject o, String name, int def) { return (int) lng(o, name, def); }

    private static double dbl(JsonObject o, String name) {
        JsonElement e = field(o, name);
        try {
            return e == null || e.getAsString().trim().isEmpty() ? 0 : e.getAsDouble();
        } catch (RuntimeException x) {
            throw new Fail(MSG_ILLEGAL);
        }
    }

    private static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return list;
        if (!e.isJsonArray()) throw new Fail(MSG_ILLEGAL);
        for (JsonElement x : e.getAsJsonArray()) {
            if (x == null || !x.isJsonPrimitive()) throw new Fail(MSG_ILLEGAL);
            list.add(x.getAsString());
        }
        return list;
    }

    private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()); }

    // ---------------------------------------------------------------- endpoints

    private JsonObject dispatch(String path, JsonObject req) {
        switch (path) {
            case "member/login": {
                Member m = members.get(str(req, "mobile"));
                String password = str(req, "password");
                if (m == null || empty(password) || !password.equalsIgnoreCase(m.password)) throw new Fail(MSG_LOGIN);
                return login(m);
            }
            case "member/verifyLogin": {
                String mobile = str(req, "mobile");
                checkCode(mobile, CODE_LOGIN, str(req, "validateCode"));
                Member m = members.get(mobile);
                if (m == null) throw new Fail(MSG_UNREGISTERED);
                consumeCode(mobile, CODE_LOGIN);
                return login(m);
            }
            case "member/sendVerifyCode": return sendVerifyCode(req);
            case "member/register": return register(req);
            case "member/stations": {
                JsonObject out = ok();
                JsonArray list = new JsonArray();
                for (Station s : seed.stations) list.add(GSON.toJsonTree(s));
                out.add("list", list);
                return out;
            }
            case "member/resetPassword": {
                String mobile = str(req, "mobile"), password = str(req, "password");
                checkCode(mobile, CODE_RESET_PASSWORD, str(req, "validateCode"));
                if (members.get(mobile) == null) throw new Fail(MSG_CODE);
                if (empty(password)) throw new Fail(MSG_INCOMPLETE);
                members.get(mobile).password = password.trim().toUpperCase(Locale.ROOT);
                consumeCode(mobile, CODE_RESET_PASSWORD);
                return ok();
            }
            case "common/aboutUs": return withObject(GSON.toJsonTree(seed.aboutUs));
            case "common/aboutAngel": return withObject(GSON.toJsonTree(seed.aboutAngel));
            default:
                break;
        }
        Member me = authenticate(req);
        switch (path) {
            case "member/userInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("userName", me.username);
                o.addProperty("image", me.image == null ? "" : me.image);
                return withObject(o);
            }
            case "member/modifyImage": {
                String image = str(req, "image");
                if (empty(image)) throw new Fail(MSG_INCOMPLETE);
                me.image = image.trim();
                return ok();
            }
            case "common/suggestion": {
                Suggestion s = new Suggestion();
                s.memberId = me.memberId;
                s.isServiceProblem = num(req, "isServiceProblem", 0);
                s.isSoftwareProblem = num(req, "isSoftwareProblem", 0);
                s.content = str(req, "content");
                if ((s.isServiceProblem == 1) == (s.isSoftwareProblem == 1)) throw new Fail(MSG_KIND);
                if (empty(s.content)) throw new Fail(MSG_CONTENT);
                suggestionList.add(s);
                return ok();
            }
            case "order/list": return orderList(req);
            case "order/detail": return withObject(detail(findOrder(req)));
            case "order/signIn": {
                Order o = findOrder(req);
                if (o.orderStatus != 1) throw new Fail(MSG_STATUS);
                String imei = str(req, "imei");
                if (imei == null || o.imei == null || !imei.trim().equals(o.imei.toLowerCase(Locale.ROOT))) throw new Fail(MSG_IMEI);
                o.orderStatus = 2;
                o.serviceStartTime = now();
                return ok();
            }
            case "order/handle": {
                Order o = findOrder(req);
                if (o.orderStatus != 2) throw new Fail(MSG_STATUS);
                List<String> images = strings(req, "orderImage"), voices = strings(req, "orderVoice");
                String records = str(req, "processingRecords");
                double star = dbl(req, "processingStar");
                o.orderStatus = 3;
                o.serviceEndTime = now();
                o.processingRecords = records;
                o.orderImage = images;
                o.orderVoice = voices;
                o.processingStar = star;
                return ok();
            }
            default:
                throw new IllegalStateException(path);
        }
    }

    private static JsonObject withObject(JsonElement object) {
        JsonObject out = ok();
        out.add("object", object);
        return out;
    }

    private static JsonObject login(Member m) {
        m.token = UUID.randomUUID().toString();
        JsonObject o = new JsonObject();
        o.addProperty("memberId", m.memberId);
        o.addProperty("token", m.token);
        return withObject(o);
    }

    private static Member authenticate(JsonObject req) {
        long id = lng(req, "memberId", -1);
        String token = str(req, "token");
        for (Member m : members.values()) {
            if (m.memberId == id && m.token != null && m.token.equals(token)) return m;
        }
        throw new Fail(MSG_TOKEN);
    }

    /** Fails with 验证码错误 unless code is the current (mobile, type) code. */
    private static void checkCode(String mobile, int type, String code) {
        String valid = codes.get(mobile + "#" + type);
        if (mobile == null || valid == null || code == null || !valid.equals(code.trim())) throw new Fail(MSG_CODE);
    }

    private static void consumeCode(String mobile, int type) { codes.remove(mobile + "#" + type); }

    private JsonObject sendVerifyCode(JsonObject req) {
        String mobile = str(req, "mobile"), ciphertext = str(req, "ciphertext");
        int type = num(req, "validateType", 0);
        if (empty(mobile) || empty(ciphertext)) throw new Fail(MSG_ILLEGAL);
        String plain;
        try {
            String b64 = ciphertext.replace("%2B", "+").replace("%20", " ")
                    .replace(' ', '+').replace("\r", "").replace("\n", ""); // a space can only be a form-decoded '+'
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(MSG_ILLEGAL);
        }
        if (!plain.equals(mobile + ":" + type)) throw new Fail(MSG_ILLEGAL);
        boolean registered = members.containsKey(mobile);
        if (type == CODE_REGISTER) {
            if (registered) throw new Fail(MSG_REGISTERED);
        } else if (type == CODE_RESET_PASSWORD || type == CODE_LOGIN) {
            if (!registered) throw new Fail(MSG_UNREGISTERED);
        } else {
            throw new Fail(MSG_ILLEGAL);
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        codes.put(mobile + "#" + type, code);
        sentCodes.put(mobile + "#" + type, code);
        System.out.println("[SMS] to " + mobile + " (type " + type + "): " + code);
        return ok();
    }

    private JsonObject register(JsonObject req) {
        String mobile = str(req, "mobile");
        checkCode(mobile, CODE_REGISTER, str(req, "validateCode"));
        if (members.containsKey(mobile)) throw new Fail(MSG_REGISTERED);
        int resident = num(req, "resident", -1);
        boolean station = false;
        for (Station s : seed.stations) station |= s.id == resident;
        if (!station) throw new Fail(MSG_STATION);
        String password = str(req, "password"), username = str(req, "username"), idcard = str(req, "idcard");
        if (empty(password) || empty(username) || empty(idcard)) throw new Fail(MSG_INCOMPLETE);
        Member m = new Member();
        for (Member x : members.values()) m.memberId = Math.max(m.memberId, x.memberId);
        m.memberId++;
        m.mobile = mobile;
        m.password = password.trim().toUpperCase(Locale.ROOT);
        m.username = username.trim();
        m.idcard = idcard.trim();
        String image = str(req, "image");
        m.image = image == null ? "" : image.trim();
        m.resident = resident;
        members.put(mobile, m);
        consumeCode(mobile, CODE_REGISTER);
        return ok();
    }

    private static Order findOrder(JsonObject req) {
        Order o = orders.get(num(req, "id", -1));
        if (o == null) throw new Fail(MSG_NO_ORDER);
        return o;
    }

    private static boolean contains(String field, String key) { return field != null && field.contains(key); }

    private JsonObject orderList(JsonObject req) {
        int status = num(req, "orderStatus", -1), page = Math.max(1, num(req, "pageNum", 1));
        String key = str(req, "searchKey");
        key = key == null ? "" : key.trim();
        List<Order> matching = new ArrayList<>();
        int pending = 0, doing = 0;
        for (Order o : orders.values()) { // ids ascending: the seed is sorted and new orders are never added
            if (o.orderStatus == 1) pending++;
            if (o.orderStatus == 2) doing++;
            if (status != -1 && o.orderStatus != status) continue;
            if (!key.isEmpty() && !(contains(o.oldName, key) || contains(o.oldPhone, key) || contains(o.oldAddress, key)
                    || contains(o.orderId, key) || contains(o.orderTypeName, key) || contains(o.orderTypesName, key))) continue;
            matching.add(o);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            list.add(pick(GSON.toJsonTree(matching.get(i)).getAsJsonObject(), LIST_FIELDS));
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("viewPendingCount", pending);
        counts.addProperty("viewDoingCount", doing);
        JsonObject out = withObject(counts);
        out.add("list", list);
        out.addProperty("rows", PAGE_SIZE);
        out.addProperty("total", matching.size());
        return out;
    }

    private static final String[] LIST_FIELDS = {"id", "oldName", "orderTypeName", "orderStatus", "serviceTime",
            "oldAddress", "imei", "oldPhone", "orderTypesName"};
    private static final String[] DETAIL_FIELDS = {"id", "oldImei", "orderId", "serviceTime", "serviceStartTime",
            "serviceEndTime", "oldPhone", "orderTypeName", "orderSourceName", "oldName", "oldAge", "oldSex", "appealText",
            "processingRecords", "orderStatus", "orderImage", "orderVoice", "processingStar", "orderTypesName"};

    /** The named members of all, in that order (absent/null ones left out). */
    private static JsonObject pick(JsonObject all, String[] names) {
        JsonObject j = new JsonObject();
        for (String n : names) if (all.has(n)) j.add(n, all.get(n));
        return j;
    }

    private static JsonObject detail(Order o) {
        JsonObject all = GSON.toJsonTree(o).getAsJsonObject();
        all.add("oldImei", all.get("imei"));
        if (o.processingStar == Math.rint(o.processingStar)) all.addProperty("processingStar", (long) o.processingStar);
        return pick(all, DETAIL_FIELDS);
    }

    // ---------------------------------------------------------------- file upload (multipart/form-data)

    private JsonObject upload(String contentType, byte[] body) {
        String boundary = null;
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
            }
        }
        if (empty(boundary)) throw new Fail(MSG_UPLOAD);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headersEnd = indexOf(body, crlf2, start);
            if (headersEnd < 0) break;
            byte[] next = new byte[delimiter.length + 2];
            next[0] = '\r';
            next[1] = '\n';
            System.arraycopy(delimiter, 0, next, 2, delimiter.length);
            int end = indexOf(body, next, headersEnd + 4);
            if (end < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = null, filename = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                name = param(line, "name");
                filename = param(line, "filename");
            }
            if ("image".equals(name) && filename != null && end > headersEnd + 4) {
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
                String stored;
                synchronized (BackendServer.class) {
                    stored = (++fileSeq) + "-" + safeName(filename);
                    files.put(stored, data);
                }
                return result(SUCCESS, url() + "files/" + stored);
            }
            at = end + 2;
        }
        throw new Fail(MSG_UPLOAD);
    }

    /** The value of {@code key="..."} (or unquoted) in a Content-Disposition line, or null. */
    private static String param(String line, String key) {
        for (String p : line.substring(line.indexOf(':') + 1).split(";")) {
            p = p.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    /** The base name of an uploaded file, with anything but [A-Za-z0-9._-] made '_' so it is URL-safe. */
    private static String safeName(String filename) {
        String base = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        return base.isEmpty() || base.matches("\\.+") ? "file" : base;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
