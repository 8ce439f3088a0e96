/*
 * ButterKnife binding that fills the four share views of a ShareDialog from a view tree and clears
 * them again on unbind.
 */
package com.evbetor.iapp.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;

public class ShareDialog_ViewBinding implements Unbinder {
  private ShareDialog target;

  public ShareDialog_ViewBinding(ShareDialog target) {
    // Without an explicit source, the views are looked up in the dialog window's decor view, so
    // the dialog's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ShareDialog_ViewBinding(ShareDialog target, View source) {
    this.target = target;

    target.mWX = Utils.findRequiredView(source, R.id.share_wx, "field 'mWX'");
    target.mFriend = Utils.findRequiredView(source, R.id.share_friend, "field 'mFriend'");
    target.mQQ = Utils.findRequiredView(source, R.id.share_qq, "field 'mQQ'");
    target.mQzone = Utils.findRequiredView(source, R.id.share_qzone, "field 'mQzone'");
  }

  @Override
  public void unbind() {
    ShareDialog target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWX = null;
    target.mFriend = null;
    target.mQQ = null;
    target.mQzone = null;
  }
}
