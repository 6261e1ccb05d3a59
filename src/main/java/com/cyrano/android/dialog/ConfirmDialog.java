/*
 * Shows the view carried in the dialog params as the whole content of a plain AlertDialog, with no
 * title or buttons of its own.
 */
package com.cyrano.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;

public class ConfirmDialog extends MainDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (getDialogParams() != null) {
            // A view can have only one parent, so a view still attached somewhere, for example to
            // an earlier dialog, is detached first.
            if (getDialogParams().getView().getParent() != null) {
                ((ViewGroup) getDialogParams().getView().getParent()).removeView(getDialogParams().getView());
            }
            builder.setView(getDialogParams().getView());
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
