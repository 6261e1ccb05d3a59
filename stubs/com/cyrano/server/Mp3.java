/*
 * Part of the app server's stand-in (see CyranoServer): the length of an MP3 from its frame
 * headers (MPEG 1, 2 and 2.5, Layer III), after an ID3v2 tag.
 */
package com.cyrano.server;

final class Mp3 {
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},  // MPEG 1
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};     // MPEG 2 and 2.5
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private Mp3() {
    }

    /**
     * Seconds of sound, or -1 when no frame is found. A Xing or Info frame (an encoder's header,
     * silent) is not counted; whatever follows the last frame (an ID3v1 tag) is ignored.
     */
    static double duration(byte[] d) {
        int i = 0;
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3')
            i = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        double seconds = -1;
        for (; i + 4 <= d.length; ) {
            int h = (d[i] & 0xff) << 24 | (d[i + 1] & 0xff) << 16 | (d[i + 2] & 0xff) << 8 | (d[i + 3] & 0xff);
            int version = h >> 19 & 3, bitrate = h >> 12 & 15, rate = h >> 10 & 3;
            // 11 sync bits, a known version (3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5), Layer III (1)
            if ((h & 0xffe00000) != 0xffe00000 || version == 1 || (h >> 17 & 3) != 1
                    || bitrate == 0 || bitrate == 15 || rate == 3) {
                if (seconds >= 0)
                    break;
                i++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int sampleRate = SAMPLE_RATES[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int samples = mpeg1 ? 1152 : 576;
            boolean mono = (h >> 6 & 3) == 3;
            int tag = i + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            boolean header = tag + 4 <= d.length && (matches(d, tag, "Xing") || matches(d, tag, "Info"));
            seconds = Math.max(seconds, 0) + (header ? 0 : (double) samples / sampleRate);
            i += samples / 8 * BITRATES[mpeg1 ? 0 : 1][bitrate] * 1000 / sampleRate + (h >> 9 & 1);
        }
        return seconds;
    }

    private static boolean matches(byte[] d, int at, String text) {
        for (int j = 0; j < text.length(); j++)
            if (d[at + j] != text.charAt(j))
                return false;
        return true;
    }
}
