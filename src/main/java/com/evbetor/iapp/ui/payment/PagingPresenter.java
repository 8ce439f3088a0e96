package com.evbetor.iapp.ui.payment;

import com.evbetor.iapp.common.config.PageState;
import com.evbetor.iapp.data.DataRepository;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Base of the paged lists: each loaded page goes to dataSubject, the page state to stateSubject
 * and failure messages to messageSubject. Pages and state replay to a late subscriber, so a load
 * started before the view subscribes still reaches it.
 */
public abstract class PagingPresenter<T> {

    protected final DataRepository repository;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected final BehaviorSubject<List<T>> dataSubject = BehaviorSubject.create();
    protected final BehaviorSubject<PageState> stateSubject = BehaviorSubject.create();
    protected final PublishSubject<String> messageSubject = PublishSubject.create();

    public PagingPresenter(DataRepository repository) {
        this.repository = repository;
    }

    /**
     * Drops pending loads; subclasses then load the first page.
     */
    public void subscribe() {
        disposables.clear();
    }

    public void unsubscribe() {
        disposables.clear();
    }

    public Observable<List<T>> observeData() {
        return dataSubject.hide();
    }

    public Observable<PageState> observeState() {
        return stateSubject.hide();
    }

    public Observable<String> observeMessage() {
        return messageSubject.hide();
    }
}
