/*
 * Loads subscription record pages from the repository and publishes the outcome through the state,
 * data and message subjects inherited from PagingPresenter. subscribe() always restarts from
 * offset 0, while loadPage fetches any offset.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe;

import com.evbetor.iapp.common.config.PageState;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.SubscribeRecord;
import com.evbetor.iapp.exception.ApiObserver;
import com.evbetor.iapp.ui.payment.PagingPresenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.List;

public class SubscribeRecordPresenter extends PagingPresenter<SubscribeRecord> {


    public SubscribeRecordPresenter(DataRepository mRepository) {
        super(mRepository);
    }

    @Override
    public void subscribe() {
        super.subscribe();
        loadPage(0);
    }

    /**
     * offset is sent to the repository as text; the fragment passes its current item
     * count.
     */
    void loadPage(int offset) {

        // The filter sets the page state before any data passes: a non-empty list emits COMPLETE
        // and then reaches dataSubject, while an empty list emits EMPTY and is dropped, so no
        // empty page is ever delivered.
        Disposable disposable = this.repository.getSubscribeRecords(String.valueOf(offset))
                .filter(new Predicate<List<SubscribeRecord>>() {
                    @Override
                    public boolean test(List<SubscribeRecord> data) {
                        if (data.isEmpty()) {
                            stateSubject.onNext(PageState.EMPTY);
                        } else {
                            stateSubject.onNext(PageState.COMPLETE);
                        }
                        return !data.isEmpty();
                    }
                })
                .subscribeWith(new ApiObserver<List<SubscribeRecord>>() {
                    @Override
                    public void onError(int code, String message) {
                        // The message is sent before ERROR; the error code is not used.
                        messageSubject.onNext(message);
                        stateSubject.onNext(PageState.ERROR);
                    }

                    @Override
                    public void onSuccess(List<SubscribeRecord> data) {
                        dataSubject.onNext(data);
                    }
                });
        // Added to the inherited disposables alongside any other loads still running.
        disposables.add(disposable);
    }
}
