/*
 * Wraps a mutable java.util.Calendar in the default time zone and locale. It can be built from the
 * current time, a Date, epoch milliseconds, field values or another holder, and it exposes field
 * getters, SimpleDateFormat strings and day, week and month boundaries. add, set and the
 * getFirst/LastDay methods change this holder's own calendar. The boundary methods then return a
 * new holder for the start or end of the resulting day. The parcel form carries only the epoch
 * milliseconds, so a holder read from a Parcel gets a fresh default-zone calendar.
 */
package com.prilevel.androidtools.holder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.prilevel.androidtools.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHolder implements Parcelable, Serializable {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String TIME_LONG_FORMAT = "H:mm:ss";
    public static final String DATE_FORMATTED_FORMAT = "LLLL d";

    public static final String FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * The Calendar constructor stores the given calendar by reference, and getCalendar returns it,
     * so changes made through add or set are seen by every holder of that object.
     */
    private Calendar  _calendar;

    public Calendar getCalendar() {
        return _calendar;
    }

    /**
     * Reads the single long written by writeToParcel, so both sides must keep the same field
     * order.
     */
    protected DateTimeHolder(Parcel in) {
        this(in.readLong());
    }

    public static final Creator<DateTimeHolder> CREATOR = new Creator<DateTimeHolder>() {
        @Override
        public DateTimeHolder createFromParcel(Parcel in) {
            return new DateTimeHolder(in);
        }

        @Override
        public DateTimeHolder[] newArray(int size) {
            return new DateTimeHolder[size];
        }
    };

    public DateTimeHolder() {
        this(new Date());
    }

    public DateTimeHolder(Calendar calendar) {
        _calendar = calendar;
    }

    public DateTimeHolder(Date date) {
        _calendar = Calendar.getInstance();
        _calendar.setTime(date);
    }

    public DateTimeHolder(long timeStamp) {
        _calendar = Calendar.getInstance();
        _calendar.setTimeInMillis(timeStamp);
    }

    /**
     * Copies through the timestamp, so the new holder gets its own calendar instead of sharing the
     * source's.
     */
    public DateTimeHolder(DateTimeHolder dateTimeHolder) {
        this(dateTimeHolder.getTimestamp());
    }

    /**
     * month is Calendar's zero-based month, where 0 is January. Milliseconds are cleared because
     * Calendar.getInstance() starts at the current time, and its millisecond would otherwise stay
     * in the timestamp.
     */
    public DateTimeHolder(int year, int month, int day, int hourOfDay, int minutes, int seconds) {
        _calendar = Calendar.getInstance();
        _calendar.set(year, month, day, hourOfDay, minutes, seconds);
        _calendar.set(Calendar.MILLISECOND, 0);
    }

    public DateTimeHolder(int year, int month, int day, int hourOfDay, int minutes) {
        this(year, month, day, hourOfDay, minutes, 0);
    }

    public DateTimeHolder(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    public long getTimestamp() {
        return _calendar.getTimeInMillis();
    }

    public Date getDate() {
        return _calendar.getTime();
    }

    /**
     * With isUtc the same instant is printed in UTC; otherwise it is printed in the default zone.
     * A new formatter is built on every call.
     */
    public String getDateTimeString(String dt, boolean isUtc) {
        final SimpleDateFormat sdf = new SimpleDateFormat(dt, Locale.getDefault());
        if (isUtc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return sdf.format(_calendar.getTime());
    }

    public String getDateTimeString(String dt) {
        return getDateTimeString(dt, false);
    }

    public String getDateTimeString() {
        return getDateTimeString(DATE_TIME_FORMAT);
    }

    /**
     * "LLLL d" gives the stand-alone full month name and the day, with no year, in the default
     * locale.
     */
    public String getDateFormattedString() {
        return getDateTimeString(DATE_FORMATTED_FORMAT);
    }

    public String getDateString() {
        return getDateTimeString(DATE_FORMAT);
    }

    public String getTimeString() {
        return getDateTimeString(TIME_FORMAT);
    }

    public int getYear() {
        return _calendar.get(Calendar.YEAR);
    }

    /**
     * Zero-based: January is 0 and December is 11.
     */
    public int getMonthOfYear() {
        return _calendar.get(Calendar.MONTH);
    }

    /**
     * Uses Calendar's constants, from SUNDAY == 1 to SATURDAY == 7.
     */
    public int getDayOfWeek() {
        return _calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getDayOfMonth() {
        return _calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHourOfDay() {
        return _calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinuteOfHour() {
        return _calendar.get(Calendar.MINUTE);
    }

    public int getSecondOfMinute() {
        return _calendar.get(Calendar.SECOND);
    }

    public DateTimeHolder add(int part, int value) {
        _calendar.add(part, value);
        return this;
    }

    public DateTimeHolder set(int part, int value) {
        _calendar.set(part, value);
        return this;
    }

    /**
     * Compares one field against the current time. A field such as DAY_OF_YEAR on its own also
     * matches the same day in another year, which is why isToday checks YEAR as well.
     */
    public boolean isThisDate(int datePart) {
        Calendar now = Calendar.getInstance();
        return now.get(datePart) == _calendar.get(datePart);
    }

    public boolean isExpired() {
        return getTimestamp() < System.currentTimeMillis();
    }

    public boolean isToday() {
        return isThisDate(Calendar.YEAR) && isThisDate(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns midnight of this holder's date, not of the current date, the same as getBeginOfDay.
     */
    public DateTimeHolder getToday() {
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth());
    }

    public DateTimeHolder getBeginOfDay() {
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth());
    }

    /**
     * The end is 23:59:59 with milliseconds at zero, so instants inside the last second fall after
     * it.
     */
    public DateTimeHolder getEndOfDay() {
        return new DateTimeHolder(getYear(), getMonthOfYear(), getDayOfMonth(), 23, 59, 59);
    }

    /**
     * Moves this holder's calendar to the locale's first day of its week, then returns a new
     * holder at that day's midnight.
     */
    public DateTimeHolder getFirstDayOfWeek() {
        // Reading a field completes the others after a set(), so the week is this date's week.
        _calendar.get(Calendar.DAY_OF_WEEK);
        _calendar.set(Calendar.DAY_OF_WEEK, _calendar.getFirstDayOfWeek());
        return getBeginOfDay();
    }

    /**
     * getFirstDayOfWeek is called only to move _calendar, and its result is discarded. Six days
     * are then added. For example, with a Monday-first locale a Wednesday goes to Monday and then
     * to Sunday 23:59:59. This holder is left on the last day at its original time.
     */
    public DateTimeHolder getLastDayOfWeek() {
        getFirstDayOfWeek();
        _calendar.add(Calendar.DAY_OF_YEAR, 6);

        return getEndOfDay();
    }

    public DateTimeHolder getFirstDayOfMonth() {
        _calendar.set(Calendar.DAY_OF_MONTH, _calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return getBeginOfDay();
    }

    /**
     * getActualMaximum gives this month's real length, from 28 to 31, for example 29 for February
     * in a leap year.
     */
    public DateTimeHolder getLastDayOfMonth() {
        _calendar.set(Calendar.DAY_OF_MONTH, _calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getEndOfDay();
    }

    /**
     * Integer division truncates toward zero over DAY_IN_MILLIS (86,400,000). So 36 hours later
     * gives 1 and 36 hours earlier gives -1. The result is positive when this holder is the later
     * one.
     */
    public long getDayDifference(DateTimeHolder dateTimeHolder) {
        return (_calendar.getTimeInMillis() - dateTimeHolder.getTimestamp()) / DateUtils.DAY_IN_MILLIS;
    }


    /**
     * Within minResolution on either side of the current time, this returns the now_time string
     * resource. Otherwise it uses DateUtils' relative span against the current time.
     */
    public String getRelativeTimeSpanString(Context context, long minResolution, int flags) {
        long now = System.currentTimeMillis();
        if (Math.abs(now - getTimestamp()) < minResolution) {
            return context.getString(R.string.now_time);
        } else {
            return DateUtils.getRelativeTimeSpanString(getTimestamp(), now, minResolution, flags).toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the instant is written, so the time zone and other calendar settings are not kept.
        dest.writeLong(_calendar.getTimeInMillis());
    }
}
