/*
 * Drives Main's audio library page under Robolectric. Setup writes two zero-filled MP3s into the
 * recordings folder and sets a decode rate so their lengths follow from their sizes. It then opens
 * the page and pulls its SwipeRefreshLayout so the page reads the folder, and each test starts
 * from those two rows. The player field holds the shadow of the player the app created most
 * recently, set by a create listener, so playback checks read the live player.
 */
package com.cyrano;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrano.android.activity.Main;
import com.cyrano.android.fragment.AudioLibraryFragment;
import com.cyrano.android.functions.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audio library (its recordings read from the disk by a pull) and sending one to Dropbox. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private ActivityController<Main> controller;
    private Main main;
    private AudioLibraryFragment library;
    private File records;
    /**
     * Shadow of the app's latest MediaPlayer, replaced by the create listener each time the app
     * makes one.
     */
    private ShadowMediaPlayer player;

    @Before
    public void recordingsOnDiskThenPullToRefresh() throws Exception {
        records = new File(Environment.getExternalStorageDirectory(), "CyraNo/records");
        records.mkdirs();
        // a has 480000 bytes and the larger modification time; b has 8000 bytes and an older time.
        mp3("a", 480000, 1_700_000_000_000L);
        mp3("b", 8000, 1_600_000_000_000L);
        // Lengths follow from size over this rate: 480000 / 8000 = 60 s for a, shown as 00:01:00,
        // and 8000 / 8000 = 1 s for b.
        Host.decodeMp3s(records, 8000);
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = shadow;
            // EMULATE makes a call in the wrong state act as a device would instead of throwing
            // inside the test.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        Host.grantPermissions();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        main.findViewById(R.id.btnAudioLibrary).performClick();
        library = OrderTest.library(main);
        Host.drawFrames(main);
        assertEquals(0, list().getCount());
        pullToRefresh();
    }

    @Test
    public void listsAndPlays() {
        assertEquals(2, list().getCount());
        assertTrue(text(row(0), R.id.textFilename).startsWith("a"));
        assertEquals("00:01:00", text(row(0), R.id.textLength));
        // 480000 bytes shows as 480 kB, so sizes are counted in thousands of bytes.
        assertEquals("480 kB", text(row(0), R.id.textSize));
        // The expected text comes from Functions' own formatting of the same time, so it follows
        // whatever zone and pattern that method uses.
        assertEquals(Functions.getLastModified(1_700_000_000_000L), text(row(0), R.id.textLastModified));

        // A click on the info area opens the row's panel, whose btnSubmit1 starts playback.
        row(0).findViewById(R.id.layoutInfo).performClick();
        row(0).findViewById(R.id.btnSubmit1).performClick();
        Host.drawFrames(main);
        View panel = library.getView().findViewById(R.id.layoutPlayer);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(State.STARTED, player.getState());
        assertEquals("01:00", text(panel, R.id.textLength));
        // btnPlay toggles: while playing it pauses, and pressed again it resumes.
        click(R.id.btnPlay);
        assertEquals(State.PAUSED, player.getState());

        SeekBar seekBar = panel.findViewById(R.id.seekBar);
        // Pressing at the left edge and releasing at mid-width puts the bar at half of 60 s, so
        // the player seeks to 30000 ms and the panel shows 00:30.
        touch(seekBar, MotionEvent.ACTION_DOWN, 0);
        touch(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.getCurrentPositionRaw());
        assertEquals("00:30", text(panel, R.id.textElapsed));
        click(R.id.btnPlay);
        assertEquals(State.STARTED, player.getState());
        click(R.id.btnStop);
        assertEquals(State.END, player.getState());

        // A recording that can't be read plays nothing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(records, "b.mp3").getPath()), new IOException());
        row(1).findViewById(R.id.layoutInfo).performClick();
        row(1).findViewById(R.id.btnSubmit1).performClick();
        Host.drawFrames(main);
        assertEquals(State.END, player.getState());
        // A scroll gives the open row's view to the other recording: its panel is closed.
        View open = row(1);
        // Row 1's panel was opened above; getView for position 0 reuses that view, and its panel
        // must not stay open for a.
        list().getAdapter().getView(0, open, list());
        assertEquals(View.GONE, open.findViewById(R.id.layoutPanel).getVisibility());
    }

    @Test
    public void renamesFavouritesAndRefreshes() throws Exception {
        row(1).findViewById(R.id.layoutInfo).performClick();
        // btnSubmit2 opens the rename dialog, filled with the current name without .mp3.
        row(1).findViewById(R.id.btnSubmit2).performClick();
        Dialog dialog = OrderTest.dialog(main);
        EditText name = dialog.findViewById(R.id.editInput);
        assertEquals("b", name.getText().toString());
        name.setText("a");
        dialog.findViewById(R.id.btnPositive).performClick();
        // A name taken by another recording is refused with a toast naming it, and the same dialog
        // is used again below.
        assertEquals(main.getString(R.string.error_file_exists, "a"), ShadowToast.getTextOfLatestToast());
        name.setText("");
        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals(main.getString(R.string.msg_must_enter_filename), ShadowToast.getTextOfLatestToast());
        name.setText("c");
        dialog.findViewById(R.id.btnPositive).performClick();
        Host.drawFrames(main);
        assertFalse(dialog.isShowing());
        assertTrue(new File(records, "c.mp3").exists() && !new File(records, "b.mp3").exists());
        assertTrue(text(row(1), R.id.textFilename).startsWith("c"));

        row(1).findViewById(R.id.layoutInfo).performClick();
        row(1).findViewById(R.id.btnSubmit3).performClick();
        Host.drawFrames(main);
        assertTrue(row(1).findViewById(R.id.imageFavorite).isSelected());
        // Another app removes a.mp3 and adds the newer d.mp3; the pull re-reads the disk.
        new File(records, "a.mp3").delete();
        mp3("d", 16000, 1_650_000_000_000L);
        // The pull rebuilds the list from the folder: a is gone and d appears.
        pullToRefresh();
        assertEquals(2, list().getCount());
        assertTrue("the favourite first", text(row(0), R.id.textFilename).startsWith("c"));
        assertTrue(text(row(1), R.id.textFilename).startsWith("d"));
    }

    @Test
    public void deletesTheCheckedAfterConfirming() {
        click(R.id.btnDelete);
        assertEquals(main.getString(R.string.msg_select_records), ShadowToast.getTextOfLatestToast());
        row(1).findViewById(R.id.btnCheck).performClick();
        click(R.id.btnDelete);
        AlertDialog confirm = (AlertDialog) OrderTest.dialog(main);
        assertEquals(main.getString(R.string.msg_or_delete_selected), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.drawFrames(main);
        assertFalse(new File(records, "b.mp3").exists());
        assertEquals(1, list().getCount());
        assertTrue(text(row(0), R.id.textFilename).startsWith("a"));
    }

    @Test
    public void sendsARecordingToDropbox() throws IOException {
        // A fresh temporary folder is the upload target, its path passed through the
        // dropbox.folder system property.
        File dropbox = RuntimeEnvironment.getTempDirectory().create("dropbox").toFile();
        System.setProperty("dropbox.folder", dropbox.getPath());
        try {
            row(1).findViewById(R.id.layoutInfo).performClick();
            row(1).findViewById(R.id.btnSubmit4).performClick();
            assertFalse(new File(dropbox, "b.mp3").exists());
            // The user signs in on Dropbox's screen and comes back.
            controller.pause().resume();
            // Pausing and resuming Main starts the upload, announced by the uploading toast.
            assertEquals(main.getString(R.string.msg_uploading), ShadowToast.getTextOfLatestToast());
            // The upload ends later, so the test polls the latest toast until the success text
            // shows.
            Host.waitUntil(() -> main.getString(R.string.msg_file_successfully_uploaded).equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(new byte[8000], Files.readAllBytes(new File(dropbox, "b.mp3").toPath()));
        } finally {
            System.clearProperty("dropbox.folder");
        }
    }

    /** The user's pull on the list. */
    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = library.getSwipeRefreshLayout();
        long now = SystemClock.uptimeMillis();
        // The finger drags down over the list from y 10 to 600 in steps of 20, far enough for the
        // widget to start refreshing, as asserted below.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // The renderer's part: the spinner's move into place ends (drawing calls View.onAnimationEnd, and the
        // widget's listener then starts the refresh); this host's frames don't advance the drawing time.
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        // mCircleView is the widget's private spinner view; reflection reaches it and View's
        // hidden onAnimationEnd, which ends the spinner's move by hand.
        circle.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(circle.get(swipe));
        // Waits for the app's refresh to clear the refreshing flag, then draws so the new rows
        // exist as children.
        Host.waitUntil(() -> !swipe.isRefreshing());
        Host.drawFrames(main);
    }

    private void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /**
     * Writes a zero-filled file of the given size and sets its modification time, which the rows
     * show.
     */
    private void mp3(String name, int bytes, long modified) throws IOException {
        File f = new File(records, name + ".mp3");
        Files.write(f.toPath(), new byte[bytes]);
        f.setLastModified(modified);
    }

    private ListView list() {
        return library.getView().findViewById(R.id.list);
    }

    /**
     * Turns an adapter position into a child index, as getChildAt counts only rows on screen.
     */
    private View row(int position) {
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view of the library page, then idles the main looper so posted work and toasts have
     * run before the checks.
     */
    private void click(int id) {
        library.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
