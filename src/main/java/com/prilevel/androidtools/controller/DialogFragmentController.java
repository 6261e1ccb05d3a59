/*
 * Base for showing one dialog at a time under the fixed tag "dialog". The constructor starts a
 * transaction that removes any dialog already shown. show asks the subclass for a DialogFragment
 * matching the mode in the params and hands it that transaction, so the removal and the new dialog
 * are committed together. build creates MainDialog subclasses by reflection.
 */
package com.prilevel.androidtools.controller;

import android.annotation.SuppressLint;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

public abstract class DialogFragmentController {
    private DialogParamsHolder _dialogParams;
    private FragmentTransaction _fragmentTransaction;

    @SuppressLint("CommitTransaction")
    protected DialogFragmentController(DialogParamsHolder params, FragmentManager mngr) {
        // Opened here but committed only by DialogFragment.show, so each controller instance
        // should call show once.
        _fragmentTransaction = mngr.beginTransaction();
        Fragment prev = mngr.findFragmentByTag("dialog");
        if(prev != null) _fragmentTransaction.remove(prev);
        _dialogParams = params;
    }

    protected abstract MainDialog getMainDialog();
    protected abstract DialogFragment getDialog(DIALOG_MODE mode, DialogParamsHolder holder);

    public DialogFragment show() {
        DialogFragment df = getDialog(_dialogParams.getMode(), _dialogParams);
        // When the subclass returns null the transaction is never committed, so the earlier dialog
        // stays on screen.
        if(df != null) df.show(_fragmentTransaction, "dialog");
        return df;
    }

    protected MainDialog build(Class clazz, DialogParamsHolder holder) {
        try {
            // The class needs an accessible no-argument constructor. If reflection fails, the
            // fallback from getMainDialog is returned without the holder applied.
            MainDialog dlg = (MainDialog)clazz.newInstance();
            dlg.setDialogParams(holder);
            return dlg;
        } catch (InstantiationException | IllegalAccessException e) {
            return getMainDialog();
        }
    }
}
