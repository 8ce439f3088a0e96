package com.evbetor.iapp.ui.lottery;

import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.User;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

/**
 * The books readers who signed in are reading, and the user whose signIn tells whether today's
 * sign-in is done (the stored user, updated when a draw succeeds).
 */
class LotteryPresenter {
    private final DataRepository repository;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BehaviorSubject<List<Book>> recommends = BehaviorSubject.create();
    private final BehaviorSubject<User> user = BehaviorSubject.create();

    LotteryPresenter(DataRepository repository) {
        this.repository = repository;
    }

    void loadData() {
        // getSignInBooks answers the sign-in recommendations (get_tjs "signin").
        disposables.add(repository.getSignInBooks().subscribe(recommends::onNext, Throwable::printStackTrace));
        disposables.add(repository.getUserInfo().subscribe(user::onNext, Throwable::printStackTrace));
    }

    boolean isLoggedIn() {
        return repository.isSignedIn();
    }

    Observable<List<Book>> observeRecommends() {
        return recommends.hide();
    }

    Observable<User> observeUser() {
        return user.hide();
    }

    void dispose() {
        disposables.clear();
    }
}
