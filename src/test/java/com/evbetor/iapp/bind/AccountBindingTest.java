/*
 * Drives the account screens end to end under Robolectric against the test API server. Each test
 * signs up a phone user through TestSupport, opens a screen, types and clicks, then uses waitUntil
 * to wait for the outcome in views, toasts or server state. The helpers chain screens together:
 * next builds whatever activity the previous one started, type sets a field and runs the main
 * looper past the input debounce, and settle waits half a second of wall time. codeStepOfBindPhone
 * and newPasswordStepOfReset walk the shared number-then-code flow, so several tests can begin at
 * its later steps. To complete verification, tests read back the SMS code the server last recorded
 * for a number.
 */
package com.evbetor.iapp.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.ui.MainActivity;
import com.evbetor.iapp.ui.accountcenter.bindphone.BindPhoneActivity;
import com.evbetor.iapp.ui.accountcenter.changepassword.ChangePasswordActivity;
import com.evbetor.iapp.ui.accountcenter.changepassword.ChangePasswordFragment;
import com.evbetor.iapp.ui.accountcenter.userinfo.UserInfoActivity;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.util.FileSizeFormatter;
import com.evbetor.thirdparty.Wechat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static com.evbetor.iapp.TestSupport.server;
import static com.evbetor.iapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind phone, change and reset password, bind WeChat, against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {

    /**
     * Reassigned from TestSupport before every test. Tests use it to sign up and to check results
     * behind the screens, such as logins and user info.
     */
    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void bindsANewNumberWithTheServersCodeAndTheUserInfoShowsIt() {
        TestSupport.signUpNewPhone(repository);
        String number = newNumber();
        FragmentActivity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Lets the user info load before its mobile row is clicked.
        settle();
        userInfo.findViewById(R.id.user_info_mobile).performClick();
        // The mobile row starts the bind-phone screen. next builds it from that intent, and the
        // helper drives it to the code step for the fresh number.
        FragmentActivity bind = codeStepOfBindPhone(next(userInfo), number);

        // The code the server recorded for this number is typed back, so the submit is expected to
        // be accepted.
        type(bind, R.id.bind_phone_code, server().lastSmsCode(number));
        bind.findViewById(R.id.bind_phone_code_submit).performClick();

        // The bind screen must close. The user info screen, which is still alive, must then show
        // the number in the form maskMobile gives, so the mask is not hard-coded here.
        assertTrue(waitUntil(bind::isFinishing));
        TextView mobile = userInfo.findViewById(R.id.user_info_mobile);
        assertTrue(waitUntil(() -> FileSizeFormatter.maskMobile(number).equals(mobile.getText().toString())));
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        TestSupport.signUpNewPhone(repository);
        String number = newNumber();
        FragmentActivity bind = codeStepOfBindPhone(Robolectric.buildActivity(BindPhoneActivity.class).setup().get(),
                number);

        // Picks a six-digit code that cannot match the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        type(bind, R.id.bind_phone_code, server().lastSmsCode(number).equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.bind_phone_code_submit).performClick();

        // The server's own error text reaches a toast, and the screen stays open for another try.
        assertTrue(waitUntil(() -> ShadowToast.showedToast("验证码错误或已过期")));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        // signUpNewPhone returns the number it used. The same number is entered on the reset
        // screen and used for the logins afterwards.
        String phone = TestSupport.signUpNewPhone(repository);
        FragmentActivity reset = newPasswordStepOfReset(phone);
        type(reset, R.id.pass_word, "newpass1");
        reset.findViewById(R.id.pass_word_submit).performClick();

        assertTrue(waitUntil(reset::isFinishing));
        // After the reset, the sign-up password must be refused with the server's error code and
        // message, and the new password must yield a login.
        assertEquals("10001 密码错误", TestSupport.apiError(repository.loginByPhone(phone, "secret1", "device")));
        TestSupport.first(repository.loginByPhone(phone, "newpass1", "device"));
    }

    @Test
    public void backFromTheNewPasswordStepStaysOnTheCodeStepWithNoNewCode() {
        String phone = TestSupport.signUpNewPhone(repository);
        FragmentActivity reset = newPasswordStepOfReset(phone);

        // Back on the password step must pop to the code step instead of closing the screen.
        reset.onBackPressed();
        settle();

        assertNull(reset.findViewById(R.id.pass_word));
        assertTrue(reset.findViewById(R.id.bind_phone_code).isShown());
        // The code was present before newPasswordStepOfReset submitted it. A null here means none
        // is pending, so going back did not ask the server for another.
        assertNull(server().lastSmsCode(phone));
    }

    @Test
    public void aRecreatedScreenShowsItsFirstStepOnce() {
        // Runs the same check for both multi-step screens.
        for (Class<? extends FragmentActivity> type : Arrays.asList(BindPhoneActivity.class, ChangePasswordActivity.class)) {
            // recreate destroys and rebuilds the activity the way a configuration change does,
            // which restores its saved fragments.
            ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(type).setup().recreate();
            // Exactly one fragment in the container shows that the first step was not added again
            // on top of the restored one.
            assertEquals(type.getSimpleName(), 1, screen.get().getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> fragment.getId() == R.id.container).count());
        }
    }

    @Test
    public void leavingThePasswordStepWhileTheTypedTextSettlesIsNoError() {
        // RxJava sends errors it cannot deliver to a subscriber to this global handler. Collecting
        // them lets the test assert that none arrived.
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            FragmentActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
            // The code is never submitted here, so any string serves.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ChangePasswordFragment.Factory.newInstance("no-such-code", "change_password"))
                    .commitNow();

            ((EditText) activity.findViewById(R.id.pass_word)).setText("newpass3");
            // Swaps the password step out right after typing, so the view is gone before the
            // debounced text is handled.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new Fragment()).commitNow();
            // 400 ms of looper time lets the 300 ms debounce fire after the fragment is removed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

            assertEquals(Collections.emptyList(), errors);
        } finally {
            // Puts back RxJava's default handler, so later tests are not affected by this list.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void changingThePasswordSignsOutAndReturnsToTheMainScreen() {
        String phone = TestSupport.signUpNewPhone(repository);
        // A bare Activity makes the start call, so next can pick the intent up from it.
        Activity accountCentre = Robolectric.buildActivity(Activity.class).setup().get();
        ChangePasswordActivity.Companion.startWithNumber(accountCentre, phone, false);
        FragmentActivity change = next(accountCentre);

        // This button requests the code; the wait below holds until the server has recorded one.
        change.findViewById(R.id.bind_code_chronometer).performClick();
        assertTrue(waitUntil(() -> server().lastSmsCode(phone) != null));
        type(change, R.id.bind_phone_code, server().lastSmsCode(phone));
        change.findViewById(R.id.bind_phone_code_submit).performClick();
        // The password field appears only once the code is accepted and the step changes.
        assertTrue(waitUntil(() -> change.findViewById(R.id.pass_word) != null));
        type(change, R.id.pass_word, "newpass2");
        change.findViewById(R.id.pass_word_submit).performClick();

        // A password change must close the screen, show its toast, start MainActivity and leave no
        // signed-in user: getUserInfo yields id 0.
        assertTrue(waitUntil(change::isFinishing));
        assertEquals("已重置密码, 请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, TestSupport.first(repository.getUserInfo()).id);
    }

    @Test
    public void aFiveCharacterPasswordIsRefusedBeforeAnyRequest() {
        FragmentActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Puts the password step straight into the container, because the length check runs before
        // any request.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ChangePasswordFragment.Factory.newInstance("no-such-code", "change_password"))
                .commitNow();

        type(activity, R.id.pass_word, "12345");
        activity.findViewById(R.id.pass_word_submit).performClick();

        // The refusal toast is shown at once by the click itself, without waiting.
        assertEquals("请填写6-20新密码", ShadowToast.getTextOfLatestToast());
        // A request would come back as the presenter's "修改失败".
        settle();
        assertEquals("请填写6-20新密码", ShadowToast.getTextOfLatestToast());
        // The screen must stay open after the refusal.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bindingWechatWithTheStandInReportsItWasNotCompleted() {
        TestSupport.signUpNewPhone(repository);
        FragmentActivity userInfo = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        settle();
        userInfo.findViewById(R.id.user_info_bind_account).performClick();
        FragmentActivity bind = next(userInfo);
        TextView wechat = bind.findViewById(R.id.bind_account_check_wechat);
        // Lets the bind screen load the account's binding state before the button is clicked.
        settle();

        wechat.performClick();
        // Clicking starts the Wechat activity. Building it with that intent runs its flow here,
        // since nothing in the test environment does it.
        Intent intent = shadowOf(bind).getNextStartedActivity();
        Robolectric.buildActivity(Wechat.class, intent).setup();

        assertTrue(waitUntil(() -> "微信登录不可用".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure, the button keeps its bind label and stays enabled, so it can be tried
        // again.
        assertEquals(bind.getString(R.string.bind_account_bind), wechat.getText().toString());
        assertTrue(wechat.isEnabled());
    }

    /**
     * From the bind-phone screen to its code step for number, the server's code sent and its
     * answer shown (the app's one toast would otherwise take that text after the next step's).
     */
    private static FragmentActivity codeStepOfBindPhone(FragmentActivity bind, String number) {
        // Waits for the screen to settle first, so the typed number is not lost while it is still
        // loading.
        settle();
        type(bind, R.id.bind_phone_number, number);
        bind.findViewById(R.id.bind_submit).performClick();
        // Requires both the code field and the success toast, in either order of arrival.
        assertTrue(waitUntil(() -> bind.findViewById(R.id.bind_phone_code) != null
                && "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        return bind;
    }

    /** From sign-in's forgotten password to the new password step for phone, signed out. */
    private FragmentActivity newPasswordStepOfReset(String phone) {
        repository.refreshLikedBooks().blockingAwait();
        FragmentActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        FragmentActivity reset = next(login);
        // Confirms the started screen carries the forgotten-password title.
        assertEquals("找回密码", reset.getTitle().toString());

        type(reset, R.id.change_password_number, phone);
        reset.findViewById(R.id.change_password_submit).performClick();
        // Both the code field and a recorded code are needed before the code can be typed.
        assertTrue(waitUntil(() -> reset.findViewById(R.id.bind_phone_code) != null
                && server().lastSmsCode(phone) != null));
        type(reset, R.id.bind_phone_code, server().lastSmsCode(phone));
        reset.findViewById(R.id.bind_phone_code_submit).performClick();
        assertTrue(waitUntil(() -> reset.findViewById(R.id.pass_word) != null));
        return reset;
    }

    /** The activity that the given one started last, set up. */
    private static FragmentActivity next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so successive calls see
        // successive starts. If nothing was started it returns null, and getComponent then throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The cast is unchecked; a started class that is not a FragmentActivity fails later,
            // when it is used.
            @SuppressWarnings("unchecked")
            Class<? extends FragmentActivity> type = (Class<? extends FragmentActivity>)
                    Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Types into a field and lets the screen's 300 ms debounce pass. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        // Robolectric's paused main looper only moves forward on demand. idleFor advances its
        // clock 400 ms, which clears the 300 ms debounce with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String newNumber() {
        // Builds "136" followed by eight digits taken from the current microseconds. For example,
        // nanoTime 123456789012345 gives 123456789012 microseconds, mod 10^8 is 56789012, giving
        // 13656789012. %08d pads small values, so 42 becomes 00000042.
        return String.format("136%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    /** Lets local reads and requests in flight arrive, for half a second. */
    private static void settle() {
        // Counts real wall-clock time, not looper time. The result of waitUntil is ignored,
        // because the wait itself is the point.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }
}
