/*
 * Opens the coupon screen from the account centre after a phone login and checks what its list
 * shows. Usable coupons come first, and the expired and used ones are reached only through the
 * footer text. A second test makes a pull-to-refresh fail, waits for the retry view, signs in
 * again and clicks retry to get the usable coupons back. pullToRefresh triggers the layout's
 * listener by reflection, since no gesture is simulated.
 */
package com.evbetor.iapp.records;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.records.Views.click;
import static com.evbetor.iapp.records.Views.fromAccountCentre;
import static com.evbetor.iapp.TestSupport.shownTexts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The usable coupons, their refresh and retry, and from their footer the used and expired ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CouponTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void validCouponsAreListedAndTheFooterOpensTheInvalidOnes() {
        TestSupport.first(repository.loginByPhone("13800000000", "123456", "device"));
        Activity coupons = fromAccountCentre(R.id.account_center_coupon);
        RecyclerView list = coupons.findViewById(R.id.subscribe_record_list);

        assertTrue(waitUntil(() -> shownTexts(list).contains("满50减10")));
        // An invalid coupon must be absent before the footer click, so finding it later proves the
        // footer brought it in.
        assertFalse(shownTexts(list).contains("充值9折券"));
        click(list, "没有更多有效券了 | 查看无效券>>");

        assertTrue(waitUntil(() -> {
            // The list is looked up again on each poll, as the view under this id after the footer
            // click need not be the one held in list.
            RecyclerView invalid = coupons.findViewById(R.id.subscribe_record_list);
            return shownTexts(invalid).contains("充值9折券") && shownTexts(invalid).contains("满30减5");
        }));
        assertTrue(shownTexts(coupons.findViewById(R.id.subscribe_record_list)).contains("已过期"));
        assertTrue(shownTexts(coupons.findViewById(R.id.subscribe_record_list)).contains("已使用"));
    }

    @Test
    public void aRefreshThatFailsShowsTheRetryWhichReloadsTheCoupons() {
        TestSupport.first(repository.loginByPhone("13800000000", "123456", "device"));
        Activity coupons = fromAccountCentre(R.id.account_center_coupon);
        RecyclerView list = coupons.findViewById(R.id.subscribe_record_list);
        View retry = coupons.findViewById(R.id.state_view_retry);
        assertTrue(waitUntil(() -> shownTexts(list).contains("满50减10")));

        TestSupport.whileServerDown(() -> {
            pullToRefresh(coupons.findViewById(R.id.subscribe_record_refresh));
            // The retry view must appear while the refresh runs inside whileServerDown; that is
            // what makes this refresh the failing one.
            assertTrue(waitUntil(retry::isShown));
        });
        // A fresh login runs before the retry click, so the reload starts from a signed-in
        // repository.
        TestSupport.first(repository.loginByPhone("13800000000", "123456", "device"));
        retry.performClick();

        assertTrue(waitUntil(() -> shownTexts(list).contains("满50减10")));
    }

    /** What the layout calls when a finger pulls it down far enough and lets go. */
    private static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // Reads SwipeRefreshLayout's private mListener field and calls onRefresh on it
            // directly, the call a finished pull makes.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field is turned into an AssertionError, so it fails the
            // test instead of being skipped.
            throw new AssertionError(e);
        }
    }
}
