package com.prilevel.androidtools.dialog;

import android.support.v4.app.DialogFragment;

import com.prilevel.androidtools.holder.DialogParamsHolder;

/**
 * Base of the dialogs that DialogFragmentController shows. A subclass needs a public no-argument
 * constructor and builds its dialog from _dialogParams. The params live only in memory, so they
 * are not restored when the system recreates the dialog.
 */
public class MainDialog extends DialogFragment {
    protected DialogParamsHolder _dialogParams;

    public void setDialogParams(DialogParamsHolder dialogParams) {
        _dialogParams = dialogParams;
    }
}
