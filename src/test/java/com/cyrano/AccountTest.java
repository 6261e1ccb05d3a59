/*
 * Drives the account flows under Robolectric against a local server started for each test.
 * Accounts are seeded through Host.send, as if from another device, or written straight into the
 * database with storeUser, and then Main's menu and Auth's screens are driven. openAuth must run
 * before loggedIn, because it records the intent that started Auth and loggedIn hands Auth's
 * result back through it. Answers from the server land on the main looper later, so checks after a
 * request go through Host.waitUntil or toast().
 */
package com.cyrano;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.android.activity.Auth;
import com.cyrano.android.activity.Main;
import com.cyrano.android.functions.Functions;
import com.cyrano.android.holder.CurrentOrderRecordHolder;
import com.cyrano.android.holder.UserHolder;
import com.cyrano.db.MainDBAdapter;
import com.cyrano.server.CyranoServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The account: signing up, logging in, resetting the password, logging out, and the open order fetched on Main's start, from Main's menu and Auth's screens, against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private CyranoServer server;
    /**
     * Set by openAuth and read by loggedIn, which needs it; it stays null in tests that never open
     * Auth.
     */
    private Intent authIntent;

    @Before
    public void start() {
        // Both grants come before any activity is built: on a refusal Main shows the not-supported
        // dialog and closes (FirstStartTest).
        Host.grantPermissions();
        // Also points MainConstants at the local server; stop() shuts it down after each test.
        server = Host.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signUp() throws Exception {
        // Registered up front so that the first real attempt below meets the duplicate e-mail.
        Host.send("Register", "email", "taken@example.com", "password", "secret");
        Main main = main();
        Auth auth = openAuth(main, R.id.menuItemSignup);
        click(auth, R.id.btnRegister);
        // Empty fields are refused before any request, so the toast is read at once instead of
        // through toast()'s wait.
        assertEquals(auth.getString(R.string.msg_enter_username_password), ShadowToast.getTextOfLatestToast());
        type(auth, "taken@example.com", "pass1");
        click(auth, R.id.btnRegister);
        // The server's refusal arrives from background work, hence the wait.
        toast("This e-mail is already registered");
        type(auth, "ann@example.com", "pass1");
        click(auth, R.id.btnRegister);
        loggedIn(main, auth, "ann@example.com");
    }

    @Test
    public void logIn() throws Exception {
        Host.send("Register", "email", "ann@example.com", "password", "pass1");
        Main main = main();
        Auth auth = openAuth(main, R.id.menuItemLogin);
        type(auth, "ann@example.com", "wrong");
        click(auth, R.id.btnLogin);
        toast("Wrong password");
        type(auth, "ann@example.com", "pass1");
        click(auth, R.id.btnLogin);
        loggedIn(main, auth, "ann@example.com");
    }

    @Test
    public void resetPassword() throws Exception {
        Host.send("Register", "email", "ann@example.com", "password", "pass1");
        Auth auth = openAuth(main(), R.id.menuItemLogin);
        click(auth, R.id.textForgotPassword);
        assertEquals(auth.getString(R.string.reset_password), ((TextView) auth.findViewById(R.id.textTitle)).getText().toString());
        click(auth, R.id.btnResetPassword);
        assertEquals(auth.getString(R.string.msg_enter_username), ShadowToast.getTextOfLatestToast());
        // A null password leaves that field alone; only the e-mail is typed.
        type(auth, "nobody@example.com", null);
        click(auth, R.id.btnResetPassword);
        toast("No account with this e-mail");
        type(auth, "ann@example.com", null);
        click(auth, R.id.btnResetPassword);
        toast(auth.getString(R.string.msg_password_reseted));
        // view() searches whatever fragment now sits in mainFragment, so finding the login button
        // means the reset screen gave way to login.
        assertNotNull("back on the login screen", view(auth, R.id.btnLogin));
        // Checked from outside the app: logging in with the old password now gets status false.
        assertFalse("the old password is gone", Host.send("Login", "email", "ann@example.com", "password", "pass1").get("status").getAsBoolean());
    }

    @Test
    public void logOutFromTheMenuAndWhenTheServerAsks() throws Exception {
        storeUser("ann@example.com", session(Host.send("Register", "email", "ann@example.com", "password", "pass1")));
        Main main = main();
        // While logged in, position 3 holds log out; once logged out it holds log in (see
        // loggedOut).
        assertEquals(R.id.menuItemLogout, menu(main).getItemIdAtPosition(3));
        menu(main).performItemClick(null, 3, R.id.menuItemLogout);
        loggedOut(main);

        // A session the server rejects: Main logs the user out with no click, hence the wait.
        storeUser("bob@example.com", "a session the server does not know");
        Main again = main();
        Host.waitUntil(() -> !again.getCurrentUser().isAuth());
        loggedOut(again);
    }

    @Test
    public void currentOrderIsFetchedAndStoredOnMainStart() throws Exception {
        String session = session(Host.send("Register", "email", "ann@example.com", "password", "pass1"));
        // From 5 and to 30 are seconds and the file lasts 40 seconds; the record holds them as
        // 5000, 30000 and 40000 ms.
        JsonObject upload = Host.send("UploadFile", "api_session_key", session, "from", "5", "to", "30",
                "comment", "two voices", "in_queue", "1", "file", Host.mp3(40));
        storeUser("ann@example.com", session);
        Main main = main();
        // Main fetches the open order after it starts, so the list is polled until its one record
        // appears.
        Host.waitUntil(() -> OrderTest.records(main).size() == 1);
        CurrentOrderRecordHolder record = OrderTest.records(main).get(0);
        assertEquals(upload.getAsJsonObject("data").get("audio_id").getAsInt(), record.getRemoteId());
        // Host.send names every byte[] part record.mp3; the stored name drops the extension.
        assertEquals("record", record.getFilename());
        assertEquals(40000, record.getLength());
        // Host.mp3(40) is 40 * 44100 / 1152 = 1531 frames of 417 bytes, 638427 bytes in all.
        assertEquals(Host.mp3(40).length, record.getSize());
        assertEquals(5000, record.getFrom());
        assertEquals(30000, record.getTo());
        assertEquals("two voices", record.getComment());
    }

    private static Main main() {
        // setup() takes the activity through create, start and resume; the menu fills afterwards,
        // so this waits until it has items.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Host.waitUntil(() -> menu(main).getCount() > 0);
        return main;
    }

    private static ListView menu(Main main) {
        return main.findViewById(R.id.menuFrame).findViewById(R.id.list);
    }

    private Auth openAuth(Main main, int menuItem) {
        ListView menu = menu(main);
        for (int i = 0; i < menu.getCount(); i++)
            if (menu.getItemIdAtPosition(i) == menuItem)
                menu.performItemClick(null, i, menuItem);
        // getNextStartedActivity takes the intent Main started for Auth; it is kept so that
        // loggedIn can return Auth's result against that request.
        authIntent = shadowOf(main).getNextStartedActivity();
        Auth auth = Robolectric.buildActivity(Auth.class, authIntent).setup().get();
        // Idles so that Auth's fragment transaction has run before view() looks into mainFragment.
        shadowOf(Looper.getMainLooper()).idle();
        return auth;
    }

    private static View view(Auth auth, int id) {
        return auth.getSupportFragmentManager().findFragmentById(R.id.mainFragment).getView().findViewById(id);
    }

    private static void click(Auth auth, int id) {
        view(auth, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Auth auth, String email, String password) {
        ((EditText) view(auth, R.id.editUsername)).setText(email);
        if (password != null)
            ((EditText) view(auth, R.id.editPassword)).setText(password);
    }

    private static void toast(String text) {
        // Polls the latest toast, since messages from server answers appear only after background
        // work ends.
        Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Auth closes with the user; the host hands its result to Main, whose menu then offers log out. */
    private void loggedIn(Main main, Auth auth, String email) {
        Host.waitUntil(auth::isFinishing);
        // receiveResult delivers Auth's result code and intent to Main as the result for
        // authIntent.
        shadowOf(main).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(email, main.getCurrentUser().getEmail());
        assertEquals(4, menu(main).getCount());
        assertEquals(R.id.menuItemLogout, menu(main).getItemIdAtPosition(3));
        assertEquals(email, Functions.getUserFromDB(main).getEmail());
    }

    private static void loggedOut(Main main) {
        Host.waitUntil(() -> menu(main).getCount() == 5);
        assertEquals(R.id.menuItemLogin, menu(main).getItemIdAtPosition(3));
        assertFalse(Functions.getUserFromDB(main).isAuth());
    }

    private static String session(JsonObject answer) {
        return answer.getAsJsonObject("data").get("api_session_key").getAsString();
    }

    /** A user who logged in on this device earlier, as the app keeps one. */
    static void storeUser(String email, String session) {
        UserHolder user = new UserHolder();
        user.setEmail(email);
        user.setSession(session);
        MainDBAdapter db = new MainDBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        // Earlier rows are set inactive before the new user is created; the logout test calls this
        // twice.
        db.setUsersInactive();
        db.createUser(user);
        db.close();
    }
}
