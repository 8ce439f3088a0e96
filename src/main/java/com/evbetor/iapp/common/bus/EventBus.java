package com.evbetor.iapp.common.bus;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus. Otto delivers on the main thread and checks that posts come from it.
 */
public final class EventBus {

    private static final Bus BUS = new Bus();

    private EventBus() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
