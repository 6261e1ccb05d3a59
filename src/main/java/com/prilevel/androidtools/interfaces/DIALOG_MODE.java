package com.prilevel.androidtools.interfaces;

/**
 * Implemented by an enum naming an app's dialogs; DialogFragmentController hands the mode to the
 * subclass that builds the dialog.
 */
public interface DIALOG_MODE {
}
