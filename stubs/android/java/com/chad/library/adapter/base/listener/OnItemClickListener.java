// Replacement for BaseRecyclerViewAdapterHelper's OnItemClickListener (library not served by any
// registry): added with RecyclerView.addOnItemTouchListener; reports taps on data rows.
package com.chad.library.adapter.base.listener;

import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemClickListener extends SimpleClickListener {
    public abstract void onSimpleItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    @Override
    void onTap(BaseQuickAdapter<?, ?> adapter, BaseViewHolder holder, int position, MotionEvent e) {
        onSimpleItemClick(adapter, holder.itemView, position);
    }
}
