/*
 * RecyclerView that shows either itself or an optional empty view, depending on the item count. An
 * observer registered on the current adapter hides this list and shows the empty view when the
 * count is zero, and does the reverse otherwise. The check runs again whenever the adapter or the
 * empty view is replaced.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    /**
     * Null until setEmptyView; it may be set before or after the adapter.
     */
    private View _emptyView;

    private AdapterDataObserver _emptyObserver = new AdapterDataObserver() {
        // Item insertions and removals update the empty view as notifyDataSetChanged does.
        @Override
        public void onChanged() {
            Adapter adapter = getAdapter();
            // This does nothing until both an adapter and an empty view are set; setEmptyView runs
            // it again.
            if (adapter != null && _emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    _emptyView.setVisibility(View.VISIBLE);
                    RecyclerView.this.setVisibility(View.GONE);
                } else {
                    _emptyView.setVisibility(View.GONE);
                    RecyclerView.this.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching from the old adapter stops its later changes from toggling this view.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(_emptyObserver);

        super.setAdapter(adapter);

        if (adapter != null)
            adapter.registerAdapterDataObserver(_emptyObserver);

        // Runs the check at once, since setting an adapter sends this observer no change
        // notification.
        _emptyObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        _emptyView = emptyView;
        _emptyObserver.onChanged();
    }
}
