/*
 * Gives each ResourceState, by ordinal, a case number from 1 to 4 in two separate tables with
 * identical contents, both filled once when the class loads.
 */
package com.evbetor.iapp.ui.accountcenter.bindphone;

import com.evbetor.iapp.domain.ResourceState;

public final class BindPhoneResourceStateMapAlt {
    // Case numbers of each ResourceState, indexed by ordinal
    public static final int[] RESOURCE_STATE_SWITCH_MAP = new int[ResourceState.values().length];
    /**
     * Declared final without an initializer, so the static block must assign it exactly once
     * before use.
     */
    public static final int[] SECOND_RESOURCE_STATE_SWITCH_MAP;

    static {
        RESOURCE_STATE_SWITCH_MAP[ResourceState.SUCCESS.ordinal()] = 1;
        RESOURCE_STATE_SWITCH_MAP[ResourceState.ERROR.ordinal()] = 2;
        RESOURCE_STATE_SWITCH_MAP[ResourceState.LOADING.ordinal()] = 3;
        RESOURCE_STATE_SWITCH_MAP[ResourceState.COMPLETE.ordinal()] = 4;
        // Built as its own array, so writing into one table never changes the other.
        SECOND_RESOURCE_STATE_SWITCH_MAP = new int[ResourceState.values().length];
        SECOND_RESOURCE_STATE_SWITCH_MAP[ResourceState.SUCCESS.ordinal()] = 1;
        SECOND_RESOURCE_STATE_SWITCH_MAP[ResourceState.ERROR.ordinal()] = 2;
        SECOND_RESOURCE_STATE_SWITCH_MAP[ResourceState.LOADING.ordinal()] = 3;
        SECOND_RESOURCE_STATE_SWITCH_MAP[ResourceState.COMPLETE.ordinal()] = 4;
    }
}
