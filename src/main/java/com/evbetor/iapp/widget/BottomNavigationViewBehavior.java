/*
 * Slides a BottomNavigationBar inside a CoordinatorLayout off the bottom edge while content
 * scrolls down, and back when it scrolls up. A vertical nested scroll start zeroes accumulatedDy,
 * and each scroll step adds its consumed dy. Nothing happens until the total reaches the touch
 * slop; after that, the sign of the current step picks the direction, and only a change from the
 * last direction acted on starts an animation. Layout records the bar height used as the hide
 * distance, and window insets become bottom padding.
 */
package com.evbetor.iapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

/**
 * Shows the view when scrolling up and hides it when scrolling down.
 */
public class BottomNavigationViewBehavior<BottomNavigationView extends BottomNavigationBar> extends CoordinatorLayout.Behavior {

  /** First step scroll down of new scrolling state */
  private static final int SB_SCROLL_DOWN = 2;
  /** First step scroll up of new scrolling state */
  private static final int SB_SCROLL_UP = 1;
  /** Idle scrolling state **/
  private static final int SB_STATE_IDLE = 3;

  /**
   * Last direction acted on. It starts at 0, which matches no direction, and is not cleared when a
   * scroll stops, so a new gesture in the same direction does not animate again.
   */
  private int scrollState;
  /**
   * Running sum of consumed vertical scroll since the current nested scroll started; it is reset
   * on start and on stop.
   */
  private int accumulatedDy;
  /**
   * Stays 0 with the no-argument constructor, in which case every step passes the slop check.
   */
  private int touchSlop;
  private int viewHeight;

  public BottomNavigationViewBehavior() {
    super();
  }

  public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout parent, View child,
      WindowInsetsCompat insets) {
    return applyWindowInsets(parent, (BottomNavigationView) child, insets);
  }

  public WindowInsetsCompat applyWindowInsets(CoordinatorLayout coordinatorLayout,
      BottomNavigationView bottomNavigationView, WindowInsetsCompat insets) {
    // The bottom system inset becomes bottom padding, and any existing left, top and right padding
    // is replaced with 0.
    bottomNavigationView.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
    return super.onApplyWindowInsets(coordinatorLayout, bottomNavigationView, insets);
  }

  @Override
  public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child,
      View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    handleNestedScroll(coordinatorLayout, (BottomNavigationView) child, target, dxConsumed, dyConsumed,
        dxUnconsumed, dyUnconsumed);
  }

  public void resetScrollState(CoordinatorLayout coordinatorLayout,
      BottomNavigationView bottomNavigationView, View target) {
    super.onStopNestedScroll(coordinatorLayout, bottomNavigationView, target);
    accumulatedDy = 0;
  }

  public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
      BottomNavigationView bottomNavigationView, View target, int dxConsumed, int dyConsumed,
      int dxUnconsumed, int dyUnconsumed) {
    accumulatedDy += dyConsumed;
    // Example with a slop of 8: steps of 3 and 4 give totals of 3 and 7 and return here, and a
    // further 2 gives 9, so that step is acted on. The total is not cleared after acting.
    if (Math.abs(accumulatedDy) < touchSlop) {  //小于最小滑动距离不执行
      return;
    }
    int direction;
    // The direction comes from the current step only, not from the total, so one small step
    // against the total's sign can still flip the bar.
    if (dyConsumed > 0) {
      direction = SB_SCROLL_DOWN;
    } else if (dyConsumed < 0) {
      direction = SB_SCROLL_UP;
    } else {
      direction = SB_STATE_IDLE;
    }
    // Returning when the direction is unchanged keeps repeated steps from restarting the same
    // animation.
    if (direction == SB_STATE_IDLE || direction == scrollState) {
      return;
    }
    switch (direction) {
      case SB_SCROLL_UP:
        // scrolling up state
        scrollState = SB_SCROLL_UP;
        showView(bottomNavigationView);
        break;
      case SB_SCROLL_DOWN:
        // scrolling down state
        scrollState = SB_SCROLL_DOWN;
        hideView(bottomNavigationView);
        break;
    }
  }

  /**
   * Hides the bar by translating it down by the recorded height instead of changing its
   * visibility, so it keeps its layout space and can slide back to 0.
   */
  private void hideView(View view) {
    view.clearAnimation();
    view.animate()
        .translationY(viewHeight)
        .setDuration(350)
        .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
        .start();
  }

  private void showView(View view) {
    view.clearAnimation();
    view.animate()
        .translationY(0)
        .setDuration(350)
        .setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator())
        .start();
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View child,
      int layoutDirection) {
    return layoutChildAndRecordHeight(coordinatorLayout, (BottomNavigationView)child, layoutDirection);
  }

  @Override
  public boolean getInsetDodgeRect(CoordinatorLayout coordinatorLayout, View child,
      Rect rect) {
    return fillInsetDodgeRect(coordinatorLayout, (BottomNavigationView)child, rect);
  }

  @Override
  public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
      View child, View directTargetChild, View target, int nestedScrollAxes) {
    return handleStartNestedScroll(coordinatorLayout, (BottomNavigationView)child, directTargetChild, target, nestedScrollAxes);
  }

  public boolean layoutChildAndRecordHeight(CoordinatorLayout coordinatorLayout, BottomNavigationView bottomNavigationView,
      int layoutDirection) {
    // This is read before super lays the child out, so it holds the height from the previous
    // layout pass, or 0 before the first one.
    viewHeight = bottomNavigationView.getHeight();
    return super.onLayoutChild(coordinatorLayout, bottomNavigationView, layoutDirection);
  }

  public boolean fillInsetDodgeRect(CoordinatorLayout coordinatorLayout,
      BottomNavigationView bottomNavigationView, Rect rect) {
    return super.getInsetDodgeRect(coordinatorLayout, bottomNavigationView, rect);
  }

  public boolean handleStartNestedScroll(CoordinatorLayout coordinatorLayout,
      BottomNavigationView bottomNavigationView, View directTargetChild, View target, int nestedScrollAxes) {
    // Only purely vertical nested scrolls are claimed and reset the total; other axes are left to
    // the base behavior.
    boolean started = (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL);
    if (started) {
      accumulatedDy = 0;
    }
    return started || super.onStartNestedScroll(coordinatorLayout, bottomNavigationView, directTargetChild, target,
        nestedScrollAxes);
  }

  @Override
  public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,
      View child, View target) {
    resetScrollState(coordinatorLayout, (BottomNavigationView) child, target);
  }
}
