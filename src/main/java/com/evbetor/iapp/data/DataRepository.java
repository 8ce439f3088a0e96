/*
 * Declares the data layer used by the app's screens and background jobs for accounts, payments,
 * subscriptions, recommendations, the bookshelf, reading progress and comments. RepositoryProvider
 * builds one shared implementation from a local store, a remote source, user preferences and a
 * storage root. Most calls return RxJava Observables, some use Completable, Maybe or Single, and
 * some setters return void and report nothing back. Background jobs call it synchronously.
 * BookSyncJob and PostReadProgressJob block on a Completable and treat a returned error as a
 * failed run, and BookPushJob blocks on getBookPush.
 */
package com.evbetor.iapp.data;

import com.google.gson.JsonElement;
import com.evbetor.iapp.common.config.FlipAnimation;
import com.evbetor.iapp.data.pojo.ActivityEvent;
import com.evbetor.iapp.data.pojo.Advertising;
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

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface DataRepository {

    // Application
    Observable<Boolean> reportActivation();

    // User
    Observable<Boolean> reportReadingStatistics();

    /**
     * Emits a single Boolean, like the two report calls above, rather than the list of updated
     * books.
     */
    Observable<Boolean> checkBookUpdates();

    /**
     * getUserInfo, updateNick, refreshUser, the logins, register and bindPhone all emit a User.
     * The reset, bind and password calls that return Observable<Object> give the caller no typed
     * result, only success or error.
     */
    Observable<User> getUserInfo();

    Observable<User> updateNick(String name);

    Observable<User> refreshUser();

    /**
     * bind is a boxed Boolean, so null is a legal argument and implementations must decide
     * how to treat it.
     */
    Observable<User> loginByWechat(String authCode, String deviceId, Boolean bind);

    /**
     * This is the only login without a bind flag.
     */
    Observable<User> loginByPhone(String phone, String password, String deviceId);

    /**
     * Takes the QQ access code, openid and device id plus a boxed bind flag that may be null.
     */
    Observable<User> loginByQq(String accessCode, String openId, String deviceId, Boolean bind);

    /**
     * Like the logins, it needs the device id and emits the resulting User.
     */
    Observable<User> register(String phone, String password, String nick, String code,
                              String deviceId);

    Observable<User> bindPhone(String phone, String code);

    /**
     * bind is boxed as well and may arrive as null.
     */
    Observable<User> loginByQqWeb(String loginCode, String deviceId, Boolean bind);

    Observable<Object> resetPassword(String phone, String code, String password);

    Observable<Object> bindQq(String loginCode, String deviceId);

    /**
     * This is void and has no stream, so failures cannot reach the caller. refreshLikedBooks() returns a
     * Completable instead.
     */
    void refreshBenefitStatistics();

    Completable refreshLikedBooks();

    /** Signs out here: the stored user and authorization are dropped and the token emptied. */
    void signOut();

    /**
     * forceLogout is boxed, so null is a legal argument here too, as with the bind flags.
     */
    Observable<Object> changePassword(String authCode, String password, Boolean forceLogout);

    // Settings
    Observable<JsonElement> postAction(final String action, String params);

    /**
     * setFlipAnimation and getFlipAnimation are a synchronous pair: the value is passed and
     * returned directly, with no stream.
     */
    void setFlipAnimation(FlipAnimation animation);

    FlipAnimation getFlipAnimation();

    /**
     * Returns void, so the caller learns neither success nor failure of the like.
     */
    void likeComment(String commentId, boolean liked);

    // Banners
    Observable<List<Banner>> getBanners();

    // Navigations
    Observable<List<Navigation>> getNavigations();

    @Deprecated
    Observable<DailyTips> getDailyTips();

    Observable<Update> checkUpdate();

    /**
     * The history comes back as a stream, while addSearchHistory and clearSearchHistory below
     * return void and give nothing to wait on.
     */
    Observable<List<String>> getSearchHistory();

    Observable<List<String>> getHotKeywords();

    void addSearchHistory(String keyword);

    void clearSearchHistory();

    // Payment
    Observable<String> createIpaynowOrder(final String orderType, final String channelId, final String money, final
    String couponId);

    Observable<WechatPay> createWechatPayOrder(String orderType, String channelId, String money, String couponId);

    /**
     * eventId matches the event_id field carried by ActivityEvent and Coupon.
     */
    Observable<Object> takeCoupon(String eventId);

    Observable<String> createAlipayOrder(String orderType, String channelId, String money, String couponId);

    /**
     * These two take String ids, while the subscription calls that follow take int ids.
     */
    Observable<SubscribeInfo> getSubscribeInfo(final String bookId, final String chapterId);

    Observable<SubscribeInfo> getSubscribeStatus(final String bookId);

    Observable<List<Integer>> getSubscribedChapterIds(int bookId);

    Observable<Boolean> isOnShelf(int bookId);

    /**
     * subscribeBatch adds an int wholeSubscribe argument, the same flag that getChapterContent
     * takes.
     */
    Observable<SubscribeResult> subscribeChapters(int bookId, int chapterId, int count);

    Observable<SubscribeResult> subscribeBatch(int bookId, int chapterId, int count, int wholeSubscribe);

    // Limited Free
    Observable<LimitedFree> getLimitedFree(int bookId);

    // MainRecommends
    Observable<List<MainRecommends>> getMainRecommends(int page, Boolean isRefresh);

    /**
     * Emits the same MainRecommends item type as the home feed, but for a single book.
     */
    Observable<List<MainRecommends>> getChoicenessByBook(int bookId);

    // Recommends
    Observable<List<Recommend>> getRecommends();

    Observable<List<RankingType>> getRankingTypes();

    // Advertisings
    Observable<Advertising> getAdvertising();

    Observable<Object> sendReward(final int bookId, final int coin);

    Observable<Object> registerPushId(String pushId);

    Observable<Object> bindWechat(final String authCode, final String deviceId);

    Observable<Object> checkUser(final String phone);

    // Records
    Observable<UserStatistics> getUserStatistics();

    /**
     * Coupons are paged by an int offset, while the payment, subscribe, reward and package lists
     * below are paged by a String start id or offset.
     */
    Observable<List<Coupon>> getValidCoupons(int offset);

    Observable<List<Coupon>> getInvalidCoupons(int offset);

    /**
     * The start id is passed as a String here and in the two record calls below.
     */
    Observable<List<PaymentOrder>> getPaymentOrders(String startId);

    Observable<List<PaymentCostDetail>> getPaymentCostDetails(String bookId, String startId);

    Observable<List<SubscribeRecord>> getSubscribeRecords(String offset);

    Observable<BindMessage> getBindMessage();

    /**
     * type is a free String passed with the phone number; requestBindCode takes the same kind of
     * type string together with a code.
     */
    Observable<Object> getPhoneVerifyCode(String phone, String type);

    Observable<BindCode> requestBindCode(String phone, String code, String type);

    // Rewards
    Observable<List<Reward>> getRewards(String startId);

    Observable<Surplus> getSurplus();

    // Lottery
    Observable<Lottery> drawLottery(int position);

    // Benefits
    Observable<Benefits> getBenefits();

    /**
     * The stream counterpart of the void refreshBenefitStatistics.
     */
    Observable<BenefitStatistics> getBenefitStatistics();

    /**
     * Emits a BenefitDetail, the same type listed inside Benefits and BenefitStatistics.
     */
    Observable<BenefitDetail> receiveBenefit(String benefitId);

    // ActivityEvent
    Observable<List<ActivityEvent>> getActivityEvents();

    // BookPackage
    Observable<List<BookPackage>> getBookPackages(String startId);

    // Bookshelf
    Observable<List<Book>> getLikedBooks();

    Observable<List<Book>> getLocalBooks();

    Observable<List<Book>> getRelatedBooks(int bookId);

    /**
     * Uses a different stream type from getLikedBooks(). BookPushJob calls it.
     */
    Maybe<List<Book>> getBookPush();

    Observable<List<Book>> getSignInBooks();

    /**
     * saveBookshelf, saveLikedBooks and removeFromShelf return void. removeFromShelf takes a Set,
     * so a repeated id counts only once.
     */
    void saveBookshelf(List<Book> books);

    void saveLikedBooks(List<Book> books);

    void removeFromShelf(Set<Integer> bookIds);

    /**
     * BookSyncJob blocks on this Completable and reschedules itself when it ends with an error.
     */
    Completable syncBookshelf();

    /**
     * A synchronous check, like getUnseenEventCount below; markEventsSeen at the end of the
     * interface is the counterpart of that count.
     */
    boolean isSignedIn();

    int getUnseenEventCount();

    Completable deleteDetailOnlyBooks();

    Observable<List<Book>> searchBooks(String keywords, int page);

    void recordDuration(long start, long end);

    Observable<Book> getShelfBook(int bookId);

    Observable<Book> getLocalBook(int bookId);

    Observable<Book> getBookById(int bookId);

    Observable<List<Book>> getFavoriteBooks();

    Observable<List<Book>> getRecentBooks();


    Observable<List<Book>> getHistoryBooks();

    Observable<List<Book>> getRankList(String type, int page);

    Observable<List<Book>> getAuthorBooks(String authorId, String bookId);

    Observable<Boolean> updateFavorite(int bookId, boolean favorite);

    /**
     * Uses the same stream type as getBookPush rather than Observable.
     */
    Maybe<ReadHistory> getReadHistory(int bookId);

    /**
     * This overload records no page position; the next overload also stores where in the chapter
     * the reader stopped.
     */
    void saveReadRecord(int bookId, int chapterId, String title, long readTime);

    /**
     * Saves where the book was left: the chapter, its title and the position in it of the page
     * shown (the offset of the page's first character in the chapter's laid-out text).
     */
    void saveReadRecord(int bookId, int chapterId, String title, int position, long readTime);


    /**
     * Emits a File rather than a URL or a User.
     */
    Observable<File> uploadImage(File avatarFile);

    Observable<CommentCount> getCommentCount(int bookId, int chapterId);

    /**
     * Returns Single, like getComments(int, int, int), rather than Observable.
     */
    Single<List<Comment>> getComments(int bookId, int startId,
                                       int limit, int type);

    Single<List<Comment>> getComments(int bookId, int startId, int limit);

    /**
     * bookId is a String here, although most book calls take an int.
     */
    Observable<Boolean> vote(String bookId, int quantity);

    /**
     * Typed as Observable<Chapter>, so the download can emit chapters one at a time.
     */
    Observable<Chapter> downloadChapters(int bookId, int chapterId);

    Observable<Object> postComment(int bookId, int chapterId, int type, String content);

    /**
     * isDesc chooses whether the chapter list comes in descending order.
     */
    Observable<List<Chapter>> getChapterList(int bookId, boolean isDesc);

    /**
     * autoSubscribe matches the local Book.autoSubscribe flag, and wholeSubscribe is the same int
     * flag that subscribeBatch takes.
     */
    Observable<Chapter> getChapterContent(int bookId, int chapterId, boolean autoSubscribe, boolean requiresLogin,
                                 int wholeSubscribe);

    /**
     * PostReadProgressJob blocks on this Completable with the book id from its job extras and
     * retries on errors that are not HTTP errors.
     */
    Completable uploadReadHistory(int bookId);

    void schedulePostReadProgress(int bookId);

    void clearReadingStatistics();

    void markEventsSeen();

}
