/*
 * Builds and inspects paths of recordings kept in one folder under external storage, and lists
 * them as RecordHolder objects. Every path builder goes through getDir, which creates the folder
 * on demand, so callers never create it themselves. getRecordsList joins three sources for each
 * file: the directory listing, the database row looked up by full path, and size, modification
 * time and duration read from the file. The remaining helpers wrap single java.io.File calls on a
 * full path string.
 */
package com.cyrano.android.functions;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.cyrano.android.Player;
import com.cyrano.android.holder.RecordHolder;
import com.cyrano.constants.EnumConstants;
import com.cyrano.constants.MainConstants;
import com.cyrano.db.MainDBAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for recordings. Every record path is built under the "CyraNo/records"
 * directory on external storage.
 */
public class FileFunctions {
    /**
     * Resolves dir against the external storage root and creates any missing parents with mkdirs.
     * The File is returned whether or not creation succeeded, so a failure shows up only later,
     * for example as a null listing in getFiles.
     */
    public static File getDir(@NonNull String dir) {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        File directory = new File(rootPath, dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone as a 15-character stamp: eight
     * date digits, an underscore, then six time digits. Locale.US keeps the digits ASCII whatever
     * the device language.
     */
    public static String getFilename(long date) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(date));
    }

    public static String getFilename(@NonNull String filename) {
        return getFilename(filename, MainConstants.AUDIO_RECORDER_FILE_EXT);
    }

    /**
     * ext is appended as given, so it must carry its own dot; name "a" with ext ".x" gives
     * "<folder>/a.x".
     */
    public static String getFilename(@NonNull String filename, @NonNull String ext) {
        return getDir(MainConstants.AUDIO_RECORDER_FOLDER).getAbsolutePath() + "/" + filename + ext;
    }

    /**
     * Strips the folder and the last extension: for "dir/rec.x", start is 4 and end is 7, so it
     * returns "rec". The whole input comes back unchanged when there is no dot, the dot is first,
     * or the dot is the last character, as in "rec." where end 3 exceeds length 4 minus 2.
     */
    public static String extractFilename(@NonNull String filenameFull) {
        int start = filenameFull.lastIndexOf('/') + 1;
        int end = filenameFull.lastIndexOf('.');
        return (end > 0 && end <= filenameFull.length() - 2) ? filenameFull.substring(start, end) : filenameFull;
    }

    /**
     * Returns the extension with its dot, such as ".x" for "dir/rec.x". A leading dot (".x") or a
     * trailing dot ("rec.") yields the empty string.
     */
    public static String extractExt(@NonNull String filenameFull) {
        int start = filenameFull.lastIndexOf('.');
        return (start > 0 && start <= filenameFull.length() - 2) ? filenameFull.substring(start, filenameFull.length()) : "";
    }

    /**
     * File.lastModified returns 0 for a missing file, so 0 here can mean "not found".
     */
    public static long getLastModified(@NonNull String filenameFull) {
        return new File(filenameFull).lastModified();
    }

    /**
     * Also 0 for a missing file, as well as for an empty one.
     */
    public static long getSize(@NonNull String filenameFull) {
        return new File(filenameFull).length();
    }

    public static boolean exists(@NonNull String filenameFull) {
        return new File(filenameFull).exists();
    }

    public static boolean delete(@NonNull String filenameFull) {
        return new File(filenameFull).delete();
    }

    /**
     * Never overwrites: an existing target returns EXISTS before any rename is tried. A false from
     * renameTo, such as for a missing source or a move across file systems, becomes UNKNOWN with
     * no further detail.
     */
    public static EnumConstants.FILE_ERROR rename(@NonNull String oldFilenameFull, @NonNull String newFilenameFull) {
        File oldFile = new File(oldFilenameFull);
        File newFile = new File(newFilenameFull);
        if (newFile.exists()) {
            return EnumConstants.FILE_ERROR.EXISTS;
        } else if (oldFile.renameTo(newFile)) {
            return EnumConstants.FILE_ERROR.SUCCESS;
        } else {
            return EnumConstants.FILE_ERROR.UNKNOWN;
        }
    }

    /**
     * Builds a holder from disk alone. filename is the bare name and the full path gets the
     * default extension. Id, length and the flags keep RecordHolder defaults because no database
     * or player is consulted.
     */
    public static RecordHolder getFileInfo(@NonNull String filename) {
        RecordHolder recordHolder = new RecordHolder(filename);
        recordHolder.setFilenameFull(getFilename(filename));
        recordHolder.setSize(getSize(recordHolder.getFilenameFull()));
        recordHolder.setLastModified(getLastModified(recordHolder.getFilenameFull()));
        return recordHolder;
    }

    /**
     * Returns bare names, not paths, of entries in the recordings folder that end with the default
     * extension, or null when the folder cannot be listed.
     */
    private static String[] getFiles() {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, @NonNull String filename) {
                return filename.endsWith(MainConstants.AUDIO_RECORDER_FILE_EXT);
            }
        };
        return getDir(MainConstants.AUDIO_RECORDER_FOLDER).list(filter);
    }

    public static ArrayList<RecordHolder> getRecordsList(@NonNull MainDBAdapter dbAdapter) {
        // Entries follow File.list order, which is not guaranteed to be sorted.
        ArrayList<RecordHolder> recordHolders = new ArrayList<>();
        String[] files = getFiles();
        // null is replaced with an empty array, so an unreadable folder yields an empty list
        // instead of a failure in the loop.
        files = files != null ? files : new String[]{};
        for (String file : files) {
            // The extension is stripped and then added back, so the lookup key has exactly the
            // form getFilename produces.
            String filename = extractFilename(file);
            String filenameFull = getFilename(filename);
            RecordHolder recordHolder = dbAdapter.getRecord(filenameFull);
            // Values read from disk overwrite whatever the database row held, so name, path, size,
            // time and length reflect the file at listing time.
            recordHolder.setFilename(filename);
            recordHolder.setFilenameFull(filenameFull);
            recordHolder.setSize(getSize(recordHolder.getFilenameFull()));
            recordHolder.setLastModified(getLastModified(recordHolder.getFilenameFull()));
            recordHolder.setLength(Player.getDuration(recordHolder.getFilenameFull()));
            recordHolders.add(recordHolder);
        }
        return recordHolders;
    }
}
