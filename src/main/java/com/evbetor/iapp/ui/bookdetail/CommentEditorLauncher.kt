package com.evbetor.iapp.ui.bookdetail

import android.app.Activity
import android.content.Intent

/**
 * Opens the comment editor for a book (chapterId 0) or a chapter; the activity gets RESULT_OK in
 * onActivityResult with REQUEST_CODE once the comment is posted.
 */
class CommentEditorLauncher private constructor(private val activity: Activity) {

    fun launch(bookId: Int, chapterId: Int) {
        val intent = Intent(activity, CommentEditorActivity::class.java)
                .putExtra(CommentEditorActivity.EXTRA_BOOK_ID, bookId)
                .putExtra(CommentEditorActivity.EXTRA_CHAPTER_ID, chapterId)
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 0x0c0e

        @JvmStatic
        fun with(activity: Activity) = CommentEditorLauncher(activity)
    }
}
