package com.evbetor.iapp.data.source.remote;

import com.google.gson.k;
import com.evbetor.iapp.data.pojo.ActivityEvent;
import com.evbetor.iapp.data.pojo.Advertising;
import com.evbetor.iapp.data.pojo.Authorization;
import com.evbetor.iapp.data.pojo.Avatar;
import com.evbetor.iapp.data.pojo.Banner;
import com.evbetor.iapp.data.pojo.BenefitDetail;
import com.evbetor.iapp.data.pojo.BenefitStatistics;
import com.evbetor.iapp.data.pojo.Benefits;
import com.evbetor.iapp.data.pojo.BindCode;
import com.evbetor.iapp.data.pojo.BindMessage;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.BookPackage;
import com.evbetor.iapp.data.pojo.BookPush;
import com.evbetor.iapp.data.pojo.Chapter;
import com.evbetor.iapp.data.pojo.Comment;
import com.evbetor.iapp.data.pojo.CommentCount;
import com.evbetor.iapp.data.pojo.Coupon;
import com.evbetor.iapp.data.pojo.DailyTips;
import com.evbetor.iapp.data.pojo.LimitedFree;
import com.evbetor.iapp.data.pojo.Lottery;
import com.evbetor.iapp.data.pojo.MainRecommends;
import com.evbetor.iapp.data.pojo.Navigation;
import com.evbetor.iapp.data.pojo.Order;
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
import com.evbetor.iapp.data.pojo.WechatPay;
import com.evbetor.iapp.data.source.remote.bean.BindCodeBean;
import com.evbetor.iapp.data.source.remote.bean.BindPhone;
import com.evbetor.iapp.data.source.remote.bean.ChangePasswordBean;
import com.evbetor.iapp.data.source.remote.bean.CommentBean;
import com.evbetor.iapp.data.source.remote.bean.DownloadBean;
import com.evbetor.iapp.data.source.remote.bean.LoginBean;
import com.evbetor.iapp.data.source.remote.bean.OrderBean;
import com.evbetor.iapp.data.source.remote.bean.ProxyBean;
import com.evbetor.iapp.data.source.remote.bean.QQwebBean;
import com.evbetor.iapp.data.source.remote.bean.QqBean;
import com.evbetor.iapp.data.source.remote.bean.RewardBean;
import com.evbetor.iapp.data.source.remote.bean.SignInBean;
import com.evbetor.iapp.data.source.remote.bean.SignUpBean;
import com.evbetor.iapp.data.source.remote.bean.StatisticsReport;
import com.evbetor.iapp.data.source.remote.bean.SubscribeBean;
import com.evbetor.iapp.data.source.remote.bean.SyncBean;
import com.evbetor.iapp.data.source.remote.bean.UpdateNick;
import com.evbetor.iapp.data.source.remote.bean.VoteBean;
import com.evbetor.iapp.data.source.remote.bean.WechatBean;

import io.reactivex.q;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Each method is a request relative to ApiConfig.baseUrl, sent through ApiClient's client, so
 * every call carries AuthInterceptor's headers, login and register included. Calls are subscribed
 * on the scheduler ApiClient passes to the call adapter.
 */
public interface ApiService {

    @GET("surplus")
    q<Surplus> getSurplus();

    @GET("book")
    q<Book> getBook(@Query("book_id") int bookId);

    @GET("get_cost_chapters")
    q<List<Integer>> getCostChapterIds(@Query("book_id") int bookId,
                                       @Query("start_chapter_id") int chapterId);

    /**
     * All four ints are always sent; limit and comment_type are passed as given, with no range
     * check here.
     */
    @GET("comment_list")
    q<List<Comment>> getComments(@Query("book_id") int bookId,
                                 @Query("start_id") int startId,
                                 @Query("limit") int limit,
                                 @Query("comment_type") int type);

    /**
     * subscribe goes out as "true" or "false", while whole_subscribe is sent as the raw int.
     */
    @GET("chapter")
    q<Chapter> getChapter(@Query("book_id") int bookId,
                          @Query("chapter_id") int chapterId,
                          @Query("subscribe") boolean isAutoSubscribe,
                          @Query("whole_subscribe") int isWholeSubscribe);

    @GET("book_index")
    q<List<Chapter>> getBookChapters(@Query("book_id") int bookId,
                                     @Query("timestamp") long timestamp);

    @POST("save_read_log")
    q<Object> saveReadLog(@Body ReadHistory body);

    @POST("get_auth_code")
    q<BindCode> requestBindCode(@Body BindCodeBean body);

    @POST("bind_phone")
    q<User> bindPhone(@Body BindPhone body);

    @POST("change_pass")
    q<Object> changePassword(@Body ChangePasswordBean body);

    @POST("comment")
    q<Object> postComment(@Body CommentBean body);

    /**
     * The DownloadBean goes out as a JSON body, so a long id list does not lengthen the URL.
     */
    @POST("book_chapters_by_ids")
    q<List<Chapter>> getChaptersByIds(@Body DownloadBean body);

    @POST("order")
    q<Order> createOrder(@Body OrderBean body);

    @POST("communal_action")
    q<k> communalAction(@Body ProxyBean body);

    @POST("login_qq_web")
    q<LoginBean> loginQqWeb(@Body QQwebBean body);

    @POST("login_qq")
    q<LoginBean> loginQq(@Body QqBean body);

    @POST("reward")
    q<Object> sendReward(@Body RewardBean body);

    @POST("login")
    q<LoginBean> login(@Body SignInBean body);

    @POST("register")
    q<LoginBean> register(@Body SignUpBean body);

    @POST("subscribe")
    q<SubscribeResult> subscribe(@Body SubscribeBean body);

    @POST("bookshelf_sync")
    q<List<Book>> syncBookshelf(@Body SyncBean body);

    @POST("edit_user")
    q<User> updateUser(@Body UpdateNick body);

    @POST("vote")
    q<Boolean> vote(@Body VoteBean body);

    @POST("login_wechat")
    q<LoginBean> loginWechat(@Body WechatBean body);

    @GET("get_alipay_config")
    q<Map<String, String>> getAlipayConfig(@Query("order_id") String orderId);

    @GET("order_list")
    q<List<PaymentOrder>> getPaymentOrders(@Query("start_id") String startId,
                                           @Query("limit") int limit);

    @GET("search_book")
    q<List<Book>> searchBooks(@Query("keyword") String keyword,
                              @Query("offset") int offset,
                              @Query("limit") int limit);

    @GET("authorization")
    q<Authorization> getAuthorization(@Query("refresh_token") String token,
                                      @Query("device_id") String deviceId);

    /**
     * A null bookId or startId omits that parameter from the URL.
     */
    @GET("cost_list")
    q<List<PaymentCostDetail>> getPaymentCostDetails(@Query("book_id") String bookId,
                                                     @Query("start_id") String startId,
                                                     @Query("limit") int limit);

    @Deprecated
    @GET("reset_pass")
    q<Object> resetPassword(@Query("phone") String phone,
                            @Query("password") String password,
                            @Query("code") String code);

    /**
     * The map is written as a JSON object keyed by the map keys, with each value as a JSON array.
     */
    @POST("task/reading")
    q<Object> reportReading(@Body Map<String, List<StatisticsReport>> body);

    @POST("update_avatar")
    @Multipart
    q<Avatar> updateAvatar(@Part MultipartBody.Part file);

    /**
     * No parameters are sent, so the Authorization header from AuthInterceptor is the only
     * per-user data in the request.
     */
    @GET("user")
    q<User> getUser();

    @GET("signin")
    q<Lottery> getLottery(@Query("position") int position);

    /**
     * This relative path with a subdirectory is resolved under the same base URL as the other
     * endpoints.
     */
    @GET("v2/get_choiceness_list")
    q<List<MainRecommends>> getChoicenessList(@Query("offset") int offset,
                                              @Query("limit") int limit);

    @GET("wechat_order")
    q<WechatPay> getWechatOrder(@Query("order_id") String orderId);

    /**
     * offset is a String here, unlike the int offset of other list calls, so a null value leaves
     * it out.
     */
    @GET("cost_book_list")
    q<List<SubscribeRecord>> getSubscribeRecords(@Query("offset") String offset,
                                                 @Query("limit") int limit);

    @GET("my_coupons")
    q<List<Coupon>> getCoupons(@Query("status") String status,
                               @Query("offset") int offset,
                               @Query("limit") int limit);

    @GET("phone_verify_code")
    q<Object> getPhoneVerifyCode(@Query("phone") String phone,
                                 @Query("type") String type);

    /**
     * Each map entry becomes one JSON property of the body.
     */
    @POST("task/user_receive_welfare")
    q<BenefitDetail> receiveWelfare(@Body Map<String, String> body);

    @GET("book_recommends")
    q<List<Book>> getBookRecommends();

    @GET("get_read_log")
    q<ReadHistory> getReadHistory(@Query("book_id") int bookId);

    @GET("get_ipaynow_config")
    q<Map<String, String>> getIpaynowConfig(@Query("order_id") String orderId);

    @GET("package_list")
    q<List<BookPackage>> getBookPackages(@Query("start_id") String startId,
                                         @Query("limit") int limit);

    @GET("rank_list")
    q<List<Book>> getRankList(@Query("type") String type,
                              @Query("offset") int offset,
                              @Query("limit") int limit);

    @GET("author_book")
    q<List<Book>> getAuthorBooks(@Query("user_id") String userId,
                                 @Query("book_id") String bookId);

    @POST("register_xm_push_id")
    q<Object> registerXmPushId(@Body Map<String, String> body);

    @GET("get_apk_version")
    q<Update> getApkVersion();

    @GET("query_freelimit")
    q<LimitedFree> getLimitedFree(@Query("book_id") int bookId);

    @GET("user_check")
    q<Object> checkUser(@Query("phone") String phone);

    @GET("reward_list")
    q<List<Reward>> getRewards(@Query("start_id") String startId,
                               @Query("limit") int limit);

    /**
     * Both ids are Strings here, unlike the int book_id elsewhere, so a null value leaves the
     * parameter out.
     */
    @GET("subscribe_info")
    q<SubscribeInfo> getSubscribeInfo(@Query("book_id") String bookId,
                                      @Query("chapter_id") String chapterId);

    @GET("hot_search")
    q<List<String>> getHotSearch();

    @GET("book_tjs")
    q<List<Book>> getTjBooks(@Query("book_id") int bookId);

    @GET("bookshelf_push")
    q<BookPush> getBookshelfPush(@Query("tj_type") String tjType);

    @GET("main_banners")
    q<List<Banner>> getMainBanners();

    @GET("comment_count")
    q<CommentCount> getCommentCount(@Query("book_id") int bookId);

    @GET("get_tjs")
    q<List<Book>> getTjList(@Query("tj_type") String tjType);

    @GET("main_navigation")
    q<List<Navigation>> getMainNavigation();

    @GET("get_choiceness_by_book")
    q<List<MainRecommends>> getChoicenessByBook(@Query("book_id") int bookId);

    @GET("comment_vote")
    q<Object> voteComment(@Query("comment_id") String commentId);

    @GET("main_recommends")
    q<List<Recommend>> getMainRecommends();

    @GET("take_coupon")
    q<Object> takeCoupon(@Query("event_id") String id);

    @GET("valid_coupons")
    q<List<ActivityEvent>> getValidCoupons();

    @GET("check_subscribe_type")
    q<SubscribeInfo> checkSubscribeType(@Query("book_id") String bookId);

    @GET("rank_types")
    q<List<RankingType>> getRankTypes();

    /**
     * With only the Gson converter installed, this String is written as a quoted JSON string, not
     * raw text.
     */
    @POST("task/activation")
    q<Map<String, Boolean>> activateTask(@Body String deviceToken);

    @Deprecated
    @GET("get_daily_tips")
    q<DailyTips> getDailyTips();

    @GET("splash")
    q<Advertising> getSplash();

    @GET("task/daily_welfare")
    q<Benefits> getDailyWelfare();

    @GET("task/user_task_count")
    q<BenefitStatistics> getTaskCount();

    @GET("get_user_othersite")
    q<BindMessage> getOtherSiteUser();

    @GET("book_like")
    q<List<Book>> getBookLikes();
}
