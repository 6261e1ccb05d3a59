/*
 * Shared sign-in logic for fragments that log a user in by Facebook, by Google account or by
 * username and password typed into fields a subclass binds. Each path fills the activity's current
 * user from getUser() and sends a login request through HttpHelper with a LoginAnswer. A
 * successful answer calls doLogin, which saves the session and user to the database and finishes
 * the activity, returning the user. The Google path runs Play services check, optional account
 * picker, a background token task and, if consent is needed, a retry from onActivityResult. A
 * subclass must run this onCreateView before Facebook results reach _callbackManager.
 */
package com.cyrano.android.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prilevel.androidtools.network.HttpHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cyrano.ErrorCodes;
import com.cyrano.R;
import com.cyrano.StaticVariables;
import com.cyrano.android.activity.ControllerActivity;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.AnswerHolder;
import com.cyrano.android.task.AsyncTaskExecutionHelper;
import com.cyrano.api.request.LoginFacebookRequest;
import com.cyrano.api.request.LoginGooglePlusRequest;
import com.cyrano.constants.EnumConstants;
import com.cyrano.db.MainDBAdapter;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Class created to manage authorize fragment. Sign In with default Username\Password or Facebook Account or Google+
 */
public class AuthorizeFragment extends MainFragment {

    /**
     * Assigned by the subclass from its layout; BtnClick routes the Facebook and Google ids to
     * their login paths.
     */
    Button _btnFacebook;
    Button _btnGooglePlus;
    Button _btnRegister;

    /**
     * Read by isAuthAvailable, so a subclass must bind both before its login button can be
     * pressed.
     */
    EditText _editUsername;
    EditText _editPassword;

    /**
     * The single progress dialog for all login paths; null means none is showing, which lets
     * startLoginProgress create one and stopLoginProgress reset the field.
     */
    private ProgressDialog _loginProgress = null;

    /**
     * Read permissions asked for by onClickFB.
     */
    private List<String> _permissions = Arrays.asList("public_profile", "email");
    /**
     * Created in onCreateView; onActivityResult hands it every request code that is not one of the
     * two Google codes.
     */
    private CallbackManager _callbackManager;

    // FB callback
    private FacebookCallback<LoginResult> _fbStatusCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The id and token come from the SDK's current token and are stored on the shared user
            // before the server request, which sends that token.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            getUser().setFBId(accessToken.getUserId());
            getUser().setAccessToken(accessToken.getToken());
            HttpHelper.getInstance().call(getControllerActivity(), new LoginFacebookRequest(getUser().getAccessToken()),
                    new LoginAnswer(getControllerActivity()));
        }

        // The Facebook path starts no progress dialog, so a cancel has nothing to dismiss.
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
            // On an authorization error with a current token still present, the SDK login is
            // cleared before the error toast.
            if (e instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
            Toast.makeText(getActivity(), R.string.error_facebook_login, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses call this only while _main is null, so the callback is registered once per
        // fragment instance.
        _callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(_callbackManager, _fbStatusCallback);
        return _main;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are enum ordinals, so these two branches match only activities started
        // with those same ordinals.
        if (requestCode == EnumConstants.ACTIVITY_REQUEST_CODE.REQUEST_CODE_PICK_ACCOUNT.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked account name becomes the email, so getUsername now skips the picker
                // and starts the token task.
                getUser().setEmail(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                getUsername();
            }
        } else if (requestCode == EnumConstants.ACTIVITY_REQUEST_CODE.GOOGLE_SIGN_IN_REQUIRED.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                // Consent was granted, so the token fetch is retried with the same email; on a
                // cancel the dialog left by the first task is dismissed.
                AsyncTaskExecutionHelper.executeParallel(new RetrieveTokenTask(), getUser().getEmail());
            } else {
                stopLoginProgress();
            }
        } else {
            _callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    void startLoginProgress() {
        // Guards against stacking dialogs when a second login step starts while one is still
        // showing.
        if (_loginProgress == null) {
            _loginProgress = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.please_wait), true);
        }
    }

    private void stopLoginProgress() {
        if (_loginProgress != null && _loginProgress.isShowing()) {
            _loginProgress.dismiss();
            // Reset so the next startLoginProgress creates a new dialog.
            _loginProgress = null;
        }
    }

    boolean isAuthAvailable() {
        // Either field empty gives a toast and false; otherwise the username text is stored as the
        // user's email and the password alongside it.
        if (Functions.isEmpty(_editUsername) || Functions.isEmpty(_editPassword)) {

            Toast.makeText(getActivity(), R.string.msg_enter_username_password, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            Functions.hideKeyboard(requireActivity());
            getUser().setEmail(_editUsername.getText().toString());
            getUser().setPassword(_editPassword.getText().toString());
            return true;
        }
    }

    /**
     * Only the Facebook and Google ids are handled; subclasses add their own ids and pass other
     * views here.
     */
    public class BtnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnFacebook:
                    onClickFB();
                    break;
                case R.id.btnGooglePlus:
                    onClickGoogle();
                    break;
                default:
                    break;
            }
        }
    }

    private void pickUserAccount() {
        String[] accountTypes = new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE};
        // Limited to Google accounts; the true argument asks the picker to prompt even when only
        // one account exists.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, true, null, null, null, null);
        startActivityForResult(intent, EnumConstants.ACTIVITY_REQUEST_CODE.REQUEST_CODE_PICK_ACCOUNT.ordinal());
    }

    private void getUsername() {
        // A null or empty email opens the picker; otherwise the stored email is reused and no
        // picker is shown.
        if (getUser().getEmail() == null || getUser().getEmail().length() == 0) {
            pickUserAccount();
        } else {
            AsyncTaskExecutionHelper.executeParallel(new RetrieveTokenTask(), getUser().getEmail());
        }
    }

    private void onClickFB() {
        LoginManager.getInstance().logInWithReadPermissions(this, _permissions);
    }

    private void onClickGoogle() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        // Without working Play services, a user-resolvable error shows the Play services dialog
        // and any other error shows a toast.
        if (result == ConnectionResult.SUCCESS) {
            getUsername();
        } else {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result, 0).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_google_login, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Method to create user in DB or update if user already exists
     */
    private void createUser() {
        MainDBAdapter dbAdapter = new MainDBAdapter(getActivity());
        dbAdapter.open();
        // An update count of 0 means no existing row matched, so the user is inserted instead.
        if (dbAdapter.updateUser(getUser(), true) == 0) {
            dbAdapter.createUser(getUser());
        }
        dbAdapter.close();
    }

    private class RetrieveTokenTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String accountName = params[0];
            // A single scope string: the "oauth2:" prefix followed by space-separated scopes.
            String scopes = "oauth2: email profile https://www.googleapis.com/auth/plus.me";
            String token;
            String gId;
            // Both slots stay null when any exception is caught, which onPostExecute treats as
            // failure.
            String[] vars = new String[2];
            try {
                token = GoogleAuthUtil.getToken(requireContext(), accountName, scopes);
                gId = GoogleAuthUtil.getAccountId(requireContext(), accountName);
                vars[0] = token;
                vars[1] = gId;
            } catch (UserRecoverableAuthException userAuthEx) {
                // Opens the consent screen; onActivityResult restarts this task once the user
                // accepts.
                startActivityForResult(userAuthEx.getIntent(), EnumConstants.ACTIVITY_REQUEST_CODE.GOOGLE_SIGN_IN_REQUIRED.ordinal());
            } catch (IOException ignored) {
            } catch (GoogleAuthException ignored) {
            }
            return vars;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the dialog shows while the
            // token is fetched.
            startLoginProgress();
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Needs both the token and the account id; otherwise the dialog is dismissed and no
            // request is sent.
            if (result[0] != null && result[1] != null) {
                getUser().setGId(result[1]);
                getUser().setAccessToken(result[0]);
                HttpHelper.getInstance().call(getControllerActivity(), new LoginGooglePlusRequest(getUser().getAccessToken()),
                        new LoginAnswer(getControllerActivity()));
            } else {
                stopLoginProgress();
            }
        }
    }

    /**
     * Shared by the Facebook, Google and password paths; the base class handles the answer first,
     * then doLogin finishes the login.
     */
    class LoginAnswer extends com.cyrano.api.answer.LoginAnswer {

        LoginAnswer(ControllerActivity controllerActivity) {
            super(controllerActivity);
        }

        @Override
        public void onSuccess(AnswerHolder answerHolder) {
            super.onSuccess(answerHolder);
            doLogin(answerHolder);
        }
    }

    /**
     * Method to stop Login Progress and, on successful login, set all users inactive, save user to DB
     * and return it to the calling activity
     */
    void doLogin(AnswerHolder answerHolder) {
        // Dismissed for every status; on an error status only the dialog closes and the fragment
        // stays open.
        stopLoginProgress();
        if (answerHolder.getStatus() == ErrorCodes.NO_ERROR) {
            // The session is taken from the first tag of the answer.
            getUser().setSession(answerHolder.getTag()[0].toString());
            // All stored users are marked inactive before this user is updated or inserted.
            setUsersInactive();
            createUser();
            getControllerActivity().setUser(null);
            SharedPreferences preferences = requireActivity().getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE);
            // Key is per user, e.g. id 5 reads "lastTranscription5"; 0 when absent.
            StaticVariables.setLastTranscription(preferences.getLong("lastTranscription" + getUser().getId(), 0));
            Intent data = new Intent();
            // The calling activity receives the user under the "user" extra with RESULT_OK.
            data.putExtra("user", getUser());
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
}
