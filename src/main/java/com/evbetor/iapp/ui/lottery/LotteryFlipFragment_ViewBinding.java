/*
 * Binds LotteryFlipFragment's view fields to views found by id in the inflated layout, and clears
 * them again on unbind. Each lookup is required, so a missing or wrongly typed view fails at bind
 * time with a message naming the field. The six coin views are collected in id order.
 */
package com.evbetor.iapp.ui.lottery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;
import com.evbetor.iapp.ui.lottery.widget.LotteryFlipLayout;

public class LotteryFlipFragment_ViewBinding implements Unbinder {
    private LotteryFlipFragment target;

    public LotteryFlipFragment_ViewBinding(LotteryFlipFragment target, View source) {
        this.target = target;

        target.mFlipParentView = Utils.findRequiredViewAsType(source, R.id.lottery_flip_parent, "field 'mFlipParentView'", LotteryFlipLayout.class);
        target.mCloseView = Utils.findRequiredView(source, R.id.lottery_flip_dialog_close, "field 'mCloseView'");
        target.mSubmit = Utils.findRequiredView(source, R.id.lottery_flip_submit, "field 'mSubmit'");
        target.mInfoView = Utils.findRequiredView(source, R.id.lottery_flip_info, "field 'mInfoView'");
        target.mDescView = Utils.findRequiredViewAsType(source, R.id.lottery_flip_desc, "field 'mDescView'", TextView.class);
        target.mTipsView = Utils.findRequiredViewAsType(source, R.id.lottery_flip_tips, "field 'mTipsView'", TextView.class);
        target.mBannerView = Utils.findRequiredViewAsType(source, R.id.lottery_flip_banner, "field 'mBannerView'", ImageView.class);
        // The array follows the order of the ids, so mCoinViews[0] is lottery_coin_1 and
        // mCoinViews[5] is lottery_coin_6. showResult relies on this index mapping when it fills
        // the coins from result.list.
        target.mCoinViews = Utils.arrayOf(
                Utils.findRequiredViewAsType(source, R.id.lottery_coin_1, "field 'mCoinViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.lottery_coin_2, "field 'mCoinViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.lottery_coin_3, "field 'mCoinViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.lottery_coin_4, "field 'mCoinViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.lottery_coin_5, "field 'mCoinViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.lottery_coin_6, "field 'mCoinViews'", TextView.class));
    }

    @Override
    public void unbind() {
        LotteryFlipFragment target = this.target;
        // A second call throws, because the first call drops the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the old view tree be collected while the fragment itself lives
        // on.
        target.mFlipParentView = null;
        target.mCloseView = null;
        target.mSubmit = null;
        target.mInfoView = null;
        target.mDescView = null;
        target.mTipsView = null;
        target.mBannerView = null;
        target.mCoinViews = null;
    }
}
