/*
 * Checks the subscription records and reward log screens of the account centre against data
 * created through the repository. One test gives a new account 100 coins, subscribes to two
 * chapters of book 10001, and expects a record row with the book name, the chapter count and a
 * 20-coin total. Tapping that row must open the chapter cost list with two 10-coin entries.
 * Another test expects a new account's empty-records message, and the last expects a 10-coin
 * reward on book 10002 under the reward log's title.
 */
package com.evbetor.iapp.records;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.ui.accountcenter.record.subscribe.SubscribeRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.records.Views.fromAccountCentre;
import static com.evbetor.iapp.records.Views.next;
import static com.evbetor.iapp.TestSupport.rowOf;
import static com.evbetor.iapp.TestSupport.tap;
import static com.evbetor.iapp.TestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Subscription records with a book's chapter costs, and the reward log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecordsTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void subscriptionRecordsListTheSubscriptionAndARecordOpensItsChapterCosts() {
        String phone = TestSupport.signUpNewPhone(repository);
        // The account starts with 100 coins here, more than the 20 that the two chapters cost
        // below.
        TestSupport.server().setCoins(phone, 100);
        TestSupport.first(repository.subscribeChapters(10001, 103, 2));
        Activity records = fromAccountCentre(R.id.account_center_subscribe_record);
        RecyclerView list = records.findViewById(R.id.subscribe_record_list);

        assertTrue(waitUntil(() -> shownTexts(list).contains("星河长歌")));
        assertTrue(shownTexts(list).contains("订阅了2章"));
        assertTrue(shownTexts(list).contains("20书币"));
        tap(list, rowOf(list, "星河长歌"));

        Activity costs = next(records);
        RecyclerView costList = costs.findViewById(R.id.record_list);
        assertTrue(waitUntil(() -> shownTexts(costList).contains("第三章 万年回声")));
        assertTrue(shownTexts(costList).contains("本月"));
        // Each of the two subscribed chapters shows its own 10-coin cost, and 2 × 10 matches the
        // 20 on the record row.
        assertEquals(2, shownTexts(costList).stream().filter("10书币"::equals).count());
    }

    @Test
    public void aNewAccountHasNoSubscriptionRecords() {
        TestSupport.signUpNewPhone(repository);
        // The screen is built directly rather than through the account centre. The empty message
        // is read from the status view, not from the list.
        Activity records = Robolectric.buildActivity(SubscribeRecordActivity.class).setup().get();

        assertTrue(waitUntil(() -> shownTexts(records.findViewById(R.id.subscribe_record_status)).contains("暂时还木有订阅记录")));
    }

    @Test
    public void theRewardLogListsARewardGivenOnABook() {
        String phone = TestSupport.signUpNewPhone(repository);
        TestSupport.server().setCoins(phone, 50);
        TestSupport.first(repository.sendReward(10002, 10));

        Activity log = fromAccountCentre(R.id.account_center_reward_log);
        RecyclerView list = log.findViewById(R.id.record_list);

        assertTrue(waitUntil(() -> shownTexts(list).contains("青云剑录")));
        assertTrue(shownTexts(list).contains("10书币"));
        assertEquals("打赏记录", log.getTitle().toString());
    }
}
