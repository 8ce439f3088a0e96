package com.evbetor.iapp.ui.coupon;

import com.evbetor.iapp.common.config.PageState;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Coupon;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Pages of coupons, their page state and failure messages. The first page is requested before the
 * view subscribes, so pages and state replay to a late subscriber.
 */
abstract class BaseCouponPresenter {
    final DataRepository repository;
    final CompositeDisposable disposables = new CompositeDisposable();
    final BehaviorSubject<List<Coupon>> dataSubject = BehaviorSubject.create();
    final BehaviorSubject<PageState> stateSubject = BehaviorSubject.create();
    final PublishSubject<String> errorSubject = PublishSubject.create();

    BaseCouponPresenter(DataRepository repository) {
        this.repository = repository;
    }

    /**
     * Drops pending loads; subclasses then load the first page.
     */
    public void loadData() {
        disposables.clear();
    }

    Observable<List<Coupon>> observeData() {
        return dataSubject.hide();
    }

    Observable<PageState> observeState() {
        return stateSubject.hide();
    }

    Observable<String> observeError() {
        return errorSubject.hide();
    }

    void dispose() {
        disposables.clear();
    }
}
