/*
 * Hides and shows a BottomNavigationBar inside a CoordinatorLayout as content scrolls, using the
 * bar's own hide and show instead of animating it here. A vertical nested scroll start zeroes the
 * running dy total. Each scroll step adds its consumed dy and is ignored until the total's
 * magnitude reaches the touch slop, after which the sign of that step picks the direction. Only a
 * change from the last direction acted on calls the bar, and stopping a scroll resets both the
 * total and the direction.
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
 * Shows the bar when scrolling up and hides it when scrolling down.
 */
public class BottomNavigationViewBehavior2 extends CoordinatorLayout.Behavior {

  /** First step scroll down of new scrolling state */
  private static final int SB_SCROLL_DOWN = 2;
  /** First step scroll up of new scrolling state */
  private static final int SB_SCROLL_UP = 1;
  /** Idle scrolling state **/
  private static final int SB_STATE_IDLE = 3;

  /**
   * Last direction acted on, or idle; it starts at 0.
   */
  private int scrollState;
  private int accumulatedDy;
  /**
   * Stays 0 with the no-argument constructor, in which case every step passes the slop check.
   */
  private int touchSlop;
  private int viewHeight;

  public BottomNavigationViewBehavior2() {
    super();
  }

  public BottomNavigationViewBehavior2(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout parent, View child, WindowInsetsCompat insets) {
    return applyWindowInsets(parent, (BottomNavigationBar) child, insets);
  }

  public WindowInsetsCompat applyWindowInsets(CoordinatorLayout coordinatorLayout,
      BottomNavigationBar bottomNavigationView, WindowInsetsCompat insets) {
    // Insets go to the base behavior unchanged, and no padding is applied to the bar.
    return super.onApplyWindowInsets(coordinatorLayout, bottomNavigationView, insets);
  }

  @Override public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
      int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    handleNestedScroll(coordinatorLayout, (BottomNavigationBar) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
  }

  public void resetScrollState(CoordinatorLayout coordinatorLayout,
      BottomNavigationBar bottomNavigationView, View target) {
    super.onStopNestedScroll(coordinatorLayout, bottomNavigationView, target);
    accumulatedDy = 0;
    // Clearing the direction here lets the first qualifying step of the next gesture act, even
    // when it matches the previous gesture's direction.
    scrollState = SB_STATE_IDLE;
  }

  public void handleNestedScroll(CoordinatorLayout coordinatorLayout,
      BottomNavigationBar bottomNavigationView, View target, int dxConsumed, int dyConsumed,
      int dxUnconsumed, int dyUnconsumed) {
    accumulatedDy += dyConsumed;
    // Example with a slop of 8: consumed steps of 5 and 4 make a total of 9, so the second step is
    // acted on; steps of 5 and -4 make 1, so both are ignored.
    if (Math.abs(accumulatedDy) < touchSlop) {  //小于最小滑动距离不执行
      return;
    }
    int direction;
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
        // Checking isHidden skips a show or hide when the bar is already in that state, for
        // example after the direction was reset on stop.
        if (bottomNavigationView.isHidden()) {
          bottomNavigationView.show();
        }
        break;
      case SB_SCROLL_DOWN:
        // scrolling down state
        scrollState = SB_SCROLL_DOWN;
        if (!bottomNavigationView.isHidden()) {
          bottomNavigationView.hide();
        }
        break;
      default:
        break;
    }
  }

  @Override public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {
    return layoutChildAndRecordHeight(coordinatorLayout, (BottomNavigationBar)child, layoutDirection);
  }

  @Override public boolean getInsetDodgeRect(CoordinatorLayout coordinatorLayout, View child, Rect rect) {
    return fillInsetDodgeRect(coordinatorLayout, (BottomNavigationBar)child, rect);
  }

  @Override public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
      View target, int nestedScrollAxes) {
    return handleStartNestedScroll(coordinatorLayout, (BottomNavigationBar)child, directTargetChild, target, nestedScrollAxes);
  }

  public boolean layoutChildAndRecordHeight(CoordinatorLayout coordinatorLayout, BottomNavigationBar bottomNavigationView,
      int layoutDirection) {
    viewHeight = bottomNavigationView.getHeight();
    return super.onLayoutChild(coordinatorLayout, bottomNavigationView, layoutDirection);
  }

  public boolean fillInsetDodgeRect(CoordinatorLayout coordinatorLayout,
      BottomNavigationBar bottomNavigationView, Rect rect) {
    return super.getInsetDodgeRect(coordinatorLayout, bottomNavigationView, rect);
  }

  public boolean handleStartNestedScroll(CoordinatorLayout coordinatorLayout,
      BottomNavigationBar bottomNavigationView, View directTargetChild, View target, int nestedScrollAxes) {
    // Only purely vertical nested scrolls are claimed and reset the total; other axes fall back to
    // the base behavior.
    boolean started = (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL);
    if (started) {
      accumulatedDy = 0;
    }
    return started || super.onStartNestedScroll(coordinatorLayout, bottomNavigationView, directTargetChild, target,
        nestedScrollAxes);
  }

  @Override public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
    resetScrollState(coordinatorLayout, (BottomNavigationBar) child, target);
  }
}
