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

/**
 * Single entry point for jobs and screens. RepositoryProvider hands out one shared instance, so
 * any state an implementation keeps lasts for the whole process.
 */
public interface DataRepository {

    // Application
    Observable<Boolean> reportActivation();

    // User
    Observable<Boolean> reportReadingStatistics();

    Observable<Boolean> checkBookUpdates();

    Observable<User> getUserInfo();

    Observable<User> updateNick(String name);

    Observable<User> refreshUser();

    /**
     * isEncrypted is a boxed Boolean, so null is a legal argument and implementations must decide
     * how to treat it.
     */
    Observable<User> loginByWechat(String email, String pwd, Boolean isEncrypted);

    Observable<User> loginByPhone(String phone, String pwd, String loginType);

    /**
     * Takes the password twice (pwd and repwd) plus a boxed agreement flag that may be null.
     */
    Observable<User> loginByQq(String email, String pwd, String repwd, Boolean agreement);

    Observable<User> register(String nickName, String iconUrl, String openId, String accountUid,
                              String accountType);

    Observable<User> bindPhone(String oldPwd, String newPwd);

    /**
     * needCheckCode is boxed as well and may arrive as null.
     */
    Observable<User> loginByQqWeb(String phone, String code, Boolean needCheckCode);

    Observable<Object> resetPassword(String phone, String code, String pwd);

    Observable<Object> bindQq(String token, String type);

    /**
     * This is void and has no stream, so failures cannot reach the caller. refreshLikedBooks() returns a
     * Completable instead.
     */
    void refreshBenefitStatistics();

    Completable refreshLikedBooks();

    /** Signs out here: the stored user and authorization are dropped and the token emptied. */
    void signOut();

    Observable<Object> changePassword(String nick, String iconUrl, Boolean isManPassed);

    // Settings
    Observable<JsonElement> postAction(final String type, String signature);

    void setFlipAnimation(FlipAnimation animation);

    FlipAnimation getFlipAnimation();

    void likeComment(String key, boolean on);

    // Banners
    Observable<List<Banner>> getBanners();

    // Navigations
    Observable<List<Navigation>> getNavigations();

    /**
     * Although deprecated, it is still part of the interface, so every implementation must provide
     * it.
     */
    @Deprecated
    Observable<DailyTips> getDailyTips();

    Observable<Update> checkUpdate();

    Observable<List<String>> getSearchHistory();

    Observable<List<String>> getHotKeywords();

    void addSearchHistory(String keyword);

    void clearSearchHistory();

    // Payment
    Observable<String> createIpaynowOrder(final String paymentType, final String bookId, final String chapterId, final
    String payType);

    Observable<WechatPay> createWechatPayOrder(String orderId, String code, String payType, String payPwd);

    Observable<Object> takeCoupon(String phone);

    Observable<String> createAlipayOrder(String phone, String sig, String randStr, String phoneCode);

    Observable<SubscribeInfo> getSubscribeInfo(final String bookId, final String chapterId);

    Observable<SubscribeInfo> getSubscribeStatus(final String chapterId);

    /**
     * Takes an int book id, while getSubscribeInfo and getSubscribeStatus take String ids.
     */
    Observable<List<Integer>> getSubscribedChapterIds(int bookId);

    Observable<Boolean> isOnShelf(int chapterId);

    Observable<SubscribeResult> subscribeChapters(int bookId, int startChapterId, int endChapterId);

    Observable<SubscribeResult> subscribeBatch(int bookId, int start, int end, int type);

    // Limited Free
    Observable<LimitedFree> getLimitedFree(int page);

    // MainRecommends
    Observable<List<MainRecommends>> getMainRecommends(int page, Boolean isRefresh);

    Observable<List<MainRecommends>> getChoicenessByBook(int page);

    // Recommends
    Observable<List<Recommend>> getRecommends();

    Observable<List<RankingType>> getRankingTypes();

    // Advertisings
    Observable<Advertising> getAdvertising();

    Observable<Object> sendReward(final int action, final int bookId);

    Observable<Object> registerPushId(String commentId);

    Observable<Object> bindWechat(final String rewardGifts, final String unit);

    Observable<Object> checkUser(final String desc);

    // Records
    Observable<UserStatistics> getUserStatistics();

    Observable<List<Coupon>> getValidCoupons(int status);

    Observable<List<Coupon>> getInvalidCoupons(int total);

    /**
     * The limit is passed as a String here and in the two record calls below.
     */
    Observable<List<PaymentOrder>> getPaymentOrders(String limit);

    Observable<List<PaymentCostDetail>> getPaymentCostDetails(String limit, String type);

    Observable<List<SubscribeRecord>> getSubscribeRecords(String limit);

    Observable<BindMessage> getBindMessage();

    Observable<Object> getPhoneVerifyCode(String accountId, String platform);

    Observable<BindCode> requestBindCode(String accountId, String account, String extra);

    // Rewards
    Observable<List<Reward>> getRewards(String type);

    Observable<Surplus> getSurplus();

    // Lottery
    Observable<Lottery> drawLottery(int scores);

    // Benefits
    Observable<Benefits> getBenefits();

    Observable<BenefitStatistics> getBenefitStatistics();

    Observable<BenefitDetail> receiveBenefit(String desc);

    // ActivityEvent
    Observable<List<ActivityEvent>> getActivityEvents();

    // BookPackage
    Observable<List<BookPackage>> getBookPackages(String bookId);

    // Bookshelf
    Observable<List<Book>> getLikedBooks();

    Observable<List<Book>> getLocalBooks();

    Observable<List<Book>> getRelatedBooks(int recommendUserId);

    /**
     * Uses a different stream type from getLikedBooks(). BookPushJob calls it.
     */
    Maybe<List<Book>> getBookPush();

    Observable<List<Book>> getSignInBooks();

    void saveBookshelf(List<Book> books);

    void saveLikedBooks(List<Book> books);

    void removeFromShelf(Set<Integer> ids);

    /**
     * BookSyncJob blocks on this Completable. Any error completion makes that job ask for a
     * reschedule, so retryable failures must surface as errors.
     */
    Completable syncBookshelf();

    boolean isSignedIn();

    int getUnseenEventCount();

    /**
     * Returns a Completable like syncBookshelf, so blocking callers get any failure back as a
     * Throwable.
     */
    Completable deleteDetailOnlyBooks();

    Observable<List<Book>> searchBooks(String keywords, int page);

    void recordDuration(long duration, long playDuration);

    Observable<Book> getShelfBook(int book);

    Observable<Book> getLocalBook(int bookId);

    Observable<Book> getBookById(int bookId);

    Observable<List<Book>> getFavoriteBooks();

    Observable<List<Book>> getRecentBooks();


    Observable<List<Book>> getHistoryBooks();

    Observable<List<Book>> getRankList(String category, int page);

    Observable<List<Book>> getAuthorBooks(String sort, String category);

    Observable<Boolean> updateFavorite(int bookId, boolean needToDelete);

    /**
     * Uses the same stream type as getBookPush rather than Observable.
     */
    Maybe<ReadHistory> getReadHistory(int bookId);

    void saveReadRecord(int bookId, int bookMark, String type, long lastReadTime);

    /**
     * Saves where the book was left: the chapter, its title and the position in it of the page
     * shown (the offset of the page's first character in the chapter's laid-out text).
     */
    void saveReadRecord(int bookId, int chapterId, String title, int position, long readTime);


    Observable<File> uploadImage(File avatarFile);

    Observable<CommentCount> getCommentCount(int commentCount, int chapterCount);

    /**
     * Returns Single, like getComments(int, int, int), rather than Observable.
     */
    Single<List<Comment>> getComments(int perPage, int commentId,
                                       int page, int pageSize);

    Single<List<Comment>> getComments(int bookId, int chapterId, int page);

    Observable<Boolean> vote(String restore, int bookId);

    Observable<Chapter> downloadChapters(int bookId, int chapterId);

    Observable<Object> postComment(int bookId, int chapterId, int bookmark, String coordinate);

    Observable<List<Chapter>> getChapterList(int bookId, boolean isDesc);

    Observable<Chapter> getChapterContent(int bookId, int chapterId, boolean isLoadCache, boolean isDesc,
                                 int count);

    /**
     * PostReadProgressJob blocks on this call with the id from its extras. An HttpException error
     * ends that job, while any other error may lead to a retry.
     */
    Completable uploadReadHistory(int bookId);

    void schedulePostReadProgress(int cacheSize);

    void clearReadingStatistics();

    void markEventsSeen();

}
