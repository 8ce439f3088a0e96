/*
 * Loads pages of top-up orders through the repository into the subjects that PagingPresenter
 * provides. subscribe clears pending loads and starts from "0". Each loadPage call adds its own
 * load without cancelling any earlier one.
 */
package com.evbetor.iapp.ui.payment.log;

import com.evbetor.iapp.common.config.PageState;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.PaymentOrder;
import com.evbetor.iapp.exception.ApiObserver;
import com.evbetor.iapp.ui.payment.PagingPresenter;

import java.util.List;

/**
 * Pages the top-up orders, newest first; a page starts below the id of the last order shown.
 */
class PaymentLogPresenter extends PagingPresenter<PaymentOrder> {

    PaymentLogPresenter(DataRepository repository) {
        super(repository);
    }

    @Override
    public void subscribe() {
        super.subscribe();
        // The start id "0" asks for the first page.
        loadPage("0");
    }

    void loadPage(String startId) {
        disposables.add(repository.getPaymentOrders(startId)
                .subscribeWith(new ApiObserver<List<PaymentOrder>>() {
                    @Override
                    public void onSuccess(List<PaymentOrder> orders) {
                        // The state goes out before the rows. An empty page sends only EMPTY and
                        // leaves dataSubject holding the previous page.
                        stateSubject.onNext(orders.isEmpty() ? PageState.EMPTY : PageState.COMPLETE);
                        if (!orders.isEmpty()) {
                            dataSubject.onNext(orders);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The message is pushed before the ERROR state, so the toast is queued
                        // first.
                        messageSubject.onNext(message);
                        stateSubject.onNext(PageState.ERROR);
                    }
                }));
    }
}
