package com.prilevel.androidtools.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.activity.ControllerActivity;
import com.prilevel.androidtools.constants.EnumConstants;
import com.prilevel.androidtools.controller.DialogFragmentController;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.controller.OAuthController;
import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.ANIMATION_TYPE;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;
import com.prilevel.androidtools.interfaces.FRAGMENT;
import com.prilevel.androidtools.interfaces.HttpRequest;
import com.prilevel.androidtools.interfaces.NOTIFICATION_CHANNEL;
import com.prilevel.androidtools.interfaces.oauth.OAuthAuthorize;
import com.prilevel.androidtools.interfaces.oauth.OAuthRequest;
import com.prilevel.androidtools.interfaces.oauth.OAuthToken;
import com.prilevel.androidtools.network.OAuthHelper;
import com.prilevel.androidtools.oauth2.Token;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * A caller of com.prilevel.androidtools: the concrete parts it hands to the library's abstract
 * classes. An app sets FragmentController, OAuthController and NotificationController in its
 * Application.onCreate; this example sets the FragmentController when ExampleActivity loads.
 */
public final class Example {
    public static final String CLIENT_ID = "example-app";
    public static final String CLIENT_SECRET = "example-secret";

    private Example() {}

    /** The screens; the name is each fragment's tag and back-stack name. */
    public enum Screen implements FRAGMENT { HOME, SETTINGS, HELP, RECEIPT }

    public static class Screens extends FragmentController {
        @Override
        protected MainFragment getFragment(FRAGMENT fragment) {
            switch ((Screen) fragment) {
                case SETTINGS: return new SettingsFragment();
                case HELP: return new HelpFragment();
                case RECEIPT: return new ReceiptFragment();
                default: return new HomeFragment();
            }
        }
    }

    /** Shows its name, then the last activity or permission result that it was passed. */
    public abstract static class ScreenFragment extends MainFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(getActivity());
            text.setText(get().toString());
            return text;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ((TextView) getView()).setText(requestCode + ": " + (resultCode == Activity.RESULT_OK ? data.getDataString() : "canceled"));
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ((TextView) getView()).setText(permissions[0] + (grantResults[0] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }

    public static class HomeFragment extends ScreenFragment {
        @Override public FRAGMENT get() { return Screen.HOME; }
    }

    /** Slides in from the left, and stays the current screen when the activity is recreated. */
    public static class SettingsFragment extends ScreenFragment {
        @Override public FRAGMENT get() { return Screen.SETTINGS; }
        @Override public ANIMATION_TYPE getAnimationType() { return EnumConstants.ANIMATION_TYPE.LEFT_TO_RIGHT; }
        @Override public boolean isSaveInstance() { return true; }
    }

    public static class HelpFragment extends ScreenFragment {
        @Override public FRAGMENT get() { return Screen.HELP; }
    }

    /** After an order: locked, so back does not leave it but closes the activity. */
    public static class ReceiptFragment extends ScreenFragment {
        @Override public FRAGMENT get() { return Screen.RECEIPT; }
        @Override public boolean isLocked() { return true; }
    }

    public enum Dialog implements DIALOG_MODE { MESSAGE }

    public static class MessageParams extends DialogParamsHolder {
        final String text;

        public MessageParams(String text) {
            super(Dialog.MESSAGE);
            this.text = text;
        }
    }

    /** Shows the dialog of the params' mode: new Dialogs(params, fragmentManager).show(). */
    public static class Dialogs extends DialogFragmentController {
        public Dialogs(DialogParamsHolder params, FragmentManager fragmentManager) {
            super(params, fragmentManager);
        }

        @Override protected MainDialog getMainDialog() { return new MessageDialog(); }

        @Override
        protected DialogFragment getDialog(DIALOG_MODE mode, DialogParamsHolder holder) {
            return build(MessageDialog.class, holder);
        }
    }

    public static class MessageDialog extends MainDialog {
        @Override
        public android.app.Dialog onCreateDialog(Bundle state) {
            // Params live in memory only: a dialog that the system recreated has none.
            String text = _dialogParams instanceof MessageParams ? ((MessageParams) _dialogParams).text : "";
            return new AlertDialog.Builder(getActivity()).setMessage(text).setPositiveButton(android.R.string.ok, null).create();
        }
    }

    public enum Channel implements NOTIFICATION_CHANNEL {
        UPLOADS(R.string.title_upload_service, NotificationCompat.PRIORITY_LOW, 0),
        TRANSCRIPTIONS(R.string.title_transcriptions, NotificationCompat.PRIORITY_HIGH, R.raw.ping);

        private final int _titleResId, _priority, _sound;

        Channel(int titleResId, int priority, int sound) {
            _titleResId = titleResId;
            _priority = priority;
            _sound = sound;
        }

        @Override public int getTitleResId() { return _titleResId; }
        @Override public int getPriority() { return _priority; }
        @Override public int getSound() { return _sound; }
    }

    /** Signs in with a password at the token endpoint, and refreshes the token there. */
    public static class Tokens extends OAuthController {
        private final String _url;

        public Tokens(Context ctx, String tokenUrl) {
            super(ctx, new OAuthHelper());
            _url = tokenUrl;
        }

        @Override
        protected OAuthRequest getAccessTokenRequest(String login, String password) {
            return new SignIn(_url, login, password);
        }

        @Override
        protected OAuthRequest getRefreshAccessTokenRequest(Token token) {
            return new Refresh(_url, token);
        }
    }

    /** This app's client credentials, and what a password grant or a refresh sends. */
    public static class TokenRequest implements OAuthRequest {
        private final String _url, _username, _password;
        private final Token _token;

        TokenRequest(String url, String username, String password, Token token) {
            _url = url;
            _username = username;
            _password = password;
            _token = token;
        }

        @Override public String getClientId() { return CLIENT_ID; }
        @Override public String getClientSecret() { return CLIENT_SECRET; }
        @Override public String getUrl() { return _url; }
        @Override public String getScope() { return null; }
        @Override public String getGrantType() { return null; }
        @Override public Map<String, String> getParameters() { return null; }
        @Override public Headers getHeaders() { return null; }
        public String getUsername() { return _username; }
        public String getPassword() { return _password; }
        public Token getToken() { return _token; }
    }

    public static class SignIn extends TokenRequest implements OAuthAuthorize {
        SignIn(String url, String username, String password) { super(url, username, password, null); }
    }

    public static class Refresh extends TokenRequest implements OAuthToken {
        Refresh(String url, Token token) { super(url, null, null, token); }
    }

    /** A call to the app's API with the current access token; a body makes it a POST. */
    public static class ApiRequest implements HttpRequest, OAuthToken {
        private final String _url;
        private final RequestBody _body;

        public ApiRequest(String url, RequestBody body) {
            _url = url;
            _body = body;
        }

        @Override public String getUrl() { return _url; }
        @Override public METHOD getMethod() { return _body == null ? METHOD.GET : METHOD.POST; }
        @Override public Headers getHeaders() { return new Headers.Builder().build(); }
        @Override public RequestBody getRequest() { return _body; }
        // Read at each try, so the retry after a refresh carries the new token.
        @Override public Token getToken() { return OAuthController.getInstance().getToken(); }
    }

    /** The screens with a drawer menu beside them, and a progress bar in the action bar. */
    public static class ExampleActivity extends ControllerActivity {
        static {
            FragmentController.setInstance(new Screens());
        }

        @Override
        protected void onCreate(Bundle state) {
            // A ControllerActivity is an AppCompatActivity: its theme is an AppCompat one.
            setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
            super.onCreate(state);
            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setVisibility(View.INVISIBLE);
            setProgressBar(progressBar);
            getSupportActionBar().setCustomView(progressBar);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            FrameLayout screens = new FrameLayout(this);
            screens.setId(R.id.mainFragment);
            _menuFrame = new FrameLayout(this);
            _menuFrame.setBackgroundColor(Color.WHITE);
            _mainLayout = new DrawerLayout(this);
            _mainLayout.addView(screens);
            _mainLayout.addView(_menuFrame, new DrawerLayout.LayoutParams(240, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
            setContentView(_mainLayout);
            if (state == null) {
                show(Screen.HOME, false, false);
            } else if (!state.containsKey(CURRENT_FRAGMENT)) {
                // The fragment manager brought the screens back; one that is not kept
                // (isSaveInstance) gives way to the first screen.
                _fragmentController.backFragment(this, true);
            }
        }

        public void show(Screen screen, boolean addToBackStack, boolean backToFirst) {
            _fragmentController.changeFragment(this, _fragmentController.getFragment(this, screen, false, backToFirst), screen, addToBackStack);
        }

        @Override
        public void onBackPressed() {
            // The drawer closes first, then the screen may take the press, then the back stack;
            // on the first screen or a locked one, back closes the activity.
            if (!menuToggle(true) && !_fragmentController.isFragmentBackPressed(this) && !_fragmentController.backFragment(this, false)) {
                finish();
            }
        }
    }
}
