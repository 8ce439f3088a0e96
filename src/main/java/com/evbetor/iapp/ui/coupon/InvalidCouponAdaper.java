package com.evbetor.iapp.ui.coupon;

import android.graphics.Color;

/**
 * Used or expired coupons, drawn like the usable ones but greyed.
 */
class InvalidCouponAdaper extends ValidCouponAdapter {

    @Override
    int color(String bgColor) {
        return Color.LTGRAY;
    }
}
