/*
 * Draws one page bitmap and runs turns between it and a neighbour it asks the Listener for. begin
 * gets the neighbour into other and places boundary, touch moves drag boundary, and finish
 * animates boundary to the far side and then makes other the current page and calls onTurned.
 * current, other, forward and boundary are shared by touch handling, the animator and onDraw; a
 * non-null other means a turn is underway.
 */
package com.evbetor.iapp.ui.reader.reader;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.evbetor.iapp.common.config.FlipAnimation;
import com.evbetor.iapp.ui.reader.reader.page.HorizontalPageAnimation;
import com.evbetor.iapp.ui.reader.reader.page.PageAnimation;
import com.evbetor.iapp.ui.reader.reader.page.ShadowPageAnimation;
import com.evbetor.iapp.ui.reader.reader.page.VerticalPageAnimation;

/**
 * Shows the current page bitmap; a drag or a tap near an edge turns the page with the chosen
 * animation. During a turn the earlier page (the current one going forward, the previous one going
 * back) lies before the boundary and the later one after it.
 */
public class PageView extends View {

    public interface Listener {
        /** The page before (-1) or after (1) the current one, or null when it is not at hand. */
        Bitmap page(int offset);

        void onTurned(boolean forward);

        /** A turn was asked for where no page is at hand. */
        void onEdge(boolean forward);

        void onCenterTap();
    }

    private Listener listener;
    private PageAnimation animation = new ShadowPageAnimation();
    private boolean vertical;
    private Bitmap current;
    private Bitmap other;
    private boolean forward;
    private float boundary;
    private float downX, downY;
    private boolean dragging;
    private ValueAnimator settle;
    private final int touchSlop;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setAnimation(FlipAnimation flipAnimation) {
        // Only TRANSLATION_VERTICAL makes turns run along the y axis; TRANSLATION slides
        // horizontally and every other value uses the shadow animation.
        vertical = flipAnimation == FlipAnimation.TRANSLATION_VERTICAL;
        animation = flipAnimation == FlipAnimation.TRANSLATION ? new HorizontalPageAnimation()
                : vertical ? new VerticalPageAnimation() : new ShadowPageAnimation();
    }

    public void setPage(Bitmap page) {
        // Drops any turn underway: other is cleared before cancel, and cancel ends the animator,
        // so the end listener finds null and skips onTurned.
        other = null;
        if (settle != null) {
            settle.cancel();
        }
        current = page;
        dragging = false;
        invalidate();
    }

    /** Turns one page without a drag. */
    public void turn(boolean forward) {
        // finish runs only when begin found a neighbour.
        if (begin(forward)) {
            finish();
        }
    }

    private int size() {
        return vertical ? getHeight() : getWidth();
    }

    private boolean begin(boolean forward) {
        // One turn at a time; a request during a turn is ignored.
        if (other != null) {
            return false;
        }
        // With no current page nothing is asked for, so the request becomes an edge report.
        other = current == null ? null : listener.page(forward ? 1 : -1);
        if (other == null) {
            listener.onEdge(forward);
            return false;
        }
        this.forward = forward;
        // Forward starts with the boundary at the far side and sweeps to 0; back starts at 0 and
        // sweeps to size().
        boundary = forward ? size() : 0;
        return true;
    }

    private void finish() {
        // Animates from wherever the drag left the boundary to the end for the direction, over 250
        // ms, redrawing every frame.
        settle = ValueAnimator.ofFloat(boundary, forward ? 0 : size()).setDuration(250);
        settle.addUpdateListener(animator -> {
            boundary = (float) animator.getAnimatedValue();
            invalidate();
        });
        settle.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animator) {
                // other is null when setPage cancelled the turn, and then the turn is not
                // reported.
                if (other != null) {
                    current = other;
                    other = null;
                    invalidate();
                    listener.onTurned(forward);
                }
            }
        });
        settle.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (current == null) {
            return;
        }
        if (other == null) {
            canvas.drawBitmap(current, 0, 0, null);
            return;
        }
        Bitmap earlier = forward ? current : other;
        Bitmap later = forward ? other : current;
        // The animation gets the boundary on the turning axis and 0 on the other.
        animation.drawPage(canvas, later, earlier, vertical ? 0 : boundary, vertical ? boundary : 0, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Measured from the last ACTION_DOWN; only ACTION_MOVE uses it.
        float delta = vertical ? event.getY() - downY : event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once motion passes the touch slop, and its direction is fixed
                // then: a negative delta (left or up) turns forward. If begin fails the gesture
                // still counts as a drag, so lifting the finger does nothing more.
                if (!dragging && Math.abs(delta) > touchSlop) {
                    dragging = true;
                    if (!begin(delta < 0)) {
                        return true;
                    }
                }
                if (dragging && other != null) {
                    // Example: width 1080 and a forward drag of -300 put the boundary at 780; the
                    // value is clamped to 0..size().
                    boundary = Math.max(0, Math.min(size(), (forward ? size() : 0) + delta));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (other != null) {
                        finish();
                    }
                } else if (event.getX() > getWidth() * 2 / 3f) {
                    turn(true);
                } else if (event.getX() < getWidth() / 3f) {
                    turn(false);
                } else {
                    listener.onCenterTap();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
