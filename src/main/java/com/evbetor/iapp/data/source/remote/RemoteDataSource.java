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
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Thin layer over ApiService. Each method builds the request body or map and returns the
 * Observable without subscribing. Only some calls pin the I/O scheduler; the rest run where the
 * caller subscribes.
 */
public class RemoteDataSource {

  ApiService api;

  public RemoteDataSource() {
    // The service is fetched once from the shared ApiClient, and every method here goes through
    // it.
    api = ApiClient.getInstance().getApiService();
  }

  /**
   * 主页上的轮播图
   */
  public Observable<List<Banner>> getBanners() {
    return api.getMainBanners();
  }

  /**
   * 主页上的导航
   */
  public Observable<List<Navigation>> getNavigations() {
    return api.getMainNavigation();
  }

  /**
   * 限时免费数据
   *
   * @param bookId 书籍id
   */
  public Observable<LimitedFree> getLimitedFree(int bookId) {
    return api.getLimitedFree(bookId);
  }

  /**
   * 主页一次性推荐数据
   */
  public Observable<List<MainRecommends>> getChoicenessByBook(int bookId) {
    return api.getChoicenessByBook(bookId);
  }

  /**
   * 分页获取主页推荐列表
   */
  public Observable<List<MainRecommends>> getMainRecommendsPage(int page) {
    // Page size is fixed at 10, so callers change only the page number.
    return api.getChoicenessList(page, 10);
  }

  /**
   * 精选 -- 新书 or 完本 or 一次性推荐
   */
  public Observable<List<Book>> getRankList(String type, int page) {
    // Page size is fixed at 20 for ranking lists, so a page-2 request returns the second block of
    // 20.
    return api.getRankList(type, page, 20);
  }

  /**
   * 书库 -- 根据类别获取书籍详情
   */
  public Observable<List<Book>> getAuthorBooks(String authorId, String bookId) {
    return api.getAuthorBooks(authorId, bookId);
  }

  /**
   * 获取类别和排列列表
   */
  public Observable<List<RankingType>> getRankingTypes() {
    return api.getRankTypes();
  }

  /**
   * 搜索热词
   */
  public Observable<List<String>> getHotKeywords() {
    return api.getHotSearch();
  }

  public Observable<List<BookPackage>> getBookPackages(String startId) {
    // The second argument is fixed at 20, as in the other list calls here.
    return api.getBookPackages(startId, 20);
  }

  /**
   * 获取搜索结果
   */
  public Observable<List<Book>> searchBooks(String keyword, int page, int size) {
    return api.searchBooks(keyword, page, size);
  }

  /**
   * 获取某一分类下的推荐数据
   *
   * @param label 推荐类型（签约、站长、月票、推荐）
   */
  public Observable<List<Book>> getRecommendList(String label) {
    // The label goes to the same endpoint used by getSignInBooks.
    return api.getTjList(label);
  }

  /**
   * 获取推荐数据
   *
   * @param bookId 书籍id
   */
  public Observable<List<Book>> getRelatedBooks(int bookId) {
    return api.getTjBooks(bookId);
  }

  /**
   * 获取推荐列表
   */
  public Observable<List<Recommend>> getRecommends() {
    return api.getMainRecommends();
  }

  /**
   * 获取签约的推荐列表
   */
  public Observable<List<Book>> getSignInBooks() {
    // Same request as getRecommendList("signin").
    return api.getTjList("signin");
  }

  /**
   * 投票
   *
   * @param bookId 书籍id
   * @param quantity 投票数量
   * @param ticketsType 投票类型 0：月票，1：推荐票
   */
  public Observable<Boolean> vote(String bookId, int quantity, int ticketsType) {
    // VoteBean takes (bookId, quantity, type), and ticketsType is sent as vote_type.
    return api.vote(new VoteBean(bookId, quantity, ticketsType));
  }

  /**
   * 获取在书架上喜欢的书籍
   */
  public Observable<List<Book>> getLikedBooks() {
    return api.getBookLikes();
  }

  /**
   * 获取书籍
   *
   * @param bookId 书籍id
   */
  public Observable<Book> getBook(int bookId) {
    return api.getBook(bookId);
  }

  /**
   * 获取订阅详情
   *
   * @param bookId 书籍id
   * @param chapterId 章节id
   */
  public Observable<SubscribeInfo> getSubscribeInfo(String bookId, String chapterId) {
    return api.getSubscribeInfo(bookId, chapterId);
  }

  /**
   * 获取阅读历史记录
   *
   * @param bookId 书籍id
   */
  public Observable<ReadHistory> getReadHistory(int bookId) {
    return api.getReadHistory(bookId);
  }

  /**
   * 获取已经授权过的用户第三方账号
   */
  public Observable<BindMessage> getBindMessage() {
    return api.getOtherSiteUser();
  }

  /**
   * 获取用户奖励数据
   */
  public Observable<List<Reward>> getRewards(String startId) {
    // The second argument is fixed at 20.
    return api.getRewards(startId, 20);
  }

  /**
   * 获取活动列表
   */
  public Observable<List<ActivityEvent>> getActivityEvents() {
    return api.getValidCoupons();
  }

  /**
   * 获取有效优惠券列表
   */
  public Observable<List<Coupon>> getValidCoupons(int offset) {
    // "valid" and "invalid" pick the list on one endpoint, which share page size 20.
    return api.getCoupons("valid", offset, 20);
  }

  /**
   * 获取失效优惠券列表
   */
  public Observable<List<Coupon>> getInvalidCoupons(int offset) {
    return api.getCoupons("invalid", offset, 20);
  }

  /**
   * 检查手机号是否已注册
   */
  public Observable<Object> checkUser(String phone) {
    return api.checkUser(phone);
  }

  /**
   * 获取每日福利资源
   */
  public Observable<Benefits> getBenefits() {
    return api.getDailyWelfare();
  }

  /**
   * 根据用户手机号获取账号登陆验证码
   *
   * @param phone 手机号
   * @param type 验证码获取方式
   */
  public Observable<Object> getPhoneVerifyCode(String phone, String type) {
    // subscribeOn(Schedulers.io()) runs the request on an I/O thread wherever the caller
    // subscribes. Methods without it run on the subscribing thread.
    return api.getPhoneVerifyCode(phone, type).subscribeOn(Schedulers.io());
  }

  /**
   * 通过qq授权码登陆
   *
   * @param loginCode qq授权码
   * @param deviceId 设备号
   * @param bind 是否绑定
   */
  public Observable<LoginBean> loginQqWeb(String loginCode, String deviceId, Boolean bind) {
    // bind is unboxed into QQwebBean's boolean field, so a null bind throws NullPointerException
    // here.
    return api.loginQqWeb(new QQwebBean(loginCode, deviceId, bind));
  }

  /**
   * 通过qq登陆
   *
   * @param accessCode qq授权码
   * @param openid qq号
   * @param deviceId 设备号
   * @param bind 是否绑定
   */
  public Observable<LoginBean> loginQq(String accessCode, String openid, String deviceId,
      Boolean bind) {
    // QqBean takes deviceId before openid, which differs from this method's order. A null bind
    // throws on unboxing.
    return api.loginQq(new QqBean(accessCode, deviceId, openid, bind));
  }

  /**
   * 通过微信登陆
   *
   * @param authCode 微信获取的验证码
   * @param deviceId 设备号
   * @param bind 是否绑定
   */
  public Observable<LoginBean> loginWechat(String authCode, String deviceId, Boolean bind) {
    // A null bind throws NullPointerException when WechatBean unboxes it.
    return api.loginWechat(new WechatBean(authCode, deviceId, bind));
  }

  /**
   * 获取书籍列表
   */
  public Observable<List<Book>> getBookRecommends() {
    return api.getBookRecommends();
  }

  /**
   * 同步本地数据
   *
   * @param ids 书籍id
   * @param delete 已经删除的id
   */
  public Observable<List<Book>> syncBooks(List<Integer> ids, List<Integer> delete) {
    // Both lists are sent as given, and the request runs on the I/O scheduler.
    return api.syncBookshelf(new SyncBean(ids, delete)).subscribeOn(Schedulers.io());
  }

  /**
   * 获取用户评论数
   *
   * @param bookId 书籍id
   */
  public Observable<CommentCount> getCommentCount(int bookId, int chapterId) {
    return api.getCommentCount(bookId);
  }

  /**
   * 获取书籍评论详情
   *
   * @param bookId 书籍id
   * @param type 评论类型
   */
  public Observable<List<Comment>> getComments(int bookId, int startId, int limit, int type) {
    return api.getComments(bookId, startId, limit, type);
  }

  /**
   * 获取用户奖励信息
   */
  public Observable<Lottery> getLottery(int position) {
    return api.getLottery(position);
  }

  /**
   * 奖励操作
   *
   * @param bookId 书籍id
   * @param coin 书币数量
   */
  public Observable<Object> reward(int bookId, int coin) {
    return api.sendReward(new RewardBean(bookId, coin));
  }

  /**
   * 获取用户信息
   */
  public Observable<User> getUser() {
    return api.getUser();
  }

  /**
   * 更新用户昵称
   *
   * @param nick 用户昵称
   */
  public Observable<User> updateNick(String nick) {
    return api.updateUser(new UpdateNick(nick));
  }

  /**
   * 同步阅读进度
   *
   * @param log 阅读进度
   */
  public Observable<Object> uploadReadHistory(ReadHistory log) {
    return api.saveReadLog(log);
  }

  /**
   * 检查更新
   */
  public Observable<Update> checkUpdate() {
    return api.getApkVersion();
  }

  /**
   * 上传图像
   *
   * @param file 用户头像file
   */
  public Observable<Avatar> uploadAvatar(File file) {
    // The whole file becomes the body with a multipart/form-data type.
    RequestBody requestFile =
        RequestBody.create(
            MediaType.parse("multipart/form-data"),
            file);
    // The part is named "file" and carries the file's own name, so the server reads it under that
    // field.
    MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
    return api.updateAvatar(part);
  }

  /**
   * 获取书籍包含的章节id
   *
   * @param bookId 书籍id
   * @param chapterId 章节id
   */
  public Observable<List<Integer>> getChapterIds(int bookId, int chapterId) {
    return api.getCostChapterIds(bookId, chapterId);
  }

  /**
   * 重置密码
   *
   * @param phone 手机号
   * @param code 验证码
   */
  @Deprecated
  public Observable<Object> resetPassword(String phone, String code, String password) {
    return api.resetPassword(phone, password, code);
  }

  /**
   * 修改密码
   *
   * @param authCode 验证码
   * @param password 密码
   */
  public Observable<Object> changePassword(String authCode, String password) {
    // There is no constructor taking these values. authCode is sent as auth_code.
    ChangePasswordBean bean = new ChangePasswordBean();
    bean.authCode = authCode;
    bean.password = password;
    return api.changePassword(bean);
  }

  /**
   * 获取每日福利统计数据
   */
  public Observable<BenefitStatistics> getBenefitStatistics() {
    return api.getTaskCount();
  }

  /**
   * 绑定手机号码
   *
   * @param phone 手机号码
   * @param authCode 验证码
   */
  public Observable<User> bindPhone(String phone, String authCode) {
    return api.bindPhone(new BindPhone(phone, authCode));
  }

  /**
   * 登陆接口
   *
   * @param phone 手机号
   * @param password 密码
   * @param deviceId 设备号
   */
  public Observable<LoginBean> loginWithPhone(String phone, String password, String deviceId) {
    return api.login(new SignInBean(phone, password, deviceId)).subscribeOn(Schedulers.io());
  }

  /**
   * 注册接口
   *
   * @param phoneNumber 手机号
   * @param password 密码
   * @param nickName 昵称
   * @param code 验证码
   * @param deviceId 设备号
   */
  public Observable<LoginBean> signUp(String phoneNumber, String password, String nickName,
      String code, String deviceId) {
    return api.register(new SignUpBean(code, phoneNumber, password, nickName, deviceId))
        .subscribeOn(Schedulers.io());
  }

  /**
   * 每日福利页面点击检查是否满足要求
   *
   * @param benefitId 福利id
   */
  public Observable<BenefitDetail> receiveBenefit(String benefitId) {
    // The benefit id is sent under the key "id".
    Map<String, String> map = new HashMap<>();
    map.put("id", benefitId);
    return api.receiveWelfare(map);
  }

  /**
   * 获取新手福利任务
   */
  public Observable<Boolean> isNewUserTask() {
    // Emits the "is_new_user_task" value of the response map. If that key is missing, map returns
    // null and RxJava 2 turns it into an onError NullPointerException.
    return api.activateTask("unused").map(stringStringMap -> stringStringMap.get("is_new_user_task"));
  }

  /**
   * 领取优惠券
   *
   * @param eventId 活动id
   */
  public Observable<Object> takeCoupon(String eventId) {
    return api.takeCoupon(eventId);
  }

  /**
   * 评论点赞
   *
   * @param commentId 评论id
   */
  public Observable<Object> voteComment(String commentId) {
    return api.voteComment(commentId);
  }

  /**
   * 上传推送数据
   *
   * @param pushId 推送id
   */
  public Observable<Object> registerPushId(String pushId) {
    Map<String, String> map = new HashMap<>();
    // The push id is sent under the key "push_id".
    map.put("push_id", pushId);
    return api.registerXmPushId(map);
  }

  /**
   * 获取广告信息
   */
  public Observable<Advertising> getAdvertising() {
    return api.getSplash();
  }

  /**
   * 获取支付宝支付资源
   *
   * @param orderId 订单id
   */
  public Observable<String> getAlipayOrder(String orderId) {
    // Emits only the "order" entry. A missing key makes map return null, which RxJava 2 reports as
    // an error.
    return api.getAlipayConfig(orderId).map(stringStringMap -> stringStringMap.get("order"));
  }

  /**
   * 获取爱贝支付config
   *
   * @param orderId 订单id
   */
  public Observable<String> getIpaynowOrder(String orderId) {
    // Emits only the "string" entry, and a missing key ends the stream with an error.
    return api.getIpaynowConfig(orderId).map(stringStringMap -> stringStringMap.get("string"));
  }

  /**
   * 获取微信支付订单信息
   *
   * @param orderId 订单id
   */
  public Observable<WechatPay> getWechatPay(String orderId) {
    return api.getWechatOrder(orderId);
  }

  /**
   * 授权登陆
   *
   * @param refreshToken 刷新令牌
   * @param deviceId 设备号
   */
  public Observable<Authorization> authorize(String refreshToken, String deviceId) {
    // Runs on the I/O scheduler.
    return api.getAuthorization(refreshToken, deviceId)
        .subscribeOn(Schedulers.io());
  }

  /**
   * 获取每日推荐文章
   */
  @Deprecated
  public Observable<DailyTips> getDailyTips() {
    return api.getDailyTips();
  }

  /**
   * 获取开书书籍信息
   *
   * @param bookId 书籍id
   */
  public Observable<List<Chapter>> getChapterList(int bookId, long lastUpdateTime) {
    // lastUpdateTime is passed through unchanged. Runs on the I/O scheduler.
    return api.getBookChapters(bookId, lastUpdateTime).subscribeOn(Schedulers.io());
  }

  /**
   * 订阅所有的章节
   *
   * @param bookId 书籍id
   * @param chapterId 章节id
   * @param limit 订阅数量
   * @param isWhole 整本订阅
   */
  public Observable<SubscribeResult> subscribeChapters(int bookId, int chapterId, int limit,
      int isWhole) {
    // The constructor order is (bookId, start, limit), and chapterId becomes start_chapter_id.
    SubscribeBean bean = new SubscribeBean(bookId, chapterId, limit);
    // whole is not a constructor argument, so it is set here. Without this it would be sent as 0.
    bean.whole = isWhole;
    return api.subscribe(bean);
  }

  /**
   * 获取书籍订阅状态
   *
   * @param bookId 书籍id
   */
  public Observable<SubscribeInfo> getSubscribeStatus(String bookId) {
    return api.checkSubscribeType(bookId);
  }

  /**
   * 获取订阅记录
   *
   * @param offset 起始位置
   * @param limit 数量
   */
  public Observable<List<SubscribeRecord>> getSubscribeRecords(String offset, int limit) {
    return api.getSubscribeRecords(offset, limit);
  }

  /**
   * 评论操作
   *
   * @param commentType 评论类型
   * @param bookId 书籍id
   * @param chapterId 章节id
   * @param comment 评论内容
   */
  public Observable<Object> postComment(int commentType, int bookId, int chapterId,
      String comment) {
    // commentType is sent as comment_type and comment as comment_content.
    CommentBean bean = new CommentBean();
    bean.bookId = bookId;
    bean.chapterId = chapterId;
    bean.type = commentType;
    bean.content = comment;
    return api.postComment(bean);
  }

  /**
   * 上报统计数据
   *
   * @param clickCount 统计数据
   */
  public Observable<Object> reportStatistics(List<StatisticsReport> clickCount) {
    Map<String, List<StatisticsReport>> map = new HashMap<>();
    // The list is wrapped under the key "infor" as the request expects.
    map.put("infor", clickCount);
    return api.reportReading(map);
  }

  /**
   * 获取书籍推送
   *
   * @param type 推荐类型
   */
  public Observable<BookPush> getBookPush(String type) {
    return api.getBookshelfPush(type);
  }

  /**
   * 代理请求
   *
   * @param action 请求动作
   * @param params 请求参数
   */
  public Observable<JsonElement> proxyRequest(String action, String params) {
    return api.communalAction(new ProxyBean(action, params));
  }

  /**
   * 下载章节
   *
   * @param bookId 书籍id
   * @param startChapterId 章节定位
   * @param ids 下载数据id List
   */
  public Observable<List<Chapter>> downloadChapters(int bookId, int startChapterId, List<Integer> ids) {
    // startChapterId is sent as start_chapter_id.
    DownloadBean bean = new DownloadBean();
    bean.bookId = bookId;
    bean.ids = ids;
    bean.startChapterId = startChapterId;
    return api.getChaptersByIds(bean);
  }

  /**
   * 获取余额
   */
  public Observable<Surplus> getSurplus() {
    // Runs on the I/O scheduler.
    return api.getSurplus().subscribeOn(Schedulers.io());
  }

  /**
   * 获取支付订单
   *
   * @param startId 起始id
   * @param limit 数量
   */
  public Observable<List<PaymentOrder>> getPaymentOrders(String startId, int limit) {
    return api.getPaymentOrders(startId, limit);
  }

  /**
   * 获取消费明细
   *
   * @param bookId 书籍id
   * @param startId 起始id
   * @param limit 数量
   */
  public Observable<List<PaymentCostDetail>> getPaymentCostDetails(String bookId,
      String startId, int limit) {
    return api.getPaymentCostDetails(bookId, startId, limit);
  }

  /**
   * 提交订单
   *
   * @param orderType 订单类型
   * @param channelId 渠道id
   * @param money 金额
   * @param userCouponId 优惠券id
   */
  public Observable<Order> createOrder(String orderType, String channelId, String money,
      String userCouponId) {
    // OrderBean takes money first, then orderType, channelId and couponId, which differs from this
    // method's order.
    return api.createOrder(new OrderBean(money, orderType, channelId, userCouponId));
  }

  /**
   * 获取章节内容
   *
   * @param bookId 书籍id
   * @param chapterId 章节id
   * @param autoSubscribe 自动订阅
   * @param wholeSubscribe 整本订阅
   */
  public Observable<Chapter> getChapter(int bookId, int chapterId, boolean autoSubscribe, int wholeSubscribe) {
    // Runs on the I/O scheduler.
    return api.getChapter(bookId, chapterId, autoSubscribe, wholeSubscribe).subscribeOn(Schedulers.io());
  }

  /**
   * 请求绑定验证码
   *
   * @param phone 手机号
   * @param code 验证码
   * @param type 类型
   */
  public Observable<BindCode> requestBindCode(String phone, String code, String type) {
    // There is no constructor, so all three fields are set here.
    BindCodeBean bean = new BindCodeBean();
    bean.phone = phone;
    bean.code = code;
    bean.type = type;
    return api.requestBindCode(bean);
  }
}
