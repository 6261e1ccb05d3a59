/*
 * Base dialog fragment that holds the params its subclasses read when they build their
 * AlertDialog, plus the mode copied from those params.
 */
package com.cyrano.android.dialog;

import android.support.v4.app.DialogFragment;

import com.cyrano.android.holder.DialogParamsHolder;
import com.cyrano.constants.EnumConstants;

public class MainDialog extends DialogFragment {

    /**
     * Every dialog uses this one tag, so the controllers find and replace at most one.
     */
    public static final String TAG = "dialog";

    private DialogParamsHolder _dialogParams;
    private EnumConstants.DIALOG_MODE _mode = EnumConstants.DIALOG_MODE.UNKNOWN;

    public MainDialog() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // The params are kept only in this field and are never saved. An instance recreated
        // through the empty constructor, or the fallback from build, has none and closes itself.
        if (_dialogParams == null) {
            dismiss();
        }
    }

    public DialogParamsHolder getDialogParams() {
        return _dialogParams;
    }

    public void setDialogParams(DialogParamsHolder dialogParams) {
        _dialogParams = dialogParams;
        // Null params leave the previous mode in place, which is UNKNOWN by default.
        if (_dialogParams != null) {
            this._mode = _dialogParams.getMode();
        }
    }

    public EnumConstants.DIALOG_MODE getMode() {
        return _mode;
    }

}
