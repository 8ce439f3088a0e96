/*
 * Drives the benefits screen opened from the account centre. A newly signed-up account with eleven
 * minutes read today must see four benefit cards, the first receivable and the second not yet.
 * Clicking the first must turn it to received, show a toast and raise the premium balance by 10.
 * setUp gives each test a fresh repository before it signs up.
 */
package com.evbetor.iapp.records;

import android.app.Activity;
import android.view.ViewGroup;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.ui.benefits.view.BenefitStatusView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.records.Views.fromAccountCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The daily benefits and receiving one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BenefitsTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void receivingABenefitWhoseReadingIsDoneMarksItReceived() {
        TestSupport.signUpNewPhone(repository);
        // Eleven minutes of reading, as the reader records them; the screen reports them.
        TestSupport.readElevenMinutesToday(repository);
        // The premium balance is read before the screen opens, so the last assertion can expect
        // exactly premium + 10 after the one receive.
        int premium = TestSupport.first(repository.getSurplus()).getPremium();
        Activity benefits = fromAccountCentre(R.id.account_center_benefits);
        ViewGroup cards = benefits.findViewById(R.id.benefits_group);

        assertTrue(waitUntil(() -> cards.getChildCount() == 4));
        assertTrue(Views.text(benefits, R.id.benefits_reading).startsWith("今日已读 11 分钟"));
        assertEquals("receive", card(cards, 0).getStatus());
        assertEquals("hang_in_the_air", card(cards, 1).getStatus());
        card(cards, 0).performClick();

        // The toast and balance are checked only after this wait has seen the received status, so
        // they see the finished receive and not a state from before the click.
        assertTrue(waitUntil(() -> "already_received".equals(card(cards, 0).getStatus())));
        assertEquals("领取成功，获得10书券", ShadowToast.getTextOfLatestToast());
        assertEquals(premium + 10, TestSupport.first(repository.getSurplus()).getPremium());
    }

    private static BenefitStatusView card(ViewGroup cards, int index) {
        return (BenefitStatusView) cards.getChildAt(index);
    }
}
