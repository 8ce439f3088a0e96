package com.evbetor.iapp.ui.coupon;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.pojo.Coupon;

/**
 * Usable coupons: value on the coupon's colour, name, validity and status.
 */
class ValidCouponAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {

    ValidCouponAdapter() {
        super(R.layout.item_coupon, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Coupon item) {
        // Type 1 takes an amount off, any other type is a discount in tenths.
        helper.setText(R.id.item_coupon_value, "1".equals(item.couponType) ? "¥" + item.couponValue : item.couponValue + "折")
                .setText(R.id.item_coupon_name, item.couponName)
                .setText(R.id.item_coupon_desc, item.validDesc)
                .setText(R.id.item_coupon_status, item.statusDesc);
        helper.getView(R.id.item_coupon_value).setBackgroundColor(color(item.bgColor));
    }

    int color(String bgColor) {
        return Color.parseColor(bgColor);
    }
}
