/*
 * Bottom sheet that shares one link, with title, description and image, to a WeChat chat, the
 * WeChat timeline, QQ or Qzone. Each share reads the stored fields, so setShareData must be called
 * before a tap. QQ targets hand the fields to QQShareActivity. WeChat targets first load the image
 * as a thumbnail, then build and send a request through the IWXAPI created in the constructor.
 */
package com.evbetor.iapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evbetor.iapp.R;
import com.evbetor.iapp.image.ShareImageLoader;
import com.evbetor.iapp.util.ToastUtils;
import com.evbetor.thirdparty.qq.QQShareActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class ShareDialog extends Dialog {

  @BindView(R.id.share_wx)
  View mWX;

  @BindView(R.id.share_friend)
  View mFriend;

  @BindView(R.id.share_qq)
  View mQQ;

  @BindView(R.id.share_qzone)
  View mQzone;

  IWXAPI wxApi;

  /**
   * All four stay null until setShareData is called.
   */
  private String url, title, description, imageUrl;

  public ShareDialog(Activity activity) {
    super(activity,R.style.BottomDialog);
    wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
  }

  private void shareToQQ() {
    QQShareActivity.shareToQQ(getContext(), title, description, url, imageUrl);
  }

  /**
   * isTimeLine picks the timeline scene when true and a chat session when false.
   */
  private void shareToWeChat(boolean isTimeLine) {
    // 初始化一个WXWebpageObject，填写url
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = url;

    // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
    final WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;

    // The thumbnail must load before sending. On success the request is sent and the dialog
    // closes; on failure a toast shows and the dialog stays open.
    ShareImageLoader.loadBitmap(getContext(), imageUrl)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(thumb -> {
          msg.setThumbImage(thumb);
          // 构造一个Req
          SendMessageToWX.Req req = new SendMessageToWX.Req();
          req.transaction = "webpage" + System.currentTimeMillis(); // transaction字段用于唯一标识一个请求
          req.scene = isTimeLine ?
              SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
          req.message = msg;
          // 调用api接口，发送数据到微信
          wxApi.sendReq(req);
          dismiss();
        }, throwable -> {
          throwable.printStackTrace();
          ToastUtils.showToast(getContext().getApplicationContext(), "分享失败");
        });
  }

  private void shareToQzone() {
    QQShareActivity.shareToQzone(getContext(), title, description, url, imageUrl);
  }

  /**
   * icon is stored as imageUrl; parameter order is title, description, url, icon.
   */
  public void setShareData(String title, String description, String url, String icon) {
    this.title = title;
    this.description = description;
    this.url = url;
    this.imageUrl = icon;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_share);
    ButterKnife.bind(this);

    getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    getWindow().setGravity(Gravity.BOTTOM);
    setCanceledOnTouchOutside(true);

    // throttleFirst accepts one tap per second per button, so double taps do not share twice; each
    // accepted tap logs an analytics event before sharing.
    RxView.clicks(mWX)
        .throttleFirst(1L, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          MobclickAgent.onEvent(getContext(), "share_dialog_wx");
          // Without WeChat installed, the user gets a toast and the dialog closes without sharing.
          if (wxApi.isWXAppInstalled()) {
            shareToWeChat(false);
          } else {
            ToastUtils.showToast(getContext().getApplicationContext(), "您未安装微信无法进行分享");
            dismiss();
          }
        });
    RxView.clicks(mFriend)
        .throttleFirst(1L, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          MobclickAgent.onEvent(getContext(), "share_dialog_wx_friend");
          if (wxApi.isWXAppInstalled()) {
            shareToWeChat(true);
          } else {
            ToastUtils.showToast(getContext().getApplicationContext(), "您未安装微信无法进行分享");
            dismiss();
          }
        });
    RxView.clicks(mQQ)
        .throttleFirst(1L, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          MobclickAgent.onEvent(getContext(), "share_dialog_qq");
          // QQ shares close the dialog at once, whereas WeChat shares close only after the
          // thumbnail loads.
          shareToQQ();
          dismiss();
        });
    RxView.clicks(mQzone)
        .throttleFirst(1L, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          MobclickAgent.onEvent(getContext(), "share_dialog_qzone");
          shareToQzone();
          dismiss();
        });
  }
}
