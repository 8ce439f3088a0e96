package com.evbetor.iapp.ui.lottery;

import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Lottery;
import com.evbetor.iapp.exception.ApiObserver;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

/**
 * The draw of the card the user picked: the server signs the user in for today and answers the
 * six card values and the prize, or refuses (signed in already).
 */
class LotteryFlipPresenter {
    private final DataRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final PublishSubject<Lottery> result = PublishSubject.create();
    private final PublishSubject<String> error = PublishSubject.create();

    LotteryFlipPresenter(DataRepository repository) {
        this.repository = repository;
    }

    /**
     * Nothing is loaded before the draw.
     */
    void loadData() {
    }

    void drawLottery(int position) {
        disposables.add(repository.drawLottery(position).subscribeWith(new ApiObserver<Lottery>() {
            @Override
            public void onSuccess(Lottery lottery) {
                result.onNext(lottery);
            }

            @Override
            public void onError(int code, String message) {
                error.onNext(message);
            }
        }));
    }

    Observable<Lottery> observeResult() {
        return result.hide();
    }

    Observable<String> observeError() {
        return error.hide();
    }

    void dispose() {
        disposables.clear();
    }
}
