/*
 * Checks library utilities under Robolectric: channels that NotificationController makes from the
 * example's enum, DateTimeHolder formatting, bounds, differences and parceling under a fixed zone
 * and locale, relative time strings, and how Answers and Logger behave with Environment.DEBUG on
 * and off. Tests that change process-wide defaults (time zone, locale, DEBUG) restore them in
 * finally.
 */
package com.prilevel.androidtools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.crashlytics.android.answers.CustomEvent;
import com.prilevel.androidtools.controller.NotificationController;
import com.prilevel.androidtools.example.Example;
import com.prilevel.androidtools.holder.DateTimeHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Notification channels, DateTimeHolder, Answers and Logger. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** One channel per constant of the example's NOTIFICATION_CHANNEL. */
    @Test
    public void oneChannelPerConstant() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The count is taken first so that only the channels this controller adds are counted, and
        // the test expects two.
        int before = manager.getNotificationChannels().size();
        new NotificationController(app, Example.Channel.values());
        assertEquals(before + 2, manager.getNotificationChannels().size());
        NotificationChannel uploads = manager.getNotificationChannel("UPLOADS");
        assertEquals(app.getString(R.string.title_upload_service), uploads.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, uploads.getImportance());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, uploads.getSound());
        NotificationChannel transcriptions = manager.getNotificationChannel("TRANSCRIPTIONS");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, transcriptions.getImportance());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/ping"), transcriptions.getSound());
    }

    /** In Berlin's zone with weeks from Sunday (Locale.US). */
    @Test
    public void dateTimeFormatsBoundsDifferencesAndParcel() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // Berlin is one hour ahead of UTC before summer time, so 09:05:07 local reads 08:05:07
            // with the UTC flag.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            Locale.setDefault(Locale.US);
            DateTimeHolder wednesday = new DateTimeHolder(2024, Calendar.MARCH, 6, 9, 5, 7);
            assertEquals("2024-03-06 09:05:07", wednesday.getDateTimeString());
            assertEquals("UTC", "2024-03-06 08:05:07", wednesday.getDateTimeString(DateTimeHolder.DATE_TIME_FORMAT, true));
            assertEquals("March 6 09:05", wednesday.getDateFormattedString() + " " + wednesday.getTimeString());
            // US weeks start on Sunday, so the week around this Wednesday runs from the preceding
            // Sunday at 00:00:00 to the following Saturday at 23:59:59.
            assertEquals("2024-03-03 00:00:00", new DateTimeHolder(2024, Calendar.MARCH, 6, 9, 5).getFirstDayOfWeek().getDateTimeString());
            assertEquals("2024-03-09 23:59:59", new DateTimeHolder(2024, Calendar.MARCH, 6, 9, 5).getLastDayOfWeek().getDateTimeString());
            assertEquals("2024-02-01 00:00:00", new DateTimeHolder(2024, Calendar.FEBRUARY, 6).getFirstDayOfMonth().getDateTimeString());
            // The month's last day comes from the calendar, here the 29th of a leap-year February,
            // ending at 23:59:59.
            assertEquals("2024-02-29 23:59:59", new DateTimeHolder(2024, Calendar.FEBRUARY, 6).getLastDayOfMonth().getDateTimeString());

            Calendar monthBack = Calendar.getInstance();
            monthBack.add(Calendar.MONTH, -1);
            assertTrue("now", new DateTimeHolder().isToday());
            assertFalse("a month back", new DateTimeHolder(monthBack).isToday());

            DateTimeHolder later = new DateTimeHolder(2024, Calendar.MARCH, 7, 21, 5, 7);
            // 09:05:07 one day and 21:05:07 the next are 36 hours apart, which counts as one day.
            // The sign follows the order of the operands.
            assertEquals("36 hours", 1, later.getDayDifference(wednesday));
            assertEquals(-1, wednesday.getDayDifference(later));

            Parcel parcel = Parcel.obtain();
            wednesday.writeToParcel(parcel, 0);
            // The read position is rewound to 0 so the CREATOR reads what was just written.
            parcel.setDataPosition(0);
            assertEquals(wednesday.getTimestamp(), DateTimeHolder.CREATOR.createFromParcel(parcel).getTimestamp());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    /** Within the resolution, either way, the span is now_time; beyond it, hours (counted from the duration, not the calendar). */
    @Test
    public void relativeSpan() {
        long now = System.currentTimeMillis(), minute = DateUtils.MINUTE_IN_MILLIS, hour = DateUtils.HOUR_IN_MILLIS;
        // Thirty seconds either side of now lies within a one-minute resolution, so both give
        // now_time.
        assertEquals(app.getString(R.string.now_time), new DateTimeHolder(now - 30_000).getRelativeTimeSpanString(app, minute, 0));
        assertEquals(app.getString(R.string.now_time), new DateTimeHolder(now + 30_000).getRelativeTimeSpanString(app, minute, 0));
        // Two hours and one minute at hour resolution reads "2 hours ago".
        assertEquals("2 hours ago", new DateTimeHolder(now - 2 * hour - minute).getRelativeTimeSpanString(app, hour, 0));
    }

    /** While debugging, events are dropped and debug lines go out; in a release, the reverse. */
    @Test
    public void eventsAndDebugLines() {
        try {
            // With DEBUG on, the custom event is dropped and both Recorder lines appear. With it
            // off, Answers logs the event and only the warning survives.
            Environment.DEBUG = true;
            report();
            assertEquals(asList("Recorder: started", "Recorder: low space"), logs());
            // The log is cleared so the second phase sees only its own lines.
            ShadowLog.clear();
            Environment.DEBUG = false;
            report();
            assertEquals(asList("Answers: custom event: recorded", "Recorder: low space"), logs());
        } finally {
            Environment.DEBUG = false;
        }
    }

    private static void report() {
        Answers.logCustom(new CustomEvent("recorded"));
        Logger.d("Recorder", "started");
        Logger.w("Recorder", "low space");
    }

    private static List<String> logs() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only these two tags are kept, which leaves out other lines that the framework logs.
            if (item.tag.equals("Answers") || item.tag.equals("Recorder")) lines.add(item.tag + ": " + item.msg);
        }
        return lines;
    }
}
