package com.prilevel.androidtools.fragment;

import android.support.v4.app.Fragment;

import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.interfaces.ANIMATION_TYPE;
import com.prilevel.androidtools.interfaces.FRAGMENT;

/**
 * Base of the fragments that FragmentController shows. A subclass names itself through get() and
 * overrides the other answers where it differs from the defaults: not locked, slides in from the
 * right, does not consume back presses, not saved as the current fragment.
 */
public abstract class MainFragment extends Fragment {
    private boolean _backToFirst = false;

    /**
     * The name this fragment is shown under.
     */
    public abstract FRAGMENT get();

    /**
     * With true, going back from this fragment clears the whole back stack.
     */
    public MainFragment setBackToFirst(boolean backToFirst) {
        _backToFirst = backToFirst;
        return this;
    }

    public boolean isBackToFirst() {
        return _backToFirst;
    }

    /**
     * A locked fragment cannot be left with back.
     */
    public boolean isLocked() {
        return false;
    }

    public ANIMATION_TYPE getAnimationType() {
        return EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT;
    }

    /**
     * Returns true when the fragment handled the back press itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * With true, ControllerActivity saves get().ordinal() as the current fragment.
     */
    public boolean isSaveInstance() {
        return false;
    }
}
