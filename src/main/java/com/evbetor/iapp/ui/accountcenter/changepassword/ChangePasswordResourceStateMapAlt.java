/*
 * Gives each ResourceState, by ordinal, a fixed case number from 1 to 4, set once when the class
 * loads.
 */
package com.evbetor.iapp.ui.accountcenter.changepassword;

import com.evbetor.iapp.domain.ResourceState;

public final class ChangePasswordResourceStateMapAlt {
    // Case number of each ResourceState, indexed by ordinal
    public static final int[] RESOURCE_STATE_SWITCH_MAP = new int[ResourceState.values().length];

    static {
        // Any constant not set here keeps the int default 0.
        RESOURCE_STATE_SWITCH_MAP[ResourceState.SUCCESS.ordinal()] = 1;
        RESOURCE_STATE_SWITCH_MAP[ResourceState.ERROR.ordinal()] = 2;
        RESOURCE_STATE_SWITCH_MAP[ResourceState.LOADING.ordinal()] = 3;
        RESOURCE_STATE_SWITCH_MAP[ResourceState.COMPLETE.ordinal()] = 4;
    }
}
