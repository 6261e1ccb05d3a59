/*
 * Static helpers that create, swap, pop and close the screens shown in the activity's main
 * container. changeFragment tags each screen with its EnumConstants.FRAGMENT name, and getFragment
 * uses that same tag to reuse an existing instance, so the two must stay in step. backFragment
 * reads the locked and back-to-first flags that getFragment sets. dismissDialog closes whatever
 * dialog DialogFragmentController registered under MainDialog.TAG.
 */
package com.cyrano.android.controller;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyrano.R;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.dialog.MainDialog;
import com.cyrano.android.fragment.AudioLibraryFragment;
import com.cyrano.android.fragment.CompleteFragment;
import com.cyrano.android.fragment.LoginFragment;
import com.cyrano.android.fragment.MainFragment;
import com.cyrano.android.fragment.MenuFragment;
import com.cyrano.android.fragment.PaymentFragment;
import com.cyrano.android.fragment.RecorderFragment;
import com.cyrano.android.fragment.RegisterFragment;
import com.cyrano.android.fragment.ResetPasswordFragment;
import com.cyrano.android.fragment.TranscriptionSettingsFragment;
import com.cyrano.android.fragment.UploadFilesFragment;
import com.cyrano.constants.EnumConstants;

public class FragmentController {

    /**
     * Convenience overload that passes an empty Bundle as the arguments.
     */
    public static MainFragment getFragment(FragmentActivity activity, EnumConstants.FRAGMENT fragmentType, boolean newInstance, boolean backToFirst) {
        return FragmentController.getFragment(activity, fragmentType, new Bundle(), newInstance, backToFirst);
    }

    /**
     * Returns the fragment tagged with fragmentType's name if the manager still holds one and
     * newInstance is false; otherwise it builds a fresh one. Example: if LOGIN is already held and
     * newInstance is false, the same LoginFragment comes back with its old arguments, and args is
     * ignored.
     */
    public static MainFragment getFragment(FragmentActivity activity, EnumConstants.FRAGMENT fragmentType, Bundle args, boolean newInstance, boolean backToFirst) {

        FragmentManager fm = activity.getSupportFragmentManager();

        MainFragment fragment = (MainFragment) fm.findFragmentByTag(fragmentType.toString());

        if (fragment == null || newInstance) {
            switch (fragmentType) {
                case MENU:
                    fragment = new MenuFragment();
                    break;
                case RECORDER:
                    fragment = new RecorderFragment();
                    break;
                case AUDIO_LIBRARY:
                    fragment = new AudioLibraryFragment();
                    break;
                case LOGIN:
                    fragment = new LoginFragment();
                    break;
                case REGISTER:
                    fragment = new RegisterFragment();
                    break;
                case RESET_PASSWORD:
                    fragment = new ResetPasswordFragment();
                    break;
                case UPLOAD_FILES:
                    fragment = new UploadFilesFragment();
                    break;
                case TRANSCRIPTION_SETTINGS:
                    fragment = new TranscriptionSettingsFragment();
                    break;
                case PAYMENT:
                    fragment = new PaymentFragment();
                    break;
                case COMPLETE:
                    fragment = new CompleteFragment();
                    // A COMPLETE screen is locked, so backFragment will not pop away from it.
                    fragment.setLocked(true);
                    break;
            }
            // Arguments are set only on a newly built fragment, before any manager holds it.
            fragment.setArguments(args);
        }

        // The back-to-first flag is set on reused and new fragments alike, and backFragment reads
        // it later.
        return fragment.setBackToFirst(backToFirst);

    }

    public static void changeFragment(ControllerActivity activity, int containerId, MainFragment fragment, EnumConstants.FRAGMENT fragmentType, boolean addToBackStack, boolean animate) {

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Custom animations apply only to operations added after the call, so they must be set
        // before replace.
        if (animate) {
            setAnimation(ft, fragment.getAnimationType());
        }
        // The tag is the type name that getFragment looks up. replace first removes whatever
        // fragments are in containerId.
        ft.replace(containerId, fragment, fragmentType.toString());
        // Without a back-stack entry, backFragment cannot undo this change.
        if (addToBackStack) {
            ft.addToBackStack(fragmentType.toString());
        }
        ft.commit();

    }

    /**
     * Targets R.id.mainFragment, the container that backFragment inspects.
     */
    public static void changeFragment(ControllerActivity activity, MainFragment fragment, EnumConstants.FRAGMENT fragmentType, boolean addToBackStack, boolean animate) {
        FragmentController.changeFragment(activity, R.id.mainFragment, fragment, fragmentType, addToBackStack, animate);
    }

    /**
     * Same as the overload above, with animation always on.
     */
    public static void changeFragment(ControllerActivity activity, MainFragment fragment, EnumConstants.FRAGMENT fragmentType, boolean addToBackStack) {
        FragmentController.changeFragment(activity, R.id.mainFragment, fragment, fragmentType, addToBackStack, true);
    }

    public static void removeFragment(ControllerActivity activity, MainFragment fragment) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Returns true when a back-stack entry existed and the current screen was not locked, meaning
     * the back press was handled here; false means nothing was popped. Example: with two entries,
     * an unlocked screen and backToFirst false, one entry is popped and the result is true.
     */
    public static boolean backFragment(ControllerActivity activity, boolean backToFirst) {

        FragmentManager fm = activity.getSupportFragmentManager();
        boolean popStack = fm.getBackStackEntryCount() > 0;

        if (popStack) {

            // The fragment in the main container is expected to be a MainFragment.
            MainFragment fragment = (MainFragment) fm.findFragmentById(R.id.mainFragment);

            if (fragment.isLocked()) {
                popStack = false;
            } else if (backToFirst || fragment.getBackToFirst()) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, which returns to the
                // state before the first back-stack entry was added.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                fm.popBackStackImmediate();
            }
        }

        return popStack;
    }

    public static void dismissDialog(ControllerActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(MainDialog.TAG);
        if (fragment != null) {
            DialogFragment dialog = (DialogFragment) fragment;
            // dismissAllowingStateLoss does not throw if the activity has already saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }

    private static void setAnimation(FragmentTransaction ft, EnumConstants.ANIMATION_TYPE animationType) {
        // The arguments are enter, exit, pop-enter and pop-exit. The pop pair mirrors the forward
        // pair, so going back plays the reverse direction. Other types keep the default
        // transition.
        switch (animationType) {
            case RIGHT_TO_LEFT:
                ft.setCustomAnimations(R.anim.enter_left, R.anim.exit_left, R.anim.enter_right, R.anim.exit_right);
                break;
            case LEFT_TO_RIGHT:
                ft.setCustomAnimations(R.anim.enter_right, R.anim.exit_right, R.anim.enter_left, R.anim.exit_left);
                break;
            default:
                break;
        }
    }
}
