/*
 * Declares the remote endpoints as a Retrofit interface, which ApiClient turns into a working
 * service. Each method returns a cold Observable: the HTTP call starts only when it is subscribed,
 * and each new subscription repeats it. On success it emits the body decoded by Gson into the
 * declared type; on a non-2xx status it fails with an HttpException. GET methods send their
 * arguments as query parameters. POST methods send theirs as a JSON body, form fields or a
 * multipart part. Every path is relative and is resolved against the base URL set in ApiClient.
 */
package com.evbetor.iapp.data.source.remote;

import com.google.gson.JsonElement;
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

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {

    @GET("surplus")
    Observable<Surplus> getSurplus();

    /**
     * Primitive int arguments are always sent, since they cannot be null; a zero goes out as
     * book_id=0.
     */
    @GET("book")
    Observable<Book> getBook(@Query("book_id") int bookId);

    @GET("get_cost_chapters")
    Observable<List<Integer>> getCostChapterIds(@Query("book_id") int bookId,
                                       @Query("start_chapter_id") int chapterId);

    /**
     * Paging here uses a start_id cursor together with a limit, whereas search, rank and
     * choiceness lists use an offset plus a limit.
     */
    @GET("comment_list")
    Observable<List<Comment>> getComments(@Query("book_id") int bookId,
                                 @Query("start_id") int startId,
                                 @Query("limit") int limit,
                                 @Query("comment_type") int type);

    /**
     * The boolean is written as subscribe=true or subscribe=false, while whole_subscribe takes an
     * int, so that flag must be passed as a number.
     */
    @GET("chapter")
    Observable<Chapter> getChapter(@Query("book_id") int bookId,
                          @Query("chapter_id") int chapterId,
                          @Query("subscribe") boolean isAutoSubscribe,
                          @Query("whole_subscribe") int isWholeSubscribe);

    /**
     * The long is sent in decimal digits, for example timestamp=1700000000000 for a millisecond
     * value.
     */
    @GET("book_index")
    Observable<List<Chapter>> getBookChapters(@Query("book_id") int bookId,
                                     @Query("timestamp") long timestamp);

    /**
     * Declared as Object, so Gson maps whatever JSON returns into maps, lists, strings, Doubles or
     * Booleans; a reply of {"n":1} arrives as a map holding 1.0.
     */
    @POST("save_read_log")
    Observable<Object> saveReadLog(@Body ReadHistory body);

    @POST("get_auth_code")
    Observable<BindCode> requestBindCode(@Body BindCodeBean body);

    @POST("bind_phone")
    Observable<User> bindPhone(@Body BindPhone body);

    @POST("change_pass")
    Observable<Object> changePassword(@Body ChangePasswordBean body);

    @POST("comment")
    Observable<Object> postComment(@Body CommentBean body);

    /**
     * This lookup is a POST, so the request shape comes entirely from the fields Gson serializes
     * out of DownloadBean.
     */
    @POST("book_chapters_by_ids")
    Observable<List<Chapter>> getChaptersByIds(@Body DownloadBean body);

    @POST("order")
    Observable<Order> createOrder(@Body OrderBean body);

    /**
     * Returning JsonElement keeps the raw JSON tree, so the caller must inspect its shape itself
     * rather than rely on a fixed type.
     */
    @POST("communal_action")
    Observable<JsonElement> communalAction(@Body ProxyBean body);

    /**
     * Every login and register endpoint (QQ web, QQ, password, register and WeChat) decodes into
     * the same LoginBean type.
     */
    @POST("login_qq_web")
    Observable<LoginBean> loginQqWeb(@Body QQwebBean body);

    @POST("login_qq")
    Observable<LoginBean> loginQq(@Body QqBean body);

    @POST("reward")
    Observable<Object> sendReward(@Body RewardBean body);

    @POST("login")
    Observable<LoginBean> login(@Body SignInBean body);

    @POST("register")
    Observable<LoginBean> register(@Body SignUpBean body);

    @POST("subscribe")
    Observable<SubscribeResult> subscribe(@Body SubscribeBean body);

    @POST("bookshelf_sync")
    Observable<List<Book>> syncBookshelf(@Body SyncBean body);

    @POST("edit_user")
    Observable<User> updateUser(@Body UpdateNick body);

    @POST("vote")
    Observable<Boolean> vote(@Body VoteBean body);

    @POST("login_wechat")
    Observable<LoginBean> loginWechat(@Body WechatBean body);

    /**
     * A null String query parameter is left out of the URL entirely, rather than being sent as the
     * word null.
     */
    @GET("get_alipay_config")
    Observable<Map<String, String>> getAlipayConfig(@Query("order_id") String orderId);

    /**
     * start_id is a String here, so passing null omits it from the request.
     */
    @GET("order_list")
    Observable<List<PaymentOrder>> getPaymentOrders(@Query("start_id") String startId,
                                           @Query("limit") int limit);

    @GET("search_book")
    Observable<List<Book>> searchBooks(@Query("keyword") String keyword,
                              @Query("offset") int offset,
                              @Query("limit") int limit);

    @GET("authorization")
    Observable<Authorization> getAuthorization(@Query("refresh_token") String token,
                                      @Query("device_id") String deviceId);

    /**
     * bookId is a String here, unlike the int in getBook, so it may be null and is then dropped
     * from the URL.
     */
    @GET("cost_list")
    Observable<List<PaymentCostDetail>> getPaymentCostDetails(@Query("book_id") String bookId,
                                                     @Query("start_id") String startId,
                                                     @Query("limit") int limit);

    /**
     * The fields go out as a form body, so the new password stays out of the URL.
     */
    @Deprecated
    @FormUrlEncoded
    @POST("reset_pass")
    Observable<Object> resetPassword(@Field("phone") String phone,
                            @Field("password") String password,
                            @Field("code") String code);

    /**
     * Gson writes the map as a JSON object of arrays: key "k" mapped to two reports is sent as
     * {"k":[{...},{...}]}.
     */
    @POST("task/reading")
    Observable<Object> reportReading(@Body Map<String, List<StatisticsReport>> body);

    @POST("update_avatar")
    @Multipart
    Observable<Avatar> updateAvatar(@Part MultipartBody.Part file);

    @GET("user")
    Observable<User> getUser();

    @GET("signin")
    Observable<Lottery> getLottery(@Query("position") int position);

    /**
     * The v2/ segment is resolved under the base URL in the same way as the other relative paths.
     */
    @GET("v2/get_choiceness_list")
    Observable<List<MainRecommends>> getChoicenessList(@Query("offset") int offset,
                                              @Query("limit") int limit);

    @GET("wechat_order")
    Observable<WechatPay> getWechatOrder(@Query("order_id") String orderId);

    /**
     * offset is typed as a String here, unlike the int offsets in searchBooks, getRankList and
     * getCoupons.
     */
    @GET("cost_book_list")
    Observable<List<SubscribeRecord>> getSubscribeRecords(@Query("offset") String offset,
                                                 @Query("limit") int limit);

    /**
     * status is passed through as given, and a null status is omitted from the query.
     */
    @GET("my_coupons")
    Observable<List<Coupon>> getCoupons(@Query("status") String status,
                               @Query("offset") int offset,
                               @Query("limit") int limit);

    @GET("phone_verify_code")
    Observable<Object> getPhoneVerifyCode(@Query("phone") String phone,
                                 @Query("type") String type);

    /**
     * A Map<String, String> body is serialized as a flat JSON object, for example
     * {"a":"1","b":"2"}.
     */
    @POST("task/user_receive_welfare")
    Observable<BenefitDetail> receiveWelfare(@Body Map<String, String> body);

    @GET("book_recommends")
    Observable<List<Book>> getBookRecommends();

    @GET("get_read_log")
    Observable<ReadHistory> getReadHistory(@Query("book_id") int bookId);

    @GET("get_ipaynow_config")
    Observable<Map<String, String>> getIpaynowConfig(@Query("order_id") String orderId);

    @GET("package_list")
    Observable<List<BookPackage>> getBookPackages(@Query("start_id") String startId,
                                         @Query("limit") int limit);

    @GET("rank_list")
    Observable<List<Book>> getRankList(@Query("type") String type,
                              @Query("offset") int offset,
                              @Query("limit") int limit);

    @GET("author_book")
    Observable<List<Book>> getAuthorBooks(@Query("user_id") String userId,
                                 @Query("book_id") String bookId);

    @POST("register_xm_push_id")
    Observable<Object> registerXmPushId(@Body Map<String, String> body);

    @GET("get_apk_version")
    Observable<Update> getApkVersion();

    @GET("query_freelimit")
    Observable<LimitedFree> getLimitedFree(@Query("book_id") int bookId);

    @GET("user_check")
    Observable<Object> checkUser(@Query("phone") String phone);

    @GET("reward_list")
    Observable<List<Reward>> getRewards(@Query("start_id") String startId,
                               @Query("limit") int limit);

    @GET("subscribe_info")
    Observable<SubscribeInfo> getSubscribeInfo(@Query("book_id") String bookId,
                                      @Query("chapter_id") String chapterId);

    @GET("hot_search")
    Observable<List<String>> getHotSearch();

    @GET("book_tjs")
    Observable<List<Book>> getTjBooks(@Query("book_id") int bookId);

    @GET("bookshelf_push")
    Observable<BookPush> getBookshelfPush(@Query("tj_type") String tjType);

    @GET("main_banners")
    Observable<List<Banner>> getMainBanners();

    @GET("comment_count")
    Observable<CommentCount> getCommentCount(@Query("book_id") int bookId);

    @GET("get_tjs")
    Observable<List<Book>> getTjList(@Query("tj_type") String tjType);

    @GET("main_navigation")
    Observable<List<Navigation>> getMainNavigation();

    @GET("get_choiceness_by_book")
    Observable<List<MainRecommends>> getChoicenessByBook(@Query("book_id") int bookId);

    /**
     * The action is sent as a GET with the id as a query parameter, the same pattern takeCoupon
     * uses.
     */
    @GET("comment_vote")
    Observable<Object> voteComment(@Query("comment_id") String commentId);

    @GET("main_recommends")
    Observable<List<Recommend>> getMainRecommends();

    @GET("take_coupon")
    Observable<Object> takeCoupon(@Query("event_id") String id);

    @GET("valid_coupons")
    Observable<List<ActivityEvent>> getValidCoupons();

    @GET("check_subscribe_type")
    Observable<SubscribeInfo> checkSubscribeType(@Query("book_id") String bookId);

    @GET("rank_types")
    Observable<List<RankingType>> getRankTypes();

    /**
     * With only the Gson converter installed, a String body is written as a JSON string literal,
     * so abc is sent as "abc" with quotes; the reply is decoded into a map of names to Booleans.
     */
    @POST("task/activation")
    Observable<Map<String, Boolean>> activateTask(@Body String deviceToken);

    @Deprecated
    @GET("get_daily_tips")
    Observable<DailyTips> getDailyTips();

    @GET("splash")
    Observable<Advertising> getSplash();

    @GET("task/daily_welfare")
    Observable<Benefits> getDailyWelfare();

    @GET("task/user_task_count")
    Observable<BenefitStatistics> getTaskCount();

    @GET("get_user_othersite")
    Observable<BindMessage> getOtherSiteUser();

    /**
     * Argument-free GETs like this send nothing beyond the path; the only other request data is
     * the headers AuthInterceptor attaches.
     */
    @GET("book_like")
    Observable<List<Book>> getBookLikes();
}
