package com.evbetor.iapp.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Sizes to pixels with the screen's display metrics, so no context is needed.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * unit is a TypedValue.COMPLEX_UNIT_* constant (1 is dip).
     */
    public static int dipToPx(int unit, float value) {
        return (int) TypedValue.applyDimension(unit, value,
                Resources.getSystem().getDisplayMetrics());
    }

    public static int dp2px(float dp) {
        return dipToPx(TypedValue.COMPLEX_UNIT_DIP, dp);
    }
}
