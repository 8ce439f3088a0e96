package com.evbetor.iapp.data.source;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.e;
import com.google.gson.f;
import com.evbetor.iapp.common.config.CacheDirectories;
import com.evbetor.iapp.common.config.FlipAnimation;
import com.evbetor.iapp.data.Repository;
import com.evbetor.iapp.data.job.BookSyncJob;
import com.evbetor.iapp.data.job.PostReadProgressJob;
import com.evbetor.iapp.data.job.UserInfoSyncJob;
import com.evbetor.iapp.data.pojo.ActivityEvent;
import com.evbetor.iapp.data.pojo.Advertising;
import com.evbetor.iapp.data.pojo.Authorization;
import com.evbetor.iapp.data.pojo.Banner;
import com.evbetor.iapp.data.pojo.BenefitDetail;
import com.evbetor.iapp.data.pojo.BenefitStatistics;
import com.evbetor.iapp.data.pojo.Benefits;
import com.evbetor.iapp.data.pojo.BindCode;
import com.evbetor.iapp.data.pojo.BindMessage;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.BookPackage;
import com.evbetor.iapp.data.pojo.Chapter;
import com.evbetor.iapp.data.pojo.Comment;
import com.evbetor.iapp.data.pojo.CommentCount;
import com.evbetor.iapp.data.pojo.Coupon;
import com.evbetor.iapp.data.pojo.DailyTips;
import com.evbetor.iapp.data.pojo.LimitedFree;
import com.evbetor.iapp.data.pojo.Lottery;
import com.evbetor.iapp.data.pojo.MainRecommends;
import com.evbetor.iapp.data.pojo.Navigation;
import com.evbetor.iapp.data.pojo.PaymentCostDetail;
import com.evbetor.iapp.data.pojo.PaymentOrder;
import com.evbetor.iapp.data.pojo.RankingType;
import com.evbetor.iapp.data.pojo.ReadHistory;
import com.evbetor.iapp.data.pojo.Recommend;
import com.evbetor.iapp.data.pojo.Reward;
import com.evbetor.iapp.data.pojo.SubscribeInfo;
import com.evbetor.iapp.data.pojo.SubscribeRecord;
import com.evbetor.iapp.data.pojo.SubscribeResult;
import com.evbetor.iapp.data.pojo.Surplus;
import com.evbetor.iapp.data.pojo.Update;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.data.pojo.UserStatistics;
import com.evbetor.iapp.data.pojo.WechatPay;
import com.evbetor.iapp.data.source.local.LocalDataStore;
import com.evbetor.iapp.data.source.prefs.UserPrefs;
import com.evbetor.iapp.data.source.remote.ApiClient;
import com.evbetor.iapp.data.source.remote.RemoteDataSource;
import com.evbetor.iapp.data.source.remote.bean.StatisticsReport;
import com.evbetor.iapp.exception.ApiErrorException;
import com.evbetor.iapp.exception.LoginExpiredException;
import com.evbetor.iapp.util.FileSizeFormatter;
import com.evbetor.iapp.util.TimeUtil;
import com.orhanobut.logger.d;

import io.paperdb.Paper;
import io.reactivex.q;
import io.reactivex.s;
import io.reactivex.y;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

/**
 * Repository that answers the app's data requests from localSource, remoteSource, userPrefs and
 * Paper storage. Calls tied to an account pass through
 * RxTransformers.withAuthorization(refreshAuthorization()), and those touching the balance also
 * pass through withSurplus(getSurplus()).
 */
public class DataRepository implements Repository {

    /**
     * Set by the first getInstance call and never replaced.
     */
    private static DataRepository instance;

    private LocalDataStore localSource;
    private RemoteDataSource remoteSource;
    private UserPrefs userPrefs;
    private e gson;
    @Deprecated
    private String channel = "";

    private DataRepository(LocalDataStore localSource, RemoteDataSource remoteSource,
            UserPrefs userPrefs, String channel) {
        this.gson = new f().b();

        this.localSource = localSource;
        this.remoteSource = remoteSource;
        this.userPrefs = userPrefs;
        this.channel = channel;

        // Null authorizations are filtered out before accessToken is read, so a missing one cannot
        // throw here.
        q<String> authFlow = this.localSource.d()
                .a(authorization -> authorization != null)
                .d(authorization -> authorization.accessToken);

        ApiClient apiClient = ApiClient.getInstance();
        authFlow.d(apiClient::setAuthToken);
    }

    public static DataRepository getInstance(LocalDataStore localSource,
            RemoteDataSource remoteSource, UserPrefs userPrefs, String channel) {
        // Once an instance exists, the arguments of later calls are ignored.
        if (instance == null) {
            instance = new DataRepository(localSource, remoteSource, userPrefs, channel);
        }

        return instance;
    }

    @Override
    public q<Advertising> getSplashAdvertising() {
        // Paper returns the given default when the key is absent, so a first launch yields an
        // empty Advertising rather than null.
        q<Advertising> localFlow = q.a(emitter -> {
            emitter.onNext(Paper.book("cache").read("splash-advertising", new Advertising()));
            emitter.onComplete();
        });
        q<Advertising> remoteFlow = remoteSource.getAdvertising()
                .b(advertising -> {
                    // A null or empty type removes the cached ad instead of storing it, so a
                    // withdrawn ad is not served from the cache on the next read.
                    if (advertising.type == null || "".equals(advertising.type)) {
                        Paper.book("cache").delete("splash-advertising");
                    } else {
                        Paper.book("cache").write("splash-advertising", advertising);
                    }
                });

        // The cached value is listed before the remote one.
        return q.a(localFlow, remoteFlow).b(30L, TimeUnit.SECONDS);
    }

    @Override
    public q<UserStatistics> getUserStatistics() {
        return localSource.g(userPrefs.a());
    }

    @Override
    public q<Boolean> isSignedIn() {
        // Read before the sign-in check. Signed out, the answer is true without any request.
        List<StatisticsReport> unreported = getUnreportedStatistics();
        if (!hasPendingSync()) {
            return q.a(true);
        }

        if (unreported.isEmpty()) {
            return fetchBenefitStatistics().d(statistics -> true).f(false);
        }

        // The local statistics are cleared only after the report call emits, so entries that
        // failed to report stay queued for the next call.
        return remoteSource.reportStatistics(unreported)
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .b(o -> clearCache())
                .c(o -> fetchBenefitStatistics())
                .d(statistics -> true)
                .f(false);
    }

    @Override
    public q<Boolean> isFirstLaunch() {
        // Runs before the sign-in check, so it happens for signed-out users too, with whatever id
        // userPrefs.a() holds.
        localSource.h(userPrefs.a());
        if (!hasPendingSync()) {
            return q.a(true);
        }

        return remoteSource.isNewUserTask()
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .f(false);
    }

    @Override
    public q<Benefits> getBenefits() {
        return remoteSource.getBenefits();
    }

    @Override
    public q<BenefitStatistics> getBenefitStatistics() {
        if (!hasPendingSync()) {
            return q.d();
        }
        // The key is the fixed prefix plus the current id; for example, id 42 gives
        // "benefitStatistics42". fetchBenefitStatistics and clearUserData build the same key and
        // must stay in step.
        String key = "benefitStatistics" + userPrefs.a();
        return localSource.e(key)
                .d(cache -> gson.a(cache.getValue(), BenefitStatistics.class));
    }

    private q<BenefitStatistics> fetchBenefitStatistics() {
        return remoteSource.getBenefitStatistics()
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .b(statistics -> {
                    int userId = userPrefs.a();
                    String key = "benefitStatistics" + userPrefs.a();
                    // Integer division: 150 becomes 2 and 59 becomes 0. recordDuration feeds the
                    // same call whole minutes with true instead of false.
                    localSource.a(userId, statistics.dailyAccumulatedDuration / 60, false);
                    localSource.a(key, gson.a(statistics));
                });
    }

    @Override
    public void clearUserData() {
        // The key is built at call time, so the response is stored under the id current when the
        // request started, even if the id changes meanwhile.
        String key = "benefitStatistics" + userPrefs.a();
        remoteSource.getBenefitStatistics()
                .b(statistics -> localSource.a(key, gson.a(statistics)))
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .m();
    }

    @Override
    public q<BindMessage> getBindMessage() {
        return remoteSource.getBindMessage()
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<List<Book>> getBookshelf() {
        // Shares its key with logout and removeBooks, e.g. "book_like.42". Entries whose expire
        // time is earlier than now are skipped, giving the empty-list fallback.
        String key = "book_like." + userPrefs.a();
        return localSource.e(key)
                .a(cache -> cache.getExpire() >= System.currentTimeMillis())
                .d(cache -> {
                    Type type = new com.google.gson.b.a<List<Book>>() {
                    }.b();
                    return (List<Book>) gson.a(cache.getValue(), type);
                })
                .d(new ArrayList<>());
    }

    @Override
    public io.reactivex.a_2 logout() {
        String key = "book_like." + userPrefs.a();
        long todayStart = TimeUtil.startOfDay(System.currentTimeMillis());
        // The remote list is requested only when localSource.f(key) is true; removeBooks writes
        // under the opposite condition.
        if (localSource.f(key)) {
            return remoteSource.getAllBooks()
                    .b(list -> localSource.a(key, gson.a(list), todayStart))
                    .a(RxTransformers.withAuthorization(refreshAuthorization()))
                    .h();
        }
        return io.reactivex.a_2.a();
    }

    /**
     * Refreshes the access token. An HTTP failure logs the user out.
     */
    synchronized public q<Authorization> refreshAuthorization() {
        // The stored refresh token is exchanged for a new authorization, which is saved under the
        // current id before callers receive it.
        return localSource.a(true)
                .c(authorization -> remoteSource
                        .authorize(authorization.refreshToken,
                                CacheDirectories.CLIENT_ID)
                        .b(authorization1 -> {
                            localSource.a(userPrefs.a(), authorization1);
                        })
                        .b(io.reactivex.f.a.b())
                        .e(throwable -> {
                            // Only an HttpException ends the session. The local session is
                            // cleared, the id is set to -1 so hasPendingSync turns false, and
                            // ApiClient's token is emptied before LoginExpiredException is raised.
                            // Any other error, such as a network failure, is passed on unchanged
                            // and leaves the stored session in place.
                            if (throwable instanceof HttpException) {
                                d.a("登录过期");
                                localSource.e();
                                userPrefs.a(-1);
                                ApiClient.getInstance().setAuthToken("");
                                return q
                                        .a(new LoginExpiredException("登录已过期，请重新登录"));
                            }
                            return q.a(throwable);
                        }));
    }

    public void clearCache() {
        localSource.n();
    }

    @SuppressWarnings("WeakerAccess")
    public List<StatisticsReport> getUnreportedStatistics() {
        return localSource.m();
    }

    /**
     * Gets local books.
     */
    @Override
    public q<List<Book>> getLocalBooks() {
        return localSource.a();
    }

    /**
     * Gets the subscribed chapter ids.
     * Empty, if the user is not signed in.
     */
    @Override
    public q<List<Integer>> getSubscribedChapterIds(int bookId) {
        // Signed out, an empty list is returned without a request; 0 is passed as the chapter id.
        return (hasPendingSync()) ?
                remoteSource.getChapterIds(bookId, 0)
                        .a(RxTransformers.withAuthorization(refreshAuthorization())) :
                q.a(Collections.emptyList());
    }

    /**
     * Downloads the chapter contents that are not cached yet.
     *
     * @see DataRepository#getChapterList(int, boolean)
     */
    @Override
    public q<Chapter> getChapter(int bookId, int chapterId) {
        // Chapters are stored in a Paper book named after the book id, one entry per chapter id as
        // a string. For example, book 7, chapter 120 is entry "120" in book "7"; getChapterContent
        // and getChapterList use the same book.
        io.paperdb.Book storage = Paper.book(String.valueOf(bookId));

        // find out the chapter ids not cached yet and download them in batches of 50
        return remoteSource.getChapterIds(bookId, chapterId)
                .c(q::b)
                .a(integer -> !storage.exist(integer + ""))
                .a(50)
                .d(Collections.emptyList())
                .c(chapterIds -> remoteSource.downloadChapters(bookId, chapterId, chapterIds))
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .c(q::b)
                .b(chapter -> {
                    try {
                        // If processing throws, the raw content is still stored.
                        chapter.content = FileSizeFormatter.process(chapter.content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An entry already present is kept, whereas getChapterContent overwrites it.
                    if (!storage.exist(chapter.chapterId + "")) {
                        storage.write(chapter.chapterId + "", chapter);
                    }
                    d.a("写入章节内容：" + chapter.chapterId);
                });
    }


    @Override
    public q<SubscribeResult> subscribeChapters(int bookId, int chapterId, int count) {
        return subscribeBatch(bookId, chapterId, count, 0);
    }

    /**
     * batch subscribe chapters.
     */
    @Override
    public q<SubscribeResult> subscribeBatch(int bookId, int chapterId, int count, int flag) {
        return remoteSource.subscribeChapters(bookId, chapterId, count, flag)
                .a(RxTransformers.withSurplus(getSurplus()))
                .a(io.reactivex.f.a.b())
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<Object> postReadProgress(int bookId, int chapterId, int progress, String type) {
        return remoteSource.postComment(bookId, chapterId, progress, type)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    /**
     * Gets the chapter contents, from the cache if present.
     */
    @Override
    public q<Chapter> getChapterContent(int bookId, int chapterId,
            boolean isVipChapter, boolean requiresLogin,
            int flag) {
        io.paperdb.Book storage = Paper.book("" + bookId);
        // A cached chapter is served only with a positive chapterId and non-empty content;
        // anything else is deleted so it is fetched again. A chapterId of 0 or below is therefore
        // never served from the cache.
        if (storage.contains(String.valueOf(chapterId))) {
            Chapter chapter = storage.read(String.valueOf(chapterId), null);

            if (null != chapter &&
                    chapterId > 0 &&
                    null != chapter.content &&
                    chapter.content.length() > 0) {
                return q.a(chapter);
            } else {
                storage.delete(String.valueOf(chapterId));
            }
        }

        d.a("获取章节%s,%s", bookId, chapterId);

        // Login-required chapters fail with code -199 without a request while signed out.
        if (requiresLogin && !hasPendingSync()) {
            return q.a(new ApiErrorException(-199, "您还未登录"));
        }

        q<Chapter> chapterFlow = remoteSource.getChapter(bookId, chapterId, isVipChapter, flag)
                .b(chapter -> {
                    try {
                        chapter.content = FileSizeFormatter.process(chapter.content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    storage.write(chapterId + "", chapter);
                });

        // The balance is refreshed only for chapters that need login.
        if (requiresLogin) {
            return chapterFlow
                    .a(RxTransformers.withSurplus(getSurplus()))
                    .a(RxTransformers.withAuthorization(refreshAuthorization()));
        } else {
            return chapterFlow
                    .a(RxTransformers.withAuthorization(refreshAuthorization()));
        }
    }

    @Override
    public q<List<MainRecommends>> getMainRecommends(int page, Boolean refresh) {
        q<List<MainRecommends>> localFlow = q.a(emitter -> {
            emitter.onNext(Paper.book("cache").read("home-recommend", new ArrayList<>(0)));
            emitter.onComplete();
        });
        q<List<MainRecommends>> remoteFlow = remoteSource.getMainRecommendsPage(page)
                .e(error -> {
                    // Only page 0 falls back to the cached list on error, and that list may be
                    // empty; other pages pass the error on.
                    if (page == 0) {
                        return q
                                .a(Paper.book("cache").read("home-recommend", new ArrayList<>(0)));
                    }
                    return q.a(error);
                })
                .b(recommends -> {
                    // Null or empty results never overwrite the cache, and pages other than 0 are
                    // never cached.
                    if (page == 0 && recommends != null && !recommends.isEmpty()) {
                        Paper.book("cache").write("home-recommend", recommends);
                    }
                });
        // For page 0 the Boolean refresh is unboxed in the filter, so a null refresh throws there.
        // The cached list joins the output only for page 0 with refresh true and a non-empty
        // cache.
        return q.a(Arrays.asList(
                remoteFlow,
                localFlow.a(recommends -> page == 0 && refresh)
                        .a(recommends -> !recommends.isEmpty())
        )).b(30L, TimeUnit.SECONDS);
    }


    @Override
    public q<List<Chapter>> getChapterList(int bookId, boolean forceReload) {
        // The chapter list lives under the "index" entry of the book's Paper storage.
        io.paperdb.Book storage = Paper.book(String.valueOf(bookId));
        Book book = localSource.a(bookId);
        if (book == null) {//在没有添加的情况下
            // Books not held locally always get the full list, with 0 as the update time.
            return remoteSource.getChapterList(bookId, 0L)
                    .b(chapters -> localSource.e(bookId))
                    .b(d::a)
                    .a(RxTransformers.withAuthorization(refreshAuthorization()))
                    .b(chapters -> storage.write("index", chapters));
        } else {
            // chapterUpdateTime must match "yyyy-MM-dd HH:mm:ss"; without forceReload, 0 is sent
            // as the update time.
            long update = forceReload ? TimeUtil
                    .parseToMillis(book.chapterUpdateTime, "yyyy-MM-dd HH:mm:ss") : 0L;
            if (!storage.exist("index")) {
                return remoteSource.getChapterList(bookId, 0L)
                        .b(d::a)
                        .b(chapters -> localSource.e(bookId))
                        .b(chapters -> storage.write("index", chapters))
                        .a(RxTransformers.withAuthorization(refreshAuthorization()));
            }
            // When TimeUtil.isExpired reports true for chapterUpdateTime with a one-hour window,
            // the stored index is returned without a request.
            if (TimeUtil.isExpired(book.chapterUpdateTime, 1, TimeUnit.HOURS)) {
                List<Chapter> chapters = storage.read("index");
                d.a("从磁盘获取目录");
                return q.a(chapters);
            } else {
                // storage.read("index") in the last step runs while the chain is built, so it
                // holds the index from before this request writes a new one.
                return remoteSource.getChapterList(bookId, update)
                        .b(d::a)
                        .b(chapters -> localSource.e(bookId))
                        .b(chapters -> storage.write("index", chapters))
                        .a(RxTransformers.withAuthorization(refreshAuthorization()))
                        .c(q.a(storage.read("index")));
            }
        }
    }

    @Override
    public q<File> uploadImage(File file) {
        return remoteSource.uploadAvatar(file)
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .b(avatar -> {
                    localSource.a(userPrefs.a(), avatar);
                })
                .d(avatar -> file);
    }

    @Override
    public q<Object> submitFeedback(String feedback) {
        return remoteSource.requestItem(feedback).b(3L);
    }

    @Override
    public q<Boolean> isBookSubscribed(String platform, int orderId) {
        return remoteSource.vote(platform, orderId, 1)
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .a(io.reactivex.a.b.a.a());
    }

    @Override
    public q<Object> bindAccount(String email, String json) {
        return remoteSource.bindAccount(email, json);
    }


    @Override
    public q<User> login(String loginType, String loginParam, Boolean oauth) {
        // The authorization is stored under the new user id before userPrefs switches to that id,
        // so once hasPendingSync turns true a matching authorization already exists. The bookshelf
        // sync starts last, after the user is saved.
        return remoteSource.loginWechat(loginType, loginParam, oauth)
                .b(loginBean -> localSource.a(loginBean.user.id, loginBean.authorization))
                .a(io.reactivex.a.b.a.a())
                .b(loginBean -> userPrefs.a(loginBean.user.id))
                .d(loginBean -> loginBean.user)
                .b(localSource::a)
                .b(user -> BookSyncJob.runSyncNow());
    }


    @Override
    public q<User> loginByPhone(String loginType, String loginParam, String loginCode) {
        return remoteSource.loginWithPhone(loginType, loginParam, loginCode)
                .b(loginBean -> localSource.a(loginBean.user.id, loginBean.authorization))
                .a(io.reactivex.a.b.a.a())
                .b(loginBean -> userPrefs.a(loginBean.user.id))
                .d(loginBean -> loginBean.user)
                .b(localSource::a)
                .b(user -> BookSyncJob.runSyncNow());
    }

    @Override
    public q<User> register(String userIdString, String orderIdString, String picUrl,
            Boolean snsSign) {
        return remoteSource.loginQq(userIdString, orderIdString, picUrl, snsSign)
                .b(loginBean -> localSource.a(loginBean.user.id, loginBean.authorization))
                .a(io.reactivex.a.b.a.a())
                .b(loginBean -> userPrefs.a(loginBean.user.id))
                .d(loginBean -> loginBean.user)
                .b(localSource::a)
                .b(user -> BookSyncJob.runSyncNow());
    }

    @Override
    public q<String> getVerifyCode(String telephone, String name, String gender, String dateBirth) {
        return remoteSource.createOrder(telephone, name, gender, dateBirth)
                .b(io.reactivex.f.a.b())
                .d(order -> order.orderId)
                .c(remoteSource::postVoucher)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<User> loginByThirdParty(String uid, String provider, String nick, String avatar,
            String descrption) {
        // Same order as login, but no BookSyncJob is started here.
        return remoteSource.signUp(uid, provider, nick, avatar, descrption)
                .b(loginBean -> localSource.a(loginBean.user.id, loginBean.authorization))
                .a(io.reactivex.a.b.a.a())
                .b(loginBean -> userPrefs.a(loginBean.user.id))
                .d(loginBean -> loginBean.user)
                .b(localSource::a);
    }

    @Override
    public void saveReadRecord(int bookId, int chapterId, String position, long readTime) {
        localSource.a(bookId, chapterId, position, readTime);
    }

    @Override
    public void recordDuration(long start, long end) {
        // Whole minutes, rounded down: 119999 ms gives 1 and 59999 ms gives 0. Spans under one
        // minute, or with end before start, record nothing.
        int duration = (int) ((end - start) / 60000);
        if (duration >= 1) {
            localSource.a(start, end);

            int userId = userPrefs.a();
            localSource.a(userId, duration, true);
        }
    }

    @Override
    public void setFlipAnimation(FlipAnimation animation) {
        userPrefs.a(animation);
    }

    @Override
    public void setPreference(String key, boolean value) {
        // The local value is written first, so it holds even if the request fails; request errors
        // are only printed.
        localSource.a(key, value);
        remoteSource.fetchResource(key)
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .h()
                .a(() -> {
                }, Throwable::printStackTrace);
    }

    /**
     * @param books the new shelf books
     */
    @Override
    public void saveBookshelf(List<Book> books) {
        for (Book each : books) {
            // Shelf books are stored with true; syncBookshelf stores the server's books with
            // false.
            localSource.a(each, true);
        }
    }

    @Override
    public void saveSubscribedIds(Set<Integer> ids) {
        localSource.a(ids);
        BookSyncJob.runSyncNow();
    }

    /**
     * Syncs the local bookshelf with the remote one. The local lists are read
     * before the request is made.
     */
    @Override
    public io.reactivex.a_2 syncBookshelf() {
        // Both lists are read now, before the request. Signed out, nothing is requested.
        // localSource.i() runs once the response arrives and before the returned books are stored
        // one by one.
        List<Book> localBooks = localSource.g();
        List<Book> remoteBooks = localSource.h();
        return q.a(hasPendingSync())
                .a(isSignedIn -> isSignedIn)
                .c(isSignedIn -> remoteSource.syncBooks(localBooks, remoteBooks))
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .b(list -> localSource.i())
                .c(q::b)
                .b(book -> localSource.a(book, false))
                .h();
    }

    /**
     * Gets the book and stores it locally.
     */
    @Override
    public q<Book> getBookById(int bookId) {
        return getLocalBook(bookId).b(book -> localSource.a(book, true));
    }

    @Override
    public q<Object> addComment(int bookId, int chapterId) {
        return remoteSource.reward(bookId, chapterId)
                .a(RxTransformers.withSurplus(getSurplus()))
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<Boolean> updateFavorite(int bookId, boolean enable) {
        return localSource.b(bookId, enable);
    }


    @Override
    public q<List<PaymentOrder>> getPaymentOrders(String page) {
        return remoteSource.getPaymentOrders(page, 25)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<List<Book>> searchBooks(String keywords, int page) {
        return remoteSource.getBooks(keywords, page, 25);
    }

    @Override
    public q<User> changePassword(String oldPassword, String newPassword) {
        return remoteSource.bindPhone(oldPassword, newPassword)
                .b(localSource::a)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<User> bindPhone(String loginParam, String loginCode, Boolean snsSign) {
        return remoteSource.loginQqWeb(loginParam, loginCode, snsSign)
                .b(loginBean -> localSource.a(loginBean.user.id, loginBean.authorization))
                .a(io.reactivex.a.b.a.a())
                .b(loginBean -> userPrefs.a(loginBean.user.id))
                .d(loginBean -> loginBean.user)
                .b(localSource::a)
                .b(user -> BookSyncJob.runSyncNow());
    }

    @Override
    public q<Object> resetPassword(String loginParam, String loginCode, String oauth) {
        return remoteSource.submitSnsSign(loginParam, loginCode, oauth)
                .b(o -> {
                    localSource.e();
                    userPrefs.a(-1);
                });
    }

    @Override
    public q<WechatPay> createWechatPayOrder(String telephone, String name, String gender,
            String dateBirth) {
        return remoteSource.createOrder(telephone, name, gender, dateBirth)
                .b(io.reactivex.f.a.b())
                .d(order -> order.orderId)
                .c(remoteSource::wechatPay)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public y<List<Comment>> getCommentReplies(int bookId, int chapterId, int page) {
        return getCommentReplies(bookId, chapterId, page, 0);
    }

    @Override
    public y<List<Comment>> getCommentReplies(int type, int targetId, int id, int page) {
        return remoteSource.getComments(type, targetId, id, page)
                .c(q::b)
                .d(comment -> {
                    comment.liked = localSource.a(comment.id);
                    return comment;
                })
                .n()
                .a(io.reactivex.a.b.a.a());
    }

    @Override
    public void removeBooks(List<Book> books) {
        String key = "book_like." + userPrefs.a();
        long todayStart = TimeUtil.startOfDay(System.currentTimeMillis());
        // Stores the list only when localSource.f(key) is false, with the start of the current day
        // as the expire time.
        if (!localSource.f(key)) {
            localSource.a(key, gson.a(books), todayStart);
        }
    }

    @Override
    public q<User> refreshToken() {
        int userId = userPrefs.a();
        long updateTime = userPrefs.b(userId);

        // schedule receives true when the stored update time is not today.
        boolean needToRefresh = DateUtils.isToday(updateTime);
        UserInfoSyncJob.Companion.schedule(!needToRefresh);
        return localSource.c();
    }

    /**
     * Finds the book in the local book list.
     *
     * @see DataRepository#getLocalBook(int)
     */
    @Override
    @Deprecated
    public q<Book> getBookDetail(int bookId) {
        return localSource.a()
                .c(q::b)
                .a(book -> book.id == bookId);
    }

    @Override
    public q<CommentCount> getCommentCount(int bookId, int chapterId) {
        return remoteSource.getCommentCount(bookId, chapterId);
    }

    @Override
    public q<List<SubscribeRecord>> getSubscribeRecords(String page) {
        return remoteSource.getSubscribeRecords(page, 25)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public q<List<Book>> getBooksByCategory(String name, int page) {
        return remoteSource.getBooksPage(name, page);
    }

    @Override
    public q<List<Book>> getBooksByTag(String search, String search2) {
        return remoteSource.getBooksByCategory(search, search2).a(io.reactivex.a.b.a.a());
    }


    @Override
    public q<Object> updateProfile(String nick, String descrption, Boolean forceLogout) {
        return remoteSource.changePassword(nick, descrption).b(o -> {
            if (forceLogout) {
                localSource.e();
                userPrefs.a(-1);
                ApiClient.getInstance().setAuthToken("");
            }
        });
    }

    @Override
    public q<BindCode> requestBindCode(String uid, String authCode, String nick) {
        return remoteSource.requestBindCode(uid, authCode, nick)
                .b(code -> localSource.a(userPrefs.a(), uid))
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<String> getPayUrl(String telephone, String name, String gender, String dateBirth) {
        return remoteSource.createOrder(telephone, name, gender, dateBirth)
                .b(io.reactivex.f.a.b())
                .d(order -> order.orderId)
                .c(remoteSource::v1ChargeUrl)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<User> refreshTokenIfNeeded() {
        // An id of 0 or below fails with a NullPointerException before any request.
        int userId = localSource.c().b(new User()).id;
        if (userId <= 0) {
            return q.a(new NullPointerException("no user"));
        } else {
            return remoteSource.getUser()
                    .b(localSource::a)
                    .a(RxTransformers.withAuthorization(refreshAuthorization()));
        }
    }

    /**
     * Returns the local book while it is fresh and not dirty, otherwise fetches it from
     * the remote source and keeps the local reading state.
     *
     * @see DataRepository#getBookDetail(int)
     */
    @Override
    public q<Book> getLocalBook(int bookId) {
        // A book not held locally is fetched and stored with no local fallback.
        Book localBook = localSource.a(bookId);
        if (localBook == null) {//在没有添加的情况下
            return remoteSource.getBook(bookId)
                    .b(localSource::a);
        } else {
            // The local copy is returned as is when TimeUtil.isExpired reports true for updateTime
            // with a two-hour window and the book is not dirty.
            if (TimeUtil.isExpired(localBook.updateTime, 2, TimeUnit.HOURS)
                    && localBook.dirty == 0) {
                return q.a(localBook);
            } else {
                // The fresh copy takes over the local reading state, favorite, auto-subscribe and
                // deleted flags, with dirty reset to 0, so a server refresh keeps local progress.
                q<Book> bookFlow = remoteSource.getBook(bookId).c(book -> {
                    book.dirty = 0;
                    book.autoSubscribe = localBook.autoSubscribe;
                    book.favorite = localBook.favorite;
                    book.lastReadTime = localBook.lastReadTime;
                    book.lastReadChapter = localBook.lastReadChapter;
                    book.lastReadChapterTitle = localBook.lastReadChapterTitle;
                    book.lastReaderPosition = localBook.lastReaderPosition;
                    book.deleted = localBook.deleted;
                    return q.a(book);
                }).b(localSource::a);
                // a dirty book gets no local fallback
                return (localBook.dirty == 0) ?
                        bookFlow.d(localBook).f(e -> localBook) :
                        bookFlow;
            }
        }
    }

    @Override
    public q<List<PaymentCostDetail>> getPaymentCostDetails(String page, String amount) {
        return remoteSource.getPaymentCostDetails(page, amount, 25)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public void removeBook(String bookId) {
        localSource.b(bookId);
    }

    @Override
    public io.reactivex.a_2 removeChapterCache(int bookId) {
        ReadHistory readHistory = localSource.c(bookId);
        if (readHistory == null) {
            return io.reactivex.a_2.a();
        }

        return remoteSource.uploadReadHistory(readHistory)
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .h();
    }

    @Override
    public q<Surplus> getSurplus() {
        d.a("刷新余额");
        return remoteSource.getSurplus()
                .b(surplus -> {
                    localSource.a(userPrefs.a(), surplus);
                })
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public q<Object> sendVerifyCode(String voucher) {
        // The id is read before the request, so the voucher is recorded against the id current at
        // call time.
        int userId = userPrefs.a();
        if (!hasPendingSync()) {
            return q.a(new ApiErrorException(-199, "您还未登录"));
        }

        return remoteSource.requestDetail(voucher)
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .a(RxTransformers.withSurplus(getSurplus()))
                .b(o -> localSource.a(voucher, userId));
    }

    @Override
    public q<com.google.gson.k> getSettings(String type, String account) {
        return remoteSource.proxyRequest(type, account)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<List<Reward>> getRewards(String page) {
        return remoteSource.getRewards(page)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<SubscribeInfo> getSubscribeInfo(String authAppAlipay, String json) {
        return remoteSource.getSubscribeInfo(authAppAlipay, json)
                .a(RxTransformers.withSurplus(getSurplus()))
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    /**
     * Schedules posting the read progress of the book.
     */
    @Override
    public void cacheChapter(int bookId) {
        PostReadProgressJob.schedulePostReadProgress(bookId);
    }

    @Override
    public boolean hasPendingSync() {
        // A positive id from userPrefs counts as signed in; the sign-out paths store -1.
        return userPrefs.a() > 0;
    }

    @Override
    public q<List<Book>> getRecentBooks() {
        return localSource.f().a(io.reactivex.a.b.a.a());
    }

    @Override
    public q<Boolean> isChapterSubscribed(int chapterId) {
        return localSource.f(chapterId);
    }

    @Override
    public q<List<BookPackage>> getBookPackages(String account) {
        return remoteSource.getBookPackages(account)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<Object> sendReward(String uid, String authCode) {
        return remoteSource.loginWechat(uid, authCode, true)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<Boolean> hasUnreadMessages() {
        return remoteSource.getBookList()
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .c(list -> localSource.a(list));
    }

    @Override
    public q<Lottery> drawLottery(int id) {
        return remoteSource.getLottery(id)
                .b(result -> {
                    localSource.a(userPrefs.a(), true);
                })
                .b(result -> {
                    userPrefs.c(userPrefs.a());
                })
                .a(RxTransformers.withSurplus(getSurplus()))
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<User> getUserByName(String name) {
        return remoteSource.updateNick(name)
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .b(localSource::a);
    }

    @Override
    public q<Object> bindThirdParty(String uid, String authCode) {
        return remoteSource.loginQqWeb(uid, authCode, true)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public io.reactivex.k<ReadHistory> getReadHistory(int bookId) {
        return remoteSource.getReadHistory(bookId)
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .a(remoteReadHistory -> {
                    ReadHistory localReadHistory = localSource
                            .c(remoteReadHistory.getBookId());
                    // && binds tighter than ||, so the chapter check applies only to the third
                    // case. A remote history is accepted when its readTime is positive and there
                    // is no local history, or the local syncTime is 0 or less, or the remote time
                    // is at least the local syncTime on a different chapter. For example, local
                    // syncTime 100 with remote readTime 200 on the same chapter is rejected.
                    return remoteReadHistory.getReadTime() > 0 && (localReadHistory == null
                            || localReadHistory.getSyncTime() <= 0
                            || remoteReadHistory.getReadTime() >= localReadHistory.getSyncTime()
                            && remoteReadHistory.getChapterId() != localReadHistory
                            .getChapterId());
                })
                .b(exceptions -> localSource.d(exceptions.getBookId()))
                .k();
    }

    @Override
    public q<List<Book>> getHistoryBooks() {
        return localSource.b()
                .b(io.reactivex.f.a.b());
    }

    @Override
    public q<SubscribeInfo> getSubscribeStatus(String authAppAlipay) {
        return remoteSource.getSubscribeStatus(authAppAlipay)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public q<Update> checkUpdate() {
        return remoteSource.checkUpdate();
    }

    @Override
    public q<List<Coupon>> getCoupons(int id) {
        return remoteSource.getValidCoupons(id)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public q<BenefitDetail> getBenefitDetail(String statistics) {
        return remoteSource.getBenefitDetail(statistics)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public io.reactivex.k<List<Book>> observeBookshelf() {
        return q.a((s<Boolean>) emitter -> {
            // True when no batch date is stored yet, or when TimeUtil.isExpired reports false for
            // it with a two-day window.
            String lastBatchDate = userPrefs.d();
            emitter.onNext(TextUtils.isEmpty(lastBatchDate)
                    || !TimeUtil.isExpired(lastBatchDate, "yyyy-MM-dd", 2, TimeUnit.DAYS));
            emitter.onComplete();
        })
                .a(isSignedIn -> isSignedIn)
                .c(isSignedIn -> remoteSource.getBookPush(""))
                .a(bookPush -> {
                    // The previous date is read before today's date replaces it, so the checks
                    // below compare against the last run.
                    String lastBatchDate = userPrefs.d();
                    userPrefs.a(TimeUtil.formatDate(System.currentTimeMillis()));
                    if (TextUtils.isEmpty(lastBatchDate)) {//如果是在第一次 就直接比较如果是不是同一天的就push
                        return !TimeUtil.isToday(bookPush.batchTime, "yyyy-MM-dd");
                    }
                    //如果是同一天的就不push 如果是不同一天就取最后推荐时间到现在第一天的数据
                    boolean isSameDay = TimeUtil
                            .isSameDay(bookPush.batchTime, lastBatchDate, "yyyy-MM-dd");
                    boolean isTwoDaysAgo = TimeUtil
                            .isExpired(bookPush.batchTime, "yyyy-MM-dd", 2, TimeUnit.DAYS);
                    return !isSameDay && isTwoDaysAgo;
                })
                .d(bookPush -> bookPush.books)
                .c(q::b)
                .b(localSource::a)
                .n()
                .a(books -> books != null && books.size() > 0);
    }

    @Override
    public q<List<Coupon>> getUsableCoupons(int id) {
        return remoteSource.getInvalidCoupons(id)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<Object> deleteComment(String commentId) {
        return remoteSource.reportPush(commentId)
                .a(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public q<List<Book>> getFavoriteBooks() {
        return remoteSource.getBooksByTag("look_nice")
                .a(io.reactivex.a.b.a.a());
    }

    @Override
    public q<LimitedFree> getLimitedFree(int id) {
        return remoteSource.getLimitedFree(id);
    }

    @Override
    public io.reactivex.a_2 flushPendingData() {
        return q.b(localSource.j())
                .b(localSource::b)
                .a(() -> userPrefs.b(false))
                .h();
    }

    @Override
    public q<List<Book>> getBooksByAuthor(int authorId) {
        return remoteSource.getBooksByRank(authorId);
    }

    @Override
    public q<List<String>> getSearchHistory() {
        return localSource.k();
    }

    @Override
    public q<List<MainRecommends>> getRecommendsByPage(int page) {
        return remoteSource.getMainRecommends(page);
    }

    @Override
    public q<List<String>> getHotSearches() {
        return remoteSource.getStringList();
    }

    @Override
    public void clearSearchHistory() {
        localSource.l();
    }

    @Override
    public q<List<Banner>> getBanners() {
        q<List<Banner>> local = q.a(emitter -> {
            emitter.onNext(Paper.book("cache").read("store-banner", new ArrayList<>(0)));
            emitter.onComplete();
        });
        q<List<Banner>> remote = remoteSource.getBanners()
                .b(banners -> {
                    // Empty remote lists keep the previous cache, and an empty cache is filtered
                    // out, so a bad response does not blank the stored banners.
                    if (!banners.isEmpty()) {
                        Paper.book("cache").write("store-banner", banners);
                    }
                });
        return q.a(
                local.a(banners -> !banners.isEmpty()),
                remote
        ).b(30L, TimeUnit.SECONDS);
    }

    @Override
    public q<List<Navigation>> getNavigations() {
        q<List<Navigation>> local = q.a(emitter -> {
            emitter.onNext(Paper.book("cache").read("store-navigation", new ArrayList<>(0)));
            emitter.onComplete();
        });
        q<List<Navigation>> remote = remoteSource.getNavigations()
                .b(navigations -> {
                    // Same rule as the banners, under the "store-navigation" key.
                    if (!navigations.isEmpty()) {
                        Paper.book("cache").write("store-navigation", navigations);
                    }
                });
        return q.a(
                local.a(banners -> !banners.isEmpty()),
                remote
        ).b(30L, TimeUnit.SECONDS);
    }

    @Override
    public q<List<Recommend>> getRecommends() {
        q<List<Recommend>> local = q.a(emitter -> {
            emitter.onNext(Paper.book("cache").read("store-recommend", new ArrayList<>(0)));
            emitter.onComplete();
        });
        q<List<Recommend>> remote = remoteSource.getRecommends()
                .b(banners -> {
                    // Same rule as the banners, under the "store-recommend" key.
                    if (!banners.isEmpty()) {
                        Paper.book("cache").write("store-recommend", banners);
                    }
                });
        return q.a(
                local.a(banners -> !banners.isEmpty()),
                remote
        ).b(30L, TimeUnit.SECONDS);
    }

    @Override
    public q<List<Book>> getFinishedBooks() {
        return remoteSource.getSignInBooks();
    }

    @Override
    public void clearChapterCache() {
        int userId = userPrefs.a();
        localSource.c(userId + "");
    }

    @Override
    public q<List<ActivityEvent>> getActivityEvents() {
        int userId = userPrefs.a();
        // The id is read before the request, so the events are stored against the id current at
        // call time.
        return remoteSource.getActivityEvents()
                .a(RxTransformers.withAuthorization(refreshAuthorization()))
                .b(activityEvents -> {
                    localSource.a(activityEvents, String.valueOf(userId));
                });
    }

    @Override
    public int getUnreadCount() {
        int userId = userPrefs.a();
        return localSource.d(String.valueOf(userId));
    }

    @Override
    public q<List<RankingType>> getRankingTypes() {
        q<List<RankingType>> local = q.a(emitter -> {
            emitter.onNext(Paper.book("cache").read("ranking-type", new ArrayList<>(0)));
            emitter.onComplete();
        });
        q<List<RankingType>> remote = remoteSource.getRankingTypes()
                .b(banners -> {
                    // Same rule as the banners, under the "ranking-type" key.
                    if (!banners.isEmpty()) {
                        Paper.book("cache").write("ranking-type", banners);
                    }
                });
        return q.a(
                local.a(banners -> !banners.isEmpty()),
                remote
        ).b(30L, TimeUnit.SECONDS);
    }

    @Override
    public q<DailyTips> getDailyTips() {
        return remoteSource.getDailyTips();
    }

    @Override
    public FlipAnimation getFlipAnimation() {
        return userPrefs.b();
    }
}
