package com.evbetor.iapp.ui.bookdetail.index;

import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Chapter;
import com.evbetor.iapp.data.pojo.LimitedFree;
import com.evbetor.iapp.data.pojo.SubscribeResult;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.exception.ApiObserver;

import io.reactivex.c.g;
import io.reactivex.c.h;
import io.reactivex.c.j;
import io.reactivex.disposables.b;
import io.reactivex.q;
import io.reactivex.u;
import io.reactivex.w;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the book detail screen. Results reach the view through the three subjects and the
 * callback. Every subscription it starts is held in disposables so that all of them can be dropped
 * together.
 */
class BookDetailPresenter {

    private io.reactivex.subjects.a<List<Chapter>> chapterSubject = io.reactivex.subjects.a.a();
    private io.reactivex.subjects.a<User> userSubject = io.reactivex.subjects.a.a();
    private io.reactivex.subjects.a<LimitedFree> limitedFreeSubject = io.reactivex.subjects.a.a();
    private DataRepository dataManager;
    private io.reactivex.disposables.a disposables;
    private BookDetailCallback callback;

    BookDetailPresenter(DataRepository dataManager, BookDetailCallback callback) {
        this.dataManager = dataManager;
        this.callback = callback;
        disposables = new io.reactivex.disposables.a();
    }

    /**
     * Only non-null users are passed on to userSubject. The only caller is release(), so nothing
     * here runs until release() is called.
     */
    private void observeUser() {
        disposables.a(dataManager.getUser()
                .a(io.reactivex.a.b.a.a())
                .a((j<User>) user -> user != null)
                .d(UserSubjectConsumer.create(userSubject))
        );
    }

    /**
     * Drops every subscription held so far, earlier user observers included, and then starts one
     * new user observer. Afterwards only the user feed is active.
     */
    void release() {
        disposables.a();
        observeUser();
    }

    void loadChapters(int bookId) {
        q<Map<Integer, Chapter>> chapterQuery = dataManager.getChapters(bookId, false)
                .d(list -> {
                    // Chapters are keyed by chapterId so the subscribed ids can be looked up
                    // below. Null chapters are skipped, and for a repeated id the last chapter
                    // seen wins.
                    Map<Integer, Chapter> map = new android.support.v4.g.a<>();
                    for (Chapter c : list) {
                        if (c != null) {
                            map.put(c.chapterId, c);
                        }
                    }
                    return map;
                });
        // The source given here emits one empty list and never completes.
        q<List<Integer>> subscribeQuery = dataManager.getSubscribedChapterIds(bookId)
                .c(new q<List<Integer>>() {
                    @Override
                    protected void a(w<? super List<Integer>> observer) {
                        observer.onNext(Collections.emptyList());
                    }
                });

        // Flag every chapter whose id is in the subscribed list
        q<Map<Integer, Chapter>> merge = q.a(chapterQuery, subscribeQuery, (Map<Integer, Chapter> map, List<Integer> list) -> {
            for (int chapterId : list) {
                Chapter chapter = map.get(chapterId);
                chapter.subscribe = true;
            }
            return map;
        });

        q<ArrayList<Chapter>> query = merge.d(map -> {
            return new ArrayList<>(map.values());
        });

        b disposable = chapterQuery.c((h<Map<Integer, Chapter>, u<ArrayList<Chapter>>>) map -> query)
                .b(io.reactivex.f.a.a())
                .a(io.reactivex.a.b.a.a())
                .c(new ApiObserver<ArrayList<Chapter>>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        callback.showMessage(msg);
                    }

                    @Override
                    public void onSuccess(final ArrayList<Chapter> list) {
                        chapterSubject.onNext(list);
                    }
                });
        disposables.a(disposable);
    }

    /**
     * Passes a fixed 1 as the third argument. On success the callback receives the same book id
     * and first chapter id that were requested.
     */
    public void subscribeBook(int bookId, int firstChapterId, int chapterIndex) {
        b disposable = dataManager
                .subscribeChapters(bookId, firstChapterId, 1, chapterIndex)
                .a(io.reactivex.a.b.a.a())
                .c(new ApiObserver<SubscribeResult>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        callback.showMessage(msg);
                        // Every failure shows the message. Code 11601 also opens a dialog with
                        // that same message.
                        if (code == 11601) {
                            callback.showDialog(msg);
                        }
                    }

                    @Override
                    public void onSuccess(SubscribeResult subscribeResult) {
                        callback.onSubscribed(bookId, firstChapterId);
                    }
                });
        disposables.a(disposable);
    }

    /**
     * Unlike release(), this leaves nothing running, not even the user observer.
     */
    void clearSubscriptions() {
        disposables.a();
    }

    void downloadBook(int id) {
        b disposable = dataManager
                .downloadBook(id, 0)
                .a(io.reactivex.a.b.a.a())
                .c(new ApiObserver<Object>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // Both download messages are fixed text. The code and msg from the server
                        // are not shown to the user.
                        callback.showMessage("下载已中断");
                    }

                    @Override
                    public void onSuccess(Object object) {
                        callback.showMessage("下载已完成");
                    }
                });
        disposables.a(disposable);
    }

    q<List<Chapter>> chapterObservable() {
        return chapterSubject.g();
    }

    /**
     * Failures go to the error consumer given here, not to the callback, so the view shows no
     * message when this load fails.
     */
    void loadLimitedFree(int id) {
        b disposable = dataManager.getLimitedFree(id)
                .a((g<LimitedFree>) limitedFreeSubject::onNext, (g<Throwable>) com.google.a.a.a.a.a.a::a);
        disposables.a(disposable);
    }

    public boolean isFreeEnabled() {
        return dataManager.isFreeEnabled();
    }

    public q<User> userObservable() {
        return userSubject.g();
    }

    q<LimitedFree> limitedFreeObservable() {
        return limitedFreeSubject.g();
    }

    interface BookDetailCallback {

        void onSubscribed(int bookId, int firstChapterId);

        void showMessage(String msg);

        void showDialog(String msg);
    }
}
