/*
 * SwipeRefreshLayout whose pull-to-refresh gesture depends on a separately given view rather than
 * on its direct child.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private View _view = null;

    public SwipeRefreshLayout(final Context context) {
        super(context);
    }

    public SwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        // With no view, or a view that is not visible, the content counts as at the top and
        // refresh is allowed; -1 asks whether the view can scroll up.
        return _view != null && _view.getVisibility() == VISIBLE && _view.canScrollVertically(-1);
    }

    public void setView(final View view) {
        this._view = view;
    }
}
