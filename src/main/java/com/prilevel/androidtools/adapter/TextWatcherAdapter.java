/*
 * Turns Android's three TextWatcher callbacks into one listener call that also names the EditText,
 * so a single listener can serve several fields and tell them apart.
 */
package com.prilevel.androidtools.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that reports each change with the view it watches and its whole new text.
 */
public class TextWatcherAdapter implements TextWatcher {
    public interface TextWatcherListener {
        void onTextChanged(EditText view, String text);
    }

    private final EditText _view;
    private final TextWatcherListener _listener;

    public TextWatcherAdapter(EditText view, TextWatcherListener listener) {
        _view = view;
        _listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Only this callback forwards. The before and after callbacks do nothing, and start, before
     * and count are dropped.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        _listener.onTextChanged(_view, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
