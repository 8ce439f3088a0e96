/*
 * Shows one book's detail page. The book id comes from an intent extra or a deep-link path and is
 * fed to a lazily built BookDetailPresenter. In onCreate the activity subscribes to the
 * presenter's streams for messages, the book, author titles, comments, recommendations and
 * limited-free state, and it binds click streams for every action button. The presenter is
 * attached only later, in onAttachedToWindow, and it is detached in onDestroy after all
 * subscriptions are cleared. Comments, author books and recommendations all go into one
 * three-column RecyclerView adapter, and the shared `book` field stays null until the first book
 * emission arrives.
 */
package com.evbetor.iapp.ui.bookdetail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jakewharton.rxbinding2.view.RxView
import com.evbetor.iapp.R
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.Book
import com.evbetor.iapp.data.pojo.LimitedFree
import com.evbetor.iapp.ui.MainActivity
import com.evbetor.iapp.ui.authorization.LoginActivity
import com.evbetor.iapp.ui.bookdetail.index.BookIndexActivity
import com.evbetor.iapp.ui.bookstore.widget.LimitChronometer
import com.evbetor.iapp.ui.bookstore.widget.RoundTagDrawable
import com.evbetor.iapp.ui.comment.CommentActivity
import com.evbetor.iapp.ui.reader.ReaderActivity
import com.evbetor.iapp.ui.reader.dialog.RewardDialog
import com.evbetor.iapp.util.NumberFormatUtil
import com.evbetor.iapp.util.ToastUtils
import com.evbetor.iapp.view.ShareDialog
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.regex.Pattern
import kotterknife.bindView
import vcokey.io.component.graphic.ImageLoader
import vcokey.io.component.utils.DensityUtils
import vcokey.io.component.utils.NetworkUtils
import vcokey.io.component.widget.ExpandableTextView
import vcokey.io.component.widget.FlowLayout

class BookDetailActivity : AppCompatActivity() {
    private val titleView by lazy { findViewById<TextView>(R.id.book_detail_title) }
    private val categoryView by lazy { findViewById<TextView>(R.id.book_detail_category) }
    private val authorView by lazy { findViewById<TextView>(R.id.book_detail_author) }
    private val wordsView by lazy { findViewById<TextView>(R.id.book_detail_words) }
    private val ratingView by lazy { findViewById<RatingBar>(R.id.book_detail_rating) }
    private val ratingNumberView by lazy { findViewById<TextView>(R.id.book_detail_rating_number) }
    private val coverView by lazy { findViewById<ImageView>(R.id.book_detail_cover) }
    private val addView by lazy { findViewById<TextView>(R.id.book_detail_add) }
    private val readView by lazy { findViewById<TextView>(R.id.book_detail_read) }
    private val limitedFreeView by lazy { findViewById<View>(R.id.book_detail_limited_free) }
    private val limitedChronometer by lazy { findViewById<LimitChronometer>(R.id.book_detail_limited_chronometer) }
    private val shareView by lazy { findViewById<View>(R.id.book_detail_share) }

    private val descView by lazy { findViewById<ExpandableTextView>(R.id.book_detail_desc) }
    private val descArrowView by lazy { findViewById<ImageView>(R.id.book_detail_desc_arrow) }
    private val descTipView by lazy { findViewById<TextView>(R.id.book_detail_desc_tip) }
    /**
     * Unlike the other views, this one is bound through kotterknife rather than a lazy
     * findViewById.
     */
    private val tagsLayout by bindView<FlowLayout>(R.id.book_detail_tags)

    private val latestChapterView by lazy { findViewById<TextView>(R.id.book_detail_latest_chapter) }
    private val indexView by lazy { findViewById<View>(R.id.book_detail_index) }
    private val praiseView by lazy { findViewById<View>(R.id.book_detail_praise) }
    private val rewardView by lazy { findViewById<View>(R.id.book_detail_reward) }

    private val listView by lazy { findViewById<RecyclerView>(R.id.book_detail_list) }

    private val toolbar by lazy { findViewById<Toolbar>(R.id.book_detail_toolbar) }
    private val containerView by lazy { findViewById<NestedScrollView>(R.id.book_detail_container) }

    private val adapter: BookDetailAdapter by lazy {
        BookDetailAdapter()
    }

    /**
     * Scratch buffer for getLocationInWindow, reused on every scroll callback so that scrolling
     * does not allocate a new array each time.
     */
    private val location = IntArray(2)

    /**
     * Captures `bookId` on first access, so readBookIdFromIntent must run before anything touches
     * the presenter; subscribeAll is the first place that does.
     */
    private val presenter: BookDetailPresenter by lazy {
        BookDetailPresenter(RepositoryProvider.getInstance(applicationContext), bookId)
    }

    /**
     * Stays -1 when neither the extra nor the URI yields a number.
     */
    private var bookId = -1
    private val disposable by lazy { CompositeDisposable() }
    private var book: Book? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.book_detail_frag)

        // Must precede subscribeAll, because that call builds the presenter with the current
        // bookId.
        readBookIdFromIntent()

        setupToolbar()
        setupLists()

        subscribeAll()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared before detaching so that no subscriber receives presenter output during
        // teardown.
        disposable.clear()
        presenter.detach()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        MobclickAgent.onPageStart("book_detail")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("book_detail")
        MobclickAgent.onPause(this)
    }

    private fun readBookIdFromIntent() {
        bookId = intent.getIntExtra(EXTRA_BOOK_ID, -1)
        // Deep-link fallback: it takes the first run of digits in the URI's last path segment, up
        // to six of them. For example "book12345" yields 12345, while "1234567" yields 123456
        // because the match stops at six digits. If no digit appears, the id stays -1.
        if (bookId == -1) {
            val uri = intent.data
            val p = Pattern.compile("[0-9]{1,6}")
            val m = p.matcher(uri.lastPathSegment)

            if (m.find()) {
                this.bookId = Integer.parseInt(m.group())
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after onCreate has already subscribed to the presenter streams, so anything the
        // presenter emits once it is attached has a subscriber waiting.
        presenter.attach()
    }

    private fun subscribeAll() {

        // Presenter streams may emit off the main thread, so each one is moved to the main thread
        // before it touches views.
        disposable.add(presenter.messages().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showToast))

        // book detail
        disposable.add(
                presenter.book()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setupBook)
        )

        // author's other books
        disposable.add(presenter.authorOtherBooks()
                .map { list ->
                    list.map { BookDetailAdapter.AuthorBookItem(it) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAuthorOtherBook))

        // comments
        disposable.add(presenter.comments()
                .map { list ->
                    list.map { BookDetailAdapter.CommentItem(it) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showComments))

        // recommend books
        disposable.add(presenter.recommendBooks()
                .map { list ->
                    list.map { BookDetailAdapter.RecommendBookItem(it) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRecommend))

        // limited free
        disposable.add(presenter.limitedFree()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLimitedFree))

        // Reading needs only bookId, not a loaded book, so this works before setupBook has run.
        disposable.add(
                RxView.clicks(readView).subscribe {
                    ReaderActivity.start(this@BookDetailActivity, bookId)
                    MobclickAgent.onEvent(this, "bookdetail_read")
                }
        )

        // The button is switched to its in-shelf state first; a disabled View dispatches no
        // clicks, so later taps never reach the presenter again.
        disposable.add(RxView.clicks(addView)
                .doOnNext {
                    showInShelf()
                }
                .subscribe {
                    presenter.addToBookshelf()
                    MobclickAgent.onEvent(this, "bookdetail_addto_bookshelf")
                })

        disposable.add(RxView.clicks(shareView)
                .subscribe {
                    share()
                    MobclickAgent.onEvent(this, "bookdetail_share")
                })
        disposable.add(
                RxView.clicks(praiseView).subscribe {
                    // If the user is not logged in, this opens login instead, and the praise is
                    // not sent.
                    runIfLoggedIn {
                        presenter.praise()
                        MobclickAgent.onEvent(this, "bookdetail_praise")
                    }
                })

        disposable.add(
                RxView.clicks(rewardView).subscribe {
                    runIfLoggedIn {
                        // Does nothing until setupBook has stored a book, because the dialog needs
                        // the full Book.
                        book?.let {
                            RewardDialog().show(supportFragmentManager, it)
                            MobclickAgent.onEvent(this, "bookdetail_reward")
                        }
                    }
                }
        )

        disposable.add(
                RxView.clicks(descView)
                        .subscribe {
                            // The expand tip and arrow follow along, because setupBook registers
                            // them as toggle views.
                            descView.toggle()
                            MobclickAgent.onEvent(this, "bookdetail_expand")
                        }
        )

        disposable.add(
                RxView.clicks(indexView)
                        .subscribe {
                            // Like reward, this is ignored until the book has loaded.
                            book?.let {
                                BookIndexActivity.start(this, it)
                                MobclickAgent.onEvent(this, "bookdetail_index")
                            }
                        }
        )
    }

    private fun share() {
        book?.let { book ->
            val dialog = ShareDialog(this)
            val title = book.name
            // The share link is the string resource pattern filled with the book id; the whole
            // share is skipped while `book` is null.
            val url = String.format(getString(R.string.share_book_url_pattern), book.id)
            val desp = "这本书真是太好看了，分享给你"
            val thumbUrl = book.cover
            dialog.setShareData(title, desp, url, thumbUrl)
            dialog.show()
        }
    }

    private fun showInShelf() {
        // Used both on tap and when a loaded book is already a favorite and not deleted.
        addView.text = "已在书架"
        addView.isEnabled = false
    }

    private fun setupLists() {
        // Three spans per row; GridLayoutManager gives span size 1 per item unless the adapter
        // supplies a span lookup.
        listView.layoutManager = GridLayoutManager(this, 3)
        listView.adapter = adapter
        // Turned off so that the outer NestedScrollView does all the scrolling and the list
        // scrolls with the page.
        listView.isNestedScrollingEnabled = false

        // Kept disabled until setupBook knows whether the book is already on the shelf.
        addView.isEnabled = false
        listView.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                when (view?.id) {
                    R.id.comment_item_like -> {
                        if (NetworkUtils.isConnected(applicationContext)) {
                            this@BookDetailActivity.runIfLoggedIn {
                                // `position` counts data items only, without headers.
                                val data = adapter?.data?.get(position)
                                if (data is BookDetailAdapter.CommentItem) {
                                    val comment = data.item
                                    // Optimistic update: the like is marked and counted locally
                                    // before the request, and an already-liked comment is ignored.
                                    // The changed row is redrawn at the data index plus the header
                                    // count; with one header, data index 2 is adapter position 3.
                                    if (!comment.liked) {
                                        comment.liked = true
                                        comment.voteCount += 1
                                        adapter!!.notifyItemChanged(position + adapter.headerLayoutCount)
                                        presenter.likeComment(comment.id)
                                    }
                                }
                            }
                        } else {
                            showToast("未连接到网络")
                        }
                    }
                    R.id.comment_item_edit -> {
                        this@BookDetailActivity.runIfLoggedIn {
                            CommentEditorLauncher.with(this@BookDetailActivity)
                                    .launch(bookId, 0)
                            MobclickAgent.onEvent(this@BookDetailActivity, "bookdetail_comment")
                        }
                    }
                    R.id.comment_item_show_all -> {
                        book?.let {
                            CommentActivity.start(this@BookDetailActivity, it.id)
                            MobclickAgent.onEvent(this@BookDetailActivity, "bookdetail_comment_all")
                        }
                    }
                }
            }
        })
        listView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Only author-book and recommended-book rows react to taps; both open a new detail
                // page through this companion's start.
                val data = adapter?.data?.get(position)
                if (data is BookDetailAdapter.AuthorBookItem) {
                    Launcher.start(this@BookDetailActivity, data.item.id)
                    return
                }
                if (data is BookDetailAdapter.RecommendBookItem) {
                    Launcher.start(this@BookDetailActivity, data.item.id)
                    MobclickAgent.onEvent(this@BookDetailActivity, "bookdetail_recomment")
                }
            }
        })

        // Uses window coordinates to see whether the title has scrolled under the toolbar's bottom
        // edge. While it is still below, the toolbar keeps the generic title; once it is hidden,
        // the toolbar shows the book name, which is null before the book loads.
        containerView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            titleView.getLocationInWindow(location)
            val bottom = location[1].toFloat() + titleView.height
            val t = if (bottom > toolbar.y + toolbar.height) {
                "书籍详情"
            } else {
                book?.name
            }

            toolbar.setTitle(t)

            shareView.getLocationInWindow(location)
            // Same test for the share button: the overflow menu is shown only once the in-page
            // share button has scrolled under the toolbar.
            if (location[1].toFloat() + shareView.height > toolbar.y + toolbar.height) {
                toolbar.hideOverflowMenu()
            } else {
                toolbar.showOverflowMenu()
            }
        })

    }

    private fun setupToolbar() {
        toolbar.title = "书籍详情"
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp)
        toolbar.setNavigationOnClickListener {
            // Finishes with any shared-element return transition rather than a plain finish.
            supportFinishAfterTransition()
        }
    }

    private fun setupBook(book: Book) {
        // Stored so that share, reward, index, show-all and the scroll title can use it; until now
        // each of them is a no-op or shows nothing.
        this.book = book
        titleView.text = book.name
        categoryView.text = book.subcategory
        authorView.text = book.authorName

        ImageLoader.with(this@BookDetailActivity)
                .load(book.cover)
                .transition(DrawableTransitionOptions().crossFade())
                .into(coverView)

        // A favorite that is also flagged deleted counts as not in the shelf, so the add button is
        // re-enabled.
        if (book.favorite && !book.deleted) {
            showInShelf()
        } else {
            addView.isEnabled = true
        }

        readView.text = if (book.lastReadChapterTitle.isNullOrEmpty()) {
            "开始阅读"
        } else {
            "继续阅读"
        }

        ratingNumberView.text = String.format("%s人赞", NumberFormatUtil.formatCount(book.voteNumber))
        // The star value is derived from the vote count: 1,000 votes give 1000 / 2000 + 3 = 3.5,
        // and 0 votes give 3.
        ratingView.rating = book.voteNumber / 2000f + 3
        wordsView.text = String.format("%s字", NumberFormatUtil.formatCount(book.wordsCount))

        // A status of 1 shows the latest chapter title; any other status shows the total chapter
        // count.
        latestChapterView.text = if (book.status == 1) {
            String.format("更新至%s", book.lastChapterTitle)
        } else {
            String.format("完结共%s章", book.chapterCount)
        }

        descView.addToggleView(descArrowView)
        descView.addToggleView(descTipView)
        descView.text = if (book.intro.isNullOrEmpty()) {
            "暂无简介"
        } else {
            book.intro
        }

        // Null or empty tags leave the tag layout as the layout file set it.
        book.tags?.let {
            if (it.isNotEmpty()) {
                showTags(it)
            }
        }

    }

    private fun showLimitedFree(lf: LimitedFree) {
        if (lf.free) {
            limitedFreeView.visibility = View.VISIBLE
            limitedChronometer.setElapseTime(lf.time)
            limitedChronometer.setStyled(false)
            limitedChronometer.startCountdown()
        }
    }

    private fun showTags(tags: String) {
        // Splits on ASCII commas, full-width commas and whitespace. For example "a, b" gives "a",
        // "" and "b", and the filter below drops the empty piece.
        val sa = tags.split("[,，\\s]".toRegex())

        // Clears earlier tags so that a repeated call does not duplicate them.
        tagsLayout.removeAllViews()
        tagsLayout.visibility = View.VISIBLE
        // Each tag gets 4dp of vertical padding and 8dp of horizontal padding.
        val padding = DensityUtils.dpToPx(4)
        sa.filter { it.isNotEmpty() }
                .forEach { tag ->
                    val drawable =
                            RoundTagDrawable(Color.parseColor("#CECECE"), Color.parseColor("#999999"))
                    drawable.setPadding(padding * 2, padding, padding * 2, padding)
                    val spannableString = SpannableString(tag)
                    // The rounded background is drawn as a span over the whole tag text, not as
                    // the TextView background.
                    spannableString.setSpan(drawable, 0, tag.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    val textView = TextView(this@BookDetailActivity)
                    textView.text = spannableString
                    textView.textSize = 12f

                    tagsLayout.addView(textView)
                }
    }

    private fun showRecommend(books: List<BookDetailAdapter.RecommendBookItem>) {
        if (books.isNotEmpty()) {
            val items = mutableListOf<MultiItemEntity>()
            // A section title row is added only when there is at least one recommendation, and the
            // whole group is appended after existing rows.
            items.add(BookDetailAdapter.TitleItem("其他人还在读"))
            items += books
            adapter.addData(items)
        }
    }

    private fun showComments(comments: List<BookDetailAdapter.CommentItem>) {
        if (comments.isNotEmpty()) {
            // Only the first comment gets top padding and no divider, and only the last gets the
            // blank spacer.
            comments.first().topPad = true
            comments.first().divider = false
            comments.last().showBlank = true
            // Inserted at index 0, so comments sit above author and recommended books whichever
            // stream finishes first.
            adapter.addData(0, comments)
        } else {
            // With no comments, a single placeholder item with a null comment is shown, padded and
            // spaced like a real group.
            val c = BookDetailAdapter.CommentItem(null)
            c.divider = true
            c.showBlank = true
            c.topPad = true
            adapter.addData(0, c)
        }
    }

    private fun showAuthorOtherBook(books: List<BookDetailAdapter.AuthorBookItem>) {
        if (books.isNotEmpty()) {
            books.first().topPad = true
            // Appended, so the author's books and the recommendations appear in the order their
            // streams arrive.
            adapter.addData(books)
        }
    }

    private fun runIfLoggedIn(block: () -> Unit) {
        if (presenter.isLoggedIn()) {
            block()
        } else {
            // The block is dropped and not run after login; the user has to repeat the action.
            LoginActivity.start(this)
        }
    }

    private fun showToast(message: String) {
        ToastUtils.showToast(applicationContext, message)
    }

    /**
     * Named Launcher so that the list listeners can call Launcher.start to open another book.
     */
    companion object Launcher {
        private const val EXTRA_BOOK_ID = "book_id"

        fun start(context: Context, bookId: Int) {
            val intent = Intent(context, BookDetailActivity::class.java)
            intent.putExtra(EXTRA_BOOK_ID, bookId)
            context.startActivity(intent)
        }

        fun startWithMain(context: Context, bookId: Int) {
            val mainIntent = Intent(context, MainActivity::class.java)
            val detailIntent = Intent(context, BookDetailActivity::class.java)
            detailIntent.putExtra(EXTRA_BOOK_ID, bookId)
            // Puts the main screen beneath the detail page in the back stack, so Back from the
            // detail returns to the main screen.
            context.startActivities(arrayOf(mainIntent, detailIntent))
        }
    }
}
