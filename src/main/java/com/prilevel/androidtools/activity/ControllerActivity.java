/*
 * Base activity that connects the shared FragmentController, a navigation drawer and an optional
 * progress bar. Before attaching its context it swaps in the localized context from Functions, and
 * it checks Google Play services on every resume. It saves the current fragment's identity on
 * state save, and it forwards activity results and permission results to the support-manager
 * fragments. Subclasses must assign _mainLayout and _menuFrame before calling menuToggle; the menu
 * list, adapter and toggle are only held here for subclasses and callers to share.
 */
package com.prilevel.androidtools.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.prilevel.androidtools.adapter.MainMenuAdapter;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.holder.MenuItemHolder;
import com.prilevel.androidtools.tools.Functions;

import java.util.ArrayList;

public class ControllerActivity extends AppCompatActivity {
    /**
     * Bundle key under which onSaveInstanceState stores the ordinal of the current fragment's
     * identifier.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";

    /**
     * Read once when the activity is constructed, so FragmentController.setInstance must already
     * have run; otherwise onSaveInstanceState dereferences null.
     */
    protected FragmentController _fragmentController = FragmentController.getInstance();
    protected DrawerLayout _mainLayout;
    protected FrameLayout _menuFrame;
    protected ActionBarDrawerToggle _menuToggle;
    protected ArrayList<MenuItemHolder> _menuList = new ArrayList<>();
    protected MainMenuAdapter _menuAdapter;
    private ProgressBar _progressBar;
    /**
     * Cleared in onStop before the superclass call; isActive reports its current value.
     */
    protected boolean _isActive = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context from changeLanguage is handed to the superclass, so resources this activity
        // resolves use the language that context carries.
        super.attachBaseContext(Functions.getInstance().changeLanguage(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on first creation, so the check repeats after the user
        // returns from another app.
        Functions.getInstance().checkGooglePlayService(this);
    }

    @Override
    protected void onStop() {
        _isActive = false;
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Looks in R.id.mainFragment through the shared controller. It may be null when no
        // MainFragment is shown, and only fragments that opt in through isSaveInstance are
        // recorded.
        MainFragment fragment = _fragmentController.getFragment(this);
        if (fragment != null && fragment.isSaveInstance()) {
            // Stores an ordinal rather than a name, so the saved value points to a different
            // fragment if the constants of that enum are reordered.
            outState.putInt(CURRENT_FRAGMENT, fragment.get().ordinal());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass handling so that fragments of the support manager also receive
        // the result, through Functions.
        Functions.getInstance().onActivityResultToFragments(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Functions.getInstance().onRequestPermissionsResultToFragments(getSupportFragmentManager(), requestCode, permissions, grantResults);
    }

    public boolean isActive() {
        return _isActive;
    }

    public void setProgressBar(ProgressBar progressBar) {
        _progressBar = progressBar;
    }

    /**
     * Uses the bar registered with setProgressBar; with none registered, this call and
     * stopProgress do nothing.
     */
    public void startProgress() {
        startProgress(_progressBar);
    }

    public void stopProgress() {
        stopProgress(_progressBar);
    }

    /**
     * Reads visibility right away, while start and stop are posted to the UI thread, so a call
     * made off that thread just after startProgress can still return false.
     */
    public boolean isVisibleProgress() {
        return isVisibleProgress(_progressBar);
    }

    private void startProgress(final ProgressBar progressBar) {
        if (progressBar == null) return;
        // Posting to the UI thread lets background threads call startProgress; on the UI thread
        // itself runOnUiThread runs the change at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopProgress(final ProgressBar progressBar) {
        if (progressBar == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE rather than GONE keeps the bar's layout space, so the surrounding
                // views do not shift when progress stops.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private boolean isVisibleProgress(ProgressBar progressBar) {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true only when the drawer was open and has now been closed. With onlyClose true a
     * closed drawer stays closed, and when the drawer is opened the result is still false.
     */
    public boolean menuToggle(boolean onlyClose){
        if(_mainLayout.isDrawerOpen(_menuFrame)){
            _mainLayout.closeDrawer(_menuFrame);
            return true;
        } else {
            if(!onlyClose) _mainLayout.openDrawer(_menuFrame);
        }
        return false;
    }

    public ActionBarDrawerToggle getMenuToggle() {
        return _menuToggle;
    }

    public ArrayList<MenuItemHolder> getMenuList() {
        return _menuList;
    }

    public MainMenuAdapter getMenuAdapter() {
        return _menuAdapter;
    }
}
