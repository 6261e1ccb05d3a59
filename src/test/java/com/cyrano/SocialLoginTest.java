/*
 * Runs Main and Auth against a local CyranoServer that is started before each test and stopped
 * after it. Auth is opened from the menu's fourth entry. Each sign-in round clicks a provider
 * button, waits for the activity Auth starts, and answers it with receiveResult using a chosen
 * result code and extras. loggedIn() hands Auth's result back to Main and checks that the server
 * accepts the new session, and logOut() returns the menu to its logged-out state.
 */
package com.cyrano;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;

import com.cyrano.android.activity.Auth;
import com.cyrano.android.activity.Main;
import com.cyrano.server.CyranoServer;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with Facebook and with Google, then out, from Main's menu. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private CyranoServer server;
    private Main main;
    private Intent authIntent;
    private Auth auth;

    @Before
    public void start() {
        Host.grantPermissions();
        server = Host.startServer();
        main = Robolectric.buildActivity(Main.class).setup().get();
        // The menu is filled asynchronously, so the test waits for it before clicking an item.
        Host.waitUntil(() -> menu().getCount() > 0);
        // Position 3 holds the login item while logged out; after login the same position holds
        // logout.
        menu().performItemClick(null, 3, R.id.menuItemLogin);
        // The intent is kept so that loggedIn can deliver Auth's result to Main as the reply to
        // it.
        authIntent = shadowOf(main).getNextStartedActivity();
        auth = Robolectric.buildActivity(Auth.class, authIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void facebook() throws Exception {
        // A cancelled sign-in: the app's onCancel does nothing, so no toast and no session.
        click(R.id.btnFacebook);
        Intent signIn = Host.waitForNextActivity(auth);
        assertEquals(LoginManager.ACTION_LOGIN, signIn.getAction());
        // With no data, the result is a plain cancel.
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());

        click(R.id.btnFacebook);
        signIn = Host.waitForNextActivity(auth);
        // A cancel that carries an error shows the Facebook error toast and leaves Auth open.
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        assertEquals(auth.getString(R.string.error_facebook_login), ShadowToast.getTextOfLatestToast());
        assertNull(AccessToken.getCurrentAccessToken());
        // Auth keeps running after the error, so the next click starts a fresh sign-in.
        assertFalse(auth.isFinishing());

        click(R.id.btnFacebook);
        signIn = Host.waitForNextActivity(auth);
        shadowOf(auth).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "1001"));
        loggedIn();
        assertEquals("1001", main.getCurrentUser().getFBId());

        logOut();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void google() throws Exception {
        // Without Google Play services the button offers them (a dialog) and opens no account picker.
        click(R.id.btnGooglePlus);
        // The dialog offering Google Play services is expected to be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(auth).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // Installing the services package and adding an account make the services look present and
        // give the picker an account to return.
        PackageInfo services = new PackageInfo();
        services.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ann@gmail.com", GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        shadowOf(accounts).addAccount(account);

        click(R.id.btnGooglePlus);
        Intent picker = Host.waitForNextActivity(auth);
        // The picker's answer names the chosen account.
        shadowOf(auth).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name));
        // No token on the device: the login is dropped and the progress closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The progress dialog closes without a login, and Auth stays open.
        Host.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(auth.isFinishing());

        // The account needs the user's consent: its screen opens, and its answer retries.
        accounts.setUserData(account, GoogleAuthUtil.KEY_CONSENT_NEEDED, "true");
        click(R.id.btnGooglePlus);
        Intent consent = Host.waitForNextActivity(auth);
        // The token is stored under the exact scope Auth asked for, so the retry after consent
        // finds it.
        String scope = consent.getStringExtra(GoogleAuthUtil.EXTRA_SCOPE);
        accounts.setAuthToken(account, scope, "g-token");
        shadowOf(auth).receiveResult(consent, Activity.RESULT_OK, null);
        loggedIn();
        assertEquals("g-token", main.getCurrentUser().getAccessToken());

        logOut();
        // Logging out clears the Google token; this may happen after the click, so the test polls.
        Host.waitUntil(() -> accounts.peekAuthToken(account, scope) == null);
    }

    private ListView menu() {
        return main.findViewById(R.id.menuFrame).findViewById(R.id.list);
    }

    /** Clicks the login screen's button. */
    private void click(int id) {
        auth.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server gave a session; Auth closes with the user, whom the host hands to Main, whose menu then offers log out. */
    private void loggedIn() throws Exception {
        Host.waitUntil(auth::isFinishing);
        // Main receives Auth's result code and data, as it would when Auth finishes.
        shadowOf(main).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // The server accepts the user's session key on an authenticated request.
        assertTrue(Host.send("CurrentOrder", "api_session_key", main.getCurrentUser().getSession()).get("status").getAsBoolean());
        assertEquals(R.id.menuItemLogout, menu().getItemIdAtPosition(3));
    }

    private void logOut() {
        menu().performItemClick(null, 3, R.id.menuItemLogout);
        // The logged-out menu has five entries.
        Host.waitUntil(() -> menu().getCount() == 5);
        assertFalse(main.getCurrentUser().isAuth());
    }
}
