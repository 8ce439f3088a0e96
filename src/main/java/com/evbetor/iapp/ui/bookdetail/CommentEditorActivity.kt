/*
 * Posts one comment for the book and chapter ids in its intent extras. Tapping send disables the
 * button and posts the typed text. On success it returns RESULT_OK and closes; on failure it shows
 * the message and re-enables send. A post still running is dropped in onDestroy.
 */
package com.evbetor.iapp.ui.bookdetail

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.EditText
import android.widget.TextView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.exception.ApiObserver
import com.evbetor.iapp.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Writes a comment on a book, or on a chapter when a chapter id is given.
 */
class CommentEditorActivity : AppCompatActivity() {
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_editor)
        val bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0)
        // A missing extra reads as 0, and a chapter id of 0 or below posts a book comment.
        val chapterId = intent.getIntExtra(EXTRA_CHAPTER_ID, 0)
        val toolbar = findViewById<Toolbar>(R.id.comment_editor_toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp)
        toolbar.setNavigationOnClickListener { finish() }
        val input = findViewById<EditText>(R.id.comment_editor_input)
        val send = findViewById<TextView>(R.id.comment_editor_send)

        send.setOnClickListener {
            // Disabled while the post runs so a second tap cannot send the same text twice; only
            // the error path turns it back on.
            send.isEnabled = false
            // Type 1 is a comment on the book, 2 on a chapter.
            disposables.add(RepositoryProvider.getInstance(applicationContext)
                    .postComment(bookId, chapterId, if (chapterId > 0) 2 else 1, input.text.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : ApiObserver<Any>() {
                        override fun onSuccess(t: Any) {
                            // The toast uses the application context, which stays valid after
                            // finish().
                            ToastUtils.showToast(applicationContext, "评论成功")
                            // The result must be set before finish() to reach the caller's
                            // onActivityResult.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        override fun onError(code: Int, message: String) {
                            send.isEnabled = true
                            ToastUtils.showToast(applicationContext, message)
                        }
                    }))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing drops a post still in flight, so neither callback touches the destroyed
        // activity.
        disposables.clear()
    }

    companion object {
        const val EXTRA_BOOK_ID = "book_id"
        const val EXTRA_CHAPTER_ID = "chapter_id"
    }
}
