package com.prilevel.androidtools;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.cyrano.Host;
import com.prilevel.androidtools.controller.FragmentController;
import com.prilevel.androidtools.dialog.MainDialog;
import com.prilevel.androidtools.example.Example.Dialogs;
import com.prilevel.androidtools.example.Example.ExampleActivity;
import com.prilevel.androidtools.example.Example.MessageDialog;
import com.prilevel.androidtools.example.Example.MessageParams;
import com.prilevel.androidtools.example.Example.Screen;
import com.prilevel.androidtools.fragment.MainFragment;
import com.prilevel.androidtools.holder.DialogParamsHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21-23: the example's ControllerActivity, its screens (FragmentController) and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ControllerActivityTest {
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;
    private FragmentManager fm;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        recreated();
    }

    /** Job 21. */
    @Test
    public void screensChangeWithAnimationsAndGoBack() {
        activity.show(Screen.SETTINGS, true, false);
        fm.executePendingTransactions();
        assertEquals("LEFT_TO_RIGHT: in from the left", -1, slideStart(), 0.01);
        activity.show(Screen.HELP, true, false);
        fm.executePendingTransactions();
        assertEquals("RIGHT_TO_LEFT: in from the right", 1, slideStart(), 0.01);
        activity.onBackPressed();
        assertEquals(Screen.SETTINGS, current().get());

        activity.show(Screen.HELP, true, true);
        idle();
        activity.onBackPressed();
        assertEquals("back to first", Screen.HOME, current().get());
        assertEquals(0, fm.getBackStackEntryCount());

        activity.show(Screen.RECEIPT, true, false);
        idle();
        activity.onBackPressed();
        assertEquals("locked", Screen.RECEIPT, current().get());
        assertTrue(activity.isFinishing());
    }

    /** Job 22, and FragmentController dismissing the dialog. */
    @Test
    public void oneDialogAtATime() {
        DialogFragment first = new Dialogs(new MessageParams("Saved"), fm).show();
        idle();
        DialogFragment second = new Dialogs(new MessageParams("Sent"), fm).show();
        idle();
        assertSame(second, fm.findFragmentByTag("dialog"));
        assertFalse(fm.getFragments().contains(first));
        assertEquals("Sent", ((TextView) second.getDialog().findViewById(android.R.id.message)).getText().toString());

        DialogFragment fallback = new Dialogs(new MessageParams("Lost"), fm) {
            @Override
            protected DialogFragment getDialog(DIALOG_MODE mode, DialogParamsHolder holder) {
                return build(Unmakeable.class, holder);
            }
        }.show();
        idle();
        assertEquals(MessageDialog.class, fallback.getClass());
        assertSame(fallback, fm.findFragmentByTag("dialog"));

        FragmentController.getInstance().dismissDialog(fm);
        idle();
        assertNull(fm.findFragmentByTag("dialog"));
    }

    /** Job 23. */
    @Test
    public void drawerProgressResultsAndSavedScreen() throws InterruptedException {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.mainFragment).getParent();
        assertFalse(activity.menuToggle(false));
        Host.drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        Host.drawFrames(activity);
        assertFalse("back closes the drawer", drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        Thread thread = new Thread(activity::startProgress);
        thread.start();
        thread.join();
        idle();
        assertTrue("started on another thread", activity.isVisibleProgress());

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(pick, 7);
        shadowOf(activity).receiveResult(pick, -1, new Intent().setData(Uri.parse("content://sounds/1")));
        assertEquals("7: content://sounds/1", text());
        activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        assertEquals(Manifest.permission.RECORD_AUDIO + " denied", text());

        activity.show(Screen.SETTINGS, true, false);
        idle();
        controller.recreate();
        recreated();
        assertEquals("SETTINGS is kept", Screen.SETTINGS, current().get());
        activity.show(Screen.HELP, true, false);
        idle();
        controller.recreate();
        recreated();
        assertEquals("HELP is not", Screen.HOME, current().get());
    }

    /** Job 23: Functions gives the activity the default Locale, and checks Google Play services. */
    @Test
    public void defaultLocaleAndPlayServices() {
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("services missing", missing != null && missing.isShowing());
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRENCH);
            PackageInfo services = new PackageInfo();
            services.packageName = "com.google.android.gms";
            shadowOf(activity.getPackageManager()).installPackage(services);
            activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            assertEquals("Annuler", activity.getString(android.R.string.cancel));
            assertSame("no dialog when present", missing, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            Locale.setDefault(locale);
        }
    }

    public static class Unmakeable extends MainDialog {
        public Unmakeable(String text) {
        }
    }

    private MainFragment current() {
        return FragmentController.getInstance().getFragment(activity);
    }

    private String text() {
        return ((TextView) current().getView()).getText().toString();
    }

    /** Where the current screen's view starts its slide, in its widths: 1 from the right, -1 from the left. */
    private float slideStart() {
        Animation animation = current().getView().getAnimation();
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        animation.getTransformation(Math.max(animation.getStartTime(), 0), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X] / 100;
    }

    private void recreated() {
        activity = controller.get();
        fm = activity.getSupportFragmentManager();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
