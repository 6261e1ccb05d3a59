/*
 * Plain text field that hands touch and focus handling to a CleanableEditTextController, which
 * sits as the view's real listener. The context-only constructor always creates it; the
 * constructors with attributes create it unless cleanable is set to false. Listeners supplied by
 * callers are passed on to the controller, and its icon is rebuilt after compound drawables or the
 * icon location change. Without a controller, listeners attach to the view as usual and the
 * controller-only setters do nothing.
 */
package com.prilevel.androidtools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.controller.CleanableEditTextController;

public class CleanableEditText extends AppCompatEditText {

    private CleanableEditTextController _controller;

    public CleanableEditText(Context context) {
        super(context);
        init();
    }

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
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
        // Guarded because this can run before init has created the controller, including from the
        // superclass constructor.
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
        // Registering through super makes the controller the view's own listener, rather than
        // routing it back into itself through the overrides.
        super.setOnTouchListener(_controller);
        super.setOnFocusChangeListener(_controller);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CleanableEditText, 0, 0);
        try {
            // A missing attribute counts as true, so a controller is skipped only when cleanable
            // is explicitly false.
            if (a.getBoolean(R.styleable.CleanableEditText_cleanable, true))
                init();
        }finally {
            // The finally block recycles the TypedArray even if init fails.
            a.recycle();
        }

    }
}
