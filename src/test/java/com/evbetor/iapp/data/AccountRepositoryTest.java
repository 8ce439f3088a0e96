/*
 * Drives the account flows of DataRepository end to end under Robolectric: sign-up with an SMS
 * code, sign-in by phone, password reset, error mapping, token refresh and the signed-out guard.
 * setUp only obtains the repository, so each test signs up or signs in by itself. Failures are
 * read through TestSupport.apiError as one "code message" string.
 */
package com.evbetor.iapp.data;

import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.pojo.Surplus;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.data.source.remote.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountRepositoryTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void signsUpWithTheSmsCodeThenSignsInByPhone() {
        // signUpNewPhone leaves the repository signed in with the default nick "新书友"; signing in
        // again with "secret1" must return the same user id.
        String phone = TestSupport.signUpNewPhone(repository);
        assertTrue(repository.isSignedIn());
        User signedUp = TestSupport.first(repository.getUserInfo());
        assertEquals("新书友", signedUp.nick);

        User user = TestSupport.first(repository.loginByPhone(phone, "secret1", "device"));
        assertEquals(signedUp.id, user.id);
    }

    @Test
    public void aPasswordIsResetWithTheSmsCode() {
        String phone = TestSupport.signUpNewPhone(repository);
        repository.signOut();
        // The reset needs a code of its own, so a "reset" code is requested after signing out.
        TestSupport.first(repository.getPhoneVerifyCode(phone, "reset"));

        // The code that the server last sent to this phone is read back from the server and passed
        // on as the reset code.
        TestSupport.first(repository.resetPassword(phone, TestSupport.server().lastSmsCode(phone), "newpass9"));

        TestSupport.first(repository.loginByPhone(phone, "newpass9", "device"));
    }

    @Test
    public void wrongPasswordReachesApiObserverAsTheServersCode() {
        assertEquals("10001 密码错误",
                TestSupport.apiError(repository.loginByPhone("13800000000", "wrong", "device")));
        // A refused sign-in must also leave the repository signed out.
        assertFalse(repository.isSignedIn());
    }

    @Test
    public void rejectedTokenIsRefreshedAndTheCallRetried() {
        TestSupport.first(repository.loginByPhone("13800000000", "123456", "device"));
        String token = ApiClient.getInstance().getAuthToken();

        // A valid token is swapped for one that the server rejects, yet getSurplus must still
        // return a positive balance.
        ApiClient.getInstance().setAuthToken("expired");
        Surplus surplus = TestSupport.first(repository.getSurplus());

        assertTrue(surplus.getCoin() + surplus.getPremium() > 0);
        // Afterwards the stored token must differ from the signed-in one and also from "Bearer
        // expired".
        assertNotEquals(token, ApiClient.getInstance().getAuthToken());
        assertNotEquals("Bearer expired", ApiClient.getInstance().getAuthToken());
    }

    @Test
    public void callThatNeedsSignInGivesMinus199WhileSignedOut() {
        // Nothing signed in during this test, so taking a coupon must fail with code -199.
        assertEquals("-199 您还未登录", TestSupport.apiError(repository.takeCoupon("C1001")));
    }
}
