package com.cyrano;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.cyrano.constants.MainConstants;
import com.cyrano.server.CyranoServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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

    /** The media decoder: a recording in the folder lasts its size over the given bytes per second (8000: 64 kbit/s). */
    public static void decodeMp3s(java.io.File folder, double bytesPerSecond) {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (java.io.File f : folder.listFiles())
                if (org.robolectric.shadows.util.DataSource.toDataSource(f.getPath()).equals(source))
                    return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (f.length() * 1000 / bytesPerSecond), 0);
            return null;
        });
    }

    /**
     * The app's server: its replacement (stubs/) on this machine, and the app pointed at it, after
     * the app's start (MainConstants.load() sets the production host). Stop it after the test.
     */
    public static CyranoServer startServer() {
        CyranoServer server = new CyranoServer();
        try {
            server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MainConstants.HTTP_PROTOCOL = "http://";
        MainConstants.HTTP_SERVER_HOST = "127.0.0.1:" + server.port();
        return server;
    }

    /**
     * Another client of the server (the app on another device): a plain multipart POST of the
     * event and name/value pairs, a byte[] value as the file "record.mp3". Gives the answer.
     */
    public static JsonObject send(String event, Object... fields) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("event", event);
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof byte[])
                body.addFormDataPart((String) fields[i], "record.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), (byte[]) fields[i + 1]));
            else
                body.addFormDataPart((String) fields[i], (String) fields[i + 1]);
        }
        Request request = new Request.Builder().post(body.build())
                .url(MainConstants.HTTP_PROTOCOL + MainConstants.HTTP_SERVER_HOST + MainConstants.HTTP_PATH).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** A silent MP3 of the given seconds: MPEG 1 Layer III frames of 417 bytes (128 kbit/s, 44.1 kHz, mono). */
    public static byte[] mp3(int seconds) {
        byte[] mp3 = new byte[seconds * 44100 / 1152 * 417];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xff;
            mp3[i + 1] = (byte) 0xfb;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0xc0;
        }
        return mp3;
    }
}
