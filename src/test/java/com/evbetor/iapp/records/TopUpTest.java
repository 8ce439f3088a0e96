/*
 * Checks that a 50 top-up submitted through each of wechat, alipay and ipaynow ends with the
 * unpaid result text. Coin and premium balances must stay unchanged, and the payment log must then
 * show three unpaid ¥50.00 orders. Amounts and ways are found by view tag, and the same screen is
 * reused for all three submits.
 */
package com.evbetor.iapp.records;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Surplus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.records.Views.fromAccountCentre;
import static com.evbetor.iapp.records.Views.text;
import static com.evbetor.iapp.TestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Top-up through each payment way (never paid), and the payment log of those orders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopUpTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void aTopUpThroughEachWayEndsUnpaidAndTheBalanceStaysAsItWas() {
        String phone = TestSupport.signUpNewPhone(repository);
        TestSupport.server().setCoins(phone, 30);
        Surplus before = TestSupport.first(repository.getSurplus());
        Activity pay = fromAccountCentre(R.id.account_center_pay);

        // The amount is chosen once before the loop, so all three orders are for 50 and the log
        // must show ¥50.00 on each.
        pay.findViewById(R.id.pay_amounts).findViewWithTag("50").performClick();
        for (String way : new String[]{"wechat", "alipay", "ipaynow"}) {
            pay.findViewById(R.id.pay_ways).findViewWithTag(way).performClick();
            pay.findViewById(R.id.pay_submit).performClick();
            // The way is passed as the assertion message, so a failure names the payment way whose
            // result never showed.
            assertTrue(way, waitUntil(() -> "支付未完成，余额未变".equals(text(pay, R.id.pay_result))));
        }

        Surplus after = TestSupport.first(repository.getSurplus());
        assertEquals(before.getCoin(), after.getCoin());
        assertEquals(before.getPremium(), after.getPremium());
        Activity log = fromAccountCentre(R.id.account_center_pay_log);
        RecyclerView list = log.findViewById(R.id.subscribe_record_list);
        // Three unpaid rows are expected, one per submit in the loop. The ¥50.00 count is checked
        // after this wait, once the rows are shown.
        assertTrue(waitUntil(() -> shownTexts(list).stream().filter("未支付"::equals).count() == 3));
        assertEquals(3, shownTexts(list).stream().filter("¥50.00"::equals).count());
    }
}
