/*
 * Robolectric tests of the app's start-up path. The launcher intent must resolve to
 * SplashActivity, which within three seconds of looper time starts MainActivity and finishes.
 * MainActivity's bottom bar then shows one tagged fragment per tab and hides the previous one. A
 * second splash launch shows the advertising the first one cached in Paper, and tapping it opens
 * BookDetailActivity for its book. Back on the main screen opens a dialog whose OK button finishes
 * the activity.
 */
package com.evbetor.iapp.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.ui.accountcenter.AccountCenterFragment;
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity;
import com.evbetor.iapp.ui.bookrecommend.RecommendFragment;
import com.evbetor.iapp.ui.bookshelf.BookshelfFragment2;
import com.evbetor.iapp.ui.splash.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.repository();
    }

    private static SplashActivity launch() {
        // Asks the package manager for the launch intent instead of naming the activity, so the
        // test also covers the manifest's launcher entry.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, post-create and resume and makes the activity visible, so
        // whatever the splash posts in those callbacks is queued on the main looper.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * findFragmentByTag gives null for an unknown tag, so the instanceof checks below also fail
     * when a tab's fragment was never added.
     */
    private static Fragment tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void launcherLeadsToTheMainScreenWhoseTabsEachShowTheirPage() {
        SplashActivity splash = launch();
        // Advances the main looper by three seconds of simulated time so the splash's delayed
        // hand-off runs; a longer delay would leave no started activity, and next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Takes the next started intent off Robolectric's record, so it can be read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so any extras it carries reach the
        // main screen as they would in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationBar bar = main.findViewById(R.id.main_navigation);
        assertTrue(tab(main, "bookshelf") instanceof BookshelfFragment2);
        assertTrue(tab(main, "bookshelf").isVisible());

        // No looper idling follows selectTab, so these checks pass only if the tab switch takes
        // effect during the call.
        bar.selectTab(1);
        assertTrue(tab(main, "store") instanceof RecommendFragment);
        assertTrue(tab(main, "store").isVisible());
        // Switching hides the old tab's fragment instead of removing it, so it can still be found
        // by its tag.
        assertTrue(tab(main, "bookshelf").isHidden());

        bar.selectTab(2);
        assertTrue(tab(main, "account") instanceof AccountCenterFragment);
        assertTrue(tab(main, "account").isVisible());
        assertTrue(tab(main, "store").isHidden());
    }

    @Test
    public void splashShowsTheCachedAdvertisingWhichOpensItsBook() {
        // The first start caches the server's advertising; the next one shows it.
        launch();
        // Blocks until the first launch has stored the advertising under the key
        // splash-advertising in Paper's cache book; without it the second launch has nothing to
        // show.
        TestSupport.waitUntil(() -> io.paperdb.Paper.book("cache").contains("splash-advertising"));

        SplashActivity splash = launch();
        View image = splash.findViewById(R.id.splash_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();

        Intent detail = shadowOf(splash).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The -1 default makes a missing book_id extra fail; 10001 is the id the test expects the
        // cached advertising to carry.
        assertEquals(10001, detail.getIntExtra("book_id", -1));
    }

    @Test
    public void backAsksBeforeLeavingTheMainScreen() {
        // Built without an intent, so this test does not depend on the splash path.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // getLatestDialog is the last dialog shown; if back showed none, this call would fail on
        // null.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_ok).performClick();
        assertTrue(main.isFinishing());
    }
}
