/*
 * Immutable bundle of what a dialog needs: a mode, plus an optional title, message, status flag,
 * click listener and custom view. Each constructor sets the mode through this(mode) and fills only
 * its own subset, leaving the other fields null or false.
 */
package com.cyrano.android.holder;

import android.content.DialogInterface;
import android.view.View;

import com.cyrano.constants.EnumConstants.DIALOG_MODE;

public class DialogParamsHolder {
    private DIALOG_MODE _mode;
    private String _title;
    private CharSequence _message;
    private boolean _status;
    private DialogInterface.OnClickListener _onClickListener;
    private View _view;

    public DialogParamsHolder(DIALOG_MODE mode) {
        _mode = mode;
    }

    /**
     * No listener is set here, so getOnClickListener returns null for dialogs built with a view.
     */
    public DialogParamsHolder(DIALOG_MODE mode, View view) {
        this(mode);
        _view = view;
    }

    public DialogParamsHolder(DIALOG_MODE mode, DialogInterface.OnClickListener onClickListener) {
        this(mode);
        _onClickListener = onClickListener;
    }

    /**
     * Only this constructor sets status; every other one leaves it false.
     */
    public DialogParamsHolder(DIALOG_MODE mode, String title, CharSequence message, boolean status, DialogInterface.OnClickListener onClickListener) {
        this(mode);
        _title = title;
        _message = message;
        _status = status;
        _onClickListener = onClickListener;
    }

    public DialogParamsHolder(DIALOG_MODE mode, String title, CharSequence message, DialogInterface.OnClickListener onClickListener) {
        this(mode);
        _title = title;
        _message = message;
        _onClickListener = onClickListener;
    }

    public DIALOG_MODE getMode() {
        return _mode;
    }

    public String getTitle() {
        return _title;
    }

    public CharSequence getMessage() {
        return _message;
    }

    public boolean getStatus() {
        return _status;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return _onClickListener;
    }

    public View getView() {
        return _view;
    }
}
