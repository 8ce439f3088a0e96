package com.evbetor.iapp.common.event;

import com.squareup.otto.Bus;

/**
 * The Otto bus the sign-in results travel on. Otto delivers on the main thread and checks that
 * posts come from it.
 */
public final class EventBus {

    private static final Bus BUS = new Bus();

    private EventBus() {
    }

    public static Bus getDefault() {
        return BUS;
    }
}
