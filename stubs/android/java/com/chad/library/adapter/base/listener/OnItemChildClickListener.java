// Replacement for BaseRecyclerViewAdapterHelper's OnItemChildClickListener (library not served by
// any registry): reports taps on the child views a row registered with
// BaseViewHolder.addOnClickListener.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemChildClickListener extends SimpleClickListener {
    public abstract void onSimpleItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    void onTap(BaseQuickAdapter<?, ?> adapter, BaseViewHolder holder, int position, MotionEvent e) {
        for (int id : holder.getChildClickViewIds()) {
            View child = holder.itemView.findViewById(id);
            // Unlike the library, which also skips disabled child views, this stub reports taps on
            // disabled but shown children.
            if (child == null || !child.isShown()) continue;
            Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
            recyclerView.offsetDescendantRectToMyCoords(child, rect);
            if (rect.contains((int) e.getX(), (int) e.getY())) {
                onSimpleItemChildClick(adapter, child, position);
                return;
            }
        }
    }
}
