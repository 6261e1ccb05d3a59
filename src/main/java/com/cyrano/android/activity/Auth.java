/*
 * Hosts the login or the registration fragment, chosen by the "isLoginMode" extra (login when
 * absent), under a custom action bar with title, progress bar and back button. The on-screen back
 * button and the hardware back key both go through close. That method asks FragmentController to
 * go back a fragment and finishes the activity, with a fade-and-slide exit, only when backFragment
 * returns false.
 */
package com.cyrano.android.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cyrano.R;
import com.cyrano.android.controller.FragmentController;
import com.cyrano.constants.EnumConstants;

public class Auth extends ControllerActivity {

    public class BtnClick implements View.OnClickListener {

        public void onClick(View view) {
            if (view.getId() == R.id.btnBack) {
                close();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.menu_top_default);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Hands the action bar views to ControllerActivity so its setTitle and progress methods
        // reach them.
        setTextTitle(findViewById(R.id.textTitle));
        setProgressBar(findViewById(R.id.progressBar));
        _btnBack = findViewById(R.id.btnBack);
        _btnBack.setOnClickListener(new BtnClick());

        Intent intent = getIntent();
        if (intent.getBooleanExtra("isLoginMode", true)) {
            FragmentController.changeFragment(this,
                    FragmentController.getFragment(this, EnumConstants.FRAGMENT.LOGIN, true, false),
                    EnumConstants.FRAGMENT.LOGIN, false, false);
        } else {
            FragmentController.changeFragment(this,
                    FragmentController.getFragment(this, EnumConstants.FRAGMENT.REGISTER, true, false),
                    EnumConstants.FRAGMENT.REGISTER, false, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of back is consumed; every other key returns false without reaching
        // super.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            close();
            return true;
        }

        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so this exit animation replaces the default one.
        overridePendingTransition(R.anim.enter_fade_in, R.anim.exit_right);
    }

    private void close() {
        if (!FragmentController.backFragment(this, false)) {
            finish();
        }
    }
}
