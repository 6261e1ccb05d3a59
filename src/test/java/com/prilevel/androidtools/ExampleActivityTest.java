/*
 * Exercises the example ExampleActivity and the library's widgets under Robolectric. It covers
 * screen changes with slide animations and back-stack rules, the single "dialog" tag, the drawer,
 * progress, results and permission callbacks, screens kept across recreation, the locale and
 * services check, clearable text fields, the empty view and swipe refresh. Each test starts from a
 * freshly set-up activity. After every recreate, recreated() rereads the activity and fragment
 * manager from the controller, so the fields never point at a destroyed instance. The main looper
 * is idled by hand so that transactions and posted work finish before assertions.
 */
package com.prilevel.androidtools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ScrollView;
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
import com.prilevel.androidtools.holder.MenuItemHolder;
import com.prilevel.androidtools.interfaces.DIALOG_MODE;
import com.prilevel.androidtools.ui.CleanableAutoCompleteTextView;
import com.prilevel.androidtools.ui.CleanableEditText;
import com.prilevel.androidtools.ui.RecyclerView;
import com.prilevel.androidtools.ui.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The example's ControllerActivity, its screens and dialogs, and the library's views in it. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    /**
     * The controller is kept so that tests can recreate the activity, after which activity and fm
     * must be reread.
     */
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;
    private FragmentManager fm;

    @Before
    public void start() {
        // setup() runs the create, start and resume steps, and recreated() then fills the other
        // two fields.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        recreated();
    }

    @Test
    public void screensChangeWithAnimationsAndGoBack() {
        activity.show(Screen.SETTINGS, true, false);
        // This commits the transaction at once, so current() returns the new screen and its view
        // carries the animation slideStart reads.
        fm.executePendingTransactions();
        // The 0.01 tolerance absorbs float rounding in the matrix. SETTINGS enters from the left,
        // so its slide starts at -1 width.
        assertEquals("LEFT_TO_RIGHT: in from the left", -1, slideStart(), 0.01);
        activity.show(Screen.HELP, true, false);
        fm.executePendingTransactions();
        assertEquals("RIGHT_TO_LEFT: in from the right", 1, slideStart(), 0.01);
        // Back from HELP returns to SETTINGS, the screen shown before it.
        activity.onBackPressed();
        assertEquals(Screen.SETTINGS, current().get());

        // With the third argument true, the asserts below expect back to reach HOME with an empty
        // back stack.
        activity.show(Screen.HELP, true, true);
        idle();
        activity.onBackPressed();
        assertEquals("back to first", Screen.HOME, current().get());
        assertEquals(0, fm.getBackStackEntryCount());

        // The test expects back on RECEIPT to keep that screen and finish the activity instead.
        activity.show(Screen.RECEIPT, true, false);
        idle();
        activity.onBackPressed();
        assertEquals("locked", Screen.RECEIPT, current().get());
        assertTrue(activity.isFinishing());
    }

    /** One dialog at a time, and FragmentController dismissing it. */
    @Test
    public void oneDialogAtATime() {
        // Each show() returns the fragment it showed. A second show replaces the first under the
        // same tag, so the first is no longer in the manager.
        DialogFragment first = new Dialogs(new MessageParams("Saved"), fm).show();
        idle();
        DialogFragment second = new Dialogs(new MessageParams("Sent"), fm).show();
        idle();
        assertSame(second, fm.findFragmentByTag("dialog"));
        assertFalse(fm.getFragments().contains(first));
        assertEquals("Sent", ((TextView) second.getDialog().findViewById(android.R.id.message)).getText().toString());

        // Unmakeable has only a String constructor and an empty body. The asserts expect build to
        // fall back to a MessageDialog, still shown under the "dialog" tag.
        DialogFragment fallback = new Dialogs(new MessageParams("Lost"), fm) {
            @Override
            protected DialogFragment getDialog(DIALOG_MODE mode, DialogParamsHolder holder) {
                return build(Unmakeable.class, holder);
            }
        }.show();
        idle();
        assertEquals(MessageDialog.class, fallback.getClass());
        assertSame(fallback, fm.findFragmentByTag("dialog"));

        // dismissDialog removes whatever fragment sits under the tag, and that only shows once the
        // looper idles.
        FragmentController.getInstance().dismissDialog(fm);
        idle();
        assertNull(fm.findFragmentByTag("dialog"));
    }

    @Test
    public void drawerProgressResultsAndSavedScreen() throws Exception {
        // The drawer is taken as the parent of the main fragment container's view.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.mainFragment).getParent();
        // menuToggle(false) returns false here but opens the drawer. Host.drawFrames lets the
        // slide finish before isDrawerOpen is read.
        assertFalse(activity.menuToggle(false));
        Host.drawFrames(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back closes it rather than finishing the activity.
        activity.onBackPressed();
        Host.drawFrames(activity);
        assertFalse("back closes the drawer", drawer.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        // A menu entry with its icon can be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new MenuItemHolder(activity, 1, 1, android.R.drawable.ic_menu_add));

        // startProgress runs on another thread and is joined. Idling then runs anything it posted
        // to the main thread before visibility is checked.
        Thread thread = new Thread(activity::startProgress);
        thread.start();
        thread.join();
        idle();
        assertTrue("started on another thread", activity.isVisibleProgress());

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // The result for request code 7 shows up in the current screen's text as "code: uri".
        activity.startActivityForResult(pick, 7);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://sounds/1")));
        assertEquals("7: content://sounds/1", text());
        // A denied grant for request 8 is rendered as the permission name followed by "denied".
        activity.onRequestPermissionsResult(8, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.RECORD_AUDIO + " denied", text());

        // After recreation SETTINGS is restored. HELP is not, and the activity comes back on HOME
        // instead.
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

    /** Functions gives the activity the default Locale, and checks Google Play services. */
    @Test
    public void defaultLocaleAndPlayServices() {
        // No services package is installed at setup, so the activity shows an alert, captured here
        // as the latest one.
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("services missing", missing != null && missing.isShowing());
        // The default locale is process-wide, so it is restored in finally to keep later tests out
        // of French.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRENCH);
            PackageInfo services = new PackageInfo();
            services.packageName = "com.google.android.gms";
            // The activity is built after the package is installed and French is set. It then
            // reads the French cancel string, and no new alert replaces the one captured earlier.
            shadowOf(activity.getPackageManager()).installPackage(services);
            activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            assertEquals("Annuler", activity.getString(android.R.string.cancel));
            assertSame("no dialog when present", missing, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void clearIconWhileFocusedWithText() {
        // A one-element array serves as a counter the listener lambdas can increment.
        int[] cleared = new int[1];
        CleanableEditText edit = new CleanableEditText(activity, Robolectric.buildAttributeSet().build());
        edit.setListener(() -> cleared[0]++);
        CleanableAutoCompleteTextView auto = new CleanableAutoCompleteTextView(activity, Robolectric.buildAttributeSet().build());
        auto.setListener(() -> cleared[0]++);
        // cleanable="false" turns off the clear icon on this field.
        CleanableEditText off = new CleanableEditText(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.cleanable, "false").build());
        for (EditText field : new EditText[]{edit, auto, off}) {
            // Attaching the fields to the window lets them take focus, and the 300 px width gives
            // the icon a place to be tapped.
            activity.addContentView(field, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        idle();
        // For each cleanable field, the icon needs both focus and text. A tap near the end edge
        // empties the field and calls the listener once, and moving focus away hides the icon.
        for (EditText field : new EditText[]{edit, auto}) {
            field.setText("draft");
            assertNull("not focused", icon(field));
            field.requestFocus();
            assertNotNull(icon(field));
            field.setText("");
            assertNull("empty", icon(field));
            field.setText("draft");
            tap(field);
            assertEquals("", field.getText().toString());
            field.setText("draft");
            off.requestFocus();
            assertNull("focus left", icon(field));
        }
        // Two clears, one per cleanable field. The off field has no listener and is never cleared.
        assertEquals(2, cleared[0]);
        off.setText("draft");
        assertNull("cleanable=false", icon(off));
        tap(off);
        assertEquals("draft", off.getText().toString());
    }

    @Test
    public void emptyViewAndSwipeDeferringToAScrollableView() {
        // The empty view and the list swap visibility whenever the adapter's count crosses zero.
        // This holds after notifyDataSetChanged, after an adapter swap, after a range removal and
        // after an insert.
        RecyclerView list = new RecyclerView(activity);
        TextView empty = new TextView(activity);
        Items items = new Items();
        list.setAdapter(items);
        list.setEmptyView(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        items.count = 3;
        items.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        list.setAdapter(new Items());
        assertEquals(View.VISIBLE, empty.getVisibility());
        list.setAdapter(items);
        assertEquals(View.GONE, empty.getVisibility());
        items.count = 0;
        items.notifyItemRangeRemoved(0, 3);
        assertEquals(View.VISIBLE, empty.getVisibility());
        items.count = 1;
        items.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());

        // The page is 1000 px high in a 100 px ScrollView, so scrollTo(0, 50) leaves room above.
        // canChildScrollUp is true only with a visible child set through setView that is not at
        // its top.
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(activity);
        ScrollView scroll = new ScrollView(activity);
        View page = new View(activity);
        page.setMinimumHeight(1000);
        scroll.addView(page);
        activity.addContentView(scroll, new ViewGroup.LayoutParams(100, 100));
        idle();
        scroll.scrollTo(0, 50);
        assertFalse("no view set", swipe.canChildScrollUp());
        swipe.setView(scroll);
        assertTrue("the view scrolls up first", swipe.canChildScrollUp());
        scroll.setVisibility(View.GONE);
        assertFalse("hidden", swipe.canChildScrollUp());
        scroll.setVisibility(View.VISIBLE);
        scroll.scrollTo(0, 0);
        assertFalse("at its top", swipe.canChildScrollUp());
    }

    public static class Unmakeable extends MainDialog {
        public Unmakeable(String text) {
        }
    }

    /**
     * The current screen is whatever MainFragment the FragmentController reports for this
     * activity.
     */
    private MainFragment current() {
        return FragmentController.getInstance().getFragment(activity);
    }

    /**
     * This assumes the current screen's root view is a TextView.
     */
    private String text() {
        return ((TextView) current().getView()).getText().toString();
    }

    /** Where the current screen's view starts its slide, in its widths: 1 from the right, -1 from the left. */
    private float slideStart() {
        Animation animation = current().getView().getAnimation();
        // Size and parent are both set to 100, so a translation of one width becomes 100 px and
        // dividing by 100 gives widths.
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        // The start time may still be unset and negative, so it is clamped to 0. The
        // transformation is then taken at the slide's first moment, where a full-width entry from
        // the right gives an MTRANS_X of 100, so 1.
        animation.getTransformation(Math.max(animation.getStartTime(), 0), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X] / 100;
    }

    /**
     * The controller hands out the current instance, which is a new one after a recreate.
     */
    private void recreated() {
        activity = controller.get();
        fm = activity.getSupportFragmentManager();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index 2 of the relative compound drawables is the end drawable, where the clear icon sits.
     */
    private static Object icon(EditText field) {
        return field.getCompoundDrawablesRelative()[2];
    }

    /**
     * The tap presses down, then up, 2 px inside the end padding at half height. For a width of
     * 300 and an end padding of 20, x is 278.
     */
    private static void tap(EditText field) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, field.getWidth() - field.getPaddingRight() - 2, field.getHeight() / 2f, 0));
        }
    }

    /**
     * getItemCount reports count, which tests set directly before calling the notify methods.
     */
    private static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) { return null; }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
        @Override public int getItemCount() { return count; }
    }
}
