/*
 * Checks FileFunctions' name rules and, on Robolectric's external storage, that rename refuses an
 * existing target and reports a missing source.
 */
package com.cyrano;

import android.os.Environment;

import com.cyrano.android.functions.FileFunctions;
import com.cyrano.constants.EnumConstants.FILE_ERROR;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules of recordings' names and files. */
@RunWith(RobolectricTestRunner.class)
public class FileFunctionsTest {

    @Test
    public void namesAndExtensions() {
        // Only the last dot splits the name: the name keeps rec.old and the extension keeps its
        // dot.
        assertEquals("rec.old", FileFunctions.extractFilename("/x/rec.old.mp3"));
        assertEquals(".mp3", FileFunctions.extractExt("/x/rec.old.mp3"));
        // No dot, a leading dot or a trailing one: the name stays whole and there is no extension.
        for (String name : new String[]{"rec", ".mp3", "rec."}) {
            assertEquals(name, FileFunctions.extractFilename(name));
            assertEquals("", FileFunctions.extractExt(name));
        }
        // getFilename(String) places a name under CyraNo/records on external storage and adds
        // .mp3.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CyraNo/records/rec.mp3").getPath(),
                FileFunctions.getFilename("rec"));
        // A leap day at its last second checks the timestamp name, yyyyMMdd_HHmmss in local time.
        assertEquals("20240229_235959", FileFunctions.getFilename(
                new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 23, 59, 59).getTimeInMillis()));
    }

    @Test
    public void renameNeverOverwrites() throws Exception {
        // Both files live in the records folder that getFilename builds.
        File a = new File(FileFunctions.getFilename("a")), b = new File(FileFunctions.getFilename("b"));
        Files.write(a.toPath(), new byte[]{1});
        Files.write(b.toPath(), new byte[]{2});
        // b already exists, so rename gives EXISTS and b keeps its byte 2.
        assertEquals(FILE_ERROR.EXISTS, FileFunctions.rename(a.getPath(), b.getPath()));
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(b.toPath()));
        assertEquals(FILE_ERROR.SUCCESS, FileFunctions.rename(a.getPath(), FileFunctions.getFilename("c")));
        assertFalse(a.exists());
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(new File(FileFunctions.getFilename("c")).toPath()));
        // After the move to c, a no longer exists, so renaming it again gives UNKNOWN rather than
        // EXISTS.
        assertEquals("the source is gone", FILE_ERROR.UNKNOWN, FileFunctions.rename(a.getPath(), FileFunctions.getFilename("d")));
    }
}
