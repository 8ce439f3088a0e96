/*
 * Slides a view at the top of a CoordinatorLayout up out of sight while content scrolls down, and
 * back when it scrolls up. Every vertical nested scroll step with a nonzero consumed dy picks a
 * direction. Only a change from the last direction acted on starts a 300 ms translation, by the
 * height recorded during layout. There is no touch-slop threshold and no reset between gestures.
 */
package com.evbetor.iapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class HeaderScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * First step scroll down of new scrolling state
     */
    private static final int SB_SCROLL_DOWN = 2;
    /**
     * First step scroll up of new scrolling state
     */
    private static final int SB_SCROLL_UP = 1;
    /**
     * Idle scrolling state
     **/
    private static final int SB_STATE_IDLE = 3;

    /**
     * Last direction acted on. It starts at 0, matching neither direction, and is never reset, so
     * a new gesture in the same direction as the last does not animate again.
     */
    private int scrollState;
    /**
     * Height from the latest layout pass, used as the hide distance.
     */
    private int headerHeight;

    public HeaderScrollBehavior() {
        super();
    }

    public HeaderScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                           View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        int direction;
        // The direction follows the sign of each single step: a dy of 5 hides, a dy of -5 shows,
        // and a dy of 0 leaves everything as it is.
        if (dyConsumed > 0) {
            direction = SB_SCROLL_DOWN;
        } else if (dyConsumed < 0) {
            direction = SB_SCROLL_UP;
        } else {
            direction = SB_STATE_IDLE;
        }
        if (direction == SB_STATE_IDLE || direction == scrollState) {
            return;
        }
        switch (direction) {
            case SB_SCROLL_UP:
                // scrolling up state
                scrollState = SB_SCROLL_UP;
                showHeader(child);
                break;
            case SB_SCROLL_DOWN:
                // scrolling down state
                scrollState = SB_SCROLL_DOWN;
                hideHeader(child);
                break;
            default:
                break;
        }
    }

    private void hideHeader(View child) {
        child.clearAnimation();
        // Translating by minus the height moves the view fully above its laid-out position;
        // animate() starts on its own without an explicit start call.
        child.animate().translationY(-headerHeight).setDuration(300);
    }

    private void showHeader(View child) {
        child.clearAnimation();
        child.animate().translationY(0).setDuration(300);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Read after super lays the child out, so this is the height of this pass.
        boolean laidOut = super.onLayoutChild(parent, child, layoutDirection);
        headerHeight = child.getHeight();
        return laidOut;
    }

    @Override
    public boolean getInsetDodgeRect(CoordinatorLayout parent, V child, Rect rect) {
        return super.getInsetDodgeRect(parent, child, rect);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child,
                                  View directTargetChild, View target, int nestedScrollAxes) {
        // Only purely vertical nested scrolls are accepted; any other axes value opts out of the
        // scroll callbacks.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, V child,
                              View target) {
        return super.onDependentViewChanged(coordinatorLayout, child, target);
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout coordinatorLayout, V child, View target) {
        super.onDependentViewRemoved(coordinatorLayout, child, target);
    }
}
