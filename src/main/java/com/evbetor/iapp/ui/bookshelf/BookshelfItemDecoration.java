/*
 * Adds spacing around shelf items and draws dividers under rows. getItemOffsets picks the
 * first-row top offset from the layout manager type and adds bottom space after the last item.
 * onDraw draws a one-pixel light grey line under each child in linear lists only.
 */
package com.evbetor.iapp.ui.bookshelf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;

import com.evbetor.iapp.util.DensityUtil;

@Deprecated
public class BookshelfItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Set to white here, but onDraw switches it to light grey before drawing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels kept clear at both ends of each divider, on top of the list's padding.
     */
    private float margin;

    public BookshelfItemDecoration(float margin) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The base top gap, converted by DensityUtil from 24.
        int minSpace = DensityUtil.dipToPx(TypedValue.COMPLEX_UNIT_DIP, 24);
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            // Adapter positions 0 to 3 get the base gap; later items get 1.25 times it plus their
            // translationY, so a base gap of 72 gives 90 plus translation.
            if (parent.getChildAdapterPosition(view) <= 3) {
                outRect.top = minSpace;
            } else {
                outRect.top = (int) (minSpace * 1.25 + view.getTranslationY());
            }
        }

        // Assumes an adapter is attached.
        int itemCount = parent.getAdapter().getItemCount();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first. Grid and
        // linear lists get different top offsets; a staggered grid keeps the one set above.
        if (lm instanceof GridLayoutManager) {
            // Positions below the span count form the first row: with 3 spans, positions 0 to 2
            // get the gap.
            if (parent.getChildAdapterPosition(view) < ((GridLayoutManager) lm).getSpanCount()) {
                outRect.top = minSpace;
            } else {
                outRect.top = 0;
            }
        } else if (lm instanceof LinearLayoutManager) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = minSpace;
            } else {
                outRect.top = 0;
            }
        }
        // Only the last item gets the 48 bottom gap; other bottoms keep what super set.
        if (parent.getChildAdapterPosition(view) == itemCount - 1) {
            outRect.bottom = DensityUtil.dipToPx(TypedValue.COMPLEX_UNIT_DIP, 48);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Grids draw no dividers; this test must come first because a GridLayoutManager is also a
        // LinearLayoutManager.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            return;
        }
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            int left = (int) (parent.getPaddingLeft() + margin);
            int right = (int) (parent.getWidth() - parent.getPaddingRight() - margin);
            paint.setColor(Color.LTGRAY);

            int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // The divider sits at the child's bottom edge plus its bottom margin and rounded
                // translationY, so it follows a moving row.
                final int bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawLine(left, bottom, right, bottom + 1, paint);
            }
        }
    }
}
