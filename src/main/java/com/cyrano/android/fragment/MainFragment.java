package com.cyrano.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.dialog.MainDialog;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.UserHolder;
import com.cyrano.android.interfaces.OnSubmitClickListener;
import com.cyrano.constants.EnumConstants;

/**
 * Main fragment to manage all sub fragments of main Activity. Consist of main functions
 */
public class MainFragment extends Fragment {
    /**
     * Set in onCreate. Every method that uses it needs onCreate to have run, and the host must be
     * a ControllerActivity.
     */
    private ControllerActivity _controllerActivity;

    /**
     * Holds the inflated view across view recreations, so subclasses inflate only when it is null.
     */
    protected View _main = null;
    private EnumConstants.ANIMATION_TYPE _animationType = EnumConstants.ANIMATION_TYPE.RIGHT_TO_LEFT;
    private boolean _backToFirst = false;

    private boolean _isLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast throws if the fragment is attached to any other activity type.
        _controllerActivity = (ControllerActivity) getActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any progress shown by the activity is stopped whenever this fragment stops.
        _controllerActivity.stopProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to child fragments, which would not receive them otherwise.
        Functions.onActivityResultToFragments(getChildFragmentManager(), requestCode, resultCode, data);
    }

    public void setTitle(String text) {
        _controllerActivity.setTitle(text);
    }

    public void setTitle(int id) {
        _controllerActivity.setTitle(id);
    }

    public ControllerActivity getControllerActivity() {
        return _controllerActivity;
    }

    /**
     * Method to get user.
     *
     * @return user saved into parent activity
     */
    public UserHolder getUser() {
        return _controllerActivity.getCurrentUser();
    }

    /**
     * Method to define if application should returns to first non dialog fragment.
     *
     * @return boolean parameter
     */
    public boolean getBackToFirst() {
        return _backToFirst;
    }

    /**
     * Method to get DropBox api linked with parent activity
     *
     * @return DropBoxAPI
     */
    public DropboxAPI<AndroidAuthSession> getDBApi() {
        return _controllerActivity.getDBApi();
    }

    /**
     * Method to set BackToFirst in order to return to first non dialog fragment
     *
     * @param backToFirst value determined if show or not
     * @return MainFragment based on call
     */
    public MainFragment setBackToFirst(boolean backToFirst) {
        // Setters return this so they can be chained when a fragment is built.
        this._backToFirst = backToFirst;
        return this;
    }

    /**
     * Method to get fragment animation type
     *
     * @return EnumConstants.ANIMATION_TYPE
     * @see EnumConstants.ANIMATION_TYPE to see all possible enums
     */
    public EnumConstants.ANIMATION_TYPE getAnimationType() {
        return _animationType;
    }

    /**
     * Method to set fragment animation type
     *
     * @param animationType choose animation which will be set to Fragment manager
     * @return MainFragment based on call
     * @see EnumConstants.ANIMATION_TYPE to see all possible enums
     */
    public MainFragment setAnimationType(EnumConstants.ANIMATION_TYPE animationType) {
        this._animationType = animationType;
        return this;
    }

    /**
     * Function to find out if current fragment is locked or no
     *
     * @return true if fragment is locked
     */
    public boolean isLocked() {
        return _isLocked;
    }

    /**
     * Function to lock fragment - keep it saved as previous
     *
     * @param _isLocked lock current fragment
     * @return MainFragment object
     */
    public MainFragment setLocked(boolean _isLocked) {
        this._isLocked = _isLocked;
        return this;
    }

    /**
     * Function to set all DB users inactive
     */
    public void setUsersInactive() {
        _controllerActivity.setUsersInactive();
    }

    /**
     * Function to set the last clickListener on Submit button.
     *
     * @param onSubmitClickListener submit listener
     */
    public void setOnSubmitClickListener(OnSubmitClickListener onSubmitClickListener) {
        _controllerActivity.setOnSubmitClickListener(onSubmitClickListener);
    }

    /**
     * Method to return last dialog fragment. The last created or visible one fragment.
     *
     * @return MainDialog based on success
     * @see MainDialog class
     */
    public MainDialog getDialog() {
        // Only one fragment is looked up, by the tag "dialog". It must be a MainDialog or the cast
        // throws; null when none is attached.
        Fragment fragment = _controllerActivity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            return (MainDialog) fragment;
        } else {
            return null;
        }
    }
}
