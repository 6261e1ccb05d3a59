/*
 * Drives the Splash activity under Robolectric along two start paths. In the first there is no
 * network, and a dialog held under the "dialog" fragment tag offers the system settings or closes
 * the activity. In the second the first-run flag is already off, and the next activity is launched
 * after a delay. Each test grants permissions through Host first. The main looper is advanced by
 * hand with idle and idleFor, so delayed posts run at known points. internetDialog is the shared
 * step that flushes the looper and pulls the AlertDialog out of the tagged fragment.
 */
package com.cyrano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.support.v4.app.DialogFragment;

import com.cyrano.android.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start without a connection, and Main's launch on pauses and back (the first run: FirstStartTest). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withoutConnectionSplashOffersTheSettingsOrCloses() {
        Host.grantPermissions();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the active network info and the list of networks leaves Splash no
        // connection to find by either query.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        // The user leaves and comes back before answering: the new dialog replaces the first.
        controller.pause().resume();
        AlertDialog dialog = internetDialog(splash);
        // A single fragment after pause/resume means the second showing took the first one's place
        // instead of stacking a second dialog.
        assertEquals(1, splash.getSupportFragmentManager().getFragments().size());
        // Five seconds of looper time covers any delayed launch, and while offline nothing may
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted, so the looper runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // The user comes back from the settings still offline: the dialog again, whose other button closes.
        controller.pause().resume();
        // The dialog is fetched again because the resume made a new fragment, and the earlier
        // reference belongs to the replaced one.
        internetDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainOpensOnceAfterAPauseAndNotAfterBackTwice() {
        Host.grantPermissions();
        // firstRun=false sends Splash down the normal launch path. commit() writes synchronously,
        // so the value is in place before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE).edit().putBoolean("firstRun", false).commit();
        // A pause and resume straight after setup check that resuming does not schedule a second
        // launch.
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        // getNextStartedActivity consumes the intent it returns, so null on the second call proves
        // a single launch.
        assertNull("Main opens once", shadowOf(controller.get()).getNextStartedActivity());

        controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        // The two back presses are 500 ms apart by event time (10000 then 10500), and the test
        // expects that pair to finish the splash.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(10000, 10000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(10500, 10500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        assertTrue(splash.isFinishing());
        // The activity is destroyed before the clock runs past the delay, so any launch still
        // pending would show up as a started activity.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * The helper idles first so the transaction adding the dialog fragment has committed. The
     * casts assume the "dialog" tag holds a DialogFragment whose dialog is an AlertDialog.
     */
    private static AlertDialog internetDialog(Splash splash) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }
}
