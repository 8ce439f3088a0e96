/*
 * Loads invalid coupons page by page from the repository and publishes them through the base
 * presenter's data, state and error subjects. An empty page produces only an EMPTY state. A
 * non-empty page produces COMPLETE and then the coupons.
 */
package com.evbetor.iapp.ui.coupon;

import com.evbetor.iapp.common.config.PageState;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Coupon;
import com.evbetor.iapp.exception.ApiObserver;

import java.util.List;

class InvalidCouponPresenter extends BaseCouponPresenter {

    public InvalidCouponPresenter(DataRepository repository) {
        super(repository);
    }

    @Override
    public void loadData() {
        super.loadData();
        loadPage(0);
    }

    /**
     * Each request is added to disposables, so disposing the presenter stops pending pages. On
     * failure the message is sent before the ERROR state.
     */
    void loadPage(int offset) {
        disposables.add(repository.getInvalidCoupons(offset)
                // Publishes the page state and lets only non-empty pages through
                .filter(list -> {
                    stateSubject.onNext(list.isEmpty() ? PageState.EMPTY : PageState.COMPLETE);
                    return !list.isEmpty();
                })
                .subscribeWith(new ApiObserver<List<Coupon>>() {
                    @Override
                    public void onError(final int code, final String message) {
                        errorSubject.onNext(message);
                        stateSubject.onNext(PageState.ERROR);
                    }

                    @Override
                    public void onSuccess(final List<Coupon> result) {
                        dataSubject.onNext(result);
                    }
                }));
    }
}
