/*
 * Keeps an optional empty view in step with the adapter. setAdapter moves one shared observer from
 * the old adapter to the new one, and both setAdapter and setEmptyView recompute visibility at
 * once, so they may be called in either order.
 */
package com.prilaria.viewer.reader.pdfreader.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view while its adapter has no rows and hides it otherwise.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Only whole-set changes (notifyDataSetChanged) reach updateEmptyView; the item-range
     * callbacks keep AdapterDataObserver's default empty bodies.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            // Detaching first stops the old adapter from toggling this empty view.
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
