/*
 * Drives the account tab of the main screen and the sign-in screen against the server started by
 * TestSupport. Screens are built through opened(), which records each controller; tearDown
 * destroys them so their process-wide receivers stop listening. Each test clicks views, types into
 * fields, then polls the main looper with waitUntil until a toast, a view's text or the screen's
 * finishing state shows the outcome. Some tests need a signed-in user and create one with
 * signUpNewPhone; others sign in with the account the server already has.
 */
package com.evbetor.iapp.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.ui.MainActivity;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.ui.benefits.view.BenefitStatusView;
import com.evbetor.thirdparty.Wechat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.evbetor.iapp.TestSupport.server;
import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.account.Screens.next;
import static com.evbetor.iapp.account.Screens.settle;
import static com.evbetor.iapp.account.Screens.text;
import static com.evbetor.iapp.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tab (sign-in state, benefits) and sign-in, against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Every controller opened in a test, destroyed in order in tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void signedOutTheAccountTabShowsTheHintAndAGatedRowOpensSignIn() {
        MainActivity main = accountTab();

        assertEquals(View.VISIBLE, main.findViewById(R.id.account_center_header_logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.account_center_cost_view).getVisibility());
        // While signed out, the coupon row does not open its own screen; its click starts the
        // sign-in screen instead.
        main.findViewById(R.id.account_center_coupon).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingInWithTheServersAccountFillsTheAccountTab() {
        // Counts the sign-in broadcasts so the test can check that exactly one is sent.
        AtomicInteger broadcasts = new AtomicInteger();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        };
        // The receiver is registered before the screens exist, so no broadcast from the sign-in
        // can be missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, new IntentFilter("vcokey.intent.action.USER_LOGIN"));
        MainActivity main = accountTab();
        main.findViewById(R.id.account_center_header).performClick();
        // A click on the header opens the sign-in screen; opened() records it so it is destroyed
        // after the test.
        Activity login = opened(next(main));

        // An account the server holds before any test runs. The wrong-password test uses the same
        // phone with one extra digit in the password.
        type(login, R.id.login_phone, "13800000000");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_submit).performClick();

        assertTrue(waitUntil(login::isFinishing));
        // Unregistered before the assertions, so a failing assertion does not leave a process-wide
        // receiver counting later tests' broadcasts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        assertEquals(1, broadcasts.get());
        assertTrue(waitUntil(() -> "书友小明".equals(text(main, R.id.account_center_header_nick))));
        // The coin count is read back from the server instead of being fixed, so the tab must show
        // whatever the server holds.
        User user = TestSupport.first(repository.getUserInfo());
        assertEquals(String.valueOf(user.coin), text(main, R.id.account_center_coin));
        assertEquals("ID: 100001", text(main, R.id.account_center_header_id));
        assertEquals(View.GONE, main.findViewById(R.id.account_center_header_logout).getVisibility());
    }

    @Test
    public void aBenefitReadyToReceiveIsReceivedFromTheAccountTab() {
        TestSupport.signUpNewPhone(repository);
        // Eleven minutes are recorded today before reporting, so the benefit card has reading time
        // to count.
        TestSupport.readElevenMinutesToday(repository);
        // Reports the reading time and stores the benefit statistics the account tab reads.
        assertTrue(TestSupport.first(repository.reportReadingStatistics()));
        MainActivity main = accountTab();
        ViewGroup group = main.findViewById(R.id.account_center_benefit_group);
        // The benefit group is shown only once the statistics have been read, so the test waits
        // for it to become visible.
        assertTrue(waitUntil(() -> group.getVisibility() == View.VISIBLE));
        BenefitStatusView card = (BenefitStatusView) group.getChildAt(0);
        // The first card must be in its "receive" state before it is clicked, so the click claims
        // the benefit.
        assertEquals("receive", card.getStatus());

        card.performClick();

        assertTrue(waitUntil(() -> "领取成功，获得10书券".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Activity login = signIn();

        type(login, R.id.login_phone, "13800000000");
        // Seven characters pass the screen's own length check, so the request reaches the server
        // and its message comes back as the toast.
        type(login, R.id.login_password, "1234567");
        login.findViewById(R.id.login_submit).performClick();

        assertTrue(waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        assertFalse(repository.isSignedIn());
    }

    @Test
    public void signingUpWithTheCodeTheServerIssuedSignsIn() {
        // "135" plus eight digits taken from the microsecond clock: 1234567890123 µs mod 100000000
        // gives 67890123, so the phone is "13567890123". The prefix differs from signUpNewPhone's
        // "137", so the two kinds of number never collide.
        String phone = String.format("135%08d", (System.nanoTime() / 1000) % 100_000_000L);
        Activity login = signIn();
        // The switch turns the screen to sign-up by code, which shows the code group.
        login.findViewById(R.id.login_switch).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_code_group).getVisibility());

        type(login, R.id.login_phone, phone);
        login.findViewById(R.id.login_send_code).performClick();
        // The server records each code it sends, so the test waits until one exists for this phone
        // and then types it.
        assertTrue(waitUntil(() -> server().lastSmsCode(phone) != null));
        type(login, R.id.login_code, server().lastSmsCode(phone));
        type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_submit).performClick();

        assertTrue(waitUntil(login::isFinishing));
        assertTrue(repository.isSignedIn());
        assertEquals(phone, TestSupport.first(repository.getUserInfo()).mobile);
    }

    @Test
    public void malformedFieldsAreRefusedBeforeAnyRequest() {
        Activity login = signIn();

        // Seven digits are refused as a phone number.
        type(login, R.id.login_phone, "1380000");
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_submit).performClick();
        assertTrue(waitUntil(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast())));

        type(login, R.id.login_phone, "13800000000");
        // An empty password is refused by the length check.
        type(login, R.id.login_password, "");
        login.findViewById(R.id.login_submit).performClick();
        assertTrue(waitUntil(() -> "密码长度应为6到20位".equals(ShadowToast.getTextOfLatestToast())));

        // In code mode, with a valid phone and password but no code typed, the missing code is
        // reported.
        login.findViewById(R.id.login_switch).performClick();
        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_submit).performClick();
        assertTrue(waitUntil(() -> "请输入验证码".equals(ShadowToast.getTextOfLatestToast())));

        // The toast is unchanged half a second later, so no request was made whose reply could
        // have replaced it.
        settle();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatSignInThroughTheStandInIsNotCompleted() {
        Activity login = signIn();

        login.findViewById(R.id.login_wechat).performClick();
        Intent wechat = shadowOf(login).getNextStartedActivity();
        assertEquals(Wechat.class.getName(), wechat.getComponent().getClassName());
        // Building the started WeChat activity from the same intent runs its flow, which ends by
        // reporting that sign-in was not completed.
        Robolectric.buildActivity(Wechat.class, wechat).setup();

        assertTrue(waitUntil(() -> "登录未完成".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // The sign-in screen stays open and starts nothing else.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Destroys the screens: the sign-in screen's receivers (local broadcasts, bus) are process-wide
     * and would answer later tests' broadcasts.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            controller.destroy();
        }
    }

    private Activity signIn() {
        return opened(Robolectric.buildActivity(LoginActivity.class).setup());
    }

    private <T extends Activity> T opened(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.get();
    }

    /** The main screen with its account tab chosen. */
    private MainActivity accountTab() {
        MainActivity main = opened(Robolectric.buildActivity(MainActivity.class).setup());
        // Index 2 selects the account tab; the half-second settle lets its first local reads and
        // requests arrive.
        main.onTabSelected(2);
        settle();
        return main;
    }
}
