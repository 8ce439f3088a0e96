/*
 * Robolectric tests for two widgets: the countdown chronometer must report its stop exactly once
 * after its end time passes, and the empty view's retry button must have no click listener after
 * the listener is cleared.
 */
package com.evbetor.iapp.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.evbetor.iapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The code step's countdown and the status view's retry button. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void theCountdownStopsOnceAtItsEnd() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountDownChronometer chronometer = new CountDownChronometer(activity);
        activity.setContentView(chronometer);
        // Robolectric's window stays GONE; the screen showing it makes it visible.
        chronometer.dispatchWindowVisibilityChanged(View.VISIBLE);
        // A mutable counter that the anonymous listener can capture, since captured locals must be
        // effectively final.
        AtomicInteger stops = new AtomicInteger();
        chronometer.setOnChronometerTickListener(new CountDownChronometer.OnChronometerTickListener() {
            @Override
            public void onTick(CountDownChronometer c) {
            }

            @Override
            public void onStop(CountDownChronometer c) {
                stops.incrementAndGet();
            }
        });

        // The end is set on the wall clock, 300 ms ahead of now.
        chronometer.setTime(System.currentTimeMillis() + 300);
        chronometer.start();
        // A real 400 ms sleep puts the 300 ms end about 100 ms in the past before any tick runs.
        Thread.sleep(400);
        // The first tick passes the end; five more seconds of ticks would stop it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // Exactly one: a second onStop from later ticks would make the count 2.
        assertEquals(1, stops.get());
    }

    @Test
    public void aClearedRetryListenerLeavesTheButtonWithNone() {
        EmptyView view = new EmptyView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setRetryListener(v -> {
        });
        // Clearing after setting checks that null removes the earlier lambda.
        view.setRetryListener(null);

        // View.performClick returns false when no OnClickListener is set, so false here means the
        // button has none.
        assertFalse(view.findViewById(R.id.empty_view_button).performClick());
    }
}
