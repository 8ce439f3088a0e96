/*
 * Rx consumer that casts each emitted value to a List and hands it to the read-log adapter as its
 * new data set, replacing the previous rows.
 */
package com.evbetor.iapp.ui.readlog;

import io.reactivex.functions.Consumer;

import java.util.List;

final class AdapterDataConsumer implements Consumer {
    private final ReadLogAdapter adapter;

    private AdapterDataConsumer(ReadLogAdapter adapter) {
        this.adapter = adapter;
    }

    static Consumer create(ReadLogAdapter adapter) {
        return new AdapterDataConsumer(adapter);
    }

    @Override
    public void accept(Object value) {
        this.adapter.setNewData(((List) value));
    }
}
