/*
 * Gives each PageState, by ordinal, a case number set once at class load: ERROR 1, COMPLETE 2,
 * EMPTY 3, LOADING 4.
 */
package com.evbetor.iapp.ui.accountcenter.record;

import com.evbetor.iapp.common.config.PageState;

public final class RecordPageStateMap {
    // Case number of each PageState, indexed by ordinal
    public static final int[] PAGE_STATE_SWITCH_MAP = new int[PageState.values().length];

    static {
        // Any PageState not listed here keeps 0.
        PAGE_STATE_SWITCH_MAP[PageState.ERROR.ordinal()] = 1;
        PAGE_STATE_SWITCH_MAP[PageState.COMPLETE.ordinal()] = 2;
        PAGE_STATE_SWITCH_MAP[PageState.EMPTY.ordinal()] = 3;
        PAGE_STATE_SWITCH_MAP[PageState.LOADING.ordinal()] = 4;
    }
}
