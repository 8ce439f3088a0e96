/*
 * Exercises ReaderActivity under Robolectric at a fixed screen size, with native graphics so that
 * drawn frames have real pixels to compare. The reader is opened from the book detail screen, or
 * through ReaderActivity.start from a plain host activity. Text on screen is read from the page
 * view's content description, which is empty while no text shows, and page turns are touch events
 * sent straight to that view. Loading is asynchronous, so checks wait through waitUntil, and
 * dialogs are taken as the latest one Robolectric recorded.
 */
package com.evbetor.iapp.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.common.config.FlipAnimation;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.ui.reader.dialog.SubscribeDialog;
import com.evbetor.iapp.ui.reader.reader.PageView;
import com.evbetor.iapp.view.AddToBookshelfDialog;
import com.evbetor.iapp.view.FlipAnimationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.evbetor.iapp.TestSupport.first;
import static com.evbetor.iapp.TestSupport.server;
import static com.evbetor.iapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader against the API server replacement (seed book 10001: chapters 101, 102 free, 103 and 104 VIP). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void readOnTheDetailOpensTheFirstChapterAndATapTurnsThePage() {
        Activity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("book_id", 10001)).setup().get();
        detail.findViewById(R.id.book_detail_read).performClick();
        // The read button starts ReaderActivity by intent, and next() builds and sets up the
        // activity that the intent names.
        ReaderActivity reader = ReaderTest.<ReaderActivity>next(detail).get();

        assertTrue(waitUntil(() -> text(reader).contains("舰桥上的灯光暗了下来")));
        assertTrue(text(reader).startsWith("第一章 旋臂尽头"));
        String firstPage = text(reader);
        // A tap near the right edge, at 90% of the width and half the height, must move to the
        // next page, which continues the first chapter.
        tap(reader, 0.9f, 0.5f);

        assertTrue(waitUntil(() -> !text(reader).equals(firstPage)));
        assertTrue(text(reader), text(reader).contains("信标静静地漂浮在小行星带边缘"));
    }

    @Test
    public void eachAnimationDrawsTheTwoPagesWhereItsCodePutsThem() {
        for (FlipAnimation animation : FlipAnimation.values()) {
            repository.setFlipAnimation(animation);
            ReaderActivity reader = open(10001, 101, false).get();
            assertTrue(waitUntil(() -> text(reader).contains("舰桥")));
            // The pixel check needs the bitmap of the following page, page(1), as well as the
            // current one, page(0).
            waitUntil(() -> reader.page(1) != null);
            PageView view = reader.findViewById(R.id.reader_page);
            int w = view.getWidth(), h = view.getHeight();
            Bitmap current = reader.page(0), next = reader.page(1);

            // Dragged half way on: the page going away lies before the boundary, the next one after.
            boolean vertical = animation == FlipAnimation.TRANSLATION_VERTICAL;
            // For a width of 720, half = 360 and boundary = 360. For an odd 721, half is 360 and
            // boundary 361, so the two parts still cover the full size.
            int size = vertical ? h : w, half = size / 2, boundary = size - half;
            // The drag starts 10 pixels in from the bottom-right corner and moves half the size
            // left, or up for the vertical animation, without lifting, so the frame is caught
            // mid-turn.
            touch(view, MotionEvent.ACTION_DOWN, w - 10, h - 10);
            touch(view, MotionEvent.ACTION_MOVE, vertical ? w - 10 : w - 10 - half, vertical ? h - 10 - half : h - 10);
            Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(frame));

            // Under the overlay animation, a 30-pixel band right after the boundary is skipped and
            // not compared.
            int shadow = animation == FlipAnimation.OVERLAY ? 30 : 0;
            int mismatches = 0, differing = 0;
            // a runs along the turning direction and b across it, sampling every third pixel, and
            // x, y are mapped back from them.
            for (int a = 0; a < size; a += 3) {
                for (int b = 0; b < (vertical ? w : h); b += 3) {
                    int x = vertical ? b : a, y = vertical ? a : b;
                    int expected;
                    if (a < boundary) {
                        // Before the boundary the frame must show the current page moved back by
                        // half, so frame pixel x matches current pixel x + half.
                        expected = vertical ? current.getPixel(x, y + half) : current.getPixel(x + half, y);
                    } else if (animation == FlipAnimation.OVERLAY) {
                        if (a < boundary + shadow) {
                            continue;
                        }
                        // Under OVERLAY the next page is compared at the same coordinates, as if
                        // it stays in place underneath.
                        expected = next.getPixel(x, y);
                    } else {
                        // In the other animations the next page starts at the boundary: frame x =
                        // 400 with boundary 360 must match next-page x = 40.
                        expected = vertical ? next.getPixel(x, y - boundary) : next.getPixel(x - boundary, y);
                    }
                    if (frame.getPixel(x, y) != expected) {
                        mismatches++;
                    }
                    if (expected != current.getPixel(x, y)) {
                        differing++;
                    }
                }
            }
            assertEquals(animation.name(), 0, mismatches);
            // differing counts expected pixels that differ from the unmoved current page.
            // Requiring more than 100 keeps the check from passing when the frame never moved.
            assertTrue(animation.name(), differing > 100);
        }
    }

    @Test
    public void aVipChapterAsksForASubscriptionAndShowsItsTextOnceBought() {
        String phone = TestSupport.signUpNewPhone(repository);
        // The account gets 100 coins, so buying the 10-coin chapter 103 must leave 90.
        server().setCoins(phone, 100);
        ReaderActivity reader = open(10001, 103, false).get();

        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SubscribeDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(waitUntil(() -> text(dialog, R.id.subscribe_price).equals("价格：10书币")));
        // While the subscription dialog is open, no chapter text may show.
        assertEquals("", text(reader));
        dialog.findViewById(R.id.subscribe_chapter).performClick();

        assertTrue(waitUntil(() -> text(reader).contains("信标里储存的不是武器")));
        assertEquals(90, first(repository.getSurplus()).getCoin());
    }

    @Test
    public void withTooLittleBalanceTheDialogSaysSoAndNoTextShows() {
        TestSupport.signUpNewPhone(repository);
        ReaderActivity reader = open(10001, 103, false).get();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SubscribeDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No coins are set for this account, so the purchase must be refused. The dialog must stay
        // open with a 余额不足 message, and still no text shows.
        dialog.findViewById(R.id.subscribe_chapter).performClick();

        assertTrue(waitUntil(() -> text(dialog, R.id.subscribe_message).contains("余额不足")));
        assertTrue(dialog.isShowing());
        assertEquals("", text(reader));
    }

    @Test
    public void signedOutAVipChapterLeadsToSignInOnce() throws InterruptedException {
        ActivityController<ReaderActivity> controller = open(10001, 103, false);
        ReaderActivity reader = controller.get();

        assertTrue(waitUntil(() -> {
            // A sign-in request shows up as a queued intent for LoginActivity.
            Intent intent = shadowOf(reader).peekNextStartedActivity();
            return intent != null && LoginActivity.class.getName().equals(intent.getComponent().getClassName());
        }));
        assertEquals("", text(reader));
        // The first request is taken off the queue. After a pause and resume, 300 ms of real time
        // and an idle main looper, no second request may be queued.
        shadowOf(reader).getNextStartedActivity();
        controller.pause().resume();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void reopeningWithMinusOneReturnsToTheSavedChapter() {
        ActivityController<ReaderActivity> controller = open(10002, 202, false);
        assertTrue(waitUntil(() -> text(controller.get()).startsWith("第二章")));
        controller.pause().stop().destroy();

        // Chapter -1 asks for the saved position; with fromServer true the reader must still land
        // on chapter 202, and 10002 must head the recent books.
        ReaderActivity reopened = open(10002, -1, true).get();
        assertTrue(waitUntil(() -> text(reopened).startsWith("第二章")));
        List<Book> recent = first(repository.getRecentBooks());
        assertEquals(10002, recent.get(0).id);
    }

    @Test
    @Config(qualifiers = "w240dp-h320dp-xhdpi")
    public void leavingABookOnItsSecondPageReopensItThere() {
        ActivityController<ReaderActivity> controller = open(10001, 101, false);
        assertTrue(waitUntil(() -> text(controller.get()).startsWith("第一章")));
        tap(controller.get(), 0.9f, 0.5f);
        String secondPage = text(controller.get());
        // The second page holds text from inside chapter 101 and does not open with a chapter
        // heading.
        assertTrue(secondPage, secondPage.contains("摇篮曲") && !secondPage.startsWith("第"));
        controller.pause().stop().destroy();

        ReaderActivity reopened = open(10001, -1, false).get();
        // Reopening with -1 must restore the exact page, not only the chapter.
        assertTrue(waitUntil(() -> text(reopened).equals(secondPage)));
    }

    @Test
    public void leavingAnUnshelvedBookAndAnsweringYesPutsItOnTheShelf() {
        ReaderActivity reader = open(10004, -1, false).get();
        assertTrue(waitUntil(() -> !text(reader).isEmpty()));
        // Book 10004 is not on the shelf, so leaving it must offer the add-to-shelf dialog.
        assertTrue(first(repository.getLocalBooks()).isEmpty());

        reader.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddToBookshelfDialog);
        // Answering "add" must finish the reader and put the book on the shelf.
        dialog.findViewById(R.id.add_bookshelf_add).performClick();

        assertTrue(reader.isFinishing());
        assertEquals(10004, first(repository.getLocalBooks()).get(0).id);
    }

    @Test
    public void theMenuChangesThePageTurnAnimation() {
        ReaderActivity reader = open(10001, 101, false).get();
        assertTrue(waitUntil(() -> !text(reader).isEmpty()));
        // The centre tap comes before the flip button is clicked.
        tap(reader, 0.5f, 0.5f);
        reader.findViewById(R.id.reader_flip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FlipAnimationDialog);
        dialog.findViewById(R.id.flip_animation_translation_vertical).performClick();

        // Choosing the vertical translation must store it in the repository and close the dialog.
        assertTrue(waitUntil(() -> repository.getFlipAnimation() == FlipAnimation.TRANSLATION_VERTICAL));
        assertFalse(dialog.isShowing());
    }

    private static ActivityController<ReaderActivity> open(int bookId, int chapterId, boolean fromServer) {
        // ReaderActivity.start needs an activity to start from, so a plain one is set up for that.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderActivity.start(host, bookId, chapterId, fromServer);
        return next(host);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> next(Activity from) {
        // getNextStartedActivity removes the intent from the recorded queue, so each call uses up
        // one start. An activity must have been started, otherwise the intent is null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is looked up from the intent's component name, and setup() takes the
            // activity through create, start and resume.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the page on screen (the page view's description). */
    private static String text(Activity reader) {
        CharSequence text = reader.findViewById(R.id.reader_page).getContentDescription();
        // A missing description counts as "", which is what the tests compare against while
        // nothing is shown.
        return text == null ? "" : text.toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void tap(Activity reader, float fx, float fy) {
        PageView view = reader.findViewById(R.id.reader_page);
        // Down and up at the same point make a tap, given as fractions of the view size: 0.9, 0.5
        // on a 720 by 1200 view hits 648, 600.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * fx, view.getHeight() * fy);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() * fx, view.getHeight() * fy);
        // The main looper then runs 500 ms of scheduled work, so the turn can finish before the
        // page is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(PageView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with meta state 0. The event is recycled
        // after dispatch to return it to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
