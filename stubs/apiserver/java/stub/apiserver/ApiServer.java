// Replacement for the app's API server, written from the app's calls (ApiService,
// RemoteDataSource, DataRepository): a small HTTP server on 127.0.0.1 over the JDK's
// com.sun.net.httpserver and Gson. Every endpoint answers the JSON of its declared return type
// directly (no envelope); errors answer {"code": <int>, "desc": "<message>"} with HTTP 400
// (business), 401 (missing or invalid access token) or 404 (unknown). A form body's fields
// (reset_pass) are read as parameters. Issued SMS codes are printed to System.out, as a stand-in
// for the SMS gateway.
package stub.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ApiServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Map<String, Function<Store.Req, Object>> routes = new HashMap<>();

    private ApiServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
        Store s = store;
        // accounts and tokens
        get("authorization", s::refresh);
        post("login", s::login);
        post("register", s::register);
        post("login_qq", s::thirdParty);
        post("login_qq_web", s::thirdParty);
        post("login_wechat", s::thirdParty);
        get("phone_verify_code", s::sendSmsCode);
        get("user_check", s::checkUser);
        post("get_auth_code", s::authCode);
        post("change_pass", s::changePassword);
        post("reset_pass", s::resetPassword);
        post("bind_phone", s::bindPhone);
        get("get_user_othersite", s::otherSites);
        get("user", r -> s.userJson(r.user()));
        post("edit_user", s::editUser);
        post("update_avatar", this::uploadAvatar);
        // books, store front, search
        get("book", s::getBook);
        get("book_index", s::bookIndex);
        get("chapter", s::getChapter);
        post("book_chapters_by_ids", s::chaptersByIds);
        get("get_cost_chapters", s::costChapters);
        get("search_book", s::search);
        get("hot_search", s::hotWords);
        get("rank_types", s::rankTypes);
        get("rank_list", s::rankList);
        get("author_book", s::authorBooks);
        get("book_tjs", s::relatedBooks);
        get("get_tjs", s::tjList);
        get("book_recommends", s::bookRecommends);
        get("book_like", s::bookLikes);
        get("bookshelf_push", s::bookshelfPush);
        get("main_banners", s::banners);
        get("main_navigation", r -> s.withUrls(s.seed.navigations, "icon", "url"));
        get("main_recommends", s::sections);
        get("v2/get_choiceness_list", s::choicenessList);
        get("get_choiceness_by_book", s::choicenessByBook);
        get("query_freelimit", s::limitedFree);
        get("splash", s::splash);
        get("get_daily_tips", s::dailyTips);
        get("get_apk_version", s::update);
        // shelf, read logs, comments, votes
        post("bookshelf_sync", s::syncShelf);
        post("save_read_log", s::saveReadLog);
        get("get_read_log", s::readLog);
        get("comment_list", s::comments);
        get("comment_count", s::commentCount);
        post("comment", s::postComment);
        get("comment_vote", s::likeComment);
        post("vote", s::vote);
        // balance, subscriptions, rewards, records
        get("surplus", s::surplus);
        post("subscribe", s::subscribe);
        get("subscribe_info", s::subscribeInfo);
        get("check_subscribe_type", s::checkSubscribeType);
        get("cost_book_list", s::subscribeRecords);
        get("cost_list", s::costDetails);
        post("reward", s::reward);
        get("reward_list", s::rewards);
        get("package_list", s::packages);
        // coupons, welfare, sign-in, reports
        get("my_coupons", s::coupons);
        get("valid_coupons", s::events);
        get("take_coupon", s::takeCoupon);
        get("task/daily_welfare", s::dailyWelfare);
        get("task/user_task_count", s::taskCount);
        post("task/user_receive_welfare", s::receiveWelfare);
        post("task/reading", s::reportReading);
        post("task/activation", s::activation);
        post("register_xm_push_id", s::pushId);
        post("communal_action", s::communal);
        get("signin", s::signIn);
        // payment orders: created, never paid
        post("order", s::createOrder);
        get("order_list", s::orderList);
        get("get_alipay_config", s::alipayConfig);
        get("get_ipaynow_config", s::ipaynowConfig);
        get("wechat_order", s::wechatOrder);
    }

    private void get(String path, Function<Store.Req, Object> f) { routes.put("GET " + path, f); }

    private void post(String path, Function<Store.Req, Object> f) { routes.put("POST " + path, f); }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static ApiServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            });
            ApiServer server = new ApiServer(http, pool, Store.load());
            server.store.baseUrl = server.baseUrl();
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The SMS code last issued for a phone and not used yet (the same one printed), or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSmsCode(phone);
        }
    }

    /**
     * Sets an account's coin balance, as seed data does: for tests that need a balance on a
     * fresh account. No endpoint reaches it, so nothing in the app tops up a balance.
     */
    public void setCoins(String phone, int coin) {
        synchronized (store) {
            store.byPhone(phone).coin = coin;
        }
    }

    /**
     * Adds copies of a book under new ids (the book's id times 100, plus 1 to copies), as seed
     * data does: for tests that need more books than the seed has. No endpoint reaches it.
     */
    public void copyBook(int bookId, int copies) {
        synchronized (store) {
            for (int i = 1; i <= copies; i++) {
                Store.Book copy = Store.GSON.fromJson(Store.GSON.toJson(store.books.get(bookId)), Store.Book.class);
                copy.id = bookId * 100 + i;
                store.books.put(copy.id, copy);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("API server stub listening at " + server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = readAll(in);
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (method.equals("GET") && path.startsWith("img/")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                int w = clamp(q.get("w"), 300), h = clamp(q.get("h"), 400);
                send(ex, 200, "image/png", png(w, h, path.hashCode()));
                return;
            }
            if (method.equals("GET") && path.equals("page/about")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>关于</title></head>"
                        + "<body><h3>示例阅读</h3><p>每日签到、阅读满10分钟即可领取书券。</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            synchronized (store) {
                if (method.equals("GET") && path.startsWith("avatar/") && store.uploads.containsKey(path)) {
                    Store.Upload u = store.uploads.get(path);
                    send(ex, 200, u.type, u.bytes);
                    return;
                }
                Function<Store.Req, Object> route = routes.get(method + " " + path);
                if (route == null) throw new Store.ApiError(404, 10404, "接口不存在: " + method + " /" + path);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    query.putAll(query(new String(body, StandardCharsets.UTF_8)));
                }
                Store.Req req = new Store.Req(query, body, type, store.accountFor(token));
                out = route.apply(req);
            }
            send(ex, 200, "application/json; charset=utf-8", Store.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Store.ApiError e) {
            sendError(ex, e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(ex, 500, 10500, "服务器内部错误: " + e);
        }
    }

    private static void sendError(HttpExchange ex, int status, int code, String desc) throws IOException {
        send(ex, status, "application/json; charset=utf-8",
                Store.GSON.toJson(Store.obj("code", code, "desc", desc)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                throw Store.bad(10400, "无效的查询参数: " + pair);
            }
        }
        return q;
    }

    private static int clamp(String v, int def) {
        try {
            return v == null ? def : Math.max(1, Math.min(1200, Integer.parseInt(v)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** update_avatar: the multipart part named "file". */
    private Object uploadAvatar(Store.Req r) {
        Store.Account u = r.user();
        String type = r.contentType == null ? "" : r.contentType;
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || b < 0) throw Store.bad(10400, "应为multipart/form-data请求");
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.matches("(?is).*content-disposition:[^\\r\\n]*\\bname=\"file\".*")) {
                int from = headersEnd + 4, to = next - 2;
                byte[] file = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, file, 0, file.length);
                return store.uploadAvatar(u, file);
            }
            start = next;
        }
        throw Store.bad(10010, "请选择头像图片");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static final int[] COLORS = {0x5B8FF9, 0x61DDAA, 0xF6BD16, 0xE8684A, 0x6DC8EC, 0x9270CA, 0xFF9D4D, 0x269A99};

    /** A plain PNG for the seed's image URLs (covers, banners, icons): one colour with a darker band. */
    static byte[] png(int w, int h, int seed) {
        int rgb = COLORS[Math.floorMod(seed, COLORS.length)];
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            double shade = y > h * 2 / 3 ? 0.75 : 1.0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (((rgb >> 16) & 0xff) * shade);
                raw[i++] = (byte) (((rgb >> 8) & 0xff) * shade);
                raw[i++] = (byte) ((rgb & 0xff) * shade);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {(byte) (w >>> 24), (byte) (w >>> 16), (byte) (w >>> 8), (byte) w,
                (byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) { out.write(bytes, 0, bytes.length); }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int n = data.length;
        write(out, new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        write(out, t);
        write(out, data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        write(out, new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
