/*
 * Autocomplete text field that delegates clearing behaviour to a CleanableEditTextController,
 * installed as the view's own touch and focus listener. The one-argument constructor always
 * installs it; the attribute constructors install it unless the cleanable attribute is false.
 * Touch and focus listeners set by callers go to the controller instead of the view, and the
 * controller rebuilds its icon whenever compound drawables or the icon location change. With no
 * controller, listeners reach the view directly and the controller-only setters are ignored.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.controller.CleanableEditTextController;

public class CleanableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private CleanableEditTextController _controller;

    public CleanableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public CleanableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CleanableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        if (_controller == null)
            super.setOnTouchListener(l);
        else
            _controller.setOnTouchListener(l);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        if (_controller == null)
            super.setOnFocusChangeListener(f);
        else
            _controller.setOnFocusChangeListener(f);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // The null check covers calls made before init, including any from the superclass
        // constructor.
        if (_controller != null)
            _controller.initIcon(getSuggestedMinimumHeight());
    }

    public void setListener(CleanableEditTextController.Listener listener) {
        if (_controller != null)
            _controller.setListener(listener);
    }

    public void setIconLocation(CleanableEditTextController.Location location) {
        if (_controller != null) {
            _controller.setIconLocation(location);
            _controller.initIcon(getSuggestedMinimumHeight());
        }
    }

    private void init() {
        _controller = new CleanableEditTextController(this);
        _controller.init(getSuggestedMinimumHeight());
        // super is used so the controller becomes the real listener; the overrides would otherwise
        // hand it to itself.
        super.setOnTouchListener(_controller);
        super.setOnFocusChangeListener(_controller);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CleanableEditText, 0, 0);
        try {
            // The attribute defaults to true, so only an explicit false leaves the field without a
            // controller.
            if (a.getBoolean(R.styleable.CleanableEditText_cleanable, true))
                init();
        }finally {
            // Recycling in finally returns the TypedArray even when init throws.
            a.recycle();
        }

    }
}
