// Replacement for the app's API server, written from the app's calls (ApiService,
// RemoteDataSource, DataRepository): the in-memory store and the work behind every endpoint,
// seeded from seed.json. Nothing here is a canned answer; every response is computed from it.
package stub.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

final class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final long ACCESS_TTL = 2 * 3600_000L, REFRESH_TTL = 30 * 86400_000L, CODE_TTL = 10 * 60_000L;

    /** A business error (HTTP 400), a sign-in error (401) or an unknown thing (404). */
    static final class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int status, int code, String desc) {
            super(desc);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError bad(int code, String desc) { return new ApiError(400, code, desc); }

    static ApiError notFound(String what) { return new ApiError(404, 10404, what + "不存在"); }

    // ---- data (seed keys are these field names) ----

    static final class Account {
        int id, coin, premium, tickets;
        String phone, password, nick = "", avatar = "", vipExpiry = "", createdAt = "";
        List<Integer> shelf = new ArrayList<>();
        List<CouponRec> coupons = new ArrayList<>();
        List<PackageRec> packages = new ArrayList<>();
        List<String> sites = new ArrayList<>();
        String signDate = "", pushId = "";
        Map<Integer, Set<Integer>> owned = new HashMap<>();
        Set<Integer> wholeBooks = new HashSet<>();
        Map<Integer, JsonObject> readLogs = new HashMap<>();
        Map<String, Integer> readMinutes = new HashMap<>();
        Set<String> welfareTaken = new HashSet<>(), takenEvents = new HashSet<>();
        Set<Integer> likedComments = new HashSet<>();
    }

    static final class Book {
        int id, authorId, status = 1, readNum, voteNumber, price, freeDays;
        String name, author, category, subcategory, intro, shortIntro, tags, label, cover, updateTime;
        boolean whole;
        List<Chapter> chapters = new ArrayList<>();
        long freeUntil;
    }

    static final class Chapter {
        int id, vip, price;
        String title, pubtime;
        List<String> text = new ArrayList<>();

        String content() { return String.join("\n", text); }

        int words() { return content().replaceAll("\\s", "").length(); }
    }

    static final class Comment {
        int id, bookId, chapterId, type, userId, votes;
        String nick, content, time;
        boolean top, good;
    }

    static final class CouponRec {
        String id, name, type, value, addTime, expiryTime, eventId = "";
        boolean used;
    }

    static final class PackageRec {
        int id, coin, premium;
        String time, packageId, packageName;
    }

    static final class Event {
        String id, name, giftImage, activeTime, expiryTime;
        List<CouponTpl> coupons = new ArrayList<>();
    }

    static final class CouponTpl {
        String name, type, value;
        int validDays;
    }

    static final class Milestone {
        String id, name;
        int minutes, reward;
    }

    static final class RankType {
        String type, name, sort;
        int status;
    }

    static final class Order {
        int id, userId, status;
        String orderId, fee, type, channelId, couponId, time;
    }

    /** One spending: a chapter, a whole book or a reward. */
    static final class Cost {
        int id, userId, bookId, chapterId, coin, premium;
        String kind, time;
    }

    static final class Seed {
        List<Account> accounts = new ArrayList<>();
        List<Book> books = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<RankType> rankTypes = new ArrayList<>();
        JsonArray banners = new JsonArray(), navigations = new JsonArray(), sections = new JsonArray(),
                choicenessAds = new JsonArray(), splash = new JsonArray();
        Map<String, List<Integer>> tjs = new LinkedHashMap<>();
        List<Integer> choiceness = new ArrayList<>();
        Map<String, Integer> hotWords = new LinkedHashMap<>();
        List<String> tips = new ArrayList<>();
        JsonObject update = new JsonObject();
        List<Event> events = new ArrayList<>();
        List<Milestone> welfare = new ArrayList<>();
        List<Integer> lotteryPrizes = new ArrayList<>();
    }

    static final class Tok {
        final int userId;
        final long expires;
        final String pair;

        Tok(int userId, long expires, String pair) {
            this.userId = userId;
            this.expires = expires;
            this.pair = pair;
        }
    }

    static final class Code {
        final String code, phone, type;
        final long expires;

        Code(String code, String phone, String type, long expires) {
            this.code = code;
            this.phone = phone;
            this.type = type;
            this.expires = expires;
        }
    }

    static final class Upload {
        final byte[] bytes;
        final String type;

        Upload(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    final Seed seed;
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Book> books = new LinkedHashMap<>();
    final Map<String, Tok> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    final Map<String, Code> smsCodes = new HashMap<>(), authCodes = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Cost> costs = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    String baseUrl = "http://127.0.0.1/";
    int seq = 1000;

    private Store(Seed seed) {
        this.seed = seed;
        long start = System.currentTimeMillis();
        for (Account a : seed.accounts) accounts.put(a.id, a);
        for (Book b : seed.books) {
            if (b.freeDays > 0) b.freeUntil = start + b.freeDays * 86400_000L;
            books.put(b.id, b);
        }
    }

    static Store load() {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in == null) throw new IllegalStateException("stub/apiserver/seed.json is not on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(GSON.fromJson(reader, Seed.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the request as the store sees it ----

    static final class Req {
        final Map<String, String> query;
        final byte[] body;
        final String contentType;
        final Account account;

        Req(Map<String, String> query, byte[] body, String contentType, Account account) {
            this.query = query;
            this.body = body;
            this.contentType = contentType;
            this.account = account;
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        int qi(String name, int def) {
            String v = q(name);
            if (v == null) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw bad(10400, "参数 " + name + " 无效: " + v);
            }
        }

        int limit() { return Math.min(Math.max(qi("limit", 20), 1), 100); }

        JsonElement json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith(")]}'")) s = s.substring(4).trim(); // Gson's non-executable prefix, if the client writes it
            if (s.isEmpty()) return new JsonObject();
            try {
                return GSON.fromJson(s, JsonElement.class);
            } catch (RuntimeException e) {
                throw bad(10400, "请求体不是有效的JSON");
            }
        }

        JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw bad(10400, "请求体应为JSON对象");
            return e.getAsJsonObject();
        }

        Account user() {
            if (account == null) throw new ApiError(401, 10401, "请先登录");
            return account;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k, int def) {
        String s = str(o, k);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw bad(10400, "参数 " + k + " 无效: " + s);
        }
    }

    static long lng(JsonObject o, String k, long def) {
        String s = str(o, k);
        if (s == null || s.trim().isEmpty()) return def;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw bad(10400, "参数 " + k + " 无效: " + s);
        }
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o.get(k);
        try {
            if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsInt());
        } catch (RuntimeException ex) {
            throw bad(10400, "参数 " + k + " 应为整数列表");
        }
        return out;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static final JsonObject EMPTY = new JsonObject();

    // ---- time, ids, urls ----

    static String fmt(String pattern, long millis) { return new SimpleDateFormat(pattern, Locale.US).format(millis); }

    static String now() { return fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()); }

    static String today() { return fmt("yyyy-MM-dd", System.currentTimeMillis()); }

    static long parse(String time) {
        if (time == null || time.isEmpty()) return 0;
        try {
            return new SimpleDateFormat(time.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    String token() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Seed URLs without a scheme are files this server serves itself. */
    String url(String u) {
        if (u == null || u.isEmpty() || u.startsWith("http://") || u.startsWith("https://")) return u == null ? "" : u;
        return baseUrl + u;
    }

    JsonArray withUrls(JsonArray items, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String k : keys) if (o.has(k)) o.addProperty(k, url(str(o, k)));
            out.add(o);
        }
        return out;
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + limit, list.size())));
    }

    /** Newest first; a positive start_id answers the items older than it. */
    static <T> List<T> cursor(List<T> list, ToIntFunction<T> id, int startId, int limit) {
        return list.stream().sorted(Comparator.comparingInt(id).reversed())
                .filter(x -> startId <= 0 || id.applyAsInt(x) < startId).limit(limit).collect(Collectors.toList());
    }

    Book book(int id) {
        Book b = books.get(id);
        if (b == null) throw notFound("书籍 " + id);
        return b;
    }

    static Chapter chapter(Book b, int id) {
        for (Chapter c : b.chapters) if (c.id == id) return c;
        throw notFound("章节 " + id);
    }

    List<Book> booksOf(List<Integer> ids) {
        return ids.stream().map(books::get).filter(b -> b != null).collect(Collectors.toList());
    }

    JsonArray bookList(List<Book> list, Account u) {
        JsonArray a = new JsonArray();
        for (Book b : list) a.add(bookJson(b, u));
        return a;
    }

    // ---- accounts and tokens ----

    Account byPhone(String phone) {
        for (Account a : accounts.values()) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    Account accountFor(String accessToken) {
        Tok t = accessToken == null ? null : accessTokens.get(accessToken);
        if (t == null) return null;
        if (t.expires < System.currentTimeMillis()) {
            accessTokens.remove(accessToken);
            return null;
        }
        return accounts.get(t.userId);
    }

    JsonObject issueTokens(Account a) {
        String access = token(), refresh = token();
        long now = System.currentTimeMillis();
        accessTokens.put(access, new Tok(a.id, now + ACCESS_TTL, refresh));
        refreshTokens.put(refresh, new Tok(a.id, now + REFRESH_TTL, access));
        return obj("access_token", access, "refresh_token", refresh);
    }

    void revokeTokens(Account a) {
        accessTokens.values().removeIf(t -> t.userId == a.id);
        refreshTokens.values().removeIf(t -> t.userId == a.id);
    }

    JsonObject userJson(Account a) {
        return obj("user_id", a.id, "user_nick", a.nick, "user_avatar", url(a.avatar), "mobile", a.phone == null ? "" : a.phone,
                "coin", a.coin, "premium", a.premium, "vip_expired_time", a.vipExpiry, "sign_in", today().equals(a.signDate));
    }

    JsonObject loginAnswer(Account a) { return obj("user", userJson(a), "authorization", issueTokens(a)); }

    static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw bad(10003, "手机号格式不正确");
    }

    static void checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) throw bad(10006, "密码长度应为6到20位");
    }

    /** Checks and uses up the SMS code last issued for the phone. */
    void useSmsCode(String phone, String code) {
        Code c = phone == null ? null : smsCodes.get(phone);
        if (c == null || code == null || !c.code.equals(code.trim()) || c.expires < System.currentTimeMillis())
            throw bad(10004, "验证码错误或已过期");
        smsCodes.remove(phone);
    }

    Object login(Req r) {
        JsonObject b = r.obj();
        Account a = byPhone(str(b, "username"));
        if (a == null) throw bad(10002, "账号不存在");
        if (!a.password.equals(str(b, "password"))) throw bad(10001, "密码错误");
        return loginAnswer(a);
    }

    Object register(Req r) {
        JsonObject b = r.obj();
        String phone = str(b, "phone_number"), password = str(b, "password"), nick = str(b, "user_nick");
        checkPhone(phone);
        if (byPhone(phone) != null) throw bad(10005, "该手机号已注册");
        checkPassword(password);
        useSmsCode(phone, str(b, "code"));
        Account a = new Account();
        a.id = accounts.keySet().stream().max(Integer::compare).orElse(100000) + 1;
        a.phone = phone;
        a.password = password;
        a.nick = nick == null || nick.trim().isEmpty() ? "书友" + phone.substring(7) : nick.trim();
        a.createdAt = today();
        accounts.put(a.id, a);
        return loginAnswer(a);
    }

    Object thirdParty(Req r) { throw bad(10009, "暂不支持第三方登录：没有可用的第三方服务"); }

    /** Issues an SMS code and prints it: the stand-in for the SMS gateway. */
    Object sendSmsCode(Req r) {
        String phone = r.q("phone"), type = r.q("type");
        checkPhone(phone);
        if ("register".equals(type) && byPhone(phone) != null) throw bad(10005, "该手机号已注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, new Code(code, phone, type, System.currentTimeMillis() + CODE_TTL));
        System.out.println("SMS code for " + phone + ": " + code);
        return EMPTY;
    }

    String lastSmsCode(String phone) {
        Code c = smsCodes.get(phone);
        return c == null ? null : c.code;
    }

    Object checkUser(Req r) {
        String phone = r.q("phone");
        checkPhone(phone);
        if (byPhone(phone) == null) throw bad(10002, "该手机号未注册");
        return EMPTY;
    }

    Object authCode(Req r) {
        JsonObject b = r.obj();
        String phone = str(b, "phone");
        checkPhone(phone);
        if (byPhone(phone) == null) throw bad(10002, "该手机号未注册");
        useSmsCode(phone, str(b, "code"));
        String code = token();
        authCodes.put(code, new Code(code, phone, str(b, "type"), System.currentTimeMillis() + CODE_TTL));
        return obj("auth_code", code);
    }

    Object changePassword(Req r) {
        JsonObject b = r.obj();
        String code = str(b, "auth_code"), password = str(b, "password");
        Code c = code == null ? null : authCodes.get(code);
        if (c == null || c.expires < System.currentTimeMillis()) throw bad(10008, "授权码无效或已过期，请重新验证手机号");
        checkPassword(password);
        authCodes.remove(code);
        Account a = byPhone(c.phone);
        if (a == null) throw bad(10002, "账号不存在");
        a.password = password;
        revokeTokens(a);
        return EMPTY;
    }

    Object resetPassword(Req r) {
        String phone = r.q("phone"), password = r.q("password");
        checkPhone(phone);
        Account a = byPhone(phone);
        if (a == null) throw bad(10002, "该手机号未注册");
        checkPassword(password);
        useSmsCode(phone, r.q("code"));
        a.password = password;
        revokeTokens(a);
        return EMPTY;
    }

    Object bindPhone(Req r) {
        Account u = r.user();
        JsonObject b = r.obj();
        String phone = str(b, "phone");
        checkPhone(phone);
        Account other = byPhone(phone);
        if (other != null && other != u) throw bad(10005, "该手机号已被绑定");
        useSmsCode(phone, str(b, "code"));
        u.phone = phone;
        return userJson(u);
    }

    Object refresh(Req r) {
        String rt = r.q("refresh_token");
        Tok t = rt == null ? null : refreshTokens.remove(rt);
        if (t == null || t.expires < System.currentTimeMillis() || !accounts.containsKey(t.userId))
            throw new ApiError(401, 10402, "登录已过期，请重新登录");
        accessTokens.remove(t.pair);
        return issueTokens(accounts.get(t.userId));
    }

    Object editUser(Req r) {
        Account u = r.user();
        String nick = str(r.obj(), "user_nick");
        if (nick == null || nick.trim().isEmpty()) throw bad(10007, "昵称不能为空");
        if (nick.trim().length() > 16) throw bad(10007, "昵称不能超过16个字");
        u.nick = nick.trim();
        return userJson(u);
    }

    Object uploadAvatar(Account u, byte[] file) {
        if (file == null || file.length == 0) throw bad(10010, "请选择头像图片");
        String type = file.length > 3 && (file[0] & 0xff) == 0x89 && file[1] == 'P' ? "image/png"
                : file.length > 2 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8 ? "image/jpeg" : null;
        if (type == null) throw bad(10011, "头像只支持PNG或JPEG图片");
        String path = "avatar/" + u.id + "-" + (++seq) + (type.equals("image/png") ? ".png" : ".jpg");
        uploads.put(path, new Upload(file, type));
        u.avatar = path;
        return obj("url", url(path));
    }

    Object otherSites(Req r) { return obj("accounts", r.user().sites); }

    // ---- books ----

    boolean free(Book b) { return b.freeUntil > System.currentTimeMillis(); }

    static boolean owns(Account u, Book b, Chapter c) {
        return u != null && (u.wholeBooks.contains(b.id) || u.owned.getOrDefault(b.id, Collections.emptySet()).contains(c.id));
    }

    boolean canRead(Account u, Book b, Chapter c) { return c.vip == 0 || free(b) || owns(u, b, c); }

    boolean ownsAll(Account u, Book b) {
        return u != null && b.chapters.stream().allMatch(c -> c.vip == 0 || owns(u, b, c));
    }

    int wholePrice(Book b) { return b.whole ? b.price : b.chapters.stream().mapToInt(c -> c.vip == 1 ? c.price : 0).sum(); }

    JsonObject bookJson(Book b, Account u) {
        Chapter last = b.chapters.isEmpty() ? null : b.chapters.get(b.chapters.size() - 1);
        JsonObject log = u == null ? null : u.readLogs.get(b.id);
        long readTime = log == null ? 0 : log.get("readtime").getAsLong();
        return obj("book_id", b.id, "book_name", b.name, "book_cover", url(b.cover), "book_status", b.status,
                "book_update", b.updateTime, "author_name", b.author, "user_id", b.authorId, "class_name", b.category,
                "subclass_name", b.subcategory, "book_intro", b.intro,
                "book_vip", b.chapters.stream().anyMatch(c -> c.vip == 1) ? "1" : "0", "book_price", wholePrice(b),
                "book_chapters", b.chapters.size(), "book_words", b.chapters.stream().mapToInt(Chapter::words).sum(),
                "book_subscribe", ownsAll(u, b),
                "book_last_read_time", readTime <= 0 ? "" : fmt("yyyy-MM-dd HH:mm:ss", readTime < 100_000_000_000L ? readTime * 1000 : readTime),
                "read_num", b.readNum, "book_tags", b.tags, "last_chapter_id", last == null ? 0 : last.id,
                "last_chapter_title", last == null ? "" : last.title, "vote_number", b.voteNumber, "book_label", b.label,
                "book_short_intro", b.shortIntro);
    }

    static JsonObject chapterJson(Book b, Chapter c, boolean content) {
        return obj("book_id", b.id, "chapter_id", c.id, "chapter_title", c.title, "content", content ? c.content() : null,
                "chapter_note", "", "chapter_type", 0, "chapter_words", c.words(), "chapter_vip", c.vip,
                "chapter_pubtime", c.pubtime, "chapter_code", b.chapters.indexOf(c) + 1);
    }

    Object getBook(Req r) { return bookJson(book(r.qi("book_id", 0)), r.account); }

    Object bookIndex(Req r) {
        Book b = book(r.qi("book_id", 0));
        JsonArray a = new JsonArray();
        for (Chapter c : b.chapters) a.add(chapterJson(b, c, false));
        return a;
    }

    Object getChapter(Req r) {
        Book b = book(r.qi("book_id", 0));
        Account u = r.account;
        int id = r.qi("chapter_id", 0);
        if (id <= 0) {
            JsonObject log = u == null ? null : u.readLogs.get(b.id);
            int last = log == null ? 0 : log.get("chapter_id").getAsInt();
            id = b.chapters.stream().anyMatch(x -> x.id == last) ? last : b.chapters.get(0).id;
        }
        Chapter c = chapter(b, id);
        if (!canRead(u, b, c)) {
            if (u == null) throw new ApiError(401, 10401, "VIP章节，请先登录");
            if (!"true".equalsIgnoreCase(r.q("subscribe"))) throw bad(11602, "本章为VIP章节，订阅后即可阅读");
            subscribe(u, b, c.id, 1, r.qi("whole_subscribe", 0) == 1);
        }
        if (b.chapters.indexOf(c) == 0) b.readNum++;
        return chapterJson(b, c, true);
    }

    Object chaptersByIds(Req r) {
        JsonObject o = r.obj();
        Book b = book(num(o, "book_id", 0));
        JsonArray a = new JsonArray();
        for (int id : ints(o, "chapter_ids")) {
            Chapter c = b.chapters.stream().filter(x -> x.id == id).findFirst().orElse(null);
            if (c != null && canRead(r.account, b, c)) a.add(chapterJson(b, c, true));
        }
        return a;
    }

    /** The book's chapter ids from start_chapter_id on that the user may download: free or bought. */
    Object costChapters(Req r) {
        Account u = r.user();
        Book b = book(r.qi("book_id", 0));
        int start = r.qi("start_chapter_id", 0);
        int from = 0;
        for (int i = 0; i < b.chapters.size(); i++) if (b.chapters.get(i).id == start) from = i;
        return b.chapters.subList(from, b.chapters.size()).stream().filter(c -> c.vip == 0 || owns(u, b, c))
                .map(c -> c.id).collect(Collectors.toList());
    }

    Object search(Req r) {
        String k = r.q("keyword");
        if (k == null || k.trim().isEmpty()) return new JsonArray();
        String key = k.trim().toLowerCase(Locale.ROOT);
        Predicate<String> has = s -> s != null && s.toLowerCase(Locale.ROOT).contains(key);
        List<Book> hits = books.values().stream()
                .filter(b -> has.test(b.name) || has.test(b.author) || has.test(b.category) || has.test(b.subcategory) || has.test(b.tags))
                .sorted(Comparator.comparing((Book b) -> !has.test(b.name)).thenComparing(b -> -b.readNum))
                .collect(Collectors.toList());
        if (!hits.isEmpty()) seed.hotWords.merge(k.trim(), 1, Integer::sum);
        return bookList(page(hits, r.qi("offset", 0), r.limit()), r.account);
    }

    Object hotWords(Req r) {
        return seed.hotWords.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(10).map(Map.Entry::getKey).collect(Collectors.toList());
    }

    Object rankTypes(Req r) {
        JsonArray a = new JsonArray();
        for (RankType t : seed.rankTypes) a.add(obj("type", t.type, "name", t.name));
        return a;
    }

    /** A ranking type sorts the books; a category name lists that category. */
    Object rankList(Req r) {
        String type = r.q("type");
        RankType t = seed.rankTypes.stream().filter(x -> x.type.equals(type)).findFirst().orElse(null);
        List<Book> list;
        if (t != null) {
            Comparator<Book> by = "voteNumber".equals(t.sort) ? Comparator.comparingInt(b -> -b.voteNumber)
                    : "updateTime".equals(t.sort) ? Comparator.comparing((Book b) -> b.updateTime).reversed()
                    : Comparator.comparingInt(b -> -b.readNum);
            list = books.values().stream().filter(b -> t.status == 0 || b.status == t.status).sorted(by).collect(Collectors.toList());
        } else {
            list = books.values().stream().filter(b -> b.category.equals(type) || b.subcategory.equals(type))
                    .sorted(Comparator.comparingInt(b -> -b.readNum)).collect(Collectors.toList());
        }
        return bookList(page(list, r.qi("offset", 0), r.limit()), r.account);
    }

    Object authorBooks(Req r) {
        String uid = r.q("user_id");
        int bookId = r.qi("book_id", 0);
        int author = uid != null ? r.qi("user_id", 0) : books.containsKey(bookId) ? books.get(bookId).authorId : -1;
        return bookList(books.values().stream().filter(b -> b.authorId == author && b.id != bookId).collect(Collectors.toList()), r.account);
    }

    /** Books like the given one: its category first, then the most read. */
    Object relatedBooks(Req r) {
        Book b = book(r.qi("book_id", 0));
        List<Book> list = books.values().stream().filter(x -> x.id != b.id)
                .sorted(Comparator.comparing((Book x) -> !x.category.equals(b.category)).thenComparing(x -> -x.readNum))
                .limit(6).collect(Collectors.toList());
        return bookList(list, r.account);
    }

    Object tjList(Req r) {
        return bookList(booksOf(seed.tjs.getOrDefault(String.valueOf(r.q("tj_type")), Collections.emptyList())), r.account);
    }

    Object bookRecommends(Req r) {
        return bookList(booksOf(seed.tjs.getOrDefault("book_recommends", Collections.emptyList())), r.account);
    }

    /** Books for the shelf owner's taste: categories on the shelf, not on it yet, most read first. */
    Object bookLikes(Req r) {
        Account u = r.account;
        Set<Integer> shelf = u == null ? Collections.emptySet() : new HashSet<>(u.shelf);
        Set<String> cats = shelf.stream().map(books::get).filter(b -> b != null).map(b -> b.category).collect(Collectors.toSet());
        List<Book> list = books.values().stream().filter(b -> !shelf.contains(b.id))
                .sorted(Comparator.comparing((Book b) -> !cats.contains(b.category)).thenComparing(b -> -b.readNum))
                .limit(6).collect(Collectors.toList());
        return bookList(list, u);
    }

    Object bookshelfPush(Req r) {
        String type = r.q("tj_type");
        List<Integer> ids = seed.tjs.getOrDefault(type != null && seed.tjs.containsKey(type) ? type : "push", Collections.emptyList());
        Set<Integer> shelf = r.account == null ? Collections.emptySet() : new HashSet<>(r.account.shelf);
        List<Book> list = booksOf(ids).stream().filter(b -> !shelf.contains(b.id)).collect(Collectors.toList());
        return obj("batch_time", today(), "list", bookList(list, r.account));
    }

    /** A LINK banner's url is a page; a BOOK banner's url is the book id. */
    Object banners(Req r) {
        JsonArray a = withUrls(seed.banners, "cover");
        for (JsonElement e : a)
            if ("LINK".equals(str(e.getAsJsonObject(), "type"))) e.getAsJsonObject().addProperty("url", url(str(e.getAsJsonObject(), "url")));
        return a;
    }

    Object sections(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.sections) {
            JsonObject s = e.getAsJsonObject();
            List<Integer> ids = new ArrayList<>();
            for (JsonElement id : s.getAsJsonArray("books")) ids.add(id.getAsInt());
            a.add(obj("id", s.get("id"), "title", s.get("title"), "type", s.get("type"), "books", bookList(booksOf(ids), r.account)));
        }
        return a;
    }

    List<JsonObject> choicenessEntries() {
        List<JsonObject> out = new ArrayList<>();
        for (Book b : booksOf(seed.choiceness)) {
            out.add(obj("title", b.name, "type", "book", "desc", b.intro, "ad_type", "", "cover", url("img/choice-" + b.id + ".png?w=690&h=300"),
                    "book_id", String.valueOf(b.id), "add_time", b.updateTime, "read_num", String.valueOf(b.readNum),
                    "ad_link", "", "width", 690, "height", 300));
        }
        return out;
    }

    JsonObject adEntry() {
        if (seed.choicenessAds.size() == 0) return null;
        JsonObject ad = withUrls(seed.choicenessAds, "cover").get(random.nextInt(seed.choicenessAds.size())).getAsJsonObject();
        ad.addProperty("type", "ad");
        ad.addProperty("width", 690);
        ad.addProperty("height", 200);
        if (ad.has("ad_link") && !str(ad, "ad_link").isEmpty()) ad.addProperty("ad_link", url(str(ad, "ad_link")));
        return ad;
    }

    /** The boutique feed: books in the editors' order, with one ad on the first page. */
    Object choicenessList(Req r) {
        int offset = r.qi("offset", 0);
        List<JsonObject> list = page(choicenessEntries(), offset, r.limit());
        JsonObject ad = offset == 0 && !list.isEmpty() ? adEntry() : null;
        if (ad != null) list.add(1, ad);
        return list;
    }

    /** The entries after the given book in the same feed. */
    Object choicenessByBook(Req r) {
        String id = String.valueOf(r.qi("book_id", 0));
        List<JsonObject> all = choicenessEntries();
        int from = 0;
        for (int i = 0; i < all.size(); i++) if (id.equals(str(all.get(i), "book_id"))) from = i + 1;
        return page(all, from, 10);
    }

    Object limitedFree(Req r) {
        Book b = book(r.qi("book_id", 0));
        long left = Math.max(0, b.freeUntil - System.currentTimeMillis()) / 1000;
        return obj("limit_free", left > 0, "limit_time", (int) Math.min(left, Integer.MAX_VALUE));
    }

    // ---- shelf and read logs ----

    Object syncShelf(Req r) {
        Account u = r.user();
        JsonObject o = r.obj();
        List<Integer> delete = ints(o, "delete");
        LinkedHashSet<Integer> shelf = new LinkedHashSet<>();
        for (int id : ints(o, "ids")) if (books.containsKey(id)) shelf.add(id);
        shelf.addAll(u.shelf);
        shelf.removeAll(delete);
        u.shelf = new ArrayList<>(shelf);
        return bookList(booksOf(u.shelf), u);
    }

    Object saveReadLog(Req r) {
        Account u = r.user();
        JsonObject o = r.obj();
        Book b = book(num(o, "book_id", 0));
        int chapterId = num(o, "chapter_id", 0);
        Chapter c = b.chapters.stream().filter(x -> x.id == chapterId).findFirst().orElse(null);
        String title = str(o, "chapter_title");
        u.readLogs.put(b.id, obj("book_id", b.id, "chapter_id", chapterId,
                "chapter_title", title != null ? title : c != null ? c.title : "", "position", num(o, "position", 0),
                "readtime", lng(o, "readtime", System.currentTimeMillis())));
        return EMPTY;
    }

    Object readLog(Req r) {
        Account u = r.user();
        int bookId = r.qi("book_id", 0);
        book(bookId);
        JsonObject log = u.readLogs.get(bookId);
        return log != null ? log : obj("book_id", bookId, "chapter_id", 0, "chapter_title", "", "position", 0, "readtime", 0);
    }

    // ---- comments and votes ----

    JsonObject commentJson(Comment c, Account viewer) {
        Account a = accounts.get(c.userId);
        Book b = books.get(c.bookId);
        Chapter ch = b == null || c.chapterId <= 0 ? null : b.chapters.stream().filter(x -> x.id == c.chapterId).findFirst().orElse(null);
        boolean vip = a != null && !a.vipExpiry.isEmpty() && a.vipExpiry.compareTo(today()) >= 0;
        return obj("chapter", ch == null ? null : chapterJson(b, ch, false), "is_vip", vip ? 1 : 0, "vote_num", c.votes,
                "reply", new JsonArray(), "user_vip_level", vip ? "1" : "0", "comment_content", c.content,
                "user_nick", a != null ? a.nick : c.nick, "user_id", String.valueOf(c.userId), "comment_id", String.valueOf(c.id),
                "user_coin_total", 0, "user_avatar", a != null ? url(a.avatar) : "", "comment_time", c.time,
                "comment_target", ch == null ? "book" : "chapter", "comment_top", c.top ? "1" : "0", "comment_good", c.good ? "1" : "0",
                "is_author", 0, "liked", viewer != null && viewer.likedComments.contains(c.id));
    }

    /** comment_type 0 lists all; top comments first, then newest. */
    Object comments(Req r) {
        int bookId = r.qi("book_id", 0), start = r.qi("start_id", 0), type = r.qi("comment_type", 0);
        book(bookId);
        List<Comment> list = seed.comments.stream().filter(c -> c.bookId == bookId && (type <= 0 || c.type == type))
                .filter(c -> start <= 0 || c.id < start && !c.top) // top comments lead the first page only
                .sorted(Comparator.comparing((Comment c) -> !c.top).thenComparing(c -> -c.id))
                .limit(r.limit()).collect(Collectors.toList());
        JsonArray a = new JsonArray();
        for (Comment c : list) a.add(commentJson(c, r.account));
        return a;
    }

    Object commentCount(Req r) {
        int bookId = r.qi("book_id", 0);
        book(bookId);
        return obj("comment_count", String.valueOf(seed.comments.stream().filter(c -> c.bookId == bookId).count()));
    }

    Object postComment(Req r) {
        Account u = r.user();
        JsonObject o = r.obj();
        Book b = book(num(o, "book_id", 0));
        String text = str(o, "comment_content");
        if (text == null || text.trim().isEmpty()) throw bad(12001, "评论内容不能为空");
        if (text.trim().length() > 500) throw bad(12003, "评论不能超过500字");
        Comment c = new Comment();
        c.id = seed.comments.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        c.bookId = b.id;
        c.chapterId = num(o, "chapter_id", 0);
        if (c.chapterId > 0) chapter(b, c.chapterId);
        c.type = num(o, "comment_type", c.chapterId > 0 ? 2 : 1);
        c.userId = u.id;
        c.content = text.trim();
        c.time = now();
        seed.comments.add(c);
        return EMPTY;
    }

    Object likeComment(Req r) {
        Account u = r.user();
        int id = r.qi("comment_id", 0);
        Comment c = seed.comments.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> notFound("评论 " + id));
        if (!u.likedComments.add(id)) throw bad(12002, "已经点过赞了");
        c.votes++;
        return EMPTY;
    }

    /** vote_type 0 spends monthly tickets, 1 is a free recommendation. */
    Object vote(Req r) {
        Account u = r.user();
        JsonObject o = r.obj();
        Book b = book(num(o, "book_id", 0));
        int n = num(o, "vote_num", 1), type = num(o, "vote_type", 1);
        if (n < 1) throw bad(11702, "投票数量无效");
        if (type == 0) {
            if (u.tickets < n) throw bad(11701, "月票不足，当前剩余" + u.tickets + "张");
            u.tickets -= n;
        }
        b.voteNumber += n;
        return true;
    }

    // ---- balance, subscriptions, rewards ----

    /** Bonus premium is spent before coin. */
    static int[] spend(Account u, int price) {
        if (u.coin + u.premium < price)
            throw bad(11601, "余额不足：需要" + price + "书币，当前余额" + (u.coin + u.premium) + "书币，请充值");
        int p = Math.min(u.premium, price);
        u.premium -= p;
        u.coin -= price - p;
        return new int[]{price - p, p};
    }

    Cost cost(Account u, Book b, int chapterId, String kind, int coin, int premium, String time) {
        Cost c = new Cost();
        c.id = ++seq;
        c.userId = u.id;
        c.bookId = b.id;
        c.chapterId = chapterId;
        c.kind = kind;
        c.coin = coin;
        c.premium = premium;
        c.time = time;
        costs.add(c);
        return c;
    }

    /** Buys the whole book (a book sold whole) or up to limit unowned VIP chapters from start. */
    JsonObject subscribe(Account u, Book b, int startId, int limit, boolean whole) {
        String time = now();
        List<Integer> ids = new ArrayList<>();
        int[] paid;
        if (b.whole) {
            if (u.wholeBooks.contains(b.id)) throw bad(11603, "本书已整本订阅");
            paid = spend(u, b.price);
            u.wholeBooks.add(b.id);
            for (Chapter c : b.chapters) if (c.vip == 1) ids.add(c.id);
            cost(u, b, 0, "book", paid[0], paid[1], time);
        } else {
            int from = 0;
            for (int i = 0; i < b.chapters.size(); i++) if (b.chapters.get(i).id == startId) from = i;
            List<Chapter> todo = b.chapters.subList(from, b.chapters.size()).stream()
                    .filter(c -> c.vip == 1 && !owns(u, b, c)).collect(Collectors.toList());
            if (!whole) todo = todo.subList(0, Math.min(Math.max(limit, 1), todo.size()));
            if (todo.isEmpty()) throw bad(11603, "所选章节均已订阅或无需订阅");
            paid = spend(u, todo.stream().mapToInt(c -> c.price).sum());
            int premiumLeft = paid[1];
            for (Chapter c : todo) {
                int p = Math.min(premiumLeft, c.price);
                premiumLeft -= p;
                u.owned.computeIfAbsent(b.id, k -> new HashSet<>()).add(c.id);
                ids.add(c.id);
                cost(u, b, c.id, "chapter", c.price - p, p, time);
            }
        }
        return obj("chapter_ids", ids, "cost_coin", paid[0], "cost_premium", paid[1]);
    }

    Object subscribe(Req r) {
        Account u = r.user();
        JsonObject o = r.obj();
        return subscribe(u, book(num(o, "book_id", 0)), num(o, "start_chapter_id", 0), num(o, "limit", 1), num(o, "whole_subscribe", 0) == 1);
    }

    Object surplus(Req r) {
        Account u = r.user();
        return obj("coin", u.coin, "premium", u.premium);
    }

    Object subscribeInfo(Req r) {
        Book b = book(r.qi("book_id", 0));
        Account u = r.account;
        String balance = u == null ? "" : "（余额" + (u.coin + u.premium) + "书币）";
        if (b.whole) return obj("title", b.name, "summary", "本书仅支持整本订阅，共" + b.chapters.size() + "章" + balance,
                "price", b.price, "whole_subscribe", 1);
        String cid = r.q("chapter_id");
        if (cid == null) return checkSubscribeType(r);
        Chapter c = chapter(b, r.qi("chapter_id", 0));
        return obj("title", c.title, "summary", (c.vip == 0 ? "本章免费" : owns(u, b, c) ? "本章已订阅" : "订阅本章需" + c.price + "书币") + balance,
                "price", c.vip == 0 ? 0 : c.price, "whole_subscribe", 0);
    }

    Object checkSubscribeType(Req r) {
        Book b = book(r.qi("book_id", 0));
        Account u = r.account;
        if (b.whole) return obj("title", b.name, "summary", "整本订阅，共" + b.chapters.size() + "章", "price", b.price, "whole_subscribe", 1);
        List<Chapter> left = b.chapters.stream().filter(c -> c.vip == 1 && !owns(u, b, c)).collect(Collectors.toList());
        return obj("title", b.name, "summary", "按章订阅，剩余" + left.size() + "个VIP章节未订阅",
                "price", left.stream().mapToInt(c -> c.price).sum(), "whole_subscribe", 0);
    }

    Object subscribeRecords(Req r) {
        Account u = r.user();
        Map<Integer, List<Cost>> byBook = new LinkedHashMap<>();
        costs.stream().filter(c -> c.userId == u.id && !"reward".equals(c.kind)).sorted(Comparator.comparingInt((Cost c) -> -c.id))
                .forEach(c -> byBook.computeIfAbsent(c.bookId, k -> new ArrayList<>()).add(c));
        JsonArray a = new JsonArray();
        for (List<Cost> list : page(new ArrayList<>(byBook.values()), r.qi("offset", 0), r.limit())) {
            Book b = books.get(list.get(0).bookId);
            boolean whole = list.stream().anyMatch(c -> "book".equals(c.kind));
            a.add(obj("book", bookJson(b, u), "user_id", String.valueOf(u.id), "book_id", String.valueOf(b.id),
                    "total_cost_coin", list.stream().mapToInt(c -> c.coin).sum(), "total_cost_premium", list.stream().mapToInt(c -> c.premium).sum(),
                    "cost_site", "android", "cost_num", String.valueOf(whole ? b.chapters.stream().filter(c -> c.vip == 1).count() : list.size()),
                    "cost_time", list.get(0).time, "whole_subscribe", whole ? 1 : 0));
        }
        return a;
    }

    Object costDetails(Req r) {
        Account u = r.user();
        int bookId = r.qi("book_id", 0);
        List<Cost> list = cursor(costs.stream().filter(c -> c.userId == u.id && !"reward".equals(c.kind) && (bookId <= 0 || c.bookId == bookId))
                .collect(Collectors.toList()), c -> c.id, r.qi("start_id", 0), r.limit());
        JsonArray a = new JsonArray();
        for (Cost c : list) {
            Book b = books.get(c.bookId);
            Chapter ch = c.chapterId > 0 ? chapter(b, c.chapterId) : null;
            a.add(obj("id", String.valueOf(c.id), "cost_time", c.time, "cost_coin", String.valueOf(c.coin), "user_id", String.valueOf(u.id),
                    "cost_type", c.kind, "cost_premium", String.valueOf(c.premium), "cost_from", "android", "book_id", String.valueOf(b.id),
                    "book_name", b.name, "author_name", b.author, "chapter_id", String.valueOf(c.chapterId),
                    "chapter_title", ch == null ? "整本订阅" : ch.title, "cost_channel", "书币"));
        }
        return a;
    }

    Object reward(Req r) {
        Account u = r.user();
        JsonObject o = r.obj();
        Book b = book(num(o, "book_id", 0));
        int coin = num(o, "coin", 0);
        if (coin < 1) throw bad(11604, "打赏数量无效");
        int[] paid = spend(u, coin);
        cost(u, b, 0, "reward", paid[0], paid[1], now());
        return EMPTY;
    }

    Object rewards(Req r) {
        Account u = r.user();
        List<Cost> list = cursor(costs.stream().filter(c -> c.userId == u.id && "reward".equals(c.kind)).collect(Collectors.toList()),
                c -> c.id, r.qi("start_id", 0), r.limit());
        JsonArray a = new JsonArray();
        for (Cost c : list)
            a.add(obj("id", String.valueOf(c.id), "cost_time", c.time, "cost_coin", String.valueOf(c.coin),
                    "cost_premium", String.valueOf(c.premium), "book_id", String.valueOf(c.bookId), "book_name", books.get(c.bookId).name));
        return a;
    }

    Object packages(Req r) {
        Account u = r.user();
        JsonArray a = new JsonArray();
        for (PackageRec p : cursor(u.packages, p -> p.id, r.qi("start_id", 0), r.limit()))
            a.add(obj("id", String.valueOf(p.id), "cost_time", p.time, "cost_coin", String.valueOf(p.coin),
                    "cost_premium", String.valueOf(p.premium), "package_id", p.packageId, "package_name", p.packageName));
        return a;
    }

    // ---- coupons ----

    static boolean active(String from, String to) {
        long now = System.currentTimeMillis();
        return parse(from) <= now && now <= parse(to);
    }

    /** 1 usable, 2 used, 3 expired. */
    static int couponStatus(CouponRec c) {
        return c.used ? 2 : parse(c.expiryTime) < System.currentTimeMillis() ? 3 : 1;
    }

    Object coupons(Req r) {
        Account u = r.user();
        boolean valid = !"invalid".equals(r.q("status"));
        List<CouponRec> list = u.coupons.stream().filter(c -> (couponStatus(c) == 1) == valid)
                .sorted(Comparator.comparing((CouponRec c) -> c.addTime).reversed()).collect(Collectors.toList());
        JsonArray a = new JsonArray();
        for (CouponRec c : page(list, r.qi("offset", 0), r.limit())) {
            int status = couponStatus(c);
            long days = Math.max(0, (parse(c.expiryTime) - System.currentTimeMillis()) / 86400_000L);
            a.add(obj("id", c.id, "coupon_name", c.name, "coupon_type", c.type, "coupon_value", c.value, "add_time", c.addTime,
                    "expiry_time", c.expiryTime, "valid_day", String.valueOf(days), "valid_desc", "有效期至" + c.expiryTime.substring(0, 10),
                    "status_name", status == 1 ? "可使用" : status == 2 ? "已使用" : "已过期",
                    "coupon_type_bgcolor", "1".equals(c.type) ? "#FF7A4B" : "#4BA3FF", "event_id", c.eventId, "status", status));
        }
        return a;
    }

    Object events(Req r) {
        r.user();
        JsonArray a = new JsonArray();
        for (Event e : seed.events) {
            if (!active(e.activeTime, e.expiryTime)) continue;
            JsonArray items = new JsonArray();
            for (CouponTpl t : e.coupons)
                items.add(obj("coupon_name", t.name, "coupon_type", t.type, "coupon_value", t.value, "valid_day", String.valueOf(t.validDays),
                        "valid_desc", "领取后" + t.validDays + "天内有效", "status_name", "可领取",
                        "coupon_type_bgcolor", "1".equals(t.type) ? "#FF7A4B" : "#4BA3FF", "event_id", e.id, "status", 1));
            a.add(obj("event_id", e.id, "event_name", e.name, "gift_image_url", url(e.giftImage), "items", items,
                    "active_time", e.activeTime, "expiry_time", e.expiryTime));
        }
        return a;
    }

    Object takeCoupon(Req r) {
        Account u = r.user();
        String id = r.q("event_id");
        Event e = seed.events.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> notFound("活动 " + id));
        if (!active(e.activeTime, e.expiryTime)) throw bad(11902, "活动已结束");
        if (!u.takenEvents.add(e.id)) throw bad(11901, "已经领取过了");
        for (CouponTpl t : e.coupons) {
            CouponRec c = new CouponRec();
            c.id = "C" + (++seq);
            c.name = t.name;
            c.type = t.type;
            c.value = t.value;
            c.addTime = now();
            c.expiryTime = fmt("yyyy-MM-dd 23:59:59", System.currentTimeMillis() + t.validDays * 86400_000L);
            c.eventId = e.id;
            u.coupons.add(c);
        }
        return EMPTY;
    }

    // ---- welfare, sign-in, reports ----

    int minutesToday(Account u) { return u == null ? 0 : u.readMinutes.getOrDefault(today(), 0); }

    /** "0" not reached yet, "1" can be received, "2" received today. */
    String welfareStatus(Account u, Milestone m) {
        if (u != null && u.welfareTaken.contains(today() + "/" + m.id)) return "2";
        return minutesToday(u) >= m.minutes ? "1" : "0";
    }

    /** The app reads the status by name: 0 reading on, 1 to receive, 2 received today. */
    static final Map<String, String> STATUS_NAMES = Map.of("0", "hang_in_the_air", "1", "receive", "2", "already_received");

    JsonObject welfareJson(Account u, Milestone m) {
        return obj("id", m.id, "desc", "今日阅读满" + m.minutes + "分钟", "time_long", String.valueOf(m.minutes),
                "reward_value", String.valueOf(m.reward), "unit", "书券", "status_code", STATUS_NAMES.get(welfareStatus(u, m)), "task_name", m.name);
    }

    JsonArray welfareList(Account u) {
        JsonArray a = new JsonArray();
        for (Milestone m : seed.welfare) a.add(welfareJson(u, m));
        return a;
    }

    Object dailyWelfare(Req r) {
        Account u = r.account;
        int total = seed.welfare.stream().mapToInt(m -> m.reward).sum();
        int gained = seed.welfare.stream().filter(m -> "2".equals(welfareStatus(u, m))).mapToInt(m -> m.reward).sum();
        return obj("total", total, "remainder", total - gained, "gained", gained, "task_title", "每日阅读福利", "welfare_list", welfareList(u));
    }

    Object taskCount(Req r) {
        Account u = r.user();
        int minutes = minutesToday(u);
        return obj("total_count", seed.welfare.size(),
                "available_count", seed.welfare.stream().filter(m -> "1".equals(welfareStatus(u, m))).count(),
                "accomplish_count", seed.welfare.stream().filter(m -> "2".equals(welfareStatus(u, m))).count(),
                // In seconds, as the bookshelf header (minutes = value / 60) and the benefits screen read it.
                "next_milestone_time", seed.welfare.stream().mapToInt(m -> m.minutes).filter(x -> x > minutes).map(x -> (x - minutes) * 60).min().orElse(0),
                "daily_accumulated_duration", minutes * 60, "read_task_list", welfareList(u));
    }

    Object receiveWelfare(Req r) {
        Account u = r.user();
        String id = str(r.obj(), "id");
        Milestone m = seed.welfare.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> notFound("福利 " + id));
        String status = welfareStatus(u, m);
        if ("2".equals(status)) throw bad(11802, "今日已领取该福利");
        if ("0".equals(status)) throw bad(11801, "今日阅读时长不足" + m.minutes + "分钟");
        u.welfareTaken.add(today() + "/" + m.id);
        u.premium += m.reward;
        return welfareJson(u, m);
    }

    /** Reading minutes per day, as the app's local statistics record them. */
    Object reportReading(Req r) {
        Account u = r.user();
        JsonElement list = r.obj().get("infor");
        if (list == null || !list.isJsonArray()) throw bad(10400, "缺少阅读记录");
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) throw bad(10400, "阅读记录格式不正确");
            JsonObject o = e.getAsJsonObject();
            long day = lng(o, "date_day", System.currentTimeMillis());
            int minutes = Math.max(0, Math.min(num(o, "read_long", 0) / 60, 1440)); // read_long is in seconds
            u.readMinutes.merge(fmt("yyyy-MM-dd", day < 100_000_000_000L ? day * 1000 : day), minutes, (x, y) -> Math.min(1440, x + y));
        }
        reports.add(obj("kind", "reading", "user_id", u.id, "body", list, "time", now()));
        return EMPTY;
    }

    Object activation(Req r) {
        Account u = r.user();
        reports.add(obj("kind", "activation", "user_id", u.id, "body", r.json(), "time", now()));
        return obj("is_new_user_task", System.currentTimeMillis() - parse(u.createdAt) < 7 * 86400_000L);
    }

    Object pushId(Req r) {
        Account u = r.user();
        String id = str(r.obj(), "push_id");
        if (id == null || id.isEmpty()) throw bad(10400, "缺少push_id");
        u.pushId = id;
        return EMPTY;
    }

    /** Generic actions (feedback and the like) are stored as they come. */
    Object communal(Req r) {
        JsonObject o = r.obj();
        String action = str(o, "action");
        if (action == null || action.isEmpty()) throw bad(10400, "缺少action");
        reports.add(obj("kind", action, "user_id", r.account == null ? 0 : r.account.id, "params", str(o, "params"), "time", now()));
        return obj("action", action, "accepted", true, "id", reports.size());
    }

    /** The daily sign-in: once a day, one of the prizes at the card the user picked. */
    Object signIn(Req r) {
        Account u = r.user();
        int position = r.qi("position", 0);
        int n = seed.lotteryPrizes.size();
        if (position < 0 || position >= n) throw bad(10400, "无效的位置");
        if (today().equals(u.signDate)) throw bad(11501, "今日已签到，明天再来吧");
        List<Integer> cards = new ArrayList<>(seed.lotteryPrizes);
        Collections.shuffle(cards, random);
        int prize = cards.get(position);
        u.signDate = today();
        u.premium += prize;
        return obj("lottery_list", cards, "premium", prize);
    }

    Object dailyTips(Req r) {
        if (seed.tips.isEmpty()) return obj("desc", "");
        return obj("desc", seed.tips.get((int) (System.currentTimeMillis() / 86400_000L % seed.tips.size())));
    }

    Object splash(Req r) {
        for (JsonElement e : withUrls(seed.splash, "image", "url"))
            if (active(str(e.getAsJsonObject(), "start_time"), str(e.getAsJsonObject(), "end_time"))) return e;
        return EMPTY;
    }

    Object update(Req r) {
        JsonObject u = seed.update.deepCopy();
        if (u.has("url")) u.addProperty("url", url(str(u, "url")));
        return u;
    }

    // ---- payment orders (created, never paid) ----

    Object createOrder(Req r) {
        Account u = r.user();
        JsonObject o = r.obj();
        String fee = str(o, "order_fee"), coupon = str(o, "user_coupon_id");
        double amount;
        try {
            amount = Double.parseDouble(fee == null ? "" : fee.trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0 || amount > 10000) throw bad(12101, "充值金额无效");
        if (coupon != null && !coupon.isEmpty() && u.coupons.stream().noneMatch(c -> c.id.equals(coupon) && couponStatus(c) == 1))
            throw bad(12102, "优惠券不可用");
        Order ord = new Order();
        ord.id = ++seq;
        ord.userId = u.id;
        ord.orderId = fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + ord.id;
        ord.fee = String.format(Locale.US, "%.2f", amount);
        ord.type = str(o, "type");
        ord.channelId = str(o, "channel_id");
        ord.couponId = coupon;
        ord.time = now();
        orders.add(ord);
        return obj("id", String.valueOf(ord.id), "order_id", ord.orderId);
    }

    Order order(Req r) {
        Account u = r.user();
        String id = r.q("order_id");
        return orders.stream().filter(o -> o.userId == u.id && o.orderId.equals(id)).findFirst().orElseThrow(() -> notFound("订单 " + id));
    }

    Object orderList(Req r) {
        Account u = r.user();
        JsonArray a = new JsonArray();
        for (Order o : cursor(orders.stream().filter(x -> x.userId == u.id).collect(Collectors.toList()), x -> x.id, r.qi("start_id", 0), r.limit()))
            a.add(obj("id", String.valueOf(o.id), "order_id", o.orderId, "order_fee", o.fee, "channel_id", o.channelId,
                    "order_status", o.status, "add_time", o.time));
        return a;
    }

    Object alipayConfig(Req r) {
        Order o = order(r);
        // The order string holds only the trade number, amount, subject and an extra status=unpaid
        // field, with no app id, method or signature. A real Alipay order string must be signed
        // with the merchant's key before the Alipay SDK accepts it, so this one cannot open a real
        // payment.
        return obj("order", "out_trade_no=" + o.orderId + "&total_amount=" + o.fee + "&subject=书币充值&status=unpaid");
    }

    Object ipaynowConfig(Req r) {
        Order o = order(r);
        return obj("string", "mhtOrderNo=" + o.orderId + "&mhtOrderAmt=" + Math.round(Double.parseDouble(o.fee) * 100)
                + "&mhtOrderName=书币充值&status=unpaid");
    }

    Object wechatOrder(Req r) {
        Order o = order(r);
        String nonce = token().substring(0, 16), time = String.valueOf(System.currentTimeMillis() / 1000);
        // The appid and partnerid are fixed placeholders, and the sign is only the hex of Java's
        // String.hashCode over the order id, nonce and timestamp. WeChat Pay expects an MD5 or
        // HMAC-SHA256 signature over the sorted parameters with the merchant key, so the WeChat
        // SDK cannot complete a payment from these values.
        return obj("appid", "stub-app", "partnerid", "stub-partner", "prepayid", "prepay-" + o.orderId, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", time, "sign", Integer.toHexString((o.orderId + nonce + time).hashCode()));
    }
}
