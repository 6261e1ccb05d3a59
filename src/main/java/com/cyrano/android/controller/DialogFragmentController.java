/*
 * Builds and shows the app's single current dialog from a DialogParamsHolder. The constructor
 * finds any dialog already registered under MainDialog.TAG and dismisses it, then keeps the params
 * and the fragment manager. show() picks a MainDialog subclass by the params' mode, creates it
 * through build() and sets whether it can be cancelled. It then shows the dialog under that same
 * tag, so the next controller can find and replace it. Callers chain make(...).show().
 */
package com.cyrano.android.controller;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyrano.android.dialog.ConfirmDialog;
import com.cyrano.android.dialog.CustomAlertDialog;
import com.cyrano.android.dialog.ErrorDialog;
import com.cyrano.android.dialog.MainDialog;
import com.cyrano.android.dialog.SimpleConfirmDialog;
import com.cyrano.android.holder.DialogParamsHolder;

public class DialogFragmentController {

    private DialogParamsHolder _dialogParams;
    private FragmentManager _fragmentManager;

    public DialogFragmentController(DialogParamsHolder dialogParams, FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(MainDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
            // The dialog already shown is closed at once, so only the new one stays.
            ((DialogFragment) prev).dismiss();
        }
        ft.addToBackStack(MainDialog.TAG);
        _dialogParams = dialogParams;
        _fragmentManager = fm;
    }

    public static DialogFragmentController make(DialogParamsHolder dialogParams, FragmentManager fm) {
        return new DialogFragmentController(dialogParams, fm);
    }

    public DialogFragment show() {

        DialogFragment dialog;
        // UNKNOWN and any mode not listed return null before anything is shown, so callers must
        // allow a null result.
        switch (_dialogParams.getMode()) {
            default:
            case UNKNOWN:
                return null;
            case ERROR:
                dialog = build(ErrorDialog.class, _dialogParams);
                dialog.setCancelable(false);
                break;
            case CONFIRM:
                dialog = build(ConfirmDialog.class, _dialogParams);
                dialog.setCancelable(false);
                break;
            case CUSTOM_ALERT:
                dialog = build(CustomAlertDialog.class, _dialogParams);
                dialog.setCancelable(false);
                break;
            // Only SIMPLE_CONFIRM keeps the default cancelable state, so back or outside taps can
            // close it; the other three modes can be closed only through their buttons.
            case SIMPLE_CONFIRM:
                dialog = build(SimpleConfirmDialog.class, _dialogParams);
                break;

        }

        dialog.show(_fragmentManager, MainDialog.TAG);

        return dialog;

    }

    private MainDialog build(Class c, DialogParamsHolder dialogParams) {
        MainDialog dialog;

        try {
            // The class needs a public no-argument constructor. setDialogParams also copies the
            // params' mode into the dialog.
            dialog = (MainDialog) c.newInstance();
            dialog.setDialogParams(dialogParams);
        } catch (InstantiationException | IllegalAccessException e) {
            // Fallback dialog without params; it dismisses itself on start
            dialog = new MainDialog();
        }

        return dialog;
    }

}
