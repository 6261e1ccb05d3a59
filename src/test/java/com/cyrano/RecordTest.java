/*
 * Drives the recording screen under Robolectric with a fake microphone that plays a 440 Hz sine
 * tone, and checks the files the Recorder leaves on external storage. Before each test, external
 * storage is pointed at one directory shared by the whole class, and the tone source is installed.
 * The source remembers which AudioRecord reads from it, so record() can post native position
 * events to that recorder while it moves the main looper's clock forward in 200 ms steps. The
 * three tests cover the full UI flow, the WAV header written on stop, and a start that fails when
 * no AudioRecord can be set up.
 */
package com.cyrano;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrano.android.Recorder;
import com.cyrano.android.activity.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Record, pause, resume, save under a name as MP3 (listed in the library), and cancel; the WAV header.
 * The app's Timer is instrumented so that its System.currentTimeMillis reads the device's (Robolectric's) clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyrano.android.Timer")
public class RecordTest {
    private Main main;
    private AudioRecord microphoneUser;
    /**
     * Running sample index across reads, so the sine carries on where the last read ended instead
     * of restarting; JUnit makes a new instance for each test, so each test starts at 0.
     */
    private int samples;

    /**
     * One storage root for the class: Recorder keeps its temp file's path in a static field, as a device's
     * storage root never moves, while Robolectric gives each test a new root and keeps static state. It lies in
     * the first test's temp directory, which Robolectric removes when the JVM exits.
     */
    private static Path storage;

    @Before
    public void microphone() {
        // Created only by the first test to run; every later test reuses the same path.
        if (storage == null) storage = RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // The microphone: a 440 Hz tone for each read; the provider also tells which AudioRecord reads it.
        ShadowAudioRecord.setSourceProvider(record -> {
            microphoneUser = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    // size counts bytes, and each 16-bit sample takes two of them, so one read
                    // fills size / 2 samples; at 44100 Hz one 440 Hz cycle is about 100.2 samples.
                    for (int i = 0; i < size / 2; i++, samples++) {
                        // An amplitude of 8000 stays well inside the short range, so the cast
                        // never wraps.
                        short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 44100));
                        // Low byte first: the PCM data is little-endian.
                        data[offset + 2 * i] = (byte) s;
                        data[offset + 2 * i + 1] = (byte) (s >> 8);
                    }
                    // Reports the whole request as read, so no read ever comes back short.
                    return size;
                }
            };
        });
    }

    @Test
    public void recordPauseResumeSaveAndCancel() throws Exception {
        Host.grantPermissions();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();

        click(R.id.btnRecord);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutTimer).getVisibility());
        // Six 200 ms steps move the clock 1.2 s, which the timer shows as second "01".
        record(1200);
        assertEquals("01", text(R.id.textSecond));
        click(R.id.btnRecord); // pause
        // A full second passes while paused with no events, and the display still reads "01", so
        // paused time is not counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01", text(R.id.textSecond));
        click(R.id.btnRecord); // resume
        record(1000);
        // 1.2 s before the pause plus 1.0 s after it gives 2.2 s recorded, shown as "02".
        assertEquals("02", text(R.id.textSecond));

        click(R.id.btnDone);
        Dialog dialog = OrderTest.dialog(main);
        EditText name = dialog.findViewById(R.id.editInput);
        // An empty name is refused with a toast, and the dialog stays open for another try.
        name.setText("");
        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals(main.getString(R.string.msg_must_enter_filename), ShadowToast.getTextOfLatestToast());
        // The user leaves the app and comes back before confirming the name.
        controller.pause().stop().restart().start().resume();
        name.setText("meeting");
        dialog.findViewById(R.id.btnPositive).performClick();
        // Polls rather than asserting at once, because the dialog may close later than the click.
        Host.waitUntil(() -> !dialog.isShowing());

        File records = new File(Environment.getExternalStorageDirectory(), "CyraNo/records");
        byte[] mp3 = Files.readAllBytes(new File(records, "meeting.mp3").toPath());
        // MPEG frame sync: the first 11 bits of a frame are all set, so the first byte is 0xff and
        // the second byte's top three bits are set.
        assertTrue("an MPEG audio frame", (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
        assertFalse("the WAV is gone", new File(records, "record_temp.raw").exists());
        click(R.id.btnAudioLibrary);
        ListView list = OrderTest.library(main).getView().findViewById(R.id.list);
        assertEquals(1, list.getCount());
        // A ListView creates its child rows only at layout, so frames are drawn before
        // getChildAt(0) is read.
        Host.drawFrames(main);
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.textFilename)).getText().toString().startsWith("meeting"));
        // The 2.2 s recording is listed as two whole seconds.
        assertEquals("00:00:02", ((TextView) row.findViewById(R.id.textLength)).getText().toString());

        main.findViewById(R.id.btnRecord).performClick();
        // While a recording is in progress, its data sits in the temp file.
        record(400);
        assertTrue(new File(records, "record_temp.raw").exists());
        click(R.id.btnCancel);
        AlertDialog confirm = (AlertDialog) OrderTest.dialog(main);
        assertEquals(main.getString(R.string.msg_or_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("discarded", new File(records, "record_temp.raw").exists());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layoutTimer).getVisibility());
        // The cancelled take added no entry, so the library still holds only "meeting".
        assertEquals(1, list.getCount());
    }

    @Test
    public void theWavHeaderGetsItsSizesOnStop() throws Exception {
        Recorder recorder = new Recorder(RuntimeEnvironment.getApplication());
        assertTrue(recorder.start());
        // 600 ms is three 200 ms steps, and each notification period covers 0.2 × 44100 = 8820
        // samples.
        record(600); // three periods of 8820 samples
        recorder.stop();
        File temp = new File(Environment.getExternalStorageDirectory(), "CyraNo/records/record_temp.raw");
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(temp.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 3 × 8820 samples × 2 bytes = 52920 bytes of sound data.
        int data = 3 * 8820 * 2;
        assertEquals(44 + data, wav.capacity());
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        // The RIFF chunk size counts everything after its first 8 bytes: the 36 remaining header
        // bytes plus the data.
        assertEquals(36 + data, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        assertEquals(16, wav.getInt(16));
        // The format tag times the channel count equals 1 when both are 1 (PCM, mono).
        assertEquals("PCM, mono", 1, wav.getShort(20) * wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        // Byte rate = 44100 samples/s × 2 bytes per sample.
        assertEquals(88200, wav.getInt(28));
        assertEquals(2, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4, "US-ASCII"));
        assertEquals(data, wav.getInt(40));
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneStartsNothing() {
        Recorder recorder = new Recorder(RuntimeEnvironment.getApplication());
        assertFalse(recorder.start());
        // stop() after a failed start must return without throwing.
        recorder.stop();
    }

    /** Another app holds the microphone: the platform can't set up an AudioRecord. */
    @Implements(AudioRecord.class)
    public static class BusyMicrophone {
        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask, int audioFormat,
                int bufferSize, int[] session, Parcel attributionSource, long nativeRecord, int maxSharedAudioHistory, int halInputFlags) {
            // A non-success result from native setup leaves the AudioRecord uninitialized, so
            // Recorder.start() reports false.
            return AudioRecord.ERROR;
        }
    }

    /**
     * The platform's native layer, which Robolectric lacks: once a notification period (0.2 s here) it calls
     * AudioRecord.postEventFromNative with NATIVE_EVENT_NEW_POS (3), which sends it to the handler that
     * setRecordPositionUpdateListener made, and that calls the listener's onPeriodicNotification.
     */
    private void record(long millis) throws Exception {
        // The method is private to the platform class, hence the lookup by reflection and
        // setAccessible.
        Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class, int.class, Object.class);
        post.setAccessible(true);
        for (long t = 0; t < millis; t += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The platform passes the target AudioRecord as a WeakReference. microphoneUser is set
            // only once a read has gone through the source provider.
            post.invoke(null, new WeakReference<>(microphoneUser), 3, 0, 0, null);
        }
        // Runs whatever handler messages the last event posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Lets the work the click posts to the main thread run before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
