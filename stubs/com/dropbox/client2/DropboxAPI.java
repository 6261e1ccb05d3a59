/*
 * Stand-in for the Dropbox SDK's DropboxAPI (not to be had here). putFile stores the file for
 * real, in a local folder that stands for the Dropbox account: the folder named by the Java
 * system property "dropbox.folder", or else "dropbox" in java.io.tmpdir (on Android the app's
 * cache folder). A file already stored under the same path is replaced.
 */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
    private final SESS_T _session;

    public DropboxAPI(SESS_T session) {
        _session = session;
    }

    public SESS_T getSession() {
        return _session;
    }

    /**
     * Copies exactly length bytes from the stream to path (relative to the folder). A stream that
     * ends early or holds more fails, and nothing is stored. parentRev and listener are not used:
     * there are no revisions, and progress is not reported. The stream is not closed.
     */
    public void putFile(String path, InputStream inputStream, long length, String parentRev, Object listener)
            throws DropboxException {
        String folder = System.getProperty("dropbox.folder");
        File target = new File(folder != null ? new File(folder)
                : new File(System.getProperty("java.io.tmpdir"), "dropbox"), path);
        File part = new File(target.getPath() + ".part");
        try {
            File parent = target.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs())
                throw new IOException("Cannot create " + parent);

            long copied = 0;
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int read; (read = inputStream.read(buffer)) != -1; copied += read)
                    out.write(buffer, 0, read);
            } finally {
                out.close();
            }
            if (copied != length)
                throw new IOException("Expected " + length + " bytes, got " + copied);
            if (target.exists() && !target.delete() || !part.renameTo(target))
                throw new IOException("Cannot store " + target);
        } catch (IOException e) {
            part.delete();
            throw new DropboxException(e);
        }
    }
}
