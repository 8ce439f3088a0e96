/*
 * Deletes books by id: each id is mapped through BookLookupFunction to
 * repository.updateFavorite(id, false), and the listener is told once after every one of those
 * calls has completed. Subscriptions live in a CompositeDisposable, so dispose() cancels any
 * delete still running and its callback never fires.
 */
package com.evbetor.iapp.ui.bookshelf;

import com.evbetor.iapp.data.DataRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Collection;

class BookDeleter {

    private DataRepository bookRepository;
    private OnDeleteListener callback;

    private CompositeDisposable disposables;

    BookDeleter(DataRepository repository, OnDeleteListener listener) {
        this.bookRepository = repository;
        this.callback = listener;
        disposables = new CompositeDisposable();
    }

    /**
     * clear() rather than dispose() keeps the composite usable, so deleteBooks can still be called
     * afterwards.
     */
    void dispose() {
        disposables.clear();
    }

    void deleteBooks(Collection<Integer> ids) {
        // flatMap runs the per-id sources together and ignoreElements completes only when all of
        // them have, so onDeleted runs once on the main thread; an empty collection completes at
        // once and still fires it.
        disposables.add(io.reactivex.Observable.fromIterable(ids)
                .flatMap(BookLookupFunction.create(bookRepository))
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElements()
                .doOnError(Throwable::printStackTrace)
                .subscribe(() ->  {
                    callback.onDeleted();
                }));
    }

    public interface OnDeleteListener {
        void onDeleted();
    }
}
