/*
 * Tests the daily sign-in lottery screen reached from the account centre. Signed in, the test
 * clicks the button, picks a card in the flip dialog, and checks the prize message, a premium
 * balance grown by that prize, the changed status and a disabled button. A second dialog shown by
 * hand must then refuse its draw with a toast and leave the balance unchanged. Signed out, the
 * button must start LoginActivity. flipDialog and shownDialog find the showing LotteryFlipFragment
 * among the activity's fragments.
 */
package com.evbetor.iapp.records;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Surplus;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.ui.lottery.LotteryFlipFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.records.Views.fromAccountCentre;
import static com.evbetor.iapp.records.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily sign-in lottery. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LotteryTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void theDailySignInGivesAPrizeOnceAndASecondDrawIsRefused() {
        TestSupport.signUpNewPhone(repository);
        Surplus before = TestSupport.first(repository.getSurplus());
        AppCompatActivity lottery = fromAccountCentre(R.id.account_center_lottery);
        assertTrue(waitUntil(() -> "签到".equals(text(lottery, R.id.lottery_status))));

        lottery.findViewById(R.id.lottery_button).performClick();
        View dialog = flipDialog(lottery);
        ((ViewGroup) dialog.findViewById(R.id.lottery_flip_parent)).getChildAt(2).performClick();

        assertTrue(waitUntil(() -> text(dialog, R.id.lottery_flip_desc).startsWith("恭喜您获得了")));
        // The prize text is parsed as an int, and a non-numeric text fails here. Both checks below
        // are built from it: with a prize of 5, the message must read the prefix then 5 then the
        // suffix, and the premium must be the earlier balance plus 5.
        int prize = Integer.parseInt(text(dialog, R.id.lottery_coin_3));
        assertEquals("恭喜您获得了" + prize + "书券", text(dialog, R.id.lottery_flip_desc));
        assertEquals(before.getPremium() + prize, TestSupport.first(repository.getSurplus()).getPremium());
        assertTrue(waitUntil(() -> "已签到".equals(text(lottery, R.id.lottery_status))));
        assertFalse(lottery.findViewById(R.id.lottery_button).isEnabled());

        dialog.findViewById(R.id.lottery_flip_dialog_close).performClick();
        // The button is disabled after signing in, so a second dialog is shown through the
        // fragment manager to reach a second draw.
        LotteryFlipFragment.newInstance().show(lottery.getSupportFragmentManager(), "again");
        View again = flipDialog(lottery);
        ((ViewGroup) again.findViewById(R.id.lottery_flip_parent)).getChildAt(0).performClick();
        assertTrue(waitUntil(() -> "今日已签到，明天再来吧".equals(ShadowToast.getTextOfLatestToast())));
        // The balance must still be the earlier value plus the one prize, so the refused draw
        // added nothing.
        assertEquals(before.getPremium() + prize, TestSupport.first(repository.getSurplus()).getPremium());
    }

    @Test
    public void signedOutTheSignInButtonLeadsToSignIn() {
        AppCompatActivity lottery = fromAccountCentre(R.id.account_center_lottery);

        lottery.findViewById(R.id.lottery_button).performClick();

        assertTrue(waitUntil(() -> shadowOf(lottery).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(lottery).getNextStartedActivity().getComponent().getClassName());
    }

    /** The view of the flip dialog the lottery screen shows now. */
    private static View flipDialog(AppCompatActivity lottery) {
        // shownDialog returns null until a dialog is showing. It is called again after the wait
        // because the lambda's result is not kept.
        assertTrue(waitUntil(() -> shownDialog(lottery) != null));
        return shownDialog(lottery).getDialog().getWindow().getDecorView();
    }

    private static DialogFragment shownDialog(AppCompatActivity lottery) {
        // Returns the first LotteryFlipFragment that is added and whose dialog is non-null and
        // showing, otherwise null.
        for (android.support.v4.app.Fragment fragment : lottery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LotteryFlipFragment && fragment.isAdded() && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }
}
