/*
 * Turns a plain EditText into one with a tap-to-clear icon drawn as its start or end compound
 * drawable. The owner registers this object as the view's focus and touch listener and calls init
 * once. The icon is shown only while the field has focus and contains text. Taps inside the icon
 * area clear the text and notify Listener, and every other touch and focus event is passed on to
 * the listeners set here. setClearIconVisible and initIcon share the _isSkip flag, so one icon
 * swap does not make the next initIcon reload the drawable.
 */
package com.prilevel.androidtools.controller;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.prilevel.androidtools.adapter.TextWatcherAdapter;

public class CleanableEditTextController implements View.OnFocusChangeListener, View.OnTouchListener, TextWatcherAdapter.TextWatcherListener {
    public interface Listener {
        void didClearText();
    }

    public enum Location {
        /**
         * idx indexes the array from getCompoundDrawablesRelative, where 0 is start and 2 is end.
         */
        START (0), END (2);
        private int idx;
        Location(int i) {
            idx = i;
        }
    }

    private EditText _view;
    private Drawable _drawable;
    private Listener _listener;
    private Location _location = Location.END;
    private View.OnTouchListener _onTouchListener;
    private View.OnFocusChangeListener _onFocusChangeListener;
    /**
     * Set when setClearIconVisible replaces the compound drawables; the next initIcon then keeps
     * the current _drawable instead of re-reading a slot that may now be empty, and clears the
     * flag.
     */
    private boolean _isSkip = false;

    public CleanableEditTextController(EditText view) {
        _view = view;
    }

    public void setListener(Listener listener) {
        _listener = listener;
    }

    public void setIconLocation(Location location) {
        _location = location;
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        _onTouchListener = onTouchListener;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        _onFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The hit test only runs while the icon is actually displayed, so a hidden icon never
        // swallows taps.
        boolean hasIcon = (getDisplayedDrawable() != null);
        if (hasIcon) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Example for END with width 400, paddingRight 16 and icon width 48: left is
            // 400-16-48=336 and right is 400, so a tap at x=350 within the view's height counts as
            // the icon.
            int left = _location == Location.START ? 0 : (_view.getWidth() - _view.getPaddingRight() - _drawable.getIntrinsicWidth());
            int right = _location == Location.START ? (_view.getPaddingLeft() + _drawable.getIntrinsicWidth()) : _view.getWidth();
            boolean tappedX = x >= left && x <= right && y >= 0 && y <= (_view.getBottom() - _view.getTop());
            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    _view.setText("");
                    if (_listener != null) {
                        _listener.didClearText();
                    }
                }
                // Every event inside the icon area is consumed and the text is cleared only on
                // ACTION_UP, so down and move events there never reach the extra touch listener.
                return true;
            }
        }
        return _onTouchListener != null && _onTouchListener.onTouch(v, event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // On gaining focus the icon follows whether text is present; losing focus always hides
            // it.
            setClearIconVisible(!TextUtils.isEmpty(_view.getText()));
        } else {
            setClearIconVisible(false);
        }
        if (_onFocusChangeListener != null) {
            _onFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onTextChanged(EditText v, String text) {
        // Text changes while unfocused, such as setText from code, leave the icon as it is;
        // onFocusChange sets it later.
        if (_view.isFocused()) {
            setClearIconVisible(!TextUtils.isEmpty(text));
        }
    }

    public void init(int defaultMinHeight) {
        _view.addTextChangedListener(new TextWatcherAdapter(_view, this));
        initIcon(defaultMinHeight);
        // Starts hidden whatever the focus and text are, until a focus or text event shows it.
        setClearIconVisible(false);
    }

    public void initIcon(int defaultMinHeight) {
        if (!_isSkip) {
            _drawable = null;
            if (_location != null) {
                // An icon already placed at that position in the layout becomes the clear icon;
                // only when there is none does the platform presence_offline drawable serve as the
                // default.
                _drawable = _view.getCompoundDrawablesRelative()[_location.idx];
            }
            if (_drawable == null) {
                _drawable = ContextCompat.getDrawable(_view.getContext(), android.R.drawable.presence_offline);
            }
            _drawable.setBounds(0, 0, _drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight());
            int minHeight = _view.getPaddingTop() + _drawable.getIntrinsicHeight() + _view.getPaddingBottom();
            // The height is only raised. For example, padding 8+8 with a 32px icon needs 48, so
            // with a default of 40 it is set to 48, and with a default of 56 it is left alone.
            if (defaultMinHeight < minHeight) {
                _view.setMinimumHeight(minHeight);
            }
        }
        _isSkip = false;
    }

    private Drawable getDisplayedDrawable() {
        return _location != null ? _view.getCompoundDrawablesRelative()[_location.idx] : null;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = _view.getCompoundDrawablesRelative();
        // Visibility is read from the current drawables, so a call that asks for the state already
        // shown changes nothing and leaves _isSkip untouched.
        boolean wasVisible = (getDisplayedDrawable() != null);
        if (visible != wasVisible) {
            Drawable startDrawable = drawables[0];
            Drawable clearIcon = visible ? _drawable : null;
            _isSkip = true;
            _view.setCompoundDrawablesRelative(_location == Location.START ? clearIcon : startDrawable, drawables[1],
                    _location == Location.END ? clearIcon : drawables[2], drawables[3]);
        }
    }
}
