/*
 * Wraps the view a subclass has placed in _main inside a full-size SwipeRefreshLayout to give the
 * page pull-to-refresh, and exposes that layout to subclasses.
 */
package com.cyrano.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilevel.androidtools.ui.SwipeRefreshLayout;

public class SwipeFragment extends MainFragment {
	private SwipeRefreshLayout _swipeLayout;

	protected View _main = null;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
	                          Bundle savedInstanceState) {

		// _main must already hold the content view, and container must be non-null because its
		// context builds the wrapper.
		_swipeLayout = new SwipeRefreshLayout(container.getContext());
		_swipeLayout.addView(_main, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_swipeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
		));

		return _swipeLayout;
	}

	public SwipeRefreshLayout getSwipeRefreshLayout () {
		return _swipeLayout;
	}
}
