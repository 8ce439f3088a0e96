// Replacement for Boxing's BoxingConfig (bilibili image picker, not served by any registry):
// withMaxCount, withMediaPlaceHolderRes (placeholder drawable).
package com.bilibili.boxing.model.config;

import java.io.Serializable;

public class BoxingConfig implements Serializable {
    public enum Mode {SINGLE_IMG, MULTI_IMG}

    private final Mode mode;
    private int maxCount = 1;
    private int placeholderRes;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    /** Most images one pick may return; the picker here works in SINGLE_IMG mode only. */
    public BoxingConfig withMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Drawable shown in a cell until its thumbnail is loaded. */
    public BoxingConfig withMediaPlaceHolderRes(int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }
}
