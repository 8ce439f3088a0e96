/*
 * Loads a book's chapter list with subscription flags, the signed-in user and the limited-free
 * status from DataRepository, and republishes each through a BehaviorSubject, so a view that
 * subscribes later still gets the latest value. Errors and one-shot results, such as a batch
 * subscribe or a download, go to BookIndexCallback instead. The user stream starts only with
 * restartUserFeed() and reaches its subject through UserSubjectConsumer. Every subscription shares
 * one CompositeDisposable, so restartUserFeed() and clearSubscriptions() also cancel chapter
 * loads, subscribes and downloads still in flight.
 */
package com.evbetor.iapp.ui.bookdetail.index;

import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Chapter;
import com.evbetor.iapp.data.pojo.LimitedFree;
import com.evbetor.iapp.data.pojo.SubscribeResult;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.exception.ApiObserver;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the book index screen. Results reach the view through the three subjects and the
 * callback. Every subscription it starts is held in disposables so that all of them can be dropped
 * together.
 */
class BookIndexPresenter {

    private io.reactivex.subjects.BehaviorSubject<List<Chapter>> chapterSubject = io.reactivex.subjects.BehaviorSubject.create();
    private io.reactivex.subjects.BehaviorSubject<User> userSubject = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * Empty until loadLimitedFree() succeeds; isFreeEnabled() relies on that to return false.
     */
    private io.reactivex.subjects.BehaviorSubject<LimitedFree> limitedFreeSubject = io.reactivex.subjects.BehaviorSubject.create();
    private DataRepository dataManager;
    /**
     * clear() on this container disposes every stream held so far but leaves it usable for new
     * ones.
     */
    private io.reactivex.disposables.CompositeDisposable disposables;
    private BookIndexCallback callback;

    BookIndexPresenter(DataRepository dataManager, BookIndexCallback callback) {
        this.dataManager = dataManager;
        this.callback = callback;
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    /**
     * Only non-null users are passed on to userSubject. The only caller is restartUserFeed(), so nothing
     * here runs until restartUserFeed() is called.
     */
    private void observeUser() {
        disposables.add(dataManager.getUserInfo()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(user -> user != null)
                .subscribe(UserSubjectConsumer.create(userSubject))
        );
    }

    void restartUserFeed() {
        // Clearing has to come before observeUser(), or the new user subscription would be
        // disposed at once. It also stops every other running subscription.
        disposables.clear();
        observeUser();
    }

    void loadChapters(int bookId) {
        // Chapters are indexed by chapterId so subscribed ids can be looked up directly. Null
        // entries are skipped, and a repeated id keeps the last chapter.
        Observable<Map<Integer, Chapter>> chapterQuery = dataManager.getChapterList(bookId, false)
                .map(list -> {
                    Map<Integer, Chapter> map = new android.support.v4.util.ArrayMap<>();
                    for (Chapter c : list) {
                        if (c != null) {
                            map.put(c.chapterId, c);
                        }
                    }
                    return map;
                });
        // A failed lookup of subscribed ids becomes an empty list, so the chapters still come
        // through, just with no flags set.
        Observable<List<Integer>> subscribeQuery = dataManager.getSubscribedChapterIds(bookId)
                .onErrorResumeNext(new Observable<List<Integer>>() {
                    @Override
                    protected void subscribeActual(Observer<? super List<Integer>> observer) {
                        observer.onNext(Collections.emptyList());
                    }
                });

        // Flag every chapter whose id is in the subscribed list
        Observable<Map<Integer, Chapter>> merge = Observable.zip(chapterQuery, subscribeQuery, (Map<Integer, Chapter> map, List<Integer> list) -> {
            for (int chapterId : list) {
                Chapter chapter = map.get(chapterId);
                // An id missing from the loaded chapters has no row to flag.
                if (chapter == null) continue;
                chapter.subscribe = true;
            }
            return map;
        });

        // ArrayMap keeps its keys ordered by hash code, and an Integer's hash code is its value,
        // so the list comes out in ascending chapterId order: ids 7, 2, 5 give chapters 2, 5, 7.
        Observable<ArrayList<Chapter>> query = merge.map(map -> {
            return new ArrayList<>(map.values());
        });

        // Each chapter map emitted by chapterQuery starts the zipped query, and it is the zipped
        // result, not that map, that reaches chapterSubject. The work runs on the computation
        // scheduler and results arrive on the main thread.
        disposables.add(chapterQuery.flatMap(map -> query)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<ArrayList<Chapter>>() {
                    @Override
                    public void onError(int code, String msg) {
                        // A failed load only shows the message; chapterSubject keeps whatever list
                        // it last held.
                        callback.showMessage(msg);
                    }

                    @Override
                    public void onSuccess(final ArrayList<Chapter> list) {
                        chapterSubject.onNext(list);
                    }
                }));
    }

    public void subscribeBook(int bookId, int firstChapterId, int chapterIndex) {
        // The literal 1 and chapterIndex go to subscribeBatch unchanged. On success the view is
        // told the same bookId and firstChapterId it asked for.
        Disposable disposable = dataManager
                .subscribeBatch(bookId, firstChapterId, 1, chapterIndex)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<SubscribeResult>() {
                    @Override
                    public void onError(int code, String msg) {
                        callback.showMessage(msg);
                        // Every error shows the message, and code 11601 also opens a dialog with
                        // the same text.
                        if (code == 11601) {
                            callback.showDialog(msg);
                        }
                    }

                    @Override
                    public void onSuccess(SubscribeResult subscribeResult) {
                        callback.onSubscribed(bookId, firstChapterId);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Unlike restartUserFeed(), this leaves nothing running, not even the user observer.
     */
    void clearSubscriptions() {
        disposables.clear();
    }

    void downloadBook(int id) {
        // toList() gathers every item downloadChapters emits into one list, so success fires once,
        // after the whole download ends, and an error at any point shows the failure message
        // instead.
        disposables.add(dataManager
                .downloadChapters(id, 0).toList().toObservable()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<Object>() {
                    @Override
                    public void onError(int code, String msg) {
                        callback.showMessage("下载已中断");
                    }

                    @Override
                    public void onSuccess(Object object) {
                        callback.showMessage("下载已完成");
                    }
                }));
    }

    Observable<List<Chapter>> chapterObservable() {
        return chapterSubject.hide();
    }

    void loadLimitedFree(int id) {
        // There is no observeOn here, so limitedFreeSubject is fed on whatever thread
        // getLimitedFree emits on. An error is only printed, and the subject keeps its previous
        // value.
        disposables.add(dataManager.getLimitedFree(id)
                .subscribe(limitedFreeSubject::onNext, Throwable::printStackTrace));
    }

    public boolean isFreeEnabled() {
        // False until a LimitedFree has arrived, then whatever its getFree() reports.
        return limitedFreeSubject.hasValue() && limitedFreeSubject.getValue().getFree();
    }

    public Observable<User> userObservable() {
        return userSubject.hide();
    }

    Observable<LimitedFree> limitedFreeObservable() {
        return limitedFreeSubject.hide();
    }

    /**
     * Implemented by the view. Every call from this presenter is made inside a pipeline that
     * observes on the main thread.
     */
    interface BookIndexCallback {

        void onSubscribed(int bookId, int firstChapterId);

        void showMessage(String msg);

        void showDialog(String msg);
    }
}
