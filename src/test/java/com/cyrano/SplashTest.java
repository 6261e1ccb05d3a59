package com.cyrano;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyrano.android.activity.Main;
import com.cyrano.android.activity.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start through Splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void withConnectionSplashSyncsOnFirstRunThenOpensMain() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        Intent next = Host.waitForNextActivity(splash.get());
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertFalse("first run is over", splash.get().getSharedPreferences("settingsPrefs", 0).getBoolean("firstRun", true));
        assertNotNull(next.getParcelableExtra("user"));
    }

    @Test
    public void withoutConnectionSplashShowsTheInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag("dialog"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Before
    public void grant() {
        Host.grantPermissions();
    }
}
