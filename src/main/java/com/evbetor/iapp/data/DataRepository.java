package com.evbetor.iapp.data;

import com.google.gson.k;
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
import io.reactivex.q;
import io.reactivex.y;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Single entry point for jobs and screens. RepositoryProvider hands out one shared instance, so
 * any state an implementation keeps lasts for the whole process.
 */
public interface DataRepository {

    // Application
    boolean isFirstLaunch();

    // User
    q<Boolean> isSignedIn();

    q<Boolean> hasUnreadMessages();

    q<User> getUserInfo();

    q<User> getUserByName(String name);

    q<User> refreshToken();

    /**
     * isEncrypted is a boxed Boolean, so null is a legal argument and implementations must decide
     * how to treat it.
     */
    q<User> login(String email, String pwd, Boolean isEncrypted);

    q<User> loginByPhone(String phone, String pwd, String loginType);

    /**
     * Takes the password twice (pwd and repwd) plus a boxed agreement flag that may be null.
     */
    q<User> register(String email, String pwd, String repwd, Boolean agreement);

    q<User> loginByThirdParty(String nickName, String iconUrl, String openId, String accountUid,
                              String accountType);

    q<User> changePassword(String oldPwd, String newPwd);

    /**
     * needCheckCode is boxed as well and may arrive as null.
     */
    q<User> bindPhone(String phone, String code, Boolean needCheckCode);

    q<Object> resetPassword(String phone, String code, String pwd);

    q<Object> bindThirdParty(String token, String type);

    /**
     * This is void and has no stream, so failures cannot reach the caller. logout() returns a
     * Completable instead.
     */
    void clearUserData();

    Completable logout();

    q<Object> updateProfile(String nick, String iconUrl, Boolean isManPassed);

    // Settings
    q<k> getSettings(final String type, String signature);

    void setFlipAnimation(FlipAnimation animation);

    FlipAnimation getFlipAnimation();

    void setPreference(String key, boolean on);

    // Banners
    q<List<Banner>> getBanners();

    // Navigations
    q<List<Navigation>> getNavigations();

    /**
     * Although deprecated, it is still part of the interface, so every implementation must provide
     * it.
     */
    @Deprecated
    q<DailyTips> getDailyTips();

    q<Update> checkUpdate();

    q<List<String>> getSearchHistory();

    q<List<String>> getHotKeywords();

    void addSearchHistory(String keyword);

    void clearSearchHistory();

    // Payment
    q<String> getPayUrl(final String paymentType, final String bookId, final String chapterId, final
    String payType);

    q<WechatPay> createWechatPayOrder(String orderId, String code, String payType, String payPwd);

    q<Object> sendVerifyCode(String phone);

    q<String> getVerifyCode(String phone, String sig, String randStr, String phoneCode);

    q<SubscribeInfo> getSubscribeInfo(final String bookId, final String chapterId);

    q<SubscribeInfo> getSubscribeStatus(final String chapterId);

    /**
     * Takes an int book id, while getSubscribeInfo and getSubscribeStatus take String ids.
     */
    q<List<Integer>> getSubscribedChapterIds(int bookId);

    q<Boolean> isChapterSubscribed(int chapterId);

    q<SubscribeResult> subscribeChapters(int bookId, int startChapterId, int endChapterId);

    q<SubscribeResult> subscribeBatch(int bookId, int start, int end, int type);

    // Limited Free
    q<LimitedFree> getLimitedFree(int page);

    // MainRecommends
    q<List<MainRecommends>> getMainRecommends(int page, Boolean isRefresh);

    q<List<MainRecommends>> getRecommendsByPage(int page);

    // Recommends
    q<List<Recommend>> getRecommends();

    q<List<RankingType>> getRankingTypes();

    // Advertisings
    q<Advertising> getSplashAdvertising();

    q<Object> addComment(final int action, final int bookId);

    q<Object> deleteComment(String commentId);

    q<Object> sendReward(final String rewardGifts, final String unit);

    q<Object> submitFeedback(final String desc);

    // Records
    q<UserStatistics> getUserStatistics();

    q<List<Coupon>> getCoupons(int status);

    q<List<Coupon>> getUsableCoupons(int total);

    /**
     * The limit is passed as a String here and in the two record calls below.
     */
    q<List<PaymentOrder>> getPaymentOrders(String limit);

    q<List<PaymentCostDetail>> getPaymentCostDetails(String limit, String type);

    q<List<SubscribeRecord>> getSubscribeRecords(String limit);

    q<BindMessage> getBindMessage();

    q<Object> bindAccount(String accountId, String platform);

    q<BindCode> requestBindCode(String accountId, String account, String extra);

    // Rewards
    q<List<Reward>> getRewards(String type);

    q<Surplus> getSurplus();

    // Lottery
    q<Lottery> drawLottery(int scores);

    // Benefits
    q<Benefits> getBenefits();

    q<BenefitStatistics> getBenefitStatistics();

    q<BenefitDetail> getBenefitDetail(String desc);

    // ActivityEvent
    q<List<ActivityEvent>> getActivityEvents();

    // BookPackage
    q<List<BookPackage>> getBookPackages(String bookId);

    // Bookshelf
    q<List<Book>> getBookshelf();

    q<List<Book>> getBooksByAuthor(int recommendUserId);

    /**
     * Uses a different stream type from getBookshelf(). BookPushJob calls it.
     */
    io.reactivex.k<List<Book>> observeBookshelf();

    q<List<Book>> getFinishedBooks();

    void saveBookshelf(List<Book> books);

    void saveBooks(List<Book> books);

    void saveSubscribedIds(Set<Integer> ids);

    /**
     * BookSyncJob blocks on this Completable. Any error completion makes that job ask for a
     * reschedule, so retryable failures must surface as errors.
     */
    Completable syncBookshelf();

    q<Boolean> hasPendingSync();

    int getUnreadCount();

    /**
     * Returns a Completable like syncBookshelf, so blocking callers get any failure back as a
     * Throwable.
     */
    Completable flushPendingData();

    q<List<Book>> searchBooks(String searchType, String query);

    void recordDuration(long duration, long playDuration);

    q<Book> getBookDetail(int book);

    q<Book> getLocalBook(int bookId);

    q<Book> fetchBook(int bookId);

    q<List<Book>> getFavoriteBooks();

    q<List<Book>> getRecentBooks();

    q<List<Book>> getHotSearches();

    q<List<Book>> getHistoryBooks();

    q<List<Book>> getBooksByCategory(String category, int page);

    q<List<Book>> getBooksByTag(String tag, int page);

    q<Boolean> updateFavorite(int bookId, boolean needToDelete);

    /**
     * Uses the same stream type as observeBookshelf rather than q.
     */
    io.reactivex.k<ReadHistory> getReadHistory(int bookId);

    void saveReadRecord(int bookId, int bookMark, String type, long lastReadTime);


    q<File> uploadImage(File avatarFile);

    q<CommentCount> getCommentCount(int commentCount, int chapterCount);

    /**
     * Returns y, like getComments, rather than q.
     */
    y<List<Comment>> getCommentReplies(int perPage, int commentId,
                                       int page, int pageSize);

    io.reactivex.y<List<Comment>> getComments(int comments, int chapterCount, int bookId);

    q<Boolean> isBookSubscribed(String restore, int bookId);

    q<Chapter> getChapter(int bookId, int chapterId);

    q<Object> postReadProgress(int bookId, int chapterId, int bookmark, String coordinate);

    q<List<Chapter>> getChapterList(int bookId, boolean isDesc);

    q<Chapter> getChapterContent(int bookId, int chapterId, boolean isLoadCache, boolean isDesc,
                                 int count);

    /**
     * PostReadProgressJob blocks on this call with the id from its extras. An HttpException error
     * ends that job, while any other error may lead to a retry.
     */
    Completable removeChapterCache(int bookId);

    void cacheChapter(int cacheSize);

    void clearCache();

}
