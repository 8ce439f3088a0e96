/*
 * Runs the reading screen for one book. load finds the book, the starting chapter and the chapter
 * list off the main thread, and openChapter either shows a cached ChapterPages or calls fetch to
 * lay one out. show renders the page and prefetches the chapters on either side. PageView calls
 * back through the Listener methods to ask for neighbouring bitmaps and to report turns, edges and
 * center taps, all working on the shared chapterIndex, pageIndex and pages cache. The page on
 * screen is saved as a read record on every show, turn and pause, and a failed VIP chapter leads
 * to sign-in or SubscribeDialog.
 */
package com.evbetor.iapp.ui.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evbetor.iapp.R;
import com.evbetor.iapp.common.config.FlipAnimation;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.Chapter;
import com.evbetor.iapp.data.pojo.ReadHistory;
import com.evbetor.iapp.exception.ApiObserver;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.ui.reader.dialog.SubscribeDialog;
import com.evbetor.iapp.ui.reader.reader.ChapterPages;
import com.evbetor.iapp.ui.reader.reader.PageView;
import com.evbetor.iapp.util.SystemUtils;
import com.evbetor.iapp.view.AddToBookshelfDialog;
import com.evbetor.iapp.view.FlipAnimationDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads a book chapter by chapter, page by page. A chapter id of -1 opens the page last read;
 * fromServer lets the server's read log, when newer, decide it.
 */
public class ReaderActivity extends AppCompatActivity implements PageView.Listener {

    /**
     * Intent extra keys; start writes them and load reads them back from getIntent each time it
     * runs, so a retry uses the same start request.
     */
    private static final String EXTRA_BOOK_ID = "book_id";
    private static final String EXTRA_CHAPTER_ID = "chapter_id";
    private static final String EXTRA_FROM_SERVER = "from_server";

    /**
     * Opens where the book was left: -1 is not above 0, so load falls back to the saved chapter,
     * and false skips the server's read log.
     */
    public static void start(Context context, int bookId) {
        start(context, bookId, -1, false);
    }

    public static void start(Context context, int bookId, int chapterId, boolean fromServer) {
        context.startActivity(new Intent(context, ReaderActivity.class)
                .putExtra(EXTRA_BOOK_ID, bookId)
                .putExtra(EXTRA_CHAPTER_ID, chapterId)
                .putExtra(EXTRA_FROM_SERVER, fromServer));
    }

    /**
     * Only forwards to the four-argument start.
     */
    public static void open(Context context, int bookId, int chapterId, boolean fromServer) {
        start(context, bookId, chapterId, fromServer);
    }

    /**
     * Holds every subscription the activity starts; onDestroy clears it so callbacks stop reaching
     * the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private DataRepository repository;
    private PageView pageView;
    private TextView messageView;
    private View menu;
    /**
     * The chosen page-turn animation; the subscription in onCreate saves each new value to the
     * repository and applies it to pageView.
     */
    private StickyValue<FlipAnimation> flipAnimation;

    private int bookId;
    private Book book;
    /**
     * Empty until load's chapter list arrives; the message tap and onEdge check isEmpty to tell
     * that load has not finished.
     */
    private List<Chapter> chapters = Collections.emptyList();
    /**
     * Laid-out chapters keyed by their index in chapters; fetch adds entries and nothing removes
     * them, so reopening a chapter needs no request.
     */
    private final SparseArray<ChapterPages> pages = new SparseArray<>();
    /**
     * Chapter indexes with a request in flight; fetch relies on add returning false so the same
     * index is not requested twice at once.
     */
    private final Set<Integer> loading = new HashSet<>();
    /**
     * Stays -1 until load opens a chapter; onResume checks for that before retrying.
     */
    private int chapterIndex = -1;
    private int pageIndex;
    /** The position in the chapter to open at, from where the book was left. */
    private long position;
    /**
     * When true, show opens the chapter's last page instead of the page holding position; onEdge
     * sets it when stepping back into the previous chapter.
     */
    private boolean atEnd;
    /** Whether a page of chapterIndex is on screen. */
    private boolean shown;
    /**
     * Percentage drawn in each page's footer; 100 until a reading arrives.
     */
    private int battery = 100;
    /**
     * Set in onResume; onPause passes it with the current time to recordDuration.
     */
    private long resumeTime;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Multiplies before dividing so integer division keeps the percentage: level 45 with
            // scale 50 gives 45 * 100 / 50 = 90.
            battery = intent.getIntExtra("level", 100) * 100 / intent.getIntExtra("scale", 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reader_act);
        repository = RepositoryProvider.getInstance(this);
        bookId = getIntent().getIntExtra(EXTRA_BOOK_ID, 0);
        pageView = findViewById(R.id.reader_page);
        messageView = findViewById(R.id.reader_message);
        menu = findViewById(R.id.reader_menu);
        pageView.setListener(this);
        // Hides the system bars from the start; onCenterTap shows them again together with the
        // menu.
        SystemUtils.setImmersiveMode(getWindow().getDecorView());

        // The stored choice seeds StickyValue and is applied at once; the subscription below
        // handles later choices.
        flipAnimation = new StickyValue<>(repository.getFlipAnimation());
        pageView.setAnimation(flipAnimation.getValue());
        disposables.add(flipAnimation.observeValue().subscribe(animation -> {
            repository.setFlipAnimation(animation);
            pageView.setAnimation(animation);
        }));
        findViewById(R.id.reader_flip).setOnClickListener(v -> {
            FlipAnimationDialog dialog = new FlipAnimationDialog(this, flipAnimation.getValue());
            // The dialog's item position indexes FlipAnimation.values(), so its items are taken to
            // be in the enum's order.
            dialog.setClickListener((d, which) -> flipAnimation.setValue(FlipAnimation.values()[which]));
            dialog.show();
        });
        findViewById(R.id.reader_index).setOnClickListener(v -> showIndex());
        SeekBar brightness = findViewById(R.id.reader_brightness);
        brightness.setProgress(SystemUtils.getScreenBrightness(this));
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the window brightness.
                if (fromUser) {
                    SystemUtils.setScreenBrightness(getWindow(), progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Tapping the message tries again.
        messageView.setOnClickListener(v -> {
            // Empty chapters means load never finished, so all of it runs again; otherwise the
            // current chapter is reopened with its atEnd choice.
            if (chapters.isEmpty()) {
                load();
            } else {
                openChapter(chapterIndex, atEnd);
            }
        });
        load();
    }

    /**
     * Chooses the start chapter id, then loads the chapter list and opens the index with that id.
     * Example: chapter id -1, fromServer true and a read history for chapter 57 at position 1200
     * open chapter 57 at the page holding character 1200.
     */
    private void load() {
        int chapterId = getIntent().getIntExtra(EXTRA_CHAPTER_ID, -1);
        boolean fromServer = getIntent().getBooleanExtra(EXTRA_FROM_SERVER, false);
        messageView.setText(R.string.reader_loading);
        disposables.add(repository.getLocalBook(bookId)
                .subscribeOn(Schedulers.io())
                .doOnNext(book -> this.book = book)
                .flatMap(book -> {
                    // Only a positive id is taken as explicit; -1 and 0 fall through to the saved
                    // chapter and position.
                    if (chapterId > 0) {
                        return Observable.just(chapterId);
                    }
                    // The local position is the default; when the history request emits, its
                    // doOnNext overwrites position with the server's.
                    position = book.lastReaderPosition;
                    // A failed history request turns into an empty stream, not an error, so
                    // defaultIfEmpty supplies the local chapter and the load goes on.
                    Observable<Integer> remote = fromServer
                            ? repository.getReadHistory(bookId).toObservable()
                            .doOnNext(history -> position = history.getPosition())
                            .map(ReadHistory::getChapterId).onErrorResumeNext(Observable.empty())
                            : Observable.empty();
                    return remote.defaultIfEmpty(book.lastReadChapter);
                })
                .flatMap(startId -> repository.getChapterList(bookId, false).map(list -> {
                    // chapters is set here on the io thread, before openChapter runs on the main
                    // thread.
                    chapters = list;
                    // Linear search by id; an id not found in the list opens index 0.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).chapterId == startId) {
                            return i;
                        }
                    }
                    return 0;
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<Integer>() {
                    @Override
                    public void onSuccess(Integer index) {
                        // false means the page holding position, not the chapter's last page.
                        openChapter(index, false);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failure before the chapter list arrives leaves chapters empty, so a
                        // tap on the message reruns load.
                        messageView.setText(message);
                    }
                }));
    }

    /**
     * Records the target first so fetch's callback can tell whether its chapter is still wanted;
     * shown false makes page() return null, so no turn starts while the new chapter loads.
     */
    private void openChapter(int index, boolean atEnd) {
        chapterIndex = index;
        this.atEnd = atEnd;
        shown = false;
        if (pages.get(index) != null) {
            show();
        } else {
            // Clears the old page so only the loading message shows.
            pageView.setPage(null);
            messageView.setText(R.string.reader_loading);
            messageView.setVisibility(View.VISIBLE);
            fetch(index);
        }
    }

    /**
     * Requests the chapter's text and caches its layout in pages; only the chapter that
     * chapterIndex points to is shown or reports a failure.
     */
    private void fetch(int index) {
        // An index already loading returns here without a second request.
        if (!loading.add(index)) {
            return;
        }
        Chapter chapter = chapters.get(index);
        // A VIP chapter needs the user signed in; the server hands out its text only when bought.
        disposables.add(repository.getChapterContent(bookId, chapter.chapterId, false, chapter.vip == 1, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver<Chapter>() {
                    @Override
                    public void onSuccess(Chapter content) {
                        // Cleared on both paths so a later call may request this index again.
                        loading.remove(index);
                        // Before the view is measured its size is 0, so the display size stands
                        // in; the pages are then laid out for the full screen.
                        int width = pageView.getWidth() > 0 ? pageView.getWidth() : getResources().getDisplayMetrics().widthPixels;
                        int height = pageView.getHeight() > 0 ? pageView.getHeight() : getResources().getDisplayMetrics().heightPixels;
                        pages.put(index, new ChapterPages(ReaderActivity.this, chapter.title, content.content, width, height));
                        // Neighbours fetched by chapterShown only fill the cache; shown keeps a
                        // page already on screen from being replaced.
                        if (index == chapterIndex && !shown) {
                            show();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        loading.remove(index);
                        // Failures for neighbour chapters are dropped; chapterShown asks for them
                        // again the next time they are missing from pages.
                        if (index == chapterIndex) {
                            failed(chapter, code, message);
                        }
                    }
                }));
    }

    /**
     * Shows the server's message; for a VIP chapter the user is then sent to sign in if needed,
     * else offered SubscribeDialog, whose success reopens the same chapter.
     */
    private void failed(Chapter chapter, int code, String message) {
        messageView.setText(message);
        // -1 is a network failure: only tapping the message tries again.
        if (chapter.vip != 1 || code == -1) {
            return;
        }
        if (!repository.isSignedIn()) {
            messageView.setText(R.string.reader_login_required);
            LoginActivity.start(this);
            return;
        }
        SubscribeDialog dialog = new SubscribeDialog(this, repository, bookId, chapter.chapterId);
        // Reads chapterIndex and atEnd when the purchase completes, not when the dialog opens.
        dialog.setOnSubscribed(() -> openChapter(chapterIndex, atEnd));
        dialog.show();
    }

    private void show() {
        ChapterPages chapterPages = pages.get(chapterIndex);
        // Example: a chapter of 12 pages opened with atEnd gives pageIndex 11; otherwise
        // ChapterPages.page finds the page holding position.
        pageIndex = atEnd ? chapterPages.count() - 1 : chapterPages.page(position);
        // position is used once: later chapters open at page 0 unless load sets it again.
        position = 0;
        shown = true;
        messageView.setVisibility(View.GONE);
        pageView.setPage(chapterPages.render(pageIndex, battery));
        // The page text is the view's content description, so accessibility services can read the
        // page.
        pageView.setContentDescription(chapterPages.text(pageIndex));
        chapterShown();
        pageShown();
    }

    /** Saves the page shown as where the book was left. */
    private void pageShown() {
        // position(pageIndex) is the character offset of the page's first character, the same kind
        // of value load later passes back through ChapterPages.page.
        Chapter chapter = chapters.get(chapterIndex);
        repository.saveReadRecord(bookId, chapter.chapterId, chapter.title,
                pages.get(chapterIndex).position(pageIndex), System.currentTimeMillis());
    }

    /** Fetches the chapters on either side of the chapter shown. */
    private void chapterShown() {
        // Tries the next chapter, then the previous; indexes out of range or already cached are
        // skipped, and fetch skips those already loading.
        for (int index : new int[]{chapterIndex + 1, chapterIndex - 1}) {
            if (index >= 0 && index < chapters.size() && pages.get(index) == null) {
                fetch(index);
            }
        }
    }

    /**
     * Within the chapter it renders pageIndex + offset; past either end it takes the adjacent
     * chapter's first page going forward or last page going back. Example: on the last of 10 pages
     * (index 9), offset 1 gives the next chapter's page 0, or null if it is not cached.
     */
    @Override
    public Bitmap page(int offset) {
        // Null while a chapter loads, so PageView reports an edge instead of turning.
        if (!shown) {
            return null;
        }
        ChapterPages chapterPages = pages.get(chapterIndex);
        int page = pageIndex + offset;
        if (page < 0 || page >= chapterPages.count()) {
            // Indexes -1 and chapters.size() are simply absent from pages, so the book's ends also
            // give null here.
            chapterPages = pages.get(chapterIndex + offset);
            if (chapterPages == null) {
                return null;
            }
            page = offset > 0 ? 0 : chapterPages.count() - 1;
        }
        return chapterPages.render(page, battery);
    }

    /**
     * Moves pageIndex and chapterIndex the same way page() chose the bitmap, so both must stay in
     * step. PageView finishes a turn only after page() returned a bitmap, so a chapter crossed
     * into here is one page() found cached.
     */
    @Override
    public void onTurned(boolean forward) {
        int offset = forward ? 1 : -1;
        ChapterPages chapterPages = pages.get(chapterIndex);
        pageIndex += offset;
        if (pageIndex < 0 || pageIndex >= chapterPages.count()) {
            chapterIndex += offset;
            chapterPages = pages.get(chapterIndex);
            pageIndex = forward ? 0 : chapterPages.count() - 1;
            // After crossing into another chapter, its own neighbours are prefetched.
            chapterShown();
        }
        pageView.setContentDescription(chapterPages.text(pageIndex));
        // Each completed turn saves a read record.
        pageShown();
    }

    /**
     * Called when page() gave null: at either end of the book it shows a toast, otherwise it opens
     * the adjacent chapter, entering the previous one at its last page (atEnd is !forward).
     * Nothing happens before the chapter list arrives.
     */
    @Override
    public void onEdge(boolean forward) {
        int index = chapterIndex + (forward ? 1 : -1);
        if (chapters.isEmpty()) {
            return;
        }
        if (index < 0) {
            Toast.makeText(this, R.string.reader_first_chapter, Toast.LENGTH_SHORT).show();
        } else if (index >= chapters.size()) {
            Toast.makeText(this, R.string.reader_last_chapter, Toast.LENGTH_SHORT).show();
        } else {
            openChapter(index, !forward);
        }
    }

    @Override
    public void onCenterTap() {
        // The menu and the system bars are shown and hidden together.
        boolean showMenu = menu.getVisibility() != View.VISIBLE;
        menu.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        if (showMenu) {
            SystemUtils.clearImmersiveMode(getWindow().getDecorView());
        } else {
            SystemUtils.setImmersiveMode(getWindow().getDecorView());
        }
    }

    private void showIndex() {
        // Titles keep the order of chapters, so the picked position is the chapter index; VIP
        // chapters get a suffix.
        String[] titles = new String[chapters.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = chapters.get(i).title + (chapters.get(i).vip == 1 ? "  VIP" : "");
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.reader_menu_index)
                .setItems(titles, (d, which) -> openChapter(which, false))
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // Scaling by 100 and truncating treats the returned level as a fraction: 0.876 gives 87.
        battery = (int) (SystemUtils.getBatteryLevel(this, batteryReceiver) * 100);
        // Back from signing in, the chapter that asked for it is tried again; backing out of it
        // leaves the message, which a tap tries again.
        if (chapterIndex >= 0 && !shown && repository.isSignedIn()) {
            fetch(chapterIndex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver passed to getBatteryLevel in onResume is unregistered here on every pause.
        unregisterReceiver(batteryReceiver);
        // Reading time runs from the last resume to this pause.
        repository.recordDuration(resumeTime, System.currentTimeMillis());
        // Only when a page is on screen, because pageShown reads pages.get(chapterIndex).
        if (shown) {
            pageShown();
            repository.schedulePostReadProgress(bookId);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when the book is unknown or already on the shelf (favorite and not
        // deleted); otherwise asks whether to add it first.
        if (book == null || (book.favorite && !book.deleted)) {
            super.onBackPressed();
            return;
        }
        AddToBookshelfDialog dialog = new AddToBookshelfDialog(this);
        dialog.setListener((d, which) -> {
            // Either choice finishes the activity; only choice 1 saves the book to the shelf.
            if (which == 1) {
                repository.saveBookshelf(Collections.singletonList(book));
            }
            finish();
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }
}
