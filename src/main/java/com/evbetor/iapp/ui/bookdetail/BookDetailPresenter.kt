/*
 * Loads everything the book detail screen shows for one bookId and publishes it through subjects.
 * attach() starts the loads for the book, its comments, related books and limited-free status. The
 * author's other books follow once the book itself arrives. Data go through BehaviorSubjects, so a
 * view that observes later still receives the latest values, while messages go through a
 * PublishSubject and reach only current observers. Failures routed through observer() become
 * messages, while limited-free and author-book failures are only printed.
 */
package com.evbetor.iapp.ui.bookdetail

import com.evbetor.iapp.data.DataRepository
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.data.pojo.Comment
import com.evbetor.iapp.data.pojo.LimitedFree
import com.evbetor.iapp.exception.ApiObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class BookDetailPresenter(private val repository: DataRepository, private val bookId: Int) {

    private val disposables = CompositeDisposable()
    private val bookSubject = BehaviorSubject.create<Book>()
    private val commentsSubject = BehaviorSubject.create<List<Comment>>()
    private val authorBooksSubject = BehaviorSubject.create<List<Book>>()
    private val recommendSubject = BehaviorSubject.create<List<Book>>()
    private val limitedFreeSubject = BehaviorSubject.create<LimitedFree>()
    private val messageSubject = PublishSubject.create<String>()

    fun attach() {
        // The book is stored locally on the way, so it can go on the shelf.
        disposables.add(repository.getLocalBook(bookId)
                .subscribeOn(Schedulers.io())
                .subscribeWith(observer<Book> {
                    bookSubject.onNext(it)
                    // Author books need the book's authorId, so they load after each book
                    // emission; if the book load fails, no author books load.
                    loadAuthorBooks(it)
                }))
        // Unlike the other loads, comments are not moved to Schedulers.io() here.
        disposables.add(repository.getComments(bookId, 0, 3).toObservable()
                .subscribeWith(observer<List<Comment>> { commentsSubject.onNext(it) }))
        disposables.add(repository.getRelatedBooks(bookId)
                .subscribeOn(Schedulers.io())
                .subscribeWith(observer<List<Book>> { recommendSubject.onNext(it) }))
        disposables.add(repository.getLimitedFree(bookId)
                .subscribeOn(Schedulers.io())
                .subscribe({ limitedFreeSubject.onNext(it) }, Throwable::printStackTrace))
    }

    private fun loadAuthorBooks(book: Book) {
        // Both ids go as strings, the current book's id along with the author id.
        disposables.add(repository.getAuthorBooks(book.authorId.toString(), book.id.toString())
                .subscribeOn(Schedulers.io())
                .subscribe({ authorBooksSubject.onNext(it) }, Throwable::printStackTrace))
    }

    fun detach() {
        // Clears rather than disposes, so attach() can run again after a detach.
        disposables.clear()
    }

    fun addToBookshelf() {
        disposables.add(repository.updateFavorite(bookId, true)
                .subscribeOn(Schedulers.io())
                .subscribe({ messageSubject.onNext("已加入书架") }, Throwable::printStackTrace))
    }

    /** A free recommendation vote for the book. */
    fun praise() {
        disposables.add(repository.vote(bookId.toString(), 1)
                .subscribeOn(Schedulers.io())
                .subscribeWith(observer<Boolean> { messageSubject.onNext("点赞成功") }))
    }

    fun likeComment(commentId: String) {
        repository.likeComment(commentId, true)
    }

    /**
     * Answers from the repository at call time; nothing is cached here.
     */
    fun isLoggedIn() = repository.isSignedIn()

    fun book(): Observable<Book> = bookSubject.hide()

    fun messages(): Observable<String> = messageSubject.hide()

    fun comments(): Observable<List<Comment>> = commentsSubject.hide()

    fun authorOtherBooks(): Observable<List<Book>> = authorBooksSubject.hide()

    fun recommendBooks(): Observable<List<Book>> = recommendSubject.hide()

    fun limitedFree(): Observable<LimitedFree> = limitedFreeSubject.hide()

    /**
     * Wraps a success lambda in an ApiObserver whose errors become messages, so each load only
     * states what to do with its result.
     */
    private fun <T> observer(onSuccess: (T) -> Unit) = object : ApiObserver<T>() {
        override fun onSuccess(t: T) = onSuccess(t)

        override fun onError(code: Int, message: String) {
            messageSubject.onNext(message)
        }
    }
}
