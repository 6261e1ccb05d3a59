/*
 * Runs the first start as a user would see it. On a first run the splash screen syncs the
 * recordings found on disk into the database, then passes to Main, whose library lists them. The
 * second test skips the grants and answers Main's permission request by hand, to reach the
 * not-supported dialog.
 */
package com.cyrano;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.android.activity.Main;
import com.cyrano.android.activity.Splash;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.db.MainDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start with a connection (the first run's sync of the recordings on disk, then Main), and the permissions. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void theFirstRunListsTheRecordingsOnDiskAndDropsTheGoneOnes() throws Exception {
        File records = new File(Environment.getExternalStorageDirectory(), "CyraNo/records");
        records.mkdirs();
        // 16000 zero bytes stand for a recording; only the file's size matters to the decoder set
        // up by Host.decodeMp3s.
        Files.write(new File(records, "interview.mp3").toPath(), new byte[16000]);
        // A database row whose file never exists on disk; the sync is expected to drop it.
        RecordHolder gone = new RecordHolder("gone");
        gone.setFilenameFull(new File(records, "gone.mp3").getPath());
        MainDBAdapter db = new MainDBAdapter(RuntimeEnvironment.getApplication()).open();
        db.createRecord(gone);
        db.close();
        // At 8000 bytes per second, 16000 bytes last 16000 * 1000 / 8000 = 2000 ms, shown below as
        // 00:00:02.
        Host.decodeMp3s(records, 8000);
        Host.grantPermissions();

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Splash starts Main only after its background work ends, so the started intent is polled
        // for.
        Intent next = Host.waitForNextActivity(splash);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertNotNull("with the stored user", next.getParcelableExtra("user"));
        // firstRun defaults to true when absent, so false proves that Splash wrote it.
        assertFalse("first run is over", splash.getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE).getBoolean("firstRun", true));
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        main.findViewById(R.id.btnAudioLibrary).performClick();
        // Draws frames so that the list lays out its rows; getChildAt would find none before that.
        Host.drawFrames(main);
        ListView list = OrderTest.library(main).getView().findViewById(R.id.list);
        // One row: interview stays, and the row for gone.mp3 has been dropped.
        assertEquals(1, list.getCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.textFilename)).getText().toString().startsWith("interview"));
        assertEquals("00:00:02", ((TextView) list.getChildAt(0).findViewById(R.id.textLength)).getText().toString());
    }

    @Test
    public void refusedPermissionsShowTheNotSupportedDialogWhichClosesTheScreen() {
        // No grantPermissions here, so Main asks for both permissions when it starts.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO),
                Arrays.asList(request.requestedPermissions));
        // The user allows storage and refuses the microphone.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog lives in a DialogFragment under the tag dialog; its AlertDialog carries the
        // title and the buttons.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(main.getString(R.string.title_not_supported_device), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button closes Main.
        assertTrue(main.isFinishing());
    }
}
