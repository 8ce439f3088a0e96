package com.evbetor.iapp.data.source;

import com.evbetor.iapp.data.pojo.Authorization;
import com.evbetor.iapp.data.pojo.Surplus;
import com.evbetor.iapp.data.source.remote.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import retrofit2.HttpException;

/**
 * Transformers DataRepository applies to its remote calls.
 */
final class RxTransformers {

    private RxTransformers() {
    }

    /**
     * On an HTTP 401 the authorization is refreshed (refresh stores the new one) and the call is
     * made once more with the new token; other errors, and a refresh that yields nothing, pass the
     * error on.
     */
    static <T> ObservableTransformer<T, T> withAuthorization(Observable<Authorization> refresh) {
        return upstream -> upstream.onErrorResumeNext(error -> {
            if (error instanceof HttpException && ((HttpException) error).code() == 401) {
                return refresh.take(1)
                        .switchIfEmpty(Observable.error(error))
                        .doOnNext(authorization -> ApiClient.getInstance()
                                .setAuthToken(authorization.accessToken))
                        .flatMap(authorization -> upstream);
            }
            return Observable.error(error);
        });
    }

    /**
     * After each item the balance is refreshed through surplus (which stores it); the item is
     * passed on unchanged, also when the refresh fails.
     */
    static <T> ObservableTransformer<T, T> withSurplus(Observable<Surplus> surplus) {
        return upstream -> upstream.concatMap(item -> surplus.ignoreElements()
                .onErrorComplete()
                .andThen(Observable.just(item)));
    }
}
