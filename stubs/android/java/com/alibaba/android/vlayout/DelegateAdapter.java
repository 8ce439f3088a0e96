// Replacement for vlayout's DelegateAdapter (not served by any registry): joins section adapters
// into one RecyclerView adapter on a VirtualLayoutManager; each section's LayoutHelper gives
// the span sizes and the paddings/gaps. View types pass through unchanged, so sections must use
// the same type only for the same kind of row.
package com.alibaba.android.vlayout;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }

    private final VirtualLayoutManager layoutManager;
    private final List<Adapter> adapters = new ArrayList<>();
    private final List<LayoutHelper> helpers = new ArrayList<>();
    private final SparseArray<Adapter> creators = new SparseArray<>();
    private final RecyclerView.ItemDecoration offsets = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION || position >= getItemCount()) return;
            LayoutHelper helper = helpers.get(section(position));
            helper.getItemOffsets(out, position - helper.start, parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight());
        }
    };

    public DelegateAdapter(final VirtualLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                LayoutHelper helper = helpers.get(section(position));
                int total = layoutManager.getSpanCount();
                int unit = total / helper.spans();
                int local = position - helper.start;
                int[] cell = helper.cell(local);
                // The last item takes the rest of its row, so the next section starts a new row.
                return local == helper.count - 1 ? total - cell[0] * unit : cell[2] * unit;
            }
        });
    }

    public void addAdapter(Adapter adapter) {
        LayoutHelper helper = adapter.onCreateLayoutHelper();
        adapters.add(adapter);
        helpers.add(helper);
        int a = layoutManager.getSpanCount(), b = helper.spans();
        int x = a, y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        layoutManager.setSpanCount(a / x * b);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    /** Replaces the sections with {@code adapters}, in order. */
    public void setAdapters(List<? extends Adapter> adapters) {
        this.adapters.clear();
        helpers.clear();
        layoutManager.setSpanCount(1);
        for (Adapter adapter : adapters) addAdapter(adapter);
    }

    /** The section holding {@code position}; sets every helper's range on the way. */
    private int section(int position) {
        int start = 0;
        for (int k = 0; k < adapters.size(); k++) {
            int count = adapters.get(k).getItemCount();
            helpers.get(k).setRange(start, count);
            if (position < start + count) return k;
            start += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Adapter adapter : adapters) count += adapter.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int k = section(position);
        int type = adapters.get(k).getItemViewType(position - helpers.get(k).start);
        creators.put(type, adapters.get(k));
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return creators.get(viewType).onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int k = section(position);
        adapters.get(k).onBindViewHolder(holder, position - helpers.get(k).start);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int k = section(position);
        adapters.get(k).onBindViewHolder(holder, position - helpers.get(k).start, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addItemDecoration(offsets);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(offsets);
    }
}
