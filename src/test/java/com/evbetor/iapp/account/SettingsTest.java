/*
 * Checks the settings and feedback screens by building each activity directly, clicking its views
 * and polling the main looper until a view's text or the latest toast changes. Each test gets a
 * repository from TestSupport with the singletons reset and nobody signed in. The two sign-out
 * tests first sign up a new phone so that a user exists to forget.
 */
package com.evbetor.iapp.account;

import android.app.Activity;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.ui.MainActivity;
import com.evbetor.iapp.ui.setting.FeedbackActivity;
import com.evbetor.iapp.ui.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.paperdb.Paper;

import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.account.Screens.settle;
import static com.evbetor.iapp.account.Screens.text;
import static com.evbetor.iapp.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Settings (book cache size and clearing, update check, sign-out and the account tab after it) and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        // Runs before each test, so cached state and sign-in from one test do not carry over to
        // the next.
        repository = TestSupport.repository();
    }

    @Test
    public void theBookCacheSizeShowsABookReadAndClearingMakesItZero() {
        // A chapter read is cached in a Paper book named after the seed's book id.
        TestSupport.first(repository.getChapterContent(10001, 101, false, false, 0));
        // An entry in a different Paper book that clearing the book cache must leave in place.
        Paper.book("cache").write("home-recommend", "kept");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The size is filled in after the screen is set up, so the test waits for any text before
        // comparing it with "0B".
        assertTrue(waitUntil(() -> !text(settings, R.id.setting_book_cache_size).isEmpty()));
        assertNotEquals("0B", text(settings, R.id.setting_book_cache_size));
        settings.findViewById(R.id.setting_book_cache).performClick();

        // Clearing also finishes later, so the test polls until the size reads "0B" rather than
        // reading it once.
        assertTrue(waitUntil(() -> "0B".equals(text(settings, R.id.setting_book_cache_size))));
        // The chapter cached by the read above, chapter 101 in book 10001, must be gone.
        assertFalse(Paper.book("10001").contains("101"));
        assertEquals("kept", Paper.book("cache").read("home-recommend"));
    }

    @Test
    public void theUpdateCheckSaysTheAppIsUpToDate() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_update).performClick();

        assertTrue(waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void signingOutForgetsTheUser() {
        TestSupport.signUpNewPhone(repository);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_logout).performClick();

        // Checked straight after the click with no waiting, so sign-out has to take effect within
        // the click itself.
        assertFalse(repository.isSignedIn());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void afterSigningOutTheAccountTabShowsSignedOut() {
        TestSupport.signUpNewPhone(repository);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_logout).performClick();

        // Sign-out starts the main screen from settings; next() builds that started activity.
        MainActivity main = Screens.<MainActivity>next(settings).get();
        // Tab index 2 is the account tab, the same index SignInTest's accountTab selects.
        main.onTabSelected(2);
        // The account tab's header may not be in the hierarchy at once, so the test waits for the
        // view to exist before settling and checking whether it is shown.
        assertTrue(waitUntil(() -> main.findViewById(R.id.account_center_header_logout) != null));
        settle();
        assertTrue(main.findViewById(R.id.account_center_header_logout).isShown());
        assertEquals("点击登录 / 注册", text(main, R.id.account_center_header_logout));
        assertFalse(main.findViewById(R.id.account_center_cost_view).isShown());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // An empty submission is refused within the click: the toast is already there when it
        // returns.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Half a second later, the screen must still be open, with no request having closed it.
        settle();
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.feedback_input, "希望增加夜间模式");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // A non-empty submission goes out, and the screen closes only once the reply arrives, so
        // the test polls.
        assertTrue(waitUntil(feedback::isFinishing));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
