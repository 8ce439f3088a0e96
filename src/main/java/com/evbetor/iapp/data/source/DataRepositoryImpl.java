/*
 * Coordinates the app's data among a local store, a remote API source, user preferences and Paper
 * key-value books, and hands it to callers as RxJava streams. Most remote calls are wrapped with
 * RxTransformers.withAuthorization, which is given refreshAuthorization(); that method renews the
 * access token and, on an HTTP failure, clears the session. Signed-in state means the user id in
 * UserPrefs is positive. Each login path saves the authorization under the new id before switching
 * to it, and the sign-out paths set the id to -1. Home and store lists are cached in the "cache"
 * Paper book, with a 30-second throttleFirst on the combined stream. Chapters and chapter indexes
 * live in a Paper book named after the book id.
 */
package com.evbetor.iapp.data.source;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evbetor.iapp.common.config.CacheDirectories;
import com.evbetor.iapp.common.config.FlipAnimation;
import com.evbetor.iapp.data.DataRepository;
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
import com.orhanobut.logger.Logger;

import io.paperdb.Paper;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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

public class DataRepositoryImpl implements DataRepository {

    /**
     * The single shared instance. The first getInstance call sets it, and nothing in this class
     * replaces or clears it.
     */
    private static DataRepositoryImpl instance;

    private LocalDataStore localSource;
    private RemoteDataSource remoteSource;
    private UserPrefs userPrefs;
    /**
     * Turns benefit statistics and liked-book lists into the JSON strings stored as localSource
     * cache values, and turns them back when read.
     */
    private Gson gson;
    @Deprecated
    private String rootDir = "";

    private DataRepositoryImpl(LocalDataStore localSource, RemoteDataSource remoteSource,
            UserPrefs userPrefs, String rootDir) {
        this.gson = new GsonBuilder().create();

        this.localSource = localSource;
        this.remoteSource = remoteSource;
        this.userPrefs = userPrefs;
        this.rootDir = rootDir;

        // Each authorization from the local source that is not null has its access token pushed
        // into the shared ApiClient. The subscription made here stays attached to that stream, so
        // if the source emits again the client's token is updated again.
        Observable<String> authFlow = this.localSource.getAuthorization()
                .filter(authorization -> authorization != null)
                .map(authorization -> authorization.accessToken);

        ApiClient apiClient = ApiClient.getInstance();
        authFlow.subscribe(apiClient::setAuthToken);
    }

    /**
     * Only the first call's arguments are used. Later calls return the existing instance whatever
     * they pass.
     */
    public static DataRepositoryImpl getInstance(LocalDataStore localSource,
            RemoteDataSource remoteSource, UserPrefs userPrefs, String rootDir) {
        if (instance == null) {
            instance = new DataRepositoryImpl(localSource, remoteSource, userPrefs, rootDir);
        }

        return instance;
    }

    @Override
    public Observable<Advertising> getAdvertising() {
        // The stored advertisement is emitted first when subscribed, or a fresh Advertising if
        // none is stored. The remote one follows.
        Observable<Advertising> localFlow = Observable.create(emitter -> {
            emitter.onNext(Paper.book("cache").read("splash-advertising", new Advertising()));
            emitter.onComplete();
        });
        Observable<Advertising> remoteFlow = remoteSource.getAdvertising()
                .doOnNext(advertising -> {
                    // A remote result with a null or empty type removes the stored copy, so the
                    // next call's local emission falls back to a fresh Advertising.
                    if (advertising.type == null || "".equals(advertising.type)) {
                        Paper.book("cache").delete("splash-advertising");
                    } else {
                        Paper.book("cache").write("splash-advertising", advertising);
                    }
                });

        // throttleFirst passes the first item and drops any that arrive within 30 seconds of it.
        // The cached item comes first, so a remote item arriving inside that window does not reach
        // the subscriber, but the doOnNext above has already updated the cache for the next call.
        return Observable.concat(localFlow, remoteFlow).throttleFirst(30L, TimeUnit.SECONDS);
    }

    @Override
    public Observable<UserStatistics> getUserStatistics() {
        return localSource.getUserStatistics(userPrefs.getUserId());
    }

    @Override
    public Observable<Boolean> reportReadingStatistics() {
        // The pending records are read before the sign-in check. A signed-out caller gets true,
        // and nothing is sent or cleared.
        List<StatisticsReport> unreported = getUnreportedStatistics();
        if (!isSignedIn()) {
            return Observable.just(true);
        }

        // With nothing pending, only the statistics are refreshed. Success gives true, and
        // onErrorReturnItem turns any error into false instead of a failure.
        if (unreported.isEmpty()) {
            return fetchBenefitStatistics().map(statistics -> true).onErrorReturnItem(false);
        }

        // Local records are cleared only after the report call emits, and the statistics are
        // fetched after that. An error before the report emits leaves the records in place for the
        // next call. Any error anywhere in the chain yields false.
        return remoteSource.reportStatistics(unreported)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .doOnNext(o -> clearReadingStatistics())
                .flatMap(o -> fetchBenefitStatistics())
                .map(statistics -> true)
                .onErrorReturnItem(false);
    }

    @Override
    public Observable<Boolean> reportActivation() {
        // Runs before the sign-in check, so it happens for signed-out users too, with whatever id
        // userPrefs.getUserId() holds.
        localSource.recordAppUse(userPrefs.getUserId());
        if (!isSignedIn()) {
            return Observable.just(true);
        }

        // Any error, including one raised while refreshing the token, becomes false instead of
        // reaching the caller.
        return remoteSource.isNewUserTask()
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .onErrorReturnItem(false);
    }

    @Override
    public Observable<Benefits> getBenefits() {
        return remoteSource.getBenefits();
    }

    @Override
    public Observable<BenefitStatistics> getBenefitStatistics() {
        // A signed-out caller gets a stream that completes without an item.
        if (!isSignedIn()) {
            return Observable.empty();
        }
        // The key is the fixed prefix plus the current id; for example, id 42 gives
        // "benefitStatistics42". fetchBenefitStatistics and refreshBenefitStatistics build the same key and
        // must stay in step.
        String key = "benefitStatistics" + userPrefs.getUserId();
        // The JSON that fetchBenefitStatistics and refreshBenefitStatistics store under this key
        // is decoded back into BenefitStatistics.
        return localSource.getCache(key)
                .map(cache -> gson.fromJson(cache.getValue(), BenefitStatistics.class));
    }

    /**
     * Fetches the statistics and, for each result, stores both the derived reading minutes and the
     * JSON copy that getBenefitStatistics reads.
     */
    private Observable<BenefitStatistics> fetchBenefitStatistics() {
        return remoteSource.getBenefitStatistics()
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .doOnNext(statistics -> {
                    int userId = userPrefs.getUserId();
                    // The id and the key are read when the result arrives, not when the chain was
                    // built. If the user changes in between, the data is stored under the id
                    // current at that moment.
                    String key = "benefitStatistics" + userPrefs.getUserId();
                    // dailyAccumulatedDuration is divided by 60 before it is saved as minutes.
                    // This call passes false where recordDuration passes true to the same store.
                    localSource.saveReadingMinutes(userId, statistics.dailyAccumulatedDuration / 60, false);
                    localSource.putCache(key, gson.toJson(statistics));
                });
    }

    @Override
    public void refreshBenefitStatistics() {
        // The key is fixed at call time. The fetch runs in the background and the caller gets
        // nothing back. Unlike fetchBenefitStatistics, only the JSON is stored, not the reading
        // minutes.
        String key = "benefitStatistics" + userPrefs.getUserId();
        remoteSource.getBenefitStatistics()
                .doOnNext(statistics -> localSource.putCache(key, gson.toJson(statistics)))
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .subscribe();
    }

    @Override
    public Observable<BindMessage> getBindMessage() {
        return remoteSource.getBindMessage()
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<List<Book>> getLikedBooks() {
        // Shares its key with refreshLikedBooks and saveLikedBooks, e.g. "book_like.42". Entries whose expire
        // time is earlier than now are skipped, giving the empty-list fallback.
        String key = "book_like." + userPrefs.getUserId();
        return localSource.getCache(key)
                .filter(cache -> cache.getExpire() >= System.currentTimeMillis())
                .map(cache -> {
                    // The TypeToken keeps the List<Book> element type, so Gson builds Book objects
                    // rather than generic maps.
                    Type type = new com.google.gson.reflect.TypeToken<List<Book>>() {
                    }.getType();
                    return (List<Book>) gson.fromJson(cache.getValue(), type);
                })
                .defaultIfEmpty(new ArrayList<>());
    }

    @Override
    public void signOut() {
        // The stored session is cleared first. The id is then set to -1, which isSignedIn treats
        // as signed out, and ApiClient's token is emptied so the shared client no longer holds the
        // old one.
        localSource.clearSession();
        userPrefs.setUserId(-1);
        ApiClient.getInstance().setAuthToken("");
    }

    @Override
    public Completable refreshLikedBooks() {
        String key = "book_like." + userPrefs.getUserId();
        // The expiry is TimeUtil.startOfDay(now) plus one day. For example, if startOfDay returns
        // 00:00 of today, a list cached at 15:00 expires at 00:00 tomorrow.
        long todayStart = TimeUtil.startOfDay(System.currentTimeMillis());
        // The remote list is requested only when localSource.isCacheExpired(key) is true; saveLikedBooks writes
        // under the opposite condition.
        if (localSource.isCacheExpired(key)) {
            // The whole remote list is stored as JSON under the shared key. The Completable drops
            // the list and only signals completion or error.
            return remoteSource.getLikedBooks()
                    .doOnNext(list -> localSource.putCache(key, gson.toJson(list), todayStart + DateUtils.DAY_IN_MILLIS))
                    .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                    .ignoreElements();
        }
        return Completable.complete();
    }

    /**
     * Refreshes the access token. An HTTP failure logs the user out.
     */
    synchronized public Observable<Authorization> refreshAuthorization() {
        // synchronized covers only building this chain. The refresh request runs later, when
        // something subscribes, on the io scheduler. The refresh token comes from
        // localSource.getAuthorization(true), and each new authorization is saved under the
        // current user id before it is emitted.
        return localSource.getAuthorization(true)
                .flatMap(authorization -> remoteSource
                        .authorize(authorization.refreshToken,
                                CacheDirectories.CLIENT_ID)
                        .doOnNext(newAuthorization -> {
                            localSource.saveAuthorization(userPrefs.getUserId(), newAuthorization);
                        })
                        .subscribeOn(Schedulers.io())
                        .onErrorResumeNext(throwable -> {
                            // Only an HttpException ends the session. The local session is
                            // cleared, the id is set to -1 so isSignedIn turns false, and
                            // ApiClient's token is emptied before LoginExpiredException is raised.
                            // Any other error, such as a network failure, is passed on unchanged
                            // and leaves the stored session in place.
                            if (throwable instanceof HttpException) {
                                Logger.d("登录过期");
                                localSource.clearSession();
                                userPrefs.setUserId(-1);
                                ApiClient.getInstance().setAuthToken("");
                                return Observable
                                        .error(new LoginExpiredException("登录已过期，请重新登录"));
                            }
                            return Observable.error(throwable);
                        }));
    }

    /**
     * Called by reportReadingStatistics once the report request has emitted.
     */
    public void clearReadingStatistics() {
        localSource.clearReadingStatistics();
    }

    @SuppressWarnings("WeakerAccess")
    public List<StatisticsReport> getUnreportedStatistics() {
        return localSource.getReadingStatistics();
    }

    /**
     * Gets local books.
     */
    @Override
    public Observable<List<Book>> getLocalBooks() {
        return localSource.getShelfBooks();
    }

    /**
     * Gets the subscribed chapter ids.
     * Empty, if the user is not signed in.
     */
    @Override
    public Observable<List<Integer>> getSubscribedChapterIds(int bookId) {
        // Passes chapter id 0 to getChapterIds, where downloadChapters passes its own chapterId to
        // the same call.
        return (isSignedIn()) ?
                remoteSource.getChapterIds(bookId, 0)
                        .compose(RxTransformers.withAuthorization(refreshAuthorization())) :
                Observable.just(Collections.emptyList());
    }

    /**
     * Downloads the chapter contents that are not cached yet.
     *
     * @see DataRepository#getChapterList(int, boolean)
     */
    @Override
    public Observable<Chapter> downloadChapters(int bookId, int chapterId) {
        // Chapters are stored in a Paper book named after bookId, keyed by chapter id as a string.
        // getChapterContent reads the same layout.
        io.paperdb.Book storage = Paper.book(String.valueOf(bookId));

        // find out the chapter ids not cached yet and download them in batches of 50
        return remoteSource.getChapterIds(bookId, chapterId)
                .flatMap(Observable::fromIterable)
                .filter(integer -> !storage.exist(integer + ""))
                .buffer(50)
                .defaultIfEmpty(Collections.emptyList())
                .flatMap(chapterIds -> remoteSource.downloadChapters(bookId, chapterId, chapterIds))
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .flatMap(Observable::fromIterable)
                .doOnNext(chapter -> {
                    // If formatting throws, the stack trace is printed and the chapter is stored
                    // with its unformatted content.
                    try {
                        chapter.content = FileSizeFormatter.formatChapterText(chapter.content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An entry that already exists by the time the chapter arrives is kept, not
                    // overwritten.
                    if (!storage.exist(chapter.chapterId + "")) {
                        storage.write(chapter.chapterId + "", chapter);
                    }
                    Logger.d("写入章节内容：" + chapter.chapterId);
                });
    }


    @Override
    public Observable<SubscribeResult> subscribeChapters(int bookId, int chapterId, int count) {
        // Same as subscribeBatch with wholeSubscribe 0.
        return subscribeBatch(bookId, chapterId, count, 0);
    }

    /**
     * batch subscribe chapters.
     */
    @Override
    public Observable<SubscribeResult> subscribeBatch(int bookId, int chapterId, int count, int wholeSubscribe) {
        // withSurplus is given a new getSurplus() stream. observeOn(io) moves the steps after it
        // off the thread the response arrives on.
        return remoteSource.subscribeChapters(bookId, chapterId, count, wholeSubscribe)
                .compose(RxTransformers.withSurplus(getSurplus()))
                .observeOn(Schedulers.io())
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<Object> postComment(int bookId, int chapterId, int type, String content) {
        return remoteSource.postComment(type, bookId, chapterId, content)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    /**
     * Gets the chapter contents, from the cache if present.
     */
    @Override
    public Observable<Chapter> getChapterContent(int bookId, int chapterId,
            boolean autoSubscribe, boolean requiresLogin,
            int wholeSubscribe) {
        io.paperdb.Book storage = Paper.book("" + bookId);
        // A stored chapter is used only if it is not null, the requested id is positive and its
        // content is not empty. Otherwise the entry is deleted so the remote copy can take its
        // place. A cache hit returns before the login check below.
        if (storage.contains(String.valueOf(chapterId))) {
            Chapter chapter = storage.read(String.valueOf(chapterId), null);

            if (null != chapter &&
                    chapterId > 0 &&
                    null != chapter.content &&
                    chapter.content.length() > 0) {
                return Observable.just(chapter);
            } else {
                storage.delete(String.valueOf(chapterId));
            }
        }

        Logger.d("获取章节%s,%s", bookId, chapterId);

        // The login requirement is checked only when nothing usable is cached. A stored chapter is
        // therefore returned to a signed-out caller even when requiresLogin is true.
        if (requiresLogin && !isSignedIn()) {
            return Observable.error(new ApiErrorException(-199, "您还未登录"));
        }

        Observable<Chapter> chapterFlow = remoteSource.getChapter(bookId, chapterId, autoSubscribe, wholeSubscribe)
                .doOnNext(chapter -> {
                    try {
                        chapter.content = FileSizeFormatter.formatChapterText(chapter.content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Each fetched chapter overwrites the stored entry, unlike downloadChapters,
                    // which keeps an existing one.
                    storage.write(chapterId + "", chapter);
                });

        // Only fetches that require login also get withSurplus, fed by a new getSurplus() call.
        if (requiresLogin) {
            return chapterFlow
                    .compose(RxTransformers.withSurplus(getSurplus()))
                    .compose(RxTransformers.withAuthorization(refreshAuthorization()));
        } else {
            return chapterFlow
                    .compose(RxTransformers.withAuthorization(refreshAuthorization()));
        }
    }

    @Override
    public Observable<List<MainRecommends>> getMainRecommends(int page, Boolean refresh) {
        Observable<List<MainRecommends>> localFlow = Observable.create(emitter -> {
            // The stored home list, or an empty one, is read from the cache book when subscribed.
            emitter.onNext(Paper.book("cache").read("home-recommend", new ArrayList<>(0)));
            emitter.onComplete();
        });
        Observable<List<MainRecommends>> remoteFlow = remoteSource.getMainRecommendsPage(page)
                .onErrorResumeNext(error -> {
                    if (page == 0) {
                        return Observable
                                .just(Paper.book("cache").read("home-recommend", new ArrayList<>(0)));
                    }
                    return Observable.error(error);
                })
                .doOnNext(recommends -> {
                    // Only a non-empty first page is written, so an empty or null response keeps
                    // the previous cache.
                    if (page == 0 && recommends != null && !recommends.isEmpty()) {
                        Paper.book("cache").write("home-recommend", recommends);
                    }
                });
        // The remote page comes first. The stored list follows only for page 0 with refresh true,
        // and only when it is not empty. throttleFirst drops it if it arrives within 30 seconds of
        // the remote item. If the remote stream errors, concat ends there and the stored list is
        // not emitted.
        return Observable.concat(Arrays.asList(
                remoteFlow,
                localFlow.filter(recommends -> page == 0 && refresh)
                        .filter(recommends -> !recommends.isEmpty())
        )).throttleFirst(30L, TimeUnit.SECONDS);
    }


    @Override
    public Observable<List<Chapter>> getChapterList(int bookId, boolean forceReload) {
        io.paperdb.Book storage = Paper.book(String.valueOf(bookId));
        Book book = localSource.getBook(bookId);
        // With no local record, the full list is requested with since value 0L, marked as fetched
        // and stored as the "index" entry.
        if (book == null) {//在没有添加的情况下
            return remoteSource.getChapterList(bookId, 0L)
                    .doOnNext(chapters -> localSource.markChapterListFetched(bookId))
                    .doOnNext(Logger::d)
                    .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                    .doOnNext(chapters -> storage.write("index", chapters));
        } else {
            // With forceReload, the book's chapterUpdateTime, parsed with this pattern, is sent as
            // the since value. Otherwise 0 is sent.
            long update = forceReload ? TimeUtil
                    .parseToMillis(book.chapterUpdateTime, "yyyy-MM-dd HH:mm:ss") : 0L;
            // Without a stored index the list is requested with 0L, whatever forceReload says.
            if (!storage.exist("index")) {
                return remoteSource.getChapterList(bookId, 0L)
                        .doOnNext(Logger::d)
                        .doOnNext(chapters -> localSource.markChapterListFetched(bookId))
                        .doOnNext(chapters -> storage.write("index", chapters))
                        .compose(RxTransformers.withAuthorization(refreshAuthorization()));
            }
            // When TimeUtil.isWithin reports true for chapterUpdateTime with a one-hour window,
            // the stored index is returned without a request.
            if (TimeUtil.isWithin(book.chapterUpdateTime, 1, TimeUnit.HOURS)) {
                List<Chapter> chapters = storage.read("index");
                Logger.d("从磁盘获取目录");
                return Observable.just(chapters);
            } else {
                // On failure the stored index is emitted instead. Observable.just reads it while
                // this chain is built, not at the time the error occurs.
                return remoteSource.getChapterList(bookId, update)
                        .doOnNext(Logger::d)
                        .doOnNext(chapters -> localSource.markChapterListFetched(bookId))
                        .doOnNext(chapters -> storage.write("index", chapters))
                        .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                        .onErrorResumeNext(Observable.just(storage.read("index")));
            }
        }
    }

    @Override
    public Observable<File> uploadImage(File file) {
        // The uploaded avatar is saved for the current user, and the stream then emits the same
        // File that was passed in.
        return remoteSource.uploadAvatar(file)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .doOnNext(avatar -> {
                    localSource.saveAvatar(userPrefs.getUserId(), avatar);
                })
                .map(avatar -> file);
    }

    @Override
    public Observable<Object> checkUser(String phone) {
        // retry(3) resubscribes after each of up to three errors, so the check is sent at most
        // four times before an error reaches the caller.
        return remoteSource.checkUser(phone).retry(3L);
    }

    @Override
    public Observable<Boolean> vote(String bookId, int quantity) {
        // The third argument is fixed at 1. Results are delivered on the Android main thread.
        return remoteSource.vote(bookId, quantity, 1)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> getPhoneVerifyCode(String phone, String type) {
        return remoteSource.getPhoneVerifyCode(phone, type);
    }


    @Override
    public Observable<User> loginByWechat(String authCode, String deviceId, Boolean bind) {
        // The authorization is stored under the new user id before userPrefs switches to that id,
        // so once isSignedIn turns true a matching authorization already exists. The bookshelf
        // sync starts last, after the user is saved.
        return remoteSource.loginWechat(authCode, deviceId, bind)
                .doOnNext(loginBean -> localSource.saveAuthorization(loginBean.user.id, loginBean.authorization))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(loginBean -> userPrefs.setUserId(loginBean.user.id))
                .map(loginBean -> loginBean.user)
                .doOnNext(localSource::saveUser)
                .doOnNext(user -> BookSyncJob.runSyncNow());
    }


    @Override
    public Observable<User> loginByPhone(String phone, String password, String deviceId) {
        // Same order as loginByWechat. The authorization is saved on the thread the response
        // arrives on. The id switch, the user save and the sync start run on the main thread.
        return remoteSource.loginWithPhone(phone, password, deviceId)
                .doOnNext(loginBean -> localSource.saveAuthorization(loginBean.user.id, loginBean.authorization))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(loginBean -> userPrefs.setUserId(loginBean.user.id))
                .map(loginBean -> loginBean.user)
                .doOnNext(localSource::saveUser)
                .doOnNext(user -> BookSyncJob.runSyncNow());
    }

    @Override
    public Observable<User> loginByQq(String accessCode, String openId, String deviceId,
            Boolean bind) {
        // Follows the loginByWechat order, including the bookshelf sync started last.
        return remoteSource.loginQq(accessCode, openId, deviceId, bind)
                .doOnNext(loginBean -> localSource.saveAuthorization(loginBean.user.id, loginBean.authorization))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(loginBean -> userPrefs.setUserId(loginBean.user.id))
                .map(loginBean -> loginBean.user)
                .doOnNext(localSource::saveUser)
                .doOnNext(user -> BookSyncJob.runSyncNow());
    }

    @Override
    public Observable<String> createAlipayOrder(String orderType, String channelId, String money, String couponId) {
        // The order is created first, and only its orderId goes on to request the payment data.
        // withAuthorization is applied to the combined chain of both requests.
        return remoteSource.createOrder(orderType, channelId, money, couponId)
                .subscribeOn(Schedulers.io())
                .map(order -> order.orderId)
                .flatMap(remoteSource::getAlipayOrder)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<User> register(String phone, String password, String nick, String code,
            String deviceId) {
        // Same order as loginByWechat, but no BookSyncJob is started here.
        return remoteSource.signUp(phone, password, nick, code, deviceId)
                .doOnNext(loginBean -> localSource.saveAuthorization(loginBean.user.id, loginBean.authorization))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(loginBean -> userPrefs.setUserId(loginBean.user.id))
                .map(loginBean -> loginBean.user)
                .doOnNext(localSource::saveUser);
    }

    @Override
    public void saveReadRecord(int bookId, int chapterId, String title, long readTime) {
        localSource.saveReadRecord(bookId, chapterId, title, readTime);
    }

    @Override
    public void saveReadRecord(int bookId, int chapterId, String title, int position, long readTime) {
        localSource.saveReadRecord(bookId, chapterId, title, position, readTime);
    }

    @Override
    public void recordDuration(long start, long end) {
        // Whole minutes are counted by integer division. For example, 150,000 ms gives 2 and the
        // span is saved, while 59,000 ms gives 0 and nothing is recorded. A span where end is
        // before start also gives a value below 1 and is skipped.
        int duration = (int) ((end - start) / DateUtils.MINUTE_IN_MILLIS);
        if (duration >= 1) {
            localSource.saveReadingSpan(start, end);

            int userId = userPrefs.getUserId();
            localSource.saveReadingMinutes(userId, duration, true);
        }
    }

    @Override
    public void setFlipAnimation(FlipAnimation animation) {
        userPrefs.setFlipAnimation(animation);
    }

    @Override
    public void likeComment(String commentId, boolean liked) {
        // The local liked flag is set first and stays set whatever the server answers. The vote
        // request runs in the background, and its errors are only printed.
        localSource.setCommentLiked(commentId, liked);
        remoteSource.voteComment(commentId)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .ignoreElements()
                .subscribe(() -> {
                }, Throwable::printStackTrace);
    }

    /**
     * @param books the new shelf books
     */
    @Override
    public void saveBookshelf(List<Book> books) {
        // Each book is added with true, while syncBookshelf passes false for the books the server
        // returns.
        for (Book each : books) {
            localSource.addToShelf(each, true);
        }
    }

    @Override
    public void removeFromShelf(Set<Integer> bookIds) {
        // The local removal is stored before BookSyncJob.runSyncNow is started.
        localSource.removeFromShelf(bookIds);
        BookSyncJob.runSyncNow();
    }

    /**
     * Syncs the local bookshelf with the remote one. The local lists are read
     * before the request is made.
     */
    @Override
    public Completable syncBookshelf() {
        // Both lists are read now, before the request. Signed out, nothing is requested.
        // localSource.markShelfSynced() runs once the response arrives and before the returned books are stored
        // one by one.
        List<Book> localBooks = localSource.getShelfBookList();
        List<Book> removedBooks = localSource.getRemovedBooksToSync();
        // Observable.just takes isSignedIn() at call time. When signed out, the filter empties the
        // stream and the Completable simply completes.
        return Observable.just(isSignedIn())
                .filter(isSignedIn -> isSignedIn)
                .flatMap(isSignedIn -> remoteSource.syncBooks(bookIds(localBooks), bookIds(removedBooks)))
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .doOnNext(list -> localSource.markShelfSynced())
                .flatMap(Observable::fromIterable)
                .doOnNext(book -> localSource.addToShelf(book, false))
                .ignoreElements();
    }

    private static List<Integer> bookIds(List<Book> books) {
        // Keeps the books' order and any duplicate ids. An empty list gives an empty list.
        List<Integer> ids = new ArrayList<>();
        for (Book book : books) {
            ids.add(book.id);
        }
        return ids;
    }

    /**
     * Gets the book and stores it locally.
     */
    @Override
    public Observable<Book> getBookById(int bookId) {
        // The book from getLocalBook is added with true on every emission, including when it is
        // the local copy returned unchanged.
        return getLocalBook(bookId).doOnNext(book -> localSource.addToShelf(book, true));
    }

    @Override
    public Observable<Object> sendReward(int bookId, int coin) {
        // withSurplus is given a new getSurplus() stream, and the authorization wrapper is applied
        // after it.
        return remoteSource.reward(bookId, coin)
                .compose(RxTransformers.withSurplus(getSurplus()))
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<Boolean> updateFavorite(int bookId, boolean favorite) {
        return localSource.setFavorite(bookId, favorite);
    }


    @Override
    public Observable<List<PaymentOrder>> getPaymentOrders(String startId) {
        // Requests pages of 25 records, starting from startId.
        return remoteSource.getPaymentOrders(startId, 25)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<List<Book>> searchBooks(String keywords, int page) {
        // Requests 25 results per page. No authorization wrapper is applied.
        return remoteSource.searchBooks(keywords, page, 25);
    }

    @Override
    public Observable<User> bindPhone(String phone, String code) {
        // The returned user is saved before the authorization wrapper is applied to the chain.
        return remoteSource.bindPhone(phone, code)
                .doOnNext(localSource::saveUser)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<User> loginByQqWeb(String loginCode, String deviceId, Boolean bind) {
        return remoteSource.loginQqWeb(loginCode, deviceId, bind)
                .doOnNext(loginBean -> localSource.saveAuthorization(loginBean.user.id, loginBean.authorization))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(loginBean -> userPrefs.setUserId(loginBean.user.id))
                .map(loginBean -> loginBean.user)
                .doOnNext(localSource::saveUser)
                .doOnNext(user -> BookSyncJob.runSyncNow());
    }

    @Override
    public Observable<Object> resetPassword(String phone, String code, String password) {
        // On success the session is cleared and the id set to -1, so isSignedIn turns false.
        // Unlike signOut, ApiClient's token is left as it is here.
        return remoteSource.resetPassword(phone, code, password)
                .doOnNext(o -> {
                    localSource.clearSession();
                    userPrefs.setUserId(-1);
                });
    }

    @Override
    public Observable<WechatPay> createWechatPayOrder(String orderType, String channelId, String money,
            String couponId) {
        // Same two-step order flow as createAlipayOrder, ending with the WeChat payment data for
        // the new orderId.
        return remoteSource.createOrder(orderType, channelId, money, couponId)
                .subscribeOn(Schedulers.io())
                .map(order -> order.orderId)
                .flatMap(remoteSource::getWechatPay)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Single<List<Comment>> getComments(int bookId, int startId, int limit) {
        // Uses comment type 0.
        return getComments(bookId, startId, limit, 0);
    }

    @Override
    public Single<List<Comment>> getComments(int bookId, int startId, int limit, int type) {
        // Each comment's liked flag comes from the local store that likeComment writes. toList
        // gathers the comments into one list, which is empty when the server returns none.
        return remoteSource.getComments(bookId, startId, limit, type)
                .flatMap(Observable::fromIterable)
                .map(comment -> {
                    comment.liked = localSource.isCommentLiked(comment.id);
                    return comment;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void saveLikedBooks(List<Book> books) {
        String key = "book_like." + userPrefs.getUserId();
        long todayStart = TimeUtil.startOfDay(System.currentTimeMillis());
        // Stores the list only when localSource.isCacheExpired(key) is false, with the end of the current day
        // as the expire time.
        if (!localSource.isCacheExpired(key)) {
            // The list is stored only when the entry is not expired, so it does not replace an
            // expired one; refreshLikedBooks handles that case. The expiry is set to
            // TimeUtil.startOfDay(now) plus one day.
            localSource.putCache(key, gson.toJson(books), todayStart + DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    public Observable<User> getUserInfo() {
        int userId = userPrefs.getUserId();
        long updateTime = userPrefs.getUserUpdateTime(userId);

        // UserInfoSyncJob is scheduled with true when the stored update time is not today. The
        // local user is returned at once, without waiting for that job.
        boolean updatedToday = DateUtils.isToday(updateTime);
        UserInfoSyncJob.Companion.schedule(!updatedToday);
        return localSource.getUser();
    }

    /**
     * Finds the book in the local book list.
     *
     * @see DataRepository#getLocalBook(int)
     */
    @Override
    @Deprecated
    public Observable<Book> getShelfBook(int bookId) {
        // Emits each shelf book whose id matches, or nothing if none does, and repeats this for
        // every list getShelfBooks emits.
        return localSource.getShelfBooks()
                .flatMap(Observable::fromIterable)
                .filter(book -> book.id == bookId);
    }

    @Override
    public Observable<CommentCount> getCommentCount(int bookId, int chapterId) {
        return remoteSource.getCommentCount(bookId, chapterId);
    }

    @Override
    public Observable<List<SubscribeRecord>> getSubscribeRecords(String offset) {
        // Requests pages of 25 records, starting from offset.
        return remoteSource.getSubscribeRecords(offset, 25)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public Observable<List<Book>> getRankList(String type, int page) {
        return remoteSource.getRankList(type, page);
    }

    @Override
    public Observable<List<Book>> getAuthorBooks(String authorId, String bookId) {
        // Results are delivered on the Android main thread, with no authorization wrapper.
        return remoteSource.getAuthorBooks(authorId, bookId).observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public Observable<Object> changePassword(String authCode, String password, Boolean forceLogout) {
        // With forceLogout, once the server confirms, the session, the id and the client token are
        // cleared in the same order as signOut.
        return remoteSource.changePassword(authCode, password).doOnNext(o -> {
            if (forceLogout) {
                localSource.clearSession();
                userPrefs.setUserId(-1);
                ApiClient.getInstance().setAuthToken("");
            }
        });
    }

    @Override
    public Observable<BindCode> requestBindCode(String phone, String code, String type) {
        // The phone number is saved for the current user as soon as the bind-code request emits.
        return remoteSource.requestBindCode(phone, code, type)
                .doOnNext(bindCode -> localSource.saveMobile(userPrefs.getUserId(), phone))
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<String> createIpaynowOrder(String orderType, String channelId, String money, String couponId) {
        // Same two-step order flow as createAlipayOrder, ending with the order data for this
        // payment channel.
        return remoteSource.createOrder(orderType, channelId, money, couponId)
                .subscribeOn(Schedulers.io())
                .map(order -> order.orderId)
                .flatMap(remoteSource::getIpaynowOrder)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<User> refreshUser() {
        // blockingFirst waits on the calling thread for the local user, falling back to a fresh
        // User if the stream completes empty. An id of 0 or less ends with an error instead of a
        // request.
        int userId = localSource.getUser().blockingFirst(new User()).id;
        if (userId <= 0) {
            return Observable.error(new NullPointerException("no user"));
        } else {
            return remoteSource.getUser()
                    .doOnNext(localSource::saveUser)
                    .compose(RxTransformers.withAuthorization(refreshAuthorization()));
        }
    }

    /**
     * Returns the local book while it is fresh and not dirty, otherwise fetches it from
     * the remote source and keeps the local reading state.
     *
     * @see DataRepository#getShelfBook(int)
     */
    @Override
    public Observable<Book> getLocalBook(int bookId) {
        // Worked case: a book updated 30 minutes ago with dirty 0 is returned from the local
        // store; one updated three hours ago is fetched. These results assume TimeUtil.isWithin
        // measures the span from that time to now.
        Book localBook = localSource.getBook(bookId);
        if (localBook == null) {//在没有添加的情况下
            return remoteSource.getBook(bookId)
                    .doOnNext(localSource::saveBook);
        } else {
            // The local copy is returned as is when TimeUtil.isWithin reports true for updateTime
            // with a two-hour window and the book is not dirty.
            if (TimeUtil.isWithin(localBook.updateTime, 2, TimeUnit.HOURS)
                    && localBook.dirty == 0) {
                return Observable.just(localBook);
            } else {
                // The local reading position, favourite and auto-subscribe flags, last-read data
                // and deleted flag are copied onto the remote book, and dirty is reset to 0 before
                // it is saved. A clean but stale book falls back to the local copy on an error or
                // an empty response.
                Observable<Book> bookFlow = remoteSource.getBook(bookId).flatMap(book -> {
                    book.dirty = 0;
                    book.autoSubscribe = localBook.autoSubscribe;
                    book.favorite = localBook.favorite;
                    book.lastReadTime = localBook.lastReadTime;
                    book.lastReadChapter = localBook.lastReadChapter;
                    book.lastReadChapterTitle = localBook.lastReadChapterTitle;
                    book.lastReaderPosition = localBook.lastReaderPosition;
                    book.deleted = localBook.deleted;
                    return Observable.just(book);
                }).doOnNext(localSource::saveBook);
                // a dirty book gets no local fallback
                return (localBook.dirty == 0) ?
                        bookFlow.defaultIfEmpty(localBook).onErrorReturn(e -> localBook) :
                        bookFlow;
            }
        }
    }

    @Override
    public Observable<List<PaymentCostDetail>> getPaymentCostDetails(String bookId, String startId) {
        // Requests pages of 25 records for the given book, starting from startId.
        return remoteSource.getPaymentCostDetails(bookId, startId, 25)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public void addSearchHistory(String keyword) {
        localSource.addSearchHistory(keyword);
    }

    @Override
    public Completable uploadReadHistory(int bookId) {
        // With no local history for the book, the Completable completes without a request.
        ReadHistory readHistory = localSource.getReadHistory(bookId);
        if (readHistory == null) {
            return Completable.complete();
        }

        return remoteSource.uploadReadHistory(readHistory)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .ignoreElements();
    }

    @Override
    public Observable<Surplus> getSurplus() {
        Logger.d("刷新余额");
        // Each call makes a new request, and several methods here pass a fresh getSurplus() to
        // withSurplus. The result is saved under the user id current when it arrives.
        return remoteSource.getSurplus()
                .doOnNext(surplus -> {
                    localSource.saveSurplus(userPrefs.getUserId(), surplus);
                })
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public Observable<Object> takeCoupon(String eventId) {
        // The id is read before the request, so the event is marked against the id current at
        // call time.
        int userId = userPrefs.getUserId();
        // The id read above is kept for the markEventTakenPart call below, even if the user
        // changes before the response arrives.
        if (!isSignedIn()) {
            return Observable.error(new ApiErrorException(-199, "您还未登录"));
        }

        // Here withAuthorization is applied before withSurplus, the reverse of sendReward and
        // getSubscribeInfo. The event is marked as taken only after both have passed the result
        // on.
        return remoteSource.takeCoupon(eventId)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .compose(RxTransformers.withSurplus(getSurplus()))
                .doOnNext(o -> localSource.markEventTakenPart(eventId, userId));
    }

    @Override
    public Observable<com.google.gson.JsonElement> postAction(String action, String params) {
        // Forwards the action name and params unchanged and returns the raw JSON response.
        return remoteSource.proxyRequest(action, params)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<List<Reward>> getRewards(String startId) {
        return remoteSource.getRewards(startId)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<SubscribeInfo> getSubscribeInfo(String bookId, String chapterId) {
        return remoteSource.getSubscribeInfo(bookId, chapterId)
                .compose(RxTransformers.withSurplus(getSurplus()))
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    /**
     * Schedules posting the read progress of the book.
     */
    @Override
    public void schedulePostReadProgress(int bookId) {
        PostReadProgressJob.schedulePostReadProgress(bookId);
    }

    @Override
    public boolean isSignedIn() {
        // Any id above 0 counts as signed in. The -1 written by signOut, resetPassword and
        // refreshAuthorization counts as signed out, and so does 0.
        return userPrefs.getUserId() > 0;
    }

    @Override
    public Observable<List<Book>> getRecentBooks() {
        // Results are delivered on the Android main thread.
        return localSource.getReadBooksNotRemoved().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> isOnShelf(int bookId) {
        return localSource.isOnShelf(bookId);
    }

    @Override
    public Observable<List<BookPackage>> getBookPackages(String startId) {
        return remoteSource.getBookPackages(startId)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<Object> bindWechat(String authCode, String deviceId) {
        // Uses the WeChat login request with bind set to true, unlike loginByWechat this goes
        // through the authorization wrapper and stores nothing locally.
        return remoteSource.loginWechat(authCode, deviceId, true)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<Boolean> checkBookUpdates() {
        // The recommendation list is passed to localSource.markUpdatedBooks, and the stream that
        // call returns becomes the result.
        return remoteSource.getBookRecommends()
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .flatMap(list -> localSource.markUpdatedBooks(list));
    }

    @Override
    public Observable<Lottery> drawLottery(int position) {
        // The sign-in flag is saved first, and the user is then marked as updated for the current
        // id. Both steps run for each result before withSurplus and the authorization wrapper.
        return remoteSource.getLottery(position)
                .doOnNext(result -> {
                    localSource.saveSignIn(userPrefs.getUserId(), true);
                })
                .doOnNext(result -> {
                    userPrefs.markUserUpdated(userPrefs.getUserId());
                })
                .compose(RxTransformers.withSurplus(getSurplus()))
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<User> updateNick(String name) {
        return remoteSource.updateNick(name)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .doOnNext(localSource::saveUser);
    }

    @Override
    public Observable<Object> bindQq(String loginCode, String deviceId) {
        // Uses the QQ web login request with bind set to true, without the local saves that
        // loginByQqWeb makes.
        return remoteSource.loginQqWeb(loginCode, deviceId, true)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public Maybe<ReadHistory> getReadHistory(int bookId) {
        // At most one read history is emitted: firstElement takes the first remote item that
        // passes the filter. That item's local copy is deleted first.
        return remoteSource.getReadHistory(bookId)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .filter(remoteReadHistory -> {
                    ReadHistory localReadHistory = localSource
                            .getReadHistory(remoteReadHistory.getBookId());
                    // Since && binds tighter than ||, a remote item with a positive readTime
                    // passes in three cases: no local history exists, the local syncTime is 0 or
                    // less, or the remote readTime is at or after syncTime and the chapter
                    // differs. For example, with local syncTime 1000 at chapter 5, a remote
                    // readTime of 1200 at chapter 7 passes, but the same time at chapter 5 does
                    // not.
                    return remoteReadHistory.getReadTime() > 0 && (localReadHistory == null
                            || localReadHistory.getSyncTime() <= 0
                            || remoteReadHistory.getReadTime() >= localReadHistory.getSyncTime()
                            && remoteReadHistory.getChapterId() != localReadHistory
                            .getChapterId());
                })
                .doOnNext(remoteReadHistory -> localSource.deleteReadHistory(remoteReadHistory.getBookId()))
                .firstElement();
    }

    @Override
    public Observable<List<Book>> getHistoryBooks() {
        // Subscription to the local read list happens on the io scheduler.
        return localSource.getReadBooks()
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<SubscribeInfo> getSubscribeStatus(String bookId) {
        return remoteSource.getSubscribeStatus(bookId)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public Observable<Update> checkUpdate() {
        return remoteSource.checkUpdate();
    }

    @Override
    public Observable<List<Coupon>> getValidCoupons(int offset) {
        return remoteSource.getValidCoupons(offset)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public Observable<BenefitDetail> receiveBenefit(String benefitId) {
        return remoteSource.receiveBenefit(benefitId)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }


    @Override
    public Maybe<List<Book>> getBookPush() {
        // The due check runs at subscription time. When it gives false the stream empties and no
        // request is made.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // True when no batch date is stored yet, or when TimeUtil.isWithin reports false for
            // it with a two-day window.
            String lastBatchDate = userPrefs.getBookPushDate();
            emitter.onNext(TextUtils.isEmpty(lastBatchDate)
                    || !TimeUtil.isWithin(lastBatchDate, "yyyy-MM-dd", 2, TimeUnit.DAYS));
            emitter.onComplete();
        })
                .filter(due -> due)
                .flatMap(due -> remoteSource.getBookPush(""))
                .filter(bookPush -> {
                    // The stored date is replaced with today's date as soon as a response arrives,
                    // before the decision below. Even a batch that is filtered out therefore moves
                    // the date forward.
                    String lastBatchDate = userPrefs.getBookPushDate();
                    userPrefs.setBookPushDate(TimeUtil.formatDate(System.currentTimeMillis()));
                    if (TextUtils.isEmpty(lastBatchDate)) {//如果是在第一次 就直接比较如果是不是同一天的就push
                        // With no earlier date stored, the batch is passed on unless
                        // TimeUtil.isToday reports its batchTime as today.
                        return !TimeUtil.isToday(bookPush.batchTime, "yyyy-MM-dd");
                    }
                    //如果是同一天的就不push 如果是不同一天就取最后推荐时间到现在第一天的数据
                    boolean isSameDay = TimeUtil
                            .isSameDay(bookPush.batchTime, lastBatchDate, "yyyy-MM-dd");
                    boolean isWithinTwoDays = TimeUtil
                            .isWithin(bookPush.batchTime, "yyyy-MM-dd", 2, TimeUnit.DAYS);
                    // With an earlier date stored, the batch passes only when it is not on that
                    // same day and TimeUtil.isWithin accepts its batchTime with a two-day window.
                    return !isSameDay && isWithinTwoDays;
                })
                .map(bookPush -> bookPush.books)
                .flatMap(Observable::fromIterable)
                .doOnNext(localSource::saveBook)
                .toList()
                .filter(books -> books != null && books.size() > 0);
    }

    @Override
    public Observable<List<Coupon>> getInvalidCoupons(int offset) {
        return remoteSource.getInvalidCoupons(offset)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<Object> registerPushId(String pushId) {
        return remoteSource.registerPushId(pushId)
                .compose(RxTransformers.withAuthorization(refreshAuthorization()));
    }

    @Override
    public Observable<List<Book>> getFavoriteBooks() {
        // Requests the fixed recommendation list "look_nice" and delivers it on the Android main
        // thread.
        return remoteSource.getRecommendList("look_nice")
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LimitedFree> getLimitedFree(int bookId) {
        return remoteSource.getLimitedFree(bookId);
    }

    @Override
    public Completable deleteDetailOnlyBooks() {
        // The list of detail-only books is read at call time. The pending-data flag is cleared
        // only once every book has been deleted; an error leaves it set.
        return Observable.fromIterable(localSource.getDetailOnlyBooks())
                .doOnNext(localSource::deleteBook)
                .doOnComplete(() -> userPrefs.setPendingData(false))
                .ignoreElements();
    }

    @Override
    public Observable<List<Book>> getRelatedBooks(int bookId) {
        return remoteSource.getRelatedBooks(bookId);
    }

    @Override
    public Observable<List<String>> getSearchHistory() {
        return localSource.getSearchHistory();
    }

    @Override
    public Observable<List<MainRecommends>> getChoicenessByBook(int bookId) {
        return remoteSource.getChoicenessByBook(bookId);
    }

    @Override
    public Observable<List<String>> getHotKeywords() {
        return remoteSource.getHotKeywords();
    }

    @Override
    public void clearSearchHistory() {
        localSource.clearSearchHistory();
    }

    @Override
    public Observable<List<Banner>> getBanners() {
        // The stored banner list is emitted only when it is not empty, and remote lists are
        // written only when they are not empty. throttleFirst drops the remote list if it follows
        // the stored one within 30 seconds, but the write has already happened by then.
        Observable<List<Banner>> local = Observable.create(emitter -> {
            emitter.onNext(Paper.book("cache").read("store-banner", new ArrayList<>(0)));
            emitter.onComplete();
        });
        Observable<List<Banner>> remote = remoteSource.getBanners()
                .doOnNext(banners -> {
                    if (!banners.isEmpty()) {
                        Paper.book("cache").write("store-banner", banners);
                    }
                });
        return Observable.concat(
                local.filter(banners -> !banners.isEmpty()),
                remote
        ).throttleFirst(30L, TimeUnit.SECONDS);
    }

    @Override
    public Observable<List<Navigation>> getNavigations() {
        // Same cached-first pattern as getBanners, using the "store-navigation" entry.
        Observable<List<Navigation>> local = Observable.create(emitter -> {
            emitter.onNext(Paper.book("cache").read("store-navigation", new ArrayList<>(0)));
            emitter.onComplete();
        });
        Observable<List<Navigation>> remote = remoteSource.getNavigations()
                .doOnNext(navigations -> {
                    if (!navigations.isEmpty()) {
                        Paper.book("cache").write("store-navigation", navigations);
                    }
                });
        return Observable.concat(
                local.filter(navigations -> !navigations.isEmpty()),
                remote
        ).throttleFirst(30L, TimeUnit.SECONDS);
    }

    @Override
    public Observable<List<Recommend>> getRecommends() {
        // Same cached-first pattern as getBanners, using the "store-recommend" entry.
        Observable<List<Recommend>> local = Observable.create(emitter -> {
            emitter.onNext(Paper.book("cache").read("store-recommend", new ArrayList<>(0)));
            emitter.onComplete();
        });
        Observable<List<Recommend>> remote = remoteSource.getRecommends()
                .doOnNext(recommends -> {
                    if (!recommends.isEmpty()) {
                        Paper.book("cache").write("store-recommend", recommends);
                    }
                });
        return Observable.concat(
                local.filter(recommends -> !recommends.isEmpty()),
                remote
        ).throttleFirst(30L, TimeUnit.SECONDS);
    }

    @Override
    public Observable<List<Book>> getSignInBooks() {
        return remoteSource.getSignInBooks();
    }

    @Override
    public void markEventsSeen() {
        int userId = userPrefs.getUserId();
        // Events are keyed by the id as a string, so a signed-out user with id -1 uses the key
        // "-1".
        localSource.markEventsSeen(userId + "");
    }

    @Override
    public Observable<List<ActivityEvent>> getActivityEvents() {
        int userId = userPrefs.getUserId();
        // The id is read at call time, so the events are saved under the user current when the
        // call was made.
        return remoteSource.getActivityEvents()
                .compose(RxTransformers.withAuthorization(refreshAuthorization()))
                .doOnNext(activityEvents -> {
                    localSource.saveActivityEvents(activityEvents, String.valueOf(userId));
                });
    }

    @Override
    public int getUnseenEventCount() {
        int userId = userPrefs.getUserId();
        // Uses the same string key as markEventsSeen and getActivityEvents, so the count covers
        // the events saved for this id.
        return localSource.countUnseenEvents(String.valueOf(userId));
    }

    @Override
    public Observable<List<RankingType>> getRankingTypes() {
        // Same cached-first pattern as getBanners, using the "ranking-type" entry.
        Observable<List<RankingType>> local = Observable.create(emitter -> {
            emitter.onNext(Paper.book("cache").read("ranking-type", new ArrayList<>(0)));
            emitter.onComplete();
        });
        Observable<List<RankingType>> remote = remoteSource.getRankingTypes()
                .doOnNext(rankingTypes -> {
                    if (!rankingTypes.isEmpty()) {
                        Paper.book("cache").write("ranking-type", rankingTypes);
                    }
                });
        return Observable.concat(
                local.filter(rankingTypes -> !rankingTypes.isEmpty()),
                remote
        ).throttleFirst(30L, TimeUnit.SECONDS);
    }

    @Override
    public Observable<DailyTips> getDailyTips() {
        return remoteSource.getDailyTips();
    }

    @Override
    public FlipAnimation getFlipAnimation() {
        return userPrefs.getFlipAnimation();
    }
}
