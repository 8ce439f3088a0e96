package com.evbetor.iapp.ui.bookshelf;

import com.evbetor.iapp.data.DataRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.Collection;

/**
 * Runs book ids through BookLookupFunction on behalf of one listener. Work is tracked in its own
 * CompositeDisposable.
 */
class BookDeleter {

    private DataRepository bookRepository;
    private OnDeleteListener callback;

    private CompositeDisposable disposables;

    BookDeleter(DataRepository repository, OnDeleteListener listener) {
        this.bookRepository = repository;
        this.callback = listener;
        disposables = new CompositeDisposable();
    }

    void dispose() {
        disposables.a();
    }

    /**
     * Each id is unboxed in BookLookupFunction, so a null id fails there with a
     * NullPointerException.
     */
    void deleteBooks(Collection<Integer> ids) {
        disposables.a(io.reactivex.q.b(ids)
                .c(BookLookupFunction.create(bookRepository))
                .a(AndroidSchedulers.mainThread())
                .h()
                .a((Consumer<Throwable>) Throwable::printStackTrace)
                .a(() ->  {
                    callback.onDeleted();
                }));
    }

    public interface OnDeleteListener {
        void onDeleted();
    }
}
