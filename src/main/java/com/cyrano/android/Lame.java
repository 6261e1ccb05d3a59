/*
 * Binds static native methods to the lame library, which is loaded once when the class is first
 * initialized.
 */
package com.cyrano.android;

public class Lame {

    static
    {
        System.loadLibrary("lame");
    }

    public static native void initialize(int sample_rate, int channel);

    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
