package com.prilevel.androidtools.holder;

import com.prilevel.androidtools.interfaces.DIALOG_MODE;

/**
 * What a dialog shows. The mode chooses the dialog; an app extends this for its own fields.
 */
public class DialogParamsHolder {
    private DIALOG_MODE _mode;

    public DialogParamsHolder(DIALOG_MODE mode) {
        _mode = mode;
    }

    public DIALOG_MODE getMode() {
        return _mode;
    }
}
