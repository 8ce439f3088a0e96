/*
 * Drives the main screen's bookshelf tab and the screens around it under Robolectric against the
 * test server, using the seed books named in the class comment. Tests set up state either through
 * the repository (saving and syncing the shelf, refreshing liked books, reporting reading
 * statistics) or through other screens (adding on the detail screen, starting the reader). They
 * then open MainActivity with openMain and wait on the texts shown in its lists. The private
 * server helper posts straight to the test server with the current auth token to read the server's
 * own view. viewWithText searches a view tree depth-first.
 */
package com.evbetor.iapp.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.source.remote.ApiClient;
import com.evbetor.iapp.ui.MainActivity;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity;
import com.evbetor.iapp.ui.bookshelf.manager.BookshelfManagerActivity;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.ui.readlog.ReadLogActivity;
import com.evbetor.iapp.view.AiRecommendDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.evbetor.iapp.TestSupport.rowOf;
import static com.evbetor.iapp.TestSupport.settle;
import static com.evbetor.iapp.TestSupport.shownTexts;
import static com.evbetor.iapp.TestSupport.tap;
import static com.evbetor.iapp.TestSupport.first;
import static com.evbetor.iapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookshelf tab of the main screen (shelf page, recent reading, benefit strip, user-like
 * dialog, pushed books) and the shelf manager, against the API server replacement (seed books:
 * 10003 长安月下, 10004 都市小医仙, 10005 雾港疑案; pushed books 10007 山海异闻录 and 10008 第七号观测站).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookshelfTest {

    /**
     * Reassigned from TestSupport before every test. Tests use it to prepare shelf, history and
     * liked-book state and to check it afterwards.
     */
    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void aBookAddedOnItsDetailScreenAppearsOnTheShelfAndOpensTheReader() {
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("book_id", 10005)).setup().get();
        View add = detail.findViewById(R.id.book_detail_add);
        assertTrue(waitUntil(add::isEnabled));
        // The book is added on the detail screen before the main screen exists, so the shelf must
        // pick it up when it first loads.
        add.performClick();

        MainActivity main = openMain();
        RecyclerView shelf = main.findViewById(R.id.bookshelf_shelf_list);
        assertTrue(waitUntil(() -> shownTexts(shelf).contains("雾港疑案")));

        tap(shelf, rowOf(shelf, "雾港疑案"));
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Defaulting to 0 makes a missing extra fail the comparison.
        assertEquals(10005, reader.getIntExtra("book_id", 0));
    }

    @Test
    public void theManagerDeletesASelectedBookFromTheShelfAndTheNextSync() {
        TestSupport.signUpNewPhone(repository);
        // Puts two books on the local shelf and syncs them, so the server knows both before the
        // deletion.
        repository.saveBookshelf(Arrays.asList(first(repository.getLocalBook(10004)), first(repository.getLocalBook(10005))));
        // RxJava 2's Completable.blockingGet returns null on normal completion and the error
        // otherwise, so null means the sync succeeded.
        assertNull(repository.syncBookshelf().blockingGet());
        MainActivity main = openMain();
        RecyclerView shelf = main.findViewById(R.id.bookshelf_shelf_list);
        assertTrue(waitUntil(() -> shownTexts(shelf).contains("雾港疑案")));

        Toolbar toolbar = tab(main).getView().findViewById(R.id.toolbar);
        // Fires the menu item on the tab's own toolbar instead of tapping a menu view.
        toolbar.getMenu().performIdentifierAction(R.id.bookshelf_manager, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookshelfManagerActivity.class.getName(), intent.getComponent().getClassName());
        Activity manager = Robolectric.buildActivity(BookshelfManagerActivity.class, intent).setup().get();
        RecyclerView list = manager.findViewById(R.id.bookshelf_manager_list);
        View delete = manager.findViewById(R.id.bookshelf_manager_delete);
        assertTrue(waitUntil(() -> shownTexts(list).contains("雾港疑案")));
        // Delete stays disabled until a row is selected.
        assertFalse(delete.isEnabled());

        tap(list, rowOf(list, "雾港疑案"));
        assertTrue(delete.isEnabled());
        delete.performClick();

        assertTrue(waitUntil(() -> !shownTexts(list).contains("雾港疑案")));
        // The main screen's shelf, still alive, must drop the book without being reopened.
        assertTrue(waitUntil(() -> !shownTexts(shelf).contains("雾港疑案")));
        assertTrue(shownTexts(shelf).contains("都市小医仙"));
        assertNull(repository.syncBookshelf().blockingGet());
        // After a fresh sync, the server's own answer for the shelf path must keep 10004 and lack
        // 10005.
        String serverShelf = server("bookshelf_sync", "{}");
        assertTrue(serverShelf.contains("\"book_id\":10004"));
        assertFalse(serverShelf.contains("\"book_id\":10005"));
    }

    @Test
    public void recentReadingAndTheReadingLogListABookAfterItWasReadButNotABookOnlyViewed() {
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("book_id", 10004)).setup().get();
        // Waits until the detail screen has loaded, so the visit could be recorded if it were
        // going to be. The book is only viewed, never read.
        assertTrue(waitUntil(detail.findViewById(R.id.book_detail_add)::isEnabled));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderActivity.start(host, 10003);
        // A bare host starts the reader; building that intent opens book 10003 for reading.
        Robolectric.buildActivity(ReaderActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // A non-empty history means the read was recorded before the main screen loads.
        assertTrue(waitUntil(() -> !first(repository.getHistoryBooks()).isEmpty()));

        MainActivity main = openMain();
        RecyclerView readLog = main.findViewById(R.id.readlog_list);
        assertTrue(waitUntil(() -> shownTexts(readLog).contains("长安月下")));
        // Only the book that was read appears; the book that was only viewed must be absent.
        assertFalse(shownTexts(readLog).contains("都市小医仙"));

        tap(readLog, rowOf(readLog, "长安月下"));
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(10003, reader.getIntExtra("book_id", 0));

        TextView latest = main.findViewById(R.id.bookshelf_latest_read_title);
        assertTrue(waitUntil(() -> "长安月下".contentEquals(latest.getText())));
        // The latest-read strip opens the full reading log.
        main.findViewById(R.id.bookshelf_latest_read).performClick();
        Intent log = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadLogActivity.class.getName(), log.getComponent().getClassName());
        Activity logScreen = Robolectric.buildActivity(ReadLogActivity.class, log).setup().get();
        RecyclerView logList = logScreen.findViewById(R.id.reader_log_list);
        assertTrue(waitUntil(() -> shownTexts(logList).contains("长安月下")));
    }

    @Test
    public void anEmptyRecentReadingLeadsToTheStore() {
        MainActivity main = openMain();
        RecyclerView readLog = main.findViewById(R.id.readlog_list);
        assertTrue(waitUntil(() -> shownTexts(readLog).contains("前往书城")));

        // The empty state's link must switch the main screen to the store tab and hide the
        // bookshelf tab.
        viewWithText(readLog, "前往书城").performClick();

        Fragment store = main.getSupportFragmentManager().findFragmentByTag("store");
        assertNotNull(store);
        assertTrue(store.isVisible());
        assertFalse(tab(main).isVisible());
    }

    @Test
    public void theUserLikeDialogPutsItsBooksOnTheShelf() {
        TestSupport.signUpNewPhone(repository);
        // RxJava 2's blockingGet returns null when the refresh completes without error.
        assertNull(repository.refreshLikedBooks().blockingGet());
        List<Book> liked = first(repository.getLikedBooks());
        // More than three liked books are needed, so some remain after the dialog takes three.
        assertTrue(liked.size() > 3);
        MainActivity main = openMain();
        View userLike = main.findViewById(R.id.bookshelf_userlike);
        assertTrue(waitUntil(userLike::isShown));

        userLike.performClick();
        settle();
        AiRecommendDialogFragment dialog = (AiRecommendDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("AiRecommendDialogFragment");
        RecyclerView list = dialog.getDialog().findViewById(R.id.ai_recom_list);
        // The dialog offers exactly three of the liked books.
        assertTrue(waitUntil(() -> list.getChildCount() == 3));
        // Captures the three shown names before adding, to compare with the shelf afterwards.
        List<String> shown = shownTexts(list);
        dialog.getDialog().findViewById(R.id.ai_recom_add).performClick();
        settle();

        assertFalse(dialog.isAdded());
        assertTrue(waitUntil(() -> names(first(repository.getLocalBooks())).containsAll(shown)));
        RecyclerView shelf = main.findViewById(R.id.bookshelf_shelf_list);
        assertTrue(waitUntil(() -> shownTexts(shelf).containsAll(shown)));
        // The three added books leave the liked list; for example, 5 liked books leave 2.
        assertEquals(liked.size() - 3, first(repository.getLikedBooks()).size());
    }

    @Test
    public void booksPushedTwoDaysAfterTheLastPushAreShownInThePushDialog() {
        // Three days back, formatted like the stored date. Locale.US keeps the digits ASCII. The L
        // suffix makes the product long: 3·24·3600 = 259200, then × 1000 gives 259200000 ms.
        String threeDaysAgo = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        // commit writes synchronously, so the main screen sees the date when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
                .edit().putString("book_push_date", threeDaysAgo).commit();

        MainActivity main = openMain();

        // The push dialog is added asynchronously after the main screen loads, so the test waits
        // for its tag.
        assertTrue(waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("BookPushBottomDialog") != null));
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("BookPushBottomDialog");
        RecyclerView list = dialog.getView().findViewById(R.id.book_push_list);
        assertTrue(waitUntil(() -> shownTexts(list).containsAll(Arrays.asList("山海异闻录", "第七号观测站"))));
    }

    @Test
    public void theBenefitStripAsksASignedOutUserToSignIn() {
        MainActivity main = openMain();
        TextView hint = main.findViewById(R.id.bookshelf_benefit_read_time_continue);
        assertTrue(waitUntil(() -> "登录领取每日福利吧~".contentEquals(hint.getText())));

        // Signed out, the benefit strip must lead to sign-in.
        main.findViewById(R.id.bookshelf_benefit_progress_group).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theBenefitStripShowsTodaysBenefitProgress() {
        TestSupport.signUpNewPhone(repository);
        // Reports reading statistics before the screen opens, so benefit data exists for the
        // signed-in user.
        assertTrue(first(repository.reportReadingStatistics()));
        MainActivity main = openMain();
        TextView schedule = main.findViewById(R.id.bookshelf_benefit_read_schedule);
        // Expects zero benefits claimed out of a positive total with no leading zero, such as
        // (0/3).
        assertTrue(waitUntil(() -> schedule.getText().toString().matches("每日福利\\(0/[1-9]\\d*\\)")));
    }

    @Test
    public void theBenefitStripCountsTheMinutesToTheFirstBenefit() {
        TestSupport.signUpNewPhone(repository);
        assertTrue(first(repository.reportReadingStatistics()));
        MainActivity main = openMain();
        TextView hint = main.findViewById(R.id.bookshelf_benefit_read_time_continue);
        assertTrue(waitUntil(() -> "继续阅读10分钟，即可领取福利哦".contentEquals(hint.getText())));
    }

    @Test
    public void theUserLikeButtonSitsAboveTheBottomNavigation() {
        TestSupport.signUpNewPhone(repository);
        assertNull(repository.refreshLikedBooks().blockingGet());
        MainActivity main = openMain();
        View userLike = main.findViewById(R.id.bookshelf_userlike);
        assertTrue(waitUntil(userLike::isShown));
        // getLocationInWindow fills x then y. Only the vertical positions are compared: the
        // button's bottom must not pass the bar's top.
        int[] button = new int[2], bar = new int[2];
        userLike.getLocationInWindow(button);
        main.findViewById(R.id.main_navigation).getLocationInWindow(bar);
        assertTrue(button[1] + userLike.getHeight() <= bar[1]);
    }

    private static MainActivity openMain() {
        // setup runs the activity through create, start and resume; settle then lets its tabs
        // load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    private static Fragment tab(MainActivity main) {
        // The bookshelf tab is found by its fragment tag.
        return main.getSupportFragmentManager().findFragmentByTag("bookshelf");
    }

    private static List<String> names(List<Book> books) {
        List<String> names = new ArrayList<>();
        for (Book book : books) names.add(book.name);
        return names;
    }

    /** What the server answers the signed-in user for a path. */
    private static String server(String path, String body) {
        try {
            // Builds a raw POST with the signed-in user's token, bypassing the app's API layer.
            Request.Builder request = new Request.Builder()
                    .url(TestSupport.server().baseUrl() + path)
                    .header("Authorization", ApiClient.getInstance().getAuthToken())
                    .post(okhttp3.RequestBody.create(null, body));
            // Runs synchronously on the test thread and reads the whole body as text. Failures to
            // connect or read become test failures.
            return new OkHttpClient().newCall(request.build()).execute().body().string();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static View viewWithText(View view, String text) {
        // Pre-order depth-first search: a view is checked before its children, and the first match
        // in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // No match anywhere below this view yields null, which the caller's click would then fail
        // on.
        return null;
    }
}
