/*
 * Holds the app-wide FragmentController set through setInstance. It finds or creates MainFragment
 * instances by their FRAGMENT identifier, and it swaps, removes, refreshes and pops them in a
 * container, which is R.id.mainFragment by default. Fragments are tagged with FRAGMENT.toString(),
 * so the lookup in getFragment and the replace in changeFragment must use the same identifier for
 * an existing fragment to be reused. Animation choice comes from the fragment's ANIMATION_TYPE,
 * matched by name. Dialog lookup and dismissal use the tag "dialog", the same tag
 * DialogFragmentController uses.
 */
package com.prilevel.androidtools.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.interfaces.ANIMATION_TYPE;
import com.prilevel.androidtools.interfaces.FRAGMENT;

public abstract class FragmentController {
    /**
     * Per-instance monitor; only dismissDialog synchronizes on it.
     */
    private final Object _lock = new Object[0];
    private static FragmentController _instance;

    public static FragmentController getInstance() {
        return _instance;
    }

    public static void setInstance(FragmentController instance) {
        _instance = instance;
    }

    /**
     * Subclass factory that returns a new fragment for an identifier; it is called only when no
     * reusable instance is found or reuse is refused.
     */
    protected abstract MainFragment getFragment(FRAGMENT fragment);

    public MainFragment getFragment(FragmentActivity activity, FRAGMENT fragment, boolean isForce, boolean backToFirst) {
        return getFragment(activity, fragment, new Bundle(), isForce, backToFirst);
    }

    public MainFragment getFragment(FragmentActivity activity, FRAGMENT fragment, Bundle args, boolean isForce, boolean backToFirst) {
        // A fragment already in the manager is reused with its old arguments; args are applied
        // only to a newly built instance, which is made when none exists or isForce is true.
        MainFragment mainFragment = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(fragment.toString());
        if(mainFragment == null || isForce) {
            mainFragment = getFragment(fragment);
            mainFragment.setArguments(args);
        }
        // The back-to-first flag is written on both reused and new instances, so the latest
        // caller's value wins.
        return mainFragment.setBackToFirst(backToFirst);
    }

    public void changeFragment(FragmentActivity activity, int containerId, MainFragment fragment, FRAGMENT name, boolean addToBackStack, boolean isUseAnim) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Animations must be set before replace for this transaction to use them.
        if(isUseAnim) setAnimation(ft, fragment.getAnimationType());
        ft.replace(containerId, fragment, name.toString());
        // The back-stack entry is named like the tag, so popBackStack by that name can return to
        // it.
        if(addToBackStack) ft.addToBackStack(name.toString());
        // Allows the swap after the activity has saved its state instead of throwing, at the cost
        // that the change may be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void changeFragment(FragmentActivity activity, MainFragment fragment, FRAGMENT name, boolean addToBackStack, boolean isUseAnim) {
        changeFragment(activity, R.id.mainFragment, fragment, name, addToBackStack, isUseAnim);
    }

    public void changeFragment(FragmentActivity activity, MainFragment fragment, FRAGMENT name, boolean addToBackStack) {
        // Same as the overload above, with animation always on.
        changeFragment(activity, R.id.mainFragment, fragment, name, addToBackStack, true);
    }

    public void removeFragment(FragmentActivity activity, MainFragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Plays the fragment's exit animation on its view and only removes the fragment in
     * onAnimationEnd. Without a view, or with a type that has no exit animation, it removes the
     * fragment at once. The removal itself carries no transaction animation, so the animation is
     * not played twice.
     */
    public void removeFragmentWithAnim(final FragmentActivity activity, final MainFragment fragment) {
        Animation exitAnimation = getAnimation(activity, fragment.getAnimationType());
        if (exitAnimation != null && fragment.getView() != null) {
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeFragment(activity, fragment);
                }
            });
            fragment.getView().startAnimation(exitAnimation);
        } else {
            removeFragment(activity, fragment);
        }
    }

    public void refreshFragment(FragmentActivity activity, MainFragment fragment) {
        // Detaching and re-attaching rebuilds the fragment's view. This uses commit, not
        // commitAllowingStateLoss, so it must be called before the activity saves its state, or
        // the manager throws IllegalStateException.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
    }

    /**
     * Pops only when the back stack is not empty. For example, with three entries and an unlocked
     * current fragment, backToFirst or the fragment's own flag pops all three inclusively, and
     * otherwise one is popped. A locked fragment pops nothing and returns false.
     */
    public boolean backFragment(FragmentActivity activity, int containerId, boolean backToFirst) {
        boolean back = false;
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) back = true;
        if (back) {
            MainFragment current = (MainFragment) manager.findFragmentById(containerId);
            if (current != null) {
                if (current.isLocked()) {
                    back = false;
                } else {
                    if (backToFirst || current.isBackToFirst()) {
                        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving what
                        // was shown before the first addToBackStack.
                        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        manager.popBackStackImmediate();
                    }
                    back = true;
                }
            }
        }
        return back;
    }

    public boolean backFragment(FragmentActivity activity, boolean backToFirst) {
        return backFragment(activity, R.id.mainFragment, backToFirst);
    }

    public MainFragment getFragment(FragmentActivity activity, int containerId) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    public MainFragment getFragment(FragmentActivity activity) {
        return getFragment(activity, R.id.mainFragment);
    }

    /**
     * With no MainFragment in the container this reports false; otherwise the fragment's
     * onBackPressed decides.
     */
    public boolean isFragmentBackPressed(FragmentActivity activity) {
        MainFragment fragment = getFragment(activity);
        if(fragment == null) return false;
        return fragment.onBackPressed();
    }

    public DialogFragment getDialog(FragmentManager mngr) {
        return (DialogFragment) mngr.findFragmentByTag("dialog");
    }

    public void dismissDialog(FragmentManager mngr) {
        // Serializes dismissals on this instance. dismissAllowingStateLoss avoids an exception
        // when state is already saved.
        synchronized (_lock) {
            DialogFragment dialog = getDialog(mngr);
            if (dialog != null) dialog.dismissAllowingStateLoss();
        }
    }

    protected void setAnimation(FragmentTransaction ft, ANIMATION_TYPE type) {
        // Types are compared by name against EnumConstants.ANIMATION_TYPE, so any ANIMATION_TYPE
        // with a matching name is accepted, and other names leave the default transitions.
        String name = type.name();
        if(name.equals(EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT.name()))
            ft.setCustomAnimations(R.anim.enter_left, R.anim.exit_left, R.anim.enter_right, R.anim.exit_right);
        else if(name.equals(EnumConstants.ANIMATION_TYPE.LEFT_TO_RIGHT.name()))
            ft.setCustomAnimations(R.anim.enter_right, R.anim.exit_right, R.anim.enter_left, R.anim.exit_left);
        else if(name.equals(EnumConstants.ANIMATION_TYPE.TOP_TO_BOTTOM.name()))
            ft.setCustomAnimations(R.anim.enter_top,R.anim.exit_top);
    }

    /**
     * Returns the same exit resource that setAnimation uses for each type; null for any other name
     * makes removeFragmentWithAnim remove the fragment without animation.
     */
    protected Animation getAnimation(Context ctx, ANIMATION_TYPE type) {
        String name = type.name();
        if(name.equals(EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT.name())) return AnimationUtils.loadAnimation(ctx, R.anim.exit_left);
        if(name.equals(EnumConstants.ANIMATION_TYPE.LEFT_TO_RIGHT.name())) return AnimationUtils.loadAnimation(ctx, R.anim.exit_right);
        if(name.equals(EnumConstants.ANIMATION_TYPE.TOP_TO_BOTTOM.name())) return AnimationUtils.loadAnimation(ctx, R.anim.exit_top);
        return null;
    }
}
