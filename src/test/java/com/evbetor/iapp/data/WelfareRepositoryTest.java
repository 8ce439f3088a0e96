/*
 * Checks the welfare features of DataRepository: the coupon lists and the daily draw. For user
 * 13800000000, coupon C1001 is the only valid one and two more are invalid. A new account's first
 * draw pays premium, and a second draw on the same day is refused with code 11501.
 */
package com.evbetor.iapp.data;

import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.pojo.Coupon;
import com.evbetor.iapp.data.pojo.Lottery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WelfareRepositoryTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void validAndInvalidCouponsAreListedApart() {
        TestSupport.first(repository.loginByPhone("13800000000", "123456", "device"));

        List<Coupon> valid = TestSupport.first(repository.getValidCoupons(0));
        List<Coupon> invalid = TestSupport.first(repository.getInvalidCoupons(0));

        assertEquals(1, valid.size());
        assertEquals("C1001", valid.get(0).id);
        assertEquals(2, invalid.size());
    }

    @Test
    public void dailySignInIsTakenOnceADay() {
        TestSupport.signUpNewPhone(repository);

        Lottery lottery = TestSupport.first(repository.drawLottery(2));
        assertTrue(lottery.premium > 0);
        // The second draw passes 3 instead of 2, yet it must still be refused.
        assertTrue(TestSupport.apiError(repository.drawLottery(3)).startsWith("11501 "));
    }
}
