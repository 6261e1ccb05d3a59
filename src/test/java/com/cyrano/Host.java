package com.cyrano;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests: the user's grants and the passing of time on the main looper. */
public final class Host {
    private Host() {}

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** Background work (AsyncTask, Rx) ends on the main looper: idle it until the condition holds. */
    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The renderer's part: a second of frames, each one drawn, so that scrolling views (a drawer) settle. */
    public static void drawFrames(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    public static Intent waitForNextActivity(Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The media decoder: a recording in the folder lasts what a 64 kbit/s MP3 of its size does (size * 8 / 64 ms). */
    public static void decodeMp3s(java.io.File folder) {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (java.io.File f : folder.listFiles())
                if (org.robolectric.shadows.util.DataSource.toDataSource(f.getPath()).equals(source))
                    return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (f.length() / 8), 0);
            return null;
        });
    }
}
