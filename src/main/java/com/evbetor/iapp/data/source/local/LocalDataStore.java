package com.evbetor.iapp.data.source.local;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evbetor.iapp.data.pojo.ActivityEvent;
import com.evbetor.iapp.data.pojo.Authorization;
import com.evbetor.iapp.data.pojo.Avatar;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.Cache;
import com.evbetor.iapp.data.pojo.ReadHistory;
import com.evbetor.iapp.data.pojo.Surplus;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.data.pojo.UserStatistics;
import com.evbetor.iapp.data.source.remote.bean.StatisticsReport;
import com.evbetor.iapp.util.TimeUtil;
import com.squareup.sqlbrite3.BriteDatabase;
import com.squareup.sqlbrite3.SqlBrite;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app's SQLite store (tables made by AppDatabaseMigration). Query streams re-emit whenever
 * their table changes, except the one-shot reads noted below.
 */
public class LocalDataStore {

    private static final String BOOK = "BookStore";
    private static final String AUTHORIZATION = "AuthorizationStore";
    private static final String USER = "UserStore";
    private static final String COMMENT_LIKE = "CommentLikeStore";
    private static final String SEARCH_HISTORY = "SearchHistoryStore";
    private static final String ACTIVITY_EVENT = "ActivityEventStore";
    private static final String READ_HISTORY = "ReadHistoryStore";
    private static final String READING_STATISTICS = "reading_statistics";
    private static final String USER_STATISTICS = "user_statistics";
    private static final String CACHE = "cache";

    private final BriteDatabase db;

    public LocalDataStore(Context context) {
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(context)
                        .name("iapp.db")
                        .callback(new AppDatabaseMigration())
                        .build());
        db = new SqlBrite.Builder().build().wrapDatabaseHelper(helper, Schedulers.io());
    }

    // Authorization and user

    /**
     * The stored authorization; emits again when it changes.
     */
    public Observable<Authorization> getAuthorization() {
        return getAuthorization(false);
    }

    /**
     * The stored authorization: once (completing empty when there is none) or as getAuthorization().
     */
    public Observable<Authorization> getAuthorization(boolean once) {
        Observable<List<Authorization>> rows = db
                .createQuery(AUTHORIZATION, "SELECT * FROM AuthorizationStore LIMIT 1")
                .mapToList(cursor -> {
                    Authorization authorization = new Authorization();
                    authorization.accessToken = string(cursor, "token");
                    authorization.refreshToken = string(cursor, "refreshToken");
                    return authorization;
                });
        return (once ? rows.take(1) : rows).flatMapIterable(list -> list);
    }

    /**
     * Keeps authorization as the only one, stored under the user's id.
     */
    public void saveAuthorization(int userId, Authorization authorization) {
        ContentValues values = new ContentValues();
        values.put("id", userId);
        values.put("token", authorization.accessToken);
        values.put("refreshToken", authorization.refreshToken);
        replaceAll(AUTHORIZATION, values);
    }

    /**
     * The signed-in user, or an empty User (id 0) while there is none.
     */
    public Observable<User> getUser() {
        return db.createQuery(USER, "SELECT * FROM UserStore LIMIT 1")
                .mapToOneOrDefault(cursor -> {
                    User user = new User();
                    user.id = integer(cursor, "id");
                    user.nick = string(cursor, "nick");
                    user.mobile = string(cursor, "mobile");
                    user.coin = integer(cursor, "coin");
                    user.premium = integer(cursor, "premium");
                    user.avatar = string(cursor, "avatar");
                    user.vipExpiry = string(cursor, "vip_expired_time");
                    user.signIn = integer(cursor, "sign_in") == 1;
                    return user;
                }, new User());
    }

    /**
     * Keeps user as the only stored user.
     */
    public void saveUser(User user) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("nick", user.nick);
        values.put("mobile", user.mobile);
        values.put("coin", user.coin);
        values.put("premium", user.premium);
        values.put("avatar", user.avatar);
        values.put("vip_expired_time", user.vipExpiry);
        values.put("sign_in", user.signIn);
        values.put("lastLoginTime", dateTime(System.currentTimeMillis()));
        replaceAll(USER, values);
    }

    /**
     * Clears the session: the stored authorization and user.
     */
    public void clearSession() {
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            db.delete(AUTHORIZATION, null);
            db.delete(USER, null);
            transaction.markSuccessful();
        }
    }

    public void saveSurplus(int userId, Surplus surplus) {
        ContentValues values = new ContentValues();
        values.put("coin", surplus.getCoin());
        values.put("premium", surplus.getPremium());
        updateUser(userId, values);
    }

    public void saveAvatar(int userId, Avatar avatar) {
        ContentValues values = new ContentValues();
        values.put("avatar", avatar.getUrl());
        updateUser(userId, values);
    }

    /**
     * Stores whether the user has done today's sign-in.
     */
    public void saveSignIn(int userId, boolean signIn) {
        ContentValues values = new ContentValues();
        values.put("sign_in", signIn);
        updateUser(userId, values);
    }

    /**
     * Stores the user's phone number.
     */
    public void saveMobile(int userId, String mobile) {
        ContentValues values = new ContentValues();
        values.put("mobile", mobile);
        updateUser(userId, values);
    }

    // Books

    /**
     * The shelf: books added and not removed, last read first.
     */
    public Observable<List<Book>> getShelfBooks() {
        return books("SELECT * FROM BookStore WHERE favorite = 1 AND deleted = 0"
                + " ORDER BY lastReadTime DESC");
    }

    /**
     * Every book read, last read first.
     */
    public Observable<List<Book>> getReadBooks() {
        return books("SELECT * FROM BookStore WHERE lastReadTime IS NOT NULL"
                + " ORDER BY lastReadTime DESC");
    }

    /**
     * The books read that are not removed from the shelf, last read first.
     */
    public Observable<List<Book>> getReadBooksNotRemoved() {
        return books("SELECT * FROM BookStore WHERE lastReadTime IS NOT NULL AND deleted = 0"
                + " ORDER BY lastReadTime DESC");
    }

    /**
     * The stored book, or null.
     */
    public Book getBook(int bookId) {
        List<Book> books = bookList("SELECT * FROM BookStore WHERE id = ?", bookId);
        return books.isEmpty() ? null : books.get(0);
    }

    /**
     * Stores the book; for a book already stored only the server's fields are refreshed, so its
     * shelf and reading state stay.
     */
    public void saveBook(Book book) {
        save(book, new ContentValues());
    }

    /**
     * Puts the book on the shelf; dirty marks a change the next shelf sync uploads.
     */
    public void addToShelf(Book book, boolean dirty) {
        ContentValues state = new ContentValues();
        state.put("favorite", 1);
        state.put("deleted", 0);
        state.put("dirty", dirty);
        save(book, state);
    }

    /**
     * Adds or removes the book on the shelf, to be uploaded by the next sync; emits whether the
     * book is stored.
     */
    public Observable<Boolean> setFavorite(int bookId, boolean favorite) {
        return Observable.fromCallable(() -> {
            ContentValues values = new ContentValues();
            values.put("favorite", favorite);
            values.put("deleted", !favorite);
            values.put("dirty", 1);
            return db.update(BOOK, SQLiteDatabase.CONFLICT_NONE, values, "id = ?",
                    String.valueOf(bookId)) > 0;
        });
    }

    /**
     * Removes the books from the shelf, to be uploaded by the next sync.
     */
    public void removeFromShelf(Set<Integer> bookIds) {
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            for (Integer bookId : bookIds) {
                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                values.put("dirty", 1);
                db.update(BOOK, SQLiteDatabase.CONFLICT_NONE, values, "id = ?",
                        String.valueOf(bookId));
            }
            transaction.markSuccessful();
        }
    }

    /**
     * Whether the book is on the shelf; emits again when it changes.
     */
    public Observable<Boolean> isOnShelf(int bookId) {
        return db.createQuery(BOOK, "SELECT COUNT(*) FROM BookStore WHERE id = ? AND favorite = 1"
                + " AND deleted = 0", bookId)
                .mapToOne(cursor -> cursor.getInt(0) > 0);
    }

    /**
     * The shelf books, sent by the shelf sync.
     */
    public List<Book> getShelfBookList() {
        return bookList("SELECT * FROM BookStore WHERE favorite = 1 AND deleted = 0");
    }

    /**
     * The books removed from the shelf since the last sync.
     */
    public List<Book> getRemovedBooksToSync() {
        return bookList("SELECT * FROM BookStore WHERE deleted = 1 AND dirty = 1");
    }

    /**
     * Marks every shelf change as synced.
     */
    public void markShelfSynced() {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        db.update(BOOK, SQLiteDatabase.CONFLICT_NONE, values, "dirty = 1");
    }

    /**
     * The books stored only for their details: neither on the shelf, nor read, nor waiting for a
     * sync.
     */
    public List<Book> getDetailOnlyBooks() {
        return bookList("SELECT * FROM BookStore WHERE (IFNULL(favorite, 0) = 0 OR deleted = 1)"
                + " AND lastReadTime IS NULL AND dirty = 0");
    }

    /**
     * Deletes the stored book.
     */
    public void deleteBook(Book book) {
        db.delete(BOOK, "id = ?", String.valueOf(book.id));
    }

    /**
     * Marks the book's chapter list as fetched now, which also clears its update mark.
     */
    public void markChapterListFetched(int bookId) {
        ContentValues values = new ContentValues();
        values.put("chapterUpdateTime", dateTime(System.currentTimeMillis()));
        values.put("new_update", 0);
        db.update(BOOK, SQLiteDatabase.CONFLICT_NONE, values, "id = ?", String.valueOf(bookId));
    }

    /**
     * Marks the stored books whose latest chapter changed as updated and takes that chapter;
     * emits whether any was.
     */
    public Observable<Boolean> markUpdatedBooks(List<Book> books) {
        int updated = 0;
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            for (Book book : books) {
                ContentValues values = new ContentValues();
                values.put("lastChapterId", book.lastChapterId);
                values.put("lastChapterTitle", book.lastChapterTitle);
                values.put("new_update", 1);
                updated += db.update(BOOK, SQLiteDatabase.CONFLICT_NONE, values,
                        "id = ? AND lastChapterId IS NOT ?", String.valueOf(book.id),
                        String.valueOf(book.lastChapterId));
            }
            transaction.markSuccessful();
        }
        return Observable.just(updated > 0);
    }

    // Reading

    /**
     * Saves where the book was read, at the start of the chapter.
     */
    public void saveReadRecord(int bookId, int chapterId, String chapterTitle, long readTime) {
        saveReadRecord(bookId, chapterId, chapterTitle, 0, readTime);
    }

    /**
     * Saves where the book was read: its read history (one per book) and its reading state, with
     * the position in the chapter.
     */
    public void saveReadRecord(int bookId, int chapterId, String chapterTitle, int position, long readTime) {
        ContentValues history = new ContentValues();
        history.put("book_id", bookId);
        history.put("chapter_id", chapterId);
        history.put("chapter_title", chapterTitle == null ? "" : chapterTitle);
        history.put("position", position);
        history.put("read_time", readTime);
        history.put("sync_time", readTime);
        ContentValues book = new ContentValues();
        book.put("lastReadChapter", chapterId);
        book.put("lastReadTitle", chapterTitle);
        book.put("lastReadPosition", position);
        book.put("lastReadTime", dateTime(readTime));
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            db.delete(READ_HISTORY, "book_id = ?", String.valueOf(bookId));
            db.insert(READ_HISTORY, SQLiteDatabase.CONFLICT_NONE, history);
            db.update(BOOK, SQLiteDatabase.CONFLICT_NONE, book, "id = ?", String.valueOf(bookId));
            transaction.markSuccessful();
        }
    }

    /**
     * The book's read history, or null.
     */
    public ReadHistory getReadHistory(int bookId) {
        try (Cursor cursor = db.query("SELECT * FROM ReadHistoryStore WHERE book_id = ?"
                + " ORDER BY read_time DESC LIMIT 1", bookId)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new ReadHistory(integer(cursor, "book_id"), integer(cursor, "chapter_id"),
                    string(cursor, "chapter_title"), integer(cursor, "position"),
                    cursor.getLong(cursor.getColumnIndexOrThrow("read_time")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("sync_time")));
        }
    }

    /**
     * Drops the book's read history.
     */
    public void deleteReadHistory(int bookId) {
        db.delete(READ_HISTORY, "book_id = ?", String.valueOf(bookId));
    }

    /**
     * Stores a reading span (its day and its length in seconds) for the next report.
     */
    public void saveReadingSpan(long start, long end) {
        ContentValues values = new ContentValues();
        values.put("date", TimeUtil.startOfDay(start));
        values.put("start_time", start);
        values.put("end_time", end);
        values.put("duration", (end - start) / 1000);
        db.insert(READING_STATISTICS, SQLiteDatabase.CONFLICT_NONE, values);
    }

    /**
     * The stored reading spans summed by day.
     */
    public List<StatisticsReport> getReadingStatistics() {
        List<StatisticsReport> reports = new ArrayList<>();
        try (Cursor cursor = db.query("SELECT date, SUM(duration) FROM reading_statistics"
                + " GROUP BY date")) {
            while (cursor.moveToNext()) {
                reports.add(new StatisticsReport(cursor.getLong(0), cursor.getInt(1)));
            }
        }
        return reports;
    }

    /**
     * Deletes the stored reading spans.
     */
    public void clearReadingStatistics() {
        db.delete(READING_STATISTICS, null);
    }

    /**
     * The user's reading minutes today and the last use of the app; emits again when they change.
     */
    public Observable<UserStatistics> getUserStatistics(int userId) {
        return db.createQuery(USER_STATISTICS, "SELECT * FROM user_statistics WHERE uid = ?",
                userId)
                .mapToOneOrDefault(cursor -> new UserStatistics(integer(cursor, "uid"),
                                integer(cursor, "daily_duration"),
                                cursor.getLong(cursor.getColumnIndexOrThrow("latest_use_app"))),
                        new UserStatistics(userId, 0, 0L));
    }

    /**
     * Records a use of the app now; the first use of a day starts the day's minutes at 0.
     */
    public void recordAppUse(int userId) {
        long now = System.currentTimeMillis();
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            db.executeAndTrigger(USER_STATISTICS,
                    "INSERT OR IGNORE INTO user_statistics (uid) VALUES (?)", userId);
            db.executeAndTrigger(USER_STATISTICS, "UPDATE user_statistics SET daily_duration ="
                            + " CASE WHEN latest_use_app < ? THEN 0 ELSE daily_duration END,"
                            + " latest_use_app = ? WHERE uid = ?",
                    TimeUtil.startOfDay(now), now, userId);
            transaction.markSuccessful();
        }
    }

    /**
     * Adds minutes to the user's day and total (add), or sets the day's minutes to them.
     */
    public void saveReadingMinutes(int userId, int minutes, boolean add) {
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            db.executeAndTrigger(USER_STATISTICS,
                    "INSERT OR IGNORE INTO user_statistics (uid) VALUES (?)", userId);
            if (add) {
                db.executeAndTrigger(USER_STATISTICS, "UPDATE user_statistics SET daily_duration ="
                                + " daily_duration + ?, accumulated_duration ="
                                + " accumulated_duration + ? WHERE uid = ?",
                        minutes, minutes, userId);
            } else {
                db.executeAndTrigger(USER_STATISTICS,
                        "UPDATE user_statistics SET daily_duration = ? WHERE uid = ?",
                        minutes, userId);
            }
            transaction.markSuccessful();
        }
    }

    // Cache

    /**
     * The cache entry of key, read once: emits it and completes, or completes empty.
     */
    public Observable<Cache> getCache(String key) {
        return db.createQuery(CACHE, "SELECT * FROM cache WHERE key = ?", key)
                .mapToList(CacheMapper::mapCursor)
                .take(1)
                .flatMapIterable(list -> list);
    }

    public void putCache(String key, String value) {
        putCache(key, value, 0L);
    }

    public void putCache(String key, String value, long expire) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        values.put("expire", expire);
        db.insert(CACHE, SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    /**
     * Whether the cache entry of key is missing or its expire time has passed.
     */
    public boolean isCacheExpired(String key) {
        try (Cursor cursor = db.query("SELECT expire FROM cache WHERE key = ?", key)) {
            return !cursor.moveToFirst() || cursor.getLong(0) < System.currentTimeMillis();
        }
    }

    // Comments

    /**
     * Whether the comment is liked.
     */
    public boolean isCommentLiked(String commentId) {
        try (Cursor cursor = db.query("SELECT \"like\" FROM CommentLikeStore WHERE id = ?",
                commentId)) {
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    public void setCommentLiked(String commentId, boolean like) {
        ContentValues values = new ContentValues();
        values.put("id", commentId);
        values.put("\"like\"", like);
        db.insert(COMMENT_LIKE, SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    // Search history

    /**
     * The keywords searched, newest first; emits again when they change.
     */
    public Observable<List<String>> getSearchHistory() {
        return db.createQuery(SEARCH_HISTORY, "SELECT keyword FROM SearchHistoryStore"
                + " ORDER BY _id DESC")
                .mapToList(cursor -> cursor.getString(0));
    }

    /**
     * Adds the keyword, or moves it to the newest.
     */
    public void addSearchHistory(String keyword) {
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        db.insert(SEARCH_HISTORY, SQLiteDatabase.CONFLICT_REPLACE, values);
    }

    public void clearSearchHistory() {
        db.delete(SEARCH_HISTORY, null);
    }

    // Activity events

    /**
     * Stores the events for the user; events already stored keep their state.
     */
    public void saveActivityEvents(List<ActivityEvent> events, String userId) {
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            for (ActivityEvent event : events) {
                ContentValues values = new ContentValues();
                values.put("event_id", event.id);
                values.put("user_id", userId);
                values.put("expired_time", event.expiredTime);
                db.insert(ACTIVITY_EVENT, SQLiteDatabase.CONFLICT_IGNORE, values);
            }
            transaction.markSuccessful();
        }
    }

    /**
     * Marks the event as taken part in by the user.
     */
    public void markEventTakenPart(String eventId, int userId) {
        ContentValues values = new ContentValues();
        values.put("take_part", 1);
        db.update(ACTIVITY_EVENT, SQLiteDatabase.CONFLICT_NONE, values,
                "event_id = ? AND user_id = ?", eventId, String.valueOf(userId));
    }

    /**
     * The number of the user's events neither shown nor taken part in.
     */
    public int countUnseenEvents(String userId) {
        try (Cursor cursor = db.query("SELECT COUNT(*) FROM ActivityEventStore WHERE user_id = ?"
                + " AND hint = 0 AND take_part = 0", userId)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Marks the user's events as shown.
     */
    public void markEventsSeen(String userId) {
        ContentValues values = new ContentValues();
        values.put("hint", 1);
        values.put("hint_time", dateTime(System.currentTimeMillis()));
        db.update(ACTIVITY_EVENT, SQLiteDatabase.CONFLICT_NONE, values, "user_id = ? AND hint = 0",
                userId);
    }

    // Helpers

    private void replaceAll(String table, ContentValues values) {
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            db.delete(table, null);
            db.insert(table, SQLiteDatabase.CONFLICT_REPLACE, values);
            transaction.markSuccessful();
        }
    }

    private void updateUser(int userId, ContentValues values) {
        db.update(USER, SQLiteDatabase.CONFLICT_NONE, values, "id = ?", String.valueOf(userId));
    }

    /**
     * Updates the server's fields and state of a stored book, or inserts the whole book.
     */
    private void save(Book book, ContentValues state) {
        ContentValues values = new ContentValues();
        values.put("name", book.name);
        values.put("updateTime", book.updateTime);
        values.put("chapterCount", book.chapterCount);
        values.put("book_price", book.price);
        values.put("authorName", book.authorName);
        values.put("authorId", book.authorId);
        values.put("cover", book.cover);
        values.put("description", book.intro);
        values.put("category", book.category);
        values.put("subcategory", book.subcategory);
        values.put("subscribe", book.subscribe);
        values.put("lastChapterId", book.lastChapterId);
        values.put("lastChapterTitle", book.lastChapterTitle);
        values.put("vote_number", book.voteNumber);
        values.put("status", book.status);
        values.put("words_count", book.wordsCount);
        values.put("tags", book.tags);
        values.putAll(state);
        try (BriteDatabase.Transaction transaction = db.newTransaction()) {
            if (db.update(BOOK, SQLiteDatabase.CONFLICT_NONE, values, "id = ?",
                    String.valueOf(book.id)) == 0) {
                ContentValues all = new ContentValues();
                all.put("id", book.id);
                // The server sends "" for a book never read: stored as NULL, so it stays unread.
                all.put("lastReadTime", TextUtils.isEmpty(book.lastReadTime) ? null : book.lastReadTime);
                all.put("lastReadChapter", book.lastReadChapter);
                all.put("lastReadPosition", book.lastReaderPosition);
                all.put("lastReadTitle", book.lastReadChapterTitle);
                all.put("chapterUpdateTime", book.chapterUpdateTime);
                all.put("deleted", book.deleted);
                all.put("favorite", book.favorite);
                all.put("auto_subscribe", book.autoSubscribe);
                all.put("new_update", book.newUpdate);
                all.put("dirty", book.dirty);
                all.putAll(values);
                db.insert(BOOK, SQLiteDatabase.CONFLICT_NONE, all);
            }
            transaction.markSuccessful();
        }
    }

    private Observable<List<Book>> books(String sql) {
        return db.createQuery(BOOK, sql).mapToList(LocalDataStore::book);
    }

    private List<Book> bookList(String sql, Object... args) {
        List<Book> books = new ArrayList<>();
        try (Cursor cursor = db.query(sql, args)) {
            while (cursor.moveToNext()) {
                books.add(book(cursor));
            }
        }
        return books;
    }

    private static Book book(Cursor cursor) {
        Book book = new Book();
        book.id = integer(cursor, "id");
        book.name = string(cursor, "name");
        book.updateTime = string(cursor, "updateTime");
        book.lastReadTime = string(cursor, "lastReadTime");
        book.lastReadChapter = integer(cursor, "lastReadChapter");
        book.lastReaderPosition = cursor.getLong(cursor.getColumnIndexOrThrow("lastReadPosition"));
        book.chapterUpdateTime = string(cursor, "chapterUpdateTime");
        book.chapterCount = integer(cursor, "chapterCount");
        book.price = integer(cursor, "book_price");
        book.authorName = string(cursor, "authorName");
        book.lastReadChapterTitle = string(cursor, "lastReadTitle");
        book.authorId = integer(cursor, "authorId");
        book.cover = string(cursor, "cover");
        book.intro = string(cursor, "description");
        book.category = string(cursor, "category");
        book.subcategory = string(cursor, "subcategory");
        book.deleted = integer(cursor, "deleted") == 1;
        book.subscribe = integer(cursor, "subscribe") == 1;
        book.lastChapterId = integer(cursor, "lastChapterId");
        book.lastChapterTitle = string(cursor, "lastChapterTitle");
        book.favorite = integer(cursor, "favorite") == 1;
        book.voteNumber = integer(cursor, "vote_number");
        book.status = integer(cursor, "status");
        book.autoSubscribe = integer(cursor, "auto_subscribe") == 1;
        book.wordsCount = integer(cursor, "words_count");
        book.newUpdate = integer(cursor, "new_update");
        book.dirty = integer(cursor, "dirty");
        book.tags = string(cursor, "tags");
        return book;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * millis as "yyyy-MM-dd HH:mm:ss", the form the book times are read in.
     */
    private static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(millis);
    }
}
