package com.cyrano.android;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodes the 16-bit mono PCM WAV file that Recorder writes into an MP3 file through Lame.
 * initialize reads and checks the 44-byte header, encode converts the data chunk and cleanup
 * closes the files and the encoder, whatever happened before.
 */
public class Encoder {
    private static final int HEADER_SIZE = 44;
    /**
     * Samples handed to Lame at a time.
     */
    private static final int CHUNK_SAMPLES = 8192;

    private String _wavPath;
    private String _mp3Path;

    private DataInputStream _in;
    private BufferedOutputStream _out;
    private boolean _lameInitialized = false;

    private long _dataSize;

    public Encoder(String wavPath, String mp3Path) {
        _wavPath = wavPath;
        _mp3Path = mp3Path;
    }

    /**
     * Opens both files and starts Lame with the header's sample rate. Anything but an uncompressed
     * 16-bit mono WAV with its data chunk at byte 36 is refused.
     */
    public void initialize() throws IOException {
        _in = new DataInputStream(new BufferedInputStream(new FileInputStream(_wavPath)));
        byte[] header = new byte[HEADER_SIZE];
        _in.readFully(header);

        if (!tag(header, 0).equals("RIFF") || !tag(header, 8).equals("WAVE")
                || !tag(header, 12).equals("fmt ") || !tag(header, 36).equals("data"))
            throw new IOException("Not a WAV file: " + _wavPath);

        int format = littleShort(header, 20);
        int channels = littleShort(header, 22);
        int sampleRate = littleInt(header, 24);
        int bits = littleShort(header, 34);
        if (format != 1 || bits != 16 || channels != 1 || sampleRate <= 0)
            throw new IOException("Unsupported WAV format " + format + ", " + channels
                    + " channels, " + bits + " bits, " + sampleRate + " Hz");

        // The data size is unsigned.
        _dataSize = littleInt(header, 40) & 0xffffffffL;

        _out = new BufferedOutputStream(new FileOutputStream(_mp3Path));
        Lame.initialize(sampleRate, channels);
        _lameInitialized = true;
    }

    /**
     * Encodes the data chunk, which ends at its declared size or at the end of the file, whichever
     * comes first. The mono samples are given to Lame as both the left and the right buffer.
     */
    public void encode() throws IOException {
        byte[] pcm = new byte[CHUNK_SAMPLES * 2];
        short[] samples = new short[CHUNK_SAMPLES];
        // LAME's documented worst case: 1.25 bytes a sample plus 7200.
        byte[] mp3 = new byte[(int) (1.25 * CHUNK_SAMPLES) + 7200];
        long remaining = _dataSize - _dataSize % 2;

        while (remaining > 0) {
            int read = readSamples(pcm, (int) Math.min(pcm.length, remaining));
            if (read == 0)
                break;
            remaining -= read;

            int count = read / 2;
            for (int i = 0; i < count; i++)
                samples[i] = littleShort(pcm, i * 2);
            int bytes = Lame.encode(samples, samples, count, mp3);
            if (bytes < 0)
                throw new IOException("Lame encoding failed: " + bytes);
            _out.write(mp3, 0, bytes);
        }

        int bytes = Lame.flush(mp3);
        if (bytes < 0)
            throw new IOException("Lame flush failed: " + bytes);
        _out.write(mp3, 0, bytes);
        _out.flush();
    }

    /**
     * Safe to call after a failed initialize or encode.
     */
    public void cleanup() {
        if (_lameInitialized) {
            Lame.close();
            _lameInitialized = false;
        }
        try {
            if (_in != null)
                _in.close();
        } catch (IOException ignored) {
        }
        try {
            if (_out != null)
                _out.close();
        } catch (IOException ignored) {
        }
        _in = null;
        _out = null;
    }

    /**
     * Reads up to length bytes, stopping early only at the end of the file, and drops a trailing
     * odd byte.
     */
    private int readSamples(byte[] buffer, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int read = _in.read(buffer, total, length - total);
            if (read < 0)
                break;
            total += read;
        }
        return total - total % 2;
    }

    private static String tag(byte[] data, int offset) throws IOException {
        return new String(data, offset, 4, "US-ASCII");
    }

    private static short littleShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xff) | (data[offset + 1] << 8));
    }

    private static int littleInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }
}
