/*
 * Shows a book's comments 20 at a time, starting each further page from the id of the last comment
 * shown. The book id comes from the intent built by start. Writing a comment needs a signed-in
 * user and goes through the comment editor; a successful write comes back through
 * onActivityResult, which reloads from the start. A like marks the comment in place first and then
 * tells the repository.
 */
package com.evbetor.iapp.ui.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.Comment
import com.evbetor.iapp.ui.authorization.LoginActivity
import com.evbetor.iapp.ui.bookdetail.BookDetailAdapter
import com.evbetor.iapp.ui.bookdetail.CommentEditorLauncher
import com.evbetor.iapp.util.ToastUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * All comments of a book, a page at a time, with likes and a way to write one.
 */
class CommentActivity : AppCompatActivity() {
    private val repository by lazy { RepositoryProvider.getInstance(applicationContext) }
    private val disposables = CompositeDisposable()
    private val adapter = CommentAdapter()
    private var bookId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        // 0 when the extra is missing.
        bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0)
        val toolbar = findViewById<Toolbar>(R.id.comment_toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<View>(R.id.comment_write).setOnClickListener {
            if (repository.isSignedIn()) {
                CommentEditorLauncher.with(this).launch(bookId, 0)
            } else {
                LoginActivity.start(this)
            }
        }

        val list = findViewById<RecyclerView>(R.id.comment_list)
        list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(list)
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // With an empty list the start id falls back to 0, which loadPage treats as a fresh
            // first page.
            loadPage(adapter.data.lastOrNull()?.id?.toInt() ?: 0)
        }, list)
        list.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The outer adapter is named explicitly because the listener's own parameter
                // shadows the field.
                val comment = this@CommentActivity.adapter.data[position]
                if (!repository.isSignedIn()) {
                    LoginActivity.start(this@CommentActivity)
                } else if (!comment.liked) {
                    comment.liked = true
                    comment.voteCount += 1
                    adapter.notifyItemChanged(position)
                    // The row shows the like before the repository is told about it.
                    repository.likeComment(comment.id, true)
                }
            }
        })
        loadPage(0)
    }

    /** Page 0 starts the list afresh; later pages start after the last comment shown. */
    private fun loadPage(startId: Int) {
        disposables.add(repository.getComments(bookId, startId, PAGE_SIZE)
                .subscribe({ comments ->
                    if (startId == 0) adapter.setNewData(comments.toMutableList()) else adapter.addData(comments)
                    // A page shorter than PAGE_SIZE means there are no more: 20 rows keep
                    // load-more on, while 7, or an empty page, ends it.
                    if (comments.size < PAGE_SIZE) adapter.loadMoreEnd() else adapter.loadMoreComplete()
                }, {
                    // Marks the load-more footer as failed, so the failed page can be requested
                    // again.
                    adapter.loadMoreFail()
                    ToastUtils.showToast(applicationContext, "获取评论失败")
                }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CommentEditorLauncher.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // After a successful write, the list reloads from page 0.
            loadPage(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    private class CommentAdapter : BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_comment) {
        override fun convert(helper: BaseViewHolder, item: Comment) {
            BookDetailAdapter.bindComment(helper, item)
        }
    }

    companion object {
        private const val EXTRA_BOOK_ID = "book_id"
        private const val PAGE_SIZE = 20

        @JvmStatic
        fun start(context: Context, bookId: Int) {
            context.startActivity(Intent(context, CommentActivity::class.java).putExtra(EXTRA_BOOK_ID, bookId))
        }
    }
}
