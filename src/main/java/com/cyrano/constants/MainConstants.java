/*
 * Holds the server address parts and the fixed audio recording settings. getUrl in Request joins
 * protocol, host and path, so load must run before any request is built.
 */
package com.cyrano.constants;

import android.media.AudioFormat;

public final class MainConstants
{
    /**
     * Null until load runs; string joining would then put the text "null" into the URL.
     */
    public static String HTTP_SERVER_HOST;
    public static String HTTP_PATH = "/api/0.0.1";
    public static String HTTP_PROTOCOL = "http://";

    public static final String TAG = "CyraNo";
    public static final String AUDIO_RECORDER_FOLDER = "CyraNo/records";
    public static final String AUDIO_RECORDER_FILE_EXT = ".mp3";
    public static final int RECORDER_SAMPLERATE = 44100;
    public static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    public static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int RECORDER_BPP = 16;

    public static final int UPLOAD_SERVICE_STATUS_ID = 1;

    /**
     * Overwrites the defaults: the host is set, the protocol switches from http to https, and the
     * path is set again to the same value.
     */
    public static void load() {
        HTTP_SERVER_HOST = "api-host.example";
        HTTP_PROTOCOL = "https://";
        HTTP_PATH = "/api/0.0.1";
    }
}
